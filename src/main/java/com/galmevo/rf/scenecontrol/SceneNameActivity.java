/*
 * Edits the name of one scene-panel key and binds that key to rule ids passed in by the caller.
 * The intent carries the slave handle, the 1-based key id and the rule ids as strings. On resume
 * and on device events, initDevInfo resolves the handle to the device and its ScenePanel, and the
 * first successful lookup fills the edit box once with the stored or default name. On Complete,
 * the rule binding and the key name are both sent, and only when both return 0 does this screen
 * close together with the rules list and the scene edit screen.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;

import java.util.ArrayList;
import java.util.List;

public class SceneNameActivity extends BaseActivity
{
	/**
	 * Limit enforced by the LengthFilter in initSubView and shown in the counter as "n/6".
	 */
	private final int NAME_MAX_LEN = 6;
	private EditText mEdName;
	private TextView mTvNmaeLen;
	private ImageView mIvNameClean;
	
	
	private Bundle Extras;
	private DevInfo dev;
	private long masterSn;
	private long slaveSn;
	private int handle;
	private int keyId;
	private ScenePanel mScenePanel;
	private List<Integer> mListKeyRulesId;
	/**
	 * Set after the first fill so later resumes do not overwrite what the user has typed.
	 */
	private boolean mNameShown = false;
	private final int TEXT_COLOR = Color.parseColor("#99000000");
	private final int HINT_TEXT_COLOR = Color.parseColor("#55000000");
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_scene_name_page);
		addTitleBtn();
		setOnTextChangeListener(mEdName);
		setOnClickListner(mIvNameClean);
	}
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		setTitle(getString(R.string.rf_group_rename));
		
		mEdName = (EditText) subFindViewById(R.id.scene_name_edit);
		mTvNmaeLen = (TextView) subFindViewById(R.id.scene_name_len);
		mIvNameClean = (ImageView) subFindViewById(R.id.scene_name_clean);
		
		mEdName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NAME_MAX_LEN)});
		mEdName.setHintTextColor(HINT_TEXT_COLOR);
		mEdName.setTextColor(TEXT_COLOR);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(initDevInfo() && !mNameShown)
		{
			mNameShown = true;
			refreshUi(keyId -1); /*keyId 1-4 mScenePanel.keys[] 0-3*/
		}
		checkStatus(0, handle, dev);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if (R.id.scene_name_clean == v.getId())
		{
			mEdName.setText("");
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		// Events only reload device data and status; the name box is not refilled here, so typing
		// is kept.
		case 11:
			initDevInfo();
			checkStatus(event, obj_handle, dev);
			break;
		}
	}
	
	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle");
			// A missing keyId gives -1, so refreshUi gets -2, fails the range check and shows
			// getKeyDefaultName's empty result.
			keyId = Extras.getInt("keyId", -1);
			String[] ruleIds = Extras.getStringArray("ruleIds");
			// Every id string must parse as an int, or Integer.parseInt throws
			// NumberFormatException.
			mListKeyRulesId = StringToInt(ruleIds);
		}
		
	}
	
	public List<Integer> StringToInt(String[] arrs)
	{
		List<Integer> ints = new ArrayList<Integer>();
		for (int i=0; i<arrs.length; i++)
		{
			ints.add(Integer.parseInt(arrs[i]));
		}
		return ints;
	}
	
	private boolean initDevInfo()
	{
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		// When the slave is found but has no private data, the panel from an earlier lookup is
		// kept, so this can still return true; the cast below requires the object to be a Slave.
		if (obj == null || obj.dev_info == null) mScenePanel = null;
		else
		{
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;
			
			Slave s = (Slave) obj;
			if (s.rfdev.dev_priv_data != null)
			{
				mScenePanel = (ScenePanel) s.rfdev.dev_priv_data;
			}
		}
		return mScenePanel != null;
	}
	
	private void refreshUi(int keyid)
	{
		// Index 0-3 with a valid, non-empty stored name shows that name; for example index 2 with
		// an empty name falls back to the bottom-key default.
		if(keyid >= 0 && 4 > keyid && mScenePanel.keys[keyid].valid && !mScenePanel.keys[keyid].name.equals(""))
        {
        	mEdName.setText(mScenePanel.keys[keyid].name);
        }
        else
        {
        	mEdName.setText(getKeyDefaultName(getApplicationContext(), keyid));
        }
		// Puts the cursor after the last character so typing appends.
		mEdName.setSelection(mEdName.getText().length());
	}
	
	private String getKeyDefaultName(Context ctx, int keyId)
	{
		String keyName = "";
		switch (keyId)
		{
		case 0:
			keyName = ctx.getString(R.string.rf_hm_his_top_key);
			break;
		case 1:
			keyName = ctx.getString(R.string.rf_hm_his_right_key);
			break;
		case 2:
			keyName = ctx.getString(R.string.rf_hm_his_bottom_key);
			break;
		case 3:
			keyName = ctx.getString(R.string.rf_hm_his_left_key);
			break;
		}
		
		// if language is not Chinese, keep only the first word
		if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
		{
			String[] words = keyName.split(" ");
			if (words != null && words.length != 0)
			{
				keyName = words[0]; 
			}
		}
		return keyName;
	}
	
	private void addTitleBtn()
	{
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String name = mEdName.getText().toString();
				if(name.equals(""))
				{
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_name_none));
					return;
				}
				
				// Both calls are always made, even when the binding fails; the key id is sent as a
				// byte in its 1-based form.
				int retBind = hmScenePanelKeyBind();
				int retSet  = ScenePanel.setKey(handle, (byte) keyId, name);
				
				if(retBind == 0 && retSet == 0)
				{
					finish();
					// Only a full success closes the flow; otherwise the screen stays open with
					// the typed name and only a log line records the two codes.
					ActivityManagement.getInstance().finishActivity(RulesListActivity.rulesList);
					ActivityManagement.getInstance().finishActivity(SceneEditActivity.class);
				}
				else
				{
					Log.Activity.d("ScenePanel --> retBind = " + retBind + ", retSet = " + retSet);
				}
			}
		});
	}
	
	private int hmScenePanelKeyBind()
	{
		Log.Activity.d("ScenePanel --> masterSn = " + masterSn +
				", slaveSn = " + slaveSn +
				", keyId = " + keyId +
				", mListKeysRuleId.size() = " + mListKeyRulesId.size());
		// Copies the boxed rule ids into the int array the linkage call takes, logging each one.
		int[] ruleIds = new int[mListKeyRulesId.size()];
    	for(int i = 0; i < ruleIds.length; i++)
    	{
    		Log.Activity.d("ScenePanel --> ruleId = " + String.valueOf(mListKeyRulesId.get(i)));
    		ruleIds[i] = mListKeyRulesId.get(i);
    	}
		return LinkageManager.getInstance().hmScenePanelKeyBind(masterSn,
				slaveSn, keyId, ruleIds);
	}
	
	private void setOnTextChangeListener(EditText... editTexts)
	{
		for(EditText editText : editTexts)
		{
			editText.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Reads the whole current text length, so pasted or deleted ranges give the
					// right "n/6" count.
					int currLen = editText.getText().length();
					String lenStr = currLen + "/" + NAME_MAX_LEN;
					mTvNmaeLen.setText(lenStr);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
				
			});

			// Clears the hint once the finger lifts; returning false lets the EditText still
			// handle the touch for focus and cursor placement.
			mEdName.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mEdName.setHint("");
					}
					return false;
				}
			});
		}
	}
}

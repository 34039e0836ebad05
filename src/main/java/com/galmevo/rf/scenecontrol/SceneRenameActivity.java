/*
 * Renames all keys of a scene panel from one list. On resume and on device events, once the slave
 * handle resolves to a ScenePanel and nothing has been edited, refreshUI rebuilds one ItemData per
 * key with its stored name, its key image and a dimmed alpha when the key has no rules. Each row's
 * EditText writes back into its ItemData as the user types and marks it changed when the text
 * differs from the stored name. The shared isChange flag stops later refreshes from wiping those
 * edits. Complete sends each changed name through ScenePanel.setKey with 1-based key ids and
 * closes only when every call succeeds.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class SceneRenameActivity extends BaseActivity
{
	private ListView mListView;
	private final int NAME_MAX_LEN = 6;
	private final int EDITED_COLOR    = Color.parseColor("#d9000000");
	private final int DEFAULT_COLOR   = Color.parseColor("#99000000");
	/**
	 * Alpha values on the 0-255 scale used by ImageView.setAlpha; keys without rules are drawn at
	 * 80, mostly transparent.
	 */
	private final int DEFAULT_ALPHA   = 255;
	private final int NO_FUNCTION_ALPHA = 80; // 0x50
	private int[] mBtnsImg;
	private RenameListAdapter adapter;
	private Bundle Extras;
	private DevInfo dev;
	private long masterSn;
	private long slaveSn;
	private int handle;
	private ScenePanel mScenePanel;
	private List<Integer> mListKeyRules;
	private List<ItemData> mItemList = new ArrayList<ItemData>();
	/**
	 * Set by any text change in any row; while true, resumes and device events no longer rebuild
	 * the list.
	 */
	private boolean isChange = false;
	/**
	 * Row that holds focus and has its hint cleared; starts on the first row.
	 */
	private int touchedPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_scene_rename_page);
		addTitleBtn();
	}
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		setTitle(getString(R.string.rf_group_rename));
		
		mBtnsImg = new int[]{
				R.drawable.scene_img_ctrlbtn_top,
				R.drawable.scene_img_ctrlbtn_right,
				R.drawable.scene_img_ctrlbtn_bottom,
				R.drawable.scene_img_ctrlbtn_left
		};
		
		mListView = (ListView) subFindViewById(R.id.scene_rename_list);
		adapter = new RenameListAdapter(getApplicationContext());
		mListView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(initDevInfo())
		{
			if(!isChange)
			{
				refreshUI();
			}
		}
		checkStatus(0, handle, dev);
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
		case 11:
			if(initDevInfo())
			{
				if(!isChange)
				{
					refreshUI();
				}
			}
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
		}
		
	}

	private boolean initDevInfo()
	{
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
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
	
	private void refreshUI()
	{
		mItemList.clear();
 		// mBtnsImg holds four images, so the panel must report at most four keys.
 		for(int i=0; i<mScenePanel.keys.length; i++)
		{
			ItemData item = new ItemData();
			
			if(mScenePanel.keys[i].valid && !mScenePanel.keys[i].name.equals(""))
			{
				item.name = mScenePanel.keys[i].name;
			}
			
			item.nameColor = DEFAULT_COLOR;
			item.imgId = mBtnsImg[i];
			
			// Rule lookup takes the 1-based key id: row 0 asks for key 1, and a null or empty
			// result dims that row's image to alpha 80.
			mListKeyRules = getKeyRules(i+1);
			if (mListKeyRules == null || mListKeyRules.size() == 0)
			{
				item.imgAlpha = NO_FUNCTION_ALPHA;
			}
			else
			{
				item.imgAlpha = DEFAULT_ALPHA;
			}
			
			// Keys without a stored name keep name and nameLen null, so getView leaves the box
			// empty and the counter blank.
			if (item.name != null) 
			{
				item.nameLen = item.name.length() + "/" + NAME_MAX_LEN;
			}
			item.isChanged = false;
			mItemList.add(item);
		}
		adapter.notifyDataSetChanged();
	}
	
	private ArrayList<Integer> getKeyRules(int keyId)
	{
		return ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
	}
	
	private void addTitleBtn()
	{
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This is cleared only after a successful save, so pending edits survive a failed one.
				if(setKeyName())
				{
					isChange = false;
					finish();
				}
				else
				{
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_name_none));
				}
			}
		});
	}
	
	private boolean setKeyName()
	{
		// Every changed name is checked before any is sent, so an empty one sends nothing.
		for(byte id = 0; id < mItemList.size(); id++)
		{
			if(mItemList.get(id).isChanged && mItemList.get(id).name.equals(""))
			{
				return false;
			}
		}
		for(byte id = 0; id < mItemList.size(); id++)
		{
			if(mItemList.get(id).isChanged)
			{
				Log.Activity.d("ScenePanel --> keyId = " + (id + 1) +
						", name = " + mItemList.get(id).name);
				if(mItemList.get(id).name.equals(""))
				{
					return false;
				}
				// The byte cast maps row 0 to key 1. The first nonzero result stops the loop, so
				// keys in earlier rows may already be renamed when false is returned.
				if(ScenePanel.setKey(handle, (byte)(id + 1), mItemList.get(id).name) != 0)
				{
					return false;
				}
			}
		}
		return true;
	}
	
	private class ItemData
	{
		String name;
		String nameLen;
		int nameColor;
		int imgId;
		int imgAlpha;
		boolean isChanged;
	}
	
	private class ItemHodler
	{
		private View mView;
		private ImageView mBtnImg;
		private EditText mEdName;
		private TextView mTvNameLen;
		
		/**
		 * Inflates a fresh row on every getView call, so text listeners never pile up on a reused
		 * view.
		 */
		public ItemHodler(ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			mView = inflater.inflate(R.layout.activity_scene_rename_listitem, parent, false);
			
			mBtnImg = (ImageView) subFindViewById(R.id.scene_rename_btn_img, mView);
			mEdName = (EditText) subFindViewById(R.id.scene_rename_btn_name, mView);
			mTvNameLen = (TextView) subFindViewById(R.id.scene_rename_btn_name_len, mView);
			
			mEdName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NAME_MAX_LEN)});
			
		}
		
		public void setOnclick(final int pos)
		{
			mEdName.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					int currLen = mEdName.getText().length();
					String lenStr = currLen + "/" + NAME_MAX_LEN;
					mTvNameLen.setText(lenStr);
					isChange = true;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s)
				{
					// Copies the text into the row's ItemData so a later redraw keeps it; the
					// colour turns to the edited shade even when the text matches the stored name
					// again.
					mItemList.get(pos).name = mEdName.getText().toString();
					mItemList.get(pos).nameLen = mEdName.getText().length() + "/" + NAME_MAX_LEN;
					mItemList.get(pos).isChanged = isChange(pos);
					mItemList.get(pos).nameColor = EDITED_COLOR;
				}
			});
			mEdName.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Tapping the focused row only clears its hint. Tapping another row
						// refills the previous row's stored name if it was left empty, moves focus
						// and redraws every row.
						if (touchedPosition == pos) {
							mEdName.setHint("");
						} else {
							// restore the stored name of the previously touched item if it was left empty
							if (touchedPosition >= 0 && touchedPosition < 4
									&& mItemList.get(touchedPosition).name != null
									&& mItemList.get(touchedPosition).name.equals("")
									&& mScenePanel.keys[touchedPosition].valid
									&& mScenePanel.keys[touchedPosition].name != null) {
								mItemList.get(touchedPosition).name = mScenePanel.keys[touchedPosition].name;
							}
							touchedPosition = pos;
							adapter.notifyDataSetChanged();
						}
					}
					return false;
				}
			});
		}
		
	}
	
	/**
	 * A valid key with a null stored name counts as unchanged; otherwise the row is changed when
	 * its text differs from the stored name, including when that name is null.
	 */
	private boolean isChange(int pos)
	{
		for(int i = 0; i < mScenePanel.keys.length; i++)
		{
			if(mScenePanel.keys[pos].valid && mScenePanel.keys[pos].name == null) 
			{
				return false;
			}
			else if(!mItemList.get(pos).name.equals(mScenePanel.keys[pos].name))
			{
				return true;
			}
		}
		return false;
	}
	
	private class RenameListAdapter extends BaseAdapter
	{
		private Context mContext;
		
		public RenameListAdapter(Context context)
		{
			mContext = context;
		}
		
		@Override
		public int getCount()
		{
			return mItemList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is ignored, so each visible row gets a new holder and new listeners.
			ItemHodler hodler = new ItemHodler(parent);
			View view = hodler.mView;
			view.setTag(hodler);

			ItemData item = mItemList.get(position);
			hodler.mBtnImg.setImageResource(item.imgId);
			hodler.mBtnImg.setAlpha(item.imgAlpha);
			if (item.name != null)
			{
				hodler.mEdName.setText(item.name);
			}
			hodler.mEdName.setTextColor(item.nameColor);
			hodler.mTvNameLen.setText(item.nameLen);
			// Listeners are attached after the stored text is set, so filling the row does not set
			// isChange or mark the item changed.
			hodler.setOnclick(position);
			// Only the touched row takes focus and shows no hint; every other row shows the
			// nickname hint when empty.
			if (touchedPosition == position)
			{
				hodler.mEdName.requestFocus();
				hodler.mEdName.setHint("");
			}
			else
			{
				hodler.mEdName.clearFocus();
				hodler.mEdName.setHint(getString(R.string.no_user_nickname));
			}
			return view;
		}
	}
	
}

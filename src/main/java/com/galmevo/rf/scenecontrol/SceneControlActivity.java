/*
 * Shows a four-key scene panel as a ring of buttons, plus a battery icon and a scrollable history
 * timeline, and runs the linkage rules bound to a pressed key. The device handle comes from the
 * launching intent's extras. initDevInfo turns it into the slave object and caches the ScenePanel
 * data and the master and slave serial numbers that the other methods read. Presses go through
 * cmdHandler, whose callbacks run doSendCmd; its refresh callback redraws the battery, history and
 * buttons. History comes from the helper shared through SceneTab and is flattened into curvList,
 * which the CurveScroll adapter reads directly.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.data.LinkageRuleExport;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.rf.magnetic.CurveScroll;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SceneControlActivity extends BaseActivity
{

	private View parent;
	private Bundle Extras;
	private int handle;
	private DevInfo dev;
	private SoundUtls soundUtls;
	private long masterSn;
	private long slaveSn;
	/**
	 * Alpha 255 marks a key that has rules bound and 80 one without; the click listener tests for
	 * 80 to choose between opening the rules list and sending.
	 */
	private final int DEFAULT_ALPHA = 255;
	private final int NO_FUNCTION_ALPHA = 80;

	private List<CircleFlowerBtnItem> mListBtns;
	private CircleFlowerBtn mCircleFlowerBtn;

	/**
	 * Reused list that refreshHistory clears and refills on every call.
	 */
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

	private ScenePanel mScenePanel;
	/**
	 * Overwritten by doSendCmd and refreshBtns, so it only holds the rules of the last key looked
	 * up.
	 */
	private List<Integer> mListKeyRules;

	private ImageView imgvPower;
	private CurveScroll dCurveScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		// If neither the device nor its ScenePanel can be resolved, the activity finishes before
		// any layout is inflated or sound is set up.
		if (!initDevInfo())
		{
			AlertToast.showAlert(this,
					getString(R.string.sys_dev_offline));
			finish();
		}
		else
		{
			parent = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.activity_scene_ctrl_page, null);
			setContentView(parent);
			initSound();
			initBtns();

			// Both values are in milliseconds: 10 s for refreshes and 600 ms for commands.
			cmdHandler.setRefreshDelayMs(10 * 1000);
			cmdHandler.setCmdDelayMs(600);
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		// 初始化标题
		setTitleVisibility(false);

		mCircleFlowerBtn = (CircleFlowerBtn) findViewById(R.id.circleflowerbtn);
		imgvPower = (ImageView) findViewById(R.id.imgv_power);
		dCurveScroll = (CurveScroll) findViewById(R.id.cs_ws_his);
		// The adapter reads curvList live, so entries added later appear once notifyDataSetChanged
		// is called.
		dCurveScroll.setCurveScrollAdapter(adapter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (initDevInfo())
		{
			// History is only rebuilt when the shared helper exists; it is told the page is being
			// shown again before the list is read.
			if (null != SceneTab.sharedHistoryQueryHelper)
			{
				SceneTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
				refreshHistory();
			}
			cmdHandler.doRefreshNow();
			checkStatus(0, handle, dev);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// soundUtls is only created when onCreate resolved the device, so it can be null here.
		if (null != soundUtls)
		{
			soundUtls.release();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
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
			case 11:
				// Re-resolves the device first so that checkStatus sees the latest dev.
				initDevInfo();
				checkStatus(event, obj_handle, dev);
				break;
			case 4:
				cmdHandler.doCmdRefresh();
				break;
			// One event starts a history query on the shared helper; the next case pulls the
			// fetched records from the SDK and rebuilds the timeline.
			case 1285:
				if (null != SceneTab.sharedHistoryQueryHelper)
				{
					SceneTab.sharedHistoryQueryHelper.startQueryHistory();
				}
				break;
			case 1286:
				if (null != SceneTab.sharedHistoryQueryHelper)
				{
					SceneTab.sharedHistoryQueryHelper.obtainHisFromSDK();
					refreshHistory();
				}
				break;
			case 1298:// 操作异常
				// After a failure the handler refreshes, so the buttons go back to the device's
				// actual state.
				AlertToast.showAlert(this, getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
				break;
			default:
				break;
		}
	}

	private void initSound()
	{
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
	}

	private void initBtns()
	{
		// Order is top, right, bottom, left; list index i is key id i + 1. The labels are
		// placeholders until refreshBtns fills in the key names.
		mListBtns = new ArrayList<CircleFlowerBtnItem>();
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),
				getString(R.string.rf_hm_scenectrl_none),
				R.drawable.scene_img_ctrlbtn_top));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),
				getString(R.string.rf_hm_scenectrl_none),
				R.drawable.scene_img_ctrlbtn_right));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),
				getString(R.string.rf_hm_scenectrl_none),
				R.drawable.scene_img_ctrlbtn_bottom));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),
				getString(R.string.rf_hm_scenectrl_none),
				R.drawable.scene_img_ctrlbtn_left));

		mCircleFlowerBtn.setCircleBgEnable(true);
		mCircleFlowerBtn.setListBtns(mListBtns);
		mCircleFlowerBtn.initButton(parent);
		mCircleFlowerBtn.setBtnOnClickListener(new CircleFlowerBtn.OnBtnClickListener()
		{
			@Override
			public void onClick(int itemId)
			{
				// itemId is 0-based and key ids are 1-based; for example, the right button (itemId
				// 1) is key 2.
				if (NO_FUNCTION_ALPHA == mListBtns.get(itemId).drawableAlpha)
				{
					gotoRulesListActivity(itemId + 1);
				}
				else
				{
					// Hands the key to cmdHandler, whose doFirst and doLast overrides both run
					// doSendCmd for it.
					cmdHandler.onHappened(itemId + 1, null);
				}
			}
		});
	}

	private void gotoRulesListActivity(int keyId)
	{
		List<LinkageRuleExport> rules = LinkageManager.getInstance().getRules();

		// When no linkage rules exist at all, a hint dialog is shown instead of an empty list.
		if (null == rules || 0 == rules.size())
		{
			showRemindDialog();
		}
		else
		{
			Intent mIntent = new Intent();
			mIntent.setClass(getApplicationContext(), RulesListActivity.class);
			// Reuses the launching bundle, so any extras it already carried are forwarded together
			// with these keys.
			Extras.putInt("handle", handle);
			Extras.putBoolean("isSceneCtrl", true);
			Extras.putInt("keyId", keyId);
			Extras.putLong("masterSn", masterSn);
			Extras.putLong("slaveSn", slaveSn);

			mIntent.putExtras(Extras);
			startActivity(mIntent);
		}
	}

	private void showRemindDialog()
	{
		// Dimensions are read in pixels and converted to sp, because that is what the dialog's
		// size setters take.
		float titleSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_edit_remind));
		cDialog.setTitleSize(ScreenUtil.px2sp(this, titleSize), 2);
		cDialog.setMsgSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_default)));
		cDialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_edit_msg));
		cDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}

	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (null != Extras)
		{
			handle = Extras.getInt("handle");
		}
	}

	/**
	 * Returns true only when a ScenePanel is cached. If the object is found but has no private
	 * data, the previously cached panel is kept, so the result can still be true.
	 */
	private boolean initDevInfo()
	{
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (null != obj && null != obj.dev_info)
		{
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;
			if (null != ((Slave) obj).rfdev.dev_priv_data)
			{
				mScenePanel = (ScenePanel) ((Slave) obj).rfdev.dev_priv_data;
			}
		}
		else
		{
			mScenePanel = null;
		}
		return null != mScenePanel;
	}

	/**
	 * Executes every rule bound to the 1-based key in list order; returns false when the key has
	 * none.
	 */
	private boolean doSendCmd(int keyId)
	{
		mListKeyRules = getKeyRules(keyId);
		if (null != mListKeyRules && 0 != mListKeyRules.size())
		{
			for (int i = 0; i < mListKeyRules.size(); i++)
			{
				Log.Activity.d("ScenePanel --> RuleExec keyId = " + keyId
						+ ", ruleId = " + mListKeyRules.get(i));
				LinkageManager.getInstance().communityRuleExec(
						mListKeyRules.get(i));
			}
			return true;
		}
		else
		{
			Log.Activity.d("ScenePanel --> mListKeyRules is null");
			return false;
		}
	}

	private void refreshUI()
	{
		refreshBatteryView();
		refreshHistory();
		refreshBtns();
	}

	private void refreshBatteryView()
	{
		// Code 103 shows level 0 and code 102 shows level 100 of the icon's level drawable. Any
		// other code hides the icon but keeps its layout space.
		if (103 == mScenePanel.abc_battery)
		{
			imgvPower.setImageLevel(0);// 不足
			imgvPower.setVisibility(View.VISIBLE);
		}
		else if (102 == mScenePanel.abc_battery)
		{
			imgvPower.setImageLevel(100);// 充足
			imgvPower.setVisibility(View.VISIBLE);
		}
		else
		{
			imgvPower.setVisibility(View.INVISIBLE);
		}
	}

	private void refreshBtns()
	{
		// Indexes keys[i] for each of the four buttons, so the panel must provide at least that
		// many keys.
		for (int i = 0; i < mListBtns.size(); i++)
		{
			// A valid key with an empty name counts as unnamed: it gets the placeholder label in
			// semi-transparent white.
			if (mScenePanel.keys[i].valid
					&& !mScenePanel.keys[i].name.equals(""))
			{
				mListBtns.get(i).despColor = Color.parseColor("#FFFFFF");
				mListBtns.get(i).desp = mScenePanel.keys[i].name;
			}
			else
			{
				mListBtns.get(i).despColor = Color.parseColor("#66FFFFFF");
				mListBtns.get(i).desp = getString(R.string.rf_hm_scenectrl_none);
			}
			// Whether key i + 1 has any bound rules decides between full and dimmed alpha.
			mListKeyRules = getKeyRules(i + 1);
			if (null != mListKeyRules && 0 != mListKeyRules.size())
			{
				mListBtns.get(i).drawableAlpha = DEFAULT_ALPHA;
				for (int j = 0; j < mListKeyRules.size(); j++)
				{
					Log.Activity.d("ScenePanel --> mListKeyRules.get(j) = "
							+ mListKeyRules.get(j) + ", keyID = " + (i + 1));
				}
			}
			else
			{
				if (null == mListKeyRules)
				{
					Log.Activity
							.d("ScenePanel --> null == mListKeyRules, keyID = "
									+ (i + 1));
				}
				else
				{
					Log.Activity
							.d("ScenePanel --> 0 == mListKeyRules.size(), keyID = "
									+ (i + 1));
				}
				mListBtns.get(i).drawableAlpha = NO_FUNCTION_ALPHA;
			}
		}
		mCircleFlowerBtn.refreshBtnsStat(mListBtns);
	}

	private void refreshHistory()
	{
		mHistoryList.clear();
		if (null != SceneTab.sharedHistoryQueryHelper)
		{
			mHistoryList.addAll(SceneTab.sharedHistoryQueryHelper.getAllHistories());
		}
		curvList.clear();
		// "#" never matches a formatted date, so the first record always gets a day header. Two
		// records on the same day share one header; a record on the next day adds another.
		String preTitle = "#";
		for (RfCommHistoryItem item : mHistoryList)
		{
			CurveScroll.CurveScrollData csd;
			// Seconds are widened to long before being multiplied by 1000. For example,
			// 1,000,000,000 s becomes 10^12 ms, which would overflow an int.
			long timeStamp = ((long) item.timestamp) * 1000;
			String nowTitle = getFormatTime("yyyy-MM-dd", timeStamp);
			if (!preTitle.equals(nowTitle))
			{
				curvList.add(buildTimeTitle(timeStamp));
				preTitle = nowTitle;
			}
			csd = new CurveScroll.CurveScrollData();
			csd.mAction = getHistoryAction(item);
			csd.mTime = getFormatTime("HH:mm", timeStamp);
			csd.mPointColor = getHistoryColor(item);
			curvList.add(csd);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * A single formatter is shared. Each call sets its pattern before formatting, so no call
	 * depends on the pattern left by a previous one.
	 */
	private static SimpleDateFormat sDateFormat = 
			new SimpleDateFormat("", Locale.getDefault());

	private String getFormatTime(String format, long time)
	{
		final String s;
		// Negative times give an empty string instead of a date.
		if (time < 0)
		{
			s = "";
		}
		else
		{
			sDateFormat.applyPattern(format);
			s = sDateFormat.format(new Date(time));
		}
		return s;
	}

	/**
	 * Builds a day-header entry with the year as the action and month/day as the time, joined by
	 * the localized month word. A negative timestamp gets the unsynchronized labels instead.
	 */
	private CurveScroll.CurveScrollData buildTimeTitle(long timestamp)
	{
		CurveScroll.CurveScrollData csd = new CurveScroll.CurveScrollData();
		if (timestamp < 0)
		{
			csd.mAction = getString(R.string.lock_time);
			csd.mTime = getString(R.string.lock_unsynchronous);
		}
		else
		{
			csd.mAction = getFormatTime("yyyy", timestamp);
			csd.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", timestamp);
		}
		// Headers get -1 as their point colour, unlike history entries, which get a colour from
		// getHistoryColor.
		csd.mPointColor = -1;
		return csd;
	}

	private ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
	private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {

		@Override
		public CurveScroll.CurveScrollData getItemData(int postion)
		{
			return curvList.get(postion);
		}

		@Override
		public int getCount()
		{
			return curvList.size();
		}
	};

	private ArrayList<Integer> getKeyRules(int keyId)
	{
		// Rules are looked up by master serial, slave serial and 1-based key id.
		return ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
	}

	private CommCmdHandler cmdHandler = new CommCmdHandler()
	{

		@Override
		public void doLast(int key, Object param)
		{
			doSendCmd(key);
		}

		@Override
		public void doFirst(int key, Object param)
		{
			doSendCmd(key);
		}

		@Override
		public void doRefresh()
		{
			// refreshUI reads mScenePanel fields, so it only runs once a panel has been resolved.
			if (initDevInfo())
			{
				refreshUI();
			}
		}
	};

	private String getHistoryAction(RfCommHistoryItem rfCommHistoryItem)
	{
		// For types 0, 4 and 5, value is a 1-based key id, and subtracting 1 gives the index that
		// getKeyDefaultName expects. A space separates the prefix from the key name except in
		// Chinese. Unknown types show the error text.
		StringBuffer action = new StringBuffer();
		// 类型：
		// 0：执行情景 3：电量变化
		switch (rfCommHistoryItem.type)
		{
			case 0:
				action.append(getString(R.string.rf_hm_his_exe_desp));
				if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
				{
					action.append(" ");
				}
				action.append(ScenePanel.getKeyDefaultName(getApplicationContext(),
						rfCommHistoryItem.value - 1));
				break;
			case 3:
				// For battery records, value 0 is taken as recharged and any other value as low.
				if (0 == rfCommHistoryItem.value)
				{
					// 充满电
					action.append(getString(R.string.slave_rf_alarminfo_rebattery));
				}
				else
				{
					action.append(getString(R.string.slave_rf_alarminfo_battery_low));
				}
				break;
			case 4:
				action.append(getString(R.string.rf_hm_his_edit_desp));
				if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
				{
					action.append(" ");
				}
				action.append(ScenePanel.getKeyDefaultName(getApplicationContext(),
						rfCommHistoryItem.value - 1));
				break;
			case 5:
				action.append(getString(R.string.rf_hm_his_rename_desp));
				if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
				{
					action.append(" ");
				}
				action.append(ScenePanel.getKeyDefaultName(getApplicationContext(),
						rfCommHistoryItem.value - 1));
				break;
			default:
				action.append(getString(R.string.guard_desp_error));
				break;
		}
		return action.toString();
	}

	private int getHistoryColor(RfCommHistoryItem rfCommHistoryItem)
	{
		int color;
		// Colours follow the same type split as getHistoryAction; battery-recharged and unknown
		// types share yellow.
		switch (rfCommHistoryItem.type)
		{
			case 0:
				color = Color.parseColor("#4243ff");
				break;
			case 3:
				if (0 == rfCommHistoryItem.value)
				{
					color = Color.parseColor("#FFFF00");
				}
				else
				{
					color = Color.parseColor("#FB8996");
				}
				break;
			case 4:
				color = Color.parseColor("#51ff5c");
				break;
			case 5:
				color = Color.parseColor("#fe6ee4");
				break;
			default:
				color = Color.parseColor("#FFFF00");
				break;
		}
		return color;
	}
}

/*
 * Settings screen for one RF door lock, chosen by the handle passed in the launching intent. It
 * looks up that device's lock data, shows it in checkboxes and a timeout row, and turns each user
 * change into a CLib call. Changes go through a CommCmdHandler, which later calls back into
 * sendCmd or refreshUI. Library callbacks also trigger reloads and refreshes. The screen also
 * keeps a per-device ring tone and preview volume through CommRingHelper, always adjusting streams
 * 5 and 3 together and restoring stream 3 after a preview.
 */
package com.galmevo.rf.lock;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RfDoorWifiLock;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;

import java.util.List;

public class DoorLockSettingActivity extends BaseActivity
{
	private DevInfo devInfo = null;
	/**
	 * Device handle read from the intent extras; every CLib call and device lookup here uses it.
	 */
	private int handle;
	
	/**
	 * Device serial from the "sn" extra; it keys the ring item stored by CommRingHelper.
	 */
	private long devSn;

	private Bundle Extras;

	private RFAutoGuardInfo onGuardInfo = null;
	private RFAutoGuardInfo offGuardInfo = null;
	
	private CheckBox chAutoGuard,chAutoUnguard;
	private boolean autoGuard = false;
	private boolean autoUnguard = false;
	
	/**
	 * Keys passed to cmdHandler.onHappened and switched on in sendCmd.
	 */
	private static final int CMD_TYPE_WIFI_ON=1;
	private static final int CMD_TYPE_WIFI_OFF=2;
	private static final int CMD_TYPE_PUSH_WARN=3;
	private static final int CMD_TYPE_NOTIFY_UNCLOSE=4;
	
	public static final int REQEUST_CODE_CHOOSE_RING = 0x2537;
	/**
	 * Type 2 makes the auto lock/unlock toggles use ClRFDoorSetWifiLock; any other value uses
	 * ClRFCtrlAutoGuard.
	 */
	private int mDevType = 0;
	
	private CheckBox mChbPushWarn = null;
	private CheckBox mChbUnlockWarn = null;
	private RelativeLayout mRlUnlockTime = null;
	private TextView mTxtUnlookTime = null;
	private RelativeLayout mRlRemoteController = null;
	private TextView mTxtTips = null, mTxtUnGurad = null, mTxtUnGuradInfo = null, mTxtGurad = null, mTxtGuradInfo = null;
	
	/**
	 * Both objects are taken from the device's shared private data, so edits made here change the
	 * cached device state itself.
	 */
	private RfDoorWifiLock mDoorWifiLock = null;
	private RFDoorLockState mDoorLockState = null;

	private SeekBar ringVolSet;
	
	private TextView ringName;
	private RelativeLayout ringSetRl;
	/**
	 * Stream 3 volume captured in initRingName; each preview completion puts stream 3 back to this
	 * value.
	 */
	private int volM;
	
	private CommRingHelper mRingHelper = null;
	private RingItem mRingItem = null;
	
	/**
	 * Both doFirst and doLast forward to sendCmd, so a queued command is sent whichever callback
	 * the handler fires; doRefresh reloads the screen from device data.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		
		@Override
		public void doRefresh() {
			refreshUI();
		}
		
		@Override
		public void doLast(int key, Object obj) {
			sendCmd(key, obj);
		}
		
		@Override
		public void doFirst(int key, Object obj) {
			sendCmd(key, obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Extras must be read first, because devSn is needed below to find the ring item.
		getExtraData();
		setContentView(R.layout.page_doorlock_set_activity);
		setTitleVisibility(false);
		mRingHelper = CommRingHelper.getHelper(this);
		mRingItem = mRingHelper.getRingItemBySn(devSn);
		initRingName();
		
		// The handler is given a 10000 ms refresh delay and a 600 ms command delay.
		cmdHandler.setRefreshDelayMs(10000);
		cmdHandler.setCmdDelayMs(600);
		
		initDevInfo();
	}
	
	/**
	 * 初始化铃声名字
	 */
	private void initRingName(){
		// An empty uri means no custom ring was chosen, so the system-default label is shown.
		// ringName must already be assigned by initSubView, or this throws.
		if(TextUtils.isEmpty(mRingItem.uri)){
			ringName.setText(getResources().getString(R.string.magnet_system_default));
		}else{
			ringName.setText(mRingItem.name);
		}
		volM = mRingHelper.getVolume(3);
	}
	
	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (Extras == null)
		{
			return;
		}
		handle = Extras.getInt("handle");
		mDevType = Extras.getInt("devType", 0);
		devSn = Extras.getLong("sn");
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		chAutoUnguard = (CheckBox) subFindViewById(R.id.checkbox_auto_unguard);
		chAutoGuard = (CheckBox) subFindViewById(R.id.checkbox_auto_guard);
		ringSetRl = (RelativeLayout) subFindViewById(R.id.magnet_ring_set);
		ringVolSet = (SeekBar) subFindViewById(R.id.magnet_ring_set_vol);
		ringName = (TextView) subFindViewById(R.id.magnet_ring_name);
		
		mTxtTips = (TextView) subFindViewById(R.id.txt_lock_magnetic_tips);
		mTxtUnGurad = (TextView) subFindViewById(R.id.tv_magnet_unguard);
		mTxtUnGuradInfo = (TextView) subFindViewById(R.id.tv_magnet_unguard_info);
		mTxtGurad = (TextView) subFindViewById(R.id.tv_magnet_guard);
		mTxtGuradInfo = (TextView) subFindViewById(R.id.tv_magnet_guard_info);

		mChbPushWarn = (CheckBox) subFindViewById(R.id.lock_cb_push_notify);
		mChbUnlockWarn = (CheckBox) subFindViewById(R.id.lock_cb_undoor_notify);
		mRlUnlockTime = (RelativeLayout) subFindViewById(R.id.lock_notify_time_set);
		mTxtUnlookTime = (TextView) subFindViewById(R.id.lock_undoor_notify_time);
		mRlRemoteController = (RelativeLayout) subFindViewById(R.id.lock_remote_controller);
		
		setSubViewOnClickListener(mChbPushWarn);
		setSubViewOnClickListener(mChbUnlockWarn);
		setSubViewOnClickListener(mRlUnlockTime);
		setSubViewOnClickListener(mRlRemoteController);
		
		mTxtTips.setText(getString(R.string.lock_auto_guard_des));
		mTxtGurad.setText(getString(R.string.lock_guard));
		mTxtGuradInfo.setText(getString(R.string.lock_guard_des));
		mTxtUnGurad.setText(getString(R.string.lock_unguard));
		mTxtUnGuradInfo.setText(getString(R.string.lock_unguard_des));
		setSubViewOnClickListener(chAutoUnguard);
		setSubViewOnClickListener(chAutoGuard);
		setSubViewOnClickListener(ringSetRl);
	}
	
	private void initRingVolSet(){
		// The seek bar's range and position come from stream 5; it is set up again on every
		// resume, so it reflects volume changes made elsewhere.
		ringVolSet.setMax(mRingHelper.getMaxVolume(5));
		ringVolSet.setProgress(mRingHelper.getVolume(5));
		ringVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mRingHelper.setVolume(5, seekBar.getProgress());
				int maxM = mRingHelper.getMaxVolume(3);
				// Scales stream 5's position onto stream 3's range with integer division; e.g.
				// progress 4 of max 7 with stream 3 max 15 gives 4*15/7 = 8.
				int value = seekBar.getProgress() * maxM / seekBar.getMax();
				mRingHelper.setVolume(3, value);
				// Previews the chosen ring at the new volume. Both branches restore stream 3 to
				// volM when playback completes.
				if(TextUtils.isEmpty(mRingItem.uri))
				{
					mRingHelper.playDefaultRings(mRingHelper.getDefaultUri(), new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mRingHelper.setVolume(3, volM);
						}
					});
				}
				else
				{
					mRingHelper.playNormalRings(mRingItem.uri, new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mRingHelper.setVolume(3, volM);
						}
					});
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The tab activity's shared helper may not exist, so the flag is cleared only when it is
		// present.
		if(DoorLockTabActivity.sharedHistoryQueryHelper != null)
		{
			DoorLockTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
		}
		refreshUI();
		initRingVolSet();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Releasing the player here stops any preview from playing after the screen leaves the
		// foreground.
		mRingHelper.releaseMediaPlay();
	}
	
	

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		int vId = v.getId();
		
		if (vId == R.id.checkbox_auto_unguard) 
		{
			// The boolean flag is only flipped. The value sent to the device comes from the
			// checkbox state, written into mDoorWifiLock.
			autoUnguard = !autoUnguard;
			if (mDoorWifiLock != null)
			{
				Log.Activity.d(" autoLock = " + autoUnguard);
				mDoorWifiLock.don_enable = chAutoUnguard.isChecked();// 是否开启自动开锁
				mDoorWifiLock.don_starthour = 8;// 开始时间 8:00
				mDoorWifiLock.don_endhour = 24;// 结束时间 24:00
				// sendCmd reads mDoorWifiLock's fields, not the queued object, so any edits made
				// before the command fires are what gets sent.
				cmdHandler.onHappened(CMD_TYPE_WIFI_ON, mDoorWifiLock);
			}
		}
		else if (vId == R.id.checkbox_auto_guard) 
		{
			autoGuard = !autoGuard;
			if (mDoorWifiLock != null)
			{
				Log.Activity.d(" autoLock = " + autoGuard);
				mDoorWifiLock.doff_enable = chAutoGuard.isChecked();// 是否开启自动关锁
				mDoorWifiLock.doff_starthour = 8;// 开始时间 8:00
				mDoorWifiLock.doff_endhour = 24;// 结束时间 24:00
				cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, mDoorWifiLock);
			}
		}
		else if(vId == R.id.magnet_ring_set)
		{
			showSetRingDialog();	
		}
		else if(vId == R.id.lock_cb_push_notify)
		{
			boolean isCheck = mChbPushWarn.isChecked();
			cmdHandler.onHappened(CMD_TYPE_PUSH_WARN, isCheck);
		}
		else if(vId == R.id.lock_cb_undoor_notify)
		{
			// The unlock-timeout alert is allowed only while push warnings are on; otherwise its
			// box is unchecked again and the user is told to enable push first.
			boolean isCheck = mChbPushWarn.isChecked();
			if(!isCheck)
			{
				mChbUnlockWarn.setChecked(false);
				AlertToast.showAlert(DoorLockSettingActivity.this, getString(R.string.open_push_warn));
			}
			else
			{
				boolean check = getUnLockWarnState();
				cmdHandler.onHappened(CMD_TYPE_NOTIFY_UNCLOSE, check);
			}
		}
		else if(vId == R.id.lock_notify_time_set)
		{
			// The dialog opens on the current timeout. Choosing a time stores it, updates the
			// label, and always sends the alert as enabled.
			UIHelper.showLockAlertTimerSelectDialog(this, mDoorLockState.unlock_timeout, new UIHelper.OnTimeSelectedListener() {

				@Override
				public void onTimeSelected(int minute)
				{
					Log.Activity.d("minute:" + minute);
					mDoorLockState.unlock_timeout = (byte) minute;
					mTxtUnlookTime.setText(String.valueOf(minute) + " " + getString(R.string.common_time_unit_min));
					cmdHandler.onHappened(CMD_TYPE_NOTIFY_UNCLOSE, true);
				}
			});
		}
		else if(vId == R.id.lock_remote_controller)
		{
			Intent intent = new Intent(this, RemoteCtrlManageActivity.class);
			intent.putExtra("handle", handle);
			startActivity(intent);
		}
	}
	
	/**
	 * Runs each command queued through cmdHandler. Return codes are only logged, and the UI is not
	 * rolled back on failure.
	 */
	private void sendCmd(int key, Object obj){
		Log.Activity.d("obj = " + obj);
		switch (key) {
		case CMD_TYPE_WIFI_ON:
			if(mDevType == 2)
			{
				// Type byte 1 addresses auto-unlock; the WIFI_OFF case uses byte 2 for auto-lock.
				int ret = CLib.ClRFDoorSetWifiLock(handle, (byte)1, mDoorWifiLock.don_enable, 
						mDoorWifiLock.don_starthour, mDoorWifiLock.don_endhour);
				Log.Activity.d(" 设置自动开锁[" + mDoorWifiLock.don_enable + "]的结果：" + ret);
			}
			else
			{
				CLib.ClRFCtrlAutoGuard(handle, offGuardInfo);
				Log.Activity.d(" autoUnLock = " + autoUnguard);
			}
			break;
		case CMD_TYPE_WIFI_OFF:
			if(mDevType == 2)
			{
				int ret = CLib.ClRFDoorSetWifiLock(handle, (byte)2, mDoorWifiLock.doff_enable, 
						mDoorWifiLock.doff_starthour, mDoorWifiLock.doff_endhour);
				Log.Activity.d(" 设置自动关锁[" + mDoorWifiLock.doff_enable + "]的结果：" + ret);
			}
			else
			{
				CLib.ClRFCtrlAutoGuard(handle, onGuardInfo);
				Log.Activity.d(" autoGuard = " + autoGuard);
			}
			break;
		case CMD_TYPE_PUSH_WARN:
			boolean isCheck = (Boolean) obj;
			int retPushWarn = CLib.ClRFDoorLockCtrl(handle, (byte)0, (byte)2, isCheck);//2 表示设置报警提醒开关
			Log.Activity.d("设置报警提醒开关：" + isCheck + "，设置结果：" + retPushWarn);
			// After the push switch is sent, the unlock-warn box follows it: forced off when push
			// is off, otherwise restored from the device's unlock_timeout_enable. The call below
			// then shows or hides the timeout row to match.
			if(!isCheck)
			{
				mChbUnlockWarn.setChecked(false);
			}
			else
			{
				mChbUnlockWarn.setChecked(mDoorLockState.unlock_timeout_enable);
			}
			getUnLockWarnState();
			break;
		case CMD_TYPE_NOTIFY_UNCLOSE:
			boolean check = (Boolean) obj;
			// Sends the enable flag together with the stored timeout in minutes, widened to a
			// short.
			int ret = CLib.ClRFDoorSetUnlockTimeout(handle, check, (short)mDoorLockState.unlock_timeout);
			Log.Activity.d("设置门未关报警提醒开关：" + check + "，设置结果：" + ret);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the unlock-warn checkbox state. As a side effect, it shows the timeout row only
	 * while that box is checked.
	 */
	private boolean getUnLockWarnState()
	{
		boolean check = mChbUnlockWarn.isChecked();
		if(check)
		{
			mRlUnlockTime.setVisibility(View.VISIBLE);
		}
		else
		{
			mRlUnlockTime.setVisibility(View.GONE);
		}
		return check;
	}
	
	/**
	 * Reloads lock data from the object for this handle. The fields are never cleared, so once the
	 * lock and state objects are found, later failed lookups still return true with the old
	 * objects.
	 */
	private boolean initDevInfo() 
	{
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null)
		{
			devInfo = obj.dev_info;
			if(obj instanceof Slave)
			{
				Slave slave = (Slave) obj;
				if (slave != null 
						&& slave.rfdev != null 
						&& slave.rfdev.dev_priv_data != null)
				{
					RFDoorLockInfo doorLockInfo = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
					if(doorLockInfo != null
							&& doorLockInfo.wifilock != null
							&& doorLockInfo.stat != null)
					{
						mDoorWifiLock = doorLockInfo.wifilock;
						mDoorLockState = doorLockInfo.stat;
						// A stored timeout of 0 is replaced with 5 minutes. This writes into the
						// shared state object, so the default is also what later commands send.
						if(mDoorLockState.unlock_timeout == 0)
						{
							mDoorLockState.unlock_timeout = 5;
						}
					}
				}
			}
		}
		return mDoorWifiLock != null && mDoorLockState != null;
	}
	
	private void refreshUI()
	{
		if(initDevInfo())
		{
			mTxtUnlookTime.setText(String.valueOf(mDoorLockState.unlock_timeout) + " " + getString(R.string.common_time_unit_min));
			mChbPushWarn.setChecked(mDoorLockState.is_guard);
			// The unlock alert shows as on only when guard (push warning) is also on, matching the
			// rule enforced on click.
			mChbUnlockWarn.setChecked(mDoorLockState.is_guard && mDoorLockState.unlock_timeout_enable);
			getUnLockWarnState();
			
			chAutoUnguard.setChecked(mDoorWifiLock.don_enable);
			chAutoGuard.setChecked(mDoorWifiLock.doff_enable);
			autoUnguard = mDoorWifiLock.don_enable;
			autoGuard = mDoorWifiLock.doff_enable;
			// Status is checked with event 0 after each successful refresh; CallbackHandler passes
			// the real event number instead.
			checkStatus(0, handle, devInfo);
		}
	}

	private void showSetRingDialog()
	{
		StripDialog dialog = new StripDialog(DoorLockSettingActivity.this);
		String[] titles;
		List<RingItem> sysRings = mRingHelper.getSystemRings();
		// With no system rings, the dialog offers only the default option. Picking the local-ring
		// label opens the chooser with type 2; any other item opens it with type 1.
		if(sysRings == null || sysRings.size() == 0)
		{
			titles = new String[] {getString(R.string.magnet_default_ring)};
		}
		else
		{
			titles = new String[] {getString(R.string.magnet_local_ring), getString(R.string.magnet_default_ring)};
		}
		dialog.setItems(titles);
		StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener()
		{

			@Override
			public void onItemClick(StripDialog dialog, String item, int witch)
			{
				dialog.dismiss();
				int type = 1;
				if(getString(R.string.magnet_local_ring).equals(item))
				{
					type = 2;
				}
				// A null or empty current name is passed as "".
				String s = TextUtils.isEmpty(mRingItem.name) ? "" : mRingItem.name;
				mRingHelper.gotoRingChooseAct(DoorLockSettingActivity.this, type, s, devSn, REQEUST_CODE_CHOOSE_RING);
			}
		};
		dialog.setOnClickListener(listener);
		dialog.show();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Volume keys are consumed here and move streams 5 and 3 by one step each, keeping the
		// seek bar on stream 5. Every other key goes to the superclass.
		boolean ret = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            	mRingHelper.addVolume(5,1);
            	mRingHelper.addVolume(3,1);
            	ringVolSet.setProgress(mRingHelper.getVolume(5));
            	break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            	mRingHelper.subVolume(5,1);
            	mRingHelper.subVolume(3,1);
            	ringVolSet.setProgress(mRingHelper.getVolume(5));
            	break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.Activity.d("recv chose rings requestCode = " + requestCode +",resultCode = " + resultCode);
		if(requestCode == REQEUST_CODE_CHOOSE_RING && resultCode == RESULT_OK)
		{
			String ringNameStr = data.getStringExtra("ringName");
			if(!TextUtils.isEmpty(ringNameStr))
			{
				ringName.setText(ringNameStr);
				// The ring item is re-read by serial, not built from the intent, so previews use
				// whatever the chooser stored for this device.
				mRingItem = mRingHelper.getRingItemBySn(devSn);
			}
		}
	}

	@Override
	public void CallbackHandler(int event, int _handle, int result) {
		super.CallbackHandler(event, _handle, result);
		Log.Activity.e("---Recv a Handle  mesage, event = " + event);
		// Events 1, 2, 3 and 11 reload device data and pass the event to checkStatus. Events 4 and
		// 30 ask cmdHandler for a refresh. Event 1298 shows a failure toast before refreshing.
		switch (event) {
			case 1:
			case 2:
			case 3:
			case 11:
				initDevInfo();
				checkStatus(event, _handle, devInfo);
				break;
			case 4:
				cmdHandler.doCmdRefresh();
				break;
			case 30:
				cmdHandler.doCmdRefresh();
				break;
			case 1298:
				AlertToast.showAlert(DoorLockSettingActivity.this, getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
				break;
		}
	}
}

/*
 * Screen for an RF door-magnet device's automatic guard and unguard switches and its alert ring.
 * initDevInfo looks up the device object by handle through UserManager and keeps the auto_on and
 * auto_off RFAutoGuardInfo objects from a Slave's door-magnet data; refreshUI copies their enable
 * flags into the two checkboxes. A checkbox tap writes the new flag into the matching object and
 * queues a command on cmdHandler, which calls sendCmd to push it with CLib.ClRFCtrlAutoGuard.
 * Library events either re-read the device or ask cmdHandler to refresh. Ring name, preview and
 * volume go through CommRingHelper, keyed by the device serial from the intent extras.
 */
package com.galmevo.rf.magnetic;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.Slave;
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

public class MagneticSettingActivity extends BaseActivity
{
	private CheckBox chAutoUnguard, chAutoGuard;
	private DevInfo devInfo = null;
	/**
	 * Both stay null until initDevInfo finds them; click handlers edit these same objects in place
	 * before they are sent.
	 */
	private RFAutoGuardInfo onGuardInfo = null, offGuardInfo = null;
	/**
	 * Local copies of the enable flags, set in refreshUI and flipped on each tap; sendCmd only
	 * logs them.
	 */
	private boolean autoGuard = false, autoUnguard = false;
	private TextView mTxtTips = null;//提示文字
	private TextView mTxtUnGurad = null, mTxtUnGuradInfo = null;//隔离文字
	private TextView mTxtGurad = null, mTxtGuradInfo = null;//布防文字
	private Bundle Extras;
	private int handle;
	/**
	 * CMD_TYPE_WIFI_ON is used for the auto-unguard command (offGuardInfo) and CMD_TYPE_WIFI_OFF
	 * for auto-guard (onGuardInfo).
	 */
	private static final int CMD_TYPE_WIFI_ON = 1;
	private static final int CMD_TYPE_WIFI_OFF = 2;

	private LinearLayout mLlWifiSet = null;
	/**
	 * A value of 6 hides the ll_wifi_set block in initSubView; any other value, including the
	 * default 0, shows it.
	 */
	private int devType = 0;
	private TextView ringName;
	private SeekBar ringVolSet;
	private RelativeLayout ringSetRl;
	/**
	 * Stream-3 volume read when the screen opens; preview completion listeners set stream 3 back
	 * to it.
	 */
	private int volM;

	private long devSn;
	/**
	 * Passed to the ring chooser and matched again in onActivityResult.
	 */
	public final static int REQEUST_CODE_CHOOSE_RING = 9999;
	private CommRingHelper mRingHelper = null;
	private RingItem mRingItem = null;

	/**
	 * doFirst and doLast both forward to sendCmd and doRefresh re-reads the device; onCreate sets
	 * the handler's command delay to 600 ms and its refresh delay to 10 s.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler()
	{

		@Override
		public void doRefresh()
		{
			refreshUI();
		}

		@Override
		public void doLast(int key, Object Obj)
		{
			sendCmd(key, Obj);
		}

		@Override
		public void doFirst(int key, Object Obj)
		{
			sendCmd(key, Obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before the ring lookup, because devSn comes from the extras; with no extras,
		// handle and devSn stay 0.
		getExtraData();
		setContentView(R.layout.page_magnetic_set_activity);
		setTitleVisibility(false);
		mRingHelper = CommRingHelper.getHelper(this);
		mRingItem = mRingHelper.getRingItemBySn(devSn);
		initRingName();
		cmdHandler.setRefreshDelayMs(10000);
		cmdHandler.setCmdDelayMs(600);
	}

	private void initRingName()
	{
		// An empty uri means no custom ring is stored, so the default-ring label is shown instead
		// of the item's name.
		if(TextUtils.isEmpty(mRingItem.uri))
		{
			ringName.setText(getResources().getString(
					R.string.magnet_system_default));
		}
		else
		{
			ringName.setText(mRingItem.name);
		}

		volM = mRingHelper.getVolume(3);
	}

	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			handle = Extras.getInt("handle");
			devSn = Extras.getLong("sn");
			devType = Extras.getInt("devType");
		}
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
		mLlWifiSet = (LinearLayout) subFindViewById(R.id.ll_wifi_set);

		if (devType == 6) {
			mLlWifiSet.setVisibility(View.GONE);
		}else {
			mLlWifiSet.setVisibility(View.VISIBLE);
		}
		mTxtTips.setText(getString(R.string.magnet_auto_guard_des));
		mTxtGurad.setText(getString(R.string.magnet_guard));
		mTxtGuradInfo.setText(getString(R.string.magnet_guard_des));
		mTxtUnGurad.setText(getString(R.string.magnet_unguard));
		mTxtUnGuradInfo.setText(getString(R.string.magnet_unguard_des));
		setSubViewOnClickListener(chAutoUnguard);
		setSubViewOnClickListener(chAutoGuard);
		setSubViewOnClickListener(ringSetRl);
	}

	private void initRingVolSet()
	{
		// The bar tracks stream 5 directly; stream 3 is only derived from it when the bar is
		// released.
		ringVolSet.setMax(mRingHelper.getMaxVolume(5));
		ringVolSet.setProgress(mRingHelper
				.getVolume(5));
		ringVolSet
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						mRingHelper.setVolume(5,
								seekBar.getProgress());
						int maxM = mRingHelper
								.getMaxVolume(3);
						// Scales the bar position onto stream 3's range with integer division,
						// e.g. progress 4 of max 8 with a stream-3 maximum of 15 gives 4*15/8 = 7.
						int value = seekBar.getProgress() * maxM
								/ seekBar.getMax();
						mRingHelper.setVolume(3,
								value);

						// The preview plays the first default ring when no custom uri is stored,
						// otherwise the chosen ring.
						if (TextUtils.isEmpty(mRingItem.uri))
						{
							mRingHelper
									.playDefaultRings(
											mRingHelper.getDefaultRings()
													.get(0).uri,
											new MediaPlayer.OnCompletionListener()
											{
												@Override
												public void onCompletion(
														MediaPlayer mp)
												{
													mRingHelper
															.setVolume(
																	3,
																	volM);
												}
											});
						}
						else
						{
							mRingHelper.playNormalRings(mRingItem.uri,
									new MediaPlayer.OnCompletionListener()
									{
										@Override
										public void onCompletion(
												MediaPlayer mp)
										{
											mRingHelper
													.setVolume(
															3,
															volM);
										}
									});
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser)
					{
					}
				});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The helper is a static field on MagneticTabActivity and may be null, so it is checked
		// before being told the history page was left.
		if(MagneticTabActivity.sharedHistoryQueryHelper!=null){
			MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
		}
		refreshUI();
		// Runs on every resume, so the bar re-reads stream 5 and gets a fresh listener each time.
		initRingVolSet();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops any ring preview still playing when the screen goes to the background.
		mRingHelper.releaseMediaPlay();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		int vId = v.getId();
		if(vId == R.id.checkbox_auto_unguard)
		{
			// If offGuardInfo has not been loaded yet, the tap only changes the checkbox on screen
			// and nothing is sent; the value sent comes from isChecked, not from this flag.
			autoUnguard = !autoUnguard;
			if(offGuardInfo != null)
			{
				offGuardInfo.enable = chAutoUnguard.isChecked();
				cmdHandler.onHappened(CMD_TYPE_WIFI_ON, offGuardInfo);
			}
		}
		else if(vId == R.id.checkbox_auto_guard)
		{
			autoGuard = !autoGuard;
			if(onGuardInfo != null)
			{
				onGuardInfo.enable = chAutoGuard.isChecked();
				cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, onGuardInfo);
			}
		}
		else if(vId == R.id.magnet_ring_set)
		{
			showSetRingDialog();
		}
	}

	/**
	 * obj is only logged; the info actually sent is read from the field for the tag, so the most
	 * recent edit is what goes out.
	 */
	private void sendCmd(int actionTag, Object obj)
	{
		Log.Activity.d("obj = " + obj);
		switch (actionTag)
		{
		case CMD_TYPE_WIFI_ON:
			CLib.ClRFCtrlAutoGuard(handle, offGuardInfo);
			Log.Activity.d(" autoUnLock = " + autoUnguard);
			break;
		case CMD_TYPE_WIFI_OFF:
			CLib.ClRFCtrlAutoGuard(handle, onGuardInfo);
			Log.Activity.d(" autoGuard = " + autoGuard);
			break;
		default:
			break;
		}
	}

	/**
	 * Only a Slave supplies the guard infos. The result is true whenever both fields are non-null,
	 * which includes values kept from an earlier read when the current device data is missing.
	 */
	private boolean initDevInfo()
	{
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if(obj instanceof Slave){
				final Slave slave = (Slave) obj;
				if(slave == null || slave.rfdev == null || slave.rfdev.dev_priv_data == null)
				{
					return (onGuardInfo != null && offGuardInfo != null);
				}
				RFDoorMagnetInfo magnetInfo = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
				if(magnetInfo == null || magnetInfo.auto_on == null || magnetInfo.auto_off == null)
				{
					return (onGuardInfo != null && offGuardInfo != null);
				}
				onGuardInfo = magnetInfo.auto_on;
				offGuardInfo = magnetInfo.auto_off;
			}
		}
		return (onGuardInfo != null && offGuardInfo != null) ? true : false;
	}

	private void refreshUI()
	{
		// When either info is missing, the checkboxes keep their current state.
		if(initDevInfo())
		{
			autoGuard = onGuardInfo.enable;
			autoUnguard = offGuardInfo.enable;
			Log.Activity.d("MagneticSettingActivity autoGuard = " + autoGuard);
			Log.Activity.d("MagneticSettingActivity autoUnguard = " + autoUnguard);
			chAutoGuard.setChecked(onGuardInfo.enable);
			chAutoUnguard.setChecked(offGuardInfo.enable);
			// Event code 0 marks this as a UI refresh rather than a library event.
			checkStatus(0, handle, devInfo);
		}
	}

	private void showSetRingDialog()
	{
		final StripDialog dialog = new StripDialog(this);
		String[] titles;
		List<RingItem> sysRings = mRingHelper.getSystemRings();
		// Without system rings only the default-ring entry is offered, so the list has one entry
		// or two.
		if (sysRings == null || sysRings.size() == 0)
		{
			titles = new String[] { getString(R.string.magnet_default_ring) };
		}
		else
		{
			titles = new String[] { getString(R.string.magnet_local_ring),
					getString(R.string.magnet_default_ring) };
		}
		dialog.setItems(titles);
		StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener()
		{
			@Override
			public void onItemClick(StripDialog stripDialog, String text, int itemIndex)
			{
				stripDialog.dismiss();
				// The choice is matched by label text rather than index, because the index of the
				// default entry differs between the one- and two-entry lists; the local-ring label
				// gives type 0x02, anything else 0x01.
				int type = 0x01;
				if (getString(R.string.magnet_local_ring).equals(text))
					type = 0x02;
				String name = "";
				if(!TextUtils.isEmpty(mRingItem.name))
				{
					name = mRingItem.name;
				}
				mRingHelper.gotoRingChooseAct(MagneticSettingActivity.this,type, name, devSn, REQEUST_CODE_CHOOSE_RING);
			}
		};
		dialog.setOnClickListener(listener);
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Shadows the handle field; this holds only whether the key was consumed.
		boolean handle = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys are consumed here: both streams move one step and the bar is re-synced
			// from stream 5; every other key goes to the base class.
			mRingHelper.addVolume(5, 1);
			mRingHelper.addVolume(3, 1);
			ringVolSet.setProgress(mRingHelper
					.getVolume(5));
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mRingHelper.subVolume(5, 1);
			mRingHelper.subVolume(3, 1);
			ringVolSet.setProgress(mRingHelper
					.getVolume(5));
			break;
		default:
			handle = super.onKeyDown(keyCode, event);
			break;
		}
		return handle;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.Activity.d("recv chose rings requestCode = " + requestCode
				+ ",resultCode = " + resultCode);
		// Only a successful return from the ring chooser counts, and an empty name leaves the
		// screen unchanged.
		if (requestCode == REQEUST_CODE_CHOOSE_RING
				&& resultCode == RESULT_OK)
		{
			String ringNameStr = data.getStringExtra("ringName");
			if (!TextUtils.isEmpty(ringNameStr))
			{
				ringName.setText(ringNameStr);
				// Re-reads the stored item so previews and the dialog use the newly chosen ring.
				mRingItem = mRingHelper.getRingItemBySn(devSn);
			}
		}
	}

	@Override
	public void CallbackHandler(int what, int Handle, int ExHandle)
	{
		super.CallbackHandler(what, Handle, ExHandle);
		Log.Activity.e("---Recv a Handle  mesage, event = " + what);
		// Events 1, 2, 3 and 11 re-read the device and pass the event to checkStatus; 4 and 30 ask
		// cmdHandler to refresh; 1298 shows a failure toast, refreshes, then falls into default,
		// which does nothing.
		switch (what)
		{
		case 1:
		case 2:
		case 3:
		case 11:
			initDevInfo();
			checkStatus(what, Handle, devInfo);
			break;
		case 4:
			cmdHandler.doCmdRefresh();
			break;
		case 30:
			cmdHandler.doCmdRefresh();
			break;
		case 1298:
			AlertToast.showAlert(this, this.getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
		default:
			break;
		}
	}
}

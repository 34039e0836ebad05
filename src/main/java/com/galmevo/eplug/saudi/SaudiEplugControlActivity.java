/*
 * Shows and controls one smart plug, chosen by the integer handle passed in the intent: a power
 * switch, a person-detection switch, the room temperature, the next timer action, and links to the
 * electricity and timer pages. refreshData loads the device and its plug info from the library and
 * repaints the screen, and library events passed to CallbackHandler run it again. A tap flips the
 * local state and the on-screen control at once, then waits 600 ms before sending the command, so
 * rapid taps collapse into one command carrying the final state. While a command is waiting or
 * unanswered, refreshes are skipped so the screen keeps the user's choice.
 */
package com.galmevo.eplug.saudi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengSaudiDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.SquareImageView;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.DevInfoActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.WujiaListActivity;

import java.util.ArrayList;
import java.util.List;

public class SaudiEplugControlActivity extends BaseActivity {

	
	private Bundle Extras;
	/**
	 * Device handle from the intent; it stays 0 when the intent has no extras. Every library
	 * lookup and command here is keyed by it.
	 */
	private int handle;
	private DevInfo dev;
	/**
	 * Commands already sent to the library whose success (1297) or failure (1298) event has not
	 * arrived yet.
	 */
	private int clickBtnNum=0;
	private EplugOEMInfo eplugOem;
	/**
	 * Local copies of the switch states. Taps flip these, and checkSetState overwrites them from
	 * the plug info on each refresh that is not held back.
	 */
	private boolean powerState = false;
	private boolean personState = false;
	/**
	 * True while a tap's command sits in its 600 ms delay; the runnable clears it just before
	 * sending.
	 */
	private boolean powerPending = false;
	private boolean personPending = false;
	
	/*
	*从左至又依次表示 继电器状态 人体感应状态 插座状态 温度计当前温度 预定信息状态 人体检测开关按钮
	* */
	private SquareImageView siSaudiPowerOn,siSaudiPowerOff;
	private TextView tvCurRoomTemp;
	private TextView tvCurRoomTempUnit;
	private TextView tvSaudiState;
	private LinearLayout llSaudiPersonDetect;
	private ImageView imSaudiPersonDetect;

    private TextView tvSaudiPersonDetect;





	/**
	 * Resolved once in initSubView and reused by setPersonDetectState for the on and off look.
	 */
	private int colorMainblue;
	private int colorGray;

	private LinearLayout llSaudiEle;

    private LinearLayout llSaudiTimer;

	private SoundUtls soundUtls;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		getExtraData();
		setContentView(R.layout.page_saudi_eplug_control);
		setTitle(R.string.equipment_type_plug);
		setTitleVisibility(true);
		initRightMenu();		
		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
		// When the base page shows its error state, tapping it closes this screen.
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Reads the handle before the layout and menu are built, since initRightMenu looks up the
	 * device by it.
	 */
	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (Extras != null) 
		{
			handle = Extras.getInt("handle");		
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-read on return from another page, so a change in settings applies to the tap feedback
		// here.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
		checkEplugState(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshData();
		checkEplugState(0);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		soundUtls.release();
	}
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		siSaudiPowerOn = (SquareImageView) findViewById(R.id.si_saudi_power_on);
		siSaudiPowerOff = (SquareImageView) findViewById(R.id.si_saudi_power_off);
		tvSaudiState = (TextView) findViewById(R.id.tv_saudi_state);
		llSaudiPersonDetect= (LinearLayout) findViewById(R.id.ll_saudi_person_detect);
		imSaudiPersonDetect = (ImageView) findViewById(R.id.im_saudi_person_detect);
		tvSaudiPersonDetect = (TextView) findViewById(R.id.tv_saudi_person_detect);
		llSaudiEle =(LinearLayout) findViewById(R.id.ll_saudi_ele);
		llSaudiTimer = (LinearLayout) findViewById(R.id.ll_saudi_timer);
		tvCurRoomTemp = (TextView) findViewById(R.id.tv_room_temp);
		tvCurRoomTempUnit =(TextView) findViewById(R.id.tv_room_temp_unit);
		RelativeLayout rlSaudiPower = (RelativeLayout) findViewById(R.id.rl_saudi_power);
		// Taps on these four views come back through baseViewOnClickListerCallBack, which tells
		// them apart by id.
		setSubViewOnClickListener(rlSaudiPower);
		setSubViewOnClickListener(llSaudiPersonDetect);
		setSubViewOnClickListener(llSaudiEle);
		setSubViewOnClickListener(llSaudiTimer);

		colorMainblue = getResources().getColor(R.color.main_blue);
		colorGray = getResources().getColor(R.color.light_black);

	}
	
	public void refreshData() {
		// Skip reloading while a tap is waiting to be sent or sent commands are still
		// unacknowledged, so device state does not overwrite the toggle the user just made on
		// screen. The count falls again only on events 1297 and 1298.
		if(clickBtnNum>0 || powerPending || personPending) {
			return;
		}
		// Phone users look up the device directly by handle; other users get it as the master
		// device of the user found by that handle. If no user is found, dev keeps its previous
		// value.
		if(isPhoneUser)
		{
			dev = CLib.DevLookup(handle);
		}else
		{
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(user!=null) {
				dev = user.getMasterDeviceInfo();				
			}
		}
		// With no plug info the switches are left as drawn, but the temperature unit and timer
		// text are still updated below.
		eplugOem = WunengSaudiDev.getEplugOEMInfo(isPhoneUser, handle);
		if (eplugOem != null) 
		{
			Log.Activity.d("eplugOem.onoff = "+eplugOem.onoff);
			Log.Activity.d("eplugOem.is_support_person_detect = "+eplugOem.is_support_person_detect);
			Log.Activity.d("eplugOem.person_detect_enable = "+eplugOem.person_detect_enable);

			initView();
		}	
		setTempTimerInfo();
	}

	/* 检查开关设置状态 */
	private void checkSetState(){
		// Discards any local toggle, so it must only run when nothing is pending; the guard in
		// refreshData ensures that.
		powerState = eplugOem.onoff;
		personState = eplugOem.person_detect_enable;
	}
	
	private void initView(){
		String title;
		// Falls back to the generic plug name until the device has been found.
		if (dev != null) {
			title = dev.getShowNickorName();
		} else {
			title = getString(R.string.equipment_type_plug);				
		}
		setTitle(title);
		if (eplugOem != null) {
			checkSetState();
			showPowerBtn(powerState);
			setPersonDetectState(personState);
		}
	}
	
	private void checkEplugState(int event) {
		checkStatus(event, handle, dev);
	}

	/**
	 * Switches between two images rather than changing one. Nothing changes unless dev is known
	 * and its type class is WunengSaudiDev.
	 */
	private void showPowerBtn(boolean onOff){
		WuDev devType = null;
		if(dev!=null) {
			devType = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		}	
		if(devType != null && devType instanceof WunengSaudiDev)	{
			if (onOff){				
				siSaudiPowerOn.setVisibility(View.VISIBLE);
				siSaudiPowerOff.setVisibility(View.GONE);
				
			} else {			
				siSaudiPowerOn.setVisibility(View.GONE);
				siSaudiPowerOff.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void onClickPower(){
		if(eplugOem != null){
			powerState = !powerState;
			Log.Activity.d("onClickPower----"+powerState);
			// Only the power switch plays a sound; person detection is silent.
			soundUtls.playSound(1);
			showPowerBtn(powerState);
			sendControlCmd();
		}
	}

	/* 按钮点击命令发送控制 */
	private Handler powerClickHandler = new Handler();
	/**
	 * Runs on the main thread 600 ms after the last power tap and sends whatever powerState holds
	 * at that moment.
	 */
	private Runnable powerCtrl = new Runnable() {
		@Override
		public void run() {
			powerPending = false;
			if (eplugOem != null) {
					Log.Activity.d("--发送开关机命令： "+powerState);
					// Raised in the same main-thread run that clears powerPending, so refreshData
					// sees no gap between the two holds.
					++clickBtnNum;
					CLib.ClEoSetOnoff(handle, powerState);
			}
		}
	};
	private void sendControlCmd(){
		powerPending = true;
		// Example: taps at 0 ms and 300 ms turn powerState on, then off. The second tap cancels
		// the first post, so one command with off is sent at 900 ms.
		powerClickHandler.removeCallbacks(powerCtrl);
		powerClickHandler.postDelayed(powerCtrl, 600L);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int vId = v.getId();
		if(vId == R.id.rl_saudi_power){
			onClickPower();
		}else if(vId == R.id.ll_saudi_person_detect){
			onClickPersonDetect();
		}else if(vId ==R.id.ll_saudi_ele){
			Intent intent = new Intent(this,AirPlugElecticMonthsInfoActivity.class);
			intent.putExtra("handle",handle);
			intent.putExtra("ShowTitle",true);
			startActivity(intent);
		}else if(vId == R.id.ll_saudi_timer){
			Intent intent = new Intent(this,SmartSocketTimerListActivity.class);
			intent.putExtra("handle",handle);
			startActivity(intent);
		}
	}

	/* 单击人体检测按钮 */
	private void onClickPersonDetect(){
	    // Tapping does nothing until plug info has loaded, or when the device reports no
	    // person-detection support.
	    if (eplugOem == null){
	        return ;
        }
        if (eplugOem.is_support_person_detect){
            personState = !personState;
            setPersonDetectState(personState);
            // Same 600 ms debounce as the power switch, but with its own runnable, so a pending
            // power command is not cancelled.
            personPending = true;
            personClickHandler.removeCallbacks(personCtrl);
            personClickHandler.postDelayed(personCtrl, 600L);
        }
    }

	/* 发送按钮点击命令 */
	private Handler personClickHandler = new Handler();
	/**
	 * Sends the final personState once the taps stop; like powerCtrl, it raises clickBtnNum.
	 */
	private Runnable personCtrl = new Runnable() {
		@Override
		public void run() {
			personPending = false;
			if (eplugOem != null){
					Log.Activity.d("--发送人体感应命令： "+personState);
					++clickBtnNum;
					CLib.ClEoSetPersonDetectEnable(handle,personState);
			}
		}
	};

	/**
	 * The unit is always set. The temperature needs plug info, and the timer line needs the device
	 * and its UDP info.
	 */
	private void setTempTimerInfo(){
		String tempUnit = MyUtils.getTempUintString(this);
		tvCurRoomTempUnit.setText(tempUnit);
		if (eplugOem != null){
			tvCurRoomTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this,eplugOem.room_temp)));
		}
		if (null != dev && dev.com_udp_info != null) {
			String nextTimer = dev.com_udp_info.getTimerNextAction(this, dev);
			// INVISIBLE rather than GONE keeps the line's space, so the layout does not shift when
			// a timer appears.
			if (TextUtils.isEmpty(nextTimer)) {
				tvSaudiState.setVisibility(View.INVISIBLE);
			} else {
				tvSaudiState.setVisibility(View.VISIBLE);
				tvSaudiState.setText(nextTimer);
			}
		}
	}

	/**
	 * True paints the icon and label main blue; false paints them light black.
	 */
	private void setPersonDetectState(boolean ret){
		if (ret){
			imSaudiPersonDetect.setColorFilter(colorMainblue);
			tvSaudiPersonDetect.setTextColor(colorMainblue);
		}else{
			imSaudiPersonDetect.setColorFilter(colorGray);
			tvSaudiPersonDetect.setTextColor(colorGray);
		}
	}
	
    private void initRightMenu(){
    	List<MoreMenuData> data = new ArrayList<>();
		// Menu clicks below are matched by label text, so each label must stay distinct.
		MoreMenuData m = new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings));
		data.add(m);
		m = new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot));
		data.add(m);

		DevInfo devInfo = MyUtils.getDevByHandle(handle,isPhoneUser);
		// The upgrade entry appears only when the device reports an upgrade is ready. The title
		// menu icon gets an upgrade badge unless DevUpgradeRunCheck already lists this serial
		// number.
		if (null != devInfo && devInfo.isUpgradeRead()) {
			m = new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade));
			data.add(m);
			if (DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
			} else {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}

		m = new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about));
    	data.add(m);
    	// The listener reads the dev field at click time, so it sees the device from the latest
    	// refresh, not from when the menu was built.
    	setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				// Checked before any label comparison.
				if(SlaveStatInfo.is_gateway_title(SaudiEplugControlActivity.this, item)) {
					if(null!=dev && dev.is_online){
						Intent it = new Intent(SaudiEplugControlActivity.this, DevInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("slave_name", dev.getShowNickorName());
						bundle.putInt("slave_handle", dev.handle);
						bundle.putLong("slave_sn", dev.sn);
						bundle.putInt("slave_type", dev.sub_type);
						bundle.putBoolean("isAirPlug", true);
						it.putExtras(bundle);
						startActivity(it);
					} else {
						AlertToast.showAlert(SaudiEplugControlActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if(item.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(SaudiEplugControlActivity.this, handle, 2);
				} else if(item.equals(getString(R.string.sys_dev_reroot))) {
					// Reboot, like device info, needs dev online; otherwise an offline toast is
					// shown.
					if(null!=dev && dev.is_online){
						showRebootDialog(dev);
					} else {
						AlertToast.showAlert(SaudiEplugControlActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if(item.equals(getString(R.string.more_menu_upgrade))) {
					if(null!=dev && dev.isUpgradeRead()) {
						// The download callback goes to the list page that matches the app setup:
						// group list, phone slave list or plug list. The page then closes once the
						// download starts.
						if(ConfigUtils.is_support_group)
							dev.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
						else if(isPhoneUser)
							dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
						else
							dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
						dev.upInfo.download();
						finish();
					}
				} else if(item.equals(getString(R.string.sys_settings_about))) {
					Intent it= new Intent();
	            	it.putExtra("handle", handle);
	            	it.putExtra("is_v3_list", true);
					it.setClass(SaudiEplugControlActivity.this, AppAboutActivity.class);
					startActivity(it);
				} 
				
			}
		});
    }

	/**
	 * Builds the reboot confirmation for the device's handle, showing its serial number formatted
	 * for display.
	 */
	private void showRebootDialog(DevInfo dev){
		CustomSlidDialog rebootDialog = CustomSlidDialog.msgDevRebootDialog(this,
				dev.handle,
				MyUtils.formatSnShow(dev.sn));
		rebootDialog.show();
	}

	@Override
	public void CallbackHandler(int event_id, int obj_handle, int callback_handle)
	{
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event_id, obj_handle, callback_handle));
		// The base class handles the event first; the cases below add this page's reactions.
		super.CallbackHandler(event_id, obj_handle, callback_handle);

		Log.Annotation.e("---Recv a Handle  mesage, event = "+event_id);
		switch (event_id)
		{	
		
		// Device change events: each one reloads the screen, but the status check runs only when
		// the event concerns this plug's handle.
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshData();
			if(obj_handle == handle)
				checkEplugState(event_id);
			break;
		// Only the temperature and timer line are redrawn.
		case 30:
			setTempTimerInfo();
			break;
		// Success reply to a sent command: it releases one hold and leaves the screen as toggled.
		case 1297:
			if (clickBtnNum > 0){
				--clickBtnNum;
			}
			break;
		// Failure reply: it releases one hold, warns, and reloads so the screen can return to the
		// device's real state. The reload is still skipped while other commands or taps are
		// outstanding.
		case 1298:
			if (clickBtnNum > 0){
				--clickBtnNum;
			}
			AlertToast.showAlert(this,getString(R.string.common_fail));
			refreshData();
			break;
		default :
			break;
		}
	}
}

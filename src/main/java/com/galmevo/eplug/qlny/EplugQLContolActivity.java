/*
 * Shows one device's on/off state and room temperature and lets the user switch it from a power
 * button. The device handle comes from the intent extras, and refreshData reads the device state
 * into eplugOEMInfo on start and on each matching event-4 callback. A power tap flips
 * eplugOEMInfo.onoff locally, plays a sound and redraws at once. The command itself goes out 600
 * ms later through fastRunable, and allowRefresh blocks re-reads until it has been sent. initFast
 * runs in onCreate, so fastRunable exists before any tap can post it.
 */
package com.galmevo.eplug.qlny;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Calendar;

public class EplugQLContolActivity extends BaseActivity {
	private Bundle Extras;
	private DevInfo dev;
	private int handle;
	private Handler handler = new Handler();
	private Runnable fastRunable;
	/**
	 * Cleared by a power tap and set again only after fastRunable has sent the command. While it
	 * is false, refreshData leaves eplugOEMInfo alone, so a device update that arrives in the gap
	 * cannot put the screen back to the old state.
	 */
	private boolean allowRefresh = true;
	ImageView img_ql_home, img_ql_line, img_ql_power,img_time;
	TextView txt_ql_line;
	private EplugOEMInfo eplugOEMInfo;
	private SoundUtls soundUtls;
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.img_ql_power:
			if (eplugOEMInfo != null) {
				allowRefresh = false;
				// Only the local copy changes here. setEplugShow and the delayed runnable both
				// read this field, so the screen and the command that is later sent agree.
				eplugOEMInfo.onoff = !eplugOEMInfo.onoff ? true : false;
				soundUtls.playSound(1);
				setEplugShow();
				sendControlCmd();
			}
			break;
		}
	}

	/*********************************************************************************
	 * 描述 : 发送开关命令.
	 *********************************************************************************/
	private void sendControlCmd() {
		// Dropping any pending run before posting again makes a burst of taps send one command.
		// For example, taps at 0 ms and 400 ms give a single send at 1000 ms. That send carries
		// the final state, which after two taps is the original one.
		handler.removeCallbacks(fastRunable);
		handler.postDelayed(fastRunable, 600);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		img_ql_home = (ImageView) findViewById(R.id.img_ql_home);
		txt_ql_line = (TextView) findViewById(R.id.txt_ql_line);
		img_ql_line = (ImageView) findViewById(R.id.img_ql_line);
		img_ql_power = (ImageView) findViewById(R.id.img_ql_power);
		img_time=(ImageView)findViewById(R.id.img_time);
		img_ql_power.setOnClickListener(getBaseOnClickListener());
	}
	private void showTimeImg(){
		boolean isDay;
		Calendar c = Calendar. getInstance();  
		int hour= c.get(Calendar.HOUR_OF_DAY);
		int min=c.get(Calendar.MINUTE);
		int second=c.get(Calendar.SECOND);
		// Seconds since midnight, so the day window is [28800, 72000), that is 08:00:00 up to
		// 20:00:00 exclusive. For example, 07:59:59 gives 28799 and shows the moon, while 20:00:00
		// gives 72000, which is not below the limit, and also shows the moon.
		int cur_time=(hour*60*60+min*60+second);
		int space_seconds8=(8*60*60);
		int space_seconds20=(20*60*60);
		//判断是否是白天
		if(cur_time>=space_seconds8&&cur_time<space_seconds20)
			isDay=true;
		else
			isDay=false;
		if(isDay)
			img_time.setImageResource(R.drawable.eplug_ql_contol_home_sun);
		else
			img_time.setImageResource(R.drawable.eplug_ql_contol_home_moon);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qlxny_page_control);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		// soundUtls must exist before a power tap calls playSound. Sound and vibration flags come
		// from ConfigUtils when the screen is created.
		initSound();
		setTitleVisibility(false);
		initFast();
	}
	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The sun/moon icon is chosen only when the screen starts, so it does not change while the
		// page stays open.
		showTimeImg();
		refreshData();
	}

	private void refreshData() {
		if (allowRefresh) {
			// This may return null. setEplugShow and the power tap both check for null, so nothing
			// is drawn or sent until a state is read.
			eplugOEMInfo = EPlugQLDev.getEplugOemInfo(isPhoneUser, handle);
			setEplugShow();
		}

	}

	private void setEplugShow() {
		if (eplugOEMInfo != null) {
			Log.Activity.d("---eplugOEMInfo----eplugOEMInfo.onoff: "+eplugOEMInfo.onoff+", eplugOEMInfo.room_temp: "+eplugOEMInfo.room_temp);
			txt_ql_line.setText(String.valueOf(eplugOEMInfo.room_temp) + "℃");
			if (eplugOEMInfo.onoff) {
				img_ql_home.setImageResource(R.drawable.eplug_ql_contol_home);
				img_ql_power.setImageResource(R.drawable.eplugoem_power_on_selector);
			} else {
				img_ql_home.setImageResource(R.drawable.eplug_ql_contol_home_off);
				img_ql_power.setImageResource(R.drawable.eplugoem_power_off_selector);
			}
		}
	}

	/*********************************************************************************
	 * 描述 : 初始化快速发送命令.
	 *********************************************************************************/
	private void initFast() {
		fastRunable = new Runnable() {
			@Override
			public void run() {
				if (eplugOEMInfo != null) {
					System.out.println("--发送开关机命令： " + eplugOEMInfo.onoff);
					// Sends the state held at run time, not the state at tap time, and only then
					// lets device updates refresh the screen again.
					EplugOEMInfo.EoSetOnoff(handle, eplugOEMInfo.onoff);
					allowRefresh = true;
				}
			}
		};
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Callbacks for other devices are ignored, so one page reacts only to the handle it was
		// opened with.
		if (obj_handle != handle) {
			return;
		}
		System.out.println("---event: " + event);
		switch (event) {
		case 4:
			checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(isPhoneUser, handle));
			refreshData();
			break;
		case 1297:
			AlertToast.showAlert(this, "操作成功");
			break;
		case 1298:
			AlertToast.showAlert(this, "操作失败");
			break;
		}
	}

}

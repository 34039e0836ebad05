/*
 * Gets the timer API through the device's type class. It loads the timer with the matching id, or
 * generates a new one set to the current time and on. The timer is shown on two cyclic wheels, an
 * on/off pair and a repeat line. The repeat row opens TimerDaySelectActivity, whose result code
 * becomes the week value. Save copies the wheels and radio back, enables the timer and calls
 * modify with the handle.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;

import java.util.Calendar;

/**
 * 开关定时编辑: the time, on or off and week days of one timer of the device ("handle"; "id" 0
 * adds one). Saved timers give result code 1.
 */
public class SmartSocketAddTimerActivity extends BaseActivity {
	/**
	 * Request code of the day picker; the picker's result code, not its data, carries the chosen
	 * week value.
	 */
	private static final int REPEAT_ACTIVITY_REQUEST = 1;
	private WheelView wheel_hour;
	private WheelView wheel_min;
	private RadioButton rb_on;
	private RadioButton rb_off;
	private TextView txt_repeat;
	private Button btn_save;
	private int handle;
	private DevTimer timer;

	@Override
	protected void initSubView() {
		wheel_hour = (WheelView) findViewById(R.id.wheel_add_timer_hour);
		wheel_min = (WheelView) findViewById(R.id.wheel_add_timer_min);
		rb_on = (RadioButton) findViewById(R.id.rb_add_timer_on);
		rb_off = (RadioButton) findViewById(R.id.rb_add_timer_off);
		txt_repeat = (TextView) findViewById(R.id.txt_add_timer_repeat);
		btn_save = (Button) findViewById(R.id.btn_add_timer_save);
		setSubViewOnClickListener(findViewById(R.id.rl_add_timer_repeat));
		setSubViewOnClickListener(btn_save);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_add_timer);
		setTitle(getString(R.string.air_timer));
		handle = getIntent().getIntExtra("handle", 0);
		int id = getIntent().getIntExtra("id", 0);
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		WuDev wuDev = dev == null ? null : ShareData.getDevTypeCallback().getDevTypeClass(dev);
		TimerApi timerObj = wuDev == null ? null : wuDev.getTimerApi(dev);
		// Without a device, type class or timer API there is nothing to edit, so the page closes.
		// The return keeps the rest of onCreate from using a null timer.
		if (timerObj == null) {
			AlertToast.showAlert(this, getString(R.string.error_param));
			finish();
			return;
		}
		// Id 0, or an id that matches no timer, falls through to a new timer; with duplicate ids
		// the last match wins.
		if (id != 0 && timerObj.getTimers() != null) {
			for (DevTimer t : timerObj.getTimers()) {
				if (t.id == id) {
					timer = t;
				}
			}
		}
		if (timer == null) {
			// A new timer starts at the current hour and minute (for example 14:05), turned on,
			// with the week generateTimer gave it.
			timer = timerObj.generateTimer();
			Calendar c = Calendar.getInstance();
			timer.hour = c.get(Calendar.HOUR_OF_DAY);
			timer.minute = c.get(Calendar.MINUTE);
			timer.onoff = true;
		}
		// The wheels run 0 to 23 and 0 to 59, so an item index equals the hour or minute value;
		// 14:05 selects items 14 and 5.
		wheel_hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wheel_hour.setCyclic(true);
		wheel_hour.setCurrentItem(timer.hour);
		wheel_min.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wheel_min.setCyclic(true);
		wheel_min.setCurrentItem(timer.minute);
		rb_on.setChecked(timer.onoff);
		rb_off.setChecked(!timer.onoff);
		txt_repeat.setText(timer.getRepeatDescV2(this));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null) {
			return;
		}
		if (v.getId() == R.id.rl_add_timer_repeat) {
			Intent intent = new Intent(this, TimerDaySelectActivity.class);
			intent.putExtra("weekRepeat", timer.week);
			startActivityForResult(intent, REPEAT_ACTIVITY_REQUEST);
		} else if (v.getId() == R.id.btn_add_timer_save) {
			// If the login check fails, nothing is copied into the timer and nothing is sent.
			if (!DevInfo.checkLoginType(handle, this, getBaseContext())) {
				return;
			}
			timer.hour = wheel_hour.getCurrentItems();
			timer.minute = wheel_min.getCurrentItems();
			timer.onoff = rb_on.isChecked();
			// Saving always enables the timer, including an edited one that was disabled.
			timer.enable = true;
			if (timer.modify(handle) == 0) {
				// Result 1 tells the caller a timer was saved; on failure the page stays open with
				// the edits.
				setResult(1);
				finish();
			} else {
				AlertToast.showAlert(this, getString(R.string.common_fail));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REPEAT_ACTIVITY_REQUEST) {
			// The result code is stored as the week value as it comes. A picker closed without
			// setting a result returns 0, so week then becomes 0.
			timer.week = resultCode;
			txt_repeat.setText(timer.getRepeatDescV2(this));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

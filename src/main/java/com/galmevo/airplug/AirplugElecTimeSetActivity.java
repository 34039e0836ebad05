/*
 * Offers a start hour from 0 to 23 and a length from 1 to 24 hours, converts both to minutes, and
 * sends them through the device's electricity interface as the peak or valley period. The page
 * closes when event 1297 for this handle arrives. A nonzero return or event 1298 shows the error
 * code.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.ixnezo.clib.CLib;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * Sets when the peak ("setting_action" 1) or valley (2) electricity price applies to the device
 * named by "handle": its start hour and how many hours it lasts (sent in minutes).
 */
public class AirplugElecTimeSetActivity extends BaseActivity {
	private int handle;
	private int action;
	private NumberPicker npBegin;
	private NumberPicker npDuration;
	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle = getIntent().getIntExtra("handle", 0);
		// Any value other than 2 is handled as peak, including the default 1.
		action = getIntent().getIntExtra("setting_action", 1);
		setContentView(R.layout.page_airplug_elec_time);
		setTitleVisibility(true);
		setTitle(getString(action == 2 ? R.string.airplug_valley_time : R.string.airplug_peak_time));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		npBegin = (NumberPicker) findViewById(R.id.np_elec_begin);
		npDuration = (NumberPicker) findViewById(R.id.np_elec_duration);
		btnSave = (Button) findViewById(R.id.btn_elec_save);
		// The pickers bound the input: start 0..23, duration 1..24.
		npBegin.setMinValue(0);
		npBegin.setMaxValue(23);
		npDuration.setMinValue(1);
		npDuration.setMaxValue(24);
		setSubViewOnClickListener(btnSave);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() != R.id.btn_elec_save) {
			return;
		}
		ElecApi elec = AirPlugElecticMonthsInfoActivity.getElecApi(MyUtils.getDevByHandle(handle, isPhoneUser));
		// With no device or no interface, a not-supported toast shows and nothing is sent.
		if (elec == null) {
			AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
			return;
		}
		// Hours become minutes: start 7 with a length of 3 sends 420 and 180.
		int begin = npBegin.getValue() * 60;
		int duration = npDuration.getValue() * 60;
		int ret = action == 2 ? elec.setValleyTime(handle, begin, duration) : elec.setPeakTime(handle, begin, duration);
		// Only a nonzero return is shown here; on zero the page stays open until event 1297
		// arrives.
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (obj_handle != handle) {
			return;
		}
		if (event == 1297) {
			finish();
		} else if (event == 1298) {
			CLib.showRSErro(getBaseContext(), err_no);
		}
	}
}

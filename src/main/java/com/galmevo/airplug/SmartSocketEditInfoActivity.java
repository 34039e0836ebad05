package com.galmevo.airplug;

import android.os.Bundle;

import com.galmevo.eplug.EplugModInfoActivity;

/**
 * 设备信息编辑: the device's name and password page (EplugModInfoActivity), for callers that name
 * the device by its "dev_handle" extra.
 */
public class SmartSocketEditInfoActivity extends EplugModInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!getIntent().hasExtra("handle")) {
			getIntent().putExtra("handle", getIntent().getIntExtra("dev_handle", 0));
		}
		super.onCreate(savedInstanceState);
	}
}

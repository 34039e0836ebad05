package com.galmevo.airplug;

import android.os.Bundle;

/** Tells what smart power-on ("type" true) or the sleep curve ("type" false) does. */
public class SmartOnOrSleepActivity extends ListPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isSmartOn = getIntent().getBooleanExtra("type", true);
		setListPage();
		setTitle(getString(isSmartOn ? R.string.airplug_smart_on : R.string.airplug_sleep));
		tvDesc.setText(getString(isSmartOn ? R.string.airplug_smart_on_desc : R.string.airplug_sleep_desc));
	}
}

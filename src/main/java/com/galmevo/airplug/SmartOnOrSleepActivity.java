package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.TextView;

/** Tells what smart power-on ("type" true) or the sleep curve ("type" false) does. */
public class SmartOnOrSleepActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isSmartOn = getIntent().getBooleanExtra("type", true);
		setContentView(R.layout.page_airplug_list);
		setTitleVisibility(true);
		setTitle(getString(isSmartOn ? R.string.airplug_smart_on : R.string.airplug_sleep));
		((TextView) findViewById(R.id.tv_airplug_desc))
				.setText(getString(isSmartOn ? R.string.airplug_smart_on_desc : R.string.airplug_sleep_desc));
	}
}

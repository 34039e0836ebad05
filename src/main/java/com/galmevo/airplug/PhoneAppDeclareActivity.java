package com.galmevo.airplug;

import android.os.Bundle;

/**
 * 用户协议: the terms the user accepts by registering.
 */
public class PhoneAppDeclareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_app_declare);
		setTitle(getString(R.string.app_declare_title));
	}
}

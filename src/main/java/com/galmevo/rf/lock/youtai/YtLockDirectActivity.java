/*
 * Shows the door lock's static instructions page with a visible title bar; it reads no extras,
 * keeps no state, and its lifecycle overrides only call the base class.
 */
package com.galmevo.rf.lock.youtai;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 门锁 设置说明
 */

public class YtLockDirectActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_ytlock_direct);
		setTitleVisibility(true);
		setTitle(R.string.ytlock_more_menu_direct);
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	
	@Override
	protected void initSubView() {
		super.initSubView();
	}
	
	
	
}

/*
 * Opens the screen that finishes adding a device from a scanned invite. It reads the handle and
 * share code from the intent, shows a "logging in" title and at once submits the code through
 * UserManager, using phoneUserAddDevByQr for phone users and addUserByQr otherwise. A return of 1
 * shows an "already exists" toast and closes the screen, and any value other than 0 or 1 shows
 * failure at once. On 0 the screen waits for CallbackHandler, where event 3 shows success and
 * event 11 shows failure.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class ScanAddDevTipActivity extends BaseActivity{
	private TextView mTvTitle, mTvTip;
	private Button mBtnBack;
	private String mShareCode;
	private int mHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_add_dev_tip);
		initView();
		initData();
    }
	
	private void initView(){
		setTitle(R.string.scan_invite_title_scan_add);
		mTvTitle = (TextView) findViewById(R.id.tv_scan_invite_result_title);
		mTvTip = (TextView) findViewById(R.id.tv_scan_invite_result_tip);
		mBtnBack = (Button) findViewById(R.id.btn_scan_invite_result_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The tip and back button stay hidden until a result arrives; failure reveals only the
		// tip, so the back button appears only on success.
		mTvTip.setVisibility(View.INVISIBLE);
		mBtnBack.setVisibility(View.INVISIBLE);
	}
	
	private void initData(){
		// Defaults to 0 when the extra is absent; the handle is passed on only in the phone-user
		// call.
		mHandle = getIntent().getIntExtra("handle", 0);
		mShareCode = getIntent().getStringExtra("ShareCode");
		mTvTitle.setText(R.string.scan_invite_logining);
		qrLogin();
	}
	
	private void qrLogin(){
		int ret;
		
		if(isPhoneUser){
			Log.Activity.d("phone user login.");
			ret = UserManager.sharedUserManager().phoneUserAddDevByQr(mHandle, "", mShareCode);
		} else {
			Log.Activity.d("dev login.");
			ret = UserManager.sharedUserManager().addUserByQr("", mShareCode);
		}
		
		Log.Activity.d("ret = " + ret);
		switch (ret) {
		case 0:
			break;
			
		case 1:
			AlertToast.showAlert(this, getString(R.string.scan_invite_already_exist));
			finish();
			break;
			
		default:
			loginFailed();
			break;
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d("receive event:"+event);
		
		switch (event) {
		case 3:
			loginSuccess();
			break;
		case 11:
			loginFailed();
			
		default:
			break;
		}
	}
	
	private void loginSuccess(){
		// Reloads device info for the current user type; only non-phone users also persist all
		// user info through saveAllUserInfo(this).
		UserManager.getAllDevInfo(isPhoneUser);
		if(!isPhoneUser){
			UserManager.sharedUserManager().saveAllUserInfo(this);
		}
		
		mTvTitle.setText(R.string.scan_invite_scan_success);
		mTvTip.setText(R.string.scan_invite_scan_success_tip);
		mTvTip.setVisibility(View.VISIBLE);
		mBtnBack.setVisibility(View.VISIBLE);
	}
	
	private void loginFailed(){
		mTvTitle.setText(R.string.scan_invite_scan_failed);
		mTvTip.setText(R.string.scan_invite_scan_failed_tip);
		mTvTip.setVisibility(View.VISIBLE);
	}
}

/*
 * Shows the account passed in the "username" extra, and either button opens PhoneLoginActivity and
 * then finishes this page through ActivityManagement. Only the login button passes on the username
 * and password extras this page received.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.utils.ActivityManagement;

/**
 * 切换账号: offers the last phone account (username/password extras) to log in again, or
 * another account on the login page.
 */
public class SwitchAccountActivity extends BaseActivity {
	private TextView txt_user;
	private Button btn_login;
	private Button btn_other;
	private String username;
	private String password;

	@Override
	protected void initSubView() {
		txt_user = (TextView) findViewById(R.id.txt_switch_account_user);
		btn_login = (Button) findViewById(R.id.btn_switch_account_login);
		btn_other = (Button) findViewById(R.id.btn_switch_account_other);
		setSubViewOnClickListener(btn_login);
		setSubViewOnClickListener(btn_other);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_switch_account);
		setTitle(getString(R.string.login_phone_title));
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		// txt_user is assigned in initSubView, so that must have run before this line. A missing
		// extra gives a null username, which leaves the text empty.
		txt_user.setText(username);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null) {
			return;
		}
		// Both buttons share this intent. Only the login button adds the stored credentials, so
		// the other button opens the login page without account extras.
		Intent intent = new Intent(this, PhoneLoginActivity.class);
		// 登录页带着账号和密码时自动登录
		if (v.getId() == R.id.btn_switch_account_login) {
			intent.putExtra("username", username);
			intent.putExtra("password", password);
		}
		startActivity(intent);
		ActivityManagement.getInstance().finishActivity(this);
	}
}

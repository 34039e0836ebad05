/*
 * Strips spaces from the typed number and checks it. It then asks CLib to register the number or
 * to reset its password, as isRegister says. PhoneInputCaptchaActivity opens with the number and
 * both flags only when that call returns 0. Without extras, the flags stay at register and not v3
 * login.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * 输入手机号: has the cloud text a code to the phone (to register, or to reset the password),
 * then asks for the code on PhoneInputCaptchaActivity.
 */
public class PhoneInputNumActivity extends BaseActivity {
	private EditText edit_phone;
	private Button btn_next;
	private boolean isRegister = true;
	private boolean is_v3_login = false;

	@Override
	protected void initSubView() {
		edit_phone = (EditText) findViewById(R.id.edit_inputnum_phone);
		btn_next = (Button) findViewById(R.id.btn_inputnum_next);
		setSubViewOnClickListener(btn_next);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_inputnum);
		AppStyleManager.setEditTextStyle(this, edit_phone);
		AppStyleManager.setBtnClickSelectorStyle(this, btn_next);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isRegister = extras.getBoolean("isRegister", true);
			is_v3_login = extras.getBoolean("is_v3_login", false);
		}
		setTitle(getString(isRegister ? R.string.login_register : R.string.login_forget_pwd));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null && v.getId() == R.id.btn_inputnum_next) {
			// Spaces are removed before the check, and the same cleaned text is sent; 123 4567
			// becomes 1234567.
			String phone = edit_phone.getText().toString().replace(" ", "");
			if (!MyUtils.isPhoneNumber(phone)) {
				AlertToast.showAlert(this, getString(R.string.info_phone_rightnum));
				return;
			}
			// Both calls get 1 as their second argument. A nonzero return is shown and the page
			// stays, so the code page opens only after a request was accepted.
			int ret = isRegister ? CLib.ClUserRegister(phone, 1) : CLib.ClUserResetPasswd(phone, 1);
			if (ret != 0) {
				CLib.showRSErro(this, ret);
				return;
			}
			Intent intent = new Intent(this, PhoneInputCaptchaActivity.class);
			intent.putExtra("str_phone", phone);
			intent.putExtra("isRegister", isRegister);
			// Passed on unchanged for the pages that follow.
			intent.putExtra("is_v3_login", is_v3_login);
			startActivity(intent);
		}
	}
}

package com.ixnezo.view;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * 手机号输入: once the number changes, tells the page (message 0x1234) to clear the password typed for the old one.
 */
public class EditViewPhoneTextWatcher implements TextWatcher {
	private static final int MSGWHAT_CLEARPWD = 0x1234;
	private Handler handler;
	private String before = "";

	public EditViewPhoneTextWatcher(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		before = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (handler != null && !before.equals(s.toString())) {
			handler.sendEmptyMessage(MSGWHAT_CLEARPWD);
		}
	}
}

/*
 * Checks the typed sn and password. It then either opens the device list at once for a user
 * already logged in with that password, or adds the user through UserManager and waits for events.
 * login_sn marks the pending login, so CallbackHandler reacts only to events of the user whose
 * name equals that sn. It is cleared after event 3 or 11, so later events for that user are
 * ignored.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * 设备登录: logs in to one device by its sn and password instead of a phone account, then opens
 * the device list (event 3), or tells why it failed (11).
 */
public class DeviceLoginActivity extends BaseActivity {
	private EditText edit_sn;
	private EditText edit_pwd;
	private Button btn_login;
	/**
	 * Sn of the login in progress; 0 while none is pending.
	 */
	private long login_sn;

	@Override
	protected void initSubView() {
		edit_sn = (EditText) findViewById(R.id.edit_devlogin_sn);
		edit_pwd = (EditText) findViewById(R.id.edit_devlogin_pwd);
		btn_login = (Button) findViewById(R.id.btn_devlogin_login);
		setSubViewOnClickListener(btn_login);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_device_login);
		setTitle(getString(R.string.phone_adddevice_title));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null || v.getId() != R.id.btn_devlogin_login) {
			return;
		}
		// Spaces are removed before checking, so an sn typed as 1234 5678 is checked and sent as
		// 12345678.
		String sn = edit_sn.getText().toString().replace(" ", "");
		String pwd = edit_pwd.getText().toString();
		UserInfo user = UserManager.sharedUserManager().findUserByName(sn);
		if (!MyUtils.isSn(sn)) {
			AlertToast.showAlert(this, getString(R.string.v3_input_right_dev_sn));
		} else if (pwd.length() <= 0) {
			AlertToast.showAlert(this, getString(R.string.info_login_pwd));
		} else if (user != null && user.is_login && pwd.equals(user.password)) {
			// a user the app has, logged in with this password: addUser returns 0 at once, no event follows
			UIHelper.showWujiaListPage(this, user.UserHandle, false);
		} else {
			// Set before addUser so the events that call triggers can be matched to this login.
			login_sn = Long.parseLong(sn);
			UserManager.sharedUserManager().addUser(sn, pwd);
			UserManager.sharedUserManager().saveAllUserInfo(this);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
		// The stored sn, as text, must equal the user's name, which addUser was given as the typed
		// sn.
		if (login_sn == 0 || user == null || !String.valueOf(login_sn).equals(user.username)) {
			return;
		}
		if (event == 3) {
			login_sn = 0;
			UIHelper.showWujiaListPage(this, obj_handle, false);
		} else if (event == 11) {
			login_sn = 0;
			// last_err 3 picks the wrong-password message; any other value picks the wrong-sn one.
			AlertToast.showAlert(this, getString(user.last_err == 3 ? R.string.info_login_wrongnickpwd : R.string.info_login_wrongsn));
		}
	}
}

/*
 * First requires a non-empty new password typed the same twice. It then takes one of three paths,
 * chosen by handle and dev_pwd. With a handle, ClUserModifyPassword starts the change, and the
 * answer arrives later as event 5 or 6 for that handle. Event 5 saves the user store and, for a
 * phone account, its database row. Without a handle, the linkage account is changed within the
 * click, and on success the new password is stored through ConfigUtils.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.linkage.data.LinkageManager;

/**
 * 修改密码: a device's password (dev_pwd true, handle; answered by event 5 or 6), the phone
 * account's password (dev_pwd false, the phone user's handle; the old one is checked first, then as
 * a device's), or the logged-in linkage account's password (no handle; the old one is checked first).
 */
public class PhoneChangePwdActivity extends BaseActivity {
	private EditText edit_old;
	private EditText edit_new;
	private EditText edit_again;
	private Button btn_save;
	/**
	 * When true, the old-password field is hidden and is never checked.
	 */
	private boolean dev_pwd;
	/**
	 * 0 selects the linkage-account path; any other value names the device or phone user in CLib.
	 */
	private int handle;

	@Override
	protected void initSubView() {
		edit_old = (EditText) findViewById(R.id.edit_changepwd_old);
		edit_new = (EditText) findViewById(R.id.edit_changepwd_new);
		edit_again = (EditText) findViewById(R.id.edit_changepwd_again);
		btn_save = (Button) findViewById(R.id.btn_changepwd_save);
		setSubViewOnClickListener(btn_save);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_pwd);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			dev_pwd = extras.getBoolean("dev_pwd", false);
			handle = extras.getInt("handle", 0);
		}
		if (dev_pwd) {
			edit_old.setVisibility(View.GONE);
			DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
			setTitle(dev != null ? dev.getShowNickorName() : getString(R.string.v3_list_long_changpwd));
		} else {
			setTitle(getString(R.string.v3_list_long_changpwd));
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null || v.getId() != R.id.btn_changepwd_save) {
			return;
		}
		String pwd = edit_new.getText().toString();
		if (pwd.length() <= 0) {
			AlertToast.showAlert(this, getString(R.string.info_phone_input_pwd));
		} else if (!pwd.equals(edit_again.getText().toString())) {
			AlertToast.showAlert(this, getString(R.string.info_phone_input_not_same));
		} else if (handle != 0 && !dev_pwd && !edit_old.getText().toString().equals(CLib.UserLookup(handle).password)) {
			AlertToast.showAlert(this, getString(R.string.info_login_wrongnickpwd));
		} else if (handle != 0) {
			// A nonzero return is shown at once. On zero the page stays open until event 5 or 6
			// arrives.
			int ret = CLib.ClUserModifyPassword(handle, pwd);
			if (ret != 0) {
				CLib.showRSErro(this, ret);
			}
		} else if (!LinkageManager.getInstance().isSameUserPassword(edit_old.getText().toString())) {
			AlertToast.showAlert(this, getString(R.string.info_login_wrongnickpwd));
		} else {
			String user = LinkageManager.getInstance().getUserName();
			int ret = LinkageManager.getInstance().userModify(user, pwd);
			if (ret != 0) {
				CLib.showRSErro(this, ret);
			} else {
				// Stored only after userModify returned 0, so a failed change keeps the saved
				// password.
				ConfigUtils.setLinkageUserPwd(user, pwd);
				AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));
				finish();
			}
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Linkage changes run with handle 0 and take no events here; events of other handles are
		// ignored.
		if (handle == 0 || obj_handle != handle) {
			return;
		}
		switch (event) {
		case 5:
			UserManager.sharedUserManager().saveAllUserInfo(this);
			if (!dev_pwd) {
				// Only phone accounts get a database row; a device's new password is saved through
				// saveAllUserInfo alone.
				SQLiteUtils.update_or_insert_user(this, CLib.UserLookup(handle), true, 0);
			}
			AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));
			finish();
			break;
		case 6:
			// On failure the page stays open, so the user can try again.
			AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));
			break;
		default:
			break;
		}
	}
}

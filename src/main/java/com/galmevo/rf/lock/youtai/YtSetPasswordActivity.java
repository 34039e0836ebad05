/*
 * Offers a form that either sets a new door-lock password or changes the existing one, chosen by
 * the "set_or_change" extra. Set mode hides the old-password field, while change mode requires it.
 * Tags on the OK button record which fields are non-empty, and the button is enabled only when
 * every required field is. ChangePwdClick checks the length, that the confirmation matches and
 * that old differs from new, then sends the digits as integers through CLib. The outcome arrives
 * later through CallbackHandler, which shows a message and may return the new password to the
 * caller.
 */
package com.galmevo.rf.lock.youtai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 门锁密码设置与修改页
 */
public class YtSetPasswordActivity extends BaseActivity {
	private Bundle Extras;
	
	private EditText edit_old;	//旧密码
	private EditText edit_new;	//新密码
	private EditText confirm;	//确认
	private Button BtnOk;
	private int handle = 0;
	/**
	 * True means set mode (no old password) and false means change mode.
	 */
	private boolean setOrChange = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before setContentView so that setOrChange is known when the views are
		// set up. BtnOk and the edit fields are used right after setContentView, so they must
		// already be assigned by initSubView at that point.
		getExtraData();
		setContentView(R.layout.page_ytlock_change_pwd);
		AppStyleManager.setBtnClickSelectorStyle(this, BtnOk);
		AppStyleManager.setEditTextStyle(this, edit_new, edit_old, confirm);
		if (setOrChange) {
			setTitle(getString(R.string.ytlock_set_password));
		}
		else {
			setTitle(getString(R.string.ytlock_mod_password));
		}
		setButtonEnableListener();
	}

	private void getExtraData() {

		Extras=getIntent().getExtras();
		if(Extras!=null) {
			handle=Extras.getInt("handle",0);
			// A missing key reads as false, which means change mode.
			setOrChange =  Extras.getBoolean("set_or_change", false);
		}
	}


	@Override
	protected void initSubView()
	{
		edit_old = (EditText) findViewById(R.id.edit_changepwd_input1);
		edit_new =(EditText) findViewById(R.id.edit_changepwd_input2);
		confirm =(EditText) findViewById(R.id.edit_changepwd_input3);
		BtnOk=(Button) findViewById(R.id.btn_changepwd_ok);
		// In set mode the old field is hidden, and its text stays empty.
		if (setOrChange) {
			edit_old.setVisibility(View.GONE);
			edit_new.setHint(getString(R.string.ytlock_input_pwd));
			confirm.setHint(getString(R.string.ytlock_input_pwd_again));
		}
		else {
			edit_old.setVisibility(View.VISIBLE);
			edit_new.setHint(getString(R.string.page_change_password_newpwd_hint));
			confirm.setHint(getString(R.string.page_change_password_confirmpwd_hint));
		}
		setSubViewOnClickListener(BtnOk);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if(v==null)
			return;
		int resid=v.getId();
		switch (resid){
		case R.id.btn_changepwd_ok:
			ChangePwdClick(v);
			break;
		default:
			break;
		}
	}

	public void ChangePwdClick(View v) {

		String str_old = edit_old.getText().toString();
		String str_new = edit_new.getText().toString();
		String str_confirm = confirm.getText().toString();
		// Both the new password and, in change mode, the old password must have at least 6
		// characters. For example, a new password "12345" shows the too-short message and sends
		// nothing.
		int PwdLen = 6;
		
		if(str_new == null || str_new.length()<1) {
			AlertToast.showAlert(this, getString(R.string.layout_change_newpwd));
		}
		else if (!setOrChange && str_old.length() < PwdLen)
		{
			AlertToast.showAlert(this, getString(R.string.ytlock_old_pwd_short));
		}
		else if (str_new.length() < PwdLen)
		{
			AlertToast.showAlert(this, getString(R.string.ytlock_new_pwd_short));
		}
		else {
			if(!setOrChange) {
				// 输入旧密码, 将旧密码和新密码一起提交进行密码修改
				if (str_old == null || str_old.length() < 1 ) {
					AlertToast.showAlert(this, getString(R.string.layout_change_oldpwd));
					
					return ;
				} else if(str_old.equals(str_new)){
					AlertToast.showAlert(this, getString(R.string.info_changepwd_same));
					return ;
				}
			}
			
			// In set mode the old password is sent as 0. For example, new and confirm "654321"
			// results in ClYTRFDoorLockModfiyPwd(handle, 0, 654321). In change mode both fields
			// are parsed to int.
			if(!str_confirm.equals(str_new)) {
				AlertToast.showAlert(this, getString(R.string.info_changepwd_notsame));
			}
			else if (setOrChange) {
				CLib.ClYTRFDoorLockModfiyPwd(handle, 0, Integer.valueOf(confirm.getText().toString()));
			}
			else {
				CLib.ClYTRFDoorLockModfiyPwd(handle, Integer.parseInt(edit_old.getText().toString()), Integer.parseInt(confirm.getText().toString()));
			}
		}
	}
	
	/**
	 * Tags tag_id1, tag_id2 and tag_id3 hold the non-empty state of the old, new and confirm
	 * fields, and all start false with the button disabled. Each listener checks the other
	 * required tags before it records its own. For example, in change mode with old and new
	 * filled, typing into confirm enables the button. Set mode ignores tag_id1, so only new and
	 * confirm count.
	 */
	private void setButtonEnableListener() {
		BtnOk.setTag(R.string.tag_id1, false);
		BtnOk.setTag(R.string.tag_id2, false);
		BtnOk.setTag(R.string.tag_id3, false);
		BtnOk.setEnabled(false);
		TextInputWatcher.TextListener listener1 = null;
		TextInputWatcher.TextListener listener2 = null;
		TextInputWatcher.TextListener listener3 = null;
		if (setOrChange) {
			listener2 = new TextInputWatcher.TextListener() {
				
				@Override
				public void txtChangeListener(boolean isEmpty) {
					if (!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id3)) {
						BtnOk.setEnabled(true);
					}
					else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id2, !isEmpty);
				}
			};
			
			listener3 = new TextInputWatcher.TextListener() {
				
				@Override
				public void txtChangeListener(boolean isEmpty) {
					if (!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id2)) {
						BtnOk.setEnabled(true);
					}
					else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id3, !isEmpty);
				}
			};
		}
		else {
			listener1 = new TextInputWatcher.TextListener() {
				
				@Override
				public void txtChangeListener(boolean isEmpty) {
					if (!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id2)
							&& (Boolean)BtnOk.getTag(R.string.tag_id3)) {
						BtnOk.setEnabled(true);
					}
					else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id1, !isEmpty);
				}
			};
			
			listener2 = new TextInputWatcher.TextListener() {
				
				@Override
				public void txtChangeListener(boolean isEmpty) {
					if (!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id1)
							&& (Boolean)BtnOk.getTag(R.string.tag_id3)) {
						BtnOk.setEnabled(true);
					}
					else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id2, !isEmpty);
				}
			};
			
			listener3 = new TextInputWatcher.TextListener() {
				
				@Override
				public void txtChangeListener(boolean isEmpty) {
					if (!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id1)
							&& (Boolean)BtnOk.getTag(R.string.tag_id2)) {
						BtnOk.setEnabled(true);
					}
					else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id3, !isEmpty);
				}
			};
		}
		
		// In set mode listener1 stays null, so the old field's watcher receives no listener.
		edit_old.addTextChangedListener(new TextInputWatcher(edit_old).setTextInputListener(listener1));
		edit_new.addTextChangedListener(new TextInputWatcher(edit_new).setTextInputListener(listener2));
		confirm.addTextChangedListener(new TextInputWatcher(confirm).setTextInputListener(listener3));
	}
	
	public void CallbackHandler(int event,int obj_handle,int callback_handle) {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event,obj_handle,callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = "+event);
		switch (event) {
		// On the set-success event, the confirmed password is parsed again and returned as "pwd"
		// with result code 1 before finishing. The change-success event only shows a message and
		// finishes. The other two handled events show an error and keep the form open for another
		// try.
		case 1277:
			AlertToast.showAlert(this, getString(R.string.ytlock_set_pwd_ok));
			// 密码设置成功, 将新密码返回给上层界面
			Intent intent = new Intent();
			intent.putExtra("pwd", Integer.parseInt(confirm.getText().toString()));
			YtSetPasswordActivity.this.setResult(1, intent);
			YtSetPasswordActivity.this.finish();
			break;
		
		case 1278:
			AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));
			finish();
			break;
		case 1280:
			AlertToast.showAlert(this, getString(R.string.ytlock_old_pwd_err));
			break;
		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		default:
			break;
		}
	}
	
}

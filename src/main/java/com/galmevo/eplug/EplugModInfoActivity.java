/*
 * Lets the user set a device's nickname and password, plus a bar code for Htchp devices, and then
 * opens a follow-up page once every change has been confirmed. onCreate reads the intent handle
 * and looks up the device into dev, and button clicks go through onClickMod, checkInput and
 * doModify, which mark each requested change START and issue the CLib requests. CallbackHandler
 * turns result events into SUCESS or FAIL, and doEvent acts only once no requested change is still
 * START. onResume and onPause manage a delayed loading popup shown while the device version is
 * unknown, with a timeout handler that hides it.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.UnsupportedEncodingException;

public class EplugModInfoActivity extends BaseActivity{

	/**
	 * Intent extra key naming the page class to open after a successful save; without it doEvent
	 * opens the device type's control page.
	 */
	public static final String CLASS_NAME = "class_name";
	/**
	 * Intent extra key for a device name; its value is stored in slaveDevName, with null replaced
	 * by an empty string.
	 */
	public static final String SLAVE_DEV_NAME_STRING = "slave_dev_name";
	/**
	 * Compared against the UTF-8 byte count, not the character count, so five 3-byte characters
	 * (15 bytes) pass but six (18 bytes) are rejected.
	 */
	private static final int MAX_NICKNAME_LEN = 15;// 昵称最大的长度(utf-8下的长度)
	/**
	 * When the device cannot change its password, refreshViews puts this value in the hidden field
	 * so that checkInput's empty-password test still passes.
	 */
	private static String defPasswd = "123456";

	/**
	 * Progress of one change: NONE before it is requested, START once the request is sent, then
	 * SUCESS or FAIL as set by CallbackHandler.
	 */
	private enum MOD_STATE{
		NONE,
		START,
		SUCESS,
		FAIL
	};

	/**
	 * Default 0 when the intent lacks it; refreshDev treats it as a device handle or a user handle
	 * depending on isPhoneUser.
	 */
	private int devHandle = 0;
	private EditText etDevName;
	private EditText etDevSn;
	private EditText etDevPwd;
	private EditText etDevBarCode;
	private Button btnCloudMatch;
	private Button btnOtherWayMatch;
	private Button btnDonotMatch;
	private Button mBtnOk;
	private String slaveDevName = "";
	private LinearLayout llBarCode;
	private String NextPageClassName = null;
	/**
	 * modBarCOde only matters while isHtchp is true; onClickMod, checkMod and doEvent all ignore
	 * it otherwise.
	 */
	private MOD_STATE modNickname = MOD_STATE.NONE;
	private MOD_STATE modPasswd = MOD_STATE.NONE;
	private MOD_STATE modBarCOde = MOD_STATE.NONE;

	/**
	 * Stays null when the lookup in refreshDev finds nothing, so most users check it first.
	 */
	private DevInfo dev = null;
	/**
	 * Set by initHtchpView and cleared again by checkDevVersionValid when the device version is
	 * too low.
	 */
	private boolean isHtchp = false;
	private RelativeLayout rl_info_page;

	//value for wati config  form linkage
	private static final int DEF_LOADING_TIME = 10000;
	private PopupWindow mPopLoading;

	private View view_bg;
	/**
	 * Once true, later onResume calls stop scheduling the loading popup.
	 */
	private boolean shownLoading = false;
	/**
	 * Kept so that onPause can cancel the delayed popup task if it has not run yet.
	 */
	private Runnable showLoadingTask = null;

	@Override
	protected void initSubView() {
		super.initSubView();

		view_bg = findViewById(R.id.rl_smart_socket_info_entry);

		etDevSn = (EditText) findViewById(R.id.edit_socket_sn);
		etDevName = (EditText) findViewById(R.id.edit_socket_name);
		etDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
		etDevBarCode = (EditText) findViewById(R.id.edit_stripe_code);
		rl_info_page = (RelativeLayout) findViewById(R.id.rl_smart_socket_info_entry);
		btnCloudMatch = (Button) findViewById(R.id.btn_begin_match);

		btnOtherWayMatch = (Button) findViewById(R.id.btn_otherway_match);
		btnDonotMatch = (Button) findViewById(R.id.btn_pass_and_next_match);
		llBarCode = (LinearLayout) findViewById(R.id.layout_bar_code);
		mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);

		// The serial number is display-only: TYPE_NULL opens no keyboard and the field is
		// disabled.
		etDevSn.setInputType(InputType.TYPE_NULL);
		etDevSn.setEnabled(false);
		etDevName.setText("");
		etDevName.setHint(R.string.hint_nickname);
		etDevPwd.setHint(R.string.hint_passwd);
		etDevBarCode.setHint(R.string.hint_stripe_code);

		btnDonotMatch.setVisibility(View.GONE);
		btnOtherWayMatch.setVisibility(View.GONE);
		btnCloudMatch.setText(R.string.common_ok);

		// Only these two buttons get listeners, and baseViewOnClickListerCallBack sends both to
		// onClickMod.
		setSubViewOnClickListener(btnCloudMatch);
		setSubViewOnClickListener(mBtnOk);

		//init linkage
		View loadingLayout = getLayout(R.layout.pop_loading);
		TextView tvTips =  (TextView) loadingLayout.findViewById(R.id.TextView_pop_loading_text);
    	tvTips.setText(R.string.linage_loading_dev_info);
		// Full-screen and not focusable; it stays hidden until showLoadingPop is called from the
		// onResume task.
		mPopLoading = new PopupWindow(loadingLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
	}

	/**
	 * Returns the first error message found, or null when the input is acceptable; checks run in
	 * order: nickname, empty password, bar code, default password.
	 */
	private String checkInput() {
		String nickName = etDevName.getText().toString();
		String pwd = etDevPwd.getText().toString();
		String barCode = etDevBarCode.getText().toString();

		// Camera devices may leave the nickname empty, but any nickname they do give still goes
		// through the byte-length check.
		if(CameraDev.isCameraDev(dev) == false && nickName.length() == 0) {
			return getString(R.string.eplug_modinfo_nickname_empty);
		}else {
			//check nick name
			try {
				int nLen = nickName.getBytes("utf-8").length;

				if(nLen > MAX_NICKNAME_LEN) {
					return getString(R.string.eplug_modinfo_nickname_toolong);
				}
			}catch(UnsupportedEncodingException e) {
				return getString(R.string.eplug_modinfo_nickname_invalid);
			}
		}

		if(pwd.length() == 0) {
			return getString(R.string.eplug_modinfo_passwd_empty);
		}else if (isHtchp && (barCode.length() == 0 || barCode.length() != 17)) {
			String barCodeLengthNum = String.valueOf(17);
			String errorstr = (getString(R.string.plug_modinfo_barcode_empty)).replace("X", barCodeLengthNum);
			return errorstr;
		}else if(pwd.equals(defPasswd) && dev != null && dev.isSupportChangePwd()) {
			return getString(R.string.eplug_modinfo_passwd_is_def);
		}

		return null;
	}

	/**
	 * Warns that the password is still the default: the "yes" button clears the field and
	 * refocuses it for a new entry, while "no" saves anyway with the default.
	 */
	private void showDefPasswordNotice() {
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);

		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		cDialog.setMsg(getString(R.string.eplug_modinfo_passwd_is_def));
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				etDevPwd.setText("");
				etDevPwd.setFocusableInTouchMode(true);
				etDevPwd.requestFocus();
				cDialog.dismiss();
			}

		});
		cDialog.setPositiveButton(getString(R.string.eplug_modinfo_dialog_no), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doModify();
				cDialog.dismiss();
			}

		});
		cDialog.show();
	}

	private void bindBarCode() {
		String barCode = etDevBarCode.getText().toString();

		// A non-zero return leaves modBarCOde at NONE, so doEvent does not wait for a bar code
		// result.
		if(isHtchp && barCode.length() > 0) {
			if(CLib.ClTbBindDevBarCode(dev.handle, barCode) != 0) {
				AlertToast.showAlertCenter(this, "ddfji");
			}else {
				modBarCOde = MOD_STATE.START;
			}
		}
	}

	/**
	 * Empty nickname or password fields are skipped and their states stay NONE; if dev still
	 * cannot be found after a refresh, the page shows a toast and closes.
	 */
	private void doModify() {
		if(dev == null) {
			refreshDev();
		}

		if(dev == null) {
			AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_dev_not_find));
			finish();
		}else {
			String nickName = etDevName.getText().toString();
			String pwd = etDevPwd.getText().toString();

			if(CameraDev.isCameraDev(dev) == false && nickName.length() > 0) {
				modNickname = MOD_STATE.START;
				CLib.ClUserModifyNickname(dev.handle, nickName);
			}
			if(pwd.length() > 0) {
				modPasswd = MOD_STATE.START;
				CLib.ClUserModifyPassword(dev.handle, pwd);
			}

			bindBarCode();

			hideSoftware();

			// Low-version devices close the page right away, without waiting for the result
			// callbacks.
			if(dev.isDevVersionLow())
				finish();
		}
	}

	public void onClickMod(View v) {
		// States return to NONE only when doEvent reports a failure, so clicks are ignored both
		// while results are pending and after a full success.
		if(modNickname != MOD_STATE.NONE || modPasswd != MOD_STATE.NONE || (isHtchp && modBarCOde != MOD_STATE.NONE)) {
			// 防止多次点击上一次操作未返回
			return;
		}

		String input = checkInput();
		if(input != null) {
			if(input.equals(getString(R.string.eplug_modinfo_passwd_is_def)) && dev.isSupportChangePwd()) {
				showDefPasswordNotice();
			}else {
				AlertToast.showAlertCenter(this, input);
			}
		}else {
			 doModify();
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v != null) {
			int id = v.getId();
			if(id == R.id.btn_begin_match) {
				onClickMod(v);
			}else if(id == R.id.btn_linkage_ok) {
				onClickMod(v);
			}
		}
	}

	/**
	 * Asks the shared device-type callback for the device's class; only an HtchpDev enables
	 * bar-code handling and shows its row.
	 */
	private void initHtchpView() {
		if(dev != null) {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if(wuDev != null && wuDev instanceof HtchpDev) {
				isHtchp = true;
				llBarCode.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_socket_edit_info_entry);

		// initData must run first, because it loads devHandle and dev, which refreshViews and
		// initHtchpView read.
		initData();
		refreshViews();
		initHtchpView();

		AppStyleManager.setBtnClickSelectorStyle(this, btnCloudMatch, mBtnOk);
		AppStyleManager.setEditTextStyle(this, etDevName, etDevSn, etDevPwd);

		if(dev != null) {
			// Replaces the empty text set in initSubView with the device type's group name as the
			// default nickname.
			etDevName.setText(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type));
		}

		if(CameraDev.isCameraDev(dev)) {
			etDevName.setVisibility(View.GONE);
		}
	}

	/********** waiting for linkage config ************/
	@Override
	protected void onResume() {
		super.onResume();
		/** 联动设备使能后，如果设备版本信息未获取到，需要等待获取后再开控制 */

			if(!shownLoading) {
				// Waits one second before doing anything; if linkage is supported it shows the
				// popup and starts the DEF_LOADING_TIME (10 s) timeout.
				view_bg.postDelayed(showLoadingTask = new Runnable(){
					@Override
					public void run() {
						if(ConfigUtils.is_support_linkage){
		            	showLoadingPop();
		            	shownLoading = true;
		            	TimeOutHandler.sendEmptyMessageDelayed(0, DEF_LOADING_TIME);
		            }
					}
	            }, 1000);
			}

	}

	@Override
	protected void onPause() {
		super.onPause();
  		// Cancels the popup, the pending timeout and the delayed show task, so none of them fire
  		// while the page is paused.
  		dismissLoadingPop();
  		TimeOutHandler.removeMessages(0);
  		view_bg.removeCallbacks(showLoadingTask);
	}

	private void initDefNickname() {
		if(NextPageClassName == null) {
			etDevName.setText(R.string.slave_101);
		}else {
			etDevName.setText(slaveDevName);
		}
	}

	private void initData() {
		setTitleVisibility(true);
		setTitle(getString(R.string.e_plug_info_title));

		Intent intent = getIntent();
		devHandle = intent.getIntExtra("handle", 0);
		NextPageClassName = intent.getStringExtra(CLASS_NAME);
		slaveDevName = intent.getStringExtra(SLAVE_DEV_NAME_STRING);
		if(slaveDevName == null) {
			slaveDevName = "";
		}

		refreshDev();
		setPageHideSoftWare();
	}

	private void refreshViews() {
		refreshDev();
		if(dev != null) {
			etDevSn.setText(Long.toString(dev.sn));
			if (dev.isSupportChangePwd() == false) {
				etDevPwd.setText(defPasswd);
				etDevPwd.setVisibility(View.GONE);
			}
		}
	}

	private void refreshDev() {
		// isPhoneUser decides what devHandle means: a device handle looked up directly, or a user
		// handle whose master device is used.
		if(isPhoneUser) {
			dev = CLib.DevLookup(devHandle);
		}else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(devHandle);
			if(user != null) {
				dev = user.getMasterDeviceInfo();
				Log.Activity.d("dev.sn:"+dev.sn);
				Log.Activity.d("dev.dev_ver_is_valid:"+dev.dev_ver_is_valid);
				Log.Activity.d("dev.dev_ver_is_too_low:"+dev.dev_ver_is_too_low);
			}
		}
	}

	 /**
     * 点击隐藏软键盘
     */
	private void setPageHideSoftWare() {
		// ACTION_DOWN is consumed and hides the keyboard; every other action forwards performClick
		// and returns false.
		rl_info_page.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hideSoftware();
					ret = true;
					break;
				default:
					v.performClick();
					break;
				}

				return ret;
			}
		});
	}

    /**
     * 点击或滑动时隐藏软键盘
     */
    private void hideSoftware() {
        InputMethodManager immManager = (InputMethodManager) this
                .getSystemService(this.INPUT_METHOD_SERVICE);
        // Hiding needs a focused view that has a window token; otherwise nothing happens.
        if (this.getCurrentFocus() != null
                && this.getCurrentFocus().getWindowToken() != null && immManager != null) {
            immManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true once no requested change is still START; the bar code counts only for Htchp.
     * Example: nickname SUCESS and password START gives false, so doEvent waits.
     */
    private boolean checkMod() {
    	boolean ret = true;

    	if(isHtchp) {
    		if(modPasswd == MOD_STATE.START || modNickname == MOD_STATE.START || modBarCOde == MOD_STATE.START) {
    			ret = false;
    		}
    	}else {
    		if(modPasswd == MOD_STATE.START || modNickname == MOD_STATE.START) {
    			ret = false;
    		}
    	}

    	return ret;
    }

    /**
     * Joins the failure messages with spaces, for example password and nickname both failed gives
     * "pwd_fail nickname_fail", then resets every state so the user can retry.
     */
    private void doEvent() {
    	if(checkMod() == false) {
    		return;
    	}

    	String failString = "";
		if(modPasswd == MOD_STATE.FAIL) {
			failString = failString + getString(R.string.sys_settings_pwd_fail);
		}

		if(modNickname == MOD_STATE.FAIL) {
			if(failString.length() > 0) {
				failString = failString + " ";
			}

			failString = failString + getString(R.string.sys_settings_nickname_fail);
		}

		if(isHtchp && modBarCOde == MOD_STATE.FAIL) {
			if(failString.length() > 0) {
				failString = failString + " ";
			}

			failString = failString + getString(R.string.sys_settings_barcode_fail);
		}

		if(failString.length() > 0) {
			AlertToast.showAlertCenter(this, failString);
			modPasswd = MOD_STATE.NONE;
			modNickname = MOD_STATE.NONE;
			modBarCOde = MOD_STATE.NONE;
		}else if(NextPageClassName != null && !isFinishing()) {
			 Bundle bundle = new Bundle();
			 bundle.putInt("handle", devHandle);
			 UIHelper.showPage(this, NextPageClassName, bundle);
			 finish();
		}else if(dev != null && !isFinishing()) {
			Bundle b = new Bundle();
			b.putInt("handle", devHandle);
			ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, EplugModInfoActivity.this, b);
			finish();
		}
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
    	super.CallbackHandler(event, obj_handle, err_no);
    	Log.Activity.d("mod, event = " + event + " err = "
				+ err_no);
    	switch (event) {
		// device info updated
		case 4:
			// Re-reads the device, shows or hides the password field, and lets
			// checkDevVersionValid close the loading popup once the version is known.
			refreshDev();
			checkSupportPwd();
			checkDevVersionValid();
			break;

		// password modified
		case 5:
			// User info is saved before the state is marked SUCESS, so a navigation started by
			// doEvent happens after the save.
			UserManager.sharedUserManager().saveAllUserInfo(this);
			modPasswd = MOD_STATE.SUCESS;
			doEvent();
			break;

		// password modification failed
		case 6:
			modPasswd = MOD_STATE.FAIL;
			doEvent();
			break;

		// nickname modified
		case 7:
		case 1214:
			UserManager.sharedUserManager().saveAllUserInfo(this);
			modNickname = MOD_STATE.SUCESS;
			doEvent();
			break;

		// nickname modification failed
		case 8:
		case 1260:
			modNickname = MOD_STATE.FAIL;
			doEvent();
			break;

		// bar code bound
		case 1297:
			modBarCOde = MOD_STATE.SUCESS;
			doEvent();
			break;

		// bar code binding failed
		case 1298:
			modBarCOde = MOD_STATE.FAIL;
			doEvent();
			break;
		}
	}

    /*************************************
     * linkage config
     */
    private void showLoadingPop() {
        // Centred on view_bg; the isShowing guard keeps a second show call from having any effect.
        if (mPopLoading != null && !mPopLoading.isShowing()) {
            mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissLoadingPop() {
        if (mPopLoading != null && mPopLoading.isShowing()) {
        mPopLoading.dismiss();
       }
    }

    private void checkSupportPwd(){
    	if(dev != null){
    		if(dev.isSupportChangePwd()){
    			etDevPwd.setVisibility(View.VISIBLE);
    		}else{
    			etDevPwd.setVisibility(View.GONE);
    		}
    	}
    }

    /**
     * Returns true once the device version is valid, and then also cancels the timeout and the
     * popup. A too-low version clears isHtchp so the bar code is no longer waited for, shows
     * mBtnOk and hides the other inputs and buttons.
     */
    private boolean checkDevVersionValid() {
    	boolean valid = false;
    	if(dev != null && dev.dev_ver_is_valid) {
			TimeOutHandler.removeMessages(0);
			dismissLoadingPop();
			valid = true;
			if(dev.dev_ver_is_too_low) {
				isHtchp = false;
				mBtnOk.setVisibility(View.VISIBLE);
				etDevBarCode.setVisibility(View.GONE);
				llBarCode.setVisibility(View.GONE);
				btnCloudMatch.setVisibility(View.GONE);
				btnOtherWayMatch.setVisibility(View.GONE);
				btnDonotMatch.setVisibility(View.GONE);
			}
		}

    	return valid;
    }


	/**
	 * Fires DEF_LOADING_TIME after the popup appears if no valid version has arrived: it refreshes
	 * the device and hides the popup anyway. Message 0 is removed by onPause and by
	 * checkDevVersionValid.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			refreshDev();
			checkSupportPwd();
			dismissLoadingPop();
	        return true;
	    }
	});
}

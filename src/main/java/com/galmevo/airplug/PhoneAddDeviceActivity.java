/*
 * Adds a device by serial number and password, either through the phone account with
 * CLib.ClUserAddDev when isPhoneUser is set, or otherwise by registering a local user in
 * UserManager. The serial comes from the text field or from a barcode scan returned to
 * onActivityResult. Once a request starts, isHandling, opretAirplug and current_dev_sn describe
 * the pending add, and a 30-second timeout resets it on the phone path. CallbackHandler then
 * reacts to library events by finishing, reporting an error or re-enabling the page. finish()
 * undoes an add that is still pending before closing the screen.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SnTextWatcherUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.TextInputWatcher.TextListener;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.linkage.data.LinkageManager;

import java.util.regex.Pattern;

@SuppressLint({ "DefaultLocale", "NewApi" })
public class PhoneAddDeviceActivity extends BaseActivity{
	private EditText edt_username;//用户名
	private EditText edt_password;//密码
	
	private Button btnLogin;
	// Non-null while a phone-account add request is outstanding; its int_out is later passed to
	// DevLookup, ClUserDelDev and ClUserLogout.
	private OperResult opretAirplug;//插座的消息临时结构指针
	private CustomProgressBarDialog pDialog;
	private Bundle Extras;
	// Read from the "handle" extra (default 0) and passed to ClUserAddDev as the account handle.
	private int handle = 0;
	// True while an add is pending; OnClickLogin refuses a new attempt while this flag or
	// opretAirplug is set.
	private boolean isHandling = false;
	private Handler addDevTimeOutHandler;//添加超时处理
	// Serial of the device being added, or 0 when none; it filters local events and, as a string,
	// names the local user to delete.
	private long current_dev_sn = 0;//当前添加的设备的sn
	@SuppressWarnings("unused")
	private boolean linkageLogSuccuess = false;

	private ImageView topImg;
	private ScrollView scroll;//scroll of top of the login_normalUI
	
	
	@Override
	protected void initSubView() {
		edt_username = (EditText)findViewById(R.id.edit_adddevice_name);
		edt_password = (EditText)findViewById(R.id.edit_adddevice_pwd);
		btnLogin = (Button)findViewById(R.id.btn_adddevice_login);
		topImg = (ImageView)findViewById(R.id.top_img);
		scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setVerticalScrollBarEnabled(false);
		//添加监听
		setSubViewOnClickListener(findViewById(R.id.btn_adddevice_barcode));
		setSubViewOnClickListener(btnLogin);
		
		// Pressing the keyboard's Go action on the password field submits like the button;
		// returning true consumes that action, and any other action is left to the system.
		edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            public boolean onEditorAction(TextView v, int actionId,  
                    KeyEvent event) {  
            	boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                	//键盘前往操作
                	 ViewUtils.tryHideSoftInput(PhoneAddDeviceActivity.this, btnLogin);
                     OnClickLogin();
                    ret = true;
                }else{
                	ret = false;
                }
                return ret;
            }  
        }); 

		//该厂商没有top图片
		if(ConfigUtils.airplug_vendorid == "youtai"){
			topImg.setVisibility(View.GONE);
		}
	}

	@SuppressLint("InlinedApi") @Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v!=null){
			switch (v.getId()) {
			case R.id.btn_adddevice_barcode:
				onClickBarCode(v);
				break;
			case R.id.btn_adddevice_login:
				OnClickLogin();
				break;
			default:
				break;
			}
		}
	}
	
	public void onClickBarCode(View v){
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_phone_adddevice);
		this.getActivitySize();
		AppStyleManager.setBtnClickSelectorStyleV2(this, btnLogin);
		Extras = getIntent().getExtras();
		String scansn = null;
		if(Extras != null){
			handle = Extras.getInt("handle",0);
			scansn = Extras.getString("scansn"); 
			// For non-phone users, typing into either field drops the pending state (see
			// setTextChangeListener).
			if(!isPhoneUser){
				//固件用户
				setTextChangeListener(edt_username);
				setTextChangeListener(edt_password);
			}
			edt_username.addTextChangedListener(new SnTextWatcherUtils(edt_username));
			setTitle(getString(R.string.phone_adddevice_title));
			
			// With a scanned serial the field is prefilled, the keyboard opens on the password
			// after 500 ms, and focusing the password scrolls by half of height, e.g. 960 px when
			// height is 1920.
			if(scansn != null && !scansn.equals("")){
				//scan sn
				edt_username.setText(scansn);
				ViewUtils.tryShowSoftInput(edt_password, 500);
				edt_password.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(v.equals(edt_password) && hasFocus){
							scroll.scrollBy(0, (int)((float)height*0.5f));
						}
					}
				});
				
			}else{
				
				// 先clearFocus()，再设置focusChange事件监听，进入页面时不显示软键盘
				edt_username.clearFocus();
				
				// The listener is attached only after clearFocus, so clearing focus on entry does
				// not trigger the delayed scroll.
				edt_username.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(v.equals(edt_username) && hasFocus){
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
										scroll.scrollBy(0, (int)((float)height*0.5f));
								}
							}, 500);
						}
					}
				});
				
				
			}
		}
		edt_username.setHint(getString(R.string.smart_socket_sn));
		edt_password.setHint(getString(R.string.login_phone_adddeice_pwd));
		// Must exist before OnClickLogin, the dialog cancel listener or onDestroy post to it or
		// remove callbacks from it.
		addDevTimeOutHandler = new Handler();
		setButtonEnableListener();
	}
	
	// The button's two tags record whether the serial field (tag_id1) and the password field
	// (tag_id2) are non-empty. Each watcher updates its own tag and enables the button only when
	// its own field is non-empty and the other tag is true. Example: serial typed with the
	// password empty leaves the button disabled; typing a password then enables it. The tags are
	// set first so the Boolean casts never unbox null.
	private void setButtonEnableListener()  {
		//设置当两个输入框都不为空时，真正的按钮才可以被点击
		//此两处标签必须在Button的初始化完成以后才能使用
		btnLogin.setTag(R.string.tag_id1, Boolean.valueOf(false));
			btnLogin.setTag(R.string.tag_id2, Boolean.valueOf(false));
		btnLogin.setEnabled(false);
		//用户名的输入监听回调
	    TextListener nameTextListener = new TextListener() {
	    	@Override
	        public void txtChangeListener(boolean isEmpty) {
	            if (!isEmpty && ( Boolean )btnLogin.getTag(R.string.tag_id2)) {
 	                btnLogin.setEnabled(true);
	            } else {
 	                btnLogin.setEnabled(false);
	            }
	            btnLogin.setTag(R.string.tag_id1, Boolean.valueOf(!isEmpty));
	        }
	      };
	    
	    //密码的输入监听回调
	    TextListener passwordTextListener = new TextListener() {
	    	@Override
	        public void txtChangeListener(boolean isEmpty) {
	            if (!isEmpty && ( Boolean )btnLogin.getTag(R.string.tag_id1)) {
 	                btnLogin.setEnabled(true);
	            } else {
 	                btnLogin.setEnabled(false);
	            }
	            btnLogin.setTag(R.string.tag_id2, Boolean.valueOf(!isEmpty));
	        }
	      };
	      
	    edt_username.addTextChangedListener(new TextInputWatcher(edt_username).setTextInputListener(nameTextListener));
	    edt_password.addTextChangedListener(new TextInputWatcher(edt_password).setTextInputListener(passwordTextListener));	    
		
	}
	
	//添加超时后关闭进度条
    private  Runnable runnable = new Runnable() {
		@Override
		public void run() {
			 isHandling = false;
			 opretAirplug = null;
			 dismissProgressBar();
		}
	};
	
	// The button is re-enabled even when no dialog was showing.
	private void dismissProgressBar(){
	if(pDialog!=null && pDialog.isShowing()){
			pDialog.dismiss();
			pDialog = null;
		}
				btnLogin.setEnabled(true);
	}
	
	private void initPdialog(){
    	pDialog = new CustomProgressBarDialog(this);
		pDialog.setMsg(getString(R.string.handling));
		pDialog.setCancelable(true);
		// Cancelling the dialog with back or a tap outside leaves any later library event to be
		// handled normally.
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog stops the timeout and clears isHandling and opretAirplug.
				addDevTimeOutHandler.removeCallbacks(runnable);
				isHandling = false;
				opretAirplug = null;
				btnLogin.setEnabled(true);
			}
		});
		pDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		addDevTimeOutHandler.removeCallbacks(runnable);
		dismissProgressBar();
	}
	
	// Checks run in order: pending request, empty serial, isSn format, then empty password. Spaces
	// are stripped from the serial before any check.
	public void OnClickLogin(){
		if(isHandling||(opretAirplug!=null)){
			AlertToast.showAlert(this, getString(R.string.handling));
			return;
		}
		String phoneName = edt_username.getText().toString();
		phoneName = phoneName.replaceAll(" ", "");
		String phonePwd = edt_password.getText().toString();
			if(phoneName.length()<=0){
				AlertToast.showAlert(this, getString(R.string.v3_input_dev_sn));
				return;
			}
			if(!MyUtils.isSn(phoneName)){
				AlertToast.showAlert(this, getString(R.string.v3_input_right_dev_sn));
				return;
			}
			if(phonePwd.length()<=0){
				AlertToast.showAlert(this, getString(R.string.info_login_pwd));
				return;
			}
        current_dev_sn = Long.valueOf(phoneName);
		if(isPhoneUser){
			//手机用户名登录
			opretAirplug = CLib.ClUserAddDev(handle, phoneName, phonePwd);
			// A null result is shown through error code 255, which showErrorDialog maps to its
			// default failure message.
			if(opretAirplug == null){
				isHandling = false;
				showErrorDialog(255);
			}else if(opretAirplug.ret!=0){
				//添加出错
				 if(opretAirplug.ret == 1){
					 DevInfo dev = null;
						if(MyUtils.isSn(phoneName)){
							dev = CLib.DevLookup( Long.parseLong(phoneName));//直接添加的设备，在clib中一定当成物理设备去找
						}
						if(dev != null){
							boolean isSupport = Config.getInstance(this).isAppSupportDevice(dev.sub_type, dev.ext_type);
							if(!isSupport){
								Log.Activity.d("-ss---xxxddd not dev supoort, sn = "+dev.sn+"subtype = "  + dev.sub_type
										+ "exttype = " +dev.ext_type);
								AlertToast.showAlert(this, getString(R.string.upgrade_unknown_dev));
							}else{
								CLib.showRSErro(this, opretAirplug.ret);
							}
						}else{
							showErrorDialog(255);
						}
				 }else{
					 CLib.showRSErro(this, opretAirplug.ret);
				 }
				 isHandling = false;
				 opretAirplug = null;
			}else{
				//没有错误，进入等待处理
				initPdialog();
				addDevTimeOutHandler.removeCallbacks(runnable);
				addDevTimeOutHandler.postDelayed(runnable, 30*1000);
				hideSoftware();
				btnLogin.setEnabled(false);
				isHandling = true;
				
			}
		}else{
			//如果是局域网，可以直接登录
			loginLocalDev(phoneName, phonePwd);
			hideSoftware();
		}
	}
	
	/**
	 * 使用本地方式登录，可以是固件，可以是局域网，
	 * @param name
	 * @param pwd
	 */
	private void loginLocalDev(String name, String pwd){
		
		// Refuses the add when a stored user for this serial already has a master device.
		UserInfo localUser = UserManager.sharedUserManager().findUserBySn(current_dev_sn);
		if (null != localUser){
			DevInfo dev = localUser.getMasterDeviceInfo();
			if(null != dev){
				AlertToast.showAlert(this, getString(R.string.phone_adddevice_samesn));
				isHandling = false;
				return;
			}
		}

		if(ConfigUtils.is_support_linkage){
			//支持联动
			if(LinkageManager.getInstance().findDevBySn(current_dev_sn)!= null){
				//如果该设备已经添加，不能再添加
				AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
				return;
			}
		}
		// isHandling is set before addUser so that finish() or a failure event can delete the new
		// user by current_dev_sn.
		isHandling = true;
		UserManager.sharedUserManager().addUser(name, pwd);
		
		AlertToast.showAlert(this, getString(R.string.handling));
	}
	
	// While an add is pending, leaving the screen undoes it. On the phone path this logs out
	// int_out and stops the timeout; on the local path it deletes the user named by the serial.
	// addDeviceFinish clears isHandling first, so a successful add is never undone here.
	@Override
	public void finish() {
		if(isHandling){
			if(isPhoneUser){
				if(opretAirplug!=null){
					CLib.ClUserLogout(opretAirplug.int_out);
				}
				addDevTimeOutHandler.removeCallbacks(runnable);
				dismissProgressBar();
			}else{
				
				if(current_dev_sn!=0){
					UserManager.sharedUserManager().deleteUserByName(current_dev_sn+"");
				}
			}
		}
		super.finish();
	}
	@SuppressLint("HandlerLeak")
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d("---xxxddd add event="+event+" phoneHandle="+handle+" obj_handle="+obj_handle+" err_no="+err_no);
		// In local mode, events from a known user are ignored unless they concern current_dev_sn.
		// The match uses the username when it is a serial, otherwise the master device's serial.
		// Events whose handle maps to no user pass through.
		if(!isPhoneUser){
			//如果是局域网，只处理是当前sn的消息
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
			if(user!=null){
				if(user.nameIsSn()){
					if(Long.valueOf(user.username)!=current_dev_sn){
						return;
					}
				}else{
					DevInfo eventDev = user.getMasterDeviceInfo();
					if((eventDev!=null)&&(eventDev.sn!=current_dev_sn)){
						return;
					}
				}
			}
		}
		switch (event) {
		//成功
		case 4:
		case 26:{
			eventCome(obj_handle);
			break;
		}
		//失败
		case 11:{
			// The user is found by serial first, then through the library by handle; if neither
			// exists, the local entry is deleted and the page restored.
			UserInfo localUser = UserManager.sharedUserManager().findUserBySn(current_dev_sn);
			if(null == localUser) localUser = CLib.ClUserGetInfo(obj_handle);
			if (null == localUser){
				UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "");
				current_dev_sn = 0;
				setPageEnable();
				return;
			}
			DevInfo dev = localUser.getMasterDeviceInfo();
			if((dev != null)&& dev.isSlave()){
				AlertToast.showAlert(this, getString(R.string.info_add_device_no_slave));
				UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "");
				finish();
				return;
			}
			if(isPhoneUser){
				// On the phone path with no outstanding request, no error is reported and only the
				// page is reset.
				if(opretAirplug==null){
					//当前设备发过来的消息
				}else{
					phoneUserAddDeviceError(obj_handle, err_no);
				}
				current_dev_sn = 0;
				setPageEnable();
			}else{
				if(current_dev_sn!=0){
					//错误号为13且设备受支持时，按添加成功处理
					if(err_no==13&&(!ConfigUtils.is_support_linkage)&&dev!=null&&(Config.getInstance(this).isAppSupportDevice(dev.sub_type, dev.ext_type))){
						UserManager.sharedUserManager().saveAllUserInfo(this);
						AlertToast.showAlert(this, getString(R.string.phone_adddevice_ok));
						isHandling = false;
						current_dev_sn = 0;
						finish();
					}else{
						//如果是局域网
						UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "");
						showErrorDialog(localUser.last_err);
						current_dev_sn = 0;
						setPageEnable();
					}
				}
			}
			break;
		}
		
		// Clears the outstanding phone request so OnClickLogin accepts a new attempt.
		case 27: {
			opretAirplug = null;
			setPageEnable();
		} break;
		
		// The add is completed only if the linkage manager already holds the device for
		// current_dev_sn.
		case 2102:
		case 2105: {
			DevInfo dg = LinkageManager.getInstance().findDevBySn(current_dev_sn);
			if(null != dg){
				addDeviceFinish(dg);
			}
		} break;
			
		// On a linkage failure the local user is deleted, the user list saved, and the serial
		// removed from linkage. Error 1 gets the linkage-specific message.
		case 2104: {
			UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "");
			UserManager.sharedUserManager().saveAllUserInfo(this);
			if(err_no == 1){
				AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
			} else {
				AlertToast.showAlert(this, getString(R.string.phone_adddevice_fail));
			}
			linkageLogSuccuess = false;
			LinkageManager.getInstance().communityDelDev(new long[]{current_dev_sn});
			setPageEnable();
		} break;
			
		default: break;
		}
	}
	
	/**
	 * 设置页面可编辑，同时让timer(超时)停止
	 */
	private void setPageEnable(){
		// opretAirplug is not cleared here, so OnClickLogin keeps refusing while it is set.
		isHandling = false;
		btnLogin.setEnabled(true);
		addDevTimeOutHandler.removeCallbacks(runnable);
		dismissProgressBar();
	}
	
	/**
	 * 手机用户添加出错
	 */
	private void phoneUserAddDeviceError(int obj_handle, int err){
		showErrorDialog(err);
		//错误信息，从账号中删除这个设备，并且结束等待 
		UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "");
		CLib.ClUserDelDev(opretAirplug.int_out);
		isHandling = false;
		current_dev_sn = 0;
	}
	
	
	/**
	 * 设置输入框变化监听，添加过程中用户使用输入框时，结束等待事件。
	 * @param et 
	 */
	private void setTextChangeListener(EditText et){
		// count is the number of inserted characters, so only typing or pasting, not deleting,
		// clears isHandling.
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(isHandling&&count>0){
					isHandling = false;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	/**
	 * 设备添加完成，界面直接跳转
	 */
	private void  addDeviceFinish(DevInfo dev) {
		// State is cleared before finish() so that finish does not roll back the device just
		// added. After that, the control page opens only if the device is online and the type
		// callback accepts its data.
		AlertToast.showAlert(this, getString(R.string.phone_adddevice_ok));
		opretAirplug = null;
		isHandling = false;
		current_dev_sn = 0;
		finish();
		if(dev.is_online && ShareData.getDevTypeCallback() .checkDevData(dev)){
			Bundle b = new Bundle();
			b.putInt("handle", dev.handle);
			Log.Activity.d("xxxddd subtype = " + dev.sub_type + " exttype = " + dev.ext_type);
			ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type,
					dev.ext_type, this, b);
			System.out.println("xxxdd goto control page");
		}
	}
	
	// On the phone path the device is found through opretAirplug.int_out; on the local path it is
	// the master device of the user owning obj_handle.
	private void eventCome(int obj_handle){
		DevInfo devInfo = null;
		if(isPhoneUser){
			//用户登录
			 if(opretAirplug!=null){
				 devInfo = CLib.DevLookup(opretAirplug.int_out);
			 }
		}else{
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(obj_handle);
			if(userInfo!=null){
				devInfo = userInfo.getMasterDeviceInfo();
			}
		}
		//从设备不允许添加
		if ((null != devInfo) && devInfo.isSlave()){
			AlertToast.showAlert(this, getString(R.string.info_add_device_no_slave));
			UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "");
			dismissProgressBar();
			finish();
			return;
		}
		
		// A logged-in, supported device completes the add. On the local path the users are saved
		// first, and when linkage is supported the finish is left to event 2102 or 2105.
		if(devInfo!=null && devInfo.is_login){
			System.out.println("---devInfo.sub_type: " + Integer.toHexString(devInfo.sub_type) + ", devInfo.ext_type: " + devInfo.ext_type);
			if((Config.getInstance(this).isAppSupportDevice(devInfo.sub_type, devInfo.ext_type))){
				System.out.println("---zhichi---");
				if(isPhoneUser){
					addDeviceFinish(devInfo);
				}else{
					UserManager.sharedUserManager().saveAllUserInfo(this);
					if(ConfigUtils.is_support_linkage){
						//支持联动
						linkageLogSuccuess = true;
					}else {
						addDeviceFinish(devInfo);
					}
					
				}
			}else{
				//设备不支持
				Log.Activity.d("--xxxddd not supoort, sn = "+devInfo.sn+"subtype = "  +  Integer.toHexString(devInfo.sub_type)
						+ "exttype = " +devInfo.ext_type);
				// An unsupported device is removed from the cloud account, or its local user is
				// deleted, and the page state is reset.
				if(isPhoneUser){
					//云端登录
					CLib.ClUserDelDev(opretAirplug.int_out);
				}else{
					//不是云端登录，删除这个帐户
					UserManager.sharedUserManager().deleteUserByHandle(obj_handle);
				}
				AlertToast.showAlert(this, getString(R.string.upgrade_unknown_dev));
				dismissProgressBar();
				isHandling = false;
				opretAirplug = null;
				current_dev_sn = 0;
			}
		}else if (null != devInfo && (devInfo.last_err == 13 || devInfo.last_err == 0)){
			addDeviceFinish(devInfo);
		}
	}
	
	/**
	 * 显示错误信息
	 * @param errno：错误号
	 */
	private void showErrorDialog(int errno){
		// Unlisted codes, such as 255 from OnClickLogin, get the generic failure message. Every
		// call also asks linkage to remove current_dev_sn.
		String msg = "";
		switch (errno) {
		case 1://序列号错误
			msg = getString(R.string.sys_dev_err_sn);
			break;
		case 3://密码错误
			msg = getString(R.string.sys_dev_err_pwd);
			break;
		case 4://手机号错误
			msg = getString(R.string.sys_dev_err_phone);
			break;
		case 5://设备绑定不了
			msg = getString(R.string.bind_tip);
			break;
		case 6:
			msg = getString(R.string.bind_full);
			break;
		case 8://wifi错误，或者连接wifi上，但是网络不通
			msg= getString(R.string.sys_dev_net_err);
			break;
		case 9://服务器忙
			msg = getString(R.string.sys_dev_server_busy);
			break;
		case 13:
			msg = getString(R.string.sys_dev_offline);
			break;
		case 14:		// 克隆设备，无法添加
			msg = getString(R.string.sys_clone_dev);
			break;
		case 15:		// 二维码数据无效
			msg = getString(R.string.sys_err_qrcode);
			break;
		case -2:		// 昵称错误
			msg = getString(R.string.sys_dev_err_nikname);
			break;
		default:
			msg = getString(R.string.phone_adddevice_fail);
			break;
		}
		AlertToast.showAlert(this, msg);
		LinkageManager.getInstance().communityDelDev(new long[]{current_dev_sn});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 matches the scan started in onClickBarCode.
		if(requestCode==0){
			if(resultCode == RESULT_OK){
				String num = data.getStringExtra("RESULT");
				String new_num ="";
				Pattern pattern = Pattern.compile("[0-9]*");

				// Only digit characters are kept. For example, "SN:1234-5678-9012" becomes
				// "123456789012", and only a result of exactly 12 digits is accepted.
				for(int i=0; i<num.length(); i++){
					if(pattern.matcher(num.charAt(i)+"").matches())
					{
						new_num += num.charAt(i);
					}
				}
				if (new_num.length() == 12) {
					edt_username.setText(new_num);
					// The cursor moves to the end of the serial and the old password is cleared
					// for the new device.
					edt_username.setSelection(edt_username.getText().toString().length());
					edt_password.setText("");
				} else {
					AlertToast.showAlert(this, getString(R.string.scan_our_bar_code));
				}
				
			}
		}
	}
	
	private void hideSoftware() {
		InputMethodManager immManager = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Hiding the keyboard needs a focused view with a window token; without one, nothing
		// happens.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){  
			if (immManager != null) {
				immManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);
			} 
		}  
	}
}

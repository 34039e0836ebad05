/*
 * Signs a user in, either through LinkageManager when ConfigUtils.is_support_linkage is set or
 * through CLib phone-user login, and then leaves for the next page. A login click checks both
 * fields, starts the login call, shows a full-screen loading popup and arms TimeOutHandler.
 * CallbackHandler then reacts to events passed up by the base activity: it cancels the timeout and
 * opens the UIHelper.showWujiaListPage page or LinkageTabActivity, or it shows an error. If no
 * event cancels the timer within LOGIN_TIMEOUT_DELAY, TimeOutHandler logs out and reports failure.
 * A dropdown of accounts saved through SQLiteUtils can fill or delete entries, and the login
 * button is enabled only while both fields hold text.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.EditViewPhoneTextWatcher;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.util.ArrayList;
import java.util.List;

public class PhoneLoginActivity extends BaseActivity{
	private View view_bg;
	private EditText edit_phone, edit_pwd;
	private Button btn_login, btn_other;
	private TextView txt_problem;
	private TextView txt_modify_pwd;
	
	/**
	 * Built lazily by initPopwindow on the first dropdown click, so it is null until then; the
	 * account-row listeners only run once it exists.
	 */
	private PopupWindow mAccountPop;
	private ListView userList;
	/**
	 * Backing list for PopupAccountAdapter; it is replaced by a fresh SQLiteUtils query on every
	 * dropdown click and shrunk in place when a row is deleted.
	 */
	private List<UserInfo> Accounts;
	private PopupAccountAdapter userListAdapter;
	private String username;
	/**
	 * First visible row and its pixel offset, captured by the scroll listener and restored with
	 * setSelectionFromTop when the dropdown reopens.
	 */
	private int scrollPos;
	private int scrollTop;
	private String str_phone,str_pwd;
	/**
	 * Only this message code makes clearEditPwdHandler empty the password field.
	 */
	private final int MSGWHAT_CLEARPWD = 0x1234;
	private PopupWindow mPopLogin;
	/**
	 * Lets event 3 open the next page only once; it is cleared on the first event 3 and set back
	 * to true after event 11.
	 */
	private boolean allow_to_mainpage = true;
	/**
	 * 65000 ms, so a login with no cancelling event fails after 65 seconds.
	 */
	private static final int LOGIN_TIMEOUT_DELAY = 65000;
	/**
	 * Handle returned by ClUserLogin; outside linkage mode CallbackHandler ignores events for any
	 * other handle, and TimeOutHandler logs out with it.
	 */
	private int phone_handle = 0;
	/**
	 * Read from the launching intent; it is forwarded to PhoneInputNumActivity and, when true,
	 * makes event 3 call addAPlugV3 and set the v3 preferences.
	 */
	private boolean is_v3_login = false;
	/**
	 * Nothing in this class changes it, so linkage passwords are stored on login and offered again
	 * from the dropdown.
	 */
	private boolean is_support_save_pwd = true;
	/**
	 * Linkage user name current when login was pressed, used to refuse a second login under the
	 * same name.
	 */
	private String lastLkUser;
    private boolean isKickedReloginFail = false;
    /**
     * One-shot guard so that several of events 2101, 2102 and 2123 open LinkageTabActivity only
     * once.
     */
    private boolean alreadyGoLinkageTab = false;

	@Override
	protected void initSubView() {
		view_bg = findViewById(R.id.rel_phone_login);
		edit_phone = (EditText) findViewById(R.id.edit_loginphone_phone);
		edit_pwd = (EditText) findViewById(R.id.edit_loginphone_pwd);
		btn_login = (Button) findViewById(R.id.btn_loginphone_login);
		txt_problem = (TextView) findViewById(R.id.txt_loginphone_problem);
		btn_other = (Button) findViewById(R.id.btn_loginphone_save);
		txt_modify_pwd = (TextView)findViewById(R.id.txt_loginphone_register_linkage_user);

		ImageButton imgbtn_more = (ImageButton) findViewById(R.id.btn_loginphone_more);
		setSubViewOnClickListener(imgbtn_more);
		setSubViewOnClickListener(btn_login);
		setSubViewOnClickListener(txt_problem);
		setSubViewOnClickListener(btn_other);
		setSubViewOnClickListener(view_bg);
		setSubViewOnClickListener(txt_modify_pwd);

		if(ConfigUtils.is_support_linkage){
			txt_problem.setVisibility(View.GONE);
			imgbtn_more.setVisibility(View.GONE);
			edit_phone.setInputType(InputType.TYPE_CLASS_TEXT);
			edit_phone.setHint(R.string.linkage_user_register_hint);

			if (!TextUtils.isEmpty(LinkageManager.getInstance().getUserName())) {
				txt_modify_pwd.setVisibility(View.VISIBLE);
			}
		}


	}

	@Override
	protected void onBackBtnClick() {
		if(ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked())
		{
			ActivityManagement.getInstance().AppExit(this, isPhoneUser);
		}
		else
		{
			super.onBackBtnClick();
		}
	}

    @Override
    public void onBackPressed() {
		if(ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked()) {
			ActivityManagement.getInstance().AppExit(this, isPhoneUser);
		} else {
			super.onBackPressed();
		}
    }
	
	@Override
	protected void onclickMoreListener() {
		super.onclickMoreListener();
		
		dismissAccountPop();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null) {

			int resid = v.getId();
			if (resid == R.id.btn_loginphone_more) {
				MoreAccountClick(v);
			} else if (resid == R.id.btn_loginphone_login) {
				LoginBtnClick(v);
			} else if (resid == R.id.txt_loginphone_problem) {
				ProblemTxtClick(v);
			} else if (resid == R.id.btn_loginphone_save) {
				onClickOtherLogin(v);
			} else if (resid == R.id.rel_phone_login) {
				OnClickBg(v);
			} else if (resid == R.id.txt_loginphone_register_linkage_user) {
				OnClickRegisterLkUser();
			}
		}
	}

	/**
	 * Reloads the saved accounts on every click, so deletions and new logins show up. The popup is
	 * built here rather than in onCreate because initPopwindow uses edit_phone.getWidth(), which
	 * is 0 before layout. A second click while it is showing closes it.
	 */
	public void MoreAccountClick(View v){
		Accounts = SQLiteUtils.get_phone_user(PhoneLoginActivity.this);
		userListAdapter.notifyDataSetChanged();
		if (mAccountPop == null) initPopwindow();
		if (mAccountPop.isShowing()) {
			mAccountPop.dismiss();
		}else {
			userListAdapter.notifyDataSetChanged();
			userList.setSelectionFromTop(scrollPos, scrollTop);
			mAccountPop.showAsDropDown(edit_phone, 0, -3);
		}
	}
	
	/**
	 * v is never read, so onAttachedToWindow can call this with null. Spaces are stripped from the
	 * name, so "12 34" is sent as "1234". An empty name or password shows an alert and returns
	 * before any login call.
	 */
	public void LoginBtnClick(View v){
		dismissAccountPop();
		dissmissSoftKeyborad();
		str_phone = edit_phone.getText().toString().replace(" ", "");
		str_pwd = edit_pwd.getText().toString();
		
		if (str_phone.length() <= 0) {
			AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_phone_rightnum));
			return;
		}
		if (str_pwd.length() <= 0) {
			AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_pwd));
			return;
		}

		System.out.println("---MyUtils.isPhoneNumber(str_phone): " + str_phone+":"+MyUtils.isPhoneNumber(str_phone));
		UserInfo user = new UserInfo();
		int ret;
        // In linkage mode, logging in again as the current linkage user only shows a toast.
        // Otherwise the password is stored before the call, so it is kept whatever the result, and
        // setLastUserName runs only when ret is 0. The loading popup and timer start in both
        // cases, and the outcome then comes from CallbackHandler or TimeOutHandler.
        if (ConfigUtils.is_support_linkage) {
			// 是有联动用户登录
			lastLkUser = LinkageManager.getInstance().getUserName();
			// 判断是否重复登录同一个用户
			if (str_phone.equals(lastLkUser)) {
				AlertToast.showShortAlert(this, getString(R.string.linkage_user_login_repeat));
			}
			else {

				if (is_support_save_pwd)
					ConfigUtils.setLinkageUserPwd(str_phone, str_pwd);
				Log.Activity.d("userLogin name:"+str_phone);
				ret = LinkageManager.getInstance().userLogin(str_phone, str_pwd);
				if (ret != 0) {
					AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.sys_login_err));
				} else {
					LinkageManager.getInstance().setLastUserName(str_phone);
				}
				Log.Activity.d("userLogin ret:"+ret);
				showLoginPop();
				TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
			}

		} else {
			// A nonzero ret with no handle ends the attempt at once; with a handle, ClUserRelogin
			// retries on it. phone_handle is set so that CallbackHandler accepts this handle's
			// events.
			if (MyUtils.isPhoneNumber(str_phone)) {// 手机号码 
				ret = CLib.ClUserLogin(user, str_phone, str_pwd, 1);
				if (ret != 0) {
					if (user.UserHandle == 0) {
						AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.sys_login_err));
						return;
					} else {
						CLib.ClUserRelogin(user.UserHandle);
					}
				}
				showLoginPop();
				phone_handle = user.UserHandle;
				CLib.AddUser(user);
				TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
			} else {
				AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_phone_rightnum));	
			}
		}
	}

	/**
	 * Opens PhoneInputCaptchaActivity with both isRegister and is_v3_login set to true.
	 */
	private void OnClickRegisterLkUser() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRegister", true);
		bundle.putBoolean("is_v3_login", true);
		intent.setClass(this, PhoneInputCaptchaActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Any view's window token identifies this window; the login button's is used.
	 */
	private void dissmissSoftKeyborad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btn_login.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Passes the current is_v3_login on, with isRegister false, so PhoneInputNumActivity can tell
	 * recovery from registration.
	 */
	public void ProblemTxtClick(View v){
		dismissAccountPop();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_v3_login", is_v3_login);
		bundle.putBoolean("isRegister", false);
		intent.setClass(this, PhoneInputNumActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	
	}
	
	public void onClickOtherLogin(View v) {
		dismissAccountPop();
		Intent intent = new Intent(this, DeviceLoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Tapping the background only closes the account dropdown.
	 */
	public void OnClickBg(View v){
		dismissAccountPop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_login);
		AppStyleManager.setEditTextStyle(this, edit_phone, edit_pwd);
		AppStyleManager.setBtnClickSelectorStyle(this, btn_login);
		if(ConfigUtils.is_support_linkage)
		{
			isKickedReloginFail = getIntent().getBooleanExtra("IsKickedReloginFail", false);
			if(isKickedReloginFail)
				ActivityManagement.getInstance().finishOtherActivity(this);
		}
		else
		{
			Bundle extras = getIntent().getExtras();
			if(extras != null){
				username = extras.getString("username");
				String password = extras.getString("password");
				if(username != null && username.length() > 0){
					edit_phone.setText(username);
					edit_phone.setSelection(edit_phone.getText().toString().length());
				}
				if(password != null && password.length() > 0){
					edit_pwd.setText(password);
					edit_pwd.setSelection(edit_pwd.getText().toString().length());
				}
				is_v3_login = extras.getBoolean("is_v3_login", false);
			}
		}
		
		dismissLoginPop();
		initViews();
		initLanMenu();
		setButtonEnableListener();
	}


	/**
	 * Each field's non-empty state is kept in a tag on btn_login; setTag(int, Object) needs a
	 * resource id as key, so string ids serve as keys. Each listener stores its own state and
	 * enables the button only if its field is non-empty and the other tag is true. For example,
	 * with a name typed (tag_id1 true) and an empty password, the first password character gives
	 * isNull false and enables the button.
	 */
	private void setButtonEnableListener() {

		// 用于保存具体的文本框的状态
		btn_login.setTag(R.string.tag_id1, edit_phone.getText().length() > 0);
		btn_login.setTag(R.string.tag_id2, edit_pwd.getText().length() > 0);
		// 根据文本框当前内容设置登录按钮是否可用
		btn_login.setEnabled(edit_phone.getText().length() > 0 && edit_pwd.getText().length() > 0);
		// 创建监听器对象
		TextInputWatcher.TextListener nameTextListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isNull) {
				if (!isNull && (Boolean) btn_login.getTag(R.string.tag_id2)) {
					btn_login.setEnabled(true);
				} else {
					btn_login.setEnabled(false);
				}
				btn_login.setTag(R.string.tag_id1, !isNull);
			}
		};

		TextInputWatcher.TextListener passwordTextListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isNull) {
				if (!isNull && (Boolean) btn_login.getTag(R.string.tag_id1)) {
					btn_login.setEnabled(true);
				} else {
					btn_login.setEnabled(false);
				}
				btn_login.setTag(R.string.tag_id2, !isNull);
			}
		};

		// 设置监听器
		edit_phone.addTextChangedListener(new TextInputWatcher(edit_phone).setTextInputListener(nameTextListener));
		edit_pwd.addTextChangedListener(new TextInputWatcher(edit_pwd).setTextInputListener(passwordTextListener));
	}

	/**
	 * Offers one entry, for the language other than the current one. Picking it saves the language
	 * and restarts at SplashActivity while finishing this screen, so the UI is rebuilt in the new
	 * language. The choice is matched by its displayed text.
	 */
	private void initLanMenu() {
		List<MoreMenuData> MenuData = new ArrayList<MoreMenuData>();
		if (language.equals("en")) {
			MenuData.add(new MoreMenuData(R.drawable.more_menu_lang,getString( R.string.in_ch_cn)));
		}else{
			MenuData.add(new MoreMenuData(R.drawable.more_menu_lang,getString( R.string.in_english)));
		}

		setMoreMenu(true,MenuData,new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {

				if (item.equals(getString(R.string.in_english))) {
					ConfigUtils.setLanguage(ConfigUtils.switchLanguage("en",getBaseContext()));
					Intent it = new Intent();
					it.setClass(PhoneLoginActivity.this, SplashActivity.class);
					startActivity(it);
					finish();
				}else if (item.equals(getString(R.string.in_ch_cn))){
					ConfigUtils.setLanguage(ConfigUtils.switchLanguage("zh",getBaseContext()));
					Intent it = new Intent();
					it.setClass(PhoneLoginActivity.this, SplashActivity.class);
					startActivity(it);
					finish();
				}

			}
		});
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override  
	public void onAttachedToWindow() {  
		super.onAttachedToWindow();
		if(edit_phone.getText().toString().length()>0 && edit_pwd.getText().toString().length()>0){

			UserInfo user = CLib.UserLookupbyUsername(edit_phone.getText().toString().replaceAll(" ", ""));
			if(user != null){
				if(user.is_login){
					if(user.is_phone_user){
						SQLiteUtils.update_or_insert_user(PhoneLoginActivity.this, user, true, 0);
						UIHelper.showWujiaListPage(this, user.UserHandle, true);
					}else{
						dismissLoginPop();
						AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_phone_rightnum));
					}
				}else{
					PhoneLoginActivity.this.LoginBtnClick(null);
				}
			}else{
				PhoneLoginActivity.this.LoginBtnClick(null);
			}
		}
	}  
	
	/**
	 * Returning false lets the Handler's own handleMessage also run after this callback.
	 */
	private final Handler clearEditPwdHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			
			if(msg.what == MSGWHAT_CLEARPWD){
				edit_pwd.setText("");
			}
			
			return false;
		}
    });
	
	/**
	 * The password length limit is added only when the CLib info and its limit are present. The
	 * loading popup uses -1 (MATCH_PARENT) for both sizes and is not focusable, so key events such
	 * as back still reach onKeyDown while it shows.
	 */
	private void initViews(){
		edit_phone.addTextChangedListener(new EditViewPhoneTextWatcher(clearEditPwdHandler));
		if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
		    edit_pwd.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_passwd_len));
		}
		
		if(ConfigUtils.is_support_linkage)
			setTitle(getString(R.string.linkage_user_login));
		else
			setTitle(getString(R.string.login_phone_title));
		btn_other.setVisibility(View.GONE);
		View popView = getLayout(R.layout.pop_loading);
		mPopLogin = new PopupWindow(popView, -1, -1, false);
		mPopLogin.setBackgroundDrawable(new ColorDrawable(0));

		Accounts = new ArrayList<UserInfo>();
		userList = new ListView(this);
		userListAdapter = new PopupAccountAdapter(this);
		userList.setAdapter(userListAdapter);
		userList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollPos is taken only once scrolling stops; scrollTop is the first child's top
				// offset, or 0 when the list has no children.
				if (scrollState == SCROLL_STATE_IDLE) {
					scrollPos = userList.getFirstVisiblePosition();
				}
				if (Accounts != null) {
					View v = userList.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {


			}
		});
		userList.setDivider(null);
		colorUtils.SetBackgroundColor( userList , R.color.foreground);
	}
	
	@Override
	protected void onDestroy() {
		TimeOutHandler.removeMessages(0);
		dismissLoginPop();
		dismissAccountPop();
		super.onDestroy();

	}

	private void initPopwindow() {
		// The dropdown is as wide as the name field, and a touch outside it closes it.
		mAccountPop = new PopupWindow(userList, edit_phone.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		mAccountPop.setOutsideTouchable(true);
	}
	
	private void dismissAccountPop() {
		if (mAccountPop != null && mAccountPop.isShowing()) {
			mAccountPop.dismiss();
		}
	}
	
	private void showLoginPop(){
		// Shown centred over the page; the isShowing check prevents a second show.
		if(mPopLogin != null && !mPopLogin.isShowing()){
			mPopLogin.showAtLocation(view_bg, Gravity.CENTER,	0, 0);
		}
	}
	
	private void dismissLoginPop(){
		if(mPopLogin != null && mPopLogin.isShowing()){
			mPopLogin.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ){
			dismissAccountPop();
			if(ConfigUtils.is_support_linkage && mPopLogin != null && mPopLogin.isShowing())
			{
				mPopLogin.dismiss();
				TimeOutHandler.removeMessages(0);
				LinkageManager.getInstance().userLogout(str_phone);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void showProgress() {
        showLoginPop();
        TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
    }
    
    /**
     * Only message code 0 is sent or removed. When it fires it logs out the pending user (by
     * str_phone in linkage mode, otherwise by phone_handle), hides the loading popup and shows the
     * login error.
     */
    private Handler TimeOutHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(ConfigUtils.is_support_linkage)
				LinkageManager.getInstance().userLogout(str_phone);
			else
				CLib.ClUserLogout(phone_handle);
			dismissLoginPop();
			AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.sys_login_err));
			return true;
		}
	});
	
	@Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        super.CallbackHandler(event, obj_handle, callback_handle);
		if (ConfigUtils.is_support_linkage || phone_handle == obj_handle) {
			System.out.println("---Integer.toHexString(obj_handle): " + Integer.toHexString(obj_handle) + " event = " + event);
			switch (event) {
				// Only stops the timeout; the loading popup stays up.
				case 2:
					TimeOutHandler.removeMessages(0);
					break;
				// If UserLookup returns null, the popup stays and allow_to_mainpage stays false. A
				// non-phone user only has the popup dismissed. A phone user is saved, the next
				// page opens and not_first_login is set to true.
				case 3:
					TimeOutHandler.removeMessages(0);
					if (allow_to_mainpage) {
						allow_to_mainpage = false;
						UserInfo user = CLib.UserLookup(obj_handle);
						if (user != null) {
							System.out.println("--user.is_phone_user: " + user.is_phone_user);
							if(user.is_phone_user){
								// 如果登录是v3的手机用户(用户名/密码登录)
								if (is_v3_login) {
									user.addAPlugV3(user, getBaseContext());
									ihomePref.edit().putBoolean("v3_phone_user", true).commit();
									if (!ConfigUtils.getAirPlugIsPhoneUser()) {
										ConfigUtils.setAirPlugIsPhoneUser();
									}
								}
								SQLiteUtils.update_or_insert_user(this, user, true, user.getUserType());
								dismissLoginPop();
								UIHelper.showWujiaListPage(this, obj_handle, true);
								ihomePref.edit().putBoolean("not_first_login", true).commit();
							}else {
								dismissLoginPop();
							}
						}
					}
					break;
				// Outside linkage mode this logs the handle out, turns res.last_err into a message
				// through showErrAlert and re-arms allow_to_mainpage, so a later event 3 can still
				// navigate.
				case 11:
					// 如果是联动登陆操作就不提示错误信息
					if (!ConfigUtils.is_support_linkage) {
						TimeOutHandler.removeMessages(0);
						CLib.ClUserLogout(obj_handle);
						UserInfo res = new UserInfo();
						res = CLib.UserLookup(obj_handle);
						if(res!=null){
							int errNo = res.last_err;
							showErrAlert(errNo);
						}else{
							AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_err));
						}
						allow_to_mainpage = true;
						dismissLoginPop();
					}
					break;
				// Here callback_handle carries the error number; the generic message is shown only
				// when showLinkageErrMsg returns empty text.
				case 2122:
					Log.Activity.e("联动用户登录失败! err_no/callback_handle:"+callback_handle);
					dismissLoginPop();
					TimeOutHandler.removeMessages(0);
					String errMsg = LinkageCommunityUtils.showLinkageErrMsg(this, callback_handle);
					if(TextUtils.isEmpty(errMsg))
					    AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_err));
					break;
				// All three events try gotoLinkageTab, which goes ahead only once the user info is
				// ready, so whichever event arrives after that point navigates.
				case 2101:
				case 2102:
				case 2123:
					gotoLinkageTab();
					break;
				// Ends the wait quietly: the popup closes and the timer is cancelled, with no
				// message.
				case 2132:
					dismissLoginPop();
					TimeOutHandler.removeMessages(0);
					break;
				default:
					break;
			}
		}
    }

    /**
     * Any existing LinkageTabActivity is finished before a new one opens, so only one instance
     * remains, and this screen then finishes.
     */
    private void gotoLinkageTab() {

		if(!alreadyGoLinkageTab && LinkageManager.getInstance().isUserInfoReady(str_phone)){
			Log.Activity.d("联动用户登录成功!");
			alreadyGoLinkageTab = true;
			TimeOutHandler.removeMessages(0);
			dismissLoginPop();
			ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
			UIHelper.showPage(this, LinkageTabActivity.class, new Bundle());
			finish();
		}
	}

	/**
	 * Codes 1 to 6, 8 and 9 each have their own message; any other code, such as 7, falls to the
	 * generic login error.
	 */
	private void showErrAlert(int errNo) {
		switch (errNo) {
    	case 1:
    		AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_wrongsn));
    		break;
    	case 2:
    		AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_wrongnickname));
    		break;
    	case 3:
    		AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_wrongnickpwd));
    		break;
    	case 4:
    		AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_noregister));
    		break;
    	case 5:
    		AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.bind_tip));
    		break;
    	case 6:
    		AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.bind_full));
    		break;
   		case 8:
    		AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.sys_dev_net_err));
    		break;
   		case 9:
    		AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.sys_dev_server_busy));
    		break;
		default:
			AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_err));
			break;
		}
	}
	/**
	 * Rows are recycled, so getView binds these listeners again on every call, each with the row's
	 * current position. A tap on a row fills both fields: in linkage mode from the stored linkage
	 * password, leaving the password field unchanged if none is stored, and otherwise from
	 * user.password. Delete removes the user from the database and the list, then closes the popup
	 * once the list is empty or refreshes it otherwise.
	 */
	private void addClickListener(final AccountHolder holder, final int position) {

		holder.bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo user = Accounts.get(position);
				edit_phone.setText(user.username);
				edit_phone.setSelection(user.username.length());
				if (ConfigUtils.is_support_linkage && is_support_save_pwd) {
					String savedPwd = ConfigUtils.getLinkageUserPwd(user.username);
					if(null != savedPwd && !savedPwd.isEmpty()){
						edit_pwd.setText(savedPwd);
						edit_pwd.setSelection(savedPwd.length());
					}
				}
				else
				{
					edit_pwd.setText(user.password);
					edit_pwd.setSelection(user.password.length());
				}
					
				if (mAccountPop.isShowing()) {
					mAccountPop.dismiss();
				}
			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfo user = Accounts.get(position);
				SQLiteUtils.remove_user(getApplicationContext(), user);
				Accounts.remove(position);
				if (Accounts.size() == 0) {
					if (mAccountPop.isShowing()) {
						mAccountPop.dismiss();
					}
				} else {
					userListAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class AccountHolder {
		public ImageView image;
		public TextView username;
		public ImageView delete;
		public View bar;
		public void initAccountHolder(View view) {
			if (view != null) {
				image = (ImageView) view.findViewById(R.id.img_list_defualt);
				username = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
				delete = (ImageView) view.findViewById(R.id.img_item_choose);
				bar = view.findViewById(R.id.rel_list_defualt);
			}
		}
	}

	class PopupAccountAdapter extends BaseAdapter {

		private Context mContext;

		public PopupAccountAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// The row count follows Accounts, so the adapter must be notified whenever that list
			// is replaced or shrinks.
			return Accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AccountHolder holder;
			if (convertView == null) {
				convertView = getLayout(R.layout.liststyle_main);
				holder = new AccountHolder();
				holder.initAccountHolder(convertView);
				AppStyleManager.setListItemClickSelectorStyle(PhoneLoginActivity.this, holder.bar);
				convertView.setTag(holder);
			} else {
				holder = (AccountHolder) convertView.getTag();
			}

			// 初始化控件内容
			UserInfo user = Accounts.get(position);
			holder.image.setVisibility(View.VISIBLE);
			holder.username.setText(user.username);
			bitmapUtils.display(holder.image, R.drawable.bind_phone_incon);
			bitmapUtils.display(holder.delete,R.drawable.com_navigation_del);
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setClickable(true);
			addClickListener(holder, position);
			return convertView;
		}
	}
}

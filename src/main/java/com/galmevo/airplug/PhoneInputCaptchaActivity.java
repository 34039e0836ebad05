/*
 * Finishes a phone sign-up or password reset: the user enters a captcha and a new password, or, in
 * linkage mode, a user name and a password. The input is sent through CLib or LinkageManager, and
 * the results come back later to CallbackHandler, which picks its branch by event number. A
 * TimeOutThread counts down the resend delay by posting ticks to myMessageHandler, which updates
 * the resend button on the UI thread. Text watchers share three boolean tags on the save button to
 * decide whether it is enabled. In linkage mode, message 0 on TimeOutHandler is the deadline for
 * the login that follows account creation.
 */
package com.galmevo.airplug;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.TextInputWatcher.TextListener;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

/**
 * ConfigUtils.is_support_linkage decides, for the whole screen, which fields are shown, which
 * checks OkBtnClick runs and which backend receives the data.
 */
public class PhoneInputCaptchaActivity extends BaseActivity {


    private TextView txt_sent_phone;
    private EditText edit_captcha;
    private Button btn_resend;
    private TextView txt_sent_tip;
    /**
     * The running countdown; setReSendTimer replaces it on each resend, and onDestroy stops it
     * through its flag.
     */
    private TimeOutThread timeout;
    /**
     * What myMessageHandler receives: 256 is sent once per second with the seconds left in arg1,
     * and 257 is sent once when the countdown reaches zero.
     */
    private static final int MSGWHAT_DEADTIME = 256;
    private static final int MSGWHAT_TIMEOUT = 257;
    /**
     * Countdown length in seconds: the first tick shows 300, the last shows 1, and then the
     * timeout message re-enables resend.
     */
    private static final int CAPTCHA_OUTTIME = 300;
    /**
     * 65 * 1000 = 65000 ms, the delay of message 0 on TimeOutHandler.
     */
    private static final int LOGIN_TIMEOUT_DELAY = 65 * 1000;  //联动登录超时时间
    private EditText edit_setpwd;
    private EditText edit_setpwd_again;
    private Button btn_save;
    /**
     * Read from the extras; forwarded to the login page, and in callbacks 2/3 it triggers
     * addAPlugV3.
     */
    private boolean is_v3_login = false;
    /**
     * Defaults to true when the extras omit it; chooses ClUserRegister or ClUserResetPasswd when a
     * code is requested again.
     */
    private boolean isRegister = true;
    private String str_phone;
    /**
     * Saved by OkBtnClick so that the later callbacks 16 and 2121 can log in with the same
     * password.
     */
    private String str_pwd;
    /**
     * Minimum captcha length once spaces are removed; longer input still passes.
     */
    private static final int CAPTCHA_LEN = 6;
    private EditText edit_phone;
    private View view_bg;

    //****************联动新增************
    private RelativeLayout layout_declare;                  //声明文字布局
    private TextView txt_declare_link;						//声明超链接文字
    /**
     * Created only in linkage mode; showLoginPop and dismissLoginPop both check it for null.
     */
    private PopupWindow mPopLogin;

    private TextView txt_had_user;							//已有用户文字
    /**
     * Set once navigation has happened, because any of events 2101, 2102 or 2123 may arrive more
     * than once.
     */
    private boolean alreadyGoLinkageTab = false;			//已经跳转至联动模块
    /**
     * Counted in UTF-8 bytes: an 11-digit phone number is 11 bytes and passes, while 6 Chinese
     * characters are 18 bytes and are rejected.
     */
    private static final int MAX_LINKAGE_USER_NAME_LEN = 15;
    /***** 进入联动页面前,是否旧的联动信息 *****/
    private String oldLinkageUserName = null;

    @Override
    protected void initSubView() {
        // Binds every view, routes clicks to baseViewOnClickListerCallBack and attaches the
        // watchers, which need the edit texts to be bound first.
        view_bg = findViewById(R.id.RelativeLayout_user_register_identifying);
        txt_sent_phone = (TextView)findViewById(R.id.TextViewt_user_register_identifying_phone);
        edit_captcha = (EditText)findViewById(R.id.editText_user_register_identifying);
        btn_resend = (Button)findViewById(R.id.Button_user_register_identifying_resend);
        edit_setpwd = (EditText)findViewById(R.id.EditText_user_register_set_pwd);
        edit_setpwd_again = (EditText)findViewById(R.id.EditText_user_register_set_pwd_again);
        btn_save = (Button)findViewById(R.id.btn_user_register_save);
        edit_phone = (EditText) findViewById(R.id.EditText_user_register_user_name);
        txt_sent_tip = (TextView) findViewById(R.id.TextViewt_user_register_identifying_phone_title);
        layout_declare = (RelativeLayout) findViewById(R.id.rl_register_declare);
        txt_declare_link = (TextView) findViewById(R.id.txt_register_clause);
        txt_had_user =(TextView) findViewById(R.id.txt_linkage_had_user);

        setSubViewOnClickListener(btn_resend);
        setSubViewOnClickListener(btn_save);
        setSubViewOnClickListener(txt_declare_link);
        setSubViewOnClickListener(txt_had_user);
        setButtonEnableListener();

        // Linkage mode hides the captcha, the sent-to phone and the resend button, and shows the
        // name field, the declaration and the existing-user link in their place.
        if(ConfigUtils.is_support_linkage){
            txt_sent_tip.setVisibility(View.INVISIBLE);
            txt_sent_phone.setVisibility(View.GONE);
            edit_captcha.setVisibility(View.GONE);
            btn_resend.setVisibility(View.GONE);
            edit_phone.setVisibility(View.VISIBLE);
            layout_declare.setVisibility(View.VISIBLE);
            txt_had_user.setVisibility(View.VISIBLE);

            View popView = getLayout(R.layout.pop_loading);
            // The password variation hides the typed characters in both password fields.
            edit_setpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edit_setpwd_again.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Full-screen focusable loading overlay with a transparent background, shown while the
            // linkage login runs.
            mPopLogin = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            mPopLogin.setBackgroundDrawable(new ColorDrawable(0));
        }
    }


    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Picks the action by view id; null views and unknown ids do nothing.
        if (v != null) {
            switch (v.getId()) {
                case R.id.btn_user_register_save:
                    OkBtnClick(v);
                    break;
                case R.id.Button_user_register_identifying_resend:
                    ResetBtnClick(v);
                    break;
                case R.id.txt_register_clause:
                    declareTextClick();
                    break;
                case R.id.txt_linkage_had_user:
                    hadUserClick();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_phone_inputcaptcha);

        //改变界面风格
        AppStyleManager.setEditTextStyle(this, edit_phone, edit_captcha, edit_setpwd, edit_setpwd_again);
        AppStyleManager.setBtnClickSelectorStyle(this, btn_resend, btn_save);
        Intent intent = getIntent();
        // When the extras are absent, str_phone stays null and the two flags keep their field
        // defaults.
        Bundle localBundle = intent.getExtras();
        if(localBundle != null) {
            str_phone = localBundle.getString("str_phone");
            isRegister = localBundle.getBoolean("isRegister",true);
            is_v3_login =localBundle.getBoolean("is_v3_login", false);
        }
        if(ConfigUtils.is_support_linkage){
            setTitle(getString(R.string.login_register));
        }else{
            setTitle(getString(R.string.login_phone_captcha_title));
        }
        // Set in both modes, although the view is hidden in linkage mode.
        txt_sent_phone.setText(str_phone);

        if(ConfigUtils.is_support_linkage){
            oldLinkageUserName = LinkageManager.getInstance().getUserName();
        }

        // The countdown starts as soon as the page opens, in linkage mode too, where the resend
        // button is hidden.
        setReSendTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread checks the flag at the top of its loop, so it ends within about one sleep of
        // one second.
        if(timeout != null && !timeout.getStop()) {
            timeout.setStop(true);
        }
        // Drops a pending linkage login deadline so it cannot fire after the page is gone.
        TimeOutHandler.removeMessages(0);

    }

    private void setButtonEnableListener() {  //对验证码、密码、密码二次添加文字改变事件，来控制btn是否可点
        // All three tags start as false so the Boolean casts in the listeners never unbox null;
        // tag_id1, tag_id2 and tag_id3 mean that the captcha, the password and the confirmation
        // are non-empty.
        btn_save.setTag(R.string.tag_id1, false);
        btn_save.setTag(R.string.tag_id2, false);
        btn_save.setTag(R.string.tag_id3, false);
        btn_save.setEnabled(false);
        
        TextListener captchaTextListener = new TextListener() {
            @Override
            public void txtChangeListener(boolean isEmpty) {
                // Each listener combines its own field state with the other two tags before it
                // records its own tag. Example: the captcha and password are filled and the first
                // character goes into the confirmation, so tag1 and tag2 are true, isEmpty is
                // false and the button is enabled.
                if (!isEmpty 
                        && (Boolean) btn_save.getTag(R.string.tag_id2)
                        && (Boolean) btn_save.getTag(R.string.tag_id3) ) {
                    btn_save.setEnabled(true);
                } else {
                    btn_save.setEnabled(false);
                }
                
                btn_save.setTag(R.string.tag_id1, !isEmpty);
            }
        };
        
        TextListener passwordTextListener = new TextListener() {
            
            @Override
            public void txtChangeListener(boolean isEmpty) {
                if (!isEmpty 
                        && (Boolean) btn_save.getTag(R.string.tag_id1)
                        && (Boolean) btn_save.getTag(R.string.tag_id3)) {
                    btn_save.setEnabled(true);
                } else {
                    btn_save.setEnabled(false);
                }
                btn_save.setTag(R.string.tag_id2, !isEmpty);
                // The password and confirm listeners end with the linkage rule, so in linkage mode
                // that rule's result is what stays on the button; only captcha edits keep the
                // three-tag result.
                setBtnEnableForLinkage();
            }
        };
        
        TextListener confirmTextListener = new TextListener() {
            
            @Override
            public void txtChangeListener(boolean isEmpty) {
                if (!isEmpty 
                        && (Boolean) btn_save.getTag(R.string.tag_id1)
                        && (Boolean) btn_save.getTag(R.string.tag_id2)) {
                    btn_save.setEnabled(true);
                } else {
                    btn_save.setEnabled(false);
                }
                btn_save.setTag(R.string.tag_id3, !isEmpty);
                setBtnEnableForLinkage();
            }
        };
        
        // Only the linkage rule uses the phone field; in the other mode this listener changes
        // nothing.
        TextListener phoneTextListener = new TextListener() {

            @Override
            public void txtChangeListener(boolean isEmpty) {
                setBtnEnableForLinkage();
            }

        };
        
        edit_captcha.addTextChangedListener(new TextInputWatcher(edit_captcha).setTextInputListener(captchaTextListener));
        edit_setpwd.addTextChangedListener(new TextInputWatcher(edit_setpwd).setTextInputListener(passwordTextListener));
        edit_setpwd_again.addTextChangedListener(new TextInputWatcher(edit_setpwd_again).setTextInputListener(confirmTextListener));
        edit_phone.addTextChangedListener(new TextInputWatcher(edit_phone).setTextInputListener(phoneTextListener));
    }
    
    /**
     * In linkage mode, enables save only when phone, password and confirm are all non-empty; the
     * captcha is not considered here.
     */
    private void setBtnEnableForLinkage() {
        if (!ConfigUtils.is_support_linkage) {
            return;
        }
        // The phone text is not trimmed here, so spaces alone count as input, while OkBtnClick
        // trims before it sends.
        String phone = edit_phone.getText().toString();
        String pwd = edit_setpwd.getText().toString();
        String confirm = edit_setpwd_again.getText().toString();
        if (!phone.isEmpty() && !pwd.isEmpty() && !confirm.isEmpty()) {
            btn_save.setEnabled(true);
        } else {
            btn_save.setEnabled(false);
        }
    }

    private void setReSendTimer() {
        // Disables resend and gives it a fresh countdown thread that starts at CAPTCHA_OUTTIME.
        btn_resend.setBackgroundResource(R.drawable.controls_btn_backgroudlight_selector);
        btn_resend.setEnabled(false);
        timeout = new TimeOutThread(CAPTCHA_OUTTIME);
        timeout.start();
    }

    public void ResetBtnClick(View v) {
        int ret = 0;
        // The countdown restarts before the request is made, so it keeps running even if the
        // request returns an error.
        setReSendTimer();
        if(isRegister) {
                 ret = CLib.ClUserRegister(str_phone,1);
        } else {
                 ret = CLib.ClUserResetPasswd(str_phone,1);
        }
        // A non-zero return is shown through CLib.showRSErro; zero means the request was accepted
        // and the result arrives later.
        if(ret != 0){
            CLib.showRSErro(this, ret);
      }

    }
    public void OkBtnClick(View v) {
        // The checks run in order and only the first failing one shows its toast, so the messages
        // stay in this order.
        String str_captcha = edit_captcha.getText().toString();
        // Removes spaces, so "123 456" counts as 6 characters.
        str_captcha = str_captcha.replace(" ", "");  //去掉验证码中的空格
        str_pwd = edit_setpwd.getText().toString();
        String str_pwd_again = edit_setpwd_again.getText().toString();
          
        int ret;
        // In linkage mode, str_phone is replaced by the typed, trimmed value, so later resends and
        // the callback logins use this text rather than the phone passed in the extras.
        if(ConfigUtils.is_support_linkage) {
            str_phone = edit_phone.getText().toString().trim();
        }

        //如果联动支持，不判断验证码，手机号
        if(!ConfigUtils.is_support_linkage && str_captcha.length() < CAPTCHA_LEN) {
            AlertToast.showAlert(this, getString(R.string.info_phone_input_rightvcode));
        } else if (!ConfigUtils.is_support_linkage && !MyUtils.isPhoneNumber(str_phone)){
            AlertToast.showAlert(this, getString(R.string.info_phone_rightnum));
        } else if (str_pwd.length() <= 0) {
            AlertToast.showAlert(this, getString(R.string.info_phone_input_pwd));
        } else if (str_pwd_again.length() <= 0) { 
            AlertToast.showAlert(this, getString(R.string.info_phone_input_pwd_again));
        } else if (!str_pwd.equals(str_pwd_again)) {
            AlertToast.showAlert(this, getString(R.string.info_phone_input_not_same));
        } else {
            if(ConfigUtils.is_support_linkage) {//联动账号相关
                ConfigUtils.setLinkageUserPwd(str_phone, str_pwd);
                //用户名不能超过15个字节
                try {
                    // Counts bytes, not characters, because the limit applies to the encoded name.
                    int nameUtf8Len = str_phone.getBytes("UTF-8").length;
                    if(nameUtf8Len > MAX_LINKAGE_USER_NAME_LEN){
                        AlertToast.showAlert(this, getString(R.string.common_name_too_long));
                        return;
                    }
                } catch (Exception e) {
                    Log.Activity.e("str_phone utf8 tranvers failed , name = " + str_phone + " errmsg = " + e.getMessage());
                    return;
                }
                ret = LinkageManager.getInstance().userCreate(str_phone, str_pwd);
                Log.Activity.d("userCreate--name:" + str_phone);
            } else{
                ret = CLib.ClUserSendVcode(str_phone, str_pwd, str_captcha, 1);
            }
            // Once the request is accepted, save stays unclickable until a failure event (11, 13,
            // 16 on error, 17 or 2120) makes it clickable again.
            if(ret != 0){
                CLib.showRSErro(this, ret);
            } else {
                btn_save.setClickable(false);
            }
        }
        
    }
    @Override
    public void CallbackHandler(int err_no, int obj_handle, int callback_handle) {
        super.CallbackHandler(err_no, obj_handle, callback_handle);
        // A fresh UserInfo marked as a phone user; case 16 fills it through ClUserLogin and may
        // add it to CLib.UserList.
        UserInfo user = new UserInfo();
        user.is_phone_user = true;
          switch(err_no) {
                case 2:
                case 3: {
                      // Login success: continues only when the looked-up user is a phone user,
                      // then saves it, opens the list page and records that a login has happened.
                      UserInfo userinfo = CLib.UserLookup(obj_handle);
                      if(!(user != null && userinfo != null && userinfo.is_phone_user)) break;
                      // For a v3 login, or when isPhoneUser is false, the user is also added
                      // through addAPlugV3 and the v3 phone flags are set.
                      if(is_v3_login|| !isPhoneUser){
                          userinfo.addAPlugV3(userinfo, getBaseContext());
                          ihomePref.edit().putBoolean("v3_phone_user", true).commit();
                          if(!ConfigUtils.getAirPlugIsPhoneUser()){
                              ConfigUtils.setAirPlugIsPhoneUser();
                          }
                      }
                      SQLiteUtils.update_or_insert_user(this, userinfo,true, 0);
                      UIHelper.showWujiaListPage(this,obj_handle,true);   
                      ihomePref.edit().putBoolean("not_first_login", true).commit();
                      break;
                }
                case 11: {
                    // Login failure, handled only outside linkage mode: logs out the handle and
                    // shows the reason from last_err, or a general error when the lookup finds
                    // nothing.
                    if(!ConfigUtils.is_support_linkage) {
                        CLib.ClUserLogout(obj_handle);
                        if(user != null && user.is_phone_user){
                            user = new UserInfo();
                            UserInfo userInfo = CLib.UserLookup(obj_handle);
                            if(userInfo != null) {
                                int errNo = userInfo.last_err;
                                showErrAlert(errNo);
                            }else{
                                AlertToast.showAlert(this,getString(R.string.info_login_err));
                            }
                        }
                        btn_save.setClickable(true);
                    }
                    break;
                }
                case 13: {
                    // Registration failure: shows the error and makes save clickable again so the
                    // user can retry.
                    AlertToast.showAlert(this,getString(R.string.info_login_err_register));
                    btn_save.setClickable(true);
                    break;
                }
                case 16: {
                    // Logs in with the phone and password saved by OkBtnClick; the user is added
                    // to UserList only if no user is known under its handle yet, which avoids
                    // duplicates.
                    int ret = CLib.ClUserLogin(user, str_phone,str_pwd,1);
                    if( ret != 0) {
                        CLib.showRSErro(this, ret);
                        btn_save.setClickable(true);
                    } else {
                        if(CLib.UserLookup(user.UserHandle) == null) {
                             user.username = str_phone;
                             user.password = str_pwd;
                             CLib.UserList.add(user);
                        }
                    }
                    break;
                }
                case 17:
                    // Wrong captcha: shows the message and lets the user submit again.
                    AlertToast.showAlert(this,getString(R.string.info_phone_input_rightvcode));
                    btn_save.setClickable(true);
                break;

            case 2121:// 联动：用户创建成功
                // Linkage account created: without a previous linkage user the page simply closes;
                // otherwise it logs in as the new user behind the loading overlay.
                if (oldLinkageUserName == null) {//如果原来没登录联动账号，直接结束本页面
                    AlertToast.showAlert(this, getString(R.string.linkage_user_register_success));
                    finish();
                } else {//登录新的联动账号
                    showLoginPop();
                    int loginRet = LinkageManager.getInstance().userLogin(str_phone, str_pwd);
                    // A synchronous login failure hides the overlay at once, and no deadline is
                    // set.
                    if (loginRet != 0) {
                        dismissLoginPop();
                        AlertToast.showAlert(this, getString(R.string.sys_login_err));
                    } else {
                        // Message 0 on TimeOutHandler is the login deadline. It is removed by a
                        // 2122 failure, by gotoLinkageTab or by onDestroy; otherwise it fires
                        // after 65 s.
                        TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
                    }
                }
                break;
            case 2120:// 联动：用户创建失败
                Log.Activity.e("联动用户创建失败");
                // showLinkageErrMsg returns the message it displayed; the general failure text
                // appears only when that result is empty or null.
                String errMsg = LinkageCommunityUtils.showLinkageErrMsg(this, callback_handle);
                if (TextUtils.isEmpty(errMsg)) {
                    AlertToast.showAlert(this, getString(R.string.linkage_user_register_err));
                }
                btn_save.setClickable(true);
                Log.Activity.d("err_no/callback_handle:" + callback_handle);
                break;
            case 2101:// 联动用户事件，用户信息就绪后进入联动模块
            case 2102:
            case 2123:
                // Each of these events retries navigation, because gotoLinkageTab does nothing
                // until the user info is ready.
                Log.Activity.d("event:" + err_no);
                gotoLinkageTab();
                break;
            case 2122:// 联动：用户登录失败
                Log.Activity.e("联动用户登录失败! err_no/callback_handle:" + callback_handle);
                // Login failure hides the overlay and cancels the deadline, so the timeout toast
                // does not follow this one.
                dismissLoginPop();
                TimeOutHandler.removeMessages(0);
                AlertToast.showAlert(this, getString(R.string.info_login_err));
                break;
        }
    }

    /**
     * 登录成功，进入联动模块
     */
    private void gotoLinkageTab() {

        // Makes navigation happen only once, however many ready events arrive.
        if (alreadyGoLinkageTab) {
            return;
        }

        // If the info is not ready yet, nothing happens here; a later event or the 65-second
        // deadline then decides the outcome.
        if (LinkageManager.getInstance().isUserInfoReady(str_phone)) {//用户信息准备好了，才能进入联动模块
            Log.Activity.d("联动用户登录成功!");
            alreadyGoLinkageTab = true;
            TimeOutHandler.removeMessages(0);
            dismissLoginPop();
            // ActivityManagement is asked to finish any open LinkageTabActivity before a new one
            // is shown, and then this page closes.
            ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
            UIHelper.showPage(this, LinkageTabActivity.class, new Bundle());
            finish();
        }
    }

    private void showErrAlert(int errNo) {
        // Turns codes 1 to 4 from last_err into messages; any other value shows nothing.
        switch(errNo) {
            case 1:
                AlertToast.showAlert(this,getString(R.string.info_login_wrongsn));
                break;
            case 2:
                AlertToast.showAlert(this,getString(R.string.info_login_wrongnickname));
                break;
            case 3:
                AlertToast.showAlert(this,getString(R.string.info_login_wrongnickpwd));
                break;
            case 4:
                AlertToast.showAlert(this,getString(R.string.info_login_noregister));
            default:
                break;
        }
    }
    public void onClickBk(View v) {
        // Uses the same exit path as the hardware back key.
        showExitIdenDiag();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode)
        {
            //当返回建且重复事件为0的时候
            case KeyEvent.KEYCODE_BACK:if(event.getRepeatCount() == 0)
            {
                showExitIdenDiag();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitIdenDiag() {
        // Linkage mode leaves without asking; the other mode asks for confirmation, and the null
        // cancel listener just lets the dialog close itself.
        if(ConfigUtils.is_support_linkage){
            finish();
        }else {
            DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PhoneInputCaptchaActivity.this.finish();
                    dialog.dismiss();
                }
            };
            DialogInterface.OnClickListener cancle = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(this );
            builder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
            builder.setTitle(getString(R.string.info_phone_exit_setpwd));
            builder.setPositiveButton(getString(R.string.common_ok),confirm);
            builder.setNegativeButton(getString(R.string.common_cancle),cancle);
            builder.show();
        }
    }
    /*
     * 声明页面
     */
    private void declareTextClick(){
        Intent intent = new Intent(this, PhoneAppDeclareActivity.class);
        startActivity(intent);
    }
    
    /**
     * 已有用户,去登陆界面
     */
    private void hadUserClick(){
        // Passes is_v3_login on to the login page; this page stays in the back stack beneath it.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_v3_login", is_v3_login);
        intent.setClass(this, PhoneLoginActivity.class);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    private void showLoginPop() {
        // Centered over the root layout; does nothing when the popup was never created or is
        // already showing.
        if (mPopLogin != null && !mPopLogin.isShowing()) {
            mPopLogin.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissLoginPop() {
        // Safe to call repeatedly; does nothing when the popup is absent or hidden.
        if (mPopLogin != null && mPopLogin.isShowing()) {
            mPopLogin.dismiss();
        }
    }

    /**
     * Counts down from time: each step posts 256 with the remaining seconds, sleeps one second and
     * decrements, and at zero it posts 257 once and stops itself.
     */
    public class TimeOutThread extends Thread{
        private boolean stop = false;
        private int time = 0;

        public void setStop(boolean stop) {
            this.stop = stop;
        }

        public boolean getStop() {
            return this.stop;
        }

        public void setTime(int time){
            this.time = time;
        }

        public int getTime(){
            return this.time;
        }

        /**
         * Leaves time at 0, so run posts the timeout message right away.
         */
        public TimeOutThread(){

        }

        public TimeOutThread(int time){
            this.time = time;
        }

        public void run(){
            while(!stop){
                if(time > 0){
                    try {
                        Message msg=new Message();
                        msg.what=MSGWHAT_DEADTIME;
                        msg.arg1 = time;
                        myMessageHandler.sendMessage(msg);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Restoring the interrupt flag makes every later sleep throw at once, so
                        // the remaining ticks are posted without the one-second pause.
                        Thread.currentThread().interrupt();
                    }
                    time--;
                }else{
                    Message msg=new Message();
                    msg.what=MSGWHAT_TIMEOUT;
                    myMessageHandler.sendMessage(msg);
                    stop = true;
                }
            }
        }
    }

    /**
     * Made while the activity is constructed on the main thread, so the thread's messages are
     * handled where the views may be touched.
     */
    Handler myMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case MSGWHAT_DEADTIME:
                    // Shows the remaining seconds formatted by TimeUtils, followed by the
                    // remaining-time suffix.
                    btn_resend.setText(TimeUtils.durationFormatSecond(PhoneInputCaptchaActivity.this, msg.arg1) + getString(R.string.login_captcha_remaintime));
                    break;
                case MSGWHAT_TIMEOUT:
                    // Re-enables resend and restores the normal button style that setReSendTimer
                    // replaced.
                    btn_resend.setEnabled(true);
                    AppStyleManager.setBtnClickSelectorStyle(PhoneInputCaptchaActivity.this, btn_resend);
                    btn_resend.setText(PhoneInputCaptchaActivity.this.getString(R.string.login_captcha_timeout));
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /*************
     * 超时操作
     ***********/
    private Handler TimeOutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any message here counts as the login deadline. It logs the linkage user out, hides
            // the overlay and shows a login error, but the page stays open.
            if (ConfigUtils.is_support_linkage) {
                LinkageManager.getInstance().userLogout(str_phone);
            }

            dismissLoginPop();
            AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.sys_login_err));

            return true;
        }
    });
}

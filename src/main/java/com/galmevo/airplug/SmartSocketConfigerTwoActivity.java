/*
 * Runs the device network-setup screen. The user confirms the phone's current Wi-Fi SSID and
 * enters its password, and the start button sends those credentials to a nearby device, first by
 * multicast and then through a phone hotspot. A single countdown timer drives these phases.
 * configStatus records the current phase, and the enter...Stat methods move between the
 * CONFIG_STATUS values, each checking the status it starts from. Native events reach
 * CallbackHandler: probe-list events compare LAN devices against a snapshot taken before sending,
 * and the first new supported serial is logged in with the default password. Once that device
 * reports in, the page opens its next page and finishes; failures show a stop panel with tips and
 * dialogs offering other modes.
 */
package com.galmevo.airplug;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.DrawRingView;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.rf.hutlon.view.GuideAddDevHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 设备配网界面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SmartSocketConfigerTwoActivity extends BaseActivity {

    private static final boolean DEBUG_CONFIG = false;
    private static final boolean IS_SPPORT_DIAGNOSIS_FUNC = false;

    /**
     * Codes returned by getCurrentWifiAuthType, chosen from the capability string of the current
     * network.
     */
    private static final int    WIFI_AUTH_MODE_NO_PASS = 0;
    private static final int    WIFI_AUTH_MODE_WEP = 1;
    private static final int    WIFI_AUTH_MODE_WPA = 2;
    private static final int    WIFI_AUTH_MODE_WPA2 = 3;

    /**
     * Error codes passed to enterStopStat; each non-zero value decides which centered toast, if
     * any, appears before the stop panel is shown.
     */
    private static final int    CONFIG_NO_ERR = 0;
    private static final int    CONFIG_ERR_LONGI_FAIL = -1;
    private static final int    CONFIG_ERR_NOT_FOUND = -2;
    private static final int    CONFIG_ERR_TIME_OVER = -3;

    /**
     * Values held in configStatus. Normal path: IDLE, then WORKING_MUT, then WORKING_AP at the
     * timer's 80-second mark, then WORKING_WAITING at 20 seconds, then FOUND and LOGIN once a new
     * serial is seen. AP_RESPONSE is entered from the hotspot-response event, and STOP is set by
     * enterStopStat.
     */
    private static final int    CONFIG_STATUS_IDLE = 0;
    private static final int    CONFIG_STATUS_STOP = 1;
    private static final int    CONFIG_STATUS_FOUND = 2;
    private static final int    CONFIG_STATUS_AP_RESPONSE = 3;
    private static final int    CONFIG_STATUS_WORKING_MUT = 4;
    private static final int    CONFIG_STATUS_WORKING_AP = 5;
    private static final int    CONFIG_STATUS_WORKING_WAITING = 6;
    private static final int    CONFIG_STATUS_LOGIN = 7;

    /**
     * Length in ms of the timer built by startApTimer: 120 s, ticking every SF_COUNT_SPACE ms.
     */
    private final int CONFIG_COUNT_TIME = 120000;

    /**
     * setLanDev uses the same 240 as a literal upper bound for a device's sm_success_time.
     */
    private static final int MAX_SEARCH_TIMER = 240; // 设置最大的配置时间

    private final int CONFIG_AP_LAST_TIME = 40;

    /**
     * Total countdown in ms for initTimer: 240 * 1000 = 240000.
     */
    private static final int SF_COUNT_DOWN = MAX_SEARCH_TIMER * 1000;

    private static final int SF_COUNT_SPACE = 1000; // ms
    /**
     * Passed to the multicast send call, and also fixes the second at which the timer leaves
     * multicast for hotspot mode.
     */
    private static final int SF_COUNT_CONFIG = 160; // 发送数据包的次数
    /**
     * Remaining-seconds mark at which the main timer stops sending, restores Wi-Fi and enters the
     * waiting phase.
     */
    private static final int SF_POINT_END_AP_CONFIG = 20;
    /**
     * Remaining-seconds mark for the switch from multicast to hotspot: 240000 / 1000 - 160 = 80,
     * so multicast covers the first 160 one-second ticks.
     */
    private static final int SF_POINT_END_MULT_CONFIG = SF_COUNT_DOWN/SF_COUNT_SPACE - SF_COUNT_CONFIG;

    /**
     * Controls the phone's Wi-Fi and hotspot; created in onCreate before any other method uses it.
     */
    private WifiConnect wifiConnect;

    /**
     * The one countdown that drives every phase. initTimer creates it, enterIdleStat and
     * enterStopStat cancel it, and finish cancels it and sets it to null.
     */
    private CountDownTimer cDownTimer;
    /**
     * Result of the last phone-user add call in loginDevice; cleared by finishPage.
     */
    private OperResult opret;
    /**
     * Latest probe list, re-read on every 901 event in CallbackHandler.
     */
    private LanDevInfo[] lan_dev;
    /**
     * Baseline probe list. Serials found here count as already known, so only devices missing from
     * it can be taken as the newly configured one.
     */
    private LanDevInfo[] base_dev;

    /**
     * Read and changed only on the UI paths of this class; many transitions check it before acting
     * and log the status when it does not fit.
     */
    private int configStatus = CONFIG_STATUS_IDLE;

    private TextView etSsid;
    private EditText etPwd;

    private DrawRingView drvWave;
    private View viewSpace;
    private View rlWaveView;
    private View rlConfigFail;
    private TextView tvFailWhy;
    private Button btnBegin;

    /**
     * Taken from the launching intent's user_handle extra, 0 if absent, and used by the phone-user
     * add call.
     */
    private int     user_handle;
    /**
     * Serial reported on the hotspot-response path; 0 lets enterLanDevFoundStat accept any new
     * serial.
     */
    private long apDevSn = 0;
    /**
     * Serial of the device being logged in. 0 means none, and the event handlers skip their work
     * while it is 0.
     */
    private long newDevSn = 0;
    private String ssid;
    private String pwd;
    /**
     * Device types returned for the type id chosen on the diagnosis page.
     */
    private List<WuDev> supportConfigDevs;
    /**
     * Guide overlay pointing at the password field and start button. onStop dismisses it and sets
     * it to null, which cancels a pending delayed show.
     */
    private GuideAddDevHelper guideAddDevHelper = null;

    /**
     * Password used to log into or re-add a newly configured device.
     */
    public static final String DEFAULT_PASSWORD="123456";

    /**
     * Hotspot name and key that startAp broadcasts in hotspot mode.
     */
    private final static String DEFAULT_PHONE_SSID="ap_config";
    private final static String DEFAULT_PHONE_PASSWORD="smartconfig";
    private InputMethodManager inputMMgr = null;

    /**
     * Used by the debug menu action to save and send the configuration log.
     */
    private DebugHandler debugHandler;

    /**
     * 获取当前的SSID
     */
    public void onClickSSID() {
        // The SSID is read only while Wi-Fi is enabled; a null result or the literal "NULL" leaves
        // the field as it was.
        if (wifiConnect.checkState() == WifiManager.WIFI_STATE_ENABLED) {
            ssid = wifiConnect.getSSID();
            if (ssid != null && !ssid.equals("NULL")) {
                etSsid.setText(ssid);
            }
        }
    }

    /**
     * 点击开始按钮后，准备开始执行发包操作; prepareConfig()
     */
    public void configOnclick(View v) {
        // The View argument is not read; the listener goes straight onto btnBegin. A press
        // validates input, which also disables the inputs, and then leads to one of three
        // outcomes: a 5 GHz notice, an empty-password confirmation, or multicast sending.
        btnBegin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (prepareConfig()) {
                    // isIn5GFreq checks the ssid that prepareConfig just refreshed; enterIdleStat
                    // then re-enables the inputs that prepareConfig disabled.
                    if (wifiConnect.isIn5GFreq(ssid)) {
                        showConfirWifiStatuDialog(); //不支持5G的WIFI
                        enterIdleStat();
                    } else {
                        if (pwd == null || pwd.isEmpty()) {
                            // An empty password is used only after the user confirms it in the
                            // dialog.
                            showNullWifiPwdConfirDialog();
                        } else {
                            enterMultiStat();
                        }
                    }
                }
            }

        });
    }

    /**
     * 初始配置时，判断WIFI的状态，并对布局中的控件进行初始化，
     */
    private boolean prepareConfig() {
        // Returns true only when Wi-Fi is enabled and a non-empty SSID is found. The keyboard is
        // hidden first in every case.
        boolean result=false;
        hideSoftware();
        if (wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED) {
            AlertToast.showAlert(this, getString(R.string.check_wifi));
        } else {
            refreshWifiSSID();
            pwd = etPwd.getText().toString();
            // The probe list is captured before sending, so devices already on the LAN are
            // excluded later by DeviceExist.
            base_dev = CLib.ClGetProbeList();
            if (ssid == null || ssid.length() == 0) {
                AlertToast.showAlert(this,
                        getString(R.string.check_wifi));
            } else {
                // The inputs stay disabled until enterIdleStat calls setClickable(true).
                setClickable(false);
                result=true;
            }
        }
        return result;
    }

    /**
     * 对所要输入的内容进行监听，并进行数据的过滤
     */
    private void setEditListener(EditText eText) {
        eText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spacer view is shown on a tap only in the idle phase; hideSoftware, a touch
                // on the wave area and the back key hide it again.
                if (configStatus == CONFIG_STATUS_IDLE) {
                    viewSpace.setVisibility(View.VISIBLE);
                }
            }
        });
        eText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                // Scans from the end so that removing a character never shifts a position not yet
                // visited. Example: for "ab\n" the loop checks index 2, removes the newline and
                // hides the keyboard, then checks indexes 1 and 0. Every newline, typed or pasted,
                // is removed.
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n")) {
                        s.replace(i - 1, i, "");
                        hideSoftware();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_socket_configer_two);

        AppStyleManager.setEditTextStyle(this, etPwd);
        drvWave.setRingColor(AppStyleManager.getStyleRGBColor(this));
        // The ring view is drawn with no hardware or software layer on API 11 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            drvWave.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        wifiConnect = new WifiConnect(getApplicationContext());

        // With Wi-Fi off the screen closes at once and initDataAndView never runs, so the timer
        // stays null; finish checks it for null for this case.
        if (wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED) {
            AlertToast.showAlert(this, getString(R.string.check_wifi));
            finish();
        } else {
            initDataAndView();
            setCancelSoftwareListener();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guide check runs on every start, only when the configuration flag enables it.
        if (ConfigUtils.is_support_add_guide) {
            showHtlGuide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the field makes the delayed guide runnable see a different helper and return
        // without showing anything.
        if (guideAddDevHelper != null) {
            guideAddDevHelper.dismiss();
            guideAddDevHelper = null;
        }
    }

    private void showHtlGuide() {

        guideAddDevHelper = new GuideAddDevHelper(SmartSocketConfigerTwoActivity.this, 1);
        // The overlay is prepared only when getGuideShowStatu returns false; the keyboard is
        // hidden first whenever a focused window exists.
        if (!guideAddDevHelper.getGuideShowStatu()) {
            if ((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
                InputMethodManager immManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                immManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // The helper is captured so the delayed run can detect that onStop cleared the field
            // or a later onStart replaced it.
            final GuideAddDevHelper helper = guideAddDevHelper;
            // Measuring waits 500 ms; getLocationOnScreen gives screen coordinates, which become
            // the guide's two tap points.
            etPwd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (guideAddDevHelper != helper) {
                        return;
                    }
                    guideAddDevHelper.createAndInitGuideView();
                    //计算密码输入框的点击位置 (前1/4的宽度处)
                    int[] location = new int[2];
                    etPwd.getLocationOnScreen(location);
                    // Example: a field at x=40 with width 400 gives x = 40 + 400/4 = 140; y is the
                    // field's vertical middle.
                    int realWidth = location[0] + etPwd.getWidth() / 4;
                    Point point1 = new Point(realWidth, location[1] + etPwd.getHeight() / 2);
                    Log.Activity.i("location[0] = " + location[0] + ",location[1] = " + location[1] + ",point1 = " + point1.toString());

                    //计算开始按钮的点击位置
                    btnBegin.getLocationOnScreen(location);
                    // Horizontal centre of the button, three fifths of the way down it: a
                    // 100-px-tall button at y=900 gives y = 900 + 60 = 960.
                    Point point2 = new Point(
                            location[0] + btnBegin.getWidth() / 2,
                            location[1] + btnBegin.getHeight() * 3 / 5);
                    Log.Activity.i("location[0] = " + location[0] + ",location[1] = " + location[1] + ",point2 = " + point2.toString());

                    guideAddDevHelper.setPosition(point1, point2);
                    // When the guide ends, the field is cleared and the password box gets focus
                    // with a forced keyboard. This is posted so it runs after the current UI work.
                    guideAddDevHelper.show(new Runnable() {
                        @Override
                        public void run() {

                            guideAddDevHelper = null;
                            etPwd.post(new Runnable() {
                                @Override
                                public void run() {

                                    etPwd.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(etPwd, InputMethodManager.SHOW_FORCED);
                                    Log.Activity.e("open the inputMethod .....");
                                }
                            });
                            Log.Activity.e("click the input password....");
                        }
                    });
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds one menu entry whose label is also the key matched in the click handler. Choosing it
     * writes the debug buffer to its file and opens a send chooser for that file.
     */
    private void initMoreMenu() {
        List<MoreMenuData> data = new ArrayList<MoreMenuData>();
        MoreMenuData MenuData;

        MenuData = new MoreMenuData(R.drawable.air_plug_menu_about, "SendConfigDebugInfo"); // 发送配置信息
        data.add(MenuData);

        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                if (item.equals("SendConfigDebugInfo")) {
                    debugHandler.saveDebugInfo();
                    sendDebugTxt(debugHandler.CONFIG_DEBUG_FILE_PATH);
                }
            }
        });

    }
    @Override
    protected void initSubView() {
        // Binds the views that the rest of the class uses; the SSID view is routed to
        // baseViewOnClickListerCallBack, so a tap re-reads the SSID.
        super.initSubView();
        etSsid = (TextView) findViewById(R.id.smart_socket_configer_wifiname);
        etPwd = (EditText) findViewById(R.id.smart_socket_configer_wifipwd);
        rlWaveView = findViewById(R.id.smart_socket_configer_wave);
        rlConfigFail = findViewById(R.id.smart_socket_configer_fail);
        tvFailWhy = (TextView) findViewById(R.id.configer_fail_why);
        btnBegin = (Button) findViewById(R.id.smart_socket_configer_begin);
        drvWave = (DrawRingView) findViewById(R.id.smart_socket_configer_ring_img);
        viewSpace = findViewById(R.id.rl_space_);

        ImageView img_config_start = (ImageView) this.findViewById(R.id.img_config_start);
        img_config_start.setColorFilter(main_color);

        setSubViewOnClickListener(etSsid);

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int rs_id = v.getId();
        switch (rs_id) {
            case R.id.smart_socket_configer_wifiname:// 点击刷新当前WIFI名称
                onClickSSID();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化控件和定时器
     */
    private void initDataAndView() {
        // Order matters below: initTimer must run before enterIdleStat, which cancels cDownTimer.
        setTitle(getString(R.string.connect_socket));
        setNetworkEffect(false);
        setTitleVisibility(true);

        // Keeps the screen on while this page is shown.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        user_handle = getIntent().getIntExtra("user_handle", 0);
        configOnclick(btnBegin);
        ssid = wifiConnect.getSSID();
        // A null or "NULL" SSID closes the page after a toast, before any timer or listener is set
        // up.
        if (ssid == null || ssid.equals("NULL")) {
            AlertToast.showAlert(this, getString(R.string.check_wifi));
            finishPage();
        } else {
            etSsid.setText(ssid);
            initTimer();
            initFailConfigPrompt();
            setEditListener(etPwd);
            initEditInputType(etPwd);

            // The keyboard is opened for the password field after a 500 ms delay.
            ViewUtils.tryShowSoftInput(etPwd, 500);
            enterIdleStat();
        }
    }

    /**
     * 网络状态改变后调用此方法
     */
    @Override
    protected void CallbackNetChange(int netState) {
        // Restarts device probing when netState is 1 during the waiting phase, which starts after
        // startWifi has restored the phone's Wi-Fi; in other phases the change is ignored.
        if (netState == 1 && configStatus==CONFIG_STATUS_WORKING_WAITING) {
            CLib.ClStartProbeDevices();
        }
    }

    private void initTimer() {
        // Each tick turns the remaining time into whole seconds, truncating. Transitions use exact
        // equality, so they run only on the tick that reports exactly 80 or exactly 20. Both run
        // before the button label shows the same count.
        cDownTimer = new CountDownTimer(SF_COUNT_DOWN, SF_COUNT_SPACE) {
            @Override
            public void onTick(long millisUntilFinished) {
                int t = (int) (millisUntilFinished / 1000);
                if (t == SF_POINT_END_MULT_CONFIG) {
                    // At 80 s the phase moves from multicast to hotspot; the WORKING_MUT branch of
                    // enterPhoneAPModeStat keeps the running timer and animation.
                    enterPhoneAPModeStat();
                } else if (t == SF_POINT_END_AP_CONFIG) {
                    // At 20 s sending stops, the hotspot closes and Wi-Fi is restored, and the
                    // page waits for the device to appear on the LAN. enterWaitStat changes the
                    // status only from a sending phase.
                    stopConfig(configStatus);
                    startWifi();
                    enterWaitStat();
                }
                btnBegin.setText(String.valueOf(t));
            }

            @Override
            public void onFinish() {
                btnBegin.setText(getString(R.string.config_begin));
                // If configStatus is still WORKING_MUT at the end, the page returns to idle and
                // offers the mode-change dialog; every other phase ends through enterStopStat with
                // the timeout code.
                if (configStatus == CONFIG_STATUS_WORKING_MUT) {
                    stopConfig(configStatus);
                    enterIdleStat();
                    showModeChangeDialog();
                } else {
                    enterStopStat(CONFIG_ERR_TIME_OVER);
                }
            }
        };
    }

    private void startApTimer() {
        // A 120 s variant that checks only the 80 s mark, so it has no 20 s stop-and-wait step.
        // The switch to hotspot mode comes roughly 40 s after start.
        cDownTimer = new CountDownTimer(CONFIG_COUNT_TIME, SF_COUNT_SPACE) {
            @Override
            public void onTick(long millisUntilFinished) {

                int t = (int) (millisUntilFinished / 1000);
                if (t == SF_POINT_END_MULT_CONFIG) {
                    enterPhoneAPModeStat();
                }
                btnBegin.setText(String.valueOf(t));
            }

            @Override
            public void onFinish() {

                btnBegin.setText(getString(R.string.config_begin));
                if (configStatus == CONFIG_STATUS_WORKING_MUT) {
                    stopConfig(configStatus);
                    enterIdleStat();
                    showModeChangeDialog();
                } else {
                    enterStopStat(CONFIG_ERR_TIME_OVER);
                }

            }
        };
    }

    /**
     * 初始化配置失败后的提示信息，并对其进行监听
     */
    private void initFailConfigPrompt() {
        // Tapping the failure reason opens the tips dialog. Its OK button re-reads the SSID and
        // returns the page to idle, which hides the failure panel again.
        tvFailWhy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getLayout(R.layout.pop_tips);
                final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerTwoActivity.this);

                // The dialog height is four 56-dp rows converted to pixels; most dialogs in this
                // class use the same height.
                int height = ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56)*4;
                cDialog.setDialogRealHeight(height);
                cDialog.setTitle(getString(R.string.configer_fail_why));
                cDialog.setContentView(view);
                cDialog.setCanceledOnTouchOutside(true);
                cDialog.setPositiveButton(getString(R.string.positive_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cDialog.dismiss();
                        refreshWifiSSID();
                        enterIdleStat();
                    }
                });
                cDialog.show();
            }
        });
    }

    /**
     * WIFI密码为空时，弹出确认对话框
     */
    private void showNullWifiPwdConfirDialog() {
        // Shows the current SSID in the tip layout, so the prompt names the network that would be
        // set up without a password.
        View view = getLayout(R.layout.pop_tips_nopwd);
        TextView txt_ssid = (TextView) view.findViewById(R.id.txt_nopwd_tip1);
        txt_ssid.setText(ssid);

        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);

        int height = ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56)*4;
        cDialog.setDialogRealHeight(height);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setContentView(view);

        cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prepareConfig runs again because the enterIdleStat call below re-enabled the
                // inputs; multicast starts only when it succeeds. The dialog is dismissed either
                // way.
                if (prepareConfig()) {
                    enterMultiStat();
                }
                cDialog.dismiss();
            }
        });

        cDialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterIdleStat();
                        cDialog.dismiss();
                    }
                });
        cDialog.show();
        // The page returns to idle while the dialog is still open, so dismissing the dialog by
        // touching outside leaves the inputs usable.
        enterIdleStat();
    }

    /**
     * 当前WIFI处于5G频段时的提示对话框
     */
    private void showConfirWifiStatuDialog() {
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setMsgHeight();
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMsg(getString(R.string.smart_config_mode_remind));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setPositiveButton(getString(R.string.positive_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                enterIdleStat();
            }
        });
        cDialog.show();
        // As with the other prompts, the page returns to idle as soon as the dialog is shown.
        enterIdleStat();
    }

    /**
     * 弹出一个AP配置方式的对话框
     */
    private void showApConfigDialog(){
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        int height = ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56)*4;
        cDialog.setDialogRealHeight(height);
        cDialog.setMsgHeight();
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_ap_title));
        cDialog.setMsg(getString(R.string.smart_config_mode_ap_msg));

        cDialog.setCanceledOnTouchOutside(true);
        // Because enterIdleStat runs after show, configStatus is IDLE when this is pressed.
        // enterPhoneAPModeStat therefore takes its idle branch and starts the timer and animation
        // itself. If prepareConfig fails, the dialog stays open.
        cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prepareConfig()) {
                    cDialog.dismiss();
                    enterPhoneAPModeStat();
                }
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cDialog.dismiss();
                        enterIdleStat();
                    }
                });

        cDialog.show();
        enterIdleStat();
    }

    /**
     * 配置诊断对话框
     */
    private void showConfigDiagnosisPageDialog(){
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        int height = ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56)*4;
        cDialog.setDialogRealHeight(height);
        cDialog.setMsgHeight();
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change_msg_title));
        cDialog.setMsg(getString(R.string.config_diagnosis_msg));
        cDialog.setCanceledOnTouchOutside(true);
        // Passes the SSID and password to the diagnosis page; its result comes back in
        // onActivityResult under request code 4097.
        cDialog.setPositiveButton(getString(R.string.config_diagnosis_at_once), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                Bundle extra = new Bundle();
                extra.putString("ssid", ssid);
                extra.putString("password", pwd);
                Intent intent = new Intent();
                intent.setClass(SmartSocketConfigerTwoActivity.this, SmartConfigDiagnosisActivity.class);
                intent.putExtras(extra);
                startActivityForResult(intent, 4097);
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cDialog.dismiss();
                    }
                });

        cDialog.show();
        enterIdleStat();
    }


    /**
     * 当一键配置失败时，通过此方法进行提示
     */
    private void showModeChangeDialog(){
        // Reuses the pop_tips layout, replacing its title and first two tips and hiding the third
        // tip block.
        View view = getLayout(R.layout.pop_tips);
        View view_lin_tips_3 = view.findViewById(R.id.lin_tips_3);
        TextView txt_tips_title = (TextView) view.findViewById(R.id.txt_tip_title);
        TextView txt_tips1 = (TextView) view.findViewById(R.id.txt_tip1);
        TextView txt_tips2 = (TextView) view.findViewById(R.id.txt_tip2);

        txt_tips_title.setText(getString(R.string.smart_config_mode_change_msg_title));
        txt_tips1.setText(getString(R.string.smart_config_mode_change_msg1));
        txt_tips2.setText(getString(R.string.smart_config_mode_change_msg2));

        view_lin_tips_3.setVisibility(View.GONE);

        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);

        int height = ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56)*4;
        cDialog.setDialogRealHeight(height);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change_msg_title));

        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setContentView(view);
        // Continues only when prepareConfig succeeds; the next step is the hotspot-mode dialog,
        // not sending.
        cDialog.setPositiveButton(getString(R.string.smart_config_mode_change_positive), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prepareConfig()) {
                    cDialog.dismiss();
                    showApConfigDialog();
                }
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cDialog.dismiss();
                        enterIdleStat();
                    }
                });
        cDialog.show();
        enterIdleStat();
    }

    /**
     * 当WIFI处于连接状态时，就将ssid替换成当前的链接后的提醒
     */
    private void refreshWifiSSID(){
        if (wifiConnect.checkState() == WifiManager.WIFI_STATE_ENABLED) {
            ssid = wifiConnect.getSSID();
            if(ssid!=null&&!ssid.equals("NULL")){
                etSsid.setText(ssid);
            }
        }
    }


    /**
     * Adds a watcher that strips newlines and hides the keyboard, scanning from the end as in
     * setEditListener.
     */
    private void initEditInputType(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void afterTextChanged(Editable s) {
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n")) {
                        s.replace(i - 1, i, "");
                        hideSoftware();
                    }
                }
            }
        });
    }

    /**
     * 开启AP，并保存当前WIFI的原信息
     */
    private void startAp() {
        // The current network configuration is saved only while Wi-Fi is on; the hotspot then
        // starts with the fixed name and key.
        if (wifiConnect.isWifiEnabled()) {
            wifiConnect.saveCurwificonfig();
        }
        wifiConnect.stratWifiAp(DEFAULT_PHONE_SSID, DEFAULT_PHONE_PASSWORD);
    }

    /**
     * 开启WIFI,并将配网的AP关闭
     */
    private void startWifi() {
        // Closes the hotspot first, then turns Wi-Fi back on only if it is off.
        wifiConnect.closeWifiAp();
        if (!wifiConnect.isWifiEnabled()) {
            wifiConnect.openWifi();
        }
    }


    /**
     * 获取当前的WIFI加密方式
     */
    private int getCurrentWifiAuthType() {
        // WPA2 is tested before WPA because any string containing "WPA2" also contains "WPA".
        // Example: "[WPA2-PSK-CCMP]" gives WPA2 and "[WEP]" gives WEP; null or no match counts as
        // no password.
        String capabilities = wifiConnect.getCurwifiConfigInfo(ssid);
        if (capabilities != null) {
            if (capabilities.contains("WPA2")) {
                return WIFI_AUTH_MODE_WPA2;
            } else if (capabilities.contains("WPA")) {
                return WIFI_AUTH_MODE_WPA;
            } else if (capabilities.contains("WEP")) {
                return WIFI_AUTH_MODE_WEP;
            }
        }
        return WIFI_AUTH_MODE_NO_PASS;
    }


    /**
     * 进入空闲状态
     */
    private void enterIdleStat() {
        // Resets the page to its start state: wave visible, failure panel hidden, button label
        // restored, animation and timer stopped, inputs enabled and the password field focused.
        // cDownTimer must not be null here.
        rlWaveView.setVisibility(View.VISIBLE);
        rlConfigFail.setVisibility(View.GONE);
        btnBegin.setText(getString(R.string.config_begin));
        cancalWaveAnimation();
        cDownTimer.cancel();
        setClickable(true);
        etPwd.setFocusableInTouchMode(true);
        etPwd.requestFocus();
        configStatus = CONFIG_STATUS_IDLE;
    }

    /**
     * 等待配网
     */
    private void enterWaitStat(){
        // Only the two sending phases can move to waiting; any other status is logged and left
        // unchanged.
        if (configStatus == CONFIG_STATUS_WORKING_AP || configStatus == CONFIG_STATUS_WORKING_MUT) {
            configStatus = CONFIG_STATUS_WORKING_WAITING;
        } else {
            Log.CLib.e("一键配置状态错误 "+configStatus);
        }
    }

    /**
     * 切换到AP一键配置状态
     */
    private void enterPhoneAPModeStat() {
        // From multicast, the timer and animation are already running, so the method only re-reads
        // the baseline, starts the hotspot and switches sending. From idle it runs the same steps
        // and starts the timer and animation only if startConfig succeeded.
        if (configStatus == CONFIG_STATUS_WORKING_MUT) {
            // Re-reading the baseline here makes devices that appeared during multicast count as
            // known in the hotspot and waiting phases.
            base_dev = CLib.ClGetProbeList();
            startAp();
            startConfig(CONFIG_STATUS_WORKING_AP);
        } else if (configStatus == CONFIG_STATUS_IDLE) {
            base_dev = CLib.ClGetProbeList();
            startAp();
            startConfig(CONFIG_STATUS_WORKING_AP);
            if (configStatus == CONFIG_STATUS_WORKING_AP) {
                showWaveAnimation();
                cDownTimer.start();
            }
        } else {
            Log.CLib.e("一键配置状态错误 "+configStatus);
        }
    }

    /**
     * 切换到组播一键配置状态
     */
    private void enterMultiStat() {
        // From hotspot mode, the hotspot stops and Wi-Fi is restored before multicast restarts. A
        // second call during multicast does nothing. From idle, the timer and animation start
        // before sending. Any other status is logged and ignored.
        if (configStatus == CONFIG_STATUS_WORKING_AP) {
            stopConfig(configStatus);
            startWifi();
        } else if (configStatus == CONFIG_STATUS_WORKING_MUT) {
            return;
        } else if (configStatus != CONFIG_STATUS_IDLE) {
            Log.CLib.e("一键配置状态错误 "+configStatus);
            return;
        } else {
            cDownTimer.start();
            showWaveAnimation();
        }
        startConfig(CONFIG_STATUS_WORKING_MUT);
    }

    @Deprecated
    private void enterLanDeviceProbeStat() {
        // Records the serial the native library reports for the hotspot response, stops sending,
        // restores Wi-Fi and marks the response phase; enterLanDevFoundStat then accepts only that
        // serial.
        if (configStatus == CONFIG_STATUS_WORKING_AP) {
            apDevSn = CLib.ClGetApSmartConfigDestSn();
            stopConfig(configStatus);
            startWifi();

            configStatus = CONFIG_STATUS_AP_RESPONSE;
        } else {
            Log.CLib.e("一键配置状态错误 "+configStatus);
        }
    }

    private boolean enterLanDevFoundStat(long sn) {
        boolean result=false;
        // Accepts a serial only in the response, multicast or waiting phases. A zero serial is
        // refused, and when apDevSn is set only a matching serial passes. Example: apDevSn 0 with
        // sn 1234 is accepted; apDevSn 1234 with sn 5678 is refused.
        if (configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_WORKING_MUT || configStatus==CONFIG_STATUS_WORKING_WAITING) {
            if (sn != 0 && (apDevSn == 0 || apDevSn == sn)) {
                newDevSn = sn;
                configStatus = CONFIG_STATUS_FOUND;
                // The status was set to FOUND just before, so the check in enterLoginModeStat
                // always passes on this path.
                enterLoginModeStat();
                result = true;
            }
        } else {
            Log.CLib.e("一键配置状态错误 "+configStatus);
        }
        return result;
    }

    private void enterLoginModeStat() {
        if (configStatus == CONFIG_STATUS_FOUND || configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_WORKING_WAITING) {
            // The login request only starts the add; its outcome arrives later as events handled
            // in CallbackHandler.
            loginDevice(newDevSn);
            configStatus = CONFIG_STATUS_LOGIN;
        } else {
            Log.CLib.e("一键配置状态错误 "+configStatus);
        }
    }

    private void enterStopStat(int error) {
        // A timeout shows a toast only when a device had already answered or login had begun; the
        // not-found and login-failed codes always show one.
        if (error != CONFIG_NO_ERR) {
            if (error == CONFIG_ERR_NOT_FOUND) {
                AlertToast.showAlertCenter(this, getString(R.string.config_fail));
            } else if (error == CONFIG_ERR_LONGI_FAIL) {
                AlertToast.showAlertCenter(this, getString(R.string.smart_config_found_dev));
            } else {
                if (configStatus == CONFIG_STATUS_AP_RESPONSE
                        || configStatus == CONFIG_STATUS_LOGIN) {
                    AlertToast.showAlertCenter(this, getString(R.string.smart_config_found_dev));
                }
            }
        }
        // Cleanup runs for every code and uses the phase current before STOP is set. Wi-Fi is
        // restored only from the hotspot or waiting phases.
        stopConfig(configStatus);
        cDownTimer.cancel();
        newDevSn = 0;
        cancalWaveAnimation();
        rlWaveView.setVisibility(View.GONE);
        rlConfigFail.setVisibility(View.VISIBLE);
        if (configStatus == CONFIG_STATUS_WORKING_AP||configStatus == CONFIG_STATUS_WORKING_WAITING) {
            startWifi();
        }
        configStatus = CONFIG_STATUS_STOP;
    }

    /**
     * 开始下发配网
     * @param stat   //控制其通信方式：一种是组播的方式，一种是手机热点的方式
     */
    private void startConfig(int stat) {
        // ret starts at -1, so a missing or empty raw SSID counts as failure. configStatus becomes
        // stat only on success; on failure enterStopStat runs with the previous status.
        int ret = -1;
        if (stat == CONFIG_STATUS_WORKING_AP) {
            ret = CLib.ClSmartMbroadcastConfigStartHotspot(ssid, pwd);
        } else if (stat == CONFIG_STATUS_WORKING_MUT) {
            byte[] rawssid = wifiConnect.getOctetSSid();
            if (rawssid != null && rawssid.length > 0) {
                // Multicast sending uses the raw SSID bytes, the password and the count of 160
                // sends.
                ret = LanDevInfo.startAirKissConfigRawV3(rawssid, pwd, SF_COUNT_CONFIG);
            }
        }
        if (ret != 0) {
            enterStopStat(CONFIG_ERR_NOT_FOUND);
        } else {
            configStatus = stat;
        }
    }

    /**
     * 当配网结束时，关闭掉配网操作
     */
    private void stopConfig(int stat) {
        // The stat argument is not read; every call asks the native library to stop whatever
        // configuration is running.
        CLib.ClStopSmartConfig();
    }

    /**
     * 对发现的设备进行登录操作
     */
    private void loginDevice(long dev_sn) {
        Log.Activity.d("scan dev sn = " + dev_sn);
        // Phone users add the device through CLib with the serial as its name. Other users go
        // through UserManager, which uses the linkage variant when that flag is set. The result
        // arrives later through CallbackHandler.
        if (isPhoneUser) {
            opret = CLib.ClUserAddDev(user_handle, String.valueOf(dev_sn), DEFAULT_PASSWORD);
            if (opret == null) {
                Log.Activity.e("Phone add config device error!");
            }
        } else {
            if (ConfigUtils.is_support_linkage) {
                UserManager.sharedUserManager().linkageConfigAddUser(dev_sn + "", DEFAULT_PASSWORD);
            } else {
                UserManager.sharedUserManager().addUser(String.valueOf(dev_sn), DEFAULT_PASSWORD);
            }
        }
    }


    /**
     * 判断当前的设备信息是否已经在应用列表中,如果存在就直接跳转到列表中。
     *
     * @param dev 要判断的对象
     * @return 如果已经添加，同时页面也进行了跳转。那么就返回true，否则返回false
     */
    private boolean isDevExistAndPageChanged(DevInfo dev,boolean needReLogin) {
        // Returns true when the page was left. An online device of a supported type opens its next
        // page; an online device of another type only finishes this page. An offline device with
        // last_err 3 is logged in again with the default password when needReLogin is set, and
        // false is returned. Null and all other cases return false.
        boolean result = true;
        boolean isToList = false;
        if (dev == null) {
            isToList = false;
        } else if (dev.is_online) {
            Config config = Config.getInstance(this);
            if (config.isAppSupportDevice(dev.sub_type, dev.ext_type)) {
                AlertToast.showAlertCenter(this, getString(R.string.finish_config));
                // gotoNextPage runs before finishPage because finishPage clears newDevSn, which
                // gotoNextPage reads.
                gotoNextPage(dev);
                finishPage();
                return result; // 直接返回
            }
            isToList = true;
        } else if (dev.last_err == 3 && needReLogin) {
            if (isPhoneUser) {
                CLib.ClUserModifyLogin(dev.handle, DEFAULT_PASSWORD, 1);
            } else {
                if (ConfigUtils.is_support_linkage) {
                    UserManager.sharedUserManager().linkageConfigAddUser(String.valueOf(dev.sn), DEFAULT_PASSWORD);
                } else {
                    UserManager.sharedUserManager().addUser(String.valueOf(dev.sn), DEFAULT_PASSWORD);
                }
            }
        }
        if (isToList) {
            AlertToast.showAlertCenter(this, getString(R.string.finish_config));
            finishPage();
        }
        result = isToList;
        return result;
    }


    /**
     * 根据sn获取设备信息
     */
    private DevInfo getDevInfo(long sn) {
        // Phone users look the serial up directly; other users find the account for the serial and
        // use its master device. Returns null when neither finds one.
        DevInfo dev = null;
        if (isPhoneUser) {
            dev = CLib.DevLookup(sn);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserBySn(sn);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        return dev;
    }

    /**
     * 点击空白处，软键盘消失
     */
    private void setCancelSoftwareListener() {
        // ACTION_DOWN is consumed only when a window holds focus, after the keyboard and spacer
        // are hidden. Returning false on a DOWN means Android sends no more events of that gesture
        // to this listener. ACTION_UP calls performClick and lets the event pass on.
        rlWaveView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if ((getCurrentFocus() != null)
                            && (getCurrentFocus().getWindowToken() != null)) {
                        InputMethodManager immManager = (InputMethodManager) SmartSocketConfigerTwoActivity.this
                                .getSystemService(INPUT_METHOD_SERVICE);
                        immManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        viewSpace.setVisibility(View.GONE);
                    } else {
                        result = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                    result = false;
                } else {
                    result = false;
                }
                return result;
            }
        });
    }


    /**
     * 开启波纹动画
     */
    private void showWaveAnimation() {
        drvWave.startAnim();
    }

    private void cancalWaveAnimation() {
        drvWave.stopAnim();
    }

    /**
     * 设置控件的可点击
     */
    private void setClickable(boolean canClick) {
        // The password field also loses focusability, so it cannot take focus while sending;
        // enterIdleStat restores focusable-in-touch-mode and focus.
        btnBegin.setClickable(canClick);
        etSsid.setEnabled(canClick);
        etPwd.setEnabled(canClick);
        etPwd.setFocusable(canClick);
    }


    /**
     * Clears the add result and the pending serial before finish, so later events see newDevSn as
     * 0 and skip their work.
     */
    private void finishPage() {
        opret = null;
        newDevSn = 0;
        finish();
    }

    /**
     * 从探测到的局域网设备中查找新配置的设备
     */
    private void setLanDev() {
        // Returns at once for a null or empty probe list.
        if (lan_dev == null || lan_dev.length <= 0) {
            return;
        }
            for (int i = 0; i < lan_dev.length; i++) {
                // Skips entries whose sm_success_time is negative or above 240, entries already in
                // the baseline, and unsupported types. The loop stops at the first serial that
                // enterLanDevFoundStat accepts, so at most one device is logged in per probe
                // event.
                if (lan_dev[i].sm_success_time > 240 || lan_dev[i].sm_success_time < 0) {
                    continue;
                }
                if (DeviceExist(lan_dev[i].dev_sn)) {
                    continue;
                }
                if(isSupportDev(lan_dev[i])){
                    if(enterLanDevFoundStat(lan_dev[i].dev_sn)){
                        break;
                    }
                }
            }

    }

    private boolean isSupportDev(@NonNull LanDevInfo lanDevInfo) {
        return Config.getInstance(this).isAppSupportDevice(lanDevInfo.dev_type, lanDevInfo.ext_type);
    }

    /**
     * 遍历判断，是否有重复的
     */
    private boolean DeviceExist(long t_devsn) {
        // Linear search of the baseline by serial; with a null baseline every serial counts as
        // new.
        boolean result = false;
        if(base_dev!=null){
            for (int i = 0; i < base_dev.length; i++) {
                if (t_devsn == base_dev[i].dev_sn) {
                    result=true;
                    break;
                }
            }
        }
        return result;
    }


    @Override
    public void finish() {
        // The base finish runs first, then cleanup: Wi-Fi is restored only from the hotspot phase,
        // sending stops, and the timer is cancelled and cleared. The null check covers a finish
        // that comes before initTimer.
        super.finish();
        if (configStatus == CONFIG_STATUS_WORKING_AP) {
            startWifi();
        }
        stopConfig(configStatus);
        if (cDownTimer != null) {
            cDownTimer.cancel();
            cDownTimer = null;
        }
        cancalWaveAnimation();
    }

    /**
     *  跳转到编辑界面
     * @param dev_handle 设备的handle
     * @param dev_sn     设备 serial number
     */
    private void gotoEditInfo(int dev_handle, long dev_sn) {
        // Opens the edit page for the new device with its handle, serial and a new-device flag,
        // then closes this page.
        AlertToast.showAlertCenter(this, getString(R.string.finish_config));
        Intent intentToEditInfo = new Intent(this, SmartSocketEditInfoActivity.class);
        intentToEditInfo.putExtra("dev_handle", dev_handle);
        intentToEditInfo.putExtra("dev_sn", dev_sn);
        intentToEditInfo.putExtra("is_new_config_dev", true);
        startActivity(intentToEditInfo);
        finishPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The spacer is hidden on back before the default key handling runs.
            viewSpace.setVisibility(View.GONE);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 配置完成后需要调整到设备的控制界面
     */
    private void gotoNextPage(DevInfo dev) {
        // Both dev_handle and handle carry the device handle, and dev_sn comes from newDevSn, so
        // this must run before finishPage clears it.
        Bundle b = new Bundle();
        b.putInt("dev_handle", dev.handle);
        b.putLong("dev_sn", newDevSn);
        b.putBoolean("is_new_config_dev", true);
        b.putInt("handle", dev.handle);
        ShareData.getDevTypeCallback().gotoSmartconfigNextPage(dev.sub_type, dev.ext_type, this, b);
    }

    // 设备信息就绪后跳转到下一页面
    private void devInfoReady(int obj_handle) {
        // Acts only for an account with a master device of a supported type: it shows the
        // completion toast, opens the next page, finishes, then saves all user data.
        UserInfo user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
        if (user != null) {
            DevInfo dev = user.getMasterDeviceInfo();
            if (dev != null) {
                Config config = Config.getInstance(this);
                if (!config.isAppSupportDevice(dev.sub_type, dev.ext_type)) {
                    return;
                }
                AlertToast.showAlertCenter(this, getString(R.string.finish_config));
                gotoNextPage(dev);
                finishPage();
                UserManager.sharedUserManager().saveAllUserInfo(this);
                newDevSn = 0;
            }
        }
    }

    private void hideSoftware(){
        viewSpace.setVisibility(View.GONE);
        ViewUtils.tryHideSoftInput(this, etPwd);
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Activity.d("xxxddd config event = " + event);
        switch (event) {
            case 3:
            case 4:
            case 26:
                // Events 3, 4 and 26 are acted on only while a serial is pending. Phone users
                // match on serial alone; other users also need the event's handle to equal the
                // device handle. needReLogin is false here, so the call can only leave the page
                // for an online device.
                if (newDevSn != 0) {
                    DevInfo dev = getDevInfo(newDevSn);
                    if (dev != null && (isPhoneUser || dev.handle == obj_handle)) {
                        if (isDevExistAndPageChanged(dev ,false)) {
                            if (!isPhoneUser) {
                                // For non-phone users the account list is saved once the page has
                                // been left.
                                UserManager.sharedUserManager().saveAllUserInfo(getBaseContext());
                            }
                        }
                    }
                }
                break;
            case 11:
                // The array holds newDevSn before the zero check; it is passed to communityDelDev
                // at the end of this case on every path.
                long[] delSns = new long[]{newDevSn};
                if (newDevSn != 0) {
                    if (isPhoneUser) {
                        DevInfo devInfo = CLib.DevLookup(newDevSn);
                        if (devInfo != null && devInfo.handle == obj_handle) {
                            // A last_err of 3 retries login with the default password, and 13
                            // changes nothing. Any other value deletes the device, stops with the
                            // login-failed code and shows the error.
                            if (devInfo.last_err == 3){
                                CLib.ClUserModifyLogin(devInfo.handle, DEFAULT_PASSWORD, 1);
                            } else if (devInfo.last_err != 13){
                                CLib.ClUserDelDev(devInfo.handle);
                                enterStopStat(CONFIG_ERR_LONGI_FAIL);
                                CLib.showLastError(getBaseContext(), devInfo.last_err);
                            }
                        }
                    } else {
                        UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(newDevSn);
                        if (userInfo != null && userInfo.UserHandle == obj_handle) {
                            // Same rule for accounts: 3 re-adds the account with the default
                            // password, 13 is left alone, and any other value shows the error,
                            // deletes the account and stops.
                            if (userInfo.last_err == 3) {
                                if (ConfigUtils.is_support_linkage) {
                                    UserManager.sharedUserManager().linkageConfigAddUser(userInfo.username, DEFAULT_PASSWORD);
                                } else {
                                    UserManager.sharedUserManager().addUser(userInfo.username, DEFAULT_PASSWORD);
                                }
                            } else if (userInfo.last_err != 13){
                                CLib.showLastError(getBaseContext(), userInfo.last_err);
                                UserManager.sharedUserManager().deleteUserByHandle(obj_handle);
                                enterStopStat(CONFIG_ERR_LONGI_FAIL);
                            }
                        }
                    }
                }
                LinkageManager.getInstance().communityDelDev(delSns);
                break;
            case 901:
                lan_dev = CLib.ClGetProbeList();
                // The new list is checked only in the multicast and waiting phases. During
                // multicast it becomes the baseline after the check, so the next event considers
                // only devices that appeared since. In the waiting phase the baseline stays as
                // taken at the hotspot switch.
                if (configStatus == CONFIG_STATUS_WORKING_MUT ||configStatus==CONFIG_STATUS_WORKING_WAITING) {
                    setLanDev();
                    if(configStatus==CONFIG_STATUS_WORKING_MUT){
                        base_dev=lan_dev;
                    }
                }
                break;
            case 907:
                // Event 907 moves a hotspot-phase run to the response phase; other phases only log
                // the status.
                enterLanDeviceProbeStat();
                break;
            case 2104:
                // A callback_handle of 1 selects the linkage-specific failure message; the pending
                // serial is then passed to communityDelDev.
                if (callback_handle == 1) {
                    AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
                } else {
                    AlertToast.showAlert(this, getString(R.string.phone_adddevice_fail));
                }
                LinkageManager.getInstance().communityDelDev(new long[]{newDevSn});
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns before the data intent is read.
        if (resultCode == RESULT_CANCELED) {
            return;

        }
        if (requestCode == 4097) {
            // The type id defaults to 6 when missing. A finish flag closes this page; otherwise
            // the device types for the id are stored, and hotspot mode starts from the current
            // phase when the startap flag is set.
            int configDevType = data.getIntExtra("com.galmevo.config.diagnosis.page", 6);
            boolean needFinishPage = data.getBooleanExtra("com.galmevo.config.diagnosis.finish", false);
            if (needFinishPage) {
                finish();
            } else {
                boolean startAp = data.getBooleanExtra("com.galmevo.config.diagnosis.startap", false);
                supportConfigDevs = ShareData.getDevTypeCallback().getWuDevByRealTypeInfo(configDevType);
                if (startAp) {
                    enterPhoneAPModeStat();
                }
            }
        }
    }

    /**
     * Keeps a timestamped text log in memory, seeded with the existing file's content, and writes
     * it back to one fixed file path.
     */
    public class DebugHandler {

        private String CONFIG_DEBUG_FILE_PATH;
        private StringBuffer sBuffer;
        private SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault());

        public DebugHandler(Context context) {
            FileUtils fileUtils = new FileUtils(context);
            // The path is the storage root from FileUtils, the app folder, then
            // config_debug/smart_config_debug.
            CONFIG_DEBUG_FILE_PATH = fileUtils.getSDPATH() + "/"
                    + fileUtils.dirForApp() + "/config_debug/"
                    + "smart_config_debug";
        }

        /**
         * Formats the current time with the millisecond pattern above, in the default locale.
         */
        private String formatCurrentTime() {
            return format.format(new Date(System.currentTimeMillis()));
        }

        /**
         * The buffer starts with a new timestamped line, and the old file content follows it, read
         * in 512-byte chunks that are each decoded as UTF-8. A missing file is created empty
         * together with its parent folders.
         */
        private void getOrBuildBuffer() {
            sBuffer = new StringBuffer(formatCurrentTime()).append(":on page init\n");

            File file = new File(CONFIG_DEBUG_FILE_PATH);
            if (file.exists()) {
                FileInputStream input = null;
                try {
                    input = new FileInputStream(file);
                    byte[] bf = new byte[512];
                    int len;
                    while ((len = input.read(bf)) != -1) {
                        sBuffer.append(new String(bf, 0, len, "UTF-8"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                try {
                    File fp = file.getParentFile();
                    fp.mkdirs();
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds the buffer on first use, then appends one line of the form time:info.
         */
        public void appendSmartConfigDebugString(String info) {
            if (sBuffer == null) {
                getOrBuildBuffer();
            }
            sBuffer.append(formatCurrentTime()).append(":").append(info).append("\n");
        }

        /**
         * Overwrites the file with the whole buffer, which already includes the earlier file
         * content, so no entries are lost between saves.
         */
        public void saveDebugInfo() {
            PrintStream out = null;
            try {
                out = new PrintStream(new FileOutputStream(CONFIG_DEBUG_FILE_PATH));
                out.print(sBuffer.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null)
                    out.close();
            }
        }

    }


    /**
     * Opens a chooser for a send intent that carries the log file as a file URI stream, with a
     * fixed recipient, subject and body. The second setType replaces the first, so the intent's
     * type is message/rfc822.
     */
    public void sendDebugTxt(String absPath)
    {
        String[] tos = { "support@example.com" };
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_TEXT, "iWUHome SmartConfig Debug Infomation");
        intent.putExtra(Intent.EXTRA_SUBJECT, "iWUHome Debug");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + absPath));
        intent.setType("text/*");
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

}

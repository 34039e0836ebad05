/*
 * An Android test screen for an RF lamp that takes values typed into its fields, sends them to the
 * lamp and logs each send with a timestamp into a console text view. initDevInfo finds the shared
 * RFLightState: it reads it from a slave device when rmtId is 0, or builds one for a remote
 * control otherwise. onCreate reads intent extras and sets up a Handler with its runnables.
 * onResume refreshes the page and starts a query loop every REFRESH_DATA_SPACE ms, and onPause
 * stops that loop. CallbackHandler reacts to native events by re-reading the lamp state, printing
 * it when the event switch is on, and balancing controlCounter against acknowledgement events.
 */
package com.galmevo.rf.light;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class RFLightTestPage extends BaseActivity
{
    /**
     * controlClick sets isPoorNetWork once controlCounter reaches this count, for example after 50
     * successful sends that have not yet been offset by events 1297 or 1298.
     */
    private static final int MAX_HANDLING_MSG = 50;
    private static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 300;
    public static final int REFRESH_DATA_SPACE = 5000;
    private static final boolean DEBUG = true;
    private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;
    // 本地控制后恢复接收刷新事件的延时
    private int refreshDelaySpace = REFRESH_DATA_SPACE;
    private int handle;
    private int rmtId;
    private int lampType;
    private byte keyId;
    /**
     * Null until initDevInfo succeeds. For a slave it is the same object held in
     * slave.rfdev.dev_priv_data, so the field writes made before a send change that shared object.
     */
    private RFLightState lampInfo = null;
    private DevInfo devInfo = null;
    private boolean isPoorNetWork;// 是否为弱网环境网络环境
    /**
     * Set by controlClick. While it is true, event 4 skips the refresh. refreshRunable clears it
     * refreshDelaySpace ms after the pending local commands drop to zero.
     */
    private boolean isLocalRefreshEvent;
    private int controlCounter = 0;
    private SoundUtls soundUtls;
    //是否显示标题栏
    private boolean showTitle;
    private String titleString;

    /**
     * Static, so it outlives the activity. onCreate and onDestroy both reset it to 255.
     */
    public static int globleLightValues = 255;
    private TextView tvConsolve;
    private ToggleButton tbEventSwitch;
    private Button btnRandomColor, btnSendCmd;
    private EditText etMode, etCold, etColdLight, etRGBLight, etPage, etLayerMode;
    private Handler delayRefreshHandler;
    private Runnable refreshRunable;
    private Runnable dismissRunnable;
    private Runnable queryRunnable;
    private int wc_mode_id = 0;
    /**
     * Stays 0 until the random-colour button is pressed, so a send before that passes 0 to setRGB.
     */
    private int r_color ;
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Collects every log line for the whole life of the page. packageMsg only appends to it, and
     * the console is re-set from it after each append.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    private Random random=new Random();
    /**
     * Reseeds from the current time on every call, so two presses within the same millisecond give
     * the same colour. Alpha is fixed at 0xFF, so red 18, green 52, blue 86 gives 0xFF123456.
     */
    private int getRandomColor(){
        random.setSeed(System.currentTimeMillis());
        int red=random.nextInt(256);
        int green=random.nextInt(256);
        int blue=random.nextInt(256);
        int color=Color.argb(0XFF, red, green, blue);
        return color;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        globleLightValues = 255;
        getExtraData();
        // On failure initDevInfo has already called finish(), and the layout, sound and handler
        // set-up below are skipped.
        if (initDevInfo())
        {
            setContentView(R.layout.activity_test_rf_light_layout);
            setStatusErrFullScreenEnabled(true); // 全屏显示设置错误
            soundUtls = new SoundUtls();
            soundUtls.initLedeSoundPool(this);
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
            setTitleVisibility(showTitle);
            setTitle(titleString == null ? "" : titleString);
            delayRefreshHandler = new Handler();
            // Ends the period in which local commands suppress the event 4 refresh.
            refreshRunable = new Runnable()
            {
                @Override
                public void run()
                {
                    isLocalRefreshEvent = false;
                }
            };
            dismissRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                }
            };
            // Asks the gateway, devInfo.handle, for the work state of only this sub-device. It
            // reposts itself, so it keeps repeating until onPause removes it.
            queryRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if (devInfo != null)
                    {
                        int ret = CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[]{handle});
                        Log.Activity.d("ClRFGWDevWorkQuery ret=" + ret);
                    }
                    delayRefreshHandler.postDelayed(this, REFRESH_DATA_SPACE);
                }
            };
        }
    }
    private void getExtraData()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // A missing rmtId reads as 0, which selects sub-device mode everywhere else. lamp_type
            // defaults to 2 and is only used when a remote-control state is built.
            handle = bundle.getInt("handle", 0);
            rmtId = bundle.getInt("remote_control_id");
            lampType = bundle.getInt("lamp_type", 2);
            keyId = bundle.getByte("key_id");
            showTitle = bundle.getBoolean("ShowTitle");
            titleString = bundle.getString("title");
            if (!showTitle)
            {
                setTabImmerseStyle(true);
            }
        } else
        {
            Log.Activity.e("error extras data!");
        }
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        tvConsolve = (TextView) findViewById(R.id.rf_test_tv_consolve);
        tbEventSwitch = (ToggleButton) findViewById(R.id.rf_test_tb_forbid_event);
        btnRandomColor = (Button) findViewById(R.id.rf_test_btn_rgb);
        btnSendCmd = (Button) findViewById(R.id.rf_test_btn_cmd);
        etMode = (EditText) findViewById(R.id.rf_test_et_mode);
        etLayerMode = (EditText) findViewById(R.id.rf_test_et_wc_mode);
        etCold = (EditText) findViewById(R.id.rf_test_et_w);
        etColdLight = (EditText) findViewById(R.id.rf_test_et_wl);
        etRGBLight = (EditText) findViewById(R.id.rf_test_et_rgb_l);
        etPage = (EditText) findViewById(R.id.rf_test_et_page);
        //颜色模式
        if (lampInfo.lamp_type == 1 && lampInfo.isRGBMode()&& !lampInfo.isDataInvalid())
        {
        }
        btnRandomColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                r_color=getRandomColor();
                btnRandomColor.setBackgroundColor(r_color);
                btnRandomColor.setText("随机色  "+ Integer.toHexString(r_color));

            }
        });
        btnSendCmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order matters. setRGB runs first, then its later fields may be overwritten. For
                // lamp type 4, cold, action, b and l are zeroed, then the layer picks the targets:
                // 1 fills cold and action, 2 fills b and l, 3 fills both. r is then replaced by
                // the layer number. Example: layer 3 with W=30 and WL=80 gives cold=30, action=80,
                // b=30, l=80, r=3.
                lampInfo.setRGB(r_color);
                lampInfo.l = getEditInt(etRGBLight);
                lampInfo.modeId = getEditInt(etMode);
                lampInfo.power = true;
                lampInfo.ctrl_mode = getEditInt(etPage);
                if (lampInfo.lamp_type == 4) {
                    lampInfo.cold = 0;
                    lampInfo.action = 0;
                    lampInfo.b = 0;
                    lampInfo.l = 0;
                    int layer = getEditInt(etLayerMode);
                    if (layer == 1) {
                        setWC();
                    } else if (layer == 2) {
                        setW1C1();
                    } else if (layer == 3) {
                        setWC();
                        setW1C1();
                    }
                    lampInfo.r = layer;
                } else {
                    setWC();
                }

                // Lamp types 4 and 5 override the ctrl_mode typed into the page field and set a
                // fixed value of their own.
                if (lampInfo.lamp_type == 4) {
                    lampInfo.ctrl_mode=2;
                    lampInfo.value=4;
                }else if (lampInfo.lamp_type == 5){
                    lampInfo.ctrl_mode=1;
                    lampInfo.value=5;
                }
                // Sent directly rather than through sendCmd, so controlCounter is not touched and
                // an error code is only logged, never shown in a toast.
                int ret =lampInfo.setLightState(handle);
                packageMsg("send: "+lampInfo.toString()+ "  ret="+ret);
                tvConsolve.setText(stringBuffer);
            }
        });
        packageMsg("页面初始化成功");
        tvConsolve.setText(stringBuffer);

    }

    private void setWC() {
        lampInfo.cold = getEditInt(etCold);
        lampInfo.action = getEditInt(etColdLight);
    }

    private void setW1C1() {
        lampInfo.b=getEditInt(etCold);
        lampInfo.l=getEditInt(etColdLight);
    }

    /**
     * An empty field gives 0. Text that is not a valid int, such as "abc" or a number above
     * Integer.MAX_VALUE, makes Integer.valueOf throw NumberFormatException.
     */
    private int getEditInt(EditText et) {
        String ets = et.getEditableText().toString();
        return TextUtils.isEmpty(ets)?0:Integer.valueOf(ets);
    }

    private void packageMsg(String msg) {
        // Each entry looks like "HH:mm:ss-----message" followed by a newline.
        stringBuffer.append(sdf.format(new Date(System.currentTimeMillis()))).append("-----").append(msg).append("\n");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (soundUtls != null)
        {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only sub-device mode refreshes here, and initDevInfo first re-reads the slave state so
        // the console shows current data.
        if (rmtId == 0 && initDevInfo())
        {
            refresh(true);
        }
        checkStatus(0, handle, devInfo);
        // Starts the query loop, and onPause cancels it. refreshRunable is not removed there.
        if (rmtId == 0)
            delayRefreshHandler.postDelayed(queryRunnable, REFRESH_DATA_SPACE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        delayRefreshHandler.removeCallbacks(queryRunnable);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        globleLightValues = 255;
        if (soundUtls != null)
        {
            soundUtls.release();
        }
        devInfo = null;
    }

    private boolean onClickSwitch()
    {
        // Plays the click sound before sending, whatever the result of the send.
        soundUtls.playSound(1);
        return sendCmd();
    }

    private void sendColdValue(int cold, int coldLight, boolean isFinished)
    {
    }

    private void sendRgbValue(int rgb, int rgbLight, boolean isFinished)
    {
    }

    // 判断遥控设备
    private boolean sendCmd()
    {
        // A remote control sends the key press through ClRFLampRmtCtrl using keyId. A sub-device
        // pushes the whole lampInfo. Only a return of 0 counts as a pending local command.
        int ret;
        if (rmtId != 0)
        {
            ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
        } else
        {
            ret = lampInfo.setLightState(handle);
        }
        if (ret != 0)
        {
            CLib.showRSErro(getBaseContext(), ret);
        } else
        {
            controlClick();
        }
        System.out.println("sendCmd  r=" + lampInfo.r + "  g="
                + lampInfo.g + "  b=" + lampInfo.b + "  l=" + lampInfo.l
                + "  c=" + lampInfo.cold);
        return ret == 0;
    }

    // 单个子设备更新RFLightState用到的设备信息
    private boolean initDevInfo()
    {

        // Remote mode builds one RFLightState of lampType, and only when the device handle
        // resolves. Once built it is reused on later calls. Sub-device mode takes the state from
        // the slave object.
        if (rmtId != 0)
        {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (lampInfo == null)
            {
                // 遥控创建的直接是RFLightState，不用像子设备那样从Obj对象中获取
                if (devInfo != null)
                {
                    lampInfo = new RFLightState(lampType);
                    lampInfo.power = true;
                }
            }
        } else
        // 子设备
        {
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null)
            {
                devInfo = obj.dev_info;
                if (obj instanceof Slave)
                {
                    Slave slave = ((Slave) obj);
                    titleString = slave.getObjName();
                    // Only rfdev types 1 and 20 carry an RFLightState. For other types lampInfo
                    // keeps its earlier value, which may still be null.
                    if (slave.rfdev != null
                            && (slave.rfdev.dev_type == 1
                            || slave.rfdev.dev_type == 20))
                    {
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }
            }
        }
        // The screen finishes when no lamp state exists, so callers must check the return value
        // before touching lampInfo.
        if (lampInfo == null)
        {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        } else
        {
            // Keeps lampType in line with the lamp that was actually resolved.
            lampType = lampInfo.lamp_type;
        }
        return lampInfo != null;
    }

    // 刷新整页设备显示数据
    private void refresh(boolean isForceRefresh)
    {
        if (rmtId == 0)
        {
            refreshUI();
        }
    }

    private void refreshUI()
    {

        // 事件开关打开时输出当前状态
        if (tbEventSwitch.isChecked())
        {
            packageMsg(lampInfo.toString());
            tvConsolve.setText(stringBuffer);
        }
    }

    private void refreshExtraUI()
    {
        if (wc_mode_id == 11 || wc_mode_id == 9 || wc_mode_id != 10)
        {
        }
    }

    private void refreshCurModeId(boolean isInit)
    {

        // Outside RGB mode the mode id is copied as it is. In RGB mode it is derived only on the
        // first call: cold 0 gives 11, cold 1960374 gives 10, and any other value gives 9. Later
        // calls leave it unchanged.
        if (!lampInfo.isRGBMode())// 非彩灯模式
        {
            wc_mode_id = lampInfo.modeId;
        } else
        {
            if (isInit)
            // 首次调节模式id
            {
                if (lampInfo.cold == 0)
                {
                    wc_mode_id = 11;
                } else if (lampInfo.cold == 1960374)
                {
                    wc_mode_id = 10;
                } else
                {
                    wc_mode_id = 9;
                }
            }
        }

    }

    // 控制指令计数清零
    private void cleanClickControl()
    {
        // Called when a status event arrives for this page's handle. It drops all pending command
        // counts at once.
        controlCounter = 0;
        isPoorNetWork = false;
    }

    private void onclickEvent()
    {
        // Each 1297 or 1298 event cancels one pending command. Example: three sends leave the
        // counter at 3, and three events bring it to 0. At zero the timer restarts, so refresh
        // events come back refreshDelaySpace ms after the last acknowledgement.
        if (rmtId == 0)
        {
            controlCounter--;
            if (controlCounter <= 0)
            {
                controlCounter = 0;
                isPoorNetWork = false;
                delayRefreshHandler.removeCallbacks(refreshRunable);
                delayRefreshHandler.postDelayed(refreshRunable,
                        refreshDelaySpace);
            }
        }
    }

    private void controlClick()
    {
        if (rmtId == 0)
        {
            // Counts successful sub-device sends and suppresses event 4 refreshes until the
            // counter is balanced back to zero.
            controlCounter++;
            isLocalRefreshEvent = true;
            if (controlCounter >= MAX_HANDLING_MSG)
            {
                isPoorNetWork = true;
            }
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no)
    {
        // Remote-control mode and a zero handle ignore all events. Events 1, 2, 3 and 11 reload
        // the state and clear the counters for this handle. Event 4 refreshes unless local
        // commands are pending. Events 1297 and 1298 each acknowledge one command.
        super.CallbackHandler(event, obj_handle, err_no);
        // 遥控点动不处理回调
        if (handle != 0 && rmtId == 0)
        {
            switch (event)
            {
                case 1:
                case 2:
                case 3:
                case 11:
                    initDevInfo();
                    checkStatus(event, obj_handle, devInfo);
                    if (handle == obj_handle)
                    {
                        cleanClickControl();
                    }
                    break;
                case 4:
                    if (!isLocalRefreshEvent && initDevInfo())
                    {
                        refresh(false);
                    }
                    checkStatus(event, obj_handle, devInfo);
                    break;
                case 1297:
                    onclickEvent();
                    break;
                case 1298:
                    onclickEvent();
                    break;
            }
        }
    }

}

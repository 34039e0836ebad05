/*
 * Runs the full-screen control panel for an RF lamp, either a device reached directly through its
 * object handle or a remote-control key or group used when rmtId is non-zero. Intent extras choose
 * the target, and initDevInfo resolves or creates the RFLightState held in lampInfo.
 * LightPanelView callbacks then write slider and button values into lampInfo through sendColdValue
 * or sendRgbValue, and sendCmd picks the CLib call from rmtId. For direct devices, a successful
 * send opens a 5000 ms hold during which device updates do not redraw the panel, and queryRunnable
 * polls the gateway every 5000 ms between onStart and onStop. Layered lamps (type 4) keep two
 * colour-temperature and brightness pairs, selected by curLayer 1, 2 or 3, which map to uiPage 8,
 * 9 or 10.
 */
package com.galmevo.rf.light;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LightPanelView;

import java.util.ArrayList;
import java.util.List;

/**
 * isPageVisible and isPhoneUser are not declared here, so they come from BaseActivity, whose
 * initSubView, CallbackHandler and lifecycle methods this class overrides.
 */
public class RFLightControlPanelActivity extends BaseActivity  {
    /**
     * Used both as the gateway polling period and as the starting length of the hold after a local
     * control.
     */
    public static final int REFRESH_DATA_SPACE = 5000;
    /**
     * Minimum spacing in milliseconds (300) passed to AppTimerManager.appearInTime; slider events
     * that are not finished are sent only when that check returns false.
     */
    private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;
    private int refreshDelaySpace = REFRESH_DATA_SPACE;

    /**
     * Set only when the handle resolves to a Slave; the more menu uses it to open the device info
     * page.
     */
    private Slave slave;
    /**
     * Object handle from the extras (default 0); it addresses queries and controls and is matched
     * against callback handles.
     */
    private int handle;

    /**
     * 0 means direct device control with polling and callback refresh; 1 sends group control with
     * groupId; any other value sends through the remote key keyId.
     */
    private int rmtId;
    private byte keyId;
    /**
     * Starts from the extras (default 2) and is used to build a new RFLightState for remote
     * targets; it is overwritten with the lamp's own type once the lamp data is valid.
     */
    private int lampType;
    private int groupId;

    /**
     * Bit mask of the SF_* flags; buildPopRes adds one pop-up entry for each of the RGB, WC, W1C1
     * and WCSYNC bits that is set.
     */
    private int pageType;

    /**
     * Colour-temperature preset id copied into lampInfo.modeId on each cold send: 11, 9 and 10
     * come from the preset buttons with bits 1, 2 and 4, and 8 is set after night mode.
     */
    private int wc_mode_id;
    private boolean showTitle;
    private String titleString;
    /**
     * For direct devices this is the object cast from the slave's dev_priv_data, so field writes
     * here change the lamp state held by that slave.
     */
    private RFLightState lampInfo = null;
    /**
     * Static references that let other screens read the remote lamp state and the last RGB
     * brightness; the brightness is reset to 0xff on create and destroy.
     */
    public static RFLightState globleLampInfo = null;
    public static int globleLightValues = 0xff;

    private LightPanelView lightPanelView;
    private DevInfo devInfo = null;

    // 网络延时引发控制不实时,做一个防误控制
    private Handler delayRefreshHandler = new Handler();
    /**
     * Dismissed by dismissProcessBarDialog only while it is showing.
     */
    private CustomProgressBarDialog cpBarDialog;

    /**
     * While true, every panel callback that guards on it calls showProcessBarDialog instead of
     * sending; the refresh timer, cleanClickControl, onclickEvent and forced refreshes clear it.
     */
    private boolean isPoorNetWork; // 是否弱网络
    /**
     * Set by controlClick after a successful direct send. While it is set, callback event 4 does
     * not redraw the panel and refresh(false) copies panel values back into lampInfo.
     */
    private boolean isLocalRefreshEvent; // 是否是本地刷新事件

    /**
     * Posted by controlClick to end the hold after refreshDelaySpace.
     */
    private Runnable refreshRunable;
    private Runnable dismissRunnable;
    private Runnable queryRunnable;

    private static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 300;
    private static final int MAX_HANDLING_MSG = 50;
    private static final boolean DEBUG = true;
    /**
     * Reused by showAlertCenter, so a new message replaces the text of the toast already showing
     * instead of queueing another one.
     */
    private Toast centerToast;

    // 面板数据
    private int localCold = 50;
    /**
     * Layer-one pair (localCold, localColdLight) and layer-two pair (localCold1, localColdLight1),
     * with defaults of 50 for colour temperature and 100 for brightness; non-layer lamps cache
     * their last cold values in the first pair.
     */
    private int localColdLight = 100;
    private int localCold1 = 50;
    private int localColdLight1 = 100;

    // 分区灯页面类型
    private int curLayer;

    /**
     * Loaded in initSubView only when the lamp type is 4.
     */
    private Drawable layerMode1;
    private Drawable layerMode2;
    private Drawable layerModeSync;

    /**
     * Control mode that sendCmd() stores in ctrl_mode: 8 is colour temperature or layer one, 9 is
     * layer two, 10 is sync and 11 is RGB, while the power toggle sends 13 directly.
     */
    private int uiPage;
    private SoundUtls soundUtls;

    /**
     * Single-bit flags for pageType, so several pages can be combined, for example 1 | 2 = 3
     * offers RGB and WC.
     */
    public static final int SF_RGB_PAGE = 1;
    public static final int SF_WC_PAGE = 2;
    public static final int SF_W1C1_PAGE = 4;
    public static final int SF_WCSYNC_PAGE = 8;
    public static final int SF_SWITCH_PAGE = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read first because initDevInfo depends on rmtId and handle; if
        // initDevInfo fails it has already called finish() and none of the view or runnables are
        // built.
        globleLightValues = 0xff;
        getExtraData();
        if (initDevInfo()) {
            lightPanelView = new LightPanelView(this);
            setContentView(lightPanelView);
            setStatusErrFullScreenEnabled(true);
            if (showTitle){
                // Full-screen panel with a transparent, immersive title only when a title is
                // requested.
                lightPanelView.setFullScreenEnable(showTitle);
                setImmerseStyle(showTitle);
                setTitleBackgroudColor(Color.TRANSPARENT);
            }
            soundUtls = new SoundUtls();
            soundUtls.initLedeSoundPool(this);
            // Sound follows the app setting and vibration stays off; onStart applies the setting
            // again in case it changed while stopped.
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                    false);
            setTitleVisibility(showTitle);
            setTitle(titleString == null ? "" : titleString);

            if (showTitle)
                initMoreMenu();
            initViewClickListener();
            // Ends the local hold: it clears both flags and redraws from lampInfo, but only while
            // the page is visible.
            refreshRunable = new Runnable() {
                public void run() {
                    isLocalRefreshEvent = false;
                    isPoorNetWork = false;
                    if (isPageVisible)
                        refresh(false);
                }
            };
            dismissRunnable = new Runnable() {
                public void run() {
                    dismissProcessBarDialog();
                }
            };

            // Asks the gateway to query this one handle, then reschedules itself, so it repeats
            // every 5000 ms until onStop removes it.
            queryRunnable = new Runnable() {
                public void run() {
                    if (devInfo != null){
                        int ret = CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[]{handle});
                        Log.Activity.d("ClRFGWDevWorkQuery ret=" + ret);
                    }
                    delayRefreshHandler.postDelayed(this,REFRESH_DATA_SPACE);
                }
            };
        }
    }

    /**
     * Missing keys fall back to 0, false or null, except lamp_type, which defaults to 2; with no
     * extras at all the fields keep their defaults and only an error is logged.
     */
    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle", 0);
            rmtId = extras.getInt("remote_control_id");
            lampType = extras.getInt("lamp_type", 2);
            keyId = extras.getByte("key_id");
            showTitle = extras.getBoolean("ShowTitle");
            titleString = extras.getString("title");
            groupId = extras.getInt("group_id", 0);
            pageType = extras.getInt("light_page_stytle");
            // Without a title the activity uses the tab immersion style instead.
            if (!showTitle){
                setTabImmerseStyle(true);
            }
        } else {
            Log.Activity.e("error extras data!");
        }
    }

    /**
     * Dereferences lampInfo, so it relies on initDevInfo having succeeded. Type 1 lamps in RGB
     * mode with valid data open on the RGB page (uiPage 11); every other case opens on colour
     * temperature (uiPage 8). Any lamp type other than 2 gets the colour-temperature mode
     * selector.
     */
    protected void initSubView(){
        super.initSubView();
        lightPanelView.setLeftModeDrawable(getResources().getDrawable(
                R.drawable.lede_night_mode));
        if (lampInfo.lamp_type != 2)
            lightPanelView.supportExtraMode = LightPanelView.MODE_COLORT_SELECT;
        lightPanelView.setQuickCtrlDesc(getString(R.string.rf_light_warm),
                getString(R.string.rf_light_neuter),
                getString(R.string.rf_light_white));

        int curPageMode = LightPanelView.MODE_COLORT_SELECT;
        uiPage = 8;
        if (lampInfo.lamp_type == 1) {
            if (lampInfo.isRGBMode() && !lampInfo.isDataInvalid()){
                curPageMode = LightPanelView.MODE_RGB_SELECT;
                uiPage = 11;
            }
        } else if (lampInfo.lamp_type == 4) {
            layerMode1 = getResources().getDrawable(
                    R.drawable.rf_light_layer_mode1);
            layerMode2 = getResources().getDrawable(
                    R.drawable.rf_light_layer_mode2);
            layerModeSync = getResources().getDrawable(
                    R.drawable.rf_light_layer_mode_sync);
        }
        lightPanelView.setModeStatus(curPageMode);
        lightPanelView.setMinLightValueOffset(1);
        // refreshCurModeId must run before refreshExtraUI, which turns wc_mode_id into the
        // highlighted preset; for type 4, refreshViewData also sets curLayer and uiPage through
        // refreshLayer.
        refreshCurModeId(true);
        refreshViewData(true);
        refreshExtraUI();
        // Remote and group targets always open on the colour-temperature page with extra mode 3,
        // overriding whatever the lamp type chose above.
        if (rmtId != 0){
            uiPage = 8;
            lightPanelView.supportExtraMode = 3;
            lightPanelView.setRightModeDrawable(getResources().getDrawable(
                    R.drawable.lede_colort_mode));
        }
        lightPanelView.postRefreshView();
    }

    protected void onStart() {
        super.onStart();
        if (soundUtls != null)
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        // Polling only makes sense for a directly addressed device.
        if (rmtId == 0){
            delayRefreshHandler.post(queryRunnable);
        }
    }

    protected void onResume() {
        super.onResume();
        // Forced refresh, so the panel redraws from the latest data even while a local hold is
        // still active.
        if (rmtId == 0 && initDevInfo()){
            refresh(true);
        }
        checkStatus(0, handle, devInfo);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        // Stops the polling loop; it is posted again in onStart.
        super.onStop();
        if (queryRunnable != null){
            delayRefreshHandler.removeCallbacks(queryRunnable);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared brightness so the next screen does not inherit this session's value.
        globleLightValues = 0xff;
        if (soundUtls != null){
            soundUtls.release();
        }
        devInfo = null;
    }

    /**
     * Power is set to the opposite of what the panel currently shows. Layer lamps also repack all
     * four layer values so the command carries the current pairs. Control mode 13 is sent instead
     * of uiPage, and the result is returned so the caller changes the power icon only when the
     * send succeeded.
     */
    private boolean onClickSwitch() {
        lampInfo.power = !lightPanelView.getOnoffStatus();
        if (lampInfo.lamp_type == 4)
            lampInfo.setLayerValues(getPageLayerMode(), localCold,
                    localColdLight, localCold1, localColdLight1);
        soundUtls.playSound(1);
        return sendCmd(13);
    }

    private void initViewClickListener(){
        lightPanelView
                .setOnLightValueChangeListener(new LightPanelView.OnLightValueChangeListener() {
                    @Override
                    public void onRGBLightValueChange(LightPanelView panelView,
                            int value, boolean isFinished) {
                        // Under a poor network every control is replaced by the progress dialog
                        // call and nothing is sent.
                        if (isPoorNetWork) {
                            showProcessBarDialog();
                        } else {
                            globleLightValues = value;
                            sendRgbValue(panelView.getRgbValue(), value,
                                    isFinished);
                            soundUtls
                                    .playSound(2);
                        }
                    }

                    @Override
                    public void onColdLightValueChange(
                            LightPanelView panelView, int value,
                            boolean isFinished) {
                        if (isPoorNetWork) {
                            showProcessBarDialog();
                        } else {
                            // On a remote in night mode (8), moving the brightness slider switches
                            // to preset 9, so the command no longer carries the night id.
                            if (rmtId != 0 && wc_mode_id == 8){
                                wc_mode_id = 9;
                            }
                            sendColdValue(panelView.getColourTempValue(),
                                    value, isFinished);
                            soundUtls
                                    .playSound(2);
                        }
                    }
                });
        lightPanelView
                .setSwitchPanelListener(new LightPanelView.OnClickSwitchPanelStyleListener() {
                    @Override
                    public void OnClickSwitchPanelStyle(int curX, int curY) {
                        if (isPoorNetWork) {
                            showProcessBarDialog();
                        } else {
                            soundUtls.playSound(1);
                            showRemotePanelSwitchDialog(curX, curY);
                        }
                    }

                });

        lightPanelView.setPanelClickListener(new LightPanelView.LightPanelClickListener() {

            @Override
            public void onLightValueChange(LightPanelView panelView,
                    int lightValue, boolean isFinished) {

            }

            @Override
            public void onClickSwitchPanel(LightPanelView panelView,
                    int panelStyle) {
                // Remote and group targets switch pages through the pop-up instead, so a tap here
                // does nothing.
                if (rmtId != 0) {
                    return;
                }
                if (isPoorNetWork) {
                    showProcessBarDialog();
                } else {
                    soundUtls.playSound(1);
                    // Non-layer lamps that report no RGB support get an alert instead of switching
                    // to the RGB page.
                    if ((lampInfo.lamp_type != 4)
                            && (lampInfo
                                    .isNotSupportRGBColor(lampInfo.lamp_type) && panelStyle == LightPanelView.MODE_RGB_SELECT)) {
                        AlertToast.showAlert(RFLightControlPanelActivity.this,
                                getString(R.string.rf_light_not_support_rgb));
                    } else {
                        if (lampInfo.lamp_type == 4){
                            // Cycles the layer, for example 3 becomes 4 and wraps to 1. Zero
                            // values are replaced with 50/100 so the chosen layer never opens at
                            // zero brightness.
                            curLayer += 1;
                            if (curLayer == 4)
                                curLayer = 1;
                            if (curLayer == 1) {
                                localCold = (localCold == 0 ? 50 : localCold);
                                localColdLight = (localColdLight == 0 ? 100
                                        : localColdLight);
                                uiPage = 8;
                                panelView.setRightModeDrawable(layerMode1);
                                panelView.setColourTempValue(localCold);
                                panelView.setColdLightValue(localColdLight);
                                showAlertCenter(getString(R.string.rf_light_alert_mode1));
                            } else if (curLayer == 2) {
                                localCold1 = (localCold1 == 0 ? 50 : localCold1);
                                localColdLight1 = (localColdLight1 == 0 ? 100
                                        : localColdLight1);
                                uiPage = 9;
                                panelView.setRightModeDrawable(layerMode2);
                                panelView.setColourTempValue(localCold1);
                                panelView.setColdLightValue(localColdLight1);
                                showAlertCenter(getString(R.string.rf_light_alert_mode2));
                            } else {
                                localCold1 = (localCold1 == 0 ? 50 : localCold1);
                                localColdLight1 = (localColdLight1 == 0 ? 100
                                        : localColdLight1);
                                localCold = (localCold == 0 ? 50 : localCold);
                                localColdLight = (localColdLight == 0 ? 100
                                        : localColdLight);
                                uiPage = 10;
                                panelView.setRightModeDrawable(layerModeSync);
                                // Sync shows the layer-two pair on the sliders while both pairs
                                // are sent.
                                panelView.setColourTempValue(localCold1);
                                panelView.setColdLightValue(localColdLight1);
                                showAlertCenter(getString(R.string.rf_light_alert_mode_sync));
                            }
                            panelView.refreshView();
                            // Packs both pairs for the new layer and sends with the uiPage just
                            // chosen.
                            lampInfo.setLayerValues(getPageLayerMode(),
                                    localCold, localColdLight, localCold1,
                                    localColdLight1);
                            sendCmd();
                        } else {
                            // Other lamps switch the view and immediately resend the new mode's
                            // current values with isFinish true, so the send is not throttled.
                            lightPanelView.setModeStatus(panelStyle);
                            lightPanelView.refreshView();
                            if (panelStyle == LightPanelView.MODE_COLORT_SELECT) {
                                uiPage = 8;
                                sendColdValue(panelView.getColourTempValue(),
                                        panelView.getColdLightValue(), true);
                            } else if (panelStyle == LightPanelView.MODE_RGB_SELECT) { // rgb
                                uiPage = 11;
                                sendRgbValue(panelView.getRgbValue(),
                                        panelView.getRGBLightValue(), true);
                            } else {
                                Log.Activity.e("error panel style, panelStyle="
                                        + panelStyle);
                            }
                        }
                    }
                }
            }

            @Override
            public void onClickPower(LightPanelView panelView, int onoff) {
                if (isPoorNetWork) {
                    showProcessBarDialog();
                } else {
                    if (onClickSwitch())
                        panelView.setPowerStatus(onoff);
                }
            }

            @Override
            public void onClickLightMode(LightPanelView panelView, int modeId) {
                // modeId is a bit value (1, 2 or 4) and getColdValueScale returns -1 for one it
                // does not know. For example modeId 2 has bit 1 set, so wc_mode_id becomes 9 and
                // the preset's colour temperature is sent at brightness 100.
                panelView.setColourTempValueSelected(modeId);
                if (panelView.getModeStatus() == LightPanelView.MODE_COLORT_SELECT) {
                    soundUtls.playSound(1);
                    int value = panelView.getColdValueScale(modeId);
                    if (value != -1) {
                        panelView.setColourTempValue(value);
                        panelView.setColdLightValue(100);
                        panelView.refreshView();
                        if (modeId == 1){
                            wc_mode_id = 11;
                        }else if (((modeId >> 1) & 0x01) == 0x01){
                            wc_mode_id = 9;
                        }else if (((modeId >> 2) & 0x01) == 0x01){
                            wc_mode_id = 10;
                        }
                        sendColdValue(value, 100, true);
                    }
                }
            }

            @Override
            public void onCtrlRGBColor(LightPanelView panelView,
                    int rgbLightValue, boolean isFinished) {
                if (isPoorNetWork) {
                    showProcessBarDialog();
                } else {
                    // Combines the colour from the callback with the panel's current RGB
                    // brightness.
                    sendRgbValue(rgbLightValue, panelView.getRGBLightValue(),
                            isFinished);
                }
            }

            @Override
            public void onChangeCtrlColdValue(LightPanelView panelView,
                    int lightValue, boolean isFinished) {
                if (isPoorNetWork) {
                    showProcessBarDialog();
                } else {
                    // Combines the colour temperature from the callback with the panel's current
                    // brightness.
                    sendColdValue(lightValue, panelView.getColdLightValue(),
                            isFinished);
                }
            }

            // Night mode: layer lamps apply it to curLayer, other lamps to the current RGB values.
            // The last argument is true only for direct devices.
            @Override
            public void onClickPowerLeft(LightPanelView panelView) {
                if (isPoorNetWork) {
                    showProcessBarDialog();
                } else {
                    boolean sendOK = false;
                    if (lampInfo.lamp_type == 4) {
                        lampInfo.setLayerNightMode(curLayer);
                        sendOK = sendCmd();
                    } else {
                        lampInfo.setNightMode(panelView.getRgbValue(),
                                panelView.getRGBLightValue(), rmtId==0);
                        sendOK = sendCmd();
                    }
                    // Only a successful send changes the panel: power on, brightness 1, colour
                    // temperature 50, no preset highlighted and wc_mode_id 8. uiPage decides which
                    // cached pairs also drop to 50/1, both pairs on the sync page.
                    if (sendOK){
                        panelView.setPowerStatus(true);
                        wc_mode_id = 8;
                        panelView.setColdLightValue(1);
                        panelView.setColourTempValue(50);
                        panelView.setColourTempValueSelected(0);

                        panelView.refreshView();
                        if (uiPage == 10) {
                            localCold = 50;
                            localColdLight = 1;
                            localCold1 = 50;
                            localColdLight1 = 1;
                        } else if (uiPage == 9) {
                            localCold1 = 50;
                            localColdLight1 = 1;
                        } else {
                            localCold = 50;
                            localColdLight = 1;
                        }
                    }
                    // The sound plays whether or not the send succeeded.
                    soundUtls.playSound(1);
                }
            }

        });
    }

    /**
     * Default form, which also updates the cached layer or cold values.
     */
    private void sendColdValue(int c, int cLight, boolean isFinish) {
        sendColdValue(c, cLight, isFinish, true);
    }

    private void sendColdValue(int c, int cLight, boolean isFinish, boolean isNeedRefreshLocalData) {
        // Finished gestures always send; intermediate ones send only when appearInTime reports
        // that the 300 ms spacing is not active.
        if (isFinish || !AppTimerManager.appearInTime(sendSpace)) {
            if (lampInfo.lamp_type == 4) {
                // Passing false keeps the cached pairs as they are; the sync choice in the pop-up
                // relies on this so the layer-one pair is not overwritten.
                if (isNeedRefreshLocalData) {
                    storeLayerData(c, cLight);
                }
                lampInfo.setLayerValues(getPageLayerMode(), localCold,
                        localColdLight, localCold1, localColdLight1);
            } else {
                // cleanLightStatus runs before new values are written. A type 3 lamp carries both
                // colour and white, so the panel's RGB and brightness are put back before the cold
                // values. Brightness travels in the action field.
                lampInfo.cleanLightStatus();
                if (lampInfo.lamp_type == 3) {
                    lampInfo.setRGB(lightPanelView.getRgbValue());
                    lampInfo.l = lightPanelView.getRGBLightValue();
                }
                lampInfo.cold = c;
                lampInfo.action = cLight;
                localCold = c;
                localColdLight = cLight;
            }
            lampInfo.modeId = wc_mode_id;
            sendCmd();
        }
    }

    private void sendRgbValue(int rgb, int l, boolean isFinish) {
        // Type 2 lamps have no RGB channel, so RGB requests for them are dropped.
        if (lampInfo.lamp_type != 2) {
            if (isFinish || !AppTimerManager.appearInTime(sendSpace)) {
                lampInfo.cleanLightStatus();
                if (lampInfo.lamp_type == 3) {
                    lampInfo.cold = lightPanelView.getColourTempValue();
                    lampInfo.action = lightPanelView.getColdLightValue();
                }
                lampInfo.setRGB(rgb);
                lampInfo.l = l;
                // RGB sends always carry mode id 7; on type 3 lamps the current colour-temperature
                // slider values are kept alongside the colour.
                lampInfo.modeId = 7;
                sendCmd();
            }
        }
    }

    private boolean sendCmd() {
       // Sends with whatever page uiPage currently holds.
       return sendCmd(uiPage);
    }

    private boolean sendCmd(int ctrl_mode) {
        // Written into lampInfo before dispatch, so all three paths send it.
        lampInfo.ctrl_mode = ctrl_mode;
        int ret;
        if (rmtId != 0) {
            if (rmtId == 1){
                ret = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(handle, groupId, lampInfo));
            }else{
                ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
            }
        } else {
            ret = lampInfo.setLightState(handle);
        }

        // Non-zero results are shown through CLib.showRSErro; a zero result starts or extends the
        // hold through controlClick, which only acts for direct devices.
        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        } else {
            controlClick();
        }
        Log.Activity.d("sendCmd  r=" + lampInfo.r + "  g=" + lampInfo.g + "  b="
                + lampInfo.b + "  l=" + lampInfo.l + "  c=" + lampInfo.cold);
        return ret == 0 ? true : false;
    }

    /**
     * Safe to call repeatedly. Remote targets create lampInfo only once, powered on, and publish
     * it in globleLampInfo. Direct targets look the object up again each time and take lampInfo
     * from the slave only when its rfdev type is 1 or 20; otherwise the previous lampInfo stays.
     */
    private boolean initDevInfo() {
        if (rmtId != 0){
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (lampInfo == null) {
                lampInfo = new RFLightState(lampType);
                lampInfo.power = true;
                globleLampInfo = lampInfo;
            }
        }else {
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                devInfo = obj.dev_info;
                if (obj instanceof Slave) {
                    slave = (Slave) obj;
                    titleString = slave.getObjName();
                    if (slave.rfdev != null
                            && (slave.rfdev.dev_type == 1
                            || slave.rfdev.dev_type == 20)) {
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }
            }
        }
        // With no lamp state the screen shows an offline alert and finishes, and the false result
        // tells callers to skip UI work.
        if (lampInfo == null) {
            AlertToast.showAlert(RFLightControlPanelActivity.this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        } else {
            // lampType follows the lamp only when its data is valid, so invalid data keeps the
            // extra's value.
            if (!lampInfo.isDataInvalid())
                lampType = lampInfo.lamp_type;
        }
        return (lampInfo != null);
    }

    /**
     * Remote targets are never refreshed from the device. Without a hold, the panel redraws from
     * lampInfo. During a hold, a forced refresh ends the poor-network state and redraws. A plain
     * refresh during a hold instead copies the panel's values into lampInfo, so the user's values
     * win until the hold ends.
     */
    private void refresh(boolean isForceRefresh) {
        if (rmtId == 0) {
            if (!isLocalRefreshEvent) {
                cleanClickControl();
                refreshUI();

            } else if (isForceRefresh) {
                // 如果上一次是本地刷新事件并且目前正在刷新，但发生了需要强制刷新的事件，则使用最新数据刷新
                isPoorNetWork = false;
                dismissProcessBarDialog();
                refreshUI();
            } else {
                lampInfo.cold = lightPanelView.getColourTempValue();
                lampInfo.action = lightPanelView.getColdLightValue();
            }
        }
    }

    /**
     * Power first, then the mode id, then the values, then the preset highlight that depends on
     * the mode id, and finally one redraw.
     */
    private void refreshUI() {
        lightPanelView.setPowerStatus(lampInfo.power);
        refreshCurModeId(false);
        refreshViewData(false);
        refreshExtraUI();
        lightPanelView.refreshView();
    }

    /**
     * Type 1 loads both colour sets on init. Afterwards, static RGB mode updates only RGB, non-RGB
     * mode updates only colour temperature, and any other RGB mode leaves the sliders untouched.
     */
    private void refreshViewData(boolean isInit) {
        switch (lampInfo.lamp_type) {
            case 1:
                if (isInit){
                    lightPanelView.setColourTempValue(lampInfo.getCold());
                    lightPanelView.setColdLightValue(lampInfo.getColdLight());
                    lightPanelView.setRgbValue(lampInfo.getRGB());
                    lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
                }else if (lampInfo.isStaticRGBMode()){
                    lightPanelView.setRgbValue(lampInfo.getRGB());
                    lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
                }else if (!lampInfo.isRGBMode()){
                    lightPanelView.setColourTempValue(lampInfo.getCold());
                    lightPanelView.setColdLightValue(lampInfo.getColdLight());
                }
                break;
            case 2:
                lightPanelView.setColourTempValue(lampInfo.getCold());
                lightPanelView.setColdLightValue(lampInfo.getColdLight());
                break;
            case 3:
                lightPanelView.setColourTempValue(lampInfo.getCold());
                lightPanelView.setColdLightValue(lampInfo.getColdLight());
                lightPanelView.setRgbValue(lampInfo.getRGB());
                lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
                break;
            // curLayer is taken from the lamp only on init, so a layer chosen on the panel
            // survives later refreshes. The device values are copied into the pair or pairs of the
            // layer mode it reports, and an unknown mode falls back to layer 1 on init.
            case 4:
                if (isInit)
                    curLayer = lampInfo.getLayerMode();
                switch (lampInfo.getLayerMode()) {
                    case 1:
                        localCold = lampInfo.getCold();
                        localColdLight = lampInfo.getColdLight();
                        break;
                    case 2:
                        localCold1 = lampInfo.getLayerCold();
                        localColdLight1 = lampInfo.getLayerColdLight();
                        break;
                    case 3:
                        localCold = lampInfo.getCold();
                        localColdLight = lampInfo.getColdLight();
                        localCold1 = lampInfo.getLayerCold();
                        localColdLight1 = lampInfo.getLayerColdLight();
                        break;
                    default:
                        if (isInit)
                            curLayer = 1;
                        break;
                }
                refreshLayer();
                break;
            default:
                break;
        }
    }

    /**
     * Reverse of the mapping in onClickLightMode: 11 highlights 1, 9 highlights 2 and 10
     * highlights 4; any other id, such as 8 or 7, highlights nothing.
     */
    private void refreshExtraUI() {
        int url = 0;
        if (wc_mode_id == 11) {
            url = 1;
        } else if (wc_mode_id == 9) {
            url = 2;
        } else if (wc_mode_id == 10) {
            url = 4;
        }
        lightPanelView.setColourTempValueSelected(url);

    }

    /**
     * Outside RGB mode the lamp's modeId is copied. In RGB mode an id is derived only on init,
     * from cold: 0 gives 11, 100 gives 10 and anything else gives 9. For type 4 outside layer mode
     * 1 the b field is used instead. Example: cold 100 gives 10, which refreshExtraUI highlights
     * as preset 4.
     */
    private void refreshCurModeId(boolean isInit) {
        if (!lampInfo.isRGBMode()) {
            wc_mode_id = lampInfo.modeId;
        } else {
            if (isInit){
                int cold = lampInfo.cold;
                if (lampInfo.lamp_type == 4){
                    if (lampInfo.getLayerMode() == 1)
                        cold = lampInfo.cold;
                    else
                        cold = lampInfo.b;
                }
                if (cold == 0) {
                    wc_mode_id = 11;
                } else {
                    if (cold == 100) {
                        wc_mode_id = 10;
                    } else {
                        wc_mode_id = 9;
                    }
                }
            }
        }
    }

    /**
     * Starts from the sync case (uiPage 10) with the layer-two values, then switches to layer one
     * (uiPage 8) or keeps the layer-two values with uiPage 9. The sliders are moved only when
     * curLayer matches the device's layer mode. For example, with curLayer 2 and device mode 1,
     * the icon and uiPage change but the sliders do not.
     */
    private void refreshLayer() {
        Drawable d = layerModeSync;
        int cold = lampInfo.getLayerCold();
        int light = lampInfo.getLayerColdLight();
        uiPage = 10;
        if (curLayer == 1) {
            cold = lampInfo.getCold();
            light = lampInfo.getColdLight();
            d = layerMode1;
            uiPage = 8;
        } else if (curLayer == 2) {
            d = layerMode2;
            uiPage = 9;
        }
        lightPanelView.setRightModeDrawable(d);
        if (curLayer == lampInfo.getLayerMode()) {
            lightPanelView.setColourTempValue(cold);
            lightPanelView.setColdLightValue(light);
        }
    }

    /**
     * Sync writes the same values into both pairs; a layer outside 1 to 3 stores nothing.
     */
    private void storeLayerData(int c, int cLight) {
        int layer = getPageLayerMode();
        switch (layer) {
            case 1:
                localCold = c;
                localColdLight = cLight;
                break;
            case 2:
                localCold1 = c;
                localColdLight1 = cLight;
                break;
            case 3:
                localCold = c;
                localColdLight = cLight;
                localCold1 = c;
                localColdLight1 = cLight;
                break;
            default:
                break;
        }
    }

    private int getPageLayerMode() {
        return curLayer;
    }

    private void showProcessBarDialog() {
    }

    private void dismissProcessBarDialog() {
        // Dismisses only a dialog that exists and is showing, so calling it repeatedly is
        // harmless.
        if (cpBarDialog != null && cpBarDialog.isShowing()) {
            cpBarDialog.dismiss();
        }
    }

    /**
     * Ends the local hold immediately, so the next refresh redraws from device data.
     */
    private void cleanClickControl() {
        isPoorNetWork = false;
        isLocalRefreshEvent = false;
        dismissProcessBarDialog();
    }

    /**
     * Handles callback events 1297 and 1298, and only for direct devices.
     */
    private void onclickEvent() {
        if (rmtId == 0){
            isPoorNetWork = false;
        }
    }

    /**
     * Cancelling before posting restarts the timer, so the hold ends refreshDelaySpace after the
     * last successful send. For example, sends at 0 ms and 3000 ms give a single refresh at 8000
     * ms.
     */
    private void controlClick() {
        if (rmtId == 0){
            isLocalRefreshEvent = true;
            delayRefreshHandler.removeCallbacks(refreshRunable);
            delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
        }
    }

    public void showAlertCenter(CharSequence msg) {
        if (centerToast == null) {
            centerToast = Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            centerToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            centerToast.setText(msg);
        }
        centerToast.show();
    }

    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        // Callbacks are ignored for remote targets and when no handle was given. Events 1, 2, 3
        // and 11 re-resolve the lamp and status, and end the hold when the event is for this
        // handle. Event 4 redraws only outside a hold, but always checks status.
        if (handle != 0 && rmtId == 0) {
            switch (event) {
                case 1:
                case 2:
                case 3:
                case 11:
                    initDevInfo();
                    checkStatus(event, obj_handle, devInfo);
                    if (handle == obj_handle)
                        cleanClickControl();
                    break;
                case 4:
                    if (!isLocalRefreshEvent) {
                        if (initDevInfo())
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
                default:
                    break;
            }
        }
    }

    /**
     * Entries come from pageType; when no flag bit is set, no pop-up is shown.
     */
    private void showRemotePanelSwitchDialog(int curX, int curY) {
        List<String> listDesc = new ArrayList<String>();
        List<Integer> listIc = new ArrayList<Integer>();
        buildPopRes(listDesc, listIc);
        if (listDesc.size() != 0){
            pop = new ModeSelectPop(this, listIc, listDesc, onPanelSwitchListener);
            pop.show(lightPanelView, curX, curY);
        }
    }

    /**
     * Kept as a field so the item listener can dismiss it.
     */
    private ModeSelectPop pop;
    private View.OnClickListener onPanelSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the item's description string, so the choice is found by comparing it
            // with the same resource strings used in buildPopRes.
            String tag = (String) v.getTag();
            lightPanelView.setModeStatus(LightPanelView.MODE_COLORT_SELECT);
            // RGB and WC set type 3, layer and sync set type 4. Each choice also sets curLayer,
            // uiPage and the icon, and sends immediately with isFinish true so the send is not
            // throttled.
            if (getString(R.string.rf_light_mode_rgb).equals(tag)){
                lampInfo.lamp_type = 3;
                curLayer = 1;
                uiPage = 11;
                lightPanelView.setModeStatus(LightPanelView.MODE_RGB_SELECT);
                lightPanelView.setRightModeDrawable(getResources().getDrawable(
                        R.drawable.lede_rgb_mode));
                sendRgbValue(lightPanelView.getRgbValue(), lightPanelView.getRGBLightValue(), true);
            }else if (getString(R.string.rf_light_mode_wc).equals(tag)){
                lampInfo.lamp_type = 3;
                curLayer = 1;
                uiPage = 8;
                lightPanelView.setRightModeDrawable(getResources().getDrawable(
                        R.drawable.lede_colort_mode));
                sendColdValue(localCold, localColdLight, true);
                lightPanelView.setColourTempValue(localCold);
                lightPanelView.setColdLightValue(localColdLight);
            }else if (getString(R.string.rf_light_mode_layer).equals(tag)){
                lampInfo.lamp_type = 4;
                curLayer = 2;
                uiPage = 9;
                lightPanelView.setRightModeDrawable(getResources().getDrawable(
                        R.drawable.rf_light_layer_mode2));
                sendColdValue(localCold1, localColdLight1, true);
                lightPanelView.setColourTempValue(localCold1);
                lightPanelView.setColdLightValue(localColdLight1);
            }else if (getString(R.string.rf_light_mode_sync).equals(tag)){
                lampInfo.lamp_type = 4;
                curLayer = 3;
                uiPage = 10;
                lightPanelView.setRightModeDrawable(getResources().getDrawable(
                        R.drawable.rf_light_layer_mode_sync));
                // false stops storeLayerData from copying the layer-two pair over the layer-one
                // pair, which sync would otherwise do.
                sendColdValue(localCold1, localColdLight1, true, false);
                lightPanelView.setColourTempValue(localCold1);
                lightPanelView.setColdLightValue(localColdLight1);
            }
            lightPanelView.refreshView();
            pop.dismiss();
            soundUtls.playSound(1);
            Log.Activity.d("switch lis tag="+tag);
        }
    };

    /**
     * Vertical list of icon-and-text items. Sizes given in dp are converted with the screen
     * density: at density 2 an item is 244 by 96 px with a 2 px spacer, and three items give a
     * height of (96 + 2) * 3 = 294 px.
     */
    public  class ModeSelectPop extends PopupWindow {
        private int mItemWidth = 122;
        private int mItemHeight = 48;
        private int mItemSpace = 1;
        private int mWidth;
        private int mHeight;
        public ModeSelectPop(Activity context, List<Integer> ic, List<String> desc,
                View.OnClickListener listener) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            mItemWidth = Math.round(mItemWidth * density);
            mItemHeight = Math.round(mItemHeight * density);
            mItemSpace = Math.round(mItemSpace * density);
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i< ic.size(); i++){
                buildItemView(context, ll, ic.get(i), desc.get(i), listener);
            }
            mWidth = mItemWidth;
            mHeight = (mItemHeight + mItemSpace) * ic.size();
            setContentView(ll);
            setWidth(mWidth);
            setHeight(mHeight);
            setFocusable(true);
            setAnimationStyle(R.style.LightPopStyle);
            // A transparent background drawable, together with focusable, lets the pop-up handle
            // touches and the back key.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            setBackgroundDrawable(dw);
            setOutsideTouchable(false);
        }

        /**
         * The pop-up's bottom-right corner is placed at the touch point, so it opens above and to
         * the left of the finger.
         */
        public void show(View v, int curX, int curY) {
            showAtLocation(v, Gravity.NO_GRAVITY, curX - getWidth(), curY - getHeight());
        }

        @SuppressLint("InflateParams")
        private void buildItemView(Context context, ViewGroup parent, int ic, String desc, View.OnClickListener listener){
            // Inflated with no parent; addView below gives it explicit pixel sizes.
            View item =  LayoutInflater.from(context).inflate(R.layout.light_popup_list_item, null);
            item.setOnClickListener(listener);
            // The description doubles as the tag that onPanelSwitchListener matches on.
            item.setTag(desc);
            ImageView imageView = (ImageView)item.findViewById(R.id.imgv_popup_ic);
            TextView textView = (TextView)item.findViewById(R.id.txtv_popup_txt);
            imageView.setImageResource(ic);
            textView.setText(desc);
            parent.addView(item, mItemWidth, mItemHeight);
            // Spacer between items, mItemHeight wide and mItemSpace tall, included in the pop-up
            // height.
            parent.addView(new View(context), mItemHeight, mItemSpace);
        }
    }

    /**
     * Fills both lists in step so each index pairs a label with its icon, always in the order RGB,
     * WC, layer and sync.
     */
    private void buildPopRes(List<String> listDesc, List<Integer> listIc) {
        if ((pageType & SF_RGB_PAGE) == SF_RGB_PAGE){
            listDesc.add(getString(R.string.rf_light_mode_rgb));
            listIc.add(R.drawable.lede_rgb_mode);
        }
        if ((pageType & SF_WC_PAGE) == SF_WC_PAGE){
            listDesc.add(getString(R.string.rf_light_mode_wc));
            listIc.add(R.drawable.lede_colort_mode);
        }
        if ((pageType & SF_W1C1_PAGE) == SF_W1C1_PAGE){
            listDesc.add(getString(R.string.rf_light_mode_layer));
            listIc.add(R.drawable.rf_light_layer_mode2);
        }
        if ((pageType & SF_WCSYNC_PAGE) == SF_WCSYNC_PAGE){
            listDesc.add(getString(R.string.rf_light_mode_sync));
            listIc.add(R.drawable.rf_light_layer_mode_sync);
        }
    }

    private void initMoreMenu() {
        // Only direct devices get the menu, with one entry that opens the slave info page when a
        // slave was resolved.
        if (rmtId == 0) {
            List<MoreMenuData> data = new ArrayList<MoreMenuData>();
            MoreMenuData MenuData = new MoreMenuData(
                    R.drawable.img_rf_door_magnet,getString(R.string.dev_info_title));
            data.add(MenuData);
            setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
                @Override
                public void onClick(CustomDialogInterface dialog, int which,
                                    CharSequence item) {
                    if (item.equals(getString(R.string.dev_info_title))) {
                        if (slave != null)
                            UIHelper.showSlaveInfoPage(RFLightControlPanelActivity.this,slave);
                    }
                }
            });
        }
    }
}

/*
 * Runs a thermostat control screen on top of a shared temperature-panel base activity. It loads
 * the device's status object by handle, draws it into the circular panel, the grid buttons, three
 * mode icons and a temperature wheel, and sends each user change to the device through
 * CLib.ClLinkonCtrl. A click first changes the local status copy, then sends a command byte (0
 * power, 1 lock, 2 scene, 3 running mode, 4 wind speed, 5 temperature), then refreshes the
 * affected views so the screen changes before the device reports back. Device events reach
 * CallbackHandler, which reloads the status and redraws. The refresh and click methods read
 * thermostInfo directly, so they depend on initOrRefreshDevData having found data first.
 */
package com.galmevo.linkon;

import android.util.Log;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.common.tcm.CirclePanel;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

import java.text.DecimalFormat;

public class LinkonControlActivity extends WuKongActivity {
    private DevInfo dev;
    private LinkonThermostatInfo thermostInfo;
    private CommUdpInfo udpInfo;
    /**
     * Each row is a color pair passed to the base through setPanelAnimColors. A row is picked by
     * one of the COLOR_IDX constants below, which startPanelTransAnim receives as its index.
     */
    private int[][] mColors = { { -41949, -11823 }, { -13483054, -11289103 },
            { -5844999, -13330177 }, { -5832812, -13057537 } };
    private final int COLOR_IDX_HOT = 0;
    private final int COLOR_IDX_COLD = 1;
    private final int COLOR_IDX_AERATION = 2;
    private final int COLOR_IDX_OFF = 3;
    /**
     * These values are compared against stat.work_mode. Each scene keeps its own stored setpoint:
     * const_temp, save_temp or go_out_temp.
     */
    private final int SCENE_MODE_CONSTANT_TEMP = 0;
    private final int SCENE_MODE_LOW_CONSUMPTION = 1;
    private final int SCENE_MODE_LEAVE_HOME = 2;
    DecimalFormat df = new DecimalFormat("0.0");
    private final int IDX_CHILD_LOCK = 0;
    private final int IDX_SCENE_MODE = 1;
    private final int IDX_WIND_SPEED = 2;
    /**
     * Speed icon level used as the initial image and for any wind speed outside 0..2.
     */
    protected final int LEVEL_SPEED_NO_WIND = 4;

    @Override
    protected boolean initOrRefreshDevData() {
        // The fields are replaced only when the device is logged in, online and carries device
        // info. Otherwise the earlier thermostInfo is kept, so after one success this still
        // returns true and the screen shows the last known status.
        dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null) {
            if (dev != null && dev.is_login && dev.is_online && dev.com_udp_info != null && dev.com_udp_info.device_info != null) {
                udpInfo = dev.com_udp_info;
                thermostInfo = (LinkonThermostatInfo) dev.com_udp_info.device_info;
                Log.d("DEBUG", thermostInfo.toString());
            }
        }

        return thermostInfo != null;
    }

    @Override
    protected void onViewCreated() {
        setGridViewScrollEnable(false);
        setTitleVisibility(showTitle);
        setStatusErrFullScreenEnabled(true);        //打开设备不在线提示开关
        setPanelAnimColors(mColors);
        // Tapping the error status closes the screen instead of retrying.
        setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // gridItemClick plays this sound pool on every accepted click. onDestroy releases it.
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

    }

    @Override
    protected void onResume() {
        super.onResume();
        initOrRefreshDevData();
        // Event 0 is passed here because the check comes from resuming the screen, not from a
        // device callback.
        checkStatus(0, this.handle, dev);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != soundUtls) {
            soundUtls.release();
        }
    }

    @Override
    protected TempCtrlPanelActivity.DispPanelMode[] getModeChild() {
        // The three mode icons are indexed by the IDX constants. refreshExtraMode writes into this
        // array, so it can only work after the base has called this method.
        mDispPanelModes = new TempCtrlPanelActivity.DispPanelMode[3];

        TempCtrlPanelActivity.ImageViewMode childLockIvm = buildImageViewMode();
        childLockIvm.setImageResource(R.drawable.level_list_wukong_mode_childclock);
        childLockIvm.setImageLevel(0);
        mDispPanelModes[IDX_CHILD_LOCK] = childLockIvm;

        TempCtrlPanelActivity.ImageViewMode sceneMode = buildImageViewMode();
        sceneMode.setImageResource(R.drawable.level_list_scen_mode);
        mDispPanelModes[IDX_SCENE_MODE] = sceneMode;

        TempCtrlPanelActivity.ImageViewMode speedIvm = buildImageViewMode();
        speedIvm.setImageResource(R.drawable.level_list_wukong_mode_speed);
        speedIvm.setImageLevel(LEVEL_SPEED_NO_WIND);
        mDispPanelModes[IDX_WIND_SPEED] = speedIvm;

        return mDispPanelModes;
    }

    @Override
    protected void initWheelParam(HorizontalWheelView horizontalWheelView) {
        // 61 entries cover 5.0 to 35.0 in 0.5 degree steps. Index i shows 5 + 0.5 * i, so index 40
        // shows 25.0. This matches the range that getTemp clamps to.
        int dispLen = 61;
        String[] dispItems = new String[dispLen];
        String unit = MyUtils.getTempUintString(this);
        for (int i = 0; i < dispItems.length; i++) {
            dispItems[i] = new StringBuilder(String.valueOf(MyUtils.getDisplayTemp(this, i * 0.5f + 5))).append(unit).toString();
        }
        horizontalWheelView.setMaxValue(dispItems.length - 1);
        // Turns the active setpoint into a wheel index. For example, 22.5 gives (22.5 - 5) / 0.5 =
        // 35.
        horizontalWheelView.setValue((int) ((getTemp() - 5) / 0.5f));
        horizontalWheelView.setWrapSelectorWheel(false);
        horizontalWheelView.setDisplayedValues(dispItems);
        horizontalWheelView.setUnableTextColor(mWheelUnabledColor);
        horizontalWheelView.setNormalTextColor(mDispPanelBackgroudColor);
        // The finish listener passes true and the in-progress listener passes false, so the base
        // can tell the end of a scroll from the values passed through on the way.
        horizontalWheelView.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(HorizontalWheelView picker, int newVal) {
                onTempValueChanged(newVal, true);
            }
        });
        horizontalWheelView.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {

            @Override
            public void onValueChange(HorizontalWheelView picker, int oldVal, int newVal) {
                onTempValueChanged(newVal, false);
            }
        });
    }

    /**
     * Stored setpoints are in tenths of a degree, and work_mode chooses which one is active. An
     * unknown work_mode falls back to const_temp. A value of 225 gives 22.5. A value such as 400
     * (40.0) is outside 5..35 and becomes 5, which keeps the wheel index within 0..60.
     */
    protected float getTemp() {
        float temp = thermostInfo.stat.const_temp;
        switch (thermostInfo.stat.work_mode) {
        case SCENE_MODE_CONSTANT_TEMP:
            temp = thermostInfo.stat.const_temp;
            break;
        case SCENE_MODE_LOW_CONSUMPTION:
            temp = thermostInfo.stat.save_temp;
            break;
        case SCENE_MODE_LEAVE_HOME:
            temp = thermostInfo.stat.go_out_temp;
            break;
        default:
            break;
        }

        temp /= 10.0f;
        if (temp < 5 || temp > 35) {
            temp = 5;
        } else {
            Log.d("DEBUG", "getTemp temp = " + temp);
        }

        return temp;
    }

    @Override
    protected boolean isNeedShowWheel() {
        return true;
    }

    @Override
    protected TempCtrlPanelActivity.GridItemData buildGridData(int idx) {
        return new MyGridViewData(idx);
    }

    protected void onClickPower() {
        // The local flag is flipped before sending, so the command carries the new state: 1 for
        // on, 0 for off.
        thermostInfo.stat.power = !thermostInfo.stat.power;

        if (thermostInfo.stat.power) {
            CLib.ClLinkonCtrl(dev.handle, (byte) 0, 1);
        } else {
            CLib.ClLinkonCtrl(dev.handle, (byte) 0, 0);
        }
        // When the device supports a shortcut on/off timer, a manual power change clears its
        // countdown.
        if (udpInfo.is_support_public_shortcuts_onoff) {
            clearCutDownTime(udpInfo.shortcuts_onoff);
        }
        refreshUI();
        userClickSendCmdEvent();
    }

    protected void onClickTimerOnOff() {
        if (udpInfo.is_support_public_shortcuts_onoff && udpInfo.shortcuts_onoff != null) {
            // Passes the opposite of the current power state, so the timer targets the state the
            // device is not in now.
            clickTime(!thermostInfo.stat.power, udpInfo.shortcuts_onoff);
        } else {
            AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
        }
    }

    protected void onClickChildlock() {
        thermostInfo.stat.lock = !thermostInfo.stat.lock;
        if (thermostInfo.stat.lock) {
            CLib.ClLinkonCtrl(dev.handle, (byte) 1, 1);
        } else {
            CLib.ClLinkonCtrl(dev.handle, (byte) 1, 0);
        }
        refreshExtraMode();
        userClickSendCmdEvent();
    }

    protected void onClickSceneMode() {
        // Cycles the scene through 0, 1, 2 and back to 0. Any stored value of 2 or more restarts
        // at 0.
        if (thermostInfo.stat.work_mode >= 2) {
            thermostInfo.stat.work_mode = 0;
        } else {
            ++thermostInfo.stat.work_mode;
        }
        CLib.ClLinkonCtrl(handle, (byte) 2, thermostInfo.stat.work_mode);
        refreshExtraMode();
        // refreshCurTemp is needed because each scene has its own setpoint, so the shown
        // temperature and the wheel position change with the scene.
        refreshCurTemp(); // 这里设置温度
        userClickSendCmdEvent();
    }

    protected void onClickMode() {
        // Cycles the running mode through 0 (hot), 1 (cold) and 2 (aeration). In mode 2 the center
        // shows the aeration label and refreshWheelView disables the wheel.
        if (thermostInfo.stat.running_mode >= 2) {
            thermostInfo.stat.running_mode = 0;
        } else {
            ++thermostInfo.stat.running_mode;
        }
        CLib.ClLinkonCtrl(dev.handle, (byte) 3, thermostInfo.stat.running_mode);
        refreshCurTemp();
        refreshCurMode();
        refreshWheelView();
        userClickSendCmdEvent();
    }

    protected void onClickSpeed() {
        // Cycles wind speed through 0..2. getModeSpeedLevel shows these as icon levels 1..3.
        if (thermostInfo.stat.wind_speed >= 2) {
            thermostInfo.stat.wind_speed = 0;
        } else {
            ++thermostInfo.stat.wind_speed;
        }
        CLib.ClLinkonCtrl(handle, (byte) 4, thermostInfo.stat.wind_speed);
        refreshExtraMode();
        userClickSendCmdEvent();
    }

    @Override
    protected boolean sendWheelChangeValue(int value) {
        Log.d("DEBUG", "VALUE = " + value);
        // Turns the wheel index back into tenths of a degree. Index 35 gives 5 + 17.5 = 22.5,
        // which is sent as 225. Only the setpoint of the current scene is updated; for an unknown
        // work_mode the value is only sent.
        float tmp = 5 + value * 0.5f;
        short temp = (short) (tmp * 10);
        switch (thermostInfo.stat.work_mode) {
        case SCENE_MODE_CONSTANT_TEMP:
            thermostInfo.stat.const_temp = temp;
            break;
        case SCENE_MODE_LOW_CONSUMPTION:
            thermostInfo.stat.save_temp = temp;
            break;
        case SCENE_MODE_LEAVE_HOME:
            thermostInfo.stat.go_out_temp = temp;
            break;
        default:
            break;
        }

        CLib.ClLinkonCtrl(handle, (byte) 5, temp);
        userClickSendCmdEvent();
        // The center text is rewritten only while powered, because the powered-off screen shows
        // the power-down label instead of a temperature.
        if (thermostInfo.stat.power) {
            setDispContentTxt(MyUtils.getDisplayTemp(this, getTemp()) + "", CirclePanel.SF_CONTENT_POSTION_TEMP);
            refreshExtraMode();// 设置模式
        }
        return true;
    }

    @Override
    protected void gridItemClick(int position) {
        // The click is ignored when AppTimerManager.clickInTime(300) returns true. Offline devices
        // get a toast, and a missing status shows the device's last error.
        if (!AppTimerManager.clickInTime(300)) {
            if (dev != null && dev.is_online) {
                if (thermostInfo == null) {
                    CLib.showRSErro(getBaseContext(), dev.last_err);
                } else {
                    // The power button plays sound 3 when the device is off and sound 2 when it is
                    // on. Every other button plays sound 1.
                    if (position == 1) {
                        if (!thermostInfo.stat.power) {
                            soundUtls.playSound(3);
                        } else {
                            soundUtls.playSound(2);
                        }
                    } else {
                        if (thermostInfo != null) {
                            soundUtls.playSound(1);
                        }
                    }

                    // Positions follow the grid order defined in MyGridViewData.getContent: timer,
                    // power, scene, child lock, mode, speed.
                    switch (position) {
                    case 0:
                        onClickTimerOnOff();
                        break;
                    case 1:
                        onClickPower();
                        break;
                    case 2:
                        onClickSceneMode();
                        break;
                    case 3:
                        onClickChildlock();
                        break;
                    case 4:
                        onClickMode();
                        break;
                    case 5:
                        onClickSpeed();
                        break;
                    default:
                        break;
                    }
                }
            } else {
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
            }
        }
    }

    @Override
    protected void refreshUI() {
        // Redraws every part from thermostInfo. notifyDataSetChanged makes the grid read
        // getContent and isEnabled again, for example to swap the timer icon when power changes.
        refreshAttr();
        refreshCurTemp();
        refreshCurMode();
        refreshTimer();
        refreshExtraMode();
        refreshWheelView();
        mMyGridViewAdapter.notifyDataSetChanged();
    }

    private void refreshWheelView() {
        // The wheel can only be used while the device is powered and not in aeration mode
        // (running_mode 2).
        if (2 != thermostInfo.stat.running_mode && thermostInfo.stat.power) {
            mWheelView.setEnabled(true);
        } else {
            mWheelView.setEnabled(false);
        }
    }

    private void refreshAttr() {
        // 设置湿度
        StringBuilder hum = new StringBuilder(String.valueOf(thermostInfo.stat.humidity)).append("%");
        setDispContentTxt(hum.toString(), CirclePanel.SF_CONTENT_POSTION_TOP_LEFT);
        // 设置环境温度
        setDispOnlyOneTopLayout(false);
        // house_temp is stored in tenths of a degree, like the setpoints, so it is divided by 10
        // before display conversion.
        StringBuilder rTemp = new StringBuilder(String.valueOf(MyUtils.getDisplayTemp(this, thermostInfo.stat.house_temp / 10.0f))).append(MyUtils.getTempUintString(this));
        setDispContentTxt(rTemp.toString(), CirclePanel.SF_CONTENT_POSTION_TOP_RIGHT);
    }

    private void refreshCurTemp() {
        if (thermostInfo.stat.power) {
            if (2 == thermostInfo.stat.running_mode) {
                setDispContentTxt(getString(R.string.eq_air_btn_aeration), CirclePanel.SF_CONTENT_POSTION_TEMP);// 设置通风时，仍然未设置中间栏温度及单位
                setDispCenterTxtOnly(false);
            } else {
                setDispContentTxt(MyUtils.getDisplayTemp(this, getTemp()) + "", CirclePanel.SF_CONTENT_POSTION_TEMP);
                setDispContentTxt(MyUtils.getTempUintString(this), CirclePanel.SF_CONTENT_POSTION_TEMP_UNIT);
                setDispCenterTxtOnly(true);
            }
        } else {
            setDispContentTxt(getString(R.string.v3_board_power_down), CirclePanel.SF_CONTENT_POSTION_TEMP);
            setDispCenterTxtOnly(false);
        }
        // The wheel follows the active setpoint even when the device is off or in aeration, so it
        // is already in place when it becomes enabled again.
        mWheelView.scrollChangeValue((int) ((getTemp() - 5) / 0.5f));
    }

    private void refreshTimer() {
        refreshShortCutTimer(thermostInfo.stat.power, udpInfo.shortcuts_onoff);
    }

    private void refreshCurMode() {
        if (thermostInfo.stat.power) {
            setDispContentTxt(getModeString(thermostInfo.stat.running_mode), CirclePanel.SF_CONTENT_POSTION_MODE);
            // The panel's color transition uses the running mode's color row while on, and the off
            // row while powered down.
            startPanelTransAnim(getModeColorsIdx(thermostInfo.stat.running_mode));
        } else {
            startPanelTransAnim(COLOR_IDX_OFF);
        }

        startPanelRotateAnim(thermostInfo.stat.power);
        setAnimShown(thermostInfo.stat.power);
    }

    private void refreshExtraMode() {
        // The lock icon shows the lock state whether or not power is on. The scene and speed icons
        // are enabled only while powered.
        mDispPanelModes[IDX_CHILD_LOCK].setPanelModeEnable(thermostInfo.stat.lock);
        mDispPanelModes[IDX_SCENE_MODE].setPanelModeEnable(thermostInfo.stat.power);
        mDispPanelModes[IDX_SCENE_MODE].setImageLevel(getSceneMode(thermostInfo.stat.work_mode));
        mDispPanelModes[IDX_WIND_SPEED].setPanelModeEnable(thermostInfo.stat.power);
        mDispPanelModes[IDX_WIND_SPEED].setImageLevel(getModeSpeedLevel(thermostInfo.stat.wind_speed));
    }

    @Override
    protected int getModeColorsIdx(int mode) {
        // Unknown running modes fall back to the hot colors, the same fallback getModeString uses
        // for the label.
        int idx = COLOR_IDX_HOT;
        switch (mode) {
        case 0:
            idx = COLOR_IDX_HOT;
            break;
        case 1:
            idx = COLOR_IDX_COLD;
            break;
        case 2:
            idx = COLOR_IDX_AERATION;
            break;
        default:
            idx = COLOR_IDX_HOT;
            break;
        }
        return idx;
    }

    @Override
    protected String getModeString(int mode) {
        String modeStr = getString(R.string.eq_air_btn_hot);
        switch (mode) {
        case 0:
            modeStr = getString(R.string.eq_air_btn_hot);
            break;
        case 1:
            modeStr = getString(R.string.eq_air_btn_cold);
            break;
        case 2:
            modeStr = getString(R.string.eq_air_btn_aeration);
            break;
        default:
            modeStr = getString(R.string.eq_air_btn_hot);
            break;
        }
        return modeStr;
    }

    @Override
    protected int getModeSpeedLevel(int speed) {
        // Speeds 0, 1 and 2 map to icon levels 1, 2 and 3. Any other value maps to
        // LEVEL_SPEED_NO_WIND (4).
        int l = LEVEL_SPEED_NO_WIND;
        switch (speed) {
        case 0:
            l = 1;
            break;
        case 1:
            l = 2;
            break;
        case 2:
            l = 3;
            break;
        default:
            l = LEVEL_SPEED_NO_WIND;
            break;
        }
        return l;
    }

    protected int getSceneMode(int sceneMode) {
        // Scenes 0..2 map to the same image levels. Any other value maps to level 4.
        int mode = 4;
        switch (sceneMode) {
        case SCENE_MODE_CONSTANT_TEMP:
            mode = 0;
            break;
        case SCENE_MODE_LOW_CONSUMPTION:
            mode = 1;
            break;
        case SCENE_MODE_LEAVE_HOME:
            mode = 2;
            break;
        default:
            mode = 4;
        }
        return mode;
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        // Events 1, 2, 3 and 11 only reload data and run checkStatus. Event 4 also redraws the
        // screen, but only when refreshing is enabled and status data is present. Events 1251 and
        // 1254 show a control-failed toast.
        switch (event) {
        case 1:
        case 2:
        case 3:
        case 11:
            initOrRefreshDevData();
            checkStatus(event, obj_handle, dev);
            break;
        case 4:
            if (isRefreshEnable() && initOrRefreshDevData()) {
                refreshUI();
            }
            checkStatus(event, obj_handle, dev);
            Log.d("DEBUG", "######### UE_INFO_MODIFY #########");
            break;
        case 1251:
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
            break;
        case 1254:
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
            break;
        default:
            break;
        }
    }

    /**
     * One instance exists per grid position. Every call reads the live thermostInfo, so a redraw
     * shows the current state without rebuilding the items.
     */
    private class MyGridViewData implements TempCtrlPanelActivity.GridItemData {
        int idx;

        public MyGridViewData(int idx) {
            this.idx = idx;
        }

        @Override
        public Object getContent() {
            Object o;
            switch (idx) {
            case 0:
                // The timer button swaps its icon according to the current power state.
                o = thermostInfo.stat.power ? R.drawable.tcm_ctrl_timer_off : R.drawable.tcm_ctrl_timer_on;
                break;
            case 1:
                o = R.drawable.tcm_ctrl_power;
                break;
            case 2:
                o = R.drawable.tcm_ctrl_scene;
                break;
            case 3:
                o = R.drawable.tcm_ctrl_childlock;
                break;
            case 4:
                o = R.drawable.tcm_ctrl_mode;
                break;
            case 5:
                o = R.drawable.tcm_ctrl_speed;
                break;
            default:
                // Positions outside 0..5 return a String instead of a drawable id.
                o = "Unkown";
                break;
            }
            return o;
        }

        @Override
        public int getColor() {
            return isEnabled() ? mDispPanelBackgroudColor : mGridItemUnabledColor;
        }

        @Override
        public boolean isEnabled() {
            // The timer is enabled only when the device supports the shortcut timer. Power and
            // child lock are always enabled. Scene, mode and speed are enabled only while powered.
            boolean b = true;
            switch (idx) {
            case 0:
                b = udpInfo.is_support_public_shortcuts_onoff;
                break;
            case 3:
                b = true;
                break;
            case 1:
                b = true;
                break;
            default:
                b = thermostInfo.stat.power;
                break;
            }
            return b;
        }
    }
}

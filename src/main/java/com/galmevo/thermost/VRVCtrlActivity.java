/*
 * Drives a control screen for one thermostat. It reads the device snapshot found by handle and
 * draws it on a circular panel with a temperature wheel, three status icons and a six-item button
 * grid. Taps become CLib.ClKxmTherCtrl commands. Each click handler first changes the cached
 * KxmThermost fields, then sends the command and redraws, so the screen changes before the device
 * confirms anything. Device-refresh callbacks reload the snapshot and call refreshUI, which
 * replaces those local edits with what the device reports. refreshUI and the click handlers need
 * initOrRefreshDevData to have set dev, udpInfo and thermostInfo, and getModeChild to have filled
 * mDispPanelModes.
 */
package com.galmevo.thermost;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.common.tcm.CirclePanel;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

/**
 * VRV温控器控制页面
 * 
 */
public class VRVCtrlActivity extends WuKongActivity {
    /**
     * Snapshot taken by initOrRefreshDevData; it is kept when a later lookup fails, so the screen
     * keeps showing the last good data.
     */
    private DevInfo dev;
    private CommUdpInfo udpInfo;
    private KxmThermost thermostInfo;

    /** 各模式灯光动画颜色 */
    private int[][] mColors = { //
            { 0xffa6ff94, 0xff38c1ff }, // 关闭
            { 0xff3243d2, 0xff53bdf1 }, // 制冷
            { 0xfffbbeb0, 0xfff84d59 }, // 风制热
            { 0xffffae5f, 0xffff95c3 }, // 水制热
            { 0xffff5c23, 0xffffd1d1 }, // 制热
    };
    /** 灯光颜色索引 */
    private final int COLOR_IDX_OFF = 0;
    /**
     * Each COLOR_IDX_* value is a row index into mColors: getModeColorsIdx picks one of them, and
     * COLOR_IDX_OFF is used while the device is off.
     */
    private final int COLOR_IDX_COLD = 1;
    private final int COLOR_IDX_HOT_F = 2;
    private final int COLOR_IDX_HOT_W = 3;
    private final int COLOR_IDX_HOT_WF = 4;

    /** 下面的的索引值 */
    private final int IDX_CHILD_LOCK = 0;
    /**
     * Slots in mDispPanelModes that getModeChild fills and refreshExtraMode updates.
     */
    private final int IDX_SAVE_POWER = 1;
    private final int IDX_WIND_SPEED = 2;

    /** 不送风时的风速对应图片level */
    protected final int LEVEL_SPEED_NO_WIND = 4;

    @Override
    protected boolean initOrRefreshDevData() {
        DevInfo _dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (_dev != null) {
            dev = _dev;
            // The three fields change only while the device is logged in, online and has a
            // thermostat payload; otherwise the earlier values stay, and the method still returns
            // true if a thermostat was loaded before.
            if (dev != null && dev.is_login && dev.is_online && dev.com_udp_info != null
                    && dev.com_udp_info.device_info != null) {
                udpInfo = dev.com_udp_info;
                thermostInfo = (KxmThermost) dev.com_udp_info.device_info;
            }
        }

        return thermostInfo != null;
    }

    @Override
    protected void onViewCreated() {
        setGridViewScrollEnable(true);
        setTitleVisibility(showTitle);
        setStatusErrFullScreenEnabled(true);

        setPanelAnimColors(mColors);

        setErrStausClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The sound pool is released in onDestroy.
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null)
            soundUtls.release();
    }

    @Override
    protected DispPanelMode[] getModeChild() {
        // 顶部功能图标
        mDispPanelModes = new DispPanelMode[3];
        ImageViewMode childLockIvm = buildImageViewMode();
        childLockIvm.setImageResource(R.drawable.level_list_wukong_mode_childclock);
        childLockIvm.setImageLevel(0);
        mDispPanelModes[IDX_CHILD_LOCK] = childLockIvm;

        ImageViewMode savingPowerMode = buildImageViewMode();
        savingPowerMode.setImageResource(R.drawable.tcm_mode_power_saving);
        mDispPanelModes[IDX_SAVE_POWER] = savingPowerMode;

        ImageViewMode speedIvm = buildImageViewMode();
        speedIvm.setImageResource(R.drawable.level_list_wukong_mode_speed);
        // Level 4 equals LEVEL_SPEED_NO_WIND until refreshExtraMode sets the real speed.
        speedIvm.setImageLevel(4);
        mDispPanelModes[IDX_WIND_SPEED] = speedIvm;

        return mDispPanelModes;
    }

    @Override
    protected void initWheelParam(HorizontalWheelView horizontalWheelView) {
        // The wheel holds 31 entries for 5 to 35 degrees, with wheel index = temperature - 5, so
        // 22 degrees sits at index 17.
        String[] dispItems = new String[31];
        String unit = MyUtils.getTempUintString(this);
        for (int i = 0; i < dispItems.length; i++)
            dispItems[i] = MyUtils.getDisplayTemp(this, i + 5) + unit;

        horizontalWheelView.setMaxValue(dispItems.length - 1);
        horizontalWheelView.setValue(getTmcTemp() - 5);
        horizontalWheelView.setWrapSelectorWheel(false);
        horizontalWheelView.setDisplayedValues(dispItems);
        horizontalWheelView.setUnableTextColor(mWheelUnabledColor);
        horizontalWheelView.setNormalTextColor(mDispPanelBackgroudColor);
        // The finish listener passes true and the live-scroll listener passes false to
        // onTempValueChanged; both turn the index back into degrees by adding 5.
        horizontalWheelView.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {

            @Override
            public void onValueChange(HorizontalWheelView picker, int value) {
                onTempValueChanged(value + 5, true);
            }
        });
        horizontalWheelView.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {

            @Override
            public void onValueChange(HorizontalWheelView picker, int oldVal, int newVal) {
                onTempValueChanged(newVal + 5, false);
            }
        });
    }

    @Override
    protected int getTmcTemp() {
        // Values outside 5..35 fall back to 5, which keeps the wheel index in 0..30; for example,
        // a reported 40 is shown as 5.
        return (thermostInfo.setting_temp >= 5 && thermostInfo.setting_temp <= 35) ? (int) thermostInfo.setting_temp
                : 5;
    }

    @Override
    protected boolean isNeedShowWheel() {
        return true;
    }

    @Override
    protected GridItemData buildGridData(int idx) {
        return new MyGridViewData(idx);
    }

    /**
     * 点击开始/关闭按钮
     */
    protected void onClickPower() {
        // The flag is flipped locally first, and the command carries the new state: 1 for on, 0
        // for off, both with first byte 1.
        thermostInfo.onoff = !thermostInfo.onoff;
        if (thermostInfo.onoff) {
            CLib.ClKxmTherCtrl(dev.handle, (byte) 1, (byte) 1);
        } else {
            CLib.ClKxmTherCtrl(dev.handle, (byte) 1, (byte) 0);
        }
        // When the device supports shortcut on/off, a running countdown is cleared after a manual
        // power change.
        if (udpInfo.is_support_public_shortcuts_onoff) {
            clearCutDownTime(udpInfo.shortcuts_onoff);
        }
        refreshUI();
        userClickSendCmdEvent();
    }

    /**
     * 点击快捷开关机按钮
     */
    protected void onClickTimerOnOff() {
        if ((udpInfo.is_support_public_shortcuts_onoff) && (udpInfo.shortcuts_onoff != null)) {
            // Passes the opposite of the current power state, which is the state the shortcut
            // timer should switch to.
            clickTime(!thermostInfo.onoff, udpInfo.shortcuts_onoff);
        } else {
            AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
        }
    }

    /**
     * 点击定时按钮
     */
    protected void onClickTimer() {
        UIHelper.showTimerPage(this, handle);
    }

    /**
     * 点击节能按钮
     */
    protected void onClickPowerSave() {
        thermostInfo.energy_cons = !thermostInfo.energy_cons;

        // 开启节能时使用默认温度
        if (thermostInfo.energy_cons) {
            // Turning saving on overwrites the set temperature with 28 in mode 1 and with 16 in
            // any other mode; turning it off leaves the temperature as it was.
            if (thermostInfo.mode == 1)
                thermostInfo.setting_temp = 28; // 制冷默认28度
            else
                thermostInfo.setting_temp = 16; // 制热默认16度
        }

        // 发送节能命令
        if (thermostInfo.energy_cons)
            CLib.ClKxmTherCtrl(dev.handle, (byte) 5, (byte) 1); // 开启节能
        else
            CLib.ClKxmTherCtrl(dev.handle, (byte) 5, (byte) 0); // 关闭节能

        // 刷新界面
        refreshCurTemp();
        refreshExtraMode();
        userClickSendCmdEvent();
    }

    /**
     * onClickMode:模式.
     */
    protected void onClickMode() {
        // Cycles 4 -> 1 -> 3 -> 2 -> 4; any other value is incremented, so a mode of 0 becomes 1
        // and joins the cycle.
        if (thermostInfo.mode == 4) {
            thermostInfo.mode = 1;
        } else if (thermostInfo.mode == 1) {
            thermostInfo.mode = 3;
        } else if (thermostInfo.mode == 3) {
            thermostInfo.mode = 2;
        } else if (thermostInfo.mode == 2) {
            thermostInfo.mode = 4;
        } else {
            thermostInfo.mode++;
        }
        CLib.ClKxmTherCtrl(dev.handle, (byte) 2, thermostInfo.mode);

        refreshCurTemp();
        refreshCurMode();
        userClickSendCmdEvent();
    }

    /**
     * onClickSpeed:风速.
     */
    protected void onClickSpeed() {
        // Cycles 1 -> 2 -> 3 -> 4 -> 1; a value of 0 becomes 1.
        if (thermostInfo.fan_speed == 4)
            thermostInfo.fan_speed = 1;
        else
            thermostInfo.fan_speed++;
        CLib.ClKxmTherCtrl(handle, (byte) 4, thermostInfo.fan_speed);
        refreshExtraMode();
        userClickSendCmdEvent();
    }

    @Override
    protected boolean sendWheelChangeValue(int value) {
        boolean isSuccess = false;
        // Nothing is sent when the value equals the current clamped set point, and false is
        // returned in that case.
        if (getTmcTemp() != value) {
            thermostInfo.setting_temp = (byte) value;
            // A manual temperature clears the local energy-saving flag, so refreshCurTemp stops
            // forcing 28 or 16.
            thermostInfo.energy_cons = false;
            CLib.ClKxmTherCtrl(handle, (byte) 3, thermostInfo.setting_temp);
            userClickSendCmdEvent();
            // The centre text is updated only while on; while off, refreshCurTemp shows the
            // power-down string instead.
            if (thermostInfo.onoff) {
                setDispContentTxt("" + MyUtils.getDisplayTemp(this, getTmcTemp()), CirclePanel.SF_CONTENT_POSTION_TEMP);
                refreshExtraMode();
            }
            isSuccess = true;
        }

        return isSuccess;
    }

    @Override
    protected void gridItemClick(int position) {
        // The tap is ignored when AppTimerManager.clickInTime(300) reports it as a repeat.
        if (!AppTimerManager.clickInTime(300)) {
            if (dev != null && dev.is_online) {
                if (thermostInfo == null) {
                    CLib.showRSErro(getBaseContext(), dev.last_err);
                    return;
                } else {
                    // The power item plays sound 3 when turning on and sound 2 when turning off,
                    // judged from the state before the toggle; every other item plays sound 1.
                    if (position == 1) {
                        if (!thermostInfo.onoff)
                            soundUtls.playSound(3);
                        else
                            soundUtls.playSound(2);
                    } else if (thermostInfo != null) {
                        soundUtls.playSound(1);
                    }

                    // Positions match MyGridViewData.getContent: 0 shortcut on/off, 1 power, 2
                    // saving, 3 timer page, 4 mode, 5 speed.
                    switch (position) {
                    case 0:
                        onClickTimerOnOff();
                        break;
                    case 1:
                        onClickPower();
                        break;
                    case 2:
                        onClickPowerSave();
                        break;
                    case 3:
                        onClickTimer();
                        break;
                    case 4:
                        onClickMode();
                        break;
                    case 5:
                        onClickSpeed();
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
        // The grid adapter is notified last, so MyGridViewData re-reads the power and shortcut
        // state for its icons and enabled colours.
        refreshAttr();
        refreshCurTemp();
        refreshCurMode();
        refreshTimer();
        refreshExtraMode();
        mMyGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * 显示环境温度等属性
     */
    private void refreshAttr() {
        setDispOnlyOneTopLayout(true);
        String rTemp = MyUtils.getDisplayTemp(this, thermostInfo.room_temp) + MyUtils.getTempUintString(this);
        setDispContentTxt(rTemp, CirclePanel.SF_CONTENT_POSTION_TOP_RIGHT);
    }

    /**
     * 刷新当前温度(中间的温度值)
     */
    private void refreshCurTemp() {
        int temp = getTmcTemp();
        // While saving is on, the shown temperature is forced to 28 in mode 1 and 16 otherwise,
        // matching onClickPowerSave, whatever setting_temp holds.
        if (thermostInfo.energy_cons) {
            if (thermostInfo.mode == 1)
                temp = 28; // 制冷默认28度
            else
                temp = 16; // 制热默认16度
        }

        if (thermostInfo.onoff) {
            setDispContentTxt("" + MyUtils.getDisplayTemp(this, temp), CirclePanel.SF_CONTENT_POSTION_TEMP);
        } else {
            setDispContentTxt(getString(R.string.v3_board_power_down), CirclePanel.SF_CONTENT_POSTION_TEMP);
        }
        setDispContentTxt(MyUtils.getTempUintString(this), CirclePanel.SF_CONTENT_POSTION_TEMP_UNIT);

        setDispCenterTxtOnly(thermostInfo.onoff);
        // Scrolls the wheel to temp - 5 and disables it while off, so no temperature can be picked
        // then.
        mWheelView.scrollChangeValue(temp - 5);
        mWheelView.setEnabled(thermostInfo.onoff);
    }

    /**
     * 刷新定时/快捷定时
     */
    private void refreshTimer() {
        refreshShortCutTimer(thermostInfo.onoff, udpInfo.shortcuts_onoff);
    }

    /**
     * 根据模式调整中间线条的宽窄和颜色.
     */
    private void refreshCurMode() {
        // The mode label and mode colour row are set only while on; while off the panel moves to
        // COLOR_IDX_OFF, and the rotate animation and lights are started or shown only while on.
        if (thermostInfo.onoff) {
            setDispContentTxt(getModeString(thermostInfo.mode), CirclePanel.SF_CONTENT_POSTION_MODE);
            startPanelTransAnim(getModeColorsIdx(thermostInfo.mode));
        } else {
            startPanelTransAnim(COLOR_IDX_OFF);
        }
        startPanelRotateAnim(thermostInfo.onoff);
        setAnimShown(thermostInfo.onoff);
    }

    /**
     * 刷新顶部的小图标
     */
    private void refreshExtraMode() {
        // 风速状态图标
        mDispPanelModes[IDX_WIND_SPEED].setImageLevel(getModeSpeedLevel(thermostInfo.fan_speed));

        // 儿童锁状态图标
        if (udpInfo.child_lock_value == 0 || udpInfo.child_lock_value == 1) {
            // Child lock values 0 and 1 use icon level 0 and any other value uses level 1; the
            // icon is shown active whenever the value is not 0.
            mDispPanelModes[IDX_CHILD_LOCK].setImageLevel(0);
        } else {
            mDispPanelModes[IDX_CHILD_LOCK].setImageLevel(1);
        }
        mDispPanelModes[IDX_CHILD_LOCK].setPanelModeEnable(udpInfo.child_lock_value != 0);
        // The saving icon follows energy_cons, and the speed icon is active only while the device
        // is on.
        mDispPanelModes[IDX_SAVE_POWER].setPanelModeEnable(thermostInfo.energy_cons);
        mDispPanelModes[IDX_WIND_SPEED].setPanelModeEnable(thermostInfo.onoff);
    }

    @Override
    protected int getModeColorsIdx(int mode) {
        // Modes 2, 3 and 4 map to their own rows; 1 and any unknown mode fall back to the cooling
        // colours.
        int idx = COLOR_IDX_COLD;
        switch (mode) {
        case 2:
            idx = COLOR_IDX_HOT_F;
            break;
        case 3:
            idx = COLOR_IDX_HOT_W;
            break;
        case 4:
            idx = COLOR_IDX_HOT_WF;
            break;
        }

        return idx;
    }

    @Override
    protected String getModeString(int mode) {
        // Uses the same fallback as getModeColorsIdx: anything other than 2, 3 or 4 is labelled as
        // cooling.
        String modeStr = getString(R.string.thermost_panel_cold);
        switch (mode) {
        case 2:
            modeStr = getString(R.string.thermost_panel_fan_hot);
            break;
        case 3:
            modeStr = getString(R.string.thermost_panel_water_hot);
            break;
        case 4:
            modeStr = getString(R.string.thermost_panel_hot);
            break;
        }

        return modeStr;
    }

    /**
     * getModeSpeedLevel:根据风速获取风速对应的图片level
     * 
     * @param speed
     *            风速
     * @return int 图片level
     */
    @Override
    protected int getModeSpeedLevel(int speed) {
        // Speeds 1 to 3 keep their number as the level, speed 4 maps to level 0, and any other
        // value, such as 0, gives LEVEL_SPEED_NO_WIND.
        int l = LEVEL_SPEED_NO_WIND;
        switch (speed) {
        case 1:
            l = 1;
            break;
        case 2:
            l = 2;
            break;
        case 3:
            l = 3;
            break;
        case 4:
            l = 0;
            break;
        }
        return l;
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        switch (event) {
        case 4: // 设备数据刷新
            // Data is reloaded only when refreshing is enabled, but checkStatus runs on every
            // event 4 with the current dev.
            if (isRefreshEnable() && initOrRefreshDevData()) {
                refreshUI();
            }
            checkStatus(event, obj_handle, dev);
            break;
        case 1251: // 控制失败
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
            break;
        case 1254: // 控制失败
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
            break;
        }
    }

    /**
     * Supplies the icon, colour and enabled state of one grid cell, read live from thermostInfo
     * and udpInfo each time the adapter asks.
     */
    private class MyGridViewData implements GridItemData {
        int idx;

        public MyGridViewData(int idx) {
            this.idx = idx;
        }

        @Override
        public Object getContent() {
            Object o = null;
            switch (idx) {
            case 0:
                // Shows the off-timer icon while on and the on-timer icon while off, matching the
                // inverted state that onClickTimerOnOff passes.
                o = thermostInfo.onoff ? R.drawable.tcm_ctrl_timer_off : R.drawable.tcm_ctrl_timer_on;
                break;
            case 1:
                o = R.drawable.tcm_ctrl_power;
                break;
            case 2:
                o = R.drawable.tcm_ctrl_power_saving;
                break;
            case 3:
                o = R.drawable.tcm_ctrl_timer;
                break;
            case 4:
                o = R.drawable.tcm_ctrl_mode;
                break;
            case 5:
                o = R.drawable.tcm_ctrl_speed;
                break;
            default:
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
            boolean enabled;
            // Cell 0 needs shortcut support, cells 1 (power) and 3 (timer page) are always usable,
            // and the rest are usable only while the device is on.
            if (idx == 0) {
                enabled = udpInfo.is_support_public_shortcuts_onoff;
            } else if (idx == 3 || idx == 1) {
                enabled = true;
            } else {
                enabled = thermostInfo.onoff;
            }
            return enabled;
        }
    }
}

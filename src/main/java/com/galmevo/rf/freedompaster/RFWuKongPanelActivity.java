/*
 * Drives a touch control panel for one RF sub-device found by `handle`, pairing a temperature
 * wheel with six grid buttons and three bottom status indicators. `initOrRefreshDevData` loads the
 * shared `slave`, `dev` and `rfWukongState` fields, and every UI and click method reads those
 * fields. It must therefore succeed before `refreshUI` or any click handler runs. Each user action
 * changes a field on the local stat, sends it with a `ctrl*` call on `handle`, and then redraws
 * part of the panel. Device callbacks re-read the data, refresh the panel, report control failures
 * and can open the matching page.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.common.tcm.CirclePanel;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

import java.util.ArrayList;
import java.util.List;

public class RFWuKongPanelActivity extends WuKongActivity {
    public static final boolean IS_SUPPORT_ORIENT = true;
    private RfWukongStat rfWukongState;
    private DevInfo dev;
    private Slave slave;
    /**
     * Indices into `mDispPanelModes`; `PANEL_MODE_LENGTH` must equal the number of slots that
     * `getModeChild` fills, which is three.
     */
    protected final int PANEL_MODE_LENGTH=3;

    protected final int PANEL_MODE_POWER=0;

    protected final int PANEL_MODE_FAN=1;

    protected final int PANEL_MODE_SPEED=2;
    // 定义了九宫格控件内部每个子项的数据,展示最终的九宫格排列结果
    protected ArrayList<TempCtrlPanelActivity.GridItemData> mGridItemList = new ArrayList<TempCtrlPanelActivity.GridItemData>();

    /**
     * Returns true only when a slave exists for `handle` and its private data holds a stat;
     * callers such as `CallbackHandler` skip `refreshUI` on false.
     */
    @Override
    protected boolean initOrRefreshDevData() {
        // 获取子设备信息
        slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);

        // 解析子设备私有数据
        if (slave != null) {
            dev = slave.dev_info;
            // The private data is cast straight to `RfWukongInfo`, so a slave carrying another
            // private type throws `ClassCastException` here.
            RfWukongInfo devPriv = (RfWukongInfo)slave.rfdev.dev_priv_data;
            if (devPriv != null) {
                rfWukongState = devPriv.stat;
            }
        }

        // A stat read earlier is not cleared when the lookup fails, so the slave is checked as
        // well.
        return slave != null && rfWukongState != null;
    }

    /**
     * Reads `slave.getObjName()` without a null check, so the slave must already have been loaded
     * by `initOrRefreshDevData`.
     */
    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // 设置设备名称
        this.setTitle(slave.getObjName());

        // 设置九宫格界面的滑动效果
        setGridViewScrollEnable(true);

        // 非遥控器模式才需要展示更多按钮
        if (showTitle) {
            // 是否展示右上角更多按钮
            this.initMoreMenu();
        }
    }

    private void initMoreMenu() {
        List<MoreMenuData> data=new ArrayList<MoreMenuData>();
        MoreMenuData MenuData=new MoreMenuData(R.drawable.air_plug_menu_cloud_analysis,this.getString(R.string.v3_list_long_changmatch));
        data.add(MenuData);
        MoreMenuData MenuData1=new MoreMenuData(R.drawable.rf_wukong_gw_ic,this.getString(R.string.dev_info_title));
        data.add(MenuData1);
        MoreMenuData MenuData2=new MoreMenuData(R.drawable.img_para_adjust_icon,this.getString(R.string.parameter_adjust));
        data.add(MenuData2);
        // Menu items are identified by comparing their label text with the same string resources
        // used to build them, so a label and its comparison must use one resource.
        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener(){

            @Override
            public void onClick(CustomDialogInterface dialog, int which,
                                CharSequence item) {
                if(item.equals(getString(R.string.dev_info_title))){
                    if(slave!=null){
                        UIHelper.showSlaveInfoPage(RFWuKongPanelActivity.this, slave);
                    }
                }else if(item.equals(getString(R.string.v3_list_long_changmatch))){
                    // The matching page opens only while the device reports online; otherwise an
                    // offline toast is shown.
                    if(dev!=null&&dev.is_online){
                        gotoRFWukongMatchPage();
                    }else{
                        AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
                    }
                }else if(item.equals(getString(R.string.parameter_adjust))){
                    gotoParamAjustPage();
                }
            }});
    }
    @Override
    protected int getTmcTemp() {
        // Clamps the stat temperature to the wheel range 16..30 and falls back to 16 outside it:
        // 22 gives 22, while 35 or 0 give 16.
        return (rfWukongState.temp >= 16 && rfWukongState.temp <= 30) ? rfWukongState.temp : 16;
    }

    @Override
    protected boolean isNeedShowWheel() {
        return true;
    }

    /*
     * 生成九宫格界面的数据
     */
    @Override
    protected TempCtrlPanelActivity.GridItemData buildGridData(int idx) {
        return new MyGridViewData(idx);
    }

    @Override
    protected boolean sendWheelChangeValue(int newValue) {
        // The wheel value is stored in the local stat before `ctrlTemp` is called with the handle,
        // so the stat holds the new temperature when the command is sent.
        rfWukongState.temp = (byte) newValue;
        rfWukongState.ctrlTemp(handle);
        userClickSendCmdEvent();
        if (rfWukongState.isPowerOn()) {
            // The centre text changes only while powered on and shows the clamped value from
            // `getTmcTemp`, not the raw wheel value.
            setDispContentTxt(MyUtils.getDisplayTemp(this, getTmcTemp())
                    + "", CirclePanel.SF_CONTENT_POSTION_TEMP);
        }
        return true;
    }

    /**
     * Redraws everything from the current stat and slave fields, so both must be non-null; click
     * handlers call it after changing the stat.
     */
    @Override
    protected void refreshUI() {
        // 刷新顶端区域
        refreshAttr(rfWukongState.room_humi, rfWukongState.room_temp);

        // 刷新中心温度显示
        refreshCurTemp(rfWukongState.isPowerOn());

        // 刷新绿色定时文本信息
        refreshTimer(rfWukongState.isPowerOn(), slave.shortcuts_onoff);

        // 刷新底下模式
        refreshCurMode(rfWukongState.isPowerOn(), rfWukongState.mode);

        // 刷新额外的模式
        refreshExtraMode();

        // 刷新九宫格
        mMyGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Battery level and text update regardless of power state. The fan indicator is enabled only
     * when `wind_direct` is 0 and the device is on, and the speed indicator is enabled only when
     * the device is on.
     */
    private void refreshExtraMode() {
        // 1、电池电量（开关机不影响）
        mDispPanelModes[PANEL_MODE_POWER].setImageLevel(
                getBatteryLevel(rfWukongState.battary));
        // The casts to `PowerMode` depend on `getModeChild` storing a `PowerMode` in slot
        // `PANEL_MODE_POWER`.
        if(rfWukongState.isCharging()){
            ((PowerMode)mDispPanelModes[PANEL_MODE_POWER]).setText(getString(R.string.charging));
        }else{
            ((PowerMode)mDispPanelModes[PANEL_MODE_POWER]).setText(getBatteryDesp(rfWukongState.battary));
        }

        // 3、风速（开关机影响）
        mDispPanelModes[PANEL_MODE_SPEED].setImageLevel(
                getModeSpeedLevel(rfWukongState.wind));

        // 4、风向（开关机影响）
        mDispPanelModes[PANEL_MODE_FAN].setPanelModeEnable(
                rfWukongState.wind_direct == 0 && rfWukongState.isPowerOn());

        // 额外模式的开关状态
        mDispPanelModes[PANEL_MODE_SPEED].setPanelModeEnable(rfWukongState.isPowerOn());
    }

    @Override
    protected boolean enableAdjustTempMode(byte mode) {
        return true;
    }

    @Override
    protected void sendShortCutPowerCommd(boolean enable, boolean onoff, int cutdown) {
        CLib.ClRfCommSetShortcutOnoff(handle, enable, onoff, cutdown);
    }

    @Override
    protected boolean isNeedShowHumidity() {
        return true;
    }

    /**
     * 获取底部模式子项视图
     */
    @Override
    protected DispPanelMode[] getModeChild() {
        // Builds a fresh three-slot array; the battery starts at a placeholder 100% until
        // `refreshExtraMode` writes the real level.
        mDispPanelModes = new DispPanelMode[PANEL_MODE_LENGTH];
        // 构建电池电量
        PowerMode powerMode = buildPowerMode();
        powerMode.setImageResource(R.drawable.level_list_battery_status);
        powerMode.setImageLevel(100);
        powerMode.setText("100%");
        mDispPanelModes[PANEL_MODE_POWER] = powerMode;

        // 构建吸地板或吸顶
        ImageViewMode fanIvm = buildImageViewMode();
        fanIvm.setImageResource(R.drawable.tcm_mode_fan_ic);
        mDispPanelModes[PANEL_MODE_FAN] = fanIvm;

        // 构建风速
        ImageViewMode ivm = buildImageViewMode();
        ivm.setImageResource(R.drawable.level_list_wukong_mode_speed);
        ivm.setImageLevel(0);
        mDispPanelModes[PANEL_MODE_SPEED] = ivm;

        return mDispPanelModes;
    }

    //处理底部点击事件
    private void onClickTimerOnOff() {
        // Needs both shortcut support and a non-null shortcut record. The request asks for the
        // opposite of the current power state, for example a timed power-on while the device is
        // off.
        if(!slave.is_support_public_shortcuts_onoff||
                slave.shortcuts_onoff==null){
            AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
            return;
        }
        clickTime(!rfWukongState.isPowerOn(), slave.shortcuts_onoff);
    }

    private void onClickTimer() {
        UIHelper.showRFTimerPage(this, handle);
    }
    /**
     * Flips power locally, sends it, and clears any running countdown when shortcuts are
     * supported. A full refresh follows because power affects the mode, timer, grid and
     * indicators.
     */
    private void onClickPower() {
        rfWukongState.setPowerOpposStatus();
        rfWukongState.ctrlPower(handle);
        if (slave.is_support_public_shortcuts_onoff) {
            clearCutDownTime(slave.shortcuts_onoff);
        }
        // 刷新界面
        refreshUI();
        userClickSendCmdEvent();
    }

    /**
     * Toggles between 0 and 1; any non-zero direction becomes 0.
     */
    private void onClickWindTo() {
        byte winto = 0;
        if (rfWukongState.wind_direct == 0) {
            winto = 1;
        } else {
            winto = 0;
        }
        rfWukongState.wind_direct = winto;
        rfWukongState.ctrlWindDirect(handle);
        // 刷新额外的模式显示
        refreshExtraMode();
        userClickSendCmdEvent();
    }

    /**
     * Cycles the mode through 0..4, so 2 becomes 3 and 4 wraps to 0. Only the mode area is
     * redrawn.
     */
    private void onClickMode() {
        byte mode_index = rfWukongState.mode;
        if (mode_index == 4) {
            mode_index = 0;
        } else {
            mode_index++;
        }
        rfWukongState.mode = mode_index;
        rfWukongState.ctrlMode(handle);

        // 刷新界面
        refreshCurMode(rfWukongState.isPowerOn(), rfWukongState.mode);
        userClickSendCmdEvent();
    }

    /**
     * Steps the wind speed down by one and wraps to 3 when the result leaves 0..3. For example, 2
     * gives 1 and 0 gives -1, which becomes 3; a stored 5 gives 4, which also becomes 3.
     */
    private void onClickSpeed() {
        int wind_index = rfWukongState.wind - 1;
        if (wind_index < 0 || wind_index > 3) {
            wind_index = 3;
        }
        rfWukongState.wind = (byte) wind_index;
        rfWukongState.ctrlWind(handle);
        refreshExtraMode();
        userClickSendCmdEvent();
    }

    private void onClickCustomKey(int postion) {

    }

    /**
     * Clicks within 300 ms of the previous one are ignored.
     */
    @Override
    protected void gridItemClick(int position) {
        if (AppTimerManager.clickInTime(300))
            return;

        // 设备不在线, 不允许操作
        if (slave == null || slave.status != 2 || rfWukongState == null) {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
            return;
        }

        // An `ir_id` of 0 sends the user to the matching prompt instead of running any command.
        if(rfWukongState.ir_id==0){
            showGotoMatchPageDialog();
            return;
        }

        // The sound is chosen before the power toggle, so the power button's sound depends on the
        // state before the click.
        if (position == 1) {
            if(!rfWukongState.isPowerOn()){
                soundUtls.playSound(3);
            }else{
                soundUtls.playSound(2);
            }
        } else
            soundUtls.playSound(1);

        // Grid positions map to timer on/off, power, wind direction, timer page, mode and speed;
        // any other position goes to `onClickCustomKey`.
        switch (position) {
            case 0:
                onClickTimerOnOff();
                break;
            case 1:
                onClickPower();
                break;
            case 2:
                onClickWindTo();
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
            default:
                onClickCustomKey(position);
                break;
        }
    }

    /**
     * 显示进入匹配页面确认框
     */
    private void showGotoMatchPageDialog() {
        // Confirming opens the matching page and then dismisses the dialog; cancelling only
        // dismisses it.
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(this);
        customSlidDialog.setTitle(getString(R.string.pop_kind_remind));
        customSlidDialog.setMsg(getString(R.string.v3_board_unmatch_dialog_msg));
        customSlidDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
            }
        });
        customSlidDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoRFWukongMatchPage();
                customSlidDialog.dismiss();
            }
        });
        customSlidDialog.show();
    }

    /**
     * 跳转匹配页面
     */
    private void gotoRFWukongMatchPage() {
        // The matching page receives the device handle under the key `"handle"`;
        // `gotoParamAjustPage` passes it the same way as an intent extra.
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        UIHelper.showFDPEncodeMatchPage(this, bundle);
    }

    /**
     * 跳转参数调节界面
     */
    private void gotoParamAjustPage() {
        Intent it=new Intent();
        it.putExtra("handle", handle);
        it.setClass(RFWuKongPanelActivity.this, FDPParamAdjustActivity.class);
        startActivity(it);
    }

    // 检查设备状态
    private void checkPageStatus() {
        // `errStr` stays null only when both the device is online and the slave status is 2.
        String errStr = null;
        if (dev == null || !dev.is_online) {
            errStr = getString(R.string.sys_dev_offline);
        } else if (slave == null || slave.status != 2) {
            errStr = getString(R.string.sys_dev_offline);
        }

        // Calls `showErrTopMessage` with null when all is well, and with the offline text only
        // when no error message is currently shown.
        if (errStr == null || !isShownErrTopMessage()) {
            showErrTopMessage(errStr);
        }
    }

    /*
     * 直属设备回调
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        // Event 4 re-reads data and refreshes only when refreshing is enabled and the data is
        // valid. It then always rechecks the status and the page banner.
        switch (event) {
            case 4:
                if (isRefreshEnable()) {
                    if (initOrRefreshDevData())
                        refreshUI();
                }
                checkStatus(event, obj_handle, dev);
                checkPageStatus();
                break;
            // Events 1251 and 1254 both show the same control-failure toast.
            case 1251:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
                break;
            case 1254:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
                break;
            case 1261:
                // `isEventToMatchPage` makes event 1261 open the matching page only once, even if
                // the event repeats.
                if(!isEventToMatchPage){
                    gotoRFWukongMatchPage();
                    AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
                    isEventToMatchPage = true;
                }
                break;
        }
    }

    /*
     * 九宫格控件VIEW
     */
    @Override
    protected View getGridChildView(int position) {
        // Only positions 0..5 have buttons, matching the six cases in `MyGridViewData` and
        // `gridItemClick`.
        if(position>=6){
            return null;
        }
        return super.getGridChildView(position);
    }

    /*
     * 九宫格控制逻辑
     */
    private class MyGridViewData implements TempCtrlPanelActivity.GridItemData {
        /**
         * Grid position this item renders; it selects the icon and the enabled rule.
         */
        int idx;

        public MyGridViewData(int idx) {
            this.idx = idx;
        }

        @Override
        public Object getContent() {
            switch (idx) {
                case 0:
                    // Shows the timer-off icon while powered on and the timer-on icon while off,
                    // mirroring `onClickTimerOnOff`.
                    return rfWukongState.isPowerOn() ? R.drawable.tcm_ctrl_timer_off
                            : R.drawable.tcm_ctrl_timer_on;
                case 1:
                    return R.drawable.tcm_ctrl_power;
                case 2:
                    return R.drawable.tcm_ctrl_fan;
                case 3:
                    return R.drawable.tcm_ctrl_timer;
                case 4:
                    return R.drawable.tcm_ctrl_mode;
                case 5:
                    return R.drawable.tcm_ctrl_speed;
            }

            // Positions without a button return a text value instead of a drawable id.
            return "Unkown";
        }

        @Override
        public int getColor() {
            // The background colour follows `isEnabled`, so disabled buttons use the unabled
            // colour.
            return isEnabled() ? mDispPanelBackgroudColor : mGridItemUnabledColor;
        }

        @Override
        public boolean isEnabled() {
            // Position 0 depends on shortcut support, and positions 1 and 3 are always enabled.
            // Every other position is enabled only while the device is on.
            boolean ret = true;
            if (idx == 0)
                ret = slave.is_support_public_shortcuts_onoff;
            else if(idx!=3&&idx!=1) {
                ret = rfWukongState.isPowerOn();
            }
            return ret;
        }
    }

}

/*
 * Shows and changes an air plug's fine-tuning settings for the handle passed in the intent:
 * matching on/off code, fan swing mode, reversed fan speed and room temperature offset.
 * initViewAndData resolves the user and the device, hides rows the device does not support and
 * loads the current values. It runs on every onStart, and again when the library callback reports
 * event 1 or 4 for this handle or its user. Each switch updates the UI first, sends the new value
 * through CLib, and on a nonzero return rolls the UI back and shows the error. The temperature row
 * opens a wheel dialog whose chosen position is turned into an offset sent to the library.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.WkParamAdjust;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;

public class ParaAdjustActivity extends BaseActivity {

    /**
     * Handle read from the intent extra "handle", 0 if absent; it is used for lookups, for every
     * CLib write and to filter callbacks.
     */
    private int handle;
    private UserInfo user;
    private DevInfo dev;
    private AirPlug aplug;
    private View codeAdjustBar;// 对码状态调整的父Layout
    private View codeAdjust;
    private TextView airOn;
    private TextView airOff;

    private View windModeAdjustBar;// 换向模式调整的父Layout
    private View windmodeAdjust;
    private TextView windOn;
    private TextView windOff;

    private View windAdjustBar;
    private CheckBox windAdjust;

    private View tempeAdjustBar;
    private TextView tempeDes;
    private TextView tempeUnit;

    private View tempeAdjustLayout;
    /**
     * Local copies of the code and swing switch states, flipped on click and reverted when the
     * library call fails.
     */
    private boolean airSwitch = false;
    private boolean windSwitch = false;
    private WkParamAdjust wkPara;
    private NumericWheelAdapter tempList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.para_adjust_activity);
        setTitleVisibility(true);
        setTitle(getString(R.string.parameter_adjust));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refreshes the values each time the screen comes
        // back into view.
        initViewAndData();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        codeAdjustBar = findViewById(R.id.code_adjust_bar);
        codeAdjust = findViewById(R.id.code_adjust_switch);
        airOn = (TextView) findViewById(R.id.air_on_txt);
        airOff = (TextView) findViewById(R.id.air_off_txt);

        windModeAdjustBar = findViewById(R.id.windmode_adjust_bar);
        windmodeAdjust = findViewById(R.id.windmode_adjust_switch);
        windOn = (TextView) findViewById(R.id.wind_on_txt);
        windOff = (TextView) findViewById(R.id.wind_off_txt);

        windAdjustBar = findViewById(R.id.wind_adjust_bar);
        windAdjust = (CheckBox) findViewById(R.id.wind_adjust_checkbox);

        tempeAdjustBar = findViewById(R.id.tempe_adjust_bar);
        tempeDes = (TextView) findViewById(R.id.tempe_desc);
        tempeUnit = (TextView) findViewById(R.id.tempe_unit);
        tempeAdjustLayout = findViewById(R.id.tempe_adjust_layout);
        AppStyleManager.setClickWhiteSelectorStyle(ParaAdjustActivity.this, tempeAdjustBar);

        setSubViewOnClickListener(codeAdjust);
        setSubViewOnClickListener(windmodeAdjust);
        setSubViewOnClickListener(windAdjust);
        setSubViewOnClickListener(tempeAdjustBar);
    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
        }
    }

    public void initViewAndData() {
        // Phone users resolve the user and the device directly from the library by handle;
        // otherwise the user comes from UserManager and the device is that user's master device.
        if (this.isPhoneUser) {
            user = CLib.UserLookup(handle);
            dev = CLib.DevLookup(handle);
        } else {
            user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null)
                dev = user.getMasterDeviceInfo();
        }

        // If any link from user to adjustment info is missing, setup ends here, leaving the views
        // as laid out and both switch fields at false.
        if (dev == null || user == null || dev.airPlug == null)return;
        aplug = dev.airPlug;

        if (aplug == null)return;
        wkPara = aplug.ajust_info;
        if (wkPara == null)
            return;

        // Without parameter tuning, all three switch rows are hidden. With it, the code and swing
        // rows still depend on their is_same flags, while the fan-speed row is always shown.
        if (!this.isSupportParaAdjust()) {
            codeAdjustBar.setVisibility(View.GONE);
            windModeAdjustBar.setVisibility(View.GONE);
            windAdjustBar.setVisibility(View.GONE);
        } else {
            if (isSameCode()) {
                codeAdjustBar.setVisibility(View.VISIBLE);
            } else {
                codeAdjustBar.setVisibility(View.GONE);
            }

            if (isSameFan()) {
                windModeAdjustBar.setVisibility(View.VISIBLE);
            } else {
                windModeAdjustBar.setVisibility(View.GONE);
            }

            windAdjustBar.setVisibility(View.VISIBLE);
        }

        if (this.isSupportTempeAdjust()) {
            tempeAdjustLayout.setVisibility(View.VISIBLE);
        } else {
            tempeAdjustLayout.setVisibility(View.GONE);
        }

        airSwitch = aplug.onoff;
        this.setCodeAdjust(airSwitch);

        // Swing mode counts as on when wind_direct is 0.
        windSwitch = isWindDirect();
        this.setWindMode(windSwitch);

        windAdjust.setChecked(wkPara.is_fan_speed_opposite);
        tempeDes.setText(String.valueOf(MyUtils.getDisplayTemp(this, aplug.room_temp)));
        tempeUnit.setText(MyUtils.getTempUintString(this));
    }

    /**
     * Logs each capability and adjustment flag; it reads aplug and wkPara directly, so both must
     * already be set.
     */
    private void printLog() {
        // 支持参数微调
        Log.Activity.d("paraAdjust----- is_support_param_ajust = "
                + aplug.is_support_param_ajust);
        // 支持温度偏差调节
        Log.Activity.d("paraAdjust----- is_support_room_temp_ajust = "
                + aplug.is_support_room_temp_ajust);
        // 开关码是否一致
        Log.Activity.d("paraAdjust----- wkPara.is_same_onoff_code = "
                + wkPara.is_same_onoff_code);
        // 换向模式是否一致
        Log.Activity.d("paraAdjust----- wkPara.is_same_fan = "
                + wkPara.is_same_fan);
        // 电量调节
        Log.Activity.d("paraAdjust----- is_support_elec_ajust = "
                + aplug.is_support_elec_ajust);
        // 风速调节是否相反
        Log.Activity.d("paraAdjust----- wkPara.is_fan_speed_opposite = "
                + wkPara.is_fan_speed_opposite);
    }

    /**
     * 是否是换向模式
     */
    private boolean isWindDirect() {
        // Groups as (aplug != null && wind_direct == 0) ? true : false, so a missing plug gives
        // false.
        return aplug != null
                && (aplug.wind_direct == 0) ? true : false;
    }

    /**
     * 开关码是否一致
     */
    private boolean isSameCode() {
        return (wkPara != null && wkPara.is_same_onoff_code) ? true : false;
    }

    /**
     * 换向模式是否一致
     */
    private boolean isSameFan() {
        return (wkPara != null && wkPara.is_same_fan) ? true : false;
    }

    /**
     * 是否支持参数微调
     */
    private boolean isSupportParaAdjust() {
        return aplug != null && aplug.is_support_param_ajust ? true : false;
    }

    /**
     * 是否支持温度偏差微调
     */
    private boolean isSupportTempeAdjust() {
        return (aplug != null && aplug.is_support_room_temp_ajust) ? true
                : false;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int v_id = v.getId();
        if (v_id == R.id.code_adjust_switch) {
            /*
             * 开关按钮
			 */
            airSwitch = airSwitch ? false : true;
            this.setCodeAdjust(airSwitch);
            // The new state is shown before the library call; a nonzero return restores the
            // previous state and reports the code through CLib.showRSErro.
            int ret = CLib.ClAcModifyMatchOnoffStatus(handle, airSwitch);
            Log.Activity.d("paraAdjust----- handle = " + handle
                    + "         airSwitch=" + airSwitch);

            if (ret != 0) {
                airSwitch = !airSwitch;
                this.setCodeAdjust(airSwitch);
                CLib.showRSErro(this.getBaseContext(), ret);
            }

        } else if (v_id == R.id.windmode_adjust_switch) {
			/*
			 * 风向开关调节
			 */
            windSwitch = !windSwitch;
            this.setWindMode(windSwitch);
            int ret;
            // The swing switch is sent as byte 1 for on and byte 0 for off.
            if (windSwitch) {
                ret = CLib.ClSaSetFanStat(handle, (byte) 1);
            } else {
                ret = CLib.ClSaSetFanStat(handle, (byte) 0);
            }
            if (ret != 0) {
                windSwitch = !windSwitch;
                this.setWindMode(windSwitch);
                CLib.showRSErro(this.getBaseContext(), ret);
            }

        } else if (v_id == R.id.wind_adjust_checkbox) {
			/*
			 * 风速开关调节
			 */
            int ret = CLib.ClSaSetFanSpeedOpposite(handle,windAdjust
                    .isChecked());
            // The checkbox has already changed by the time the click arrives, so its current state
            // is what was sent; on failure it is flipped back.
            if (ret != 0) {
                windAdjust.setChecked(!windAdjust.isChecked());
                CLib.showRSErro(this.getBaseContext(), ret);
            }

        } else if (v_id == R.id.tempe_adjust_bar) {
            this.showTempeDialog();
        }
    }

    /**
     * The parameter is named windSwitch, but callers pass airSwitch; true shows the on drawable
     * and label, false the off ones.
     */
    private void setCodeAdjust(boolean windSwitch) {
        if (windSwitch) {
            // 开启
            codeAdjust.setBackgroundResource(R.drawable.para_adjust_on);
            airOff.setVisibility(View.GONE);
            airOn.setVisibility(View.VISIBLE);
        } else {
            // 关闭
            codeAdjust.setBackgroundResource(R.drawable.para_adjust_off);
            airOff.setVisibility(View.VISIBLE);
            airOn.setVisibility(View.GONE);
        }
    }

    private void setWindMode(boolean windSwitch) {
        if (windSwitch) {
            windmodeAdjust.setBackgroundResource(R.drawable.para_adjust_on);
            windOff.setVisibility(View.GONE);
            windOn.setVisibility(View.VISIBLE);
        } else {
            windmodeAdjust.setBackgroundResource(R.drawable.para_adjust_off);
            windOff.setVisibility(View.VISIBLE);
            windOn.setVisibility(View.GONE);
        }
    }

    private void showTempeDialog() {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
                this, null);

        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);

        // The wheel runs from env_room_temp_low to env_room_temp_high.
        tempList = new NumericWheelAdapter(this, aplug.env_room_temp_low,
                aplug.env_room_temp_high, 31);
        wheelDialogAttach.wheel1.setAdapter(tempList);
        // When the room temperature lies in that range, the wheel starts at its offset from the
        // low end; for example, low 16 and room_temp 24 select item 8. Otherwise the wheel starts
        // at item 5.
        if (aplug.env_room_temp_low <= aplug.room_temp
                && aplug.room_temp <= aplug.env_room_temp_high) {
            wheelDialogAttach.wheel1.setCurrentItem(aplug.room_temp
                    - aplug.env_room_temp_low);
        } else {
            wheelDialogAttach.wheel1.setCurrentItem(5);
        }

        // post defers the scroll until the work already queued on the view's thread has run.
        wheelDialogAttach.wheel1.post(new Runnable() {
            @Override
            public void run() {
                wheelDialogAttach.wheel1.scroll(0, 500);
            }
        });

        // On confirm, the wheel's current item minus 5, times 10, is sent as the adjustment: item
        // 7 gives 20 and item 0 gives -50. The byte cast keeps only the low eight bits before the
        // value is widened to short.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前项减去偏移5，再乘以10作为调整值
                short tempAdjustValue = (byte) ((wheelDialogAttach.wheel1.
                        getCurrentItems() - 5) * 10);
                Log.Activity.d("paraAdjust----- tempAdjustValue = " +
                        (int) tempAdjustValue);
                int ret = CLib.ClCommUdpSetEnvTempAdjustValue(
                        ParaAdjustActivity.this.handle, tempAdjustValue);
                if (ret != 0) {
                    CLib.showRSErro(ParaAdjustActivity.this.getBaseContext(),
                            ret);
                }
            }
        };
        UIHelper.showDefualtDialog(this, wheelDialogAttach, listener,
                getString(R.string.tempe_adjust));
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle,
                                   int callback_handle) {
        Log.CLib.i(String.format(
                "Recv Handle message, event=%d, obj_handle=0x%08x, "
                        + "callback_handle=%d", event, obj_handle,
                callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        // Only events for this device handle or its user's handle are handled; events 1 and 4
        // reload the views and then run checkStatus with the current device.
        if (handle == obj_handle
                || (user != null && user.UserHandle == obj_handle)) {
            switch (event) {
                case 1:
                case 4:
                    initViewAndData();
                    checkStatus(event, obj_handle, dev);
                    break;
            }
        }
    }
}

/*
 * Configures the shared smart-thermostat schedule screen for this thermostat. It supplies the mode
 * list, the default temperature, time and week values, and the 5 to 35 range, and it sends the
 * edited AcTempCtrl through CLib.ClCommSetTempCtrl. refreshTempCtrl caches the KxmThermost
 * snapshot and also returns the device's schedule data; getModeIdByRoomtemp then reads that cached
 * snapshot.
 */
package com.galmevo.thermost;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSmartThermostatActivity;

import java.util.ArrayList;

public class VRVSmartThermostatActivity extends CommSmartThermostatActivity {

    private KxmThermost thermostInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Labels and mode bytes are paired by position (cold 1, water hot 3, fan hot 2, hot 4) and
        // are registered before super.onCreate runs.
        ArrayList<String> arrayStr = new ArrayList<String>();
        arrayStr.add(getString(R.string.thermost_panel_cold));
        arrayStr.add(getString(R.string.thermost_btn_water_hot));
        arrayStr.add(getString(R.string.thermost_btn_fan_hot));
        arrayStr.add(getString(R.string.thermost_btn_hot));
        ArrayList<Byte> arrayByte = new ArrayList<Byte>();
        arrayByte.add((byte) 1);
        arrayByte.add((byte) 3);
        arrayByte.add((byte) 2);
        arrayByte.add((byte) 4);
        setModeStringList(arrayStr, arrayByte, false);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getTempDefaultMin() {
        return 23;
    }

    @Override
    protected int getTempDefaultMax() {
        return 26;
    }

    @Override
    protected int getTimeDefaultStart() {
        return 9;
    }

    @Override
    protected int getTempDefaultEnd() {
        return 18;
    }

    @Override
    protected int getWeekDefault() {
        return 62;
    }

    @Override
    protected int getTempRangValue(boolean isMax) {
        return isMax ? 35 : 5;
    }

    @Override
    protected byte getModeIdByRoomtemp() {
        // A room temperature of 20 or more picks mode 1 and anything below 20 picks 4; 4 is also
        // used before refreshTempCtrl has cached a snapshot.
        byte mode = 4;
        if (thermostInfo != null) {
            if (thermostInfo.room_temp >= 20) {
                mode = 1;
            }
        }
        return mode;
    }

    @Override
    protected AcTempCtrl refreshTempCtrl() {
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null) {
            if (dev.com_udp_info != null) {
                thermostInfo = (KxmThermost) dev.com_udp_info.device_info;
                // Returns null when the device has no schedule data yet, even though thermostInfo
                // is still updated.
                if (dev.com_udp_info.has_utc_temp_ctrl_data) {
                    return dev.com_udp_info.tac;
                }
            }
        }
        return null;
    }

    @Override
    protected int sendCmd(AcTempCtrl tempCtrl) {
        return CLib.ClCommSetTempCtrl(handle, tempCtrl);
    }

    @Override
    protected byte getDefaultMode() {
        return 4;
    }

    @Override
    protected boolean isFirstMode(byte mode) {
        // Every mode except 1 counts as the first mode, and getModeByIsFirstMode maps the flag
        // back to 4 or 1.
        return mode != 1;
    }

    @Override
    protected byte getModeByIsFirstMode(boolean isFirstMode) {
        return isFirstMode ? (byte) 4 : (byte) 1;
    }

}

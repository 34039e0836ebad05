/*
 * Adapts the shared temperature-curve screen to this thermostat: it registers the four modes,
 * fixes the range to 5..35 with its defaults, and sends the edited AcTempCurve through
 * CLib.ClCommSetTempCurv.
 */
package com.galmevo.thermost;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTemperSetActivity;

import java.util.ArrayList;

public class VRVTempSetActivity extends CommTemperSetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Labels and mode bytes are paired by position, in the same order as on the other
        // thermostat screens, and are registered before the base onCreate runs.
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
    protected int sendCmd(AcTempCurve curve) {
        return CLib.ClCommSetTempCurv(handle, curve);
    }

    @Override
    protected byte getDefaultMode(DevInfo dev) {
        return 3;
    }

    @Override
    protected byte getDefTempByteMode(byte byteMobde) {
        // Every mode, and any unknown byte, yields 26.
        switch (byteMobde) {
        case 2:
        case 3:
        case 4:
            return 26;
        case 1:
            return 26;
        }
        return 26;
    }

    @Override
    protected int getTempMinValue() {
        return 5;
    }

    @Override
    protected int getTempMaxValue() {
        return 35;
    }

    @Override
    protected int getDefaultTempValue() {
        return 28;
    }
}

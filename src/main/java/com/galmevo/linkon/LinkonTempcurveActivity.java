/*
 * Sets up the shared temperature-curve screen for this device with two modes, hot as 0 and cold as
 * 1, a range of 5 to 35, a per-mode default of 26, and sends the curve with
 * CLib.ClCommSetTempCurv.
 */
package com.galmevo.linkon;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTemperSetActivity;

import java.util.ArrayList;

public class LinkonTempcurveActivity extends CommTemperSetActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
  	  	ArrayList<String> arrayStr = new ArrayList<String>();
  	  	arrayStr.add(getString(R.string.eq_air_btn_hot));
		arrayStr.add(getString(R.string.eq_air_btn_cold));
		// Matched to the labels by index: hot pairs with 0, cold with 1.
		ArrayList<Byte> arrayByte = new ArrayList<Byte>();
		arrayByte.add((byte) 0);
		arrayByte.add((byte) 1);
		setModeStringList(arrayStr, arrayByte, false);
        super.onCreate(savedInstanceState);
    }
    
    protected int sendCmd(AcTempCurve curve) {    	
        return CLib.ClCommSetTempCurv(handle, curve);
    }

    @Override
    protected byte getDefaultMode(DevInfo dev) {
        return (byte)0;
    }

    @Override
    protected byte getDefTempByteMode(byte mode) {
        // The same for every mode, and inside the 5–35 range.
        return (byte)26;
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
        // Equals the minimum, unlike the per-mode default of 26.
        return 5;
    }
}

package com.galmevo.airplug;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.galmevo.common.CommTemperSetActivity;

import java.util.ArrayList;

/** The air plug's 24-hour temperature curve: cooling (1) or heating (4), 16..30 degrees. */
public class AirPlugTemperSetActivity extends CommTemperSetActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ArrayList<String> arrayStr = new ArrayList<String>();
		arrayStr.add(getString(R.string.eq_air_btn_cold));
		arrayStr.add(getString(R.string.eq_air_btn_hot));
		ArrayList<Byte> arrayByte = new ArrayList<Byte>();
		arrayByte.add((byte) 1);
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
		return (dev != null && dev.airPlug != null && dev.airPlug.room_temp < 20) ? (byte) 4 : (byte) 1;
	}

	@Override
	protected byte getDefTempByteMode(byte mode) {
		return (byte) (mode == 4 ? 22 : 26);
	}

	@Override
	protected int getTempMinValue() {
		return 16;
	}

	@Override
	protected int getTempMaxValue() {
		return 30;
	}

	@Override
	protected int getDefaultTempValue() {
		return 26;
	}
}

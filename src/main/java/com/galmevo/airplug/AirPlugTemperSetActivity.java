/*
 * Supplies the air plug's modes, limits and defaults to the shared temperature-curve page, and
 * sends the finished curve for the handle through CLib. AirPlugSmartThermostatActivity also uses
 * its two static helpers, so both pages offer the same modes and pick the same default mode.
 */
package com.galmevo.airplug;

import android.content.Context;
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
		ArrayList<Byte> arrayByte = new ArrayList<Byte>();
		// The mode lists are filled and set before super.onCreate runs.
		airModes(this, arrayStr, arrayByte);
		setModeStringList(arrayStr, arrayByte, false);
		super.onCreate(savedInstanceState);
	}

	/** The air plug's modes: cooling (1) and heating (4). */
	static void airModes(Context context, ArrayList<String> names, ArrayList<Byte> ids) {
		// names and ids are parallel: position 0 is cooling with id 1, and position 1 is heating
		// with id 4.
		names.add(context.getString(R.string.eq_air_btn_cold));
		names.add(context.getString(R.string.eq_air_btn_hot));
		ids.add((byte) 1);
		ids.add((byte) 4);
	}

	/** Heating below 20 degrees in the room, cooling otherwise. */
	static byte modeByRoomTemp(DevInfo dev) {
		// With no device or no air plug data the result is cooling; a room at 19 degrees gives
		// heating (4), and one at 20 gives cooling (1).
		return (dev != null && dev.airPlug != null && dev.airPlug.room_temp < 20) ? (byte) 4 : (byte) 1;
	}

	@Override
	protected int sendCmd(AcTempCurve curve) {
		return CLib.ClCommSetTempCurv(handle, curve);
	}

	@Override
	protected byte getDefaultMode(DevInfo dev) {
		return modeByRoomTemp(dev);
	}

	@Override
	protected byte getDefTempByteMode(byte mode) {
		// Heating starts at 22 degrees, and every other mode, cooling included, starts at 26.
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

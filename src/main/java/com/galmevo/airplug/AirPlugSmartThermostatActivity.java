/*
 * Supplies the air plug's values to the shared thermostat page: the two air modes, where the
 * current control data is read, how it is sent, and the defaults and limits. The mode list is set
 * before super.onCreate is called. refreshTempCtrl also stores the device, so getModeIdByRoomtemp
 * can choose a mode from its room temperature.
 */
package com.galmevo.airplug;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.common.CommSmartThermostatActivity;

import java.util.ArrayList;

/** The air plug's smart thermostat: keeps the room within a range in cooling (1) or heating (4). */
public class AirPlugSmartThermostatActivity extends CommSmartThermostatActivity {

	private DevInfo dev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ArrayList<String> arrayStr = new ArrayList<String>();
		ArrayList<Byte> arrayByte = new ArrayList<Byte>();
		AirPlugTemperSetActivity.airModes(this, arrayStr, arrayByte);
		setModeStringList(arrayStr, arrayByte, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected AcTempCtrl refreshTempCtrl() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// Control data is used only when the device reports has_utc_temp_ctrl_data; otherwise null
		// is returned.
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.has_utc_temp_ctrl_data) {
			return dev.com_udp_info.tac;
		}
		return null;
	}

	@Override
	protected int sendCmd(AcTempCtrl tempCtrl) {
		return CLib.ClCommSetTempCtrl(handle, tempCtrl);
	}

	@Override
	protected int getTempRangValue(boolean isMax) {
		// The limits are 16 to 30 degrees; the overrides below give a default range of 24 to 27
		// degrees and default hours 9 to 18.
		return isMax ? 30 : 16;
	}

	@Override
	protected int getTempDefaultMin() {
		return 24;
	}

	@Override
	protected int getTempDefaultMax() {
		return 27;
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
		return 127;
	}

	@Override
	protected byte getDefaultMode() {
		return 1;
	}

	@Override
	protected byte getModeIdByRoomtemp() {
		// Uses the device stored by the last refreshTempCtrl; with none stored, this gives cooling
		// (1).
		return AirPlugTemperSetActivity.modeByRoomTemp(dev);
	}
}

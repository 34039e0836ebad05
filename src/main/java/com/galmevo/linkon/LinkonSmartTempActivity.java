/*
 * Supplies a generic smart-thermostat editor with this device's defaults and mode handling, using
 * two modes: byte 0 with the hot label and byte 1 with the cold label. refreshTempCtrl loads the
 * device by handle, caches its thermostat info and returns the shared tac only when
 * has_utc_temp_ctrl_data is set; sendCmd writes a control object back through CLib.
 */
package com.galmevo.linkon;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSmartThermostatActivity;

import java.util.ArrayList;

public class LinkonSmartTempActivity extends
		CommSmartThermostatActivity {

	private LinkonThermostatInfo thermostInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Labels and mode bytes are paired by index and registered before super.onCreate runs.
		ArrayList<String> arrayStr = new ArrayList<String>();
		arrayStr.add(getString(R.string.eq_air_btn_hot));
		arrayStr.add(getString(R.string.eq_air_btn_cold));
		ArrayList<Byte> arrayByte = new ArrayList<Byte>();
		arrayByte.add((byte) 0);
		arrayByte.add((byte) 1);
		setModeStringList(arrayStr, arrayByte, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getTempDefaultMin()
	{
		return 23;
	}

	@Override
	protected int getTempDefaultMax()
	{
		return 26;
	}

	@Override
	protected int getTimeDefaultStart()
	{
		return 9;
	}

	@Override
	protected int getTempDefaultEnd()
	{
		return 18;
	}

	@Override
	protected int getWeekDefault()
	{
		return 62;
	}

	@Override
	protected int getTempRangValue(boolean isMax)
	{
		// Bounds for the temperature range: 5 at the low end, 35 at the high end.
		return isMax?35:5;
	}

	@Override
	protected byte getModeIdByRoomtemp()
	{
		// a room temperature of 20 or more selects cooling (mode 1), otherwise heating (mode 0)
		return (byte) ((thermostInfo != null && thermostInfo.stat.house_temp >= 20) ? 1
				: 0);
	}

	@Override
	protected AcTempCtrl refreshTempCtrl() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null && dev.com_udp_info != null) {
			// The cached info is what getModeIdByRoomtemp reads; before the first refresh that
			// method returns 0.
			thermostInfo = (LinkonThermostatInfo) dev.com_udp_info.device_info;
			if (dev.com_udp_info.has_utc_temp_ctrl_data) {
				return dev.com_udp_info.tac;
			}
		}
		return null;
	}

	@Override
	protected int sendCmd(AcTempCtrl tempCtrl) {
		return CLib.ClCommSetTempCtrl(handle, tempCtrl);
	}

	@Override
	protected byte getDefaultMode()
	{
		return 0;
	}

	@Override
	protected boolean isFirstMode(byte mode)
	{
		// Only byte 1 counts as the second mode; every other byte counts as the first, and
		// getModeByIsFirstMode maps back to 0 or 1.
		if (mode == 1)
			return false;
		return true;
	}

	@Override
	protected byte getModeByIsFirstMode(boolean isFirst)
	{
		if(isFirst)
			return 0;
		return 1;
	}
}

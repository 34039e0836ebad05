/*
 * Adapts the OEM plug type from EPlugQLDev into a switchable plug: it adds power control through
 * ClEoSetOnoff, reads the on/off flag from an EplugOEMInfo in com_udp_info.device_info, turns the
 * inherited green status grey whenever that flag is not on, and opens its own control page.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.saudi.SaudiEplugControlActivity;

import java.util.ArrayList;

/**
 * 沙特插座: an OEM plug like EPlugQLDev (state in com_udp_info.device_info as an EplugOEMInfo,
 * electricity and period timers from com_udp_info) that can be switched; opens
 * SaudiEplugControlActivity.
 */
public class WunengSaudiDev extends EPlugQLDev {

	public WunengSaudiDev(int[] subType, int[][] extType, ArrayList<String> snId) {
		super(subType, extType, snId);
	}

	/**
	 * Public static alias for the inherited getEplugOemInfo lookup.
	 */
	public static EplugOEMInfo getEplugOEMInfo(boolean is_phone_user, int handle) {
		return getEplugOemInfo(is_phone_user, handle);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.equipment_type_plug;
	}

	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setClass(curActivity, SaudiEplugControlActivity.class);
		curActivity.startActivity(intent);
	}

	@Override
	public boolean checkData(DevInfo dev) {
		return isSubDevInfoValid(dev);
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		int color = super.getDevDescColor(ctx, dev);
		// Compares resolved colour values, so only the parent's green is changed; the warning and
		// grey colours pass through.
		if (color == ctx.getResources().getColor(R.color.green) && getPowerStat(dev) != POWER_SWITCH_STAT_ON)
			color = ctx.getResources().getColor(R.color.read_gray);
		return color;
	}

	@Override
	public boolean isSupportSetPower() {
		return true;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		return CLib.ClEoSetOnoff(dev.handle, onoff) == 0;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		// The instanceof test also fails on a null device_info, so any missing step yields the
		// not-available state.
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info instanceof EplugOEMInfo)
			return ((EplugOEMInfo) dev.com_udp_info.device_info).onoff ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
		return POWER_SWITCH_STAT_NA;
	}
}

/*
 * Tells the app how to list, power and open a wall boiler whose state the library keeps as a
 * ChiffoWall in com_udp_info.device_info. getPowerStat reads is_on from that object, and the
 * status colour depends on that result. setPower sends changes through ChiffoWall. Two static
 * helpers turn BCD readings into numbers and detect the F1 fault value.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.chiffoWall.ChiffoWallControl;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

/**
 * 壁挂炉 (wall boiler): state in com_udp_info.device_info as a ChiffoWall; opens ChiffoWallControl.
 */
public class ChiffoDev extends WuDev {
	/** A current temperature of 0xF1 is the boiler's sensor fault code F1. */
	public static final int TEMPER_F1 = 0xF1;

	public ChiffoDev(int[] subType, int[][] extType, ArrayList<String> snId) {
		super(subType, extType, snId);
	}

	/** Temperatures and fault codes come as BCD: 0x45 shows as 45. */
	public static int getTemperBCDShow(int bcd) {
		// The high nibble gives the tens and the low nibble the units, so 0x38 gives 3*10+8 = 38.
		// The masks drop any bits above the low byte.
		return ((bcd >> 4) & 0x0F) * 10 + (bcd & 0x0F);
	}

	public static boolean isF1Temper(int heater_temp, int water_temp) {
		// This compares raw values before BCD conversion, because 0xF1 is not a valid BCD number.
		// Either reading equal to F1 flags the fault.
		return heater_temp == TEMPER_F1 || water_temp == TEMPER_F1;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_chiffo;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.chiffo_flame;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_tmc_yl;
	}

	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setClass(curActivity, ChiffoWallControl.class);
		curActivity.startActivity(intent);
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b) {
		// These Bundle keys tell the info page which control class and device name to continue
		// with after smart config.
		b.putString("class_name", ChiffoWallControl.class.getName());
		b.putString("slave_dev_name", curActivity.getString(R.string.slave_chiffo));
		Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
		intent.putExtras(b);
		curActivity.startActivity(intent);
	}

	@Override
	public boolean checkData(DevInfo dev) {
		// The data is ready only once the library has sub-device info for this device.
		return getSubDevInfo(dev) != null;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		// If no warning applies, the text is green only when the boiler reports on. Off and
		// unknown states both show grey.
		if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED || dev == null || (dev.last_err != 0 && dev.last_err <= 14))
			return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		return ctx.getResources().getColor(getPowerStat(dev) == POWER_SWITCH_STAT_ON ? R.color.green : R.color.read_gray);
	}

	@Override
	public boolean setPower(DevInfo dev, boolean on) {
		// A library return of 0 counts as success.
		return ChiffoWall.ChiffoCtrlOnOff(dev.handle, on) == 0;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		// A missing device_info, or one of another type, gives NA instead of off.
		if (dev.com_udp_info != null && dev.com_udp_info.device_info instanceof ChiffoWall)
			return ((ChiffoWall) dev.com_udp_info.device_info).is_on ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
		return POWER_SWITCH_STAT_NA;
	}
}

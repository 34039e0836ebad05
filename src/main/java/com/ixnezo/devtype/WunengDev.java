/*
 * Describes the universal plug type, whose state lives in dev.eplug: resources, category and real
 * device type, timer and electricity access, status colour, power control and the two pages. The
 * eplug object itself serves as the TimerApi, and its elec_info serves as the ElecApi when the
 * device reports support for it.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

/**
 * 万能插座 (types 21/22): state in dev.eplug, power by ClEbCtrlWork, control page EPlugContralActivity.
 */
public class WunengDev extends WuDev {

	/**
	 * One constructor takes just the subtypes, the other also the extension-type table; both go
	 * straight to WuDev.
	 */
	public WunengDev(int[] subType, ArrayList<String> snId) {
		super(subType, snId);
	}

	public WunengDev(int[] subType, int[][] extType, ArrayList<String> snId) {
		super(subType, extType, snId);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_101;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_eplug;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public int getCategory() {
		return CATEGORY_WUNENG;
	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.dev_category_wuneng);
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.dev_category_wuneng;
	}

	@Override
	public int getRealDeviceType() {
		return SF_REAL_DEV_TYPE_WUNENG;
	}

	@Override
	public boolean checkData(DevInfo dev) {
		return dev.eplug != null;
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo dev) {
		return dev != null && dev.eplug != null;
	}

	@Override
	public Object getSubDevInfo(DevInfo dev) {
		return isSubDevInfoValid(dev) ? dev.eplug : null;
	}

	@Override
	public TimerApi getTimerApi(DevInfo dev) {
		// Returns null when the device has no eplug, since the field is passed through unchecked.
		return dev.eplug;
	}

	@Override
	public ElecApi getElecApi(DevInfo dev) {
		// Null unless eplug and its elec_info are both present and is_support_elec_info is set.
		return (dev.eplug != null && dev.eplug.elec_info != null && dev.eplug.elec_info.is_support_elec_info)
				? dev.eplug.elec_info : null;
	}

	// 在线且开着为绿色, 关着或离线为灰色, 网络或设备出错为警告色
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		int gray = ctx.getResources().getColor(R.color.read_gray);
		int warn = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		int green = ctx.getResources().getColor(R.color.green);
		// The null device test runs before last_err is read; a last_err of 1 to 14, or a negative
		// one, counts as a device error.
		if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED || dev == null || (dev.last_err != 0 && dev.last_err <= 14)) {
			return warn;
		}
		// A missing eplug gives grey rather than the warning colour, the same as a plug that is
		// off.
		if (dev.is_login && dev.is_online && dev.eplug != null && dev.eplug.on_off) {
			return green;
		}
		return gray;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean on) {
		// Sends the command by handle alone, without looking at eplug; a zero return counts as
		// success.
		return CLib.ClEbCtrlWork(dev.handle, on) == 0;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		if (dev.eplug == null) {
			return POWER_SWITCH_STAT_NA;
		}
		return dev.eplug.on_off ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
	}

	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		Intent intent = new Intent(curActivity, EPlugContralActivity.class);
		intent.putExtras(b);
		curActivity.startActivity(intent);
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b) {
		Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
		intent.putExtras(b);
		curActivity.startActivity(intent);
	}
}

/*
 * Describes the TeLin floor-heating device type to the device list: its title, icon and tab colour
 * resources, a status colour, and power control. checkData gates setPower and getPowerStat, which
 * cast com_udp_info.device_info to TeLinHeating only after it passes; both page methods start an
 * activity carrying the caller's bundle.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.tmc.telin.TeLinHeatingPanelActivity;

import java.util.ArrayList;

/**
 * 特林地暖 (type 24): state in com_udp_info.device_info as TeLinHeating, control page TeLinHeatingPanelActivity.
 */
public class TMCJnbDev extends WuDev {

	public TMCJnbDev(int[] subType, ArrayList<String> snId) {
		super(subType, snId);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_tmc_jnb;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_telin_heating;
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
	public boolean checkData(DevInfo dev) {
		return getSubDevInfo(dev) instanceof TeLinHeating;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		// Warning colour when the network is disabled, the device is null, or last_err is nonzero
		// and at most 14 (so 3 or a negative value warns, 20 does not); the null test comes before
		// last_err is read.
		if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED || dev == null || (dev.last_err != 0 && dev.last_err <= 14)) {
			return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		}
		// Green needs login, online and power on together; anything else falls through to grey.
		if (dev.is_login && dev.is_online && getPowerStat(dev) == POWER_SWITCH_STAT_ON) {
			return ctx.getResources().getColor(R.color.green);
		}
		return ctx.getResources().getColor(R.color.read_gray);
	}

	@Override
	public boolean setPower(DevInfo dev, boolean on) {
		if (!checkData(dev)) {
			return false;
		}
		// A zero return from ctrlOff is reported as success.
		return ((TeLinHeating) dev.com_udp_info.device_info).ctrlOff(dev.handle, on) == 0;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		if (!checkData(dev)) {
			return POWER_SWITCH_STAT_NA;
		}
		return ((TeLinHeating) dev.com_udp_info.device_info).onoff ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
	}

	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		Intent intent = new Intent(curActivity, TeLinHeatingPanelActivity.class);
		intent.putExtras(b);
		curActivity.startActivity(intent);
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b) {
		// These extras are written into the caller's own bundle, which then reaches
		// EplugModInfoActivity with the rest of its extras.
		b.putString("class_name", TeLinHeatingPanelActivity.class.getName());
		b.putString("slave_dev_name", curActivity.getString(R.string.slave_tmc_jnb));
		Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
		intent.putExtras(b);
		curActivity.startActivity(intent);
	}
}

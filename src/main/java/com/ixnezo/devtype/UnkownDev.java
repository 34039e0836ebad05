/*
 * Stands in the device list for a type the app has no handler for: fixed title, error icon and
 * grey text, no data accepted and no power control, and both page entries end in the same toast
 * instead of a new activity.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 未知设备: a type this app does not know; it can only be listed.
 */
public class UnkownDev extends WuDev {

	public UnkownDev(int[] subType, int[][] extType, ArrayList<String> snId) {
		super(subType, extType, snId);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_unkown_type;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_err;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.main_color;
	}

	@Override
	public boolean checkData(DevInfo dev) {
		// Always false, so nothing treats this device's data as usable.
		return false;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		return ctx.getResources().getColor(R.color.read_gray);
	}

	@Override
	public boolean setPower(DevInfo dev, boolean on) {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_NA;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}

	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		AlertToast.showAlert(curActivity, curActivity.getString(R.string.unkown_type_state));
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b) {
		// Reuses gotoControlPage, so configuration also ends with the unknown-type toast.
		gotoControlPage(curActivity, b);
	}
}

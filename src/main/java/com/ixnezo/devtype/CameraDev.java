/*
 * Tells the app how to list and open a camera: its title, icon and tab colour, when its data is
 * ready, the colour of its status text, and which page opens on a tap or after smart config. Power
 * control is not offered, so setPower refuses and getPowerStat reports NA. isCameraDev asks the
 * shared device-type callback which class a device maps to, so CameraDev subclasses also count as
 * cameras.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.VideoTFActivity;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

/**
 * 摄像头 (type 3): its video is the device's first object (a Slave of type 3 or 55); the page is its video list.
 */
public class CameraDev extends WuDev {

	public CameraDev(int[] subType, ArrayList<String> snId) {
		super(subType, snId);
	}

	public CameraDev(int[] subType, int[][] extType, ArrayList<String> snId) {
		super(subType, extType, snId);
	}

	/** 是否是摄像头 */
	public static boolean isCameraDev(DevInfo dev) {
		// With no callback registered, no device can be classed, so the answer is false.
		if (dev == null || ShareData.getDevTypeCallback() == null) {
			return false;
		}
		return ShareData.getDevTypeCallback().getDevTypeClass(dev) instanceof CameraDev;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_003;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.device_003;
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
		// The data counts as ready once the device has a first slave handle, and 0 means there is
		// none.
		return DevInfo.getSlavehandle1FromDev(dev) != 0;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		// The text is in the warning colour when the phone's network is off, the device is
		// missing, or last_err is between 1 and 14. For example, last_err 0 or 20 skips this and
		// goes on to the online check.
		if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED || dev == null || (dev.last_err != 0 && dev.last_err <= 14)) {
			return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		}
		if (dev.is_login && dev.is_online) {
			return ctx.getResources().getColor(R.color.green);
		}
		return ctx.getResources().getColor(R.color.read_gray);
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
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
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		Intent intent = new Intent(curActivity, VideoTFActivity.class);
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

/*
 * Describes a gateway-attached switch for device lists with fixed icons, title and purple category
 * color; it has no power control from the list, reports its power as on, and opens its control
 * page by handle.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFDHXSwitchDev extends RFSlaveDev {

	public RFDHXSwitchDev(int[] type, ArrayList<String> prefix) {
		super(type, prefix);
	}
	public RFDHXSwitchDev(int[] type, int[][] auxtype, ArrayList<String> prefix) {
		super(type, auxtype, prefix);
	}

	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_ON;
	}
	
	/**
	 * Base text wins; without it the switch reads as online.
	 */
	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		String desc = super.getDevDescText(ctx, dev);
		if (desc == null) {
			desc = ctx.getString(R.string.sys_dev_state_online);
		}
		return desc;
	}

	/**
	 * A bundle without a handle falls back to 0.
	 */
	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		UIHelper.showDHXSwitchControlPage(curActivity,b.getInt("handle",0));
	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.purple);
	}
	
	@Override
	public int getGroupTitleRid() {
		return R.string.rf_dhx_page_title;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.rf_sf_switch_ic;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_sf_switch;
	}
	
}

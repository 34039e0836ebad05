/*
 * Describes an RF heating valve sub-device for the device list, with a fixed title, icons, color
 * and timer-edit page, and a status line read from the valve's live stat. getDevDescText first
 * uses the parent's text if there is any. Otherwise it asks getHeatingValveStat, which looks the
 * slave up by handle and returns its stat only when the RF type matches; with no stat the valve is
 * shown offline. Power cannot be switched here: setPower sends nothing and getPowerStat always
 * reports on.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.heating.HeatingTimerEditActivity;

import java.util.ArrayList;

public class HeatingValveDev extends RFSlaveDev{
	
	protected HeatingValveDev(int[] devTypes, ArrayList<String> ids) {
		super(devTypes, ids);
	}
	
	public HeatingValveDev(int[] devTypes, int[][] devExtTypes,
			ArrayList<String> ids) {
		super(devTypes, devExtTypes, ids);
	}
	
	public int getGroupTitleRid(){
		return R.string.slave_heating;
		
	}
	public int getDevIconRid(){
		return R.drawable.img_rf_heating;
	}
	
	public void gotoControlPage(BaseActivity curActivity, Bundle e) {
		UIHelper.showHeatingControlPage(curActivity, e);
	}
	
	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_color);
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		String desc = super.getDevDescText(ctx, dev);
		if (desc != null) {
			return desc;
		}
		// manual_temp is held in tenths of a degree, so the bounds are scaled by 10 and the value
		// is divided by 10 before getDisplayTemp. For example, 215 is passed on as 21.5, while a
		// value at or beyond either bound shows the min or max label instead of a number.
		HeatingValveStat heatingValveStat = getHeatingValveStat(dev);
		if (heatingValveStat != null) {
			StringBuffer sb = new StringBuffer();
			if (heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN*10.0f) {
				sb.append(ctx.getString(R.string.heating_temp_min));
			} else if (heatingValveStat.manual_temp >= HeatingValveStat.HEATING_TEMP_MAX*10.0f) {
				sb.append(ctx.getString(R.string.heating_temp_max));
			} else {
				sb.append(MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, heatingValveStat.manual_temp / 10f), 1).floatValue() + MyUtils.getTempUintString(ctx));
			}
			return sb.toString();
		}
		return ctx.getString(R.string.sys_dev_state_offline);
	}

	@Override
	public TimerApi getTimerApi(DevInfo devInfo) {
		return super.getTimerApi(devInfo);
	}

	/**
	 * Reports failure without sending any command to the device.
	 */
	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_ON;
	}
	 
	private HeatingValveStat getHeatingValveStat(DevInfo dev) {
		// The lookup depends on whether the current user is a phone user, as read from Config; the
		// result is cast to Slave, and any missing link in the chain gives null.
		Slave subDev = (Slave) UserManager.getObjByHandle(dev.handle, Config.
				getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		// dev_type 10 is the RF heating valve
		if (subDev != null && subDev.rfdev != null && subDev.rfdev.dev_priv_data != null
				&& subDev.rfdev.dev_type == 10) {
			HeatingValue heatingValve = (HeatingValue) subDev.rfdev.dev_priv_data;
			if (heatingValve != null && heatingValve.stat != null) 
				return heatingValve.stat;
		}
		return null;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_heating;
	}

	@Override
	public Class<?> getTimerEditPageClass() {
		return HeatingTimerEditActivity.class;
	}
}

/*
 * Describes a gateway-attached CO sensor for device lists: fixed icons, title and main color, no
 * power control, and a status line read from the sensor's CommDetector data. getDevDescText and
 * getDevDescColor both go through getState, which resolves the handle to a Slave and accepts its
 * private data only for the matching device type. SensorTab serves as both the control page and
 * the history page.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

public class RFCoSensorDev extends RFSlaveDev {

	public RFCoSensorDev(int[] type, ArrayList<String> prefix) {
		super(type, prefix);
	}

	public RFCoSensorDev(int[] type, int[][] auxtype, ArrayList<String> prefix) {
		super(type, auxtype, prefix);
	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_color);
	}
	
	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_ON;
	}
	
	
	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_co_sensor;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rf_smart_co_sensor;
	}

	/**
	 * Opens SensorTab with history hidden and forwards only the handle, not the rest of the
	 * bundle.
	 */
	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		Intent intent = new Intent(curActivity, SensorTab.class);
		intent.putExtra("is_show_history", false);
		intent.putExtra("handle", b.getInt("handle"));
		curActivity.startActivity(intent);
	}
	
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_cosensor;
	}

	/**
	 * Base text wins when present; otherwise missing sensor data reads as offline, a paused alarm
	 * as the pause text, and anything else as online.
	 */
	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		String desc = super.getDevDescText(ctx, dev);
		if (desc == null) {
			CommDetector rfInfo = getState(dev);
			if (rfInfo == null || rfInfo.stat == null) {
				desc = ctx.getString(R.string.sys_dev_state_offline);
			} else {
				StringBuffer sb = new StringBuffer();
				if (rfInfo.stat.is_pause_alarm) {
					sb.append(ctx.getString(R.string.guard_desp_pause));
				}else {
					sb.append(ctx.getString(R.string.sys_dev_state_online));
				}
				desc = sb.toString();
			}
		}
		return desc;
	}

	/**
	 * Missing sensor data forces the warning color; otherwise the base class decides.
	 */
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		CommDetector rfInfo = getState(dev);
		return rfInfo == null ? ctx.getResources().getColor(
				R.color.air_plug_list_statu_warn) : super.getDevDescColor(ctx,
				dev);
	}
	
	/**
	 * Reads dev.handle directly, so dev must not be null; the phone-user flag from Config is
	 * passed along with the handle to the lookup.
	 */
	private CommDetector getState(DevInfo dev) {
		CommDetector state = null;
		Slave rfDev = null;
		rfDev = (Slave) UserManager.getObjByHandle(
				dev.handle,
				Config.getInstance(CLibApplication.getAppContext())
						.getAirPlugIsPhoneUser());
		// 14: CO sensor device type
		if (rfDev != null && rfDev.rfdev != null
				&& rfDev.rfdev.dev_priv_data != null
				&& rfDev.rfdev.dev_type == 14) {
			state = (CommDetector) rfDev.rfdev.dev_priv_data;
		}
		return state;
	}
	
	@Override
	public Class<?> getHistoryActivity() {
		return SensorTab.class;
	}
	
	@Override
	public boolean hasPushAlarm() {
		return true;
	}
}

/*
 * Links the universal plug's period timer to the library's ClEb* calls and gives the labels that
 * timer lists and editors show. modify sends this whole object, while del sends only the inherited
 * id.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * 万能插座的周期定时: on at hour:minute for duration minutes, on the week days.
 */
public class EplugPeriodTimer extends PeriodTimer {

	@Override
	public int modify(int dev_handle) {
		return CLib.ClEbPeriodTimerSet(dev_handle, this);
	}

	@Override
	public int del(int dev_handle) {
		return CLib.ClEbPeriodTimerDel(dev_handle, id);
	}

	@Override
	public String getOnDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweron);
	}

	@Override
	public String getOffDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweroff);
	}

	@Override
	public String getPeriodEditOnDesc(Context ctx) {
		// The edit screen uses on-time and off-time labels instead of the power on/off ones used
		// in lists.
		return " " + ctx.getString(R.string.eplug_on_time);
	}

	@Override
	public String getPeriodEditOffDesc(Context ctx) {
		return " " + ctx.getString(R.string.eplug_off_time);
	}
}

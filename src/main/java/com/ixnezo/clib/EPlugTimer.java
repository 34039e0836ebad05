package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * 万能插座的开关定时: at hour:minute on the week days (bit 0 Sunday; 0 once), switch on or off.
 */
public class EPlugTimer extends DevTimer {

	@Override
	public int modify(int dev_handle) {
		return CLib.ClEbTimerSet(dev_handle, this);
	}

	@Override
	public int del(int dev_handle) {
		return CLib.ClEbTimerDel(dev_handle, id);
	}

	@Override
	public String getOnDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweron);
	}

	@Override
	public String getOffDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweroff);
	}
}

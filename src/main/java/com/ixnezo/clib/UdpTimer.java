/*
 * Links a UDP device's on/off timer to the ClCommUdpTimer* library calls and supplies power on/off
 * labels. modify sends the whole object, while del sends only the inherited id.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * 局域网设备的开关定时 (com_udp_info.timer_info.timers).
 */
public class UdpTimer extends DevTimer {

	@Override
	public int modify(int dev_handle) {
		return CLib.ClCommUdpTimerSet(dev_handle, this);
	}

	@Override
	public int del(int dev_handle) {
		return CLib.ClCommUdpTimerDel(dev_handle, id);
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

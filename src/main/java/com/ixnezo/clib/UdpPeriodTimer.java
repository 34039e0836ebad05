package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * Period timer of a UDP device (CommUdpInfo.timer_info). An OEM plug timer (ext_data_type
 * PT_EXT_DT_101_OEM) also carries the temperature window it keeps while on.
 */
public class UdpPeriodTimer extends PeriodTimer {
	public byte min_temp;
	public byte max_temp;

	public String getTempStr(Context ctx) {
		String unit = MyUtils.getTempUintString(ctx);
		return MyUtils.getDisplayTemp(ctx, (int) min_temp) + unit + "~" + MyUtils.getDisplayTemp(ctx, (int) max_temp) + unit;
	}

	@Override
	public String getOnDesc(Context ctx) {
		if (ext_data_type == PT_EXT_DT_101_OEM)
			return " " + ctx.getString(R.string.timer_poweron) + " " + getTempStr(ctx);
		return " " + ctx.getString(R.string.timer_poweron);
	}

	@Override
	public String getOffDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweroff);
	}

	@Override
	public int modify(int dev_handle) {
		return CLib.ClCommUdpExtPeriodTimerSet(dev_handle, this, this);
	}

	@Override
	public int del(int dev_handle) {
		return CLib.ClCommUdpPeriodTimerDel(dev_handle, id);
	}
}

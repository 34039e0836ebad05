/*
 * Holds a valve's manual, heat and economy temperatures in tenths of a degree and formats heat and
 * economy as labelled text. Both are first bounded to HeatingValveStat's limits times 10, that is
 * 45 to 305, and written back.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class HeatingValveTemp{
	public short manual_temp;
	public short heat_temp;
	public short economy_temp;
	public String getHotEconTempDesc(final Context ctx) {
		heat_temp = (short) MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN * 10,HeatingValveStat.HEATING_TEMP_MAX * 10,heat_temp);
		economy_temp = (short) MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN * 10,HeatingValveStat.HEATING_TEMP_MAX * 10,economy_temp);
		return new StringBuilder().append(ctx.getString(R.string.heating_hot_temp)).append(ctx.getString(R.string.heating_temp)).append(MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, heat_temp/10f), 1).toString()).append(MyUtils.getTempUintString(ctx)).append(" | ").append(ctx.getString(R.string.heating_economic_temp)).append(ctx.getString(R.string.heating_temp)).append(MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, economy_temp/10f), 1).toString()).append(MyUtils.getTempUintString(ctx)).toString();
	}
}

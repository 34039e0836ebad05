/*
 * Snapshot of a heating valve's status: switches, battery, temperatures, clock and window flags,
 * plus static temperature limits that HeatingValveTemp also reads. Before building text, the
 * formatters pass fields through MyUtils.limitalue and write the results back.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class HeatingValveStat {
	public byte error;
	public byte battery;
	public boolean onoff;
	public boolean mode;
	public boolean frost;
	public boolean against ;
	public short manual_temp;
	public short heat_temp;
	public short economy_temp;
	public short year;
	public byte month;
	public byte day;
	public byte hour;
	public byte minute;
	public boolean windowfun;
	public boolean windowopen;
	public boolean window;
	public byte summer_winter;
	public boolean child_proof;
	public short current_temp;
	public static short HEATING_TEMP_OFF = -1;
	/**
	 * The limits are in whole degrees and are multiplied by 10 before use, so the stored
	 * temperature range is 45 to 305.
	 */
	public static float HEATING_TEMP_MIN = 4.5f;
	public static float HEATING_TEMP_MAX = 30.5f;
	public static float HEATING_TEMP_STUP = 0.5f;
	public static int HEATING_POWER_LOW = 1;
	public static int HEATING_POWER_FULL = 0;
	/**
	 * Unlike HeatingValveDate, the numbers here are not zero-padded, so month 3 and day 5 give
	 * "/3/5" after the year.
	 */
	public String getDevData(){
		month = (byte) MyUtils.limitalue(1, 12, month);
		day = (byte) MyUtils.limitalue(1, 31, day);
		return new StringBuilder().append(year).append("/").append(month).append("/").append(day).toString();
	}
	public String getDevTime(){
		hour = (byte) MyUtils.limitalue(0, 23, hour);
		minute = (byte) MyUtils.limitalue(0, 59, minute);
		return new StringBuilder().append(hour).append(":").append(minute).toString();
	}

	// temperatures are stored in tenths of a degree
	public String getHotEconTempDesc(final Context ctx) {
		// The bounds come in as floats (45.0 and 305.0) and the result is cast back to short
		// before it is stored.
		heat_temp = (short) MyUtils.limitalue(HEATING_TEMP_MIN * 10,HEATING_TEMP_MAX * 10,heat_temp);
		economy_temp = (short) MyUtils.limitalue(HEATING_TEMP_MIN * 10,HEATING_TEMP_MAX * 10,economy_temp);
		return new StringBuilder().append(ctx.getString(R.string.heating_hot_temp)).append(ctx.getString(R.string.heating_temp)).append(MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, heat_temp/10f), 1).toString()).append(MyUtils.getTempUintString(ctx)).append(" | ").append(ctx.getString(R.string.heating_economic_temp)).append(ctx.getString(R.string.heating_temp)).append(MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, economy_temp/10f), 1).toString()).append(MyUtils.getTempUintString(ctx)).toString();
	}
	/**
	 * heat_temp 215 and economy_temp 170 become 21.5 and 17.0 before MyUtils.getDisplayTemp, which
	 * also takes the context. Each value is formatted to one decimal place with the unit string
	 * added, and the two are joined with "/".
	 */
	public String getHotEconTemp(final Context ctx) {
		heat_temp = (short) MyUtils.limitalue(HEATING_TEMP_MIN * 10,HEATING_TEMP_MAX * 10,heat_temp);
		economy_temp = (short) MyUtils.limitalue(HEATING_TEMP_MIN * 10,HEATING_TEMP_MAX * 10,economy_temp);
		
		return new StringBuilder().append(MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, heat_temp/10f), 1).toString()).append(MyUtils.getTempUintString(ctx)).append("/").append(MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, economy_temp/10f), 1).toString()).append(MyUtils.getTempUintString(ctx)).toString();
	}
}

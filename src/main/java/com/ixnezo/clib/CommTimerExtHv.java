/*
 * Timer variant whose temperatures are stored as pairs of bytes, a whole part and a tenths digit:
 * one pair for a single on timer, start and end pairs for a period, plus max and min pairs. Each
 * temperature getter rebuilds the value, bounds it with HeatingValveStat limits and formats it
 * with one decimal and the user's unit. isSimpleTimer and isTimerOff test the same pairs against
 * marker values, and the list descriptions choose power-on, power-off or temperature text from the
 * type and those tests.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class CommTimerExtHv extends CommTimer
{

	public static final byte SIMPLE_TEMP_VALUE = -1;
	public byte tmp_int;
	public byte tmp_dec;
	public byte start_tmp_int;
	public byte end_tmp_int;
	public byte start_tmp_dec;
	public byte end_tmp_dec;
	public byte max_tmp_int;
	public byte max_tmp_dec;
	public byte min_tmp_int;
	public byte min_tmp_dec;
	public static final int UT_TIMER_HT_ONOFF = 0x00000001;
	public static final int UT_TIMER_HT_DURATION = 0x00000003;
	public static final int UT_TIMER_HT_CONST_TMP = 0x00000006;

	public CommTimerExtHv()
	{
		super();
	}

	/**
	 * Copies the base fields (id, type, time, week and duration) and all temperature fields.
	 */
	public CommTimerExtHv(CommTimerExtHv heatTimer)
	{
		// The base copy also carries enable, and it carries extInfo only when that is a
		// CommTimerExtZykt.
		super(heatTimer);
		this.tmp_int = heatTimer.tmp_int;
		this.tmp_dec = heatTimer.tmp_dec;
		this.start_tmp_int = heatTimer.start_tmp_int;
		this.start_tmp_dec = heatTimer.start_tmp_dec;
		this.end_tmp_int = heatTimer.end_tmp_int;
		this.end_tmp_dec = heatTimer.end_tmp_dec;
		this.max_tmp_int = heatTimer.max_tmp_int;
		this.max_tmp_dec = heatTimer.max_tmp_dec;
		this.min_tmp_int = heatTimer.min_tmp_int;
		this.min_tmp_dec = heatTimer.min_tmp_dec;

	}

	/**
	 * 设置任务列表中每个任务项的开定时的显示
	 */
	public String getListTimerOnDesc(Context ctx)
	{
		String str;
		if (type == TYPE_ON)
		{
			// The off test comes first, so a TYPE_ON timer whose temperature equals
			// HEATING_TEMP_MIN is shown as power off.
			if (isTimerOff())
				str = " " + ctx.getString(R.string.timer_poweroff);
			else if (isSimpleTimer())
				str = " " + ctx.getString(R.string.timer_poweron);
			else
				str = " " + ctx.getString(R.string.timer_poweron) + " " + getTempStr(ctx);
		}
		else if (type == TYPE_PERIOD_ONOFF)
		{
			if (isSimpleTimer())
				str = " " + ctx.getString(R.string.timer_poweron);
			else
				str = " " + ctx.getString(R.string.timer_poweron) + " " + getPeridStartTemp(ctx);
		}
		else
			str = " " + ctx.getString(R.string.timer_poweron);
		return str;
	}

	public String getListTimerOffDesc(Context ctx)
	{
		if (type == TYPE_PERIOD_ONOFF)
		{
			if (isSimpleTimer())
				return " " + ctx.getString(R.string.timer_poweroff);
			return " " + ctx.getString(R.string.timer_poweroff) + " " + getPeridEndTemp(ctx);
		}
		return " " + ctx.getString(R.string.timer_poweroff);
	}

	public String getTempStr(Context ctx)
	{
		// The whole and tenths bytes form the value, e.g. 21 and 5 give 21.5; MyUtils.limitalue
		// receives it with bounds HEATING_TEMP_MIN plus HEATING_TEMP_STUP and HEATING_TEMP_MAX
		// before it is converted to the display unit with one decimal.
		float temp = tmp_int + (tmp_dec / 10.0f);
		temp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
				HeatingValveStat.HEATING_TEMP_MAX, temp);
		return new StringBuffer(String.valueOf(MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, temp),1).toString()))
				.append(MyUtils.getTempUintString(ctx)).toString();
	}

	public String getPeridStartTemp(Context ctx)
	{
		// Uses the same conversion as getTempStr, applied to the period's start pair;
		// getPeridEndTemp applies it to the end pair.
		float temp = start_tmp_int + (start_tmp_dec / 10.0f);
		temp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
				HeatingValveStat.HEATING_TEMP_MAX, temp);
		return new StringBuffer(String.valueOf(MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, temp),1).toString()))
				.append(MyUtils.getTempUintString(ctx)).toString();
	}

	public String getPeridEndTemp(Context ctx)
	{
		float temp = end_tmp_int + (end_tmp_dec / 10.0f);
		temp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
				HeatingValveStat.HEATING_TEMP_MAX, temp);
		return new StringBuffer(String.valueOf(MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, temp),1).toString()))
				.append(MyUtils.getTempUintString(ctx)).toString();
	}

	/**
	 * The type argument shadows the field, and types other than TYPE_ON and TYPE_PERIOD_ONOFF give
	 * an empty string.
	 */
	public String getTempStr(Context ctx, byte type)
	{
		if (type == CommTimer.TYPE_ON)
		{
			return getTempStr(ctx);
		}
		else if (type == CommTimer.TYPE_PERIOD_ONOFF)
		{
			return getPeridStartTemp(ctx) + "~" + getPeridEndTemp(ctx);
		}
		return "";
	}

	public boolean isSimpleTimer()
	{
		// Either marker makes a timer simple: both single-temperature bytes set to -1, or a start
		// pair of -1 with an end pair equal to HEATING_TEMP_MIN split into its whole part and
		// first decimal digit.
		if (tmp_int == SIMPLE_TEMP_VALUE && tmp_dec == SIMPLE_TEMP_VALUE)
			return true;

		if (start_tmp_int == SIMPLE_TEMP_VALUE
				&& start_tmp_dec == SIMPLE_TEMP_VALUE
				&& end_tmp_int == (byte) HeatingValveStat.HEATING_TEMP_MIN
				&& end_tmp_dec == (byte) ((HeatingValveStat.HEATING_TEMP_MIN *10 % 10)))
			return true;
		return false;

	}
	
	public boolean isTimerOff()
	{
		// Compares against HEATING_TEMP_MIN split the same way isSimpleTimer splits it.
		return (tmp_int == (byte)HeatingValveStat.HEATING_TEMP_MIN)&&(tmp_dec == (byte) (HeatingValveStat.HEATING_TEMP_MIN *10 % 10));
	}


}

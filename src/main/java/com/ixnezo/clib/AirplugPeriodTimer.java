/*
 * Extends PeriodTimer with climate settings (mode, temperature, fan, key) and a second form of the
 * schedule: explicit on and off clock times kept beside the inherited start hour, minute, duration
 * and onoff. resetTimeData turns the inherited form into on and off times, and trimTimeData turns
 * them back. For ext_data_type 2, modify runs resetTimeData only while isReset is false, then runs
 * trimTimeData, then hands the timer to CLib. A timer counts as simple when it is an off timer or
 * its mode or temperature is -1, and the description methods show mode and temperature only for
 * ext timers that are not simple.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AirplugPeriodTimer extends PeriodTimer
{
	/**
	 * These are out-of-range markers: an on or off time with hour 24 or minute 60 counts as unset
	 * and prints as --:--.
	 */
	public static final int INVALID_HOUR = 24;
	public static final int INVALID_MINUTE = 60;

	public boolean onOff;
	public byte mode;
	public byte temp;
	public byte fan_speed;
	public byte fan_dir;
	public byte key_id;
	public int onHour = INVALID_HOUR;
	public int onMinutes = INVALID_MINUTE;
	public int offHour = INVALID_HOUR;
	public int offMinutes = INVALID_MINUTE;
	
	/**
	 * Set by trimTimeData and true when either the on time or the off time is valid; while it is
	 * false, modify sends nothing to the library.
	 */
	private boolean isTimerEffect = false;   //定时是否有效
	/**
	 * Becomes true once resetTimeData has run or the Calendar constructor has filled the times;
	 * while it is false, modify first derives the on and off times from hour, minute and duration.
	 */
	private boolean isReset = false;         //是否重置过

	public AirplugPeriodTimer()
	{
		
	}
	
	public AirplugPeriodTimer(AirplugPeriodTimer apt)
	{
		onOff = apt.onOff;
		mode = apt.mode;
		temp = apt.temp;
		fan_speed = apt.fan_speed;
		fan_dir = apt.fan_dir;
		key_id = apt.key_id;
		ext_data_type = apt.ext_data_type;
		copyData(apt);
	}
	
	/**
	 * Fan fields of -1 and key_id 0 are the same values trimTimeData sets; with ext support, mode
	 * and temperature are chosen from the plug's room temperature.
	 */
	public AirplugPeriodTimer(Calendar c, boolean is_support_ext, AirPlug aPlug)
	{
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		enable = true;
		onoff = true;
		onHour = hour;
		onMinutes = minute;
		// This gives a 30 minute span; for example, 23:45 gives off hour (23 + 75/60) % 24 = 0 and
		// off minute 75 % 60 = 15, i.e. 00:15.
		offHour = (hour + (minute + 30) / 60) % 24;
		offMinutes = (minute + 30) % 60;
		temp = -1;
		fan_speed = -1;
		fan_dir = -1;
		key_id = 0;
		if (is_support_ext)
		{
			ext_data_type = 2;
			setTimerValues(aPlug);
		}
		isReset = true;
	}
	
	
	//根据室温设置默认的模式和温度
	public void setTimerValues(AirPlug aPlug)
	{
		// At or below 20 it picks mode 4 (labelled hot by getModeName) at 22; above 26 it picks
		// mode 1 (cold) at 26; in between it picks mode 1 with the plug's own temp narrowed to a
		// byte.
		if(aPlug.room_temp <= 20)
		{
			mode = 4;
			temp = 22;
		}
		else if (aPlug.room_temp > 26)
		{
			mode = 1;
			temp = 26;
		}
		else
		{
			mode = 1;
			temp = (byte) aPlug.temp;
		}
	}
	
	//设置简易定时的各种值
	public void setSimpleTimerValues()
	{
		mode = -1;
		temp = -1;
	}
	
	public boolean isSimpleTimer()
	{
		// A mode or temp of -1 marks a simple timer, as setSimpleTimerValues sets it; an off timer
		// (onoff false) is always simple.
		return (!onoff || mode == -1 || temp == -1);
	}
	
	public String getTempStr(Context context)
	{
		return new StringBuffer(String.valueOf(MyUtils.getDisplayTemp(context,temp)))
		.append(MyUtils.getTempUintString(context)).toString();
	}
	
	public String getOnTime()
	{
		return biuldTimeString(onHour, onMinutes);
	}
	
	public String getOffTime()
	{
		return biuldTimeString(offHour, offMinutes);
	}
	
	private String biuldTimeString(int h,int m)
	{
		String s;
		if (h == INVALID_HOUR || m == INVALID_MINUTE)
		{
			s = "--:--";
		}
		else 
		{
			SimpleDateFormat sdf;
			sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			Date date = new Date();
			// Only the hour and minute of today's date matter, and HH:mm gives 24-hour output,
			// e.g. 7 and 5 become 07:05.
			date.setHours(h);
			date.setMinutes(m);
			s = sdf.format(date);
		}
		return s;
	}
	
	
	
	/**
	 * 重置时间数据.
	 * 由hour,minute和duration推算开机时间和关机时间.
	 * 如果duration=0xffff,则只有开定时或关定时:onoff为开时关机时间设为无效,否则开机时间设为无效.
	 */
	public void resetTimeData()
	{   
		isReset = true;
		if (!isSimpleTimer())
		{//高级定时
			// Advanced timers keep temp within 16..30, and any value outside that range is
			// replaced by 16.
			if (temp < 16 || temp > 30)
			{
				temp = 16;
			}
		}
		
		// 0xffff marks a one-sided timer: both times take the start, then the side that onoff does
		// not select is marked unset.
		if(duration == 0xffff)
		{
			onHour = hour;
			onMinutes = minute;
			offHour = hour;
			offMinutes = minute;
			if (onoff)
				offHour = INVALID_HOUR;
			else
				onHour = INVALID_HOUR;
		}
		else
		{
			onHour = hour;
			onMinutes = minute;
			// For example, 22:50 with duration 90 gives (22 + 140/60) % 24 = 0 and 140 % 60 = 20,
			// i.e. 00:20.
			offHour = (hour + (minute + duration) / 60) % 24;
			offMinutes = (minute + duration) % 60;
		}
	}
	
	/**
	 * 整理设定时间数据,包括时间,开,关,时长等信息.
	 * 如果开定时时间是24:60,则不是定时开,重置duration = 0xffff;
	 * 如果关定时时间是24:60,则不是定时关,此时若开定时有效则duration = 0xffff.
	 * 如果关定时有效而没有开定时,则定时的时间改为关定时的时间,否则duration为开关的时间间隔.
	 */
	private void trimTimeData()
	{
		// An unset on time turns this into an off timer with duration 0xffff; a valid on time
		// becomes the start time with onoff true.
		if(onHour == INVALID_HOUR || onMinutes == INVALID_MINUTE)
			{	//不是定时开
				duration = 0xffff;
				isTimerEffect = false;
				onoff = false;  //定时关
			}
		else
			{
			    duration = 0;
			    onoff = true;      //定时开
			    hour = onHour;
				minute = onMinutes;
				isTimerEffect = true;
			}
		if(offHour == INVALID_HOUR || offMinutes == INVALID_MINUTE)
		{	//不是定时关
			if (isTimerEffect)
				duration = 0xffff;
		}
		else
			{	//是定时关
				isTimerEffect = true;
				// With no on time, the off time itself becomes the start time.
				if(duration == 0xffff)
					{
						hour = offHour;
					    minute = offMinutes;
					}
					else
						{
							int on = onHour * 60 + onMinutes;
							int off = offHour * 60 + offMinutes;
							// For example, on 22:00 (1320) and off 06:30 (390) give -930, which
							// wraps by adding 1440 to give 510 minutes.
							duration = off - on;
							if(duration < 0)
								duration = 24 * 60 + duration;
						}
			}
		
		fan_speed = -1;
		fan_dir = -1;
		key_id = 0;
		// onOff ends as the inverse of onoff.
		onOff = !onoff ? true : false;
	}
	
	/**
	 *   获得模式名
	 */
	public String getModeName(Context context)
	{
		// Unknown modes, including the -1 of a simple timer, fall back to the cold label.
		int res = R.string.eq_air_btn_cold;
		switch (mode)
		{
		case 0:
			res = R.string.eq_air_btn_auto;
			break;
		case 1:
			res= R.string.eq_air_btn_cold;
			break;	
		case 2:
			res= R.string.eq_air_btn_hum;
			break;	
		case 3:
			res = R.string.eq_air_btn_wind;
			break;
		case 4:
			res = R.string.eq_air_btn_hot;
			break;
		default:
			break;
		}
		
		return context.getString(res);
	}
	
	@Override
	public int del(int devHandle)
	{
		int ret;
		// ext_data_type 2 passes the full id to ClCommUdpPeriodTimerDel; otherwise the id is
		// narrowed to a byte.
		if (ext_data_type == 2)
			ret = CLib.ClCommUdpPeriodTimerDel(devHandle, this.id);
		else
			ret = CLib.ClSaAirDelPeriodTimer(devHandle, (byte)this.id);
		return ret;
	}

	@Override
	public int modify(int devHandle)
	{
		int ret;
		if (ext_data_type == 2)
		{
			// The order matters: on and off times must exist before trimTimeData turns them back
			// into hour, minute, duration and onoff.
			if (!isReset)
			{
				resetTimeData();
			}
			trimTimeData();
			// When neither time is valid, nothing is sent and -5 is returned.
			if (isTimerEffect)
				ret = CLib.ClCommUdpExtPeriodTimerSet(devHandle, this, this);
			else 
				//定时无效
				ret =  -5;
		}
		else
			ret = CLib.ClSaAirModifyPeriodTimer(devHandle, this);
		return ret;
	}

	
	/**
	 * 设置任务列表中每个任务项的开定时的显示
	 */
	@Override
	public String getOnDesc(Context ctx)
	{
		String str;
		// Mode and temperature appear only for ext timers that are not simple.
		if (ext_data_type == 2 && !isSimpleTimer())
		{	//高级定时
			str = new StringBuffer(" ").append(ctx.getString(R.string.timer_poweron)).append(" ").append(getModeName(ctx)).append(" ").append(getTempStr(ctx)).toString();		
		}
		else
			{
				//简易定时
				str = new StringBuffer(" ").append(ctx.getString(R.string.timer_poweron)).toString();
				
			}
		return str;

	}

	/**
	 * 设置列表中每个任务项关定时的显示
	 */
	@Override
	public String getOffDesc(Context ctx)
	{
		return " " + ctx.getString(R.string.timer_poweroff);
	}

	/**
	 * 设置编辑页面的开定时的显示
	 */
	@Override
	public String getPeriodEditOnDesc(Context ctx)
	{
		return " " + ctx.getString(R.string.airplug_on_time);
	}

	/**
	 * 设置编辑页面的关定时显示
	 */
	@Override
	public String getPeriodEditOffDesc(Context ctx)
	{
		return " " + ctx.getString(R.string.airplug_off_time);
	}
}

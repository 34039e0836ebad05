/*
 * Base timer with a start hour and minute, a week bit mask, a duration in minutes and optional
 * extInfo; the end time and whether it passes midnight are computed from start plus duration
 * rather than stored. compareTo orders timers by start time alone. del and modify pass the id or
 * the whole timer, with a type, to CLib, and the description methods build display text from
 * string resources. The mode and temperature accessors are empty defaults that return 0.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommTimer implements Comparable<CommTimer>
{

	public byte	id;
	public boolean enable;
	public byte type;
	public static final int TYPE_ON = 1;
	public static final int TYPE_OFF = 2;
	public static final int TYPE_PERIOD_ONOFF = 3;
	public static final int TYPE_PERIOD_CONSTANT_TEMP = 4;
	public static final int TYPE_PERIOD_TEMP_CURVE = 5;

	public static final byte	UT_TYPE_ON				= 1;						/**< 定时开 **/
	public static final byte	UT_TYPE_OFF				= 2;						/**< 定时关 **/
	public static final byte	UT_TYPE_PERIOD_ONOFF	= 3;						/**< 是否支持周期性开关 **/
	public static final byte	UT_TYPE_ADVANCE_TIMER	= 4;						/**< 是否支持空调等高级定时 **/
	public static final byte	UT_TYPE_ON_ADVANCE_TIMER= 5;						/**< 是否支持空调等高级开定时 **/
	public byte hour;
	public byte min;
	/**
	 * Bit mask of repeat days, with bit 0 for Sunday through bit 6 for Saturday, so 0x7f means
	 * every day.
	 */
	public byte week;
	
	/**
	 * 表示持续时间.
	 */
	public short duration;
	public Object extInfo;	//扩展时间数据

	public CommTimer()
	{
	}

	public CommTimer(int type)
	{
		Calendar c = Calendar.getInstance(Locale.getDefault());
		// The argument only picks defaults: an off timer starts one hour from now with duration 0
		// and stays disabled, and 23:30 rolls over to 00:30 through the Calendar. Any other value
		// starts now, enabled, for 60 minutes.
		if (type == TYPE_OFF)
		{
			this.duration = 0;
			Date d = c.getTime();
			d.setTime(d.getTime() + 60 * 60 * 1000); // 加1小时
			
			c.setTime(d);
			this.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
			this.min = (byte) c.get(Calendar.MINUTE);
		}
		else
		{
			this.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
			this.min = (byte) c.get(Calendar.MINUTE);
			this.enable = true;
			this.duration = 60;
		}
	}

	public CommTimer(CommTimer ct)
	{
		this.id = ct.id;
		this.enable = ct.enable;
		this.type = ct.type;
		this.hour = ct.hour;
		this.min = ct.min;
		this.week = ct.week;
		this.duration = ct.duration;	
		// extInfo is copied only when it is a CommTimerExtZykt, through that class's copy
		// constructor; any other extInfo leaves the copy's extInfo null.
		if(ct.extInfo != null)
		{
			if(ct.extInfo instanceof CommTimerExtZykt)
			{
				this.extInfo = new CommTimerExtZykt((CommTimerExtZykt)ct.extInfo);
			}
		}
			
	}
	
	public int compareTo(CommTimer another)
	{
		// Compares start times in minutes after midnight, e.g. 08:05 is 485; week and duration are
		// ignored.
		int this_time = this.hour * 60 + this.min;
		int another_time = another.hour * 60 + another.min;
		if (this_time > another_time)
			return 1;
		if (this_time == another_time)
			return 0;
		return -1;
	}
	
	/**
	 * 设置任务列表中每个任务项的开定时的显示
	 */
	public String getListTimerOnDesc(Context ctx)
	{
		String str;
		// TYPE_ON and UT_TYPE_ON are both 1, and TYPE_PERIOD_ONOFF equals UT_TYPE_PERIOD_ONOFF, so
		// types 1 and 3 take this branch.
		if (this.type == TYPE_ON || this.type == CommTimer.UT_TYPE_ON || this.type == CommTimer.UT_TYPE_PERIOD_ONOFF)
		{
			str = " " + ctx.getString(R.string.plug_power_on);
		}
		else if(extInfo !=null && extInfo instanceof CommTimerExtZykt)
		{
			CommTimerExtZykt ctez = ((CommTimerExtZykt)extInfo);
			str = " " + ctx.getString(R.string.plug_power_on) + " " +ctez.getModeName(ctx) + " " +ctez.getTempStr(ctx);

		}
		else
		{
			str = " " + ctx.getString(R.string.timer_poweron);
		}
		return str;

	}
	
	/**
	 * 定时时间的描述
	 */
	public String getTimerDesc(Context ctx)
	{
		return String.format("%02d:%02d", this.hour,this.min);
	}
	
	/**
	 * 删除全局定时器
	 * @param devHandle
	 * @param type
	 * @return
	 */
	public  int del(int devHandle, int type)
	{
		return CLib.ClRfTimerDel(devHandle, this.id , type);
		
	}
	/**
	 * 修改全局定时器的值
	 * @param devHandle	
	 * @param type	
	 * @return
	 */
	public int modify(int devHandle, int type)
	{
		return CLib.ClRfTimerSet(devHandle, this , type);
		
	}

	/**
	 * 设置列表中每个任务项开定时的显示
	 */
	public String getOnDesc(Context ctx)
	{
		return " " + ctx.getString(R.string.timer_poweron);
		
	}

	/**
	 * 设置列表中每个任务项关定时的显示
	 */
	public String getOffDesc(Context ctx)
	{
		return " " + ctx.getString(R.string.timer_poweroff);
		
	}

	public String getOffTimeDesc(Context ctx)
	{
		return String.format("%02d:%02d", getOffHour(),getOffMin());
		
	}
	public String getRepeatDescV2(Context ctx)
	{
		String[] strArr = new String[] 
		{ctx.getString(R.string.week_sun),ctx.getString(R.string.week_mon), ctx.getString(R.string.week_tues), ctx.getString(R.string.week_wedn),
		 ctx.getString(R.string.week_thur),ctx.getString(R.string.week_fri), ctx.getString(R.string.week_sat) };
		String ret = null;
		// Whole-mask matches come first: 0 means no day, 0x7f every day, 0x3e Monday to Friday,
		// and 0x41 Saturday and Sunday.
		if(this.week == 0)
		{
			ret = ctx.getString(R.string.timer_week_no_day);
		}
		else if( this.week == 0x7f)
		{
			ret = ctx.getString(R.string.timer_week_every_day);
		}
		else if( this.week == (1<<1 | 1<<2 | 1<<3 | 1<<4 | 1<<5))
		{
			ret = ctx.getString(R.string.timer_week_workday);
		}
		else if( this.week == ( 1<<0 | 1<<6))
		{
			ret = ctx.getString(R.string.timer_week_weekend);
		}
		else 
		{
			ret = ctx.getString(R.string.week);
			
			for (int i = 0; i < 7; i++)
			{			
				// Walks Monday to Saturday and then Sunday by mapping index 6 to bit 0, so week
				// 0x05 (Sunday and Tuesday) appends Tuesday, then Sunday.
				int bi = i + 1;
				if ( bi == 7)
					bi = 0;
				if ((this.week & (1 << bi)) > 0)
				{
					ret += strArr[bi] + " ";
				}
			}
			// Drops the space left after the last day name.
			ret = ret.substring(0, ret.length() - 1);
			}
		
		return ret;		
	}	
	public String getRepeatDesc(Context ctx)
	{
		return TimeUtils.getWeek(this.week,ctx);		
	}
	
	/**
	 * 计算关的时间
	 * @return
	 */
	public int getOffHour()
	{
	
		// For example, 23:50 lasting 20 gives (23 + 70/60) % 24 = 0 and 70 % 60 = 10, i.e. 00:10,
		// and isCrossDay sees 1450 >= 1440 for the same timer.
		return (this.hour + (this.duration + this.min) / 60) % 24;
	}
	
	public int getOffMin()
	{
		return (this.min + this.duration) % 60;
	}
	
	public boolean isCrossDay()
	{
		return (this.hour * 60 + this.min + this.duration >= 24*60)  ? true:false;
	}
	public String getAction(Context ctx)
	{
		String action = "";
		// Period types get an empty string.
		if (this.type == TYPE_ON)
			action = ctx.getString(R.string.timer_on);
		else if (this.type == TYPE_OFF)
			action = ctx.getString(R.string.timer_off);
		return action;		
	}
	
	public CommTimer clone()
	{
		// The result is always a plain CommTimer built by the copy constructor, whatever the
		// runtime class of this timer.
		CommTimer ct = new CommTimer(this);
		return ct;		
	}

	public String getEditOnDesc(Context ctx) {
		return getOnDesc(ctx);
	}
	
	public String getEditOffDesc(Context ctx)
	{
		return getOffDesc(ctx);
	}

	public void setTimerMode(byte mode)
	{
		// The mode and temperature hooks do nothing here, and their getters return 0.
		return;
	}
	
	public byte getTimerMode()
	{
		return 0;
	}
	
	public int getMinTempVal()
	{
		return 0;
	}
	
	public int getMaxTempVal()
	{
		return 0;
	}
	
	public int getCurTempVal()
	{
		return 0;
	}
	
	public void setCurTempVal(int temp)
	{
	}
	
}

/*
 * Holds one device timer entry (time of day, weekday bitmask, on/off action and enabled flag) and
 * turns it into a key/value map, a sort order and display strings. Timers compare by minute of
 * day, and the repeat text reads bit 0 of week as Sunday through bit 6 as Saturday, matching the
 * order of weekDayStr.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.HashMap;
import java.util.Map;

public class DevTimer implements Comparable<DevTimer> {
	public int id;
	public int hour;
	public int minute;
	public int week;
	public boolean onoff;
	public boolean enable;
	
	/**
	 * Keys are the field names and the values are boxed, so a reader must cast hour, minute, week
	 * and id back to Integer and enable and onoff back to Boolean.
	 */
	public Map<String, Object> generateMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("hour", hour);
		map.put("minute", minute);
		map.put("week", week);
		map.put("enable", enable);
		map.put("onoff", onoff);
		map.put("id", id);
		return map;
	}

	@Override
	public int compareTo(DevTimer another) {
		// Orders by minute of day only, so 08:30 (510) sorts before 09:05 (545), and two timers
		// with the same time but a different week or id compare as 0.
		int self_value = hour * 60 + minute;
		int other_value = another.hour * 60 +another.minute;
		if(self_value > other_value){
			return 1;
		}else if(self_value == other_value){
			return 0;
		}else{
			return -1;
		}
	}
	
	public String getTimerDesc(final Context ctx) {
		return String.format("%02d:%02d",hour,minute);
	}
	
	public String getRepeatDescV2(final Context ctx) {
		String ret_str = null;
		final String[] weekDayStr = {ctx.getString(R.string.week_sun),ctx.getString(R.string.week_mon),ctx.getString(R.string.week_tues),ctx.getString(R.string.week_wedn)
				,ctx.getString(R.string.week_thur),ctx.getString(R.string.week_fri),ctx.getString(R.string.week_sat)};
		
		// The fixed masks are all seven bits (0x7f), Monday to Friday as bits 1 to 5 (0x3e), and
		// Sunday plus Saturday as bits 0 and 6 (0x41); any other mask is spelled out day by day.
		if(week == 0){
			ret_str = ctx.getString(R.string.timer_week_no_day);
		}
		else if(week == 0x7f) {
			ret_str = ctx.getString(R.string.timer_week_every_day);
		}
		else if(week == 0x3e) {
			ret_str = ctx.getString(R.string.timer_week_workday);
		}
		else if(week == 0x41) {
			ret_str = ctx.getString(R.string.timer_week_weekend);
		}
		else {
			ret_str = ctx.getString(R.string.week);
			// list days starting from Monday, Sunday (bit 0) last
			for(int i=0;i<7;i++){
				int  w = i+1;
				if(w == 7){
					w = 0;
				}
				if((week & (1 <<w))> 0){
					ret_str += weekDayStr[w]+" ";
				}
			}
			// Drops the space left after the last listed day; for week 0x05 the loop emits Tuesday
			// and then Sunday.
			ret_str = ret_str.substring(0,ret_str.length() -1);
		}
		return ret_str;
	}
	public String getRepeatDesc(final Context ctx) {
		return TimeUtils.getWeek(week, ctx);
	}
	public String getAction(final Context ctx) {
		if (onoff) {
			return ctx.getString(R.string.timer_on);
		}
		return ctx.getString(R.string.timer_off);
	}
	
	public int modify(int dev_handle) {
		
		return -1;
	}
	public int del(int dev_handle) {
		
		return -1;
	}

	public String getOnDesc(Context ctx) {
		return ("");
	}

	public String getOffDesc(Context ctx) {
		return ("");
	}
	public String getEditOnDesc(Context ctx) {
		return getOnDesc(ctx);
	}

	public String getEditOffDesc(Context ctx) {
		return getOffDesc(ctx);
	}
	
}

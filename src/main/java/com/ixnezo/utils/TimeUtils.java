/*
 * Static helpers for timestamps, time-zone shifts, duration labels and weekday schedules. Weekday
 * sets travel as a 7-bit mask with bit 0 Sunday through bit 6 Saturday. getWeek and getWeekInt
 * convert between that mask and localized labels, and weekToArray lists its set bits.
 * weekLocal2Utc and weekUtc2Local rotate the mask by one day when a zone shift crosses midnight.
 * weekStrToBoolean builds, and weekBooleanToStr reads, a second form: a Monday-first boolean
 * array. Every zone conversion uses getTimeZoneOffset, and all text comes from the given Context's
 * string resources.
 */
package com.ixnezo.utils;

import android.content.Context;

import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
	public static final String FORMAT_DAY = "yyyy-MM-dd";
	public static final String FORMAT_MIN = "yyyy-MM-dd HH:mm";
	public static final int MINUTE_PER_DAY = 24 * 60;
	public static final int SECOND_PER_MINUTE = 60;

	/**
	 * Returns whole seconds since the epoch as a decimal string, dropping the milliseconds.
	 */
	public static String getUtcTimer() {
		Calendar cal = Calendar.getInstance();
		String sTime = "" + cal.getTime().getTime() / 1000;
		return sTime;
	}
	
	/**
	 * 
	 * @param minute 传进来的时间不能是负数
	 * @return
	 */
	public static int daytimeLocal2Utc(int minute)
	{
		// Adding a full day before subtracting keeps the sum non-negative for non-negative
		// minutes. For example, 01:00 local at UTC+8 gives (60 + 1440 - 480) % 1440 = 1020, which
		// is 17:00 UTC.
		return (minute + MINUTE_PER_DAY - TimeUtils.getTimeZoneOffset() / SECOND_PER_MINUTE )%MINUTE_PER_DAY;
	}
	
	/**
	 * 
	 * @param minute 传进来的时间不能是负数
	 * @return
	 */
	public static int daytimeUtc2Local(int minute)
	{
		// Mirror of daytimeLocal2Utc. For example, 17:00 UTC at UTC+8 gives (1020 + 1440 + 480) %
		// 1440 = 60, which is 01:00 local.
		return (minute + MINUTE_PER_DAY + TimeUtils.getTimeZoneOffset() / SECOND_PER_MINUTE)%MINUTE_PER_DAY;
	}
	
	/**
	 * 将时区偏移的时分 转换到 utc时间的星期内
	 * @param minute
	 * @param week
	 * @return
	 */
	public static int weekLocal2Utc(int minute, int week)
	{
		// diff is the UTC minute-of-day before wrapping. Below 0 the schedule falls on the
		// previous UTC day, and at 1440 or more it falls on the next day.
		int diff = minute - TimeUtils.getTimeZoneOffset() / SECOND_PER_MINUTE;
		byte w = (byte) week;
		if (diff < 0)
		{
			// Each day moves one bit down, and Sunday's bit 0 wraps to Saturday's bit 6. For
			// example, Monday 0x02 at 01:00 with UTC+8 gives diff -420 and becomes Sunday 0x01.
			// Bit 7 is cleared.
			w = (byte) (((w & 0x7F) >> 1) | ((w & 0x01) << 6));
		}
		else if (diff >= MINUTE_PER_DAY)
		{
			// Each day moves one bit up, and Saturday's bit 6 wraps to Sunday's bit 0. For
			// example, 0x40 becomes 0x01. Bit 7 is cleared by the 0x7F mask.
			w = (byte) ((((w << 1) & 0x7F)) | ((w >> 6) & 0x01));
		}
		return w;
	}
	/**
	 * 将utc时间的时分 转换到 时区偏移的星期内
	 * @param minute
	 * @param week
	 * @return
	 */
	public static int weekUtc2Local(int minute, int week)
	{
		// Same rotation as weekLocal2Utc, but the offset is added because the input minute is
		// already in UTC.
		int diff = minute + TimeUtils.getTimeZoneOffset() / SECOND_PER_MINUTE;
		byte w = (byte) week;
		if (diff < 0)
		{
			w = (byte) (((w & 0x7F) >> 1) | ((w & 0x01) << 6));
		}
		else if (diff >= MINUTE_PER_DAY)
		{
			w = (byte) ((((w << 1) & 0x7F)) | ((w >> 6) & 0x01));
		}
		return w;
	}
	

	/**
	 * 获得当前UTC时间戳+偏移量
	 * 
	 * @return
	 */
	public static int getLocalTime() {
		// Epoch seconds shifted by the zone offset and narrowed to int, so the result reads as
		// local wall-clock seconds.
		int value = (int) (System.currentTimeMillis() / 1000 + TimeUtils
				.getTimeZoneOffset());
		return value;
	}

	/**
	 * 获取当前时区偏移（秒）
	 * 
	 * @return
	 */
	public static int getTimeZoneOffset() {
		
		// TimeZone.getOffset includes any daylight-saving shift in force at this instant; dividing
		// by 1000 converts milliseconds to seconds, for example 28800 for UTC+8.
		int value = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
		return value;
	}
	public static String durationFormat(Context cont,int minute,boolean hasDay)
	{
		// Zero minutes returns a single "0" plus the minute label; every other input builds the
		// string from scratch and leaves out zero parts.
		String timestr = "0"+cont.getString(R.string.timeformat_min);
		if(minute == 0)
			return timestr;

		int min,hour,day;
		hour = minute/60;
		min = minute%60;
		day = hour/ 24;
		timestr = "";		
		// Hours wrap at 24 only when days are shown. For example, 1500 minutes gives one day, one
		// hour and no minute part; with hasDay false it gives 25 hours.
		if(hasDay)
		{
			if (day > 1)
			{
				timestr += day + cont.getString(R.string.timeformat_day);
				hour %= 24;
			}
			else if (day == 1)
			{
				timestr += day + cont.getString(R.string.timeformat_days);
				hour %= 24;
			}
		}
		// Each part uses one resource string for counts above one and another for exactly one.
		if(hour > 1)
		{
			timestr += hour +cont.getString(R.string.timeformat_hour);
		}
		else if (hour == 1)
		{
			timestr += hour +cont.getString(R.string.timeformat_hours);
		}

		if( min > 1)
		{
			timestr += min + cont.getString(R.string.timeformat_min);
		}
		else if (min == 1)
		{
			timestr += min + cont.getString(R.string.timeformat_mins);
		}
		return timestr;		
	}
	/**
	 * 主要用于视频回放界面，用户返回秒
	 * @param context
	 * @param second
	 * @return
	 */
	public static String durationFormatSecond(Context context, int second){
		int s = 0;
		int m = 0;
		int h = 0;
		int d = 0;
		String retString = "";
		if(second == 0){
			retString = new StringBuilder(String.valueOf(s))
			.append(context.getString(R.string.timeformat_second)).toString();
		}else{
			// temp is the remainder within the current hour and supplies the minutes and seconds
			// once the total reaches an hour.
			int temp = second%3600;
			if(second>=3600){
				// For example, 90061 seconds gives d = 1, h = 25 - 24 = 1, and temp = 61, so m = 1
				// and s = 1.
				d = second/3600/24;
				h = second/3600 - d*24;
				if(temp != 0){
					if(temp>=60){
						m = temp/60;
						if(temp%60 != 0){
							s = temp%60;
						}
					}else{
						s = temp;
					}
				}
			}else{
				m = second/60;
				if(second%60 != 0){
					s = second%60;
				}
			}
			String day = "";
			String hour = "";
			String min = "";
			String sec = "";
			if(d>0){
				if ( d > 1) {
					day = new StringBuilder(String.valueOf(d))
					.append(context.getString(R.string.timeformat_days)).toString();
				} else {
					day = new StringBuilder(String.valueOf(d))
					.append(context.getString(R.string.timeformat_day)).toString();
				}
			}
			// Each larger unit forces every smaller unit to print even when it is zero. For
			// example, 3600 seconds prints one hour, zero minutes and zero seconds. Seconds always
			// print.
			if(d>0 || h>0){
				if ( h > 1) {
					hour = new StringBuilder(String.valueOf(h))
					.append(context.getString(R.string.timeformat_hours)).toString();
				} else {
					hour = new StringBuilder(String.valueOf(h))
					.append(context.getString(R.string.timeformat_hour)).toString();
				}				
			}
			if(d>0 || h>0 || m>0){
				if ( m > 1) {
					min = new StringBuilder(String.valueOf(m))
					.append(context.getString(R.string.timeformat_mins)).toString();
				} else {
					min = new StringBuilder(String.valueOf(m))
					.append(context.getString(R.string.timeformat_min)).toString();
				}				
			}
			if ( s > 1) {
				sec = new StringBuilder(String.valueOf(s))
				.append(context.getString(R.string.timeformat_seconds)).toString();
			} else {
				sec = new StringBuilder(String.valueOf(s))
				.append(context.getString(R.string.timeformat_second)).toString();
			}		
			retString = new StringBuilder(String.valueOf(day))
			.append(hour).append(min).append(sec).toString();
		}
		return retString;
		
	}

	public static String getWeek(int week, Context cont) {
		String strWeek0, strWeek1, strWeek2, strWeek3, strWeek4, strWeek5, strWeek6;
		String despWeek = strWeek0 = strWeek1 = strWeek2 = strWeek3 = strWeek4 = strWeek5 = strWeek6 = "";
		// Both the 7-bit value and its sign-extended byte form with bit 7 set are accepted. For
		// example, (byte) 0x80 is -128.
		if (week == 0x00 || week == (byte) 0x80) {// “永不”
			despWeek = cont.getString(R.string.timer_week_no_day);
		} else if (week == 0x7F || week == (byte) 0xFF) {// “每天”
			despWeek = cont.getString(R.string.timer_week_every_day);
		} else if (week == 0x3E || week == (byte) 0xBE) {//周一到周五
			despWeek = cont.getString(R.string.timer_week_workday);
		} else if (week == 0x41 || week == (byte) 0xC1) {//周末
			despWeek = cont.getString(R.string.timer_week_weekend);
		} else {
			int[] days = weekToArray(week);
			for (int j = 0; j < days.length; j++) {
				switch (days[j]) {
				case 0:
					strWeek0 = cont.getString(R.string.timer_week_sun);
					break;
				case 1:
					strWeek1 = cont.getString(R.string.timer_week_mon);
					break;
				case 2:
					strWeek2 = cont.getString(R.string.timer_week_tues);
					break;
				case 3:
					strWeek3 = cont.getString(R.string.timer_week_wed);
					break;
				case 4:
					strWeek4 = cont.getString(R.string.timer_week_thur);
					break;
				case 5:
					strWeek5 = cont.getString(R.string.timer_week_fri);
					break;
				case 6:
					strWeek6 = cont.getString(R.string.timer_week_sat);
					break;
				}
			}
			// Labels are joined Monday first, with Sunday last, whatever the bit order; bits above
			// 6 are ignored by weekToArray.
			despWeek = strWeek1 + strWeek2 + strWeek3 + strWeek4 + strWeek5 + strWeek6 + strWeek0;
		}
		return despWeek;
	}

	public static int getWeekInt(String week_str, Context cont) {
		int week = 0;
		int data = 0;
		// Inverse of getWeek. Whole-set labels map straight to their masks; any other string is
		// split on the space resource, and each trimmed token is matched against the short day
		// names. Tokens that match none are ignored.
		if (week_str.equals(cont.getString(R.string.timer_week_every_day))) {
			week = 0x7F;
		} else if (week_str.equals(cont.getString(R.string.timer_week_no_day))) {
			week = 0x00;
		} else if (week_str.equals(cont.getString(R.string.timer_week_workday))) {
			week = 0x3E;
		} else if (week_str.equals(cont.getString(R.string.timer_week_weekend))) {
			week = 0x41;
		} else {
			String[] despWeek = week_str.split(cont.getString(R.string.space));
			for (int i = 0; i < despWeek.length; i++) {
				if (despWeek[i].trim().equals(cont.getString(R.string.timer_week_sun1))) {
					data =  data|1;
				} else if (despWeek[i].trim().equals(cont.getString(R.string.timer_week_mon1))) {
					data =  data|(1 << 1);
				} else if (despWeek[i].trim().equals(cont.getString(R.string.timer_week_tues1))) {
					data =  data|(1 << 2);
				} else if (despWeek[i].trim().equals(cont.getString(R.string.timer_week_wed1))) {
					data =  data|(1 << 3);
				} else if (despWeek[i].trim().equals(cont.getString(R.string.timer_week_thur1))) {
					data =  data|(1 << 4);
				} else if (despWeek[i].trim().equals(cont.getString(R.string.timer_week_fri1))) {
					data =  data|(1 << 5);
				} else if (despWeek[i].trim().equals(cont.getString(R.string.timer_week_sat1))) {
					data =  data|(1 << 6);
				}
			}
			week = data;
		}
		return week;
	}

	/**
	 * Lists the indices of set bits 0 to 6 in ascending order. For example, 0x22 gives [1, 5].
	 */
	public static int[] weekToArray(int week) {
		int[] tmp = new int[7];
		int count = 0;
		for (int i = 0; i < 7; i++) {
			if ((week & (1 << i)) != 0) {
				tmp[count] = i;
				count++;
			}
		}
		int[] ret = new int[count];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = tmp[i];
		}
		return ret;
	}

	public static boolean[] weekStrToBoolean(String week_str, Context cont) {
		// Index 0 is Monday and index 6 is Sunday, unlike the bitmask, where bit 0 is Sunday.
		boolean[] isChecked = new boolean[7];
		if (week_str.equals(cont.getString(R.string.timer_week_every_day))) {
			for (int j = 0; j < 7; j++) {
				isChecked[j] = true;
			}
		} else if (week_str.equals(cont.getString(R.string.timer_week_workday))) {
			isChecked[0] = true;
			isChecked[1] = true;
			isChecked[2] = true;
			isChecked[3] = true;
			isChecked[4] = true;
		} else if (week_str.equals(cont.getString(R.string.timer_week_weekend))) {
			isChecked[5] = true;
			isChecked[6] = true;
		} else if (week_str.equals(cont.getString(R.string.timer_week_no_day))) {
			// nothing to do
		} else {
			String[] text_week = week_str.split(cont.getString(R.string.space));
			for (int i = 0; i < text_week.length; i++) {
				if (text_week[i].trim().equals(cont.getString(R.string.timer_week_mon1))) {
					isChecked[0] = true;
				}
				if (text_week[i].trim().equals(cont.getString(R.string.timer_week_tues1))) {
					isChecked[1] = true;
				}
				if (text_week[i].trim().equals(cont.getString(R.string.timer_week_wed1))) {
					isChecked[2] = true;
				}
				if (text_week[i].trim().equals(cont.getString(R.string.timer_week_thur1))) {
					isChecked[3] = true;
				}
				if (text_week[i].trim().equals(cont.getString(R.string.timer_week_fri1))) {
					isChecked[4] = true;
				}
				if (text_week[i].trim().equals(cont.getString(R.string.timer_week_sat1))) {
					isChecked[5] = true;
				}
				if (text_week[i].trim().equals(cont.getString(R.string.timer_week_sun1))) {
					isChecked[6] = true;
				}
			}
		}
		return isChecked;
	}

	public static String weekBooleanToStr(boolean[] isChecked, Context cont) {
		// mon tues wed thur fri sat sun
		String despWeeks = "";
		// isChecked must have at most seven entries, in the same Monday-first order as this array.
		String weeks[] = {cont.getString(R.string.timer_week_mon),cont.getString(R.string.timer_week_tues)
				,cont.getString(R.string.timer_week_wed),cont.getString(R.string.timer_week_thur)
				,cont.getString(R.string.timer_week_fri),cont.getString(R.string.timer_week_sat)
				,cont.getString(R.string.timer_week_sun)};
		for (int i = 0; i < isChecked.length; i++) {
			if (isChecked[i]) {
				despWeeks += weeks[i];
			}
		}
		// After trimming, the joined names are compared with the full-set strings and collapse to
		// every day, workday or weekend; an empty result becomes the no-day label.
		despWeeks = despWeeks.trim();
		if (despWeeks.equals(cont.getString(R.string.timer_week_every_day1))) {
			despWeeks = cont.getString(R.string.timer_week_every_day);
		}else if (despWeeks.equals(cont.getString(R.string.timer_week_workday1))) {
			despWeeks = cont.getString(R.string.timer_week_workday);
		}else if (despWeeks.equals(cont.getString(R.string.timer_week_weekend1))) {
			despWeeks = cont.getString(R.string.timer_week_weekend);
		}else if (despWeeks.equals("")) {
			despWeeks = cont.getString(R.string.timer_week_no_day);
		}
		return despWeeks;
	}
	public static String formatTime(int hour,int minute)
	{
		// Out-of-range input returns an empty string. Only the minute is zero-padded, so (9, 5)
		// gives "9:05".
		if(hour < 0 || hour > 23|| minute < 0 || minute > 59)
			return "";//范围不对
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(hour).append(":");
		if(minute < 10)
			sbuffer.append("0");
		sbuffer.append(minute);
		return sbuffer.toString();
	}

	/**
	 * 获取dayAfter天后是星期几
	 * @param cont
	 * @param dayAfter
	 * @return
	 */
	public static String getWeekDay(Context cont, int dayAfter){
		String retString = "";
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Shifting to 0 to 6, adding
		// dayAfter and taking mod 7 before adding 1 maps back to a Calendar constant. For example,
		// Friday (6) plus 3 gives 5 + 3 = 8, and 8 % 7 + 1 = 2, which is MONDAY. A result below 1
		// matches no case and returns an empty string.
		int iDay = cal.get(Calendar.DAY_OF_WEEK)-1;
		iDay += dayAfter;
		iDay = iDay%7+1;
		switch(iDay){
			case Calendar.SUNDAY:
				retString = cont.getString(R.string.timer_week_sun1);
				break;
			case Calendar.MONDAY:
				retString = cont.getString(R.string.timer_week_mon1);
				break;
			case Calendar.TUESDAY:
				retString = cont.getString(R.string.timer_week_tues1);
				break;
			case Calendar.WEDNESDAY:
				retString = cont.getString(R.string.timer_week_wed1);
				break;
			case Calendar.THURSDAY:
				retString = cont.getString(R.string.timer_week_thur1);
				break;
			case Calendar.FRIDAY:
				retString = cont.getString(R.string.timer_week_fri1);
				break;
			case Calendar.SATURDAY:
				retString = cont.getString(R.string.timer_week_sat1);
				break;
				
		}
		return retString;
	}
	/**
	 * 根据秒获取到日期          					
	 */
	public static String getDateBySec(int sec){
		// Multiplying by 1L first widens to long, so the millisecond product cannot overflow int.
		long time = sec * 1L * 1000L;
		// SimpleDateFormat formats in the default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_MIN);
		return formatter.format(new Date(time));
	}

	public static String getDateBySec(int sec, String format){
		// A null or empty pattern falls back to FORMAT_MIN; the 1000L factor makes the
		// multiplication long.
		if (format == null || format.isEmpty()){
			format = FORMAT_MIN;
		}
		long time = sec * 1000L;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(new Date(time));
	}
}

/*
 * Holds one timer's schedule in public fields (enable flag, weekday bitmask, hour, minute,
 * duration, one-shot flag) and provides static helpers for time handling. getZone and
 * getUtcTimeInMillis both read the device calendar's zone and daylight-saving offsets. The getTime
 * overloads convert between epoch seconds held in an int and formatted strings. setDefault fills
 * four TextViews with starting values for a new timer. The static helpers share no state and need
 * no call order.
 */
package com.ixnezo.clib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 定时器信息的java描述
 * 
 */
public class Timer {
	
	
	/*
	 * 定时器是否有效的标记
	 */
	public boolean enable;
	
	public String name;
	
	/*
	 * 星期的标记,对应位有值表示选中对应的星期
	 */
	public int week;
	
	/*
	 * 定时器的id号
	 */
	public int id;
	/*
	 * 定时器的小时时间
	 */
	public int hour;
	
	/*
	 * 定时器的分钟时间
	 */
	public int minute;
	
	/*
	 * 定时器顺序id号
	 */
	public int sort;
	
	/*
	 * 标记是否是一次性的定时器
	 */	
	public boolean is_once;
	
	public int location_time;
	/*
	 * 持续时间
	 */
	public int last;
	
	/*
	 * 手机上当前的时区,单位为小时
	 */
	public static int getZone() {
		Calendar cal = Calendar.getInstance();
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		// Both offsets are in milliseconds and integer division truncates, so a +5:30 zone
		// (19,800,000 ms) gives 5 and the half hour is lost.
		int zone = (zoneOffset + dstOffset) / 1000 / 3600;
		return zone;
	}
	
	
	/*
	 * 获取当前的世界标准时间UTC
	 */	
	public static long getUtcTimeInMillis() {
		Calendar cal = Calendar.getInstance();
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		// Moves the instant back by the local offset, so at UTC+8 the result is 28,800,000 ms
		// smaller than the calendar's own epoch value.
		cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		return cal.getTimeInMillis();
	}
	
	/*
	 * 设置默认参数
	 */
	public static void setDefault(Context cont,TextView timer_name, TextView start_time, TextView last,
			TextView repeat,int num){
		Calendar c = Calendar.getInstance();
	            int    curHours = c.get(Calendar.HOUR_OF_DAY);
	            int        curMinutes = c.get(Calendar.MINUTE);
	            
	            timer_name.setText(cont.getString(R.string.timer_name)+num);
	            
	            // Neither field is zero-padded, so 9:05 is shown as "9:5".
	            start_time.setText(curHours+":"+curMinutes);
	            repeat.setText(cont.getString(R.string.timer_week_no_day));
	            last.setText("00:30");	
	}
	
	/*
	 * 得到计时器显示的格式,当月的今天和昨天显示为"今天/昨天 HH:mm"
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(int time,String formate,Context cont) {
		SimpleDateFormat sdf = new SimpleDateFormat(formate);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat sdf3 = new SimpleDateFormat("dd");
		SimpleDateFormat sdf4 = new SimpleDateFormat("HH:mm");
		Calendar calendar = Calendar.getInstance();
		String date;
		// Multiplying by 1000L widens to long before the product, so second counts above about 2.1
		// million don't overflow int.
		Long m_time =Long.valueOf(time*1000L);
		int n_day=calendar.get(Calendar.DAY_OF_MONTH);
		String date_ym = sdf2.format(new Date(m_time.longValue()));
		String n_date_ym=sdf2.format(calendar.getTime());
		// DateFormat.format accepts a Number as epoch milliseconds, so the Long is formatted
		// directly.
		String n_time = sdf4.format(m_time);
		
		int date_d=Integer.parseInt(sdf3.format( new Date(m_time.longValue())));
		
		date = sdf.format( new Date(m_time.longValue()));
		
		// The today/yesterday labels apply only when year and month match the current ones. On the
		// 1st, a time from the last day of the previous month fails this test and keeps the full
		// format. Any other day of the month also keeps the full format.
		if(date_ym.equals(n_date_ym)){
			if(n_day==date_d){
				date = cont.getString(R.string.v3_electric_today)+" "+n_time;
			}else if(n_day==date_d+1){
				date = cont.getString(R.string.v3_electric_yesday)+" "+n_time;
			}
		}

		return date;
	}
	
	/*
	 * 得到计时器显示的格式
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(int time,String formate) {
		SimpleDateFormat sdf = new SimpleDateFormat(formate);
		Long m_time =Long.valueOf(time*1000L);
		return sdf.format( new Date(m_time.longValue()));
	}
	/*
	 * 按格式解析时间字符串,返回秒数,解析失败返回0
	 */
	@SuppressLint("SimpleDateFormat")
	public static int getTime(String time_str,String formate) {
		// Zero is returned on a parse failure, which can't be told apart from the epoch itself.
		int time=0;
		SimpleDateFormat sdf = new SimpleDateFormat(formate);
		try {
			Date d = sdf.parse(time_str);
			// Millisecond value divided to seconds; values above Integer.MAX_VALUE seconds wrap
			// when cast to int.
			time = (int)(d.getTime()/1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

}

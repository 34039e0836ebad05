package com.ixnezo.clib;

/**
 * 下一次定时执行: day (0 today, 1 tomorrow, else weekday), hour and minute of a timer's next run.
 */
public class CommTimerExec {
	public boolean next_valid;
	public byte next_day;
	public byte next_hour;
	public byte next_min;
}

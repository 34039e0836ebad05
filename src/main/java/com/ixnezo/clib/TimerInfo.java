package com.ixnezo.clib;

/**
 * 局域网设备定时器信息: the timers of a UDP device and its next on and off.
 */
public class TimerInfo {
	public boolean on_effect;
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public boolean off_effect;
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;
	public UdpTimer[] timers;
	public PeriodTimer[] period_timers;
}

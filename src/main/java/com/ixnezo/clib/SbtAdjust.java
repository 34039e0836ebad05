package com.ixnezo.clib;

/** SBT温控器 clock setting: weekday 1-7, hour, minute, second. */
public class SbtAdjust {
	public byte scm_weekday;
	public byte scm_hour;
	public byte scm_min;
	public byte scm_sec;
}

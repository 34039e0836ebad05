/*
 * Public-field status of a detector: defence, alarm, low-battery and pause flags, new-history
 * support, version bytes, battery byte and svn, plus two battery flag constants.
 */
package com.ixnezo.clib;

public class CommDetectorStat
{
	public boolean	is_defence;
	public boolean	is_alarm;
	public boolean	is_alarm_once;
	public boolean	is_low_battery;
	public boolean	is_pause_alarm;
	public boolean  is_support_new_history;
	public byte		soft_ver_rev;
	public byte		soft_ver_min;
	public byte		soft_ver_mar;
	public byte		hw_ver;
	public byte		abc_battery;
	public int 		svn;
	public static final int SF_FLAG_NORMAL_BATTERY = 102;
	public static final int SF_FLAG_LOW_BATTERY = 103;
}

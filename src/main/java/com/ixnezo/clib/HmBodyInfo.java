/*
 * Plain data holder for a detector's guard state, battery, versions, detection count and alarm
 * history.
 */
package com.ixnezo.clib;

public class HmBodyInfo {
	public boolean is_guard;
	public int last_guard_time;
	public byte battary;
	public byte hw_ver;
	public byte soft_ver_min;
	public byte soft_ver_mar;
	public byte soft_ver_rev;
	public int detectd_num;
	public CommDetectorAlarmTime alarm_time;
	public boolean is_support_new_history;
	public RFDoorHistoryInfo his[];
	public boolean is_low_battary_warn;
	public RFDoorAlarmInfo alarm_info;
	
	/**
	 * The two control flags are distinct bits, 1 and 2, so they can be combined with OR.
	 */
	public final static byte HM_CTRL_GRARD = 1;
	public final static byte HM_CTRL_FREQ = (1 << 1);
}

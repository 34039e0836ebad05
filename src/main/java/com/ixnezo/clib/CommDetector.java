package com.ixnezo.clib;

/** Private data of a gas, water, CO, smoke or SOS detector (rfdev.dev_type 11, 12, 14, 15, 21). */
public class CommDetector {
	public CommDetectorStat stat;
	public CommDetectorAlarmTime alarm_time;
	public CommDetectorAlarm alarm_info;
	public CommDetectorHistory his[];
}

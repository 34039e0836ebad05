package com.ixnezo.clib;

/** Alarm times of a detector in seconds: [0] end of the pause (epoch), [2] the report period. */
public class CommDetectorAlarmTime {
	public int time[];
}

package com.ixnezo.clib;

/**
 * The last alarm of a door magnet, PIR sensor or door lock. info_type: 0 door open (value 1) or
 * closed, 1 vibration or forced door, 2 forced lock, 3 body detected, 4 low power.
 */
public class RFDoorAlarmInfo {
	public byte info_type;
	public int value;
	public int time_stamp;
}

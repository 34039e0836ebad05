package com.ixnezo.clib;

/** The last alarm of a detector. info_type: 0 alarm, 1 battery, 2 pause; value 1 set, 0 cleared. */
public class CommDetectorAlarm {
	public byte info_type;
	public byte value;
}

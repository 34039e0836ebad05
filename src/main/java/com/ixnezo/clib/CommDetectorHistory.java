package com.ixnezo.clib;

/** One history record of a detector, info_type and value as in CommDetectorAlarm. */
public class CommDetectorHistory {
	public byte value;
	public byte info_type;
	public boolean is_valid;
	public int time_stamp;
}

package com.ixnezo.clib;

/** One alarm a device reported: what, when (s) and how long (s). */
public class AlarmMsg {
	public long dev_sn;
	public int alarm_uuid;
	public boolean is_read;
	public int alarm_type;
	public int alarm_id;
	public int alarm_time;
	public int alarm_duration;
	public String alarm_name;
	public String alarm_msg;
}

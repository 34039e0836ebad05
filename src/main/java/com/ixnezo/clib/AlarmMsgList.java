package com.ixnezo.clib;

/** The new alarms of one device (event 503, ClGetAlarmMsg). */
public class AlarmMsgList {
	public long dev_sn;
	public AlarmMsg[] msg;
}

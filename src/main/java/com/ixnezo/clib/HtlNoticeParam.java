package com.ixnezo.clib;

/**
 * A notice setting sent to a Hutlon lock: the low bits are the notice type, bit 0x10 turns its
 * reminder on (type 1 is the switch for all reminders).
 */
public class HtlNoticeParam {
	public byte sbit_temp;
}

package com.ixnezo.clib;

/**
 * 空调/温控器智能温控: within begin_hour..end_hour on the week days, keep the room between
 * temp_min and temp_max in the given mode.
 */
public class AcTempCtrl {
	public boolean enable;
	public byte mode;
	public byte temp_min;
	public byte temp_max;
	public byte week;
	public byte begin_hour;
	public byte end_hour;
}

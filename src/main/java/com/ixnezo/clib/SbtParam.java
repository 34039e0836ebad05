package com.ixnezo.clib;

/** SBT温控器 parameters, sent all at once. */
public class SbtParam {
	public boolean auto_mode;
	public byte temp_adjust;
	public byte low_temp;
	public byte valve_mode;
	public byte return_temp;
	public boolean is_low_temp_guard;
	public byte max_temp;
	public byte min_temp;
}

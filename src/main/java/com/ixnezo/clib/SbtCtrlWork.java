package com.ixnezo.clib;

/** SBT温控器 control command: power, set temperature, mode and fan speed. */
public class SbtCtrlWork {
	public boolean onoff;
	public byte temp;
	public byte mode;
	public byte fan_speed;
}

package com.ixnezo.clib;

/**
 * 温度曲线的一个点: hour of day, mode flag (0x10 = standby) and set temperature.
 */
public class TempCurve {
	public byte time;
	public byte flag;
	public byte tmp;
}

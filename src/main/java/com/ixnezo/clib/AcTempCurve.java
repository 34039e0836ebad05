package com.ixnezo.clib;

/**
 * 温度曲线: one set temperature per hour (curves, count entries) from begin_hour to end_hour on the
 * week days.
 */
public class AcTempCurve {
	public byte id;
	public boolean enable;
	public byte week;
	public byte begin_hour;
	public byte end_hour;
	public byte time_period;
	public byte count;
	public TempCurve[] curves;
}

package com.ixnezo.clib;

/** SBT温控器 weekly time points: four per day for work days, Saturday and Sunday. */
public class SbtSmartInfo {
	public SbtSmartDay work_day;
	public SbtSmartDay sat_day;
	public SbtSmartDay sun_day;

	public static class SbtSmartDay {
		public SbtSmartItem[] si;
	}
}

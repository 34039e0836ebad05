package com.ixnezo.clib;

/**
 * 峰谷电统计: energy per month (index 0 = January, Wh) in peak, valley and normal hours, the peak
 * and valley periods (minutes from midnight and length in minutes) and the prices (0.01 per kWh).
 */
public class ElecStatInfo {
	public int[] month_peak = new int[12];
	public int[] month_valley = new int[12];
	public int[] month_normal = new int[12];
	public int peak_begin;
	public int peak_duration;
	public int valley_begin;
	public int valley_duration;
	public int peak_price;
	public int valley_price;
	public int flat_price;
}

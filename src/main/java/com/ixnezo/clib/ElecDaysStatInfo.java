package com.ixnezo.clib;

/**
 * 每日用电: elec_data[i] is the energy (Wh) of the day i days before the day of
 * nearest_data_time (UTC seconds).
 */
public class ElecDaysStatInfo {
	public boolean is_info_valid;
	public int nearest_data_time;
	public int[] elec_data;
}

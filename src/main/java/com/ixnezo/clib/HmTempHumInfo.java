package com.ixnezo.clib;

/**
 * Private data of a temperature/humidity sensor (rfdev.dev_type 8). 127 is no reading;
 * cur_temp100 is in hundredths of a degree where support_temp100 is set.
 */
public class HmTempHumInfo {
	public byte cur_temp;
	public byte cur_hum;
	public boolean support_temp100;
	public short cur_temp100;
	public byte battary;
	public boolean is_history_data_valid;
	public HmHistory his_data[];
}

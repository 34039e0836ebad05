/*
 * Stores a device date and time and formats them as year/MM/DD and HH:mm. Each field is passed
 * through MyUtils.limitalue with its range bounds and written back, so reading the text also
 * changes the fields.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;

public class HeatingValveDate {
	public short year;
	public byte month;
	public byte day;
	public byte hour;
	public byte minute;
	
	public String getDevData(){
		month = (byte) MyUtils.limitalue(1, 12, month);
		day = (byte) MyUtils.limitalue(1, 31, day);
		return new StringBuilder().append(year).append("/").append(String.format("%02d",month)).append("/").append(String.format("%02d",day)).toString();
	}
	public String getDevTime(){
		hour = (byte) MyUtils.limitalue(0, 23, hour);
		minute = (byte) MyUtils.limitalue(0, 59, minute);
		return new StringBuilder().append(String.format("%02d",hour)).append(":").append(String.format("%02d",minute)).toString();
	}
}

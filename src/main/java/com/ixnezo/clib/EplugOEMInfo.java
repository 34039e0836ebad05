package com.ixnezo.clib;

/**
 * OEM插座 (QL, Saudi) state: power, room temperature, freeze-protection range, close on power loss,
 * over-temperature alarm and person detection. The EoSet* calls go to the device through CLib.
 */
public class EplugOEMInfo {
	public boolean onoff;
	public byte room_temp;
	public boolean range_enable;
	public byte range_min_temp;
	public byte range_max_temp;
	public boolean off_line_close_enable;
	public boolean temp_threshold_enable;
	public byte temp_threshold_value;
	public boolean is_support_person_detect;
	public boolean person_detect_enable;

	public static int EoSetOnoff(int handle, boolean onoff) {
		return CLib.ClEoSetOnoff(handle, onoff);
	}

	public static int EoSetTempRange(int handle, boolean enable, byte max_temp, byte min_temp) {
		return CLib.ClEoSetTempRange(handle, enable, max_temp, min_temp);
	}

	public static int EoSetOffLineCloseEnable(int handle, boolean enable) {
		return CLib.ClEoSetOffLineCloseEnable(handle, enable);
	}

	public static int EoSetThreshold(int handle, boolean enable, byte temp) {
		return CLib.ClEoSetThreshold(handle, enable, temp);
	}
}

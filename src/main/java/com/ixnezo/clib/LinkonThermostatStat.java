package com.ixnezo.clib;

/**
 * 凌控温控器 state. Temperatures in tenths of a degree; work_mode is the scene (0 constant,
 * 1 saving, 2 away), running_mode heat/cool/fan, wind_speed 0-2.
 */
public class LinkonThermostatStat {
	public boolean power;
	public boolean lock;
	public short house_temp;
	public short const_temp;
	public short save_temp;
	public short go_out_temp;
	public byte humidity;
	public byte work_mode;
	public byte running_mode;
	public byte wind_speed;
}

package com.ixnezo.clib;

/**
 * 壁挂炉 state. current temperatures and fault_code come as BCD (0xF1 = sensor fault), setting
 * temperatures in degrees, cur_water_pressure in 0.1 bar; timer_info holds the sections of each
 * week day (0 = Sunday). The Chiffo* calls go to the device through CLib.
 */
public class ChiffoWall {
	public boolean is_on;
	public boolean is_water_mode_on;
	public boolean is_heater_mode_on;
	public boolean is_floor_heat_working;
	public boolean is_radiator_working;
	public boolean is_fan_working;
	public boolean is_fire_working;
	public boolean is_water_working;
	public boolean is_pump_working;
	public int cur_water_pressure;
	public int fault_code;
	public int next_heat_time;
	public int water_current_temp;
	public int heater_current_temp;
	public int water_setting_temp;
	public int heater_setting_temp;
	public ChiffoDayTimer[] timer_info;

	public static class ChiffoDayTimer {
		public ChiffoSectionTimer[] items;
	}

	public static int ChiffoCtrlOnOff(int handle, boolean onoff) {
		return CLib.ClChiffoCtrlOnOff(handle, onoff);
	}

	public static int ChiffoCtrlMode(int handle, boolean water_mode_on, boolean heater_mode_on) {
		return CLib.ClChiffoCtrlMode(handle, water_mode_on, heater_mode_on);
	}

	public static int ChiffoCtrlWaterModeTemp(int handle, int temp) {
		return CLib.ClChiffoCtrlWaterTemp(handle, temp);
	}

	public static int ChiffoCtrlHeaterModeTemp(int handle, int temp) {
		return CLib.ClChiffoCtrlHeaterTemp(handle, temp);
	}

	/** One degree up (true) or down (false). */
	public static int ChiffoCtrlDecWaterModeTemper(int handle, boolean is_add) {
		return CLib.ClChiffoStepWaterTemp(handle, is_add);
	}

	public static int ChiffoCtrlDecHeaterModeTemper(int handle, boolean is_add) {
		return CLib.ClChiffoStepHeaterTemp(handle, is_add);
	}

	public static int ChiffoRefreshTimerByDay(int handle, int week) {
		return CLib.ClChiffoRefreshTimer(handle, week);
	}

	public static int ChiffoCtrlTimer(int handle, ChiffoSectionTimer[] timers, int week) {
		return CLib.ClChiffoSetTimer(handle, timers, week);
	}
}

package com.ixnezo.clib;

/** The weather at a device's city (ClEnvMonitorGetInfo). */
public class EnvMonitorInfo {
	public String city;
	public String weather;
	public int temperature;
	public String air_quality;
}

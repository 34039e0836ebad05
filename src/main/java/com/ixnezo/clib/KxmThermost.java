package com.ixnezo.clib;

/**
 * KXM温控器 state: mode 1 cool, 2 fan heat, 3 water heat, 4 heat; fan_speed 1-4; setting_temp
 * 5-35; energy_cons is the eco flag.
 */
public class KxmThermost {
	public boolean onoff;
	public byte mode;
	public byte fan_speed;
	public byte setting_temp;
	public byte room_temp;
	public boolean energy_cons;
}

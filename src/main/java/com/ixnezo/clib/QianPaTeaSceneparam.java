package com.ixnezo.clib;

/** Parameters of a teapot run: action 1 boils, 2 disinfects; times in minutes, water_time in seconds. */
public class QianPaTeaSceneparam {
	public int action;
	public int index;
	public int power;
	public int temp;
	public int time;
	public int water_time;
	public int thermal_temp;
	public int thermal_time;
}

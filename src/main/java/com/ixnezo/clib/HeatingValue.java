package com.ixnezo.clib;

/** Private data of a heating valve (rfdev.dev_type 10): its state and the periods of each weekday. */
public class HeatingValue {
	public static final byte ACT_HEATING_VALVE_MODE = 1;
	public static final byte ACT_HEATING_VALVE_CHILD_LOCK = 2;
	public static final byte ACT_HEATING_VALVE_WINDOW = 3;

	public HeatingValveStat stat;
	public HeatingValveDayPeriod day_period[];
}

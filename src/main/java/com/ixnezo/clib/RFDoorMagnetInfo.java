package com.ixnezo.clib;

/** Private data of a door magnet (rfdev.dev_type 3, 6 or 18). */
public class RFDoorMagnetInfo {
	public RFDoorMagnetState stat;
	public RFDoorAlarmInfo alarm_info;
	public RFDoorHistoryInfo his[];
	public RFAutoGuardInfo auto_on;
	public RFAutoGuardInfo auto_off;
}

package com.ixnezo.clib;

/**
 * Private data of a door lock (rfdev.dev_type 2, or 5 for the YouTai lock). It is a door magnet's
 * data (alarm_info, his, auto_on/auto_off) with the lock's own state, remote keys and Wi-Fi
 * auto-lock, so the screens that read a lock's alarm as RFDoorMagnetInfo (event 1275) get it.
 */
public class RFDoorLockInfo extends RFDoorMagnetInfo {
	public RFDoorLockState stat;
	public RfDoorLockController[] controller;
	public RfDoorWifiLock wifilock;
}

package com.ixnezo.clib;

/**
 * 特林采暖器 state (room_temp in tenths, mode 1 = day schedule) and its commands. ctrlMode and
 * ctrlAutoSync send the mode and is_auto_sync already set on this object.
 */
public class TeLinHeating {
	public boolean onoff;
	public byte mode;
	public byte temp;
	public short room_temp;
	public byte valve_stat;
	public TelinTimerItem[] time;
	public boolean is_data_valid;
	public boolean is_auto_sync;
	/** Device clock (UTC seconds) as read at local_update_time (phone UTC seconds). */
	public int dev_time;
	public int local_update_time;

	public int ctrlOff(int handle, boolean onoff) {
		return CLib.ClTeLinCtrlOnoff(handle, onoff);
	}

	public int ctrlMode(int handle) {
		return CLib.ClTeLinCtrlMode(handle, mode);
	}

	public int ctrlTemp(int handle, byte temp) {
		return CLib.ClTeLinCtrlTemp(handle, temp);
	}

	public int settingTimer(int handle, TelinTimerItem[] items) {
		return CLib.ClTeLinSetTimer(handle, items);
	}

	public int ctrlRefreshDevTime(int handle) {
		return CLib.ClTeLinRefreshDevTime(handle);
	}

	public int ctrlSync(int handle) {
		return CLib.ClTeLinSyncTime(handle);
	}

	public int ctrlAutoSync(int handle) {
		return CLib.ClTeLinSetAutoSync(handle, is_auto_sync);
	}
}

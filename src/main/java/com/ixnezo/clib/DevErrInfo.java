package com.ixnezo.clib;

/**
 * 设备故障信息: the faults a device pushes.
 */
public class DevErrInfo {
	public DevErrItem[] push_err_items;
}

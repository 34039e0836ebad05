package com.ixnezo.clib;

/**
 * 设备故障项: one fault a device reports.
 */
public class DevErrItem {
	public int err_type;
	public int err_code;
	public int err_time;
}

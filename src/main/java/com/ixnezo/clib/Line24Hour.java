package com.ixnezo.clib;

/**
 * 24小时曲线: one value an hour.
 */
public class Line24Hour {
	public boolean is_valid;
	public byte[] values;
}

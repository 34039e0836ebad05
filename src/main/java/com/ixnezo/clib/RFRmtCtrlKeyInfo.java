package com.ixnezo.clib;

/**
 * One key (A to D) of a lamp remote: whether it is set up, how many lamps it drives and their type.
 */
public class RFRmtCtrlKeyInfo {
	public boolean valid;
	public int real_count;
	public int lamp_type;

	public boolean isValid() {
		return valid;
	}
}

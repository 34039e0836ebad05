package com.ixnezo.clib;

/** An automatic arm (auto_on) or disarm (auto_off) setting of a door magnet. */
public class RFAutoGuardInfo {
	public boolean enable;
}

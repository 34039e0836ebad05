package com.ixnezo.clib;

/**
 * 联动局域网信息: the linkage home a LAN device belongs to.
 */
public class LinkageLanInfo {
	public boolean is_valid;
	public boolean is_la_new;
	public int home_id;
}

package com.ixnezo.clib;

/** One weekly time point: from hour on, keep temp. */
public class SbtSmartItem {
	public byte hour;
	public byte temp;
}

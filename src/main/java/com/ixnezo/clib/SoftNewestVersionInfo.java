package com.ixnezo.clib;

/** The newest app version the cloud knows (ClUpdateGetNewestVersion). */
public class SoftNewestVersionInfo {
	public int android_newest_version;
	public String desc_android_ch;
}

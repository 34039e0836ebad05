package com.ixnezo.clib;

/**
 * Plain data holder for a notice the linkage server pushes to the app, in Chinese and English.
 */
public class LinkageNotify {
	public String cn_msg;
	public String en_msg;
}

package com.ixnezo.clib;

/**
 * A new name for the Hutlon lock user at index.
 */
public class HtlUserMangeNameParam {
	public short index;
	public String name;
}

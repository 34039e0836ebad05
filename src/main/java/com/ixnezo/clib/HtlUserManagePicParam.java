package com.ixnezo.clib;

/**
 * A new icon number for the Hutlon lock user at index.
 */
public class HtlUserManagePicParam {
	public short index;
	public byte pic_id;
}

package com.ixnezo.clib;

import java.io.Serializable;

/** A phone the device is shared with: its index on the device, remark and share time (s). */
public class ShareRecord implements Serializable {
	public int phone_index;
	public String phone_desc;
	public int phone_share_time;
}

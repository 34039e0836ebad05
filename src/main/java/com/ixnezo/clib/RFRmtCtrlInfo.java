/*
 * Describes a remote control's keys and saves a user-chosen remote name to local storage. isValid
 * reports whether any key is valid, and storeRmtCtrlName updates the in-memory nickname and the
 * stored copy together.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.LocalInfoStoreUtils;

public class RFRmtCtrlInfo {
	public static final String SAVE_DATA_KEY = "rf_rmt_id_";
	public int handle;
	public int r_id;
	public int lamp_type;
	public RFRmtCtrlKeyInfo[] key;/*按键类型*/
	
	/**
	 * An empty key array returns false.
	 */
	public boolean isValid() {
		boolean ret = false;
		for (RFRmtCtrlKeyInfo k : key) {
			if (k.isValid()) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public static void storeRmtCtrlName(Context ctx, DevInfo dev, String name) {
		// Builds the same prefix as SAVE_DATA_KEY; for example, rmt_id 7 gives the key
		// "rf_rmt_id_7".
		String key = "rf_rmt_id_"+String.valueOf(dev.rmt_id);
		dev.nickname = name;
		LocalInfoStoreUtils.getInstance(ctx).storeString(key, name);
	}
}

package com.ixnezo.utils;

import com.galmevo.airplug.CLibApplication;

public class LocalSlaveInfoUtils {
	private static String KEY_VALID="com.local.slave.isvalid";
	/**
	 * Persists a per-slave boolean flag through the shared store, keying it by prefix plus serial,
	 * e.g. sn 5 gives "com.local.slave.isvalid5"; unset serials read false.
	 */
	private LocalInfoStoreUtils storeUtils=LocalInfoStoreUtils.getInstance(CLibApplication.getAppContext());
	
	public boolean isSlaveInvalid(long sn)
	{
		return storeUtils.restoreBoolean(KEY_VALID+sn, false);
	}
	
	public boolean setSlaveInvalid(long sn,boolean value)
	{
		return storeUtils.storeBoolean(KEY_VALID+sn, value);
	}

}

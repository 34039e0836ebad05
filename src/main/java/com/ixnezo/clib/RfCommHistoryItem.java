/*
 * Holds one serializable history entry for a door or lock, with an event type, a value, a
 * secondary type and value, a timestamp and a validity flag. The EX_TYPE_LOCK_* and
 * EX_TYPE_POWER_* constants both use 1 and 2, so an ex_type value can be read only together with
 * type.
 */
package com.ixnezo.clib;

import java.io.Serializable;

public class RfCommHistoryItem implements Serializable{
	/**
	 * A fixed serialVersionUID keeps Java serialization from rejecting saved items because of a
	 * computed ID mismatch after class edits.
	 */
	private static final long serialVersionUID = 1L;
	public static final byte TYPE_DOOR_ONOFF		= 0;
	public static final byte TYPE_FORCE_DOOR		= 1;
	public static final byte TYPE_FORCE_LOCK		= 2;
	public static final byte TYPE_LOW_POWER			= 3;
	public static final byte TYPE_LOCK_ONOFF		= 4;
	public static final byte TYPE_HTL_LOCK_ONOFF	= 5;
	public static final byte TYPE_DOOR_UNLOCK		= 6;
	public static final byte TYPE_PWD_ERROR			= 7;
	public static final byte TYPE_HIJACK			= 8;
	public static final byte TYPE_MECHANICAL		= 9;
	public static final byte TYPE_FINGER_ERROR		= 10;
	public static final byte TYPE_CARD_ERROR		= 11;
	
	
	public static final byte EX_TYPE_LOCK_APP		= 1;
	public static final byte EX_TYPE_LOCK_REMOTER	= 2;
	public static final byte EX_TYPE_LOCK_MANUAL	= 3;
	public static final byte EX_TYPE_LOCK_WIFI		= 4;
	public static final byte EX_TYPE_LOCK_SYSTEM	= 5;
	
	public static final byte EX_TYPE_POWER_LOW		= 1;
	public static final byte EX_TYPE_POWER_EMPTY	= 2;
	
	
	public static final byte VALUE_FALSE		= 0;
	public static final byte VALUE_TRUE			= 1;
	
	public byte type;
	/**
	 * Stored as a byte using VALUE_FALSE or VALUE_TRUE rather than a boolean.
	 */
	public byte value;
	public byte ex_type;
	public byte ex_value;
	public int timestamp;
	public boolean valid;
	
	@Override
	public String toString() {
		return "RfCommHistoryItem [type=" + type + ", value=" + value
				+ ", ex_type=" + ex_type + ", ex_value=" + ex_value
				+ ", timestamp=" + timestamp + ", valid=" + valid + "]";
	}
}

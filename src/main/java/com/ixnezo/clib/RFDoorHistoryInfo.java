/*
 * A single door or lock history record that can be compared for equality and sorted newest-first.
 * Equality and hashing use the five data fields and leave out is_valid, so two records that differ
 * only in validity are treated as the same record.
 */
package com.ixnezo.clib;

public class RFDoorHistoryInfo implements Comparable<RFDoorHistoryInfo> {
	public static final byte HISORY_TYPE_ONOFF = 0;
	public static final byte HISORY_TYPE_DISTORY_DOOR = 1;
	public static final byte HISORY_TYPE_DISTORY_LOCK = 2;
	public static final byte HISORY_TYPE_LOW_POWER = 3;
	public static final byte HISORY_TYPE_LOCK = 4;

	
	public static final byte TYPE_CTRL_LOCK_APP	= 1;
	public static final byte TYPE_CTRL_LOCK_REMOTE =2;
	public static final byte TYPE_CTRL_LOCK_PHYSICAL =3;
	public static final byte TYPE_CTRL_LOCK_WIFI =4;
	public static final byte TYPE_CTRL_LOCK_SYSTEM =5;
	
	public static final byte TYPE_POWER_LOW		= 1;
	public static final byte TYPE_POWER_EMPTY	= 2;
	
	public boolean value;
	
	public byte info_type;

	public int time_stamp;
	
	public byte ex_type;
	public byte ex_value;
	
	public boolean is_valid;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ex_type;
		result = prime * result + ex_value;
		result = prime * result + info_type;
		result = prime * result + time_stamp;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false, so this hash
		// combines the same way as a wrapped Boolean would.
		result = prime * result + (value ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RFDoorHistoryInfo other = (RFDoorHistoryInfo) obj;
		if (ex_type != other.ex_type)
			return false;
		if (ex_value != other.ex_value)
			return false;
		if (info_type != other.info_type)
			return false;
		if (time_stamp != other.time_stamp)
			return false;
		if (value != other.value)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RFDoorHistoryInfo [value=" + value + ", info_type="
				+ info_type + ", time_stamp=" + time_stamp + ", ex_type="
				+ ex_type + ", ex_value=" + ex_value + "]";
	}

	@Override
	public int compareTo(RFDoorHistoryInfo another) {
		// Sorts by time_stamp in descending order: a record stamped 200 compared with one stamped
		// 100 gives -1, so the newer record sorts first. Only time_stamp is compared, so records
		// that share a timestamp compare as 0 whatever their other fields hold.
		return (time_stamp > another.time_stamp) ? -1 : ((time_stamp == another.time_stamp) ? 0 : 1);
	}

}

/*
 * Holds one smart-lock history record as plain public fields. The class is serializable, and
 * fastjson leaves is_valid out of its output. Records sort newest first by time_stamp. Equality
 * and hashing use the same four fields (create_id, info_type, time_stamp, value), so is_valid
 * never affects set or map membership.
 */
package com.ixnezo.clib;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

// #define （智能门锁) 结构体
public class HtlHistory implements Serializable, Comparable<HtlHistory> {

    private static final long serialVersionUID = 1L;
    
    /**
     * Record type codes for info_type, 0x01 to 0x07; HtlNoticeStat uses the same names with values
     * one higher, so the two sets can't be swapped.
     */
    public static final byte HTLLOCK_HISTORY_TYPE_LOCKONOFF = 0x01; 
    public static final byte HTLLOCK_HISTORY_TYPE_LOWAC = 0x02;
    public static final byte HTLLOCK_HISTORY_TYPE_FORCELOCK = 0x03;
    public static final byte HTLLOCK_HISTORY_TYPE_DOORISOPEN = 0x04;
    public static final byte HTLLOCK_HISTORY_TYPE_ERRORINPUT = 0x05;
    public static final byte HTLLOCK_HISTORY_TYPE_HIJACK = 0x06;
    public static final byte HTLLOCK_HISTORY_TYPE_MANDLE = 0x07;

    
    @JSONField(serialize = false)
    public boolean is_valid;
    public byte value;
    public byte info_type;
    public int time_stamp;
    public short create_id;
	@Override
	public int compareTo(HtlHistory another) {
		// The order is reversed: a larger time_stamp comes first, e.g. 200 before 100, so sorting
		// a list puts the newest record at the head.
		return time_stamp>another.time_stamp ? -1 : (time_stamp==another.time_stamp ? 0 : 1);
	}
	
	@Override
	public int hashCode() {
		final int primeNo = 31;
		int result = 1;
		result=primeNo*result+create_id;
		result=primeNo*result+info_type;
		result=primeNo*result+time_stamp;
		result=primeNo*result+value;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = true;
		if(this==obj) return true;
		if(obj==null) return false;
		if(getClass()!=obj.getClass()) return false;
		HtlHistory other=(HtlHistory) obj;
		if(create_id!=other.create_id) return false;
		if(info_type!=other.info_type) return false;
		if(time_stamp!=other.time_stamp) return false;
		if(value!=other.value) return false;
		
		return equals;
	}

	@Override
	public String toString() {
		return "HtlHistory [is_valid=" + is_valid + ", value=" + value
				+ ", info_type=" + info_type + ", time_stamp=" + time_stamp
				+ ", create_id=" + create_id + "]";
	}
    
    
}

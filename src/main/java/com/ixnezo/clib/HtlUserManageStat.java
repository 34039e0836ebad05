/*
 * Holds one user entry of a smart lock, ordered by index. equals and hashCode cover all six
 * fields, and a null name equals only another null name and hashes as 0.
 */
package com.ixnezo.clib;

//#define （智能门锁) 结构体
public class HtlUserManageStat implements Comparable<HtlUserManageStat> {

    public boolean is_close_stat_reminder;
    public short index;
    public short pindex;
    public short create_id;
    public byte pic_id;
    public String name;
	@Override
	public String toString() {
		return "HtlUserManageStat [is_close_stat_reminder="
				+ is_close_stat_reminder + ", index=" + index + ", pindex="
				+ pindex + ", create_id=" + create_id + ", pic_id=" + pic_id
				+ ", name=" + name + "]";
	}
	@Override
	public int compareTo(HtlUserManageStat another) {
		// Shorts widen to int before subtracting, so even 32767 minus -32768 stays positive and
		// correct; entries sort by index ascending.
		return index-another.index;
	}
    
	@Override
	public int hashCode() {
		final int prime=31;
		int result=1;
		result=prime*result+create_id;
		result=prime*result+index;
		result=prime*result+(is_close_stat_reminder?1231:1237);
		result=prime*result+((name==null)?0:name.hashCode());
		result=prime*result+pic_id;
		result=prime*result+pindex;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		boolean equals=true;
		if(this==obj) return true;
		if(obj==null) return false;
		if(getClass()!=obj.getClass()) return false;
		HtlUserManageStat other=(HtlUserManageStat)obj;
		if(create_id!=other.create_id) return false;
		if(index!=other.index) return false;
		if(is_close_stat_reminder!=other.is_close_stat_reminder) return false;
		// Names are compared by content, not identity, so equal names held in different String
		// objects still match.
		if(name==null)
		{
			if(other.name!=null) return false;
		}
		else if(!name.equals(other.name))
			return false;
		if(pic_id!=other.pic_id) return false;
		if(pindex!=other.pindex) return false;
		return equals;
	}
	
}

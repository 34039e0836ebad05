/*
 * Describes one notice setting of a smart lock: which reminder channels are on and the type it
 * applies to. Equality and hashing use all five fields, while sorting uses only type, so two
 * settings of the same type compare as 0 yet can be unequal.
 */
package com.ixnezo.clib;

// #define （智能门锁) 结构体
public class HtlNoticeStat implements Comparable<HtlNoticeStat>{

    /**
     * Type 0x01 marks the app notice entry; the history-type codes that follow run 0x02 to 0x08.
     */
    public static final byte HTLLOCK_INFO_NOTICE_TYPE_APP               = (byte) 0x01; 
    
    public static final byte HTLLOCK_HISTORY_TYPE_LOCKONOFF             = 0x02; 
    public static final byte HTLLOCK_HISTORY_TYPE_LOWAC                 = 0x03;
    public static final byte HTLLOCK_HISTORY_TYPE_FORCELOCK             = 0x04;
    public static final byte HTLLOCK_HISTORY_TYPE_DOORISOPEN            = 0x05;
    public static final byte HTLLOCK_HISTORY_TYPE_ERRORINPUT            = 0x06;
    public static final byte HTLLOCK_HISTORY_TYPE_HIJACK                = 0x07;
    public static final byte HTLLOCK_HISTORY_TYPE_MANDLE                = 0x08;
    
    public boolean support_msg_remind;
    public boolean support_remind;
    public boolean support_tel_remind ;
    public boolean support_trouble_free;
    public byte type;
    
    
    @Override
    public int hashCode() {
        final int primeNo=31;
        int result=1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result=primeNo*result+(support_msg_remind?1231:1237);
        result=primeNo*result+(support_remind?1231:1237);
        result=primeNo*result+(support_tel_remind?1231:1237);
        result=primeNo*result+(support_trouble_free ?1231:1237);
        result=primeNo*result+type;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals=true;
        if(this==obj)return true;
        if(obj==null)return false;
        if(getClass()!=obj.getClass())return false;
        HtlNoticeStat other=(HtlNoticeStat) obj;
        if(support_msg_remind!=other.support_msg_remind)return false;
        if(support_remind!=other.support_remind) return false;
        if(support_tel_remind!=other.support_tel_remind) return false;
        if(support_trouble_free!=other.support_trouble_free) return  false;
        if(type!=other.type) return false;
        return equals;
    }

    @Override
    public int compareTo(HtlNoticeStat another) {
        // Both bytes widen to int before subtracting, so the result can't overflow; the order is
        // ascending by type, e.g. 2 minus 5 gives -3.
        return type-another.type;
    }
}

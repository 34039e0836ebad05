/*
 * Holds one alarm reported by an RF device: an alarm code in type, a code-specific value and a
 * record time. Codes 0x08-0x0E are general device alarms, and 0x14-0x1B are the HTL_ALARM_* lock
 * alarms, which leaves a gap between the two ranges.
 */
package com.ixnezo.clib;

public class RfCommAlarmInfo {
	public static final int COM_ALERM_UNEXPECT_VIBRATE = 0x08;
	public static final int COM_ALERM_FORCE_OPEN_LOCK = 0x09;
	public static final int COM_ALERM_LOWER_BATTERY = 0x0A;
	public static final int COM_ALARM_OPEN_DOOR	= 0x0B;
	public static final int COM_ALARM_CLOSE_DOOR = 0x0C;
	public static final int LOCK_ALARM_UNLOCK_TIMEOUT = 0x0D;
    public static final int SOS_ALARM_PUSH  = 0x0E;
	
	public static final int HTL_ALARM_OPENDOOR = 0x14;
	public static final int HTL_ALARM_CLOSEDOOR = 0x15;
	public static final int HTL_ALARM_NOT_LOCK = 0x16;
	public static final int HTL_ALARM_ERROR_PWD = 0x17;
	public static final int HTL_ALARM_ROB = 0x18;
	public static final int HTL_ALARM_MECH_LOCK = 0x19;
	public static final int HTL_ALARM_ERROR_FINGER = 0x1A;
	public static final int HTL_ALARM_ERROR_CARD = 0x1B;


	public short type;/*COM_ALERM_UNEXPECT_VIBRATE*/
	public int value;	/*COM_ALERM_UNEXPECT_VIBRATE:震动次数 COM_ALERM_LOWER_BATTERY: 1 电压低  2 电池即将耗尽、断电*/
	public int record_time;

}

/*
 * Flags and values that report a door lock's state, including faults, door and guard status, and
 * battery. The battary field sits beside the BATTARY_* markers 101 to 103, and last_controller_id
 * carries an id in its low three bits.
 */
package com.ixnezo.clib;

public class RFDoorLockState {
	public static final byte RDL_CTRL_OPEN = 1;
	public static final byte RDL_CTRL_GRARD = 2;
	
	public boolean has_limit_fault;
	public boolean has_unlock_timeout;
	public byte unlock_timeout;
	public boolean unlock_timeout_enable;
	public boolean has_open_passwd;
	public boolean has_moto_fault;
	public boolean has_break_door;
	public boolean is_break_lock;
	public boolean is_battary_warn;
	public boolean is_door_open;
	public boolean is_guard;
	public byte last_controller_id;//bit0-2用标识的id号
	public int battary;
	public boolean is_look_open;
	
	public final static int BATTARY_NULL = 101;
	public final static int BATTARY_FULL = 102;
	public final static int BATTARY_LOW = 103;
}

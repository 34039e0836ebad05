/*
 * Flags and a battery value that report a door magnet sensor's state.
 */
package com.ixnezo.clib;

public class RFDoorMagnetState {
	public static final byte RDM_CTRL_OPEN = 1;
	public static final byte RDM_CTRL_GRARD = 2;
	
	public boolean is_break_door;
	public boolean is_door_open;
	public boolean is_guard;
	public boolean is_battary_warn;
	public int battary;
	public boolean is_support_new_history;
}

package com.ixnezo.clib;

/**
 * A remote key paired with a door lock: id, name, state (1 normal, 2 lost, 3 deleted).
 */
public class RfDoorLockController {
	public int id;
	public String name;
	public int state;
}

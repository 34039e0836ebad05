/*
 * One remote-control key binding for a lamp. Bit 2 of key_id marks an advance key, and bits 0-1
 * select key A-D. For example, key_id 0x06 is an advance key with ABCD id 2.
 */
package com.ixnezo.clib;

public class RFLampRmtCtrlInfo {
	
	public static int INVALID_DATA = 0;
	
	public int remote_id;
	public byte key_id;
	
	public boolean isAdvanceKey() {
		if ((key_id & 0x04) == 0x04) {
			return true;
		} else {
			return false;
		}
	}
	
	public byte getABCDKeyId() {
		return ((byte) (key_id & 0x03));
	}

	/**
	 * This overloads equals rather than overriding equals(Object), so collections that call
	 * equals(Object) still compare these objects by identity.
	 */
	public boolean equals(RFLampRmtCtrlInfo rci) {
		if (remote_id == rci.remote_id && key_id == rci.key_id) {
			return true;
		}
		return false;
	}
}

package com.galmevo.rf;

import java.io.Serializable;

/**
 * What the group edit page needs: the RF gateway's handle and the group to edit (0 = a new group).
 */
public class RFAddGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	public int handle;
	public byte groupId;

	public RFAddGroup(int handle, byte groupId) {
		this.handle = handle;
		this.groupId = groupId;
	}
}

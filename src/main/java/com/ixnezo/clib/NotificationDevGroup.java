/*
 * Holds a device serial with a notification type, id and count.
 */
package com.ixnezo.clib;

public class NotificationDevGroup {

	private static final int NOTIFY_TYPE_RF_START = 0;
	
	public long dev_sn;
	public int notify_type;
	public int notifyId;
	public int count;
}

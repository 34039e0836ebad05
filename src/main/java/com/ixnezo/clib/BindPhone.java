package com.ixnezo.clib;

/** The phones asking to be bound to a device (ClUserGetBindPhoneRequestList). */
public class BindPhone {
	public Item[] items;

	/** One request: the phone, its message and when it was made (s). */
	public static class Item {
		public String phone_number;
		public String bind_message;
		public int timestamp;
	}
}

package com.ixnezo.clib;

/** 特林采暖器 one day-schedule point: from hour:min on, keep temp. */
public class TelinTimerItem {
	public short hour;
	public short min;
	public short temp;

	/** A deep copy, so a screen can edit the points before sending them. */
	public static TelinTimerItem[] copyTimerArray(TelinTimerItem[] src) {
		if (src == null)
			return null;
		TelinTimerItem[] items = new TelinTimerItem[src.length];
		for (int i = 0; i < src.length; i++) {
			items[i] = new TelinTimerItem();
			items[i].hour = src[i].hour;
			items[i].min = src[i].min;
			items[i].temp = src[i].temp;
		}
		return items;
	}
}

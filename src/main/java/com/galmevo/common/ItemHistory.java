package com.galmevo.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个设备的本地历史: its sn, when it was last fetched, and its records.
 */
public class ItemHistory<T extends Serializable> implements Serializable {
	private static final long serialVersionUID = 1L;
	public long sn;
	public int lastTime;
	public ArrayList<T> historys = new ArrayList<T>();
}

package com.galmevo.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地历史缓存: the histories of every device, saved as JSON under "historySet".
 */
public class HistoryModel<T extends Serializable> implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<ItemHistory<T>> historySet = new ArrayList<ItemHistory<T>>();
}

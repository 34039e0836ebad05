/*
 * Serializable record of one device's history: its serial, last index and item list, with the
 * field names fastjson uses.
 */
package com.galmevo.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

class HistoryItem<T> implements Serializable
{
	private static final long serialVersionUID	= 1L;
	@JSONField(name="sn")
	public long sn	= 0;
	@JSONField(name="lastIndex")
	public int lastIndex	= 0;
	@JSONField(name="historys")
	public List<T> histories	= null;
}

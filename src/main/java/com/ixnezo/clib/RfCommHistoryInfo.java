package com.ixnezo.clib;

/**
 * The history window of an RF sub-device: how many records it keeps, the index of its newest one,
 * and the last page read (items, starting at the low 16 bits of index).
 */
public class RfCommHistoryInfo {
	public int max_count;
	public int index_current;
	public short index;
	public RfCommHistoryItem[] items;
}

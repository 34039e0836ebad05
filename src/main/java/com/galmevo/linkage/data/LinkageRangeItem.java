/*
 * Describes one selectable value. It is either an enum item with a label and value, or a range
 * item with min, max and step whose value starts at min.
 */
package com.galmevo.linkage.data;

public class LinkageRangeItem {
	
	public static final int TYPE_ENUM = 0;
	public static final int TYPE_RANGE = 1;
	
	public String label;
	public int value; //TYPE_ENUM时值有效
	public int type;
	
	public int minValue;
	public int maxValue;
	public int step;
	
	
	public LinkageRangeItem(int val) {
		this.label = Integer.toString(val);
		this.value = val;
		this.type = TYPE_ENUM;
	}
	
	public LinkageRangeItem(String label, int val) {
		this.label = label;
		this.value = val;
		this.type = TYPE_ENUM;
	}
	
	/**
	 * The label stays null for range items.
	 */
	public LinkageRangeItem(int min, int max, int step) {
		this.minValue = min;
		this.maxValue = max;
		this.step = step;
		this.value = this.minValue;
		this.type = TYPE_RANGE;
	}
}

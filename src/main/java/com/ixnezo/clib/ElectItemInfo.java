package com.ixnezo.clib;

/** 一项用电统计: energy in Wh counted since begin_time (UTC seconds). */
public class ElectItemInfo {
	public int begin_time;
	public int elec;
}

package com.ixnezo.clib;

/** 壁挂炉 one of the eight heating sections of a day: on or off, and its temperature. */
public class ChiffoSectionTimer {
	public boolean is_enable;
	public int temp;
}

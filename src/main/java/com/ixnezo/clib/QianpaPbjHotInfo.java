package com.ixnezo.clib;

/** A heating step of a blender scene: temperature and minutes. */
public class QianpaPbjHotInfo {
	public int temp;
	public int time;
}

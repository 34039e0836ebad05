package com.ixnezo.clib;

/** A mixing step of a blender scene: times, gear and seconds. */
public class QianpaPbjMixInfo {
	public int freq;
	public int gear;
	public int time;
}

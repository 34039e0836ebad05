package com.ixnezo.clib;

/** 扬力 scene parameters: set temperature and fan gear of one scene. */
public class TmcSetScene {
	public int set_tmp;
	public int gear;
}

package com.ixnezo.clib;

/** Private data of a freedom paster (RF air conditioner remote). */
public class RfWukongInfo {
	public RfWukongStat stat;
	public RfWukongPair match_stat;
}

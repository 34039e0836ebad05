/*
 * Holds four time points that split a day into five consecutive segments: hot from 00:00 to
 * hh1:hm1, economic to eh1:em1, hot to hh2:hm2, economic to eh2:em2, and hot again to 23:59. Each
 * getter passes the hour through MyUtils.limitalue with 0 and 23 and the minute with 0 and 59,
 * stores the result back into the field, and formats it as zero-padded HH:mm. The period
 * descriptions join a segment's start and end with "~" when is_oneline is true, or with a newline
 * otherwise.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;

public class HeatingValveDayPeriod {
	public byte hh1;
	public byte hm1;
	public byte hh2;
	public byte hm2;
	public byte eh1;
	public byte em1;
	public byte eh2;
	public byte em2;
	/**
	 * Returns only the end point of the first hot segment; the other three single-time getters
	 * give the remaining boundary points.
	 */
	public String getHotTime1(){
		hh1 = (byte) MyUtils.limitalue(0, 23,hh1);
		hm1 = (byte) MyUtils.limitalue(0, 59,hm1);
		return new StringBuilder().append(String.format("%02d", hh1)).append(":").append(String.format("%02d", hm1)).toString();
	}
	public String getEconomicTime1(){
		eh1 = (byte) MyUtils.limitalue(0, 23,eh1);
		em1 = (byte) MyUtils.limitalue(0, 59,em1);
		return new StringBuilder().append(String.format("%02d", eh1)).append(":").append(String.format("%02d", em1)).toString();
	}
	public String getHotTime2(){
		hh2 = (byte) MyUtils.limitalue(0, 23,hh2);
		hm2 = (byte) MyUtils.limitalue(0, 59,hm2);
		return new StringBuilder().append(String.format("%02d", hh2)).append(":").append(String.format("%02d", hm2)).toString();
	}
	public String getEconomicTime2(){
		eh2 = (byte) MyUtils.limitalue(0, 23,eh2);
		em2 = (byte) MyUtils.limitalue(0, 59,em2);
		return new StringBuilder().append(String.format("%02d", eh2)).append(":").append(String.format("%02d", em2)).toString();
	}
	/**
	 * The first segment always starts at midnight, so hh1=6 and hm1=0 give "00:00~06:00" when
	 * is_oneline is true.
	 */
	public String getHotTimePeriod1Desc(boolean is_oneline) {
		hh1 = (byte) MyUtils.limitalue(0, 23,hh1);
		hm1 = (byte) MyUtils.limitalue(0, 59,hm1);
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%02d", 0)).append(":").append(String.format("%02d", 0));
		if(is_oneline) {
			sb.append("~");
		} else {
			sb.append("\n");
		}
		sb.append(String.format("%02d", hh1)).append(":").append(String.format("%02d", hm1));	
		return sb.toString();
	}
	
	public String getEconomicTimePeriod1Desc(boolean is_oneline) {
		hh1 = (byte) MyUtils.limitalue(0, 23,hh1);
		hm1 = (byte) MyUtils.limitalue(0, 59,hm1);
		eh1 = (byte) MyUtils.limitalue(0, 23,eh1);
		em1 = (byte) MyUtils.limitalue(0, 59,em1);
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%02d", hh1)).append(":").append(String.format("%02d", hm1));
		if(is_oneline) {
			sb.append("~");
		} else {
			sb.append("\n");
		}
		sb.append(String.format("%02d", eh1)).append(":").append(String.format("%02d", em1));	
		return sb.toString();
	}
	/**
	 * This segment starts where the first economic segment ends, so it reads eh1:em1 as its start
	 * rather than a field of its own.
	 */
	public String getHotTimePeriod2Desc(boolean is_oneline) {
		eh1 = (byte) MyUtils.limitalue(0, 23,eh1);
		em1 = (byte) MyUtils.limitalue(0, 59,em1);
		hh2 = (byte) MyUtils.limitalue(0, 23,hh2);
		hm2 = (byte) MyUtils.limitalue(0, 59,hm2);
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%02d", eh1)).append(":").append(String.format("%02d", em1));
		if(is_oneline) {
			sb.append("~");
		} else {
			sb.append("\n");
		}
		sb.append(String.format("%02d", hh2)).append(":").append(String.format("%02d", hm2));	
		return sb.toString();
	}
	
	public String getEconomicTimePeriod2Desc(boolean is_oneline) {
		hh2 = (byte) MyUtils.limitalue(0, 23,hh2);
		hm2 = (byte) MyUtils.limitalue(0, 59,hm2);
		eh2 = (byte) MyUtils.limitalue(0, 23,eh2);
		em2 = (byte) MyUtils.limitalue(0, 59,em2);
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%02d", hh2)).append(":").append(String.format("%02d", hm2));
		if(is_oneline) {
			sb.append("~");
		} else {
			sb.append("\n");
		}
		sb.append(String.format("%02d", eh2)).append(":").append(String.format("%02d", em2));
		
		return sb.toString();
	}
	
	/**
	 * The last segment runs from eh2:em2 to a fixed 23:59, covering the rest of the day; eh2=22
	 * and em2=30 give "22:30", the separator, then "23:59".
	 */
	public String getHotTimePeriod3Desc(boolean is_oneline) {
		eh2 = (byte) MyUtils.limitalue(0, 23,eh2);
		em2 = (byte) MyUtils.limitalue(0, 59,em2);
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%02d", eh2)).append(":").append(String.format("%02d", em2));
		if(is_oneline) {
			sb.append("~");
		} else {
			sb.append("\n");
		}
		sb.append(String.format("%02d", 23)).append(":").append(String.format("%02d", 59));	
		return sb.toString();
	}
}

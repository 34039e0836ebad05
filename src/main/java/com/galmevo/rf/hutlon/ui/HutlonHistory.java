/*
 * One displayed history row; comparing orders rows by date, newest first.
 */
package com.galmevo.rf.hutlon.ui;

class HutlonHistory implements Comparable<HutlonHistory>{
	public int date;
	public byte icon;
	public String name;
	public String category;
	
	@Override
	public int compareTo(HutlonHistory another){
		return another.date - this.date;
	}
}

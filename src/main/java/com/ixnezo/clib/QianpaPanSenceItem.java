package com.ixnezo.clib;

/** A pot scene the user saved: its name, when it was made and its parameters. */
public class QianpaPanSenceItem {
	public String name;
	public int create_time;
	public QianPaPanSceneparam s_info;
}

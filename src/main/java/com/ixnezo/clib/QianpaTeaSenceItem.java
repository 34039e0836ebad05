package com.ixnezo.clib;

/** A teapot scene: its id, name, when it was made and its parameters. */
public class QianpaTeaSenceItem {
	public int scene_id;
	public String name;
	public int create_time;
	public QianPaTeaSceneparam com_param;
}

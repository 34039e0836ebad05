package com.ixnezo.clib;

/** A blender scene: its steps, then keeping warm at warm_temp for warm_time minutes. */
public class QianpaPbjScene {
	public int scene_id;
	public String name;
	public int warm_temp;
	public int warm_time;
	public int step_count;
	public QianpaPbjAction[] action;
}

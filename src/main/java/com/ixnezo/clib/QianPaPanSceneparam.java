package com.ixnezo.clib;

/** Parameters of one pot cooking scene. */
public class QianPaPanSceneparam {
	public int s_id;
	public int cooking_mode;
	public int cook_time;
	public int warm_temp;
	public int hot_degress;
	public int microswitch;
}

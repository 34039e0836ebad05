package com.ixnezo.clib;

/** The air plug's fine-tuning state (ParaAdjustActivity). */
public class WkParamAdjust {
	public boolean is_same_onoff_code;
	public boolean is_same_fan;
	public boolean is_fan_speed_opposite;
}

/*
 * Adds thermostat settings to a common timer and turns them into display text from string arrays.
 * Each getter bounds-checks its index and, when it is out of range, writes 0 back into the field
 * before reading the array, so calling the getters can change the timer. Temperatures are kept in
 * tenths and are shown only within the 5 to 35 degree range.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class LkThermostatTimer extends CommTimer {
	/**
     * 运行模式
     */
	public byte run_mode;
	/**
     * 风速
     */
	public byte wind_speed;
	/**
     * 温度
     */
	public short tmp;
	/**
     * 场景模式
     */
	public byte scene_mode;
	
	@Override
	public String toString() {
		StringBuffer timerInfo = new StringBuffer();
		timerInfo.append("################## timerInfo ##################\n");
		timerInfo.append("\nid = " + id );
		timerInfo.append("\nenable = "+ enable);
		timerInfo.append("\ntype = "+ type);
		timerInfo.append("\nhour = "+ hour);
		timerInfo.append("\nmin = "+ min);
		timerInfo.append("\nweek = "+ week);
		timerInfo.append("\nduration = "+ duration);
		timerInfo.append("\nrun_mode = "+ run_mode);
		timerInfo.append("\nwind_speed = "+ wind_speed);
		timerInfo.append("\ntmp = "+ tmp);
		timerInfo.append("\nscene_mode = "+ scene_mode);
		timerInfo.append("\n###############################################");
		return timerInfo.toString();
	}
	
	@Override
	public String getAction(Context ctx) {
		StringBuffer action = new StringBuffer();
		// Type 2 is the off timer and shows only the off text; any other type lists temperature,
		// fan, mode and scene, separated by two spaces.
		if (2 == this.type) // 关
		{
			action.append(ctx.getString(R.string.timer_off));
		} else // 开
		{
			// The temperature is left out in ventilation mode; this test runs on run_mode before
			// run_mode is clamped below.
			if(LinkonThermostatInfo.LINKON_WM_AERATION != run_mode){
				float temp = tmp/10.f;
				// Out-of-range values fall back to the minimum, e.g. tmp 400 gives 40.0, which is
				// above 35, so 5 is shown.
				if(LinkonThermostatInfo.LINKON_THERMOST_TEMP_MIN > temp || LinkonThermostatInfo.LINKON_THERMOST_TEMP_MAX < temp){
					temp = LinkonThermostatInfo.LINKON_THERMOST_TEMP_MIN;
				}
				action.append(MyUtils.getDisplayTemp(ctx, temp)+MyUtils.getTempUintString(ctx) + "  ");
			}
			
			String[] winds= ctx.getResources().getStringArray(R.array.linkon_wind);
			// wind_speed is a byte, so a value such as -1 lands here and becomes 0 rather than
			// causing an out-of-range array read.
			if(wind_speed < 0 || winds.length <= wind_speed){
				wind_speed= 0;
			}
			action.append(winds[wind_speed]);
			
			String[] modes= ctx.getResources().getStringArray(R.array.linkon_mode);
			if(run_mode < 0 || modes.length <= run_mode){
				run_mode= 0;
			}
			action.append("  "+modes[run_mode]);
			
			String[] scene_modes= ctx.getResources().getStringArray(R.array.linkon_scene);
			if(scene_mode < 0 || scene_modes.length <= scene_mode){
				scene_mode= 0;
			}
			action.append("  "+scene_modes[scene_mode]);
		}
		return action.toString();
	}
	
	public String getTemp(Context ctx){
		float temp = tmp/10.f;
		// Same clamp as getAction: tmp 30 gives 3.0, which is below 5, so 5 is passed on for
		// display.
		if(LinkonThermostatInfo.LINKON_THERMOST_TEMP_MIN > temp || LinkonThermostatInfo.LINKON_THERMOST_TEMP_MAX < temp){
			temp = LinkonThermostatInfo.LINKON_THERMOST_TEMP_MIN;
		}
		return String.valueOf(MyUtils.getDisplayTemp(ctx, temp))+MyUtils.getTempUintString(ctx);
	}
	
	public String getWorkMode(Context ctx){
		String[] scene_modes= ctx.getResources().getStringArray(R.array.linkon_scene);
		if(scene_mode < 0 || scene_modes.length <= scene_mode){
			scene_mode= 0;
		}
		return scene_modes[scene_mode];
	}

	public String getRunningMode(Context ctx){
		String[] modes= ctx.getResources().getStringArray(R.array.linkon_mode);
		if(run_mode < 0 || modes.length <= run_mode){
			run_mode= 0;
		}
		return modes[run_mode];
	}
	
	public String getWindSpeed(Context ctx){
		String[] winds= ctx.getResources().getStringArray(R.array.linkon_wind);
		if(wind_speed < 0 || winds.length <= wind_speed){
			wind_speed= 0;
		}
		return winds[wind_speed];
	}

}

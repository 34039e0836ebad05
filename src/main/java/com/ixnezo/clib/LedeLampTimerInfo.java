/*
 * Holds an LED lamp timer's colour settings and maps delete, modify and display text onto native
 * calls and string resources.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.graphics.Color;

import com.galmevo.airplug.R;

public class LedeLampTimerInfo extends AirplugTimer{
	public int r;
	public int g;
	public int b;
	public int l;
	public int action;
	public int cold;
	public int modeId;
	
	@Override
	public int del(int handle) {
		return CLib.ClLEDECtrDeleteTimer(handle, id);
	}

	@Override
	public int modify(int handle) {
		// Before an off timer is saved, the lamp's current modeId is copied in, but only when the
		// lamp can be found.
		if(!onoff){
			LedeLampInfo info = LedeLampInfo.findLampInfoByHandle(handle);
			if(info != null){
				//定时更新状态值
				modeId = info.modeId;
			}
		}
		return CLib.ClLEDECtrTimer(handle, this);
	}

	@Override
	public String getOnDesc(Context context) {
		String onDesc = " ";
		onDesc += context.getString(R.string.lede_timer_set_power_on);
		return onDesc;
	}

	@Override
	public String getOffDesc(Context context) {
		return " " + context.getString(R.string.lede_timer_set_power_off);
	}
	
	public int timerColor(){
		return Color.rgb(r, g, b);
	}
	
	public boolean isWhiteColor(){
		float[] hsl = new float[3];
		Color.colorToHSV(Color.rgb(r, g, b), hsl);
		// Index 1 of the HSV result is saturation; e.g. (255, 250, 250) gives about 0.02, which
		// counts as white.
		return hsl[1] < 0.1f;
	}
}

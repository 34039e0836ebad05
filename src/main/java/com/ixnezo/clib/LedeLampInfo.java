/*
 * Holds an LED lamp's colour, brightness and mode, and plugs the lamp into the shared timer
 * screens through TimerApi. Colour is stored as separate r, g, b values and is packed or split
 * with Android Color. Timers built by generateTimer copy the current lamp settings. Only plain LED
 * timers are supported; the period-timer methods return null or false.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.common.TimerEditActivity;

import java.util.Calendar;

public class LedeLampInfo implements TimerApi{
	public boolean onoff;
	public int r;
	public int g;
	public int b;
	public int l;
	public int action;
	public int cold;
	public int modeId;
	
	public LedeLampTimerInfo[] lampTimers;

	//setLightMode
	public static final int LAMP_ACTION_RGB = 0;
	public static final int LAMP_ACTION_WHITE = 1;
	
	/**
	 * Passes this object with the handle to the native control call and returns that call's
	 * result.
	 */
	public int LEDECtrState(int handle){
		return CLib.ClLEDECtrState(handle, this);
	}
	
	public int rgb(){
		return Color.rgb(r, g, b);
	}
	
	public void setValues(int rgb, int l, int cold, int action){
		setValues(rgb, l, cold, 0, action);
	}
	
	/**
	 * Only the low 24 bits of rgb are kept; the alpha byte is dropped.
	 */
	public void setValues(int rgb, int l, int cold, int modeId, int action){
		r = Color.red(rgb);
		g = Color.green(rgb);
		b = Color.blue(rgb);
		this.l = l;
		this.cold = cold;
		this.modeId = modeId;
		this.action = action;
	}
	
	/**
	 * Its top byte is FF, the same opaque alpha that Color.rgb produces, which lets the equality
	 * test in isReadScence succeed.
	 */
	public static final int SF_READ_MODE_RGB = 0xFF90FF9F;
	public static final int SF_READ_MODE_LIGHT = 100;
	
	public void setReadScence(){
		setValues(SF_READ_MODE_RGB, SF_READ_MODE_LIGHT, 0, 0, 0);
	}
	
	public boolean isReadScence(){
		boolean hasSF = false;
		// Only colour and brightness are checked; cold, mode and action may differ.
		if(Color.rgb(r, g, b) == SF_READ_MODE_RGB && l == SF_READ_MODE_LIGHT){
			hasSF = true;
		}
		return hasSF;
	}
	
	
	@Override
	public int refreshTimer(int handle) {
		return CLib.ClCommUdpRefreshTimer(handle);
	}

	@Override
	public int[] getSupportTimerSytle() {
		return new int[1]; //返回一个数组，非空
	}
	
	/**
	 * Looks the device up by handle and returns null unless its device_info is an LedeLampInfo.
	 */
	public static LedeLampInfo findLampInfoByHandle(int handle){
		Config config = Config.getInstance(CLibApplication.getAppContext());
		DevInfo devInfo = MyUtils.getDevByHandle(handle, config.getAirPlugIsPhoneUser());
		if(devInfo == null || devInfo.com_udp_info == null || devInfo.com_udp_info.device_info == null || !(devInfo.com_udp_info.device_info instanceof LedeLampInfo)){
			return null;
		}
		return (LedeLampInfo) devInfo.com_udp_info.device_info;
	}

	@Override
	public DevTimer[] getTimers() {
		return lampTimers;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		return null;
	}
	
	@Override
	public boolean isPeriodTimer() {
		return false;
	}
	
	@Override
	public boolean isLedTimer() {
		return true;
	}

	@Override
	public void gotoTimerEditPage(Activity curActivity, int handle, int id,
			int style) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("handle", handle);
		b.putInt("id", id);
		b.putInt("style", style);
		intent.putExtras(b);
		
		intent.setClass(curActivity, TimerEditActivity.class);
		// Request code 0xff identifies this launch when the result returns to the calling
		// activity's onActivityResult.
		curActivity.startActivityForResult(intent, 0xff);
	}

	@Override
	public DevTimer generateTimer() {
		// The new timer starts from the lamp's current colour, brightness and cold value, set for
		// the present hour and minute, enabled and switching on, with modeId reset to 0.
		LedeLampTimerInfo timer = new LedeLampTimerInfo();
		timer.r = r;
		timer.g = g;
		timer.b = b;
		timer.cold = cold;
		timer.l = l;
		timer.action = action;
		timer.modeId = 0;
		timer.enable = true;
		timer.hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		timer.minute = Calendar.getInstance().get(Calendar.MINUTE);
		timer.onoff = true;
		return timer;
	}

	@Override
	public String getTimerNextAction(Context ctx, DevInfo devInfo) {
		return "";
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		return null;
	}
}

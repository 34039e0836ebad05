/*
 * Models a socket's timer state and exposes it through TimerApi: the next scheduled on and off
 * events, LED settings, and either plain or period timers. is_support_period_timer picks which
 * timer array, timer class and edit activity the other methods use, so it must be set before they
 * are called. The next-event text depends on on_off: a plug that is on shows its next off event,
 * and one that is off shows its next on event.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;

public class EPlug implements TimerApi {
	/**
	 * Event codes for this device sit in the range bracketed by EBE_BEGIN and EBE_END.
	 */
	public static final short EBE_BEGIN = 1800;
	public static final short EBE_SET_WORK_OK = 1801;
	public static final short EBE_SET_WORK_FAULT = 1802;
	public static final short EBE_SET_TIMER_OK = 1803;
	public static final short EBE_SET_TIMER_FAULT = 1804;
	public static final short EBE_END = 1899;
	
	/**
	 * Day fields count days ahead, as read by setStr and getTimerNextAction: 0 is today and 1 is
	 * tomorrow. The *_effect flags say whether the matching next event exists.
	 */
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public boolean on_effect;
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;
	public boolean off_effect;
	public boolean on_off;
	public byte led_color_mode;
	public byte led_onoff;
	public static final byte EPLUG_LED_STYLE_GREEN = 0;
	public static final byte EPLUG_LED_STYLE_RED = 1;
	public static final byte EPLUG_LED_STAUT_OFF = 0;
	public static final byte EPLUG_LED_STAUT_ON = 1;
	public EPlugTimer[] timers;
	public CommElecInfo elec_info;
	public int timer_count;
	public boolean is_support_period_timer;
	public boolean is_support_ctrl_led;
	public EplugPeriodTimer[] period_timers;
	/**
	 * @param ctx
	 * @return 距离下一个任务还有多长时间
	 */
	public String getNextTimeStr(final Context ctx){
		final String pre_str;
		
		// When the only existing event is the one matching the current state, such as on_off true
		// with only on_effect set, no branch describes it and an empty string is returned.
		if(!off_effect && ! on_effect)
			pre_str = ctx.getString(R.string.e_plug_no_task);
		else if(on_off && off_effect)
			pre_str = setStr(next_off_day, next_off_hour,next_off_min,false,ctx);
		else if( !on_off && on_effect)
			pre_str = setStr(next_on_day, next_on_hour, next_on_min, true, ctx);
		else
			pre_str = "";
		
		return pre_str;
	}
	
	private String setStr(final int day,final int hour,final int min,boolean is_open,final Context ctx){
		String pre_str = null;
		String pre_sw;
		
		if(is_open)
			pre_sw = ctx.getString(R.string.eplug_power_on);
		else
			pre_sw = ctx.getString(R.string.eplug_power_off);
		
		pre_str = String.format(ctx.getString(R.string.e_plug_task_pre_format), pre_sw);
		 
		 // For day 3, hour 7 and min 5, the text after the prefix is "3", the day-later string and
		 // "07:05 ", which keeps a trailing space.
		 if(day == 0)
			 pre_str += String.format("%02d:%02d ", hour,min);
		 else if(day==1)
			 pre_str += ctx.getString(R.string.e_plug_task_tomorrow)+String.format("%02d:%02d ", hour,min);
		 else 
			 pre_str += day+ctx.getString(R.string.e_plug_task_day_later)+String.format("%02d:%02d ", hour,min);
		 
		 return pre_str;
	}
	
	@Override
	public int[] getSupportTimerSytle() {
		return new int[] { 0, 1 };
	}

	@Override
	public DevTimer[] getTimers() {
		// The period timer array is returned as DevTimer[] through array covariance, so storing a
		// plain DevTimer into it would throw ArrayStoreException.
		if(is_support_period_timer)
			return period_timers;
		return timers;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		return (is_support_period_timer ? period_timers : null);
	}

	@Override
	public boolean isPeriodTimer() {
		return is_support_period_timer;
	}

	@Override
	public boolean isLedTimer() {
		return false;
	}

	@Override
	public void gotoTimerEditPage(Activity curActivity, int dev_handle,
			int id, int style) {
		Intent intent = null;
		intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("handle", dev_handle);
		bundle.putInt("id", id);
		bundle.putInt("style", style);
		intent.putExtras(bundle);
		// The result comes back to curActivity's onActivityResult with request code 255, whichever
		// edit activity is chosen here.
		if (isPeriodTimer())
			intent.setClass(curActivity, PeriodTimerEditActivity.class);
		else
			intent.setClass(curActivity, SmartSocketAddTimerActivity.class);
		curActivity.startActivityForResult(intent, 255);
	}

	@Override
	public DevTimer generateTimer() {
		return isPeriodTimer() ? new EplugPeriodTimer() : new EPlugTimer();
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		return (isPeriodTimer() ? new EplugPeriodTimer() : null);
	}
	
	public String getTimerNextAction(final Context ctx, boolean is_power_timer) {
		String hour;
		String action;
		String day_str;
		// When is_power_timer is true the next off event is described; the overload below passes
		// on_off here, so a plug that is on shows when it will turn off.
		if(is_power_timer) {
			if(!off_effect) {
				return "";
			}
			hour = String.format("%02d:%02d", next_off_hour, next_off_min);
			if(next_off_day == 0) {
				day_str = "";
			} else if(next_off_day == 1) {
				day_str = ctx.getString(R.string.e_plug_task_tomorrow);
			} else {
				day_str = TimeUtils.getWeekDay(ctx, next_off_day);
			}
			action = ctx.getString(R.string.state_off);
		}
		else {
			if(!on_effect) {
				return "";
			}
			hour = String.format("%02d:%02d", next_on_hour, next_on_min);
			if(next_on_day == 0) {
				day_str = "";
			} else if(next_on_day == 1) {
				day_str = ctx.getString(R.string.e_plug_task_tomorrow);
			} else {
				day_str = TimeUtils.getWeekDay(ctx, next_on_day);
			}
			action = ctx.getString(R.string.state_on);
		}
		String action_desc = day_str;
		// Chinese joins day, time and action with no spaces. Other languages put two spaces before
		// the time and before the action, so a next off at 22:00 tomorrow becomes the tomorrow
		// text, "  22:00  ", then the off text.
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			action_desc += hour + action;
		} else {
			action_desc += "  " + hour + "  " + action;
		}
		return action_desc;
	}

	@Override
	public String getTimerNextAction(Context ctx, DevInfo dev_info) {
		if(dev_info == null) {
			return "";
		}
		return getTimerNextAction(ctx, on_off);
	}

	@Override
	public int refreshTimer(int hdl) {
		return 0;
	}
}

/*
 * Holds a device's common timers and its next scheduled on, off and temperature executions, and
 * builds the short next-action text shown for the device. getTimerList prefers the array field and
 * falls back to the list. getTimerNextAction picks next_off or next_on according to the current
 * power state.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CommTimerInfo{
	public static final int SF_MAX_COMMTIMERS = 32;
	public ArrayList<CommTimer> timers;
	public byte max_timer_count;
	public CommTimerExec next_on;
	public CommTimerExec next_off;
	public CommTimerExec next_temp_start;
	public CommTimerExec next_temp_finish;
	public CommTimer []timer;
	
	
	public ArrayList<CommTimer> getTimerList(){
		// When the array is null or empty, the list field is returned as it is, and it may itself
		// be null. Otherwise a new list is copied from the array in the same order.
		if( timer == null || timer.length == 0 ) return timers;
		ArrayList<CommTimer> list = new ArrayList<CommTimer>(timer.length);
		for( CommTimer t : timer ) {
			list.add(t);
		}
		return list;
	}
	
	
	public String getTimerNextAction( Context ctx, boolean power){
		byte next_action_day;
		byte next_hour;
		byte next_min;
		String act = "";
		String timestr = "";
		String daystr = "";
		// A powered device shows its next off time and an unpowered one shows its next on time. If
		// the matching entry is not marked valid, day, time and action all stay empty.
		if ( power && next_off.next_valid ) {
			next_hour = next_off.next_hour;
			next_min = next_off.next_min;
			timestr = String.format(" %02d:%02d", next_hour, next_min);
			next_action_day = next_off.next_day;
			// Day 0 adds no day text, day 1 uses the tomorrow string, and any other value is
			// passed to TimeUtils.getWeekDay.
			if( next_action_day == 0 ){
				daystr = "";
			}
			else if ( next_action_day == 1 ){
				daystr = ctx.getString(R.string.e_plug_task_tomorrow);
			}
			else {
				daystr = TimeUtils.getWeekDay(ctx, next_action_day);
			}
			
			act = ctx.getString(R.string.state_off);
		}
		else if ( !power && next_on.next_valid ) {
			next_hour = next_on.next_hour;
			next_min = next_on.next_min;
			timestr = String.format(" %02d:%02d", next_hour, next_min );
			next_action_day = next_on.next_day;
			if( next_action_day == 0 ){
				daystr = "";
			}
			else if ( next_action_day == 1 ){
				daystr = ctx.getString(R.string.e_plug_task_tomorrow);
			}
			else {
				daystr = TimeUtils.getWeekDay(ctx, next_action_day);
			}
			act = ctx.getString(R.string.state_on);
			
		}
		
		StringBuilder builder = new StringBuilder();
		
		// Chinese joins the parts directly, while other languages put two spaces between them. The
		// time text already starts with a space of its own.
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			builder.append(daystr).append(timestr).append(act);
		} else {
			builder.append(daystr).append("  ").append(timestr).append("  ").append(act);
		}
		
		
		return builder.toString();
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("CommTimerInfo [");
		builder.append("next_on=");
		builder.append(next_on);
		builder.append(", next_off=");
		builder.append(next_off);
		builder.append(", next_temp_start=");
		builder.append(next_temp_start);
		builder.append(", next_temp_finish=");
		builder.append(next_temp_finish);
		builder.append(", timer=");
		builder.append(Arrays.toString(timer));
		builder.append("]");
		return builder.toString();
	}
	
	
	
}

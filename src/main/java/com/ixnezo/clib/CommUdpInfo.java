/*
 * Holds the state reported for a device controlled over UDP on the local network, and implements
 * the electricity and timer interfaces on top of that state. The electricity getters depend on
 * is_suppport_elec_stat, and the setters and refreshes pass the handle to native CLib calls. The
 * timer methods delegate to a LedeLampInfo held in device_info when there is one; otherwise
 * is_support_period_timer chooses between period timers and plain timers. The edit and month pages
 * are opened through an Intent that carries the handle and the other values as extras.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;
import com.galmevo.eplug.JnbInterElecMonthActivity;
import com.galmevo.eplug.saudi.SaudiEplugTimerEditActivity;

/*
 * UDP 局域网控制
 */

public class CommUdpInfo implements ElecApi, TimerApi{

	public int ext_type;
	public int sub_type;
	
	//TCP UDP标识
	public int is_lan_connect;
	public int is_all_data_update;
	
	public boolean has_recv_flag_pkt;    /*表示是否收到设备上报的标记字段*/
	public boolean is_support_rc;        /*是否支持局域网遥控*/
	public boolean is_support_la;        /*是否支持联动*/
	public boolean is_suppport_elec_stat;     /*是否支持电流统计*/
	public boolean is_stat_info_valid;
	public boolean is_system_info_valid;
	public boolean is_support_dev_set_wifi_param; 		/*是否支持直接设置局域网配置的WIFI参数*/
	public boolean is_support_dev_restory_factory;         /*是否支持恢复出厂设置*/
	public boolean is_support_dev_err_info;            /*是否支持上报错误信息*/
	public boolean is_support_public_child_lock;    	/*是否支持童锁*/
	public boolean is_support_public_smart_on;      	/*是否支持智能开机*/
	public boolean is_support_public_shortcuts_onoff;  /*是否支持快捷开关机*/
	public boolean is_support_period_timer;	  /*是否支持周期定时器*/
	public boolean is_support_elec_ajust;     /*是否支持电流校准*/
	public boolean is_support_room_temp_ajust; /*是否支持环境温度校准*/
	public boolean is_support_utc_temp_curve;		/*是否支持UTC温度曲线*/					
	public boolean is_support_public_utc_temp_ac_ctrl;		/*是否支持UTC空调温度控制*/					
	public boolean has_utc_temp_curve_data;		/*是否收到过UTC空调曲线*/
	public boolean has_utc_temp_ctrl_data;			/*是否收到过UTC空调控制信息*/
	public short elec_ajust_value;				/*电流修正值*/
	public short env_room_temp_low;			/*环境低温设定值*/
	public short env_room_temp_high;			/*环境高温设定值*/
	public short env_temp_ajust_value;		/*环境温度修正值*/
	public byte temp_humidity;                /*温湿度*/
	public byte child_lock_value;             /*童锁*/
	public int current_power;                     /*当前功率,单位为瓦*/
	public int  cur_milli_power;             /*当前功率,单位毫瓦，与上面的功率相差1000倍*/
	public boolean smart_on;                 /*智能开机开关状态*/
	
	public Object device_info;                  /*各个不同机型的专用信息*/
	
	public CommTimerInfo comm_timer;
	public TimerInfo timer_info;
	public Line24Hour room_temp_line;
	public Line24Hour humi_line;
	public ShortcutPower shortcuts_onoff;
	public byte room_temp;
	
	public DevErrInfo dev_err_info;
	
	public ElecStatInfo elec_stat_info;
	
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public ElectItemInfo last_on_elec;
	
	public ElecDaysStatInfo elec_days_info;
	 
	public AcTempCtrl tac;
	 public AcTempCurve temp_curve[];
	 public int temp_curve_len;
	
	/**
	 * Returns the result code of the native call unchanged.
	 */
	public int refreshData(int handle){
		return CLib.ClCommUdpRefreshDevAllInfo(handle);
	}
	
	@Override
	public int getCurPower() {
		// Milliwatts are used when they are non-zero; otherwise watts are scaled, so current_power
		// 15 gives 15000. When both fields are 0 the result is 0.
		if( 0 != cur_milli_power )
			return cur_milli_power;
		return current_power * 1000;
	}

	@Override
	public ElectItemInfo getTotalElec() {
		// Each electricity getter returns null when statistics are not supported, so callers must
		// check for null even when the field is set.
		if (!is_suppport_elec_stat) return null;
		return total_elec;
	}

	@Override
	public ElectItemInfo getPeriodElec() {
		if (!is_suppport_elec_stat) return null;
		return period_elec;
	}

	@Override
	public ElectItemInfo getLastOnElec() {
		if (!is_suppport_elec_stat) return null;
		return last_on_elec;
	}

	@Override
	public ElecStatInfo getElecStatInfo() {
		if (!is_suppport_elec_stat) return null;
		return elec_stat_info;
	}

	@Override
	public ElecDaysStatInfo getElecDaysInfo() {
		// Day statistics also need a non-null object whose is_info_valid flag is set.
		if (!is_suppport_elec_stat || elec_days_info == null || !elec_days_info.is_info_valid) return null;
		return elec_days_info;
	}

	@Override
	public int getElecValueByMonth(int type, int month) {
		// Months above 12 return 0. Type 1 reads the peak array, type 2 the valley array, and any
		// other type the normal array, each indexed directly by month.
		if (month > 12) return 0;
		if (type == 1) return elec_stat_info.month_peak[month];
		if (type == 2) return elec_stat_info.month_valley[month];
		return elec_stat_info.month_normal[month];
	}
	
	/**
	 * This setter and the ones below it, like the refresh and clear calls, pass straight to CLib
	 * and return its result code.
	 */
	@Override
	public int setPeakTime(int handle, int beginTime, int duration) {
		return CLib.ClCommUdpSetPeakTime(handle, beginTime, duration);
	}
	@Override
	public int setValleyTime(int handle, int beginTime, int duration) {
		return CLib.ClCommUdpSetValleyTimer(handle, beginTime, duration);
	}

	@Override
	public int setPeakPrice(int handle, int price) {
		return CLib.ClCommUdpSetPeakPrice(handle, price);
	}

	@Override
	public int setValleyPrice(int handle, int price) {
		return CLib.ClCommUdpSetValleyPrice(handle, price);
	}

	@Override
	public int setFlatPrice(int handle, int price) {
		return CLib.ClCommUdpSetFlatPrice(handle, price);
	}

	@Override
	public int refreshElecInfo(int handle) {
		return CLib.ClCommUdpRefreshElecInfo(handle);
	}

	@Override
	public int clearElecInfo(int handle, int type) {
		return CLib.ClCommUdpClearElecStatInfo(handle, type);
	}

	@Override
	public void gotoElecMonthPage(Activity curActivity, int handle, int year, int month) {
		// Does nothing unless statistics are supported and the day info is valid, the same
		// conditions getElecDaysInfo uses.
		if (!is_suppport_elec_stat) return;
		if (elec_days_info == null || !elec_days_info.is_info_valid) return;
		Intent it = new Intent();
		Bundle b = new Bundle();
		b.putInt("handle", handle);
		b.putInt("month", month);
		b.putInt("year", year);
		it.putExtras(b);
		it.setClass(curActivity, JnbInterElecMonthActivity.class);
		curActivity.startActivity(it);
	}


	@Override
	public int[] getSupportTimerSytle() {
		return new int[] {0, 1};
	}



	@Override
	public DevTimer[] getTimers() {
		DevTimer[] res = null;
		// A LedeLampInfo in device_info supplies its own timers. Otherwise period support chooses
		// period_timers or timers, and a missing timer_info yields null.
		if (device_info != null && device_info instanceof LedeLampInfo) {
			LedeLampInfo lampInfo = (LedeLampInfo) device_info;
			res = lampInfo.getTimers();
		} else if (timer_info != null) {
			if (is_support_period_timer) {
				res = timer_info.period_timers;
			}else {
				res = timer_info.timers;
			}
			
		}
		return res;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		PeriodTimer[] res = null;
		if (device_info != null && device_info instanceof LedeLampInfo) {
			LedeLampInfo lampInfo = (LedeLampInfo) device_info;
			res = lampInfo.getPeriodTimers();
		} else if (timer_info != null && is_support_period_timer) {
			res = timer_info.period_timers;
		}
		return res;
	}

	@Override
	public boolean isPeriodTimer() {
		if (device_info != null && device_info instanceof LedeLampInfo) {
			LedeLampInfo lampInfo = (LedeLampInfo) device_info;
			return lampInfo.isPeriodTimer();
		}
		return is_support_period_timer; 
	}

	@Override
	public boolean isLedTimer() {
		// Only lamp devices can report LED timers.
		if (device_info != null && device_info instanceof LedeLampInfo) {
			LedeLampInfo lampInfo = (LedeLampInfo) device_info;
			return lampInfo.isLedTimer();
		}
		return false; 
	}

	@Override
	public void gotoTimerEditPage(Activity curActivity, int handle, int id, int pageStyle) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("handle", handle);
		b.putInt("id", id);
		b.putInt("style", pageStyle);
		intent.putExtras(b);
		// Period timers open SaudiEplugTimerEditActivity when device_info is an EplugOEMInfo and
		// PeriodTimerEditActivity otherwise. Plain timers open SmartSocketAddTimerActivity. Every
		// page receives the handle, id and style extras.
		if (isPeriodTimer()) {
			if (device_info != null && device_info instanceof EplugOEMInfo) {
				intent.setClass(curActivity, SaudiEplugTimerEditActivity.class);
			} else {
				intent.setClass(curActivity, PeriodTimerEditActivity.class);
			}
			
		}else {
			intent.setClass(curActivity, SmartSocketAddTimerActivity.class);
		}
	    // Request code 255 identifies this launch in the caller's result callback.
	    curActivity.startActivityForResult(intent, 255);	
	}

	@Override
	public DevTimer generateTimer() {
		// New timers follow the same choice as the lists: the lamp's factory first, then
		// UdpPeriodTimer or UdpTimer according to isPeriodTimer.
		if (device_info != null && device_info instanceof LedeLampInfo) {
			LedeLampInfo lampInfo = (LedeLampInfo) device_info;
			return lampInfo.generateTimer();
		}
		if (isPeriodTimer()) {
			return new UdpPeriodTimer();
		}else {
			return new UdpTimer();
		}
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		if (device_info != null && device_info instanceof LedeLampInfo) {
			LedeLampInfo lampInfo = (LedeLampInfo) device_info;
			return lampInfo.generatePeriodTimer();
		}
		// Returns null when period timers are not supported.
		return isPeriodTimer() ? new UdpPeriodTimer() : null;
	}

	@Override
	public String getTimerNextAction(Context ctx, DevInfo dev) {
		// Returns an empty string when the timer info, the device or its type handler is missing.
		if (timer_info == null || dev == null) return "";
		WuDev wu = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if (wu == null) return "";

		int cur_on_off = wu.getPowerStat(dev);
		String timestr = "";
		String daystr = "";
		String act = "";
		// Power state 0 with off_effect shows the next off time, and power state 1 with on_effect
		// shows the next on time. Any other combination returns an empty string. The parts are
		// joined with no separators: the day text, then a time such as 07:30, then the action
		// text.
		if (cur_on_off == 0 && timer_info.off_effect) {
			timestr = String.format("%02d:%02d", timer_info.next_off_hour, timer_info.next_off_min);
			int next_action_day = timer_info.next_off_day;
			// Day 0 means no day prefix, day 1 uses the tomorrow string, and other values go
			// through TimeUtils.getWeekDay.
			if( next_action_day == 0 ){
				daystr = "";
			}else if ( next_action_day == 1 ){
				daystr = ctx.getString(R.string.e_plug_task_tomorrow);
			}else {
				daystr = TimeUtils.getWeekDay(ctx, next_action_day);
			}
			act = ctx.getString(R.string.timer_poweroff);
		} else if (cur_on_off == 1 && timer_info.on_effect){
				timestr = String.format("%02d:%02d", timer_info.next_on_hour, timer_info.next_on_min );
				int next_action_day = timer_info.next_on_day;
				if( next_action_day == 0 ){
					daystr = "";
				}else if ( next_action_day == 1 ){
					daystr = ctx.getString(R.string.e_plug_task_tomorrow);
				}else {
					daystr = TimeUtils.getWeekDay(ctx, next_action_day);
				}
				act = ctx.getString(R.string.timer_poweron);
		} else {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		builder.append(daystr).append(timestr).append(act);
		return builder.toString();
	}

	@Override
	public int refreshTimer(int handle) {
		return CLib.ClCommUdpRefreshTimer(handle);
	}

	/**
	 * These static helpers hand a CommTimer, or a timer id, to the native RF timer set and delete
	 * calls. Both pass 1 as the last argument.
	 */
	public static int ClCommTimerSet(int handle, CommTimer timer) {
		return CLib.ClRfTimerSet(handle, timer, 1);
	}

	public static int ClCommTimerDel(int handle, byte timerid) {
		return CLib.ClRfTimerDel(handle, timerid, 1);
	}
	
}

/*
 * Holds a thermostat's state and timers along with mode, fan-speed, scene and action codes.
 * Temperatures in stat are tenths of a degree, while the min and max limits are whole degrees.
 * getDefaultData builds a starting state, and getFloatTemp and getIntTemp pick which stored set
 * point to report. Every instance method reads stat, so it must be set first.
 */
package com.ixnezo.clib;

//#define （智能恒温器) 结构体
public class LinkonThermostatInfo{
	public LinkonThermostatStat	  stat;
	public LkThermostatTimer[]    linkonTimers;
	public boolean isPeriodTimer; //true:周期定时器 false:时间定时器
	
	/**
	 * Whole degrees; LkThermostatTimer compares tmp divided by 10 against these.
	 */
	public static final int LINKON_THERMOST_TEMP_MAX = 35;
	public static final int LINKON_THERMOST_TEMP_MIN = 5;
	
	//模式设定取值
	public static final byte LINKON_WM_HOT = 0x00;
	public static final byte LINKON_WM_COLD = 0x01;
	public static final byte LINKON_WM_AERATION = 0x02;
	
	//风速定义
	public static final byte LINKON_FS_LOW = 0x00;
	public static final byte LINKON_FS_MIDDLE = 0x01;
	public static final byte LINKON_FS_HIGH = 0x02;
	
	//场景模式
	public static final byte LINKON_SM_CONSTANT_TEMP = 0;
	public static final byte LINKON_SM_LOW_CONSUMPTION = 1;
	public static final byte LINKON_SM_LEAVE_HOME = 2;
	
	
	//开机后默认温度
	public static final int LINKON_POWER_HOT_TEMP = 16;
	public static final int LINKON_POWER_COLD_TEMP = 28;
	
	
	//action type
	public static final byte ACT_LINKON_POWER = 0;
	public static final byte ACT_LINKON_LOCK = 1;
	public static final byte ACT_LINKON_WORK_MODE = 2;
	public static final byte ACT_LINKON_RUNNING_MODE = 3;
	public static final byte ACT_LINKON_WIND_SPEED = 4;
	public static final byte ACT_LINKON_TEMP = 5;
	
	
	/**
	 * Values are in tenths, so const_temp 250 is 25.0, go_out_temp 200 is 20.0 and save_temp 180
	 * is 18.0. The thermostat starts powered, unlocked, in hot mode, with low fan and the
	 * leave-home scene.
	 */
	public static LinkonThermostatInfo getDefaultData(){
		LinkonThermostatInfo thermostInfo = new LinkonThermostatInfo();
		thermostInfo.stat = new LinkonThermostatStat();
		thermostInfo.stat.power = true;
		thermostInfo.stat.lock = false;
		thermostInfo.stat.house_temp = -100;
		thermostInfo.stat.const_temp = 250;
		thermostInfo.stat.go_out_temp = 200;
		thermostInfo.stat.save_temp = 180;
		thermostInfo.stat.humidity = 40;
		thermostInfo.stat.work_mode = LINKON_WM_HOT;
		thermostInfo.stat.running_mode = LINKON_SM_LEAVE_HOME;
		thermostInfo.stat.wind_speed = LINKON_FS_LOW;
		return thermostInfo;
	}
	
	
	/**
	 * 	取温度的float表达方式
	 */
	public float getFloatTemp(){
		int temp = stat.const_temp;
		// The selector is stat.work_mode: 0 picks const_temp, 1 save_temp, 2 go_out_temp, and any
		// other value keeps const_temp.
		switch(stat.work_mode){
		case LINKON_SM_CONSTANT_TEMP: // 恒温
			temp = stat.const_temp;
			break;
		case LINKON_SM_LOW_CONSUMPTION: // 经济
			temp = stat.save_temp;
			break;
		case LINKON_SM_LEAVE_HOME: // 离家
			temp = stat.go_out_temp;
			break;
		default:
			break;
		}
		// Dividing by a float keeps the tenth, e.g. 255 becomes 25.5 rather than 25.
		return temp / 10.f;
	}
	
	/**
	 * 	取整数的温度，单位0.1度，250表示25.0
	 */
	public int getIntTemp(){
		int temp = stat.const_temp;
		// Same selection as getFloatTemp but without scaling, so a caller gets raw tenths.
		switch(stat.work_mode){
		case LINKON_SM_CONSTANT_TEMP: // 恒温
			temp = stat.const_temp;
			break;
		case LINKON_SM_LOW_CONSUMPTION: // 经济
			temp = stat.save_temp;
			break;
		case LINKON_SM_LEAVE_HOME: // 离家
			temp = stat.go_out_temp;
			break;
		default:
			break;
		}
		return temp;
	}
	
	/**
	 * Builds a multi-line dump of every stat field, one per line between banner lines.
	 */
	public String toString(){
		StringBuffer thermostInfo = new StringBuffer();
		thermostInfo.append("\n################# thermostInfo #################");
		thermostInfo.append("\nstat.power = "+ stat.power);
		thermostInfo.append("\nstat.lock = "+ stat.lock);
		thermostInfo.append("\nstat.house_temp = "+ stat.house_temp);
		thermostInfo.append("\nstat.const_temp = "+ stat.const_temp);
		thermostInfo.append("\nstat.go_out_temp = "+ stat.go_out_temp);
		thermostInfo.append("\nstat.save_temp = "+ stat.save_temp);
		thermostInfo.append("\nstat.humidity = "+ stat.humidity);
		thermostInfo.append("\nstat.work_mode = "+ stat.work_mode);
		thermostInfo.append("\nstat.running_mode = "+ stat.running_mode);
		thermostInfo.append("\nstat.wind_speed = "+ stat.wind_speed);
		thermostInfo.append("\n################################################");
		return thermostInfo.toString();
	}
}

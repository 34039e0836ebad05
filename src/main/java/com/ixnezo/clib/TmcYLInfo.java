/*
 * Holds the state of a smart-socket-driven heating and cooling unit. Constants give codes for the
 * function modes (scenes), work modes, fan gears and temperature limits, and the instance fields
 * mirror the current values. Each control method passes a device handle and values straight to a
 * CLib call and returns its int result unchanged, with no range checks here. setSceneDesp turns a
 * scene code into a localized label for display.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * 智慧插座扬力地暖的java描述
 *
 */
public class TmcYLInfo {
	/* 关 */
	public static final int YL_TS_FUNC_MODE_HAND 	= 0x00;
	/* 程序 */
	public static final int YL_TS_FUNC_MODE_PROG	= 0x01;
	/* 舒适 */
	public static final int YL_TS_FUNC_MODE_COMF 	= 0x02;
	/* 节能 */
	public static final int YL_TS_FUNC_MODE_SAVE 	= 0x03;
	/* 离家 */
	public static final int YL_TS_FUNC_MODE_LEAVE	= 0x04;
	/* 智能 */
	public static final int YL_TS_FUNC_MODE_SMART	= 0x05;	
	/* 工作模式数量 */
	public static final int YL_TS_FUNC_MODE_MAX 	= 0x06;
	
	
	/**
	 * Work-mode codes for work_mode; MAX is the count, so the valid codes are 0 to 2.
	 */
	public static final int YL_TS_MODE_FAN 			= 0x00;
	public static final int YL_TS_MODE_COOL			= 0x01;
	public static final int YL_TS_MODE_HEAT			= 0x02;
	public static final int YL_TS_MODE_MAX			= 0x03;	
	
	/**
	 * Gear codes; MAX is the count of 4, so the valid gears are 0 to 3.
	 */
	public static final int YL_TS_GEAR_AUTO			= 0x00;
	public static final int YL_TS_GEAR_LOW			= 0x01;
	public static final int YL_TS_GEAR_MIDDLE		= 0x02;
	public static final int YL_TS_GEAR_HIGH			= 0x03;
	public static final int YL_TS_GEAR_MAX			= 0x04;
	
	/* 合法的摄氏度取值范围为[10℃,30℃] */
	public static final int YL_TEMP_MIN 			= 0x0A;
	/**
	 * 0x1E is 30, the inclusive upper bound of the stated [10, 30] range.
	 */
	public static final int YL_TEMP_MAX 			= 0x1E;	
	/* 默认温度 */
	public static final int YL_TEMP_DEFAULT 		= 0x17;
	/**
	 * Further preset temperatures: 0x11 is 17 and 0x18 is 24.
	 */
	public static final int YL_TEMP_LOW 			= 0x11;
	public static final int YL_TEMP_MID 			= 0x18;
	
	/*
	 * 开关状态
	 */
	public boolean onoff;
	
	/*
	 * 采暖和制冷
	 */
	public int work_mode;
	
	/*
	 * 当前的扬力模式
	 */
	public int cur_scene;
	/*
	 * 扬力的档位
	 */
	public int gear;
	
	/*
	 * 设定的温度
	 */
	public int temp;
	/*
	 * 室内温度
	 */
	public int room_temp;
	
	/**
	 * Scene parameter entries of the kind passed to YLCtrlSceneParams.
	 */
	public TmcSetScene[] scene;
	
	/*
	 * 直接控制打开关闭
	 */
	public int YLCtrlOnoff(int handle,boolean is_on){
		// The return value is whatever the native call reports, passed on untouched.
		return CLib.ClCtrlTmcYLOnoff(handle,is_on);
	}
	/*
	 * 扬力模式选择
	 */
	public int YLCtrlMode(int handle,int work_mode){
		return CLib.ClCtrlTmcYLMode(handle,work_mode);
	}
	
	/*
	 * 扬力的档位设置
	 */
	public int YLCtrlGear(int handle,int work_mode,int gear){
		return CLib.ClCtrlTmcYLGear(handle,work_mode,gear);
	}
	
	/*
	 * 扬力的温度设置
	 */
	public int YLCtrlTemp(int handle,int work_mode,int temp){
		return CLib.ClCtrlTmcYLTemp(handle,work_mode,temp);
	}
	/*
	 * 扬力场景模式的设置
	 */
	public int YLCtrlScene(int handle,int work_mode,int scene){
		return CLib.ClCtrlTmcYLScene(handle,work_mode,scene);
	}
	/*
	 * 扬力场景参数的设置
	 */
	public int YLCtrlSceneParams(int handle,int work_mode,int scene_count,TmcSetScene[] scene){
		// The count is passed separately from the array, so callers supply both.
		return CLib.ClCtrlTmcYLTempparams(handle,work_mode,scene_count,scene);
	}
	
	/**
	 * Only comfort, save, leave and smart yield a label. Hand, program and any code outside 0 to 5
	 * return the empty string.
	 */
	public static String setSceneDesp(Context con ,int cur_scene){
		String scene_desp = "";
		switch(cur_scene){
			case YL_TS_FUNC_MODE_HAND:
	            break;
			case YL_TS_FUNC_MODE_PROG:
	            break;
			case  YL_TS_FUNC_MODE_COMF:
				scene_desp= con.getString(R.string.tmc_yl_scene_comfort);
	            break;
			case YL_TS_FUNC_MODE_SAVE:
				scene_desp= con.getString(R.string.tmc_yl_scene_save);
	            break;
			case YL_TS_FUNC_MODE_LEAVE:
				scene_desp= con.getString(R.string.tmc_yl_scene_leave);
	            break;
			case YL_TS_FUNC_MODE_SMART:
				scene_desp= con.getString(R.string.tmc_yl_scene_smart);
	            break;
		}
		return scene_desp;
	}
}

package com.ixnezo.typeapis;

import android.app.Activity;

import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.ElectItemInfo;

/**
 * 用电信息接口: what a device's electricity pages read and call, whatever kind of meter it has.
 */
public interface ElecApi {
	// 当前功率, 单位毫瓦
	public int getCurPower();

	public ElectItemInfo getTotalElec();

	public ElectItemInfo getPeriodElec();

	public ElectItemInfo getLastOnElec();

	public ElecStatInfo getElecStatInfo();

	public ElecDaysStatInfo getElecDaysInfo();

	// type 1 峰, 2 谷, 其他 平
	public int getElecValueByMonth(int type, int month);

	public int setPeakTime(int handle, int beginTime, int duration);

	public int setValleyTime(int handle, int beginTime, int duration);

	public int setPeakPrice(int handle, int price);

	public int setValleyPrice(int handle, int price);

	public int setFlatPrice(int handle, int price);

	public int refreshElecInfo(int handle);

	public int clearElecInfo(int handle, int type);

	// 打开某月的每日用电页
	public void gotoElecMonthPage(Activity curActivity, int handle, int year, int month);
}

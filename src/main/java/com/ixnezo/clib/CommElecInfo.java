/*
 * Holds a socket's electricity figures and answers the ElecApi queries from them. The price,
 * period, refresh and clear calls pass the given handle to the matching CLib UDP call and return
 * its result code. getElecDaysInfo gates both the daily figures and the opening of the month page
 * on is_info_valid.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Intent;

import com.ixnezo.typeapis.ElecApi;
import com.galmevo.eplug.JnbInterElecMonthActivity;

/**
 * 插座的用电信息 (EPlug.elec_info): the same figures a UDP device keeps in CommUdpInfo, answered
 * to the electricity pages through ElecApi.
 */
public class CommElecInfo implements ElecApi {
	public boolean is_support_elec_info;
	public int current_power;
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public ElectItemInfo last_on_elec;
	public ElecStatInfo elec_stat_info;
	public ElecDaysStatInfo elec_days_info;

	@Override
	public int getCurPower() {
		// The stored value is scaled by 1000 for the API: a stored 12 is answered as 12000.
		return current_power * 1000;
	}

	@Override
	public ElectItemInfo getTotalElec() {
		return total_elec;
	}

	@Override
	public ElectItemInfo getPeriodElec() {
		return period_elec;
	}

	@Override
	public ElectItemInfo getLastOnElec() {
		return last_on_elec;
	}

	@Override
	public ElecStatInfo getElecStatInfo() {
		return elec_stat_info;
	}

	@Override
	public ElecDaysStatInfo getElecDaysInfo() {
		return (elec_days_info != null && elec_days_info.is_info_valid) ? elec_days_info : null;
	}

	@Override
	public int getElecValueByMonth(int type, int month) {
		// Missing stats, or a month outside 0..11, give 0. Type 1 reads the peak array, type 2 the
		// valley array, and any other type the normal array. For example, (2, 0) gives January's
		// valley energy.
		if (elec_stat_info == null || month < 0 || month >= 12)
			return 0;
		if (type == 1)
			return elec_stat_info.month_peak[month];
		if (type == 2)
			return elec_stat_info.month_valley[month];
		return elec_stat_info.month_normal[month];
	}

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
		// Without valid daily figures the month page is not opened, and the caller gets no sign of
		// it.
		if (getElecDaysInfo() == null)
			return;
		Intent it = new Intent(curActivity, JnbInterElecMonthActivity.class);
		it.putExtra("handle", handle);
		it.putExtra("year", year);
		it.putExtra("month", month);
		curActivity.startActivity(it);
	}
}

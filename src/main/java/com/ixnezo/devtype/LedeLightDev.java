/*
 * Describes a lamp device whose status, color, power and timers all read the LedeLampInfo held in
 * the DevInfo's com_udp_info.device_info. When the parent returns nothing, getDevDescTextAndColor
 * colors the text from getDevDescText with getDevDescColor, so those two must agree on the on/off
 * reading. setPower writes the new state into that same cached object before sending it to the
 * native library, and getPowerStat reads it back.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.ledelight.LedeTabActivity;

import java.util.ArrayList;

public class LedeLightDev extends WuDev {

	public LedeLightDev(int[] devTypes, ArrayList<String> ids) {
        super(devTypes, ids);
    }

	@Override
    public  int getCategoryColor(Context ctx) {
    	return ctx.getResources().getColor(R.color.dev_category_wuneng);
    }
	
	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		// Only an online device with lamp info shows on or off; anything else falls back to the
		// parent text.
		if(dev != null && dev.is_online){
			LedeLampInfo lampInfo = (LedeLampInfo) getSubDevInfo(dev);
			if(lampInfo != null){
				return lampInfo.onoff ? ctx.getResources().getString(R.string.lede_timer_set_power_on):ctx.getResources().getString(R.string.lede_timer_set_power_off);
			}
		}
		return super.getDevDescText(ctx, dev);
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx,
            DevInfo dev) {
		SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, dev);
		if (buffer == null) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(getDevDescText(ctx, dev));
			int end = sBuffer.length();
			buffer = new SpannableStringBuilder(sBuffer);
			// The span covers the whole text, from 0 to its length.
			buffer.setSpan(new ForegroundColorSpan(
					getDevDescColor(ctx, dev)), 0, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return buffer;
	}
	
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		// Red takes priority: a disabled network, or a non-zero last_err of 14 or less, gives red
		// before login or lamp state is checked. For example, last_err 3 is red, while last_err 20
		// falls through to the state checks.
		int grayColor = ctx.getResources().getColor(R.color.read_gray);
		int redColor = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		int greenColor = ctx.getResources().getColor(R.color.green);
		// netState -1 means no network
		if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED 
				|| (dev.last_err != 0 && dev.last_err <= 14)) {
			return redColor;
		}
		// Green only for a logged-in, online lamp that is on; every other case is gray.
		if (dev.is_login && dev.is_online) {
			LedeLampInfo ledeInfo = (LedeLampInfo) getSubDevInfo(dev);
			if(ledeInfo != null){
				if(ledeInfo.onoff){
					return greenColor;
				}else{
					return grayColor;
				}
			}
		}
		return grayColor;
	}

	public  boolean checkData(DevInfo dev) {
		return (dev.com_udp_info.device_info != null);
	}

	public  int getGroupTitleRid() {
		return R.string.lede_panel_title;
	}
	
	public  int getDevIconRid(){
		return R.drawable.img_lede_list_icon;
	}



	
	
	public  int getUpgradeTipRid()
	{
		return R.string.v3_dev_upgrate_desc;
	}
	
	public void gotoControlPage(BaseActivity curActivity, Bundle e) {
		Intent intent = new Intent(curActivity, LedeTabActivity.class);
		intent.putExtras(e);
		curActivity.startActivity(intent);
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle e) {
		// Puts the tab page's class name and a sub-device name string into the bundle that
		// EplugModInfoActivity receives.
		e.putString("class_name", LedeTabActivity.class.getName());
		e.putString("slave_dev_name", curActivity.getString(R.string.slave_001));
		Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
		intent.putExtras(e);
		curActivity.startActivity(intent);
		
	}

    public TimerApi getTimerApi(DevInfo devInfo){
		// 定时
		TimerApi api = null;
		if (devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info != null
				&& devInfo.com_udp_info.device_info instanceof LedeLampInfo) {
			// LedeLampInfo serves as the timer API; any other device_info type gives null.
			api = (LedeLampInfo) devInfo.com_udp_info.device_info;
		}
		return api;
	}
    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_lede;
    }
	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		boolean ret = false;
		if (dev.com_udp_info != null
				&& dev.com_udp_info.device_info instanceof LedeLampInfo) {
			LedeLampInfo lampinfo = (LedeLampInfo) dev.com_udp_info.device_info;
			// The cached state is changed before the call, so the object sent carries the new
			// value; the result is true only when the native call returns 0.
			lampinfo.onoff = onoff;
			ret = CLib.ClLEDECtrState(dev.handle, lampinfo) == 0 ? true: false;
		}
		return ret;
	}
	@Override
	public int getPowerStat(DevInfo dev) {
		// 0: on, 1: off, 2: unknown
		int result;
		if (dev.com_udp_info != null
				&& dev.com_udp_info.device_info instanceof LedeLampInfo) {
			LedeLampInfo lampinfo = (LedeLampInfo) dev.com_udp_info.device_info;
			result = lampinfo.onoff ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
		} else {
			result = POWER_SWITCH_STAT_NA;
		}
		return result;
	}

	@Override
	public int getRealDeviceType() {
		return 2;
	}

}

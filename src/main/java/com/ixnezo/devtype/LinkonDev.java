/*
 * Describes a thermostat whose list status, color and power all come from the LinkonThermostatInfo
 * in com_udp_info.device_info, fetched through getLinkonThermostInfo. getDevDescText builds a
 * mode-and-set-point part plus the indoor temperature, using getSettingTemp to pick the set point
 * for the work mode. When the parent gives nothing, getDevDescTextAndColor colors that text with
 * getDevDescColor. Power is switched by a native control call with parameter 0, and setPowerEffect
 * plays the matching on or off sound.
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
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.linkon.LinkonTabActivity;

import java.util.ArrayList;

public class LinkonDev extends WuDev {

	public LinkonDev(int[] devTypes, ArrayList<String> ids) {
		super(devTypes, ids);
	}

	public LinkonDev(int[] devTypes, int[][] devExtTypes,
			ArrayList<String> ids) {
		super(devTypes, devExtTypes,  ids);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_gwcd_linkon;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.linkon_dev;
	}
	
	public  int getUpgradeTipRid()
	{
		return R.string.v3_dev_upgrate_desc;
	}
	@Override
	public int getCategory() {
		return CATEGORY_WUKONG;
	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_blue);
	}
	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle e) {
		Intent intent = new Intent();
		intent.setClass(curActivity, LinkonTabActivity.class);
		intent.putExtras(e);
		curActivity.startActivity(intent);
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle e) {
		Intent intent = new Intent();
		intent.putExtras(e);
		intent.setClass(curActivity, EplugModInfoActivity.class);
		curActivity.startActivity(intent);
	}

	@Override
	public  boolean checkData(DevInfo dev) {
		// Valid only when thermostat info is present.
		return getSubDevInfo(dev) != null ? true : false;
	}

	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
		SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, dev);
		if (buffer == null) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(getDevDescText(ctx, dev));
			int end = sBuffer.length();
			buffer = new SpannableStringBuilder(sBuffer);
			buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return buffer;
	}
	
	
	@Override
    public int getDevDescColor(Context ctx, DevInfo dev) {

	    // Whenever the guard below fails (network disabled, null dev, or last_err from 1 to 14),
	    // the color is red.
	    int grayColor = ctx.getResources().getColor(R.color.read_gray);
		int redColor = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		int greenColor = ctx.getResources().getColor(R.color.green);
	    
		// netState -1 means no network
		if (SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED && dev != null && (dev.last_err == 0 || dev.last_err > 14)) {
			// A logged-in online device is green when powered and gray when off; it is red if its
			// thermostat info is missing. For example, online with power false gives gray.
			if (dev != null && dev.is_login && dev.is_online) {
				LinkonThermostatInfo thermost = getLinkonThermostInfo(dev);
				if (thermost != null && thermost.stat.power) {
					return greenColor;
				} else if (thermost != null && !thermost.stat.power) {
					return grayColor;
				}
			} else if (dev.last_err == 0) {
			   // A device that is not logged in or is offline is gray only with last_err 0; with
			   // last_err above 14 it falls through to red.
			   return grayColor;
			}
		}

		return redColor;
		
	}
	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		
		String tmpStr = null;
		LinkonThermostatInfo thermost = getLinkonThermostInfo(dev);
		if (dev != null && dev.is_online && thermost != null) {
			String desp = "";
			if (thermost.stat.power) {
				float temp = getSettingTemp(thermost);
				// running mode: 0 heat, 1 cold, 2 blow
				switch(thermost.stat.running_mode) {
				case 0:
					StringBuffer sb = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_hot));
					sb.append(" ").append(MyUtils.getDisplayTemp(ctx, temp)).append(MyUtils.getTempUintString(ctx));
					desp = sb.toString();
					break;
				case 1:
					sb = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_cold));
					sb.append(" ").append(MyUtils.getDisplayTemp(ctx, temp)).append(MyUtils.getTempUintString(ctx));
					desp = sb.toString();
					break;
				case 2:
					sb = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_aeration));
					desp = sb.toString();
					break;
				// Any other mode leaves the mode text empty, so only the indoor temperature part
				// is shown.
				default:
				    break;
				} 
			} else {
				desp = ctx.getString(R.string.v3_board_power_down);
			}
			// The five leading spaces separate the mode part from the indoor part. Temperatures
			// are tenths: house_temp 198 shows as 19.8. So in heat mode with set point 23.5, the
			// text reads the heat label, 23.5 and the unit, then the indoor label and 19.8.
			StringBuffer sb = new StringBuffer("     " + ctx.getResources().getString(R.string.v3_list_indoor_temp_no_int));
			sb.append(" ").append(MyUtils.getDisplayTemp(ctx, thermost.stat.house_temp / 10.0f)).append(MyUtils.getTempUintString(ctx));
			tmpStr = desp + sb.toString();
		} else {
			tmpStr = super.getDevDescText(ctx, dev);
		}
		return tmpStr;
	}

	/**
	 * Stored temperatures are integer tenths, and the chosen one is divided by 10.0; for example,
	 * save_temp 180 in work mode 1 gives 18.0.
	 */
	public static float getSettingTemp(LinkonThermostatInfo thermost) {
		int temp = thermost.stat.const_temp;
		// work mode: 1 temperature save, 2 going out, otherwise constant temperature
		switch (thermost.stat.work_mode) {
		default:
			temp = thermost.stat.const_temp;
			break;
		case 1:
			temp = thermost.stat.save_temp;
			break;
		case 2:
			temp = thermost.stat.go_out_temp;
			break;
		} 
		return temp / 10.0f;
	}
	@Override
	public boolean isSubDevInfoValid(DevInfo devInfo) {
		return devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null;
	}
	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_wukong;
	}

	public static LinkonThermostatInfo getLinkonThermostInfo(DevInfo dev) {
		LinkonThermostatInfo thermost = null;
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null) {
			// Returns null when any link is missing; a present device_info is cast directly.
			thermost = (LinkonThermostatInfo) dev.com_udp_info.device_info;
		}
		return thermost;
	}
	
	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		// parameter 0 is power, value 1 on / 0 off
		int ret = 0;
		if (onoff) {
			ret = CLib.ClLinkonCtrl(dev.handle, (byte) 0, 1);
		} else {
			ret = CLib.ClLinkonCtrl(dev.handle, (byte) 0, 0);
		}
		// Only a native return of 0 counts as success.
		return ret != 0 ? false : true;
	}

	@Override
	public void setPowerEffect(SoundUtls sound, boolean onoff) {
		if (onoff) {
			sound.playSound(SoundUtls.AIRPLUG_ON);
		} else {
			sound.playSound(SoundUtls.AIRPLUG_OFF);
		}
	}
	@Override
	public int getPowerStat(DevInfo dev) {
		// 0: on, 1: off, 2: unknown
		LinkonThermostatInfo linkon = getLinkonThermostInfo(dev);
		if (linkon != null) {
			return linkon.stat.power ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
		} else {
			return POWER_SWITCH_STAT_NA;
		}
	}
}

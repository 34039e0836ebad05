/*
 * Describes a thermostat device type for the device list, on top of WuDev: its title, icon,
 * colors, status text, page navigation, timer hooks and power control. The supoortCtrl flag is
 * true unless the four-argument constructor sets it. When false, the icon, description and color
 * switch to their web variants, and the control and config pages are replaced by a toast. Status
 * text, color and power state all read the KxmThermost found at dev.com_udp_info.device_info
 * through getKxmThermostInfo. setPower sends an on/off command through CLib using dev.handle.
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
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketConfigerTwoActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.thermost.ThermostTabActivity;
import com.galmevo.thermost.VRVTimerEditActivity;

import java.util.ArrayList;

public class ThermostDev extends WuDev {
	/**
	 * Only the four-argument constructor can clear this; the other constructors keep it true.
	 */
	private boolean supoortCtrl=true;
	public ThermostDev(int[] devTypes, ArrayList<String> ids) {
		super(devTypes, ids);
	}

	public ThermostDev(int[] devTypes, int[][] devExtTypes, ArrayList<String> ids) {
		super(devTypes, devExtTypes, ids);
	}
	
	public ThermostDev(int[] devTypes, int[][] devExtTypes, ArrayList<String> ids, boolean supoortCtrl) {
		super(devTypes, devExtTypes, ids);
		this.supoortCtrl=supoortCtrl;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_gwcd_thermost;
	}

	public boolean isSupportSetPower(){
		return supoortCtrl;
	}
	public int getScanDevDescRid() {
		return supoortCtrl?R.string.slave_gwcd_thermost:R.string.slave_gwcd_thermost_web;
	}

	public int getDevIconRid() {
		return supoortCtrl?R.drawable.img_list_kochem_therm:R.drawable.img_list_kochem_therm_web;
	}

	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
	
	@Override
	public int getCategory() {
		return CATEGORY_WUKONG;
	}

	public int getCategoryColor(Context ctx)
	{
		return supoortCtrl?ctx.getResources().getColor(R.color.thermost_green):ctx.getResources().getColor(R.color.thermost_web_blue);
	}

	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b)
	{
		// With control unsupported, a toast is shown and the bundle is ignored; no page is
		// started.
		if(!supoortCtrl){
			AlertToast.showAlert(CLibApplication.getAppContext(),
					CLibApplication.getAppContext().getString(R.string.common_not_support_dev_type));
		}else{
		 Intent intent = new Intent();  
		 intent.setClass(curActivity, ThermostTabActivity.class);
		 intent.putExtras(b);  
         curActivity.startActivity(intent);
		}
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b)
	{
		if(!supoortCtrl){
			AlertToast.showAlert(CLibApplication.getAppContext(),
					CLibApplication.getAppContext().getString(R.string.common_not_support_dev_type));
			// On this path it also finishes the SmartSocketConfigerTwoActivity tracked by
			// ActivityManagement, ending the config flow there.
			ActivityManagement.getInstance().finishActivity(SmartSocketConfigerTwoActivity.class);
		}else{
		 Intent intent = new Intent();
		 intent.putExtras(b);  
		 intent.setClass(curActivity, EplugModInfoActivity.class);
         curActivity.startActivity(intent);
		}
	}
	

	@Override
	public boolean checkData(DevInfo dev)
	{
		return (getSubDevInfo(dev) != null);
	}
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev)
	{
		// The parent's text takes precedence. This class's own text and color are used only when
		// the parent returns null.
		SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, dev);
		if (buffer == null)
		{
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(getDevDescText(ctx ,dev));
			int end = sBuffer.length();
			buffer = new SpannableStringBuilder(sBuffer);
			// The single color span covers the whole text, from 0 to its length.
			buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0 , end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return buffer;
	}
	
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev)
	{
		int grayColor= ctx.getResources().getColor(R.color.read_gray);
		int redColor = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		int greenColor=ctx.getResources().getColor(R.color.green);
		// A disabled network is checked first and gives red whatever the device state is.
		if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED)
		{
			return redColor;
		}
		// last_err of 0 or above 14 lets login, online and power decide; 1 to 14 gives red.
		// Examples: last_err 3 is red. last_err 20 with the device logged in, online and on is
		// green. last_err 0 with the device offline is gray, while last_err 20 offline is red.
		// Logged in and online but with no thermostat data also ends in red.
		if (dev != null && (dev.last_err == 0 || dev.last_err > 14) ) 
		{
			if (dev != null && dev.is_login && dev.is_online) 
			{
				KxmThermost thermost = getKxmThermostInfo(dev);
				if (thermost != null && thermost.onoff) 
				{
					return greenColor;
				} 
				else if (thermost != null && !thermost.onoff) 
				{
					return grayColor;
				}
			} 
			else if (dev.last_err == 0)
			{
				return grayColor;
			}
		}
		return redColor;
	}
	@Override
	public String getDevDescText(Context ctx, DevInfo dev)
	{
		KxmThermost thermost = getKxmThermostInfo(dev);
		// Mode text is built only when the device is online and thermostat data exists; otherwise
		// the parent's text is returned.
		if (dev != null && dev.is_online && thermost != null)
		{	
			String desp = "";
			if (thermost.onoff)
			{
				// Modes 1 to 4 each pick a label followed by the setpoint and unit. Any other mode
				// leaves desp empty, so only the indoor temperature part is shown.
				switch (thermost.mode)
				{
					case 1:
						StringBuffer sb = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_cold));
						sb.append(" ").append(MyUtils.getDisplayTemp(ctx, thermost.setting_temp)).append(MyUtils.getTempUintString(ctx));
						desp = sb.toString();
						break;
					case 2:
						sb = new StringBuffer(ctx.getResources().getString(R.string.thermost_btn_fan_hot));
						sb.append(" ").append(MyUtils.getDisplayTemp(ctx, thermost.setting_temp)).append(MyUtils.getTempUintString(ctx));
						desp = sb.toString();
						break;
					case  3:
						sb = new StringBuffer(ctx.getResources().getString(R.string.thermost_btn_water_hot));
						sb.append(" ").append(MyUtils.getDisplayTemp(ctx, thermost.setting_temp)).append(MyUtils.getTempUintString(ctx));
						desp = sb.toString();
						break;
					case 4:
						sb = new StringBuffer(ctx.getResources().getString(R.string.thermost_btn_hot));
						sb.append(" ").append(MyUtils.getDisplayTemp(ctx, thermost.setting_temp)).append(MyUtils.getTempUintString(ctx));
						desp = sb.toString();
						break;
				}
			}
			else
			{
				desp = ctx.getString(R.string.v3_board_power_down);
			}
			// The resource string plus the unit string is used as a format pattern. The displayed
			// room temperature is its only argument.
			String tmpformat = ctx.getString(R.string.v3_list_indoor_temp) + MyUtils.getTempUintString(ctx);
			desp += String.format(tmpformat, MyUtils.getDisplayTemp(ctx, thermost.room_temp));
			return desp;
		}
		
		return super.getDevDescText(ctx, dev);
	}
	@Override
	public TimerApi getTimerApi(DevInfo devInfo)
	{
		// This returns com_udp_info whether or not it is null. devInfo itself must not be null.
		return ((devInfo.com_udp_info != null) ? devInfo.com_udp_info : null);
	}
    @Override
	public boolean isSubDevInfoValid(DevInfo devInfo)
    {
    	// This checks the same null chain that getKxmThermostInfo walks before it casts.
    	return (devInfo != null && devInfo.com_udp_info != null && 
    			devInfo.com_udp_info.device_info != null);
    }

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_wukong;
	}

	public static KxmThermost getKxmThermostInfo(DevInfo dev)
	{
		KxmThermost thermost = null;
		if(dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null)
		{
			// The cast assumes device_info is a KxmThermost; any other type throws
			// ClassCastException.
			thermost = (KxmThermost)dev.com_udp_info.device_info;
		}
		return thermost;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean onoff)
	{
		int ret;
		if (onoff) {
			// Both calls pass 1 as the second argument; only the third differs, 1 for on and 0 for
			// off. dev must be non-null.
			ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 1, (byte) 1);
		} else {
			ret = CLib.ClKxmTherCtrl(dev.handle, (byte)1, (byte) 0);
		}
		// Any nonzero result from CLib is reported as failure.
		if (ret != 0)
		{
			return false;
		}
		return true;
	}
	@Override
	public void setPowerEffect(SoundUtls sound, boolean onoff)
	{
		if (onoff) {
			sound.playSound(SoundUtls.AIRPLUG_ON);
		} else {
			sound.playSound(SoundUtls.AIRPLUG_OFF);
		}	
	}
	@Override
	public int getPowerStat(DevInfo dev) {
		KxmThermost thermost = getKxmThermostInfo(dev);
		// The state has three values: NA when there is no thermostat data, otherwise on or off
		// from onoff.
		return thermost != null ? (thermost.onoff ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF) : POWER_SWITCH_STAT_NA;
	}

	@Override
	public Class<?> getTimerEditPageClass()
	{
		// Timer editing for this type opens VRVTimerEditActivity.
		return VRVTimerEditActivity.class;
	}
}

/*
 * Describes one device type for the device list and navigation. It supplies resource ids for the
 * group title, icon, upgrade tip and list tab color. It opens PdcJCXTabActivity as the control
 * page, or EplugModInfoActivity during smartconfig. It builds a one-line status showing current
 * and voltage while online, colored by network, error and login state. Power switching is reported
 * as unsupported.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PdcJCXInfo;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.pdc.jcx.PdcJCXTabActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PDCJcxDev extends WuDev {

	public PDCJcxDev(int[] dev_type,ArrayList<String> tag_list)
	{
		super(dev_type,tag_list);
		
	}

	@Override
	public int getGroupTitleRid()
	{
		return R.string.slave_pdc_jcx;
	}
	
	@Override
	public int getDevIconRid()
	{
		return R.drawable.dev_pdc_jcx;
	}
	
	@Override
	public int getUpgradeTipRid()
	{
		return R.string.v3_dev_upgrate_desc;
	}
	
@Override
public void gotoControlPage(BaseActivity curActivity,Bundle b)
{
	Intent intent=new Intent();
	intent.putExtras(b);
	intent.setClass(curActivity, PdcJCXTabActivity.class);
	curActivity.startActivity(intent);
}

@Override
public void gotoSmartconfigNextPage(BaseActivity curActivity,Bundle b)
{
	// The incoming bundle is modified in place, adding the control activity's class name and the
	// device display name, before being copied into the intent for the next page.
	b.putString("class_name", PdcJCXTabActivity.class.getName());
	b.putString("slave_dev_name", curActivity.getString(R.string.slave_pdc_jcx));
	Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
	intent.putExtras(b);
	curActivity.startActivity(intent);
}

	@Override
	public boolean checkData(DevInfo dev)
	{
		return getSubDevInfo(dev)!=null;
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx,DevInfo dev)
	{
		// The parent's result takes precedence. Only when it is null is the text built here, with
		// a single color span from getDevDescColor covering the whole string.
		SpannableStringBuilder buffer=super.getDevDescTextAndColor(ctx, dev);
		if(buffer==null)
		{
			StringBuffer sBuffer=new StringBuffer();
			sBuffer.append(getDevDescText(ctx, dev));
			int end=sBuffer.length();
			buffer=new SpannableStringBuilder(sBuffer);

		    buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx,dev)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	 
	return buffer;
	}
	
	@Override
	public int getDevDescColor(Context ctx,DevInfo dev)
	{
		int grayColor=ctx.getResources().getColor(R.color.read_gray);
		int redColor=ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		int greenColor=ctx.getResources().getColor(R.color.green);
		// The checks run in order. A disabled network is red first, then an error code in 1..14 is
		// red. Green needs login, online and parsed sub-device info. Everything else, including
		// negative errors or errors above 14, is gray.
		if(SystemInfo.getInstance().netState==SystemInfo.NET_STATE_DISABLED)
			return redColor;
		if(dev.last_err!=0 && dev.last_err<=14)
			return redColor;
		if(dev.is_login && dev.is_online)
		{
			PdcJCXInfo pdc_jcx_dev=(PdcJCXInfo) getSubDevInfo(dev);
			if(pdc_jcx_dev!=null)
				return greenColor;
		}
		return grayColor;
	}
	
	@Override
	public String getDevDescText(Context ctx,DevInfo dev)
	{
		String s;
		PdcJCXInfo pdc_jcx_dev=null;
		if(dev!= null && dev.com_udp_info!=null)
			pdc_jcx_dev=(PdcJCXInfo) dev.com_udp_info.device_info;
		// Offline devices, or those without parsed device info, fall back to the parent's
		// description text.
		if((dev != null && dev.is_online==true) && pdc_jcx_dev!=null)
		{
			// elec is divided by 1000 and voltage by 100, and each is rounded half-up to one
			// decimal. Going through Float.toString keeps the short decimal form of the float. For
			// example, elec 1234 gives 1.234, shown as 1.2; voltage 22050 gives 220.5.
			java.math.BigDecimal   bd   =   new   java.math.BigDecimal(Float.toString(pdc_jcx_dev.elec/1000.0f)); 
			bd=bd.setScale(1,BigDecimal.ROUND_HALF_UP);
			
			java.math.BigDecimal   bd_v   =   new   java.math.BigDecimal(Float.toString(pdc_jcx_dev.voltage/100.0f)); 
			bd_v=bd_v.setScale(1,BigDecimal.ROUND_HALF_UP);
			
			StringBuffer sb=new StringBuffer(ctx.getResources().getString(R.string.pdc_jcx_ele_a));
			sb.append(" ").append(bd+ctx.getResources().getString(R.string.ele_units_a));
			sb.append("  ").append(ctx.getResources().getString(R.string.pdc_jcx_ele_v));
			sb.append(" ").append(bd_v+ctx.getResources().getString(R.string.ele_units_v));
			s=sb.toString();
		}
		else
			s=super.getDevDescText(ctx, dev);
		return s;
	}
	
	public int getDevListTabColorRid()
	{
		return R.color.tab_color_pdc_jcx;
	}
	
	/**
	 * isSupportSetPower and setPower both return false, and getPowerStat reports
	 * POWER_SWITCH_STAT_NA.
	 */
	@Override
	public boolean isSupportSetPower()
	{
		return false;
	}
	
	@Override
	public boolean setPower(DevInfo dev,boolean power)
	{
		return false;
	}
	
	public int getPowerStat(DevInfo dev)
	{
		return POWER_SWITCH_STAT_NA;
	}
	
}

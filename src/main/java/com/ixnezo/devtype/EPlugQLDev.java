/*
 * Describes one device type for the list and navigation layer. It supplies fixed title, icon, tip
 * and tab-color resources, and opens either the tab control screen or the module-info setup step,
 * carrying the caller's Bundle. Optional capabilities are read from the device's com_udp_info,
 * status text and color follow the connection and error state, and power control is reported as
 * unsupported. A static helper fetches a handle's OEM info from either the phone-side device table
 * or the account user list.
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
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.qlny.EplugQLTabActivity;

import java.util.ArrayList;

public class EPlugQLDev extends WuDev {


	/**
	 * This constructor passes no ext-type table to WuDev; the other one supplies it explicitly.
	 */
	public EPlugQLDev(int[] subType, ArrayList<String> snId){
		super(subType, snId);
	}

	public EPlugQLDev(int[] subType, int[][] extType, ArrayList<String> snId) {
		super(subType, extType, snId);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.ql_devname;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.device_ql;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		// The caller's Bundle travels as extras to EplugQLTabActivity.
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setClass(curActivity, EplugQLTabActivity.class);
		curActivity.startActivity(intent);	
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b) {
		Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
        intent.putExtras(b);
        curActivity.startActivity(intent);		
	}

    @Override
    public boolean isSubDevInfoValid(DevInfo devInfo) {
        // Valid only when the whole chain devInfo, com_udp_info, device_info is non-null.
        // getSubDevInfo applies the same test and returns that device_info.
        return devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null;
    }

    @Override
    public Object getSubDevInfo(DevInfo devInfo) {
       return (devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) ?
               devInfo.com_udp_info.device_info : null;
    }

    @Override
    public ElecApi getElecApi(DevInfo dev) {
        // The udp info object itself serves as the ElecApi, offered only when it reports support
        // for electricity statistics. dev must be non-null.
        if(dev.com_udp_info != null && dev.com_udp_info.is_suppport_elec_stat){
            return dev.com_udp_info;
        }
        return null;
    }

    @Override
    public TimerApi getTimerApi(DevInfo dev) {
        // Follows the same pattern for the period-timer capability.
        if(dev.com_udp_info != null && dev.com_udp_info.is_support_period_timer){
            return dev.com_udp_info;
        }
        return null;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
        // Keeps the superclass rendering when one is provided; otherwise it colours the whole
        // description text with getDevDescColor.
        SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, dev);
        if (buffer == null) {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(getDevDescText(ctx, dev));
            int end = sBuffer.length();
            buffer = new SpannableStringBuilder(sBuffer);
            buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)),
                    0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return buffer;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo dev) {
        int grayColor = ctx.getResources().getColor(R.color.read_gray);
        int redColor = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        int greenColor = ctx.getResources().getColor(R.color.green);

        // Red when the network is disabled, dev is null, or last_err is neither 0 nor above 14,
        // negatives included. Otherwise the colour is green if the device is logged in and online,
        // and gray if not. For example, last_err 3 gives red, and last_err 20 while logged in but
        // offline gives gray.
        return SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED && dev != null
                && ((dev.last_err == 0 || dev.last_err > 14))
                ? ((dev.is_login && dev.is_online) ? greenColor : grayColor) : redColor;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        return super.getDevDescText(ctx, dev);
    }

    @Override
    public boolean checkData(DevInfo dev) {
        // Private data never passes the check for this type.
        return false;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_tmc_yl;
    }

    /**
     * Power control is unsupported: setPower always returns false and the power state reads as not
     * available.
     */
    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean onoff) {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        return POWER_SWITCH_STAT_NA;
    }



    /**
     * Phone users are looked up directly in CLib's device table; other handles go through their
     * user's master device. A null at any step gives null. The cast throws ClassCastException if
     * device_info holds a different type.
     */
    public static EplugOEMInfo getEplugOemInfo(boolean is_phone_user, int handle) {
        DevInfo dev = null;
        if (is_phone_user) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        return (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null) ?
                (EplugOEMInfo)dev.com_udp_info.device_info : null;
    }
}

/*
 * Describes the plug device type for the shared device framework: how its list row is colored,
 * which icon and control screen it uses, and where its plug data sits. Every accessor reads the
 * eplug field of DevInfo, and a null eplug means there is no valid sub-device data.
 */
package com.galmevo.oem.frenchplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.eplug.JnbInterTabActivity;

import java.util.ArrayList;

public class FrenchPlugDev extends WunengDev {

	public FrenchPlugDev(int[] devTypes, ArrayList<String> ids) {
		super(devTypes, ids);
	}

	public FrenchPlugDev(int[] devTypes, int[][] devExtTypes, ArrayList<String> ids) {
		super(devTypes, devExtTypes, ids);
	}
	
	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setClass(curActivity, JnbInterTabActivity.class);
		curActivity.startActivity(intent);
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		int gray = ctx.getResources().getColor(R.color.read_gray);
		int warn = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		int green = ctx.getResources().getColor(R.color.green);
		// warning color when the network is unavailable or the device reports an error in 1..14
		int color = warn;
		// A negative last_err also keeps the warning color. Example: with the network up, last_err
		// 0, and the device logged in and online, eplug on_off true gives warn and false gives
		// green; offline or a null eplug gives gray.
		if (SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED && (dev.last_err == 0 || dev.last_err > 14)) {
			if (dev.is_login && dev.is_online) {
				if (dev.eplug != null) {
					color = (dev.eplug.on_off) ? warn : green;
				} else {
					color = gray;
				}
			} else {
				color = gray;
			}
		}
		return color;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.jnb_international_list_icon;
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo devInfo) {
		return devInfo.eplug != null;
	}

	@Override
	public Object getSubDevInfo(DevInfo devInfo) {
		return devInfo.eplug;
	}

	@Override
	public ElecApi getElecApi(DevInfo devInfo) {
		// Energy data is returned only when the plug exists, has elec_info, and that info flags
		// support; otherwise callers get null.
		return devInfo.eplug != null && devInfo.eplug.elec_info != null
				&& devInfo.eplug.elec_info.is_support_elec_info
				? devInfo.eplug.elec_info : null;
	}

}

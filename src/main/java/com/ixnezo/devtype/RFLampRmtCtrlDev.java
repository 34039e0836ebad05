/*
 * Handles remote-control device entries in the device list. A tap on an entry that is both logged
 * in and online opens LightRemoteControl with the device handle and remote-control id. The
 * control-page route opens RFLightControlPanelActivity with whatever bundle the caller supplies.
 * Status text comes only from the login and online flags, while its color also checks the global
 * network state. Power is reported as on and cannot be switched from here.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.rf.dianwei.LightRemoteControl;
import com.galmevo.rf.light.RFLightControlPanelActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFLampRmtCtrlDev extends WuDev {
	public RFLampRmtCtrlDev (int[] devTypes, ArrayList<String> ids) {
		super(devTypes, ids);
	}

	public RFLampRmtCtrlDev (int[] devTypes, int[][] devExtTypes, ArrayList<String> ids) {
		super(devTypes, devExtTypes, ids);
	}

	/**
	 * Returns true only after starting LightRemoteControl; for an offline or logged-out device
	 * nothing starts, and false tells the caller the click was not handled.
	 */
	@Override
	public boolean itemClickAction(Activity activity, DevInfo dev) {
		boolean result = false;
		
		if ((dev.is_login == true) && (dev.is_online == true)) {
			Bundle b = new Bundle();
			// The list item height is added only when the caller is a WujiaListActivity, so the
			// opened screen cannot count on that key being present.
			if(activity instanceof WujiaListActivity)
				b.putInt("list_item_height", (int)((WujiaListActivity)activity).getItemHeight());
			b.putInt("handle", dev.handle);
			b.putInt("remote_control_id", dev.rmt_id);
			Intent intent = new Intent(activity, LightRemoteControl.class);
			intent.putExtras(b);
			activity.startActivity(intent);
			
			result = true;
		}

		return result;
	}

	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		Intent intent = new Intent(curActivity, RFLightControlPanelActivity.class);
		intent.putExtras(b);
		curActivity.startActivity(intent);
	}
	
	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b) {
	}

	@Override
	public BitSet getSlideActions(DevInfo devInfo) {
		BitSet actions = new BitSet();
		actions.set(SLIDE_ACTION_EDIT);
		return actions;
	}
	
	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		String desc = null;
		if((dev.is_login == true) && (dev.is_online == true))
			desc = ctx.getString(com.galmevo.airplug.R.string.sys_dev_state_online);
		else 
			desc = ctx.getString(com.galmevo.airplug.R.string.sys_dev_state_offline);

		return desc;
	}
	
	/**
	 * Uses the superclass result whenever it is not null; otherwise it wraps the status text in a
	 * single span, colored by getDevDescColor, across its full length.
	 */
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
		SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, dev);
		if (buffer == null) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(getDevDescText(ctx, dev));
			int end = sBuffer.length();
			buffer = new SpannableStringBuilder(sBuffer);
			buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return buffer;
	}
	
	/**
	 * A disabled network takes priority over device state: an online device then gets the warning
	 * color even though getDevDescText still reports it as online.
	 */
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED)
			return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		if((dev.is_login == true) && (dev.is_online == true))
			return ctx.getResources().getColor(R.color.green);
		return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
	}
	
	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_blue);
	}
	
	/**
	 * Sends nothing and returns false on every call, which matches getPowerStat reporting on for
	 * every device.
	 */
	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		return false;
	}
	@Override
	public int getDevIconRid() {
		return com.galmevo.airplug.R.drawable.lede_rmt_ctrl_ic;  
	}
	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_ON;
	}
	/**
	 * Rejects only a null device; no field of it is checked.
	 */
	@Override
	public boolean checkData(DevInfo dev) {
		boolean result = (dev != null);
		return result;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.remote_control;
	}
	
	@Override
	public int getUpgradeTipRid() {
		return R.string.remote_control;
	}
	
	@Override
	public int getDevListTabColorRid() {
		return R.color.main_color;
	}
}

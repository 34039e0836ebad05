/*
 * Describes the air-conditioner plug type, whose state lives in dev.airPlug: resources, category,
 * status text and colour, power control and page navigation. isSubDevInfoValid and getSubDevInfo
 * yield the airPlug object only for a non-null device with that field set, while checkData,
 * getPowerStat and setPower read the same field. The car and enhanced variants inherit all of this
 * and override only titles or the control page.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

/**
 * The air-conditioner plug (primary 16): its state is dev.airPlug, its page AirPlugTabActivity.
 */
public class WukongDev extends WuDev {

	/**
	 * The two constructors hand either just the primary types, or those plus the extension-type
	 * table, up to WuDev.
	 */
	public WukongDev(int[] primartys, ArrayList<String> models) {
		super(primartys, models);
	}

	public WukongDev(int[] primartys, int[][] exts, ArrayList<String> models) {
		super(primartys, exts, models);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.equipment_type_wukong;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.device_808;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public int getCategory() {
		return CATEGORY_WUKONG;
	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.dev_category_wukong);
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_wukong;
	}

	@Override
	public void gotoControlPage(BaseActivity baseActivity, Bundle b) {
		UIHelper.showAirPlugControlPage(baseActivity, b);
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity baseActivity, Bundle b) {
		UIHelper.showPage(baseActivity, EplugModInfoActivity.class, b);
	}

	@Override
	public boolean checkData(DevInfo dev) {
		return dev.airPlug != null;
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo dev) {
		return dev != null && dev.airPlug != null;
	}

	@Override
	public Object getSubDevInfo(DevInfo dev) {
		return isSubDevInfoValid(dev) ? dev.airPlug : null;
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
		// The parent's styled text is used as it is when present; only when it returns null is one
		// built here from getDevDescText, coloured with getDevDescColor over its whole length.
		SpannableStringBuilder builder = super.getDevDescTextAndColor(ctx, dev);
		if (builder == null) {
			String text = getDevDescText(ctx, dev);
			builder = new SpannableStringBuilder(text);
			builder.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/** Green when logged in and online, grey when not, red on a network or device error. */
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		int grayColor = ctx.getResources().getColor(R.color.read_gray);
		int redColor = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		int greenColor = ctx.getResources().getColor(R.color.green);
		// The error range is a last_err of 1 to 14 or a negative one; for example last_err 15 on a
		// logged-in, online device still gives green. Power state plays no part here.
		return SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED && (dev.last_err == 0 || dev.last_err > 14)
				? ((dev.is_login && dev.is_online) ? greenColor : grayColor) : redColor;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean on) {
		if (dev == null || dev.airPlug == null) {
			return false;
		}
		// A zero return from SaAirCtrlPower counts as success.
		return dev.airPlug.SaAirCtrlPower(null, on) == 0;
	}

	/** 0: on, 1: off, 2: unknown. */
	@Override
	public int getPowerStat(DevInfo dev) {
		return dev.airPlug != null ? (dev.airPlug.onoff ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF) : POWER_SWITCH_STAT_NA;
	}
}

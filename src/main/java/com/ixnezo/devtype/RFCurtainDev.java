/*
 * Describes a gateway-attached curtain motor for device lists: icons, title, main color and no
 * power control. Its status line depends on the object status: a bound online curtain shows online
 * plus its opening from the ZhMotorInfo found by handle, while offline and other statuses show the
 * slave status string or an offline text. The control page is chosen from the motor type.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTypeSelectActivity;

import java.util.ArrayList;

//it is rf curtain
public class RFCurtainDev extends RFSlaveDev
{
	public RFCurtainDev(int[] type, ArrayList<String> prefix) {
		super(type, prefix);
	}
	public RFCurtainDev(int[] type, int[][] auxtype, ArrayList<String> prefix) {
		super(type, auxtype, prefix);
	}
	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		return false;
	}
	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_ON;
	}
	
	
	/**
	 * dev must not be null, since obj_status is read first; start stays 0 so every span covers the
	 * whole text.
	 */
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx,
			DevInfo dev) {
		SpannableStringBuilder desc = new SpannableStringBuilder();
		int start = 0;
		if (dev.obj_status == Obj.BMS_BIND_ONLINE) {
			ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(dev.handle);
			if (motor != null) {
				Log.Activity.d("sn:" + dev.sn);
				Log.Activity.d("motor.index:" + (int) motor.index);
				Log.Activity.d("motor.type:" + (int) motor.type);
				Log.Activity.d("motor.status" + (int) motor.status);
				Log.Activity.d("motor.magic:" + motor.magic);
				Log.Activity.d("motor.percent:" + (int) motor.percent);
				desc.append(ctx.getString(R.string.sys_dev_state_online));
				// Percent 0 shows the closed text, 100 the fully open text, and anything else the
				// open text with the number, e.g. 35 ends in "35%", each after five spaces.
				int realPercent=motor.percent;
				if(realPercent== 0){
					desc.append("     "+ ctx.getString(R.string.curtain_dev_desc_close));
				}else if( realPercent == 100){
					desc.append("     "+ ctx.getString(R.string.curtain_dev_desc_full_open));
				}else{
					desc.append("     " + ctx.getString(R.string.curtain_dev_desc_open) + realPercent
						+ "%");
				}
			} else {
				// Without motor data the base class text is used, and the span below recolors all
				// of it.
				desc = super.getDevDescTextAndColor(ctx, dev);
			}

			desc.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)),
					start, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (dev.obj_status == Obj.BMS_BIND_OFFLINE) {
			String stat = getSlaveStatuString(ctx, dev);
			if (stat == null) {
				stat = ctx.getString(R.string.sys_dev_state_offline);
			}
			desc.append(stat);
			desc.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(
					R.color.air_plug_list_statu_warn)), start, desc.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// Other statuses use the warning color only when no status string exists; otherwise
			// the string gets getDevDescColor.
			String stat = this.getSlaveStatuString(ctx, dev);
			if (stat == null) {
				stat = ctx.getString(R.string.sys_dev_state_offline);
				desc.append(stat);
				desc.setSpan(new ForegroundColorSpan(ctx.getResources()
						.getColor(R.color.air_plug_list_statu_warn)), start,
						desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				desc.append(stat);
				desc.setSpan(
						new ForegroundColorSpan(getDevDescColor(ctx, dev)),
						start, desc.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return desc;
	}
	/**
	 * Reports no data for any device.
	 */
	@Override
	public boolean checkData(DevInfo dev) {
		return false;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.curtain_dev_list_title;
	}
	
	@Override
	public int getDevInRFPageIconRid()
	{
		return R.drawable.img_rfgw_curtain;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_curtain;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
	

	/**
	 * A missing motor leaves the user on the current page; motor type 0 or 1 opens the curtain
	 * tabs, and any other type opens the type selection page.
	 */
	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		int handle=b.getInt("handle");
		ZhMotorInfo zhMotor = ZhCurtainDevUtils.getMotorInfo(handle);
		if(zhMotor != null){
			if (zhMotor.type == 0
					|| zhMotor.type == 1) {
				UIHelper.showPage(curActivity,
						ZhCurtainTabActivity.class, b);
			} else {
				UIHelper.showPage(curActivity,
						ZhCurtainTypeSelectActivity.class, b);
			}
		}
	}
	
	@Override
	public int getCategoryColor(Context ctx)
	{
		return ctx.getResources().getColor(R.color.main_color);
	}
}

/*
 * Describes an RF gateway, built on WuDev, that hosts RF slaves. Its description adds slave
 * upgrade status to the base text. getDevDescTextAndColor then colors that text in two spans,
 * split at the first "|": the state color from getDevDescColor, and gray. Slide actions depend on
 * whether an upgrade is ready or the online gateway has objects. Power cannot be set and reads as
 * not applicable. The control page is skipped inside the add-device activity, and smartconfig
 * continues to EplugModInfoActivity.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFGWDev extends WuDev {

    public RFGWDev(int[] extype, ArrayList<String> keys)
    {
        super(extype,keys);
    }

    public RFGWDev(int[] extype, int[][]typeslist, ArrayList<String> keys)
    {
        super(extype,typeslist,keys);
    }

    @Override
    public int getCategory() {
        return CATEGORY_WUNENG;
    }

    @Override
    public boolean isSupportSetPower()
    {
        return false;
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return   context.getResources().getColor(R.color.main_color);
    }


    @Override
    public String getDevDescText(Context context, DevInfo devInfo)
    {
        // The base text is changed only when rfSlaveUpgrade exists, the gateway is online and
        // num_objs > 0.
        String str = super.getDevDescText(context, devInfo);
        if (devInfo.rfSlaveUpgrade != null && devInfo.is_online && devInfo.num_objs>0){
            // While upgrading, the whole text is replaced by the upgrading string plus "...", and
            // the base text is dropped.
            if(devInfo.rfSlaveUpgrade.isUpgrading())
                str = context.getString(R.string.rf_slave_upgrading)+"..." ;
            else {
                // The reminder is appended only if an upgrade is possible and num_slave != 0. For
                // example, canUpgrade true with num_slave 0 leaves the base text unchanged.
                if (devInfo.rfSlaveUpgrade.canUpgrade() && devInfo.num_slave!=0)
                    str =  str +context.getString(R.string.rf_gw_remind_upgrade);
            }
        }
        return str;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo devInfo)
    {
        SpannableStringBuilder builder = super.getDevDescTextAndColor(context, devInfo);
        // A non-null builder from the base class is returned untouched; spans are only built here
        // when it is null.
        if (builder == null)
        {
            StringBuffer sbuffer = new StringBuffer();
            sbuffer.append(getDevDescText(context,devInfo));
            builder = new SpannableStringBuilder(sbuffer);

            // text before "|" takes the state color, the rest is gray
            int index0 = 0, index1 = 0;
            // Example: for text "ab|cd" (length 5), index0 is 2. Chars 0–2 ("ab") take the state
            // color, and 2–5 ("|cd") take gray.
            index0 = sbuffer.indexOf("|");
            if (index0 == -1)
            {
                // With no "|", the state color covers the whole text, from 0 to its length.
                index0= sbuffer.length();
                ForegroundColorSpan span = new ForegroundColorSpan(getDevDescColor(context, devInfo));
                builder.setSpan(span, index1, index0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else
            {
                ForegroundColorSpan span = new ForegroundColorSpan(getDevDescColor(context, devInfo));
                builder.setSpan(span, index1, index0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The gray span starts at the bar itself, so the "|" is drawn gray.
                index1 = index0;
                index0 = sbuffer.length();
                span = new ForegroundColorSpan(context.getResources().getColor(R.color.read_gray));
                builder.setSpan(span, index1, index0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo devInfo)
    {
        int grayColor = context.getResources().getColor(R.color.read_gray);
        int redColor = context.getResources().getColor(R.color.air_plug_list_statu_warn);
        int greenColor = context.getResources().getColor(R.color.green);

        // Red when the network is disabled or last_err is nonzero and at most 14, negatives
        // included. For example, last_err 14 is red, while 15 falls through to the login check.
        if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED || (devInfo.last_err != 0 && devInfo.last_err <= 14))
            return redColor;
        // An offline gateway is gray rather than red unless one of the red conditions above
        // matched.
        if (devInfo.is_login && devInfo.is_online)
            return greenColor;
        else
            return grayColor;
    }

    @Override
    public BitSet getSlideActions(DevInfo devInfo) {
        BitSet bitSet = new BitSet();
        // Edit is set in every case.
        bitSet.set(SLIDE_ACTION_EDIT);
        // A ready upgrade offers the upgrade action in place of the two pro actions. Those need
        // the gateway online with num_objs > 0.
        if (devInfo.isUpgradeRead()) {
            bitSet.set(SLIDE_ACTION_UPGRADE);
        } else {
            if (devInfo.is_online && devInfo.num_objs>0) {
                bitSet.set(SLIDE_ACTION_PRO);
                bitSet.set(SLIDE_ACTION_UN_PRO);
            }
        }
        return bitSet;
    }


    @Override
    public boolean checkData(DevInfo devInfo)
    {
        // Only a null devInfo is rejected; no fields are checked.
        if(devInfo==null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_gateway;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_gw;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle bundle)
    {
        // Skips the control page while the current activity is a PhoneAddDeviceActivity.
        if (!(curActivity instanceof PhoneAddDeviceActivity))
            UIHelper.showRFGWDControlPage(curActivity, bundle);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle bundle)
    {
        Intent intent = new Intent(curActivity,  EplugModInfoActivity.class);
        // The whole bundle is forwarded as extras to the next page.
        intent.putExtras(bundle);
        curActivity.startActivity(intent);
    }


    @Override
    public TimerApi getTimerApi(DevInfo devInfo)
    {
        // Returns the base class result unchanged.
        TimerApi api= super.getTimerApi(devInfo);
        return api;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.main_color;
    }


    @Override
    public boolean setPower(DevInfo devInfo, boolean bOn)
    {
        return false;
    }
    @Override
    public int getPowerStat(DevInfo devInfo) {
        // Not applicable, unlike the slave types, which report on.
        return POWER_SWITCH_STAT_NA;
    }

    @Override
    public int getRealDeviceType() {
        return SF_REAL_DEV_TYPE_GATEWAY;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }
}

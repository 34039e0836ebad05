/*
 * Describes a remote-control panel whose state lives in the device's airPlug.priv_rc record, which
 * holds set-top-box and TV info. Most decisions turn on whether stb_info reports is_matched. An
 * unmatched box sends the user to the matching page instead of the STB panel, colors the list
 * entry red and shows a not-matched text. A matched box or TV enables the power slide action.
 * Power goes through a native CLib call that uses both the TV and set-top-box ids. Titles, icons
 * and tab colors are fixed resources, and no electricity or timer API is provided.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PairRcInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;

public class WuKongRcPanelDev extends WuDev {


    public WuKongRcPanelDev(int[] primartys, ArrayList<String> models) {
        super(primartys, models);
    }

    /**
     * The three-argument constructor also passes extension-code rows to WuDev.
     */
    public WuKongRcPanelDev(int[] primartys, int[][] exts, ArrayList<String> models) {
        super(primartys, exts, models);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.equipment_type_tvbox;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.air_plug_rc_icon ;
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
        return ctx.getResources().getColor(R.color.tab_color_wukong_rc);
    }

    @Override
    public void gotoControlPage(BaseActivity baseActivity, Bundle b) {
        // Returns without navigating when the handle resolves to no device, or when the device has
        // no airPlug, priv_rc or set-top-box info.
        int hdl = b.getInt("handle");
        DevInfo dev = MyUtils.getDevByHandle(hdl, baseActivity.isPhoneUser);
        if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null || dev.airPlug.priv_rc.stb_info == null) return;
        // An unmatched set-top box opens the matching page, passing byte 2, the box's d_id and the
        // handle. Once the box is matched, the original bundle goes to the STB panel instead.
        if (!dev.airPlug.priv_rc.stb_info.is_matched){
            UIHelper.showRcMatchPage(baseActivity, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, hdl);
        }else{
            UIHelper.showSTBPanel(baseActivity, b);
        }
    }

    /**
     * Empty, so nothing happens after smart configuration for this type.
     */
    @Override
    public void gotoSmartconfigNextPage(BaseActivity baseActivity, Bundle b) {

    }

    @Override
    public boolean checkData(DevInfo dev) {
        // Data counts as present only when airPlug exists. priv_rc is not checked here, so code
        // reaching into it still needs its own null checks, as the other methods do.
        if (dev.airPlug !=null )
            return true;
        else
            return false;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
        // The parent's builder is used when it returns one. Only on null is a builder made from
        // getDevDescText and colored over its whole length with getDevDescColor.
        SpannableStringBuilder mBuilder = super.getDevDescTextAndColor(ctx, dev);
        if (null == mBuilder) {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(getDevDescText(ctx, dev));
            int leng = sBuffer.length();
            mBuilder = new SpannableStringBuilder(sBuffer);
            mBuilder.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, leng,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return mBuilder;

    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo dev)
    {
        int grayColor = ctx.getResources().getColor(R.color.read_gray);

        int redColor, greenColor;
        redColor = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        greenColor = ctx.getResources().getColor(R.color.green);

        // Red is used whenever the network or the device reports an error
        int sColor = redColor;
        // Traced: a disabled network gives red, and last_err from 1 to 14 gives red. Otherwise a
        // device that is not both logged in and online is gray; an online one with a matched
        // set-top box is green, and one with an unmatched or missing box is red. For example,
        // last_err 20 on an online, matched device gives green.
        if (SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED) {
            if (dev.last_err == 0 || dev.last_err > 14) {
                if (dev.is_login && dev.is_online) {
                    if(dev.airPlug != null && dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.stb_info != null
                            && dev.airPlug.priv_rc.stb_info.is_matched) {
                        sColor = greenColor;
                    }else {
                        sColor = redColor;
                    }
                } else {
                    sColor = grayColor;
                }
            }
        }
        return sColor;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        String sText = null;
        if (dev != null && dev.airPlug != null) {
            if (dev.is_login && dev.is_online) {
                // Only an online, logged-in device with an unmatched box gets its own text. Every
                // other case, including a null dev, falls through to super.getDevDescText.
                if (dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.stb_info != null
                        && !dev.airPlug.priv_rc.stb_info.is_matched) {
                    sText = ctx.getString(R.string.airplug_rc_not_match);
                }
            }
        }

        if(sText == null){
            sText = super.getDevDescText(ctx, dev);
        }
        return sText;
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo dev) {
        if (dev.airPlug != null)
            return true;
        return false;
    }

    @Override
    public Object getSubDevInfo(DevInfo dev) {
        // Uses the same rule as checkData, so airPlug is returned exactly when it exists, else
        // null.
        if (isSubDevInfoValid(dev))
            return dev.airPlug;
        return null;
    }

    @Override
    public ElecApi getElecApi(DevInfo dev) {
        return null;
    }

    @Override
    public TimerApi getTimerApi(DevInfo dev) {
        return null;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_wukong_rc;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on) {
        // Returns false when any link down to stb_info is missing.
        if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null || dev.airPlug.priv_rc.stb_info == null)
            return false;
        PairRcInfo rcInfo = dev.airPlug.priv_rc;
        // The on flag is not used: the same CLib call with the TV and box d_ids is made for either
        // direction, and only a zero result counts as success.
        int rst = CLib.ClRcQuickCtrlOnoff(dev.handle, rcInfo.tv_info.d_id, rcInfo.stb_info.d_id);
        if (rst == 0)
            return true;
        return false;
    }

    @Override
    public void setPowerEffect(SoundUtls sound, boolean on) {
        // Sound 1 plays whatever the requested state.
        sound.playSound(1);
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // No power state is reported for this kind, so the UI always gets POWER_SWITCH_STAT_NA.
        return POWER_SWITCH_STAT_NA;
    }

    @Override
    public BitSet getSlideActions(DevInfo dev) {
        BitSet actions;
        if (dev.airPlug != null) {
            actions = new BitSet();
            // An offline or logged-out device gets only the edit action and returns early.
            if (!dev.is_online || !dev.is_login) {
                actions.set(SLIDE_ACTION_EDIT);
                return actions;
            }
            AirPlug airPlug = dev.airPlug;
            // Power is offered when either the set-top box or the TV is matched. Edit is added in
            // every case after it.
            if (airPlug != null && airPlug.priv_rc != null && ((airPlug.priv_rc.stb_info != null && airPlug.priv_rc.stb_info.is_matched) || airPlug.priv_rc.tv_info.is_matched)) {
                actions.set(SLIDE_ACTION_POWER);
            }
            actions.set(SLIDE_ACTION_EDIT);
        } else {
            // Without an airPlug, the parent's action set is used.
            actions = super.getSlideActions(dev);
        }
        return actions;
    }
}

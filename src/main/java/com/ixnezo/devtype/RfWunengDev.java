/*
 * Describes the Kaite RF slave device for the device list: it supplies its title, icon, colour and
 * switch-image resource ids, opens JnbInterTabActivity for control, and reads or sets its on/off
 * state. Description text, description colour and power state all come from the KateRfEPlug
 * private data that getRfKateDev looks up by slave handle. When that lookup gives null, the device
 * shows the warning colour, the offline text and an unknown power state. Power is switched through
 * the native Kaite RF control call.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KateRfEPlug;
import com.ixnezo.clib.Slave;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.JnbInterTabActivity;

import java.util.ArrayList;

public class RfWunengDev extends RFSlaveDev {

    public RfWunengDev(int[] dev_types, ArrayList<String> gt_css_path) {
        super(dev_types, gt_css_path);
    }

    public RfWunengDev(int[] dev_types, int[][] sub_dev_types, ArrayList<String> gt_css_path) {
        super(dev_types, sub_dev_types, gt_css_path);
    }

    public int getGroupTitleRid(){
        return R.string.rf_kate_dev;
    }
    public int getDevIconRid(){
        return R.drawable.dev_kate_rf;
    }

    public int getUpgradeTipRid(){
        return R.string.v3_dev_upgrate_desc;
    }

    /**
     * Writes "rfSlave" = true into the caller's bundle itself, then copies the bundle into the
     * intent, so b must not be null and keeps the flag after the call.
     */
    public void gotoControlPage(BaseActivity curActivity,Bundle b){
        Intent intent = new Intent();
        b.putBoolean("rfSlave",true);
        intent.putExtras(b);
        intent.setClass(curActivity, JnbInterTabActivity.class);
        curActivity.startActivity(intent);
    }

    public int getDevInRFPageIconRid(){
        return R.drawable.dev_kate_rf_gw;
    }

    public int getCategoryColor(Context ctx){
        return ctx.getResources().getColor(R.color.main_color);

    }

    public int getSwitchImage(boolean isOpen) {
        return isOpen ? R.drawable.eplug_btn_power_on : R.drawable.eplug_btn_power_off;
    }

    /**
     * Uses the warning colour whenever no Kaite RF data is found for the handle; only when the
     * data exists does the parent's colour rule apply.
     */
    public int getDevDescColor(Context ctx,DevInfo sdev){
        KateRfEPlug kateRfEPlug = getRfKateDev(sdev.handle);
        if(kateRfEPlug == null){
            return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        }

        return super.getDevDescColor(ctx, sdev);
    }

    public String getDevDescText(Context ctx,DevInfo sdev){
        // The parent's text wins; the on/off or offline text below is built only when the parent
        // returns null.
        String desc = super.getDevDescText(ctx, sdev);
        if(desc == null){
            KateRfEPlug kateRfEPlug = getRfKateDev(sdev.handle);
            if(kateRfEPlug != null){
                if(kateRfEPlug.stat.onoff){
                    desc = ctx.getString(R.string.state_on);
                }else{
                    desc = ctx.getString(R.string.state_off);
                }
            }else{
                desc = ctx.getString(R.string.sys_dev_state_offline);
            }

        }

        return desc;
    }

    /**
     * The native call returns 0 on success, and any other result is reported as false; the value
     * byte is 0x01 to switch on and 0x00 to switch off.
     */
    public boolean setPower(DevInfo sdev,boolean isOpen){
        // 67: on/off operation
        if(CLib.ClKaiteRfCtrl(sdev.handle, (byte)67, isOpen ? (byte)0x01 : (byte)0x00) == 0){
            return true;
        }else{
            return false;
        }
    }

    public int getPowerStat(DevInfo sdev){

        // Missing Kaite RF data gives POWER_SWITCH_STAT_NA rather than off, so callers can tell
        // "unknown" from "off".
        KateRfEPlug rfKate = getRfKateDev(sdev.handle);
        if(rfKate != null){
            if(rfKate.stat.onoff){
                return POWER_SWITCH_STAT_ON;
            }else{
                return POWER_SWITCH_STAT_OFF;
            }
        }

        return POWER_SWITCH_STAT_NA;
    }



    public TimerApi getTimerApi(DevInfo sDevInfo) {
        return super.getTimerApi(sDevInfo);
    }

    /**
     * Finds the slave by handle, using the phone-user flag from Config, and returns its private
     * data only when the RF type is 9 and the data is present; otherwise null. The cast assumes
     * type 9 always carries a KateRfEPlug.
     */
    private KateRfEPlug getRfKateDev(int handle){
        KateRfEPlug rfKate = null;
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        // 9: Kaite RF device type
        if(slave != null && slave.rfdev != null && slave.rfdev.dev_type == 9 && slave.rfdev.dev_priv_data != null){
            rfKate =(KateRfEPlug)slave.rfdev.dev_priv_data;
            return rfKate;
        }
        return null;
    }
}

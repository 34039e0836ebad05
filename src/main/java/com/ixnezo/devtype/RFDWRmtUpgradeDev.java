/*
 * Describes a remote-control slave that can only be viewed. It reports power as on, refuses power
 * changes and opens no control page. A tap shows its online or offline text as a toast. The text
 * and its color both use the same online test, and the color check also looks at the phone's
 * network state first.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFDWRmtUpgradeDev extends RFSlaveDev {

    public RFDWRmtUpgradeDev(int[] extype, ArrayList<String> keys)
    {
        super(extype,keys);
    }

    public RFDWRmtUpgradeDev(int[] extype, int[][]typeslist, ArrayList<String> keys)
    {
        super(extype,typeslist,keys);
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.main_blue);
    }


    @Override
    public boolean setPower(DevInfo devInfo, boolean bOn)
    {
        // Power cannot be changed for this type, so the request is refused by returning false.
        return false;
    }

    @Override
    public int getPowerStat(DevInfo devInfo) {
        // Reports on for every device, whatever devInfo holds.
        return POWER_SWITCH_STAT_ON;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.lede_rmt_ctrl_ic;
    }

    /**
     * Opens nothing; itemClickAction shows the state as a toast instead.
     */
    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle bundle)
    {

    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo)
    {
        String str;
        // All three must hold. For example, a device that is logged in and online but whose
        // obj_status is not BMS_BIND_ONLINE gets the offline text.
        if(devInfo.is_login && devInfo.is_online && devInfo.obj_status==Obj.BMS_BIND_ONLINE)
            str = context.getString(R.string.sys_dev_state_online);
        else
        {
            str = context.getString(R.string.sys_dev_state_offline);
        }
        return str;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo devInfo)
    {
        // The network check comes first, so a disabled network gives the warn color even when the
        // device flags still read online.
        if(SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED)
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        if(devInfo.is_login && devInfo.is_online && devInfo.obj_status==Obj.BMS_BIND_ONLINE)
            return context.getResources().getColor(R.color.green);
        else
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
    }

    @Override
    public boolean itemClickAction(Activity context, DevInfo devInfo)
    {
        // Shows the same text getDevDescText builds, then returns true.
        AlertToast.showAlert(context, getDevDescText(context, devInfo));
        return true;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.rf_rmt_ctrl_upgrade_ic;
    }

    //隶属分组
    @Override
    public int getGroupTitleRid() {
        return R.string.remote_control;
    }
}

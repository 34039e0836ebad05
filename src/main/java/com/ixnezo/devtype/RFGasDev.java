/*
 * Shows one RF gas detector slave in the device list and opens SensorTab for both control and
 * history. getState looks up the slave by handle through UserManager, using the configured
 * phone-user flag. It returns the slave's CommDetector data only when the RF type matches.
 * Description and colour are built from that data, and the device has no power control.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

public class RFGasDev extends RFSlaveDev
{
    public RFGasDev(int []type,ArrayList<String> userNamePrefixList)
    {
        super(type,userNamePrefixList);
    }

    protected RFGasDev(int []type,int [][]ver,ArrayList<String> userNamePrefixList)
    {
        super(type,ver,userNamePrefixList);
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_rf_gas;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.rf_gas;
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.rf_hm_gas_gate;
    }

    @Override
    public void gotoControlPage(BaseActivity curActivity,Bundle b)
    {
        UIHelper.showPage(curActivity, SensorTab.class,b);
    }

    @Override
    public int getCategoryColor(Context ctx)
    {
        return ctx.getResources().getColor(R.color.category_pink);
    }

    @Override
    public boolean isSupportSetPower()
    {
        return false;
    }

    /**
     * A description from the parent class wins. Missing detector data or a missing stat block
     * reads as offline; otherwise a paused alarm shows the pause text, and anything else shows
     * online.
     */
    @Override
    public String getDevDescText(Context ctx,DevInfo dev)
    {
        String desc=super.getDevDescText(ctx,dev);
        if(desc==null)
        {
            CommDetector rfInfo=getState(dev);
            if(rfInfo==null|| rfInfo.stat==null)
            {
                desc=ctx.getString(R.string.sys_dev_state_offline);
            }else {
                StringBuffer sb = new StringBuffer();
                if (rfInfo.stat.is_pause_alarm == true) {
                    sb.append(ctx.getString(R.string.guard_desp_pause));
                } else {
                    sb.append(ctx.getString(R.string.sys_dev_state_online));
                }
                desc = sb.toString();
            }
        }
        return desc;
    }

    /**
     * Only missing detector data gives the warning colour; a detector whose stat is null still
     * uses the parent colour, even though its text reads offline.
     */
    @Override
    public int getDevDescColor(Context ctx,DevInfo dev)
    {
        CommDetector rfInfo=getState(dev);
        if(rfInfo==null)
        {
            return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        }else {
            return super.getDevDescColor(ctx, dev);
        }
    }

    @Override
    public boolean setPower(DevInfo dev,boolean onoff)
    {
        return false;
    }

    /**
     * Always reports on, since the detector cannot be switched.
     */
    @Override
    public int getPowerStat(DevInfo dev)
    {
        return POWER_SWITCH_STAT_ON;
    }


    private CommDetector getState(DevInfo dev){
        CommDetector rs=null;
        Slave slave = (Slave)UserManager.getObjByHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        // rf device type 11: gas detector
        if(slave!=null &&slave.rfdev!=null && slave.rfdev.dev_priv_data!=null && slave.rfdev.dev_type== 11)
        {
            // The cast relies on the RF type check above; any other type returns null, which
            // callers treat as offline.
            rs=(CommDetector)slave.rfdev.dev_priv_data;
        }
        return rs;
    }
    @Override
    public Class<?> getHistoryActivity()
    {
        return SensorTab.class;
    }
    @Override
    public boolean hasPushAlarm() {
        return true;
    }
}

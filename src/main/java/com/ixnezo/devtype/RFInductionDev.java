/*
 * Shows one RF body induction sensor in the device list. Its control page opens through UIHelper,
 * and its history opens in InductionTabActivity. getDoorMagnetState finds the slave by handle and
 * returns its HmBodyInfo only for the matching RF type. The description and colour come from that
 * info, and missing info is treated as offline. Power cannot be set.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.induction.InductionTabActivity;

import java.util.ArrayList;

public class RFInductionDev extends RFSlaveDev
{
    public RFInductionDev(int []type,ArrayList<String> userNamePrefixList)
    {
        super(type,userNamePrefixList);
    }
    protected RFInductionDev(int []type,int [][]ver,ArrayList<String> userNamePrefixList)
    {
        super(type,ver,userNamePrefixList);
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_rf_induction;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_induction;
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_rf_induction_gate;
    }


    @Override
    public void gotoControlPage(BaseActivity curActivity,Bundle b)
    {
        UIHelper.showInductionControlPage(curActivity,b);
    }

    @Override
    public int getCategoryColor(Context ctx)
    {
        return ctx.getResources().getColor(R.color.main_color);
    }

    @Override
    public boolean isSupportSetPower()
    {
        return false;
    }

    /**
     * A parent description wins; with sensor data the text follows is_guard, showing guard open
     * when set and guard closed when clear, and without data it reads offline.
     */
    @Override
    public String getDevDescText(Context ctx,DevInfo dev)
    {
        String desc=super.getDevDescText(ctx,dev);
        if(desc==null)
        {
            HmBodyInfo rfInfo=getDoorMagnetState(dev);
            if(rfInfo!=null)
            {
                StringBuffer sb=new StringBuffer();
                if(rfInfo.is_guard)
                {
                    sb.append(ctx.getString(R.string.guard_open));
                }else {
                    sb.append(ctx.getString(R.string.guard_close));
                }
                desc=sb.toString();
            }else {
                desc=ctx.getString(R.string.sys_dev_state_offline);
            }
        }
        return desc;
    }

    /**
     * The warning colour is used exactly when getDoorMagnetState gives null, matching the offline
     * text above.
     */
    @Override
    public int getDevDescColor(Context ctx,DevInfo dev)
    {
        HmBodyInfo rfInfo=getDoorMagnetState(dev);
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
     * Always reports on, since the sensor cannot be switched.
     */
    @Override
    public int getPowerStat(DevInfo dev)
    {
        return POWER_SWITCH_STAT_ON;
    }

    private HmBodyInfo getDoorMagnetState(DevInfo dev){
        HmBodyInfo rs=null;
        Slave slave = (Slave)UserManager.getObjByHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        // rf device type 7: body induction sensor
        if(slave!=null &&slave.rfdev!=null && slave.rfdev.dev_priv_data!=null && slave.rfdev.dev_type== 7)
        {
            // The cast depends on the RF type check; other types return null.
            rs=(HmBodyInfo)slave.rfdev.dev_priv_data;
        }
        return rs;
    }


    @Override
    public Class<?> getHistoryActivity()
    {
        return InductionTabActivity.class;
    }
    @Override
    public boolean hasPushAlarm() {
        return true;
    }
}

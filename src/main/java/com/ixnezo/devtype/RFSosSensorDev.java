/*
 * Models an RF SOS sensor for the device list with the same flow as the other detector sensors.
 * getState looks up the Slave for the DevInfo handle through UserManager and hands back its
 * CommDetector only when dev_type is 21. getDevDescText and getDevDescColor derive the status text
 * and colour from that result after deferring to the superclass. Power control is disabled, and
 * both the control and history pages go to SensorTab.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

public class RFSosSensorDev extends RFSlaveDev
{
    
    public RFSosSensorDev(int[] devLogicTypes , ArrayList<String> bindType)
    {
        super(devLogicTypes, bindType);
    }
    
    public RFSosSensorDev(int[] devLogicTypes, int[][] devIpInfos, ArrayList<String> bindType)
    {
        super(devLogicTypes, devIpInfos,bindType);
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.main_color);
    }
    
    @Override
    public boolean setPower(DevInfo dev, boolean power)
    {
        // Power switching is not offered, so false is returned for every call and getPowerStat
        // always answers on.
        return false;
    }

    @Override
    public int getPowerStat(DevInfo devInfo)
    {
        return POWER_SWITCH_STAT_ON;
    }


    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_sos_sensor;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.rf_smart_sos_sensor;
    }
    
    @Override
    public void gotoControlPage(BaseActivity a, Bundle bundle)
    {
        // The extra is_show_history is false here, and only the handle from the bundle is
        // forwarded, defaulting to 0 when absent.
        Intent intent = new Intent(a, SensorTab.class);
        intent.putExtra("is_show_history", false);
        intent.putExtra("handle", bundle.getInt("handle"));
        a.startActivity(intent);
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_sossensor;
    }

    @Override
    public String getDevDescText(Context context,DevInfo dev)
    {
        // Superclass text wins when present; only a null result falls through to the detector
        // state.
        String devDesc = super.getDevDescText(context, dev);
        
        if (null == devDesc)
        {
            CommDetector rfInfo = getState(dev);
            
            // Both the detector and its stat must exist for an online or paused text; otherwise
            // the offline string is used.
            if (null != rfInfo && null != rfInfo.stat)
            {
                StringBuffer buffer = new StringBuffer();
                // If is_pause_alarm is true the pause string is shown; otherwise the sensor is
                // reported online.
                if (rfInfo.stat.is_pause_alarm) {
                    buffer.append(context.getString(R.string.guard_desp_pause));
                }
                else
                {
                    buffer.append(context.getString(R.string.sys_dev_state_online));
                }
                devDesc = buffer.toString();
            }
            else
                devDesc = context.getString(R.string.sys_dev_state_offline);
        }
        return devDesc;
    }
    
    @Override
    public int getDevDescColor(Context context, DevInfo dev)
    {
        // Only a null detector triggers the warning colour, so a null stat shows offline text in
        // the superclass colour.
        CommDetector rfInfo = getState(dev);
        
        if (null == rfInfo)
        {
                return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        else
            return super.getDevDescColor(context, dev);
    }

    private CommDetector getState(DevInfo dev)
    {
        CommDetector rfInfo = null;
        // The handle is resolved in the user mode given by Config's phone-user flag, and a
        // non-Slave result would make the cast throw.
        Slave obj = (Slave) UserManager.getObjByHandle(
                dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (null != obj && null != obj.rfdev && null != obj.rfdev.dev_priv_data)
        {
            // Type 21 is the only value accepted; the private data is then cast to CommDetector,
            // and anything else returns null.
            if (obj.rfdev.dev_type == 21)
            {
                rfInfo = (CommDetector)obj.rfdev.dev_priv_data;
            }
        }
        return rfInfo;
    }

    /**
     * This is the same activity as the control page, which opens it with is_show_history false.
     */
    @Override
    public Class<?> getHistoryActivity()
    {
        return SensorTab.class;
    }

    @Override
    public boolean hasPushAlarm()
    {
        return true;
    }
}

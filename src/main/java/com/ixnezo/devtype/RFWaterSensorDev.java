/*
 * Describes an RF water sensor for the device list: icons, title, colour, disabled power control
 * and a status line. getState finds the Slave for the DevInfo handle through UserManager and
 * returns its CommDetector only when dev_type is 12. The text and colour methods build on that
 * result once the superclass has returned null text. The control page opens through UIHelper,
 * while history uses WaterSensorTab.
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
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.util.ArrayList;

public class RFWaterSensorDev extends RFSlaveDev
{
    
    public RFWaterSensorDev(int[] devLogicTypes , ArrayList<String> bindType)
    {
        super(devLogicTypes, bindType);
    }
    
    public RFWaterSensorDev(int[] devLogicTypes, int[][] devIpInfos, ArrayList<String> bindType)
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
        // Power requests always fail with false, and getPowerStat reports a constant on state.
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
        return R.drawable.img_rf_water_sensor;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.rf_smart_water_sensor;
    }
    
    @Override
    public void gotoControlPage(BaseActivity a, Bundle bundle)
    {
        // Only the handle is passed on, with false as the third argument; a missing handle becomes
        // 0.
        UIHelper.showRFWaterSensorPage(a, bundle.getInt("handle"), false);
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_watersensor;
    }

    @Override
    public String getDevDescText(Context context,DevInfo dev)
    {
        // A non-null superclass string is returned unchanged; the sensor state is read only when
        // it is null.
        String devDesc = super.getDevDescText(context, dev);
        
        if (null == devDesc)
        {
            CommDetector rfInfo = getState(dev);
            
            // Online or pause text requires both the detector and its stat; if either is null the
            // text is offline.
            if (null != rfInfo && null != rfInfo.stat)
            {
                StringBuffer buffer = new StringBuffer();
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
        // The warning colour is chosen only for a null detector; a detector without stat keeps the
        // superclass colour.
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
        Slave obj = (Slave) UserManager.getObjByHandle(
                dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (null != obj && null != obj.rfdev && null != obj.rfdev.dev_priv_data)
        {
            // Other dev_type values return null, which the callers show as offline; type 12 is
            // assumed to carry a CommDetector.
            if (obj.rfdev.dev_type == 12)
            {
                rfInfo = (CommDetector)obj.rfdev.dev_priv_data;
            }
        }
        return rfInfo;
    }

    @Override
    public Class<?> getHistoryActivity()
    {
        // History uses WaterSensorTab, a different route from the control page opened through
        // UIHelper.
        return WaterSensorTab.class;
    }
    
    
    
    @Override
    public boolean hasPushAlarm()
    {
        return true;
    }
}

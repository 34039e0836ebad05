/*
 * Presents an RF door lock in the device list and builds its status text from the lock state.
 * getDoorLockState takes the Slave resolved from the DevInfo handle and returns the stat of its
 * RFDoorLockInfo, but only for dev_type 5. getDevDescText combines the guard and door states into
 * one line. While doing so it may post a single alert message to CLib.handler when the lock's
 * battary value is 103 and both alert flags allow it. Power cannot be switched, the control page
 * opens through UIHelper, and history uses YtLockTabActivity.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.youtai.YtLockHistoryLocalUtil;
import com.galmevo.rf.lock.youtai.YtLockTabActivity;

import java.util.ArrayList;

public class RFYTDoorLockDev extends RFSlaveDev
{

    public RFYTDoorLockDev(int[] devLogicTypes, ArrayList<String> bindType)
    {
        super(devLogicTypes, bindType);
    }
    
    public RFYTDoorLockDev(int[] devLogicTypes, int[][] devIpInfos, ArrayList<String> bindType)
    {
        super(devLogicTypes, devIpInfos, bindType);
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_yt_lock;
    }
    
    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_gate_lock;
    }

    @Override
    public void gotoControlPage(BaseActivity a, Bundle bundle)
    {
        UIHelper.showYtlockControlPage(a, bundle);
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.main_color);
    }

    

    @Override
    public String getDevDescText(Context context,DevInfo dev)
    {
        // Superclass text takes precedence; the lock state is read only when it returns null.
        String devDescText = super.getDevDescText(context, dev);
        if (null == devDescText)
        {
            RFDoorLockState rfInfo;
            Slave obj = (Slave) UserManager.getObjByHandle(dev.handle,
                            Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
            
            rfInfo = getDoorLockState(obj);
                
            if (null != rfInfo)
            {
                StringBuffer buffer = new StringBuffer();
                // The text reads guard state first, then four spaces, then door state; for example
                // is_guard true and is_door_open false give guard_open, four spaces,
                // gatelock_close_state.
                if (rfInfo.is_guard)
                    buffer.append(context.getString(R.string.guard_open));
                else
                    buffer.append(context.getString(R.string.guard_close));
                
                if (rfInfo.is_door_open)
                    buffer.append("    ").append(context.getString(R.string.gatelock_open_state));
                else
                    buffer.append("    ").append(context.getString(R.string.gatelock_close_state));
                
                // A new helper is built from the given context on every call that reaches a known
                // lock state.
                YtLockHistoryLocalUtil mYtLockHistoryLocalUtil = new YtLockHistoryLocalUtil(context);
                // The conditions short-circuit in order, so the local alert setting is read only
                // when UserManager's per-serial flag is true, and battary is compared only after
                // both pass.
                if(UserManager.sharedUserManager().getDevIsShowAlert(dev.sn) && mYtLockHistoryLocalUtil.getDoorAlert(dev.sn) && rfInfo.battary == 103){
                    // 通知一次提醒事件 1275
                    UserManager.sharedUserManager().setDevIsShowAlert(dev.sn);
                    // The event code and object handle travel in the message's data bundle;
                    // Message.getData creates that bundle when none exists, and setData stores it
                    // back.
                    Message msg=new Message();
                    Bundle b=msg.getData(); 
                    b.putInt("event", 1275); 
                    b.putInt("obj_handle", dev.handle);
                    msg.setData(b); 
                    // This runs inside a text getter, so the alert is posted whenever the list
                    // refreshes while the conditions still hold.
                    CLib.handler.sendMessage(msg);   
                }
                devDescText =  buffer.toString();
            }
            else
                devDescText = context.getString(R.string.sys_dev_state_offline);
        }
        return devDescText;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean power)
    {
        // The lock has no power switch in this class; false is returned for every request and
        // getPowerStat reports on.
        return false;
    }

    @Override
    public int getPowerStat(DevInfo devInfo)
    {
        return POWER_SWITCH_STAT_ON;
    }
    
    /**
     *  获取门锁的属性信息
     *  @param obj
     *  @return
     */
    private RFDoorLockState getDoorLockState(Slave obj) 
    {
        RFDoorLockState rfInfo = null;
        if (null != obj && null != obj.rfdev && null != obj.rfdev.dev_priv_data)
        {
            // Only dev_type 5 is read, and its private data is cast to RFDoorLockInfo; any other
            // type, or a null stat, yields null and the offline text.
            if (obj.rfdev.dev_type == 5)
            {
                RFDoorLockInfo info = (RFDoorLockInfo) obj.rfdev.dev_priv_data;
                if (null != info && null != info.stat)
                    rfInfo = info.stat;

            }
        }
        return rfInfo;
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_door;
    }

    @Override
    public Class<?> getHistoryActivity()
    {
        return YtLockTabActivity.class;
    }

    @Override
    public boolean hasPushAlarm()
    {
        return true;
    }
}

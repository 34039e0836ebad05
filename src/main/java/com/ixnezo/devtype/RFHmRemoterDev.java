/*
 * Shows one RF scene control panel in the device list and handles its report-loss flag. getDevInfo
 * finds the slave by handle through UserManager and returns its private data as a ScenePanel. The
 * description, its colour and the extra slide action all come from that panel. The loss flag is
 * read through getLossFlag and written through ScenePanel.setLoss.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.scenecontrol.SceneTab;

import java.util.ArrayList;
import java.util.BitSet;

public class RFHmRemoterDev extends RFSlaveDev
{
    public RFHmRemoterDev(int []type,ArrayList<String> userNamePrefixList)
    {
        super(type,userNamePrefixList);
    }

    public RFHmRemoterDev(int []type,int [][]ver,ArrayList<String> userNamePrefixList)
    {
        super(type,ver,userNamePrefixList);
    }


    @Override
    public int getCategoryColor(Context ctx)
    {
        return ctx.getResources().getColor(R.color.main_color);
    }
    @Override
    public boolean setPower(DevInfo dev,boolean onoff)
    {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev)
    {
        return POWER_SWITCH_STAT_ON;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_scene_ctrl;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.rf_smart_scene_control;
    }

    /**
     * Requires a bundle carrying "handle"; Bundle.getInt returns 0 when the key is absent. History
     * display is switched off for this page.
     */
    @Override
    public void gotoControlPage(BaseActivity curActivity,Bundle b)
    {
        Intent intent=new Intent(curActivity, SceneTab.class);
        intent.putExtra("is_show_history",false);
        intent.putExtra("handle",b.getInt("handle"));
        curActivity.startActivity(intent);
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_scenectrl;
    }

    /**
     * A parent description wins; next a reported-loss panel shows the loss text even when online,
     * and only then does the online flag pick online or offline.
     */
    @Override
    public String getDevDescText(Context ctx,DevInfo dev)
    {
        String desc=super.getDevDescText(ctx,dev);
        if(desc==null)
        {
            ScenePanel rfInfo=getDevInfo(dev);
            if(rfInfo!=null && rfInfo.is_loss)
            {
               desc=ctx.getString(R.string.common_report_loss);
            }else if(dev.is_online){
                desc=ctx.getString(R.string.sys_dev_state_online);
            }else {
                desc=ctx.getString(R.string.sys_dev_state_offline);
            }
        }
        return desc;
    }

    @Override
    public int getDevDescColor(Context ctx,DevInfo dev)
    {
        ScenePanel rfInfo=getDevInfo(dev);
        if(rfInfo!=null && rfInfo.is_loss)
        {
            return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        }else {
            return super.getDevDescColor(ctx, dev);
        }
    }

    /**
     * The report-loss action is added only when the entry is online, bound online and has panel
     * data, on top of the parent's actions.
     */
    @Override
    public BitSet getSlideActions(DevInfo devInfo)//用户控制滑动列表时，右侧滑动后可供选择的操作选项
    {
        BitSet actions = super.getSlideActions(devInfo);
        if(devInfo.is_online==true && devInfo.obj_status==Obj.BMS_BIND_ONLINE)
        {
            ScenePanel rfInfo = getDevInfo(devInfo);
            if(rfInfo!=null) {
                actions.set(SLIDE_ACTION_REPORT_LOSS);
            }
        }
        return actions;
    }
    /**
     * The private data is cast to ScenePanel without a type check; a missing slave, RF record or
     * data gives null.
     */
    private ScenePanel getDevInfo(DevInfo dev)
    {
        ScenePanel rs=null;
        Slave slave = (Slave)UserManager.getObjByHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if(slave!=null &&slave.rfdev!=null && slave.rfdev.dev_priv_data!=null)
        {
            rs=(ScenePanel) slave.rfdev.dev_priv_data;
        }
        return rs;
    }
    @Override
    public Class<?> getHistoryActivity()
    {
        return SceneTab.class;
    }
    @Override
    public boolean hasPushAlarm() {
        return true;
    }
    @Override
    public int getLossFlag(DevInfo dev) {

        //获取设备是否挂失信息
        ScenePanel mScenePanel = getDevInfo(dev);
        // Returns 0 when the panel is marked lost, 1 when it is not, and 2 when there is no panel
        // data.
        return mScenePanel != null ? (mScenePanel.is_loss ? 0 : 1) : 2;
    }
    @Override
    public boolean setLossFlag(DevInfo dev, boolean isLoss) {

        //设置设备是否挂失信息
        int ret;
        // isLoss false sends 1 and isLoss true sends 0 to ScenePanel.setLoss; the result is true
        // only when the call returns 0.
        if (!isLoss) {
            ret = ScenePanel.setLoss(dev.handle, 1);
            Log.Activity.d("挂失   ret = " + ret);
        } else {
            ret = ScenePanel.setLoss(dev.handle, 0);
            Log.Activity.d("解挂失   ret = " + ret);
        }
        return ret == 0 ? true : false;
    }
}

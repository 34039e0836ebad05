/*
 * Sets up an RF device's list entry with fixed icons, title and colour and no power control. Its
 * status text is online whenever the superclass returns null, with no state lookup. The control
 * page receives the caller's full bundle. Timer editing uses CommTimerEditActivity, with
 * CommTimerExtRfwk as the timer type.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtRfwk;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerEditActivity;
import com.galmevo.rf.freedompaster.RFWuKongTabActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFWuKongDev extends RFSlaveDev
{
    
    public RFWuKongDev(int[] devLogicTypes , ArrayList<String> bindType)
    {
        super(devLogicTypes, bindType);
    }
    public RFWuKongDev(int[] devLogicTypes, int[][] devIpInfos, ArrayList<String> bindType)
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
        // No power switching here: each call returns false, and getPowerStat always reports on.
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
        return R.drawable.rf_wukong_list_ic;
    }

    @Override
    public void gotoControlPage(BaseActivity a, Bundle bundle)
    {
        Intent intent = new Intent(a, RFWuKongTabActivity.class);
        // The whole incoming bundle is forwarded to the tab activity, not just the handle.
        intent.putExtras(bundle);
        a.startActivity(intent);
    }

    @Override
    public BitSet getSlideActions(DevInfo mDevInfo)
    {
        BitSet actions = super.getSlideActions(mDevInfo);
        if (mDevInfo.is_online)
        {
            int objStatus = mDevInfo.obj_status;
        }
        return actions;
    }

    @Override
    public String getDevDescText(Context context,
            DevInfo dev)
    {
        // This class never reports offline itself; any null from the superclass becomes the online
        // string.
        String devDescText = super.getDevDescText(context, dev);
        if (null == devDescText)
        {
            devDescText = context.getString(R.string.sys_dev_state_online);
        }
        return devDescText;
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.rf_wukong_gw_ic;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.rf_wukong_name;
    }

    @Override
    public Class<?> getTimerEditPageClass()
    {
        return CommTimerEditActivity.class;
    }
    
    @Override
    public CommTimer getCommTimer(int timerType)
    {
        // Each call builds a fresh CommTimerExtRfwk for the given timer type, so callers do not
        // share a timer instance.
        return new CommTimerExtRfwk(timerType);
    }
}

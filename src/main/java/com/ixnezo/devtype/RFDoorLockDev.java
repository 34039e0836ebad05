/*
 * Describes a door lock slave. Its list text starts from the base class description. Only when
 * that is null does it build guard, door and lock parts from getDoorLockState. That method finds
 * the Slave by handle and unwraps its RF private data. Power cannot be set and is reported as on,
 * while a control page, a history activity and push alarms are provided.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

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
import com.galmevo.rf.lock.DoorLockTabActivity;

import java.util.ArrayList;

public class RFDoorLockDev extends RFSlaveDev {

    public RFDoorLockDev(int[] extype, ArrayList<String> keys)
    {
        super(extype,keys);
    }

    public RFDoorLockDev(int[] extype, int[][]typeslist, ArrayList<String> keys)
    {
        super(extype,typeslist,keys);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_bolt;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_gate_lock;
    }

    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle bundle) {
        UIHelper.showGatelockControlPage(curActivity, bundle);
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return   context.getResources().getColor(R.color.main_color);
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo)
    {
        // A non-null base text is kept as is. Only a null base result is replaced by the lock
        // state or the offline text.
        String str= super.getDevDescText(context,devInfo);
        if (str == null)
        {
            RFDoorLockState stat= getDoorLockState(devInfo);
            if (stat !=null)
            {
                // Builds three parts separated by four spaces. For example, guarded, door closed
                // and lock open gives guard_open + "    " + gatelock_close_state + "    " +
                // lock_open.
                StringBuffer sb= new StringBuffer();
                if (stat.is_guard)
                    sb.append(context.getString(R.string.guard_open));
                else
                    sb.append(context.getString(R.string.guard_close));
                if (stat.is_door_open)
                    sb.append("    ").append(context.getString(R.string.gatelock_open_state));
                else
                    sb.append("    ").append(context.getString(R.string.gatelock_close_state));
                // The third part follows is_look_open, separate from is_door_open above, so the
                // two parts can differ.
                if (stat.is_look_open)
                    sb.append("    ").append(context.getString(R.string.lock_open));
                else
                    sb.append("    ").append(context.getString(R.string.lock_close));
                str=sb.toString();
            }
            else
                str= context.getString(R.string.sys_dev_state_offline);
        }
        return str;
    }

    @Override
    public boolean setPower(DevInfo devInfo, boolean bOn)
    {
        return false;
    }

    // dev_type 2: door lock
    private RFDoorLockState getDoorLockState(DevInfo devInfo)
    {
        // Looks the object up by handle under the user mode read from Config. The cast throws
        // ClassCastException if the handle maps to an object that is not a Slave.
        Slave mySlave = (Slave) UserManager.getObjByHandle(devInfo.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        // The && checks run left to right, so each field is known to be non-null before the next
        // is read. dev_type is also checked before dev_priv_data is cast to RFDoorLockInfo.
        if (mySlave!=null && mySlave.rfdev!=null && mySlave.rfdev.dev_priv_data!= null && mySlave.rfdev.dev_type == 2 ) {
            RFDoorLockInfo rfdata=(RFDoorLockInfo)mySlave.rfdev.dev_priv_data;
            // The private data can be present while stat is null; null is returned then.
            if (rfdata != null && rfdata.stat != null)
                return rfdata.stat;
        }
        return null;
    }
    @Override
    public int getPowerStat(DevInfo devInfo) {
        // Reported as on for every device, so no power state is taken from devInfo.
        return POWER_SWITCH_STAT_ON;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_door;
    }

    @Override
    public Class<?>getHistoryActivity()
    {
        // The activity returned here serves as this type's history page.
        return DoorLockTabActivity.class;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }
}

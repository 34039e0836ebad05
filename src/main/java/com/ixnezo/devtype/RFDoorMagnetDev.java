/*
 * Describes a door magnet sensor slave. Its list text uses the base description when that is
 * non-null. Otherwise it shows guard and door parts from getDoorMagnetState, or a logging-in text
 * when no state is found. The text color is green only when the device is logged in, online and
 * bind-online, and its magnet state is present. Power cannot be set: support is reported as false,
 * setPower refuses and power reads as on.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.MagneticTabActivity;

import java.util.ArrayList;

public class RFDoorMagnetDev extends RFSlaveDev {

    public RFDoorMagnetDev(int[] extype, ArrayList<String> keys)
    {
        super(extype, keys);
    }

    public RFDoorMagnetDev(int[] extype, int[][]typeslist, ArrayList<String> keys)
    {
        super(extype, typeslist, keys);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_magnet;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_door_magnet;
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle b)
    {
        // The bundle is passed through unchanged to the magnetic control page.
        UIHelper.showMagneticControlPage(curActivity, b);
    }

    @Override
    public boolean isSupportSetPower()
    {
        return false;
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo)
    {
        // A non-null base text wins; the magnet state is only read when the base returns null.
        String str= super.getDevDescText(context,devInfo);
        if (str == null)
        {
            RFDoorMagnetState stat= getDoorMagnetState(devInfo);
            if (stat !=null)
            {
                // Two parts separated by four spaces. For example, guard off and door open gives
                // is_guard_close + "    " + gatelock_open_state.
                StringBuffer sb= new StringBuffer();
                if (stat.is_guard)
                    sb.append(context.getString(R.string.is_guard_open));
                else
                    sb.append(context.getString(R.string.is_guard_close));
                if (stat.is_door_open)
                    sb.append("    ").append(context.getString(R.string.gatelock_open_state));
                else
                    sb.append("    ").append(context.getString(R.string.gatelock_close_state));
                str=sb.toString();
            }
            else
            {
                // A missing state is shown as logging in here, whereas the door lock type shows
                // offline in the same case.
                str= context.getString(R.string.sys_dev_state_logining);
            }
        }
        return str;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo devInfo)
    {
        // The network check comes first, so a disabled network gives the warn color regardless of
        // the device flags.
        if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED)
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        // Also needs the magnet state. A device that is online and bound but whose slave data has
        // not arrived gets the warn color, not green.
        if (devInfo.is_login && devInfo.is_online && devInfo.obj_status == Obj.BMS_BIND_ONLINE && getDoorMagnetState(devInfo) != null)
            return context.getResources().getColor(R.color.green);
        else
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
    }

    @Override
    public boolean setPower(DevInfo devInfo, boolean bOn) {
        return false;
    }

    // slave types that carry door magnet data: 3, 6, 18
    private RFDoorMagnetState getDoorMagnetState(DevInfo devInfo)
    {
        // Looks the slave up by handle under the user mode from Config. The cast throws
        // ClassCastException if the handle maps to a non-Slave object.
        Slave mySlave = (Slave) UserManager.getObjByHandle(devInfo.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        // All three types are cast to RFDoorMagnetInfo, so each must carry that data class in
        // dev_priv_data. Any other type returns null.
        if (mySlave!=null && mySlave.rfdev!=null && mySlave.rfdev.dev_priv_data!= null && (mySlave.rfdev.dev_type == 3 || mySlave.rfdev.dev_type == 6 || mySlave.rfdev.dev_type == 18) ) {
            RFDoorMagnetInfo rfdata=(RFDoorMagnetInfo)mySlave.rfdev.dev_priv_data;
            // Data with a null stat also yields null, which the text and color methods treat as no
            // state.
            if (rfdata != null && rfdata.stat != null)
                return rfdata.stat;
        }
        return null;
    }

    @Override
    public int getPowerStat(DevInfo devInfo) {
        // Reported as on for every device.
        return POWER_SWITCH_STAT_ON;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_magnet;
    }

    @Override
    public Class<?>getHistoryActivity()
    {
        // The activity returned here serves as this type's history page.
        return MagneticTabActivity.class;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

}

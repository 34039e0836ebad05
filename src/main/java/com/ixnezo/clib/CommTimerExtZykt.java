/*
 * Holds a thermostat timer's mode and temperature bytes and turns them into localized mode and
 * temperature text. Unlike the other timer classes here, it does not extend CommTimer.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class CommTimerExtZykt {
	public byte  mode;
	public byte  tmp;

    public CommTimerExtZykt(){

    }


    public CommTimerExtZykt( CommTimerExtZykt ctez ) {
        mode = ctez.mode;
        tmp = ctez.tmp;
    }

    public String getModeName(Context ctx){
        return ctx.getString(getStringIdByMode(mode));
    }

    public String getTempStr(Context ctx){
        StringBuffer sb = new StringBuffer();
        sb.append(MyUtils.getDisplayTemp(ctx, tmp));
        sb.append(MyUtils.getTempUintString(ctx));
        return sb.toString();
    }

    /**
     * Mode 0 and any value outside 1 to 4 keep the default set before the switch, which is the
     * same label that mode 3 gets.
     */
    public static int getStringIdByMode(byte mode){
        int res = R.string.thermost_btn_water_hot;
        switch (mode) {
            case 0x01:
                res = R.string.thermost_panel_cold;
                break;
            case 0x02:
                res = R.string.thermost_btn_fan_hot;
                break;
            case 0x03:
                res = R.string.thermost_btn_water_hot;
                break;
            case 0x04:
                res = R.string.thermost_btn_hot;
                break;
        }

        return res;
    }
}

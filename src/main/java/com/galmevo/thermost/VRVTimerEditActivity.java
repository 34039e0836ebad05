/*
 * Fills in the shared timer editor for this thermostat. Each timer carries a CommTimerExtZykt that
 * holds a mode (1 to 4) and a temperature (5 to 35), and the one being edited is kept in
 * advanceTimer. That field is set from an existing timer by setTimerExtra or created fresh by
 * buildTimerExtra. The mode and temperature accessors read and write it, so one of those two
 * methods must run first.
 */
package com.galmevo.thermost;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZykt;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseCommTimerEditActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VRVTimerEditActivity extends BaseCommTimerEditActivity {

    private CommTimerExtZykt advanceTimer;

    @Override
    protected void setTimerExtra(Object extraObj) {
        // Extras of any other type are ignored, and advanceTimer keeps its previous value.
        if (extraObj instanceof CommTimerExtZykt) {
            advanceTimer = (CommTimerExtZykt) extraObj;
        }
    }

    @Override
    protected Object buildTimerExtra(DevInfo dev) {
        advanceTimer = new CommTimerExtZykt();
        advanceTimer.mode = 1;
        return advanceTimer;
    }

    @Override
    protected CommTimer buildNewTimer(int idx, int timerLimit, byte isQuickTimer) {
        CommTimer commTimer = new CommTimer();
        // This also replaces advanceTimer, so the editor then works on the new timer's extra with
        // mode 1.
        commTimer.extInfo = buildTimerExtra(null);

        Calendar c = Calendar.getInstance(Locale.getDefault());
        // A quick timer (type 2) starts one hour from now with zero duration, and its enable flag
        // is left as CommTimer builds it; at 23:30 it gets 0:30 because Calendar wraps the day.
        // Other timers start now, enabled, for 60 minutes.
        if (isQuickTimer == 2) {
            commTimer.duration = 0;
            Date d = c.getTime();
            d.setTime(d.getTime() + 60 * 60 * 1000);
            c.setTime(d);
            commTimer.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
            commTimer.min = (byte) c.get(Calendar.MINUTE);
        } else {
            commTimer.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
            commTimer.min = (byte) c.get(Calendar.MINUTE);
            commTimer.enable = true;
            commTimer.duration = 60;
        }

        return commTimer;
    }

    @Override
    protected void initModeValues(ArrayList<String> modeStr, ArrayList<Byte> modeByte) {
        modeStr.add(getString(R.string.thermost_panel_cold));
        modeStr.add(getString(R.string.thermost_btn_water_hot));
        modeStr.add(getString(R.string.thermost_btn_fan_hot));
        modeStr.add(getString(R.string.thermost_btn_hot));
        modeByte.add((byte) 1);
        modeByte.add((byte) 3);
        modeByte.add((byte) 2);
        modeByte.add((byte) 4);
    }

    @Override
    protected void setTimerMode(byte mode) {
        advanceTimer.mode = mode;
    }

    @Override
    protected byte getTimerMode() {
        // A mode outside 1..4 is rewritten to 1 in the extra before it is returned.
        return advanceTimer.mode < 1 || advanceTimer.mode > 4 ? advanceTimer.mode = 1
                : advanceTimer.mode;
    }

    @Override
    protected int getMinTempVal() {
        return 5;
    }

    @Override
    protected int getMaxTempVal() {
        return 35;
    }

    @Override
    protected int getCurTempVal() {
        // A temperature outside 5..35 is rewritten to 5 in the extra before it is returned; for
        // example, 0 becomes 5.
        return advanceTimer.tmp < getMinTempVal() || advanceTimer.tmp > getMaxTempVal() ? (advanceTimer.tmp = (byte) getMinTempVal())
                : advanceTimer.tmp;
    }

    @Override
    protected void setCurTempVal(int val) {
        advanceTimer.tmp = (byte) val;
    }
}

/*
 * Tracks a countdown by recording the local time whenever the remaining time is set and
 * subtracting the elapsed time on each read.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.TimeUtils;

public class ShortcutPower {
    public boolean enable;
    public boolean onoff;
    public int remain_time;
    public int time;


    public void setRemainTime(int remain) {
        this.time = TimeUtils.getLocalTime();
        this.remain_time = remain;
    }

    public int getRemainTime() {
        // Example: set 60 at time 1000; a read at 1025 gives 35, and a read at 1100 gives -40,
        // which is clamped to 0.
        int ret = this.remain_time + this.time - TimeUtils.getLocalTime();
        if (ret < 0) {
            ret = 0;
        }

        return ret;
    }
}

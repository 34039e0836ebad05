/*
 * Models a repeating on-period timer made of a start time, a duration in minutes and a week
 * bitmask, with helpers that derive the end time, format "HH:MM - HH:MM" text and detect conflicts
 * between two timers. checkConflict first compares timers on shared weekdays through
 * checkConflictSameDay. It then handles spill-over past midnight by shifting each week mask one
 * day forward and testing the after-midnight remainder against the other timer. check only
 * validates the duration, and del and modify return -1 here.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.TimerDaySelectActivity;

public class PeriodTimer extends DevTimer {
    public static final int CONFLICT_NONE = 0;
    public static final int CONFLICT_SAME = 1;
    public static final int CONFLICT_OVERLAP = 2;
    public static final int CONFLICT_SELFT = 3;//自身冲突,开启时间为0

    public int scene_id;//绑定的情景id
    public int ext_data_type;
    public int duration;//minutes
    
    public static final int PT_EXT_DT_QPCP = 1;
    public static final int PT_EXT_DT_808 = 2;
    public static final int PT_EXT_DT_101_OEM = 3;
    public static final int PT_EXT_DT_QP_POT = 4;
    public static final int PT_EXT_DT_QP_PBJ = 5;
    public static final int PT_EXT_DT_HX_YSH = 6;
    
    public PeriodTimer(){}
    public PeriodTimer(PeriodTimer clone){
        this.copyData(clone);
    }
    
    /**
     * Copies the inherited schedule fields plus duration; scene_id and ext_data_type keep the
     * target's own values.
     */
    public void copyData(PeriodTimer clone){
        this.id = clone.id;
        this.hour = clone.hour;
        this.minute = clone.minute;
        this.enable = clone.enable;
        this.onoff = clone.onoff;
        this.week = clone.week;
        this.duration = clone.duration;
    }
    
    public int getOffHour(){
        // The end time is derived only when onoff is set; otherwise the start time is returned.
        // Example: 23:50 with duration 30 gives (23 + 80/60) % 24 = 0 and 80 % 60 = 20, so 00:20.
        return onoff ? ((hour + (minute + duration)/60)%24) : hour; 
    }
    
    public int getOffMin(){
        return onoff ? ((minute + duration)%60) : minute; 
    }

    @Override
    public String getTimerDesc(Context ctx) {
        return String.format("%02d:%02d - %02d:%02d", this.hour, this.minute, getOffHour(), getOffMin());
    }
    
    public String getOnTimeDesc(){
        return String.format("%02d:%02d", this.hour, this.minute);
    }
    
    public String getOffTimeDesc(){
        return String.format("%02d:%02d", getOffHour(), getOffMin());
    }

    public String getPeriodEditOnDesc(Context ctx) {
        return "";
    }
    
    public String getPeriodEditOffDesc(Context ctx) {
        return "";
    }

    @Override
    public int del(int gw_handle) {
        return -1;
    }

    @Override
    public int modify(int gw_handle) {
        return -1;
    }
    
    /**
     * Works on minutes since midnight with closed intervals, so touching ends count as overlap.
     * Example: 08:00 for 60 gives [480,540] and 09:00 for 30 gives [540,570]; et1 540 lies in
     * [540,570], so the result is CONFLICT_OVERLAP.
     */
    private int checkConflictSameDay(PeriodTimer t){
        int st1 = hour*60 + minute;
        int et1 = st1 + duration;
        int st2 = t.hour*60 + t.minute;
        int et2 = st2 + t.duration;
        int ret = CONFLICT_NONE;
        // An identical start is CONFLICT_SAME only when the durations also match; a different
        // duration on the same start is CONFLICT_OVERLAP.
        if(hour == t.hour && minute == t.minute){
            if(duration == t.duration)
                ret = CONFLICT_SAME;
            else 
                ret = CONFLICT_OVERLAP;
        }else{
            if((st1>=st2 && st1<=et2) ||(et1>=st2 && et1<=et2) ||
                    (st1<=st2 && et1>=et2)){
                ret = CONFLICT_OVERLAP;
            }
        }
        return ret;
    }
    
    public boolean isCrossDay(){
        // Ending exactly at midnight counts as crossing; 23:00 for 60 gives 1440 and returns true.
        return (hour*60 + minute + duration >= 24*60);
    }
    
    //未跨天情形还好理解，跨天的情况要考虑两种情形
    public int checkConflict(PeriodTimer t){
        int ret = CONFLICT_NONE;
        int l1 = this.week;
        int l2 = t.week;
        boolean sameDay = (this.week & t.week) != 0 || (this.week == t.week && this.week==0);
        //本身的周时间有重是一种情况,本身的周时间都为0也是一种情况
        if(sameDay){
            ret = checkConflictSameDay(t);
            if(ret != CONFLICT_NONE)
                return ret;
        }
        
        //周时间左移一位得到次日，周六则回绕到周日
        if((l1 & TimerDaySelectActivity.satBit) != 0)
            l1 = (l1<<1) | 0x01;
        else 
            l1 = l1 << 1;
        // Tests whether t runs on a day after one of this timer's days, where this timer's
        // remainder past midnight could collide with it.
        if((l2 & l1) != 0){//t的周时间与本定时的跨天时间段有重即可能有冲突
            if(this.isCrossDay()){//本定时下跨天，则首先要得到跨天的定时
                PeriodTimer tmpTimer = new PeriodTimer();
                tmpTimer.hour = 0;
                tmpTimer.minute = 0;
                // The remainder is modelled as a timer from 00:00; for example 23:30 for 60 leaves
                // 30 minutes. A timer ending exactly at midnight leaves 0, which still collides
                // with anything starting at 00:00.
                tmpTimer.duration = hour*60 + minute + duration - 1440;
                ret = tmpTimer.checkConflictSameDay(t);
                // Any hit from the spill-over check is reported as CONFLICT_OVERLAP, even when the
                // intervals are identical.
                if(ret != CONFLICT_NONE)
                    return CONFLICT_OVERLAP;
            }
        }
        
        // Mirror of the check above, with t's spill-over tested against this timer's own days.
        if((t.week & TimerDaySelectActivity.satBit) != 0)
            l2 = (l2<<1) | 0x01;
        else 
            l2 = l2 << 1;
        if((this.week & l2) != 0){//本身的周时间与t的跨天时间段有重即可能有冲突
            if(t.isCrossDay()){//t定时下跨天，则首先要得到跨天的定时
                PeriodTimer tmpTimer = new PeriodTimer();
                tmpTimer.hour = 0;
                tmpTimer.minute = 0;
                tmpTimer.duration = t.hour*60 + t.minute + t.duration - 1440;
                ret = tmpTimer.checkConflictSameDay(this);
                if(ret != CONFLICT_NONE)
                    return CONFLICT_OVERLAP;
            }
        }
        // Every conflict returns earlier, so reaching this line means CONFLICT_NONE.
        return ret;
    }
    
    //返回 CONFLICT_NONE 表示无错误,  只有 CONFLICT_SELFT 表示时长为0错误
    public int check(){
        int ret = CONFLICT_NONE;
        if(this.duration == 0)
            ret = CONFLICT_SELFT;
        return ret;
    }

}

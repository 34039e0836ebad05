/*
 * Holds one RF gateway group (its id, type, name and member serials) with checks for whether the
 * group must be re-queried, is empty or is still logging in. It also derives copies for a given
 * gateway device: buildRealGroupInfo expands advanced lights to all their serials, and
 * buildDisplayGroupInfo keeps only the serials the device still knows. Both start from the copy
 * constructor, which shares the dev_sn array, and then assign a new array instead of writing into
 * it, so the source group stays unchanged.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class RFDevGroupInfo {

    public final static int RF_GPT_KNOWN = 0;//未知
 	public final static int RF_GPT_LAMP = 1;//灯
 	public final static int RF_GPT_DOOR = 2;//玄关门
 	public final static int RF_GPT_MAGNET = 3;//门磁
 	public final static int RF_GPT_SWITCH = 4;//遥控器
 	public final static int RF_GPT_DHX_SWITCH = RF_GPT_SWITCH;
 	public byte group_id;
 	public byte group_type;//RF_GPT_KNOWN/RF_GPT_LAMP/RF_GPT_DOOR...
 	//dev_sn[0]=0 表示组内存在登陆中
 	public byte dev_cnt;
 	public boolean query_dev;
 	public byte reserved;
 	public String name;
 	public long[] dev_sn;

 	/**
     * @return true 需调用{@link CLib#ClRFGroupQuery(int, int)}来刷新分组信息。
     * 客户端如果不想进入onQuery等待延迟的话，可以用{@link #isLogining()}来额外判断一下
 	 */
 	public boolean needToQuery(){
 	    // Trace: query_dev false always needs a query. With no serials, a query is needed only
 	    // while dev_cnt is non-zero. With serials present, a query is needed only when the first
 	    // serial is 0.
 	    return !query_dev
 	            || (null == dev_sn || 0 >= dev_sn.length ? /* dev_sn为空时 */
 	             0 != dev_cnt/*dev_cnt不为0就需要查询*/ : dev_sn[0] == 0/*登陆中*/);
 	}

    /** @return true 如果组内为空分组，反之false*/
    public boolean isEmptyGroup(){
        return null == dev_sn || 0 >= dev_sn.length || 0 == dev_cnt;
    }

    /** @return true 如果组内存在登陆中，反之false*/
    public boolean isLogining(){
        boolean isLogining = false;
        if(!isEmptyGroup()){
            // Only the first serial is inspected; a 0 there marks the group as logging in.
            isLogining = dev_sn[0] == 0;
        }
        return isLogining;
    }
 	/**
     * @return 构建真实分组信息拷贝（智能灯展开为其下所有sn），反之{@link #buildDisplayGroupInfo(DevInfo)}
     */
    public RFDevGroupInfo buildRealGroupInfo(@NonNull DevInfo dev){
         RFDevGroupInfo g = new RFDevGroupInfo(this);
         if(g.dev_sn != null && g.dev_sn.length != 0){
             List<Long> realSns = new ArrayList<>();
             for (long sn : g.dev_sn) {
                 // Serials the device no longer holds are dropped. Any object found must be a
                 // Slave for this cast to hold.
                 Slave tmpSlave = (Slave)dev.findObjBySn(sn);
                 if(null == tmpSlave){
                     continue;
                 }
                 RFLightState tmpLightState = RFLightState.getRFLightStateBySlave(tmpSlave);
                 // An advanced light stands for several lamps, so all of its advanceSns replace
                 // the single serial.
                 if(null != tmpLightState && tmpLightState.isAdvLight()){
                     realSns.addAll(tmpLightState.advanceSns);
                 }else{
                     realSns.add(sn);
                 }
             }
             // When nothing resolves, the copy keeps the original serial list and count unchanged.
             if(realSns.size() > 0){
                 long[] snArr = new long[realSns.size()];
                 for (int i = 0; i < realSns.size(); i++) {
                     snArr[i] = realSns.get(i);
                 }
                 // The byte cast wraps past 127; for example, 200 serials would store -56.
                 g.dev_cnt = (byte) realSns.size();
                 g.dev_sn = snArr;
             }

         }
         return g;
    }

    /**
     * @return 构建显示分组信息拷贝（只保留设备中存在的sn），反之{@link #buildRealGroupInfo(DevInfo)}
     */
    public RFDevGroupInfo buildDisplayGroupInfo(@NonNull DevInfo dev){
        RFDevGroupInfo g = new RFDevGroupInfo(this);
        if(g.dev_sn != null && g.dev_sn.length != 0
                && g.dev_sn[0] != 0/*登陆中不进循环*/){
            ArrayList<Long> ListSns = new ArrayList<>();
            for (long sn : g.dev_sn) {
                if(null != dev.findObjBySn(sn)){
                    ListSns.add(sn);
                }
            }
            int size =  ListSns.size();
            if(size > 0){
                long[] snArr = new long[size];
                for (int i = 0; i < size; i++) {
                    snArr[i] = ListSns.get(i);
                }
                // The counting loop leaves dev_cnt equal to size, with the same byte wrap as in
                // buildRealGroupInfo.
                g.dev_cnt = 0;
                for (long id : snArr) {
                    ++g.dev_cnt;
                }
                g.dev_sn = snArr;
            }else {
                // When no serial survives, the copy becomes an empty group, which isEmptyGroup
                // then reports.
                g.dev_cnt = 0;
                g.dev_sn = null;
            }
        }
        return g;
    }

    public RFDevGroupInfo(){}

    public RFDevGroupInfo(RFDevGroupInfo inst) {
        this.group_id = inst.group_id;
        this.group_type = inst.group_type;
        this.dev_cnt = inst.dev_cnt;
        this.query_dev = inst.query_dev;
        this.reserved = inst.reserved;
        this.name = inst.name;
        // The array reference is shared with the source, not copied.
        this.dev_sn = inst.dev_sn;
    }

}

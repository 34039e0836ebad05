/*
 * Holds RF gateway state (groups, channel, upgrade status and remote-control entries), plus static
 * helpers that read it from a DevInfo's com_udp_info.device_info and act on the gateway's slaves.
 * filterGwSlaves collapses slaves whose isBigLight results are equal into one representative and
 * records the members' serials and handles on it. Rename and delete then use those recorded
 * handles, so one action reaches every lamp in the set. buildGroupUserInfo and
 * buildRmtCtrlUserInfo wrap each group or valid remote entry in a derived DevInfo inside a
 * UserInfo for listing, and native work goes through CLib.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.LocalSlaveInfoUtils;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RFDevGwInfo {
 	public byte commpat;
 	public RFDevGroupInfo[] groupInfos;
 	public byte channel;
    public boolean is_upgrade; 
    public byte[] upgrade_status;
    public String[] upgrade_url;
    public RFRmtCtrlInfo[] rmtCtrlInfos;
    
    //无升级
    public final static byte UP_STATUS_NONE = 0;
    //需要升级
    public final static byte UP_STATUS_NEED_UPGRADE =1;
    //升级中
    public final static byte UP_STATUS_UPGRADING =2;
   
    
    /**
     * @return true 设备信息为RF网关信息
     */
    public static boolean isRFGwDevinfo(DevInfo dev) {
        // The instanceof check keeps getRFGwInfo's cast from failing when device_info holds
        // another type.
        return null != dev && dev.com_udp_info != null && dev.com_udp_info.device_info != null
                && dev.com_udp_info.device_info instanceof RFDevGwInfo;
    }

    public static void filterGwSlaves(@NonNull final DevInfo gwDev, @NonNull ArrayList<Slave> slaves){
        if(slaves.size() == 0)
            return ;
        LinkedList<Slave> tmplistSlave = new LinkedList<>();
        ArrayList<Slave> listSlaveOther = new ArrayList<>();
        // Only slaves with ext_type 34 or 42 are candidates for merging; all others pass through
        // untouched.
        for (Slave slave : slaves) {
            if(slave.ext_type != 34 &&
                    slave.ext_type != 42)
                listSlaveOther.add(slave);
            else{
                tmplistSlave.add(slave);
            }
        }
        for (int i = 0; i < tmplistSlave.size(); i++) {
            Slave slSample = tmplistSlave.get(i);
            RFLightState advLs = RFLightState.getRFLightStateBySlave(slSample);
            // Lights with no state yet, lights already marked advanced, and offline lights are
            // left as they are and never become representatives.
            if(null == advLs || advLs.isAdvLight() || slSample.isOffline())
                continue;//null == advLs 处理 .devinfo 没刷新的情况
            RFLampRmtCtrlInfo rfLampRmtCtrlInfo = advLs.isBigLight();
            if(null != rfLampRmtCtrlInfo){
                ArrayList<Long> sns = new ArrayList<>();
                ArrayList<Integer> hs = new ArrayList<>();
                int sampleIdx = i;//当前代表灯在列表中的位置
                sns.add(slSample.sn);
                hs.add(slSample.handle);
                // Scans only the entries after i; earlier entries were handled or kept in earlier
                // passes.
                int j = i + 1;
                while (j < tmplistSlave.size()) {
                    Slave sJ = tmplistSlave.get(j);
                    RFLightState advLsJ = RFLightState.getRFLightStateBySlave(sJ);
                    if(null == advLsJ || sJ.isOffline()){//null == advLs 处理 .devinfo 没刷新的情况
                        j++;
                        continue;
                    }
                    RFLampRmtCtrlInfo rfLampRmtCtrlInfoJ = advLsJ.isBigLight();
                    if(null == rfLampRmtCtrlInfoJ || !rfLampRmtCtrlInfoJ.equals(rfLampRmtCtrlInfo)){
                        j++;
                        continue;
                    }
                    sns.add(sJ.sn);
                    hs.add(sJ.handle);
                    //sn最小的灯作为代表，其余同组的灯从列表中移除
                    if(sJ.sn < slSample.sn){
                        slSample = sJ;
                        advLs = advLsJ;
                        rfLampRmtCtrlInfo = rfLampRmtCtrlInfoJ;
                        // Removing the old representative shifts sJ from j to j-1, so j already
                        // points at the next entry and is not incremented.
                        tmplistSlave.remove(sampleIdx);
                        sampleIdx = j - 1;
                    }else
                        tmplistSlave.remove(j);
                }
                //在代表灯上标记高效分组信息
                advLs.advanceGroup = rfLampRmtCtrlInfo;
                advLs.advanceSns = sns;
                advLs.advanceHandles = hs;
                advLs.gwHandle = gwDev.handle;
                // In the [5, X, 3] example, X now sits at index 0 unprocessed; stepping back makes
                // the loop visit it next.
                if(sampleIdx != i)
                    i--;//原代表灯已移除，位置i上的灯尚未处理
            }
        }
        // The result lists candidate lights first and the other slaves after them, so the original
        // order is not kept.
        slaves.clear();
        slaves.addAll(tmplistSlave);
        slaves.addAll(listSlaveOther);
    }

    /**
     * 将sc的高效灯信息设置到ds上
     * @param sc 源设备
     * @param ds 目标设备
     */
    public static void replaceRfLightInfo(Slave sc, Slave ds){
        // Only advanced state is copied; a plain source light or a target without light state
        // leaves the target unchanged.
        RFLightState lsSc = RFLightState.getRFLightStateBySlave(sc);
        if(null != lsSc && lsSc.isAdvLight()){
            RFLightState lsDs = RFLightState.getRFLightStateBySlave(ds);
            if(null != lsDs)
                lsDs.setAdvance(lsSc);
        }
    }

    //只输出列表中第一个灯的信息
    public static String printLight(List<Slave> lists){
        // Builds a debug line for the first slave only; an empty list yields "list is null".
        StringBuilder s = new StringBuilder();
        Iterator<Slave> iterator = lists.iterator();
        if (iterator.hasNext()) {
            Slave sl = iterator.next();
            RFLightState ls = RFLightState.getRFLightStateBySlave(sl);
            if(null == ls){
                s.append("sn[").append(sl.sn).append("] light status is null");
            }else if(ls.isAdvLight()) {
                String prefix = "sn[" + sl.sn + "], yufenzu sns=";
                s.append(prefix).append(ls.advanceSns.toString());
                s.append(", ");
                s.append(ls.advanceHandles);
            }else
                s.append("sn[").append(sl.sn).append("] normal light");
        } else {
					s.append("list is null");
        }
        return s.toString();
    }

    public static RFDevGwInfo getRFGwInfo(DevInfo dev){
        if(isRFGwDevinfo(dev))
            return (RFDevGwInfo) dev.com_udp_info.device_info;
        else 
            return null;
    }
    
    /**
     * @return 获取对象中的RF分组， RFDevGroupInfo[]
     */
    public static RFDevGroupInfo[] getRFGroupInfos(@NonNull DevInfo dev) {
        RFDevGroupInfo[] groups = null;
        if (null != dev.com_udp_info 
                && null!=dev.com_udp_info.device_info
                && dev.com_udp_info.device_info instanceof RFDevGwInfo) {
            groups = ((RFDevGwInfo)dev.com_udp_info.device_info).groupInfos;
        }
        return groups;
    }
    
    public static RFDevGroupInfo getRFGroupInfo(@NonNull DevInfo dev) {
        RFDevGroupInfo[] groups = getRFGroupInfos(dev);
        RFDevGroupInfo myGroup = null;
        if (null != groups && groups.length > 0) {
            for (int i = 0; i < groups.length; i++) {
                // Picks the group whose id equals the device's own group_id; null when nothing
                // matches or there are no groups.
                if (dev.group_id == groups[i].group_id) {
                    myGroup = groups[i];
                    break;
                }
            }
        }
        return myGroup;
    }
    
    public static RFDevGroupInfo getRFGroupInfoByDev(@NonNull DevInfo dev, byte groupId) {
        RFDevGroupInfo[] groups = getRFGroupInfos(dev);
        RFDevGroupInfo myGroup = null;
        if (null != groups && groups.length > 0) {
            for (int i = 0; i < groups.length; i++) {
                if (groupId == groups[i].group_id) {
                    myGroup = groups[i];
                    break;
                }
            }
        }
        return myGroup;
    }
    
    /**
     * 通过分组设备，构建分组入口显示界面中的各个分组模拟DevInfo
     * @param dev 网关设备对象
     */
    public static List<UserInfo> buildGroupUserInfo(@NonNull DevInfo dev){
        final List<UserInfo> users = new ArrayList<>();
        RFDevGroupInfo[] groups = getRFGroupInfos(dev);
        if(null == groups || groups.length <= 0)
            return users;
        for(int i=0; i<groups.length; i++){
        	// Triggers a native group query as a side effect for every group whose data is stale,
        	// before the entry is built.
        	if(groups[i].needToQuery()){
        		CLib.ClRFGroupQuery(dev.handle, groups[i].group_id);
			}

            // The derived device shares the gateway's objs array and com_udp_info, so group views
            // see live gateway state.
            DevInfo groupDev = new DevInfo(dev);
            groupDev.sub_type = 152;
            groupDev.ext_type = 2;
            groupDev.nickname = groups[i].name;
            groupDev.handle = dev.handle;
            groupDev.objs = dev.objs;
            groupDev.com_udp_info = dev.com_udp_info;
            groupDev.sn = dev.sn;

            if(TextUtils.isEmpty(groupDev.nickname)) {
                // Groups without a name are labelled by their index, for example "Group-0".
                groupDev.nickname =  "Group-" + i;
            }


            groupDev.group_id = groups[i].group_id;
            UserInfo user = new UserInfo();
            user.is_login = groupDev.is_login;
            user.last_err = groupDev.last_err;
            user.local_nickname = groupDev.nickname;
            user.username =String.valueOf(dev.sn);
            user.dev = new DevInfo[]{groupDev};
            users.add(user);
        }
        return users;
    }

    public static List<UserInfo> buildRmtCtrlUserInfo(@NonNull DevInfo dev){
        LocalInfoStoreUtils devNameUtils = LocalInfoStoreUtils.getInstance();
        final List<UserInfo> users = new ArrayList<>();
        RFRmtCtrlInfo[] rmtCtrlInfos = getRmtCtrlInfos(dev);
        if(null == rmtCtrlInfos || rmtCtrlInfos.length <= 0)
            return users;
        for(int i=0; i<rmtCtrlInfos.length; i++){
            if(rmtCtrlInfos[i].isValid()) {
                // The display name comes from local storage under this key; when nothing was
                // stored the nickname is "".
                String id = "rf_rmt_id_" + String.valueOf(rmtCtrlInfos[i].r_id);
                String defaultName = "";
                String localName = devNameUtils.restoreString(id, defaultName);//名称取自本地存储
                DevInfo groupDev = new DevInfo(dev);
                groupDev.sub_type = 152;
                groupDev.ext_type = 3;
                groupDev.nickname = localName;
                groupDev.handle = dev.handle;
                // The remote id also serves as the derived device's serial.
                groupDev.sn = rmtCtrlInfos[i].r_id;
                groupDev.rmt_id = rmtCtrlInfos[i].r_id;

                UserInfo user = new UserInfo();
                user.is_login = groupDev.is_login;
                user.last_err = groupDev.last_err;
                user.local_nickname = groupDev.nickname;
                user.username = String.valueOf(dev.sn);
                user.dev = new DevInfo[]{groupDev};
                user.local_devExtType = groupDev.ext_type;
                user.local_devtype = groupDev.sub_type;
                users.add(user);

            }
        }
        return users;
    }

    /**
    * @return 获取对象中的RF特殊设备配置， RFRmtCtrlInfo[]
    */
    public static RFRmtCtrlInfo[] getRmtCtrlInfos(@NonNull DevInfo dev){
       if (null != dev.com_udp_info
               && null!=dev.com_udp_info.device_info
               && dev.com_udp_info.device_info instanceof RFDevGwInfo) {
           return ((RFDevGwInfo)dev.com_udp_info.device_info).rmtCtrlInfos;
       }
       return null;
    }

    
    public static int RFGWDevModeName(Slave slave, @NonNull String nickName) {
        // -5 is returned for a null slave, and also for an ext_type 34 or 42 slave without light
        // state, since no rename is attempted then.
        int ret = -5;
        if(null == slave){
            return ret;
        }
        if(slave.ext_type == 34 ||
            slave.ext_type == 42){
            RFLightState ls = RFLightState.getRFLightStateBySlave(slave);
            if(null != ls){
                // An advanced light renames every recorded lamp handle and returns 0 whatever each
                // native call returns.
                if(ls.isAdvLight()){
                    int[]hs = ls.getAdvHandles();
                    for (int handle : hs) {
                        CLib.ClRFChangeSlaveName(handle,nickName);
                    }
                    ret = 0;
                }else
                    ret = CLib.ClRFChangeSlaveName(slave.handle, nickName);
            }
        }else{
            ret = CLib.ClRFChangeSlaveName(slave.handle, nickName);
        }
        return ret;
    }
    
    public static int RFGWDevDel(int gw_handle, int []handles, long sn) {
    	// The serial is marked invalid locally before the gateway is looked up or the delete is
    	// sent.
    	new LocalSlaveInfoUtils().setSlaveInvalid(sn, true);
        DevInfo myHomeplugDev = MyUtils.getDevByHandle(gw_handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if(null!= myHomeplugDev){
	        com.ixnezo.clib.Obj myobj = myHomeplugDev.findObjBySn(sn);
	        if(null != myobj){
	            RFLightState ls = RFLightState.getRFLightStateBySlave((Slave) myobj);
	            if(null != ls && ls.isAdvLight()){
	                // For an advanced light, the caller's handles are replaced by every handle
	                // recorded for its set, so all merged lamps are deleted.
	                handles = ls.getAdvHandles();
	            }
	        }
        }
        return CLib.ClRFGWDevDel(gw_handle, handles);
    }

    /**
     * 将网关内已绑定（在线或离线）slave的sn本地标记为无效，再删除全部
     */
    public static int RFGWDevDelAll(@NonNull DevInfo devInfo) {
    	LocalSlaveInfoUtils localSlaveInfoUtils = new LocalSlaveInfoUtils();
        // Only slots idx_slave to idx_slave + num_slave - 1 are scanned. Only bound online or
        // offline slaves are marked invalid.
        for (int i = devInfo.idx_slave; i < devInfo.idx_slave + devInfo.num_slave; i++) {
            Obj obj = devInfo.objs[i];
            if(obj.status == Obj.BMS_BIND_OFFLINE || obj.status == Obj.BMS_BIND_ONLINE)
            	localSlaveInfoUtils.setSlaveInvalid(obj.sn, true);
        }
        // Marks serials first, then sends event 4 for the gateway handle, and only then issues the
        // native delete-all.
        CLib.sendEvent(4, devInfo.handle, 0);
        return CLib.ClRFGWDevDelAll(devInfo.handle);
    }

    //Gets the exact value of dev's com_udp_info
    public static RFDevGwInfo getGwInfoFromDev(DevInfo dev){
        // Chooses by sub_type 30 rather than by the runtime type of device_info.
        if(null != dev && dev.sub_type == 30
                && null !=dev.com_udp_info){
            return (RFDevGwInfo) dev.com_udp_info.device_info;
        }
        return null;
    }

    public String toUpgradeDebugString(){
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("isUpgrading=").append(is_upgrade).append("\n");
        if(null == upgrade_status || 0 == upgrade_status.length){
            sBuffer.append("upgrade_status is null");
        }else{
            sBuffer.append("upgrade_status array elem:").append("\n");
            // Writes one "idx=..,val=.." line per status entry.
            for (int i = 0, len = upgrade_status.length; i < len; i++) {
                sBuffer.append("idx=").append(i).append(",val=")
                        .append(upgrade_status[i]).append("\n");
            }
        }
        return sBuffer.toString();
    }

}

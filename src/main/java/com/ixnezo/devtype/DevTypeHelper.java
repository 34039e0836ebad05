/*
 * Keeps an ordered registry of device-type handlers and answers type questions by asking each
 * handler in turn whether it owns a given sub-type, ext-type and serial, taking the first one that
 * does. Subclasses fill the registry in setConfig and may add an unknown-type entry through
 * addUnkownDev, so registration order sets priority. AddLocalDev and refreshAllWudevs both clear
 * every handler and then hand out the current users again. Wukong and gateway handlers also
 * receive generated virtual users, so each call replaces what the handlers held before.
 * AddLocalDev then turns the handlers' lists into parallel group-title and child lists, and the
 * remaining methods are single-match lookups with fixed fallback values.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Until wuDevs is populated, every lookup returns its fallback value and the list-building methods
 * produce no groups.
 */
public abstract class DevTypeHelper {



    /**
     * Ordered registry of type handlers. Lookups scan it from front to back and stop at the first
     * handler whose isMyDev accepts, so an earlier broad entry hides later ones. Each handler also
     * carries the users assigned to it by the last refresh.
     */
    protected ArrayList<WuDev> wuDevs = new ArrayList<WuDev>();



    /**
     * Appends a handler built from the unknown sub-type and ext-type markers with an empty serial
     * list. Because it is appended, it sits after whatever was registered before the call, and
     * that decides when first-match scans reach it.
     */
    protected void addUnkownDev() {
        int[] subtype = new int[] { WuDev.UNKOWN_SUBTYPE_FF };
        int[][] exttype = new int[][] { { WuDev.UNKOWN_EXTTYPE, } };
        ArrayList<String> snId = new ArrayList<String>();

        UnkownDev unkonw = new UnkownDev(subtype, exttype, snId);
        wuDevs.add(unkonw);
    }

    /**
     * 设置参数，需要子类重写
     */
    public abstract void setConfig();


    /**
     * Matches on serial alone, passing zero for both type codes, and skips the unknown handler. A
     * serial therefore counts as supported only when some other registered type claims it, and an
     * empty registry gives false.
     */
    public boolean isSupportSn(String sn) {
        boolean result = false;
        for (WuDev dev : wuDevs) {
            // 未知设备不用判断
            if (dev instanceof UnkownDev) {

            } else if (dev.isMyDev(0, 0, sn)) {
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * Unlike isSupportSn, this does not skip the unknown handler and passes an empty serial, so
     * the answer rests only on the type codes.
     */
    public boolean isSupportDev(int subType, int extType) {
        // 匹配对应的配置
        for (WuDev dev : wuDevs) {
            if (dev.isMyDev(subType, extType, "")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Builds the grouped device list from localUser. groupTitle and childData are parallel: title
     * i belongs to child list i. Both are appended to and never cleared here, so stale entries
     * remain unless the caller empties them first.
     */
    public void AddLocalDev(Context ctx,ArrayList<UserInfo> localUser,List<String> groupTitle,
                            List<List<UserInfo>> childData){
        // Drops the assignments from any previous refresh. This state is shared with
        // refreshAllWudevs, so whichever of the two runs last defines the handlers' contents.
        for(WuDev dtype : wuDevs){
            dtype.clearDev();;
        }

        for(UserInfo user : localUser){
            DevInfo devinfo = user.getMasterDeviceInfo();
            if(devinfo != null){
                // The unknown markers are not copied, so a user keeps a previously known local
                // type when the master device reports a marker. For example, a device reporting
                // the unknown sub-type marker with a real ext_type updates only local_devExtType.
                if(devinfo.sub_type != WuDev.UNKOWN_SUBTYPE_FF){
                    user.local_devtype = devinfo.sub_type;
                }
                if(devinfo.ext_type != WuDev.UNKOWN_EXTTYPE){
                    user.local_devExtType = devinfo.ext_type;
                }

                Log.d("---xxxddd WujiaListActivity","---refresh list dev_sn=+"+devinfo.sn+
                        " handle ="+devinfo.handle+
                        ",subtype="+devinfo.sub_type+
                        ",exttype="+devinfo.ext_type
                        +",local_type="+user.local_devtype+",local_exttype="+user.local_devExtType
                );


            }

            // Each user goes to the first handler that accepts its local types, with username
            // passed as the serial. Both breaks below end this scan, so a user is never placed in
            // two handlers.
            for(WuDev dtype : wuDevs){
                if(dtype.isMyDev(user.local_devtype, user.local_devExtType, user.username)){

                    dtype.addDev(user);

                    // A wukong device gets an extra generated remote-control entry in the same
                    // handler, added right after the real device.
                    if (dtype instanceof WukongDev) {
                        UserInfo virtualUser = DevInfo.buildAirPlugRcVirtualUserInfo(user);
                        if (virtualUser != null) {
                            // 虚拟出wukong遥控器，添加到列表中
                            dtype.addDev(virtualUser);
                        }
                    }

                    // 如果是rf网关，需要往通信rf灯列表中添加一个虚拟用户数据
                    if(dtype instanceof RFGWDev){
                        // Remote-control users are built from the gateway's master DevInfo, so
                        // they are skipped when the user has none. Each one is kept only if some
                        // registered handler recognises it, and it is then listed under the
                        // gateway itself.
                        if(devinfo != null){
                            List<UserInfo> lampRmtCtrlUsers = RFDevGwInfo.buildRmtCtrlUserInfo(devinfo);
                            if(lampRmtCtrlUsers != null && lampRmtCtrlUsers.size() > 0){
                                for(UserInfo u : lampRmtCtrlUsers) {
                                    for (WuDev dType : wuDevs) {
                                        if (dType.isMyDev(u.local_devtype, u.local_devExtType, u.username)) {
                                            dtype.addDev(u);
                                        }
                                    }


                                }
                            }
                        }

                        // Slave virtual users are built from the UserInfo rather than the DevInfo.
                        // They follow the same rule: kept only when some handler recognises them,
                        // and listed under the gateway.
                        UserInfo[] virtualUsers = DevInfo.buildRFSlaveVirtualUserInfos(user);
                        if(virtualUsers != null){
                            for(UserInfo u : virtualUsers){
                                for(WuDev dType : wuDevs){
                                    if(dType.isMyDev(u.local_devtype,u.local_devExtType,u.username)){
                                        dtype.addDev(u);
                                    }
                                }
                            }
                        }

                        break;
                    }
                    break;
                }
            }


        }

        // Handlers in the wukong and wuneng categories are merged into one group each, added after
        // all other groups with an empty title. Every other handler gets its own group, titled
        // from its resource, in registry order. For example, a registry [A, W1, B, W2], where W1
        // and W2 are wukong, gives titles [A, B, ""] and children [A, B, W1+W2].
        ArrayList<UserInfo> wukong = new ArrayList<UserInfo>();
        ArrayList<UserInfo> wuneng = new ArrayList<UserInfo>();
        for(WuDev dev : wuDevs){
            // A handler is listed only when getLocalUsers is non-null. The merged groups are new
            // lists, while the other groups hold whatever getLocalUsers returned.
            if(dev.getLocalUsers() != null){
                if(dev.getCategory() == WuDev.CATEGORY_WUKONG){
                    wukong.addAll(dev.getLocalUsers());
                } else if(dev.getCategory() == WuDev.CATEGORY_WUNENG){
                    wuneng.addAll(dev.getLocalUsers());
                }
                else{
                    groupTitle.add(ctx.getString(dev.getGroupTitleRid()));
                    childData.add(dev.getLocalUsers());
                }

            }
        }
        // Each merged group is added only when it is non-empty, with wukong placed before wuneng.
        if(wukong.size() > 0){
            groupTitle.add("");
            childData.add(wukong);
        }
        if(wuneng.size() > 0){
            groupTitle.add("");
            childData.add(wuneng);
        }
    }






    /**
     * The user source depends on isPhoneUser: the static CLib.UserList for phone users, otherwise
     * every user known to UserManager. The refresh replaces the handlers' current assignments,
     * including those made by AddLocalDev.
     */
    public ArrayList<DevInfo> getAllDevInfoHaveRF(boolean isPhoneUser){
        ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
        List<UserInfo> users;
        if (isPhoneUser) {
            users = CLib.UserList;
        } else {
            UserManager userManager = UserManager.sharedUserManager();
            users = userManager.getAllUserInfo();
        }
        refreshAllWudevs(users);
        // Concatenates each handler's getLocalDevinfo in registry order, skipping handlers that
        // return null.
        for (WuDev dev : wuDevs) {
            if (dev.getLocalDevinfo() != null) {
                devs.addAll(dev.getLocalDevinfo());
            }

        }

        return devs;
    }

    /**
     * Runs the same assignment pass as AddLocalDev, including the wukong and gateway virtual
     * users, but builds no groups. Within this class only getAllDevInfoHaveRF calls it.
     */
    private void refreshAllWudevs(List<UserInfo> users){
        for(WuDev dtype : wuDevs){
            dtype.clearDev();;
        }

        for(UserInfo user : users){
            DevInfo devinfo = user.getMasterDeviceInfo();
            if(devinfo != null){
                if(devinfo.sub_type != WuDev.UNKOWN_SUBTYPE_FF){
                    user.local_devtype = devinfo.sub_type;
                }
                if(devinfo.ext_type != WuDev.UNKOWN_EXTTYPE){
                    user.local_devExtType = devinfo.ext_type;
                }
                Log.d("WujiaListActivity","refresh list dev_sn=+"+devinfo.sn+",subtype="+devinfo.sub_type+
                        ",exttype="+devinfo.ext_type
                        +",local_type="+user.local_devtype+",local_exttype="+user.local_devExtType
                );
            }

            for(WuDev dtype : wuDevs){
                if(dtype.isMyDev(user.local_devtype, user.local_devExtType, user.username)){

                    dtype.addDev(user);

                    if (dtype instanceof WukongDev) {
                        UserInfo virtualUser = DevInfo.buildAirPlugRcVirtualUserInfo(user);
                        if (virtualUser != null) {
                            // 虚拟出wukong遥控器，添加到列表中
                            dtype.addDev(virtualUser);
                        }
                    }

                    // 如果是rf网关，需要往通信rf灯列表中添加一个虚拟用户数据
                    if(dtype instanceof RFGWDev){
                        if(devinfo != null){
                            List<UserInfo> lampRmtCtrlUsers = RFDevGwInfo.buildRmtCtrlUserInfo(devinfo);
                            if(lampRmtCtrlUsers != null && lampRmtCtrlUsers.size() > 0){
                                for(UserInfo u : lampRmtCtrlUsers) {
                                    for (WuDev dType : wuDevs) {
                                        if (dType.isMyDev(u.local_devtype, u.local_devExtType, u.username)) {
                                            dtype.addDev(u);
                                        }
                                    }


                                }
                            }
                        }

                        UserInfo[] virtualUsers = DevInfo.buildRFSlaveVirtualUserInfos(user);
                        if(virtualUsers != null){
                            for(UserInfo u : virtualUsers){
                                for(WuDev dType : wuDevs){
                                    if(dType.isMyDev(u.local_devtype,u.local_devExtType,u.username)){
                                        dtype.addDev(u);
                                    }
                                }
                            }
                        }

                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Turns every non-null DevInfo of the phone user found by handle into a standalone UserInfo
     * that holds that one device. It then rebuilds the groups over the whole list, including any
     * entries the list already held.
     */
    public void addPhoneDev(Context ctx,int handle,ArrayList<UserInfo> list,List<String> groupTitle,
                            List<List<UserInfo>> childData){
        UserInfo phoneUser = CLib.UserLookup(handle);
        // Returns before touching list or the group lists when the handle is unknown or the user
        // has no devices.
        if(phoneUser == null || phoneUser.dev == null || phoneUser.dev.length <= 0){
            return;
        }
        for(DevInfo dev : phoneUser.dev){
            if(dev != null){
                UserInfo user = new UserInfo();
                user.is_login = dev.is_login;
                user.UserHandle = dev.handle;
                user.last_err = dev.last_err;
                user.local_nickname = dev.nickname;
                user.local_devtype = dev.sub_type;
                user.local_devExtType = dev.ext_type;
                user.local_devsn = dev.sn;
                user.local_vendorid = dev.vendor_id;
                // The serial, written in decimal, doubles as the username, which AddLocalDev
                // passes as isMyDev's serial argument. For example, sn 123456 gives the username
                // "123456".
                user.username = String.valueOf(dev.sn);
                user.password = dev.password;
                user.dev = new DevInfo[1];
                user.dev[0] = dev;
                list.add(user);
            }
        }
        // Skips the rebuild while list is empty, for example when every DevInfo entry was null.
        if(list.size() > 0){
            AddLocalDev(ctx,list,groupTitle,childData);
        }

    }


	/**
	 * Returns the first matching handler's group title, or the slave_lan_scan string when no
	 * handler matches.
	 */
	public int getGroupTextRid(int subDevType, int subExtType){
		for(WuDev dev : wuDevs){
			if(dev.isMyDev(subDevType, subExtType, "")){
				return dev.getGroupTitleRid();
			}
		}
		return R.string.slave_lan_scan;
	}

    /**
     * Same first-match lookup with the same fallback, but it returns the scan description.
     */
    public int getScanTextRid(int subDevType, int subExtType) {
        for (WuDev dev : wuDevs) {
            if (dev.isMyDev(subDevType, subExtType, "")) {
                return dev.getScanDevDescRid();
            }
        }
        return R.string.slave_lan_scan;
    }



    /**
     * 根据subtype和exttype获取设备图标
     * @param devSubType
     * @param devExtType
     * @return
     */
    public Drawable getDevIcon(Context ctx, int devSubType, int devExtType){
        // This Context overload resolves the drawable and returns null when no handler matches;
        // the int overloads below return 0 in that case.
        for(WuDev dev : wuDevs){
            if(dev.isMyDev(devSubType, devExtType, "")){
                return ctx.getResources().getDrawable(dev.getDevIconRid());
            }
        }
        return null;
    }

    /**
     * 根据subtype和exttype获取设备图标
     * @param devSubType
     * @param devExtType
     * @return
     */
    public int getDevIcon(int devSubType, int devExtType){
        for(WuDev dev : wuDevs){
            if(dev.isMyDev(devSubType, devExtType, "")){
                return (dev.getDevIconRid());
            }
        }
        return 0;
    }

    /**
     * 根据DevInfo获取设备图标
     * @param devInfo
     */
    public int getDevIcon(DevInfo devInfo) {
        // Matches on devInfo's type codes and lets the handler pick the icon from the full
        // DevInfo. devInfo must be non-null, because its fields are read before any check.
        for (WuDev dev : wuDevs) {
            if (dev.isMyDev(devInfo.sub_type, devInfo.ext_type, "")) {
                return (dev.getDevIconRid(devInfo));
            }
        }
        return 0;
    }

    /**
     * 根据subtype和exttype获取升级提示
     * @param devSubType
     * @param devExtType
     * @return
     */
    public int getUpgradeTip(int devSubType, int devExtType){
        // Returns 0 when no handler matches.
        for(WuDev dev : wuDevs){
            if(dev.isMyDev(devSubType, devExtType, "")){
                return (dev.getUpgradeTipRid());
            }
        }
        return 0;
    }

    /**
     * 根据subtype 和exttype跳转到相应的控制界面
     * @param devSubType
     * @param devExtType
     * @param curActivity
     * @param b
     */
    public void gotoControlPage(int devSubType, int devExtType, BaseActivity curActivity, Bundle b){
        // Does nothing when no handler matches; only the first match navigates.
        for(WuDev dev : wuDevs){
            if(dev.isMyDev(devSubType, devExtType, "")){
                dev.gotoControlPage(curActivity, b);
                break;
            }
        }
    }


    /**
     * A null result means either that no handler matched or that the matching handler itself
     * returned null.
     */
    public Class<?> getHistoryActivity( int devSubType, int devExtType){
        for(WuDev dev : wuDevs){
            if(dev.isMyDev(devSubType, devExtType, "")){
                return dev.getHistoryActivity();
            }
        }
        return null;
    }


    /**
     * 根据设备类型跳转到相应的下一步配置页面
     * @param devSubType
     * @param devExtType
     * @param curActivity
     * @param b
     */
    public void gotoSmartconfigNextPage(int devSubType, int devExtType, BaseActivity curActivity, Bundle b){
        // Uses the same first-match dispatch as gotoControlPage and is likewise a no-op when
        // nothing matches.
        for(WuDev dev : wuDevs){
            if(dev.isMyDev(devSubType, devExtType, "")){
                dev.gotoSmartconfigNextPage(curActivity, b);
                break;
            }
        }
    }



    /**
     * 验证设备私有数据
     * @param devInfo
     * @return
     */
    public boolean checkDevData(DevInfo devInfo){
        // An unrecognised type fails the check; otherwise the first matching handler's checkData
        // decides.
        for(WuDev dev : wuDevs){
            if(dev.isMyDev(devInfo.sub_type, devInfo.ext_type, "")){
                return dev.checkData(devInfo);
            }
        }
        return false;
    }

    /**
     * 获取设备状态的文字和颜色显示
     * @param ctx
     * @param devInfo
     * @return
     */
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo devInfo) {
        // This method and getDevDescText pass the device serial as a decimal string instead of an
        // empty one, so handlers that match by serial take part. They return null when no handler
        // matches.
        for (WuDev dev : wuDevs) {
            if (dev.isMyDev(devInfo.sub_type, devInfo.ext_type, Long.toString(devInfo.sn))) {
                return dev.getDevDescTextAndColor(ctx, devInfo);
            }
        }
        return null;
    }
    
    /**
     * 获取设备状态的文字
     * @param ctx
     * @param devInfo
     * @return
     */
    public String getDevDescText(Context ctx, DevInfo devInfo) {
        for (WuDev dev : wuDevs) {
            if (dev.isMyDev(devInfo.sub_type, devInfo.ext_type, Long.toString(devInfo.sn))) {
                return dev.getDevDescText(ctx, devInfo);
            }
        }
        return null;
    }
	
    /**
     * 获取主类型
     * @param devSubType
     * @param devExtType
     * @return
     */
    public int getMainType(int devSubType, int devExtType){
        // Falls back to WuDev.INVALID_SUBTYPE when no handler matches.
        for(WuDev dev : wuDevs){
            if(dev.isMyDev(devSubType, devExtType, "")){
                return dev.getMainType();
            }
        }
        return WuDev.INVALID_SUBTYPE;
    }
    
    /**
     * 获取所有类型德主类型
     * @return
     */
    public ArrayList<Integer> getAllMainType(){
        // Collects the distinct main types in first-seen registry order; for example, handlers
        // with main types 3, 5 and 3 give [3, 5]. The comparison unboxes each Integer, so the
        // values compare numerically.
        ArrayList<Integer> allMainType = new ArrayList<Integer>();
        for(WuDev dev : wuDevs){
            int mainType = dev.getMainType();
            boolean find = false;
            for(Integer type : allMainType){
                if(type == mainType){
                    find = true;
                    break;
                }
            }
            if(!find){
                allMainType.add(mainType);
            }
        }
        return allMainType;
    }



    /**
     * 通过DevInfo对象判断是否为本地不可识别的设备，目前总是返回False
     *
     * @return False
     */
    public boolean isUnkownDev(DevInfo devInfo) {
        // The argument is ignored.
        return false;
    }

    /**
     * 根据DevInfo获取一个相应的WuDev对象
     *
     * @param devInfo 需要进行判断的设备对象
     * @return 匹配的WuDev对象，没有匹配成功或者不存在时返回null
     */
    public final WuDev getDevTypeClass(DevInfo devInfo) {
        // A null devInfo yields null without scanning.
        return devInfo == null ? null : getDevTypeClass(devInfo.sub_type, devInfo.ext_type);
    }

    /**
     * 根据sub_type和ext_type获取一个相应的WuDev对象
     *
     * @param subType 设备类型
     * @param extType 设备扩展类型
     * @return 匹配的WuDev对象，没有匹配成功或者不存在时返回null
     */
    public final WuDev getDevTypeClass(int subType, int extType) {
        for (WuDev dev : wuDevs) {
            // Passes an empty serial, so only the type codes take part, and the first match wins.
            if (dev.isMyDev(subType, extType, "")) {
                return dev;
            }
        }
        return null;
    }

    /**
     * 根据WuDev类型获取一个相应的WuDev对象
     *
     * @param clazz WuDev的Class类别
     * @return 匹配的WuDev对象，没有匹配成功或者不存在时返回null
     */
    public final WuDev getDevTypeClass(Class clazz) {
        for (WuDev dev : wuDevs) {
            // Compares classes exactly, so a handler whose class is a subclass of clazz does not
            // match.
            if (dev.getClass() == clazz) {
                return dev;
            }
        }
        return null;
    }

    /**
     * 判断设备中的子设备(子模组)是否有效
     *
     * @param devInfo 需要进行判断的设备对象
     * @return True 有效，False 无效或不包含子模组
     */
    public boolean isSubDevInfoValid(DevInfo devInfo) {
        // devInfo must be non-null because it is dereferenced. An unmatched type counts as
        // invalid.
        for (WuDev dev : wuDevs) {
            if (dev.isMyDev(devInfo.sub_type, devInfo.ext_type, "")) {
                return dev.isSubDevInfoValid(devInfo);
            }
        }
        return false;
    }

    /**
     * 根据DevHandle获取子设备(子模组)对象
     *
     * @param handle 需要进行判断的设备句柄
     * @return 相应的子模组对象，无效或不包含子模组时返回null
     */
    public final Object getSubDevInfo(int handle, boolean isPhoneUser) {
        // Resolves the handle through MyUtils, in the phone or account user space. An unknown
        // handle or an unmatched type gives null.
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devInfo != null) {
            for (WuDev dev : wuDevs) {
                if (dev.isMyDev(devInfo.sub_type, devInfo.ext_type, "")) {
                    return dev.getSubDevInfo(devInfo);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 根据列表的分组标题获取一个相应的WuDev对象
     *
     * @param ctx 环境，用于提取R文件中的资源
     * @param gTitle 列表的分组标题
     * @return 匹配的WuDev对象，没有匹配成功或者不存在时返回null
     */
    public final WuDev getDevTypeByGroupTitle(Context ctx, String gTitle) {
        // Compares resolved strings, so the result depends on the current locale's resources. It
        // returns the first handler whose title is equal.
        for (WuDev dev : wuDevs) {
            String devGroupTitle = ctx.getString(dev.getGroupTitleRid());
            if (devGroupTitle.equals(gTitle)) {
                return dev;
            }
        }
        return null;
    }

    /**
     * 获取无能WuDev列表中RF的无能设备和从设备列表
     *
     * @return RF的无能list
     */
    public List<WuDev> getRFDevTypeFromWudevs() {
        // Includes a handler when its first sub-type 30 entry has a non-empty ext-type array whose
        // first value is at least 0x21. Only that first sub-type 30 entry is examined, and each
        // handler is added at most once.
        List<WuDev> rfdevType = new ArrayList<WuDev>();

        for(WuDev dType : wuDevs){
            boolean bFind = false;
            for(int i = 0; i <  dType.subTypes.length; i++){
                if (dType.subTypes[i] == 30) {
                    bFind = true;
                    for(int j = 0; j < dType.extTypes[i].length; j++){
                        if (dType.extTypes[i][0] >= 0x21) {
                            rfdevType.add(dType);
                            break;
                        }
                    }
                }

                if(bFind){
                    break;
                }
            }

        }
        return rfdevType;
    }

    /**
     * 获取RF无能设备的子设备类型id
     *
     * @param rfdevTypes RF无能设备的无能对象列表
     * @return RF无能设备的子设备类型id
     */
    public List<List<Integer>> getRFDevExtTypeIds(List<WuDev> rfdevTypes){
        // Index 0 of the result is an empty list. Each handler with a sub-type 30 entry then adds
        // that entry's ext types, an RFLightDev adds the same list object twice, and handlers
        // without such an entry add nothing. For example, A with {0x21} and RFLightDev L with
        // {0x30, 0x31} give [[], [0x21], [0x30, 0x31], [0x30, 0x31]].
        List<List<Integer>> rfdevTypeId = new ArrayList<List<Integer>>();

        // 传感器设备
        List<Integer> type = new ArrayList<Integer>();
        rfdevTypeId.add(type);

        for (WuDev dType: rfdevTypes) {
            boolean bFind = false;
            for (int i = 0; i < dType.subTypes.length; i++) {
                if (dType.subTypes[i] == 30) {
                    bFind = true;
                    List<Integer> extType = new ArrayList<Integer>();
                    for (int j = 0; j < dType.extTypes[i].length; j++) {
                        extType.add(Integer.valueOf(dType.extTypes[i][j]));
                    }
                    rfdevTypeId.add(extType);

                    if(dType instanceof RFLightDev){
                        rfdevTypeId.add(extType);
                    }

                }

                if (bFind) {
                    break;
                }

            }
        }

        return rfdevTypeId;
    }

    /**
     * Collects every handler whose getRealDeviceType equals the argument, not just the first. The
     * list is empty when none does.
     */
    public List<WuDev> getWuDevByRealTypeInfo(int realTypeInfo) {
        List<WuDev> list = new ArrayList<WuDev>();
        for (WuDev dev : wuDevs) {
            if (dev.getRealDeviceType() == realTypeInfo) {
                list.add(dev);
            }
        }
        return list;
    }
}

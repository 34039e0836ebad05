/*
 * Keeps the process-wide list of UserInfo entries, each of which may carry a master device, and is
 * where screens add, log in, find, replace and remove them. The adding methods append a UserInfo
 * before starting its login, so an entry exists whatever the login returns. Event handling swaps
 * in updated copies by handle through replaceUserInfoByNewUser. In linkage mode the list is
 * rebuilt from community devices, and loading from the local database is skipped. Static helpers
 * choose between this list and CLib.UserList by an isPhoneUser flag. Only some methods lock
 * userlist.
 */
package com.ixnezo.common;

import android.content.Context;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.data.LinkageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UserManager {
	/**
	 * Lazily created singleton returned by sharedUserManager; every instance method below works on
	 * this one object's lists.
	 */
	private static UserManager users = null;
	/**
	 * Master devices seen before each linkage rebuild, keyed by device handle. Entries are only
	 * added or overwritten, so upgrade state can be carried into new DevInfo objects that have the
	 * same handle.
	 */
	private HashMap<Integer,DevInfo> historyDev = new HashMap<Integer,DevInfo>();
	
	private ArrayList<UserInfo> userlist = new ArrayList<UserInfo>(20);
	/**
	 * Serials added by setDevIsShowAlert; a serial in this list makes getDevIsShowAlert return
	 * false. Duplicates are allowed.
	 */
	private List<Long> ytDevAlertlist = new ArrayList<Long>();
	
	/** 取得对象的唯一实例 */
    public static UserManager sharedUserManager() {
    	if(users == null)
    		users = new UserManager();
    	return users;
    }
    
    public void clean(){
    	if(userlist != null)
    		userlist.clear();
	}
    	
    public void setDevIsShowAlert(long sn){
    	ytDevAlertlist.add(sn);
    }

    public void delDevIsShowAlert(long sn){
    	// The long argument is boxed to Long, so this removes one occurrence by value, not by
    	// index.
    	if(ytDevAlertlist.indexOf(sn) != -1)ytDevAlertlist.remove(sn);
    }
    
    public boolean getDevIsShowAlert(long sn){
    	// True while the serial has not been recorded, and false once setDevIsShowAlert has added
    	// it.
    	return ytDevAlertlist.indexOf(sn) == -1;
    }

    /**
     * Two passes over userlist: the first counts users with a master device to size the array, and
     * the second fills it in list order. For example, three users where one has no master device
     * give an array of length two.
     */
    public DevInfo[] getAllMasterDevInfo(){
    	int i = 0;
    	for(UserInfo uInfo:userlist){
    		if(uInfo.getMasterDeviceInfo() != null)
    			i++;
    	}
    	DevInfo devs[] = new DevInfo[i];
    	i = 0;
        for(int j = 0; j < userlist.size(); j++){
        	if(userlist.get(j).getMasterDeviceInfo() != null)
        		devs[i++] = userlist.get(j).getMasterDeviceInfo();
        }
    	return devs;
    }
    
    /**
     * Returns a new list holding the same UserInfo objects, so callers can iterate or change it
     * without touching userlist.
     */
    public ArrayList<UserInfo> getAllUserInfo(){
    	ArrayList<UserInfo> uList = new ArrayList<UserInfo>(32);
    	for(UserInfo uInfo:userlist){
    		uList.add(uInfo);
    	}
    	return uList;
    }
    
    /**
     * Keeps master devices whose sub_type is 30 and whose ext_type is below 33, working on the
     * copy from getAllUserInfo.
     */
    public ArrayList<DevInfo> getAllRFDevInfo(){
    	ArrayList<DevInfo> rfList = new ArrayList<DevInfo>(32);
    	ArrayList<UserInfo> uList = getAllUserInfo();
    	for(UserInfo uInfo:uList){
    		DevInfo devinfo = uInfo.getMasterDeviceInfo();
    		if((devinfo != null) && (devinfo.sub_type == 30))
    			if(devinfo.ext_type < 33)
    				rfList.add(devinfo);
    	}
    	return rfList;
    }
    
	/**
	 * Rebuilds userlist from the linkage community devices. The current master devices are first
	 * stored in historyDev, because clearing the list drops them. Each rebuilt device then takes
	 * upInfo and rfSlaveUpgrade from the stored device with the same handle, so upgrade progress
	 * survives the rebuild. A null device array leaves the list empty.
	 */
	public void updateLinkageDev() {		
		for(UserInfo lastUser:userlist){
			DevInfo lastDev =  lastUser.getMasterDeviceInfo();
			if(lastDev != null){
				historyDev.put(lastDev.handle, lastDev);
			}			
		}
		
		userlist.clear();
		
		DevInfo []linkageDevs = LinkageManager.getInstance().getCurInnerCommunityDevs();
		if(linkageDevs != null){
			for(DevInfo dev:linkageDevs){
				// Each community device becomes its own virtual user, whose sub-object info is
				// reset before it is listed.
				UserInfo user = dev.buildVirtualUserInfo();
				user.resetAllSubObjectInfo();
				//保存升级信息
				DevInfo hisDev = historyDev.get(dev.handle);
				if(hisDev != null){
					dev.upInfo = hisDev.upInfo;
					dev.rfSlaveUpgrade = hisDev.rfSlaveUpgrade;
				}
				
				userlist.add(user);
				Log.CLib.d("xxxddd update linkage dev,handle = " + dev.handle
								+ " sn = " + dev.sn 
								+ " subtype = " + dev.sub_type
								+ " ext type = " + dev.ext_type);
			}		
		}else{
			Log.CLib.d("xxxddd update linkage dev, dev null");
			userlist.clear();
		}
	}
    /**
	    *添加登录用户
     * @param name 用户名
     * @param password 密码
     * @param type 智能插座类型
     * @return 0-登录成功，-1-参数错误，1-设备已经登录，负数为其它错误
	    *
     */
    public int addUser(String name, String password,int type){
	   	 if(name == null || password == null){
	   		 return -1;
	   	 }
	   	 // An existing entry with the same name is reused rather than duplicated.
	   	 UserInfo uinfo = findUserByName(name);
	   	 if(uinfo != null){
	   		 //如果已经添加过 但是密码改变了 则需要重新登录来更新内部保存的pass 否则重新硬件上电后 会变回原来的密码导致无法登录
	   		 if(!password.equals(uinfo.password) || uinfo.last_err != 0){
	   			 return uinfo.newPasswordLogin(password);
	   		 }
	   		 else
	   			 return 0; 
	   	 }
	   	 else{
		   	 uinfo = new UserInfo();
		   	 uinfo.username = name;
		   	 uinfo.password = password;
		   	 uinfo.local_devtype = type;
		   	 // The entry joins userlist before login starts, so it stays listed whatever login
		   	 // returns.
		   	 userlist.add(uinfo);
	   		 return uinfo.login();
	   	 }
    }
    
    /**
     *添加登录用户
     * @param name 用户名
     * @param password 密码
     * @return 0-登录成功，-1-参数错误，1-设备已经登录，负数为其它错误
     *
     */
    public int addUser(String name, String password){
	   	 if(name == null || password == null){
	   		 return -1;
	   	 }
	   	 UserInfo uinfo = findUserByName(name);
	   	 if(uinfo != null){
	   		 //如果已经添加过 但是密码改变了 则需要重新登录来更新内部保存的pass 否则重新硬件上电后 会变回原来的密码导致无法登录
	   		 if(!password.equals(uinfo.password)){
	   			 return uinfo.newPasswordLogin(password);
	   		 }
	   		 else
	   			 return 0; 
	   	 }
	   	 else{
		   	 uinfo = new UserInfo();
		   	 uinfo.username = name;
		   	 uinfo.password = password;
		   	 userlist.add(uinfo);
	   		 return uinfo.login();
	   	 }
    }
    
    /**
     * 通过linkage登录设备,用于添加设备时
     * @param name
     * @param password
     * @return
     * <br>0-登录成功
     * <br>1-设备已经登录
     * <br>-3-不支持linkage
     * <br>负数-其它错误
     */
    public int linkageConfigAddUser(String name, String password) {
    	int ret = 0;
    	// Returns -3 before any argument check when linkage is off.
    	if(!Config.getInstance(CLibApplication.getAppContext()).is_support_linkage){
    		return -3;
    	}else{
	    	if((null == name) || (null == password)){
	    		ret = -1;
	    	}else {
	    		UserInfo uinfo = findUserByName(name);
		    	if(uinfo != null){
		    		// An existing user with this name is not logged in again; the caller just gets
		    		// 1.
		    		ret = 1;
		    	}
		    	else{
			    	uinfo = new UserInfo();
			    	uinfo.username = name;
			    	uinfo.password = password;
			    	userlist.add(uinfo);
			   		ret = uinfo.linkageConfigLogin();
				 }	    		
	    	}
    	}
    	return ret;
	}    
    
    /**
     * 扫码添加设备
     * @param sn  设备sn
     * @param qrCode   二维码
     * @return -1-参数错误，其它为登录结果
     */
    public int addUserByQr(String sn,String qrCode)
    {
    	if(sn == null || qrCode == null)
    		return -1;
    	
    	// No name lookup is done, so each call appends a new entry with an empty name and
    	// password; sn and qrCode go only to qrLogin.
    	UserInfo uinfo = new UserInfo();
    	uinfo.username = "";
    	uinfo.password = "";
    	userlist.add(uinfo);
    	return uinfo.qrLogin(sn,qrCode);
    }
    
    /**
     * 手机用户扫码添加设备
     * @param userHandle 用户hdl
     * @param sn 设备sn
     * @param qrCode 二维码
     * @return -1-参数错误，其它为登录结果
     */
    public int phoneUserAddDevByQr(int userHandle, String sn, String qrCode)
    {
    	if(sn == null || qrCode == null)
    		return -1;
    	
    	// Works as addUserByQr does, but qrLogin also receives the handle of the phone user the
    	// device is added under.
    	UserInfo uinfo = new UserInfo();
    	uinfo.username = "";
    	uinfo.password = "";
    	userlist.add(uinfo);
    	return uinfo.qrLogin(userHandle, sn, qrCode);
    	
    }


    /**
     * 删除用户
     * @param hd 用户handle
     */
    public void deleteUserByHandle(int hd){
    	// The lookup locks userlist on its own; the entry is logged out before it is removed under
    	// a second lock.
    	UserInfo uinfo = findUserByHandle(hd);
    	if(uinfo != null){
    		uinfo.logout();
    		synchronized (userlist) {
	    		userlist.remove(uinfo);
	    	}	    			
    	}      
    }
    
    /**
     * 删除用户
     * @param name 用户名
     */
    public void deleteUserByName(String name){
    	// Lookup, logout and removal happen under one lock on userlist, so no other synchronized
    	// method sees the entry between these steps.
    	synchronized (userlist) {
    		UserInfo uinfo = findUserByName(name);
    		if(uinfo != null){
	    		uinfo.logout();
	    		userlist.remove(uinfo);
	    	}
	    
    	}
    }



    /**
     * Matches a user either by its own handle or by any device object it owns with that handle;
     * the first match in list order wins.
     */
    public UserInfo findUserInfoByObjectHandle(int handle)
    {
    	synchronized (userlist) {
    		for (UserInfo uinfo : userlist) {
    			if (uinfo.UserHandle == handle
					    || uinfo.findDevInfoByObjHandle(handle) != null) {
    				return uinfo;
    			}
    		}
		}
    	return null;
    }
    
    /**
     * 更新用户列表
     * @param event 事件
     * @param newui 用户信息
     */
    public void replaceUserInfoByNewUser(int event,UserInfo newui){	
		if(newui == null)
			return;
		synchronized (userlist) {
			for(int i=0;i<userlist.size();i++){
				UserInfo uinfo = userlist.get(i);
				// The new object first takes over state from the old one with the same handle
				// through updateInfoByOldInfo, then replaces it at the same index. If no handle
				// matches, newui is dropped and the list stays unchanged.
				if(uinfo.UserHandle == newui.UserHandle){
					newui.updateInfoByOldInfo( event,uinfo);
					userlist.set(i, newui);
					break;
				}
			}								
		}				    		    		
    }
    
    /**
     * Asks the native library to log out each handle but keeps every entry in userlist.
     */
    public void logoutAllUsers(){
    	synchronized (userlist) {
	    	for(UserInfo uinfo : userlist){
	    		CLib.ClUserLogout(uinfo.UserHandle);
	    	}
    	}
    }
    
    public UserInfo findUserByHandle(int handle)
    {
    	synchronized (userlist){
	    	for(UserInfo uinfo : userlist){
	    		if(uinfo.UserHandle == handle){
	    			return uinfo;
	    		}
	    	}
	    	return null;
    	}
    }
    /**
     * 通过设备SN查找用户
     * @param sn
     * @return
     */
    public UserInfo findUserBySn(long sn)
    {	
	    	// Compares the serial from each user's lookupUserDevSn; no lock is taken here.
	    	for(UserInfo uinfo : userlist){
	    		if(uinfo.lookupUserDevSn() == sn){
	    			return uinfo;
	    		}
	    	}
	    	return null;
    }
    
    public DevInfo findDevBySn(long sn)
    {	
    	// Looks only at master devices and skips users without one.
    	for(UserInfo uinfo : userlist){
    		DevInfo di = uinfo.getMasterDeviceInfo();
    		if (di == null){
    			continue;
    		}else if (di.sn == sn){
    			return di;
    		}
    	}
    	return null;
    }
    
    /**
     * 通过用户名找到用户
     * @param name 用户名
     * @return 用户对象
     */
    public UserInfo findUserByName(String name){
    	// Exact, case-sensitive match on username; a null name returns null without searching.
    	if(name != null){
	    	Iterator<UserInfo> iterator = userlist.iterator();
			while (iterator.hasNext())
			{
				UserInfo uinfo = iterator.next();
				if(uinfo.username.equals(name)){
					return uinfo;		    			
				}
			}
    	}
		return null;	    	
    }
    
    public Obj findObjBySn(long sn){
		for(UserInfo uinfo : userlist){
			DevInfo dev = uinfo.getMasterDeviceInfo();
			if(dev == null)
				continue;
			
			if(dev.objs == null)
				continue;

			// Returns the first object with this serial across all master devices, in userlist
			// order.
			for(Obj o : dev.objs){
				if(o.sn == sn){
					return o;
				}
			}
		}

		return null;
	}

	/**
     * 通过handle在所有用户的设备中查找对象
     * @param handle
     * @return
     */
    public Obj findObjectByHandle(int handle)
    {    	
    	for(int i=0;i<userlist.size();i++){
    		UserInfo uinfo = userlist.get(i);
    		if(uinfo != null){
    			if(uinfo.dev != null && uinfo.dev.length != 0){
	    			for(int j=0;j<uinfo.dev.length;j++){
	    				if(uinfo.dev[j] != null){
	    					if(uinfo.dev[j].num_objs != 0){
	    						// Walks num_objs entries of objs, so num_objs must not exceed the
	    						// array length.
	    						for(int k=0;k<uinfo.dev[j].num_objs;k++){
	    							if(handle == uinfo.dev[j].objs[k].handle){
	    								return uinfo.dev[j].objs[k];
	    							}
	    						}
	    					}
	    				}
	    			}	    			
    			}
    		}
    	}
       	return null;
    }

    /**
     * 初始化用户时 需初始化本地保存过的用户信息
     */
    public void initFormLocalSaveInfo(Context context){
    	// With linkage support the list comes from updateLinkageDev, so saved users are loaded
    	// only when linkage is off.
    	if(!Config.getInstance(CLibApplication.getAppContext()).is_support_linkage){
	    	SQLiteHelper sql_helper = SQLiteHelper.getInstance();
	    	sql_helper.add_all_local_users( context);
    	}
    }
    
    /**
     * 保存所有用户信息
     */
    public void saveAllUserInfo(Context context)
    {
    	if(!Config.getInstance(CLibApplication.getAppContext()).is_support_linkage){
	    	SQLiteHelper sql_helper = SQLiteHelper.getInstance();
			// Stored rows are wiped and rewritten from a snapshot of the current list, so users
			// removed since the last save also leave storage.
			sql_helper.del_all_localuser(context);		
			sql_helper.insert_localuser(context, getAllUserInfo());
    	}
    }
    
    /**
     * 保存单个用户信息
     */
    public void saveUserInfo(Context context, UserInfo user)
    {
    	// Unlike saveAllUserInfo, this writes whether or not linkage is supported.
    	SQLiteHelper sql_helper = SQLiteHelper.getInstance();
		sql_helper.update_localuser(context, user);		
    }
    
    /**
     * 所有硬件重新登录
     */
    public void allUserForceRelogin(){
    	if(userlist != null){
	    	for(UserInfo uinfo : userlist){
	    		uinfo.forceLogin();
	    	}
    	}
    }
    
    /**
     * 	判断是否有设备正在升级
     */
    public boolean hasUpgradingDev()
    {
    	if(userlist != null && userlist.size() > 0){
    		for(UserInfo user:userlist){
    			DevInfo dev = user.getMasterDeviceInfo();
    			// 状态3表示正在升级
    			if(dev != null && dev.upInfo != null && dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADING){
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
    
    /**
     * 
     * @param isPhoneUser 这里要注意下 因为可能是2个不同的用户列表
     * @return
     */
    public boolean hasSmartDev(boolean isPhoneUser)
    {
    	// Reduces the count to yes or no; with exactNum false the other overload returns 1 at the
    	// first match, so the search stops early.
    	return hasSmartDev(isPhoneUser, false) != 0;
    }
    
    /**
     * 
     * @param isPhoneUser 这里要注意下 因为可能是2个不同的用户列表
     * @return
     */
    public int hasSmartDev(boolean isPhoneUser, boolean exactNum)
    {
    	int rst = 0;
    	ArrayList<UserInfo> users;
    	if (isPhoneUser) {
			users = CLib.UserList;
		} else {
			users = userlist;
		}
    	
    	if (users != null && !users.isEmpty()) {
    		for (UserInfo user : users)
    		{
    			if(user.dev != null && user.dev.length > 0){
    				for (int i = 0; i < user.dev.length; i++) {
						DevInfo dev = user.dev[i];
						// Empty slots and offline devices are never counted.
						if (dev == null || !dev.is_online) {
							continue;
						}

						// A device with airPlug data is judged only by smart_on_enable, even if
						// com_udp_info would report smart on. Other devices count when
						// com_udp_info supports public smart on and has it enabled.
						if (dev.airPlug != null) {
							if (dev.airPlug.smart_on_enable) {
								// For example, two online devices with smart on give 2 when
								// exactNum is true, and give 1 at the first device found when it
								// is false.
								if (exactNum) {
									rst ++;
								} else {
									return 1;
								}
							}
						}else if(dev.com_udp_info != null && dev.com_udp_info.is_support_public_smart_on && dev.com_udp_info.smart_on){
							if (exactNum) {
								rst ++;
							} else {
								return 1;
							}
						}
    				}
    			}
    		}
    	}		

    	return rst;
    }
    
    public static Obj getObjByHandle(int handle, boolean isPhoneUser)
    {
    	// Phone users are searched by the native lookup, others through findObjectByHandle on the
    	// singleton.
    	return isPhoneUser ? CLib.ObjLookupByHandle(handle) :
    		sharedUserManager().findObjectByHandle(handle);
    }

	public static Obj getObjBySn(long sn, boolean isPhoneUser)
	{
		return isPhoneUser ? CLib.ObjLookupBySn(sn) :
				sharedUserManager().findObjBySn(sn);
	}
    
    public static ArrayList<Long> getAllDevSn(boolean isPhoneUser)
    {
    	ArrayList<Long> sn = new ArrayList<Long>();
    	ArrayList<DevInfo> devs = getAllDevInfo(isPhoneUser);
    	for (DevInfo dev : devs) {
    		sn.add(dev.sn);
		}
    	
    	return sn;
    }
    
    public static ArrayList<DevInfo> getAllDevInfo(boolean isPhoneUser)
    {
    	ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
    	// Phone users contribute every entry of their dev array, while other users contribute only
    	// their master device and are skipped without one.
    	if (isPhoneUser) {
    		ArrayList<UserInfo> list = CLib.UserList;
    		if (list != null && list.size() > 0) {
    			for (UserInfo user : list) {
    				if (user.dev != null) {
    					for (DevInfo dev : user.dev) {
    						devs.add(dev);
						}
    				}
    			}
    		}else
    		{
    			
    			return devs;
    		}
    	} else {
    		UserManager userManager = UserManager.sharedUserManager();
    		ArrayList<UserInfo> list = userManager.getAllUserInfo();
    		for (UserInfo user : list) {
    			DevInfo dev = user.getMasterDeviceInfo();
    			if (dev != null) {
    				devs.add(dev);
    			}
    		}
    	}
    	
    	return devs;
    }
    
    public static ArrayList<DevInfo> getAllDevBySubtype(int sub_tyle, boolean isPhoneUser)
    {
    	// Filters the result of getAllDevInfo by exact sub_type match and keeps its order.
    	ArrayList<DevInfo> sDevs = getAllDevInfo(isPhoneUser);
    	ArrayList<DevInfo> tDevs = new ArrayList<DevInfo>();
    	for (DevInfo dev : sDevs) {
			if (dev.sub_type == sub_tyle) {
				tDevs.add(dev);
			}
		}
    	
    	return tDevs;
    }
}

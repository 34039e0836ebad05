/*
 * Mirrors a user account and its devices; CLib fills the object because login calls pass it as
 * this. The private app_set_login flag gates logins: login, linkageConfigLogin and both qrLogin
 * variants call native code only while it is clear and set it first, reLogin and forceLogin set it
 * regardless, and logout clears it. updateInfoByOldInfo carries the flag, credentials and locally
 * cached device data from an earlier snapshot into this one. The lookup helpers treat dev[0] as
 * the master device and skip null entries. addAPlugV3 moves every account's master device under
 * another user.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.data.LinkageManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * 用户信息的java描述
 * 
 */
public class UserInfo
{
	/* 用户句柄 */
	public int UserHandle;
	
	/* 是否已经登录成功 */
	public boolean is_login;
	
	public boolean is_phone_user;
	
	public String username;
	public String password;
	
	public int num_dev;
	
	public int last_err;
	
	/* 厂商标记 */
	public String vendor_id;
	
	public String vendor_url;
	
	public DevInfo[] dev;
	
	public SoftNewestVersionInfo NewestVersionInfo;

    /**
     * Counts consecutive online updates in which the device reported no nickname;
     * updateInfoByOldInfo limits how long the cached nickname is reused with it.
     */
    public int local_online_counter = 0;
    public String local_nickname;
    public long local_devsn;
    public int local_devtype;
    public int local_devExtType;
    public String local_vendorid;
    private boolean app_set_login;

	/**
	 * 获取用户信息的类型
	 *
	 * @return 非手机用户时为主设备的sub_type,否则为0
	 */
	public int getUserType() {
		int user_type = 0;
		// Phone users and accounts without a master device report type 0.
		if (!is_phone_user && null!=dev && dev.length > 0) {
			if (dev[0] != null) {
				user_type = dev[0].sub_type;
			}
		}
		return user_type;
	}

    public void setLogin(boolean login){
	    app_set_login = login;
    }

	public DevInfo findDevInfoByObjHandle(int handle){
		DevInfo tmp;
		for (int i=0;i<this.num_dev;i++){
			tmp = this.dev[i];
			if (tmp == null)
				continue;

			// Matches either the device's own handle or any sub-object handle that findObjByHandle
			// resolves.
			if (tmp.handle == handle || tmp.findObjByHandle(handle) != null)
				return tmp;
		}

		return null;
	}

	public int linkageConfigLogin() {
		int ret = 0;
		if (!app_set_login) {
			if (username != null && password != null) {
				// The flag is set before the native call, so it stays set even if the call fails,
				// and later calls return 0 without calling.
				app_set_login = true;
				ret = CLib.ClSmartConfigLogin(this, username, password, 0);
			} else {
				ret = -1;
			}
		}
		return ret;
	}
	
    public int login() 
    {
    	int ret=0;
    	
    	// When a login is already marked, this returns 0 and makes no native call.
    	if (!app_set_login)
    	{
	    	if (username!=null && password!=null)
	    	{
	    		app_set_login=true;
				ret = CLib.ClUserLogin(this, username, password, 0);
	    	}
	    	else
	    		ret=-1;
    	}
    	
    	return ret;
    }
    
    public int reLogin() 
    {
    	int ret=-1;
    	
    	if (username!=null && password!=null)
    	{
    		app_set_login=true;
			// Relogs by the existing handle; the stored credentials are only checked for null.
			ret = CLib.ClUserRelogin(UserHandle);
    	}
    	
    	return ret;
    }
    
	public int forceLogin() 
    {
    	int ret=-1;
    	
    	if (username!=null && password!=null)
    	{
    		app_set_login=true;
			ret = CLib.ClUserLogin(this, username, password, 0);
    	}
    	
    	return ret;
    }
    
    public int newPasswordLogin(String newPass) {
    	int ret=-1;
    	
    	if(newPass!= null){
    		password = newPass;
    		// The new password is stored before the call, so it is kept even when the call returns
    		// an error.
    		ret = CLib.ClUserModifyLogin(UserHandle, password, 0);
    	}
    	
    	return ret;

    }
    
    public int qrLogin(String sn,String qr_code) 
    {
    	int ret = 0;
    	if (!app_set_login)
    	{
	    	if (qr_code == null)
	    	{
	    		ret = -1;
	    	}
	    	else
	    	{	
	    		app_set_login = true;
	    	
	    		ret = CLib.ClUserQrLogin(this, sn, qr_code, 0);	
	    	}
    	}    	
    	return ret;		
    }
    
    public int qrLogin(int userHandle,String sn, String qr_code) {
			int ret = 0;
			if (!app_set_login) {
				if (qr_code == null) {
					ret = -1;
				} else {
					app_set_login = true;
					// Unlike the other overload, this adds the QR device to the given handle
					// instead of logging in as this user.
					ret = CLib.ClPhoneUserAddQrDev(userHandle, sn, qr_code);
				}
			}
			return ret;
	}
    
    public int logout()
    {
    	int ret = 0;
    	if (app_set_login)
    	{
    		app_set_login = false;
    		ret = CLib.ClUserQrLogout(UserHandle);
            // Linkage cleanup runs only when the native logout returned 0 and the app config
            // enables linkage.
            if (ret == 0 &&
                    Config.getInstance(CLibApplication.getAppContext()).is_support_linkage) {

                if (dev != null && dev.length > 0) {
                    LinkageManager.getInstance().communityDelDev(new long[]{dev[0].sn});
                } else if (nameIsSn()) {
                    try {
                        LinkageManager.getInstance().communityDelDev(new long[]{Long.valueOf(username)});
                    } catch(Exception e) {
                        Log.Activity.d("del community dev " + username + " failed");
                    }
                }
            }
    	}
    	return ret;
    }

	public boolean isAlreadySetLogin(){
		return app_set_login;
	}

	public void updateInfoByOldInfo(int event, UserInfo oldUserInfo) {
		if(oldUserInfo != null){
			if(oldUserInfo.isAlreadySetLogin()){
				app_set_login = true;
			}else{
				app_set_login = false;
			}

			if(username == null){
				username = oldUserInfo.username;
			}

			// A password is replaced only when null or empty, while a username is replaced only
			// when null.
			if(password == null || password.isEmpty()){
				password = oldUserInfo.password;
			}

			this.local_online_counter = oldUserInfo.local_online_counter;
			this.local_nickname = oldUserInfo.local_nickname;
			this.local_devsn = oldUserInfo.local_devsn;
			this.local_devtype = oldUserInfo.local_devtype;
			this.local_devExtType=oldUserInfo.local_devExtType;
			
			DevInfo devNew = this.getMasterDeviceInfo();
			DevInfo devOld = oldUserInfo.getMasterDeviceInfo();
			// Device-level merging needs a master device in both snapshots.
			if (devNew != null && devOld != null) {
				if(devOld.upInfo != null){
					devOld.upInfo.refreshUpInfo(devNew);
				}

				// A local type of 0 counts as unset and is filled from the new device's subtype.
				if(oldUserInfo.local_devtype == 0){
					this.local_devtype = devNew.sub_type;
				}

				if(devOld.rfSlaveUpgrade != null){
					devOld.rfSlaveUpgrade.refreshUpInfo(devNew);
				}
				Log.CLib.d("nickname=" + devNew.nickname);
				Log.CLib.d("local_nickname=" + this.local_nickname);
				Log.CLib.d("local_online_counter=" + this.local_online_counter);

				// Online with a nickname caches it and resets the counter. Online without one
				// reuses the cache while the counter is 0, 1 or 2 and raises it each time. At 3
				// the cache is cleared. Offline fills an empty nickname from the cache and resets
				// the counter.
				if (devNew.is_online) {
					if (devNew.nickname != null && devNew.nickname.length() > 0) {
						this.local_nickname = devNew.nickname;
						this.local_online_counter = 0;
					} else {
						if (this.local_online_counter < 3) {
							devNew.nickname = this.local_nickname;
							this.local_online_counter++;
						} else {
							this.local_nickname = "";
						}
					}
				} else {
					if (TextUtils.isEmpty(devNew.nickname)) {
						devNew.nickname = this.local_nickname;
					}
					this.local_online_counter = 0;
				}

				// The local user row is written only for event code 4, an online device, and a
				// difference found by isDiffSqlDevInfo.
				if (event == 4 && devNew.is_online) {
					if (devNew.isDiffSqlDevInfo(devOld)) {
						SQLiteHelper.getInstance().update_localuser(CLibApplication.getAppContext(), this);
					}
				}
			}
		}
	}

	public void resetAllSubObjectInfo(){
		if(this.dev != null){
			for(int i = 0;i < num_dev;i ++){
				if(dev[i] != null){
					dev[i].resetAllSubObjectInfo();
				}
			}
		}
	}

	public boolean nameIsSn() {
		boolean ret = true;
		// Requires exactly 12 ASCII digits: "012345678901" passes, while "12345", null or any
		// letter fails.
		if (username != null && username.length() == 12) {
			char c;
			for (int i = 0; i < 12; ++i) {
				c = username.charAt(i);

				if (c < '0' || c > '9') {
					ret = false;
					break;
				}
			}
		} else {
			ret = false;
		}

		return ret;
	}

	private long tryConvertNameToSn() {
		if (nameIsSn()) {
			// Twelve digits always fit in a long, so parseLong can't overflow here.
			return Long.parseLong(username);
		}
		return 0;
	}

	public long lookupUserDevSn() {
		DevInfo di = this.getMasterDeviceInfo();
		if (di != null) {
			return di.sn;
		}

		// Uses the master device's serial first, then a serial-like username, and otherwise
		// returns 0.
		return tryConvertNameToSn();
	}

	public int lookupUserDevInfoSubtype() {
		DevInfo di = this.getMasterDeviceInfo();
		if (di != null) {
			return di.sub_type;
		}
		return 0;
	}

	public DevInfo getMasterDeviceInfo() {
		if (dev != null && dev.length > 0) {
			return dev[0];
		}
		return null;
	}

	public boolean isMasterDeviceOnline() {
		DevInfo di = this.getMasterDeviceInfo();
		if (di != null) {
			return di.is_online;
		}
		return false;
	}
	
	public DevInfo lookupDevInfoBySn(long sn) {
		DevInfo devInfo = null;
		if(dev!=null){
			for(DevInfo d : dev) {
				if(d != null && d.sn == sn) {
					devInfo = d;					
					break;
				}
			}
		}
		return devInfo;
	}

	public ArrayList<DevInfo> lookupAllDevInfo() {
		return this.lookupDevInfoBySubype(0);
	}
	
	public Map<Integer,ArrayList<DevInfo>> lookupAllSortedDevInfo(int type){
		// Returns null for every type.
		return null;
	}

	public ArrayList<DevInfo> lookupDevInfoBySubype(int sub_type) {
		ArrayList <DevInfo> tArray = new ArrayList<DevInfo>(32);
		if(dev==null || dev.length==0) return tArray;

		for(int i = 0; i < this.num_dev; ++i) {
			// A sub_type of 0 matches any device.
			if (dev[i] != null && (sub_type == 0 || sub_type == dev[i].sub_type)) {
				tArray.add(dev[i]);
			}
		}
		return tArray;
	}
	
	/**
	 * Static, so all instances share it; addAPlugV3 assigns it.
	 */
	protected static SQLiteHelper SQLiteUtils;

	/**
	 * 把所有用户的主设备重新添加到指定用户下,并清空本地用户表
	 */
	public void addAPlugV3(UserInfo user, Context context) {
		SQLiteUtils = SQLiteHelper.getInstance();
		// The user list is read once before the loop, so deletions inside the loop don't change
		// the count being iterated.
		ArrayList<UserInfo> users = UserManager.sharedUserManager().getAllUserInfo();
		for (int i=0;i<users.size();i++){
			UserInfo devUserInfo = users.get(i);
			DevInfo dev = devUserInfo.getMasterDeviceInfo();
			UserManager.sharedUserManager().deleteUserByHandle(devUserInfo.UserHandle);
			if (dev != null) {
				CLib.ClUserAddDev(user.UserHandle, MyUtils.FormatSn(dev.sn), dev.password);
			} else {
				// Without a master device, the cached serial is sent as a decimal string together
				// with the account password.
				CLib.ClUserAddDev(user.UserHandle, "" + devUserInfo.local_devsn, devUserInfo.password);
			}
		}
		// Runs after every device has been re-added to the target user.
		SQLiteUtils.DelTable(context,"local_user");
	}
	
}

/*
 * Turns the native LAN probe list into candidate devices for the app. getScanDevs wraps each
 * probed device in a one-device UserInfo after filtering by run mode, app support and category.
 * getNewS3GwDevs narrows that list to new S3 gateway devices not yet known to LinkageManager, and
 * hasNewS3GwDev reduces it to a yes/no answer.
 */
package com.ixnezo.utils;

import android.os.Build;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.data.LinkageManager;

import java.util.ArrayList;
import java.util.Iterator;

public class DevUtils {

    public static String getPhoneDesc() {
        return Build.BRAND + " " + Build.PRODUCT ;
    }
    
	/**
	 * Only devices running in master or independent mode are offered.
	 */
	private static boolean isLanDevValid(LanDevInfo lanDev) {
	    return lanDev.dev_run_mode == DevInfo.DR_MODE_MASTER
	            || lanDev.dev_run_mode == DevInfo.DR_MODE_INDPD;
	}
	
	public static ArrayList<UserInfo> getScanDevs() {
		ArrayList<UserInfo> scan_devs = new ArrayList<UserInfo>();
		// A null probe list means there is nothing to scan and leads to the null return below.
		LanDevInfo[] lan_dev = CLib.ClGetProbeList();
		if (lan_dev != null) {
			for (int i = 0; i < lan_dev.length; i++) {
				LanDevInfo laninfo = lan_dev[i];
				if (isLanDevValid(laninfo)) {
					boolean supportDev = Config.getInstance(CLibApplication
							.getAppContext()).isAppSupportDevice(
							laninfo.dev_type, laninfo.ext_type);
					if (!supportDev)
						continue;
					UserInfo scan_user = new UserInfo();
					DevInfo dev = new DevInfo();
                    // The DevInfo carries serial and types so the category lookup below can
                    // classify it.
                    dev.sn = laninfo.dev_sn;
					dev.sub_type = laninfo.dev_type;
					dev.ext_type = laninfo.ext_type;
					dev.la_info = laninfo.la_info;
					scan_user.dev = new DevInfo[1];
					scan_user.dev[0] = dev;
					
                    scan_user.local_devsn = laninfo.dev_sn;
                    scan_user.local_devtype = laninfo.dev_type;
                    scan_user.local_devExtType = laninfo.ext_type;
                    
					scan_devs.add(scan_user);
				}
			}
		}
		// Returns null when the first pass kept nothing, but an empty list when every device fails
		// the category check, so callers must handle both.
		if(scan_devs.size()>0){
		    ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		    Iterator<UserInfo> it = scan_devs.iterator();
		    while(it.hasNext()){
		        UserInfo user = it.next();
		        // Classified by dev[0], the only device placed in each UserInfo above.
		        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]);
		        if (wuDev.getCategory() == WuDev.CATEGORY_WUKONG
		                || wuDev.getCategory() == WuDev.CATEGORY_WUNENG
		                || wuDev.getCategory() == WuDev.CATEGORY_OTHER){
		            list.add(user);
		        } else {
		            continue;
		        }
		    }
		    return list;
		} else {
		    return null;
		}
	}

	/**
	 * @return 返回所有新的S3网关设备。经过二次过滤：
     * <br/>1). 过滤非S3网关设备。
     * <br/>2). 过滤非新设备。
	 */
	public static ArrayList<DevInfo> getNewS3GwDevs() {
	    ArrayList<UserInfo> scanDevs = getScanDevs();
	    ArrayList<DevInfo> newS3GwDevs = new ArrayList<DevInfo>();
	    // Null and empty scan results both yield an empty list, so this method never returns null.
	    if (scanDevs == null || scanDevs.isEmpty()) {
	        return newS3GwDevs;
	    }
	    
	    LinkageManager la = LinkageManager.getInstance();
	    
	    // 遍历二次过滤
	    for (UserInfo uinfo : scanDevs) {
	        DevInfo dev = uinfo.getMasterDeviceInfo();
	        if (dev != null
	                && dev.isNewS3GwDev()
	                && la.findDevBySn(dev.sn) == null) {
	            newS3GwDevs.add(dev);
	        }
	    }
	    
	    return newS3GwDevs;
	}
	
	/**
	 * @return 新的S3网关设备是否存在
	 */
	public static boolean hasNewS3GwDev() {
	    ArrayList<DevInfo> devs = getNewS3GwDevs();
	    return devs != null && !devs.isEmpty();
	}
}

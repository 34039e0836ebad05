/*
 * Describes a device found on the local network and wraps the native calls that start and stop
 * network configuration. Helpers filter the native probe list by type.
 * GetNewDeviceWithOldListAndSubType compares a fresh probe against an earlier snapshot to pick out
 * a device that has just appeared.
 */
package com.ixnezo.clib;

import com.ixnezo.common.UserManager;

import java.util.ArrayList;

public class LanDevInfo {
	public long dev_sn;
	public int dev_type;
	public int ext_type; // SUB TYPE OF THIS DEV :DEV_TYPE_BULB,DEV_TYPE_SOCKET...
	public int sm_success_time; //airkiss success time;
	public int last_alive_time; //device alive time in seconds
	public int dev_run_mode;
	public LinkageLanInfo la_info;
	
	/**
	 * 基本主从模式
	 */
	public static final int DR_MODE_SLAVE = 0;
	public static final int DR_MODE_MASTER = 1;
	/**
	 * 主从一体化
	 */
	public static final int DR_MODE_INDPD = 2;
	
	
	/**
	 * Returns a new list, empty when src is null or empty. A negative devType matches every type,
	 * and with excludeExist set, devices whose serial UserManager already knows are skipped.
	 */
	public static ArrayList<LanDevInfo> lookupAllSameTypeLanDevice(LanDevInfo[] src, int devType ,boolean excludeExist){
		ArrayList<LanDevInfo> destArrayList = new ArrayList<LanDevInfo>(32);
		if(src != null){
			int count = src.length;
			if(count > 0){
				for(int i = 0; i < count; i++){
					if(devType < 0 || devType == src[i].dev_type){
						if(excludeExist){
							if(UserManager.sharedUserManager().findUserBySn(src[i].dev_sn) == null){
								destArrayList.add(src[i]);
							}
							continue;
						}
						destArrayList.add(src[i]);
					}
				}
			}
		}
		return destArrayList;
	}
	
	public static int startSmartConfig(String ssid, String pwd){
		return CLib.ClStartSmartConfig(ssid, pwd);
	}
	
	public static int start6621SmartConfig(String ssid, String pwd){
		return CLib.ClStartSmartSocketConfig(ssid, pwd);
	}
	
	public static int startMutilBroadCastConfig(String ssid, String pwd){
		return CLib.ClStartSmartMboardcastConfig(ssid, pwd);
	}
	
	public static int startPhoneWlanconfig(String ssid, String pwd, int nAuthMode){
		return CLib.ClStartSmartPhoneWlanConfig(ssid, pwd, nAuthMode);
	}
	
	public static void stopSmartConfig(){
		CLib.ClStopSmartConfig();
	}
	
	public static int startAirKissConfigRawV3(byte[] ssid, String pwd, int total_time){
		// Passes the caller's total time plus three fixed values to the native call.
		return CLib.ClStartSmartConfigByAirKissRawV2(ssid, pwd, total_time, 35, 5, 15);
	}
	
	/**
	 * Matches sub_type against dev_type, not ext_type, and never returns null.
	 */
	public static ArrayList<LanDevInfo> getCurrLanDeviceBySubtype(int sub_type){
		ArrayList<LanDevInfo> destArrayList = new ArrayList<LanDevInfo>(32);
		LanDevInfo[] srcInfo = CLib.ClGetProbeList();
		if(srcInfo == null || srcInfo.length == 0){
			return destArrayList;
		}
		for(int i = 0; i < srcInfo.length; i++){
			if(sub_type == srcInfo[i].dev_type){
				destArrayList.add(srcInfo[i]);
			}
		}
		return destArrayList;
	}
	
	/**
	 * Returns the first current device of that type whose serial is absent from oldList, or null
	 * if there is none; with oldList null or empty it returns the first current device. E.g. with
	 * old [A] and current [A, B]: A matches and is cleared, B matches nothing, so B is returned.
	 */
	public static LanDevInfo GetNewDeviceWithOldListAndSubType(ArrayList<LanDevInfo> oldList, int sub_type){
		LanDevInfo destDevInfo = null;
		ArrayList<LanDevInfo> newDevInfo = getCurrLanDeviceBySubtype(sub_type);
		if(newDevInfo == null || newDevInfo.size() == 0){
			destDevInfo = null;
		}else if(oldList == null || oldList.size() == 0){
			destDevInfo = newDevInfo.get(0);
		}else{
			
			for(LanDevInfo nli : newDevInfo){
				boolean isSame = false;
				destDevInfo = nli;
				for(LanDevInfo oli : oldList){
					if(nli.dev_sn == oli.dev_sn){
						isSame = true;
						destDevInfo = null;
						break;
					}
				}
				if(!isSame){
					break;
				}else{
					destDevInfo = null;
				}
			}
		}
		return destDevInfo;
	}
}

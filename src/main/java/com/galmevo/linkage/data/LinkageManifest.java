/*
 * Parses the linkage manifest JSON into a version, a language, a minimum Android version and one
 * DevLinkage per device entry, and finds those entries by device name. Any exception during
 * parsing is logged and swallowed, so an instance may keep only the fields read before the
 * failure.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;

import java.util.ArrayList;

public class LinkageManifest{
	String version;
	LanguageManager.LanguageId language;
	String minVersion;
	
	ArrayList<DevLinkage> devLinkages;
	
	public DevLinkage findLinkage(String device) {
		if( devLinkages != null ) {
			for( DevLinkage link : devLinkages ) {
				if( link.device.equals(device) ) return link;
			}
		}
		return null;
	}
	
	/**
	 * Fields are read in order. devLinkages stays null when the device list is missing or empty,
	 * and findLinkage then returns null.
	 */
	public LinkageManifest(String json) {
	
		try{
			JSONObject jsonObject = JSONObject.parseObject(json);
			version = jsonObject.getString(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.FILE_VERSION));
			
			//Language
			String languageStr = jsonObject.getString(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.FILE_LANGUAGE));
			// A value of cn is renamed to zh before the LanguageManager lookup.
			if( languageStr.equals("cn") ) languageStr = "zh";
			language = LanguageManager.getInstance().getId(languageStr);
			minVersion = jsonObject.getString(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.MIN_REQUEST_ANDROID_VERSION));
			JSONArray devCtlArray = jsonObject.getJSONArray(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.DEV_CTRL_LIST));
			if( devCtlArray == null || devCtlArray.size() <= 0 ) return ;
			
			devLinkages = new ArrayList<DevLinkage>();
			for( int i=0; i<devCtlArray.size(); i++ ) {
				JSONObject devJson = devCtlArray.getJSONObject(i);
				DevLinkage dev = new DevLinkage(devJson);
				devLinkages.add(dev);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			Log.Activity.e("设备支持json解析错误" + e.getMessage());
		}
	}

	/**
	 * Two manifests are equal when their version and language match. Device lists are not
	 * compared.
	 */
	@Override
	public boolean equals(Object o){
		if(this == o) return true;
		if(! (o instanceof LinkageManifest) ) return false;
		LinkageManifest m = (LinkageManifest) o;

		return version.equals(m.version) && language.equals(m.language);
	}
}

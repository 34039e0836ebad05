/*
 * Holds one linkage module template: id, name, background color, description, image urls, and the
 * trigger (if) and executive (then) settings. It can be built from a JSON object, from a native
 * rule's JSON text, or from a url whose content LinkageCache supplies, and every one of these
 * paths goes through fromJson. As a cache register it receives refreshed JSON through update and
 * downloaded images through updateImage. The JSONField annotations give the fastjson names, and
 * the path lists are left out of serialization.
 */
package com.galmevo.linkage.data;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;

public class LinkageModule implements LinkageCache.CacheRegister{
	
	@JSONField(name="module_id")
	public int id;
	@JSONField(name="module_name")
	public String name;
	
	@JSONField(name="if_image")
	public ArrayList<String> triggerImgUrls;
	/**
	 * Each path list runs parallel to its url list. Slot i holds the cached file for url i, or the
	 * url itself until updateImage replaces it.
	 */
	@JSONField(serialize=false)
	public ArrayList<String> triggerImgPaths;
	
	@JSONField(name="then_image")
	public ArrayList<String> executiveImgUrls;
	@JSONField(serialize=false)
	public ArrayList<String> executiveImgPaths;
	
	@JSONField(name="bk_color")
	public int bgColor;
	@JSONField(name="desc")
	public String desc;
	
	@JSONField(name="if")
	public ArrayList<BaseModuleSetting> triggers;
	@JSONField(name="then")
	public ArrayList<BaseModuleSetting> executives;
	
	/**
	 * These are relative folder names keyed by module id, so id 7 gives 7/trigger_img.
	 */
	public String triggerImagePath() {
		return id+"/trigger_img";
	}
	
	public String executiveImagePath() {
		return id + "/executive_img";
	}
	
	/**
	 * Every constructor creates both path lists first, because fromJson and updateImage write into
	 * them without a null check.
	 */
	public LinkageModule() {
		triggerImgPaths = new ArrayList<String>();
		executiveImgPaths = new ArrayList<String>();
	}
	
	public LinkageModule(JSONObject json) {
		triggerImgPaths = new ArrayList<String>();
		executiveImgPaths = new ArrayList<String>();
		
		fromJson(json);
	}
	
	public LinkageModule(CLibLinkageRule rule) {
		triggerImgPaths = new ArrayList<String>();
		executiveImgPaths = new ArrayList<String>();
		
		JSONObject json = JSONObject.parseObject(rule.rule);
		fromJson(json);
	}
	
	public LinkageModule(String url) {
		triggerImgPaths = new ArrayList<String>();
		executiveImgPaths = new ArrayList<String>();
		
		// This object is the register, so newer content fetched later by the cache is parsed again
		// through update. A parse failure is only logged and leaves the fields at their defaults.
		String json = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(url, LinkageCache.TYPE.TYPE_JSON, this, false);
		if( !TextUtils.isEmpty(json)) {
			try {
				JSONObject jobj = JSONObject.parseObject(json);
				fromJson(jobj);
			}catch(Exception e) {
				Log.CLib.e("sam linkagemodule parse error, json = "+json);
			}
		}
	}
	
	protected void fromJson(JSONObject moduleJson) {
		//module_id
		id = moduleJson.getIntValue(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.MODULE_ID));
		//module_name
		name = moduleJson.getString(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.MODULE_NAME));
		
		//bg_color
		String bg_color_str = moduleJson.getString(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.BK_COLOR));
		// A string value goes through jsonInt, so hex such as 0xFF8800 is accepted. A numeric
		// value is read directly.
		if( bg_color_str != null) {
			bgColor = LinkageJsonManager.jsonInt(bg_color_str);
		} else {
			bgColor = moduleJson.getIntValue(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.BK_COLOR));
		}	
		
		//desc
		desc = moduleJson.getString(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.DESC));
		
		//trigger image url
		JSONArray tiuArray = moduleJson.getJSONArray(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.IF_IMAGE));
		// The url list is replaced and the path list cleared only when the JSON has images. A
		// refresh without if_image keeps the old lists.
		if( tiuArray != null && tiuArray.size() > 0 ) {
			triggerImgUrls = new ArrayList<String>();
			triggerImgPaths.clear();
			for( int i=0; i<tiuArray.size(); i++) {
				String url = tiuArray.getString(i);
				triggerImgUrls.add(url);
				// A cached image path is used when there is one. Otherwise the url is stored, so
				// the slot still lines up with its url and updateImage can put the file there
				// later.
				String path = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(
						url, LinkageCache.TYPE.TYPE_IMG, LinkageModule.this, false);
				Log.CLib.i("sam tiuArray image url = "+url+" ,cachePath = "+path);
				if(!TextUtils.isEmpty(path)) {
					triggerImgPaths.add(path);
				}else {
					triggerImgPaths.add(url);
				}
			}
		}
		
		//executive image url
		JSONArray eiuArray = moduleJson.getJSONArray(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.THEN_IMAGE));
		if( eiuArray != null && eiuArray.size() > 0 ) {
			executiveImgUrls = new ArrayList<String>();
			executiveImgPaths.clear();
			for( int i=0; i<eiuArray.size(); i++) {
				String url = eiuArray.getString(i);
				executiveImgUrls.add(url);
				
				String path = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(
						url, LinkageCache.TYPE.TYPE_IMG, LinkageModule.this, false);
				Log.CLib.i("sam eiuArray image url = "+url+" ,cachePath = "+path);
				if(!TextUtils.isEmpty(path)) {
					executiveImgPaths.add(path);
				}else {
					executiveImgPaths.add(url);
				}
			}
		}
		
		//trigger
		JSONArray tArray = moduleJson.getJSONArray(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.IF));
		// Triggers become ModuleTrigger objects and executives become ModuleExecutive objects.
		// Each list keeps its previous value when its array is missing or empty.
		if( tArray != null && tArray.size() > 0 ) {
			triggers = new ArrayList<BaseModuleSetting>();
			for( int i=0; i<tArray.size(); i++) {
				JSONObject tJson = tArray.getJSONObject(i);
				ModuleTrigger t = new ModuleTrigger(tJson);
				triggers.add(t);
			}
		}
		
		//executive
		JSONArray eArray = moduleJson.getJSONArray(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.THEN));
		if( eArray != null && eArray.size() > 0 ) {
			executives = new ArrayList<BaseModuleSetting>();
			
			for( int i=0; i<eArray.size(); i++ ) {
				JSONObject eJson = eArray.getJSONObject(i);
				ModuleExecutive e = new ModuleExecutive(eJson);
				executives.add(e);
			}
		}
		
	}

	@Override
	public boolean update(String url, String content) {
		boolean ret = false;
		try {
			JSONObject jObject = JSONObject.parseObject(content);
			fromJson(jObject);
			ret = true;
		}catch( Exception e) {
			Log.CLibService.e("parse json failed, url = "+url+" json = "+content);
		}
		return ret;
	}

	@Override
	public void updateImage(String url, String filepath) {
		// Every slot holding the url is updated, in both trigger and executive urls.
		int index = 0;
		boolean updated = false;
		// The null checks cover a module whose JSON had no images on that side.
		for( index = 0; triggerImgUrls != null && index < triggerImgUrls.size(); index++) {
			if( TextUtils.equals(triggerImgUrls.get(index), url)) {
				triggerImgPaths.set(index, filepath);
				Log.CLib.i("sam update modules image [triggerImgUrls] = "+index);
				updated = true;
			}
		}
		for( index = 0; executiveImgUrls != null && index < executiveImgUrls.size(); index++) {
			if( TextUtils.equals(executiveImgUrls.get(index), url)) {
				executiveImgPaths.set(index, filepath);
				Log.CLib.i("sam update modules image [executiveImgUrls] = "+index);
				updated = true;
			}
		}
		if( !updated) {
			Log.CLib.e("sam update modules image，but no update");
		}
	}
}

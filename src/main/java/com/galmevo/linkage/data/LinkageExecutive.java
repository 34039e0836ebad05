/*
 * Builds one executive ("then") entry from its JSON object. The superclass constructor runs on the
 * same JSON first, and then the block name and any fixed config parameters are read under keys
 * from LinkageJsonManager.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class LinkageExecutive extends LinkageBaseSetting{
	
	ArrayList<FixLinkageConfigParam> fixedConfig;
	
	public LinkageExecutive(com.alibaba.fastjson.JSONObject executiveJson) throws Exception {
		super(executiveJson);
		
		//then_name
		name = executiveJson.getString(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.THEN_NAME));
		
		//fixed_config
		JSONArray fixArray = executiveJson.getJSONArray(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.FIXED_CONFIG));
		// fixedConfig stays null when the array is missing or empty, so readers must check for
		// null and not for an empty list.
		if( fixArray != null && fixArray.size() > 0 ) {
			fixedConfig = new ArrayList<FixLinkageConfigParam>();
			for( int i=0; i<fixArray.size(); i++) {
				JSONObject fixJson = fixArray.getJSONObject(i);
				FixLinkageConfigParam fixConfig = new FixLinkageConfigParam(fixJson);
				fixedConfig.add(fixConfig);
			}
		}
	}
}

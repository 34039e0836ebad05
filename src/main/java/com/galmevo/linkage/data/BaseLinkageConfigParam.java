/*
 * Holds a config name, either given directly or read from JSON under the key that
 * LinkageJsonManager maps to CONFIG_NAME. Fastjson serializes it as config_name.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class BaseLinkageConfigParam
{

	public BaseLinkageConfigParam(String name) {
		configName = name;
	}
	
	public BaseLinkageConfigParam(JSONObject json)
	{
		LinkageJsonManager jsonManager = LinkageJsonManager.getInstance();
		// When that key is absent, getString leaves configName null.
		configName = json.getString(jsonManager.getLinkageKey(LinkageJsonManager.LK_ID.CONFIG_NAME));
	}


	@JSONField(name = "config_name")
	public String configName;
	

}

/*
 * Module settings for a linkage: select type, device, and lists of fixed and user configs. They
 * are built either by fastjson through the annotated fields or by the JSONObject constructor,
 * which looks up every key through LinkageJsonManager.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class BaseModuleSetting
{
	
	


	@JSONField(name = "select_type")
	public int selectType;
	@JSONField(name = "device")
	public String device;
	@JSONField(name = "pkt_attr")
	public String pktAttr;
	@JSONField(name = "for_user_config")
	public ArrayList<BaseLinkageConfigParam> userConfig;
	/**
	 * Linear search that returns the first user config whose configName equals name. Returns null
	 * when the list is null or nothing matches, and throws if an entry's configName is null.
	 */
	public BaseLinkageConfigParam findUserConfig(String name)
	{
		if (userConfig != null)
		{
			for (BaseLinkageConfigParam u:userConfig)
			{
				if (u.configName.equals(name))
				{
					return u;
				}
			}
		}
		return null;
	}
	@JSONField(name = "fixed_config")
	public ArrayList<FixLinkageConfigParam> fixConfigs;
	
	public BaseModuleSetting()
	{
		
	}

	/**
	 * Excluded from serialization. The base returns false, and subclasses override it.
	 */
	@JSONField(serialize=false)
	boolean isRefRule()
	{
		return false;
	}
	
	
	public BaseModuleSetting(JSONObject json) {
		
		LinkageJsonManager jsonManager = LinkageJsonManager.getInstance();
		// The select type is read as a string first and parsed with jsonInt. If getString returns
		// null, the key is missing or null, so the getIntValue fallback yields 0.
		String str  = json.getString(jsonManager .getModuleKey(LinkageJsonManager.MODULE_ID.SELECT_TYPE));
		if (str != null) {
		    selectType = LinkageJsonManager.jsonInt(str);
		} else {
		    selectType = json.getIntValue(jsonManager .getModuleKey(LinkageJsonManager.MODULE_ID.SELECT_TYPE));
		}
		device = json.getString(jsonManager
				.getModuleKey(LinkageJsonManager.MODULE_ID.DEVICE));

		JSONArray fixArray = json.getJSONArray(jsonManager
				.getModuleKey(LinkageJsonManager.MODULE_ID.FIXED_CONFIG));
		// A missing or empty array leaves fixConfigs null rather than an empty list; userConfig
		// below works the same way.
		if (fixArray != null && fixArray.size() > 0) {
			fixConfigs = new ArrayList<FixLinkageConfigParam>();
			for (int i = 0; i < fixArray.size(); i++) {
				FixLinkageConfigParam fixParam = new FixLinkageConfigParam(
						fixArray.getJSONObject(i));
				fixConfigs.add(fixParam);
			}
		}

		JSONArray userArray = json.getJSONArray(jsonManager
				.getModuleKey(LinkageJsonManager.MODULE_ID.FOR_USER_CONFIG));
		if (userArray != null && userArray.size() > 0) {
			userConfig = new ArrayList<BaseLinkageConfigParam>();
			for (int i = 0; i < userArray.size(); i++) {
				// Each element is parsed as a UserLinkageConfigParam but stored under the base
				// type.
				UserLinkageConfigParam userParam = new UserLinkageConfigParam(
						userArray.getJSONObject(i));
				userConfig.add(userParam);
			}
		}
	}
}

/*
 * Trigger (if) side of a configured linkage module. It holds source serial numbers and trigger
 * params, parsed from JSON the same way as the executive side. The serial list mixes plain Longs
 * with RfSn groups. findRfSn searches only the groups, and findHmPanelKey combines that search
 * with a key_pad param match to recognise a specific panel key.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class ConfigeredModuleTrigger extends ModuleTrigger
{
	
	
	/**
	 * Holds Long serials and RfSn objects side by side; readers check each element's type.
	 */
	@JSONField(name = "if_sn")
	public ArrayList<Object> triggerSns;
	@JSONField(name = "if_result")
	public ArrayList<LinkageConfigParam> triggerParam;
	
	
	public ConfigeredModuleTrigger()
	{
		
	}
	
	public void clearSn()
	{
		if (triggerSns != null)
		{
			triggerSns.clear();
		}
	}
	
	public void addSn(long sn)
	{
		if (triggerSns == null)
		{
			triggerSns = new ArrayList<Object>();
		}
		triggerSns.add(sn);
	}
	
	public void addRfsn(RfSn rfsn)
	{
		if (triggerSns == null)
		{
			triggerSns = new ArrayList<Object>();
		}
		triggerSns.add(rfsn);
	}
	
	
	
	/**
	 * Same flattening as the executive: each Long is kept, and each RfSn is replaced by its slave
	 * serials. A null list returns null.
	 */
	ArrayList<Long> getExportSns()
	{
		ArrayList<Long> retList = null;
		
		if (triggerSns == null)
		{
			retList = null;
		}
		else
		{
			retList = new ArrayList<Long>();
			for (Object obj:triggerSns)
			{
				if (obj instanceof Long)
				{
					Long sn = (Long)obj;
					retList.add(sn);
				}
				else if ( obj instanceof RfSn)
				{
					RfSn rfsn = (RfSn)obj;
					retList.addAll(rfsn.slave_sn);
					
				}
			}
		}
		return retList;
	}
	
	/**
	 * True only when device is "linkage panel", triggerName is "hyman_key_pad" and some user
	 * config is named "key_pad". A null device, name or config list gives false.
	 */
	@JSONField(serialize = false)
	boolean isPanelKeyTrigger()
	{
	
		boolean isKey = false;
		if ( (device != null && triggerName != null && userConfig != null) &&
			(device.equals("linkage panel") && triggerName.equals("hyman_key_pad")))
		{
			for(BaseLinkageConfigParam baseParam:userConfig)
			{
				if (baseParam.configName.equals("key_pad"))
				{
					isKey = true;
					break;
				
				}
			}
		}
		return isKey;
	}
	
	/**
	 * Only RfSn entries are checked, each delegating to RfSn.findRfSn. Plain Long serials never
	 * match here.
	 */
	boolean findRfSn(long masterDevSn, long slaveSn)
	{
		
		if (triggerSns != null && triggerSns.size() != 0)
		{
			for(Object obj:triggerSns)
			{
				if (obj instanceof RfSn)
				{
					RfSn rfsn= (RfSn)obj;
					if (rfsn.findRfSn(masterDevSn, slaveSn)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Requires both a matching RfSn pair and a key_pad param whose setValue equals keyId. For
	 * example, keyId 2 matches only a key_pad entry set to 2.
	 */
	boolean findHmPanelKey(long masterDevSn, long slaveSn,
			int keyId){
		boolean exist = false;
		
		if (findRfSn(masterDevSn, slaveSn) && triggerParam != null){
			for (LinkageConfigParam param:triggerParam){
				if (param.configName.equals("key_pad") && 
						param.setValue == keyId){
					exist = true;
					break;
				}
			}
				
		}
		return exist;
	}
	
	
	/**
	 * Parses serials, then params, using the same object-or-number scheme as the executive
	 * constructor. Lists stay null for missing or empty arrays.
	 */
	public ConfigeredModuleTrigger(JSONObject json) {
		super(json);

		LinkageJsonManager jsonManager = LinkageJsonManager.getInstance();

		JSONArray snArray = json.getJSONArray(jsonManager
				.getModuleKey(LinkageJsonManager.MODULE_ID.IF_SN));
		if (snArray != null && snArray.size() > 0) {
			triggerSns = new ArrayList<Object>();
			for (int i = 0; i < snArray.size(); i++)
			{
				try
				{
					JSONObject jsonRfSn = snArray.getJSONObject(i);
					
					JSONArray  jsonRfSlaveSn = jsonRfSn.getJSONArray(jsonManager.getModuleKey(LinkageJsonManager.MODULE_ID.SLAVE_SN));
					if (jsonRfSlaveSn != null)
					{
						RfSn rfSn = new RfSn(jsonRfSn.getLongValue(jsonManager.getModuleKey(LinkageJsonManager.MODULE_ID.MASTER_SN)));
						for (int j=0; j < jsonRfSlaveSn.size(); j++)
						{
							rfSn.addSlave(jsonRfSlaveSn.getLongValue(j));
						}
						triggerSns.add(rfSn);
					}
				}
				catch ( Exception e)
				{
					// Reached when the element cannot be read as an object; it is stored as a
					// plain long serial.
					triggerSns.add(snArray.getLongValue(i));
				}
			}
		}
		JSONArray paramArray = json.getJSONArray(jsonManager
				.getModuleKey(LinkageJsonManager.MODULE_ID.IF_RESULT));
		if (paramArray != null && paramArray.size() > 0) {
			triggerParam = new ArrayList<LinkageConfigParam>();
			for (int i = 0; i < paramArray.size(); i++) {
				LinkageConfigParam linParam = new LinkageConfigParam(
						paramArray.getJSONObject(i));
				triggerParam.add(linParam);
			}
		}

	}
}

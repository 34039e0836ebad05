/*
 * Executive (then) side of a configured linkage module. It holds referenced rule ids, target
 * serial numbers and result params, filled either by fastjson or by the JSONObject constructor.
 * The serial list mixes plain Long values with RfSn groups; getExportSns flattens it into Longs,
 * using each group's slave serials.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.utils.Log;

import java.util.ArrayList;

public class ConfigeredModuleExcutive extends ModuleExecutive
{

	/**
	 * Ids of the rules this executive refers to; isRefRule, setRefRule and delRefRule all work on
	 * this list.
	 */
	@JSONField(name = "exec_rules")
	public ArrayList<Integer> execRules;
	/**
	 * Holds Long serials and RfSn objects side by side, so readers must check each element's type.
	 */
	@JSONField(name = "then_sn")
	public ArrayList<Object> executiveSns;
	@JSONField(name = "then_result")
	public ArrayList<LinkageConfigParam> executiveParam;
	
	public ConfigeredModuleExcutive()
	{
		
	}
	
	@Override
	@JSONField(serialize = false)
	boolean isRefRule()
	{
		
		// True only when at least one rule id is present; a null or empty list counts as no
		// reference.
		if (execRules != null && execRules.size() > 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Replaces the whole list with the given ids and reuses the existing list object. A null array
	 * throws.
	 */
	void setRefRule(int [] rules)
	{
		if (execRules == null)
		{
			execRules = new ArrayList<Integer>();
		}
		execRules.clear();
		for (int r:rules)
		{
			execRules.add(r);
		}
	}
	
	/**
	 * Removes only the first matching id. Returns false when the list is null or the id is not
	 * present.
	 */
	boolean delRefRule(int ruleId)
	{
		if (execRules != null)
		{
			int index = -1;
			for (int i =0; i < execRules.size(); i++)
			{
				if (ruleId == execRules.get(i))
				{
					index = i;
					break;
				}
			}
			if (index  != -1)
			{
				// index is an int, so this calls remove(int) and removes by position, not by
				// value; with [7, 3], deleting 3 finds index 1 and removes it.
				execRules.remove(index);
				return true;
			}
		}
		return false;
	}
	
	public void clearSn()
	{
		if (executiveSns != null)
		{
			executiveSns.clear();
		}
	}
	
	ArrayList<Integer>  getRefRules()
	{
		return execRules;
	}
	
	
	public void addSn(long sn)
	{
		if (executiveSns == null)
		{
			executiveSns = new ArrayList<Object>();
		}
		executiveSns.add(sn);
	}
	
	public void addRfsn(RfSn rfsn)
	{
		if (executiveSns == null)
		{
			executiveSns = new ArrayList<Object>();
		}
		executiveSns.add(rfsn);
	}
	
	/**
	 * Flattens the serial list: each Long is kept, and each RfSn contributes its slave_sn entries
	 * but not its master. For example, [5L, RfSn(master 9, slaves 1, 2)] gives [5, 1, 2]. Elements
	 * of other types are skipped, and a null list returns null.
	 */
	ArrayList<Long> getExportSns()
	{
		ArrayList<Long> retList = null;
		
		if (executiveSns == null)
		{
			retList = null;
		}
		else
		{
			retList = new ArrayList<Long>();
			for (Object obj:executiveSns)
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
	
	public ConfigeredModuleExcutive(JSONObject json) {
		super(json);
		LinkageJsonManager jsonManager = LinkageJsonManager.getInstance();
		
		JSONArray snArray = json.getJSONArray(jsonManager
				.getModuleKey(LinkageJsonManager.MODULE_ID.THEN_SN));
		if (snArray != null && snArray.size() > 0) {
			executiveSns = new ArrayList<Object>();
			for (int i = 0; i < snArray.size(); i++)
			{
				try
				{
					// Each element is first read as an RfSn object. If reading it as an object
					// throws, as for a plain number, the catch stores it as a long instead.
					JSONObject jsonRfSn = snArray.getJSONObject(i);
					
					JSONArray  jsonRfSlaveSn = jsonRfSn.getJSONArray(jsonManager.getModuleKey(LinkageJsonManager.MODULE_ID.SLAVE_SN));
					// An object element without a slave list is dropped silently.
					if (jsonRfSlaveSn != null)
					{
						// getLongValue returns 0 when the master key is absent.
						RfSn rfSn = new RfSn(jsonRfSn.getLongValue(jsonManager.getModuleKey(LinkageJsonManager.MODULE_ID.MASTER_SN)));
						for (int j=0; j < jsonRfSlaveSn.size(); j++)
						{
							rfSn.addSlave(jsonRfSlaveSn.getLongValue(j));
						}
						executiveSns.add(rfSn);
					}
				}
				catch ( Exception e)
				{
					executiveSns.add(snArray.getLongValue(i));
				}
			}
		}

		JSONArray paramArray = json.getJSONArray(jsonManager
				.getModuleKey(LinkageJsonManager.MODULE_ID.THEN_RESULT));
		if (paramArray != null && paramArray.size() > 0) {
			executiveParam = new ArrayList<LinkageConfigParam>();
			for (int i = 0; i < paramArray.size(); i++) {
				LinkageConfigParam linParam = new LinkageConfigParam(
						paramArray.getJSONObject(i));
				executiveParam.add(linParam);
			}
		}

		
		JSONArray ruleArray = json.getJSONArray(jsonManager
				.getModuleKey(LinkageJsonManager.MODULE_ID.EXEC_RULES));
		if (ruleArray != null && ruleArray.size() > 0) {
			
			// Logs the rule count or the empty case; execRules stays null when the array is
			// missing or empty.
			Log.CLibService.d("xxxddd exec rule size = " + ruleArray.size());
			execRules = new ArrayList<Integer>();
			for (int i = 0; i < ruleArray.size(); i++) {
				execRules.add(ruleArray.getIntValue(i));
			}
		}
		else
		{
			Log.CLibService.d("xxxddd exec rule empty");
		}
	}

}

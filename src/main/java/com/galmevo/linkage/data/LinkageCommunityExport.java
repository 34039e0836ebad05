/*
 * Builds a public snapshot of a LinkageCommunity for callers outside the package, wrapping
 * members, rules and modules in export types and putting the devices in a mutable ArrayList. After
 * construction the snapshot is edited locally: devices, rules, members and the name change here
 * without touching the inner community. Lookup helpers search each device and the objects under it
 * by handle or serial number.
 */
package com.galmevo.linkage.data;

import android.content.Context;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class LinkageCommunityExport
{
	public String name;
	public int id; //家庭的服务器ID
	public int handle;
	public String shareCode;
	public String passwd;
	public boolean is_def_home;
	public ArrayList<DevInfo> dev = new ArrayList<DevInfo>();
	public ArrayList<LinkageModuleExport> modules = new ArrayList<LinkageModuleExport>();
	public ArrayList<LinkageRuleExport> rules = new ArrayList<LinkageRuleExport>();
	public ArrayList<LinkageCommunityMemberExport> members = new ArrayList<LinkageCommunityMemberExport>();


	/**
	 * Rules that refer to other rules are left out, and modules are exported only when
	 * moduleFinish is true.
	 */
	LinkageCommunityExport(LinkageCommunity inner, boolean moduleFinish){
		handle = inner.handle;
		id = inner.id;
		// A null or empty name is replaced by the app's localized default home name.
		if (inner.name == null || inner.name.length() == 0){
			Context context = CLibApplication.getAppContext();
			name = context.getString(R.string.linkage_family_def_name);

		}else
			name = inner.name;
		is_def_home = inner.is_def_home;
		passwd = inner.passwd;
		shareCode = inner.share;
		if (inner.dev != null){
			// The list holds the same DevInfo objects as the inner array, so a change made to a
			// device is visible through both.
			for(DevInfo innerDev : inner.dev){
				this.dev.add(innerDev);
			}
		}
		for(LinkageCommunityMember innerMember : inner.members){
			LinkageCommunityMemberExport me = new LinkageCommunityMemberExport(innerMember);
			this.members.add(me);
		}
		try
		{
			for(LinkageRule innerRule : inner.rules){
				// The inner try skips only the rule that fails to convert; the outer one guards
				// the loop itself.
				try{
					if(!innerRule.isRefOtherRule()) {
						LinkageRuleExport re = new LinkageRuleExport(innerRule);
						this.rules.add(re);
					}
				}catch (Exception e){
					Log.CLib.e("xxxddd inner rule to export exception, e = "+e.getMessage());
				}
			}
		}catch (Exception e){
			Log.CLib.e("xxxddd inner rule to export exception, e = "+e.getMessage());
		}
		if (moduleFinish){
			// A failure here ends module export, and modules already added are kept.
			try{
				for(LinkageModule innerModule : inner.modules){
					LinkageModuleExport me = new LinkageModuleExport(innerModule);
					this.modules.add(me);
				}
			}catch (Exception e){
				Log.CLib.e("xxxddd inner module to export exception, e = "+e.getMessage());
			}
		}
	}

	/**
	 * Creates an export with only a name, id 0 and empty lists.
	 */
	LinkageCommunityExport(String name){
		this.name = name;
		this.id = 0;
	}
	/**
	 * Returns the top-level device whose own handle matches or that holds an object with that
	 * handle; FindObjByHandle returns the object itself instead.
	 */
	DevInfo findDev(int dev_handel){
		if (dev == null)
			return null;
		for(DevInfo d: dev){
			if (d.handle == dev_handel)
				return d;
			else{
				Obj obj = d.findObjByHandle(dev_handel);
				if (obj != null)
					return d;
			}
		}
		return null;
	}

	boolean replaceDev(DevInfo tdev){
		if(tdev == null)
			return false;
		for (int i = 0;i<dev.size();i++){
			if(tdev.handle == dev.get(i).handle){
				dev.set(i,tdev);
				return true;
			}
		}
		return false;
	}
	/**
	 * True when a top-level device, or any object under one, has this serial number.
	 */
	boolean isMyDev(long sn){
		if (dev == null)
			return false;
		for(DevInfo d: dev){
			if (d.sn == sn)
				return true;
			else{
				Obj obj = d.findObjBySn(sn);
				if (obj != null)
					return true;
			}
		}
		return false;
	}

	Obj FindObjByHandle(int obj_handel){
		if (dev == null)
			return null;
		for(DevInfo d: dev){
			Obj obj = d.findObjByHandle(obj_handel);
			if (obj != null)
				return obj;
		}
		return null;
	}

	Obj FindObjBySn(long sn){
		if (dev == null)
			return null;
		for(DevInfo d: dev){
			Obj obj = d.findObjBySn(sn);
			if (obj != null)
				return obj;
		}
		return null;
	}

	/**
	 * Matches top-level device serial numbers only, not the objects under them.
	 */
	DevInfo findMasterDev(long sn){
		if (dev == null)
			return null;
		for(DevInfo d: dev){
			if(d.sn == sn){
				return d;
			}
		}
		return null;
	}

	public ArrayList<DevInfo> getDevs(){
		return dev;
	}
	/**
	 * Each serial is resolved through UserManager; serials it cannot find are skipped.
	 */
	void addLocalDev(long[] sns){
		DevInfo tmpDev;
		for(int i=0;i<sns.length;i++){
			tmpDev = UserManager.sharedUserManager().findDevBySn(sns[i]);
			if(tmpDev != null)
				dev.add(tmpDev);
		}
	}
	/**
	 * Removes at most one device per serial; the break leaves the for-each right after remove,
	 * before its iterator would see the changed list.
	 */
	void delLocalDev(long[] sns){
		for(int i=0;i<sns.length;i++){
			for(DevInfo _d : dev){
				if(_d.sn == sns[i]){
					dev.remove(_d);
					break;
				}
			}
		}
	}
	/**
	 * Same replace-or-append rule as LinkageCommunity.setLocalRule, applied to the exported rules
	 * only.
	 */
	void setLocalRule(LinkageRuleExport rule){
		if (rule.ruleId != 0){
			for(int i=0;i<rules.size();i++){
				LinkageRuleExport theRule = rules.get(i);
				if(theRule.ruleId == rule.ruleId){
					rules.remove(i);
					rules.add(i,rule);
					break;
				}
			}
		}else{
			rules.add(rule);
		}
	}

	void removeLocalRule(int ruleID){
		for(int i=0;i<rules.size();i++){
			LinkageRuleExport theRule = rules.get(i);
			if(theRule.ruleId == ruleID){
				rules.remove(i);
				break;
			}
		}
	}

	void setMemberName(int userid,String name){
		for(LinkageCommunityMemberExport member : members){
			if(member.id == userid){
				member.desc = name;
				break;
			}
		}
	}

	void setLocalName(String name){
		this.name = name;
	}

	/**
	 * As in delLocalDev, the break after remove keeps the for-each from going on over a changed
	 * list.
	 */
	void removeLocalUser(int userid){
		for(LinkageCommunityMemberExport member : members){
			if(member.id == userid){
				members.remove(member);
				break;
			}
		}
	}

	LinkageCommunityMemberExport getMember(int userid){
		for(LinkageCommunityMemberExport member : members){
			if(member.id == userid)
				return member;
		}
		return null;
	}



}

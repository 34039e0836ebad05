package com.ixnezo.clib;

import com.galmevo.linkage.data.LinkageCommunityExport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Stand-in for the native side of the device library (the vendor's SDK, which cannot be had
 * here): the linkage calls (ClLk*): account, families, members, rules.
 * It plays the linkage server: the accounts ("lkuser" rows of sim-home.tsv), the homes ("lkhome"
 * rows: their members and the simulated devices they hold) and the rules users add; each call
 * changes that state and answers later with the 21xx event LinkageManager.clibEventCallback and
 * the screens wait for. The rule templates ("lktemplate" rows) and the manifest are files served
 * over plain HTTP on loopback by CLibSimLinkageHttp.
 * One link of the chain that makes up the stand-in CLib: CLib's static members are spread over
 * CLib &gt; CLibSimLinkage &gt; CLibSimSensor &gt; CLibSimRf &gt; CLibSimKitchen &gt; CLibSimThermost &gt;
 * CLibSimPlug &gt; CLibSimAirPlug &gt; CLibSimAccount &gt; CLibSimHome, so that callers keep writing CLib.Xxx(...).
 */
public class CLibSimLinkage extends CLibSimSensor {
	private static final int LK_HANDLE_BASE = 0x04000000;
	private static final int LK_USER_ID_BASE = 1000;
	/** The server's clock for join times and the manifest's time (seconds). */
	private static final int LK_TIME_BASE = 1500000000;
	/** Languages as LinkageManager numbers them (LA_LANG_CN, LA_LANG_EN). */
	private static final byte LK_LANG_EN = 2;
	/** Error numbers of the linkage server (LinkageManager.LA_*). */
	private static final int LA_PHONE_ACOUNT_EXIST = 1;
	private static final int LA_PHOME_LOGIN_FAILED_LOGINED = 3;
	private static final int LA_PHONE_NOT_EXIST = 4;
	private static final int LA_PHONE_CREATE_FAILED_EXIST = 5;
	private static final int LA_PHONE_LOGIN_PASSWD_ERR = 8;
	/** What ClLkCommunityDel answers for a default home, which cannot be deleted. */
	private static final int LK_DEL_DEFAULT_HOME = 5;

	/** A linkage account. */
	private static class LkUser {
		String name;
		String password;
		int id;
		/** The notice the server pushes after this account logs in, or null. */
		String notice;
	}

	private static final ArrayList<LkUser> lkUsers = new ArrayList<LkUser>();
	/** Every home on the server; a user sees those that list him among share_desc_array. */
	private static final ArrayList<CLibLinkageCommunity> lkHomes = new ArrayList<CLibLinkageCommunity>();
	/** Share codes handed out (ClLkCommunityShareRequest) and the home id each lets one join. */
	private static final HashMap<String, Integer> lkShareCodes = new HashMap<String, Integer>();
	/** The library's device users of the logged-in account's homes (in CLib.UserList). */
	private static final ArrayList<UserInfo> lkDevUsers = new ArrayList<UserInfo>();
	private static String[] lkTemplateUrls;
	private static LkUser lkUser;
	private static byte lkLanguage = LK_LANG_EN;
	private static int lkNextHomeId;
	/** The home ClLkCommunitySetActive last set: devices that log in with their own password join it. */
	private static int lkActiveHomeId;
	private static int lkNextRuleId = 1;
	private static int lkShareSeq;
	private static boolean lkLoaded;

	/** Loads the accounts, homes and templates of the data file once. */
	private static synchronized void lkLoad() {
		if (lkLoaded) {
			return;
		}
		lkLoaded = true;
		simLoad();
		for (String[] row : simRows("lkuser")) {
			LkUser user = lkAddUser(row[1], row[2]);
			user.notice = row.length > 3 && row[3].length() > 0 ? row[3] : null;
		}
		ArrayList<String> urls = new ArrayList<String>();
		for (String[] row : simRows("lktemplate")) {
			urls.add(CLibSimLinkageHttp.url(row[1]));
		}
		lkTemplateUrls = urls.toArray(new String[urls.size()]);
		for (String[] row : simRows("lkhome")) {
			int homeId = Integer.parseInt(row[1]);
			String[] members = row[3].trim().split(" +");
			CLibLinkageCommunity home = lkNewHome(homeId, row[2], lkFindUser(members[0]), LK_TIME_BASE);
			for (int i = 1; i < members.length; i++) {
				lkAddMember(home, lkFindUser(members[i]), members[i], (byte) i, LK_TIME_BASE + i * 86400);
			}
			ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
			String sns = row.length > 4 ? row[4].trim() : "";
			if (sns.equals("*")) {
				devs.addAll(simDevs);
			} else if (sns.length() > 0) {
				for (String sn : sns.split(" +")) {
					devs.add(simDevBySn(Long.parseLong(sn)));
				}
			}
			home.dev = devs.toArray(new DevInfo[devs.size()]);
			lkNextHomeId = Math.max(lkNextHomeId, homeId + 1);
		}
	}

	private static LkUser lkAddUser(String name, String password) {
		LkUser user = new LkUser();
		user.name = name;
		user.password = password;
		user.id = LK_USER_ID_BASE + lkUsers.size() + 1;
		lkUsers.add(user);
		return user;
	}

	private static LkUser lkFindUser(String name) {
		for (LkUser user : lkUsers) {
			if (user.name.equals(name)) {
				return user;
			}
		}
		return null;
	}

	/** A new home, created by creator; his first home is his default one. */
	private static CLibLinkageCommunity lkNewHome(int homeId, String name, LkUser creator, int time) {
		CLibLinkageCommunity home = new CLibLinkageCommunity();
		home.handle = LK_HANDLE_BASE + lkHomes.size() + 1;
		home.home_id = homeId;
		home.home_name = name;
		home.online = true;
		home.is_def_home = lkHomesOf(creator).isEmpty();
		home.dev = new DevInfo[0];
		home.rule_array = new CLibLinkageRule[0];
		home.share_desc_array = new CLibLinkageCommunityMember[0];
		home.url_array = lkTemplateUrls;
		lkHomes.add(home);
		lkAddMember(home, creator, creator.name, (byte) 0, time);
		return home;
	}

	private static void lkAddMember(CLibLinkageCommunity home, LkUser user, String desc, byte role, int joinTime) {
		CLibLinkageCommunityMember member = new CLibLinkageCommunityMember();
		member.user_id = user.id;
		member.desc = desc;
		member.role_id = role;
		member.join_time = joinTime;
		member.lastuse_time = joinTime;
		CLibLinkageCommunityMember[] members = new CLibLinkageCommunityMember[home.share_desc_array.length + 1];
		System.arraycopy(home.share_desc_array, 0, members, 0, home.share_desc_array.length);
		members[home.share_desc_array.length] = member;
		home.share_desc_array = members;
	}

	private static CLibLinkageCommunityMember lkMember(CLibLinkageCommunity home, int userId) {
		for (CLibLinkageCommunityMember member : home.share_desc_array) {
			if (member.user_id == userId) {
				return member;
			}
		}
		return null;
	}

	/** The creator is the member who joined first (as FamilyMemberListActivity counts him). */
	private static boolean lkIsCreator(CLibLinkageCommunity home, LkUser user) {
		CLibLinkageCommunityMember first = null;
		for (CLibLinkageCommunityMember member : home.share_desc_array) {
			if (first == null || member.join_time < first.join_time) {
				first = member;
			}
		}
		return first != null && first.user_id == user.id;
	}

	private static ArrayList<CLibLinkageCommunity> lkHomesOf(LkUser user) {
		ArrayList<CLibLinkageCommunity> homes = new ArrayList<CLibLinkageCommunity>();
		for (CLibLinkageCommunity home : lkHomes) {
			if (user != null && lkMember(home, user.id) != null) {
				homes.add(home);
			}
		}
		return homes;
	}

	/** A home of the logged-in account, by handle (or by id when handle is 0). */
	private static CLibLinkageCommunity lkMyHome(int handle, int homeId) {
		for (CLibLinkageCommunity home : lkHomesOf(lkUser)) {
			if (handle != 0 ? home.handle == handle : home.home_id == homeId) {
				return home;
			}
		}
		return null;
	}

	private static CLibLinkageCommunity lkHomeOfDev(long sn) {
		for (CLibLinkageCommunity home : lkHomes) {
			for (DevInfo dev : home.dev) {
				if (dev.sn == sn) {
					return home;
				}
			}
		}
		return null;
	}

	/**
	 * The library logs in the devices of the account's homes: each gets its device user in
	 * CLib.UserList (so DevLookup and ClUserGetInfo find it) and reports its linkage support.
	 */
	private static void lkSyncDevs() {
		CLib.UserList.removeAll(lkDevUsers);
		lkDevUsers.clear();
		for (CLibLinkageCommunity home : lkHomesOf(lkUser)) {
			for (DevInfo dev : home.dev) {
				dev.is_login = true;
				dev.login_type = DevInfo.LT_NORMAL;
				dev.has_recv_flag_pkt = true;
				dev.is_support_la = true;
				dev.com_udp_info.has_recv_flag_pkt = true;
				dev.com_udp_info.is_support_la = true;
				for (Obj obj : dev.objs) {
					((Slave) obj).has_recv_flag_pkt = true;
					((Slave) obj).is_support_la = true;
				}
				UserInfo user = dev.buildVirtualUserInfo();
				lkDevUsers.add(user);
				CLib.AddUser(user);
			}
		}
	}

	private static int lkNow() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/* account */

	public static int ClLkUserLogin(String user, String password) {
		lkLoad();
		LkUser u = lkFindUser(user);
		if (u == null || !u.password.equals(password)) {
			simPost(2122, 0, u == null ? LA_PHONE_NOT_EXIST : LA_PHONE_LOGIN_PASSWD_ERR);
			return 0;
		}
		lkUser = u;
		lkSyncDevs();
		simPost(2123, 0, 0);
		simPost(2101, 0, 0);
		if (u.notice != null) {
			simPost(2150, 0, 0);
		}
		return 0;
	}

	/** A new account gets an unnamed default home; with nobody logged in, it is logged in. */
	public static int ClLkUserCreate(String user, String password) {
		lkLoad();
		if (lkFindUser(user) != null) {
			simPost(2120, 0, LA_PHONE_ACOUNT_EXIST);
			return 0;
		}
		LkUser u = lkAddUser(user, password);
		lkNewHome(lkNextHomeId++, "", u, lkNow());
		if (lkUser == null) {
			lkUser = u;
			lkSyncDevs();
			simPost(2121, 0, 0);
			simPost(2123, 0, 0);
		} else {
			simPost(2121, 0, 0);
		}
		return 0;
	}

	public static int ClLkUserLogout(String user) {
		lkLoad();
		if (lkUser != null && lkUser.name.equals(user)) {
			lkUser = null;
			lkSyncDevs();
			simPost(2101, 0, 0);
		}
		return 0;
	}

	public static int ClLkUserDel(String user) {
		lkLoad();
		LkUser u = lkFindUser(user);
		if (u == null) {
			return -1;
		}
		lkUsers.remove(u);
		if (u == lkUser) {
			ClLkUserLogout(user);
		}
		return 0;
	}

	/** Switches to an account the app logged in before (2129, then the new info: 2101). */
	public static int ClLkUserSwitch(String user) {
		lkLoad();
		LkUser u = lkFindUser(user);
		if (u == null) {
			return -1;
		}
		lkUser = u;
		lkSyncDevs();
		simPost(2129, 0, 0);
		simPost(2101, 0, 0);
		return 0;
	}

	public static int ClLkUserModify(String user, String password) {
		lkLoad();
		LkUser u = lkFindUser(user);
		if (u == null) {
			return -1;
		}
		u.password = password;
		return 0;
	}

	public static boolean ClLkIsSameUserPwd(String user, String password) {
		lkLoad();
		LkUser u = lkFindUser(user);
		return u != null && u.password.equals(password);
	}

	public static int ClLkUserGetName(CLibLinkageInfo info) {
		if (lkUser == null) {
			return -1;
		}
		info.user_name = lkUser.name;
		return 0;
	}

	public static LinkageNotify ClLkGetNotify() {
		if (lkUser == null || lkUser.notice == null) {
			return null;
		}
		LinkageNotify notify = new LinkageNotify();
		notify.cn_msg = lkUser.notice;
		notify.en_msg = lkUser.notice;
		return notify;
	}

	/** The logged-in account and its homes, or null when nobody is logged in. */
	public static CLibLinkageInfo ClLkInfoGet() {
		lkLoad();
		if (lkUser == null) {
			return null;
		}
		CLibLinkageInfo info = new CLibLinkageInfo();
		ClLkUserGetName(info);
		ClLkUpdateManifest(info);
		info.language = lkLanguage;
		ArrayList<CLibLinkageCommunity> homes = lkHomesOf(lkUser);
		info.communities = homes.toArray(new CLibLinkageCommunity[homes.size()]);
		return info;
	}

	public static int ClLkUpdateManifest(CLibLinkageInfo info) {
		if (lkUser == null) {
			return -1;
		}
		info.manifest_url = CLibSimLinkageHttp.url("manifest.json");
		info.manifest_time = LK_TIME_BASE;
		info.user_id = new int[] { lkUser.id };
		return 0;
	}

	public static int ClLkManifestQuery() {
		simPost(2152, 0, 0);
		return 0;
	}

	public static int ClLkGetLanguage() {
		return lkLanguage;
	}

	public static int ClLkSetLanguage(byte language) {
		lkLanguage = language;
		return 0;
	}

	/* homes */

	public static int ClLkCommunitySetActive(int communityId) {
		lkLoad();
		if (lkMyHome(0, communityId) == null) {
			return -1;
		}
		lkActiveHomeId = communityId;
		return 0;
	}

	/**
	 * A device's own login while an account is logged in adds it to the active home, as
	 * ClLkCommunityAddDev does (2105, or 2104 err 1 when another account's home holds it); a device
	 * already in one of the account's homes stays where it is.
	 */
	static void lkLoginAddDev(long sn) {
		CLibLinkageCommunity home = lkMyHome(0, lkActiveHomeId);
		if (home != null && !lkHomesOf(lkUser).contains(lkHomeOfDev(sn))) {
			ClLkCommunityAddDev(home.handle, home.home_id, new long[] { sn });
		}
	}

	public static CLibLinkageCommunity ClLkCommunityUpdate(int handle) {
		lkLoad();
		return lkMyHome(handle, 0);
	}

	/** The new home is the account's; its handle and id go back in community. */
	public static int ClLkCommunityCreate(LinkageCommunityExport community, String name) {
		lkLoad();
		if (lkUser == null) {
			return -1;
		}
		for (CLibLinkageCommunity home : lkHomesOf(lkUser)) {
			if (name.equals(home.home_name)) {
				simPost(2110, 0, LA_PHONE_CREATE_FAILED_EXIST);
				return 0;
			}
		}
		CLibLinkageCommunity home = lkNewHome(lkNextHomeId++, name, lkUser, lkNow());
		community.handle = home.handle;
		community.id = home.home_id;
		simPost(2101, home.handle, 0);
		return 0;
	}

	/** Only the creator renames a home. */
	public static int ClLkCommunityEdit(int handle, int communityId, String name) {
		CLibLinkageCommunity home = lkMyHome(handle, communityId);
		if (home == null || !lkIsCreator(home, lkUser)) {
			simPost(2110, handle, 0);
			return 0;
		}
		home.home_name = name;
		simPost(2102, handle, 0);
		return 0;
	}

	/** Only the creator deletes a home, and never his default one. */
	public static int ClLkCommunityDel(int handle, int communityId) {
		CLibLinkageCommunity home = lkMyHome(handle, communityId);
		if (home != null && home.is_def_home) {
			return LK_DEL_DEFAULT_HOME;
		}
		if (home == null || !lkIsCreator(home, lkUser)) {
			simPost(2108, handle, 0);
			return 0;
		}
		lkHomes.remove(home);
		lkShareCodes.values().removeAll(Collections.singleton(home.home_id));
		lkSyncDevs();
		simPost(2101, handle, 0);
		return 0;
	}

	/** A device joins one home only: one held by another home is refused (2104, err 1). */
	public static int ClLkCommunityAddDev(int handle, int communityId, long[] sns) {
		CLibLinkageCommunity home = lkMyHome(handle, communityId);
		if (home == null) {
			return -1;
		}
		ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
		for (DevInfo dev : home.dev) {
			devs.add(dev);
		}
		int refused = -1;
		for (long sn : sns) {
			DevInfo dev = simDevBySn(sn);
			CLibLinkageCommunity holder = lkHomeOfDev(sn);
			if (dev == null) {
				refused = 0;
			} else if (holder != null && holder != home) {
				refused = 1;
			} else if (holder == null) {
				devs.add(dev);
			}
		}
		home.dev = devs.toArray(new DevInfo[devs.size()]);
		lkSyncDevs();
		simPost(refused < 0 ? 2105 : 2104, handle, refused < 0 ? 0 : refused);
		return 0;
	}

	public static int ClLkCommunityDelDev(int handle, int communityId, long[] sns) {
		CLibLinkageCommunity home = lkMyHome(handle, communityId);
		if (home == null) {
			return -1;
		}
		ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
		for (DevInfo dev : home.dev) {
			boolean del = false;
			for (long sn : sns) {
				del |= dev.sn == sn;
			}
			if (!del) {
				devs.add(dev);
			}
		}
		home.dev = devs.toArray(new DevInfo[devs.size()]);
		lkSyncDevs();
		simPost(2105, handle, 0);
		return 0;
	}

	/** The templates and rules are the home's own: the answer is the home's new state (2102). */
	public static int ClLkCommunityModulesQuery(int handle, int communityId) {
		return lkAnswerHome(handle, communityId);
	}

	public static int ClLkCommunityRuleQuery(int handle, int communityId, int ruleId) {
		return lkAnswerHome(handle, communityId);
	}

	public static int ClLkCommunityShareQuery(int handle, int communityId) {
		return lkAnswerHome(handle, communityId);
	}

	private static int lkAnswerHome(int handle, int communityId) {
		if (lkMyHome(handle, communityId) == null) {
			return -1;
		}
		simPost(2102, handle, 0);
		return 0;
	}

	public static int ClLkCommunityConfigEvent(int handle, int event, int communityId, int ruleId) {
		return lkMyHome(handle, communityId) != null ? 0 : -1;
	}

	public static int ClLkCommunityAutoLogin(int handle, long[] sns) {
		return lkMyHome(handle, 0) != null ? 0 : -1;
	}

	/* members */

	/** A share code that lets another account join the home (2113; the code is in share). */
	public static int ClLkCommunityShareRequest(int handle, int communityId) {
		CLibLinkageCommunity home = lkMyHome(handle, communityId);
		if (home == null) {
			return -1;
		}
		home.share = home.home_id + "-" + (100000 + ++lkShareSeq);
		lkShareCodes.put(home.share, home.home_id);
		simPost(2113, handle, 0);
		return 0;
	}

	/** Joins the home a scanned share code names: the new info (2101), then 2107 with its id. */
	public static int ClLkCommunityShareRegister(int handle, int communityId, String code, String desc) {
		lkLoad();
		Integer homeId = lkShareCodes.get(code);
		CLibLinkageCommunity home = null;
		for (CLibLinkageCommunity h : lkHomes) {
			if (homeId != null && h.home_id == homeId) {
				home = h;
			}
		}
		if (home == null || lkUser == null) {
			simPost(2119, handle, 0);
			return 0;
		}
		if (lkMember(home, lkUser.id) != null) {
			simPost(2119, handle, LA_PHOME_LOGIN_FAILED_LOGINED);
			return 0;
		}
		lkAddMember(home, lkUser, desc, (byte) 0, lkNow());
		lkSyncDevs();
		simPost(2101, home.handle, 0);
		simPost(2107, home.handle, home.home_id);
		return 0;
	}

	/** A member edits himself; the creator edits anyone. */
	public static int ClLkCommunityShareEdit(int handle, int communityId, int userId, byte role, String desc) {
		CLibLinkageCommunity home = lkMyHome(handle, communityId);
		CLibLinkageCommunityMember member = home == null ? null : lkMember(home, userId);
		if (member == null || (userId != lkUser.id && !lkIsCreator(home, lkUser))) {
			simPost(2108, handle, 0);
			return 0;
		}
		member.desc = desc;
		member.role_id = role;
		simPost(2102, handle, 0);
		return 0;
	}

	/**
	 * A member leaves (his own id: the home is gone for him, 2101); the creator removes another
	 * member (2102). The creator cannot leave his home, only delete it.
	 */
	public static int ClLkCommunityShareDel(int handle, int communityId, int userId) {
		CLibLinkageCommunity home = lkMyHome(handle, communityId);
		CLibLinkageCommunityMember member = home == null ? null : lkMember(home, userId);
		boolean creator = member != null && lkIsCreator(home, lkUser);
		if (member == null || creator == (userId == lkUser.id)) {
			simPost(2108, handle, 0);
			return 0;
		}
		ArrayList<CLibLinkageCommunityMember> members = new ArrayList<CLibLinkageCommunityMember>();
		for (CLibLinkageCommunityMember m : home.share_desc_array) {
			if (m != member) {
				members.add(m);
			}
		}
		home.share_desc_array = members.toArray(new CLibLinkageCommunityMember[members.size()]);
		if (creator) {
			simPost(2102, handle, 0);
		} else {
			lkSyncDevs();
			simPost(2101, handle, 0);
		}
		return 0;
	}

	/* rules */

	/** Rule id 0 adds a rule (it gets its id); another id replaces that rule. 2102 brings it back. */
	public static int ClLkCommunityRuleAdd(int handle, int communityId, int ruleId, String rule, boolean enable) {
		CLibLinkageCommunity home = lkMyHome(handle, communityId);
		if (home == null) {
			return -1;
		}
		CLibLinkageRule r = new CLibLinkageRule();
		r.rule_id = ruleId == 0 ? lkNextRuleId++ : ruleId;
		r.rule = rule;
		r.enable = enable;
		if (ruleId == 0) {
			lkSetRules(home, -1, r);
		} else if (!lkReplaceRule(home, r)) {
			simPost(2103, handle, 0);
			return 0;
		}
		simPost(2102, handle, 0);
		return 0;
	}

	public static int ClLkCommunityRuleDel(int handle, int communityId, int ruleId) {
		CLibLinkageCommunity home = lkMyHome(handle, communityId);
		if (home == null) {
			return -1;
		}
		int index = lkRuleIndex(home, ruleId);
		if (index < 0) {
			simPost(2103, handle, 0);
			return 0;
		}
		lkSetRules(home, index, null);
		simPost(2102, handle, 0);
		return 0;
	}

	public static int ClLkCommunityRuleEnable(int handle, int communityId, int ruleId, boolean enable) {
		CLibLinkageCommunity home = lkMyHome(handle, communityId);
		int index = home == null ? -1 : lkRuleIndex(home, ruleId);
		if (index < 0) {
			return -1;
		}
		CLibLinkageRule r = lkCopyRule(home.rule_array[index]);
		r.enable = enable;
		lkReplaceRule(home, r);
		simPost(2102, handle, 0);
		return 0;
	}

	/** Runs a rule now (2115); its last run time is now, which the home's new state brings (2102). */
	public static int ClLkCommunityRuleExec(int handle, int communityId, int ruleId) {
		CLibLinkageCommunity home = lkMyHome(handle, communityId);
		int index = home == null ? -1 : lkRuleIndex(home, ruleId);
		if (index < 0) {
			simPost(2103, handle, 0);
			return 0;
		}
		CLibLinkageRule r = lkCopyRule(home.rule_array[index]);
		r.last_exec_time = lkNow();
		lkReplaceRule(home, r);
		simPost(2115, handle, 0);
		simPost(2102, handle, 0);
		return 0;
	}

	private static int lkRuleIndex(CLibLinkageCommunity home, int ruleId) {
		for (int i = 0; i < home.rule_array.length; i++) {
			if (home.rule_array[i].rule_id == ruleId) {
				return i;
			}
		}
		return -1;
	}

	private static CLibLinkageRule lkCopyRule(CLibLinkageRule from) {
		CLibLinkageRule r = new CLibLinkageRule();
		r.rule_id = from.rule_id;
		r.state = from.state;
		r.enable = from.enable;
		r.last_exec_time = from.last_exec_time;
		r.rule = from.rule;
		return r;
	}

	private static boolean lkReplaceRule(CLibLinkageCommunity home, CLibLinkageRule r) {
		int index = lkRuleIndex(home, r.rule_id);
		if (index < 0) {
			return false;
		}
		r.last_exec_time = Math.max(r.last_exec_time, home.rule_array[index].last_exec_time);
		lkSetRules(home, index, r);
		return true;
	}

	/** A new rule array (the app keeps the old one): r at index, r appended (-1), or index dropped (null). */
	private static void lkSetRules(CLibLinkageCommunity home, int index, CLibLinkageRule r) {
		ArrayList<CLibLinkageRule> rules = new ArrayList<CLibLinkageRule>();
		for (CLibLinkageRule old : home.rule_array) {
			rules.add(old);
		}
		if (index < 0) {
			rules.add(r);
		} else if (r == null) {
			rules.remove(index);
		} else {
			rules.set(index, r);
		}
		home.rule_array = rules.toArray(new CLibLinkageRule[rules.size()]);
	}
}

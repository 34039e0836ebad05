/*
 * Keeps the app's view of linkage communities in one lazily created singleton. Data fetched from
 * CLib goes into an inner LinkageInfo model, and a list of LinkageCommunityExport objects is
 * rebuilt from it for callers. Community, rule, share and account operations go to CLib, and local
 * copies change only when a call returns 0. CLib events enter through clibEventCallback, which
 * dispatches by event code to do* handlers; a false result puts the event in clibEventQueue. A
 * download counter changed through AsyncDownloadHandler gates replay: at zero the export list is
 * rebuilt and queued events are sent again.
 */
package com.galmevo.linkage.data;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkageNotify;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;

public class LinkageManager {
	/**
	 * Set to true only by doUserKicked and back to false only by doUserLoginSuccess.
	 */
	private boolean isUserKicked = false;
	public static final int RULE_ALL = 0;
	/**
	 * An id of 0 means no community is active; trySetActiveCommunity and doCommunityChanged
	 * replace it with a real id when they can.
	 */
	public static final int DANGLING_COMMUNITY_ID = 0;
	static final String MODULE_PATH_ROOT = "module";
	public static final String BROADCAST_INTENT_FLAG_WHETHER_HAS_RULE ="broadcast_whether_has_rule";

	/**
	 * Restored from Config in the constructor and written back there whenever CLib accepts a new
	 * active community, so it outlives a restart; most lookups below are keyed on it.
	 */
	private int activeCommunityId = DANGLING_COMMUNITY_ID;
	/**
	 * Rebuilt as a whole by innertoExport, but communityCreate and communityDel also edit it
	 * directly, so between rebuilds it can differ from linkageInfo.
	 */
	private ArrayList<LinkageCommunityExport> exportCommunitys = new ArrayList<LinkageCommunityExport>();
	/**
	 * Null until doUserChanged first gets data from CLib, and set back to null when CLib returns
	 * none; nearly every reader checks for null first.
	 */
	private LinkageInfo linkageInfo;
	/**
	 * The last object returned by ClLkInfoGet. doUpdateUserName and doManifestChanged hand it back
	 * to CLib to be filled, so both do nothing until doUserChanged has run once.
	 */
	private CLibLinkageInfo cLibLinkageInfo;

	/**
	 * Created on the first getInstance call with no synchronisation, so construction relies on
	 * calls arriving from one thread.
	 */
	private static LinkageManager _instance = null;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs the manager; its messages run in order there, which serialises the clear and
	 * decrement steps on downTaskCount.
	 */
	private AsyncDownloadHandler asyncHandler = new AsyncDownloadHandler();
	/**
	 * Pending download count: addDownTask raises it at once, while clearing and decrementing only
	 * happen when the handler processes the matching message.
	 */
	private int downTaskCount = 0;
	/*
	 * 不响应clib的事件缓存到队列中，待一切结束后再执行
	 */
	ArrayList<ClibEventMsg> clibEventQueue = new ArrayList<ClibEventMsg>();

	/**
	 * The stored id is not checked against real communities here; trySetActiveCommunity does that
	 * after data arrives.
	 */
	private LinkageManager() {
		activeCommunityId = Config.getInstance(CLibApplication.getAppContext()).getCurLinkageCommunityId();
	}

	public static LinkageManager getInstance() {
		if (_instance == null) {
			_instance = new LinkageManager();
		}

		return _instance;
	}

	/**
	 * 查找一个子设备对应的主设备的sn
	 * <p>
	 * @param sn 子设备sn
	 * @return 主设备sn，0为不存在
	 */
	long findMaster(long sn) {
		// Only the active community's inner device array is searched. For each master, its Slave
		// objects are checked before the master's own sn, so a slave sn yields its master's sn and
		// a master sn yields itself. Example: master 100 holding slave 7 gives findMaster(7) =
		// 100, findMaster(100) = 100 and findMaster(8) = 0.
		DevInfo[] devs = getCurInnerCommunityDevs();
		if (devs == null) {
			return 0;
		} else {
			for (DevInfo dev : devs) {
				// The loop bound is num_objs, so objs must hold at least that many entries;
				// objects that are not Slave are skipped.
				if (dev.num_objs > 0 && dev.objs != null) {
					for (int i = 0; i < dev.num_objs; i++) {
						if(dev.objs[i] instanceof Slave) {
							Slave slave = (Slave) dev.objs[i];
							if (slave.sn == sn) {
								return dev.sn;
							}
						}
					}
				}
				if (dev.sn == sn) {
					return sn;
				}
			}

			return 0;
		}
	}

	/**
	 * 查看生成规则的sn中 是否全是wifi设备 或 都是子设备
	 * <p>
	 * @param snList 规则涉及的sn集合
	 * @return false 主子设备同时存在、sn不存在或没有设备；true 全是wifi设备或全是子设备
	 */
	boolean checkRuleSn(ArrayList<Long> snList) {
		// A null list or no active device array gives false. An empty list skips the loop and
		// gives true. Example: [master A, slave B] sets kind to SN_TYPE_WIFI for A, then finds B
		// inside a device while kind is SN_TYPE_WIFI and returns false.
		if (snList != null) {
			DevInfo[] devs = getCurInnerCommunityDevs();
			if (devs != null) {
				// kind keeps the kind seen so far across all sns, so a master and a slave together
				// are caught.
				byte kind = 0;
				for(Long tmpSn: snList) {
					// snKind starts at 0 again for every sn. It holds the kind found for the current
					// sn only: 1 for a master match, 2 for a slave match.
					byte snKind = 0;
					devFor:for (DevInfo dev : devs) {
						// A device's own sn is tested before the objects inside it, and the search
						// for this sn stops at the first device that matches either way.
						if (dev.sn == tmpSn) {
							if (kind == SN_TYPE_RF_SLAVE) {
								return false;
							}
							snKind = kind = SN_TYPE_WIFI;
							break devFor;
						} else {
							 if (dev.findObjBySn(tmpSn) != null) {
								 if (kind == SN_TYPE_WIFI) {
									 return false;
								 }
								 snKind = kind = SN_TYPE_RF_SLAVE;
								 break devFor;
							 }
						}
					}
					if (snKind == 0) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The values stored in kind and snKind in checkRuleSn; 0 there means nothing found yet.
	 */
	static final byte SN_TYPE_WIFI = 1;
	static final byte SN_TYPE_RF_SLAVE = 2;

	/**
	 * Used by communityRuleSet when the export rule's ruleId is 0. rule.id serves as the module id
	 * within the active community, and null comes back when there is no active community or the
	 * module is unknown.
	 */
	LinkageRule generateNewRule(LinkageRuleExport rule) {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		if (community != null) {
		LinkageModule module = community.findModule(rule.id);
			if (module != null) {
				return new LinkageRule(module, rule);
			}
		}
		return null;
	}

	/**
	 * Used by communityRuleSet for a non-zero ruleId; returns whatever LinkageRule.update gives,
	 * or null when no active community or rule matches.
	 */
	LinkageRule updateRule(LinkageRuleExport rule) {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		if (community != null) {
			LinkageRule r = community.findRule(rule.ruleId);
			if (r != null) {
				return r.update(rule);
			}
		}
		return null;
	}

	/*
	 * 由内部社区信息重建导出的社区列表
	 */
	private void innertoExport() {
		Log.CLibService.d("xxxddd innertoExport");
		// Clearing first means an export community added by communityCreate but not yet in
		// linkageInfo is dropped here. Each export is built with the current isDownTaskFinish
		// value, so exports made while downloads are pending get false.
		exportCommunitys.clear();
		if (linkageInfo != null && linkageInfo.communities != null) {
			for (LinkageCommunity c : linkageInfo.communities) {
				LinkageCommunityExport e = new LinkageCommunityExport(c, isDownTaskFinish());
				exportCommunitys.add(e);
			}
		}
	}

	/**
	 * Reads linkageInfo.communities without a null check, so it must run after linkageInfo is set,
	 * as doUserChanged does. With no communities nothing changes. Example: stored id 5 with
	 * communities [3, 8] switches to 3. If CLib rejects the choice, the id becomes 0 and Config
	 * keeps its previous value.
	 */
	private void trySetActiveCommunity() {
		if (linkageInfo.communities.size() > 0) {
			if (linkageInfo.findCommunityById(activeCommunityId) == null || activeCommunityId == DANGLING_COMMUNITY_ID) {
				activeCommunityId = linkageInfo.communities.get(0).id;
			}

			if (CLib.ClLkCommunitySetActive(activeCommunityId) == 0) {
				Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(activeCommunityId);
			} else {
				activeCommunityId = DANGLING_COMMUNITY_ID;
			}
		}
	}

	/**
	 * Debug logging only; called after doUserChanged and when all downloads finish.
	 */
	public void print() {
		Log.CLibService.d("xxxddd print communitys");

		if (linkageInfo != null && linkageInfo.communities != null) {
			Log.CLibService.d("xxxddd communitys num = " + linkageInfo.communities.size());
			for (LinkageCommunity c : linkageInfo.communities) {
				Log.CLibService.d("xxxddd community  mode size = " + c.modules.size());
				for (LinkageCommunityMember member : c.members) {
					Log.CLibService.d("xxxddd community member");
					if (member.desc != null) {
						Log.CLibService.d("xxxddd community member desc = " + member.desc);
					}
				}

				if (c.dev != null) {
					for (DevInfo dev : c.dev) {
						Log.CLibService.d("xxxddd community dev = " + dev.sn);
					}
				}
			}
		}

		for (LinkageCommunityExport e : exportCommunitys) {
			Log.CLibService.d("xxxddd community export mode size = " + e.modules.size());
		}
	}

	/**
	 * Only set and read through the two accessors below; nothing in this class acts on it.
	 */
	private boolean reloadInfo = false;

	void setReloadInfo(boolean reload) {
		reloadInfo = reload;
	}

	boolean isNeedReloadInfo() {
		return reloadInfo;
	}

	void reloadInfo() {
		// doUserChanged ignores its event arguments, so zeros are enough to rerun the full
		// refresh.
		doUserChanged(0, 0, 0);
	}

	void clearManifest() {
		if (linkageInfo != null) {
			linkageInfo.clearManifest();
		}
	}

	boolean isManifestReady() {
		// False until both linkageInfo and its manifest exist, as after a successful
		// doManifestChanged.
		return linkageInfo != null && linkageInfo.manifest != null;
	}


	public boolean isCommunityOnline() {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		// False also when no community is active.
		return community != null ? community.online : false;
	}

	public boolean isUserKicked() {
		return isUserKicked;
	}

	public boolean isUserInfoReady(String username) {
		// Ready needs four things: the stored user name equals username, at least one community
		// exists, and getMemberInfoOfMe finds a member for every community. Because
		// getMemberInfoOfMe searches the export list, a community missing from exportCommunitys
		// also makes this false.
		if (username == null || linkageInfo == null || linkageInfo.userName == null) {
			Log.CLibService.d("xxxddd linkage username");
			return false;
		}
		if (linkageInfo.userName.equals(username) == false) {
			Log.CLibService.d("xxxddd linkage username");
			return false;
		}


		if (linkageInfo.communities == null || linkageInfo.communities.size() == 0) {
			Log.CLibService.d("xxxddd linkage community size");
			return false;
		}
		for (LinkageCommunity c : linkageInfo.communities) {
			if (getMemberInfoOfMe(c.id) == null) {
				Log.CLibService.d("xxxddd linkage member of me");
				return false;
			}
		}

		return true;
	}

	/*
	 * 首次运行时，登录手机用户，或将本地旧用户的主设备加入当前联动家庭
	 */
	private boolean addLocalDevOnce() {
		// The first-run flag is cleared before any work, so the block runs at most once even if a
		// step inside returns an error. The phone-user branch logs in with the stored password.
		// The other branch adds every local master device to the active community; communityAddDev
		// returns 2 without adding when no community is active.
		Config config = Config.getInstance(CLibApplication.getAppContext());
		if (config.isLinakgeFirstRun()) {
			config.setLinkageFirstRun();
			SQLiteHelper sql_helper = SQLiteHelper.getInstance();
			if (config.isPrefPhoneUser()) {
				config.setPrefPhoneUser(false);
				UserInfo u = sql_helper.get_current_user(CLibApplication.getAppContext());
				if (u != null && !TextUtils.isEmpty(u.password)) {
					userLogin(u.username, u.password);
				}
			} else {
				sql_helper.add_all_local_users(CLibApplication.getAppContext());
				DevInfo[] devs = UserManager.sharedUserManager().getAllMasterDevInfo();
				UserManager.sharedUserManager().clean();
				if (devs != null && devs.length > 0) {
					long[] sns = new long[devs.length];
					for (int i = 0; i < devs.length; i++) {
						sns[i] = devs[i].sn;
					}
					communityAddDev(sns);
				}
				UserManager.sharedUserManager().updateLinkageDev();
			}
		}
		// Always false, so clibEventCallback queues the triggering event until downloads finish.
		return false;
	}

	public DevLinkage findDevLinkage(String name) {
		// Null while there is no manifest, for example after clearManifest and before a new one
		// arrives.
		if (linkageInfo == null || linkageInfo.manifest == null) {
			return null;
		}
		return linkageInfo.manifest.findLinkage(name);
	}
	
	public byte getLanguage() {
		// A negative CLib result falls back to LA_LANG_CN before the narrowing cast to byte.
		int ret = CLib.ClLkGetLanguage();
		if (ret < 0) {
			ret = LA_LANG_CN;
		}
		return (byte) ret;
	}
	
	public int setLanguage(LanguageManager.LanguageId lang) {
		int ret;
		// No CLib call is made when the mapped language already matches, and 0 is returned in that
		// case too.
		byte _lang = langMap(lang);
		byte lang_old = getLanguage();
		if (_lang == lang_old) {
			return 0;
		}
		ret = CLib.ClLkSetLanguage(_lang);
		if (ret != 0) {
			Log.CLibService.e("set lang " + lang.toString() + " failed");
		} else {
			// On success the manifest is dropped and queried again, and each community re-queries
			// its modules, so those are fetched again in the new language.
			clearManifest();
			Log.CLibService.d("xxxddd event query manifest");
			CLib.ClLkManifestQuery();
			if (linkageInfo != null && linkageInfo.communities != null) {
				for (LinkageCommunity c : linkageInfo.communities) {
					c.queryModule();
				}
			}
		}
		return ret;
	}
	
	static final byte LA_LANG_CN = 1;
	static final byte LA_LANG_EN = 2;
	
	public byte langMap(LanguageManager.LanguageId lang) {
		// Only LANG_ZH maps to LA_LANG_CN; LANG_EN and every other id map to LA_LANG_EN.
		byte ret;
		switch (lang) {
		case LANG_EN:
			ret = LA_LANG_EN;
			break;
		
		case LANG_ZH:
			ret = LA_LANG_CN;
			break;
			
		default:
			ret = LA_LANG_EN;
			break;
		}
		
		return ret;
	}
	
	public void clearDownTask() {
		// Sent as a message so the reset runs in order with decrements already queued on the
		// handler.
		asyncHandler.sendEmptyMessage(WHAT_CLEAR);
	}

	public void addDownTask(int count) {
		// Example: addDownTask(3) followed by three finishDownTask calls takes the counter 3, 2,
		// 1, 0, and only the third WHAT_CUT triggers the rebuild and event replay.
		downTaskCount += count;
		Log.CLib.d("xxxddd add count = " + downTaskCount);
	}

	public void finishDownTask() {
		asyncHandler.sendEmptyMessage(WHAT_CUT);
	}

	public boolean isDownTaskFinish() {
		// Needs both a zero counter and no pending WHAT_ADD message on the handler.
		return downTaskCount == 0 && !asyncHandler.hasMessages(WHAT_ADD);
	}

	public boolean isCareEvent(int event) {
		// Ignores the event code and accepts every event.
		return true;
	}
	
	public String getUserName() {
		return linkageInfo != null ? linkageInfo.userName : null;
	}

	public String getLastUserName() {
		return Config.getInstance(CLibApplication.getAppContext()).getLinakgeUser();
	}

	public void setLastUserName(String user) {
		Config.getInstance(CLibApplication.getAppContext()).setLinkageUser(user);
	}

	public boolean isSameUserPassword(String passwd) {
		// Uses the current linkage user name, which is null when linkageInfo is null.
		return CLib.ClLkIsSameUserPwd(getUserName(), passwd);
	}



	/* 设置／取消 场景面板按键的场景触发 */
	public int hmScenePanelKeyBind(long masterSn, long ctrlSn, int ctrlKey, int[] exeRules) {
		// Codes: 0 success, 2 no active community, anything else from CLib. A null or empty
		// exeRules unbinds by deleting the existing panel rule, and returns 0 without calling CLib
		// when none exists. Otherwise the rule is created or updated, serialised with fastjson and
		// sent with ClLkCommunityRuleAdd.
		final int SUCCESS = 0;
		final int NO_COMMUNITY = 2;

		LinkageCommunity community = findCommunityById(activeCommunityId);
		if (community == null) {
			return NO_COMMUNITY;
		}
		int returnCode = SUCCESS;
		// 查找规则是否存在
		LinkageRule scenePanelRule = community.findScenePanelRule(masterSn, ctrlSn, ctrlKey);

		// 没有要绑定的规则
		if (exeRules == null || exeRules.length == 0) {
			// 删除本地规则
			if (scenePanelRule != null) {
				// The local rule is removed only after CLib reports the deletion succeeded.
				returnCode = CLib.ClLkCommunityRuleDel(community.handle, community.id, scenePanelRule.ruleId);
				if (returnCode == SUCCESS) {
					community.removeLocalRule(scenePanelRule.ruleId);
				}
			}
		} else {
			// 新规则
			if (scenePanelRule == null) {
				// 构建规则
				scenePanelRule = LinkageRule.generatePanelRule(masterSn, ctrlSn, ctrlKey, exeRules);
			} else {
				// 添加执行规则
				scenePanelRule.setScenePanelRules(exeRules);
			}
			// 添加到服务器
			String jsRule = JSON.toJSONString(scenePanelRule);
			// For a new rule the ruleId sent is whatever generatePanelRule put in it; the local
			// copy is stored only on success.
			returnCode = CLib.ClLkCommunityRuleAdd(community.handle, community.id, scenePanelRule.ruleId, jsRule, true);
			if (returnCode == SUCCESS) {
				community.setLocalRule(scenePanelRule);
			}
		}
		return returnCode;
	}

	/* 获取场景面板按键 绑定的场景触发 */
	public ArrayList<Integer> getHmScenePanelKeyRules(long masterSn, long ctrlSn, int ctrlKey) {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		// Null when no community is active; otherwise whatever the community returns for this
		// master, controller and key.
		if (community == null) {
			return null;
		}
		return community.getRefRule(masterSn, ctrlSn, ctrlKey);
	}
	
	/*
	 * 查找某个sn对应的设备，并跳转至其对应的家庭
	 * @param		sn			需要查找的设备sn
	 * @return					切换家庭的操作状态，2 未找到该设备所在家庭
	 */
	public int switchToDevCommunity(long sn) {
		// The first export community owning the sn wins, and its setCurrentCommunity result is
		// returned.
		for(LinkageCommunityExport c : exportCommunitys) {
			if(c.isMyDev(sn)) {
				return setCurrentCommunity(c.id);
			}
		}
		
		return 2;
	}
	/*
	 * 查找一个设备
	 * @param		sn			设备sn
	 * @return					null为不存在或未更新
	 */
	public Obj findObjBySn(long sn) {
		// Export communities are searched in list order and the first match is returned.
		for(LinkageCommunityExport c : exportCommunitys) {
			Obj o = c.FindObjBySn(sn);
			if(o != null) {
				return o;
			}
		}
		
		return null;
	}
	/*
	 * 查找一个设备
	 * @param		objHandle		设备句柄
	 * @return						null为不存在或未更新
	 */
	public Obj findObjByHandle(int objHandle) {
		// Searched in export list order; the first community that knows the handle wins.
		for(LinkageCommunityExport c : exportCommunitys) {
			Obj o = c.FindObjByHandle(objHandle);
			if(o != null) {
				return o;
			}
		}
		
		return null;
	}
	/*
	 * 查找一个主设备
	 * @param		sn			设备sn
	 * @return					null为不存在或未更新
	 */
	public DevInfo findDevBySn(long sn) {
		// Only master devices are matched, in export list order.
		for(LinkageCommunityExport c : exportCommunitys) {
			DevInfo dev = c.findMasterDev(sn);
			if(dev != null) {
				return dev;
			}
		}
		
		return null;
	}
	/*
	 * 更新一个联动家庭下的主设备
	 * @param		dev			需要更新的设备
	 */
	private void replaceDevByDevInfo(DevInfo dev) {
		// Slaves are filtered on the incoming DevInfo before it is stored. The same object then
		// replaces the first matching device in the export list and in the inner list. replaceDev
		// returns true on a match, which ends each loop.
		if(dev == null) {
			return;
		}
		dev.filterSlave();
		
		for(LinkageCommunityExport c : exportCommunitys) {
			if(c.replaceDev(dev)) {
				break;
			}
		}
		
		if (linkageInfo != null) {
			for (LinkageCommunity c : linkageInfo.communities) {
				if (c.replaceDev(dev)) {
					return;
				}
			}
		}
	}
	/*
	 * 查找一个设备
	 * @param		objHandle			设备句柄
	 * @return								所在的主设备，null为不存在或未更新
	 */
	public DevInfo findDevByHandle(int objHandle) {
		// Returns the master device holding the handle, searching the export list only.
		for(LinkageCommunityExport c : exportCommunitys) {
			DevInfo dev = c.findDev(objHandle);
			if(dev != null) {
				return dev;
			}
		}
		
		return null;
	}
	/*
	 * 查找一个设备sn属于哪个联动家庭
	 * @param		sn			设备sn
	 * @return					家庭ID，0为不存在
	 */
	public int findDevCommunity(long sn) {
		// Only master sns in the inner list are checked, so a slave sn gives 0, the same value
		// used for not found.
		if(linkageInfo == null || linkageInfo.communities == null
			|| linkageInfo.communities.size() == 0) {
			return 0;
		}
		for(LinkageCommunity c : linkageInfo.communities) {

			if(c.dev == null || c.dev.length <= 0) {
				continue;
			}

			for(DevInfo theDev : c.dev) {
				if(theDev.sn == sn)
					return c.id;
			}
		}
		return 0;
	}
	/*
	 * 获取联动家庭
	 * @return							联动家庭列表
	 */
	public ArrayList<LinkageCommunityExport> getCommunitys() {
		// Returns the live list; a later innertoExport clears and refills this same object.
		return exportCommunitys;
	}
	/*
	 * 获取当前联动家庭ID
	 * @return							联动家庭ID
	 */
	public int getCurrentCommunityId() {
		return activeCommunityId;
	}
	/*
	 * 获取当前联动家庭句柄
	 * @return							联动家庭句柄， 2 不存在或未同步
	 */
	public int getCurrentCommunityHandle() {
		// Returns 2 when no export community has the active id.
		LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
		return c == null ? 2 : c.handle;
	}
	/*
	 * 获取当前联动家庭的设备列表
	 * @return							设备列表
	 */
	public ArrayList<DevInfo> getCurCommunityDevs() {
		// Returns the export community's list, while getCurInnerCommunityDevs below returns the
		// inner community's array.
		LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
		return c == null ? null : c.dev;
	}
	/*
	 * 获取当前联动家庭的设备列表
	 * @return							设备列表
	 */
	public DevInfo[] getCurInnerCommunityDevs() {
		LinkageCommunity c = findCommunityById(activeCommunityId);
		return c == null ? null : c.dev;
	}

	private void updateUsermanagerDev() {
		// Replaces the active inner community's device array with UserManager's current master
		// devices.
		LinkageCommunity c = findCommunityById(activeCommunityId);

		if (c != null) {
			c.dev = UserManager.sharedUserManager().getAllMasterDevInfo();
		}
	}

	/*
	 * 设置当前联动家庭
	 * @param		communityId		家庭ID
	 * @return							操作状态
	 */
	public int setCurrentCommunity(int communityId) {
		// On a 0 result the order matters: updateUsermanagerDev first writes UserManager's devices
		// into the community being left, then the id switches and is saved, and UserManager
		// reloads devices for the new community. A non-zero result changes nothing locally.
		LinkageCommunityExport c = findExportCommunityById(communityId);

		if(c == null) {
			System.out.println("------CurrentCommunity------return  community == null"); 
			return 2;
		}

		int ret = CLib.ClLkCommunitySetActive(communityId);
		if(ret == 0) {
			updateUsermanagerDev();
			activeCommunityId = communityId;
			Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(activeCommunityId);
			UserManager.sharedUserManager().updateLinkageDev();
		}
		return ret;
	}
	/*
	 * 获取当前联动家庭的模块信息列表
	 * @return							联动模块列表，null为社区不存在
	 */
	public ArrayList<LinkageModuleExport> getModuels() {
		// Live list from the export community, or null when there is no active community.
		LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
		return c == null ? null : c.modules;
	}
	/*
	 * 获取当前家庭联动规则
	 * @return							联动规则列表，null为社区不存在
	 */
	public ArrayList<LinkageRuleExport> getRules() {
		// Live list from the export community, or null when there is no active community.
		LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
		return c == null ? null : c.rules;
	}
	/*
	 * 通过模块ID获取新规则
	 * @param 	moduleId	模块ID
	 * @return	新规则
	 */
	public LinkageRuleExport generateEmptyRule(int moduleId) {
		// An exception from the LinkageRuleExport constructor is logged and gives null, the same
		// as a missing community or module.
		LinkageCommunity community = findCommunityById(activeCommunityId);
		if (community != null) {
		LinkageModule m = community.findModule(moduleId);
			if (m != null) {
				try {
					return new LinkageRuleExport(m);
				} catch (Exception e) {
					Log.CLib.e("generate export rule from module " + moduleId + " failed\nerrmsg: " + e.getMessage());
				}
			}
		}
		return null;
	}
	/*
	 * 通过规则ID获取其拷贝
	 * @param 	r	规则ID
	 * @return			规则，null为不存在
	 */
	public LinkageRuleExport getRuleCopy(int r) {
		// Null when there is no active community, no rule with this id, or the LinkageRuleExport
		// constructor throws.
		LinkageCommunity c = findCommunityById(activeCommunityId);
		if (c == null) {
			return null;
		}
		LinkageRule rule = c.findRule(r);
		if (rule == null) {
			return null;
		}
		
		LinkageRuleExport ruleExport = null;
		try {
			ruleExport = new LinkageRuleExport(rule);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return ruleExport;
	}
	/*
	 * 获取自己在指定联动家庭成员信息
	 * @param 	communityId	联动社区ID
	 * @return							成员信息
	 */
	public LinkageCommunityMemberExport getMemberInfoOfMe(int communityId) {
		// Each of the user's ids is tried in order and the first one that is a member of the
		// community is returned; null when none match.
		LinkageCommunityExport community = findExportCommunityById(communityId);
		if (community == null) {
			return null;
		}
		LinkageCommunityMemberExport member = null;
		if (linkageInfo != null && linkageInfo.myUserId != null) {
			for (Integer id : linkageInfo.myUserId) {
				member = community.getMember(id);
				if (member != null) {
					break;
				}
			}
		}
		
		return member;
	}
	/* community operation */
	/*
	 * 增加联动家庭
	 * @param 			name	联动群名
	 * @return				操作状态
	 */
	public int communityCreate(String name) {
		// The export object is passed to CLib along with the name and appended locally only on 0;
		// the next innertoExport replaces the whole list anyway.
		LinkageCommunityExport community = new LinkageCommunityExport(name);
		int ret = CLib.ClLkCommunityCreate(community, name);
		if(ret == 0) {
			exportCommunitys.add(community);
		}
		return ret;
	}
	/*
	 * 删除联动家庭
	 * @param 			communityId	家庭ID
	 * @return				操作状态
	 */
	public int communityDel(int communityId) {
		// On success the community is removed from the export list only. If it was active the id
		// drops to 0, but Config is not rewritten here.
		LinkageCommunityExport c = findExportCommunityById(communityId);
		if(c == null) {
			return 2;
		}
		Log.CLibService.d("xxxddd del community, handle = " + c.handle + " id = " + c.id);
		int ret = CLib.ClLkCommunityDel(c.handle, c.id);
		if(ret == 0) {
			exportCommunitys.remove(c);
			if(c.id == activeCommunityId) {
				activeCommunityId = DANGLING_COMMUNITY_ID;
			}
		}
		return ret;
	}
	/*
	 * 添加联动家庭成员
	 * @param 		sns		主设备sn
	 * @return							操作状态
	 * 
	 */
	public int communityAddDev(long sns[]) {
		// Works on the active community; local devices are added only when CLib returns 0.
		LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
		if(c == null) {
			return 2;
		}
		int ret = CLib.ClLkCommunityAddDev(c.handle, c.id, sns);
		if(ret == 0) {
			c.addLocalDev(sns);
		}
		return ret;
	}
	/*
	 * 删除联动家庭成员
	 * @param 			sns		主设备sn
	 * @return				操作状态
	 */
	public int communityDelDev(long sns[]) {
		LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
		if(c == null) {
			return 2;
		}
		// UserManager is refreshed whatever CLib returned.
		int ret = CLib.ClLkCommunityDelDev(c.handle, c.id, sns);
		if(ret == 0) {
			c.delLocalDev(sns);
		}

		UserManager.sharedUserManager().updateLinkageDev();
		return ret;
	}
	/*
	 * 查询设备模块信息
	 * @param 	communityId	群ID
	 * @return							操作状态
	 */
	public int communityModuleQuery(int communityId) {
		LinkageCommunityExport c = findExportCommunityById(communityId);
		// Returns 2 when the id has no export community, else the CLib result.
		return c == null ? 2 : CLib.ClLkCommunityModulesQuery(c.handle, c.id);
	}

	public int communityModuleQuery() {
		// Same as the overload above, for the active community.
		LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
		return c == null ? 2 : CLib.ClLkCommunityModulesQuery(c.handle, c.id);
	}
	/*
	 * 查询联动规则信息
	 * @param 	ruleId				规则ID
	 * @return							操作状态
	 */
	public int communityRuleQuery(int ruleId) {
		LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
		return c == null ? 2 : CLib.ClLkCommunityRuleQuery(c.handle, c.id, ruleId);
	}
	/*
	 * 设定联动规则
	 * @param 			export规则
	 * @return							操作状态
	 */
	public int communityRuleSet(LinkageRuleExport rule) {
		// rule is dereferenced here, so it must not be null.
		Log.CLib.d("xxxddd set rule , id = " + rule.id);
		LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
		if(c == null) {
			return 2;
		}

		String jsRule = null;
		// A ruleId of 0 marks a new rule built from its module; otherwise the existing inner rule
		// is updated. If either path gives null, -1 is returned without calling CLib. The ruleId
		// sent for a new rule stays 0.
		if (rule.ruleId == 0) {
			LinkageRule r = generateNewRule(rule);
			if (r != null) {
				jsRule = JSON.toJSONString(r);
			}
		} else {
			LinkageRule r = updateRule(rule);
			if (r != null) {
				jsRule = JSON.toJSONString(r);
			}
		}
		if (jsRule == null) {
			return -1;
		}

		int ret = CLib.ClLkCommunityRuleAdd(c.handle, c.id, rule.ruleId, jsRule, true);
		if(ret == 0) {
			
			// The export rule is stored in the export community; the inner copy was already
			// changed by generateNewRule or updateRule.
			c.setLocalRule(rule);
		}
		return ret;
	}
	/*
	 * 删除联动规则
	 * @param 			ruleId			规则ID
	 * @return							操作状态
	 */
	public int communityRuleDel(int ruleId) {
		LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
		if(c == null) {
			return 2;
		}
		// On success, scene panel rules in the inner community that refer to this rule are also
		// removed.
		int ret = CLib.ClLkCommunityRuleDel(c.handle, c.id, ruleId);
		if(ret == 0) {
			c.removeLocalRule(ruleId);

			delScenePanelRefRule(ruleId);
		}
		return ret;
	}
	/*
	 * 启用／禁用联动规则
	 * @param 			ruleId			规则ID
	 * @param			isEnable		是否启用
	 * @return							操作状态
	 */
	public int communityRuleEnable(int ruleId, boolean isEnable) {
		LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
		// No local state changes; only CLib's result is returned, or 2 with no active community.
		return c == null ? 2 : CLib.ClLkCommunityRuleEnable(c.handle, c.id, ruleId, isEnable);
	}
	/*
	 * 通知服务器执行规则
	 * @param 			ruleId			规则ID
	 * @return							操作状态
	 */
	public int communityRuleExec(int ruleId) {
		LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
		// No local state changes; only CLib's result is returned, or 2 with no active community.
		return c == null ? 2 : CLib.ClLkCommunityRuleExec(c.handle, c.id, ruleId);
	}
	/*
	 * 事件触发注册
	 * @param 			family			社区句柄
	 * @param 			event				事件
	 * @param 			ruleId			规则0（表示不按规则执行）
	 * @return							操作状态
	 * 
	 */
	public int communityEventConfig(int family, int event, int ruleId) {
		// Unlike its neighbours, this looks the handle up in the inner model rather than the
		// export list.
		LinkageCommunity f = findCommunityByHandle(family);
		return f == null ? 2 : CLib.ClLkCommunityConfigEvent(f.handle, event, f.id, ruleId);
	}
	/*
	 * 申请分享ID
	 * @param 			family			社区句柄
	 * @return							操作状态
	 */
	public int communityShareRequest(int family) {
		LinkageCommunityExport c = findExportCommunityByHandle(family);
		return c == null ? 2 : CLib.ClLkCommunityShareRequest(c.handle, c.id);
	}
	/*
	 * 获取分享ID
	 * @param 			family			社区句柄
	 * @return							分享code
	 */
	public String getShareCode(int family) {
		// Null when the handle is unknown; otherwise the export community's stored code, which may
		// be null before a share request succeeds.
		LinkageCommunityExport c = findExportCommunityByHandle(family);
		return  c == null ? null : c.shareCode;
	}
	/*
	 * 加入分享群
	 * @param 			family			社区句柄
	 * @param 			code				分享code
	 * @return							操作状态
	 */
	public int communityShareJoin(int family, String code, String desc) {
		LinkageCommunityExport c = findExportCommunityByHandle(family);
		// With no community for the handle, registration still goes to CLib with handle and id 0.
		if (c == null) {
			return CLib.ClLkCommunityShareRegister(0, 0, code, desc);
		} else {
			Log.CLib.d("xxxddd join share = " + c.shareCode);
			return CLib.ClLkCommunityShareRegister(c.handle, c.id, code, desc);
		}
	}
	/*
	 * 申请分享成员信息
	 * @param 			family			社区句柄
	 * @return							操作状态
	 */
	public int communityShareQuery(int family) {
		LinkageCommunityExport c = findExportCommunityByHandle(family);
		return c == null ? 2 : CLib.ClLkCommunityShareQuery(c.handle, c.id);
	}
	/*
	 * 编辑分享群成员属性
	 * @param 			family			社区句柄
	 * @param			userid			用户ID
	 * @param			role				用户权限
	 * @param			desc				描述
	 * @return							操作状态
	 */
	public int communityShareEdit(int family, int userId, byte role, String desc) {
		LinkageCommunityExport c = findExportCommunityByHandle(family);
		if(c == null) {
			return 2;
		}
		// The member's local name changes only when CLib returns 0.
		int ret = CLib.ClLkCommunityShareEdit(c.handle, c.id, userId, role, desc);
		if(ret == 0) {
			c.setMemberName(userId, desc);
		}
		return ret;
	}
	/*
	 * 编辑分享群属性
	 * @param 			community			社区句柄
	 * @param			name					群名
	 * @return							操作状态
	 */
	public int communityNameEdit(int community, String name) {
		LinkageCommunityExport c = findExportCommunityByHandle(community);
		if(c == null) {
			return 2;
		}
		// The local name changes only when CLib returns 0.
		int ret = CLib.ClLkCommunityEdit(c.handle, c.id, name);
		if(ret == 0) {
			c.setLocalName(name);
		}
		return ret;
	}
	/*
	 * 删除成员
	 * @param 			community			社区句柄
	 * @param			userid				用户ID
	 * @return							操作状态
	 */
	public int communityShareDel(int community, int userId) {
		LinkageCommunityExport c = findExportCommunityByHandle(community);
		if(c == null) {
			return 2;
		}
		// The member is removed locally only when CLib returns 0.
		int ret = CLib.ClLkCommunityShareDel(c.handle, c.id, userId);
		if(ret == 0) {
			c.removeLocalUser(userId);
		}
		return ret;
	}
	/*
	 * 指定群自动登陆
	 * @param 			coomunityHandle			社区句柄
	 * @param 			autoModeDevList					设备sn列表
	 * @return														操作状态
	 */
	public int communityAutoLogin(int coomunityHandle, long []autoModeDevList) {
		// Passes the handle straight to CLib without checking it against known communities.
		return CLib.ClLkCommunityAutoLogin(coomunityHandle, autoModeDevList);
	}

	/*
	 * 增加通用账号
	 */
	public int userCreate(String user, String password) {
		// This and the account methods below pass straight to CLib and keep no local state;
		// results come back later as events.
		return CLib.ClLkUserCreate(user, password);
	}
	/*
	 * 通用账号登陆
	 */
	public int userLogin(String user, String password) {
		return CLib.ClLkUserLogin(user, password);
	}
	/*
	 * 通用账号登出
	 */
	public int userLogout(String user) {
		return CLib.ClLkUserLogout(user);
	}
	/*
	 * 删除通用账号
	 */
	public int userDel(String user) {
		return CLib.ClLkUserDel(user);
	}
	/*
	 * 通用账号切换
	 */
	public int userSwitch(String user) {
		return CLib.ClLkUserSwitch(user);
	}
	/*
	 * 通用账号修改
	 */
	public int userModify(String user, String password) {
		return CLib.ClLkUserModify(user, password);
	}


	public LinkageNotify getNotify() {
		return CLib.ClLkGetNotify();
	}

	/* 删除场景面板设备中引用该规则的触发规则 */
	private void delScenePanelRefRule(int refRule) {
		// Only the active community is searched.
		LinkageCommunity c = findCommunityById(activeCommunityId);
		if (c != null) {
			c.delScenePanelRefRule(refRule);
		}
	}
	
	private LinkageCommunityExport findExportCommunityById(int communityId) {
		for(LinkageCommunityExport c : exportCommunitys) {
			// Logs once for every community checked, not once per call.
			System.out.println("----CurrentCommunity-ddd findExportCommunityById" + communityId); 
			if(c.id == communityId)
				return c;
		}
		
		return null;
	}
	private LinkageCommunityExport findExportCommunityByHandle(int communityHandle) {
		for(LinkageCommunityExport c : exportCommunitys) {
			if(c.handle == communityHandle)
				return c;
		}
		
		return null;
	}
	private LinkageCommunity findCommunityById(int communityId) {
		// Inner lookup; null whenever linkageInfo is null.
		return linkageInfo != null ? linkageInfo.findCommunityById(communityId) : null;
	}
	private LinkageCommunity findCommunityByHandle(int communityHandle) {
		return linkageInfo != null ? linkageInfo.findCommunityByHandle(communityHandle) : null;
	}

	
	private boolean doUserKicked(int event, int handle, int errorno) {
		// The flag is set and cached data cleared; activeCommunityId and cLibLinkageInfo are left
		// as they are. Returns true, so the event passes.
		isUserKicked = true;
		if (linkageInfo != null) {
			linkageInfo.clean();
		}
		if (exportCommunitys != null) {
			exportCommunitys.clear();
		}
		return true;
	}
	
	private boolean doUserChanged(int event, int handle, int errorno) {
		// Full refresh: fetch, build or merge the inner model, log, pick the active community,
		// refresh UserManager, then rebuild the exports. trySetActiveCommunity needs linkageInfo,
		// so the null case returns before it. While downloads are pending the result is false, so
		// the event is queued and the refresh runs again when it is replayed.
		cLibLinkageInfo = CLib.ClLkInfoGet();
		
		if (cLibLinkageInfo == null) {
			Log.CLibService.d("xxxddd linkage clean linkageInfo");
			linkageInfo = null;
			exportCommunitys.clear();
			return true;
		}
		
		if (linkageInfo == null) {
			linkageInfo = new LinkageInfo(cLibLinkageInfo);
		} else {
			linkageInfo.clibDataTrans(cLibLinkageInfo);
		}
		
		print();

		trySetActiveCommunity();
		UserManager.sharedUserManager().updateLinkageDev();
		innertoExport();
		return isDownTaskFinish();
	}
	
	private boolean doCommunityChanged(int event, int handle, int errorno) {
		// Refreshes one community by handle; an unknown handle changes nothing, but the return
		// value still follows the download state.
		LinkageCommunity c = findCommunityByHandle(handle);
		if (c != null) {
			CLibLinkageCommunity cLibCommunity = CLib.ClLkCommunityUpdate(handle);
			if (cLibCommunity != null) {
				c.clibDataTrans(cLibCommunity);
				// With no active community, the first community to be refreshed and accepted by
				// CLib becomes active and is saved to Config.
				if (activeCommunityId == DANGLING_COMMUNITY_ID && CLib.ClLkCommunitySetActive(c.id) == 0) {
					activeCommunityId = c.id;
					Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(activeCommunityId);
				}
				if (c.id == activeCommunityId) {
					UserManager.sharedUserManager().updateLinkageDev();
				}
				innertoExport();
			}
		}

		return isDownTaskFinish();
	}
	
	private boolean doFailed(int event, int handle, int errorno) {
		// Rebuilds the exports so callers see the current inner state after a failure event, then
		// lets the event pass.
		innertoExport();
		return true;
	}

	private boolean doCommunityDevChanged(int event, int handle, int errorno) {
		// Only the device list is refreshed; always returns true, even for an unknown handle.
		LinkageCommunity c = findCommunityByHandle(handle);
		if (c != null) {
			CLibLinkageCommunity cLibCommunity = CLib.ClLkCommunityUpdate(handle);
			if (cLibCommunity != null) {
				c.updateDevs(cLibCommunity);
			}

			if (c.id == activeCommunityId) {
				UserManager.sharedUserManager().updateLinkageDev();
			}
			innertoExport();
		}
		return true;
	}

	private boolean doCommunityShareSuccess(int event, int handle, int errorno) {
		return true;
	}
	
	private boolean doCommunityShareReqSuccess(int event, int handle, int errorno) {
		// Updates only the share code from CLib, then rebuilds the exports.
		LinkageCommunity c = findCommunityByHandle(handle);
		if (c != null) {
			CLibLinkageCommunity cLibCommunity = CLib.ClLkCommunityUpdate(handle);
			if (cLibCommunity != null) {
				c.updateShareCode(cLibCommunity);
			}

			innertoExport();
		}
		return true;
	}

	/*
	 * 规则执行成功后更新家庭中的规则状态
	 */
	private boolean doCommunityRuleExecSuccess(int event, int handle, int errorno) {
		// Updates only rule state from CLib, then rebuilds the exports; the event always passes.
		LinkageCommunity community = findCommunityByHandle(handle);
		if (community != null) {
			CLibLinkageCommunity cLibCommunity = CLib.ClLkCommunityUpdate(handle);
			if (cLibCommunity != null) {
				community.updateRuleState(cLibCommunity);
			}

			innertoExport();
		}
		return true;
	}
	
	private void procClibEvent(int handle) {
		// 该范围内的句柄为子设备句柄
		if (handle >= 33554432 && handle <= 50331648) {
			// The slave is swapped into the master found through the export list only.
			Slave slave = CLib.ClGetSlaveInfo(handle);
			if (slave != null) {
				DevInfo master = findDevByHandle(handle);
				if (master != null) {
					master.ReplaceSlave(slave);
				}
			}
		} else {
			// Other handles are read as user handles, and their master DevInfo replaces the stored
			// copy in both lists.
			UserInfo uinfo = CLib.ClUserGetInfo(handle);
			if (uinfo != null) {
				replaceDevByDevInfo(uinfo.getMasterDeviceInfo());
			}
		}
	}
	
	private boolean doUserLoginSuccess(int event, int handle, int errorno) {
		// Clears the kicked flag before the shared user name update.
		isUserKicked = false;
		return doUpdateUserName(event, handle, errorno);
	}
	
	private boolean doUpdateUserName(int event, int handle, int errorno) {
		// After a 0 from ClLkUserGetName the name is read from cLibLinkageInfo and written both to
		// the inner model and to Config.
		if (cLibLinkageInfo != null && CLib.ClLkUserGetName(cLibLinkageInfo) == 0) {
			if (linkageInfo != null) {
				linkageInfo.setUserName(cLibLinkageInfo.user_name);
			}
			Config.getInstance(CLibApplication.getAppContext()).setLinkageUser(cLibLinkageInfo.user_name);
		}
		return true;
	}
	
	private boolean doManifestChanged(int event, int handle, int errorno) {
		// The manifest and user ids are copied into the inner model only when CLib returns 0.
		if (cLibLinkageInfo != null && CLib.ClLkUpdateManifest(cLibLinkageInfo) == 0) {
			if (linkageInfo != null) {
				linkageInfo.updateManifest(cLibLinkageInfo);
				linkageInfo.updateUserId(cLibLinkageInfo.user_id);
			}
		}
		// Returns false in every case, so each call queues the event or moves it to the end of the
		// queue.
		return false;
	}
	
	private boolean doNothing() {
		return true;
	}
	
	/**
	 * Posts on a new Handler bound to the calling thread's looper; after the delay the same event
	 * triple goes through CLib.sendEvent again. Returns false.
	 */
	private boolean delayPass(final int event, final int handle, final int errorno, final long delayMillis) {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				CLib.sendEvent(event, handle, errorno);
			}
		}, delayMillis);
		
		return false;
	}
	
	private static final long DEF_VERSION_OLD_DELAY = 5000;
	
	/**
	 * A true result passes the event on; false keeps it in clibEventQueue. Codes with no handler,
	 * such as 2103, 2118 and 2119, keep the initial true.
	 */
	public boolean clibEventCallback(int event, int handle, int errorno) {
		Log.CLib.d("---xxxddd linkage event = " + event + " handle = " + handle + " errro = " + errorno);
		boolean pastEvent = true;
		switch (event) {
		/* linkage community events */
		case 2101:
		case 2121:
			pastEvent = doUserChanged(event, handle, errorno);
			break;

		case 2102:
			pastEvent = doCommunityChanged(event, handle, errorno);
			break;
			
		case 2103:
		case 2118:
		case 2119:
			break;
			
		case 2104:
		case 2105:
		case 2106:
			pastEvent = doCommunityDevChanged(event, handle, errorno);
			break;

		case 2107:
			pastEvent = doCommunityShareSuccess(event, handle, errorno);
			break;
			
		case 2108:
		case 2109:
		case 2110:
		case 2111:
		case 2112:
			pastEvent = doFailed(event, handle, errorno);
			break;
		
		case 2113:
			pastEvent = doCommunityShareReqSuccess(event, handle, errorno);
			break;
			
		case 2114:
			pastEvent = doCommunityDevChanged(event, handle, errorno);
			break;
			
		case 2115:
			pastEvent = doCommunityRuleExecSuccess(event, handle, errorno);
			break;

		case 2117:
			pastEvent = addLocalDevOnce();
			break;
			
		case 2120:
		case 2122:
		case 2124:
		case 2125:
		case 2126:
		case 2127:
		case 2128:
			pastEvent = doUpdateUserName(event, handle, errorno);
			break;

		case 2123:
		case 2129:
			pastEvent = doUserLoginSuccess(event, handle, errorno);
			break;
			
		case 2130:
		case 2131:
		case 2133:
		case 2150:
			pastEvent = doNothing();
			break;

		case 2132:
		case 2154:
			pastEvent = doUserKicked(event, handle, errorno);
			break;
			
		case 2151:
			// Only for LA_APP_VER_IS_TOO_SMALL is the event sent again after DEF_VERSION_OLD_DELAY
			// (5000 ms). It also returns false, so it is queued as well.
			if (errorno == LA_APP_VER_IS_TOO_SMALL) {
				pastEvent = delayPass(event, handle, errorno, DEF_VERSION_OLD_DELAY);
				break;
			}
			pastEvent = doNothing();
			break;
			
		case 2152:
			pastEvent = doManifestChanged(event, handle, errorno);
			break;


		default:
			// Event 901 and handles that UserManager knows pass through. Any other handle is
			// treated as a linkage device: only the local copies are updated, and false is
			// returned before the queueing step.
			if (UserManager.sharedUserManager().findObjectByHandle(handle) != null || event == 901 ||
					UserManager.sharedUserManager().findUserInfoByObjectHandle(handle) != null) {
				pastEvent = true;
			} else {
				procClibEvent(handle);
				// 联动设备的事件只更新本地信息，不进入等待队列
				return false;
			}
			
			break;
		}

		// Identical event triples are never held twice. A repeat moves to the end, so replay
		// follows the order of last arrival. Example: queue [A, B] receiving A again becomes [B,
		// A].
		if (pastEvent == false) {
			int index = findEventInQueue(event, handle, errorno);
			if (index < 0) {
				clibEventQueue.add(clibEventQueue.size(), new ClibEventMsg(event, handle, errorno));
			} else {
				/* 队列中已有的同一事件移到末尾 */
				ClibEventMsg tmpEvent = clibEventQueue.get(index);
				clibEventQueue.remove(index);
				clibEventQueue.add(tmpEvent);
			}
		}
		Log.CLib.d("xxxddd pastEvent = " + pastEvent);
		return pastEvent;
	}
	
	private void popEvent() {
		// Events are resent in queue order, and the queue is emptied only after every send.
		for (ClibEventMsg msg : clibEventQueue) {
			CLib.sendEvent(msg.event, msg.handle, msg.error);
			Log.CLib.d("xxxddd send delayed event = " + msg.event + " handle = " + msg.handle);
		}
		
		clibEventQueue.clear();
	}
	
	private int findEventInQueue(int event, int handle, int error) {
		// Returns the index of the first triple that equals the given one, or -1.
		if (clibEventQueue != null) {
			for (int i = 0; i < clibEventQueue.size(); i++) {
				ClibEventMsg msg = clibEventQueue.get(i);
				if (msg.isSame(event, handle, error)) {
					return i;
				}
			}
		} else {
			return -1;
		}
		
		return -1;
	}

	
	/**
	 * Runs on the looper captured when asyncHandler was created, so every counter change below
	 * happens on that thread.
	 */
	class AsyncDownloadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A reset only zeroes the counter; it does not rebuild exports or replay events.
				case WHAT_CLEAR:
					downTaskCount = 0;
					break;

				case WHAT_ADD:
					downTaskCount += 1;
					break;

				// Only a decrement can trigger the rebuild and replay of queued events.
				case WHAT_CUT:
					downTaskCount -= 1;
					Log.CLib.d("xxxddd cut count = " + downTaskCount);
					// Exports are rebuilt first, so they carry a true finish flag, before the
					// queued events are sent again.
					if (isDownTaskFinish()) {
						innertoExport();
						popEvent();
						print();

					}
					break;
			}
		}
	}
	
	/**
	 * One queued CLib event; isSame compares all three fields and is used to find duplicates.
	 */
	class ClibEventMsg {
		int event;
		int handle;
		int error;
		
		ClibEventMsg(int e, int h, int err) {
			event = e;
			handle = h;
			error = err;
		}
		
		public boolean isSame(int e, int h, int err) {
			return this.event == e && this.handle == h && this.error == err;
		}
	}
	
	static final long DELAY_INNER_TO_EXPORT = 3000;

	/**
	 * Message codes for AsyncDownloadHandler; WHAT_ADD is also checked by isDownTaskFinish.
	 */
	public static final int WHAT_CLEAR = 0;
	public static final int WHAT_ADD = 1;
	public static final int WHAT_CUT = 2;

	static final String EXECUTIVE_IMG_PREFIX = "executive";
	static final String EXECUTIVE_IMG_ROOT = "/executive_img";
	static final String TRIIGER_IMG_PREFIX = "trigger";
	static final String TRIGGER_IMG_ROOT = "/trigger_img";
	static final String IMG_FORMAT_PNG = ".png";

	public static final int LA_ERR_OTHER_HOME                 = 0x00;        // 其它家庭
	public static final int LA_PHONE_ACOUNT_EXIST             = 0x01;        // 手机号已存在
	public static final int LA_PHONE_ALL_SESSION_OFFLINE      = 0x02;        // 所有会话不在线
	public static final int LA_PHOME_LOGIN_FAILED_LOGINED     = 0x03;        // 你已经加入了该家庭
	public static final int LA_PHONE_NOT_EXIST                = 0x04;        // 手机号不存在
	public static final int LA_PHONE_CREATE_FAILED_EXIST      = 0x05;        // 家庭已存在(家庭中已有城市信息)
	public static final int LA_PHONE_REPLACE_FAILED           = 0x06;        // 已存在相同的默认家庭
	public static final int LA_PHONE_DEFAULT_HOME_SERVER_OFFLINE  = 0x07;    // 默认家庭服务器不在线
	public static final int LA_PHONE_LOGIN_PASSWD_ERR         = 0x08;        // 密码错误
	public static final int LA_HOME_DEL_FAILED_DEF            = 0x09;        // 默认家庭不能删除
	public static final int LA_APP_VER_IS_TOO_SMALL           = 0x63;        // 客户端版本太旧
}

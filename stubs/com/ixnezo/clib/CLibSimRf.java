package com.ixnezo.clib;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the native side of the device library (the vendor's SDK, which cannot be had
 * here): the calls of the RF gateway, light, switch, group, curtain, scene remote and door lock screens.
 * One link of the chain that makes up the stand-in CLib: CLib's static members are spread over
 * CLib &gt; CLibSimLinkage &gt; CLibSimSensor &gt; CLibSimRf &gt; CLibSimKitchen &gt; CLibSimThermost &gt;
 * CLibSimPlug &gt; CLibSimAirPlug &gt; CLibSimAccount &gt; CLibSimHome, so that callers keep writing CLib.Xxx(...).
 * Row keywords of this part: "rfunbound sn" (an RF sub-device found but not yet bound),
 * "rfupgrade gateway-sn ext_type file" (the gateway has newer firmware for its sub-devices of that type:
 * that file of linkage/, which the stand-in HTTP server serves),
 * "rflamp sn lamp_type" (a light of another lamp type than colour and white, e.g. 5 the smart switch). The
 * Hutlon lock's admin password is the password column of its dev row.
 */
public class CLibSimRf extends CLibSimKitchen {
	/** Records a sub-device keeps (RfCommHistoryInfo.max_count) and sends per page. */
	static final int RF_HISTORY_MAX = 64;
	static final int RF_HISTORY_PAGE = 10;
	/** A fixed clock for the seeded history, so it reads the same on every run (2017-07-14). */
	static final int RF_HISTORY_BASE_TIME = 1500000000;
	/** Milliseconds after its answer to a timer change that the gateway reports the sub-device's timers. */
	static final int RF_TIMER_REPORT_MS = 1000;

	/** Every sub-device's history records, oldest first (the new-style history, 1285/1286). */
	private static final HashMap<Integer, ArrayList<RfCommHistoryItem>> rfHistories = new HashMap<Integer, ArrayList<RfCommHistoryItem>>();
	/** The YouTai locks' open PINs. */
	private static final HashMap<Integer, Integer> rfYtPins = new HashMap<Integer, Integer>();

	/** Fills the info objects of this part's types as the data file names them; leaves other types alone. */
	static void fillRf(DevInfo dev) {
		if (dev.sub_type != 30 || dev.ext_type > 3) {
			return;
		}
		RFDevGwInfo info = new RFDevGwInfo();
		info.commpat = 0;
		info.channel = 1;
		info.upgrade_status = new byte[RFDevStatu.D_T_MAX + 1];
		info.upgrade_url = new String[RFDevStatu.D_T_MAX + 1];
		for (String[] row : simRows("rfupgrade")) {
			if (Long.parseLong(row[1]) == dev.sn) {
				info.upgrade_status[RFDevStatu.exttype_To_D_T(Integer.parseInt(row[2]))] = 1;
				info.upgrade_url[RFDevStatu.exttype_To_D_T(Integer.parseInt(row[2]))] = CLibSimLinkageHttp.url(row[3]);
			}
		}
		ArrayList<Long> lights = new ArrayList<Long>();
		ArrayList<RFDevGroupInfo> groups = new ArrayList<RFDevGroupInfo>();
		for (Obj obj : dev.objs) {
			if ((((Slave) obj).ext_type == 34 || ((Slave) obj).ext_type == 42) && !rfUnbound(obj.sn)) {
				lights.add(obj.sn);
			} else if (((Slave) obj).ext_type == 35) {
				groups.add(rfGroup(2, RFDevGroupInfo.RF_GPT_DOOR, "Locks", obj.sn));
			}
		}
		if (lights.isEmpty()) {
			info.rmtCtrlInfos = new RFRmtCtrlInfo[0];
		} else {
			groups.add(0, rfGroup(1, RFDevGroupInfo.RF_GPT_LAMP, "Lights", lights.get(0)));
			RFRmtCtrlInfo rmt = new RFRmtCtrlInfo();
			rmt.handle = dev.handle;
			rmt.r_id = 1;
			rmt.lamp_type = RFLightState.LIGHT_TYPE_WC_AND_RGB;
			rmt.key = new RFRmtCtrlKeyInfo[4];
			for (int i = 0; i < rmt.key.length; i++) {
				rmt.key[i] = new RFRmtCtrlKeyInfo();
				rmt.key[i].lamp_type = RFLightState.LIGHT_TYPE_WC_AND_RGB;
			}
			rmt.key[0].valid = true;
			rmt.key[0].real_count = lights.size();
			info.rmtCtrlInfos = new RFRmtCtrlInfo[] { rmt };
		}
		info.groupInfos = groups.toArray(new RFDevGroupInfo[groups.size()]);
		dev.com_udp_info.device_info = info;
	}

	/** A group of the gateway with one member. */
	private static RFDevGroupInfo rfGroup(int id, int type, String name, long sn) {
		RFDevGroupInfo group = new RFDevGroupInfo();
		group.group_id = (byte) id;
		group.group_type = (byte) type;
		group.name = name;
		group.query_dev = true;
		group.dev_sn = new long[] { sn };
		group.dev_cnt = 1;
		return group;
	}

	/** Fills the info objects of this part's types as the data file names them; leaves other types alone. */
	static void fillRfSlave(Slave slave) {
		if (rfUnbound(slave.sn)) {
			slave.status = Obj.BMS_UNBIND;
		}
		slave.rfdev.dev_type = RFDevStatu.exttype_To_D_T(slave.ext_type);
		switch (slave.ext_type) {
		case 34:
		case 42:
			RFLightState light = new RFLightState(RFLightState.LIGHT_TYPE_WC_AND_RGB);
			for (String[] row : simRows("rflamp")) {
				if (Long.parseLong(row[1]) == slave.sn) {
					light.lamp_type = Integer.parseInt(row[2]);
				}
			}
			light.is_support_rgb = true;
			light.is_support_color_temp = true;
			RFLampRmtCtrlInfo key = new RFLampRmtCtrlInfo();
			key.remote_id = 1;
			key.key_id = 0;
			light.r_info = rfUnbound(slave.sn) ? new RFLampRmtCtrlInfo[0] : new RFLampRmtCtrlInfo[] { key };
			slave.rfdev.dev_priv_data = light;
			break;
		case 37:
			RFSwitchStat sw = new RFSwitchStat();
			sw.group_num = 3;
			sw.on_off_stat = 1;
			slave.rfdev.dev_priv_data = sw;
			break;
		case 52:
			// a light remote: remote 1, the one the gateway's lights are bound to (r_info)
			RFRmtCtrlInfo remote = new RFRmtCtrlInfo();
			remote.handle = slave.handle;
			remote.r_id = 1;
			remote.lamp_type = RFLightState.LIGHT_TYPE_WC_AND_RGB;
			remote.key = new RFRmtCtrlKeyInfo[0];
			slave.rfdev.dev_priv_data = remote;
			break;
		case 35:
		case 38:
			RFDoorLockInfo lock = new RFDoorLockInfo();
			lock.stat = new RFDoorLockState();
			lock.stat.battary = 80;
			lock.stat.is_guard = true;
			lock.stat.unlock_timeout = 5;
			lock.stat.has_unlock_timeout = true;
			lock.alarm_info = new RFDoorAlarmInfo();
			lock.his = new RFDoorHistoryInfo[0];
			lock.auto_on = new RFAutoGuardInfo();
			lock.auto_off = new RFAutoGuardInfo();
			lock.wifilock = new RfDoorWifiLock();
			lock.controller = new RfDoorLockController[2];
			for (int i = 0; i < lock.controller.length; i++) {
				lock.controller[i] = new RfDoorLockController();
				lock.controller[i].id = i + 1;
				lock.controller[i].state = 1;
			}
			lock.stat.last_controller_id = 1;
			slave.rfdev.dev_priv_data = lock;
			rfHistoryAdd(slave, RfCommHistoryItem.TYPE_LOCK_ONOFF, 1, RfCommHistoryItem.EX_TYPE_LOCK_MANUAL, 0, RF_HISTORY_BASE_TIME);
			rfHistoryAdd(slave, RfCommHistoryItem.TYPE_DOOR_ONOFF, 0, 0, 0, RF_HISTORY_BASE_TIME + 60);
			break;
		case 49:
			slave.rfdev.dev_priv_data = rfHutlonInfo();
			rfHistoryAdd(slave, RfCommHistoryItem.TYPE_HTL_LOCK_ONOFF, 0x20, 0, 0x01, RF_HISTORY_BASE_TIME);
			rfHistoryAdd(slave, RfCommHistoryItem.TYPE_HTL_LOCK_ONOFF, 0x30, 0, 0x01, RF_HISTORY_BASE_TIME + 3600);
			rfHistoryAdd(slave, RfCommHistoryItem.TYPE_PWD_ERROR, 1, 0, 0, RF_HISTORY_BASE_TIME + 7200);
			break;
		case 64:
			ScenePanel panel = new ScenePanel();
			panel.abc_battery = 80;
			panel.keys = new ScenePanelKey[ScenePanel.KEY_ACCOUNT];
			for (int i = 0; i < panel.keys.length; i++) {
				panel.keys[i] = new ScenePanelKey();
				panel.keys[i].name = "";
			}
			slave.rfdev.dev_priv_data = panel;
			rfHistoryAdd(slave, 3, 0, 0, 0, RF_HISTORY_BASE_TIME);
			break;
		case 66:
			ZhMotorInfo motor = new ZhMotorInfo();
			motor.type = -1;
			motor.index = 0;
			motor.status = ZhMotorInfo.STAT_CLOSE;
			motor.percent = 0;
			slave.rfdev.dev_priv_data = motor;
			slave.comm_timer = new CommTimerInfo();
			slave.comm_timer.timers = new ArrayList<CommTimer>();
			break;
		default:
			break;
		}
	}

	/** Whether the data file names this sub-device as found but not yet bound. */
	private static boolean rfUnbound(long sn) {
		for (String[] row : simRows("rfunbound")) {
			if (Long.parseLong(row[1]) == sn) {
				return true;
			}
		}
		return false;
	}

	/** A Hutlon lock with two users: user 1 opens by password and finger, user 2 by card. */
	private static HtlLockInfo rfHutlonInfo() {
		HtlLockInfo info = new HtlLockInfo();
		info.lock_stat = new HtlLockStat();
		info.lock_stat.vol = HtlLockStat.VALUE_VOL_HIGH;
		info.lock_stat.lang = HtlLockStat.VALUE_LANG_ENGLISH;
		info.history = new HtlHistory[0];
		info.info_notice = new HtlNoticeStat[8];
		for (int i = 0; i < info.info_notice.length; i++) {
			info.info_notice[i] = new HtlNoticeStat();
			info.info_notice[i].type = (byte) (i + 1);
			info.info_notice[i].support_remind = true;
		}
		short[][] users = { { 1, 1, 0x2001 }, { 2, 2, 0x3001 }, { 3, 1, 0x1001 } };
		String[] names = { "Dad", "Mum", "" };
		info.user_manage = new HtlUserManageStat[users.length];
		for (int i = 0; i < users.length; i++) {
			info.user_manage[i] = new HtlUserManageStat();
			info.user_manage[i].index = users[i][0];
			info.user_manage[i].pindex = users[i][1];
			info.user_manage[i].create_id = users[i][2];
			info.user_manage[i].name = names[i];
			info.user_manage[i].pic_id = (byte) i;
		}
		return info;
	}

	/** Appends a record to a sub-device's history, as the device logs it. */
	protected static void rfHistoryAdd(Slave slave, int type, int value, int exType, int exValue, int time) {
		ArrayList<RfCommHistoryItem> list = rfHistories.get(slave.handle);
		if (list == null) {
			list = new ArrayList<RfCommHistoryItem>();
			rfHistories.put(slave.handle, list);
		}
		RfCommHistoryItem item = new RfCommHistoryItem();
		item.type = (byte) type;
		item.value = (byte) value;
		item.ex_type = (byte) exType;
		item.ex_value = (byte) exValue;
		item.timestamp = time;
		item.valid = true;
		list.add(item);
		rfHistoryInfo(slave);
	}

	/** A record the device logs now: the history summary changes (1285). */
	protected static void rfHistoryNow(Slave slave, int type, int value, int exType) {
		rfHistoryAdd(slave, type, value, exType, 0, (int) (System.currentTimeMillis() / 1000));
		simPost(1285, slave.handle, 0);
	}

	/** The history summary: how many records the device keeps and the index of its newest. */
	private static RfCommHistoryInfo rfHistoryInfo(Slave slave) {
		ArrayList<RfCommHistoryItem> list = rfHistories.get(slave.handle);
		if (slave.rfdev.chi == null) {
			slave.rfdev.chi = new RfCommHistoryInfo();
			slave.rfdev.chi.items = new RfCommHistoryItem[0];
		}
		slave.rfdev.chi.max_count = RF_HISTORY_MAX;
		slave.rfdev.chi.index_current = list == null ? 0 : list.size();
		return slave.rfdev.chi;
	}

	/** The RF sub-device at handle, or null. */
	protected static Slave rfSlave(int handle) {
		return simSlave(handle);
	}

	/**
	 * A command applied to a sub-device: its gateway's data changed (4, what the RF screens
	 * refresh on), its own state (30), then success (1297).
	 */
	protected static int rfDone(Slave slave) {
		if (slave.comm_timer != null && slave.comm_timer.timers != null && slave.comm_timer.next_on != null) {
			commNextAction(slave.comm_timer);
		}
		simPost(4, slave.masterDevHandle, 0);
		return simDone(slave.handle);
	}

	private static Object rfData(int handle) {
		Slave slave = rfSlave(handle);
		return slave == null || slave.rfdev == null ? null : slave.rfdev.dev_priv_data;
	}

	/** A gateway's info, or null for any other handle. */
	private static RFDevGwInfo rfGw(int handle) {
		DevInfo dev = simDev(handle);
		return dev == null ? null : RFDevGwInfo.getRFGwInfo(dev);
	}

	// ---- gateway ----

	/** Binds a sub-device the gateway has found (status unbound); it comes online at once. */
	public static int ClRFGWJionAction(int gw_handle, long sn) {
		DevInfo gw = simDev(gw_handle);
		if (gw == null) {
			return -5;
		}
		for (Obj obj : gw.objs) {
			if (obj.sn == sn) {
				if (obj.status != Obj.BMS_UNBIND) {
					return simRefuse(gw_handle, 0);
				}
				obj.status = Obj.BMS_BIND_ONLINE;
				simPost(4, gw_handle, 0);
				return simDone(obj.handle);
			}
		}
		return simRefuse(gw_handle, 0);
	}

	/** Sets the gateway's compatibility mode and radio channel. */
	public static int ClRFGWModeSet(int gw_handle, byte mode, byte channel) {
		RFDevGwInfo info = rfGw(gw_handle);
		if (info == null) {
			return -5;
		}
		info.commpat = mode;
		info.channel = channel;
		return simDone(gw_handle);
	}

	/** A gateway's statistics: its software version (1.0.30, with delete-all and the compatibility switch); null for other handles. */
	public static SlaveStatInfo clLookupSlaveStatInfo(int handle) {
		if (rfGw(handle) == null) {
			return null;
		}
		SlaveStatInfo info = new SlaveStatInfo();
		info.sn = simDev(handle).sn;
		info.softVersion = "1.0.30";
		return info;
	}

	/**
	 * Asks the gateway about sub-device upgrades (those the data file names, rfupgrade): 4. An
	 * upgrade that ran has ended by the next query; the gateway reports that as a new info object,
	 * as the library hands the app a new copy, so the app tells the new state from the last one.
	 */
	public static int ClRFGWUpQuery(int gw_handle) {
		RFDevGwInfo info = rfGw(gw_handle);
		if (info == null) {
			return -5;
		}
		if (info.is_upgrade) {
			RFDevGwInfo done = kitchenCopy(info);
			done.is_upgrade = false;
			done.upgrade_status = info.upgrade_status.clone();
			for (int i = 0; i < done.upgrade_status.length; i++) {
				if (done.upgrade_status[i] == RFDevGwInfo.UP_STATUS_UPGRADING) {
					done.upgrade_status[i] = RFDevGwInfo.UP_STATUS_NONE;
				}
			}
			simDev(gw_handle).com_udp_info.device_info = done;
		}
		simPost(4, gw_handle, 0);
		return 0;
	}

	/** Asks the gateway to read its sub-devices' state again (4). */
	public static int ClRFGWDevWorkQuery(int gw_handle, int[] handles) {
		if (simDev(gw_handle) == null) {
			return -5;
		}
		simPost(4, gw_handle, 0);
		return 0;
	}

	/** Removes sub-devices from their gateway. */
	public static int ClRFGWDevDel(int gw_handle, int[] handles) {
		DevInfo gw = simDev(gw_handle);
		if (gw == null || handles == null) {
			return -5;
		}
		ArrayList<Obj> keep = new ArrayList<Obj>();
		for (Obj obj : gw.objs) {
			boolean del = false;
			for (int h : handles) {
				del |= obj.handle == h;
			}
			if (del) {
				simSlaves.remove(obj);
			} else {
				keep.add(obj);
			}
		}
		rfSetObjs(gw, keep);
		return simDone(gw_handle);
	}

	public static int ClRFGWDevDelAll(int gw_handle) {
		DevInfo gw = simDev(gw_handle);
		if (gw == null) {
			return -5;
		}
		for (Obj obj : gw.objs) {
			simSlaves.remove(obj);
		}
		rfSetObjs(gw, new ArrayList<Obj>());
		return simDone(gw_handle);
	}

	private static void rfSetObjs(DevInfo gw, ArrayList<Obj> objs) {
		gw.objs = objs.toArray(new Obj[objs.size()]);
		gw.num_objs = gw.objs.length;
		gw.num_slave = gw.objs.length;
	}

	public static int ClRFChangeSlaveName(int handle, String name) {
		Slave slave = rfSlave(handle);
		if (slave == null) {
			return -5;
		}
		slave.name = name;
		return rfDone(slave);
	}

	public static int ClSlaveReboot(int handle) {
		Slave slave = rfSlave(handle);
		return slave == null ? -5 : rfDone(slave);
	}

	/**
	 * Sends a firmware file to the gateway's sub-devices of ext_type: they upgrade (upgrade_status
	 * 2, is_upgrade) until the gateway has finished (ClRFGWUpQuery).
	 */
	public static int ClRFSlaveUpdateCli(int gw_handle, int ext_type, String filepath) {
		RFDevGwInfo info = rfGw(gw_handle);
		if (info == null || !new File(filepath).isFile()) {
			return -5;
		}
		info.upgrade_status[RFDevStatu.exttype_To_D_T(ext_type)] = RFDevGwInfo.UP_STATUS_UPGRADING;
		info.is_upgrade = true;
		return simDone(gw_handle);
	}

	// ---- lights, lamp remotes, groups ----

	/** Applies what a light command sets: power only for the power switch (13), else all. */
	private static void rfLightApply(RFLightState dst, RFLightState src) {
		if (dst == src) {
			return;
		}
		dst.power = src.power;
		if (src.ctrl_mode != RFLightState.LED_UI_POWER_SWITCH) {
			dst.r = src.r;
			dst.g = src.g;
			dst.b = src.b;
			dst.l = src.l;
			dst.cold = src.cold;
			dst.action = src.action;
			dst.modeId = src.modeId;
			dst.value = src.value;
		}
		dst.ctrl_mode = src.ctrl_mode;
	}

	public static int ClRFLightState(int slave_handle, RFLightState state) {
		Object data = rfData(slave_handle);
		if (!(data instanceof RFLightState) || state == null) {
			return -5;
		}
		rfLightApply((RFLightState) data, state);
		return rfDone(rfSlave(slave_handle));
	}

	/** A lamp remote's key (0..3, 7 all keys) sets every light bound to it. */
	public static int ClRFLampRmtCtrl(int gw_handle, int rmt_id, byte key_id, RFLightState state) {
		DevInfo gw = simDev(gw_handle);
		if (gw == null || state == null) {
			return -5;
		}
		for (Obj obj : gw.objs) {
			Object data = ((Slave) obj).rfdev.dev_priv_data;
			if (data instanceof RFLightState && ((RFLightState) data).r_info != null) {
				for (RFLampRmtCtrlInfo key : ((RFLightState) data).r_info) {
					if (key.remote_id == rmt_id && (key_id == 7 || key.getABCDKeyId() == key_id)) {
						rfLightApply((RFLightState) data, state);
					}
				}
			}
		}
		return simDone(gw_handle);
	}

	/** Sets every light of a group. */
	public static int ClRFGroupCtrl(RFGroupCtrlParam param) {
		DevInfo gw = simDev(param.gw_handle);
		if (gw == null) {
			return -5;
		}
		RFDevGroupInfo group = RFDevGwInfo.getRFGroupInfoByDev(gw, (byte) param.group_id);
		if (group == null || !(param.data instanceof RFLightState)) {
			return simRefuse(param.gw_handle, 0);
		}
		for (int i = 0; group.dev_sn != null && i < group.dev_sn.length; i++) {
			Obj obj = gw.findObjBySn(group.dev_sn[i]);
			if (obj != null && ((Slave) obj).rfdev.dev_priv_data instanceof RFLightState) {
				rfLightApply((RFLightState) ((Slave) obj).rfdev.dev_priv_data, (RFLightState) param.data);
			}
		}
		return simDone(param.gw_handle);
	}

	/** The gateway reports a group's members again (4). */
	public static int ClRFGroupQuery(int gw_handle, int group_id) {
		DevInfo gw = simDev(gw_handle);
		if (gw == null) {
			return -5;
		}
		RFDevGroupInfo group = RFDevGwInfo.getRFGroupInfoByDev(gw, (byte) group_id);
		if (group != null) {
			group.query_dev = true;
		}
		simPost(4, gw_handle, 0);
		return 0;
	}

	/** Saves a group: group_id 0 makes a new one with the next free id. */
	public static int ClRFGroupSet(int gw_handle, RFDevGroupInfo group) {
		RFDevGwInfo info = rfGw(gw_handle);
		if (info == null || group == null) {
			return -5;
		}
		RFDevGroupInfo saved = new RFDevGroupInfo(group);
		saved.query_dev = true;
		saved.dev_cnt = (byte) (saved.dev_sn == null ? 0 : saved.dev_sn.length);
		ArrayList<RFDevGroupInfo> groups = new ArrayList<RFDevGroupInfo>();
		byte nextId = 1;
		for (RFDevGroupInfo g : info.groupInfos) {
			if (saved.group_id != 0 && g.group_id == saved.group_id) {
				groups.add(saved);
			} else {
				groups.add(g);
			}
			nextId = (byte) Math.max(nextId, g.group_id + 1);
		}
		if (saved.group_id == 0) {
			saved.group_id = nextId;
			groups.add(saved);
		}
		info.groupInfos = groups.toArray(new RFDevGroupInfo[groups.size()]);
		return simDone(gw_handle);
	}

	// ---- shared sub-device commands ----

	/**
	 * A sub-device's common command (type, value): the single-fire switch's channel bits (0), a
	 * PIR sensor's arming (1), a door magnet's arming (2), a sensor's detect or report time in 5 s
	 * steps (2), a detector's alarm push once (3, 1) or always (0).
	 */
	public static int ClRFDevComCtrl(int handle, byte group, byte action, byte type, byte value) {
		Slave slave = rfSlave(handle);
		if (slave == null) {
			return -5;
		}
		Object data = slave.rfdev.dev_priv_data;
		CommDetectorAlarmTime alarmTime = data instanceof HmBodyInfo ? ((HmBodyInfo) data).alarm_time
				: data instanceof CommDetector ? ((CommDetector) data).alarm_time : null;
		if (data instanceof RFSwitchStat && type == 0) {
			((RFSwitchStat) data).on_off_stat = value & ((1 << ((RFSwitchStat) data).group_num) - 1);
		} else if (data instanceof HmBodyInfo && type == 1) {
			((HmBodyInfo) data).is_guard = value != 0;
			CLibSimSensor.sensorMotion(slave);
		} else if (data instanceof RFDoorMagnetInfo && !(data instanceof RFDoorLockInfo) && type == 2
				&& ((RFDoorMagnetInfo) data).stat != null) {
			((RFDoorMagnetInfo) data).stat.is_guard = value != 0;
		} else if (alarmTime != null && alarmTime.time != null && alarmTime.time.length >= 3 && type == 2) {
			alarmTime.time[2] = (value & 0xFF) * 5;
		} else if (data instanceof CommDetector && type == 3 && ((CommDetector) data).stat != null) {
			((CommDetector) data).stat.is_alarm_once = value != 0;
		} else {
			return simRefuse(handle, 0);
		}
		return rfDone(slave);
	}

	/** A door magnet's (or lock's) automatic arm or disarm: the screens change the slave's own record. */
	public static int ClRFCtrlAutoGuard(int handle, RFAutoGuardInfo info) {
		Slave slave = rfSlave(handle);
		if (slave == null) {
			return -5;
		}
		if (info == null) {
			return simRefuse(handle, 0);
		}
		return rfDone(slave);
	}

	/** The old-style history: the device has its records in dev_priv_data.his already (4). */
	public static int ClRFDevQueryHistory(int handle, int last_time) {
		Slave slave = rfSlave(handle);
		return slave == null ? -5 : rfDone(slave);
	}

	/** A page of the new-style history, from record index (1 the oldest kept): 1286. */
	public static int ClRfCommQueryHistroy(int handle, int index) {
		Slave slave = rfSlave(handle);
		if (slave == null) {
			return -5;
		}
		ArrayList<RfCommHistoryItem> list = rfHistories.get(handle);
		RfCommHistoryInfo chi = rfHistoryInfo(slave);
		ArrayList<RfCommHistoryItem> page = new ArrayList<RfCommHistoryItem>();
		for (int i = Math.max(index, 1); list != null && i <= list.size() && page.size() < RF_HISTORY_PAGE; i++) {
			page.add(list.get(i - 1));
		}
		chi.index = (short) index;
		chi.items = page.toArray(new RfCommHistoryItem[page.size()]);
		simPost(1286, handle, 0);
		return 0;
	}

	// ---- timers (curtain and the other RF timers) ----

	/** Adds a timer (id 0) or changes the one with its id. */
	public static int ClRfTimerSet(int handle, CommTimer timer, int type) {
		Slave slave = rfSlave(handle);
		if (slave == null || timer == null) {
			return udpCommTimerSet(handle, timer);
		}
		if (slave.comm_timer == null) {
			slave.comm_timer = new CommTimerInfo();
		}
		if (slave.comm_timer.timers == null) {
			slave.comm_timer.timers = new ArrayList<CommTimer>();
		}
		ArrayList<CommTimer> timers = slave.comm_timer.timers;
		int next = 1;
		for (int i = 0; i < timers.size(); i++) {
			if (timer.id != 0 && timers.get(i).id == timer.id) {
				timers.set(i, timer);
				return rfTimerDone(slave);
			}
			CommTimer t = timers.get(i);
			if (t.type == timer.type && t.hour == timer.hour && t.min == timer.min
					&& ((t.week & timer.week) != 0 || t.week == timer.week)) {
				// one timer of a kind per time and day: the device refuses a clash (2004)
				simPost(2004, handle, 0);
				return 0;
			}
			next = Math.max(next, timers.get(i).id + 1);
		}
		if (timers.size() >= CommTimerInfo.SF_MAX_COMMTIMERS) {
			simPost(2002, handle, 0);
			return 0;
		}
		timer.id = (byte) next;
		timers.add(timer);
		return rfTimerDone(slave);
	}

	/**
	 * A sub-device's timers changed: the answer (rfDone), then, once the gateway has read the
	 * timers back from it, their report (4) RF_TIMER_REPORT_MS later.
	 */
	private static int rfTimerDone(final Slave slave) {
		simLater(new Runnable() {
			@Override
			public void run() {
				simPost(4, slave.masterDevHandle, 0);
			}
		}, RF_TIMER_REPORT_MS);
		return rfDone(slave);
	}

	public static int ClRfTimerDel(int handle, int timer_id, int type) {
		Slave slave = rfSlave(handle);
		if (slave == null) {
			return udpCommTimerDel(handle, timer_id);
		}
		if (slave.comm_timer != null && slave.comm_timer.timers != null) {
			for (int i = slave.comm_timer.timers.size() - 1; i >= 0; i--) {
				if (slave.comm_timer.timers.get(i).id == (byte) timer_id) {
					slave.comm_timer.timers.remove(i);
				}
			}
		}
		return rfTimerDone(slave);
	}

	public static int ClRfTimerRefresh(int handle) {
		Slave slave = rfSlave(handle);
		if (slave == null) {
			return simDev(handle) == null ? -5 : simDone(handle);
		}
		return rfDone(slave);
	}

	// ---- curtain motor ----

	private static ZhMotorInfo rfMotor(int handle) {
		Object data = rfData(handle);
		return data instanceof ZhMotorInfo ? (ZhMotorInfo) data : null;
	}

	/** A motor carries a command out after the calling code has returned, then answers (4, 30, 1297). */
	private static int rfMotorLater(final int handle, final Runnable motor) {
		simLater(new Runnable() {
			@Override
			public void run() {
				motor.run();
				rfDone(rfSlave(handle));
			}
		});
		return 0;
	}

	/** Open (0) fully, close (1) fully or stop (3) where it is. */
	public static int ClZhMotorSetState(int handle, final byte state) {
		final ZhMotorInfo motor = rfMotor(handle);
		if (motor == null) {
			return -5;
		}
		if (state != ZhMotorInfo.STAT_OPEN && state != ZhMotorInfo.STAT_CLOSE && state != ZhMotorInfo.STAT_STOP) {
			return simRefuse(handle, 0);
		}
		return rfMotorLater(handle, new Runnable() {
			@Override
			public void run() {
				if (state == ZhMotorInfo.STAT_OPEN) {
					motor.percent = 100;
				} else if (state == ZhMotorInfo.STAT_CLOSE) {
					motor.percent = 0;
				}
				motor.status = state;
			}
		});
	}

	/** Moves to percent open (0..100). */
	public static int ClZhMotorSetLocation(int handle, final byte percent) {
		final ZhMotorInfo motor = rfMotor(handle);
		if (motor == null) {
			return -5;
		}
		if (percent < 0 || percent > 100) {
			return simRefuse(handle, 0);
		}
		return rfMotorLater(handle, new Runnable() {
			@Override
			public void run() {
				motor.percent = percent;
				motor.status = percent == 0 ? ZhMotorInfo.STAT_CLOSE : ZhMotorInfo.STAT_OPEN;
			}
		});
	}

	/** First setup: direction (0 left-right, 1 up-down) and what the callers pass as index. */
	public static int ClZhMotorTypeSet(int handle, final byte type, final byte index) {
		final ZhMotorInfo motor = rfMotor(handle);
		if (motor == null) {
			return -5;
		}
		return rfMotorLater(handle, new Runnable() {
			@Override
			public void run() {
				motor.type = type;
				motor.index = index;
			}
		});
	}

	/** Pairs a motor: both of a pair share magic and type, and take sides 0 and 1 (index). */
	public static int ClZhMotorBind(int handle, final int magic, final byte index, final byte type) {
		final ZhMotorInfo motor = rfMotor(handle);
		if (motor == null) {
			return -5;
		}
		return rfMotorLater(handle, new Runnable() {
			@Override
			public void run() {
				motor.magic = magic;
				motor.index = index;
				motor.type = type;
			}
		});
	}

	// ---- scene remote ----

	private static ScenePanel rfPanel(int handle) {
		Object data = rfData(handle);
		return data instanceof ScenePanel ? (ScenePanel) data : null;
	}

	/** Names a key (1..4, top, right, bottom, left); the remote logs it (history type 5, value the key). */
	public static int ClHmScenePanelSetKey(int handle, byte keyid, String name) {
		ScenePanel panel = rfPanel(handle);
		if (panel == null) {
			return -5;
		}
		if (keyid < 1 || keyid > panel.keys.length) {
			return simRefuse(handle, 0);
		}
		panel.keys[keyid - 1].name = name;
		panel.keys[keyid - 1].valid = true;
		Slave slave = rfSlave(handle);
		rfHistoryNow(slave, 5, keyid, 0);
		return rfDone(slave);
	}

	/** action 1: marks the remote lost (1) or found (0). */
	public static int ClHmScenePanelCtrl(int handle, byte action, int value) {
		ScenePanel panel = rfPanel(handle);
		if (panel == null) {
			return -5;
		}
		if (action == ScenePanel.ACT_SC_SET_LOSS) {
			panel.is_loss = value == ScenePanel.SCENEPANEL_LOSS;
		}
		return rfDone(rfSlave(handle));
	}

	// ---- door locks ----

	private static RFDoorLockInfo rfLock(int handle) {
		Object data = rfData(handle);
		return data instanceof RFDoorLockInfo ? (RFDoorLockInfo) data : null;
	}

	/**
	 * type 1 (RDL_CTRL_OPEN): opens (true) or locks the lock; locking is refused while the door
	 * is open. type 2 (RDL_CTRL_GRARD): the alarm push on or off.
	 */
	public static int ClRFDoorLockCtrl(int handle, byte group, byte type, boolean value) {
		RFDoorLockInfo lock = rfLock(handle);
		if (lock == null) {
			return -5;
		}
		Slave slave = rfSlave(handle);
		if (type == RFDoorLockState.RDL_CTRL_OPEN) {
			if (!value && lock.stat.is_door_open) {
				return simRefuse(handle, 0);
			}
			lock.stat.is_look_open = value;
			lock.stat.last_controller_id = 0;
			rfHistoryNow(slave, RfCommHistoryItem.TYPE_LOCK_ONOFF, value ? 0 : 1, RfCommHistoryItem.EX_TYPE_LOCK_APP);
		} else if (type == RFDoorLockState.RDL_CTRL_GRARD) {
			lock.stat.is_guard = value;
		} else {
			return simRefuse(handle, 0);
		}
		return rfDone(slave);
	}

	/** Wi-Fi auto unlock (type 1) or auto lock (type 2) between two hours. */
	public static int ClRFDoorSetWifiLock(int handle, byte type, boolean enable, byte start_hour, byte end_hour) {
		RFDoorLockInfo lock = rfLock(handle);
		if (lock == null) {
			return -5;
		}
		if (type == 1) {
			lock.wifilock.don_enable = enable;
			lock.wifilock.don_starthour = start_hour;
			lock.wifilock.don_endhour = end_hour;
		} else {
			lock.wifilock.doff_enable = enable;
			lock.wifilock.doff_starthour = start_hour;
			lock.wifilock.doff_endhour = end_hour;
		}
		return rfDone(rfSlave(handle));
	}

	/** The alarm when the lock stays open longer than timeout minutes. */
	public static int ClRFDoorSetUnlockTimeout(int handle, boolean enable, short timeout) {
		RFDoorLockInfo lock = rfLock(handle);
		if (lock == null) {
			return -5;
		}
		lock.stat.unlock_timeout_enable = enable;
		lock.stat.unlock_timeout = (byte) timeout;
		return rfDone(rfSlave(handle));
	}

	/**
	 * Renames, marks lost or deletes (state 3) a remote key of the lock. The lock reports it as
	 * changed data (4), as for its other settings; 1289 is a key pressed on a remote.
	 */
	public static int ClRFDoorSetController(int handle, RfDoorLockController ctrl) {
		RFDoorLockInfo lock = rfLock(handle);
		if (lock == null || ctrl == null) {
			return -5;
		}
		for (RfDoorLockController c : lock.controller) {
			if (c.id == ctrl.id) {
				c.name = ctrl.name;
				c.state = ctrl.state;
			}
		}
		return rfDone(rfSlave(handle));
	}

	/** Appends a record to the YouTai lock's old-style history (dev_priv_data.his). */
	private static void rfYtHistory(RFDoorLockInfo lock, byte type, boolean value, byte exType) {
		RFDoorHistoryInfo his = new RFDoorHistoryInfo();
		his.info_type = type;
		his.value = value;
		his.ex_type = exType;
		his.time_stamp = (int) (System.currentTimeMillis() / 1000);
		his.is_valid = true;
		lock.his = rfHistoryAdded(lock.his, his);
	}

	/** An old-style history (dev_priv_data.his) with one more record at its end. */
	static RFDoorHistoryInfo[] rfHistoryAdded(RFDoorHistoryInfo[] his, RFDoorHistoryInfo record) {
		RFDoorHistoryInfo[] list = new RFDoorHistoryInfo[his.length + 1];
		System.arraycopy(his, 0, list, 0, his.length);
		list[his.length] = record;
		return list;
	}

	/**
	 * The YouTai lock: open (true) with its PIN, or lock (false, no PIN). No PIN set: 1281; a
	 * wrong one: 1279.
	 */
	public static int ClYTRFDoorLockCtrl(int handle, byte group, boolean open, int pwd) {
		RFDoorLockInfo lock = rfLock(handle);
		if (lock == null) {
			return -5;
		}
		if (open) {
			if (!lock.stat.has_open_passwd) {
				simPost(1281, handle, 0);
				return 0;
			}
			if (!Integer.valueOf(pwd).equals(rfYtPins.get(handle))) {
				simPost(1279, handle, 0);
				return 0;
			}
		}
		lock.stat.is_look_open = open;
		rfYtHistory(lock, RFDoorHistoryInfo.HISORY_TYPE_ONOFF, open, RFDoorHistoryInfo.TYPE_CTRL_LOCK_APP);
		return rfDone(rfSlave(handle));
	}

	/** Sets the first PIN (old 0: 1277) or changes it (1278; a wrong old PIN: 1280). */
	public static int ClYTRFDoorLockModfiyPwd(int handle, int old_pwd, int new_pwd) {
		RFDoorLockInfo lock = rfLock(handle);
		if (lock == null) {
			return -5;
		}
		int event = 1277;
		if (lock.stat.has_open_passwd) {
			if (!Integer.valueOf(old_pwd).equals(rfYtPins.get(handle))) {
				simPost(1280, handle, 0);
				return 0;
			}
			event = 1278;
		}
		rfYtPins.put(handle, new_pwd);
		lock.stat.has_open_passwd = true;
		simPost(event, handle, 0);
		return rfDone(rfSlave(handle));
	}

	// ---- Hutlon lock ----

	private static HtlLockInfo rfHtl(int handle) {
		Object data = rfData(handle);
		return data instanceof HtlLockInfo ? (HtlLockInfo) data : null;
	}

	private static HtlUserManageStat rfHtlUser(HtlLockInfo info, short index) {
		for (HtlUserManageStat user : info.user_manage) {
			if (user.index == index) {
				return user;
			}
		}
		return null;
	}

	/** The admin password is the lock row's password column: 1218 or 1219. */
	public static int ClHtlAdminLogin(int handle, String pwd) {
		Slave slave = rfSlave(handle);
		if (rfHtl(handle) == null) {
			return -5;
		}
		String admin = null;
		for (String[] row : simRows("dev")) {
			if (Long.parseLong(row[1]) == slave.sn) {
				admin = row[4];
			}
		}
		simPost(admin != null && admin.equals(pwd) ? HtlLockInfo.SAE_HTLLOCK_ADMIN_LOGIN_OK
				: HtlLockInfo.SAE_HTLLOCK_ADMIN_LOGIN_FAIL, handle, 0);
		return 0;
	}

	/** The answer of a Hutlon user or notice command: its ok event (or ok + 1), then the new data. */
	private static int rfHtlDone(int handle, boolean ok, int okEvent) {
		if (!ok) {
			simPost(okEvent + 1, handle, 0);
			return 0;
		}
		simPost(okEvent, handle, 0);
		return rfDone(rfSlave(handle));
	}

	public static int ClHtlUserManageSetName(int handle, HtlUserMangeNameParam param) {
		HtlLockInfo info = rfHtl(handle);
		if (info == null || param == null) {
			return -5;
		}
		HtlUserManageStat user = rfHtlUser(info, param.index);
		if (user != null) {
			user.name = param.name;
		}
		return rfHtlDone(handle, user != null, HtlLockInfo.SAE_HTLLOCK_SET_NAME_OK);
	}

	public static int ClHtlUserManageSetPic(int handle, HtlUserManagePicParam param) {
		HtlLockInfo info = rfHtl(handle);
		if (info == null || param == null) {
			return -5;
		}
		HtlUserManageStat user = rfHtlUser(info, param.index);
		if (user != null) {
			user.pic_id = param.pic_id;
		}
		return rfHtlDone(handle, user != null, HtlLockInfo.SAE_HTLLOCK_SET_PIC_OK);
	}

	/** Whether the lock reminds when this user opens or closes the door. */
	public static int clHtlUserManagerSetRemind(int handle, boolean is_close, short index) {
		HtlLockInfo info = rfHtl(handle);
		if (info == null) {
			return -5;
		}
		HtlUserManageStat user = rfHtlUser(info, index);
		if (user != null) {
			user.is_close_stat_reminder = is_close;
		}
		return rfHtlDone(handle, user != null, HtlLockInfo.SAE_HTLLOCK_SET_REMINDER_ONOFF_OK);
	}

	/** A notice's reminder: low bits the notice type (1 all notices), bit 0x10 on. */
	public static int ClHtlNoticeSet(int handle, HtlNoticeParam param) {
		HtlLockInfo info = rfHtl(handle);
		if (info == null || param == null) {
			return -5;
		}
		boolean found = false;
		for (HtlNoticeStat notice : info.info_notice) {
			if (notice.type == (param.sbit_temp & 0x0f)) {
				notice.support_remind = (param.sbit_temp & 0x10) != 0;
				found = true;
			}
		}
		return rfHtlDone(handle, found, HtlLockInfo.SAE_HTLLOCK_SET_INFO_NOTICE_OK);
	}

	/** Volume (action 100) or language (101) of the lock. */
	public static int ClHtlSampleCtrl(int handle, byte action, int value) {
		HtlLockInfo info = rfHtl(handle);
		if (info == null) {
			return -5;
		}
		if (action == HtlLockStat.ACK_SET_VOL) {
			info.lock_stat.vol = (byte) value;
		} else if (action == HtlLockStat.ACK_SET_LANG) {
			info.lock_stat.lang = (byte) value;
		} else {
			return simRefuse(handle, 0);
		}
		return rfDone(rfSlave(handle));
	}
}

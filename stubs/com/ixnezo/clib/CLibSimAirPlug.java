package com.ixnezo.clib;

import java.util.ArrayList;

/**
 * Stand-in for the native side of the device library (the vendor's SDK, which cannot be had
 * here): the calls of the air-conditioner plug screens (AirPlug.Sa*, remote learning, RC panel),
 * device sharing with family phones, the alarm messages, the weather and bind-phone requests and
 * the newest app version.
 * One link of the chain that makes up the stand-in CLib: CLib's static members are spread over
 * CLib &gt; CLibSimLinkage &gt; CLibSimSensor &gt; CLibSimRf &gt; CLibSimKitchen &gt; CLibSimThermost &gt;
 * CLibSimPlug &gt; CLibSimAirPlug &gt; CLibSimAccount &gt; CLibSimHome, so that callers keep writing CLib.Xxx(...).
 * Own rows of the data file: "share" (device sn, phone index, remark, share time s), "alarm"
 * (device sn, type, name, message, duration s), "weather" (city, weather, temperature, air) and
 * "bindphone" (device sn, phone, message, time s).
 */
public class CLibSimAirPlug extends CLibSimAccount {
	/** Fixed keys of a set-top box remote and of a TV remote (KeyLearningActivity's tables). */
	private static final byte[] STB_KEYS = {12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 29, 30, 46};
	private static final byte[] TV_KEYS = {0, 31, 33, 34, 37};
	private static int shareCodeSeq;
	/** The alarms ClGetAlarmMsg has given, by their row's uuid. */
	private static final ArrayList<Integer> deliveredAlarms = new ArrayList<Integer>();

	/** Fills the info objects of this part's types as the data file names them; leaves other types alone. */
	static void fillAirPlug(DevInfo dev) {
		boolean wukong = dev.sub_type == 16 && (dev.ext_type == 1 || dev.ext_type == 2 || dev.ext_type == 7);
		boolean rcPanel = dev.sub_type == 152 && dev.ext_type == 1;
		if (!wukong && !rcPanel && !(dev.sub_type == 84 && dev.ext_type == 1)) {
			return;
		}
		AirPlug ap = new AirPlug();
		ap.handle = dev.handle;
		ap.mode = 1;
		ap.temp = 26;
		ap.wind = 0;
		ap.wind_direct = 1;
		ap.room_temp = 28;
		ap.temp_humidity = (byte) (dev.ext_type == 7 ? 55 : 0);
		ap.env_room_temp_low = ap.room_temp - 5;
		ap.env_room_temp_high = ap.room_temp + 5;
		ap.is_support_public_shortcuts_onoff = true;
		ap.shortcuts_onoff = new ShortcutPower();
		ap.is_support_param_ajust = wukong;
		ap.is_support_room_temp_ajust = wukong;
		ap.ajust_info = new WkParamAdjust();
		ap.ajust_info.is_same_onoff_code = true;
		ap.ajust_info.is_same_fan = true;
		ap.share_info.is_share_data_valid = true;
		ap.share_info.is_super_user = true;
		ArrayList<ShareRecord> records = new ArrayList<ShareRecord>();
		ShareRecord self = new ShareRecord();
		self.phone_desc = "";
		records.add(self);
		for (String[] row : simRows("share")) {
			if (Long.parseLong(row[1]) == dev.sn) {
				ShareRecord r = new ShareRecord();
				r.phone_index = Integer.parseInt(row[2]);
				r.phone_desc = row[3];
				r.phone_share_time = Integer.parseInt(row[4]);
				records.add(r);
			}
		}
		setShareRecords(ap, records);
		if (dev.ext_type == 7 || rcPanel) {
			ap.priv_rc = new PairRcInfo();
			ap.priv_rc.name = rcPanel ? dev.nickname : "";
			ap.priv_rc.stb_info = newRc((byte) 2, STB_KEYS, rcPanel);
			ap.priv_rc.tv_info = newRc((byte) 1, TV_KEYS, false);
		}
		dev.airPlug = ap;
		AirPlug ac = new AirPlug();
		acCopy(ap, ac);
		acStates.put(dev.handle, ac);
		dev.com_udp_info.device_info = ap;
		dev.com_udp_info.shortcuts_onoff = ap.shortcuts_onoff;
		dev.com_udp_info.is_support_public_shortcuts_onoff = true;
		dev.com_udp_info.room_temp = (byte) ap.room_temp;
		if (wukong) {
			dev.com_udp_info.room_temp_line = new Line24Hour();
			dev.com_udp_info.room_temp_line.is_valid = true;
			dev.com_udp_info.room_temp_line.values = new byte[24];
			for (int i = 0; i < 24; i++) {
				dev.com_udp_info.room_temp_line.values[i] = (byte) (ap.room_temp - 4 + Math.abs(12 - i) / 3);
			}
			// its period timers, which the timer list reads through com_udp_info (WuDev.getTimerApi)
			dev.com_udp_info.timer_info = new TimerInfo();
			dev.com_udp_info.timer_info.period_timers = new UdpPeriodTimer[0];
			// its smart thermostat (range and hours it keeps the room in), none set yet
			dev.com_udp_info.tac = new AcTempCtrl();
			dev.com_udp_info.has_utc_temp_ctrl_data = true;
		}
		dev.com_udp_info.is_support_period_timer = wukong;
		dev.com_udp_info.is_support_utc_temp_curve = wukong;
		dev.com_udp_info.is_support_public_utc_temp_ac_ctrl = wukong;
	}

	private static PairRcInfo.RcInfo newRc(byte id, byte[] keys, boolean matched) {
		PairRcInfo.RcInfo rc = new PairRcInfo.RcInfo();
		rc.d_id = id;
		rc.is_matched = matched;
		rc.fixed_key = new RcFixedKeyInfo[keys.length];
		for (int i = 0; i < keys.length; i++) {
			rc.fixed_key[i] = new RcFixedKeyInfo();
			rc.fixed_key[i].key_id = keys[i];
			rc.fixed_key[i].has_code = matched;
		}
		rc.user_key = new RcUserKeyInfo[0];
		return rc;
	}

	private static void setShareRecords(AirPlug ap, ArrayList<ShareRecord> records) {
		ap.share_info.records = records.toArray(new ShareRecord[records.size()]);
		ap.share_info.record_num = records.size();
	}

	/** The air plug of a device, or null when it has none. */
	private static AirPlug simAirPlug(int handle) {
		DevInfo dev = simDev(handle);
		return dev == null ? null : dev.airPlug;
	}

	/**
	 * The air conditioner's own state (power, mode, temperature, fan, swing) by device handle,
	 * apart from dev.airPlug, which the screens change before they send a command.
	 */
	private static final java.util.HashMap<Integer, AirPlug> acStates = new java.util.HashMap<Integer, AirPlug>();

	private static AirPlug simAc(int handle) {
		return acStates.get(handle);
	}

	private static void acCopy(AirPlug from, AirPlug to) {
		to.onoff = from.onoff;
		to.mode = from.mode;
		to.temp = from.temp;
		to.wind = from.wind;
		to.wind_direct = from.wind_direct;
	}

	/**
	 * A control of the air conditioner: refused (1251, the panel's "control failed") when the plug
	 * is offline, or the air conditioner off for anything but power, or the value out of range;
	 * either way the plug then reports its state (4).
	 */
	private static int simAcCtrl(int handle, boolean needOn, boolean valueOk, int field, int value) {
		AirPlug ac = simAc(handle);
		if (ac == null) {
			return simRefuse(handle, 2);
		}
		boolean refused = !simDev(handle).is_online || (needOn && !ac.onoff) || !valueOk;
		if (!refused) {
			switch (field) {
			case 0: ac.onoff = value != 0; break;
			case 1: ac.mode = value; break;
			case 2: ac.wind = (byte) value; break;
			case 3: ac.wind_direct = value; break;
			default: ac.temp = value; break;
			}
		}
		acCopy(ac, simAirPlug(handle));
		if (refused) {
			simPost(1251, handle, 3);
			simPost(4, handle, 0);
			return 0;
		}
		return simDone(handle);
	}

	public static int ClSaAirCtrlPower(int handle, boolean on) {
		return simAcCtrl(handle, false, true, 0, on ? 1 : 0);
	}

	/** Modes 0 auto, 1 cool, 2 dry, 3 fan, 4 heat. */
	public static int ClSaAirCtrlMode(int handle, byte mode) {
		return simAcCtrl(handle, true, mode >= 0 && mode <= 4, 1, mode);
	}

	/** Fan speed 0 auto .. 3. */
	public static int ClSaAirCtrlWind(int handle, byte wind) {
		return simAcCtrl(handle, true, wind >= 0 && wind <= 3, 2, wind);
	}

	public static int ClSaAirCtrlWindDirect(int handle, byte direct) {
		return simAcCtrl(handle, true, true, 3, direct);
	}

	/** The air conditioner takes 16..30 degrees. */
	public static int ClSaAirCtrlTemp(int handle, byte temp) {
		return simAcCtrl(handle, true, temp >= 16 && temp <= 30, 4, temp);
	}

	/**
	 * The countdown to switch the device on or off (remain_time in seconds): the air plug's
	 * shortcuts_onoff, which is also its com_udp_info's, or that of any other Wi-Fi device.
	 */
	public static int ClCommUdpShortcutPower(int handle, boolean enable, boolean onoff, int remain_time) {
		DevInfo dev = simDev(handle);
		if (dev == null || !dev.is_online) {
			return simRefuse(handle, 2);
		}
		if (dev.com_udp_info.shortcuts_onoff == null) {
			dev.com_udp_info.shortcuts_onoff = new ShortcutPower();
		}
		dev.com_udp_info.shortcuts_onoff.enable = enable;
		dev.com_udp_info.shortcuts_onoff.onoff = onoff;
		dev.com_udp_info.shortcuts_onoff.setRemainTime(remain_time);
		return simDone(handle);
	}

	/** The plug's own period timers (AirplugPeriodTimer.modify/del), by device handle. */
	private static final java.util.HashMap<Integer, ArrayList<AirplugPeriodTimer>> airTimers =
			new java.util.HashMap<Integer, ArrayList<AirplugPeriodTimer>>();

	public static int ClSaAirModifyPeriodTimer(int handle, AirplugPeriodTimer timer) {
		if (simAirPlug(handle) == null) {
			return simRefuse(handle, 3);
		}
		ArrayList<AirplugPeriodTimer> timers = airTimers.get(handle);
		if (timers == null) {
			timers = new ArrayList<AirplugPeriodTimer>();
			airTimers.put(handle, timers);
		}
		removeAirTimer(timers, timer.id);
		timers.add(new AirplugPeriodTimer(timer));
		return simDone(handle);
	}

	public static int ClSaAirDelPeriodTimer(int handle, byte id) {
		ArrayList<AirplugPeriodTimer> timers = airTimers.get(handle);
		if (timers == null || !removeAirTimer(timers, id)) {
			return simRefuse(handle, 3);
		}
		return simDone(handle);
	}

	private static boolean removeAirTimer(ArrayList<AirplugPeriodTimer> timers, int id) {
		for (int i = 0; i < timers.size(); i++) {
			if (timers.get(i).id == id) {
				timers.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Tells the plug whether the air conditioner is on now (one code for on and off). */
	public static int ClAcModifyMatchOnoffStatus(int handle, boolean on) {
		if (simAc(handle) == null) {
			return simRefuse(handle, 2);
		}
		simAc(handle).onoff = on;
		simAirPlug(handle).onoff = on;
		return simDone(handle);
	}

	/** Stat 1: the swing key turns the swing on (wind_direct 0); 0: it turns it off. */
	public static int ClSaSetFanStat(int handle, byte stat) {
		if (simAc(handle) == null) {
			return simRefuse(handle, 2);
		}
		simAc(handle).wind_direct = stat == 1 ? 0 : 1;
		simAirPlug(handle).wind_direct = simAc(handle).wind_direct;
		return simDone(handle);
	}

	public static int ClSaSetFanSpeedOpposite(int handle, boolean opposite) {
		AirPlug ap = simAirPlug(handle);
		if (ap == null) {
			return simRefuse(handle, 2);
		}
		ap.ajust_info.is_fan_speed_opposite = opposite;
		return simDone(handle);
	}

	/** The room temperature offset in tenths of a degree (-50..50). */
	public static int ClCommUdpSetEnvTempAdjustValue(int handle, short value) {
		AirPlug ap = simAirPlug(handle);
		if (ap == null || value < -50 || value > 50) {
			return simRefuse(handle, 3);
		}
		DevInfo dev = simDev(handle);
		ap.room_temp += (value - dev.com_udp_info.env_temp_ajust_value) / 10;
		dev.com_udp_info.env_temp_ajust_value = value;
		dev.com_udp_info.room_temp = (byte) ap.room_temp;
		return simDone(handle);
	}

	/**
	 * Starts learning a key: the plug answers 1265 (waiting), the simulated remote's key press
	 * comes at once (1268) and the key then has its code (4); a remote with a learnt fixed key
	 * counts as matched. A new user key is added.
	 */
	public static int ClRcStartLearn(int handle, byte rc_id, byte key_id) {
		AirPlug ap = simAirPlug(handle);
		PairRcInfo.RcInfo rc = ap == null || ap.priv_rc == null ? null : ap.priv_rc.findRc(rc_id);
		if (rc == null) {
			return simRefuse(handle, 3);
		}
		RcFixedKeyInfo fixed = ap.findFixKey(rc_id, key_id);
		RcUserKeyInfo user = ap.findUserKey(rc_id, key_id);
		if (fixed == null && user == null) {
			RcUserKeyInfo[] keys = new RcUserKeyInfo[rc.user_key.length + 1];
			System.arraycopy(rc.user_key, 0, keys, 0, rc.user_key.length);
			user = new RcUserKeyInfo();
			user.key_id = key_id;
			keys[rc.user_key.length] = user;
			rc.user_key = keys;
		}
		if (fixed != null) {
			fixed.has_code = true;
			rc.is_matched = true;
		} else {
			user.has_code = true;
		}
		simPost(1265, handle, 0);
		simPost(1268, handle, 0);
		simPost(4, handle, 0);
		return 0;
	}

	public static int ClRcStopLearn(int handle, byte rc_id, byte key_id) {
		return simAirPlug(handle) == null ? -1 : 0;
	}

	/** The power key of both remotes: needs a matched remote. */
	public static int ClRcQuickCtrlOnoff(int handle, byte tv_id, byte stb_id) {
		AirPlug ap = simAirPlug(handle);
		if (ap == null || ap.priv_rc == null || !(ap.priv_rc.stb_info.is_matched || ap.priv_rc.tv_info.is_matched)) {
			return simRefuse(handle, 3);
		}
		return simDone(handle);
	}

	public static int ClRcChangeName(int handle, String name) {
		AirPlug ap = simAirPlug(handle);
		if (ap == null || ap.priv_rc == null) {
			return simRefuse(handle, 3);
		}
		ap.priv_rc.name = name;
		simDev(handle).nickname = name;
		return simDone(handle);
	}

	/**
	 * A new share code for the QR (1282): the text the device list's scan accepts,
	 * "v":"1","1E":"&lt;sn&gt;","1R":"&lt;n&gt;", a new one each time; only the super user may share.
	 */
	public static int ClReqShareCode(int handle) {
		AirPlug ap = simAirPlug(handle);
		if (ap == null || !ap.share_info.is_super_user) {
			return simRefuse(handle, 3);
		}
		ap.requested_share_code = "\"v\":\"1\",\"1E\":\"" + simDev(handle).sn + "\",\"1R\":\"" + (++shareCodeSeq) + "\"";
		simPost(1282, handle, 0);
		return 0;
	}

	/** Fetches the share list again (4). */
	public static int ClRefreshShareList(int handle) {
		if (simAirPlug(handle) == null) {
			return simRefuse(handle, 3);
		}
		simPost(4, handle, 0);
		return 0;
	}

	public static int ClModSharePhone(int handle, int phone_index, String desc) {
		AirPlug ap = simAirPlug(handle);
		if (ap != null) {
			for (ShareRecord r : ap.share_info.records) {
				if (r.phone_index == phone_index && phone_index != 0) {
					r.phone_desc = desc;
					return simDone(handle);
				}
			}
		}
		return simRefuse(handle, 3);
	}

	public static int ClDelSharePhone(int handle, int phone_index) {
		AirPlug ap = simAirPlug(handle);
		if (ap != null && phone_index != 0) {
			ArrayList<ShareRecord> records = new ArrayList<ShareRecord>();
			for (ShareRecord r : ap.share_info.records) {
				if (r.phone_index != phone_index) {
					records.add(r);
				}
			}
			if (records.size() < ap.share_info.records.length) {
				setShareRecords(ap, records);
				return simDone(handle);
			}
		}
		return simRefuse(handle, 3);
	}

	/** The device's alarms (data file "alarm" rows), each given once, as event 503 announces. */
	public static AlarmMsgList ClGetAlarmMsg(int handle) {
		DevInfo dev = simDev(handle);
		if (dev == null) {
			return null;
		}
		ArrayList<AlarmMsg> msgs = new ArrayList<AlarmMsg>();
		int uuid = 0;
		for (String[] row : simRows("alarm")) {
			uuid++;
			if (Long.parseLong(row[1]) == dev.sn && !deliveredAlarms.contains(uuid)) {
				deliveredAlarms.add(uuid);
				AlarmMsg m = new AlarmMsg();
				m.dev_sn = dev.sn;
				m.alarm_uuid = uuid;
				m.alarm_id = uuid;
				m.alarm_type = Integer.parseInt(row[2]);
				m.alarm_name = row[3];
				m.alarm_msg = row[4];
				m.alarm_duration = Integer.parseInt(row[5]);
				m.alarm_time = (int) (System.currentTimeMillis() / 1000) - m.alarm_duration;
				msgs.add(m);
			}
		}
		AlarmMsgList list = new AlarmMsgList();
		list.dev_sn = dev.sn;
		list.msg = msgs.toArray(new AlarmMsg[msgs.size()]);
		return list;
	}

	/** The weather at the home's city (data file "weather" row), for any device or user. */
	public static EnvMonitorInfo ClEnvMonitorGetInfo(int handle) {
		simLoad();
		ArrayList<String[]> rows = simRows("weather");
		if (rows.isEmpty()) {
			return null;
		}
		EnvMonitorInfo info = new EnvMonitorInfo();
		info.city = rows.get(0)[1];
		info.weather = rows.get(0)[2];
		info.temperature = Integer.parseInt(rows.get(0)[3]);
		info.air_quality = rows.get(0)[4];
		return info;
	}

	/** The phones asking to be bound to the device (data file "bindphone" rows), or null. */
	public static BindPhone ClUserGetBindPhoneRequestList(int handle) {
		DevInfo dev = simDev(handle);
		ArrayList<BindPhone.Item> items = new ArrayList<BindPhone.Item>();
		for (String[] row : simRows("bindphone")) {
			if (dev != null && Long.parseLong(row[1]) == dev.sn) {
				BindPhone.Item item = new BindPhone.Item();
				item.phone_number = row[2];
				item.bind_message = row[3];
				item.timestamp = Integer.parseInt(row[4]);
				items.add(item);
			}
		}
		if (items.isEmpty()) {
			return null;
		}
		BindPhone bp = new BindPhone();
		bp.items = items.toArray(new BindPhone.Item[items.size()]);
		return bp;
	}

	/** The cloud's newest app version is not simulated. */
	public static SoftNewestVersionInfo ClUpdateGetNewestVersion() {
		return null;
	}
}

package com.ixnezo.clib;

import android.os.Handler;
import android.os.Looper;

import com.ixnezo.common.UserManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Stand-in for the native side of the device library (the vendor's SDK, which cannot be had
 * here): the calls of the account, device list, timer and air-plug screens.
 * One link of the chain that makes up the stand-in CLib: CLib's static members are spread over
 * CLib &gt; CLibSimLinkage &gt; CLibSimSensor &gt; CLibSimRf &gt; CLibSimKitchen &gt; CLibSimThermost &gt;
 * CLibSimPlug &gt; CLibSimAirPlug &gt; CLibSimAccount &gt; CLibSimHome, so that callers keep writing CLib.Xxx(...).
 * Its own rows in sim-home.tsv: "vcode" (the code the simulated cloud texts to a phone) and
 * "newdev" (a device that is not on the LAN until a Wi-Fi set-up sends it the network).
 */
public class CLibSimAccount extends CLibSimHome {
	/** Handles of devices the cloud adds for an unknown sn (they never log in). */
	private static final int UNKNOWN_DEV_HANDLE_BASE = DEV_HANDLE_BASE + 0x00400000;
	/** Handles of the cameras' video objects. */
	private static final int VIDEO_OBJ_HANDLE_BASE = OBJ_HANDLE_BASE + 0x00800000;
	/** Seconds after a Wi-Fi set-up starts until the new device answers on the LAN. */
	private static final int CONFIG_JOIN_DELAY = 5000;

	/** Phones a code was texted to: true to register, false to reset the password. */
	private static final HashMap<String, Boolean> vcodeRequests = new HashMap<String, Boolean>();
	private static int nextUnknownHandle = UNKNOWN_DEV_HANDLE_BASE + 1;
	private static boolean configuring;
	private static long configJoinedSn;
	private static Handler delayHandler;
	/** The push settings each user gave the cloud. */
	private static final HashMap<Integer, ApnsConfig> apnsConfigs = new HashMap<Integer, ApnsConfig>();

	/** Fills the info objects of this part's types as the data file names them; leaves other types alone. */
	static void fillAccount(DevInfo dev) {
		if ((dev.sub_type == 21 || dev.sub_type == 22) && dev.ext_type <= 2) {
			// 万能插座: plain on/off timers, the other model (ext 2) period timers
			dev.eplug = new EPlug();
			dev.eplug.is_support_period_timer = dev.ext_type == 2;
			dev.eplug.timers = new EPlugTimer[0];
			dev.eplug.period_timers = new EplugPeriodTimer[0];
		} else if (dev.sub_type == 55 || dev.sub_type == 3) {
			Slave video = new Slave();
			video.handle = VIDEO_OBJ_HANDLE_BASE + dev.handle - DEV_HANDLE_BASE;
			video.type = Obj.OT_SLAVE;
			video.sn = dev.sn;
			video.dev_type = dev.sub_type;
			video.ext_type = dev.ext_type;
			video.name = dev.nickname;
			video.status = Obj.BMS_BIND_ONLINE;
			video.has_video_record = true;
			video.dev_info = dev;
			video.masterDevHandle = dev.handle;
			dev.objs = new Obj[] { video };
			dev.num_objs = 1;
		} else if (dev.sub_type == 26) {
			// the lamp's page offers to send it another Wi-Fi network (ClResetDevWifi)
			dev.com_udp_info.is_support_dev_set_wifi_param = true;
		}
	}

	// ---- phone accounts of the simulated cloud ----

	private static int accountRow(String phone) {
		for (int i = 0; i < simRowList.size(); i++) {
			String[] row = simRowList.get(i);
			if (row[0].equals("account") && row[1].equals(phone)) {
				return i;
			}
		}
		return -1;
	}

	/** Texts the code to a new phone (register). */
	public static int ClUserRegister(String phone, int is_phone) {
		simLoad();
		if (phone == null || phone.length() == 0) {
			return -1;
		}
		vcodeRequests.put(phone, true);
		return 0;
	}

	/** Texts the code to a registered phone (reset its password). */
	public static int ClUserResetPasswd(String phone, int is_phone) {
		simLoad();
		if (phone == null || phone.length() == 0) {
			return -1;
		}
		vcodeRequests.put(phone, false);
		return 0;
	}

	/**
	 * Sets the account's password with the texted code: 16 done, 17 wrong code, 13 the phone is
	 * already registered (register) or not registered (reset).
	 */
	public static int ClUserSendVcode(String phone, String pwd, String vcode, int is_phone) {
		simLoad();
		Boolean register = vcodeRequests.get(phone);
		ArrayList<String[]> codes = simRows("vcode");
		if (register == null || codes.isEmpty() || !codes.get(0)[1].equals(vcode)) {
			simPost(17, 0, 0);
			return 0;
		}
		int idx = accountRow(phone);
		if (register ? idx >= 0 : idx < 0) {
			simPost(13, 0, 0);
			return 0;
		}
		if (register) {
			simRowList.add(new String[] { "account", phone, pwd });
		} else {
			simRowList.get(idx)[2] = pwd;
		}
		vcodeRequests.remove(phone);
		simPost(16, 0, 0);
		return 0;
	}

	/** Keeps the account row's device list in step, so the next login brings the same devices. */
	private static void accountSetDev(String phone, long sn, boolean add) {
		int idx = accountRow(phone);
		if (idx < 0) {
			return;
		}
		String[] row = simRowList.get(idx);
		StringBuilder sns = new StringBuilder();
		if (row.length > 3) {
			for (String s : row[3].trim().split(" +")) {
				if (s.length() > 0 && Long.parseLong(s) != sn) {
					sns.append(sns.length() > 0 ? " " : "").append(s);
				}
			}
		}
		if (add) {
			sns.append(sns.length() > 0 ? " " : "").append(sn);
		}
		simRowList.set(idx, sns.length() > 0 ? new String[] { row[0], row[1], row[2], sns.toString() }
				: new String[] { row[0], row[1], row[2] });
	}

	private static void userSetDevs(UserInfo user, ArrayList<DevInfo> devs) {
		user.dev = devs.toArray(new DevInfo[devs.size()]);
		user.num_dev = user.dev.length;
	}

	private static ArrayList<DevInfo> userDevs(UserInfo user) {
		ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
		if (user.dev != null) {
			for (DevInfo d : user.dev) {
				devs.add(d);
			}
		}
		return devs;
	}

	/**
	 * Adds a device to a phone account: ret 0 and int_out the device's handle, then 4 when it logs
	 * in or 11 (the account's handle, last_err) when its sn or password is wrong; ret 1 if the
	 * account has it already.
	 */
	public static OperResult ClUserAddDev(int user_handle, String sn, String pwd) {
		simLoad();
		OperResult res = new OperResult();
		UserInfo user = CLib.UserLookup(user_handle);
		long snv;
		try {
			snv = Long.parseLong(sn.trim());
		} catch (NumberFormatException e) {
			snv = -1;
		}
		if (user == null || !user.is_phone_user || snv < 0) {
			res.ret = -1;
			return res;
		}
		ArrayList<DevInfo> devs = userDevs(user);
		for (DevInfo d : devs) {
			if (d.sn == snv) {
				res.ret = 1;
				res.int_out = d.handle;
				return res;
			}
		}
		DevInfo dev = simDevBySn(snv);
		if (dev == null) {
			// the account's entry for an sn no device answers to
			dev = new DevInfo();
			dev.sn = snv;
			dev.handle = nextUnknownHandle++;
			dev.name = String.valueOf(snv);
			dev.objs = new Obj[0];
			dev.last_err = CLib.ULGE_BAD_SN;
		} else {
			dev.last_err = dev.password.equals(pwd) ? 0 : CLib.ULGE_BAD_PASSWORD;
		}
		dev.is_login = dev.last_err == 0;
		dev.login_type = DevInfo.LT_NORMAL;
		devs.add(dev);
		userSetDevs(user, devs);
		res.int_out = dev.handle;
		if (dev.is_login) {
			accountSetDev(user.username, snv, true);
			simPost(4, dev.handle, 0);
		} else {
			simPost(11, user.UserHandle, dev.last_err);
		}
		return res;
	}

	/** Removes a device from its phone account: 27 (the device is gone from it), then 4 on the account. */
	public static int ClUserDelDev(int handle) {
		UserInfo user = CLib.UserLookupbyDeviceHandle(handle);
		if (user == null) {
			return -1;
		}
		ArrayList<DevInfo> devs = userDevs(user);
		for (int i = devs.size() - 1; i >= 0; i--) {
			if (devs.get(i).handle == handle) {
				accountSetDev(user.username, devs.get(i).sn, false);
				devs.remove(i);
			}
		}
		userSetDevs(user, devs);
		simPost(27, handle, 0);
		simPost(4, user.UserHandle, 0);
		return 0;
	}

	// ---- a device's name and passwords ----

	/** A device by its handle or, for a device user, by its user's handle (the same number here). */
	private static DevInfo accountDev(int handle) {
		DevInfo dev = simDev(handle);
		if (dev == null) {
			dev = CLib.DevLookup(handle);
		}
		return dev;
	}

	/** Renames a device: 7 then 4; 8 when the name is empty or longer than the library takes. */
	public static int ClUserModifyNickname(int handle, String name) {
		DevInfo dev = accountDev(handle);
		if (dev == null) {
			return -1;
		}
		if (name == null || name.length() == 0
				|| (CLib.ClGetInfo() != null && CLib.ClGetStringUTFCharsLength(name) > CLib.ClGetInfo().limit.max_user_name_len)) {
			simPost(8, handle, 1);
			return 0;
		}
		dev.nickname = name;
		simPost(7, handle, 0);
		simPost(4, handle, 0);
		return 0;
	}

	/**
	 * Sets the device's own password: 5 then 4; 6 when it is offline or the password is empty.
	 * On a phone user's handle it sets that account's password (5): the next login takes it.
	 */
	public static int ClUserModifyPassword(int handle, String pwd) {
		UserInfo account = CLib.UserLookup(handle);
		if (account != null && account.is_phone_user) {
			simRowList.get(accountRow(account.username))[2] = pwd;
			account.password = pwd;
			simPost(5, handle, 0);
			return 0;
		}
		DevInfo dev = accountDev(handle);
		if (dev == null) {
			return -1;
		}
		if (!dev.is_online || pwd == null || pwd.length() == 0) {
			simPost(6, handle, 1);
			return 0;
		}
		dev.password = pwd;
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
		if (user != null) {
			user.password = pwd;
		}
		simPost(5, handle, 0);
		simPost(4, handle, 0);
		return 0;
	}

	/**
	 * Logs in again with another password (the one the app keeps for the device): 3 when it is the
	 * device's password, else 11 with last_err 3. A device user (is_phone 0) logs in as a whole.
	 */
	public static int ClUserModifyLogin(int handle, String pwd, int is_phone) {
		DevInfo dev = accountDev(handle);
		if (dev == null) {
			return -1;
		}
		// the library's own user of the device (a linkage home's) when it has one, else the app's
		UserInfo user = CLib.UserLookup(handle);
		if (user == null) {
			user = UserManager.sharedUserManager().findUserByHandle(handle);
		}
		if (is_phone == 0 && user != null) {
			return CLib.ClUserLogin(user, user.username, pwd, 0);
		}
		dev.last_err = dev.password == null ? CLib.ULGE_BAD_SN : dev.password.equals(pwd) ? 0 : CLib.ULGE_BAD_PASSWORD;
		dev.is_login = dev.last_err == 0;
		simPost(dev.is_login ? 3 : 11, handle, dev.last_err);
		return 0;
	}

	/** Logs a device user in while a Wi-Fi set-up adds it (as ClUserLogin). */
	public static int ClSmartConfigLogin(UserInfo user, String username, String password, int is_phone) {
		return CLib.ClUserLogin(user, username, password, is_phone);
	}

	// ---- share QR codes ----

	/** The device a share code names: its "1E" part is the sn; the code must be the one it gave out. */
	private static DevInfo qrDev(String qr_code) {
		int at = qr_code == null ? -1 : qr_code.indexOf("\"1E\":\"");
		if (at < 0) {
			return null;
		}
		int end = qr_code.indexOf('"', at + 6);
		try {
			DevInfo dev = simDevBySn(Long.parseLong(qr_code.substring(at + 6, end)));
			if (dev != null && dev.airPlug != null && qr_code.equals(dev.airPlug.requested_share_code)) {
				return dev;
			}
		} catch (RuntimeException e) {
			return null;
		}
		return null;
	}

	/** Logs a device user in by a share code: 3, or 11 for a code no device gave out. */
	public static int ClUserQrLogin(UserInfo user, String sn, String qr_code, int is_phone) {
		simLoad();
		DevInfo dev = qrDev(qr_code);
		if (dev == null) {
			if (user.UserHandle == 0) {
				user.UserHandle = nextUnknownHandle++;
			}
			user.last_err = CLib.ULGE_BAD_SN;
			user.is_login = false;
			simPost(11, user.UserHandle, user.last_err);
			return 0;
		}
		user.UserHandle = dev.handle;
		user.username = String.valueOf(dev.sn);
		user.password = dev.password;
		user.last_err = 0;
		user.is_login = true;
		dev.is_login = true;
		dev.last_err = 0;
		user.dev = new DevInfo[] { dev };
		user.num_dev = 1;
		simPost(3, user.UserHandle, 0);
		return 0;
	}

	/** Adds the device a share code names to a phone account: 3 on the account, or 11. */
	public static int ClPhoneUserAddQrDev(int user_handle, String sn, String qr_code) {
		simLoad();
		UserInfo user = CLib.UserLookup(user_handle);
		DevInfo dev = qrDev(qr_code);
		if (user == null || dev == null) {
			simPost(11, user_handle, CLib.ULGE_BAD_SN);
			return 0;
		}
		ArrayList<DevInfo> devs = userDevs(user);
		if (!devs.contains(dev)) {
			devs.add(dev);
			userSetDevs(user, devs);
			accountSetDev(user.username, dev.sn, true);
		}
		dev.is_login = true;
		dev.last_err = 0;
		simPost(3, user_handle, 0);
		return 0;
	}

	/** Logs a device user out and forgets it. */
	public static int ClUserQrLogout(int user_handle) {
		CLib.ClUserLogout(user_handle);
		CLib.removeUserByUserHandle(user_handle);
		return 0;
	}

	// ---- Wi-Fi set-up of a new device ----

	/** Sends the network to new devices: the "newdev" device joins the LAN and is seen (901). */
	private static int configStart() {
		simLoad();
		configuring = true;
		if (delayHandler == null) {
			delayHandler = new Handler(Looper.getMainLooper());
		}
		delayHandler.removeCallbacksAndMessages(null);
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!configuring) {
					return;
				}
				for (String[] row : simRows("newdev")) {
					long sn = Long.parseLong(row[1]);
					if (simDevBySn(sn) == null) {
						DevInfo dev = new DevInfo();
						dev.handle = DEV_HANDLE_BASE + simDevs.size() + 1;
						dev.sn = sn;
						dev.sub_type = Integer.parseInt(row[2]);
						dev.ext_type = Integer.parseInt(row[3]);
						dev.password = row[4];
						dev.name = row[1];
						dev.nickname = row[5];
						dev.is_online = true;
						dev.objs = new Obj[0];
						dev.com_udp_info = new CommUdpInfo();
						dev.com_udp_info.sub_type = dev.sub_type;
						dev.com_udp_info.ext_type = dev.ext_type;
						simDevs.add(dev);
						simFill(dev);
						configJoinedSn = sn;
					}
				}
				simPost(901, 0, 0);
			}
		}, CONFIG_JOIN_DELAY);
		return 0;
	}

	public static int ClStartSmartConfig(String ssid, String pwd) {
		return configStart();
	}

	public static int ClStartSmartSocketConfig(String ssid, String pwd) {
		return configStart();
	}

	public static int ClStartSmartMboardcastConfig(String ssid, String pwd) {
		return configStart();
	}

	public static int ClStartSmartPhoneWlanConfig(String ssid, String pwd, int auth_mode) {
		return configStart();
	}

	public static int ClStartSmartConfigByAirKissRawV2(byte[] ssid, String pwd, int total_time, int a, int b, int c) {
		return configStart();
	}

	/** The phone's hotspot: the device connects to it and is sent the network. */
	public static int ClSmartMbroadcastConfigStartHotspot(String ssid, String pwd) {
		return configStart();
	}

	public static void ClStopSmartConfig() {
		configuring = false;
	}

	/** The sn of the device that answered on the phone's hotspot, 0 if none. */
	public static long ClGetApSmartConfigDestSn() {
		return configJoinedSn;
	}

	/** Sends a device another Wi-Fi network: 1297, or 1298 when it is offline. */
	public static int ClResetDevWifi(int handle, String ssid, String pwd) {
		DevInfo dev = accountDev(handle);
		if (dev == null) {
			return -1;
		}
		if (!dev.is_online || ssid == null || ssid.length() == 0) {
			return simRefuse(handle, 2);
		}
		simPost(1297, handle, 0);
		return 0;
	}

	public static int ClResetDevWifiRaw(int handle, byte[] ssid, String pwd) {
		return ClResetDevWifi(handle, ssid == null ? null : new String(ssid), pwd);
	}

	/** Binds a heat pump's bar code (1297). */
	public static int ClTbBindDevBarCode(int handle, String bar_code) {
		DevInfo dev = accountDev(handle);
		if (dev == null || bar_code == null || bar_code.length() == 0) {
			return -1;
		}
		return simDone(handle);
	}

	// ---- timers ----

	/** A timer list with t put in (id 0: the next free id) or replacing the one with its id. */
	protected static <T extends DevTimer> ArrayList<T> timerPut(T[] timers, T t) {
		ArrayList<T> list = new ArrayList<T>();
		int nextId = 1;
		boolean replaced = false;
		if (timers != null) {
			for (T old : timers) {
				nextId = Math.max(nextId, old.id + 1);
				if (t.id != 0 && old.id == t.id) {
					list.add(t);
					replaced = true;
				} else {
					list.add(old);
				}
			}
		}
		if (!replaced) {
			t.id = nextId;
			list.add(t);
		}
		return list;
	}

	/** A timer list without the timer with that id, or null if there is none. */
	protected static <T extends DevTimer> ArrayList<T> timerDel(T[] timers, int id) {
		ArrayList<T> list = new ArrayList<T>();
		boolean found = false;
		if (timers != null) {
			for (T old : timers) {
				if (old.id == id) {
					found = true;
				} else {
					list.add(old);
				}
			}
		}
		return found ? list : null;
	}

	/**
	 * Minutes from now until hour:minute next comes on one of the week days (bit 0 Sunday; 0 once:
	 * today or tomorrow).
	 */
	private static int minutesUntil(int hour, int minute, int week) {
		Calendar now = Calendar.getInstance();
		int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int today = now.get(Calendar.DAY_OF_WEEK) - 1;
		for (int day = 0; day <= 7; day++) {
			int at = day * 24 * 60 + hour * 60 + minute - nowMin;
			if (at > 0 && (week == 0 || (week & (1 << ((today + day) % 7))) != 0)) {
				return at;
			}
		}
		return -1;
	}

	/** {day after today, hour, minute} of the earliest of the runs {hour, minute, week}, or null. */
	protected static int[] nextRun(ArrayList<int[]> runs) {
		int best = -1;
		int[] next = null;
		for (int[] run : runs) {
			int at = minutesUntil(run[0], run[1], run[2]);
			if (at > 0 && (best < 0 || at < best)) {
				best = at;
				Calendar c = Calendar.getInstance();
				int nowMin = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
				next = new int[] { (nowMin + at) / (24 * 60), run[0], run[1] };
			}
		}
		return next;
	}

	/** The plug's next on and off from its enabled timers. */
	private static void eplugNextAction(EPlug plug) {
		ArrayList<int[]> ons = new ArrayList<int[]>();
		ArrayList<int[]> offs = new ArrayList<int[]>();
		if (plug.is_support_period_timer) {
			if (plug.period_timers != null) {
				for (EplugPeriodTimer t : plug.period_timers) {
					if (t.enable) {
						ons.add(new int[] { t.hour, t.minute, t.week });
						offs.add(new int[] { t.getOffHour(), t.getOffMin(), t.isCrossDay() && t.week != 0 ? ((t.week << 1) | (t.week >> 6)) & 0x7f : t.week });
					}
				}
			}
		} else if (plug.timers != null) {
			for (EPlugTimer t : plug.timers) {
				if (t.enable) {
					(t.onoff ? ons : offs).add(new int[] { t.hour, t.minute, t.week });
				}
			}
		}
		int[] on = nextRun(ons);
		int[] off = nextRun(offs);
		plug.on_effect = on != null;
		if (on != null) {
			plug.next_on_day = on[0];
			plug.next_on_hour = on[1];
			plug.next_on_min = on[2];
		}
		plug.off_effect = off != null;
		if (off != null) {
			plug.next_off_day = off[0];
			plug.next_off_hour = off[1];
			plug.next_off_min = off[2];
		}
		plug.timer_count = plug.is_support_period_timer
				? (plug.period_timers == null ? 0 : plug.period_timers.length)
				: (plug.timers == null ? 0 : plug.timers.length);
	}

	private static EPlug timerPlug(int handle) {
		DevInfo dev = accountDev(handle);
		return dev == null ? null : dev.eplug;
	}

	/** Adds or changes a plug's on/off timer. */
	public static int ClEbTimerSet(int handle, EPlugTimer timer) {
		EPlug plug = timerPlug(handle);
		if (plug == null || timer == null) {
			return -1;
		}
		if (!accountDev(handle).is_online) {
			return simRefuse(handle, 2);
		}
		ArrayList<EPlugTimer> list = timerPut(plug.timers, timer);
		plug.timers = list.toArray(new EPlugTimer[list.size()]);
		eplugNextAction(plug);
		return simDone(handle);
	}

	public static int ClEbTimerDel(int handle, int id) {
		EPlug plug = timerPlug(handle);
		if (plug == null) {
			return -1;
		}
		ArrayList<EPlugTimer> list = timerDel(plug.timers, id);
		if (list == null) {
			return simRefuse(handle, 1);
		}
		plug.timers = list.toArray(new EPlugTimer[list.size()]);
		eplugNextAction(plug);
		return simDone(handle);
	}

	/** Adds or changes a plug's period timer. */
	public static int ClEbPeriodTimerSet(int handle, EplugPeriodTimer timer) {
		EPlug plug = timerPlug(handle);
		if (plug == null || timer == null) {
			return -1;
		}
		if (!accountDev(handle).is_online) {
			return simRefuse(handle, 2);
		}
		ArrayList<EplugPeriodTimer> list = timerPut(plug.period_timers, timer);
		plug.period_timers = list.toArray(new EplugPeriodTimer[list.size()]);
		eplugNextAction(plug);
		return simDone(handle);
	}

	public static int ClEbPeriodTimerDel(int handle, int id) {
		EPlug plug = timerPlug(handle);
		if (plug == null) {
			return -1;
		}
		ArrayList<EplugPeriodTimer> list = timerDel(plug.period_timers, id);
		if (list == null) {
			return simRefuse(handle, 1);
		}
		plug.period_timers = list.toArray(new EplugPeriodTimer[list.size()]);
		eplugNextAction(plug);
		return simDone(handle);
	}

	/** The run that ends a period of duration minutes from hour:min, on the next day's bit when it crosses midnight. */
	protected static int[] simRunEnd(int hour, int min, int duration, int week) {
		int end = hour * 60 + min + duration;
		int w = end >= 24 * 60 && week != 0 ? ((week << 1) | (week >> 6)) & 0x7f : week;
		return new int[] { (end / 60) % 24, end % 60, w };
	}

	/**
	 * A LAN device's next on and off from its enabled timers: a period timer switches on at its
	 * time and off when its duration ends; with no duration (0xFFFF) it only switches on, or only
	 * off.
	 */
	static void udpTimerNext(TimerInfo info) {
		ArrayList<int[]> ons = new ArrayList<int[]>();
		ArrayList<int[]> offs = new ArrayList<int[]>();
		if (info.timers != null) {
			for (UdpTimer t : info.timers) {
				if (t.enable) {
					(t.onoff ? ons : offs).add(new int[] { t.hour, t.minute, t.week });
				}
			}
		}
		if (info.period_timers != null) {
			for (PeriodTimer t : info.period_timers) {
				if (!t.enable) {
					continue;
				}
				if (!t.onoff) {
					offs.add(new int[] { t.hour, t.minute, t.week });
					continue;
				}
				ons.add(new int[] { t.hour, t.minute, t.week });
				if (t.duration != 0xFFFF) {
					offs.add(simRunEnd(t.hour, t.minute, t.duration, t.week));
				}
			}
		}
		int[] on = nextRun(ons);
		int[] off = nextRun(offs);
		info.on_effect = on != null;
		if (on != null) {
			info.next_on_day = on[0];
			info.next_on_hour = on[1];
			info.next_on_min = on[2];
		}
		info.off_effect = off != null;
		if (off != null) {
			info.next_off_day = off[0];
			info.next_off_hour = off[1];
			info.next_off_min = off[2];
		}
	}

	public static int ClCommUdpTimerSet(int handle, UdpTimer timer) {
		DevInfo dev = accountDev(handle);
		if (dev == null || dev.com_udp_info == null || timer == null) {
			return -1;
		}
		if (!dev.is_online) {
			return simRefuse(handle, 2);
		}
		if (dev.com_udp_info.timer_info == null) {
			dev.com_udp_info.timer_info = new TimerInfo();
		}
		TimerInfo info = dev.com_udp_info.timer_info;
		ArrayList<UdpTimer> list = timerPut(info.timers, timer);
		info.timers = list.toArray(new UdpTimer[list.size()]);
		udpTimerNext(info);
		return simDone(handle);
	}

	public static int ClCommUdpTimerDel(int handle, int id) {
		DevInfo dev = accountDev(handle);
		if (dev == null || dev.com_udp_info == null || dev.com_udp_info.timer_info == null) {
			return -1;
		}
		TimerInfo info = dev.com_udp_info.timer_info;
		ArrayList<UdpTimer> list = timerDel(info.timers, id);
		if (list == null) {
			return simRefuse(handle, 1);
		}
		info.timers = list.toArray(new UdpTimer[list.size()]);
		udpTimerNext(info);
		return simDone(handle);
	}

	// ---- push settings ----

	/** Gives the cloud the user's push settings (action add) or asks for them (action query). */
	public static int ClUserApnsConfig(int handle, ApnsConfig config) {
		if (config.action == ApnsConfig.ACTION_ADD) {
			apnsConfigs.put(handle, config);
		}
		return 0;
	}

	public static ApnsConfig ClGetUserApnsConfig(int handle) {
		return apnsConfigs.get(handle);
	}
}

package com.ixnezo.clib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.ixnezo.view.AlertToast;


import java.util.ArrayList;

/**
 * Stand-in for the device library's JNI binding: its native side (the vendor's SDK that talks to
 * devices on the LAN and to the vendor's cloud) cannot be had here. This top link of the chain
 * holds the library's core: start, LAN probing, users and login, lookups, events. Each part's
 * calls stand in the CLibSim* classes it extends; the simulated home is CLibSimHome.
 */
public class CLib extends CLibSimLinkage {
	/** Where the library posts its events (set by CLibService). */
	public static Handler handler;
	/** The screen that takes the events CLibService passes on (the last activity to resume). */
	public static Handler ServiceHandler;
	/** The users the app has handed to the library. */
	public static ArrayList<UserInfo> UserList = new ArrayList<UserInfo>();

	/** The library's login errors, as last_err holds them (PhoneLoginActivity.showErrAlert). */
	public static final int ULGE_BAD_SN = 1;
	public static final int ULGE_BAD_PASSWORD = 3;
	public static final int ULGE_NOT_REGISTERED = 4;

	private static CLibInfo info;
	private static boolean probing;
	private static int nextUserHandle = PHONE_USER_HANDLE_BASE + 1;

	public static void ClInitV2(SdkInitParam param) {
		simLoad();
		info = new CLibInfo();
		info.version = "1.0.0";
		info.desc = "simulated home";
		info.uuid = param.uuid;
		info.vvid = param.vvid;
		info.timezone = param.timezone;
		info.limit = new Limit();
		info.limit.max_user_name_len = 16;
		info.limit.max_user_passwd_len = 16;
	}

	public static CLibInfo ClGetInfo() {
		return info;
	}

	/** Starts the LAN scan: the devices answer at once (event 901). */
	public static void ClStartProbeDevices() {
		probing = true;
		simPost(901, 0, 0);
	}

	public static void ClStopProbeDevices() {
		probing = false;
	}

	/** The Wi-Fi devices the LAN scan sees (all simulated ones while probing). */
	public static LanDevInfo[] ClGetProbeList() {
		if (!probing) {
			return null;
		}
		LanDevInfo[] list = new LanDevInfo[simDevs.size()];
		for (int i = 0; i < list.length; i++) {
			DevInfo dev = simDevs.get(i);
			list[i] = new LanDevInfo();
			list[i].dev_sn = dev.sn;
			list[i].dev_type = dev.sub_type;
			list[i].ext_type = dev.ext_type;
			list[i].dev_run_mode = LanDevInfo.DR_MODE_INDPD;
		}
		return list;
	}

	public static int ClSetNettype(int net_type) {
		return 0;
	}

	/** The push server is not simulated: its info never arrives. */
	public static boolean ClGetAppServerInfo() {
		return false;
	}

	public static int ClStartConnectAppServer() {
		return 0;
	}

	public static int ClPushAppStatInfo(AppStatInfo stat) {
		return 0;
	}

	public static int ClUserSetNotifyExpect(int handle, long sn, long expect) {
		return 0;
	}

	public static int ClGetStringUTFCharsLength(String s) {
		try {
			return s == null ? 0 : s.getBytes("UTF-8").length;
		} catch (java.io.UnsupportedEncodingException e) {
			return s.length();
		}
	}

	public static void AddUser(UserInfo user) {
		if (!UserList.contains(user)) {
			UserList.add(user);
		}
	}

	public static void removeUserByUserHandle(int handle) {
		for (int i = UserList.size() - 1; i >= 0; i--) {
			if (UserList.get(i).UserHandle == handle) {
				UserList.remove(i);
			}
		}
	}

	/**
	 * Logs a user in: a phone account (is_phone 1) by the account rows, a device by its sn and
	 * password. Event 3 follows on success; 11 with last_err on failure.
	 */
	public static int ClUserLogin(UserInfo user, String username, String password, int is_phone) {
		simLoad();
		user.username = username;
		user.password = password;
		user.is_phone_user = is_phone == 1;
		user.last_err = 0;
		ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
		if (user.is_phone_user) {
			user.last_err = ULGE_NOT_REGISTERED;
			for (String[] row : simRows("account")) {
				if (row[1].equals(username)) {
					user.last_err = row[2].equals(password) ? 0 : ULGE_BAD_PASSWORD;
					if (user.last_err == 0 && row.length > 3) {
						for (String sn : row[3].trim().split(" +")) {
							DevInfo dev = simDevBySn(Long.parseLong(sn));
							if (dev != null) {
								devs.add(dev);
							}
						}
					}
				}
			}
			if (user.UserHandle == 0) {
				user.UserHandle = nextUserHandle++;
			}
		} else {
			DevInfo dev = null;
			try {
				dev = simDevBySn(Long.parseLong(username.trim()));
			} catch (NumberFormatException e) {
				dev = null;
			}
			if (dev == null) {
				user.last_err = ULGE_BAD_SN;
				if (user.UserHandle == 0) {
					user.UserHandle = nextUserHandle++;
				}
			} else {
				user.UserHandle = dev.handle;
				if (!dev.password.equals(password)) {
					user.last_err = ULGE_BAD_PASSWORD;
				} else {
					devs.add(dev);
				}
				dev.last_err = user.last_err;
				dev.is_login = user.last_err == 0;
			}
		}
		user.is_login = user.last_err == 0;
		user.dev = devs.toArray(new DevInfo[devs.size()]);
		user.num_dev = user.dev.length;
		for (DevInfo dev : devs) {
			dev.is_login = true;
			dev.login_type = DevInfo.LT_NORMAL;
		}
		simPost(user.is_login ? 3 : 11, user.UserHandle, user.last_err);
		if (user.is_login && !user.is_phone_user) {
			// the device reports its state once its user is logged in
			simPost(4, user.UserHandle, 0);
			lkLoginAddDev(user.dev[0].sn);
		}
		return 0;
	}

	public static int ClUserRelogin(int user_handle) {
		UserInfo user = UserLookup(user_handle);
		if (user == null) {
			return -1;
		}
		return ClUserLogin(user, user.username, user.password, user.is_phone_user ? 1 : 0);
	}

	public static int ClUserLogout(int user_handle) {
		UserInfo user = UserLookup(user_handle);
		if (user != null) {
			user.is_login = false;
		}
		return 0;
	}

	/** The library's current copy of a user (the same objects the simulation changes). */
	public static UserInfo ClUserGetInfo(int user_handle) {
		return UserLookup(user_handle);
	}

	public static Slave ClGetSlaveInfo(int handle) {
		return simSlave(handle);
	}

	public static UserInfo UserLookup(int handle) {
		for (UserInfo user : UserList) {
			if (user.UserHandle == handle) {
				return user;
			}
		}
		return null;
	}

	public static UserInfo UserLookupbyUsername(String username) {
		for (UserInfo user : UserList) {
			if (user.username != null && user.username.equals(username)) {
				return user;
			}
		}
		return null;
	}

	public static UserInfo UserLookupbyDeviceHandle(int dev_handle) {
		for (UserInfo user : UserList) {
			if (user.dev != null) {
				for (DevInfo dev : user.dev) {
					if (dev != null && dev.handle == dev_handle) {
						return user;
					}
				}
			}
		}
		return null;
	}

	/** A device of a logged-in user, by its handle or by its user's handle. */
	public static DevInfo DevLookup(int handle) {
		for (UserInfo user : UserList) {
			if (user.dev != null) {
				for (DevInfo dev : user.dev) {
					if (dev != null && dev.handle == handle) {
						return dev;
					}
				}
				if (user.UserHandle == handle && !user.is_phone_user && user.dev.length > 0) {
					return user.dev[0];
				}
			}
		}
		return null;
	}

	public static DevInfo DevLookup(long sn) {
		for (UserInfo user : UserList) {
			if (user.dev != null) {
				for (DevInfo dev : user.dev) {
					if (dev != null && dev.sn == sn) {
						return dev;
					}
				}
			}
		}
		return null;
	}

	public static DevInfo DevLookupbyObjectHandle(int obj_handle) {
		Slave slave = simSlave(obj_handle);
		return slave == null ? null : DevLookup(slave.masterDevHandle);
	}

	public static Obj ObjLookupByHandle(int handle) {
		Slave slave = simSlave(handle);
		return slave != null && DevLookup(slave.masterDevHandle) != null ? slave : null;
	}

	public static Obj ObjLookupBySn(long sn) {
		for (Slave slave : simSlaves) {
			if (slave.sn == sn && DevLookup(slave.masterDevHandle) != null) {
				return slave;
			}
		}
		return null;
	}

	/** Posts an event as if the library had raised it. */
	public static void sendEvent(int event, int handle, int err_no) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("event", event);
		b.putInt("obj_handle", handle);
		b.putInt("err_no", err_no);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/** Device alarm (2001), RF alarm (1275) and RF common alarm (1284). */
	public static boolean isAlarmEvent(int event) {
		return event == 2001 || event == 1275 || event == 1284;
	}

	/** The RF gateways among the devices of this user (or of the user of this device). */
	public static ArrayList<DevInfo> getAllRFDevInfo(int handle) {
		ArrayList<DevInfo> list = new ArrayList<DevInfo>();
		UserInfo user = UserLookup(handle);
		if (user == null) {
			user = UserLookupbyDeviceHandle(handle);
		}
		if (user != null && user.dev != null) {
			for (DevInfo dev : user.dev) {
				if (dev != null && dev.sub_type == 30 && dev.ext_type < 33) {
					list.add(dev);
				}
			}
		}
		return list;
	}

	/** Tells the user why a login failed, by last_err. */
	public static void showLastError(Context context, int last_err) {
		int rid;
		switch (last_err) {
		case ULGE_BAD_SN:
			rid = R.string.info_login_wrongsn;
			break;
		case ULGE_BAD_PASSWORD:
			rid = R.string.info_login_wrongnickpwd;
			break;
		case ULGE_NOT_REGISTERED:
			rid = R.string.info_login_noregister;
			break;
		default:
			rid = R.string.info_login_err;
			break;
		}
		AlertToast.showAlert(context, context.getString(rid));
	}

	/** Tells the user that a call was refused (a result other than 0). */
	public static void showRSErro(Context context, int ret) {
		if (ret != 0) {
			AlertToast.showAlert(context, context.getString(R.string.common_err_unknow));
		}
	}

	/** A nickname change failed (event 8). */
	public static void showModifyNameDetailError(int err_no) {
		Context context = CLibApplication.getAppContext();
		AlertToast.showAlert(context, context.getString(R.string.sys_dev_err_nikname));
	}
}

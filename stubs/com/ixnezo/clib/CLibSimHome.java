package com.ixnezo.clib;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Stand-in for the native side of the device library (the vendor's SDK that talks to devices on
 * the LAN and to the vendor's cloud, which cannot be had here): the simulated home every other
 * link of the stand-in CLib works on.
 * It loads sim-home.tsv (beside this class) once: "dev" rows are Wi-Fi devices or, with a gateway
 * sn, RF sub-devices of that gateway; "account" rows are cloud phone accounts and the sn of their
 * devices; other keywords belong to the part that reads them (simRows).
 * The state lives in the app's own classes (DevInfo, Slave and the per-type info objects), filled
 * by each part's fill hook and changed by the control calls; events go to CLib.handler on the
 * main looper with the data event, obj_handle and err_no, as the native side posts them.
 * The chain: CLib &gt; CLibSimLinkage &gt; CLibSimSensor &gt; CLibSimRf &gt; CLibSimKitchen &gt;
 * CLibSimThermost &gt; CLibSimPlug &gt; CLibSimAirPlug &gt; CLibSimAccount &gt; CLibSimHome.
 */
public class CLibSimHome {
	/** Handles as the app tells them apart: devices and users, then objects (MyUtils.isObjHandle). */
	protected static final int DEV_HANDLE_BASE = 0x01000000;
	protected static final int PHONE_USER_HANDLE_BASE = 0x01800000;
	protected static final int OBJ_HANDLE_BASE = 0x02000000;

	/** Every simulated Wi-Fi device, in data file order. */
	protected static final ArrayList<DevInfo> simDevs = new ArrayList<DevInfo>();
	/** Every RF sub-device, in data file order; each also stands in its gateway's objs. */
	protected static final ArrayList<Slave> simSlaves = new ArrayList<Slave>();
	/** The data file's rows, split on tabs. */
	protected static final ArrayList<String[]> simRowList = new ArrayList<String[]>();

	private static boolean loaded;
	private static Handler mainHandler;

	/** Loads the data file once and fills every device through the parts' hooks. */
	protected static synchronized void simLoad() {
		if (loaded) {
			return;
		}
		loaded = true;
		try {
			InputStream in = CLibSimHome.class.getResourceAsStream("sim-home.tsv");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				simRowList.add(line.split("\t"));
			}
			reader.close();
		} catch (Exception e) {
			throw new IllegalStateException("sim-home.tsv unreadable", e);
		}
		for (String[] row : simRows("dev")) {
			if (row.length > 6 && row[6].length() > 0) {
				continue;
			}
			DevInfo dev = new DevInfo();
			dev.handle = DEV_HANDLE_BASE + simDevs.size() + 1;
			dev.sn = Long.parseLong(row[1]);
			dev.sub_type = Integer.parseInt(row[2]);
			dev.ext_type = Integer.parseInt(row[3]);
			dev.password = row[4];
			dev.name = String.valueOf(dev.sn);
			dev.nickname = row[5];
			dev.is_online = true;
			dev.objs = new Obj[0];
			dev.com_udp_info = new CommUdpInfo();
			dev.com_udp_info.sub_type = dev.sub_type;
			dev.com_udp_info.ext_type = dev.ext_type;
			simDevs.add(dev);
		}
		for (String[] row : simRows("dev")) {
			if (row.length <= 6 || row[6].length() == 0) {
				continue;
			}
			DevInfo gw = simDevBySn(Long.parseLong(row[6]));
			Slave slave = new Slave();
			slave.handle = OBJ_HANDLE_BASE + simSlaves.size() + 1;
			slave.type = Obj.OT_SLAVE;
			slave.sn = Long.parseLong(row[1]);
			slave.dev_type = Integer.parseInt(row[2]);
			slave.ext_type = Integer.parseInt(row[3]);
			slave.name = row[5];
			slave.status = Obj.BMS_BIND_ONLINE;
			slave.dev_info = gw;
			slave.masterDevHandle = gw.handle;
			slave.rfdev = new RFDevStatu();
			Obj[] objs = new Obj[gw.objs.length + 1];
			System.arraycopy(gw.objs, 0, objs, 0, gw.objs.length);
			objs[gw.objs.length] = slave;
			gw.objs = objs;
			gw.num_objs = objs.length;
			gw.num_slave = objs.length;
			gw.idx_slave = 0;
			simSlaves.add(slave);
		}
		for (DevInfo dev : simDevs) {
			simFill(dev);
		}
		for (Slave slave : simSlaves) {
			simFillSlave(slave);
		}
	}

	/** Each part fills the info objects of its own types; a part leaves other types alone. */
	protected static void simFill(DevInfo dev) {
		CLibSimAccount.fillAccount(dev);
		CLibSimAirPlug.fillAirPlug(dev);
		CLibSimPlug.fillPlug(dev);
		CLibSimThermost.fillThermost(dev);
		CLibSimKitchen.fillKitchen(dev);
		CLibSimRf.fillRf(dev);
		CLibSimSensor.fillSensor(dev);
	}

	private static void simFillSlave(Slave slave) {
		CLibSimRf.fillRfSlave(slave);
		CLibSimSensor.fillSensorSlave(slave);
	}

	/** The rows of the data file that start with this keyword. */
	protected static ArrayList<String[]> simRows(String keyword) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (String[] row : simRowList) {
			if (row[0].equals(keyword)) {
				rows.add(row);
			}
		}
		return rows;
	}

	protected static DevInfo simDev(int handle) {
		simLoad();
		for (DevInfo dev : simDevs) {
			if (dev.handle == handle) {
				return dev;
			}
		}
		return null;
	}

	protected static DevInfo simDevBySn(long sn) {
		for (DevInfo dev : simDevs) {
			if (dev.sn == sn) {
				return dev;
			}
		}
		return null;
	}

	protected static Slave simSlave(int handle) {
		simLoad();
		for (Slave slave : simSlaves) {
			if (slave.handle == handle) {
				return slave;
			}
		}
		return null;
	}

	/** Posts one event to CLib.handler on the main looper, after the calling code has returned. */
	protected static void simPost(final int event, final int handle, final int err) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				CLib.sendEvent(event, handle, err);
			}
		});
	}

	/**
	 * A command applied: the device's data changed (4, or 30 for an RF sub-device), then the
	 * command's success (1297). Returns 0, the library's "sent" result.
	 */
	protected static int simDone(int handle) {
		simPost(handle >= OBJ_HANDLE_BASE ? 30 : 4, handle, 0);
		simPost(1297, handle, 0);
		return 0;
	}

	/** A command the device refuses: 1298 with the error number. Returns 0, as the call was sent. */
	protected static int simRefuse(int handle, int err) {
		simPost(1298, handle, err);
		return 0;
	}
}

package com.ixnezo.clib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.IntSupplier;

/**
 * Stand-in for the native side of the device library (the vendor's SDK, which cannot be had
 * here): the calls of the plugs, meter, wall boiler and FrenchPlug screens.
 * One link of the chain that makes up the stand-in CLib: CLib's static members are spread over
 * CLib &gt; CLibSimLinkage &gt; CLibSimSensor &gt; CLibSimRf &gt; CLibSimKitchen &gt; CLibSimThermost &gt;
 * CLibSimPlug &gt; CLibSimAirPlug &gt; CLibSimAccount &gt; CLibSimHome, so that callers keep writing CLib.Xxx(...).
 * Own rows of the data file: "plugload" (device sn, watts the appliance on it draws; a meter's
 * load) and "deverr" (device sn, fault type, fault code, seconds ago).
 */
public class CLibSimPlug extends CLibSimAirPlug {
	/** Hours a day the appliance of a plug ran in the recorded history. */
	private static final int HOURS_A_DAY = 6;
	private static final int HISTORY_DAYS = 60;
	private static Handler laterHandler;

	/** Runs a command on the device after the calling code has returned, as the device answers later. */
	protected static void simLater(Runnable device) {
		simLater(device, 0);
	}

	/** Runs a step on the device delayMs later (on the main looper, like the events). */
	protected static void simLater(Runnable device, long delayMs) {
		if (laterHandler == null) {
			laterHandler = new Handler(Looper.getMainLooper());
		}
		laterHandler.postDelayed(device, delayMs);
	}

	/**
	 * A command the device carries out later: it returns 0 (done: 4 or 30, then 1297) or the error
	 * the device refuses it with (1298). Returns 0, the library's "sent".
	 */
	protected static int simCommand(final int handle, final IntSupplier device) {
		simLater(() -> {
			int err = device.getAsInt();
			if (err == 0) {
				simDone(handle);
			} else {
				simRefuse(handle, err);
			}
		});
		return 0;
	}

	/** Fills the info objects of this part's types as the data file names them; leaves other types alone. */
	static void fillPlug(DevInfo dev) {
		int watts = plugLoad(dev.sn);
		CommUdpInfo udp = dev.com_udp_info;
		if ((dev.sub_type == 21 || dev.sub_type == 22) && dev.ext_type >= 3) {
			// JNB, drip, Foxconn and French plugs: state and period timers in dev.eplug
			dev.eplug = new EPlug();
			dev.eplug.is_support_period_timer = true;
			dev.eplug.timers = new EPlugTimer[0];
			dev.eplug.period_timers = new EplugPeriodTimer[0];
			CommElecInfo elec = new CommElecInfo();
			elec.is_support_elec_info = true;
			elec.total_elec = new ElectItemInfo();
			elec.period_elec = new ElectItemInfo();
			elec.last_on_elec = new ElectItemInfo();
			elec.elec_stat_info = new ElecStatInfo();
			elec.elec_days_info = new ElecDaysStatInfo();
			plugHistory(watts, elec.elec_stat_info, elec.elec_days_info, elec.total_elec, elec.period_elec);
			dev.eplug.elec_info = elec;
		} else if (dev.sub_type == 85) {
			// QL (ext 1) and Saudi (ext 2) OEM plugs
			EplugOEMInfo oem = new EplugOEMInfo();
			if (dev.ext_type == 1) {
				oem.room_temp = 12;
				oem.range_enable = true;
				oem.range_min_temp = 5;
				oem.range_max_temp = 10;
				oem.temp_threshold_enable = true;
				oem.temp_threshold_value = 45;
			} else {
				oem.onoff = true;
				oem.room_temp = 26;
				oem.is_support_person_detect = true;
				udpElec(udp, watts);
				udp.current_power = watts;
			}
			udp.device_info = oem;
			udp.is_support_period_timer = true;
			udp.timer_info = new TimerInfo();
			udp.timer_info.timers = new UdpTimer[0];
			udp.timer_info.period_timers = new UdpPeriodTimer[0];
		} else if (dev.sub_type == 27) {
			udp.device_info = new PdcJCXInfo();
			udpElec(udp, watts);
			pdcRead(dev);
		} else if (dev.sub_type == 31) {
			udp.device_info = newChiffo();
		} else if (dev.sub_type == 30 && dev.objs != null) {
			// an RF gateway: its RF plugs (ext 48) keep their state in the slave's private data
			for (Obj obj : dev.objs) {
				if (obj instanceof Slave && ((Slave) obj).ext_type == 48) {
					Slave slave = (Slave) obj;
					slave.rfdev.dev_priv_data = new KateRfEPlug();
					slave.comm_timer = new CommTimerInfo();
					slave.comm_timer.timers = new ArrayList<CommTimer>();
					slave.comm_timer.next_on = new CommTimerExec();
					slave.comm_timer.next_off = new CommTimerExec();
				}
			}
		}
		if (dev.sub_type == 85 || dev.sub_type == 27) {
			plugFaults(dev);
		}
	}

	private static int plugLoad(long sn) {
		for (String[] row : simRows("plugload")) {
			if (Long.parseLong(row[1]) == sn) {
				return Integer.parseInt(row[2]);
			}
		}
		return 0;
	}

	private static void plugFaults(DevInfo dev) {
		ArrayList<DevErrItem> items = new ArrayList<DevErrItem>();
		int now = (int) (System.currentTimeMillis() / 1000);
		for (String[] row : simRows("deverr")) {
			if (Long.parseLong(row[1]) == dev.sn) {
				DevErrItem item = new DevErrItem();
				item.err_type = Integer.parseInt(row[2]);
				item.err_code = Integer.parseInt(row[3]);
				item.err_time = now - Integer.parseInt(row[4]);
				items.add(item);
			}
		}
		dev.com_udp_info.is_support_dev_err_info = true;
		dev.com_udp_info.dev_err_info = new DevErrInfo();
		dev.com_udp_info.dev_err_info.push_err_items = items.toArray(new DevErrItem[items.size()]);
	}

	/** A LAN device that counts its electricity in com_udp_info. */
	private static void udpElec(CommUdpInfo udp, int watts) {
		udp.is_suppport_elec_stat = true;
		udp.is_stat_info_valid = true;
		udp.total_elec = new ElectItemInfo();
		udp.period_elec = new ElectItemInfo();
		udp.last_on_elec = new ElectItemInfo();
		udp.elec_stat_info = new ElecStatInfo();
		udp.elec_days_info = new ElecDaysStatInfo();
		plugHistory(watts, udp.elec_stat_info, udp.elec_days_info, udp.total_elec, udp.period_elec);
	}

	/**
	 * The recorded history: the last HISTORY_DAYS days at HOURS_A_DAY hours of the load, summed
	 * into this year's months (normal hours, no peak or valley periods set), the total since the
	 * first day and the period count since the start of this month.
	 */
	private static void plugHistory(int watts, ElecStatInfo stat, ElecDaysStatInfo days, ElectItemInfo total, ElectItemInfo period) {
		Calendar day = Calendar.getInstance();
		int year = day.get(Calendar.YEAR);
		int month = day.get(Calendar.MONTH);
		days.is_info_valid = true;
		days.nearest_data_time = (int) (day.getTimeInMillis() / 1000);
		days.elec_data = new int[HISTORY_DAYS];
		for (int i = 0; i < HISTORY_DAYS; i++) {
			int wh = watts * HOURS_A_DAY;
			days.elec_data[i] = wh;
			total.elec += wh;
			if (day.get(Calendar.YEAR) == year) {
				stat.month_normal[day.get(Calendar.MONTH)] += wh;
				if (day.get(Calendar.MONTH) == month) {
					period.elec += wh;
				}
			}
			total.begin_time = (int) (day.getTimeInMillis() / 1000);
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, 1);
		period.begin_time = (int) (day.getTimeInMillis() / 1000);
	}

	/** The meter's reading now: the mains voltage wanders around 220 V, the current follows the load. */
	private static void pdcRead(DevInfo dev) {
		PdcJCXInfo pdc = (PdcJCXInfo) dev.com_udp_info.device_info;
		int watts = plugLoad(dev.sn);
		double t = System.currentTimeMillis() / 1000.0;
		pdc.voltage = 22000 + (int) (300 * Math.sin(t / 7));
		pdc.elec = (int) (watts * 100000L / pdc.voltage);
		dev.com_udp_info.current_power = watts;
		dev.com_udp_info.cur_milli_power = watts * 1000;
	}

	/** Asks a LAN device for all its data again (4); a meter takes a new reading. */
	public static int ClCommUdpRefreshDevAllInfo(int handle) {
		DevInfo dev = simDev(handle);
		if (dev == null) {
			return -1;
		}
		if (dev.com_udp_info.device_info instanceof PdcJCXInfo) {
			pdcRead(dev);
		}
		simPost(4, handle, 0);
		return 0;
	}

	// ---- plug power ----

	/** The plug's appliance draws its load while on; switching on starts the "last on" count. */
	private static void plugPower(DevInfo dev, boolean on) {
		CommElecInfo elec = dev.eplug != null ? dev.eplug.elec_info : null;
		int watts = on ? plugLoad(dev.sn) : 0;
		ElectItemInfo lastOn = elec != null ? elec.last_on_elec : dev.com_udp_info.last_on_elec;
		if (on && lastOn != null) {
			lastOn.begin_time = (int) (System.currentTimeMillis() / 1000);
			lastOn.elec = 0;
		}
		if (elec != null) {
			elec.current_power = watts;
		} else {
			dev.com_udp_info.current_power = watts;
		}
	}

	/** Switches a plug on or off: 1801 then its data (4), or 1802 when it is offline. */
	public static int ClEbCtrlWork(final int handle, final boolean on) {
		final DevInfo dev = simDev(handle);
		if (dev == null || dev.eplug == null) {
			return -1;
		}
		simLater(() -> {
			if (!dev.is_online) {
				simPost(EPlug.EBE_SET_WORK_FAULT, handle, 2);
				return;
			}
			dev.eplug.on_off = on;
			plugPower(dev, on);
			simPost(EPlug.EBE_SET_WORK_OK, handle, 0);
			simPost(4, handle, 0);
		});
		return 0;
	}

	/** An RF plug: command 67 switches it (1 on, 0 off); the gateway's data then changes (4). */
	public static int ClKaiteRfCtrl(final int handle, final byte cmd, final byte value) {
		final Slave slave = simSlave(handle);
		if (slave == null || !(slave.rfdev.dev_priv_data instanceof KateRfEPlug)) {
			return -5;
		}
		return simCommand(handle, () -> {
			if (cmd != 67 || slave.status != Obj.BMS_BIND_ONLINE) {
				return 2;
			}
			((KateRfEPlug) slave.rfdev.dev_priv_data).stat.onoff = value == 1;
			simPost(4, slave.masterDevHandle, 0);
			return 0;
		});
	}

	// ---- OEM plugs (QL, Saudi) ----

	private static EplugOEMInfo oemPlug(int handle) {
		DevInfo dev = simDev(handle);
		return dev != null && dev.com_udp_info.device_info instanceof EplugOEMInfo ? (EplugOEMInfo) dev.com_udp_info.device_info : null;
	}

	public static int ClEoSetOnoff(final int handle, final boolean onoff) {
		final EplugOEMInfo oem = oemPlug(handle);
		if (oem == null) {
			return -1;
		}
		final DevInfo dev = simDev(handle);
		return simCommand(handle, () -> {
			if (!dev.is_online) {
				return 2;
			}
			oem.onoff = onoff;
			if (dev.com_udp_info.is_suppport_elec_stat) {
				plugPower(dev, onoff);
			}
			return 0;
		});
	}

	/** Refused (1298) by a plug without person detection. */
	public static int ClEoSetPersonDetectEnable(int handle, final boolean enable) {
		final EplugOEMInfo oem = oemPlug(handle);
		if (oem == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (!oem.is_support_person_detect) {
				return 1;
			}
			oem.person_detect_enable = enable;
			return 0;
		});
	}

	/** Freeze protection: on below min_temp, off above max_temp; refused when min is above max. */
	public static int ClEoSetTempRange(int handle, final boolean enable, final byte max_temp, final byte min_temp) {
		final EplugOEMInfo oem = oemPlug(handle);
		if (oem == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (min_temp > max_temp) {
				return 1;
			}
			oem.range_enable = enable;
			oem.range_max_temp = max_temp;
			oem.range_min_temp = min_temp;
			return 0;
		});
	}

	public static int ClEoSetOffLineCloseEnable(int handle, final boolean enable) {
		final EplugOEMInfo oem = oemPlug(handle);
		if (oem == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			oem.off_line_close_enable = enable;
			return 0;
		});
	}

	/** Over-temperature alarm; the plug takes 40..50 degrees. */
	public static int ClEoSetThreshold(int handle, final boolean enable, final byte temp) {
		final EplugOEMInfo oem = oemPlug(handle);
		if (oem == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (temp < 40 || temp > 50) {
				return 1;
			}
			oem.temp_threshold_enable = enable;
			oem.temp_threshold_value = temp;
			return 0;
		});
	}

	// ---- electricity statistics ----

	private static ElecStatInfo elecStat(int handle) {
		DevInfo dev = simDev(handle);
		if (dev == null) {
			return null;
		}
		if (dev.eplug != null && dev.eplug.elec_info != null) {
			return dev.eplug.elec_info.elec_stat_info;
		}
		return dev.com_udp_info.elec_stat_info;
	}

	public static int ClCommUdpRefreshElecInfo(int handle) {
		if (elecStat(handle) == null) {
			return -1;
		}
		simPost(4, handle, 0);
		return 0;
	}

	/** Clears the period count (any type): it starts again from now. */
	public static int ClCommUdpClearElecStatInfo(int handle, int type) {
		DevInfo dev = simDev(handle);
		if (elecStat(handle) == null) {
			return -1;
		}
		final ElectItemInfo period = dev.eplug != null && dev.eplug.elec_info != null ? dev.eplug.elec_info.period_elec : dev.com_udp_info.period_elec;
		return simCommand(handle, () -> {
			period.elec = 0;
			period.begin_time = (int) (System.currentTimeMillis() / 1000);
			return 0;
		});
	}

	/** Peak and valley periods: begin in minutes from midnight, a length up to a day. */
	private static boolean elecPeriodOk(int begin, int duration) {
		return begin >= 0 && begin < 24 * 60 && duration > 0 && duration <= 24 * 60;
	}

	public static int ClCommUdpSetPeakTime(int handle, final int begin, final int duration) {
		final ElecStatInfo stat = elecStat(handle);
		if (stat == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (!elecPeriodOk(begin, duration)) {
				return 1;
			}
			stat.peak_begin = begin;
			stat.peak_duration = duration;
			return 0;
		});
	}

	public static int ClCommUdpSetValleyTimer(int handle, final int begin, final int duration) {
		final ElecStatInfo stat = elecStat(handle);
		if (stat == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (!elecPeriodOk(begin, duration)) {
				return 1;
			}
			stat.valley_begin = begin;
			stat.valley_duration = duration;
			return 0;
		});
	}

	public static int ClCommUdpSetPeakPrice(int handle, final int price) {
		final ElecStatInfo stat = elecStat(handle);
		if (stat == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			stat.peak_price = price;
			return 0;
		});
	}

	public static int ClCommUdpSetValleyPrice(int handle, final int price) {
		final ElecStatInfo stat = elecStat(handle);
		if (stat == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			stat.valley_price = price;
			return 0;
		});
	}

	public static int ClCommUdpSetFlatPrice(int handle, final int price) {
		final ElecStatInfo stat = elecStat(handle);
		if (stat == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			stat.flat_price = price;
			return 0;
		});
	}

	// ---- wall boiler ----

	/** On in heating mode with floor heating; sections 06:00-08:00 and 18:00-22:00 enabled. */
	private static ChiffoWall newChiffo() {
		ChiffoWall c = new ChiffoWall();
		c.is_on = true;
		c.is_heater_mode_on = true;
		c.is_floor_heat_working = true;
		c.cur_water_pressure = 15;
		c.water_current_temp = 0x45;
		c.heater_current_temp = 0x38;
		c.water_setting_temp = 50;
		c.heater_setting_temp = 40;
		c.timer_info = new ChiffoWall.ChiffoDayTimer[7];
		for (int d = 0; d < 7; d++) {
			c.timer_info[d] = new ChiffoWall.ChiffoDayTimer();
			c.timer_info[d].items = new ChiffoSectionTimer[8];
			for (int i = 0; i < 8; i++) {
				c.timer_info[d].items[i] = new ChiffoSectionTimer();
				c.timer_info[d].items[i].is_enable = i == 1 || i == 6;
				c.timer_info[d].items[i].temp = 40;
			}
		}
		chiffoWorking(c);
		return c;
	}

	/** Burner, fan and pump run for heating; the water circuit for hot water only. */
	private static void chiffoWorking(ChiffoWall c) {
		c.is_fire_working = c.is_on;
		c.is_fan_working = c.is_on;
		c.is_pump_working = c.is_on && c.is_heater_mode_on;
		c.is_water_working = c.is_on && !c.is_heater_mode_on;
	}

	private static ChiffoWall chiffo(int handle) {
		DevInfo dev = simDev(handle);
		return dev != null && dev.com_udp_info.device_info instanceof ChiffoWall ? (ChiffoWall) dev.com_udp_info.device_info : null;
	}

	public static int ClChiffoCtrlOnOff(int handle, final boolean onoff) {
		final ChiffoWall c = chiffo(handle);
		if (c == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			c.is_on = onoff;
			chiffoWorking(c);
			return 0;
		});
	}

	/** Hot water only (heater_mode_on false) or hot water and heating; refused while off. */
	public static int ClChiffoCtrlMode(int handle, final boolean water_mode_on, final boolean heater_mode_on) {
		final ChiffoWall c = chiffo(handle);
		if (c == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (!c.is_on) {
				return 1;
			}
			c.is_water_mode_on = water_mode_on && !heater_mode_on;
			c.is_heater_mode_on = heater_mode_on;
			chiffoWorking(c);
			return 0;
		});
	}

	/** Hot water 35..65 degrees; add is a step (+1 or -1) from the setting the device has then. */
	private static int chiffoWater(int handle, final int temp, final int add) {
		final ChiffoWall c = chiffo(handle);
		if (c == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			int t = add == 0 ? temp : c.water_setting_temp + add;
			if (!c.is_on || t < 35 || t > 65) {
				return 1;
			}
			c.water_setting_temp = t;
			return 0;
		});
	}

	/** Heating 25..60 degrees for floor heating, 30..80 for radiators. */
	private static int chiffoHeater(int handle, final int temp, final int add) {
		final ChiffoWall c = chiffo(handle);
		if (c == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			int t = add == 0 ? temp : c.heater_setting_temp + add;
			int min = c.is_radiator_working ? 30 : 25;
			int max = c.is_radiator_working ? 80 : 60;
			if (!c.is_on || t < min || t > max) {
				return 1;
			}
			c.heater_setting_temp = t;
			return 0;
		});
	}

	public static int ClChiffoCtrlWaterTemp(int handle, int temp) {
		return chiffoWater(handle, temp, 0);
	}

	public static int ClChiffoCtrlHeaterTemp(int handle, int temp) {
		return chiffoHeater(handle, temp, 0);
	}

	public static int ClChiffoStepWaterTemp(int handle, boolean is_add) {
		return chiffoWater(handle, 0, is_add ? 1 : -1);
	}

	public static int ClChiffoStepHeaterTemp(int handle, boolean is_add) {
		return chiffoHeater(handle, 0, is_add ? 1 : -1);
	}

	/** Reads one week day's sections from the boiler (4). */
	public static int ClChiffoRefreshTimer(int handle, int week) {
		ChiffoWall c = chiffo(handle);
		if (c == null || week < 0 || week > 6) {
			return -1;
		}
		simPost(4, handle, 0);
		return 0;
	}

	public static int ClChiffoSetTimer(int handle, ChiffoSectionTimer[] timers, final int week) {
		final ChiffoWall c = chiffo(handle);
		if (c == null || timers == null || week < 0 || week > 6) {
			return -1;
		}
		final ChiffoSectionTimer[] items = new ChiffoSectionTimer[timers.length];
		for (int i = 0; i < timers.length; i++) {
			items[i] = new ChiffoSectionTimer();
			items[i].is_enable = timers[i].is_enable;
			items[i].temp = timers[i].temp;
		}
		return simCommand(handle, () -> {
			c.timer_info[week].items = items;
			return 0;
		});
	}
}

/*
 * Builds the device_info object for each thermostat or heater type that fillThermost picks out by
 * sub_type and ext_type, then changes those objects in place when the control calls run. Each
 * control call first looks up the typed object through thermInfo and returns -1 when the handle
 * has no device or holds another type. It then hands simCommand a lambda that applies the change
 * and returns 0, or 1 or 2 when it refuses. SBT calls go instead through sbtCommand, which runs
 * the lambda later via simLater and on success posts 1297 and then 4. The LAN timer calls edit
 * com_udp_info.comm_timer and then have commNextAction recompute next_on and next_off. Before any
 * of these calls finds its object, fillThermost must have filled the device.
 */
package com.ixnezo.clib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.IntSupplier;

/**
 * Stand-in for the native side of the device library (the vendor's SDK, which cannot be had
 * here): the calls of the thermostat and heater screens.
 * One link of the chain that makes up the stand-in CLib: CLib's static members are spread over
 * CLib &gt; CLibSimLinkage &gt; CLibSimSensor &gt; CLibSimRf &gt; CLibSimKitchen &gt; CLibSimThermost &gt;
 * CLibSimPlug &gt; CLibSimAirPlug &gt; CLibSimAccount &gt; CLibSimHome, so that callers keep writing CLib.Xxx(...).
 */
public class CLibSimThermost extends CLibSimPlug {
	/** Seconds the TeLin heater's own clock lags behind the phone until it is synchronised. */
	private static final int TELIN_CLOCK_LAG = 300;

	/** Fills the info objects of this part's types as the data file names them; leaves other types alone. */
	static void fillThermost(DevInfo dev) {
		CommUdpInfo udp = dev.com_udp_info;
		if (dev.sub_type == 96 && (dev.ext_type == 8 || dev.ext_type == 10)) {
			KxmThermost kxm = new KxmThermost();
			kxm.onoff = true;
			kxm.mode = 4;
			kxm.fan_speed = 1;
			kxm.setting_temp = 22;
			kxm.room_temp = 19;
			udp.device_info = kxm;
			udp.room_temp = kxm.room_temp;
			thermUdp(udp);
		} else if (dev.sub_type == 96 && dev.ext_type == 9) {
			LinkonThermostatInfo linkon = new LinkonThermostatInfo();
			linkon.stat = new LinkonThermostatStat();
			linkon.stat.power = true;
			linkon.stat.house_temp = 215;
			linkon.stat.const_temp = 220;
			linkon.stat.save_temp = 180;
			linkon.stat.go_out_temp = 150;
			linkon.stat.humidity = 45;
			udp.device_info = linkon;
			udp.room_temp = 21;
			thermUdp(udp);
		} else if (dev.sub_type == 96 && dev.ext_type == 4) {
			udp.device_info = newSbt();
		} else if (dev.sub_type == 24) {
			TeLinHeating tl = new TeLinHeating();
			tl.onoff = true;
			tl.temp = 20;
			tl.room_temp = 185;
			tl.is_data_valid = true;
			int[][] points = { { 6, 0, 21 }, { 8, 0, 17 }, { 17, 0, 21 }, { 22, 0, 16 } };
			tl.time = new TelinTimerItem[points.length];
			for (int i = 0; i < points.length; i++) {
				tl.time[i] = new TelinTimerItem();
				tl.time[i].hour = (short) points[i][0];
				tl.time[i].min = (short) points[i][1];
				tl.time[i].temp = (short) points[i][2];
			}
			tl.local_update_time = (int) (System.currentTimeMillis() / 1000);
			tl.dev_time = tl.local_update_time - TELIN_CLOCK_LAG;
			telinValve(tl);
			udp.device_info = tl;
		} else if (dev.sub_type == 25) {
			TmcYLInfo yl = new TmcYLInfo();
			yl.onoff = true;
			yl.work_mode = TmcYLInfo.YL_TS_MODE_HEAT;
			yl.cur_scene = TmcYLInfo.YL_TS_FUNC_MODE_COMF;
			yl.gear = TmcYLInfo.YL_TS_GEAR_AUTO;
			yl.temp = TmcYLInfo.YL_TEMP_DEFAULT;
			yl.room_temp = 21;
			yl.scene = new TmcSetScene[TmcYLInfo.YL_TS_MODE_MAX * TmcYLInfo.YL_TS_FUNC_MODE_MAX];
			for (int i = 0; i < yl.scene.length; i++) {
				yl.scene[i] = new TmcSetScene();
				yl.scene[i].set_tmp = TmcYLInfo.YL_TEMP_DEFAULT;
			}
			udp.device_info = yl;
		}
	}

	/** What the thermostats share over UDP: child lock, smart on, temperature control and curve, timers. */
	private static void thermUdp(CommUdpInfo udp) {
		udp.is_support_public_child_lock = true;
		udp.is_support_public_smart_on = true;
		udp.is_support_public_shortcuts_onoff = true;
		udp.shortcuts_onoff = new ShortcutPower();
		udp.is_support_public_utc_temp_ac_ctrl = true;
		udp.tac = new AcTempCtrl();
		udp.has_utc_temp_ctrl_data = true;
		udp.is_support_utc_temp_curve = true;
		udp.comm_timer = new CommTimerInfo();
		udp.comm_timer.timers = new ArrayList<CommTimer>();
		udp.comm_timer.max_timer_count = CommTimerInfo.SF_MAX_COMMTIMERS;
		udp.comm_timer.next_on = new CommTimerExec();
		udp.comm_timer.next_off = new CommTimerExec();
	}

	private static Object thermInfo(int handle) {
		DevInfo dev = simDev(handle);
		return dev == null ? null : dev.com_udp_info.device_info;
	}

	// ---- KXM thermostat ----

	/** 1 power, 2 mode 1-4, 3 temperature 5-35, 4 fan 1-4, 5 eco (28 to cool, 16 to heat). */
	public static int ClKxmTherCtrl(final int handle, final byte cmd, final byte value) {
		Object info = thermInfo(handle);
		if (!(info instanceof KxmThermost)) {
			return -1;
		}
		return simCommand(handle, () -> {
			KxmThermost kxm = (KxmThermost) info;
			if (!simDev(handle).is_online || (cmd != 1 && !kxm.onoff)) {
				return 2;
			}
			if (cmd == 1) {
				kxm.onoff = value == 1;
			} else if (cmd == 2 && value >= 1 && value <= 4) {
				kxm.mode = value;
			} else if (cmd == 3 && value >= 5 && value <= 35) {
				kxm.setting_temp = value;
				kxm.energy_cons = false;
			} else if (cmd == 4 && value >= 1 && value <= 4) {
				kxm.fan_speed = value;
			} else if (cmd == 5) {
				kxm.energy_cons = value == 1;
				if (kxm.energy_cons) {
					kxm.setting_temp = (byte) (kxm.mode == 1 ? 28 : 16);
				}
			} else {
				return 1;
			}
			return 0;
		});
	}

	// ---- settings the thermostats share ----

	public static int ClCommUdpSetChildLock(final int handle, final byte lock) {
		DevInfo dev = simDev(handle);
		if (dev == null || !dev.com_udp_info.is_support_public_child_lock) {
			return -1;
		}
		return simCommand(handle, () -> {
			dev.com_udp_info.child_lock_value = lock;
			return 0;
		});
	}

	public static int ClCommUdpSetSmart(final int handle, final boolean on) {
		DevInfo dev = simDev(handle);
		if (dev == null || !dev.com_udp_info.is_support_public_smart_on) {
			return -1;
		}
		return simCommand(handle, () -> {
			dev.com_udp_info.smart_on = on;
			return 0;
		});
	}

	/** Keeps the room between temp_min and temp_max; refused when min is above max. */
	public static int ClCommSetTempCtrl(final int handle, final AcTempCtrl ctrl) {
		DevInfo dev = simDev(handle);
		if (dev == null || ctrl == null || !dev.com_udp_info.is_support_public_utc_temp_ac_ctrl) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (ctrl.temp_min > ctrl.temp_max) {
				return 1;
			}
			AcTempCtrl tac = new AcTempCtrl();
			tac.enable = ctrl.enable;
			tac.mode = ctrl.mode;
			tac.temp_min = ctrl.temp_min;
			tac.temp_max = ctrl.temp_max;
			tac.week = ctrl.week;
			tac.begin_hour = ctrl.begin_hour;
			tac.end_hour = ctrl.end_hour;
			dev.com_udp_info.tac = tac;
			dev.com_udp_info.has_utc_temp_ctrl_data = true;
			return 0;
		});
	}

	public static int ClCommSetTempCurv(final int handle, final AcTempCurve curve) {
		DevInfo dev = simDev(handle);
		if (dev == null || curve == null || !dev.com_udp_info.is_support_utc_temp_curve) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (curve.curves == null || curve.curves.length < curve.count) {
				return 1;
			}
			AcTempCurve copy = new AcTempCurve();
			copy.id = curve.id;
			copy.enable = curve.enable;
			copy.week = curve.week;
			copy.begin_hour = curve.begin_hour;
			copy.end_hour = curve.end_hour;
			copy.time_period = curve.time_period;
			copy.count = curve.count;
			copy.curves = new TempCurve[curve.count];
			for (int i = 0; i < curve.count; i++) {
				copy.curves[i] = new TempCurve();
				copy.curves[i].time = curve.curves[i].time;
				copy.curves[i].flag = curve.curves[i].flag;
				copy.curves[i].tmp = curve.curves[i].tmp;
			}
			dev.com_udp_info.temp_curve = new AcTempCurve[] { copy };
			dev.com_udp_info.temp_curve_len = 1;
			dev.com_udp_info.has_utc_temp_curve_data = true;
			return 0;
		});
	}

	// ---- timers of the LAN thermostats (com_udp_info.comm_timer) ----

	/** Adds (id 0) or changes a timer; 2002 when the list is full, 2004 when it clashes. For ClRfTimerSet on a LAN device. */
	static int udpCommTimerSet(final int handle, final CommTimer timer) {
		DevInfo dev = simDev(handle);
		if (dev == null || timer == null || dev.com_udp_info.comm_timer == null) {
			return -5;
		}
		final CommTimerInfo info = dev.com_udp_info.comm_timer;
		int next = 1;
		int index = -1;
		for (int i = 0; i < info.timers.size(); i++) {
			CommTimer t = info.timers.get(i);
			if (timer.id != 0 && t.id == timer.id) {
				index = i;
			} else if (t.type == timer.type && t.hour == timer.hour && t.min == timer.min
					&& ((t.week & timer.week) != 0 || t.week == timer.week)) {
				// the device keeps one timer of a kind per time and day: 2004, nothing saved
				simPost(2004, handle, 0);
				return 0;
			}
			next = Math.max(next, t.id + 1);
		}
		if (index < 0 && info.timers.size() >= info.max_timer_count) {
			simPost(2002, handle, 0);
			return 0;
		}
		final int at = index;
		final byte id = (byte) next;
		return simCommand(handle, () -> {
			if (at >= 0) {
				info.timers.set(at, timer);
			} else {
				timer.id = id;
				info.timers.add(timer);
			}
			commNextAction(info);
			return 0;
		});
	}

	/** For ClRfTimerDel on a LAN device. */
	static int udpCommTimerDel(final int handle, final int id) {
		DevInfo dev = simDev(handle);
		if (dev == null || dev.com_udp_info.comm_timer == null) {
			return -5;
		}
		return simCommand(handle, () -> {
			CommTimerInfo info = dev.com_udp_info.comm_timer;
			for (int i = info.timers.size() - 1; i >= 0; i--) {
				if (info.timers.get(i).id == (byte) id) {
					info.timers.remove(i);
					commNextAction(info);
					return 0;
				}
			}
			return 1;
		});
	}

	private static void nextExec(CommTimerExec exec, ArrayList<int[]> runs) {
		int[] next = nextRun(runs);
		exec.next_valid = next != null;
		if (next != null) {
			exec.next_day = (byte) next[0];
			exec.next_hour = (byte) next[1];
			exec.next_min = (byte) next[2];
		}
	}

	/** Next on and off of the enabled timers: on/off timers at their time, the others on for duration. */
	static void commNextAction(CommTimerInfo info) {
		ArrayList<int[]> ons = new ArrayList<int[]>();
		ArrayList<int[]> offs = new ArrayList<int[]>();
		for (CommTimer t : info.timers) {
			if (!t.enable) {
				continue;
			}
			if (t.type == CommTimer.TYPE_OFF) {
				offs.add(new int[] { t.hour, t.min, t.week });
			} else {
				ons.add(new int[] { t.hour, t.min, t.week });
				if (t.type != CommTimer.TYPE_ON && t.duration > 0) {
					offs.add(simRunEnd(t.hour, t.min, t.duration, t.week));
				}
			}
		}
		nextExec(info.next_on, ons);
		nextExec(info.next_off, offs);
	}

	// ---- Linkon thermostat ----

	/** 0 power, 1 lock, 2 scene 0-2, 3 run mode 0-2, 4 wind 0-2, 5 the scene's temperature (0.1 degree, 5-35). */
	public static int ClLinkonCtrl(final int handle, final byte act, final int value) {
		Object info = thermInfo(handle);
		if (!(info instanceof LinkonThermostatInfo)) {
			return -1;
		}
		return simCommand(handle, () -> {
			LinkonThermostatStat stat = ((LinkonThermostatInfo) info).stat;
			if (act != LinkonThermostatInfo.ACT_LINKON_POWER && !stat.power) {
				return 2;
			}
			if (act == LinkonThermostatInfo.ACT_LINKON_POWER) {
				stat.power = value == 1;
			} else if (act == LinkonThermostatInfo.ACT_LINKON_LOCK) {
				stat.lock = value == 1;
			} else if (act == LinkonThermostatInfo.ACT_LINKON_WORK_MODE && value >= 0 && value <= 2) {
				stat.work_mode = (byte) value;
			} else if (act == LinkonThermostatInfo.ACT_LINKON_RUNNING_MODE && value >= 0 && value <= 2) {
				stat.running_mode = (byte) value;
			} else if (act == LinkonThermostatInfo.ACT_LINKON_WIND_SPEED && value >= 0 && value <= 2) {
				stat.wind_speed = (byte) value;
			} else if (act == LinkonThermostatInfo.ACT_LINKON_TEMP && value >= LinkonThermostatInfo.LINKON_THERMOST_TEMP_MIN * 10
					&& value <= LinkonThermostatInfo.LINKON_THERMOST_TEMP_MAX * 10) {
				if (stat.work_mode == LinkonThermostatInfo.LINKON_SM_LOW_CONSUMPTION) {
					stat.save_temp = (short) value;
				} else if (stat.work_mode == LinkonThermostatInfo.LINKON_SM_LEAVE_HOME) {
					stat.go_out_temp = (short) value;
				} else {
					stat.const_temp = (short) value;
				}
			} else {
				return 1;
			}
			return 0;
		});
	}

	// ---- SBT thermostat ----

	private static SbtThermostat newSbt() {
		SbtThermostat sbt = new SbtThermostat();
		sbt.is_data_valid = true;
		sbt.onoff = true;
		sbt.temp = 22;
		sbt.fan_speed = 1;
		sbt.room_temp = 205;
		sbt.min_temp = 10;
		sbt.max_temp = 30;
		sbt.low_temp = 5;
		sbt.return_temp = 2;
		sbt.is_low_temp_guard = true;
		sbtClock(sbt);
		sbt.smart_info = new SbtSmartInfo();
		sbt.smart_info.work_day = sbtDay(new int[][] { { 6, 22 }, { 8, 16 }, { 17, 22 }, { 22, 18 } });
		sbt.smart_info.sat_day = sbtDay(new int[][] { { 8, 22 }, { 12, 22 }, { 18, 22 }, { 23, 18 } });
		sbt.smart_info.sun_day = sbtDay(new int[][] { { 8, 22 }, { 12, 22 }, { 18, 22 }, { 23, 18 } });
		return sbt;
	}

	private static SbtSmartInfo.SbtSmartDay sbtDay(int[][] points) {
		SbtSmartInfo.SbtSmartDay day = new SbtSmartInfo.SbtSmartDay();
		day.si = new SbtSmartItem[points.length];
		for (int i = 0; i < points.length; i++) {
			day.si[i] = new SbtSmartItem();
			day.si[i].hour = (byte) points[i][0];
			day.si[i].temp = (byte) points[i][1];
		}
		return day;
	}

	/** The thermostat's own clock, set from the phone's (weekday 1 Monday .. 7 Sunday). */
	private static void sbtClock(SbtThermostat sbt) {
		Calendar now = Calendar.getInstance();
		int weekday = now.get(Calendar.DAY_OF_WEEK) - 1;
		sbt.scm_weekday = (byte) (weekday == 0 ? 7 : weekday);
		sbt.scm_hour = (byte) now.get(Calendar.HOUR_OF_DAY);
		sbt.scm_min = (byte) now.get(Calendar.MINUTE);
		sbt.scm_sec = (byte) now.get(Calendar.SECOND);
	}

	private static SbtThermostat sbt(int handle) {
		Object info = thermInfo(handle);
		return info instanceof SbtThermostat ? (SbtThermostat) info : null;
	}

	/**
	 * An SBT command: the thermostat acknowledges it (1297) before it reports its new state (4);
	 * its pages take no state report while a command is unanswered.
	 */
	private static int sbtCommand(final int handle, final IntSupplier device) {
		simLater(() -> {
			int err = device.getAsInt();
			if (err == 0) {
				simPost(1297, handle, 0);
				simPost(4, handle, 0);
			} else {
				simRefuse(handle, err);
			}
		});
		return 0;
	}

	/** Power, set temperature (min..max), mode 0-3 and fan 0-3 at once. */
	public static int ClSbtCtrlStat(final int handle, final SbtCtrlWork work) {
		SbtThermostat sbt = sbt(handle);
		if (sbt == null || work == null) {
			return -1;
		}
		return sbtCommand(handle, () -> {
			if (work.temp < sbt.min_temp || work.temp > sbt.max_temp || work.mode < 0 || work.mode > 3
					|| work.fan_speed < 0 || work.fan_speed > 3) {
				return 1;
			}
			sbt.onoff = work.onoff;
			sbt.temp = work.temp;
			sbt.mode = work.mode;
			sbt.fan_speed = work.fan_speed;
			return 0;
		});
	}

	/** Smart (weekly time points) or manual. */
	public static int ClSbtSetSmartMode(final int handle, final boolean auto) {
		SbtThermostat sbt = sbt(handle);
		if (sbt == null) {
			return -1;
		}
		return sbtCommand(handle, () -> {
			sbt.auto_mode = (byte) (auto ? 1 : 0);
			return 0;
		});
	}

	public static int ClSbtSetParam(final int handle, final SbtParam param) {
		SbtThermostat sbt = sbt(handle);
		if (sbt == null || param == null) {
			return -1;
		}
		return sbtCommand(handle, () -> {
			if (param.min_temp > param.max_temp) {
				return 1;
			}
			sbt.auto_mode = (byte) (param.auto_mode ? 1 : 0);
			sbt.temp_adjust = param.temp_adjust;
			sbt.low_temp = param.low_temp;
			sbt.valve_mode = param.valve_mode;
			sbt.return_temp = param.return_temp;
			sbt.is_low_temp_guard = param.is_low_temp_guard;
			sbt.max_temp = param.max_temp;
			sbt.min_temp = param.min_temp;
			sbt.temp = (byte) Math.max(sbt.min_temp, Math.min(sbt.max_temp, sbt.temp));
			return 0;
		});
	}

	public static int ClSbtAdjustScmTime(final int handle, final SbtAdjust adjust) {
		SbtThermostat sbt = sbt(handle);
		if (sbt == null || adjust == null) {
			return -1;
		}
		return sbtCommand(handle, () -> {
			if (adjust.scm_weekday < 1 || adjust.scm_weekday > 7) {
				return 1;
			}
			sbt.scm_weekday = adjust.scm_weekday;
			sbt.scm_hour = adjust.scm_hour;
			sbt.scm_min = adjust.scm_min;
			sbt.scm_sec = adjust.scm_sec;
			return 0;
		});
	}

	public static int ClSbtSetSmartSetting(final int handle, final SbtSmartInfo info) {
		SbtThermostat sbt = sbt(handle);
		if (sbt == null || info == null) {
			return -1;
		}
		return sbtCommand(handle, () -> {
			SbtSmartInfo copy = new SbtSmartInfo();
			copy.work_day = sbtCopyDay(info.work_day);
			copy.sat_day = sbtCopyDay(info.sat_day);
			copy.sun_day = sbtCopyDay(info.sun_day);
			sbt.smart_info = copy;
			return 0;
		});
	}

	private static SbtSmartInfo.SbtSmartDay sbtCopyDay(SbtSmartInfo.SbtSmartDay day) {
		if (day == null || day.si == null) {
			return day;
		}
		int[][] points = new int[day.si.length][];
		for (int i = 0; i < day.si.length; i++) {
			points[i] = new int[] { day.si[i].hour, day.si[i].temp };
		}
		return sbtDay(points);
	}

	// ---- TeLin heater ----

	private static TeLinHeating telin(int handle) {
		Object info = thermInfo(handle);
		return info instanceof TeLinHeating ? (TeLinHeating) info : null;
	}

	/** The valve is open while the heater is on and the room is below the set temperature. */
	private static void telinValve(TeLinHeating tl) {
		tl.valve_stat = (byte) (tl.onoff && tl.room_temp < tl.temp * 10 ? 1 : 0);
	}

	public static int ClTeLinCtrlOnoff(final int handle, final boolean onoff) {
		TeLinHeating tl = telin(handle);
		if (tl == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			tl.onoff = onoff;
			telinValve(tl);
			return 0;
		});
	}

	/** 0 manual, 1 following the day schedule. */
	public static int ClTeLinCtrlMode(final int handle, final byte mode) {
		TeLinHeating tl = telin(handle);
		if (tl == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (!tl.onoff || mode < 0 || mode > 1) {
				return 1;
			}
			tl.mode = mode;
			return 0;
		});
	}

	public static int ClTeLinCtrlTemp(final int handle, final byte temp) {
		TeLinHeating tl = telin(handle);
		if (tl == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (!tl.onoff || temp < 5 || temp > 35) {
				return 1;
			}
			tl.temp = temp;
			telinValve(tl);
			return 0;
		});
	}

	public static int ClTeLinSetTimer(final int handle, final TelinTimerItem[] items) {
		TeLinHeating tl = telin(handle);
		if (tl == null || items == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			tl.time = TelinTimerItem.copyTimerArray(items);
			return 0;
		});
	}

	/** Reads the heater's clock (4): it has run on since it was last read. */
	public static int ClTeLinRefreshDevTime(int handle) {
		TeLinHeating tl = telin(handle);
		if (tl == null) {
			return -1;
		}
		int now = (int) (System.currentTimeMillis() / 1000);
		tl.dev_time += now - tl.local_update_time;
		tl.local_update_time = now;
		simPost(4, handle, 0);
		return 0;
	}

	/** Sets the heater's clock to the phone's. */
	public static int ClTeLinSyncTime(final int handle) {
		TeLinHeating tl = telin(handle);
		if (tl == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			tl.local_update_time = (int) (System.currentTimeMillis() / 1000);
			tl.dev_time = tl.local_update_time;
			return 0;
		});
	}

	/** With auto sync on, the heater takes the phone's clock at once and keeps it. */
	public static int ClTeLinSetAutoSync(final int handle, final boolean auto) {
		TeLinHeating tl = telin(handle);
		if (tl == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			tl.is_auto_sync = auto;
			if (auto) {
				tl.local_update_time = (int) (System.currentTimeMillis() / 1000);
				tl.dev_time = tl.local_update_time;
			}
			return 0;
		});
	}

	// ---- Yilin thermostat ----

	private static TmcYLInfo yilin(int handle) {
		Object info = thermInfo(handle);
		return info instanceof TmcYLInfo ? (TmcYLInfo) info : null;
	}

	public static int ClCtrlTmcYLOnoff(final int handle, final boolean on) {
		TmcYLInfo yl = yilin(handle);
		if (yl == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			yl.onoff = on;
			return 0;
		});
	}

	/** 0 fan, 1 cool, 2 heat; refused while off. */
	public static int ClCtrlTmcYLMode(final int handle, final int work_mode) {
		TmcYLInfo yl = yilin(handle);
		if (yl == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (!yl.onoff || work_mode < 0 || work_mode >= TmcYLInfo.YL_TS_MODE_MAX) {
				return 1;
			}
			yl.work_mode = work_mode;
			return 0;
		});
	}

	public static int ClCtrlTmcYLGear(final int handle, final int work_mode, final int gear) {
		TmcYLInfo yl = yilin(handle);
		if (yl == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (!yl.onoff || work_mode != yl.work_mode || gear < 0 || gear >= TmcYLInfo.YL_TS_GEAR_MAX) {
				return 1;
			}
			yl.gear = gear;
			return 0;
		});
	}

	public static int ClCtrlTmcYLTemp(final int handle, final int work_mode, final int temp) {
		TmcYLInfo yl = yilin(handle);
		if (yl == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (!yl.onoff || work_mode != yl.work_mode || temp < TmcYLInfo.YL_TEMP_MIN || temp > TmcYLInfo.YL_TEMP_MAX) {
				return 1;
			}
			yl.temp = temp;
			return 0;
		});
	}

	/** A scene with its parameters set brings its temperature and gear. */
	public static int ClCtrlTmcYLScene(final int handle, final int work_mode, final int scene) {
		TmcYLInfo yl = yilin(handle);
		if (yl == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (!yl.onoff || work_mode != yl.work_mode || scene < 0 || scene >= TmcYLInfo.YL_TS_FUNC_MODE_MAX) {
				return 1;
			}
			yl.cur_scene = scene;
			TmcSetScene params = yl.scene[work_mode * TmcYLInfo.YL_TS_FUNC_MODE_MAX + scene];
			if (params.set_tmp != 0) {
				yl.temp = params.set_tmp;
				yl.gear = params.gear;
			}
			return 0;
		});
	}

	public static int ClCtrlTmcYLTempparams(final int handle, final int work_mode, final int scene_count, final TmcSetScene[] scenes) {
		TmcYLInfo yl = yilin(handle);
		if (yl == null || scenes == null) {
			return -1;
		}
		return simCommand(handle, () -> {
			if (work_mode < 0 || work_mode >= TmcYLInfo.YL_TS_MODE_MAX || scene_count > TmcYLInfo.YL_TS_FUNC_MODE_MAX) {
				return 1;
			}
			for (int i = 0; i < scene_count && i < scenes.length; i++) {
				if (scenes[i] != null) {
					TmcSetScene s = yl.scene[work_mode * TmcYLInfo.YL_TS_FUNC_MODE_MAX + i];
					s.set_tmp = scenes[i].set_tmp;
					s.gear = scenes[i].gear;
				}
			}
			return 0;
		});
	}
}

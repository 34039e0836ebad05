package com.ixnezo.clib;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Stand-in for the native side of the device library (the vendor's SDK, which cannot be had
 * here): the calls of the RF sensor, heating valve and freedom paster screens.
 * One link of the chain that makes up the stand-in CLib: CLib's static members are spread over
 * CLib &gt; CLibSimLinkage &gt; CLibSimSensor &gt; CLibSimRf &gt; CLibSimKitchen &gt; CLibSimThermost &gt;
 * CLibSimPlug &gt; CLibSimAirPlug &gt; CLibSimAccount &gt; CLibSimHome, so that callers keep writing CLib.Xxx(...).
 * Arming, report times, auto-arm, history queries and timers of these sub-devices are the common
 * RF calls of CLibSimRf. Row keyword of this part: "sensor sn token...", tokens: alarm (a detector
 * alarms), open (the door is open), guard (armed), motion (someone moves in the motion sensor's
 * room), ir=N (the freedom paster's matched IR code),
 * remote=N (the code the air conditioner remote in the paster's room sends; none: matching waits
 * in vain).
 */
public class CLibSimSensor extends CLibSimRf {
	/** Seconds the freedom paster needs to sense the air conditioner switching (on/off check). */
	static final int WK_SHOCK_CHECK_SECONDS = 5;
	/** Seconds between the steps of IR code matching (user presses the remote, cloud, download). */
	static final int WK_MATCH_STEP_MS = 3000;
	/** Matching's "waiting for the remote's IR code" timeout (RfWukongPair.error 4). */
	static final int WK_PAIR_ERR_WAIT_IR = 4;

	/** The IR code the remote in each freedom paster's room sends (0: none). */
	protected static final HashMap<Integer, Integer> wkRemoteCode = new HashMap<Integer, Integer>();
	/** Uptime (ms) at which each freedom paster's orientation check ends. */
	private static final HashMap<Integer, Long> wkOrientEnd = new HashMap<Integer, Long>();
	/** Uptime (ms) at which each freedom paster's on/off check ends. */
	private static final HashMap<Integer, Long> wkShockEnd = new HashMap<Integer, Long>();
	private static Handler laterHandler;

	/** Fills the info objects of this part's types as the data file names them; leaves other types alone. */
	static void fillSensor(DevInfo dev) {
	}

	/** Fills the info objects of this part's types as the data file names them; leaves other types alone. */
	static void fillSensorSlave(Slave slave) {
		if (slave.dev_type != 30) {
			return;
		}
		String tokens = sensorTokens(slave.sn);
		int now = (int) (System.currentTimeMillis() / 1000);
		switch (slave.ext_type) {
		case 36:
			RFDoorMagnetInfo magnet = new RFDoorMagnetInfo();
			magnet.stat = new RFDoorMagnetState();
			magnet.stat.is_door_open = tokens.contains(" open ");
			magnet.stat.is_guard = tokens.contains(" guard ");
			magnet.stat.battary = 90;
			magnet.alarm_info = new RFDoorAlarmInfo();
			magnet.alarm_info.value = magnet.stat.is_door_open ? 1 : 0;
			magnet.alarm_info.time_stamp = now - 600;
			magnet.his = new RFDoorHistoryInfo[] { doorHistory(true, now - 7200), doorHistory(false, now - 7140),
					doorHistory(magnet.stat.is_door_open, now - 600) };
			magnet.auto_on = new RFAutoGuardInfo();
			magnet.auto_off = new RFAutoGuardInfo();
			slave.rfdev.dev_priv_data = magnet;
			break;
		case 40:
			HmBodyInfo body = new HmBodyInfo();
			body.is_guard = tokens.contains(" guard ");
			body.battary = CommDetectorStat.SF_FLAG_NORMAL_BATTERY;
			body.alarm_time = new CommDetectorAlarmTime();
			body.alarm_time.time = new int[] { 0, 0, 15 };
			body.his = new RFDoorHistoryInfo[] { doorHistory(true, now - 5400), doorHistory(true, now - 1800),
					doorHistory(true, now - 300) };
			body.detectd_num = body.his.length;
			body.alarm_info = new RFDoorAlarmInfo();
			body.alarm_info.info_type = 3;
			body.alarm_info.time_stamp = now - 300;
			slave.rfdev.dev_priv_data = body;
			break;
		case 41:
			HmTempHumInfo tempHum = new HmTempHumInfo();
			tempHum.support_temp100 = true;
			tempHum.cur_temp100 = 2350;
			tempHum.cur_temp = 23;
			tempHum.cur_hum = 45;
			tempHum.battary = CommDetectorStat.SF_FLAG_NORMAL_BATTERY;
			tempHum.his_data = new HmHistory[12];
			for (int i = 0; i < tempHum.his_data.length; i++) {
				tempHum.his_data[i] = new HmHistory();
				tempHum.his_data[i].temp = (byte) (20 + Math.abs(6 - i) / 2);
				tempHum.his_data[i].hum = (byte) (40 + i);
			}
			tempHum.is_history_data_valid = true;
			slave.rfdev.dev_priv_data = tempHum;
			break;
		case 53:
			HeatingValue valve = new HeatingValue();
			valve.stat = new HeatingValveStat();
			valve.stat.battery = (byte) HeatingValveStat.HEATING_POWER_FULL;
			valve.stat.onoff = true;
			valve.stat.manual_temp = 210;
			valve.stat.heat_temp = 210;
			valve.stat.economy_temp = 170;
			valve.stat.current_temp = 195;
			Calendar c = Calendar.getInstance();
			valve.stat.year = (short) c.get(Calendar.YEAR);
			valve.stat.month = (byte) (c.get(Calendar.MONTH) + 1);
			valve.stat.day = (byte) c.get(Calendar.DAY_OF_MONTH);
			valve.stat.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
			valve.stat.minute = (byte) c.get(Calendar.MINUTE);
			valve.day_period = new HeatingValveDayPeriod[7];
			for (int i = 0; i < valve.day_period.length; i++) {
				valve.day_period[i] = new HeatingValveDayPeriod();
				setPeriod(valve.day_period[i], new int[] { 6, 0, 8, 0, 17, 0, 22, 0 });
			}
			slave.rfdev.dev_priv_data = valve;
			sensorTimerSlave(slave);
			break;
		case 50:
		case 51:
		case 54:
		case 56:
		case 57:
			CommDetector detector = new CommDetector();
			detector.stat = new CommDetectorStat();
			detector.stat.is_defence = true;
			detector.stat.is_alarm = tokens.contains(" alarm ");
			detector.stat.abc_battery = (byte) CommDetectorStat.SF_FLAG_NORMAL_BATTERY;
			detector.alarm_time = new CommDetectorAlarmTime();
			detector.alarm_time.time = new int[] { 0, 0, 10 };
			detector.alarm_info = new CommDetectorAlarm();
			detector.alarm_info.value = (byte) (detector.stat.is_alarm ? 1 : 0);
			detector.his = new CommDetectorHistory[0];
			detectorHistory(detector, 0, 1, now - 86400);
			detectorHistory(detector, 0, 0, now - 86100);
			if (detector.stat.is_alarm) {
				detectorHistory(detector, 0, 1, now - 60);
			}
			if (detector.stat.is_alarm && slave.ext_type == Slave.RF_EXT_TYPE_HMQJ) {
				// the SOS button's press, which it reports as a common alarm (1284)
				slave.rfdev.cai = new RfCommAlarmInfo();
				slave.rfdev.cai.type = RfCommAlarmInfo.SOS_ALARM_PUSH;
				slave.rfdev.cai.value = 1;
				slave.rfdev.cai.record_time = now - 60;
			}
			slave.rfdev.dev_priv_data = detector;
			break;
		case 65:
			RfWukongInfo wukong = new RfWukongInfo();
			wukong.stat = new RfWukongStat();
			wukong.stat.battary = 80;
			wukong.stat.temp = 26;
			wukong.stat.room_temp = 28;
			wukong.stat.room_humi = 55;
			wukong.stat.led_mode = RfWukongStat.SF_RFWUKONG_LED_SMART;
			wukong.stat.ir_id = (short) tokenValue(tokens, "ir");
			wukong.match_stat = new RfWukongPair();
			wkRemoteCode.put(slave.handle, tokenValue(tokens, "remote"));
			slave.rfdev.dev_priv_data = wukong;
			sensorTimerSlave(slave);
			break;
		default:
			break;
		}
	}

	/** The tokens of this sub-device's "sensor" row, each with a space on both sides. */
	private static String sensorTokens(long sn) {
		StringBuilder sb = new StringBuilder(" ");
		for (String[] row : simRows("sensor")) {
			if (Long.parseLong(row[1]) == sn) {
				for (int i = 2; i < row.length; i++) {
					sb.append(row[i]).append(' ');
				}
			}
		}
		return sb.toString();
	}

	/** The number of a "name=N" token, 0 without one. */
	private static int tokenValue(String tokens, String name) {
		int at = tokens.indexOf(" " + name + "=");
		if (at < 0) {
			return 0;
		}
		int start = at + name.length() + 2;
		return Integer.parseInt(tokens.substring(start, tokens.indexOf(' ', start)));
	}

	private static RFDoorHistoryInfo doorHistory(boolean value, int time) {
		RFDoorHistoryInfo his = new RFDoorHistoryInfo();
		his.info_type = RFDoorHistoryInfo.HISORY_TYPE_ONOFF;
		his.value = value;
		his.time_stamp = time;
		his.is_valid = true;
		return his;
	}

	/** Logs a detector record (info_type 0 alarm, 1 battery, 2 pause; value 1 set, 0 cleared). */
	private static void detectorHistory(CommDetector detector, int type, int value, int time) {
		CommDetectorHistory his = new CommDetectorHistory();
		his.info_type = (byte) type;
		his.value = (byte) value;
		his.time_stamp = time;
		his.is_valid = true;
		CommDetectorHistory[] all = new CommDetectorHistory[detector.his.length + 1];
		System.arraycopy(detector.his, 0, all, 0, detector.his.length);
		all[detector.his.length] = his;
		detector.his = all;
	}

	/** Sub-devices with timers and a quick on/off. */
	private static void sensorTimerSlave(Slave slave) {
		slave.comm_timer = new CommTimerInfo();
		slave.comm_timer.timers = new ArrayList<CommTimer>();
		slave.comm_timer.max_timer_count = 10;
		slave.is_support_public_shortcuts_onoff = true;
		slave.shortcuts_onoff = new ShortcutPower();
	}

	private static void setPeriod(HeatingValveDayPeriod p, int[] t) {
		p.hh1 = (byte) t[0];
		p.hm1 = (byte) t[1];
		p.eh1 = (byte) t[2];
		p.em1 = (byte) t[3];
		p.hh2 = (byte) t[4];
		p.hm2 = (byte) t[5];
		p.eh2 = (byte) t[6];
		p.em2 = (byte) t[7];
	}

	private static Object sensorData(int handle) {
		Slave slave = rfSlave(handle);
		return slave == null || slave.rfdev == null ? null : slave.rfdev.dev_priv_data;
	}

	/**
	 * The device changed by itself (a pause or countdown ran out, a detection): 4 for its gateway,
	 * 4 and 30 for it (the sensor pages that watch their own handle take 4).
	 */
	private static void sensorChanged(Slave slave) {
		simPost(4, slave.masterDevHandle, 0);
		simPost(4, slave.handle, 0);
		simPost(30, slave.handle, 0);
	}

	/**
	 * A motion sensor armed in a room where someone moves (token motion): one report interval
	 * (alarm_time.time[2] seconds) later it detects them, logs the detection and reports it.
	 */
	static void sensorMotion(final Slave slave) {
		final HmBodyInfo body = (HmBodyInfo) slave.rfdev.dev_priv_data;
		if (!body.is_guard || !sensorTokens(slave.sn).contains(" motion ")) {
			return;
		}
		simLater(new Runnable() {
			@Override
			public void run() {
				if (body.is_guard) {
					body.his = rfHistoryAdded(body.his, doorHistory(true, (int) (System.currentTimeMillis() / 1000)));
					body.detectd_num++;
					sensorChanged(slave);
				}
			}
		}, body.alarm_time.time[2] * 1000L);
	}

	// ---- detectors ----

	/** An SOS button's alarm cleared from the phone. */
	public static int ClRfSetAlarmClc(int handle) {
		Object data = sensorData(handle);
		if (!(data instanceof CommDetector)) {
			return data == null ? -5 : simRefuse(handle, 0);
		}
		CommDetector detector = (CommDetector) data;
		detector.stat.is_alarm = false;
		detector.alarm_info.info_type = 0;
		detector.alarm_info.value = 0;
		detectorHistory(detector, 0, 0, (int) (System.currentTimeMillis() / 1000));
		return rfDone(rfSlave(handle));
	}

	/**
	 * A detector's alarm paused (type 1) for time seconds, 0 ends the pause. At the end of the
	 * pause the detector reports again.
	 */
	public static int ClRfSetAlarmTime(int handle, byte type, int time) {
		Object data = sensorData(handle);
		if (!(data instanceof CommDetector) || type != 1 || time < 0) {
			return data == null ? -5 : simRefuse(handle, 0);
		}
		final Slave slave = rfSlave(handle);
		final CommDetector detector = (CommDetector) data;
		final int end = time == 0 ? 0 : (int) (System.currentTimeMillis() / 1000) + time;
		detector.stat.is_pause_alarm = time != 0;
		detector.alarm_time.time[0] = end;
		detectorHistory(detector, 2, time != 0 ? 1 : 0, (int) (System.currentTimeMillis() / 1000));
		if (time != 0) {
			simLater(new Runnable() {
				@Override
				public void run() {
					if (detector.stat.is_pause_alarm && detector.alarm_time.time[0] == end) {
						detector.stat.is_pause_alarm = false;
						detector.alarm_time.time[0] = 0;
						detectorHistory(detector, 2, 0, end);
						sensorChanged(slave);
					}
				}
			}, time * 1000L);
		}
		return rfDone(slave);
	}

	/** Arms or disarms every sensor of a gateway at once. */
	public static int ClRfSetDefenseBatch(int gw_handle, boolean protect) {
		DevInfo gw = simDev(gw_handle);
		if (gw == null) {
			return -5;
		}
		for (Slave slave : simSlaves) {
			if (slave.masterDevHandle != gw_handle) {
				continue;
			}
			Object data = slave.rfdev.dev_priv_data;
			if (data instanceof RFDoorMagnetInfo && ((RFDoorMagnetInfo) data).stat != null) {
				((RFDoorMagnetInfo) data).stat.is_guard = protect;
			} else if (data instanceof HmBodyInfo) {
				((HmBodyInfo) data).is_guard = protect;
			} else if (data instanceof CommDetector) {
				((CommDetector) data).stat.is_defence = protect;
			} else {
				continue;
			}
			simPost(30, slave.handle, 0);
		}
		return simDone(gw_handle);
	}

	// ---- heating valve ----

	private static HeatingValue sensorValve(int handle) {
		Object data = sensorData(handle);
		return data instanceof HeatingValue ? (HeatingValue) data : null;
	}

	/** Manual, comfort and economy temperatures (tenths of a degree); at the minimum the valve is off. */
	public static int ClHeatingValveTempCtrl(int handle, HeatingValveTemp temp) {
		HeatingValue valve = sensorValve(handle);
		if (valve == null || temp == null) {
			return -5;
		}
		valve.stat.manual_temp = temp.manual_temp;
		valve.stat.heat_temp = temp.heat_temp;
		valve.stat.economy_temp = temp.economy_temp;
		valve.stat.onoff = temp.manual_temp > HeatingValveStat.HEATING_TEMP_MIN * 10;
		return rfDone(rfSlave(handle));
	}

	/** Auto mode, child lock or open-window detection on (1) or off (0). */
	public static int ClHeatingValveCtrl(int handle, byte action, byte value) {
		HeatingValue valve = sensorValve(handle);
		if (valve == null) {
			return -5;
		}
		switch (action) {
		case HeatingValue.ACT_HEATING_VALVE_MODE:
			valve.stat.mode = value != 0;
			break;
		case HeatingValue.ACT_HEATING_VALVE_CHILD_LOCK:
			valve.stat.child_proof = value != 0;
			break;
		case HeatingValue.ACT_HEATING_VALVE_WINDOW:
			valve.stat.windowfun = value != 0;
			break;
		default:
			return simRefuse(handle, 0);
		}
		return rfDone(rfSlave(handle));
	}

	/** The comfort and economy periods of one weekday (1 Monday .. 7 Sunday). */
	public static int ClHeatingValvePeriodCtrl(int handle, byte day, byte hh1, byte hm1, byte eh1, byte em1,
			byte hh2, byte hm2, byte eh2, byte em2) {
		HeatingValue valve = sensorValve(handle);
		if (valve == null) {
			return -5;
		}
		if (day < 1 || day > valve.day_period.length) {
			return simRefuse(handle, 0);
		}
		setPeriod(valve.day_period[day - 1], new int[] { hh1, hm1, eh1, em1, hh2, hm2, eh2, em2 });
		return rfDone(rfSlave(handle));
	}

	/** Sets the valve's clock. */
	public static int ClHeatingValveDateCtrl(int handle, HeatingValveDate date) {
		HeatingValue valve = sensorValve(handle);
		if (valve == null || date == null) {
			return -5;
		}
		valve.stat.year = date.year;
		valve.stat.month = date.month;
		valve.stat.day = date.day;
		valve.stat.hour = date.hour;
		valve.stat.minute = date.minute;
		return rfDone(rfSlave(handle));
	}

	/**
	 * Quick on/off of a heating valve or freedom paster: after remain seconds the device switches
	 * on or off by itself; enable false cancels it.
	 */
	public static int ClRfCommSetShortcutOnoff(int handle, boolean enable, final boolean onoff, int remain) {
		final Slave slave = rfSlave(handle);
		if (slave == null) {
			return -5;
		}
		if (!slave.is_support_public_shortcuts_onoff) {
			return simRefuse(handle, 0);
		}
		final ShortcutPower sp = slave.shortcuts_onoff;
		sp.enable = enable;
		sp.onoff = onoff;
		sp.setRemainTime(remain);
		if (enable) {
			final int setAt = sp.time;
			simLater(new Runnable() {
				@Override
				public void run() {
					if (!sp.enable || sp.time != setAt) {
						return;
					}
					sp.enable = false;
					Object data = slave.rfdev.dev_priv_data;
					if (data instanceof HeatingValue) {
						HeatingValveStat stat = ((HeatingValue) data).stat;
						stat.onoff = onoff;
						stat.manual_temp = onoff ? stat.heat_temp : (short) (HeatingValveStat.HEATING_TEMP_MIN * 10);
					} else if (data instanceof RfWukongInfo) {
						((RfWukongInfo) data).stat.onoff = (byte) (onoff ? 1 : 0);
					}
					sensorChanged(slave);
				}
			}, remain * 1000L);
		}
		return rfDone(slave);
	}

	// ---- freedom paster (RF air conditioner remote) ----

	private static RfWukongInfo sensorWukong(int handle) {
		Object data = sensorData(handle);
		return data instanceof RfWukongInfo ? (RfWukongInfo) data : null;
	}

	/**
	 * The air conditioner's keys by IR: 0 power, 1 mode, 2 temperature, 3 fan, 4 swing (an
	 * unmatched paster has no code to send: 1261); 5 starts IR code matching, 6 stops it.
	 */
	public static int ClRfAirIrCtrl(final int handle, byte key, byte value) {
		final RfWukongInfo info = sensorWukong(handle);
		if (info == null) {
			return -5;
		}
		if (key == 5) {
			return sensorMatch(handle, info);
		}
		if (key == 6) {
			if (laterHandler != null) {
				laterHandler.removeCallbacksAndMessages(info);
			}
			simPost(1212, handle, 0);
			return 0;
		}
		if (info.stat.ir_id == 0) {
			simPost(1261, handle, 0);
			return 0;
		}
		switch (key) {
		case 0:
			info.stat.onoff = value;
			break;
		case 1:
			info.stat.mode = value;
			break;
		case 2:
			info.stat.temp = value;
			break;
		case 3:
			info.stat.wind = value;
			break;
		case 4:
			info.stat.wind_direct = value;
			break;
		default:
			return simRefuse(handle, 0);
		}
		return rfDone(rfSlave(handle));
	}

	/**
	 * Matching: the user is asked to press the remote (1209); with a code from the room's remote
	 * the paster reports it (1290), the cloud matches it (1210), the code set is downloaded (1287)
	 * and handed to the paster (1288): matched (1213). Without one the wait times out (1257).
	 */
	private static int sensorMatch(final int handle, final RfWukongInfo info) {
		if (laterHandler != null) {
			laterHandler.removeCallbacksAndMessages(info);
		}
		final Integer code = wkRemoteCode.get(handle);
		info.match_stat.error = 2;
		simPost(1209, handle, 0);
		if (code == null || code == 0) {
			sensorMatchStep(info, WK_MATCH_STEP_MS * 4, new Runnable() {
				@Override
				public void run() {
					info.match_stat.error = WK_PAIR_ERR_WAIT_IR;
					simPost(1257, handle, 0);
				}
			});
			return 0;
		}
		final int[] events = { 1290, 1210, 1287, 1288, 1213 };
		for (int i = 0; i < events.length; i++) {
			final int event = events[i];
			sensorMatchStep(info, WK_MATCH_STEP_MS * (i + 1), new Runnable() {
				@Override
				public void run() {
					if (event == 1213) {
						info.match_stat.error = 0;
						info.stat.ir_id = code.shortValue();
						sensorChanged(rfSlave(handle));
					}
					simPost(event, handle, 0);
				}
			});
		}
		return 0;
	}

	/** One step of a paster's matching, cancelled together with the others by the stop key. */
	private static void sensorMatchStep(RfWukongInfo info, long delayMs, Runnable r) {
		if (laterHandler == null) {
			laterHandler = new Handler(Looper.getMainLooper());
		}
		laterHandler.postAtTime(r, info, SystemClock.uptimeMillis() + delayMs);
	}

	/** The state of the last IR code matching (error 0 matched). */
	public static RfWukongPair ClRfAirGetPairStat(int handle) {
		RfWukongInfo info = sensorWukong(handle);
		return info == null ? null : info.match_stat;
	}

	/** The room temperature offset (-10..10): the reported room temperature moves with it. */
	public static int RfWukongTempAdjust(int handle, byte adjust) {
		RfWukongInfo info = sensorWukong(handle);
		if (info == null) {
			return -5;
		}
		if (adjust < RfWukongStat.SF_TMP_ADJUST_MIN || adjust > RfWukongStat.SF_TEMP_ADJUST_MAX) {
			return simRefuse(handle, 0);
		}
		info.stat.room_temp = (byte) (info.stat.room_temp - info.stat.tmp_adjust + adjust);
		info.stat.tmp_adjust = adjust;
		return rfDone(rfSlave(handle));
	}

	public static int RfWukongLedMode(int handle, byte mode) {
		RfWukongInfo info = sensorWukong(handle);
		if (info == null) {
			return -5;
		}
		info.stat.led_mode = mode;
		return rfDone(rfSlave(handle));
	}

	/**
	 * Orientation check: the paster sends the power code num times, space seconds apart, to find
	 * the direction the air conditioner answers from.
	 */
	public static int RfWukongCodeDirAutoAdjust(int handle, byte num, byte space, byte outtime) {
		if (sensorWukong(handle) == null) {
			return -5;
		}
		wkOrientEnd.put(handle, SystemClock.uptimeMillis() + num * space * 1000L);
		return 0;
	}

	/** The orientation check's state (68, err_no): 255 running, 0 done, 2 failed (no IR code). */
	public static int RfWukongStatusQuery(int handle) {
		RfWukongInfo info = sensorWukong(handle);
		if (info == null) {
			return -5;
		}
		Long end = wkOrientEnd.get(handle);
		int status = RfWukongStat.SF_ADJUSTING_QUERY;
		if (info.stat.ir_id == 0) {
			status = RfWukongStat.SF_ORIENT_CHECK_RESULT_FAILED;
		} else if (end == null || SystemClock.uptimeMillis() >= end) {
			status = RfWukongStat.SF_ORIENT_CHECK_RESULT_SUCCESS;
		}
		simPost(68, handle, status);
		return 0;
	}

	/**
	 * On/off check: first step the user tells whether the air conditioner is on now, next step
	 * the paster listens for it switching.
	 */
	public static int RfWukongShockAutoCheck(int handle, int step, boolean ac_on) {
		RfWukongInfo info = sensorWukong(handle);
		if (info == null) {
			return -5;
		}
		if (step == RfWukongStat.SF_CHECK_STEP_FIRST) {
			info.stat.onoff = (byte) (ac_on ? 1 : 0);
		} else {
			wkShockEnd.put(handle, SystemClock.uptimeMillis() + WK_SHOCK_CHECK_SECONDS * 1000L);
		}
		return 0;
	}

	/** Reports the on/off check's result (70, err_no 0) once the paster has sensed the switching. */
	public static int RfWukongShockQuery(int handle) {
		RfWukongInfo info = sensorWukong(handle);
		if (info == null) {
			return -5;
		}
		Long end = wkShockEnd.get(handle);
		if (end != null && SystemClock.uptimeMillis() >= end) {
			wkShockEnd.remove(handle);
			info.stat.onoff = (byte) (info.stat.onoff == 1 ? 0 : 1);
			simPost(70, handle, RfWukongStat.SF_CHECK_RESULT_SUCCESS);
		}
		return 0;
	}
}

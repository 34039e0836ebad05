package com.ixnezo.clib;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Stand-in for the native side of the device library (the vendor's SDK, which cannot be had
 * here): the calls of the pot, blender, teapot and LED lamp screens, and the UDP period timers
 * their timer pages keep.
 * One link of the chain that makes up the stand-in CLib: CLib's static members are spread over
 * CLib &gt; CLibSimLinkage &gt; CLibSimSensor &gt; CLibSimRf &gt; CLibSimKitchen &gt; CLibSimThermost &gt;
 * CLibSimPlug &gt; CLibSimAirPlug &gt; CLibSimAccount &gt; CLibSimHome, so that callers keep writing CLib.Xxx(...).
 */
public class CLibSimKitchen extends CLibSimThermost {
	/** The library's error number for a command the device cannot take in its state. */
	static final int KITCHEN_ERR_STATE = 1;
	/** Events of a full scene or timer list. */
	static final int EVENT_SCENE_FULL = 1269;
	static final int EVENT_TIMER_FULL = 1271;
	static final int MAX_SCENES = 10;
	static final int MAX_PERIOD_TIMERS = 20;
	static final int MAX_LAMP_TIMERS = 20;
	/** Blender scenes the user makes take ids 101 to 120; teapot ones 5000 and up. */
	static final int PBJ_FIRST_SCENE_ID = 101;
	static final int PBJ_LAST_SCENE_ID = 120;
	static final int TEA_FIRST_SCENE_ID = 5000;

	/** Fills the info objects of this part's types as the data file names them; leaves other types alone. */
	static void fillKitchen(DevInfo dev) {
		CommUdpInfo udp = dev.com_udp_info;
		if (dev.sub_type == 82) {
			QianpaTeaInfo tea = new QianpaTeaInfo();
			tea.cur_onof = true;
			tea.cur_water_temp = 25;
			tea.scene = new QianpaTeaInfo.Scenes();
			tea.scene.scene = new QianpaTeaSenceItem[0];
			udp.device_info = tea;
		} else if (dev.sub_type == 83 && dev.ext_type == 1) {
			QianpaPanInfo pot = new QianpaPanInfo();
			pot.warm_temp = 60;
			pot.pot_temp = 25;
			pot.scenes = new QianpaPanSenceItem[0];
			udp.device_info = pot;
		} else if (dev.sub_type == 83 && dev.ext_type == 2) {
			QianpaPbjInfo pbj = new QianpaPbjInfo();
			pbj.on_off = true;
			pbj.is_data_valid = true;
			pbj.temp = 25;
			pbj.scene = new QianpaPbjScene[0];
			udp.device_info = pbj;
		} else if (dev.sub_type == 26) {
			LedeLampInfo lamp = new LedeLampInfo();
			lamp.onoff = true;
			lamp.setValues(0xffffffff, 100, 0, LedeLampInfo.LAMP_ACTION_RGB);
			lamp.lampTimers = new LedeLampTimerInfo[0];
			udp.device_info = lamp;
			udp.is_support_dev_restory_factory = true;
			return;
		} else {
			return;
		}
		udp.is_support_period_timer = true;
		udp.timer_info = new TimerInfo();
		udp.timer_info.period_timers = new PeriodTimer[0];
	}

	private static Object kitchenInfo(int handle) {
		DevInfo dev = simDev(handle);
		return dev == null || dev.com_udp_info == null ? null : dev.com_udp_info.device_info;
	}

	/** Success, then the new data: a page that closes on data after a success sees both. */
	private static int kitchenSaved(int handle) {
		simPost(1297, handle, 0);
		simPost(4, handle, 0);
		return 0;
	}

	/** A copy of an object of the library's plain data classes, field by field (arrays shared). */
	@SuppressWarnings("unchecked")
	static <T> T kitchenCopy(T src) {
		if (src == null) {
			return null;
		}
		try {
			T copy = (T) src.getClass().newInstance();
			for (Class<?> c = src.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers())) {
						f.setAccessible(true);
						f.set(copy, f.get(src));
					}
				}
			}
			return copy;
		} catch (Exception e) {
			throw new IllegalStateException("cannot copy " + src.getClass(), e);
		}
	}

	/* ---------- pot ---------- */

	/** Adds a scene (s_id 0 takes the next free id) or replaces the one with its s_id. */
	public static int QpcpPotModifyScene(int handle, QianpaPanSenceItem scene) {
		Object info = kitchenInfo(handle);
		if (!(info instanceof QianpaPanInfo) || scene == null || scene.s_info == null) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		QianpaPanInfo pot = (QianpaPanInfo) info;
		QianpaPanSenceItem item = kitchenCopy(scene);
		item.s_info = kitchenCopy(scene.s_info);
		ArrayList<QianpaPanSenceItem> list = new ArrayList<QianpaPanSenceItem>();
		int nextId = 1000;
		boolean replaced = false;
		for (int i = 0; i < pot.scene_count; i++) {
			QianpaPanSenceItem s = pot.scenes[i];
			nextId = Math.max(nextId, s.s_info.s_id + 1);
			if (item.s_info.s_id != 0 && s.s_info.s_id == item.s_info.s_id) {
				list.add(item);
				replaced = true;
			} else {
				list.add(s);
			}
		}
		if (!replaced) {
			if (list.size() >= MAX_SCENES) {
				simPost(EVENT_SCENE_FULL, handle, 0);
				return 0;
			}
			if (item.s_info.s_id == 0) {
				item.s_info.s_id = nextId;
			}
			list.add(item);
		}
		pot.scenes = list.toArray(new QianpaPanSenceItem[list.size()]);
		pot.scene_count = pot.scenes.length;
		return simDone(handle);
	}

	/* ---------- blender ---------- */

	public static int ClQPPbjCtrlOnoff(int handle, boolean onoff) {
		Object info = kitchenInfo(handle);
		if (!(info instanceof QianpaPbjInfo)) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		QianpaPbjInfo pbj = (QianpaPbjInfo) info;
		pbj.on_off = onoff;
		if (!onoff) {
			pbj.work_stat = 0;
			pbj.cur_exec_id = 0;
			pbj.cur_mode = 0;
		}
		return simDone(handle);
	}

	public static int ClQpPbjResetFault(int handle) {
		Object info = kitchenInfo(handle);
		if (!(info instanceof QianpaPbjInfo)) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		((QianpaPbjInfo) info).err_no = 0;
		return simDone(handle);
	}

	/** action 0 runs scene_id, 1 deletes it, 2 cancels the running one. */
	public static int ClQPPbjCtrlScene(int handle, int action, int scene_id) {
		Object info = kitchenInfo(handle);
		if (!(info instanceof QianpaPbjInfo)) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		QianpaPbjInfo pbj = (QianpaPbjInfo) info;
		QianpaPbjScene scene = null;
		for (int i = 0; i < pbj.scene_num; i++) {
			if (pbj.scene[i].scene_id == scene_id) {
				scene = pbj.scene[i];
			}
		}
		if (action == 0) {
			if (!pbj.on_off || pbj.err_no != 0 || (scene_id > 100 && scene == null)) {
				return simRefuse(handle, KITCHEN_ERR_STATE);
			}
			pbj.cur_exec_id = scene_id;
			pbj.work_stat = 1;
			pbj.cur_mode = scene != null && scene.step_count > 0 ? scene.action[0].data_type : 2;
		} else if (action == 1) {
			if (scene == null) {
				return simRefuse(handle, KITCHEN_ERR_STATE);
			}
			ArrayList<QianpaPbjScene> list = new ArrayList<QianpaPbjScene>();
			for (int i = 0; i < pbj.scene_num; i++) {
				if (pbj.scene[i] != scene) {
					list.add(pbj.scene[i]);
				}
			}
			pbj.scene = list.toArray(new QianpaPbjScene[list.size()]);
			pbj.scene_num = pbj.scene.length;
			if (pbj.cur_exec_id == scene_id) {
				pbj.cur_exec_id = 0;
				pbj.work_stat = 0;
			}
		} else {
			pbj.cur_exec_id = 0;
			pbj.work_stat = 0;
			pbj.cur_mode = 0;
		}
		return simDone(handle);
	}

	/** Adds a scene (scene_id 0 takes the next free id) or replaces the one with its scene_id. */
	public static int ClQPPbjModifyScene(int handle, QianpaPbjScene scene) {
		Object info = kitchenInfo(handle);
		if (!(info instanceof QianpaPbjInfo) || scene == null) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		QianpaPbjInfo pbj = (QianpaPbjInfo) info;
		QianpaPbjScene item = kitchenCopy(scene);
		ArrayList<QianpaPbjScene> list = new ArrayList<QianpaPbjScene>();
		boolean replaced = false;
		for (int i = 0; i < pbj.scene_num; i++) {
			if (item.scene_id != 0 && pbj.scene[i].scene_id == item.scene_id) {
				list.add(item);
				replaced = true;
			} else {
				list.add(pbj.scene[i]);
			}
		}
		if (!replaced) {
			if (item.scene_id == 0) {
				for (int id = PBJ_FIRST_SCENE_ID; id <= PBJ_LAST_SCENE_ID && item.scene_id == 0; id++) {
					boolean used = false;
					for (QianpaPbjScene s : list) {
						used |= s.scene_id == id;
					}
					if (!used) {
						item.scene_id = id;
					}
				}
				if (item.scene_id == 0) {
					simPost(EVENT_SCENE_FULL, handle, 0);
					return 0;
				}
			}
			list.add(item);
		}
		pbj.scene = list.toArray(new QianpaPbjScene[list.size()]);
		pbj.scene_num = pbj.scene.length;
		return simDone(handle);
	}

	/* ---------- teapot ---------- */

	private static QianpaTeaInfo teaInfo(int handle) {
		Object info = kitchenInfo(handle);
		return info instanceof QianpaTeaInfo ? (QianpaTeaInfo) info : null;
	}

	public static int QpcpCtrlonoff(int handle, boolean onoff) {
		QianpaTeaInfo tea = teaInfo(handle);
		if (tea == null) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		tea.cur_onof = onoff;
		if (!onoff) {
			teaStop(tea, 1);
			teaStop(tea, 2);
			tea.mode_is_boil_add_water = false;
			tea.mode_is_disinfect_add_water = false;
			tea.mode = 0;
		}
		tea.setCurStates();
		return simDone(handle);
	}

	/** One side adds water at a time: starting one side stops the other. */
	public static int QpcpAddWater(int handle, int action, int level) {
		QianpaTeaInfo tea = teaInfo(handle);
		if (tea == null || !tea.cur_onof || tea.cur_error != 0) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		tea.mode_is_boil_add_water = action == 1 && level > 0;
		tea.mode_is_disinfect_add_water = action == 2 && level > 0;
		tea.setCurStates();
		return simDone(handle);
	}

	public static int QpcpHandleCtrl(int handle, QianPaTeaSceneparam param) {
		QianpaTeaInfo tea = teaInfo(handle);
		if (tea == null || param == null || !tea.cur_onof || tea.cur_error != 0) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		teaRun(tea, param, 0, 1);
		return simDone(handle);
	}

	public static int QpcpResetFault(int handle) {
		QianpaTeaInfo tea = teaInfo(handle);
		if (tea == null) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		tea.cur_error = 0;
		return simDone(handle);
	}

	public static int QpcpSceneExecute(int handle, int scene_id, QianPaTeaSceneparam param) {
		QianpaTeaInfo tea = teaInfo(handle);
		if (tea == null || param == null || !tea.cur_onof || tea.cur_error != 0) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		teaRun(tea, param, scene_id, 2);
		return simDone(handle);
	}

	/**
	 * A run on one side: water, then heating for time, then keeping warm (flagged with the heating
	 * when both are asked for); all times 0 stop the side.
	 */
	private static void teaRun(QianpaTeaInfo tea, QianPaTeaSceneparam param, int scene_id, int mode) {
		boolean boil = param.action != 2;
		if (param.time == 0 && param.thermal_time == 0) {
			teaStop(tea, param.action);
			if (param.water_time == 0) {
				if (boil) {
					tea.mode_is_boil_add_water = false;
				} else {
					tea.mode_is_disinfect_add_water = false;
				}
			}
		} else {
			boolean water = param.water_time > 0;
			boolean heat = param.time > 0;
			int index = scene_id == 0 ? 1 : param.index;
			if (boil) {
				tea.mode_is_boil_add_water = water;
				tea.mode_is_disinfect_add_water &= !water;
				tea.mode_is_boil_heat_water = heat;
				tea.mode_is_boil_thermal_water = param.thermal_time > 0;
				tea.boil_plan_id = scene_id;
				tea.boil_index = index;
			} else {
				tea.mode_is_disinfect_add_water = water;
				tea.mode_is_boil_add_water &= !water;
				tea.mode_is_disinfect_heat_water = heat;
				tea.mode_is_disinfect_thermal_water = param.thermal_time > 0;
				tea.disinfect_plan_id = scene_id;
				tea.disinfect_index = index;
			}
			tea.cur_water_temp = heat ? param.temp : param.thermal_temp;
			tea.mode = mode;
		}
		tea.setCurStates();
	}

	private static void teaStop(QianpaTeaInfo tea, int action) {
		if (action == 2) {
			tea.mode_is_disinfect_heat_water = false;
			tea.mode_is_disinfect_thermal_water = false;
			tea.disinfect_plan_id = 0;
			tea.disinfect_index = 0;
		} else {
			tea.mode_is_boil_heat_water = false;
			tea.mode_is_boil_thermal_water = false;
			tea.boil_plan_id = 0;
			tea.boil_index = 0;
		}
	}

	public static int QpcpDelScene(int handle, int scene_id) {
		QianpaTeaInfo tea = teaInfo(handle);
		if (tea == null) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		ArrayList<QianpaTeaSenceItem> list = new ArrayList<QianpaTeaSenceItem>();
		for (int i = 0; i < tea.scene.num; i++) {
			if (tea.scene.scene[i].scene_id != scene_id) {
				list.add(tea.scene.scene[i]);
			}
		}
		if (list.size() == tea.scene.num) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		tea.scene.scene = list.toArray(new QianpaTeaSenceItem[list.size()]);
		tea.scene.num = tea.scene.scene.length;
		return simDone(handle);
	}

	/** Keeps a scene's parameters: a new one (scene_id 0) takes the next id from 5000. */
	public static int QpcpSceneModify(int handle, QianpaTeaSenceItem item) {
		QianpaTeaInfo tea = teaInfo(handle);
		if (tea == null || item == null) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		QianpaTeaSenceItem copy = kitchenCopy(item);
		copy.com_param = kitchenCopy(item.com_param);
		ArrayList<QianpaTeaSenceItem> list = new ArrayList<QianpaTeaSenceItem>();
		int nextId = TEA_FIRST_SCENE_ID;
		int custom = 0;
		boolean replaced = false;
		for (int i = 0; i < tea.scene.num; i++) {
			QianpaTeaSenceItem s = tea.scene.scene[i];
			if (s.scene_id >= TEA_FIRST_SCENE_ID) {
				custom++;
				nextId = Math.max(nextId, s.scene_id + 1);
			}
			if (copy.scene_id != 0 && s.scene_id == copy.scene_id) {
				list.add(copy);
				replaced = true;
			} else {
				list.add(s);
			}
		}
		if (!replaced) {
			if (copy.scene_id == 0) {
				if (custom >= MAX_SCENES) {
					simPost(EVENT_SCENE_FULL, handle, 0);
					return 0;
				}
				copy.scene_id = nextId;
			}
			list.add(copy);
		}
		tea.scene.scene = list.toArray(new QianpaTeaSenceItem[list.size()]);
		tea.scene.num = tea.scene.scene.length;
		return kitchenSaved(handle);
	}

	/* ---------- UDP period timers (com_udp_info.timer_info.period_timers) ---------- */

	public static int ClCommUdpRefreshTimer(int handle) {
		DevInfo dev = simDev(handle);
		if (dev == null) {
			return -1;
		}
		simPost(4, handle, 0);
		return 0;
	}

	public static int ClCommUdpPeriodTimerDel(int handle, int id) {
		DevInfo dev = simDev(handle);
		if (dev == null || dev.com_udp_info.timer_info == null || dev.com_udp_info.timer_info.period_timers == null) {
			return -1;
		}
		TimerInfo info = dev.com_udp_info.timer_info;
		ArrayList<PeriodTimer> list = timerDel(info.period_timers, id);
		if (list == null) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		info.period_timers = list.toArray((PeriodTimer[]) java.lang.reflect.Array.newInstance(info.period_timers.getClass().getComponentType(), list.size()));
		udpTimerNext(info);
		return simDone(handle);
	}

	/**
	 * Adds a period timer (id 0 takes the next free id) or replaces the one with its id. ext is
	 * what the timer runs (scene parameters, the timer itself, or nothing); the timer's scene_id
	 * names it.
	 */
	public static int ClCommUdpExtPeriodTimerSet(int handle, PeriodTimer timer, Object ext) {
		DevInfo dev = simDev(handle);
		if (dev == null || timer == null || !dev.com_udp_info.is_support_period_timer) {
			return -1;
		}
		CommUdpInfo udp = dev.com_udp_info;
		if (udp.timer_info == null) {
			udp.timer_info = new TimerInfo();
		}
		if (udp.timer_info.period_timers == null) {
			udp.timer_info.period_timers = new PeriodTimer[0];
		}
		ArrayList<PeriodTimer> list = timerPut(udp.timer_info.period_timers, kitchenCopy(timer));
		if (list.size() > MAX_PERIOD_TIMERS) {
			// only a new timer makes the list longer, so a full list refuses just that
			simPost(EVENT_TIMER_FULL, handle, 0);
			return 0;
		}
		udp.timer_info.period_timers = list.toArray((PeriodTimer[]) java.lang.reflect.Array.newInstance(udp.timer_info.period_timers.getClass().getComponentType(), list.size()));
		udpTimerNext(udp.timer_info);
		return simDone(handle);
	}

	/* ---------- LED lamp ---------- */

	private static LedeLampInfo lampInfo(int handle) {
		Object info = kitchenInfo(handle);
		return info instanceof LedeLampInfo ? (LedeLampInfo) info : null;
	}

	/** Sets power, colour or white, brightness and mode as the given info holds them. */
	public static int ClLEDECtrState(int handle, LedeLampInfo info) {
		LedeLampInfo lamp = lampInfo(handle);
		if (lamp == null || info == null) {
			return -1;
		}
		lamp.onoff = info.onoff;
		lamp.r = info.r;
		lamp.g = info.g;
		lamp.b = info.b;
		lamp.l = info.l;
		lamp.action = info.action;
		lamp.cold = info.cold;
		lamp.modeId = info.modeId;
		return simDone(handle);
	}

	/** Adds a lamp timer (id 0 takes the next free id) or replaces the one with its id. */
	public static int ClLEDECtrTimer(int handle, LedeLampTimerInfo timer) {
		LedeLampInfo lamp = lampInfo(handle);
		if (lamp == null || timer == null) {
			return -1;
		}
		LedeLampTimerInfo copy = kitchenCopy(timer);
		ArrayList<LedeLampTimerInfo> list = new ArrayList<LedeLampTimerInfo>();
		int nextId = 1;
		boolean replaced = false;
		for (LedeLampTimerInfo t : lamp.lampTimers) {
			nextId = Math.max(nextId, t.id + 1);
			if (copy.id != 0 && t.id == copy.id) {
				list.add(copy);
				replaced = true;
			} else {
				list.add(t);
			}
		}
		if (!replaced) {
			if (list.size() >= MAX_LAMP_TIMERS) {
				return simRefuse(handle, KITCHEN_ERR_STATE);
			}
			copy.id = nextId;
			list.add(copy);
		}
		lamp.lampTimers = list.toArray(new LedeLampTimerInfo[list.size()]);
		return simDone(handle);
	}

	public static int ClLEDECtrDeleteTimer(int handle, int id) {
		LedeLampInfo lamp = lampInfo(handle);
		if (lamp == null) {
			return -1;
		}
		ArrayList<LedeLampTimerInfo> list = new ArrayList<LedeLampTimerInfo>();
		for (LedeLampTimerInfo t : lamp.lampTimers) {
			if (t.id != id) {
				list.add(t);
			}
		}
		if (list.size() == lamp.lampTimers.length) {
			return simRefuse(handle, KITCHEN_ERR_STATE);
		}
		lamp.lampTimers = list.toArray(new LedeLampTimerInfo[list.size()]);
		return simDone(handle);
	}

	/** Puts a device of this part back as it left the factory: its state and timers as filled. */
	public static int ClSetDevRestoreFactory(int handle) {
		DevInfo dev = simDev(handle);
		if (dev == null || !dev.com_udp_info.is_support_dev_restory_factory) {
			return -1;
		}
		fillKitchen(dev);
		return simDone(handle);
	}
}

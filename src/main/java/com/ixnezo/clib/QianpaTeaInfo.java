package com.ixnezo.clib;

/**
 * State of the teapot (com_udp_info.device_info): a kettle (action 1, "boil") and a disinfect pot
 * (action 2) that each add water, heat and keep warm; mode 1 is manual control, 2 a running scene.
 */
public class QianpaTeaInfo {
	public boolean cur_onof;
	public int cur_error;
	public int cur_water_temp;
	public int mode;
	public boolean mode_is_on;
	public boolean mode_is_boil_add_water;
	public boolean mode_is_boil_heat_water;
	public boolean mode_is_boil_thermal_water;
	public boolean mode_is_disinfect_add_water;
	public boolean mode_is_disinfect_heat_water;
	public boolean mode_is_disinfect_thermal_water;
	public boolean addwater_warning_boil;
	public boolean addwater_warning_disinfect;
	public int boil_plan_id;
	public int boil_index;
	public int disinfect_plan_id;
	public int disinfect_index;
	public Scenes scene;

	/** The scenes kept on the teapot: the first num of scene[]. */
	public static class Scenes {
		public int num;
		public QianpaTeaSenceItem[] scene;
	}

	/** mode_is_on tells whether either side is at work. */
	public void setCurStates() {
		mode_is_on = mode_is_boil_add_water || mode_is_boil_heat_water || mode_is_boil_thermal_water
				|| mode_is_disinfect_add_water || mode_is_disinfect_heat_water || mode_is_disinfect_thermal_water;
	}

	public static int QpcpCtrlonoff(int handle, boolean onoff) {
		return CLib.QpcpCtrlonoff(handle, onoff);
	}

	/** Adds water to one side (action 1 kettle, 2 disinfect) up to level; level 0 stops. */
	public static int QpcpAddWater(int handle, int action, int level) {
		return CLib.QpcpAddWater(handle, action, level);
	}

	public static int QpcpHandleCtrl(int handle, QianPaTeaSceneparam param) {
		return CLib.QpcpHandleCtrl(handle, param);
	}

	public static int QpcpResetFault(int handle) {
		return CLib.QpcpResetFault(handle);
	}

	/** Runs a scene; all times 0 cancel it. */
	public static int QpcpSceneExecute(int handle, int scene_id, QianPaTeaSceneparam param) {
		return CLib.QpcpSceneExecute(handle, scene_id, param);
	}

	public static int QpcpDelScene(int handle, int scene_id) {
		return CLib.QpcpDelScene(handle, scene_id);
	}

	/** Adds a scene (scene_id 0) or replaces the one with its scene_id. */
	public static int QpcpSceneModify(int handle, QianpaTeaSenceItem item) {
		return CLib.QpcpSceneModify(handle, item);
	}

	/** Sets a period timer together with what it runs (a scene's parameters, or nothing). */
	public static int CommUdpExtPeriodTimerSet(int handle, PeriodTimer timer, Object ext) {
		return CLib.ClCommUdpExtPeriodTimerSet(handle, timer, ext);
	}
}

package com.ixnezo.clib;

/** State of the pot (com_udp_info.device_info). stat: 0 idle, 1 cooking, 2 keeping warm, 3 running. */
public class QianpaPanInfo {
	public int stat;
	public int err_num;
	public int microswitch;
	public int warm_temp;
	public int cooking_remain_time;
	public boolean is_complete;
	public boolean is_pot_cover_open;
	public int pot_temp;
	public int food_quantity;
	public int cooking_mode;
	public int scene_count;
	public QianpaPanSenceItem[] scenes;

	/** Adds a scene, or replaces the one with the same s_id. */
	public static int QpcpPotModifyScene(int handle, QianpaPanSenceItem scene) {
		return CLib.QpcpPotModifyScene(handle, scene);
	}
}

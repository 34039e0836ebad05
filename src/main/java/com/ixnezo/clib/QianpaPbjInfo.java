/*
 * Holds the blender's live state as the library fills it, along with the scenes it keeps.
 */
package com.ixnezo.clib;

/** State of the blender (com_udp_info.device_info). */
public class QianpaPbjInfo {
	public boolean on_off;
	public int err_no;
	public int work_stat;
	public int temp;
	public int mix_power;
	public boolean is_data_valid;
	public int cur_mode;
	public int cur_exec_id;
	public int scene_num;
	public QianpaPbjScene[] scene;
}

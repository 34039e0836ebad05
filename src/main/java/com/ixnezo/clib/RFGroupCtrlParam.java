/*
 * Bundles a gateway handle and group id with optional control data for a group command. The
 * constructor keeps data and sets flag to GDT_LAMP_COLOR_CTRL only when data is an RFLightState;
 * for any other object, flag stays 0 and data stays null.
 */
package com.ixnezo.clib;

public class RFGroupCtrlParam {
	public static int GDT_NONE_SPCAIL = 0;
	public static int GDT_LAMP_COLOR_CTRL = 1;//群控灯颜色
	
	public int gw_handle;
	public int group_id;
	public int flag;
	public Object data;

	public RFGroupCtrlParam(int gh, int gid, Object data) {
		gw_handle = gh;
		group_id = gid;

		if (data instanceof RFLightState) {
			flag = GDT_LAMP_COLOR_CTRL;
			this.data = data;
		}
	}
}

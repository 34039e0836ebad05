/*
 * Keeps all camera behaviour from CameraDev and changes only the group title, so this variant
 * without pan and tilt is listed under its own heading.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 摄像头 (type 55, ext 2, without pan and tilt).
 */
public class CameraNoPTZDev extends CameraDev {

	public CameraNoPTZDev(int[] subType, int[][] extType, ArrayList<String> snId) {
		super(subType, extType, snId);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_camera_noptz;
	}
}

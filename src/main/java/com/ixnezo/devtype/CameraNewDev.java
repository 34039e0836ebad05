/*
 * Keeps all camera behaviour from CameraDev and changes only the group title this variant is
 * listed under.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 摄像头 (type 55, ext 0/1/3).
 */
public class CameraNewDev extends CameraDev {

	public CameraNewDev(int[] subType, int[][] extType, ArrayList<String> snId) {
		super(subType, extType, snId);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_camera_new;
	}
}

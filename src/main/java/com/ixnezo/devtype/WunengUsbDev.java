package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 万能插座的另一款 (ext 2): the same plug, listed under its own title.
 */
public class WunengUsbDev extends WunengDev {

	public WunengUsbDev(int[] subType, int[][] extType, ArrayList<String> snId) {
		super(subType, extType, snId);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_wuneng_usb;
	}
}

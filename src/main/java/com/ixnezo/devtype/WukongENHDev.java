package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

/** The enhanced air-conditioner plug (primary 16, ext 7/11): the same page as WukongDev. */
public class WukongENHDev extends WukongDev {

	public WukongENHDev(int[] primartys, int[][] exts, ArrayList<String> models) {
		super(primartys, exts, models);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.equipment_type_wukong_enh;
	}
}

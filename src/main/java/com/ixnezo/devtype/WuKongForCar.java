/*
 * Car variant of the air-conditioner plug: it keeps WukongDev's data checks, colours and power
 * control and changes only the group title and the control page, opened through
 * UIHelper.showAirPlugForCar.
 */
package com.ixnezo.devtype;

import android.os.Bundle;

import com.ixnezo.common.UIHelper;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/** The car air plug (primary 84): its state is dev.airPlug, its page AirPlugForCarActivity. */
public class WuKongForCar extends WukongDev {

	public WuKongForCar(int[] primartys, int[][] exts, ArrayList<String> models) {
		super(primartys, exts, models);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.equipment_type_wukong_car;
	}

	@Override
	public void gotoControlPage(BaseActivity baseActivity, Bundle b) {
		UIHelper.showAirPlugForCar(baseActivity, b);
	}
}

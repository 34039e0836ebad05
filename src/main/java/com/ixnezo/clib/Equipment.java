package com.ixnezo.clib;

import com.galmevo.airplug.R;

/**
 * 电器: an appliance object of a device (Obj.OT_APPLIANCES); dev_type 1..7 are alarm sensors.
 */
public class Equipment extends Obj {
	public int dev_type;

	/** 报警类型对应的图片 */
	public static int getEqImg(int alarm_type) {
		return (alarm_type >= 1 && alarm_type <= 7) ? R.drawable.eplug_oem_alarm : R.drawable.dev_err;
	}
}

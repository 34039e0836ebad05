/*
 * Describes one object held by a device (a slave, USB video or appliance) and answers capability
 * queries by checking type and, where needed, a subclass's dev_type. has_video, has_plug and
 * is_alarm cast this to Slave or Equipment once type matches, so type must agree with the runtime
 * class. getObjName and getAreaName build display text; the latter searches area item lists for
 * this object's handle.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class Obj {
	public static final int OT_UNKNOW = 0;
	public static final int OT_SLAVE = 1;
	public static final int OT_USB_VIDEO = 2;
	public static final int OT_APPLIANCES = 3;

	public static final int BMS_UNBIND = 0;
	public static final int BMS_BINDING = 1;
	public static final int BMS_BIND_ONLINE = 2;
	public static final int BMS_BIND_OFFLINE = 3;
	public static final int BMS_BIND_ERROR = 4;
	public static final int BMS_REBIND = 5;
	public static final int BMS_LOGINING = 6;
	public static final int BMS_MAX = 7;

	public String name;
	public int handle;

	/**
	 * Holds one of the OT_ constants; the capability checks below use it to decide which subclass
	 * cast is valid.
	 */
	public /* DEV_FLAGS */int type;
	/**
	 * Holds one of the BMS_ constants; isBindingOnline compares it with BMS_BIND_ONLINE.
	 */
	public int status; // bms_s, binded...
	public boolean is_type_last;
	public long sn;

	public DevInfo dev_info;
	Object priv;

	public boolean isBindingOnline() {
		return status == BMS_BIND_ONLINE;
	}

	public boolean has_video() {
		if (type == OT_USB_VIDEO)
			return true;
		if (type == OT_SLAVE) {
			Slave slave = (Slave) this;
			if (slave.dev_type == 3 || slave.dev_type == 55) {
				return true;
			}
		}
		return false;
	}

	public boolean is_alarm() {
		// An appliance counts as an alarm when its dev_type is any value from 1 through 7; every
		// other type returns false.
		final int[] alarm_type = { 1, 2, 3, 4, 5, 6, 7 };
		if (type == OT_APPLIANCES) {
			Equipment equipment = (Equipment) this;
			int eq_type = equipment.dev_type;
			for (int i = 0; i < alarm_type.length; i++) {
				if (eq_type == alarm_type[i])
					return true;
			}
		}
		return false;
	}

	public boolean has_plug() {
		if (type == OT_SLAVE) {
			Slave slave = (Slave) this;
			if (slave.dev_type == 8)
				return true;
		}
		return false;
	}

	public boolean has_appliances() {
		if (type == OT_APPLIANCES)
			return true;
		else
			return false;
	}

	public boolean is_main() {
		// Compares by reference with the first slot of dev_info.objs, so dev_info must be set and
		// objs must be non-empty.
		if (dev_info.objs[0] == this) {
			return true;
		}
		return false;
	}

	public String getObjName() {
		// A null or empty name falls back to the formatted serial number.
		return TextUtils.isEmpty(name) ? MyUtils.FormatSn(sn) : name;
	}

	public static String getAreaName(Obj obj, Area areas[], Context cont) {
		String area_name = "";
		if (areas != null) {
			for (int i = 0; i < areas.length; i++) {
				int arr[] = areas[i].items;
				for (int j = 0; j < arr.length; j++) {
					if (obj.handle == arr[j]) {
						area_name = areas[i].area_name;
						// Setting i to the array length ends the outer loop once break leaves the
						// inner one, so the first area that lists the handle wins.
						i = areas.length;
						break;
					}
				}

			}
		}
		// Covers a null areas array and a handle that no area lists; both yield the area_other
		// string resource.
		if (area_name.equals("")) {
			area_name = cont.getString(R.string.area_other);
		}
		return area_name;
	}
}

/*
 * Turns a fault the device pushed into display text by putting its err_type or err_code into a
 * formatted string resource, with no further mapping.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * 故障描述 of the faults a device pushes (DevErrItem).
 */
public class Get6621ErrDesp {

	public static String getErrTypeDesp(Context ctx, DevErrItem item) {
		return ctx.getString(R.string.dev_err_type_desp, item.err_type);
	}

	public static String getErrDesp(Context ctx, DevErrItem item) {
		return ctx.getString(R.string.dev_err_code_desp, item.err_code);
	}
}

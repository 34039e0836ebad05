/*
 * Reads and writes single values in a private shared-preferences file named config, choosing the
 * typed getter or putter from the runtime class of the default or the value. The preferences are
 * opened lazily from the application instance on first use. A Double is kept as a float, and a
 * byte array as an ISO-8859-1 string, which maps each byte to one char and back.
 */
package com.galmevo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;

import java.nio.charset.Charset;

public final class ConfigUtils {

	private static final String			CONFIG_FILE_NAME	= "config";

	private static SharedPreferences	mPreferences		= null;
	private static Editor				mEditor				= null;

	private static final Charset		DEF_BYTE_ARRAY		= Charset.forName("ISO-8859-1");

	private ConfigUtils() {}

	private static void init(Context context) {
		if (mPreferences == null) {
			mPreferences = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T take(String key, T defValue) {
		init(CLibApplication.getInstance());

		// Unsupported types match no branch, and a null default matches none either, so the
		// default comes back unchanged.
		if (defValue instanceof String) {
			defValue = (T) mPreferences.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			defValue = (T) Integer.valueOf(mPreferences.getInt(key, ((Integer) defValue).intValue()));
		} else if (defValue instanceof Long) {
			defValue = (T) Long.valueOf(mPreferences.getLong(key, ((Long) defValue).longValue()));
		} else if (defValue instanceof Boolean) {
			defValue = (T) Boolean.valueOf(mPreferences.getBoolean(key, ((Boolean) defValue).booleanValue()));
		} else if (defValue instanceof Float) {
			defValue = (T) Float.valueOf(mPreferences.getFloat(key, ((Float) defValue).floatValue()));
		} else if (defValue instanceof Double) {
			final double temp = (Double) defValue;
			// The value is read back from a float slot, so a double keeps only float precision.
			defValue = (T) Double.valueOf(mPreferences.getFloat(key, (float) temp));
		} else if (defValue instanceof byte[]) {
			final String temp = mPreferences.getString(key, "");
			// An absent or empty stored string keeps the given default array.
			if (!TextUtils.isEmpty(temp)) {
				defValue = (T) temp.getBytes(DEF_BYTE_ARRAY);
			}
		}

		return defValue;
	}

	public static <T> boolean save(String key, T value) {
		init(CLibApplication.getInstance());

		// A fresh editor is taken on each call; a value of an unsupported type puts nothing, yet
		// commit still runs and its result is returned.
		mEditor = mPreferences.edit();

		if (value instanceof String) {
			mEditor.putString(key, String.valueOf(value));
		} else if (value instanceof Integer) {
			mEditor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			mEditor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			mEditor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			mEditor.putFloat(key, (Float) value);
		} else if (value instanceof Double) {
			final double temp = (Double) value;
			mEditor.putFloat(key, (float) temp);
		} else if (value instanceof byte[]) {
			final String valueStr = new String((byte[]) value, DEF_BYTE_ARRAY);
			mEditor.putString(key, valueStr);
		}

		// commit writes synchronously and reports success, and that report is the method's result.
		return mEditor.commit();
	}

	public static boolean clearAll() {
		init(CLibApplication.getInstance());

		return mPreferences.edit().clear().commit();
	}
}

package com.galmevo.common;

import com.ixnezo.utils.Config;

/**
 * Static face of Config for flags kept in its preferences.
 */
public class ConfigUtils
{
	public static boolean take(String key, boolean defaultValue)
	{
		return Config.getInstance().getBooleanPrefValue(key, defaultValue);
	}

	public static boolean save(String key, boolean value)
	{
		return Config.getInstance().saveBooleanPrefValue(key, value);
	}
}

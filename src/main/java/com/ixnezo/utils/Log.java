/*
 * Each Logger carries a tag and a flag, read from LoggerConfig when this class loads, and forwards
 * to android.util.Log only when that flag is true. The static tag methods always forward. CLib and
 * CLibService share one switch.
 */
package com.ixnezo.utils;

import com.ixnezo.utils.logger.LoggerConfig;

/**
 * The app's loggers: one per area (Log.Activity.d(msg) ...), each on or off by its LoggerConfig switch,
 * plus the plain tag forms of android.util.Log.
 */
public class Log
{
	public static class Logger
	{
		private final String tag;
		private final boolean on;

		Logger(String tag, boolean on)
		{
			this.tag = tag;
			this.on = on;
		}

		public void d(String msg)
		{
			// String.valueOf turns a null message into the text null instead of passing null on.
			if (on)
				android.util.Log.d(tag, String.valueOf(msg));
		}

		public void i(String msg)
		{
			if (on)
				android.util.Log.i(tag, String.valueOf(msg));
		}

		public void w(String msg)
		{
			if (on)
				android.util.Log.w(tag, String.valueOf(msg));
		}

		public void e(String msg)
		{
			if (on)
				android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	/**
	 * Each flag is copied when its logger is built; a later change to a LoggerConfig value does
	 * not reach these loggers.
	 */
	public static final Logger Activity = new Logger("Activity", LoggerConfig.DEBUG_ACTIVITY);
	public static final Logger CLib = new Logger("CLib", LoggerConfig.DEBUG_CLIB);
	public static final Logger CLibService = new Logger("CLibService", LoggerConfig.DEBUG_CLIB);
	public static final Logger AirPlug = new Logger("AirPlug", LoggerConfig.DEBUG_DEVICE);
	public static final Logger Comm = new Logger("Comm", LoggerConfig.DEBUG_COMM);
	public static final Logger File = new Logger("File", LoggerConfig.DEBUG_FILE);
	public static final Logger Http = new Logger("Http", LoggerConfig.DEBUG_HTTP);
	public static final Logger Annotation = new Logger("Annotation", LoggerConfig.DEBUG_ANNOTATION);

	/**
	 * No switch is checked here, so these lines are logged in every build.
	 */
	public static void d(String tag, String msg)
	{
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg)
	{
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg)
	{
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg)
	{
		android.util.Log.e(tag, String.valueOf(msg));
	}
}

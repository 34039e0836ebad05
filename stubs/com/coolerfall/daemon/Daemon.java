package com.coolerfall.daemon;

import android.content.Context;

/**
 * Stand-in for the app-daemon library (a native watchdog process that restarts a service after
 * the app is killed), which no registry serves. Under Robolectric the process is never killed, so
 * there is nothing to watch.
 */
public class Daemon {
	public static void run(Context context, Class<?> daemonServiceClazz, int interval) {
	}

	public static void close(Context context) {
	}
}

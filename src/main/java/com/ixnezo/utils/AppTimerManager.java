package com.ixnezo.utils;

import android.os.SystemClock;

/**
 * Time windows against repeated actions. clickInTime and appearInTime answer whether the last
 * accepted call of their kind was less than ms ago, and start a new window when it was not;
 * inTimeSpace measures from the last refreshInTimeSpace.
 */
public class AppTimerManager
{
	private static final long NEVER = Long.MIN_VALUE / 2;
	private static long lastClick = NEVER;
	private static long lastAppear = NEVER;
	private static long lastRefresh = NEVER;

	public static synchronized boolean clickInTime(int ms)
	{
		long now = SystemClock.elapsedRealtime();
		if (now - lastClick < ms)
			return true;
		lastClick = now;
		return false;
	}

	public static synchronized boolean appearInTime(int ms)
	{
		long now = SystemClock.elapsedRealtime();
		if (now - lastAppear < ms)
			return true;
		lastAppear = now;
		return false;
	}

	public static synchronized void refreshInTimeSpace()
	{
		lastRefresh = SystemClock.elapsedRealtime();
	}

	public static synchronized boolean inTimeSpace(int ms)
	{
		return SystemClock.elapsedRealtime() - lastRefresh < ms;
	}
}

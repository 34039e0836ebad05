package com.ixnezo.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixnezo.common.UserManager;

/**
 * Background service kept running while some device uses smart power-on (which follows where the
 * phone is); started and stopped through the static helpers.
 */
public class CellIdInfoService extends Service
{
	private static Context startedFrom;

	public static void startCellTrackService(Context context)
	{
		startedFrom = context.getApplicationContext();
		startedFrom.startService(new Intent(startedFrom, CellIdInfoService.class));
	}

	public static void stopCellTrackService()
	{
		if (startedFrom != null)
		{
			startedFrom.stopService(new Intent(startedFrom, CellIdInfoService.class));
			startedFrom = null;
		}
	}

	/** Starts the service when a device of the user has smart power-on enabled. */
	public static void startCellIfNecessary(Context context, boolean isPhoneUser)
	{
		if (UserManager.sharedUserManager().hasSmartDev(isPhoneUser))
			startCellTrackService(context);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}

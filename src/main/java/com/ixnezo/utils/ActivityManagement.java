package com.ixnezo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities, in the order they were created (BaseActivity adds and removes
 * itself), and the main page the app returns to.
 */
public class ActivityManagement
{
	public static class ActivityData
	{
		public Activity activity;
		public Bundle extras;

		public ActivityData(Activity activity, Bundle extras)
		{
			this.activity = activity;
			this.extras = extras;
		}
	}

	private static ActivityManagement instance;
	private final List<ActivityData> stack = new ArrayList<ActivityData>();
	private ActivityData mainActivity;

	public static synchronized ActivityManagement getInstance()
	{
		if (instance == null)
			instance = new ActivityManagement();
		return instance;
	}

	public void addActivity(Activity activity, Bundle extras)
	{
		stack.add(new ActivityData(activity, extras));
	}

	public void removeActivity(Activity activity)
	{
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			if (stack.get(i).activity == activity)
				stack.remove(i);
		}
		if (mainActivity != null && mainActivity.activity == activity)
			mainActivity = null;
	}

	public void setMainActivity(ActivityData data)
	{
		mainActivity = data;
	}

	public ActivityData getMainActivity()
	{
		return mainActivity;
	}

	/** The activity added last, or null. */
	public Activity currentActivity()
	{
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	public String getLastActivityName()
	{
		Activity a = currentActivity();
		return a == null ? null : a.getClass().getName();
	}

	/** The newest open activity of that class, or null. */
	public Activity getActivityByClassName(Class<?> cls)
	{
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			Activity a = stack.get(i).activity;
			if (a.getClass() == cls)
				return a;
		}
		return null;
	}

	public void finishActivity(Activity activity)
	{
		if (activity != null)
		{
			removeActivity(activity);
			activity.finish();
		}
	}

	/** Finishes every open activity of that class. */
	public void finishActivity(Class<?> cls)
	{
		for (ActivityData d : new ArrayList<ActivityData>(stack))
		{
			if (d.activity.getClass() == cls)
				finishActivity(d.activity);
		}
	}

	/** Finishes every open activity except the given one. */
	public void finishOtherActivity(Activity keep)
	{
		for (ActivityData d : new ArrayList<ActivityData>(stack))
		{
			if (d.activity != keep)
				finishActivity(d.activity);
		}
	}

	public void finishAllActivity()
	{
		finishOtherActivity(null);
	}

	/**
	 * Closes every page; the background service keeps running for a phone account (its pushes),
	 * otherwise it is stopped too.
	 */
	public void AppExit(Context context, boolean isPhoneUser)
	{
		finishAllActivity();
		if (!isPhoneUser && CLibApplication.getInstance() != null)
			CLibApplication.getInstance().stopClibService();
	}

	public void AppExit(boolean isPhoneUser)
	{
		AppExit(CLibApplication.getAppContext(), isPhoneUser);
	}

	public static boolean isAppOnForeground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo p : processes)
		{
			if (p.processName.equals(context.getPackageName())
					&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return true;
		}
		return false;
	}
}

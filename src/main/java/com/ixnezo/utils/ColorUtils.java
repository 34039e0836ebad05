/*
 * Singleton that resolves a colour resource id and paints it as a view's background.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.view.View;

/**
 * Applies colour resources to views.
 */
public class ColorUtils
{
	private static ColorUtils instance;
	private final Context context;

	private ColorUtils(Context context)
	{
		// Only the application context is kept, so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized ColorUtils getInstance(Context context)
	{
		if (instance == null)
			instance = new ColorUtils(context);
		return instance;
	}

	public void SetBackgroundColor(View view, int colorRid)
	{
		view.setBackgroundColor(context.getResources().getColor(colorRid));
	}
}

/*
 * Static helpers that convert between px, dp and sp using a context's display metrics, measure
 * text width and report status bar and screen sizes. getTextSp divides by a text scale held in a
 * static field, which starts from the system resources' scaledDensity and is replaced by
 * initTextSizeTable, so that call must come first where the app's scale differs.
 */
package com.ixnezo.utils.screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;

/**
 * Screen sizes and unit conversions.
 */
public class ScreenUtil
{
	private static float textScale = Resources.getSystem().getDisplayMetrics().scaledDensity;

	public static int dp2px(Context context, float dp)
	{
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
		// density 2.75 gives 27.5 + 0.5, so 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, float px)
	{
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float sp2px(Context context, float sp)
	{
		// Unlike the other converters this neither rounds nor casts: 14 sp at scaledDensity 3
		// returns 42.0.
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static int px2sp(Context context, float px)
	{
		return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** Takes the text scale of this context for getTextSp. */
	public static void initTextSizeTable(Context context)
	{
		textScale = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/** A text size in px as sp, for TextView.setTextSize(float). */
	public static float getTextSp(int px)
	{
		return px / textScale;
	}

	public static float getTextWidth(String text, int textSizePx)
	{
		Paint paint = new Paint();
		// A new Paint with only the size set, so the width is measured in the default typeface.
		paint.setTextSize(textSizePx);
		return paint.measureText(text);
	}

	public static int getStatusBarHeight(Context context)
	{
		Resources res = context.getResources();
		// The platform dimen is looked up by name; an id of 0 means it was not found and the
		// method returns 0.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int getScreenWidth()
	{
		// System resources need no context; the Activity overloads below read the metrics of that
		// activity's default display instead.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight()
	{
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}

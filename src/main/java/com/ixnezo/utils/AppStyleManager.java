/*
 * Reads the app's main colour resource, derives a lighter tint from it, and applies both to the
 * status bar, text, edit fields and state backgrounds built with ViewUtils. Every styling method
 * rereads the colour from the context, and none keep state.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * The app's colour style: the main colour (R.color.main_color), a light form of it, and the
 * press/select backgrounds built from them.
 */
public class AppStyleManager
{
	private static final int PRESS_GRAY = 0xFFE0E0E0;
	private static final int DISABLED_GRAY = 0xFFBDBDBD;

	public static int getStyleRGBColor(Context context)
	{
		return context.getResources().getColor(R.color.main_color);
	}

	/** The main colour mixed half with white. */
	public static int getStyleRGBLightColor(Context context)
	{
		// Each channel moves halfway to 255 with integer division, and the alpha is dropped: a
		// main colour of (0, 128, 255) gives (127, 191, 255).
		int c = getStyleRGBColor(context);
		return Color.rgb((Color.red(c) + 255) / 2, (Color.green(c) + 255) / 2, (Color.blue(c) + 255) / 2);
	}

	public static void setActivityStyle(Activity activity)
	{
		activity.getWindow().setStatusBarColor(getStyleRGBColor(activity));
	}

	/**
	 * Filled button: disabled is gray, pressed keeps the main frame with the light fill, and
	 * normal is filled with the main colour. No selected form is set, and every TextView gets
	 * white text.
	 */
	public static void setBtnClickSelectorStyle(Context context, View... views)
	{
		int main = getStyleRGBColor(context);
		int radius = MyUtils.dip2px(context, 4);
		for (View v : views)
		{
			v.setBackgroundDrawable(ViewUtils.buildStateListDrawable(
					ViewUtils.buildShapeStrokeDrawable(DISABLED_GRAY, DISABLED_GRAY, 1, radius), null,
					ViewUtils.buildShapeStrokeDrawable(main, getStyleRGBLightColor(context), 1, radius),
					ViewUtils.buildShapeStrokeDrawable(main, main, 1, radius)));
			if (v instanceof TextView)
				((TextView) v).setTextColor(Color.WHITE);
		}
	}

	/** Outlined form: main-colour frame and text on white, filled when pressed. */
	public static void setBtnClickSelectorStyleV2(Context context, TextView... views)
	{
		int main = getStyleRGBColor(context);
		int radius = MyUtils.dip2px(context, 4);
		for (TextView v : views)
		{
			// There is no disabled or selected background; pressed fills with the main colour, and
			// normal is white inside the main frame.
			v.setBackgroundDrawable(ViewUtils.buildStateListDrawable(null, null,
					ViewUtils.buildShapeStrokeDrawable(main, main, 1, radius),
					ViewUtils.buildShapeStrokeDrawable(main, Color.WHITE, 1, radius)));
			// Text turns white only while pressed, against the filled press background, and gray
			// when disabled.
			v.setTextColor(ViewUtils.buildColorStateListDrawable(DISABLED_GRAY, main, Color.WHITE, main));
		}
	}

	/**
	 * Pressed shows PRESS_GRAY and any other state shows white; the disabled and selected entries
	 * are left out because 0 is passed.
	 */
	public static void setClickWhiteSelectorStyle(Context context, View... views)
	{
		for (View v : views)
			v.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, PRESS_GRAY, Color.WHITE));
	}

	public static void setEditTextStyle(Context context, EditText... edits)
	{
		ColorStateList tint = ColorStateList.valueOf(getStyleRGBColor(context));
		for (EditText et : edits)
		{
			et.setBackgroundTintList(tint);
			et.setHighlightColor(getStyleRGBLightColor(context));
		}
	}

	/**
	 * Color.TRANSPARENT is 0, so ViewUtils adds no normal state and the view shows nothing until
	 * pressed.
	 */
	public static void setListItemClickSelectorStyle(Context context, View... views)
	{
		for (View v : views)
			v.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, PRESS_GRAY, Color.TRANSPARENT));
	}

	public static void setMenuItemClickSelectorStyle(Context context, View view)
	{
		view.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, getStyleRGBLightColor(context), Color.TRANSPARENT));
	}

	public static void setTextColorStyle(Context context, TextView... views)
	{
		for (TextView v : views)
			v.setTextColor(getStyleRGBColor(context));
	}
}

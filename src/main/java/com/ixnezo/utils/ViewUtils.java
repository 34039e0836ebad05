/*
 * Both state builders list disabled, selected, pressed and normal in that order, because the first
 * entry whose states match wins. The normal entry has an empty state set that matches everything,
 * so it must stay last. The shape builders take sizes in pixels, and the keyboard helpers go
 * through InputMethodManager.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Builders for state drawables and small soft-keyboard helpers. The state builders take the
 * disabled, selected, pressed and normal forms in that order; a null form (or colour 0 for
 * buildColorBackgroundDrawable) leaves that state out.
 */
public class ViewUtils
{
	public static Drawable buildShapeStrokeDrawable(int strokeColor, int fillColor, int strokeWidth, int radius)
	{
		// A GradientDrawable is a rectangle by default, so the result is a rounded rectangle with
		// its radius in pixels.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setStroke(strokeWidth, strokeColor);
		gd.setCornerRadius(radius);
		return gd;
	}

	public static Drawable buildShapeStrokeCircleDrawable(int strokeColor, int fillColor, float strokeWidth)
	{
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.OVAL);
		gd.setColor(fillColor);
		// The stroke width is rounded to whole pixels: 1.5 becomes 2.
		gd.setStroke(Math.round(strokeWidth), strokeColor);
		return gd;
	}

	public static Drawable buildShapeStrokeCircleDrawable(int strokeColor, int fillColor, int strokeWidth)
	{
		return buildShapeStrokeCircleDrawable(strokeColor, fillColor, (float) strokeWidth);
	}

	public static StateListDrawable buildStateListDrawable(Drawable disabled, Drawable selected, Drawable pressed, Drawable normal)
	{
		StateListDrawable sld = new StateListDrawable();
		// Disabled is added first, so a disabled view that is pressed or selected still shows the
		// disabled form.
		if (disabled != null)
			sld.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		if (selected != null)
			sld.addState(new int[] { android.R.attr.state_selected }, selected);
		if (pressed != null)
			sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
		if (normal != null)
			sld.addState(new int[] {}, normal);
		return sld;
	}

	public static StateListDrawable buildColorBackgroundDrawable(int disabled, int selected, int pressed, int normal)
	{
		// 0 means leave the state out, so Color.TRANSPARENT, which is 0, cannot be set as a colour
		// here. When normal is left out, the other states draw nothing.
		return buildStateListDrawable(disabled == 0 ? null : new ColorDrawable(disabled),
				selected == 0 ? null : new ColorDrawable(selected),
				pressed == 0 ? null : new ColorDrawable(pressed),
				normal == 0 ? null : new ColorDrawable(normal));
	}

	public static ColorStateList buildColorStateListDrawable(int disabled, int selected, int pressed, int normal)
	{
		// Unlike the drawable builders, this always has all four entries, a colour of 0 included.
		int[][] states = new int[][] { { -android.R.attr.state_enabled }, { android.R.attr.state_selected },
				{ android.R.attr.state_pressed }, {} };
		return new ColorStateList(states, new int[] { disabled, selected, pressed, normal });
	}

	public static void tryHideSoftInput(Context context, View view)
	{
		if (view == null)
			return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token ties the request to the window that holds the view.
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Focuses the field and shows the keyboard after delayMs. */
	public static void tryShowSoftInput(final EditText editText, int delayMs)
	{
		// Focus comes first so the delayed show request goes to this field.
		editText.requestFocus();
		editText.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, delayMs);
	}
}

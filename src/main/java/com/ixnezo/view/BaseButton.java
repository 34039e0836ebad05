/*
 * Gives the image a background built from two GradientDrawables of the chosen shape and style, one
 * in the pressed colour and one in the normal colour, combined by
 * ViewUtils.buildStateListDrawable. Each setter stores its value and rebuilds the whole
 * background, so they may be called in any order; the constructor sets none, so the background is
 * built only once a setter runs.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnezo.utils.ViewUtils;

/**
 * An icon on a coloured shape: SHAPE_RECT, SHAPE_ROUND_RECT or SHAPE_OVAL (3); STYLE_FILL (2)
 * fills the shape with the colour, STYLE_STROKE (1) only outlines it. The second colour is used
 * while pressed.
 */
public class BaseButton extends ImageView
{
	public static final int SHAPE_RECT = 1;
	public static final int SHAPE_ROUND_RECT = 2;
	public static final int SHAPE_OVAL = 3;
	public static final int STYLE_STROKE = 1;
	public static final int STYLE_FILL = 2;

	private int color = Color.GRAY;
	private int pressedColor = Color.GRAY;
	private int strokeColor = Color.TRANSPARENT;
	private int strokeWidth;
	private int shape = SHAPE_OVAL;
	private int style = STYLE_FILL;

	public BaseButton(Context context)
	{
		this(context, null);
	}

	public BaseButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	public void setColor(int color)
	{
		// The same colour for both states, so pressing shows no change.
		setColors(color, color);
	}

	public void setColors(int color, int pressedColor)
	{
		this.color = color;
		this.pressedColor = pressedColor;
		updateBackground();
	}

	public void setStrok(int color, int width)
	{
		strokeColor = color;
		strokeWidth = width;
		updateBackground();
	}

	public void setShape(int shape)
	{
		this.shape = shape;
		updateBackground();
	}

	public void setStyle(int style)
	{
		this.style = style;
		updateBackground();
	}

	public void setImageRid(int rid)
	{
		setImageResource(rid);
	}

	private GradientDrawable buildShape(int c)
	{
		GradientDrawable gd = new GradientDrawable();
		// Both rectangle shapes start as RECTANGLE; the rounded one only adds corners of 6 dp.
		gd.setShape(shape == SHAPE_OVAL ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
		if (shape == SHAPE_ROUND_RECT)
			gd.setCornerRadius(getResources().getDisplayMetrics().density * 6);
		if (style == STYLE_FILL)
		{
			gd.setColor(c);
			// Filled: a border is added only after setStrok with a positive width.
			if (strokeWidth > 0)
				gd.setStroke(strokeWidth, strokeColor);
		}
		else
		{
			gd.setColor(Color.TRANSPARENT);
			// Outline: the colour becomes the stroke, at least 2 px wide, with a clear inside; the
			// stroke colour from setStrok is not used in this style.
			gd.setStroke(Math.max(strokeWidth, 2), c);
		}
		return gd;
	}

	private void updateBackground()
	{
		setBackgroundDrawable(ViewUtils.buildStateListDrawable(null, null, buildShape(pressedColor), buildShape(color)));
	}
}

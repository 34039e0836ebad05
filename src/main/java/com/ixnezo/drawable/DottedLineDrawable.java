/*
 * Draws up to four edge lines of its bounds, dashed at a density-scaled pattern or solid, plus a
 * full fill in the pressed colour. Each setter stores its value and calls invalidateSelf; because
 * isStateful is true the view passes its state to onStateChange, which tracks pressed and redraws
 * only on a change.
 */
package com.ixnezo.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A background drawing lines along the chosen sides of its view, dotted or solid, and filling
 * the view with the pressed colour while it is pressed.
 */
public class DottedLineDrawable extends Drawable
{
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint();
	private final float density;
	private boolean dotted = true;
	private boolean left, top, right, bottom;
	private boolean pressEnable;
	private boolean pressed;

	public DottedLineDrawable(Context context)
	{
		density = context.getResources().getDisplayMetrics().density;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		// Runs after density is assigned, since the dash lengths are derived from it.
		setDottedLineEnable(true);
	}

	public void setDottedLineEnable(boolean enable)
	{
		dotted = enable;
		// 3 dp on, 3 dp off: at density 2.0 that is 6 px dashes with 6 px gaps.
		linePaint.setPathEffect(enable ? new DashPathEffect(new float[] { 3 * density, 3 * density }, 0) : null);
		invalidateSelf();
	}

	public void setStatePressed(boolean enable, int color)
	{
		pressEnable = enable;
		fillPaint.setColor(color);
		invalidateSelf();
	}

	public void setDrawDottedLine(boolean left, boolean top, boolean right, boolean bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		invalidateSelf();
	}

	public void setStrokeWidth(int width)
	{
		// The width is in raw pixels and is not scaled by density.
		linePaint.setStrokeWidth(width);
		invalidateSelf();
	}

	public void setLineColor(int color)
	{
		linePaint.setColor(color);
		invalidateSelf();
	}

	public void setTargetViewDrawable(View view)
	{
		view.setBackgroundDrawable(this);
	}

	@Override
	public void draw(Canvas canvas)
	{
		Rect b = getBounds();
		// The fill is painted first so the lines stay on top of it.
		if (pressEnable && pressed)
			canvas.drawRect(b, fillPaint);
		// Each line is inset by half the stroke so it stays inside the bounds: with width 4 the
		// left line is centred at left+2 and covers left to left+4.
		float half = linePaint.getStrokeWidth() / 2;
		if (left)
			canvas.drawLine(b.left + half, b.top, b.left + half, b.bottom, linePaint);
		if (top)
			canvas.drawLine(b.left, b.top + half, b.right, b.top + half, linePaint);
		if (right)
			canvas.drawLine(b.right - half, b.top, b.right - half, b.bottom, linePaint);
		if (bottom)
			canvas.drawLine(b.left, b.bottom - half, b.right, b.bottom - half, linePaint);
	}

	@Override
	public boolean isStateful()
	{
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state)
	{
		boolean now = false;
		for (int s : state)
		{
			if (s == android.R.attr.state_pressed)
				now = true;
		}
		// Returning false when nothing changed avoids a needless redraw.
		if (now == pressed)
			return false;
		pressed = now;
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha)
	{
		// Alpha and the colour filter reach only the line paint; the pressed fill keeps its own
		// colour.
		linePaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		linePaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}

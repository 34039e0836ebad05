/*
 * Draws two filled circles: the border colour over the largest circle that fits, then white inset
 * by a quarter of the radius, which leaves a coloured ring.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch: a white disc inside a ring of the border colour (the colour a rule sets).
 */
public class CircleView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderColor = Color.WHITE;

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		// A quarter of the radius: radius 40 leaves a 10 px band round a white disc of radius 30.
		float ring = radius / 4;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(borderColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, radius - ring, paint);
	}
}

/*
 * Makes its height equal its measured width. When a non-empty text is set, it also draws that text
 * in white, centred both ways, at a fifth of the width.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as high as it is wide, with an optional text drawn in its centre.
 */
public class SquareImageView extends ImageView
{
	private String drawString;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SquareImageView(Context context)
	{
		this(context, null);
	}

	public SquareImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setDrawString(String text)
	{
		drawString = text;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Passing the width spec as the height spec too makes the image measure as if in a square.
		// The measured width then sets both sides, so a 120 px wide view is 120 px high.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		int w = getMeasuredWidth();
		setMeasuredDimension(w, w);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (drawString != null && drawString.length() > 0)
		{
			paint.setTextSize(getWidth() / 5f);
			// ascent is negative, so subtracting half of descent plus ascent moves the baseline
			// down until the glyphs' middle meets the view's middle. For example, ascent -20 and
			// descent 5 on a 100 px view give y = 50 + 7.5 = 57.5.
			float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(drawString, getWidth() / 2f, y, paint);
		}
	}
}

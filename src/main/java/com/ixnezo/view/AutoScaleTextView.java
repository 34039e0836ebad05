/*
 * Refits the text size whenever the width, the text or the minimum changes: starting from the size
 * the view had when constructed, it steps down one pixel at a time while the text, measured as one
 * line, is wider than the space inside the padding.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A TextView whose text shrinks, down to a least size, until one line of it fits its width. */
public class AutoScaleTextView extends TextView {
	private float minTextSize;
	private float preferredTextSize;

	public AutoScaleTextView(Context context) {
		super(context);
		// Captured once here; sizes later set by refitText do not move this starting point.
		preferredTextSize = getTextSize();
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferredTextSize = getTextSize();
	}

	/** The least text size in pixels. */
	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		refitText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refitText(w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(getWidth());
	}

	private void refitText(int width) {
		int avail = width - getPaddingLeft() - getPaddingRight();
		// No width yet, as before layout, or no starting size: the text is left as it is.
		if (avail <= 0 || preferredTextSize == 0) {
			return;
		}
		float size = preferredTextSize;
		getPaint().setTextSize(size);
		String text = getText().toString();
		// Preferred 40, minimum 20, and a text needing 300 px where 240 fit: the size drops 40, 39
		// and so on until it fits or reaches 20.
		while (size > minTextSize && getPaint().measureText(text) > avail) {
			size = Math.max(minTextSize, size - 1);
			getPaint().setTextSize(size);
		}
		// Applied in pixels so the measured size is not scaled again as sp.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}

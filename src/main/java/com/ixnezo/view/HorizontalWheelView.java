/*
 * Keeps the selected value plus a pixel offset for the part of an item the wheel has moved. moveBy
 * turns the offset into whole steps, settle scrolls any remainder to the nearest item, and
 * computeScroll feeds each Scroller frame back through moveBy. Finger drags and scrollChangeValue
 * both go through moveBy, so each step ticks and notifies the change listener the same way.
 * touched records that a finger started the motion, and only then does the settled value reach the
 * finish listener.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.ixnezo.utils.SoundUtls;

/**
 * A horizontal number picker over 0..maxValue, showing setDisplayedValues' texts with the
 * selected one in the middle. Dragging moves the values and settles on the nearest one; each
 * step tells the change listener (and ticks when the sound is on), the value a drag settles on
 * goes to the finish listener. Disabled, it draws in the unable colour and ignores touches.
 */
public class HorizontalWheelView extends View
{
	public interface OnValueChangeListener
	{
		void onValueChange(HorizontalWheelView picker, int oldVal, int newVal);
	}

	public interface OnValueChangeFinishListener
	{
		void onValueChange(HorizontalWheelView picker, int value);
	}

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private int maxValue;
	private int value;
	private boolean wrap;
	private String[] displayedValues;
	private int itemCount = 5;
	private int normalTextColor = Color.BLACK;
	private int unableTextColor = Color.GRAY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * Pixels moved toward the next value (positive) or the previous one (negative). moveBy keeps
	 * it within one item width of 0.
	 */
	private int offset;
	/**
	 * The scroller x already applied, so only each frame's difference goes to moveBy.
	 */
	private int lastScrollerX;
	private float lastX;
	private boolean touched;
	private SoundUtls soundUtils;
	private boolean soundEnable;
	private OnValueChangeListener changeListener;
	private OnValueChangeFinishListener finishListener;

	public HorizontalWheelView(Context context)
	{
		this(context, null);
	}

	public HorizontalWheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scroller = new Scroller(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
		// Only lowers the value if it now exceeds the max; no listener is called.
		if (value > maxValue)
			value = maxValue;
		invalidate();
	}

	public void setValue(int value)
	{
		// Clamps, drops any partial drag and calls no listener.
		this.value = Math.max(0, Math.min(maxValue, value));
		offset = 0;
		invalidate();
	}

	public int getValue()
	{
		return value;
	}

	public void setWrapSelectorWheel(boolean wrap)
	{
		this.wrap = wrap;
	}

	public void setDisplayedValues(String[] values)
	{
		displayedValues = values;
		invalidate();
	}

	public void setWheelItemCount(int count)
	{
		itemCount = count;
		invalidate();
	}

	public void setNormalTextColor(int color)
	{
		normalTextColor = color;
		invalidate();
	}

	public void setUnableTextColor(int color)
	{
		unableTextColor = color;
		invalidate();
	}

	public void setDefaultSoundEnable(boolean enable)
	{
		soundEnable = enable;
		// The sound pool is created on the first enable only. Disabling keeps it, and
		// releaseSoundUtils frees it.
		if (enable && soundUtils == null)
		{
			soundUtils = new SoundUtls();
			soundUtils.initDefaultSoundPool(getContext());
			soundUtils.setSoundAndViabrate(true, false);
		}
	}

	public void releaseSoundUtils()
	{
		if (soundUtils != null)
		{
			soundUtils.release();
			soundUtils = null;
		}
	}

	public void setOnValueChangedListener(OnValueChangeListener listener)
	{
		changeListener = listener;
	}

	public void setOnValueChangeFinishListener(OnValueChangeFinishListener listener)
	{
		finishListener = listener;
	}

	public int getScrollState()
	{
		return scrollState;
	}

	/** Turns the wheel to the value, step by step. */
	public void scrollChangeValue(int target)
	{
		target = Math.max(0, Math.min(maxValue, target));
		if (target == value && offset == 0)
			return;
		scroller.forceFinished(true);
		lastScrollerX = 0;
		// The distance is the whole items between the values minus the current offset. For
		// example, from 2 to 5 with 60 px items and an offset of 10 gives 3 * 60 - 10 = 170 px
		// over 300 ms.
		scroller.startScroll(0, 0, (target - value) * itemWidth() - offset, 0, 300);
		scrollState = SCROLL_STATE_SETTLING;
		invalidate();
	}

	private int itemWidth()
	{
		// For example, 300 px with 5 items gives 60 px items. Both divisor and result are at least
		// 1.
		return Math.max(1, getWidth() / Math.max(1, itemCount));
	}

	private void moveBy(int dx)
	{
		offset += dx;
		int w = itemWidth();
		// Loops so one large move can step several values. For example, an offset of 130 with w =
		// 60 makes two steps and leaves 10.
		while (Math.abs(offset) >= w)
		{
			int step = offset > 0 ? 1 : -1;
			int next = value + step;
			// Past an end without wrap, the offset is dropped and the wheel stops there. With
			// wrap, it jumps to the other end.
			if (next < 0 || next > maxValue)
			{
				if (!wrap)
				{
					offset = 0;
					break;
				}
				next = next < 0 ? maxValue : 0;
			}
			offset -= step * w;
			int old = value;
			value = next;
			if (soundEnable && soundUtils != null)
				soundUtils.playSound(SoundUtls.NORMAL_PRESS);
			if (changeListener != null)
				changeListener.onValueChange(this, old, value);
		}
		invalidate();
	}

	private void settle()
	{
		int w = itemWidth();
		// Beyond half an item, the target is a full item (±w), which moveBy then turns into one
		// step; otherwise the target is back to 0. For example, w = 60 and offset = 35 gives
		// target 60, a 25 px scroll.
		int target = Math.abs(offset) > w / 2 ? (offset > 0 ? w : -w) : 0;
		if (target - offset != 0)
		{
			lastScrollerX = 0;
			scroller.startScroll(0, 0, target - offset, 0, 150);
			scrollState = SCROLL_STATE_SETTLING;
			invalidate();
		}
		else
		{
			// Reached once the scroll leaves no remainder, either directly or through the settle
			// call when the scroller finishes.
			offset = 0;
			scrollState = SCROLL_STATE_IDLE;
			// Only a motion begun by a touch reports; scrollChangeValue alone never sets touched.
			if (touched && finishListener != null)
				finishListener.onValueChange(this, value);
			touched = false;
		}
	}

	@Override
	public void computeScroll()
	{
		if (!scroller.isFinished() && scroller.computeScrollOffset())
		{
			int x = scroller.getCurrX();
			moveBy(x - lastScrollerX);
			lastScrollerX = x;
			// When the scroller finishes, settle runs again; it finds nothing left and goes idle.
			if (scroller.isFinished())
				settle();
			else
				invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
			return false;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Stops any running scroll so the finger takes over from the current offset.
			scroller.forceFinished(true);
			lastX = event.getX();
			touched = true;
			scrollState = SCROLL_STATE_TOUCH_SCROLL;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive dx, which moves toward higher values.
			moveBy((int) (lastX - event.getX()));
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int w = itemWidth();
		float cy = getHeight() / 2f;
		// Draws one extra item on each side so items slide in at the edges. For example, itemCount
		// 5 gives i from -3 to 3.
		int half = itemCount / 2 + 1;
		for (int i = -half; i <= half; i++)
		{
			int idx = value + i;
			if (wrap && maxValue >= 0)
				idx = ((idx % (maxValue + 1)) + maxValue + 1) % (maxValue + 1);
			if (idx < 0 || idx > maxValue)
				continue;
			// Shows the number itself when there is no text for this index.
			String text = displayedValues != null && idx < displayedValues.length ? displayedValues[idx] : String.valueOf(idx);
			float x = getWidth() / 2f + i * w - offset;
			// Shrinks with distance from the centre, down to 0.5, and also sets the alpha. At the
			// centre it is 1, and a quarter of the width away it is 0.75.
			float scale = Math.max(0.5f, 1f - Math.abs(x - getWidth() / 2f) / getWidth());
			paint.setTextSize(getHeight() * 0.4f * scale);
			paint.setColor(isEnabled() ? normalTextColor : unableTextColor);
			paint.setAlpha((int) (255 * scale));
			// Shifting by half of (descent + ascent) centres the text vertically on cy.
			canvas.drawText(text, x, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}

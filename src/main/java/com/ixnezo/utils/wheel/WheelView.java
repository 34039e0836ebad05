/*
 * Draws a vertical picker that keeps currentItem centred and tracks a sub-row pixel offset,
 * scrollOffset, which drags, flings and programmatic scrolls all feed through doScroll. doScroll
 * folds each whole row of offset into currentItem, clamped at the ends unless cyclic, and
 * changeItem notifies the change listeners and an optional Handler. A Scroller drives flings,
 * animated moves and the final snap: computeScroll replays its positions as deltas from
 * lastScrollerY, and when it stops justify snaps to the nearest row and finishScrolling fires the
 * scroll listeners. Timer wheels add a trailing "none" item through getItemsCount and getItemText.
 */
package com.ixnezo.utils.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. The selected item sits in the centre row, drawn in the value colour
 * with the label after it; dragging or flinging moves the items and the wheel settles on the
 * nearest one. A row is the text size plus the item height (the gap) high.
 * SetTimerWheel(0) or (1) makes an hour or minute wheel of a timer: it gets one more item, "none",
 * after the adapter's items (index 24 or 60).
 */
public class WheelView extends View
{
	public static final int TIMER_WHEEL_NONE = -1;
	public static final int TIMER_WHEEL_HOUR = 0;
	public static final int TIMER_WHEEL_MIN = 1;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private int visibleItems = 5;
	private String label;
	private String measureChar = "0";
	private int timerWheel = TIMER_WHEEL_NONE;
	private boolean needAdjust;

	private int textSize;
	private int itemHeight;
	private int valueColor = Color.BLACK;
	private int itemsColor = 0xFF888888;
	private int labelColor = Color.BLACK;
	private int wheelBgColor = Color.TRANSPARENT;
	private int centerRectBgColor = Color.TRANSPARENT;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastY;
	/**
	 * Pixels the content has moved past the centred item; doScroll keeps it between minus and plus
	 * one row, and when not cyclic no more than half a row past the first or last item.
	 */
	private int scrollOffset;
	/**
	 * Last Scroller y seen; computeScroll passes only the difference to doScroll, so every
	 * startScroll or fling, which start from y 0, must reset it to 0 first.
	 */
	private int lastScrollerY;
	/**
	 * Guards the started and finished callbacks so each fires once per movement, however many drag
	 * steps or snaps it contains.
	 */
	private boolean scrolling;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Handler listenerHandler;
	private int listenerWhat;

	public WheelView(Context context)
	{
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scroller = new Scroller(context);
		// Default text of 18 sp in pixels; the gap starts equal to it, so a default row is twice
		// the text size.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		itemHeight = textSize;
		// With CENTER alignment the x passed to drawText is the middle of each item; onDraw
		// switches to LEFT for the label and back.
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter)
	{
		this.adapter = adapter;
		// Brings an item set before the adapter back into range: cyclic wraps it (-1 of 24 becomes
		// 23), otherwise it is clamped to the first or last item.
		if (getItemsCount() > 0 && (currentItem < 0 || currentItem >= getItemsCount()))
			currentItem = cyclic ? ((currentItem % getItemsCount()) + getItemsCount()) % getItemsCount() : Math.max(0, Math.min(currentItem, getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter()
	{
		return adapter;
	}

	public void SetTimerWheel(int type)
	{
		// This only repaints; the item count grows or shrinks by one but currentItem is not
		// re-checked.
		timerWheel = type;
		invalidate();
	}

	public void setCyclic(boolean cyclic)
	{
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count)
	{
		visibleItems = count;
		requestLayout();
	}

	public void setLabel(String label)
	{
		this.label = label;
		invalidate();
	}

	public void setMeasureChar(String c)
	{
		measureChar = c;
		requestLayout();
	}

	/** When set, item texts wider than the wheel are drawn smaller to fit. */
	public void isNeedAdjust(boolean adjust)
	{
		needAdjust = adjust;
	}

	public void setTextSize(int px)
	{
		textSize = px;
		requestLayout();
		invalidate();
	}

	public void setItemHeight(int px)
	{
		itemHeight = px;
		requestLayout();
		invalidate();
	}

	/** Height of one row. */
	public int getItemHeight()
	{
		return textSize + itemHeight;
	}

	public void setValueColor(int color)
	{
		valueColor = color;
		invalidate();
	}

	public void setItemsColor(int color)
	{
		itemsColor = color;
		invalidate();
	}

	public void setLabelColr(int color)
	{
		labelColor = color;
		invalidate();
	}

	public void setWheelBgColor(int color)
	{
		wheelBgColor = color;
		invalidate();
	}

	public void setCenterRectBgColor(int color)
	{
		centerRectBgColor = color;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener)
	{
		scrollingListeners.add(listener);
	}

	/** Each change of the current item also sends a message what with arg1 = the new item. */
	public void regsterListener(Handler handler, int what)
	{
		listenerHandler = handler;
		listenerWhat = what;
	}

	public void unRegsterListener()
	{
		listenerHandler = null;
	}

	public int getCurrentItems()
	{
		return currentItem;
	}

	public void setCurrentItem(int index)
	{
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated)
	{
		int count = getItemsCount();
		if (count == 0)
		{
			currentItem = index;
			return;
		}
		// Out of range: ignored when not cyclic, otherwise wrapped, so -1 of 60 becomes 59.
		if (index < 0 || index >= count)
		{
			if (!cyclic)
				return;
			index = ((index % count) + count) % count;
		}
		// Animated moves scroll by the plain index difference, so a cyclic wheel going from 59 to
		// 0 runs back through 59 rows; doScroll calls changeItem as rows pass.
		if (animated && index != currentItem)
		{
			scroll(index - currentItem, 300);
			return;
		}
		// Immediate: any partial offset is dropped so the new item sits exactly centred.
		scrollOffset = 0;
		changeItem(index);
		invalidate();
	}

	/** Turns the wheel by itemsToScroll rows within time ms. */
	public void scroll(int itemsToScroll, int time)
	{
		// Stopping a running animation first keeps its leftover deltas out of doScroll.
		scroller.forceFinished(true);
		lastScrollerY = 0;
		// The distance subtracts the current offset so the motion ends on a row boundary: 2 rows
		// of 60 px with 15 px already scrolled moves 105 px.
		scroller.startScroll(0, 0, 0, itemsToScroll * getItemHeight() - scrollOffset, time);
		startScrolling();
		invalidate();
	}

	private int getItemsCount()
	{
		if (adapter == null)
			return 0;
		int count = adapter.getItemsCount();
		// Timer wheels get one slot after the adapter's items, which getItemText fills with the
		// "none" text.
		return timerWheel == TIMER_WHEEL_HOUR || timerWheel == TIMER_WHEEL_MIN ? count + 1 : count;
	}

	private String getItemText(int index)
	{
		int count = getItemsCount();
		if (count == 0)
			return null;
		// In cyclic mode any index wraps, so the row above item 0 shows the last item.
		if (cyclic)
			index = ((index % count) + count) % count;
		if (index < 0 || index >= count)
			return null;
		// Reachable only on timer wheels, where the count is one more than the adapter's;
		// otherwise the range check above has already returned null.
		if (index == adapter.getItemsCount())
			return getContext().getString(R.string.plug_timer_none);
		return adapter.getItem(index);
	}

	private void changeItem(int index)
	{
		int old = currentItem;
		// currentItem is updated before the equality check, so listeners only hear real changes
		// and getCurrentItems already gives the new value inside them.
		currentItem = index;
		if (old == index)
			return;
		for (OnWheelChangedListener l : changingListeners)
			l.onChanged(this, old, index);
		if (listenerHandler != null)
			listenerHandler.obtainMessage(listenerWhat, index, 0).sendToTarget();
	}

	private void startScrolling()
	{
		if (!scrolling)
		{
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners)
				l.onScrollingStarted(this);
		}
	}

	private void finishScrolling()
	{
		if (scrolling)
		{
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners)
				l.onScrollingFinished(this);
		}
	}

	/** Moves the content by dy px (positive = towards later items). */
	private void doScroll(int dy)
	{
		scrollOffset += dy;
		int h = getItemHeight();
		int count = getItemsCount();
		// Integer division truncates toward zero, so only whole rows move the item: with a 60 px
		// row and offset 130, steps is 2 and 10 px remain.
		int steps = scrollOffset / h;
		int pos = currentItem + steps;
		if (cyclic && count > 0)
		{
			// Cyclic wraps the position: item 58 of 60 moved by 3 rows becomes 1.
			pos = ((pos % count) + count) % count;
		}
		else if (pos < 0)
		{
			// Before the first item: only the rows back to 0 count, and the offset may overshoot
			// by at most half a row, so the wheel stretches a little and then snaps back.
			steps = -currentItem;
			pos = 0;
			scrollOffset = Math.max(scrollOffset, steps * h - h / 2);
		}
		else if (pos >= count)
		{
			// Past the last item, the same clamp mirrored; max keeps the position at 0 when there
			// are no items.
			steps = count - 1 - currentItem;
			pos = Math.max(0, count - 1);
			scrollOffset = Math.min(scrollOffset, steps * h + h / 2);
		}
		scrollOffset -= steps * h;
		// One notification per call with the old and new item, even when a fast move passed
		// several rows at once.
		if (pos != currentItem)
			changeItem(pos);
		invalidate();
	}

	/**
	 * Snaps to the nearest row: an offset over half a row (40 of 60) finishes into the next row, a
	 * smaller one returns to 0, and at a non-cyclic end it always returns to 0.
	 */
	private void justify()
	{
		int h = getItemHeight();
		int target = 0;
		if (Math.abs(scrollOffset) > h / 2)
			target = scrollOffset > 0 ? h : -h;
		if (!cyclic && (currentItem + target / h < 0 || currentItem + target / h >= getItemsCount()))
			target = 0;
		// The remaining distance animates over 200 ms; when it ends computeScroll calls justify
		// again, which then finds the offset at 0 and reaches finishScrolling.
		if (target - scrollOffset != 0)
		{
			lastScrollerY = 0;
			scroller.startScroll(0, 0, 0, target - scrollOffset, 200);
			invalidate();
		}
		else
		{
			scrollOffset = 0;
			finishScrolling();
		}
	}

	@Override
	public void computeScroll()
	{
		// Called by the framework while drawing; replays Scroller positions as deltas and, once
		// the animation ends, hands over to justify to settle on a row.
		if (!scroller.isFinished() && scroller.computeScrollOffset())
		{
			int y = scroller.getCurrY();
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
			if (scroller.isFinished())
				justify();
			else
				invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Disabled or empty wheels consume touches without moving.
		if (!isEnabled() || adapter == null)
			return true;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			// Stops enclosing lists or scroll views from taking over the vertical drag.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			startScrolling();
			// A finger moving up gives a positive delta, which advances to later items.
			doScroll((int) (lastY - event.getY()));
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in px per second; above 600 the wheel flings, slower releases only snap.
			velocityTracker.computeCurrentVelocity(1000);
			int vy = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(vy) > 600)
			{
				startScrolling();
				lastScrollerY = 0;
				// Velocity is negated to match doScroll's direction and the fling is limited to
				// 1000 rows each way; it still runs through doScroll, which clamps at the ends
				// when not cyclic.
				scroller.fling(0, 0, 0, -vy, 0, 0, -getItemHeight() * 1000, getItemHeight() * 1000);
				invalidate();
			}
			else
			{
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		paint.setTextSize(textSize);
		// Width is estimated from measureChar repeated to the adapter's longest item length, or
		// two characters with no adapter: "0" with items 0 to 59 measures "00".
		int len = adapter == null ? 2 : Math.max(1, adapter.getMaximumLength());
		StringBuilder sample = new StringBuilder();
		for (int i = 0; i < len; i++)
			sample.append(measureChar);
		float w = paint.measureText(sample.toString());
		if (label != null)
			w += paint.measureText(label) + textSize / 2;
		int width = resolveSize((int) w + getPaddingLeft() + getPaddingRight() + textSize, widthMeasureSpec);
		// Height fits visibleItems rows: with 48 px text and a 48 px gap, 5 rows ask for 480 px
		// plus padding.
		int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Drawn in view coordinates whatever the view's own scroll.
		canvas.translate(getScrollX(), getScrollY());
		int w = getWidth();
		int h = getHeight();
		int rowH = getItemHeight();
		if (wheelBgColor != Color.TRANSPARENT)
			canvas.drawColor(wheelBgColor);
		float centerY = h / 2f;
		if (centerRectBgColor != Color.TRANSPARENT)
		{
			paint.setColor(centerRectBgColor);
			// The centre band is one row high and marks where the selected item lands.
			canvas.drawRect(0, centerY - rowH / 2f, w, centerY + rowH / 2f, paint);
		}
		if (adapter == null)
			return;
		// One extra row above and below the visible count so items sliding in at the edges are
		// drawn: 5 visible rows draws offsets -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++)
		{
			String text = getItemText(currentItem + i);
			// Null past the ends of a non-cyclic wheel leaves those rows empty.
			if (text == null)
				continue;
			paint.setTextSize(textSize);
			if (needAdjust)
			{
				float tw = paint.measureText(text);
				// Scales the size to fit 90% of the width: a 200 px text at size 40 in a 150 px
				// wheel drops to 40 × 135 / 200 = 27.
				if (tw > w * 0.9f)
					paint.setTextSize(textSize * w * 0.9f / tw);
			}
			// Only the row at the centre index gets valueColor, even while it is partly scrolled
			// away.
			paint.setColor(i == 0 ? valueColor : itemsColor);
			// Subtracting the mean of descent and ascent centres the glyphs vertically on the row;
			// scrollOffset moves every row up as the content moves toward later items.
			float y = centerY + i * rowH - scrollOffset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, w / 2f, y, paint);
		}
		if (label != null && label.length() > 0)
		{
			paint.setTextSize(textSize * 0.8f);
			paint.setColor(labelColor);
			paint.setTextAlign(Paint.Align.LEFT);
			String cur = getItemText(currentItem);
			// The label starts at the centre plus 70% of the current item's width, measured at the
			// smaller label size, plus a quarter of the text size, so it sits just after the
			// value.
			float x = w / 2f + (cur == null ? 0 : paint.measureText(cur) * 0.7f) + textSize / 4f;
			canvas.drawText(label, x, centerY - (paint.descent() + paint.ascent()) / 2, paint);
			// CENTER is restored because the item loop relies on it on the next frame.
			paint.setTextAlign(Paint.Align.CENTER);
		}
	}
}

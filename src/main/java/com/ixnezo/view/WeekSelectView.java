/*
 * Builds seven day buttons, Monday first, each tagged with its bit in the mask, and keeps the mask
 * in week. A tap flips that day's bit, redraws every button and reports the new mask to the
 * listener. setWeek and setStrokeColor also redraw but do not notify. A button is marked selected
 * exactly when its bit is set, and refresh rebuilds its background and text colours from the style
 * colour and the stroke colour.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.ViewUtils;

/**
 * Seven day buttons, Monday to Sunday, over a week mask: Sunday is bit 0, Monday bit 1 ... Saturday
 * bit 6. A tap toggles the day and tells the listener the new mask.
 */
public class WeekSelectView extends LinearLayout implements View.OnClickListener
{
	public interface WeekSetChangeListener
	{
		void weekChangeLister(WeekSelectView view, int week);
	}

	private static final int[] DAY_TEXTS = { R.string.timer_week_mon, R.string.timer_week_tues, R.string.timer_week_wed,
			R.string.timer_week_thur, R.string.timer_week_fri, R.string.timer_week_sat, R.string.timer_week_sun };
	/**
	 * Bit index for each entry of DAY_TEXTS: Monday through Saturday take bits 1 to 6, and Sunday
	 * comes last with bit 0. So Sunday plus Monday is mask 0b11 = 3.
	 */
	private static final int[] DAY_BITS = { 1, 2, 3, 4, 5, 6, 0 };

	private final TextView[] days = new TextView[7];
	private int week;
	private int mainColor;
	/**
	 * Stroke colour for the day circles, replaced by setStrokeColor.
	 */
	private int strokeColor = 0x26000000;
	private WeekSetChangeListener listener;

	public WeekSelectView(Context context)
	{
		this(context, null);
	}

	public WeekSelectView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mainColor = AppStyleManager.getStyleRGBColor(context);
		// 36 scaled by the display density; each button is this high and shares the width equally
		// through weight 1.
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < 7; i++)
		{
			TextView tv = new TextView(context);
			tv.setText(DAY_TEXTS[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTag(DAY_BITS[i]);
			tv.setOnClickListener(this);
			LayoutParams lp = new LayoutParams(0, size, 1);
			lp.setMargins(2, 2, 2, 2);
			addView(tv, lp);
			days[i] = tv;
		}
		refresh();
	}

	public void setWeek(int week)
	{
		// Only the seven day bits are kept: 0xFF becomes 0x7F (127).
		this.week = week & 0x7F;
		refresh();
	}

	public int getWeek()
	{
		return week;
	}

	public void setStrokeColor(int color)
	{
		strokeColor = color;
		refresh();
	}

	public void setWeekChangeListener(WeekSetChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View v)
	{
		// The tag holds the day's bit. Tapping Wednesday (bit 3) on mask 0 gives 8, and tapping it
		// again gives 0.
		week ^= 1 << (Integer) v.getTag();
		refresh();
		if (listener != null)
			listener.weekChangeLister(this, week);
	}

	private void refresh()
	{
		for (TextView tv : days)
		{
			tv.setBackgroundDrawable(ViewUtils.buildStateListDrawable(null,
					ViewUtils.buildShapeStrokeCircleDrawable(mainColor, mainColor, 1),
					ViewUtils.buildShapeStrokeCircleDrawable(strokeColor, mainColor, 1),
					ViewUtils.buildShapeStrokeCircleDrawable(strokeColor, Color.TRANSPARENT, 1)));
			tv.setTextColor(ViewUtils.buildColorStateListDrawable(Color.GRAY, Color.WHITE, Color.WHITE, mainColor));
			// The selected state picks which of the built drawables and text colours each button
			// shows.
			tv.setSelected((week & (1 << (Integer) tv.getTag())) != 0);
		}
	}
}

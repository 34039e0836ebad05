package com.galmevo.teapot.qianpa;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomGridView;

/** What the user does on the kitchen and lamp screens beyond Host: grids, scrolled lists, the choose wheel, touches. */
public class KitchenHost {
	/** Taps the cell of the screen's grid that shows name, paging through the grid. */
	public static void grid(Activity activity, String name) {
		CustomGridView grid = (CustomGridView) activity.findViewById(R.id.customGridView);
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			grid.setCurrentItem(p, false);
			Host.idle();
			if (Host.clickText(grid, name)) {
				Host.idle();
				return;
			}
		}
		throw new AssertionError("no grid cell shows " + name);
	}

	/** Scrolls the list down to the row that shows text and taps it. */
	public static void row(Activity activity, int listId, String text) {
		row((ListView) activity.findViewById(listId), text);
	}

	public static void row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			Host.idle();
			if (Host.clickText(list, text)) {
				Host.idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Turns the single wheel of the choose dialog on activity to index and taps its OK. */
	public static void wheel(Activity activity, int index) {
		((WheelView) activity.findViewById(R.id.desp)).setCurrentItem(index);
		activity.findViewById(R.id.custom_dialog_positive).performClick();
		Host.idle();
	}

	/** Taps a view that reacts on touch (lifting the finger), as the teapot's buttons do. */
	public static void lift(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Host.idle();
	}

	/** Puts a finger down on the view at x, y (its own coordinates) and lifts it. */
	public static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The device reports new data, as it does when its state changes by itself. */
	public static void report(Activity activity) {
		CLib.sendEvent(4, activity.getIntent().getIntExtra("handle", 0), 0);
		Host.idle();
	}
}

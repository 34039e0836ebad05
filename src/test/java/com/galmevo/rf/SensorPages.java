package com.galmevo.rf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.HorizontalWheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the sensor part's tests share: device pages, tabs, dialogs, taps on drawn views, the simulated sub-device. */
public class SensorPages {
	private static boolean loggedIn;

	/** Opens the device list's row showing name; the account logs in once per JVM, later the app starts again. */
	public static Activity open(String name) {
		Activity home;
		if (!loggedIn) {
			loggedIn = true;
			home = Host.home();
		} else {
			Host.startService();
			home = Host.follow(Host.launch(SplashActivity.class, null));
		}
		return Host.openDevice(home, name);
	}

	/** The page a tab host shows now. */
	public static Activity current(Activity tabs) {
		return ((BaseTabActivity) tabs).getCurrentActivity();
	}

	/** Taps the tab at index, as the user does, and returns its page. */
	public static Activity tab(Activity tabs, int index) {
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		Host.idle();
		return current(tabs);
	}

	/** The simulated sub-device a page shows (its "handle" extra). */
	public static Slave slave(Activity page) {
		return (Slave) CLib.ObjLookupByHandle(page.getIntent().getIntExtra("handle", 0));
	}

	public static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static String toast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		return text == null ? null : text.toString();
	}

	/** Turns the wheels of the wheel dialog shown last to these indexes and taps its OK. */
	public static void wheel(int... indexes) {
		Host.idle();
		int[] ids = { R.id.dialog_wheel1, R.id.dialog_wheel2, R.id.dialog_wheel3 };
		for (int i = 0; i < indexes.length; i++) {
			((WheelView) ShadowDialog.getLatestDialog().findViewById(ids[i])).setCurrentItem(indexes[i]);
		}
		dialog(str(R.string.common_ok));
	}

	/** Taps what shows text in the dialog shown last. */
	public static void dialog(String text) {
		Host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!Host.clickText(dialog.getWindow().getDecorView(), text)) {
			throw new AssertionError("no " + text + " in " + texts(dialog.getWindow().getDecorView()));
		}
		Host.idle();
	}

	/** Taps the item of the page's more menu that shows this title. */
	public static void menu(Activity page, String title) {
		ListView list = (ListView) page.findViewById(R.id.ListView_main_page_more_menu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(title)) {
				if (!Host.clickText(row, title)) {
					list.performItemClick(row, i, i);
				}
				Host.idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** The row of a list that shows text (as its adapter builds it, listeners set). */
	public static View row(AbsListView list, String text) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Drags a horizontal wheel by items steps to the right and lets go. */
	public static void swipe(HorizontalWheelView wheel, int items) {
		int step = wheel.getWidth() / 5;
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= items; i++) {
			wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + i * step, y, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + items * step, y, 0));
		Host.idleFor(1000);
	}

	/** The texts of a history list's rows (group rows too), whether scrolled into view or not. */
	public static String rows(ExpandableListView list) {
		StringBuilder sb = new StringBuilder();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			sb.append(texts(adapter.getGroupView(g, true, null, list)));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				sb.append(texts(adapter.getChildView(g, c, false, null, list)));
			}
		}
		return sb.toString();
	}

	/** The texts of a view's text views, a line each. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Lets this much time pass a second at a time, as the app's chains of delayed steps need. */
	public static void pass(long millis) {
		for (long t = 0; t < millis; t += 1000) {
			Host.idleFor(1000);
		}
	}

	/** Taps the middle of a drawn switch, then draws it until its animation has run. */
	public static void tap(View view) {
		float x = view.getMeasuredWidth() / 2f, y = view.getMeasuredHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			view.draw(canvas);
		}
		Host.idleFor(1000);
	}
}

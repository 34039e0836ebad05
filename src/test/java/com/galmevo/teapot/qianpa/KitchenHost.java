package com.galmevo.teapot.qianpa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomGridView;
import com.ixnezo.view.CustomSlidDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** What the user does on the kitchen and lamp screens: tabs, grids, lists, dialogs, wheels. */
public class KitchenHost {
	private static boolean loggedIn;

	/**
	 * The home page: Host.home() logs in once per JVM; later test methods of the class start the
	 * app already logged in, as the splash page then goes straight on.
	 */
	public static Activity home() {
		if (!loggedIn) {
			loggedIn = true;
			return Host.home();
		}
		Host.startService();
		Config.getInstance(RuntimeEnvironment.getApplication()).setShowGuide(false);
		return Host.follow(Host.launch(SplashActivity.class, null));
	}

	/** Opens the device's control page from the device list. */
	public static Activity open(String name) {
		return Host.openDevice(home(), name);
	}

	/** Taps the tab at index and returns its page. */
	public static Activity tab(Activity page, int index) {
		((TabHost) page.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		Host.idle();
		return ((BaseTabActivity) page).getCurrentActivity();
	}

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

	/** Taps what shows text in the dialog shown last. */
	public static void dialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!Host.clickText(dialog.getWindow().getDecorView(), text)) {
			throw new AssertionError("the dialog shows no " + text);
		}
		Host.idle();
	}

	/** The texts the dialog shown last shows. */
	public static String dialogTexts() {
		StringBuilder sb = new StringBuilder();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		} else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** Types into the edit dialog shown last and taps its OK. */
	public static void editDialog(String text) {
		CustomSlidDialog dialog = (CustomSlidDialog) ShadowDialog.getLatestDialog();
		dialog.getEditView().setText(text);
		dialog.findViewById(R.id.custom_dialog_btn_ok).performClick();
		Host.idle();
	}

	/** Turns the single wheel of the choose dialog on activity to index and taps its OK. */
	public static void wheel(Activity activity, int index) {
		((WheelView) activity.findViewById(R.id.desp)).setCurrentItem(index);
		activity.findViewById(R.id.custom_dialog_positive).performClick();
		Host.idle();
	}

	/** Taps a view that reacts on touch (lifting the finger), as the teapot's buttons do. */
	public static void touch(View v) {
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

	/** Taps a view of the title bar showing text (e.g. the save button). */
	public static void title(Activity activity, String text) {
		if (!Host.clickText(activity.getWindow().getDecorView(), text)) {
			throw new AssertionError("no title button " + text);
		}
		Host.idle();
	}

	/** The simulated device the screen controls. */
	public static DevInfo dev(Activity activity) {
		return CLib.DevLookup(activity.getIntent().getIntExtra("handle", 0));
	}

	/** The device reports new data, as it does when its state changes by itself. */
	public static void report(Activity activity) {
		CLib.sendEvent(4, activity.getIntent().getIntExtra("handle", 0), 0);
		Host.idle();
	}

	/** The user is back on this page after the one above it closed: it pauses and resumes (and with it its tabs). */
	public static void back(Activity under) {
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(under);
		in.callActivityOnResume(under);
		Host.idle();
	}

	/** The user presses the phone's back key on this page, which sits on the home page's task. */
	public static void pressBack(Activity page) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(page, LinkageTabActivity.class);
		task.topActivity = page.getComponentName();
		shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		page.onBackPressed();
		Host.idle();
	}

	/** Hands the result the activity set back to the one that started it for a result. */
	public static void result(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Host.idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}

package com.galmevo.thermost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Instrumentation;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.testing.Host;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.HorizontalWheelView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the thermostat part's tests do beyond Host: the home page once per JVM, grid cells, wheels, menus, going back. */
public class ThermostHost {
	private static boolean loggedIn;

	/** Opens the control page of the device list's row showing this name, temperatures in Celsius. */
	public static Activity open(String name) {
		return Host.openDevice(home(), name);
	}

	/** Host.home() the first time (an account logs in once per JVM), later the app started again. */
	public static Activity home() {
		Config.getInstance(RuntimeEnvironment.getApplication()).setTempUnit(Config.TEMP_UINT_CENTI);
		if (!loggedIn) {
			loggedIn = true;
			return Host.home();
		}
		Host.startService();
		return Host.follow(Host.launch(SplashActivity.class, null));
	}

	/**
	 * The user is back on the caller after the page on top finished: as Android does, the caller
	 * gets the page's result and resumes (and takes the library's events again).
	 */
	public static void back(Activity caller, Activity finished) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(caller);
		if (shadowOf(finished).getResultIntent() != null || shadowOf(finished).getResultCode() != Activity.RESULT_CANCELED) {
			shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		}
		instrumentation.callActivityOnResume(caller);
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

	/** Taps the cell of this index of a dial page's grid (under the wheel row). */
	public static void tap(Activity page, int index) {
		GridView grid = find(page, GridView.class);
		grid.getAdapter().getView(index + grid.getNumColumns(), null, grid).performClick();
		Host.idleFor(400);
	}

	/** Drags the wheel by this many items to the right (to lower values), as a finger does. */
	public static void swipe(HorizontalWheelView wheel, int items) {
		int step = wheel.getWidth() / 5;
		float y = wheel.getHeight() / 2f;
		float x = wheel.getWidth() / 2f;
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= items; i++) {
			wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + i * step, y, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + items * step, y, 0));
		Host.idleFor(1000);
	}

	/** Drags a vertical wheel by this many rows (up, to later items, when positive), slowly, as a finger does. */
	public static void scroll(WheelView wheel, int rows) {
		int step = rows < 0 ? -wheel.getItemHeight() : wheel.getItemHeight();
		float x = wheel.getWidth() / 2f;
		float y = 1000;
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= Math.abs(rows); i++) {
			wheel.onTouchEvent(MotionEvent.obtain(0, i * 500, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(0, Math.abs(rows) * 500 + 500, MotionEvent.ACTION_UP, x, y - rows * (float) Math.abs(step), 0));
		Host.idle();
	}

	/** Presses a button that acts on touch rather than on click, finger down and up. */
	public static void press(View button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 1, 1, 0));
		Host.idle();
	}

	/** Taps the view showing this text in the dialog shown last. */
	public static void dialogClick(String text) {
		if (!Host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) {
			throw new AssertionError("no " + text + " in the dialog");
		}
		Host.idle();
	}

	/** Taps the item of the page's more menu that shows this title. */
	public static void menu(Activity page, String title) {
		ListView list = (ListView) page.findViewById(R.id.ListView_main_page_more_menu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (Host.clickText(list.getAdapter().getView(i, null, list), title)) {
				Host.idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	public static <T extends View> T find(Activity page, Class<T> cls) {
		T v = find(page.getWindow().getDecorView(), cls);
		if (v == null) {
			throw new AssertionError("no " + cls.getSimpleName() + " on " + page);
		}
		return v;
	}

	private static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

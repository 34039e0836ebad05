package com.galmevo.rf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What the RF part's tests do on screens beyond Host: menus, dialogs, tabs, list rows and the app's copy of a device. */
public class RfHost {
	private static boolean loggedIn;

	/**
	 * Host.home() for every test method of a class: the account logs in once per JVM (a second
	 * login of the same account is refused), later methods start the app again as the host does.
	 */
	public static Activity home() {
		if (!loggedIn) {
			loggedIn = true;
			return Host.home();
		}
		Host.startService();
		return Host.follow(Host.launch(SplashActivity.class, null));
	}

	/** Opens the control page of the device list's row that shows this name. */
	public static Activity open(String name) {
		return Host.openDevice(home(), name);
	}

	/** Taps the tab at index of a tab page, as the user does, and returns the page it shows. */
	public static Activity tab(Activity tabs, int index) {
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		Host.idle();
		return ((BaseTabActivity) tabs).getCurrentActivity();
	}

	/**
	 * Touches a view at the points given (x, y pairs): down at the first, moves, up at the last;
	 * then draws it until its animation has run.
	 */
	public static void touch(View view, int... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xy[i], xy[i + 1], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 20, MotionEvent.ACTION_UP,
				xy[xy.length - 2], xy[xy.length - 1], 0));
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			view.draw(canvas);
		}
		Host.idle();
	}

	/** The pages over this one closed: it stops while hidden, then starts and resumes again, as Android does. */
	public static void back(Activity page) {
		Instrumentation instrumentation = ReflectionHelpers.getField(page, "mInstrumentation");
		instrumentation.callActivityOnPause(page);
		instrumentation.callActivityOnStop(page);
		instrumentation.callActivityOnRestart(page);
		instrumentation.callActivityOnStart(page);
		instrumentation.callActivityOnResume(page);
		Host.idle();
	}

	public static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static String toast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		return text == null ? null : text.toString();
	}

	/** Taps the item of the page's more menu (the drawer list) that shows this title. */
	public static void menu(Activity page, String title) {
		if (!click((ListView) page.findViewById(R.id.ListView_main_page_more_menu), title)) {
			throw new AssertionError("no menu item " + title);
		}
	}

	/** Taps the view showing this text in the dialog shown last. */
	public static void dialogClick(String text) {
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		if (!Host.clickText(root, text)) {
			throw new AssertionError("no " + text + " in dialog: " + texts(root));
		}
		Host.idle();
	}

	/** Taps the row of a list (plain or expandable) that shows this text; false when no row does. */
	public static boolean click(AbsListView list, String text) {
		List<View> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (Host.clickText(rows.get(i), text) || (!(list instanceof ExpandableListView)
					&& ("\n" + texts(rows.get(i))).contains("\n" + text + "\n") && list.performItemClick(rows.get(i), i, i))) {
				Host.idle();
				return true;
			}
		}
		return false;
	}

	/** The texts of a list's rows (group headers included), a row a line, its texts split by |. */
	public static String rowTexts(AbsListView list) {
		StringBuilder sb = new StringBuilder();
		for (View row : rows(list)) {
			sb.append(texts(row).replace('\n', '|')).append('\n');
		}
		return sb.toString();
	}

	private static List<View> rows(AbsListView list) {
		List<View> rows = new ArrayList<View>();
		if (list instanceof ExpandableListView) {
			ExpandableListAdapter adapter = ((ExpandableListView) list).getExpandableListAdapter();
			for (int g = 0; g < adapter.getGroupCount(); g++) {
				rows.add(adapter.getGroupView(g, true, null, list));
				for (int c = 0; c < adapter.getChildrenCount(g); c++) {
					rows.add(adapter.getChildView(g, c, false, null, list));
				}
			}
		} else {
			Adapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				rows.add(adapter.getView(i, null, list));
			}
		}
		return rows;
	}

	/** The texts of a view's text views (shown or not), a line each. */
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

	/** The first view of this class in a view tree, or null. */
	public static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The app's copy of a Wi-Fi device, by serial. */
	public static DevInfo dev(long sn) {
		return UserManager.sharedUserManager().findDevBySn(sn);
	}

	/** The app's copy of an RF sub-device, by serial. */
	public static Slave slave(long sn) {
		return (Slave) UserManager.sharedUserManager().findObjBySn(sn);
	}
}

package com.galmevo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.ixnezo.utils.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part in the tests as Android would: starts CLibService, starts the activities
 * the app asks for, runs the main looper, and reads what a screen shows.
 */
public class Host {
	/** Starts CLibService as Android does after CLibApplication asks for it. */
	public static CLibService startService() {
		// the rings the app plays are placeholders of a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		CLibService service = Robolectric.buildService(CLibService.class).create().startCommand(0, 1).get();
		idle();
		return service;
	}

	private static boolean loggedIn;

	/**
	 * Starts the main app with the guide already seen and returns the home page (LinkageTabActivity,
	 * device list in its first tab). The family account of the data file logs in on the login page
	 * once per JVM (a second login of the same account is refused); later calls start the app again.
	 */
	public static Activity home() {
		startService();
		Config.getInstance(RuntimeEnvironment.getApplication()).setShowGuide(false);
		Activity home = follow(launch(SplashActivity.class, null));
		if (loggedIn) {
			return home;
		}
		loggedIn = true;
		return login();
	}

	/** Logs the family account of the data file in on the login page (as the drawer opens it); returns the page the app goes on to. */
	public static Activity login() {
		PhoneLoginActivity login = launch(PhoneLoginActivity.class, null);
		((EditText) login.findViewById(R.id.edit_loginphone_phone)).setText("13800000000");
		((EditText) login.findViewById(R.id.edit_loginphone_pwd)).setText("123456");
		login.findViewById(R.id.btn_loginphone_login).performClick();
		waitFor(3000);
		return follow(login);
	}

	/** The device list of the home page (its first tab). */
	public static WujiaListActivity deviceList(Activity home) {
		return (WujiaListActivity) ((BaseTabActivity) home).getCurrentActivity();
	}

	/** Taps the row of the device list that shows this name, as the user does, and returns the page the app opens. */
	public static Activity openDevice(Activity home, String name) {
		for (View row : rows(home)) {
			if (clickText(row, name)) {
				idle();
				return follow(home);
			}
		}
		throw new AssertionError("no row shows " + name);
	}

	/** Every row of the device list, as its adapter makes them (also those scrolled out of sight). */
	public static List<View> rows(Activity home) {
		ExpandableListView list = (ExpandableListView) deviceList(home).findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<View> rows = new ArrayList<View>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				rows.add(adapter.getChildView(g, c, false, null, list));
			}
		}
		return rows;
	}

	/** Clicks the view that handles clicks on the text view showing this text; false when none shows it. */
	public static boolean clickText(View root, String text) {
		View found = find(root, text);
		for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				return v.performClick();
			}
			if (v == root) {
				break;
			}
		}
		return false;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Creates, starts and resumes an activity, then runs what it posted. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity the app asked for last, or null when it asked for none. */
	public static Activity next() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return launch(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Follows the chain of started activities to its end. */
	public static Activity follow(Activity from) {
		Activity last = from;
		for (Activity a = next(); a != null; a = next()) {
			last = a;
		}
		return last;
	}

	/** Runs everything due on the main looper, and a little more time for delayed posts. */
	public static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idle();
		looper.idleFor(Duration.ofMillis(100));
	}

	/** Runs the main looper for this long. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the app's own threads (downloads over loopback) work for this long, running the main looper meanwhile. */
	public static void waitFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		idle();
	}

	/** The texts of the shown text views of a screen, a line each. */
	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the shown text views under this view, a line each. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}

package com.galmevo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.CLibService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Does the host's part in the tests as Android would: starts CLibService, starts the activities
 * the app asks for, runs the main looper, and reads what a screen shows.
 */
public class Host {
	/** Starts CLibService as Android does after CLibApplication asks for it. */
	public static CLibService startService() {
		CLibService service = Robolectric.buildService(CLibService.class).create().startCommand(0, 1).get();
		idle();
		return service;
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

	/** The texts of the shown text views of a screen, a line each. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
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

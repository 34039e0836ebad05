package com.galmevo.eplug;

import android.app.Activity;
import android.widget.TabHost;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;

/** What the plug, meter and boiler tests do besides Host's steps. */
public class PlugHost {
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

	/** Back to a page after the one it opened has finished: Android pauses and resumes it. */
	public static void back(Activity to) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(to);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
		Host.idle();
	}

	/** Waits out a 600 ms tap debounce, also where the screen measures it on the wall clock. */
	public static void debounce() {
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Host.idleFor(700);
	}

	/** The device of the page (its "handle" extra) as the app holds it. */
	public static DevInfo dev(Activity page) {
		return MyUtils.getDevByHandle(page.getIntent().getIntExtra("handle", 0), false);
	}

	/** Taps a tab of a tab host page and returns its page. */
	public static Activity tab(Activity host, int index) {
		((TabHost) host.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		Host.idle();
		return ((BaseTabActivity) host).getCurrentActivity();
	}
}

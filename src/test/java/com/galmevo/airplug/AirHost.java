package com.galmevo.airplug;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the air plug part's tests share beyond Host: the home once per JVM, the more menu, dialogs. */
class AirHost {
	private static boolean loggedIn;

	/**
	 * Host.home() for every test method of a class: the account logs in once, later the app starts
	 * again. The clock starts anew with each method while the time of the last tap stays
	 * (AppTimerManager drops taps within 300 ms of it), so a later method first lets the clock pass it.
	 */
	static Activity home() {
		if (!loggedIn) {
			loggedIn = true;
			return Host.home();
		}
		Host.idleFor(300000);
		Host.startService();
		return Host.follow(Host.launch(SplashActivity.class, null));
	}

	/** Brings a page back to the front as Android does when the page above it finishes. */
	static void resume(Activity page) {
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
		Host.idle();
	}

	/** Opens the control page of the device list's row that shows this name. */
	static Activity open(String name) {
		return Host.openDevice(home(), name);
	}

	/** The page a tab host shows now. */
	static Activity current(Activity tabs) {
		return ((BaseTabActivity) tabs).getCurrentActivity();
	}

	/** Taps the item of the page's more menu that shows this title and returns the page it opens. */
	static Activity menu(Activity page, String title) {
		ListView list = (ListView) page.findViewById(R.id.ListView_main_page_more_menu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (Host.clickText(list.getAdapter().getView(i, null, list), title)) {
				Host.idle();
				return Host.follow(page);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Taps the view showing this text in the dialog shown last. */
	static void dialogClick(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!Host.clickText(dialog.getWindow().getDecorView(), text)) {
			throw new AssertionError("no " + text + " in the dialog");
		}
		Host.idle();
	}

	/** The simulated device a page shows (its "handle" extra). */
	static DevInfo dev(Activity page) {
		return CLib.DevLookup(page.getIntent().getIntExtra("handle", 0));
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String toast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		return text == null ? null : text.toString();
	}

	/** The first view of this class under root. */
	static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

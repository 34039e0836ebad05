package com.galmevo.airplug;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the main app as Android would and prints what its first screens show. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startsThroughGuideToHomeListingDevices() {
		Host.startService();
		SplashActivity splash = Host.launch(SplashActivity.class, null);
		print(splash);
		((ViewPager) splash.findViewById(R.id.vp_splash_guide)).setCurrentItem(3);
		Host.idle();
		Button enter = (Button) splash.findViewById(R.id.btn_guide4_enter);
		enter.performClick();
		Activity home = Host.follow(splash);
		print(home);
		assertTrue(home.getClass().getName(), home instanceof LinkageTabActivity);
		assertTrue(Host.texts(home).contains("2000 0000 0001"));

		// the drawer's account item opens the login page; the family's devices then show by name
		home = Host.login();
		print(home);
		StringBuilder list = new StringBuilder();
		for (View row : Host.rows(Host.devices(home))) {
			list.append(Host.texts(row));
		}
		System.out.println("== device list\n" + list);
		assertTrue(list.toString(), list.indexOf("Air plug\n") >= 0 && list.indexOf("Door lock\n") >= 0);
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + "\n" + Host.texts(activity));
	}
}

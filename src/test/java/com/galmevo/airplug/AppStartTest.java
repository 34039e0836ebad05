package com.galmevo.airplug;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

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
		Host.print(splash);
		Activity home = Host.passGuide(splash);
		Host.print(home);
		assertTrue(home.getClass().getName(), home instanceof LinkageTabActivity);
		assertTrue(Host.texts(home).contains("2000 0000 0001"));

		// the drawer's account item opens the login page; the family's devices then show by name
		home = Host.login();
		Host.print(home);
		StringBuilder list = new StringBuilder();
		for (View row : Host.rows(Host.devices(home))) {
			list.append(Host.texts(row));
		}
		System.out.println("== device list\n" + list);
		assertTrue(list.toString(), list.indexOf("Air plug\n") >= 0 && list.indexOf("Door lock\n") >= 0);
	}
}

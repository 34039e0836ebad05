package com.galmevo.airplug;

import android.app.Activity;

import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirPlugPanelTest {
	@Test
	public void explore() {
		Activity home = Host.home();
		Activity page = Host.openDevice(home, "Air plug");
		System.out.println("== " + page.getClass().getName() + "\n" + Host.texts(page));
		if (page instanceof BaseTabActivity) {
			Activity c = ((BaseTabActivity) page).getCurrentActivity();
			System.out.println("== " + c.getClass().getName() + "\n" + Host.texts(c));
		}
	}
}

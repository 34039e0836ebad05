package com.galmevo.rf.magnetic;

import android.app.Activity;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoorMagnetTest {
	@Test
	public void probe() {
		Activity home = Host.home();
		System.out.println("HOME\n" + Host.texts(Host.deviceList(home)));
		String[] names = { "Door magnet", "Motion sensor", "Temperature sensor", "Heating valve", "Gas sensor", "Water sensor", "Smoke sensor", "CO sensor", "SOS button", "Freedom paster" };
		for (String n : names) {
			try {
				Activity a = Host.openDevice(home, n);
				System.out.println("OPENED " + n + " -> " + a.getClass().getName());
				if (a instanceof BaseTabActivity) {
					Activity c = ((BaseTabActivity) a).getCurrentActivity();
					System.out.println("  child " + (c == null ? null : c.getClass().getName()) + "\n" + Host.texts(a));
				} else {
					System.out.println(Host.texts(a));
				}
			} catch (Throwable t) {
				System.out.println("FAIL " + n + ": " + t);
				t.printStackTrace(System.out);
			}
		}
	}
}

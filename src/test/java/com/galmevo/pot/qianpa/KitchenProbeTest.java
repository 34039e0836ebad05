package com.galmevo.pot.qianpa;

import android.app.Activity;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KitchenProbeTest {
	@Test
	public void probe() {
		Activity home = Host.home();
		for (String name : new String[] {"Cooking pot", "Blender", "Teapot", "LED lamp"}) {
			try {
				Activity page = Host.openDevice(home, name);
				System.out.println("== " + name + " -> " + page.getClass().getName());
				if (page instanceof BaseTabActivity) {
					Activity cur = ((BaseTabActivity) page).getCurrentActivity();
					System.out.println("  cur " + (cur == null ? null : cur.getClass().getName()));
				}
				System.out.println(Host.texts(page));
			} catch (Throwable t) {
				System.out.println("== " + name + " FAILED");
				t.printStackTrace(System.out);
			}
		}
	}
}

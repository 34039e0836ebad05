package com.galmevo.thermost;

import android.app.Activity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.testing.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
	@Test
	public void explore() {
		Activity home = Host.home();
		for (String name : new String[] { "KXM thermostat", "KXM web thermostat", "Yilin thermostat", "TeLin heater", "Linkon thermostat", "SBT thermostat" }) {
			try {
				Activity a = Host.openDevice(home, name);
				System.out.println("== " + name + " -> " + a.getClass().getName() + "\n" + Host.texts(a));
				if (a instanceof BaseTabActivity && ((BaseTabActivity) a).getCurrentActivity() != null) {
					System.out.println("  child " + ((BaseTabActivity) a).getCurrentActivity().getClass());
				}
				System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			} catch (Throwable t) {
				System.out.println("== " + name + " FAILED");
				t.printStackTrace(System.out);
			}
		}
	}
}

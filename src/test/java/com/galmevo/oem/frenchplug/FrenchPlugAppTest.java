package com.galmevo.oem.frenchplug;

import static com.galmevo.eplug.PlugHost.debounce;
import static com.galmevo.testing.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.eplug.JnbInterTabActivity;
import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The FrenchPlug OEM app: linkage off, its home page is the device list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrenchPlugApplication.class)
public class FrenchPlugAppTest {
	@Test
	public void startsOnTheDeviceListAndJumpsToItsOnlyPlug() {
		Host.startService();
		Activity splash = Host.launch(SplashActivity.class, null);
		Host.print(splash);
		Activity list = Host.passGuide(splash);
		Host.print(list);
		assertTrue(list.getClass().getName(), list instanceof WujiaListActivity);

		// the LAN scan found the plug: its row asks for the device's password
		Activity add = openDevice(list, "2000 0000 0010");
		assertTrue(add instanceof PhoneAddDeviceActivity);
		((EditText) add.findViewById(R.id.edit_adddevice_pwd)).setText("123456");
		add.findViewById(R.id.btn_adddevice_login).performClick();
		Host.waitFor(1000);
		// it logs in: the add page says so, closes and opens the plug's control page
		assertEquals(list.getString(R.string.phone_adddevice_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		assertTrue(Host.next() instanceof JnbInterTabActivity);
		resume(list);
		assertTrue(Host.texts(list), Host.texts(list).contains("French plug"));
		// the only device of the list: the app opens its control page by itself
		Host.idleFor(1500);
		assertEquals(list.getString(R.string.v3_list_to_control_board), ShadowToast.getTextOfLatestToast());
		Activity page = Host.follow(list);
		assertTrue(page.getClass().getName(), page instanceof JnbInterTabActivity);
		Activity control = tab(page, 0);
		Host.print(control);
		control.findViewById(R.id.rl_switch).performClick();
		debounce();
		assertTrue(dev(page).eplug.on_off);
	}
}

/*
 * Drives the KXM thermostat's dial page with key taps and a wheel swipe. After each step it checks
 * the state the library holds for device 200000000026 and the texts the page shows. A second test
 * checks that tapping the web variant's row opens no page and only shows a toast.
 */
package com.galmevo.thermost;

import static com.galmevo.testing.Host.find;
import static com.galmevo.testing.Host.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.view.HorizontalWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** KXM thermostat: the device list opens its tab host, whose dial page sends the user's settings. */
@RunWith(RobolectricTestRunner.class)
public class KxmThermostatTest {
	/**
	 * Key indexes in the dial's grid as Host.key takes them: key(dial, MODE) taps adapter position
	 * MODE plus the grid's column count, since the wheel fills the first row.
	 */
	private static final int SHORTCUT = 0, POWER = 1, ECO = 2, MODE = 4, FAN = 5;

	@Test
	public void modeFanTemperatureEcoShortcutAndPowerFromTheDial() {
		// ThermostHost.open sets Celsius first, so every temperature asserted below is in Celsius.
		Activity dial = Host.current(ThermostHost.open("KXM thermostat"));
		KxmThermost kxm = (KxmThermost) CLib.DevLookup(200000000026L).com_udp_info.device_info;

		key(dial, MODE);
		assertEquals(1, kxm.mode);
		assertTrue(Host.texts(dial).contains(dial.getString(R.string.thermost_panel_cold)));
		key(dial, FAN);
		assertEquals(2, kxm.fan_speed);
		// the wheel turned two steps down sends 20
		Host.swipe(find(dial, HorizontalWheelView.class), 2);
		assertEquals(20, kxm.setting_temp);
		assertTrue(Host.texts(dial).contains("20\n"));
		// energy saving in cooling sets 28
		key(dial, ECO);
		assertTrue(kxm.energy_cons);
		assertEquals(28, kxm.setting_temp);
		assertTrue(Host.texts(dial).contains("28\n"));

		// the shortcut switches it off in half an hour
		key(dial, SHORTCUT);
		ShortcutPower shortcut = CLib.DevLookup(200000000026L).com_udp_info.shortcuts_onoff;
		// The 1700 bound leaves slack under the 1800 seconds of half an hour, for time that passes
		// while the looper runs.
		assertTrue(shortcut.enable && !shortcut.onoff && shortcut.getRemainTime() > 1700);

		key(dial, POWER);
		assertFalse(kxm.onoff);
		assertTrue(Host.texts(dial).contains(dial.getString(R.string.v3_board_power_down)));
	}

	@Test
	public void webThermostatOnlyTellsItIsNotSupported() {
		Activity home = ThermostHost.home();
		// openDevice returns the home page itself when the row tap starts no activity.
		assertEquals(home, Host.openDevice(home, "KXM web thermostat"));
		assertEquals(home.getString(R.string.common_not_support_dev_type), ShadowToast.getTextOfLatestToast());
	}
}

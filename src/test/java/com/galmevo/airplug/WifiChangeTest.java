/*
 * Drives the device page's reset-Wi-Fi entry twice in one test. First the phone's Wi-Fi is off,
 * and the page that opens must finish at once with the check-Wi-Fi toast. Then Wi-Fi is on with a
 * network named HomeWiFi: the change page shows that name, questions an empty password, and after
 * a typed password saves with the success toast and closes.
 */
package com.galmevo.airplug;

import static com.galmevo.testing.Host.dialogClick;
import static com.galmevo.testing.Host.str;
import static com.galmevo.testing.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A device's page sends it the phone's Wi-Fi network (the lamp's more menu, "reset Wi-Fi"). */
@RunWith(RobolectricTestRunner.class)
public class WifiChangeTest {
	@Test
	public void lampTakesThePhonesWifiNetworkOnlyWhenOnWifi() {
		Activity lamp = Host.open("LED lamp");
		// Wi-Fi off: the page says so and closes
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched off before the tap, so the refusal path is taken and no change page is
		// left open.
		wifi.setWifiEnabled(false);
		Host.tap(lamp, str(R.string.dev_reset_wifi));
		assertTrue(Host.next().isFinishing());
		assertEquals(str(R.string.check_wifi), ShadowToast.getTextOfLatestToast());

		wifi.setWifiEnabled(true);
		// Wi-Fi is enabled again before the network name is set, so the second tap reaches the
		// change page instead of the refusal.
		ProvisioningTest.onWifi("HomeWiFi");
		Host.clickText(lamp.getWindow().getDecorView(), str(R.string.dev_reset_wifi));
		Activity change = Host.next();
		assertTrue(change instanceof DeviceWifiChangeActivity);
		assertTrue(Host.texts(change).contains("HomeWiFi"));

		// an empty password is questioned first
		change.findViewById(R.id.btn_change).performClick();
		// The dialog's negative button leaves the change page open, so a password can be typed and
		// the save tried again.
		dialogClick(str(R.string.smart_config_null_pwd_negtivie));
		type(change, R.id.edt_pwd, "wifi-pass");
		change.findViewById(R.id.btn_change).performClick();
		// The save's result arrives through queued work, so the toast and the finishing page are
		// checked only after idling.
		Host.idle();
		assertEquals(str(R.string.common_success), ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
	}
}

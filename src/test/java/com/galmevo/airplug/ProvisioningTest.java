/*
 * Drives Wi-Fi provisioning through Robolectric's Wi-Fi shadows. onWifi installs a WifiInfo with
 * the given SSID as the WifiManager's connection info, and the config page reads that network. The
 * first test goes from the home page's add menu, through the scan page, to the config page; it
 * waits for set-up, then names the new device and sets its password. The second test launches the
 * config page directly and covers no network, a 5 GHz network and an empty Wi-Fi password.
 */
package com.galmevo.airplug;

import static com.galmevo.testing.Host.dialogClick;
import static com.galmevo.testing.Host.str;
import static com.galmevo.testing.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Wi-Fi set-up of a new device from the home page's add button, then its name and password. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {
	/** The phone is on this Wi-Fi network, as the host's Wi-Fi would report. */
	static void onWifi(String ssid) {
		// Each call makes a new instance, so a frequency set on an earlier one is dropped.
		// setFrequency therefore has to follow onWifi.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void setUpSendsNetworkThenNewDeviceIsNamed() {
		// before a family logs in: the device stays the app's own, so its factory password can change
		Activity home = Host.start();
		onWifi("HomeWiFi");
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		dialogClick(str(R.string.add_new_air));
		Host.next().findViewById(R.id.btn_new_scan_dev_continue).performClick();
		Activity config = Host.next();
		assertTrue(config.getClass().getName(), config instanceof SmartSocketConfigerTwoActivity);
		assertTrue(Host.texts(config).contains("HomeWiFi"));
		type(config, R.id.smart_socket_configer_wifipwd, "wifi-pass");
		config.findViewById(R.id.smart_socket_configer_begin).performClick();
		// Six seconds of idling let set-up finish before the next page is followed.
		Host.idleFor(6000);
		Activity info = Host.follow(config);
		assertTrue(info.getClass().getName(), info instanceof EplugModInfoActivity);
		assertTrue(Host.texts(info).contains("200000000099"));

		// the factory password is questioned first; "yes" clears it for a new one
		type(info, R.id.edit_socket_name, "Hall plug");
		type(info, R.id.edit_socket_pwd, "123456");
		info.findViewById(R.id.btn_begin_match).performClick();
		dialogClick(str(R.string.eplug_modinfo_dialog_yes));
		type(info, R.id.edit_socket_pwd, "246802");
		info.findViewById(R.id.btn_begin_match).performClick();
		Host.idle();
		// The new device is found as a user by its serial, and its master device record holds the
		// saved name and password.
		DevInfo dev = UserManager.sharedUserManager().findUserBySn(200000000099L).getMasterDeviceInfo();
		assertEquals("Hall plug", dev.nickname);
		assertEquals("246802", dev.password);
		assertTrue(Host.follow(info) instanceof EPlugContralActivity);
	}

	@Test
	public void setUpWaitsForWifiOn24GHzAndAsksBeforeAnEmptyPassword() {
		Host.startService();
		// The same intent, with user handle 0, is reused for both launches.
		Intent intent = new Intent().putExtra("user_handle", 0);
		Activity config = Host.launch(SmartSocketConfigerTwoActivity.class, intent);
		// With no connection info set yet, the page shows a toast and finishes at once.
		assertEquals(str(R.string.check_wifi), ShadowToast.getTextOfLatestToast());
		assertTrue(config.isFinishing());

		onWifi("HomeWiFi5G");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// 5180 MHz is a 5 GHz channel. Starting set-up on it leaves the page at its start text and
		// raises a dialog that OK dismisses.
		shadowOf(wifi.getConnectionInfo()).setFrequency(5180);
		config = Host.launch(SmartSocketConfigerTwoActivity.class, intent);
		type(config, R.id.smart_socket_configer_wifipwd, "wifi-pass");
		config.findViewById(R.id.smart_socket_configer_begin).performClick();
		assertTrue(Host.texts(config).contains(str(R.string.config_begin)));
		dialogClick(str(R.string.positive_ok));

		onWifi("HomeWiFi");
		// The onWifi call above replaced the 5 GHz info, so the empty password is what raises the
		// dialog. Its negative choice leaves the page at its start text.
		type(config, R.id.smart_socket_configer_wifipwd, "");
		config.findViewById(R.id.smart_socket_configer_begin).performClick();
		dialogClick(str(R.string.smart_config_null_pwd_negtivie));
		assertTrue(Host.texts(config).contains(str(R.string.config_begin)));
	}
}

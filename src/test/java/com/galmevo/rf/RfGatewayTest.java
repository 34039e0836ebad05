/*
 * Checks the RF gateway's control page, RFGWDNewControlActivity, by reading the rows of its
 * expandable list as texts joined with "|" and clicking rows by their text. Gateway settings are
 * read back from the RFDevGwInfo that Host.dev(200000000029L) yields, and the upgrade test starts
 * from the home device list instead of opening the page directly.
 */
package com.galmevo.rf;

import static com.galmevo.testing.Host.str;
import static com.galmevo.testing.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RfGatewayTest {
	private static ExpandableListView list(Activity page) {
		return (ExpandableListView) page.findViewById(R.id.SwipeListView_list);
	}

	@Test
	public void gatewayPageListsSubDevicesAndBindsTheNewOne() {
		Activity page = Host.open("RF gateway");
		assertTrue(page instanceof RFGWDNewControlActivity);
		String rows = Host.rowTexts(list(page));
		// One unbound device shows ahead of the group counts; "Bind all" below moves it into the
		// online count, 1 becoming 2.
		assertTrue(rows, rows.contains("New devices: 1|Bind all"));
		assertTrue(rows, rows.contains("Online: 1|Offline: 0"));
		assertTrue(rows, rows.contains(str(R.string.remote_control) + "|Online: 1|Offline: 0"));

		Host.click(list(page), "Bind all");
		rows = Host.rowTexts(list(page));
		assertTrue(rows, rows.contains("New devices: 0"));
		assertTrue(rows, rows.contains("Online: 2|Offline: 0"));
	}

	@Test
	public void compatibilityModeAndChannelAreSetFromTheMenu() {
		// Set before the page is opened, so the page already sees the flag when it is created.
		Config.getInstance(RuntimeEnvironment.getApplication()).is_expo = true;
		Activity page = Host.open("RF gateway");
		RFDevGwInfo info = RFDevGwInfo.getRFGwInfo(Host.dev(200000000029L));

		Host.menu(page, str(R.string.rf_gw_compat_switch));
		// Each compatibility level is listed as the level text followed by its number; level 1 is
		// picked here.
		Host.dialogClick(str(R.string.rf_gw_compat_level) + 1);
		assertEquals(1, info.commpat);

		Host.menu(page, str(R.string.rf_gw_channel_switch));
		// A value too large for an int and then 200 are both refused with the supported-channel
		// toast; only 77 is stored, and the compatibility level stays 1.
		Host.editDialog("99999999999");
		assertEquals(str(R.string.rf_gw_channel_support), toast());
		Host.editDialog("200");
		assertEquals(str(R.string.rf_gw_channel_support), toast());
		Host.editDialog("77");
		assertEquals(77, info.channel);
		assertEquals(1, info.commpat);
	}

	@Test
	public void upgradeCheckOffersTheSwitchFirmware() {
		Activity home = Host.home();
		String list = Host.rowTexts(Host.devices(home));
		assertTrue(list, list.contains(str(R.string.rf_gw_remind_upgrade)));
		Activity page = Host.openDevice(home, "RF gateway");
		String rows = Host.rowTexts(list(page));
		assertTrue(rows, rows.contains("Tap to update"));

		// the firmware downloads and the gateway upgrades the switches, then reports them done
		Host.click(list(page), "Tap to update");
		// After two seconds the switches show as upgrading; ten more seconds of idling let the
		// gateway report them done.
		Host.waitFor(2000);
		rows = Host.rowTexts(list(page));
		assertTrue(rows, rows.contains(str(R.string.rf_slave_upgrading)));
		Host.idleFor(10000);
		assertEquals(str(R.string.app_upgrade_finished), toast());
		rows = Host.rowTexts(list(page));
		// Once done, neither the update offer nor the upgrading text remains.
		assertFalse(rows, rows.contains("Tap to update") || rows.contains(str(R.string.rf_slave_upgrading)));
	}
}

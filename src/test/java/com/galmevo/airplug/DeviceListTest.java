/*
 * Drives the home page's device list through Host and checks both the screen and the device
 * records that CLib.DevLookup returns by serial. The first test chains rename, power and delete on
 * one plug, then adds it back through its LAN row, so each step relies on the name or state the
 * step before left. The other two clear a remote panel's box info on the looked-up record before
 * reading or tapping its row.
 */
package com.galmevo.airplug;

import static com.galmevo.testing.Host.devices;
import static com.galmevo.testing.Host.dialogClick;
import static com.galmevo.testing.Host.row;
import static com.galmevo.testing.Host.str;
import static com.galmevo.airplug.AccountHost.rowMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The device list's rows: live state and the row actions (rename, power, delete). */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	@Test
	public void rowActionsRenamePowerDelete() {
		Activity home = Host.home();
		// an empty name is refused on the dialog; a new one is the row's name
		rowMenu(home, "Smart plug", R.string.v3_list_long_rename2);
		Host.editDialog("");
		assertEquals(str(R.string.slave_input_name), ShadowToast.getTextOfLatestToast());
		Host.editDialog("Desk plug");
		assertTrue(row(devices(home), "Desk plug") != null);

		// Serial 200000000005 is the record behind the renamed plug. Its on_off flag is read
		// straight after each row tap with no idling in between.
		DevInfo plug = CLib.DevLookup(200000000005L);
		assertFalse(plug.eplug.on_off);
		Host.tap(row(devices(home), "Desk plug"), str(R.string.timer_poweron));
		assertTrue(plug.eplug.on_off);
		Host.tap(row(devices(home), "Desk plug"), str(R.string.timer_poweroff));
		assertFalse(plug.eplug.on_off);

		rowMenu(home, "Desk plug", R.string.v3_list_long_del_dev);
		dialogClick(str(R.string.common_ok));
		assertNull(row(devices(home), "Desk plug"));

		// its LAN row adds it again with its own password, and the family holds it once more
		Activity add = Host.openDevice(home, "2000 0000 0005");
		Host.type(add, R.id.edit_adddevice_pwd, "123456");
		add.findViewById(R.id.btn_adddevice_login).performClick();
		// Two seconds of waiting give the add request time to finish before the toast and the
		// page's finishing state are read.
		Host.waitFor(2000);
		assertEquals(str(R.string.phone_adddevice_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		Host.resume(home);
		assertTrue(Host.rowTexts(devices(home)), row(devices(home), "Desk plug") != null);
	}

	@Test
	public void remotePanelWithoutBoxInfoYetShowsItsRow() {
		Activity home = Host.home();
		CLib.DevLookup(200000000004L).airPlug.priv_rc.stb_info = null;
		String rows = Host.rowTexts(devices(home));
		assertTrue(rows, rows.contains("Air plug remote panel|Online|"));
	}

	@Test
	public void remotePanelWithOnlyTheTvMatchedTakesPowerAndRowTaps() {
		Activity home = Host.home();
		DevInfo panel = CLib.DevLookup(200000000004L);
		panel.airPlug.priv_rc.stb_info = null;
		panel.airPlug.priv_rc.tv_info.is_matched = true;
		Host.tap(row(devices(home), "Air plug remote panel"), str(R.string.timer_power));
		// A tap on the row opens no other page here, so openDevice hands back the home activity
		// itself.
		assertEquals(home, Host.openDevice(home, "Air plug remote panel"));
	}
}

package com.galmevo.airplug;

import static com.galmevo.airplug.AccountHost.answer;
import static com.galmevo.airplug.AccountHost.row;
import static com.galmevo.airplug.AccountHost.rowMenu;
import static com.galmevo.airplug.AccountHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.CustomSlidDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device list's rows: live state and the row actions (rename, power, delete). */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	private Activity home;

	@Before
	public void home() {
		home = Host.home();
	}

	static void rename(Activity home, String name, String to) {
		CustomSlidDialog dialog = (CustomSlidDialog) rowMenu(home, name, R.string.v3_list_long_rename2);
		dialog.getEditView().setText(to);
		answer(R.string.common_ok);
	}

	@Test
	public void rowActionsRenamePowerDelete() {
		rename(home, "Smart plug", "Desk plug");
		assertTrue(row(home, "Desk plug") != null);

		DevInfo plug = CLib.DevLookup(200000000005L);
		assertFalse(plug.eplug.on_off);
		Host.clickText(row(home, "Desk plug"), text(R.string.timer_poweron));
		Host.idle();
		assertTrue(plug.eplug.on_off);
		assertTrue(Host.clickText(row(home, "Desk plug"), text(R.string.timer_poweroff)));
		Host.idle();
		assertFalse(plug.eplug.on_off);

		rowMenu(home, "Desk plug", R.string.v3_list_long_del_dev);
		answer(R.string.common_ok);
		assertNull(row(home, "Desk plug"));
	}
}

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
		CustomSlidDialog dialog = (CustomSlidDialog) rowMenu(home, "Smart plug", R.string.v3_list_long_rename2);
		dialog.getEditView().setText("");
		answer(R.string.common_ok);
		assertEquals(text(R.string.slave_input_name), ShadowToast.getTextOfLatestToast());
		dialog.getEditView().setText("Desk plug");
		answer(R.string.common_ok);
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

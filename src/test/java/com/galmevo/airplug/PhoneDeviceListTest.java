/*
 * Runs as the phone-user app. The phone account logs in and adds serial 200000000010 through
 * AddDeviceTest's helpers, then the list is resumed so the new row shows. The device record from
 * CLib.DevLookup is checked after each flow: a password change, the edit page raised by a device
 * event, and deletion from the row's menu. Each flow resumes the list first because the flow
 * before left another page in front.
 */
package com.galmevo.airplug;

import static com.galmevo.testing.Host.devices;
import static com.galmevo.testing.Host.row;
import static com.galmevo.testing.Host.str;
import static com.galmevo.testing.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmevo.eplug.JnbInterTabActivity;
import com.galmevo.oem.frenchplug.FrenchPlugApplication;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A phone account's device row: change the device's password, its edit page, delete it from the account (phone-user app). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrenchPlugApplication.class)
public class PhoneDeviceListTest {
	/** The row's menu button, then this item of the menu. */
	static void menu(Activity list, String name, int item) {
		// The row's menu button opens a dialog, and the item is chosen by its string resource.
		row(devices(list), name).findViewById(R.id.ib_air_plug_list_item_lc).performClick();
		Host.dialogClick(str(item));
	}

	@Test
	public void rowChangesDevicePasswordAndDeletesDevice() {
		AccountHost.phoneUserApp();
		Activity list = Host.login(Host.launch(PhoneLoginActivity.class, null), "13800000000", "123456");
		AddDeviceTest.add(AddDeviceTest.addPage(list), "200000000010", "123456");
		Host.resume(list);
		DevInfo plug = CLib.DevLookup(200000000010L);

		menu(list, "French plug", R.string.v3_list_long_changpwd);
		Activity pwd = Host.next();
		type(pwd, R.id.edit_changepwd_new, "888888");
		type(pwd, R.id.edit_changepwd_again, "888889");
		pwd.findViewById(R.id.btn_changepwd_save).performClick();
		// Mismatched entries are refused with a toast. Only the confirmation field is retyped
		// next; the new field keeps 888888.
		assertEquals(str(R.string.info_phone_input_not_same), ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.edit_changepwd_again, "888888");
		pwd.findViewById(R.id.btn_changepwd_save).performClick();
		Host.idle();
		assertEquals("888888", plug.password);
		assertEquals(str(R.string.sys_settings_pwd_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(pwd.isFinishing());

		// the device reports it lost its pairing (1261): its edit page opens and takes a name and password
		Host.resume(list);
		CLib.sendEvent(1261, plug.handle, 0);
		Host.idle();
		Activity edit = Host.next();
		assertTrue(edit instanceof SmartSocketEditInfoActivity);
		assertTrue(Host.texts(edit).contains("200000000010"));
		type(edit, R.id.edit_socket_name, "Kitchen plug");
		edit.findViewById(R.id.btn_begin_match).performClick();
		// An empty password is refused with a toast. The name typed above stays in its field for
		// the second tap.
		assertEquals(str(R.string.eplug_modinfo_passwd_empty), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.edit_socket_pwd, "135790");
		edit.findViewById(R.id.btn_begin_match).performClick();
		Host.idle();
		assertEquals("Kitchen plug", plug.nickname);
		assertEquals("135790", plug.password);
		assertTrue(Host.next() instanceof JnbInterTabActivity);

		Host.resume(list);
		menu(list, "Kitchen plug", R.string.v3_list_long_del_dev);
		assertNull(row(devices(list), "Kitchen plug"));
		// Deletion takes no confirmation dialog here: the row is gone straight after the menu item
		// is chosen.
		assertEquals(3, AddDeviceTest.accountDevs());
	}
}

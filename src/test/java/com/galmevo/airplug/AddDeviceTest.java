/*
 * Adds a device to a phone account by serial through the phone-user app's add page. Before each
 * test, the app is set to phone-user mode and 13800000000 logs in; the device list that login
 * lands on is kept. Each test opens the add page from that list with addPage and submits a serial
 * and password with add. The result is checked by the page that follows, the toast, and
 * accountDevs, which counts the devices of the phone account found in CLib.UserList before and
 * after.
 */
package com.galmevo.airplug;

import static com.galmevo.testing.Host.dialogClick;
import static com.galmevo.testing.Host.str;
import static com.galmevo.testing.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.galmevo.eplug.JnbInterTabActivity;
import com.galmevo.oem.frenchplug.FrenchPlugApplication;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A phone user adds a device by its serial (typed, or read from its bar code) on the phone-user app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrenchPlugApplication.class)
public class AddDeviceTest {
	/**
	 * The device list returned by the login in setup; each test opens its add page from here.
	 */
	private Activity list;

	@Before
	public void phoneUserList() {
		AccountHost.phoneUserApp();
		list = Host.login(Host.launch(PhoneLoginActivity.class, null), "13800000000", "123456");
	}

	/** The list's add button, then its "add plugged" item. */
	static Activity addPage(Activity list) {
		// The list title's right-hand button shows a menu; its add_pluged_air item opens the add
		// page, which Host.next() returns.
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		dialogClick(str(R.string.add_pluged_air));
		return Host.next();
	}

	/**
	 * After the click and idle, follow returns the add page itself on a refusal, or the device's
	 * control page on success.
	 */
	static Activity add(Activity page, String sn, String pwd) {
		type(page, R.id.edit_adddevice_name, sn);
		type(page, R.id.edit_adddevice_pwd, pwd);
		page.findViewById(R.id.btn_adddevice_login).performClick();
		Host.idle();
		return Host.follow(page);
	}

	/** How many devices the account logged in last holds. */
	static int accountDevs() {
		// Each turn keeps the current user only if it is a phone user, so the last phone user in
		// CLib.UserList wins; with none, account stays null and dev.length throws
		// NullPointerException.
		UserInfo account = null;
		for (UserInfo user : CLib.UserList) {
			account = user.is_phone_user ? user : account;
		}
		return account.dev.length;
	}

	@Test
	public void addBySerialFromBarCodeOpensControlPage() {
		int devs = accountDevs();
		Activity page = addPage(list);
		page.findViewById(R.id.btn_adddevice_barcode).performClick();
		Activity capture = Host.next();
		// The capture page takes the raw text; the assertion below shows the add page receiving it
		// as four-digit groups separated by spaces, without the SN prefix and dashes.
		type(capture, R.id.edit_capture_code, "SN 2000-0000-0010");
		capture.findViewById(R.id.btn_capture_ok).performClick();
		// Returns from the capture page to the add page so the add page can read what capture gave
		// back.
		Host.back(page, capture);
		assertEquals("2000 0000 0010", ((EditText) page.findViewById(R.id.edit_adddevice_name)).getText().toString());

		Activity control = add(page, "2000 0000 0010", "123456");
		assertTrue(control.getClass().getName(), control instanceof JnbInterTabActivity);
		assertEquals(str(R.string.phone_adddevice_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(devs + 1, accountDevs());
	}

	@Test
	public void wrongPasswordUnknownSerialOrBadSerialIsRefused() {
		int devs = accountDevs();
		Activity page = addPage(list);
		// 200000000006 is refused for the password 654321, 200000000077 as an unknown serial, and
		// 1234 with the enter-a-valid-serial message; the page stays open each time.
		assertEquals(page, add(page, "200000000006", "654321"));
		assertEquals(str(R.string.sys_dev_err_pwd), ShadowToast.getTextOfLatestToast());
		add(page, "200000000077", "123456");
		assertEquals(str(R.string.sys_dev_err_sn), ShadowToast.getTextOfLatestToast());
		add(page, "1234", "123456");
		assertEquals(str(R.string.v3_input_right_dev_sn), ShadowToast.getTextOfLatestToast());
		// None of the three refusals changes the account's device count.
		assertEquals(devs, accountDevs());
	}
}

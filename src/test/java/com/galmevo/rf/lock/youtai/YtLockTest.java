/*
 * Drives the lock's screens under Robolectric: tab 0 opens and locks, tab 1 lists history, tab 2
 * holds alert switches, and a menu page sets or changes the PIN. Both tests share the lock's data
 * object, found through its slave. Each test first sets PIN 123456, but only when the lock has
 * none. The PIN-changing test puts 123456 back at its end, so the other test's open works
 * whichever test runs first.
 */
package com.galmevo.rf.lock.youtai;

import static com.galmevo.testing.Host.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.RFDoorLockInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class YtLockTest {
	private static RFDoorLockInfo lock() {
		// Looked up anew on each call, so each assert reads whatever object the slave holds at
		// that moment.
		return (RFDoorLockInfo) Host.slave(300000000019L).rfdev.dev_priv_data;
	}

	/** The lock PIN page of the menu: sets the first PIN (no old one) or changes it. */
	private static void pin(Activity tabs, String old, String pin) {
		Activity page = Host.menu(tabs, str(R.string.ytlock_password));
		((EditText) page.findViewById(R.id.edit_changepwd_input1)).setText(old);
		((EditText) page.findViewById(R.id.edit_changepwd_input2)).setText(pin);
		((EditText) page.findViewById(R.id.edit_changepwd_input3)).setText(pin);
		// The idle after OK lets the page's result toast appear before the caller reads it.
		page.findViewById(R.id.btn_changepwd_ok).performClick();
		Host.idle();
	}

	/** Taps open on the lock page and types the PIN into the dialog it shows. */
	private static void open(Activity control, String pin) {
		control.findViewById(R.id.ll_yt_lock).performClick();
		Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(pin);
		Host.dialogClick(str(R.string.common_ok));
		// Waits 6 s so the open command's outcome is in the lock's stat before it is asserted.
		Host.idleFor(6000);
	}

	@Test
	public void opensWithItsPinLocksAndKeepsHistoryAndAlerts() {
		Activity tabs = Host.open("YouTai lock");
		Activity control = Host.tab(tabs, 0);
		// Sets the PIN only when the lock has none; when one exists, the test assumes it is
		// 123456.
		if (!lock().stat.has_open_passwd) {
			pin(tabs, "", "123456");
			assertEquals(str(R.string.ytlock_set_pwd_ok), Host.toast());
		}
		open(control, "123456");
		assertTrue(lock().stat.is_look_open);
		control.findViewById(R.id.ll_yt_unlock).performClick();
		Host.idleFor(6000);
		assertFalse(lock().stat.is_look_open);

		String history = Host.rowTexts(Host.find(Host.tab(tabs, 1), ListView.class));
		assertTrue(history, history.contains(str(R.string.youtai_history_open)));
		assertTrue(history, history.contains(str(R.string.youtai_history_close)));

		Activity alerts = Host.tab(tabs, 2);
		ListView list = (ListView) alerts.findViewById(R.id.listview_para);
		CheckBox power = Host.find(list.getChildAt(0), CheckBox.class);
		power.performClick();
		// Clicking the first alert row's checkbox must leave the locally stored door alert for
		// this device off.
		assertFalse(new YtLockHistoryLocalUtil(alerts).getDoorAlert(300000000019L));
	}

	@Test
	public void wrongPinsAreRefusedAndThePinChanges() {
		Activity tabs = Host.open("YouTai lock");
		Activity control = Host.tab(tabs, 0);
		if (!lock().stat.has_open_passwd) {
			pin(tabs, "", "123456");
		}
		open(control, "654321");
		assertEquals(str(R.string.sys_dev_err_pwd), Host.toast());
		assertFalse(lock().stat.is_look_open);

		pin(tabs, "111111", "246810");
		assertEquals(str(R.string.ytlock_old_pwd_err), Host.toast());
		pin(tabs, "123456", "246810");
		assertEquals(str(R.string.sys_settings_pwd_ok), Host.toast());
		open(control, "246810");
		assertTrue(lock().stat.is_look_open);
		// Restores 123456 so the shared lock keeps the PIN the other test opens with.
		pin(tabs, "246810", "123456");
	}
}

/*
 * Robolectric tests for the Hutlon lock's admin pages, driven through the Host helper and checked
 * against the HtlLockInfo of serial 300000000017L. login answers the admin password dialog and
 * returns whatever page opens. The tab page's users, history and settings tabs are then used to
 * rename a user, set reminders and an icon, and change notices, volume and language. child clicks
 * rows of the settings' expandable list.
 */
package com.galmevo.rf.hutlon.ui;

import static com.galmevo.testing.Host.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.HtlLockInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HutlonLockTest {
	private static HtlLockInfo lock() {
		return (HtlLockInfo) Host.slave(300000000017L).rfdev.dev_priv_data;
	}

	/** Taps the lock's row and answers the admin password dialog; returns the page that opens (null when none). */
	private static Activity login(String password) {
		// The password field and positive button are found on the device list page. Host.idle lets
		// the check finish before Host.next is asked for a page.
		Activity list = Host.deviceList(Host.open("Hutlon lock"));
		((EditText) list.findViewById(R.id.user_detail_alter_name)).setText(password);
		list.findViewById(R.id.custom_dialog_positive).performClick();
		Host.idle();
		return Host.next();
	}

	/** Taps a child row of an expandable list, as the user does. */
	private static void child(ExpandableListView list, int group, int child) {
		// Expanding first matters: a child of a collapsed group has no flat position to click.
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, 0);
		Host.idle();
	}

	@Test
	public void adminLoginThenUsersAreRenamedGivenAnIconAndReminders() {
		// The right admin password opens the tab page; 000000 in the next test opens nothing.
		Activity tabs = login("123456");
		assertTrue(String.valueOf(tabs), tabs instanceof HutlonTabActivity);
		Activity users = Host.tab(tabs, 0);
		GridView grid = Host.find(users, GridView.class);
		Host.click(grid, "Dad");
		Activity details = Host.next();
		assertTrue(String.valueOf(details), details instanceof UserDetailsActivity);

		details.findViewById(R.id.user_detail_name).performClick();
		((EditText) details.findViewById(R.id.user_detail_alter_name)).setText("Father");
		details.findViewById(R.id.custom_dialog_positive).performClick();
		Host.idleFor(1000);
		// Dad is the first user, user_manage[0], so the rename, the reminder and the icon all land
		// there.
		assertEquals("Father", lock().user_manage[0].name);
		assertEquals(str(R.string.name_change_ok), Host.toast());

		details.findViewById(R.id.checkbox_user_notify_openclosedoor).performClick();
		Host.idleFor(1000);
		assertTrue(lock().user_manage[0].is_close_stat_reminder);

		details.findViewById(R.id.user_detail_icon).performClick();
		Host.dialogClick(str(R.string.system_icon));
		Activity icons = Host.next();
		GridView iconGrid = Host.find(icons, GridView.class);
		// the fourth icon offered (icon 4: the fallback image 0 is not offered)
		iconGrid.performItemClick(iconGrid.getAdapter().getView(3, null, iconGrid), 3, 3);
		Host.tap(icons, str(R.string.common_save));
		Host.idleFor(1000);
		assertEquals(4, lock().user_manage[0].pic_id);
	}

	@Test
	public void wrongAdminPasswordOpensNothing() {
		assertNull(login("000000"));
		assertEquals(str(R.string.login_failed), Host.toast());
	}

	@Test
	public void noticesVolumeLanguageAndHistory() {
		Activity tabs = login("123456");
		Activity settings = Host.tab(tabs, 2);
		settings.findViewById(R.id.checkbox_setting_notify_all).performClick();
		Host.idleFor(1000);
		assertEquals(str(R.string.notify_change_ok), Host.toast());

		settings.findViewById(R.id.set_htl_other).performClick();
		Activity other = Host.next();
		ExpandableListView list = (ExpandableListView) other.findViewById(R.id.setting_other);
		child(list, 0, 2);
		Host.idleFor(1000);
		// Child 2 of the first group sets volume 3 and child 0 of the second sets language 1, as
		// the assertions pin.
		assertEquals(3, lock().lock_stat.vol);
		child(list, 1, 0);
		Host.idleFor(1000);
		assertEquals(1, lock().lock_stat.lang);

		String history = Host.texts(Host.tab(tabs, 1));
		// Either name is accepted for the first user in the history.
		assertTrue(history, history.contains("Dad") || history.contains("Father"));
	}
}

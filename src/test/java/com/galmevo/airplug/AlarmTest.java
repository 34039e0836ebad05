/*
 * Covers what the app shows after events sent with CLib.sendEvent: the alarm dialog and its
 * history, notifications and the page each one opens, the bind-phone prompt, the weather header on
 * a phone user's list, and a door magnet's chosen ring. Each test sends an event for a device or
 * object handle, looked up by serial. It then runs Host.idle so the work the event causes is done
 * before the screen or the shadow NotificationManager is read. The ring test reads the stored
 * choice back from CommRingHelper by the magnet's serial.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TabHost;

import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingChooseActivity;
import com.galmevo.common.RingItem;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alarm pushes and their history, the bind-phone prompt, the weather header and the alarm ring. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	@Test
	public void alarmPushShowsTheAlarmAndTheHistoryKeepsIt() {
		Activity tabs = Host.open("Air plug");
		DevInfo dev = Host.dev(tabs);
		// Sends event 503 for the plug's handle; the dialog shows the alarm with the device name,
		// serial and last value.
		CLib.sendEvent(503, dev.handle, 0);
		Host.idle();
		String shown = Host.texts(tabs);
		assertTrue(shown, shown.contains(Host.str(R.string.safe_detail_log_title) + "\n"));
		assertTrue(shown, shown.contains("Air plug\nOver current\n"));
		assertTrue(shown, shown.contains("S/N: 200000000001"));
		assertTrue(shown, shown.contains(Host.str(R.string.timer_desp_last) + "30"));
		// The alarm dialog is dismissed with OK before the menu is used.
		Host.tap(tabs, Host.str(R.string.common_ok));

		Activity history = Host.menu(tabs, Host.str(R.string.safe_detail_log_title));
		assertTrue(Host.texts(history), Host.texts(history).contains("  Air plug\nOver current\n"));
	}

	@Test
	public void sensorAlarmNotificationOpensItsHistory() throws Exception {
		Host.home();
		// Both sensors are found by serial; among the rf_alarm notifications, the one whose text
		// starts with the smoke sensor's name is kept to open.
		CLib.sendEvent(1275, CLib.ObjLookupBySn(300000000013L).handle, 0);
		// the SOS button's press comes as a common alarm
		CLib.sendEvent(1284, CLib.ObjLookupBySn(300000000015L).handle, 0);
		Host.idle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = null;
		String shown = "";
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (Host.str(R.string.rf_alarm).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				String text = n.extras.getString(Notification.EXTRA_TEXT);
				shown += text + "\n";
				if (text.startsWith("Smoke sensor ")) {
					notice = n;
				}
			}
		}
		// The SOS notice text is the sos_alarm_notification_desp string with XX replaced by the
		// button's name plus a space.
		assertTrue(shown, shown.contains(Host.str(R.string.sos_alarm_notification_desp).replace("XX", "SOS button ") + "\n"));
		// Firing the content intent opens the smoke sensor's tab page on tab index 1.
		notice.contentIntent.send();
		Host.idle();
		Activity tabs = Host.next();
		assertTrue(Host.texts(tabs).startsWith("Smoke sensor\n"));
		assertEquals(1, ((TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void alarmOfASensorNamedWithADollarIsNotified() {
		Activity home = Host.home();
		// Renames the SOS button to a name with a dollar sign; String.replace is literal, so the
		// expected text keeps "$5" as typed.
		AccountHost.rowMenu(home, "SOS button", R.string.v3_list_long_rename2);
		Host.editDialog("Gran's $5 button");
		CLib.sendEvent(1284, CLib.ObjLookupBySn(300000000015L).handle, 0);
		Host.idle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		String shown = "";
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			shown += n.extras.getString(Notification.EXTRA_TEXT) + "\n";
		}
		assertTrue(shown, shown.contains(Host.str(R.string.sos_alarm_notification_desp).replace("XX", "Gran's $5 button ") + "\n"));
	}

	@Test
	public void bindRequestPromptOpensTheRequests() {
		Activity tabs = Host.open("Air plug ENH");
		int handle = CLib.DevLookup(200000000001L).handle;
		// Event 20 on the plug's handle brings up a prompt with the number of phones waiting and a
		// look button.
		CLib.sendEvent(20, handle, 0);
		Host.idle();
		assertTrue(Host.texts(tabs), Host.texts(tabs).contains("1 phones ask to be bound. " + Host.str(R.string.bind_phone_apply)));
		// The look button opens the bind requests, listing the phone and its message.
		Host.tap(tabs, Host.str(R.string.common_look));
		Activity requests = Host.follow(tabs);
		assertTrue(requests instanceof BindPhoneTabActivity);
		assertTrue(Host.texts(requests), Host.texts(requests).contains("13900000000  "));
		assertTrue(Host.texts(requests).contains("\nPlease let me in\n"));
	}

	@Test
	public void phoneUsersListShowsTheWeatherOfItsHome() {
		Activity home = Host.home();
		// the list a login opens for the user of a device of the home
		UIHelper.showWujiaListPage(home, CLib.DevLookup(200000000001L).handle, true);
		Activity list = Host.follow(home);
		// A tab activity is unwrapped to the page it shows.
		if (list instanceof BaseTabActivity) {
			list = Host.current(list);
		}
		assertTrue(Host.texts(list), Host.texts(list).contains("Shenzhen Sunny"));
		// Tapping the weather text opens EnvironmentInfo.
		Host.clickText(list.getWindow().getDecorView(), "Shenzhen Sunny");
		Activity weather = Host.follow(list);
		assertTrue(weather instanceof EnvironmentInfo);
		assertTrue(Host.texts(weather).contains("Good"));
	}

	@Test
	public void ringChosenForADoorMagnetIsKept() {
		Activity tabs = Host.open("Door magnet");
		// Tab index 2 is the magnet's settings page.
		Activity settings = Host.tab(tabs, 2);
		settings.findViewById(R.id.magnet_ring_set).performClick();
		Host.idle();
		Host.dialogClick(Host.str(R.string.magnet_default_ring));
		Activity rings = Host.follow(settings);
		assertTrue(rings instanceof RingChooseActivity);
		ListView list = (ListView) rings.findViewById(R.id.ring_list);
		assertTrue(list.getAdapter().getCount() > 1);
		// Picks the second ring (index 1); OK then stores it for the magnet's serial.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Host.idle();
		Host.tap(rings, Host.str(R.string.common_ok));
		String name = ((RingItem) list.getAdapter().getItem(1)).name;
		assertEquals(name, CommRingHelper.getHelper(rings).getRingItemBySn(300000000003L).name);
		// the settings page gets the choice back and shows it
		Host.result(settings, rings);
		assertEquals(name, Host.text(settings, R.id.magnet_ring_name));
	}
}

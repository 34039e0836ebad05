/*
 * Robolectric tests for the door lock's control, record and settings tabs, checked against the
 * RFDoorLockInfo of serial 300000000002L. slide touches the lock switch's centre and waits a
 * second. The tests check locking and unlocking, refusal while the door is open, settings and
 * remote keys, and a reused tip window.
 */
package com.galmevo.rf.lock;

import static com.galmevo.testing.Host.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.view.CustomPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoorLockTest {
	private static RFDoorLockInfo lock() {
		return (RFDoorLockInfo) Host.slave(300000000002L).rfdev.dev_priv_data;
	}

	/** Slides the lock switch of the control page. */
	private static void slide(Activity control) {
		View sw = control.findViewById(R.id.gatelock_switch);
		Host.touch(sw, sw.getWidth() / 2, sw.getHeight() / 2);
		Host.idleFor(1000);
	}

	@Test
	public void unlocksAndLocksAndTheHistoryShowsIt() {
		Activity tabs = Host.open("Door lock");
		Activity control = Host.tab(tabs, 0);
		RFDoorLockInfo lock = lock();
		// Two slides from the starting state must flip it and then flip it back.
		boolean open = lock.stat.is_look_open;
		slide(control);
		assertEquals(!open, lock.stat.is_look_open);
		slide(control);
		assertEquals(open, lock.stat.is_look_open);
		// Six simulated seconds pass before the record tab's history is searched for the app and
		// lock-on entries.
		Host.idleFor(6000);

		Activity record = Host.tab(tabs, 1);
		String history = Host.rowTexts(Host.find(record, ExpandableListView.class));
		assertTrue(history, history.contains(str(R.string.guard_desp_app)));
		assertTrue(history, history.contains(str(R.string.guard_title_on)));
	}

	@Test
	public void lockingIsRefusedWhileTheDoorIsOpen() {
		Activity tabs = Host.open("Door lock");
		Activity control = Host.tab(tabs, 0);
		RFDoorLockInfo lock = lock();
		// The lock is made open first. With the door flagged open, a slide must leave it open and
		// toast that the door is still open; the flag is then put back to false.
		if (!lock.stat.is_look_open) {
			slide(control);
		}
		lock.stat.is_door_open = true;
		slide(control);
		assertTrue(lock.stat.is_look_open);
		assertEquals(str(R.string.rf_door) + " is still open", Host.toast());
		lock.stat.is_door_open = false;
	}

	@Test
	public void settingsSetAutoLockAlarmPushAndRemoteKeys() {
		Activity tabs = Host.open("Door lock");
		Activity settings = Host.tab(tabs, 2);
		RFDoorLockInfo lock = lock();
		settings.findViewById(R.id.checkbox_auto_guard).performClick();
		Host.idleFor(1000);
		// The auto-lock checkbox enables the timed lock with a start hour of 8, and the push
		// checkbox clears is_guard.
		assertTrue(lock.wifilock.doff_enable);
		assertEquals(8, lock.wifilock.doff_starthour);
		settings.findViewById(R.id.lock_cb_push_notify).performClick();
		Host.idleFor(1000);
		assertFalse(lock.stat.is_guard);

		// remote 1, the key used last, is renamed: no key press, its icon stays still; a press plays it
		lock.stat.last_controller_id = 1;
		settings.findViewById(R.id.lock_remote_controller).performClick();
		Activity keys = Host.next();
		ListView list = (ListView) keys.findViewById(R.id.lv_lock_remote_ctrl_list);
		Host.click(list, str(R.string.guard_desp_remote) + 1);
		Host.dialogClick(str(R.string.lock_remote_ctrl_edit_name));
		Host.editDialog("Front door");
		assertEquals("Front door", lock.controller[0].name);
		assertTrue(Host.rowTexts(list).contains("Front door"));
		// The first row is remote 1's; before any key event its icon is a still drawable.
		ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.iv_lock_remotr_ctrl_icon);
		assertFalse(icon.getDrawable() instanceof AnimationDrawable);
		// An event sent through CLib with the handle from the keys page's intent (0 if absent)
		// must turn the icon into an animation.
		CLib.sendEvent(1289, keys.getIntent().getIntExtra("handle", 0), 0);
		Host.idle();
		assertTrue(icon.getDrawable() instanceof AnimationDrawable);
	}

	@Test
	public void tipShownAgainShowsItsNewMessage() {
		Activity control = Host.tab(Host.open("Door lock"), 0);
		// Shows the tip, cancels it, sets a new message and shows it again; the content view must
		// then carry the second message.
		CustomPopupWindow tip = new CustomPopupWindow(control, str(R.string.lock_tip_open_fail), true);
		tip.showCenter();
		Host.idleFor(600);
		tip.cancel();
		tip.setMessage(str(R.string.lock_brokedown));
		tip.showCenter();
		Host.idleFor(600);
		assertEquals(str(R.string.lock_brokedown), ((TextView) tip.getContentView()).getText().toString());
	}
}

package com.galmevo.rf.lock;

import static com.galmevo.rf.RfHost.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.rf.RfHost;
import com.galmevo.testing.Host;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.view.CustomSlidDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DoorLockTest {
	private static RFDoorLockInfo lock() {
		return (RFDoorLockInfo) RfHost.slave(300000000002L).rfdev.dev_priv_data;
	}

	/** Slides the lock switch of the control page. */
	private static void slide(Activity control) {
		View sw = control.findViewById(R.id.gatelock_switch);
		RfHost.touch(sw, sw.getWidth() / 2, sw.getHeight() / 2);
		Host.idleFor(1000);
	}

	@Test
	public void unlocksAndLocksAndTheHistoryShowsIt() {
		Activity tabs = RfHost.open("Door lock");
		Activity control = RfHost.tab(tabs, 0);
		RFDoorLockInfo lock = lock();
		boolean open = lock.stat.is_look_open;
		slide(control);
		assertEquals(!open, lock.stat.is_look_open);
		slide(control);
		assertEquals(open, lock.stat.is_look_open);
		Host.idleFor(6000);

		Activity record = RfHost.tab(tabs, 1);
		String history = RfHost.rowTexts(RfHost.find(record.getWindow().getDecorView(), ExpandableListView.class));
		assertTrue(history, history.contains(str(R.string.guard_desp_app)));
		assertTrue(history, history.contains(str(R.string.guard_title_on)));
	}

	@Test
	public void lockingIsRefusedWhileTheDoorIsOpen() {
		Activity tabs = RfHost.open("Door lock");
		Activity control = RfHost.tab(tabs, 0);
		RFDoorLockInfo lock = lock();
		if (!lock.stat.is_look_open) {
			slide(control);
		}
		lock.stat.is_door_open = true;
		slide(control);
		assertTrue(lock.stat.is_look_open);
		assertEquals(str(R.string.rf_door) + " is still open", RfHost.toast());
		lock.stat.is_door_open = false;
	}

	@Test
	public void settingsSetAutoLockAlarmPushAndRemoteKeys() {
		Activity tabs = RfHost.open("Door lock");
		Activity settings = RfHost.tab(tabs, 2);
		RFDoorLockInfo lock = lock();
		settings.findViewById(R.id.checkbox_auto_guard).performClick();
		Host.idleFor(1000);
		assertTrue(lock.wifilock.doff_enable);
		assertEquals(8, lock.wifilock.doff_starthour);
		settings.findViewById(R.id.lock_cb_push_notify).performClick();
		Host.idleFor(1000);
		assertFalse(lock.stat.is_guard);

		settings.findViewById(R.id.lock_remote_controller).performClick();
		Activity keys = Host.next();
		ListView list = (ListView) keys.findViewById(R.id.lv_lock_remote_ctrl_list);
		assertTrue(RfHost.click(list, str(R.string.guard_desp_remote) + 1));
		RfHost.dialogClick(str(R.string.lock_remote_ctrl_edit_name));
		((CustomSlidDialog) ShadowDialog.getLatestDialog()).getEditView().setText("Front door");
		RfHost.dialogClick(str(R.string.common_ok));
		assertEquals("Front door", lock.controller[0].name);
		assertTrue(RfHost.rowTexts(list).contains("Front door"));
	}
}

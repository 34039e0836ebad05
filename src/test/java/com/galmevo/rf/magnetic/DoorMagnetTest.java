package com.galmevo.rf.magnetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;
import com.galmevo.rf.SensorPages;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDoorMagnetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoorMagnetTest {
	@Test
	public void armsAndDisarmsFromThePanel() {
		Activity panel = SensorPages.current(SensorPages.open("Door magnet"));
		RFDoorMagnetInfo magnet = (RFDoorMagnetInfo) SensorPages.slave(panel).rfdev.dev_priv_data;
		AnimSwitchView sw = (AnimSwitchView) panel.findViewById(R.id.gatelock_switch);
		DoorsensorPanel door = (DoorsensorPanel) panel.findViewById(R.id.gatelock_panel);
		assertFalse(magnet.stat.is_guard);

		SensorPages.tap(sw);
		assertTrue(magnet.stat.is_guard);
		assertEquals(panel.getString(R.string.is_guard_open), door.getActionStr());
		SensorPages.tap(sw);
		assertFalse(magnet.stat.is_guard);
		assertEquals(panel.getString(R.string.is_guard_close), door.getActionStr());

		// the door opens (the magnet reports it); arming it open still arms, with a reminder
		magnet.stat.is_door_open = true;
		CLib.sendEvent(4, SensorPages.slave(panel).masterDevHandle, 0);
		Host.idleFor(11000);
		SensorPages.tap(sw);
		assertEquals("Door magnet is still open", SensorPages.toast());
		assertTrue(magnet.stat.is_guard);
	}

	@Test
	public void historyTabListsTheDoorRecords() {
		Activity history = SensorPages.tab(SensorPages.open("Door magnet"), 1);
		String shown = SensorPages.rows((ExpandableListView) history.findViewById(R.id.hr_list));
		assertTrue(shown, shown.contains(history.getString(R.string.guard_desp_on)));
		assertTrue(shown, shown.contains(history.getString(R.string.guard_desp_off)));
	}

	@Test
	public void autoArmSwitchesOnAndOff() {
		Activity settings = SensorPages.tab(SensorPages.open("Door magnet"), 2);
		RFDoorMagnetInfo magnet = (RFDoorMagnetInfo) SensorPages.slave(settings).rfdev.dev_priv_data;
		CheckBox autoArm = (CheckBox) settings.findViewById(R.id.checkbox_auto_guard);
		autoArm.performClick();
		Host.idleFor(1500);
		assertTrue(magnet.auto_on.enable);
		assertTrue(autoArm.isChecked());
		autoArm.performClick();
		Host.idleFor(1500);
		assertFalse(magnet.auto_on.enable);
		assertFalse(autoArm.isChecked());
	}
}

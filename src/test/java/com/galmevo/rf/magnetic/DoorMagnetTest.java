/*
 * Checks the door magnet's arm switch, history tab and auto-arm setting by touching the real views
 * and reading the data object the screens show. The switch is touched at its centre, then given
 * time before the asserts. Door state changes are made by editing stat fields directly and firing
 * event 4 on the gateway handle. The dollar-sign test saves the name, door and guard fields and
 * restores them in finally, since the slave object is shared.
 */
package com.galmevo.rf.magnetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.Slave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoorMagnetTest {
	@Test
	public void armsAndDisarmsFromThePanel() {
		Activity panel = Host.current(Host.open("Door magnet"));
		RFDoorMagnetInfo magnet = (RFDoorMagnetInfo) Host.slave(panel).rfdev.dev_priv_data;
		AnimSwitchView sw = (AnimSwitchView) panel.findViewById(R.id.gatelock_switch);
		DoorsensorPanel door = (DoorsensorPanel) panel.findViewById(R.id.gatelock_panel);
		assertFalse(magnet.stat.is_guard);

		// Each centre touch toggles the guard. The panel's action text follows it: on after the
		// first touch, off after the second.
		Host.touch(sw, sw.getWidth() / 2, sw.getHeight() / 2);
		Host.idleFor(1000);
		assertTrue(magnet.stat.is_guard);
		assertEquals(panel.getString(R.string.is_guard_open), door.getActionStr());
		Host.touch(sw, sw.getWidth() / 2, sw.getHeight() / 2);
		Host.idleFor(1000);
		assertFalse(magnet.stat.is_guard);
		assertEquals(panel.getString(R.string.is_guard_close), door.getActionStr());

		// the door opens (the magnet reports it); arming it open still arms, with a reminder
		magnet.stat.is_door_open = true;
		CLib.sendEvent(4, Host.slave(panel).masterDevHandle, 0);
		// The 11 s wait lets the page take up the open door before the switch is touched.
		Host.idleFor(11000);
		Host.touch(sw, sw.getWidth() / 2, sw.getHeight() / 2);
		Host.idleFor(1000);
		assertEquals("Door magnet is still open", Host.toast());
		assertTrue(magnet.stat.is_guard);
	}

	@Test
	public void armingWithTheDoorOpenRemindsWithANameHoldingADollarSign() {
		Activity panel = Host.current(Host.open("Door magnet"));
		Slave slave = Host.slave(panel);
		RFDoorMagnetInfo magnet = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
		AnimSwitchView sw = (AnimSwitchView) panel.findViewById(R.id.gatelock_switch);
		String name = slave.name;
		boolean open = magnet.stat.is_door_open;
		boolean guard = magnet.stat.is_guard;
		try {
			// A name holding $1 checks that the reminder puts the name in literally: the toast
			// must read exactly Safe $1 is still open.
			slave.name = "Safe $1";
			magnet.stat.is_door_open = true;
			magnet.stat.is_guard = false;
			CLib.sendEvent(4, slave.masterDevHandle, 0);
			Host.idleFor(11000);
			Host.touch(sw, sw.getWidth() / 2, sw.getHeight() / 2);
			Host.idleFor(1000);
			assertEquals("Safe $1 is still open", Host.toast());
		} finally {
			slave.name = name;
			magnet.stat.is_door_open = open;
			magnet.stat.is_guard = guard;
		}
	}

	@Test
	public void historyTabListsTheDoorRecords() {
		Activity history = Host.tab(Host.open("Door magnet"), 1);
		String shown = Host.rowTexts((ExpandableListView) history.findViewById(R.id.hr_list));
		assertTrue(shown, shown.contains(history.getString(R.string.guard_desp_on)));
		assertTrue(shown, shown.contains(history.getString(R.string.guard_desp_off)));
	}

	@Test
	public void autoArmSwitchesOnAndOff() {
		Activity settings = Host.tab(Host.open("Door magnet"), 2);
		RFDoorMagnetInfo magnet = (RFDoorMagnetInfo) Host.slave(settings).rfdev.dev_priv_data;
		CheckBox autoArm = (CheckBox) settings.findViewById(R.id.checkbox_auto_guard);
		// Each click flips both the stored auto_on.enable and the box, checked after 1.5 s.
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

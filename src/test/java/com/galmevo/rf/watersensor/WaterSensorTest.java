/*
 * Opens the water sensor and checks the panel reads safe. It then sets is_alarm on the shared
 * detector data and fires event 4 on the gateway handle, after which the panel must show the alarm
 * text. The history tab must hold both an alarm record and a safe record.
 */
package com.galmevo.rf.watersensor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.Slave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterSensorTest {
	@Test
	public void showsSafeThenTheLeakItReportsAndItsHistory() {
		Activity tabs = Host.open("Water sensor");
		Activity panel = Host.current(tabs);
		Slave sensor = Host.slave(panel);
		assertTrue(Host.texts(panel).contains(Host.str(R.string.guard_desp_safe)));

		// the sensor gets wet and reports it through its gateway
		((CommDetector) sensor.rfdev.dev_priv_data).stat.is_alarm = true;
		CLib.sendEvent(4, sensor.masterDevHandle, 0);
		// One idle is enough for the panel to redraw after the event.
		Host.idle();
		assertTrue(Host.texts(panel).contains(Host.str(R.string.guard_desp_alarm)));

		String history = Host.rowTexts((ExpandableListView) Host.tab(tabs, 1).findViewById(R.id.hr_list));
		assertTrue(history, history.contains(Host.str(R.string.guard_title_alarm)));
		assertTrue(history, history.contains(Host.str(R.string.guard_title_safe)));
	}
}

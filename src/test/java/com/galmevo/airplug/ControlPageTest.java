/*
 * Opens the home page once and, for each listed core device name, taps its row and records the
 * simple class name of the page that opens. Both sides are joined into "name -> page" lines, so
 * the single assertion shows the whole table when any type differs.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on a device's row opens its control page, for each core device type. */
@RunWith(RobolectricTestRunner.class)
public class ControlPageTest {
	@Test
	public void rowOpensEachCoreTypesControlPage() {
		String[][] pages = { { "Air plug", "AirPlugTabActivity" }, { "Air plug BS", "AirPlugTabActivity" },
				{ "Air plug ENH", "AirPlugTabActivity" }, { "Air plug remote panel", "STBPanelActivity" },
				{ "Smart plug", "EPlugContralActivity" }, { "USB plug", "EPlugContralActivity" },
				{ "TeLin heater", "TeLinHeatingPanelActivity" }, { "Camera", "VideoTFActivity" },
				{ "Camera fixed", "VideoTFActivity" }, { "Camera classic", "VideoTFActivity" },
				{ "Car air plug", "AirPlugForCarActivity" } };
		Activity home = Host.home();
		StringBuilder expected = new StringBuilder();
		StringBuilder opened = new StringBuilder();
		// Each pair is a row name, then the expected page class. The same home activity serves
		// every tap.
		for (String[] p : pages) {
			expected.append(p[0]).append(" -> ").append(p[1]).append('\n');
			opened.append(p[0]).append(" -> ").append(Host.openDevice(home, p[0]).getClass().getSimpleName()).append('\n');
		}
		assertEquals(expected.toString(), opened.toString());
	}
}

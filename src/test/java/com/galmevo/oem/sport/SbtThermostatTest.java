/*
 * Drives the SBT thermostat pages under Robolectric through ThermostHost and Host, clicking real
 * views and then reading the device record that CLib.DevLookup returns for serial 200000000025 to
 * check what each action wrote. The control page leads on to the settings activity and the
 * time-point activity, each picked up with Host.next, and Host.back returns to the control page so
 * its texts can be checked against the changed record. Host.idle and Host.idleFor let the queued
 * device commands land before each assertion.
 */
package com.galmevo.oem.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.galmevo.thermost.ThermostHost;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SBT thermostat: its control page, the parameters and clock page, the weekly time points. */
@RunWith(RobolectricTestRunner.class)
public class SbtThermostatTest {
	@Test
	public void controlParametersClockAndTimePoints() {
		Activity page = ThermostHost.open("SBT thermostat");
		// Grabs the device's record once; later assertions read its fields directly, so each
		// change the page makes shows here without another lookup.
		SbtThermostat sbt = (SbtThermostat) CLib.DevLookup(200000000025L).com_udp_info.device_info;
		assertEquals("20", Host.text(page, R.id.txt_room_temper));
		assertEquals(".5", Host.text(page, R.id.txt_room_temper_dig));

		// up to the highest set temperature, 30, where + gives out
		for (int i = 0; i < 8; i++) {
			// The test asserts only the end state, 30 with + disabled, so presses that come after
			// the limit is reached must change nothing.
			page.findViewById(R.id.oper1_3).performClick();
		}
		// 700 ms of idling lets the clicked temperature reach the record before it is read.
		Host.idleFor(700);
		assertEquals(30, sbt.temp);
		assertEquals("Set 30℃", Host.text(page, R.id.txt_set_temper));
		assertFalse(page.findViewById(R.id.oper1_3).isEnabled());
		page.findViewById(R.id.oper1_1).performClick();
		page.findViewById(R.id.oper3_3).performClick();
		Host.idleFor(700);
		assertEquals(1, sbt.mode);
		assertEquals(2, sbt.fan_speed);
		page.findViewById(R.id.oper2_1).performClick();
		Host.idleFor(700);
		assertEquals(1, sbt.auto_mode);
		assertEquals(page.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());

		// the highest set temperature lowered to 28 takes the set temperature down with it
		page.findViewById(R.id.oper3_2).performClick();
		Activity settings = Host.next();
		row(settings, 5).performClick();
		// The wheel opens on the current maximum, 30, so scrolling by -2 picks 28; since the set
		// temperature was 30, lowering the maximum also pulls it down to 28.
		ThermostHost.scroll((WheelView) settings.findViewById(R.id.desp), -2);
		settings.findViewById(R.id.custom_dialog_positive).performClick();
		Host.idle();
		assertEquals(28, sbt.max_temp);
		assertEquals(28, sbt.temp);
		assertTrue(Host.texts(settings).contains("28℃"));
		// the thermostat's clock a day on
		byte weekday = sbt.scm_weekday;
		row(settings, 1).performClick();
		// Moves the weekday wheel one step without leaving the 1 to 7 range: weekday 7 steps back
		// to 6, and any other steps on, e.g. 3 to 4.
		ThermostHost.scroll((WheelView) settings.findViewById(R.id.week), weekday == 7 ? -1 : 1);
		settings.findViewById(R.id.custom_dialog_positive).performClick();
		Host.idle();
		assertEquals(weekday == 7 ? 6 : weekday + 1, sbt.scm_weekday);
		String[] weeks = settings.getResources().getStringArray(R.array.sport_weeks);
		// Weekdays count from 1, so the name for weekday 4 sits at index 3 of the array.
		assertTrue(Host.texts(settings).contains(weeks[sbt.scm_weekday - 1]));
		Host.pressBack(settings);
		Host.back(page, settings);
		assertEquals("Set 28℃", Host.text(page, R.id.txt_set_temper));

		// the first work day point from 6:00 to 7:00, saved
		page.findViewById(R.id.oper2_2).performClick();
		Activity points = Host.next();
		points.findViewById(R.id.include1_1).performClick();
		ThermostHost.scroll((WheelView) points.findViewById(R.id.time), 1);
		points.findViewById(R.id.custom_dialog_positive).performClick();
		// The row's text joins the new time and the point's temperature, 22 degrees, with two
		// spaces.
		assertEquals("7:00  22℃", ((TextView) points.findViewById(R.id.include1_1).findViewById(R.id.txt_item_content)).getText().toString());
		Host.tap(points, points.getString(R.string.common_save));
		assertEquals(7, sbt.smart_info.work_day.si[0].hour);
		assertTrue(points.isFinishing());
		Host.back(page, points);

		// Turning the thermostat off replaces the room temperature with the standby text.
		page.findViewById(R.id.oper1_2).performClick();
		Host.idle();
		assertFalse(sbt.onoff);
		assertEquals(page.getString(R.string.sport_standby), Host.text(page, R.id.txt_room_temper));
	}

	@Test
	public void pointAtElevenPmKeepsItsHour() {
		Activity page = ThermostHost.open("SBT thermostat");
		SbtThermostat sbt = (SbtThermostat) CLib.DevLookup(200000000025L).com_udp_info.device_info;
		page.findViewById(R.id.oper2_2).performClick();
		Activity points = Host.next();
		// the last Saturday point, 23:00, confirmed as it is and saved
		points.findViewById(R.id.include2_4).performClick();
		// Confirming without scrolling must leave 23:00; that point is the fourth Saturday slot,
		// index 3, and keeps hour 23.
		points.findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals("23:00  18℃", ((TextView) points.findViewById(R.id.include2_4).findViewById(R.id.txt_item_content)).getText().toString());
		Host.tap(points, points.getString(R.string.common_save));
		assertEquals(23, sbt.smart_info.sat_day.si[3].hour);
	}

	/**
	 * Builds the row at index through the adapter rather than from the visible children, so rows
	 * off screen can be clicked as well; the click target is the row's rel_bar view.
	 */
	private static View row(Activity settings, int index) {
		ListView list = (ListView) settings.findViewById(R.id.list);
		return list.getAdapter().getView(index, null, list).findViewById(R.id.rel_bar);
	}
}

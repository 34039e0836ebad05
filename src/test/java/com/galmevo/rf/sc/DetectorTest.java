/*
 * Exercises three detectors that share CommDetector data: the smoke sensor's timed alarm pause and
 * resume, the SOS button's clear and push settings, and the gas sensor's demo animation. Each test
 * opens the device, reads its panel through the current tab and its data through the slave, and
 * acts through buttons and the choose wheel. It then lets time pass and checks stat fields,
 * visible texts and the history tab's rows.
 */
package com.galmevo.rf.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CommDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetectorTest {
	@Test
	public void smokeAlarmPausesRunsOutAndResumes() {
		Activity tabs = Host.open("Smoke sensor");
		Activity panel = Host.current(tabs);
		CommDetector smoke = (CommDetector) Host.slave(panel).rfdev.dev_priv_data;
		TextView countdown = (TextView) panel.findViewById(R.id.txtv_ws_alarm_time);
		assertTrue(Host.texts(panel).contains(Host.str(R.string.slave_rf_alarminfo_alarm)));

		// a 5 minute pause (first wheel row) counts down and ends by itself
		panel.findViewById(R.id.btn_check).performClick();
		// Wheel row 0 is the 5 minute pause; a countdown starting 04:5 shows that only a few of
		// the 300 seconds have gone.
		Host.wheel(0);
		assertTrue(smoke.stat.is_pause_alarm);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("04:5"));
		// Waiting 300 s plus 11 s lets the pause run out and the countdown hide itself.
		Host.idleFor(5 * 60 * 1000 + 11000);
		assertFalse(smoke.stat.is_pause_alarm);
		assertEquals(View.GONE, countdown.getVisibility());

		// a 30 minute pause, then the user resumes the alarm at once
		panel.findViewById(R.id.btn_check).performClick();
		// Row 3 is the 30 minute pause. The end time in alarm_time.time[0] is in seconds, so 1800
		// minus the few seconds passed must be left, for example 1799.
		Host.wheel(3);
		int left = smoke.alarm_time.time[0] - (int) (System.currentTimeMillis() / 1000);
		assertTrue(String.valueOf(left), left > 1790 && left <= 1800);
		// A tap while paused resumes the alarm instead of pausing again, as the recovery toast
		// shows.
		panel.findViewById(R.id.btn_check).performClick();
		Host.idle();
		assertEquals(Host.str(R.string.slave_rf_recovery), Host.toast());
		assertFalse(smoke.stat.is_pause_alarm);

		String history = Host.rowTexts((ExpandableListView) Host.tab(tabs, 1).findViewById(R.id.hr_list));
		assertTrue(history, history.contains(Host.str(R.string.guard_title_pause)));
		assertTrue(history, history.contains(Host.str(R.string.guard_title_pause_canel)));
	}

	@Test
	public void sosButtonClearsItsAlarm() {
		Activity tabs = Host.open("SOS button");
		Activity panel = Host.current(tabs);
		CommDetector sos = (CommDetector) Host.slave(panel).rfdev.dev_priv_data;
		TextView center = (TextView) panel.findViewById(R.id.txtv_center);
		assertEquals("SOS", center.getText().toString());
		panel.findViewById(R.id.btn_check).performClick();
		Host.idleFor(11000);
		assertFalse(sos.stat.is_alarm);
		assertEquals(Host.str(R.string.slave_rf_alarminfo_realarm), center.getText().toString());
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.btn_check).getVisibility());
		// the history keeps the clear: yesterday's and this one
		String history = Host.rowTexts((ExpandableListView) Host.tab(tabs, 1).findViewById(R.id.hr_list));
		// Splitting on the safe text with limit -1 gives one more piece than there are matches, so
		// 3 pieces means exactly two clears.
		assertEquals(history, 3, history.split(Host.str(R.string.guard_desp_safe), -1).length);
	}

	@Test
	public void sosSettingsSetPushOnceAndPushPeriod() {
		Activity settings = Host.tab(Host.open("SOS button"), 2);
		CommDetector sos = (CommDetector) Host.slave(settings).rfdev.dev_priv_data;
		assertTrue(Host.texts(settings).contains(Host.str(R.string.sensor_alarm_push)));
		settings.findViewById(R.id.rl_sos_alarm_push).performClick();
		settings.findViewById(R.id.rl_sos_alarm_push_once).performClick();
		Host.idleFor(1500);
		assertTrue(sos.stat.is_alarm_once);
		// Choosing push once hides the period row, so push always is chosen first before the
		// period row is tapped.
		assertEquals(View.GONE, settings.findViewById(R.id.rl_sos_alarm_push_period).getVisibility());

		settings.findViewById(R.id.rl_sos_alarm_push).performClick();
		settings.findViewById(R.id.rl_sos_alarm_push_always).performClick();
		settings.findViewById(R.id.rl_sos_alarm_push_period).performClick();
		// Wheel row 2 sets a 30 s period, stored in alarm_time.time[2] and shown as 30 s.
		Host.wheel(2);
		Host.idleFor(1500);
		assertFalse(sos.stat.is_alarm_once);
		assertEquals(30, sos.alarm_time.time[2]);
		assertEquals("30 s", Host.text(settings, R.id.sos_alarm_push_period_time));
	}

	@Test
	public void quietGasSensorPlaysTheAlarmDemo() {
		Activity panel = Host.current(Host.open("Gas sensor"));
		TextView title = (TextView) panel.findViewById(R.id.txtv_ws_alarm_title);
		assertEquals(Host.str(R.string.is_guard_open), title.getText().toString());
		panel.findViewById(R.id.circleflowview).performClick();
		assertEquals(Host.str(R.string.slave_rf_demo_desp), Host.toast());
		assertEquals(Host.str(R.string.slave_rf_alarminfo_alarm), title.getText().toString());
		// After 5 s the demo ends and the title returns to the guard text.
		Host.idleFor(5000);
		assertEquals(Host.str(R.string.is_guard_open), title.getText().toString());
	}
}

/*
 * Robolectric tests for the motion sensor's panel and settings tab, checked against the HmBodyInfo
 * in the slave's private data: the day's detections, arming, and the alarm interval wheel.
 */
package com.galmevo.rf.induction;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.HmBodyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InductionTest {
	@Test
	public void showsTodaysDetectionsAndArms() {
		Activity panel = Host.current(Host.open("Motion sensor"));
		HmBodyInfo body = (HmBodyInfo) Host.slave(panel).rfdev.dev_priv_data;
		assertEquals("3", Host.text(panel, R.id.txt_count));
		String times = Host.texts(panel.findViewById(R.id.horList));
		// The list's texts, split on newlines, must give four entries.
		assertEquals(times, 4, times.split("\n").length);

		boolean armed = body.is_guard;
		View sw = panel.findViewById(R.id.induction_switch);
		Host.touch(sw, sw.getWidth() / 2, sw.getHeight() / 2);
		Host.idleFor(1000);
		assertEquals(!armed, body.is_guard);

		// armed, it detects the one moving in its room (data file) and the panel shows it
		Host.idleFor(body.alarm_time.time[2] * 1000L + 10000);
		assertEquals("4", Host.text(panel, R.id.txt_count));
	}

	@Test
	public void alarmIntervalUpToFifteenMinutes() {
		Activity settings = Host.tab(Host.open("Motion sensor"), 1);
		HmBodyInfo body = (HmBodyInfo) Host.slave(settings).rfdev.dev_priv_data;
		TextView shown = (TextView) settings.findViewById(R.id.txt_induction_time);
		settings.findViewById(R.id.rl_induction_set).performClick();
		// The assertions pin wheel position 9 to 900 seconds, shown as 15 minutes, and position 2
		// to 30 seconds.
		Host.wheel(9);
		Host.idle();
		assertEquals(900, body.alarm_time.time[2]);
		assertEquals("15" + Host.str(R.string.timeformat_mins_full), shown.getText().toString());

		settings.findViewById(R.id.rl_induction_set).performClick();
		Host.wheel(2);
		Host.idle();
		assertEquals(30, body.alarm_time.time[2]);
	}
}

/*
 * Adds, then edits, a period timer on the USB plug, reusing TimerTest's timer-list opener, row
 * finder and wheel setter. time() toggles the on or off bar around setting its hour and minute
 * wheels. Each save is followed by idling and a return to the list before the plug's period_timers
 * are read.
 */
package com.galmevo.airplug;

import static com.galmevo.testing.Host.dialogClick;
import static com.galmevo.testing.Host.str;
import static com.galmevo.airplug.TimerTest.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EPlug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A plug with period timers: add an on-off period from the list's menu, then edit it from its row. */
@RunWith(RobolectricTestRunner.class)
public class PeriodTimerTest {
	/** Opens the on (or off) time's wheels, sets them, and closes them again. */
	static void time(Activity edit, boolean on, int hour, int min) {
		// The on flag picks both the bar and its pair of wheels, so setting an off time never
		// touches the on wheels.
		int bar = on ? R.id.period_timer_on_layout : R.id.period_timer_off_layout;
		edit.findViewById(bar).performClick();
		wheel(edit, on ? R.id.period_timer_hour_on : R.id.period_timer_hour_off, hour);
		wheel(edit, on ? R.id.period_timer_min_on : R.id.period_timer_min_off, min);
		edit.findViewById(bar).performClick();
	}

	@Test
	public void periodIsAddedThenEditedFromItsRow() {
		Activity list = TimerTest.timerList(Host.open("USB plug"));
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		dialogClick(str(R.string.appli_aper_timer_period));
		Activity edit = Host.next();
		assertTrue(edit instanceof PeriodTimerEditActivity);
		time(edit, true, 8, 0);
		time(edit, false, 18, 15);
		edit.findViewById(R.id.period_timer_btn_save).performClick();
		Host.idle();
		Host.back(list, edit);
		EPlug eplug = CLib.DevLookup(200000000006L).eplug;
		assertEquals(1, eplug.period_timers.length);
		// Duration is counted in minutes: 08:00 to 18:15 is 10 hours 15 minutes, which gives 615.
		assertEquals(10 * 60 + 15, eplug.period_timers[0].duration);
		assertTrue(Host.texts(list).contains("08:00"));
		assertTrue(Host.texts(list).contains("18:15"));

		TimerTest.row(list).findViewById(R.id.rl_list_bar).performClick();
		edit = Host.next();
		time(edit, false, 20, 0);
		edit.findViewById(R.id.period_timer_btn_save).performClick();
		Host.idle();
		Host.back(list, edit);
		// The count is still one after the edited off time is saved, so the row's edit page
		// changes the existing timer rather than adding another.
		assertEquals(1, eplug.period_timers.length);
		assertTrue(Host.texts(list).contains("20:00"));
	}
}

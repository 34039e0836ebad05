/*
 * Drives the air conditioner plug's quick panel. Each test opens a plug from the device list,
 * takes the panel from its tab activity and presses keys by index through Host.key. It then checks
 * the plug's AirPlug fields and the panel text. Timers go through SmartSocketTimerListActivity and
 * the period edit page, using helpers from TimerTest and PeriodTimerTest. The temperature wheel is
 * moved by touch events in drag. Celsius is set before each test so the temperatures shown match
 * those asserted.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.galmevo.testing.Host;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.TimerInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.view.HorizontalWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The air conditioner plug's quick panel (WuKongActivity in AirPlugTabActivity), opened from the device list. */
@RunWith(RobolectricTestRunner.class)
public class AirPlugPanelTest {
	/**
	 * Key indexes as Host.key takes them; the long-press test adds the grid's column count to
	 * POWER to reach the cell one row below the power key.
	 */
	private static final int TIMER_ONOFF = 0, POWER = 1, SWING = 2, TIMER = 3, MODE = 4, SPEED = 5;

	@Before
	public void celsius() {
		Config.getInstance(RuntimeEnvironment.getApplication()).setTempUnit(Config.TEMP_UINT_CENTI);
	}

	@Test
	public void panelSetsPowerModeFanSwingTemperatureAndTimer() {
		Activity tabs = Host.open("Air plug");
		assertTrue(tabs instanceof AirPlugTabActivity);
		Activity panel = Host.current(tabs);
		AirPlug ac = Host.dev(panel).airPlug;
		assertTrue(Host.texts(panel), Host.texts(panel).contains(Host.str(R.string.v3_board_power_down)));

		// The first power press switches the air conditioner on, showing 26 °C and Cool.
		Host.key(panel, POWER);
		assertTrue(ac.onoff);
		assertTrue(Host.texts(panel), Host.texts(panel).contains("26\n°C\nCool\n"));
		// The mode key moves from Cool to mode 2, shown as Dry.
		Host.key(panel, MODE);
		assertEquals(2, ac.mode);
		assertTrue(Host.texts(panel).contains("Dry"));
		Host.key(panel, SPEED);
		assertEquals(3, ac.wind);
		Host.key(panel, SWING);
		assertEquals(0, ac.wind_direct);
		// Two steps warmer take the temperature from 26 to 28.
		drag(panel, 2);
		assertEquals(28, ac.temp);
		assertTrue(Host.texts(panel).contains("\n28\n°C\n"));
		// the timer key counts down to switching the air conditioner off again
		Host.key(panel, TIMER_ONOFF);
		assertTrue(ac.shortcuts_onoff.enable);
		assertFalse(ac.shortcuts_onoff.onoff);
		// About 1800 s remain, within 5 s; the shown countdown is 00:30:00 or 00:29:5x depending
		// on how many seconds have passed.
		assertEquals(1800, ac.shortcuts_onoff.getRemainTime(), 5);
		assertTrue(Host.texts(panel).matches("(?s).*\n00:(29:5\\d|30:00)\n.*"));
	}

	@Test
	public void timerKeyListsTimersAddedEditedDisabledAndDeletedThere() {
		Host.key(Host.current(Host.open("Air plug")), TIMER);
		Activity list = Host.next();
		assertTrue(list instanceof SmartSocketTimerListActivity);
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		// The title button's menu item for a period timer opens the period edit page.
		Host.dialogClick(Host.str(R.string.appli_aper_timer_period));
		saveTimer(list, Host.next(), 18);
		TimerInfo info = CLib.DevLookup(200000000001L).com_udp_info.timer_info;
		assertEquals(1, info.period_timers.length);
		assertTrue(Host.texts(list).contains("18:15"));

		// Tapping the row edits the existing timer, so the count stays at 1 while the off time
		// changes to 20:15.
		TimerTest.row(list).findViewById(R.id.rl_list_bar).performClick();
		saveTimer(list, Host.next(), 20);
		assertEquals(1, info.period_timers.length);
		assertTrue(Host.texts(list).contains("20:15"));
		TimerTest.row(list).findViewById(R.id.check_box).performClick();
		Host.idle();
		assertFalse(info.period_timers[0].enable);
		// A long press offers delete; after it the plug has no period timers.
		TimerTest.row(list).findViewById(R.id.rl_list_bar).performLongClick();
		Host.dialogClick(Host.str(R.string.common_del_dev));
		assertEquals(0, info.period_timers.length);
	}

	/** Sets the period edit page to run from 08:00 to offHour:15, saves, and goes back to the list. */
	private static void saveTimer(Activity list, Activity edit, int offHour) {
		// The boolean picks the start time (true) or the end time (false).
		PeriodTimerTest.time(edit, true, 8, 0);
		PeriodTimerTest.time(edit, false, offHour, 15);
		edit.findViewById(R.id.period_timer_btn_save).performClick();
		Host.idle();
		// Returns from the edit page to the list so the list shows the saved timer.
		Host.back(list, edit);
	}

	@Test
	public void refusedControlLeavesTheAirConditionerAsItWas() {
		Activity panel = Host.current(Host.open("Air plug ENH"));
		AirPlug ac = Host.dev(panel).airPlug;
		// a mode key while the air conditioner is off: the plug refuses and reports its state again
		Host.key(panel, MODE);
		assertEquals(Host.str(R.string.v3_board_control_unsuccessfully), Host.toast());
		// The mode stays 1 after the refusal.
		assertEquals(1, ac.mode);
		Host.key(panel, POWER);
		assertTrue(Host.texts(panel).contains("Cool"));

		// an offline plug is not sent the key
		Host.dev(panel).is_online = false;
		Host.key(panel, POWER);
		assertEquals(Host.str(R.string.sys_dev_offline), Host.toast());
		// Still on from the power press above, since the offline plug got no key.
		assertTrue(ac.onoff);
	}

	@Test
	public void businessPlugIsNotSupportedButTakesTheAcStateByLongPress() {
		Activity panel = Host.current(Host.open("Air plug BS"));
		AirPlug ac = Host.dev(panel).airPlug;
		// The business plug's panel shows the not-supported message.
		assertTrue(Host.texts(panel).contains(Host.str(R.string.common_not_support_dev_type)));

		// one code for on and off: a long press tells the plug which state the air conditioner is in
		GridView grid = Host.find(panel, GridView.class);
		// Long-presses the cell one grid row past POWER and answers that the air conditioner is
		// on.
		grid.getAdapter().getView(POWER + grid.getNumColumns(), null, grid).performLongClick();
		Host.dialogClick(Host.str(R.string.smart_match_set_power_on));
		assertTrue(ac.onoff);
		assertTrue(Host.texts(panel).contains("26\n°C\n"));
	}

	/** Drags the temperature wheel by steps to the left (warmer) and lets go. */
	private static void drag(Activity panel, int steps) {
		HorizontalWheelView wheel = Host.find(panel, HorizontalWheelView.class);
		// Starts 10 px inside the right edge and moves left one fifth of the width per step; for a
		// 500 px wheel, 2 steps go from 490 to 290.
		float x = wheel.getWidth() - 10, to = x - steps * wheel.getWidth() / 5f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
		// Down, move and up are 50 ms apart; the 1000 ms that follow let the wheel settle before
		// the temperature is read.
		Host.idleFor(1000);
	}
}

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
	private static final int TIMER_ONOFF = 0, POWER = 1, SWING = 2, MODE = 4, SPEED = 5;

	@Before
	public void celsius() {
		Config.getInstance(RuntimeEnvironment.getApplication()).setTempUnit(Config.TEMP_UINT_CENTI);
	}

	@Test
	public void panelSetsPowerModeFanSwingTemperatureAndTimer() {
		Activity tabs = AirHost.open("Air plug");
		assertTrue(tabs instanceof AirPlugTabActivity);
		Activity panel = AirHost.current(tabs);
		AirPlug ac = AirHost.dev(panel).airPlug;
		assertTrue(Host.texts(panel), Host.texts(panel).contains(AirHost.str(R.string.v3_board_power_down)));

		tap(panel, POWER);
		assertTrue(ac.onoff);
		assertTrue(Host.texts(panel), Host.texts(panel).contains("26\n°C\nCool\n"));
		tap(panel, MODE);
		assertEquals(2, ac.mode);
		assertTrue(Host.texts(panel).contains("Dry"));
		tap(panel, SPEED);
		assertEquals(3, ac.wind);
		tap(panel, SWING);
		assertEquals(0, ac.wind_direct);
		drag(panel, 2);
		assertEquals(28, ac.temp);
		assertTrue(Host.texts(panel).contains("\n28\n°C\n"));
		// the timer key counts down to switching the air conditioner off again
		tap(panel, TIMER_ONOFF);
		assertTrue(ac.shortcuts_onoff.enable);
		assertFalse(ac.shortcuts_onoff.onoff);
		assertEquals(1800, ac.shortcuts_onoff.getRemainTime(), 5);
		assertTrue(Host.texts(panel).matches("(?s).*\n00:(29:5\\d|30:00)\n.*"));
	}

	@Test
	public void refusedControlLeavesTheAirConditionerAsItWas() {
		Activity panel = AirHost.current(AirHost.open("Air plug ENH"));
		AirPlug ac = AirHost.dev(panel).airPlug;
		// a mode key while the air conditioner is off: the plug refuses and reports its state again
		tap(panel, MODE);
		assertEquals(AirHost.str(R.string.v3_board_control_unsuccessfully), AirHost.toast());
		assertEquals(1, ac.mode);
		tap(panel, POWER);
		assertTrue(Host.texts(panel).contains("Cool"));

		// an offline plug is not sent the key
		AirHost.dev(panel).is_online = false;
		tap(panel, POWER);
		assertEquals(AirHost.str(R.string.sys_dev_offline), AirHost.toast());
		assertTrue(ac.onoff);
	}

	@Test
	public void businessPlugIsNotSupportedButTakesTheAcStateByLongPress() {
		Activity panel = AirHost.current(AirHost.open("Air plug BS"));
		AirPlug ac = AirHost.dev(panel).airPlug;
		assertTrue(Host.texts(panel).contains(AirHost.str(R.string.common_not_support_dev_type)));

		// one code for on and off: a long press tells the plug which state the air conditioner is in
		GridView grid = AirHost.find(panel.getWindow().getDecorView(), GridView.class);
		grid.getAdapter().getView(POWER + grid.getNumColumns(), null, grid).performLongClick();
		AirHost.dialogClick(AirHost.str(R.string.smart_match_set_power_on));
		assertTrue(ac.onoff);
		assertTrue(Host.texts(panel).contains("26\n°C\n"));
	}

	/** Taps a key of the panel's grid (the temperature wheel heads the grid as one row). */
	private static void tap(Activity panel, int key) {
		GridView grid = AirHost.find(panel.getWindow().getDecorView(), GridView.class);
		grid.getAdapter().getView(key + grid.getNumColumns(), null, grid).performClick();
		Host.idleFor(400);
	}

	/** Drags the temperature wheel by steps to the left (warmer) and lets go. */
	private static void drag(Activity panel, int steps) {
		HorizontalWheelView wheel = AirHost.find(panel.getWindow().getDecorView(), HorizontalWheelView.class);
		float x = wheel.getWidth() - 10, to = x - steps * wheel.getWidth() / 5f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
		Host.idleFor(1000);
	}
}

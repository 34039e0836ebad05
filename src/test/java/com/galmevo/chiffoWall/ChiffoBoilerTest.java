/*
 * Exercises the wall boiler control page by tapping its views at fractions of their size and
 * reading the boiler state that boiler casts from the device's UDP info. One test walks hot water,
 * a raised water setpoint, heating, a lowered heating setpoint, Monday's heating sections and
 * power off, then checks that a mode tap while off changes nothing. The other checks that the
 * section bars are laid out with a width. fragment finds the shown control fragment by class, so
 * the ring of the current mode can be tapped.
 */
package com.galmevo.chiffoWall;

import static com.galmevo.testing.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.ChiffoWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wall boiler: power, hot water or heating, set temperatures, weekly heating sections. */
@RunWith(RobolectricTestRunner.class)
public class ChiffoBoilerTest {
	static ChiffoWall boiler(Activity page) {
		return (ChiffoWall) dev(page).com_udp_info.device_info;
	}

	/** The view of the page's fragment of this class. */
	static View fragment(Activity page, Class<?> cls) {
		// Returns the view of the first attached fragment of the given class; when none matches it
		// throws AssertionError, so a wrong mode fails here instead of with a null view.
		for (Fragment f : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** A finger down and up at x, y (fractions of the view's size). */
	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are scaled by the view's size: on a 200 by 100 view, x 0.65 and y 0.9 land
		// at 130, 90. Both events share the down time t and the up comes 50 ms later, so the view
		// sees one short tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * x, v.getHeight() * y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * x, v.getHeight() * y, 0));
		// Idling after the up lets the click and any posted updates run before the caller reads
		// the boiler.
		Host.idle();
	}

	@Test
	public void hotWaterTemperatureSectionsThenPowerOff() {
		Activity page = open("Wall boiler");
		assertTrue(page instanceof ChiffoWallControl);
		tap(page.findViewById(R.id.txtv_hotwater), 0.5f, 0.5f);
		assertFalse(boiler(page).is_heater_mode_on);
		assertTrue(boiler(page).is_water_working);
		// the plus key lies at the bottom right of the ring, the minus key at the bottom left
		tap(fragment(page, fragmentCenterWaterControl.class).findViewById(R.id.cir_seekbar), 0.65f, 0.9f);
		assertEquals(51, boiler(page).water_setting_temp);

		tap(page.findViewById(R.id.txtv_floorheat), 0.5f, 0.5f);
		assertTrue(boiler(page).is_heater_mode_on);
		tap(fragment(page, fragmentCenterFloorControl.class).findViewById(R.id.cir_seekbar), 0.35f, 0.9f);
		assertEquals(39, boiler(page).heater_setting_temp);
		tap(page.findViewById(R.id.img_top_right), 0.5f, 0.5f);
		Activity week = Host.next();
		week.findViewById(R.id.day_select_mon).performClick();
		Activity sections = Host.next();
		// The extra 600 ms of idle time lets delayed work on the section page run before its check
		// boxes are read.
		Host.idleFor(600);
		CheckBox second = (CheckBox) sections.findViewById(R.id.check2);
		assertTrue(second.isChecked());
		second.performClick();
		sections.findViewById(R.id.btn_save).performClick();
		Host.idle();
		// After the save, section items[1] of timer_info[1] is off while items[6] is still on, so
		// unticking one box changes only that section.
		assertFalse(boiler(page).timer_info[1].items[1].is_enable);
		assertTrue(boiler(page).timer_info[1].items[6].is_enable);

		// The control page is resumed after the week and section pages, so it refreshes before the
		// power key is tapped.
		resume(page);
		tap(page.findViewById(R.id.imgbtn_power), 0.5f, 0.5f);
		assertFalse(boiler(page).is_on);
		assertTrue(Host.texts(page), Host.texts(page).contains("待机"));
		// while off the boiler refuses a mode change (1298): it stays in heating mode
		tap(page.findViewById(R.id.txtv_hotwater), 0.5f, 0.5f);
		assertTrue(boiler(page).is_heater_mode_on);
		assertFalse(boiler(page).is_water_working);
	}

	@Test
	public void heatingSectionBarsShow() {
		Activity page = open("Wall boiler");
		// The boiler is powered on only when it is off, because JUnit sets no order between tests
		// and the section pages are reached from a running boiler.
		if (!boiler(page).is_on) {
			tap(page.findViewById(R.id.imgbtn_power), 0.5f, 0.5f);
		}
		tap(page.findViewById(R.id.img_top_right), 0.5f, 0.5f);
		Host.next().findViewById(R.id.day_select_mon).performClick();
		Activity sections = Host.next();
		Host.idleFor(600);
		assertTrue(sections.findViewById(R.id.ver_seekbar1).getWidth() > 0);
	}
}

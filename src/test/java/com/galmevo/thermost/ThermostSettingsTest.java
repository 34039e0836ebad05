/*
 * Walks the KXM thermostat's settings tab through child lock, smart on, the temperature window,
 * the curve and timers, reading the device's CommUdpInfo after each step. Host.next starts the
 * window, curve and timer pages. Host.back closes them by pausing the caller, handing it the
 * page's result and resuming it, so the settings tab shows what was saved.
 */
package com.galmevo.thermost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommUdpInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The KXM thermostat's second tab: child lock, smart on, smart temperature window, curve and timers. */
@RunWith(RobolectricTestRunner.class)
public class ThermostSettingsTest {
	@Test
	public void childLockSmartTemperatureWindowCurveAndTimer() {
		BaseTabActivity tab = (BaseTabActivity) ThermostHost.open("KXM thermostat");
		Activity settings = Host.tab(tab, 1);
		CommUdpInfo udp = CLib.DevLookup(200000000026L).com_udp_info;

		settings.findViewById(R.id.rel_childlock_title).performClick();
		((View) settings.findViewById(R.id.view_air_led_mode_all).getParent()).performClick();
		Host.idle();
		assertEquals(1, udp.child_lock_value);
		assertEquals(settings.getString(R.string.thermost_childlock_all),
				Host.text(settings, R.id.view_air_childlock_mode_val));

		settings.findViewById(R.id.checkbox_intell_open).performClick();
		Host.idle();
		assertTrue(udp.smart_on);

		// with no window set the checkbox opens the window page, which saves its defaults: 23-26 degrees
		CheckBox windowOn = (CheckBox) settings.findViewById(R.id.checkbox_intell_tempe);
		windowOn.performClick();
		Activity window = Host.next();
		window.findViewById(R.id.saveBtn).performClick();
		// The tab host is the caller here, so it receives the window page's result before the
		// 23-26 bounds are checked.
		Host.back(tab, window);
		assertTrue(udp.tac.enable && udp.tac.temp_min == 23 && udp.tac.temp_max == 26);
		assertTrue(windowOn.isChecked());
		// once set, the checkbox only switches it
		windowOn.performClick();
		Host.idle();
		assertFalse(udp.tac.enable || windowOn.isChecked());
		// Switching the window off clears only enable; the saved bounds stay, so temp_min is still
		// 23.
		assertEquals(23, udp.tac.temp_min);

		// the same for the temperature curve
		CheckBox curveOn = (CheckBox) settings.findViewById(R.id.checkbox_intell_tempe_curve);
		curveOn.performClick();
		Activity curve = Host.next();
		curve.findViewById(R.id.btn_temperset_save).performClick();
		Host.back(tab, curve);
		assertTrue(udp.temp_curve[0].enable && curveOn.isChecked());
		curveOn.performClick();
		Host.idle();
		assertFalse(udp.temp_curve[0].enable || curveOn.isChecked());

		settings.findViewById(R.id.rel_set_aplug_timer).performClick();
		Activity list = Host.next();
		addPeriodTimer(list);
		assertEquals(1, udp.comm_timer.timers.size());
		CommTimer timer = udp.comm_timer.timers.get(0);
		assertTrue(Host.texts(list).contains(String.format("%02d:%02d", timer.hour, timer.min)));
		// the same timer again at the same minute clashes (2004): the device keeps one
		addPeriodTimer(list);
		assertEquals(1, udp.comm_timer.timers.size());
	}

	/**
	 * Adds one period timer. The title's add button opens a dialog, its period item starts the
	 * edit page, and the edit page's bottom button saves. Host.back then returns the result to the
	 * list page.
	 */
	private static void addPeriodTimer(Activity list) {
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		Host.dialogClick(list.getString(R.string.appli_aper_timer_period));
		Activity edit = Host.next();
		edit.findViewById(R.id.btn_sigle_list_page_bottom).performClick();
		Host.back(list, edit);
	}
}

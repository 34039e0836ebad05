/*
 * Drives a Linkon thermostat's pages, opened through ThermostHost, and checks the device state
 * that CLib.DevLookup returns for it by reading its stat, tac and timer fields directly. Dial keys
 * are pressed by number with Host.key and the wheel is turned by swiping. The settings tab's
 * window checkbox and timer list come afterwards. The order matters, because the timer takes its
 * temperature from the energy-saving scene chosen on the dial.
 */
package com.galmevo.linkon;

import static com.galmevo.testing.Host.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.galmevo.thermost.ThermostHost;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.clib.LinkonThermostatStat;
import com.ixnezo.clib.LkThermostatTimer;
import com.ixnezo.view.HorizontalWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Linkon thermostat: the dial tab, then the settings tab's smart temperature and timers. */
@RunWith(RobolectricTestRunner.class)
public class LinkonThermostatTest {
	/**
	 * Key numbers for Host.key; the effect of each press is checked right after it.
	 */
	private static final int POWER = 1, SCENE = 2, LOCK = 3, MODE = 4, WIND = 5;

	@Test
	public void dialSmartTemperatureAndTimers() {
		BaseTabActivity tab = (BaseTabActivity) ThermostHost.open("Linkon thermostat");
		Activity dial = tab.getCurrentActivity();
		CommUdpInfo udp = CLib.DevLookup(200000000028L).com_udp_info;
		LinkonThermostatStat stat = ((LinkonThermostatInfo) udp.device_info).stat;
		HorizontalWheelView wheel = Host.find(dial, HorizontalWheelView.class);

		// the wheel lowers the constant temperature by half a degree; energy saving keeps its own 18 degrees
		Host.swipe(wheel, 1);
		// Temperatures are in tenths of a degree, so 215 is shown as 21.5.
		assertEquals(215, stat.const_temp);
		assertTrue(Host.texts(dial).contains("21.5\n"));
		key(dial, SCENE);
		assertEquals(LinkonThermostatInfo.LINKON_SM_LOW_CONSUMPTION, stat.work_mode);
		// const_temp stays 215 after the scene press, while the dial shows the scene's 18.0
		// instead.
		assertEquals(215, stat.const_temp);
		assertTrue(Host.texts(dial).contains("18.0\n"));
		key(dial, LOCK);
		assertTrue(stat.lock);
		key(dial, WIND);
		assertEquals(1, stat.wind_speed);
		// heat, cool, then aeration, which has no temperature
		key(dial, MODE);
		assertTrue(Host.texts(dial).contains(dial.getString(R.string.eq_air_btn_cold)));
		key(dial, MODE);
		// Two presses of MODE step from heat to cool and then to running_mode 2, aeration, which
		// disables the wheel.
		assertEquals(2, stat.running_mode);
		assertTrue(Host.texts(dial).contains(dial.getString(R.string.eq_air_btn_aeration)));
		assertFalse(wheel.isEnabled());
		key(dial, POWER);
		assertFalse(stat.power);
		assertTrue(Host.texts(dial).contains(dial.getString(R.string.v3_board_power_down)));

		Activity settings = Host.tab(tab, 1);
		CheckBox windowOn = (CheckBox) settings.findViewById(R.id.checkbox_intell_tempe);
		windowOn.performClick();
		Activity window = Host.next();
		window.findViewById(R.id.saveBtn).performClick();
		Host.back(tab, window);
		// Saving the window page turns on the device's tac setting and ticks the checkbox.
		assertTrue(udp.tac.enable && windowOn.isChecked());

		// a period timer, taking the thermostat's scene, mode, wind and temperature
		settings.findViewById(R.id.rel_set_aplug_timer).performClick();
		Activity list = Host.next();
		Activity edit = addPeriodTimer(list);
		Host.back(list, edit);
		Host.idleFor(1000);
		// The wait lets the timer reach the device's timer list, which then holds one entry.
		assertEquals(1, udp.comm_timer.timers.size());
		LkThermostatTimer timer = (LkThermostatTimer) udp.comm_timer.timers.get(0);
		// 180 is 18.0 degrees, the energy-saving scene's temperature set on the dial.
		assertEquals(180, timer.tmp);
		assertTrue(Host.texts(list).contains(timer.getAction(list)));
		// the same again clashes: the edit page says so and stays
		edit = addPeriodTimer(list);
		// The second, identical timer is refused with the clash toast.
		assertEquals(edit.getString(R.string.v3_timer_exist_clash), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(1, udp.comm_timer.timers.size());
	}

	private static Activity addPeriodTimer(Activity list) {
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		// The dialog entry chosen is the period timer style; saving with the page's defaults gives
		// the same timer each time.
		Host.dialogClick(list.getString(R.string.timer_style_period));
		Activity edit = Host.next();
		Host.clickText(edit.getWindow().getDecorView(), edit.getString(R.string.common_save));
		// The half-second idle lets the save finish before the caller reads the toast or the
		// page's state.
		Host.idleFor(500);
		return edit;
	}
}

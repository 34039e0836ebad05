/*
 * Exercises the air plug's secondary pages: remote key learning, parameter adjust, the temperature
 * curve, the smart thermostat, the car plug and the welcome-home notification. Each test opens a
 * device by its list name with Host.open and usually reaches a page through its menu with
 * Host.menu. The test then acts on that page and checks both the screen text and the fields of the
 * DevInfo behind it, such as airPlug and com_udp_info. Wheel picks are given as positions, and the
 * Celsius unit set before each test makes those positions map to the degrees asserted. The private
 * helpers at the end tap and read the curve page's vertical bars, find the welcome-home
 * notification, and click rows of plain lists.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.testing.Host;
import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The air plug's pages beyond the quick panel: remote keys, parameter adjust, the car plug, the welcome-home notice. */
@RunWith(RobolectricTestRunner.class)
public class AirPlugPagesTest {
	/**
	 * Set before any page opens, so temperatures shown and picked are in °C for the whole test.
	 */
	@Before
	public void celsius() {
		Config.getInstance(RuntimeEnvironment.getApplication()).setTempUnit(Config.TEMP_UINT_CENTI);
	}

	@Test
	public void learnsAKeyOfTheSetTopBoxRemote() {
		Activity keys = Host.menu(Host.open("Air plug ENH"), Host.str(R.string.airplug_rc_match_stb));
		assertTrue(keys instanceof AirPlugRcMatchActivity);
		assertTrue(Host.texts(keys).contains(Host.str(R.string.airplug_rc_not_match)));

		// The row text continues after "Power  (" with two spaces, so the row is matched by how it
		// starts.
		clickRow((ListView) keys.findViewById(R.id.lv_airplug_list), "Power  (");
		Activity learn = Host.follow(keys);
		assertTrue(learn instanceof KeyLearningActivity);
		assertTrue(Host.texts(learn), Host.texts(learn).startsWith("Back\nPower\n"));
		learn.findViewById(R.id.step_btn).performClick();
		Host.idle();
		assertEquals(Host.str(R.string.airplug_learn_key_success), Host.toast());
		assertTrue(learn.isFinishing());
		// Resuming the key page makes it show the matched state and the learned key, which the
		// next assertions read.
		Host.resume(keys);

		assertTrue(Host.dev(keys).airPlug.priv_rc.stb_info.is_matched);
		String shown = Host.texts(keys);
		assertTrue(shown, shown.contains(Host.str(R.string.airplug_rc_matched) + "\nPower\n"));
	}

	@Test
	public void parameterAdjustTellsThePlugTheAcStateAndTheRoomOffset() {
		Activity adjust = Host.menu(Host.open("Air plug"), Host.str(R.string.parameter_adjust));
		AirPlug ac = Host.dev(adjust).airPlug;
		adjust.findViewById(R.id.code_adjust_switch).performClick();
		Host.idle();
		assertTrue(ac.onoff);
		assertTrue(Host.texts(adjust).contains(Host.str(R.string.plug_on)));

		// the room reads 28; the wheel lists 23..33 and the user picks 30
		adjust.findViewById(R.id.tempe_adjust_bar).performClick();
		// Position 7 on a wheel listing 23..33 picks 30 (23 + 7), which becomes the plug's
		// room_temp and the shown text.
		Host.wheel(7);
		assertEquals(30, ac.room_temp);
		assertEquals("30", Host.text(adjust, R.id.tempe_desc));
	}

	@Test
	public void temperatureCurveIsSavedOnThePlug() {
		Activity curve = Host.menu(Host.open("Air plug"), Host.str(R.string.temper_curve));
		assertTrue(curve instanceof AirPlugTemperSetActivity);
		// Saving without any edit still stores one curve on the plug.
		curve.findViewById(R.id.btn_temperset_save).performClick();
		Host.idle();
		assertTrue(curve.isFinishing());
		assertEquals(1, Host.dev(curve).com_udp_info.temp_curve_len);
	}

	@Test
	public void temperatureCurveHoursKeepTheirOwnPowerDownWhenThePeriodIsSetAgain() {
		Activity curve = Host.menu(Host.open("Air plug"), Host.str(R.string.temper_curve));
		// the plug has no curve yet: 22:00 to 08:00 at 26 degrees first; 22:00 is powered down, the period set again
		tapBar(curve, 0, 1f);
		curve.findViewById(R.id.rel_temperset_time).performClick();
		// The period 22:00 to 08:00; afterwards the second bar shows 26 while the first keeps its
		// power-down.
		Host.wheel(22, 8);
		assertTrue(barTop(curve, 1), barTop(curve, 1).startsWith("26"));
		assertEquals(Host.str(R.string.v3_board_power_down), barTop(curve, 0));
	}

	@Test
	public void fullDayTemperatureCurveRefusedAsAllPoweredDownStaysEditable() {
		Activity curve = Host.menu(Host.open("Air plug"), Host.str(R.string.temper_curve));
		curve.findViewById(R.id.rel_temperset_time).performClick();
		// A period from 0 to 0 spans the whole day.
		Host.wheel(0, 0);
		// the first bar moves the 25th, the same hour, with it
		for (int i = 0; i < 24; i++) {
			tapBar(curve, i, 1f);
		}
		curve.findViewById(R.id.btn_temperset_save).performClick();
		Host.idle();
		assertEquals(Host.str(R.string.timer_type_period_set_temp), Host.toast());
		// Tapping halfway up the first bar after the refused save shows the page still takes
		// edits, and the 25th bar follows the first.
		tapBar(curve, 0, 0.5f);
		assertFalse(curve.isFinishing());
		assertEquals(barTop(curve, 0), barTop(curve, 24));
	}

	@Test
	public void temperatureCurveOfAnOfflinePlugIsNotSaved() {
		Activity tab = Host.open("Air plug");
		// Marked offline before the curve page opens, and set back online at the end so the device
		// is left as the test found it.
		Host.dev(200000000001L).is_online = false;
		Activity curve = Host.menu(tab, Host.str(R.string.temper_curve));
		curve.findViewById(R.id.rel_temperset_time).performClick();
		curve.findViewById(R.id.btn_temperset_save).performClick();
		Host.idle();
		// Saving for the offline plug leaves the page open.
		assertFalse(curve.isFinishing());
		Host.dev(200000000001L).is_online = true;
	}

	@Test
	public void smartThermostatKeepsTheRangeAndHoursSetThere() {
		Activity smart = Host.menu(Host.open("Air plug ENH"), Host.str(R.string.airplug_smart_thermostat));
		assertTrue(smart instanceof AirPlugSmartThermostatActivity);
		assertFalse(smart.isFinishing());
		// 20..25 degrees (the wheels start at 16), from 8 to 20 o'clock
		smart.findViewById(R.id.temperatureRl).performClick();
		// The temperature wheels start at 16, so positions 4 and 9 pick 20 and 25; the hour wheels
		// below take the hours directly.
		Host.wheel(4, 9);
		smart.findViewById(R.id.periodRl).performClick();
		Host.wheel(8, 20);
		smart.findViewById(R.id.saveBtn).performClick();
		Host.idle();
		assertTrue(smart.isFinishing());
		AcTempCtrl tac = Host.dev(smart).com_udp_info.tac;
		assertTrue(tac.enable);
		assertEquals(20, tac.temp_min);
		assertEquals(25, tac.temp_max);
		assertEquals(8, tac.begin_hour);
		assertEquals(20, tac.end_hour);
	}

	@Test
	public void carAirPlugSwitchesOn() {
		Activity car = Host.open("Car air plug");
		assertTrue(car instanceof AirPlugForCarActivity);
		assertTrue(Host.texts(car).contains(Host.str(R.string.airplug_state_off)));
		car.findViewById(R.id.btn_airplug_action).performClick();
		Host.idle();
		assertTrue(Host.dev(car).airPlug.onoff);
		assertTrue(Host.texts(car).contains(Host.str(R.string.airplug_state_on)));
		assertTrue(Host.texts(car).contains(Host.str(R.string.airplug_power_off)));
	}

	@Test
	public void welcomeHomeNoticeOnlyForAPlugThatIsOnOpensItsPage() {
		// Host.current returns the panel shown inside the tab activity, whose DevInfo the event is
		// sent for.
		Activity panel = Host.current(Host.open("Air plug BS"));
		DevInfo dev = Host.dev(panel);
		// Sent while the air conditioner is off, the event posts no notification titled
		// smart_home_tips.
		CLib.sendEvent(1263, dev.handle, 0);
		Host.idle();
		assertNull(notice());

		// After the plug switches the air conditioner on, the same event posts the notification,
		// whose text ends with the serial in parentheses.
		dev.airPlug.SaAirCtrlPower(panel, true);
		Host.idle();
		CLib.sendEvent(1263, dev.handle, 0);
		Host.idle();
		Notification notice = notice();
		assertTrue(notice.extras.getString(Notification.EXTRA_TEXT).endsWith("(200000000002)"));
		// The notification's content intent is launched directly, to check that it opens this
		// plug's tab page with the plug switched on.
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		Activity page = Host.launch(AirPlugTabActivity.class, tap);
		assertTrue(Host.texts(page).startsWith("Back\nAir plug BS\n"));
		assertFalse(Host.texts(Host.current(page)).contains(Host.str(R.string.v3_board_power_down)));
	}

	/**
	 * Returns the first posted notification titled smart_home_tips, or null when none is posted.
	 */
	private static Notification notice() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (Host.str(R.string.smart_home_tips).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				return n;
			}
		}
		return null;
	}

	/** Taps the curve page's bar of this index off its thumb, at this fraction of its height from the top (1: the bottom, powered down). */
	private static void tapBar(Activity curve, int index, float at) {
		// Advances the clock 600 ms before the bar's size is read and the tap is made.
		Host.idleFor(600);
		View bar = bars(curve).getChildAt(index).findViewById(R.id.ver_seekbar);
		// Taps the middle of the bar's width at (height - 1) * at rounded: at 1 hits the last
		// pixel row, and for a bar 201 px high, 0.5 gives y = 100.
		Host.touch(bar, bar.getWidth() / 2, Math.round((bar.getHeight() - 1) * at));
	}

	/** The text over the curve page's bar of this index. */
	private static String barTop(Activity curve, int index) {
		return ((TextView) bars(curve).getChildAt(index).findViewById(R.id.txt_top)).getText().toString();
	}

	private static ViewGroup bars(Activity curve) {
		// Children of this container are the bars, in hour order, so a child index is a bar index.
		return (ViewGroup) curve.findViewById(R.id.lin_vseekbars);
	}

	/** Taps the row of a plain list whose text starts with this. */
	private static void clickRow(ListView list, String start) {
		// Matches on String.valueOf of each adapter item, so items must print their row text;
		// getView builds a fresh row view to pass to the click.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (String.valueOf(list.getAdapter().getItem(i)).startsWith(start)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				Host.idle();
				return;
			}
		}
		// Fails the test with the start it looked for when no row matches.
		throw new AssertionError("no row " + start);
	}
}

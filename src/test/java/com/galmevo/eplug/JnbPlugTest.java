/*
 * Drives the JNB plug's tab host, an RF plug and a plain plug through their views, checking both
 * the screen and the device state afterwards. addPeriodTimer adds a timer from the timer tab's add
 * button and a dialog choice, saves the edit page as it opened and resumes the host so its tabs
 * refresh. The tests then read the timer's on and off times back from that edit page. Each switch
 * tap is followed by debounce, so the tap is acted on before the state is read.
 */
package com.galmevo.eplug;

import static com.galmevo.eplug.PlugHost.debounce;
import static com.galmevo.testing.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.KateRfEPlug;
import com.ixnezo.clib.Slave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The JNB plug's tab host (control, energy, timers), the RF plug it also serves, and a plain plug. */
@RunWith(RobolectricTestRunner.class)
public class JnbPlugTest {
	/** Adds a period timer with the timer tab's add button, as the edit page proposes it; returns the edit page. */
	static Activity addPeriodTimer(Activity page) {
		page.findViewById(R.id.img_custom_title_btn2).performClick();
		dialogClick(page.getString(R.string.appli_aper_timer_period));
		// The dialog choice opens the edit page; the instanceof check stops a wrong page from
		// being saved.
		Activity edit = Host.next();
		assertTrue(edit instanceof PeriodTimerEditActivity);
		edit.findViewById(R.id.period_timer_btn_save).performClick();
		// The host is resumed after the save, so its tabs show the new timer.
		resume(page);
		return edit;
	}

	@Test
	public void periodTimerThenSwitchOnShowsNextOff() {
		Activity page = open("JNB plug");
		Activity timers = tab(page, 2);
		Activity edit = addPeriodTimer(page);
		String on = Host.text(edit, R.id.period_timer_on_content).trim();
		String off = Host.text(edit, R.id.period_timer_off_content).trim();
		assertTrue(Host.texts(timers), Host.texts(timers).contains(on));

		Activity control = tab(page, 0);
		TextView next = (TextView) control.findViewById(R.id.e_plug_next_time);
		// With the plug off, the next action shown is the timer's on time, then two spaces, then
		// the on label.
		assertTrue(next.getText().toString(), next.getText().toString().contains(on + "  " + page.getString(R.string.state_on)));
		// Switching on flips on_off, and the next-action line must then move to the off time with
		// the off label, so it follows the plug state.
		control.findViewById(R.id.rl_switch).performClick();
		debounce();
		assertTrue(dev(page).eplug.on_off);
		assertTrue(control.findViewById(R.id.btn_power_on).isShown());
		assertTrue(next.getText().toString(), next.getText().toString().contains(off + "  " + page.getString(R.string.state_off)));
	}

	@Test
	public void energyTabShowsTotalsAndTheDaysOfAMonth() {
		Activity page = open("JNB plug");
		Activity energy = tab(page, 1);
		// 60 W for 6 hours a day over the 60 recorded days
		String texts = Host.texts(energy);
		// The expected total is 21.60: 60 W for 6 hours is 0.36 kWh a day, and 0.36 times 60 days
		// is 21.60.
		assertTrue(texts, texts.contains(page.getString(R.string.elec_total, "21.60")));
		// Calendar.MONTH is zero-based, for example 0 for January, and it is used directly as the
		// row position to click.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		((ListView) energy.findViewById(R.id.listview)).performItemClick(null, month, month);
		Activity days = Host.next();
		assertTrue(days instanceof JnbInterElecMonthActivity);
		String list = Host.texts(days);
		// The day list must hold the first day of this month, formatted year-month-01, and a day's
		// 0.36 kWh.
		assertTrue(list, list.contains(String.format("%1$tY-%1$tm-01", Calendar.getInstance())));
		assertTrue(list, list.contains(page.getString(R.string.elec_kwh, "0.36")));
	}

	@Test
	public void plugThatWentOfflineRefusesTheSwitch() {
		Activity control = open("Foxconn plug");
		// The device is marked offline before the tap, so the switch must fail with the fail toast
		// and leave on_off false.
		dev(control).is_online = false;
		control.findViewById(R.id.rl_switch).performClick();
		debounce();
		assertEquals(control.getString(R.string.common_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(dev(control).eplug.on_off);
	}

	@Test
	public void rfPlugTimerThenSwitchThroughItsGateway() {
		Activity page = open("RF plug");
		tab(page, 1);
		Activity edit = addPeriodTimer(page);
		String on = Host.text(edit, R.id.period_timer_on_content).trim();
		String off = Host.text(edit, R.id.period_timer_off_content).trim();
		Activity control = tab(page, 0);
		TextView next = (TextView) control.findViewById(R.id.e_plug_next_time);
		assertTrue(next.getText().toString(), next.getText().toString().contains(on));
		// The RF plug's state is kept on its gateway slave, so the switch is checked through the
		// slave's RF data and not through the plug's eplug field.
		Slave slave = slave(page);
		control.findViewById(R.id.rl_switch).performClick();
		debounce();
		assertTrue(((KateRfEPlug) slave.rfdev.dev_priv_data).stat.onoff);
		assertTrue(control.findViewById(R.id.btn_power_on).isShown());
		assertTrue(next.getText().toString(), next.getText().toString().contains(off));
	}
}

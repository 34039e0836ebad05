/*
 * Opens the JCX power meter fixtures through Host, picks the live and alarm tabs of
 * PdcJCXTabActivity, and compares the shown texts and colours with the device record that pdc
 * reads.
 */
package com.galmevo.pdc.jcx;

import static com.galmevo.testing.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.PdcJCXInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** The JCX meter: live readings each second and the alarm history. */
@RunWith(RobolectricTestRunner.class)
public class PdcMeterTest {
	/**
	 * Casts the record behind the page's device; the test reads it after waiting, so it holds the
	 * latest polled reading.
	 */
	static PdcJCXInfo pdc(Activity page) {
		return (PdcJCXInfo) dev(page).com_udp_info.device_info;
	}

	@Test
	public void readingsFollowTheMeterEachSecond() {
		Activity page = open("Power meter");
		assertTrue(page instanceof PdcJCXTabActivity);
		Activity live = tab(page, 0);
		assertEquals(page.getString(R.string.pdc_jcx_work_ok), text(live, R.id.txt_jcx_av_desp));
		assertEquals("1500.0", text(live, R.id.txt_up_power));
		// the screen asks the meter for a new reading every second
		Host.waitFor(2500);
		// Builds the expected text the way voltage is shown: hundredths of a volt scaled to volts
		// and rounded half up to one decimal, e.g. 23012 becomes 230.12 and then "230.1".
		String volts = new BigDecimal(pdc(page).voltage / 100.0f).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
		assertEquals(volts, text(live, R.id.txt_up_v));
		// A normal current keeps the background colour, unlike the overloaded meter in the next
		// test.
		assertEquals(live.getResources().getColor(R.color.background), ((TextView) live.findViewById(R.id.txt_up_a)).getCurrentTextColor());

		Activity alarms = tab(page, 1);
		assertTrue(Host.texts(alarms), Host.texts(alarms).contains(page.getString(R.string.dev_err_code_desp, 1)));
	}

	@Test
	public void currentOverFortyAmpsShowsRed() {
		Activity live = tab(open("Overloaded meter"), 0);
		// Overcurrent swaps the status text for the high-current error and colours it red, while
		// the current itself takes the alarm colour.
		assertEquals(live.getString(R.string.err_6621_type_a_hi), text(live, R.id.txt_jcx_av_desp));
		assertEquals(live.getResources().getColor(R.color.red), ((TextView) live.findViewById(R.id.txt_jcx_av_desp)).getCurrentTextColor());
		assertEquals(live.getResources().getColor(R.color.alarm_font), ((TextView) live.findViewById(R.id.txt_up_a)).getCurrentTextColor());
	}
}

/*
 * Checks a three-channel switch page. on_off_stat is a bit mask: channel 1 is bit 1, channel 2 is
 * bit 2 and channel 3 is bit 4, and the centre label lists the channels that are on.
 */
package com.galmevo.rf.sfswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFSwitchStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchTest {
	private static String center(Activity page) {
		return Host.text(page, R.id.txtv_switch_center);
	}

	private static void click(Activity page, int id) {
		page.findViewById(id).performClick();
		Host.idleFor(400);
	}

	@Test
	public void channelsAndTheAllSwitchSetTheSwitchAndReportsWaitForTheTap() {
		Activity page = Host.open("Single-fire switch");
		RFSwitchStat sw = (RFSwitchStat) Host.slave(300000000004L).rfdev.dev_priv_data;
		assertEquals("1", center(page));

		click(page, R.id.txtv_sf_switch2);
		assertEquals(3, sw.on_off_stat);
		assertTrue(page.findViewById(R.id.txtv_sf_switch2).isSelected());
		assertEquals("1 | 2", center(page));
		click(page, R.id.txtv_sf_switch1);
		assertEquals(2, sw.on_off_stat);
		assertEquals("2", center(page));

		View all = page.findViewById(R.id.asv_sf_switch);
		// Touching the right quarter of the all switch sets every bit, 1|2|4 = 7, and the label
		// says all on.
		Host.touch(all, all.getWidth() * 3 / 4, all.getHeight() / 2);
		assertEquals(7, sw.on_off_stat);
		assertEquals(Host.str(R.string.rf_dhx_switch_all_on), center(page));

		// channel 3 pressed on the wall right after a tap: the report shows only 10 s after the tap
		click(page, R.id.txtv_sf_switch3);
		View three = page.findViewById(R.id.txtv_sf_switch3);
		assertEquals(3, sw.on_off_stat);
		// Setting bit 4 again stands for the wall press. The page holds off the report for 10 s
		// after the tap, so at 5 s the channel still shows off and at 11 s it shows on.
		sw.on_off_stat |= 4;
		CLib.sendEvent(4, Host.slave(300000000004L).handle, 0);
		Host.idleFor(5000);
		assertFalse(three.isSelected());
		Host.idleFor(6000);
		assertTrue(three.isSelected());
	}
}

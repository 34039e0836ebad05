package com.galmevo.tmc.telin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.galmevo.thermost.ThermostHost;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** TeLin heater (type 24): its panel, the day schedule and the clock sync page. */
@RunWith(RobolectricTestRunner.class)
public class TeLinHeaterTest {
	@Test
	public void temperatureModeScheduleClockAndPower() {
		Activity panel = ThermostHost.open("TeLin heater");
		TeLinHeating tl = (TeLinHeating) CLib.DevLookup(200000000011L).com_udp_info.device_info;
		assertEquals("20", Host.text(panel, R.id.txtv_current_temp));
		assertEquals("18.5", Host.text(panel, R.id.txtv_room_temp));

		// a burst of taps shows each step at once and sends the last one; 35 is the top
		for (int i = 0; i < 16; i++) {
			panel.findViewById(R.id.simgv_tl_up).performClick();
		}
		assertEquals("35", Host.text(panel, R.id.txtv_current_temp));
		assertEquals(panel.getString(R.string.v3_board_temp_highest), ShadowToast.getTextOfLatestToast());
		Host.waitFor(2500);
		assertEquals(35, tl.temp);
		assertEquals("35", Host.text(panel, R.id.txtv_current_temp));

		// following the day schedule, the set temperature is not the user's to change
		panel.findViewById(R.id.simgv_tl_mode).performClick();
		Host.waitFor(2500);
		assertEquals(1, tl.mode);
		assertFalse(panel.findViewById(R.id.simgv_tl_up).isEnabled());

		// the first period of the schedule set two degrees warmer
		panel.findViewById(R.id.simgv_tl_code).performClick();
		Activity list = Host.next();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		rows.getAdapter().getView(0, null, rows).performClick();
		Activity edit = Host.next();
		ThermostHost.scroll((WheelView) edit.findViewById(R.id.wheel_temp), 2);
		edit.findViewById(R.id.btn_save).performClick();
		Host.back(list, edit);
		assertTrue(Host.texts(list).contains("23"));
		Host.pressBack(list);
		Host.back(panel, list);
		assertEquals(23, tl.time[0].temp);

		// the heater's clock lags until synchronised with the phone's
		Activity sync = Host.menu(panel, "时钟同步");
		Host.waitFor(1200);
		assertNotEquals(Host.text(sync, R.id.txtv_phone_sync), Host.text(sync, R.id.txtv_auto_sync));
		sync.findViewById(R.id.btn_telin_handl_sync).performClick();
		Host.waitFor(1200);
		assertEquals("同步成功", ShadowToast.getTextOfLatestToast().toString());
		assertTrue(Math.abs(tl.dev_time - System.currentTimeMillis() / 1000) <= 2);
		sync.finish();
		Host.back(panel, sync);

		panel.findViewById(R.id.simgv_tl_switch).performClick();
		Host.waitFor(2500);
		assertFalse(tl.onoff);
		assertFalse(panel.findViewById(R.id.simgv_tl_up).isEnabled());
	}
}

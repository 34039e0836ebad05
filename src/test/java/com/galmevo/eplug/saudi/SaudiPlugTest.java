/*
 * Tests the Saudi plug's control page: power off, person detection, room temperature, and the
 * period timers reached from it. State is read through oem, which casts the device's UDP info to
 * its OEM type, and each tap waits out the debounce before it is checked. One test sends a device
 * event between a power tap and its debounce, and the tap must still take effect. addTimer adds a
 * timer from the timer list and resumes the list, so repeated calls add to the device's timers.
 */
package com.galmevo.eplug.saudi;

import static com.galmevo.eplug.PlugHost.debounce;
import static com.galmevo.testing.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Saudi plug: power, person detection, room temperature, and its period timers. */
@RunWith(RobolectricTestRunner.class)
public class SaudiPlugTest {
	static EplugOEMInfo oem(Activity page) {
		return (EplugOEMInfo) dev(page).com_udp_info.device_info;
	}

	@Test
	public void powerOffAndPersonDetectionOn() {
		Activity control = open("Saudi plug");
		assertTrue(control instanceof SaudiEplugControlActivity);
		// The room temperature text must equal the display helper's text for 26.
		assertEquals(String.valueOf(MyUtils.getDisplayTemp(control, 26)), Host.text(control, R.id.tv_room_temp));
		control.findViewById(R.id.rl_saudi_power).performClick();
		debounce();
		assertFalse(oem(control).onoff);
		assertTrue(control.findViewById(R.id.si_saudi_power_off).isShown());
		control.findViewById(R.id.ll_saudi_person_detect).performClick();
		debounce();
		assertTrue(oem(control).person_detect_enable);
		assertEquals(control.getResources().getColor(R.color.main_blue), ((TextView) control.findViewById(R.id.tv_saudi_person_detect)).getCurrentTextColor());
	}

	@Test
	public void powerTapIsSentWhenAStatusArrivesBeforeIt() {
		Activity control = open("Saudi plug");
		boolean on = oem(control).onoff;
		control.findViewById(R.id.rl_saudi_power).performClick();
		// Event 4 for this device's handle is sent after the tap but before the debounce ends; the
		// power state must still flip afterwards.
		CLib.sendEvent(4, dev(control).handle, 0);
		Host.idle();
		debounce();
		assertEquals(!on, oem(control).onoff);
		assertTrue(control.findViewById(on ? R.id.si_saudi_power_off : R.id.si_saudi_power_on).isShown());
	}

	/** Adds a period timer from the timer list; the edit page opens again on the list the device keeps. */
	static Activity addTimer(Activity list) {
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		dialogClick(list.getString(R.string.appli_aper_timer_period));
		Activity edit = Host.next();
		assertTrue(edit instanceof SaudiEplugTimerEditActivity);
		edit.findViewById(R.id.btn_save_timer).performClick();
		resume(list);
		return edit;
	}

	@Test
	public void periodTimersShowTheNextAction() {
		Activity control = open("Saudi plug");
		TextView state = (TextView) control.findViewById(R.id.tv_saudi_state);
		// Before any timer is added, the state line is hidden.
		assertFalse(state.isShown());
		control.findViewById(R.id.ll_saudi_timer).performClick();
		Activity list = Host.next();
		assertTrue(list instanceof SmartSocketTimerListActivity);
		addTimer(list);
		addTimer(list);
		PeriodTimer[] timers = dev(control).com_udp_info.timer_info.period_timers;
		assertEquals(2, timers.length);
		assertTrue(Host.texts(list), Host.texts(list).contains(timers[0].getOnTimeDesc()));
		list.finish();
		resume(control);
		String next = state.getText().toString();
		// Either the on time or the off time of the first timer may come next, depending on the
		// clock, so both are accepted, and the line must now be shown.
		assertTrue(next, state.isShown() && (next.contains(timers[0].getOnTimeDesc()) || next.contains(timers[0].getOffTimeDesc())));
	}
}

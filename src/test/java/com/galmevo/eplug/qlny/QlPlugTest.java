/*
 * Tests the QL plug's tab page: the control tab's power key and room temperature, and the settings
 * tab's freeze range, close-on-power-loss switch, alarm threshold and error history. State is read
 * back through oem, which casts the device's UDP info to its OEM type. Power taps wait out the
 * debounce before the toast and the state are checked. The offline test restores is_online in a
 * finally block, so a failed assert does not leave the device offline.
 */
package com.galmevo.eplug.qlny;

import static com.galmevo.eplug.PlugHost.debounce;
import static com.galmevo.testing.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.galmevo.airplug.R;
import com.galmevo.pdc.jcx.PdcJCXExceptions;
import com.galmevo.testing.Host;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The QL plug: power and room temperature, and its protection settings. */
@RunWith(RobolectricTestRunner.class)
public class QlPlugTest {
	static EplugOEMInfo oem(Activity page) {
		return (EplugOEMInfo) dev(page).com_udp_info.device_info;
	}

	@Test
	public void powerThenSetTheFreezeRange() {
		Activity page = open("QL plug");
		assertTrue(page instanceof EplugQLTabActivity);
		Activity control = tab(page, 0);
		assertTrue(Host.texts(control), Host.texts(control).contains("12℃"));
		// The power state is read first, so the test holds whichever way the plug starts.
		boolean was = oem(page).onoff;
		control.findViewById(R.id.img_ql_power).performClick();
		debounce();
		assertEquals(!was, oem(page).onoff);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		Activity settings = tab(page, 1);
		assertTrue(((CheckBox) settings.findViewById(R.id.ql_set_temper).findViewById(R.id.checkbox_set)).isChecked());
		settings.findViewById(R.id.ql_set_temper).performClick();
		Activity detail = Host.next();
		assertTrue(detail instanceof EplugQLSetDetailActivity);
		// The expected range is built with the same display helper the page uses, so the check
		// follows the page's formatting of 5 and 10.
		String range = MyUtils.getDisplayTemp(detail, 5) + "-" + MyUtils.getDisplayTemp(detail, 10);
		assertTrue(Host.texts(detail), Host.texts(detail).contains(range));
		((WheelView) detail.findViewById(R.id.wheel2)).setCurrentItem(8);
		((WheelView) detail.findViewById(R.id.wheel1)).setCurrentItem(3);
		// Wheels set to 8 and 3 are saved as max 8 and min 3, so wheel2 holds the upper bound and
		// wheel1 the lower.
		detail.findViewById(R.id.btn_save).performClick();
		Host.idle();
		assertEquals(3, oem(page).range_min_temp);
		assertEquals(8, oem(page).range_max_temp);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void closeOnPowerLossAlarmThresholdAndHistory() {
		Activity page = open("QL plug");
		Activity settings = tab(page, 1);
		CheckBox safe = (CheckBox) settings.findViewById(R.id.ql_set_safe).findViewById(R.id.checkbox_set);
		assertFalse(safe.isChecked());
		safe.performClick();
		Host.idle();
		assertTrue(oem(page).off_line_close_enable);
		assertTrue(safe.isChecked());

		// the threshold wheel runs from "> 40" to "> 50"
		settings.findViewById(R.id.ql_set_alarm).performClick();
		Activity detail = Host.next();
		// The wheel starts at item 5, which is a threshold of 45 on the 40 to 50 scale; item 10 is
		// saved as 50.
		assertEquals(5, ((WheelView) detail.findViewById(R.id.wheel1)).getCurrentItems());
		((WheelView) detail.findViewById(R.id.wheel1)).setCurrentItem(10);
		detail.findViewById(R.id.btn_save).performClick();
		Host.idle();
		assertEquals(50, oem(page).temp_threshold_value);

		// Tapping the alarm row's description text, and not the row itself, opens the exception
		// history.
		settings.findViewById(R.id.ql_set_alarm).findViewById(R.id.txt_set_desp).performClick();
		Activity history = Host.next();
		assertTrue(history instanceof PdcJCXExceptions);
		String texts = Host.texts(history);
		// The history must list an entry for error code 3.
		assertTrue(texts, texts.contains(page.getString(R.string.dev_err_code_desp, 3)));
	}

	@Test
	public void offlinePlugRefusesPower() {
		Activity page = open("QL plug");
		Activity control = tab(page, 0);
		dev(page).is_online = false;
		try {
			control.findViewById(R.id.img_ql_power).performClick();
			debounce();
			assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		} finally {
			dev(page).is_online = true;
		}
	}
}

/*
 * Robolectric tests for the heating valve's panel, day schedule, settings and timer pages, driven
 * through the Host helper. Each step is checked against the HeatingValveStat or HeatingValue held
 * in the slave's private data, or against the slave's timer list. Several tests first set
 * stat.mode to false so the pages start in manual mode. Schedule tests enter a later time and then
 * an earlier one that must be refused, and check which times are stored.
 */
package com.galmevo.rf.heating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.HorizontalWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HeatingValveTest {
	@Test
	public void targetTemperatureQuickOffAndAutoMode() {
		Activity panel = Host.current(Host.open("Heating valve"));
		Slave slave = Host.slave(panel);
		HeatingValveStat stat = ((HeatingValue) slave.rfdev.dev_priv_data).stat;
		// Forces manual mode whatever the data holds, so the wheel sets manual_temp and the title
		// button later has auto mode to switch to.
		stat.mode = false;

		short before = stat.manual_temp;
		Host.swipe((HorizontalWheelView) panel.findViewById(R.id.hor_wheelview), 2);
		assertNotEquals(before, stat.manual_temp);

		// quick off: the valve switches itself off after half an hour
		panel.findViewById(R.id.imv_set_timer).performClick();
		Host.idle();
		ShortcutPower quick = slave.shortcuts_onoff;
		// Quick off must be enabled with off as its target and more than 1700 of its 1800 seconds
		// left.
		assertTrue(quick.enable && !quick.onoff && quick.getRemainTime() > 1700);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_shortcut_timer).getVisibility());
		// One second past the half hour, the valve must be off with manual_temp at or below ten
		// times HEATING_TEMP_MIN, the scale that field is compared on.
		Host.idleFor(1801 * 1000L);
		assertFalse(stat.onoff);
		assertTrue(stat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10);

		// The title button turns auto mode on; the panel then names the mode and lists seven rows.
		panel.findViewById(R.id.img_custom_title_btn2).performClick();
		Host.idle();
		assertTrue(stat.mode);
		assertEquals(Host.str(R.string.heating_auto_mode), Host.text(panel, R.id.tv_dev_time));
		assertEquals(7, ((ListView) panel.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void mondayPeriodsKeepTheirOrder() {
		Activity panel = Host.current(Host.open("Heating valve"));
		HeatingValue valve = (HeatingValue) Host.slave(panel).rfdev.dev_priv_data;
		Host.row((ListView) panel.findViewById(R.id.listview), "Monday").findViewById(R.id.item_content).performClick();
		Activity day = Host.next();
		ListView rows = (ListView) day.findViewById(R.id.listview_para);
		// Row labels join the group-1 text with the comfort or economy text.
		String comfort1 = Host.str(R.string.heating_group1) + Host.str(R.string.heating_hot_temp);
		String economy1 = Host.str(R.string.heating_group1) + Host.str(R.string.heating_economic_temp);

		// comfort from 07:30, then an economy start before it is refused
		Host.click(rows, comfort1);
		Host.wheel(7, 3);
		Host.click(rows, economy1);
		Host.wheel(5, 0);
		assertEquals(Host.str(R.string.heating_end_time_tip), Host.toast());
		// OK saves the day and closes it. day_period[0] holds Monday, and the refused economy time
		// leaves its hour at 8.
		Host.tap(day, Host.str(R.string.common_ok));
		assertTrue(day.isFinishing());
		assertEquals(7, valve.day_period[0].hh1);
		assertEquals(30, valve.day_period[0].hm1);
		assertEquals(8, valve.day_period[0].eh1);
	}

	@Test
	public void refusedEconomyEndStaysAfterALaterComfortStart() {
		Activity panel = Host.current(Host.open("Heating valve"));
		HeatingValue valve = (HeatingValue) Host.slave(panel).rfdev.dev_priv_data;
		Host.row((ListView) panel.findViewById(R.id.listview), "Tuesday").findViewById(R.id.item_content).performClick();
		Activity day = Host.next();
		ListView rows = (ListView) day.findViewById(R.id.listview_para);

		// comfort from 09:00, later than the valve's economy start (08:00), then an economy start before it is refused
		Host.click(rows, Host.str(R.string.heating_group1) + Host.str(R.string.heating_hot_temp));
		Host.wheel(9, 0);
		Host.click(rows, Host.str(R.string.heating_group1) + Host.str(R.string.heating_economic_temp));
		Host.wheel(5, 0);
		assertEquals(Host.str(R.string.heating_end_time_tip), Host.toast());
		Host.tap(day, Host.str(R.string.common_ok));
		assertTrue(day.isFinishing());
		// day_period[1] holds Tuesday. Its economy time must read 09:10, ten minutes after the new
		// comfort start, and the refused 05:00 must not replace it.
		assertEquals(9, valve.day_period[1].hh1);
		assertEquals(9, valve.day_period[1].eh1);
		assertEquals(10, valve.day_period[1].em1);
	}

	@Test
	public void childLockWindowDetectionAndValveClock() {
		Activity tabs = Host.open("Heating valve");
		HeatingValveStat stat = ((HeatingValue) Host.slave(Host.current(tabs)).rfdev.dev_priv_data).stat;
		stat.mode = false;
		Activity settings = Host.tab(tabs, 1);
		ListView rows = (ListView) settings.findViewById(R.id.listview_para);
		// Both checkboxes are read first, and each must flip from its own starting value.
		boolean lock = stat.child_proof, window = stat.windowfun;
		Host.row(rows, Host.str(R.string.childlock_title)).findViewById(R.id.item_checkbox).performClick();
		Host.row(rows, Host.str(R.string.open_window)).findViewById(R.id.item_checkbox).performClick();
		Host.idle();
		assertEquals(!lock, stat.child_proof);
		assertEquals(!window, stat.windowfun);

		// on a February date the day wheel offers February's 28 days
		stat.year = 2023;
		stat.month = 2;
		stat.day = 10;
		Host.row(rows, Host.str(R.string.heating_dev_time)).findViewById(R.id.item_content).performClick();
		Activity clock = Host.next();
		ListView clockRows = (ListView) clock.findViewById(R.id.listview_para);
		Host.click(clockRows, Host.str(R.string.heating_dev_date));
		assertEquals(28, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel3)).getAdapter().getItemsCount());
		Host.dialogClick(Host.str(R.string.common_ok));
		Host.click(clockRows, Host.str(R.string.heating_time));
		// The assertions below pin these wheels to the hour and minute given, 6 and 45.
		Host.wheel(6, 45);
		Host.tap(clock, Host.str(R.string.common_ok));
		assertEquals(6, stat.hour);
		assertEquals(45, stat.minute);
	}

	@Test
	public void switchOffTimerAddedAndAClashRefused() {
		Activity tabs = Host.open("Heating valve");
		Slave slave = Host.slave(Host.current(tabs));
		((HeatingValue) slave.rfdev.dev_priv_data).stat.mode = false;
		Activity settings = Host.tab(tabs, 1);
		ListView rows = (ListView) settings.findViewById(R.id.listview_para);
		Host.row(rows, Host.str(R.string.common_timer)).findViewById(R.id.item_content).performClick();
		Activity list = Host.next();
		// The same switch-off timer is added twice: the first is saved and the second clashes,
		// leaving one timer and a conflict toast.
		for (int i = 0; i < 2; i++) {
			list.findViewById(R.id.img_custom_title_btn2).performClick();
			Host.dialogClick(Host.str(R.string.appli_oper_timer_off));
			Activity edit = Host.next();
			edit.findViewById(R.id.btn_sigle_list_page_bottom).performClick();
			Host.idle();
			if (i == 0) {
				// back on the list, the gateway's report of the new timer shows it
				Host.back(list, edit);
				Host.idleFor(1000);
				// Index 0 is the new timer, as the slave must hold just one at the end.
				CommTimer timer = slave.comm_timer.timers.get(0);
				assertTrue(Host.texts(list).contains(String.format("%02d:%02d", timer.hour, timer.min)));
			}
		}
		assertEquals(1, slave.comm_timer.timers.size());
		assertEquals(Host.str(R.string.common_timer_conflict), Host.toast());
	}
}

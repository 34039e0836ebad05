package com.galmevo.rf.heating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.rf.SensorPages;
import com.galmevo.testing.Host;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.clib.Slave;
import com.ixnezo.view.HorizontalWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeatingValveTest {
	@Test
	public void targetTemperatureQuickOffAndAutoMode() {
		Activity panel = SensorPages.current(SensorPages.open("Heating valve"));
		Slave slave = SensorPages.slave(panel);
		HeatingValveStat stat = ((HeatingValue) slave.rfdev.dev_priv_data).stat;
		stat.mode = false;

		short before = stat.manual_temp;
		SensorPages.swipe((HorizontalWheelView) panel.findViewById(R.id.hor_wheelview), 2);
		assertNotEquals(before, stat.manual_temp);

		// quick off: the valve switches itself off after half an hour
		panel.findViewById(R.id.imv_set_timer).performClick();
		Host.idle();
		ShortcutPower quick = slave.shortcuts_onoff;
		assertTrue(quick.enable && !quick.onoff && quick.getRemainTime() > 1700);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_shortcut_timer).getVisibility());
		Host.idleFor(1801 * 1000L);
		assertFalse(stat.onoff);
		assertTrue(stat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10);

		panel.findViewById(R.id.img_custom_title_btn2).performClick();
		Host.idle();
		assertTrue(stat.mode);
		assertEquals(SensorPages.str(R.string.heating_auto_mode), ((TextView) panel.findViewById(R.id.tv_dev_time)).getText().toString());
		assertEquals(7, ((ListView) panel.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void mondayPeriodsKeepTheirOrder() {
		Activity panel = SensorPages.current(SensorPages.open("Heating valve"));
		HeatingValue valve = (HeatingValue) SensorPages.slave(panel).rfdev.dev_priv_data;
		SensorPages.row((ListView) panel.findViewById(R.id.listview), "Monday").findViewById(R.id.item_content).performClick();
		Activity day = Host.next();
		ListView rows = (ListView) day.findViewById(R.id.listview_para);
		String comfort1 = SensorPages.str(R.string.heating_group1) + SensorPages.str(R.string.heating_hot_temp);
		String economy1 = SensorPages.str(R.string.heating_group1) + SensorPages.str(R.string.heating_economic_temp);

		// comfort from 07:30, then an economy start before it is refused
		Host.clickText(SensorPages.row(rows, comfort1), comfort1);
		SensorPages.wheel(7, 3);
		Host.clickText(SensorPages.row(rows, economy1), economy1);
		SensorPages.wheel(5, 0);
		assertEquals(SensorPages.str(R.string.heating_end_time_tip), SensorPages.toast());
		Host.clickText(day.getWindow().getDecorView(), SensorPages.str(R.string.common_ok));
		Host.idle();
		assertTrue(day.isFinishing());
		assertEquals(7, valve.day_period[0].hh1);
		assertEquals(30, valve.day_period[0].hm1);
		assertEquals(8, valve.day_period[0].eh1);
	}

	@Test
	public void childLockWindowDetectionAndValveClock() {
		Activity tabs = SensorPages.open("Heating valve");
		HeatingValveStat stat = ((HeatingValue) SensorPages.slave(SensorPages.current(tabs)).rfdev.dev_priv_data).stat;
		stat.mode = false;
		Activity settings = SensorPages.tab(tabs, 1);
		ListView rows = (ListView) settings.findViewById(R.id.listview_para);
		boolean lock = stat.child_proof, window = stat.windowfun;
		SensorPages.row(rows, SensorPages.str(R.string.childlock_title)).findViewById(R.id.item_checkbox).performClick();
		SensorPages.row(rows, SensorPages.str(R.string.open_window)).findViewById(R.id.item_checkbox).performClick();
		Host.idle();
		assertEquals(!lock, stat.child_proof);
		assertEquals(!window, stat.windowfun);

		SensorPages.row(rows, SensorPages.str(R.string.heating_dev_time)).findViewById(R.id.item_content).performClick();
		Activity clock = Host.next();
		ListView clockRows = (ListView) clock.findViewById(R.id.listview_para);
		Host.clickText(SensorPages.row(clockRows, SensorPages.str(R.string.heating_time)), SensorPages.str(R.string.heating_time));
		SensorPages.wheel(6, 45);
		Host.clickText(clock.getWindow().getDecorView(), SensorPages.str(R.string.common_ok));
		Host.idle();
		assertEquals(6, stat.hour);
		assertEquals(45, stat.minute);
	}

	@Test
	public void switchOffTimerAddedAndAClashRefused() {
		Activity tabs = SensorPages.open("Heating valve");
		Slave slave = SensorPages.slave(SensorPages.current(tabs));
		((HeatingValue) slave.rfdev.dev_priv_data).stat.mode = false;
		Activity settings = SensorPages.tab(tabs, 1);
		ListView rows = (ListView) settings.findViewById(R.id.listview_para);
		SensorPages.row(rows, SensorPages.str(R.string.common_timer)).findViewById(R.id.item_content).performClick();
		Activity list = Host.next();
		for (int i = 0; i < 2; i++) {
			list.findViewById(R.id.img_custom_title_btn2).performClick();
			SensorPages.dialog(SensorPages.str(R.string.appli_oper_timer_off));
			Activity edit = Host.next();
			edit.findViewById(R.id.btn_sigle_list_page_bottom).performClick();
			Host.idle();
		}
		assertEquals(1, slave.comm_timer.timers.size());
		assertEquals(SensorPages.str(R.string.common_timer_conflict), SensorPages.toast());
	}
}

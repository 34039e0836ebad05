package com.galmevo.rf.freedompaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.rf.SensorPages;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.view.HeaderGridView;
import com.ixnezo.view.HorizontalWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FreedomPasterTest {
	private static final int POWER = 1, SWING = 2, TIMER = 3, MODE = 4, FAN = 5;

	/**
	 * The matching page's loading ring turns for ever: frames only as the clock moves. The panel
	 * drops a tap within 300 ms of the last (a static time); the clock starts again each test.
	 */
	@Before
	public void framesFollowTheClockFromTheStart() throws Exception {
		ShadowChoreographer.setPaused(true);
		Field last = AppTimerManager.class.getDeclaredField("lastClick");
		last.setAccessible(true);
		last.setLong(null, Long.MIN_VALUE / 2);
	}

	@Test
	public void powerModeFanSwingAndTemperature() {
		Activity panel = SensorPages.current(SensorPages.open("Freedom paster"));
		RfWukongStat stat = ((RfWukongInfo) SensorPages.slave(panel).rfdev.dev_priv_data).stat;
		key(panel, POWER);
		assertEquals(1, stat.onoff);
		key(panel, MODE);
		assertEquals(1, stat.mode);
		byte wind = stat.wind;
		key(panel, FAN);
		assertNotEquals(wind, stat.wind);
		key(panel, SWING);
		assertEquals(1, stat.wind_direct);
		byte temp = stat.temp;
		SensorPages.swipe(find(panel.getWindow().getDecorView(), HorizontalWheelView.class), 2);
		assertNotEquals(temp, stat.temp);
	}

	@Test
	public void timerKeyAddsASwitchOnTimer() {
		Activity panel = SensorPages.current(SensorPages.open("Freedom paster"));
		Slave slave = SensorPages.slave(panel);
		int before = slave.comm_timer.timers.size();
		key(panel, TIMER);
		Activity list = Host.next();
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		SensorPages.dialog(SensorPages.str(R.string.appli_oper_timer_on));
		Activity edit = Host.next();
		edit.findViewById(R.id.btn_sigle_list_page_bottom).performClick();
		Host.idle();
		assertTrue(edit.isFinishing());
		assertEquals(before + 1, slave.comm_timer.timers.size());
		shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Host.idle();
		CommTimer added = slave.comm_timer.timers.get(before);
		assertTrue(Host.texts(list).contains(String.format("%02d:%02d", added.hour, added.min)));
	}

	@Test
	public void matchingLearnsTheRemoteThenTheOrientationIsChecked() {
		Activity tabs = SensorPages.open("Freedom paster");
		RfWukongStat stat = ((RfWukongInfo) SensorPages.slave(SensorPages.current(tabs)).rfdev.dev_priv_data).stat;
		SensorPages.menu(tabs, SensorPages.str(R.string.v3_list_long_changmatch));
		Activity match = Host.next();
		SensorPages.pass(30000);
		assertEquals(SensorPages.str(R.string.match_success_title), SensorPages.toast());
		assertEquals(1123, stat.ir_id);
		assertTrue(match.isFinishing());

		// matched: the orientation check runs next, and the paster page says it is done
		Activity orient = Host.next();
		orient.findViewById(R.id.btn_rf_wukong_click).performClick();
		SensorPages.pass(30000);
		assertTrue(orient.isFinishing());
		assertTrue(SensorPages.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(SensorPages.str(R.string.rf_wukong_adjust_success)));
	}

	@Test
	public void onOffCheckSensesTheAirConditionerSwitching() {
		Activity tabs = SensorPages.open("Freedom paster");
		RfWukongStat stat = ((RfWukongInfo) SensorPages.slave(SensorPages.current(tabs)).rfdev.dev_priv_data).stat;
		ListView items = (ListView) SensorPages.tab(tabs, 1).findViewById(R.id.list_view);
		SensorPages.row(items, SensorPages.str(R.string.rf_wukong_onoff_check)).performClick();
		Activity start = Host.next();
		start.findViewById(R.id.lil_positive_container).performClick();
		Activity next = Host.next();
		assertEquals(1, stat.onoff);
		Host.clickText(next.getWindow().getDecorView(), SensorPages.str(R.string.common_next));
		SensorPages.pass(15000);
		assertTrue(next.isFinishing());
		assertEquals(0, stat.onoff);
		shadowOf(start).receiveResult(next.getIntent(), shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
		Host.idle();
		assertEquals(SensorPages.str(R.string.rf_wukong_adjust_alert_msg_success), SensorPages.toast());
	}

	@Test
	public void unmatchedPasterOffersMatchingAndShowsWhyItFailed() {
		Activity tabs = SensorPages.open("New paster");
		key(SensorPages.current(tabs), POWER);
		SensorPages.dialog(SensorPages.str(R.string.common_ok));
		Activity match = Host.next();
		SensorPages.pass(20000);
		assertTrue(match.isFinishing());
		Activity fail = Host.next();
		assertEquals(SensorPages.str(R.string.wait_ir_timeout), ((TextView) fail.findViewById(R.id.txt_match_fail_reason)).getText().toString());

		// nor can it be calibrated before it has a code
		ListView items = (ListView) SensorPages.tab(tabs, 1).findViewById(R.id.list_view);
		SensorPages.row(items, SensorPages.str(R.string.rf_wukong_adjust_orientation)).performClick();
		assertEquals(SensorPages.str(R.string.rf_wukong_no_match_remind), SensorPages.toast());
	}

	@Test
	public void temperatureOffsetMovesTheRoomTemperature() {
		Activity tabs = SensorPages.open("Freedom paster");
		RfWukongStat stat = ((RfWukongInfo) SensorPages.slave(SensorPages.current(tabs)).rfdev.dev_priv_data).stat;
		int room = stat.room_temp - stat.tmp_adjust;
		SensorPages.menu(tabs, SensorPages.str(R.string.parameter_adjust));
		Activity adjust = Host.next();
		ListView list = (ListView) adjust.findViewById(R.id.list_view);
		list.getAdapter().getView(0, null, list).performClick();
		SensorPages.wheel(13);
		Host.idle();
		assertEquals(3, stat.tmp_adjust);
		assertEquals(room + 3, stat.room_temp);
	}

	/** Taps a key of the panel's grid, as the user does. */
	private static void key(Activity panel, int index) {
		HeaderGridView grid = find(panel.getWindow().getDecorView(), HeaderGridView.class);
		ListAdapter adapter = grid.getAdapter();
		adapter.getView(adapter.getCount() - 6 + index, null, grid).performClick();
		Host.idleFor(500);
	}

	private static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

/*
 * Robolectric tests that drive the Freedom paster's pages with the Host helper. After each step
 * they check the RfWukongStat in the slave's private data, or the slave's timer list. Panel keys
 * are tapped through the grid adapter by key, counting from the grid's end. pass moves the clock a
 * second at a time so the chains of delayed steps in matching and the orientation and on-off
 * checks can complete.
 */
package com.galmevo.rf.freedompaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.view.HeaderGridView;
import com.ixnezo.view.HorizontalWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class FreedomPasterTest {
	/**
	 * Offsets from the grid's sixth-last item: with 10 items, POWER is position 5 and FAN position
	 * 9, the last.
	 */
	private static final int POWER = 1, SWING = 2, TIMER = 3, MODE = 4, FAN = 5;

	/** The matching page's loading ring turns for ever: frames only as the clock moves. */
	@Before
	public void framesFollowTheClock() {
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void powerModeFanSwingAndTemperature() {
		Activity panel = Host.current(Host.open("Freedom paster"));
		RfWukongStat stat = ((RfWukongInfo) Host.slave(panel).rfdev.dev_priv_data).stat;
		key(panel, POWER);
		assertEquals(1, stat.onoff);
		key(panel, MODE);
		assertEquals(1, stat.mode);
		// Fan speed and temperature are checked only for a change from the value read before, not
		// for a given value.
		byte wind = stat.wind;
		key(panel, FAN);
		assertNotEquals(wind, stat.wind);
		key(panel, SWING);
		assertEquals(1, stat.wind_direct);
		byte temp = stat.temp;
		Host.swipe(Host.find(panel, HorizontalWheelView.class), 2);
		assertNotEquals(temp, stat.temp);
	}

	@Test
	public void timerKeyAddsASwitchOnTimer() {
		Activity panel = Host.current(Host.open("Freedom paster"));
		Slave slave = Host.slave(panel);
		// Counted first, so the test holds whatever timers the data brings; the new timer is
		// expected at index before, appended at the end.
		int before = slave.comm_timer.timers.size();
		key(panel, TIMER);
		Activity list = Host.next();
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		// The dialog's switch-on choice opens the editor, whose bottom button saves and finishes
		// it.
		Host.dialogClick(Host.str(R.string.appli_oper_timer_on));
		Activity edit = Host.next();
		edit.findViewById(R.id.btn_sigle_list_page_bottom).performClick();
		Host.idle();
		assertTrue(edit.isFinishing());
		assertEquals(before + 1, slave.comm_timer.timers.size());
		// Host.result brings the editor's finish back to the list before its rows are searched for
		// the zero-padded HH:MM time.
		Host.result(list, edit);
		CommTimer added = slave.comm_timer.timers.get(before);
		assertTrue(Host.texts(list).contains(String.format("%02d:%02d", added.hour, added.min)));
	}

	@Test
	public void matchingLearnsTheRemoteThenTheOrientationIsChecked() {
		Activity tabs = Host.open("Freedom paster");
		RfWukongStat stat = ((RfWukongInfo) Host.slave(Host.current(tabs)).rfdev.dev_priv_data).stat;
		Activity match = Host.menu(tabs, Host.str(R.string.v3_list_long_changmatch));
		// Thirty seconds of steps let matching finish: a success toast appears, ir_id is set and
		// the match page finishes.
		pass(30000);
		assertEquals(Host.str(R.string.match_success_title), Host.toast());
		assertEquals(1123, stat.ir_id);
		assertTrue(match.isFinishing());

		// matched: the orientation check runs next, and the paster page says it is done
		Activity orient = Host.next();
		orient.findViewById(R.id.btn_rf_wukong_click).performClick();
		pass(30000);
		assertTrue(orient.isFinishing());
		assertTrue(Host.dialogTexts().contains(Host.str(R.string.rf_wukong_adjust_success)));
	}

	@Test
	public void onOffCheckSensesTheAirConditionerSwitching() {
		Activity tabs = Host.open("Freedom paster");
		RfWukongStat stat = ((RfWukongInfo) Host.slave(Host.current(tabs)).rfdev.dev_priv_data).stat;
		ListView items = (ListView) Host.tab(tabs, 1).findViewById(R.id.list_view);
		Host.row(items, Host.str(R.string.rf_wukong_onoff_check)).performClick();
		Activity start = Host.next();
		// The first choice turns the unit on (onoff 1) and opens the next page. Its Next button
		// and fifteen seconds of steps must then see it switched off. The result passed back to
		// the start page shows the success toast.
		start.findViewById(R.id.lil_positive_container).performClick();
		Activity next = Host.next();
		assertEquals(1, stat.onoff);
		Host.clickText(next.getWindow().getDecorView(), Host.str(R.string.common_next));
		pass(15000);
		assertTrue(next.isFinishing());
		assertEquals(0, stat.onoff);
		Host.result(start, next);
		assertEquals(Host.str(R.string.rf_wukong_adjust_alert_msg_success), Host.toast());
	}

	@Test
	public void unmatchedPasterOffersMatchingAndShowsWhyItFailed() {
		Activity tabs = Host.open("New paster");
		key(Host.current(tabs), POWER);
		// An unmatched paster asks before matching. With no code within twenty seconds, the match
		// page gives way to a fail page that names the timeout.
		Host.dialogClick(Host.str(R.string.common_ok));
		Activity match = Host.next();
		pass(20000);
		assertTrue(match.isFinishing());
		Activity fail = Host.next();
		assertEquals(Host.str(R.string.wait_ir_timeout), Host.text(fail, R.id.txt_match_fail_reason));

		// nor can it be calibrated before it has a code
		ListView items = (ListView) Host.tab(tabs, 1).findViewById(R.id.list_view);
		Host.row(items, Host.str(R.string.rf_wukong_adjust_orientation)).performClick();
		assertEquals(Host.str(R.string.rf_wukong_no_match_remind), Host.toast());
	}

	@Test
	public void temperatureOffsetMovesTheRoomTemperature() {
		Activity tabs = Host.open("Freedom paster");
		RfWukongStat stat = ((RfWukongInfo) Host.slave(Host.current(tabs)).rfdev.dev_priv_data).stat;
		// The reading without the offset: with room_temp 26 and tmp_adjust 1 it is 25, so after an
		// offset of 3 room_temp must be 28.
		int room = stat.room_temp - stat.tmp_adjust;
		Activity adjust = Host.menu(tabs, Host.str(R.string.parameter_adjust));
		ListView list = (ListView) adjust.findViewById(R.id.list_view);
		// Clicks a view the adapter builds for row 0; the assertions pin wheel position 13 to an
		// offset of 3.
		list.getAdapter().getView(0, null, list).performClick();
		Host.wheel(13);
		Host.idle();
		assertEquals(3, stat.tmp_adjust);
		assertEquals(room + 3, stat.room_temp);
	}

	/** Taps a key of the panel's grid, as the user does. */
	private static void key(Activity panel, int index) {
		HeaderGridView grid = Host.find(panel, HeaderGridView.class);
		ListAdapter adapter = grid.getAdapter();
		adapter.getView(adapter.getCount() - 6 + index, null, grid).performClick();
		// Half a simulated second lets the key's command reach the state object before the caller
		// reads it.
		Host.idleFor(500);
	}

	/** Lets this much time pass a second at a time, as the app's chains of delayed steps need. */
	private static void pass(long millis) {
		// Runs whole seconds, rounding up: 1500 ms runs two one-second steps, 2000 ms in all.
		for (long t = 0; t < millis; t += 1000) {
			Host.idleFor(1000);
		}
	}
}

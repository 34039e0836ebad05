/*
 * Robolectric tests that tap through the curtain motor's pages with the Host helper. After each
 * action they read the live ZhMotorInfo from the slave's rfdev.dev_priv_data, or the slave's timer
 * list, to see it land. The open helper answers the type-select page that a motor with no type
 * shows first. The click helper waits a simulated second after each tap so delayed work has run
 * before the asserts.
 */
package com.galmevo.rf.curtain.zhihuang;

import static com.galmevo.testing.Host.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurtainTest {
	/**
	 * Returns the live state object, so fields read later show what the app changed since; the
	 * cast throws if the serial belongs to another kind of device.
	 */
	private static ZhMotorInfo motor(long sn) {
		return (ZhMotorInfo) Host.slave(sn).rfdev.dev_priv_data;
	}

	/** Opens a curtain's page; a motor with no type yet first asks for one (left and right, curtain). */
	private static BaseTabActivity open(String name) {
		Activity page = Host.open(name);
		// Only the type-select page is answered: left and right, curtain style, then confirm.
		// Host.idle lets the confirm run before Host.next fetches the page it started.
		if (page instanceof ZhCurtainTypeSelectActivity) {
			page.findViewById(R.id.rl_curtain_leftright).performClick();
			page.findViewById(R.id.tv_curtain_style_curtain).performClick();
			page.findViewById(R.id.btn_curtain_sel_type_ok).performClick();
			Host.idle();
			page = Host.next();
		}
		return (BaseTabActivity) page;
	}

	private static void click(Activity page, int id) {
		page.findViewById(id).performClick();
		// One simulated second lets the app's delayed work finish, so the motor's fields hold the
		// result when the caller asserts.
		Host.idleFor(1000);
	}

	@Test
	public void firstSetupThenOpenCloseStopAndDragToAPosition() {
		// The first open must stop at type selection and the second answers it; the type of 0
		// asserted below is what the left-and-right choice stores.
		assertTrue(Host.open("Curtain 3") instanceof ZhCurtainTypeSelectActivity);
		ZhMotorInfo motor = motor(300000000023L);
		Activity control = open("Curtain 3").getCurrentActivity();
		assertEquals(0, motor.type);

		click(control, R.id.curtain_ctrl_cur_dev_open);
		assertEquals(100, motor.percent);
		click(control, R.id.curtain_ctrl_cur_dev_close);
		assertEquals(0, motor.percent);
		assertEquals(ZhMotorInfo.STAT_CLOSE, motor.status);

		View bar = control.findViewById(R.id.pb_cur_dev_progress);
		// Drags along the bar's middle from its left edge to half its width. The 30 to 70 window
		// allows for how the touch maps to a percentage instead of demanding exactly 50.
		Host.touch(bar, 0, bar.getHeight() / 2, bar.getWidth() / 2, bar.getHeight() / 2);
		Host.idleFor(1000);
		assertTrue("position " + motor.percent, motor.percent > 30 && motor.percent < 70);
		assertEquals(motor.percent + "%", Host.text(control, R.id.tv_curtain_progress));
		click(control, R.id.curtain_ctrl_cur_dev_pause);
		assertEquals(ZhMotorInfo.STAT_STOP, motor.status);
	}

	@Test
	public void pairsTwoMotorsAndTurnsBoth() {
		BaseTabActivity tabs = open("Curtain 2");
		Activity bind = Host.menu(tabs, str(R.string.pop_menu_bind_curtain));
		assertTrue(String.valueOf(bind), bind instanceof ZhCurtainBindDevActivity);
		// Picking the row named Curtain pairs this motor with serial 300000000018L, the one the
		// timer test opens under that name.
		Host.click((ListView) bind.findViewById(R.id.lv_curtain_bind_dev), "Curtain");
		Host.tap(bind, str(R.string.common_complete));
		ZhMotorInfo two = motor(300000000020L);
		ZhMotorInfo one = motor(300000000018L);
		// A pair shares one positive magic value, and its two indexes sum to 1, as 0 and 1 do.
		assertEquals(two.magic, one.magic);
		assertTrue(two.magic > 0);
		assertEquals(1, one.index + two.index);

		// back on the control tab both motors show; turning one turns the pair
		Host.tab(tabs, 1);
		Activity control = Host.tab(tabs, 0);
		assertEquals(View.VISIBLE, control.findViewById(R.id.rl_bind_dev_ctrl).getVisibility());
		// One menu change sets type 1 on both motors, so the change reaches the paired motor too.
		Host.menu(tabs, str(R.string.pop_menu_change_to_updown));
		assertEquals(str(R.string.curtain_change_type_success), Host.toast());
		assertEquals(1, one.type);
		assertEquals(1, two.type);
	}

	@Test
	public void timerOpensToAPositionAndAClashIsRefused() {
		BaseTabActivity tabs = open("Curtain");
		Activity list = Host.tab(tabs, 1);
		addTimer(tabs, 7, 30);
		Slave slave = Host.slave(300000000018L);
		assertEquals(1, slave.comm_timer.timers.size());
		CommTimerExtZhMotor timer = (CommTimerExtZhMotor) slave.comm_timer.timers.get(0);
		assertEquals(7, timer.hour);
		assertEquals(30, timer.min);
		assertTrue("location " + timer.location, timer.location > 30 && timer.location < 70);
		String rows = Host.rowTexts((ListView) list.findViewById(R.id.swipe_list));
		assertTrue(rows, rows.contains("07:30"));

		// The same time again clashes: a toast appears and the list keeps its single timer.
		addTimer(tabs, 7, 30);
		assertEquals(str(R.string.common_timer_conflict), Host.toast());
		assertEquals(1, slave.comm_timer.timers.size());
	}

	@Test
	public void timeConfirmedAgainWithoutTurningKeepsThePickedTime() {
		BaseTabActivity tabs = open("Curtain 2");
		Host.tab(tabs, 1);
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity edit = Host.next();
		edit.findViewById(R.id.rl_curtain_timer_edit_time).performClick();
		Host.wheel(9, 15);
		// Reopened and confirmed with OK without turning, the picker must still give 9:15.
		edit.findViewById(R.id.rl_curtain_timer_edit_time).performClick();
		Host.dialogClick(str(R.string.common_ok));
		Host.tap(edit, str(R.string.common_save));
		Slave slave = Host.slave(300000000020L);
		// The newest timer is the last in the list; an empty list would throw
		// IndexOutOfBoundsException here.
		CommTimerExtZhMotor timer = (CommTimerExtZhMotor) slave.comm_timer.timers.get(slave.comm_timer.timers.size() - 1);
		assertEquals(9, timer.hour);
		assertEquals(15, timer.min);
	}

	/** Adds a timer from the timer tab's add button: time from the wheels, position half open. */
	private static void addTimer(BaseTabActivity tabs, int hour, int min) {
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity edit = Host.next();
		edit.findViewById(R.id.rl_curtain_timer_edit_time).performClick();
		Host.wheel(hour, min);
		View seek = edit.findViewById(R.id.sb_curtain_timer_edit_seek);
		// A one-point touch at the seek bar's middle sets the position that callers check to lie
		// between 30 and 70.
		Host.touch(seek, seek.getWidth() / 2, seek.getHeight() / 2);
		Host.tap(edit, str(R.string.common_save));
		// Host.result gets the tab page and the finished editor, so the timer tab lists the new
		// row that the 07:30 check reads.
		Host.result(tabs, edit);
	}
}

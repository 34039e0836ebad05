package com.galmevo.rf.curtain.zhihuang;

import static com.galmevo.rf.RfHost.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.RfHost;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CurtainTest {
	private static ZhMotorInfo motor(long sn) {
		return (ZhMotorInfo) RfHost.slave(sn).rfdev.dev_priv_data;
	}

	/** Opens a curtain's page; a motor with no type yet first asks for one (left and right, curtain). */
	private static BaseTabActivity open(String name) {
		Activity page = RfHost.open(name);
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
		Host.idleFor(1000);
	}

	@Test
	public void firstSetupThenOpenCloseStopAndDragToAPosition() {
		assertTrue(RfHost.open("Curtain 3") instanceof ZhCurtainTypeSelectActivity);
		ZhMotorInfo motor = motor(300000000023L);
		Activity control = open("Curtain 3").getCurrentActivity();
		assertEquals(0, motor.type);

		click(control, R.id.curtain_ctrl_cur_dev_open);
		assertEquals(100, motor.percent);
		click(control, R.id.curtain_ctrl_cur_dev_close);
		assertEquals(0, motor.percent);
		assertEquals(ZhMotorInfo.STAT_CLOSE, motor.status);

		View bar = control.findViewById(R.id.pb_cur_dev_progress);
		RfHost.touch(bar, 0, bar.getHeight() / 2, bar.getWidth() / 2, bar.getHeight() / 2);
		Host.idleFor(1000);
		assertTrue("position " + motor.percent, motor.percent > 30 && motor.percent < 70);
		assertEquals(motor.percent + "%", ((TextView) control.findViewById(R.id.tv_curtain_progress)).getText().toString());
		click(control, R.id.curtain_ctrl_cur_dev_pause);
		assertEquals(ZhMotorInfo.STAT_STOP, motor.status);
	}

	@Test
	public void pairsTwoMotorsAndTurnsBoth() {
		BaseTabActivity tabs = open("Curtain 2");
		RfHost.menu(tabs, str(R.string.pop_menu_bind_curtain));
		Activity bind = Host.next();
		assertTrue(String.valueOf(bind), bind instanceof ZhCurtainBindDevActivity);
		assertTrue(RfHost.click((ListView) bind.findViewById(R.id.lv_curtain_bind_dev), "Curtain"));
		assertTrue(Host.clickText(bind.getWindow().getDecorView(), str(R.string.common_complete)));
		Host.idle();
		ZhMotorInfo two = motor(300000000020L);
		ZhMotorInfo one = motor(300000000018L);
		assertEquals(two.magic, one.magic);
		assertTrue(two.magic > 0);
		assertEquals(1, one.index + two.index);

		// back on the control tab both motors show; turning one turns the pair
		RfHost.tab(tabs, 1);
		Activity control = RfHost.tab(tabs, 0);
		assertEquals(View.VISIBLE, control.findViewById(R.id.rl_bind_dev_ctrl).getVisibility());
		RfHost.menu(tabs, str(R.string.pop_menu_change_to_updown));
		assertEquals(str(R.string.curtain_change_type_success), RfHost.toast());
		assertEquals(1, one.type);
		assertEquals(1, two.type);
	}

	@Test
	public void timerOpensToAPositionAndAClashIsRefused() {
		BaseTabActivity tabs = open("Curtain");
		Activity list = RfHost.tab(tabs, 1);
		addTimer(tabs, 7, 30);
		Slave slave = RfHost.slave(300000000018L);
		assertEquals(1, slave.comm_timer.timers.size());
		CommTimerExtZhMotor timer = (CommTimerExtZhMotor) slave.comm_timer.timers.get(0);
		assertEquals(7, timer.hour);
		assertEquals(30, timer.min);
		assertTrue("location " + timer.location, timer.location > 30 && timer.location < 70);
		String rows = RfHost.rowTexts((ListView) list.findViewById(R.id.swipe_list));
		assertTrue(rows, rows.contains("07:30"));

		addTimer(tabs, 7, 30);
		assertEquals(str(R.string.common_timer_conflict), RfHost.toast());
		assertEquals(1, slave.comm_timer.timers.size());
	}

	/** Adds a timer from the timer tab's add button: time from the wheels, position half open. */
	private static void addTimer(BaseTabActivity tabs, int hour, int min) {
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity edit = Host.next();
		edit.findViewById(R.id.rl_curtain_timer_edit_time).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((WheelView) dialog.findViewById(R.id.dialog_wheel1)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.dialog_wheel2)).setCurrentItem(min);
		RfHost.dialogClick(str(R.string.common_ok));
		View seek = edit.findViewById(R.id.sb_curtain_timer_edit_seek);
		RfHost.touch(seek, seek.getWidth() / 2, seek.getHeight() / 2);
		assertTrue(Host.clickText(edit.getWindow().getDecorView(), str(R.string.common_save)));
		Host.idle();
		shadowOf(tabs).receiveResult(shadowOf(tabs).getNextStartedActivityForResult().intent,
				shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Host.idle();
	}
}

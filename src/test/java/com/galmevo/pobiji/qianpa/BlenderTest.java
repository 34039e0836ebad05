/*
 * Exercises the blender's tabbed pages through KitchenHost and Host: control is tab 0 of the
 * device's tabs activity, tab 1 lists timers, and the title bar's second button opens the scene or
 * timer editor for the tab in view. Each test starts with openBlender so tabs and control are set,
 * then reads the device record through pbj, whose fields change as the clicked commands reach the
 * device. grid opens a scene's dialog, dialogClick picks one of its actions, and report pushes a
 * changed record to the page.
 */
package com.galmevo.pobiji.qianpa;

import static com.galmevo.teapot.qianpa.KitchenHost.*;
import static com.galmevo.testing.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.QianpaPbjInfo;
import com.ixnezo.clib.QianpaPbjScene;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlenderTest {
	/**
	 * Set anew by openBlender at the start of each test; the helpers read control, so calling them
	 * first would fail on null.
	 */
	private Activity tabs;
	private Activity control;

	private void openBlender() {
		tabs = open("Blender");
		control = tab(tabs, 0);
	}

	private QianpaPbjInfo pbj() {
		return (QianpaPbjInfo) dev(control).com_udp_info.device_info;
	}

	/**
	 * Reads a text view on the control tab only; views on other pages go through Host.text.
	 */
	private String text(int id) {
		return ((TextView) control.findViewById(id)).getText().toString();
	}

	@Test
	public void switchesOffAndOn() {
		openBlender();
		control.findViewById(R.id.img_power).performClick();
		Host.idle();
		assertFalse(pbj().on_off);
		// Turning off replaces the temperature with "--"; turning back on shows 25 degrees again.
		assertEquals("点击开启", text(R.id.txt_power));
		assertEquals("--", text(R.id.txt_temper));
		control.findViewById(R.id.img_power).performClick();
		Host.idle();
		assertTrue(pbj().on_off);
		assertEquals("点击关闭", text(R.id.txt_power));
		assertEquals("25°", text(R.id.txt_temper));
	}

	@Test
	public void runsAndCancelsAScene() {
		openBlender();
		grid(control, "Juice");
		dialogClick("执行");
		// Running Juice makes its id, 1, the running scene; cancelling puts 0 back, meaning none
		// runs.
		assertEquals(1, pbj().cur_exec_id);
		assertEquals("Juice", text(R.id.btn_oper));
		assertEquals(control.getString(R.string.qp_pbj_mix), text(R.id.txt_state));
		grid(control, "Juice");
		dialogClick("取消");
		assertEquals(0, pbj().cur_exec_id);
		assertEquals("Idle", text(R.id.txt_state));
	}

	@Test
	public void makesEditsAndDeletesAScene() {
		openBlender();
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity item = Host.follow(tabs);
		item.findViewById(R.id.btn_pan_img).performClick();
		editDialog("Green juice");
		// the first step: mixing in gear 5
		ListView steps = (ListView) item.findViewById(R.id.lv_pan_scene);
		// The first row's add button creates a step; tapping the row itself, as the edit below
		// does, opens the existing step.
		steps.getChildAt(0).findViewById(R.id.txt_add_center).performClick();
		Activity step = Host.follow(item);
		row(step, R.id.lv_timer_list, step.getString(R.string.qp_pbj_antion_mode));
		wheel(step, 1);
		row(step, R.id.lv_timer_list, step.getString(R.string.qp_pbj_antion_geaer));
		// Wheel positions count from zero, so index 4 is gear 5, as index 2 further down is 3
		// seconds of mixing.
		wheel(step, 4);
		pressBack(step);
		// Hands the step page's result back to the scene page, which then lists the new gear.
		result(item, step);
		assertTrue(Host.texts(item), Host.texts(item).contains("5档"));
		tap(item, "保存");
		resume(tabs);
		// A new scene is appended, so it is the last of the scene_num entries.
		QianpaPbjScene made = pbj().scene[pbj().scene_num - 1];
		assertEquals("Green juice", made.name);
		assertEquals(1, made.step_count);
		assertEquals(5, made.action[0].m_info.gear);
		// edit it: its step now mixes for 3 s, and it keeps warm at 55
		grid(control, "Green juice");
		dialogClick("编辑");
		item = Host.follow(control);
		// a new name longer than the blender takes (31 bytes) is refused
		item.findViewById(R.id.btn_pan_img).performClick();
		// This name is 32 bytes, one over the 31-byte limit, so the saved name checked below stays
		// "Green juice".
		editDialog("Green juice with kale and apples");
		steps = (ListView) item.findViewById(R.id.lv_pan_scene);
		steps.getChildAt(0).performClick();
		step = Host.follow(item);
		row(step, R.id.lv_timer_list, step.getString(R.string.qp_pbj_antion_mix_time));
		wheel(step, 2);
		pressBack(step);
		result(item, step);
		item.findViewById(R.id.lin_temper).performClick();
		Host.idle();
		// Index 15 on the keep-warm wheel gives 55 degrees.
		wheel(item, 15);
		tap(item, "保存");
		resume(tabs);
		made = pbj().scene[pbj().scene_num - 1];
		assertEquals("Green juice", made.name);
		assertEquals(3, made.action[0].m_info.time);
		assertEquals(5, made.action[0].m_info.gear);
		assertEquals(55, made.warm_temp);
		// delete it
		grid(control, "Green juice");
		dialogClick("删除");
		// Deleting brings the count to 0, so this test's scene was the only custom one.
		assertEquals(0, pbj().scene_num);
	}

	@Test
	public void newHeatingStepKeepsTheChosenTemperature() {
		openBlender();
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity item = Host.follow(tabs);
		item.findViewById(R.id.btn_pan_img).performClick();
		editDialog("Warm milk");
		// a new step heats; the user picks 55 degrees instead of the default
		ListView steps = (ListView) item.findViewById(R.id.lv_pan_scene);
		steps.getChildAt(0).findViewById(R.id.txt_add_center).performClick();
		Activity step = Host.follow(item);
		row(step, R.id.lv_timer_list, step.getString(R.string.qp_pbj_antion_hot_temper));
		// Index 5 on the heating wheel shows and saves 55 degrees.
		wheel(step, 5);
		assertTrue(Host.texts(step), Host.texts(step).contains("55°"));
		pressBack(step);
		result(item, step);
		tap(item, "保存");
		resume(tabs);
		QianpaPbjScene made = pbj().scene[pbj().scene_num - 1];
		assertEquals("Warm milk", made.name);
		assertEquals(55, made.action[0].h_info.temp);
		grid(control, "Warm milk");
		// Deletes the scene so the device's list is left as the test found it.
		dialogClick("删除");
	}

	@Test
	public void setsAndDeletesTimers() {
		openBlender();
		Activity list = tab(tabs, 1);
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity edit = Host.follow(tabs);
		grid(edit, "Rice paste");
		((WheelView) edit.findViewById(R.id.wheel1)).setCurrentItem(7);
		((WheelView) edit.findViewById(R.id.wheel2)).setCurrentItem(30);
		tap(edit, "保存");
		resume(tabs);
		PeriodTimer[] timers = dev(list).com_udp_info.timer_info.period_timers;
		assertEquals(1, timers.length);
		// Rice paste, picked in the editor, is scene 3.
		assertEquals(3, timers[0].scene_id);
		assertTrue(Host.texts(list), Host.texts(list).contains("07:30   Rice paste"));
		ListView lv = (ListView) list.findViewById(R.id.lv_timer_list);
		lv.getChildAt(0).performLongClick();
		dialogClick(list.getString(R.string.common_del_dev));
		assertEquals(0, dev(list).com_udp_info.timer_info.period_timers.length);
	}

	@Test
	public void faultBlocksScenesUntilReset() {
		openBlender();
		// Sets fault 3 on the record; report then makes the page show it, so both the icon and the
		// dialog text below follow from this value.
		pbj().err_no = 3;
		report(control);
		assertEquals(View.VISIBLE, control.findViewById(R.id.img_err).getVisibility());
		// a scene tap shows the fault instead of the scene's menu
		grid(control, "Juice");
		assertTrue(dialogTexts().contains("Motor fault"));
		dialogClick(control.getString(R.string.tea_err_reset));
		assertEquals(0, pbj().err_no);
		assertEquals(View.GONE, control.findViewById(R.id.img_err).getVisibility());
	}

	@Test
	public void runIsRefusedWhileOff() {
		openBlender();
		control.findViewById(R.id.img_power).performClick();
		Host.idle();
		grid(control, "Juice");
		dialogClick("执行");
		// With the blender off, a run is refused with a failure toast and no scene id is set.
		assertEquals("操作失败", toast());
		assertEquals(0, pbj().cur_exec_id);
		// Turns the blender back on so it ends in its starting state.
		control.findViewById(R.id.img_power).performClick();
		Host.idle();
	}

	@Test
	public void soyMilkIsCancelledOnlyAtTheSecondAsking() {
		openBlender();
		grid(control, "Soy milk");
		dialogClick("执行");
		grid(control, "Soy milk");
		dialogClick("取消");
		// The first cancel only asks, with the first message; the dialog's button keeps Soy milk,
		// id 4, running, and only the second cancel, with the second message, ends it.
		assertTrue(dialogTexts().contains(control.getString(R.string.qp_pbj_dj_msg1)));
		dialogClick(control.getString(R.string.qp_pbj_dj_canel));
		assertEquals(4, pbj().cur_exec_id);
		grid(control, "Soy milk");
		dialogClick("取消");
		assertTrue(dialogTexts().contains(control.getString(R.string.qp_pbj_dj_msg2)));
		dialogClick(control.getString(R.string.qp_pbj_dj_canel));
		assertEquals(0, pbj().cur_exec_id);
	}
}

/*
 * Drives the teapot's control, timer and more tabs through touches, dialogs, the grid of tea
 * scenes and the choose wheel. It checks the device info object that tea() reads from the control
 * tab's device. Every test starts with openTeapot, which fills the tabs and control fields the
 * helpers read, so it must come first. Tests edit the shared info object directly to stage faults,
 * warnings and full scene lists, and some put fields back at their end.
 */
package com.galmevo.teapot.qianpa;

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
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.utils.wheel.WheelView;

import com.ixnezo.clib.QianpaTeaSenceItem;
import com.galmevo.airplug.DevInfoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeapotTest {
	/**
	 * Set by openTeapot and null until it runs.
	 */
	private Activity tabs;
	private Activity control;

	private void openTeapot() {
		tabs = open("Teapot");
		control = tab(tabs, 0);
	}

	private QianpaTeaInfo tea() {
		// Read anew on each call from the control tab's device, so asserts see its current state.
		return (QianpaTeaInfo) dev(control).com_udp_info.device_info;
	}

	/** Whether the button shows as on (its text in the "on" colour). */
	private boolean lit(int id) {
		// Compares the text colour to the on colour; any other colour counts as off.
		return ((TextView) control.findViewById(id)).getCurrentTextColor() == control.getResources().getColor(R.color.tea_on);
	}

	/** The state line, which a timer thread rewrites (growing a dot) once a second. */
	private String state() {
		// The 1.2 s wait outlasts one tick of the one-second timer, so the line holds fresh text.
		// Callers check only its start, since the dot count varies.
		Host.waitFor(1200);
		return Host.text(control, R.id.txt_cur_state);
	}

	@Test
	public void switchesOffAfterAskingAndOnAtOnce() {
		openTeapot();
		// Power off goes through a confirm dialog; the second lift powers on with no dialog.
		lift(control.findViewById(R.id.img_led_power));
		dialogClick(control.getString(R.string.tea_power_off_ok));
		assertFalse(tea().cur_onof);
		assertEquals("点击开启", Host.text(control, R.id.txt_power));
		lift(control.findViewById(R.id.img_led_power));
		assertTrue(tea().cur_onof);
		assertEquals("点击关闭", Host.text(control, R.id.txt_power));
	}

	@Test
	public void addsWaterThenBoilsAndDisinfects() {
		openTeapot();
		lift(control.findViewById(R.id.autotxt_jiashui_hande));
		dialogClick(control.getString(R.string.tea_shuihu_jiashui_on_ok));
		assertTrue(tea().mode_is_boil_add_water);
		assertTrue(lit(R.id.autotxt_jiashui_hande));
		assertTrue(state().startsWith(control.getString(R.string.tea_state_add)));
		// a second tap stops the water at once
		lift(control.findViewById(R.id.autotxt_jiashui_hande));
		assertFalse(tea().mode_is_boil_add_water);
		assertFalse(lit(R.id.autotxt_jiashui_hande));
		lift(control.findViewById(R.id.autotxt_zhushui_hande));
		dialogClick(control.getString(R.string.tea_shuihu_zhushui_on_ok));
		assertTrue(tea().mode_is_boil_heat_water);
		assertTrue(lit(R.id.autotxt_zhushui_hande));
		assertTrue(state().startsWith(control.getString(R.string.tea_state_heat)));
		lift(control.findViewById(R.id.autotxt_xiaodu_zhushui));
		dialogClick(control.getString(R.string.tea_xiaodu_zhushui_on_ok));
		assertTrue(tea().mode_is_disinfect_heat_water);
		assertTrue(lit(R.id.autotxt_xiaodu_zhushui));
		// each side's picture stops that side
		control.findViewById(R.id.simgv_pot_right).performClick();
		Host.idle();
		assertFalse(tea().mode_is_boil_heat_water);
		assertFalse(lit(R.id.autotxt_zhushui_hande));
		assertTrue(lit(R.id.autotxt_xiaodu_zhushui));
		control.findViewById(R.id.simgv_pot_left).performClick();
		Host.idle();
		assertFalse(tea().mode_is_disinfect_heat_water);
	}

	@Test
	public void heatsAndKeepsWarm() {
		openTeapot();
		control.findViewById(R.id.simgv_pot_left).performClick();
		Host.idle();
		dialogClick(control.getString(R.string.tea_img_xiaodu_save_heat));
		assertTrue(tea().mode_is_disinfect_heat_water);
		assertTrue(tea().mode_is_disinfect_thermal_water);
		// heating done, the pot keeps warm
		tea().mode_is_disinfect_heat_water = false;
		report(control);
		assertTrue(state().startsWith(control.getString(R.string.tea_state_save)));
		control.findViewById(R.id.simgv_pot_left).performClick();
		Host.idle();
		assertFalse(tea().mode_is_disinfect_thermal_water);
	}

	@Test
	public void resetsAFault() {
		openTeapot();
		// Error code 2 plus a report shows the fault icon. The add-water button then opens a
		// dialog naming the fault, and its reset clears cur_error to 0.
		tea().cur_error = 2;
		report(control);
		View err = control.findViewById(R.id.img_err);
		assertEquals(View.VISIBLE, err.getVisibility());
		lift(control.findViewById(R.id.autotxt_jiashui_hande));
		assertTrue(dialogTexts().contains("Pot dry heating"));
		dialogClick(control.getString(R.string.tea_err_reset));
		assertEquals(0, tea().cur_error);
		assertEquals(View.GONE, err.getVisibility());
	}

	@Test
	public void runsEditsMakesAndDeletesTeaScenes() {
		openTeapot();
		grid(control, "Red date tea");
		dialogClick("执行");
		// Running the scene sets boil_plan_id to 10 and cancelling puts it back to 0; the built-in
		// Health tea instead sets boil_index to 45.
		assertEquals(10, tea().boil_plan_id);
		grid(control, "Red date tea");
		dialogClick("取消");
		assertEquals(0, tea().boil_plan_id);
		// the built-in Health tea runs with its own device index
		grid(control, "Health tea");
		dialogClick("执行");
		assertEquals(45, tea().boil_index);
		grid(control, "Health tea");
		dialogClick("取消");
		// edit a given scene: keep warm at 60
		grid(control, "Milk powder");
		dialogClick("编辑");
		Activity edit = Host.follow(control);
		row(edit, R.id.lv_timer_list, edit.getString(R.string.tea_scene_save_temp));
		// Here wheel index 20 gives a keep-warm of 60, as the thermal_temp assert shows; below,
		// index 5 gives a boil temperature of 95.
		wheel(edit, 20);
		tap(edit, "保存");
		assertTrue(edit.isFinishing());
		resume(tabs);
		// Scene 3 is read back by id through the device handle the editor was started with.
		assertEquals(60, TeapotQpDev.getSceneById(3, false, edit.getIntent().getIntExtra("handle", 0)).com_param.thermal_temp);
		// a scene of one's own, then delete it
		grid(control, "添加");
		edit = Host.follow(control);
		row(edit, R.id.lv_timer_list, edit.getString(R.string.tea_scene_hot_temp));
		wheel(edit, 5);
		tap(edit, "保存");
		resume(tabs);
		assertEquals(95, tea().scene.scene[tea().scene.num - 1].com_param.temp);
		String name = tea().scene.scene[tea().scene.num - 1].name;
		grid(control, name);
		dialogClick("删除");
		assertEquals(1, tea().scene.num);
	}

	@Test
	public void setsAndDeletesTimers() {
		openTeapot();
		Activity list = tab(tabs, 1);
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity edit = Host.follow(tabs);
		grid(edit, "Health tea");
		((WheelView) edit.findViewById(R.id.wheel1)).setCurrentItem(6);
		((WheelView) edit.findViewById(R.id.wheel2)).setCurrentItem(45);
		tap(edit, "保存");
		resume(tabs);
		// The new timer is the only period timer and carries scene id 2 for Health tea; its row
		// shows the wheel's 06:45, then the name.
		PeriodTimer[] timers = dev(list).com_udp_info.timer_info.period_timers;
		assertEquals(1, timers.length);
		assertEquals(2, timers[0].scene_id);
		assertTrue(Host.texts(list), Host.texts(list).contains("06:45   Health tea"));
		((ListView) list.findViewById(R.id.lv_timer_list)).getChildAt(0).performLongClick();
		dialogClick(list.getString(R.string.common_del_dev));
		assertEquals(0, dev(list).com_udp_info.timer_info.period_timers.length);
	}

	@Test
	public void addingATimerOpensAgainAfterReturning() {
		openTeapot();
		Activity list = tab(tabs, 1);
		list.findViewById(R.id.rel_no_content).performClick();
		Activity edit = Host.follow(list);
		// The empty list's placeholder opens the timer editor; after pressing back, tapping it
		// again must open the editor a second time.
		assertTrue(edit instanceof TeapotTimerActivity);
		pressBack(edit);
		resume(tabs);
		list.findViewById(R.id.rel_no_content).performClick();
		assertTrue(Host.follow(list) instanceof TeapotTimerActivity);
	}

	@Test
	public void controlsWaitForPowerAndOverfullWaterAsks() {
		openTeapot();
		lift(control.findViewById(R.id.img_led_power));
		dialogClick(control.getString(R.string.tea_power_off_ok));
		lift(control.findViewById(R.id.autotxt_jiashui_hande));
		assertEquals(control.getString(R.string.tea_power_on_first), toast());
		lift(control.findViewById(R.id.img_led_power));
		// With the overfull warning set, confirming add water asks again: one answer leaves the
		// mode off, the other turns it on.
		tea().addwater_warning_boil = true;
		lift(control.findViewById(R.id.autotxt_jiashui_hande));
		dialogClick(control.getString(R.string.tea_shuihu_jiashui_on_ok));
		dialogClick("不加了");
		assertFalse(tea().mode_is_boil_add_water);
		lift(control.findViewById(R.id.autotxt_jiashui_hande));
		dialogClick(control.getString(R.string.tea_shuihu_jiashui_on_ok));
		dialogClick("继续加");
		assertTrue(tea().mode_is_boil_add_water);
		// The warning is cleared, and a final lift stops the water so the add-water mode is off
		// again at the end.
		tea().addwater_warning_boil = false;
		lift(control.findViewById(R.id.autotxt_jiashui_hande));
	}

	@Test
	public void fullSceneListKeepsTheEditorOpen() {
		openTeapot();
		// Ten own scenes fill the list. Saving another must show the limit toast and keep the
		// editor open with the count unchanged.
		QianpaTeaSenceItem[] ten = new QianpaTeaSenceItem[10];
		for (int i = 0; i < ten.length; i++) {
			ten[i] = new QianpaTeaSenceItem();
			ten[i].scene_id = 5000 + i;
			ten[i].name = "Mine " + i;
		}
		tea().scene.scene = ten;
		tea().scene.num = 10;
		grid(control, "添加");
		Activity edit = Host.follow(control);
		tap(edit, "保存");
		assertEquals("已达自定义最大个数！", toast());
		assertFalse(edit.isFinishing());
		assertEquals(10, tea().scene.num);
		// The scene list is emptied after the checks so the full list does not stay on the shared
		// info object.
		tea().scene.scene = new QianpaTeaSenceItem[0];
		tea().scene.num = 0;
	}

	@Test
	public void moreTabOpensTheDeviceInfo() {
		openTeapot();
		Activity more = tab(tabs, 2);
		// The device's entry on the more tab opens the device info page.
		Host.clickText(more.getWindow().getDecorView(), more.getString(R.string.slave_tea_qianpa));
		assertTrue(Host.follow(more) instanceof DevInfoActivity);
	}
}

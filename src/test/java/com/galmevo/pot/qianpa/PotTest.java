/*
 * Exercises the cooking pot's tabbed pages through KitchenHost and Host: tab 0 is the control
 * page, tab 1 the timer list and tab 2 the more page, and the title bar's second button opens an
 * editor for the tab or list in view. Tests change fields of the record from pot, push them with
 * report, and wait for the page's timer thread before reading texts. Scene editing goes from a
 * cooking mode's grid cell to its scene list and then to an item page, and each save is checked on
 * the last entry of scenes. Several tests put back the scenes, timers, fault or status they
 * altered when they finish.
 */
package com.galmevo.pot.qianpa;

import static com.galmevo.teapot.qianpa.KitchenHost.*;
import static com.galmevo.testing.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.QianpaPanInfo;
import com.ixnezo.clib.QianpaPanSenceItem;
import com.ixnezo.utils.wheel.WheelView;

import com.ixnezo.clib.QianPaPanSceneparam;
import com.galmevo.airplug.DevInfoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PotTest {
	/**
	 * Set by openPot; both stay null until it runs.
	 */
	private Activity tabs;
	private Activity control;

	private void openPot() {
		tabs = open("Cooking pot");
		control = tab(tabs, 0);
	}

	private QianpaPanInfo pot() {
		return (QianpaPanInfo) dev(control).com_udp_info.device_info;
	}

	@Test
	public void statusShowsWhatThePotReports() {
		openPot();
		assertTrue(Host.texts(control).contains(control.getString(R.string.qpp_stat_idle)));
		QianpaPanInfo pot = pot();
		// A cooking report: microswitch 2 shows as "Amount: 2" and cooking mode 2 as Porridge,
		// with the remaining time ahead of it.
		pot.stat = 1;
		pot.pot_temp = 80;
		pot.microswitch = 2;
		pot.cooking_mode = 2;
		pot.cooking_remain_time = 30;
		report(control);
		// the state line is written by a timer thread, once a second
		Host.waitFor(1200);
		String texts = Host.texts(control);
		assertTrue(texts, texts.contains(control.getString(R.string.qpp_stat_cooking)));
		assertTrue(texts, texts.contains("Amount: 2"));
		assertTrue(texts, texts.contains(" left, Porridge"));
		// Puts the status back to idle and clears the remaining time, in case the record outlives
		// this test.
		pot.stat = 0;
		pot.cooking_remain_time = 0;
	}

	@Test
	public void stateLineFollowsThePotBackToIdle() {
		openPot();
		QianpaPanInfo pot = pot();
		pot.stat = 1;
		report(control);
		Host.waitFor(1200);
		// the cooking ends
		pot.stat = 0;
		report(control);
		// After the pot reports idle, the wait covers several ticks of the once-a-second state
		// timer before the line is read.
		Host.waitFor(4500);
		assertEquals(control.getString(R.string.qpp_stat_idle), Host.text(control, R.id.txt_cur_state));
	}

	@Test
	public void unsavedSceneEditsSurviveLeavingThePage() {
		openPot();
		QianpaPanSenceItem[] scenes = pot().scenes;
		int count = pot().scene_count;
		grid(control, "Porridge");
		Activity modes = Host.follow(control);
		modes.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity item = Host.follow(modes);
		row(item, R.id.lv_pan_scene, item.getString(R.string.qpp_scene_name));
		editDialog("Millet porridge");
		row(item, R.id.lv_pan_scene, item.getString(R.string.tea_scene_cook_time));
		// Cook time index 30 shows 90 minutes and index 20 later gives 80; both fit 60 minutes
		// plus the index.
		wheel(item, 30);
		// the user leaves the app for a moment and comes back before saving
		resume(item);
		assertTrue(Host.texts(item), Host.texts(item).contains("90 分钟"));
		tap(item, "保存");
		resume(modes);
		QianpaPanSenceItem made = pot().scenes[pot().scene_count - 1];
		assertEquals("Millet porridge", made.name);
		assertEquals(90, made.s_info.cook_time);
		// Restores the scene array and count captured at the start so the added scene does not
		// stay on the record.
		pot().scenes = scenes;
		pot().scene_count = count;
	}

	@Test
	public void createsAndEditsCookingScenes() {
		openPot();
		grid(control, "Porridge");
		Activity modes = Host.follow(control);
		assertEquals("Porridge", Host.text(modes, R.id.TextView_custom_title_title));
		// a new scene: name it, pick its cook time, save
		modes.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity item = Host.follow(modes);
		row(item, R.id.lv_pan_scene, item.getString(R.string.qpp_scene_name));
		editDialog("Oat porridge");
		row(item, R.id.lv_pan_scene, item.getString(R.string.tea_scene_cook_time));
		wheel(item, 30);
		assertTrue(Host.texts(item).contains("90 分钟"));
		tap(item, "保存");
		assertEquals("操作成功", toast());
		assertTrue(item.isFinishing());
		resume(modes);
		QianpaPanSenceItem made = pot().scenes[pot().scene_count - 1];
		assertEquals("Oat porridge", made.name);
		assertEquals(90, made.s_info.cook_time);
		// A scene made from the Porridge page takes that page's cooking mode, 2.
		assertEquals(2, made.s_info.cooking_mode);
		// the Porridge page lists it and opens it with its name; a new cook time saved keeps the name
		grid(modes, "Oat porridge");
		item = Host.follow(modes);
		// The item page gets the scene's s_id in the "scene_id" extra, which reads 0 when absent.
		assertEquals(made.s_info.s_id, item.getIntent().getIntExtra("scene_id", 0));
		assertEquals("Oat porridge", Host.text(item, R.id.TextView_custom_title_title));
		row(item, R.id.lv_pan_scene, item.getString(R.string.tea_scene_cook_time));
		wheel(item, 20);
		tap(item, "保存");
		resume(modes);
		made = pot().scenes[pot().scene_count - 1];
		assertEquals("Oat porridge", made.name);
		assertEquals(80, made.s_info.cook_time);
		grid(modes, "Oat porridge");
		Host.follow(modes);
		// a given scene: change its keep-warm temperature and save; it opens again with it
		grid(modes, "Plain porridge");
		item = Host.follow(modes);
		row(item, R.id.lv_pan_scene, item.getString(R.string.tea_scene_save_temp));
		// Index 10 on the keep-warm wheel gives 55 degrees.
		wheel(item, 10);
		tap(item, "保存");
		resume(modes);
		assertEquals(55, pot().scenes[pot().scene_count - 1].s_info.warm_temp);
		// the rest keeps the porridge defaults: an hour's cooking, microswitch 5
		assertEquals(60, pot().scenes[pot().scene_count - 1].s_info.cook_time);
		assertEquals(5, pot().scenes[pot().scene_count - 1].s_info.microswitch);
		grid(modes, "Plain porridge");
		item = Host.follow(modes);
		((ListView) item.findViewById(R.id.lv_pan_scene)).setSelection(3);
		Host.idle();
		assertTrue(Host.texts(item), Host.texts(item).contains("55 ℃"));
		// its description page is titled with its name
		row(item, R.id.lv_pan_scene, item.getString(R.string.tea_scene_desp));
		Activity detail = Host.follow(item);
		assertEquals("Plain porridge", Host.text(detail, R.id.TextView_custom_title_title));
	}

	@Test
	public void setsAndDeletesTimers() {
		openPot();
		Activity list = tab(tabs, 1);
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		// No scene is picked here, so the new timer keeps scene 1.
		Activity edit = Host.follow(tabs);
		((WheelView) edit.findViewById(R.id.wheel1)).setCurrentItem(7);
		((WheelView) edit.findViewById(R.id.wheel2)).setCurrentItem(30);
		tap(edit, "保存");
		assertTrue(edit.isFinishing());
		resume(tabs);
		PeriodTimer[] timers = dev(list).com_udp_info.timer_info.period_timers;
		assertEquals(1, timers.length);
		assertEquals(7, timers[0].hour);
		assertEquals(30, timers[0].minute);
		assertEquals(1, timers[0].scene_id);
		ListView lv = (ListView) list.findViewById(R.id.lv_timer_list);
		// The list shows once it holds a timer; with none, the no-content text stands in its
		// place, as after the deletion below.
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(1, lv.getAdapter().getCount());
		// long press the row to delete it
		lv.getChildAt(0).performLongClick();
		dialogClick(list.getString(R.string.common_del_dev));
		assertEquals(0, dev(list).com_udp_info.timer_info.period_timers.length);
		assertTrue(Host.texts(list).contains(list.getString(R.string.air_timer_no_content)));
	}

	@Test
	public void faultShowsItsTextAndDisablesStart() {
		openPot();
		// Fault 3 shows the error icon and disables start; tapping the icon shows the fault's
		// text.
		pot().err_num = 3;
		report(control);
		View err = control.findViewById(R.id.img_err);
		assertEquals(View.VISIBLE, err.getVisibility());
		assertFalse(control.findViewById(R.id.autotxt_start).isEnabled());
		err.performClick();
		Host.idle();
		assertTrue(dialogTexts().contains("Bottom sensor open"));
		pot().err_num = 0;
	}

	@Test
	public void fullSceneListKeepsTheNewSceneOpenAndANameIsNeeded() {
		openPot();
		// Ten scenes with distinct ids and create times fill the custom list to its cap.
		QianpaPanSenceItem[] ten = new QianpaPanSenceItem[10];
		for (int i = 0; i < ten.length; i++) {
			ten[i] = new QianpaPanSenceItem();
			ten[i].s_info = new QianPaPanSceneparam();
			ten[i].s_info.s_id = 1000 + i;
			ten[i].create_time = 1 + i;
		}
		pot().scenes = ten;
		pot().scene_count = 10;
		grid(control, "Rice");
		Activity modes = Host.follow(control);
		modes.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity item = Host.follow(modes);
		row(item, R.id.lv_pan_scene, item.getString(R.string.qpp_scene_name));
		// An empty name is refused with a prompt; a real name is then taken.
		editDialog("");
		assertEquals(item.getString(R.string.slave_input_name), toast());
		editDialog("Brown rice");
		tap(item, "保存");
		// Saving an eleventh scene is refused with a toast, the page stays open and the count
		// stays 10.
		assertEquals("已达自定义最大个数！", toast());
		assertFalse(item.isFinishing());
		assertEquals(10, pot().scene_count);
		pot().scenes = new QianpaPanSenceItem[0];
		pot().scene_count = 0;
	}

	@Test
	public void fullTimerListRefusesAnother() {
		openPot();
		// Twenty timers, ids 1 to 20, fill the list; saving another is refused and the count stays
		// 20.
		PeriodTimer[] twenty = new PeriodTimer[20];
		for (int i = 0; i < twenty.length; i++) {
			twenty[i] = new PeriodTimer();
			twenty[i].id = i + 1;
		}
		dev(control).com_udp_info.timer_info.period_timers = twenty;
		tab(tabs, 1);
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity edit = Host.follow(tabs);
		tap(edit, "保存");
		assertEquals("已达定时器最大个数！", toast());
		assertEquals(20, dev(control).com_udp_info.timer_info.period_timers.length);
		// Empties the timer list again once the refusal is checked.
		dev(control).com_udp_info.timer_info.period_timers = new PeriodTimer[0];
	}

	@Test
	public void moreTabOpensTheDeviceInfo() {
		openPot();
		Activity more = tab(tabs, 2);
		// Clicking the pot's name on the more tab opens DevInfoActivity.
		Host.clickText(more.getWindow().getDecorView(), more.getString(R.string.slave_pot_qianpa));
		assertTrue(Host.follow(more) instanceof DevInfoActivity);
	}
}

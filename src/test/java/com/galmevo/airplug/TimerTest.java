package com.galmevo.airplug;

import static com.galmevo.testing.Host.dialogClick;
import static com.galmevo.testing.Host.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;

import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EPlug;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A plug's timers: add one (time, on or off, week days), see it and the next action, disable it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	/** The control page's timer button; returns the timer list. */
	static Activity timerList(Activity control) {
		control.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity list = Host.next();
		assertTrue(list.getClass().getName(), list instanceof SmartSocketTimerListActivity);
		return list;
	}

	static void wheel(Activity page, int id, int item) {
		((WheelView) page.findViewById(id)).setCurrentItem(item);
	}

	@Test
	public void addedTimerIsListedShowsNextActionAndCanBeDisabledAndDeleted() {
		Activity plug = Host.open("Smart plug");
		Activity list = timerList(plug);
		assertTrue(Host.texts(list).contains(str(R.string.air_timer_no_content)));

		list.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity add = Host.next();
		assertTrue(add instanceof SmartSocketAddTimerActivity);
		wheel(add, R.id.wheel_add_timer_hour, 7);
		wheel(add, R.id.wheel_add_timer_min, 30);
		add.findViewById(R.id.rl_add_timer_repeat).performClick();
		Activity days = Host.next();
		for (int id : new int[] { R.id.cb_day_mon, R.id.cb_day_tues, R.id.cb_day_wed, R.id.cb_day_thur, R.id.cb_day_fri }) {
			((CheckBox) days.findViewById(id)).setChecked(true);
		}
		days.findViewById(R.id.btn_day_select_ok).performClick();
		Host.back(add, days);
		add.findViewById(R.id.btn_add_timer_save).performClick();
		Host.idle();
		Host.back(list, add);

		EPlug eplug = CLib.DevLookup(200000000005L).eplug;
		assertEquals(1, eplug.timers.length);
		assertEquals(0x3e, eplug.timers[0].week);
		assertTrue(Host.texts(list).contains("07:30"));
		// the control page shows the next action when it shows again
		Host.resume(plug);
		assertTrue(Host.texts(plug).contains("07:30"));
		Host.resume(list);

		// its switch disables it: no next action any more
		View row = row(list);
		row.findViewById(R.id.check_box).performClick();
		Host.idle();
		assertFalse(eplug.timers[0].enable);
		assertFalse(eplug.on_effect);

		// a long press of the row, as the finger holds and lifts, asks to delete and opens no edit page
		View bar = row(list).findViewById(R.id.rl_list_bar);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Host.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
		bar.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		Host.idle();
		assertTrue(Host.dialogTexts(), Host.dialogTexts().contains(str(R.string.common_del_dev)));
		assertNull(Host.next());

		row(list).findViewById(R.id.rl_list_bar).performLongClick();
		dialogClick(str(R.string.common_del_dev));
		assertEquals(0, eplug.timers.length);
		assertTrue(Host.texts(list).contains(str(R.string.air_timer_no_content)));
	}

	/** The first row of the timer list, as shown. */
	static View row(Activity list) {
		return ((ListView) list.findViewById(R.id.lv_timer_list)).getChildAt(0);
	}
}

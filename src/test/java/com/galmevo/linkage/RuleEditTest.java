/*
 * Works on rules that are already saved: each test makes one with its addRule helper or with
 * LkHost.saveAs, then finds its row on the rules page by name. It runs, edits or deletes the rule
 * from that row and checks the row text, the toast and the JSON from LkHost.storedRule. Resuming
 * the home page after each change makes the rules page reload. The default time zone and one
 * family's rule array are changed, and each is put back in a finally block.
 */
package com.galmevo.linkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.muduleslist.ModulesListActivity;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** The rules of the linkage tab: run one, edit it, delete it; each family has its own. */
@RunWith(RobolectricTestRunner.class)
public class RuleEditTest {
	@Test
	public void ruleIsRunEditedAndDeleted() {
		Activity home = Host.home();
		Activity rules = addRule(home, "When someone passes by;light up in a color");
		// This control in the row runs the rule at once; a toast and a "Last run" line on the row
		// confirm it.
		row(rules, "Light on motion").findViewById(R.id.lin_swip_module).performClick();
		Host.idle();
		assertEquals("The rule ran", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.texts(row(rules, "Light on motion")).contains("Last run "));

		// The first slide button opens the rule's trigger page for editing; the second, used
		// below, deletes the rule.
		row(rules, "Light on motion").findViewById(R.id.rl_slide_container1).performClick();
		Activity trigger = Host.next();
		Host.tap(trigger, "Next");
		Activity action = Host.next();
		ExpandableListView list = (ExpandableListView) action.findViewById(R.id.list_dev);
		// Child 0 of group 0 on the "then" page is the device's power setting; tapping its Power
		// label opens a small list of choices inside the same view.
		View power = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		Host.tap(power, "Power");
		ListView choices = (ListView) power.findViewById(R.id.listView_more_menu);
		Host.tap(choices.getAdapter().getView(0, null, choices), "Off");
		// The row count is taken before Done, so the check after resuming shows that the edit
		// replaced the rule and added none.
		int count = ((ListView) rules.findViewById(R.id.swipe_list)).getAdapter().getCount();
		Host.tap(action, "Done");
		Host.resume(home);
		assertEquals(count, ((ListView) rules.findViewById(R.id.swipe_list)).getAdapter().getCount());
		// onoff with set_value 0 is the Off choice just made.
		assertTrue(LkHost.storedRule("Light on motion").contains("\"config_name\":\"onoff\",\"end_time\":0,\"set_time\":0,\"set_value\":0"));

		row(rules, "Light on motion").findViewById(R.id.rl_slide_container2).performClick();
		Host.resume(home);
		// The rule must be gone from the server and from the page.
		assertNull(LkHost.storedRule("Light on motion"));
		assertNull(row(rules, "Light on motion"));
	}

	@Test
	public void daysOfARuleStartingAtLocalMidnightStayOnEdit() {
		// The zone is saved first so the finally block can restore it for later tests.
		TimeZone zone = TimeZone.getDefault();
		// the template's 18:00 here is 00:00 UTC of the next day: the rule runs on Tuesdays UTC
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-06:00"));
		try {
			Activity home = Host.home();
			Activity trigger = LkHost.template(home, "When the door opens;turn the plug on");
			LkHost.everyMonday(trigger);
			LkHost.saveAs(trigger, "Evening door");
			Host.resume(home);
			// 18:00 at GMT-6 is 1080+360 = 1440 minutes UTC, which wraps to 0 on the next day, and
			// 23:00 is 1740, which wraps to 300. The day moves on with it, so the test expects
			// week 4 where Monday alone gave 2.
			assertTrue(LkHost.storedRule("Evening door").contains("\"end_time\":300,\"set_time\":0,\"set_value\":0,\"standard\":0,\"start_time\":0,\"time_space\":0,\"week\":4"));

			row(Host.current(home), "Evening door").findViewById(R.id.rl_slide_container1).performClick();
			trigger = Host.next();
			// Reopened, the trigger page must turn the UTC values back into Monday in local time.
			assertTrue(Host.rowTexts((ExpandableListView) trigger.findViewById(R.id.list_dev)).contains("Every Mon"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void rulesBelongToTheFamilyShown() {
		Activity home = Host.home();
		LkHost.family(home, "My home");
		addRule(home, "When the door opens;turn the plug on");
		LkHost.family(home, "Office");
		// Office has no rules, so its linkage tab shows the templates page.
		assertTrue(LkHost.linkageTab(home) instanceof ModulesListActivity);
		LkHost.family(home, "My home");
		Activity rules = LkHost.linkageTab(home);
		assertTrue(String.valueOf(rules), rules instanceof RulesListActivity);
		// Back on My home, its rule is listed again.
		assertTrue(Host.texts(rules).contains("Welcome home"));
	}

	@Test
	public void theRulesPastTheTwoHundredthSwipeOpenAndStayOpenWhenSwipedAgain() {
		Activity home = Host.home();
		CLibLinkageCommunity family = null;
		for (CLibLinkageCommunity c : CLib.ClLkInfoGet().communities) {
			// The loop keeps the last community whose handle is the current one; if none matches,
			// family stays null.
			family = c.handle == LinkageManager.getInstance().getCurrentCommunityHandle() ? c : family;
		}
		// The array is saved so the finally block can drop the 200 added copies and give the
		// family back its own rules.
		CLibLinkageRule[] was = family.rule_array;
		try {
			Activity rules = addRule(home, "When someone passes by;light up in a color");
			// the family's other phones add 200 more rules
			for (int i = 0; i < 200; i++) {
				// Each call adds one more copy of the saved rule's JSON to the same family.
				CLib.ClLkCommunityRuleAdd(family.handle, family.home_id, 0, LkHost.storedRule("Light on motion"), true);
			}
			Host.resume(home);
			ListView list = (ListView) rules.findViewById(R.id.swipe_list);
			int last = list.getAdapter().getCount() - 1;
			// There are at least 201 rows, the first rule plus 200 copies, so the last one sits at
			// position 200 or later.
			assertTrue(last >= 200);
			// the last one swiped left shows its edit and delete buttons
			list.setSelection(last);
			// Idling lets the list lay out around the selection, so the last row has a child view.
			Host.idle();
			// Child views are counted from the first visible position, so the row's child index is
			// last minus that position.
			View row = list.getChildAt(last - list.getFirstVisiblePosition());
			swipeLeft(list, row);
			// A fully open row is scrolled by the width of both slide buttons.
			int slide = rules.getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1)
					+ rules.getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
			assertEquals(slide, row.getScrollX());
			// swiped left again, it stays open
			swipeLeft(list, row);
			assertEquals(slide, row.getScrollX());
		} finally {
			family.rule_array = was;
			// After the array is restored, the event makes the app reload the family's rules from
			// it.
			CLib.sendEvent(2102, family.handle, 0);
			Host.idle();
		}
	}

	/** A finger swipes the row left, from near the list's right edge. */
	private static void swipeLeft(ListView list, View row) {
		// The swipe starts 10 px in from the right edge, at the row's vertical middle.
		float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A small first move, then a long one to 300 px left of the start with a 6 px drift down,
		// makes the gesture mostly horizontal.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 10, y + 6, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - 300, y + 6, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 300, y + 6, 0));
		// Half a second lets the row finish sliding before its scroll is read.
		Host.idleFor(500);
	}

	/** Adds the rule of this template with the devices it picks, as the user does; returns the rules page. */
	private static Activity addRule(Activity home, String template) {
		Activity trigger = LkHost.template(home, template);
		Host.tap(trigger, "Next");
		Host.tap(Host.next(), "Done");
		// Resuming the home page reloads the linkage tab, so Host.current returns the rules page
		// with the new rule.
		Host.resume(home);
		return Host.current(home);
	}

	/** The row of the rules page that shows the rule of this name. */
	private static View row(Activity rules, String name) {
		return Host.row((ListView) rules.findViewById(R.id.swipe_list), name);
	}
}

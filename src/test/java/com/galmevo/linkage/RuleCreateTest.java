/*
 * Builds rules from the linkage tab's templates with the same taps a user makes, then checks the
 * page, the toast and the rule JSON that LkHost.storedRule finds on the server. A rule is made in
 * order: the template opens its "if" page, Next opens the "then" page, Done saves, and resuming
 * the home page makes the tab show the rules page. Some tests change what the app reads: a
 * DevLinkage field, which is put back afterwards, a template file written before the app starts,
 * or a device event sent while a page is open.
 */
package com.galmevo.linkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.data.DevLinkage;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.modules.SetModulesDevActivity;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** A new rule from a template of the linkage tab: "if" devices, "then" devices, the times and colour they take. */
@RunWith(RobolectricTestRunner.class)
public class RuleCreateTest {
	@Test
	public void ruleFromTemplateKeepsTheDaysSetForItsTrigger() {
		Activity home = Host.home();
		Activity trigger = LkHost.template(home, "When the door opens;turn the plug on");
		LkHost.everyMonday(trigger);
		// Once LkHost.everyMonday has saved the time page, the trigger's time row shows Monday
		// only.
		assertTrue(Host.rowTexts((ExpandableListView) trigger.findViewById(R.id.list_dev)).contains("Every Mon"));

		Host.tap(trigger, "Next");
		Host.tap(Host.next(), "Done");
		// Resuming the home page reloads its linkage tab, which now holds a rule and so shows the
		// rules page.
		Host.resume(home);
		Activity rules = Host.current(home);
		assertTrue(String.valueOf(rules), rules instanceof RulesListActivity);
		assertTrue(Host.texts(rules).contains("Welcome home"));
		// Times are minutes from midnight: 1080 is the template's 18:00 and 1380 is 23:00, and
		// week 2 is what the test expects for Monday only.
		assertTrue(LkHost.storedRule("Welcome home").contains("\"config_name\":\"period\",\"end_time\":1380,\"set_time\":0,\"set_value\":0,\"standard\":0,\"start_time\":1080,\"time_space\":0,\"week\":2"));
	}

	@Test
	public void lightColourDraggedOnThePanelGoesIntoTheRule() {
		Activity home = Host.home();
		Activity trigger = LkHost.template(home, "When someone passes by;light up in a color");
		Host.tap(trigger, "Next");
		Activity action = Host.next();
		Activity colour = LkHost.tapConfig(action, "Color");
		View panel = colour.findViewById(R.id.color_select_view);
		float x = panel.getWidth() / 2f;
		float y = panel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A full down, move and up sequence from the panel's centre is sent, so the panel handles
		// it as a drag to a new point.
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 30, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + 60, y + 10, 0));
		Host.tap(colour, "OK");
		Host.back(action, colour);
		ExpandableListView list = (ExpandableListView) action.findViewById(R.id.list_dev);
		// Child 1 of group 0 is the colour row, built fresh from the adapter, and its background
		// is the colour the panel picked.
		int shown = ((ColorDrawable) list.getExpandableListAdapter().getChildView(0, 1, true, null, list).getBackground()).getColor();
		// The row must not be opaque white, 0xffffffff; a failure message prints the colour in
		// hex.
		assertTrue(Integer.toHexString(shown), shown != 0xffffffff);
		// In the check after Done, & binds before |, so only the low 24 bits of the colour go
		// under 0x64. For example, 0xff3366cc gives 0x643366cc, which the JSON holds as
		// 1681090252.
		Host.tap(action, "Done");
		// brightness (100) in the top byte, the colour below
		assertTrue(LkHost.storedRule("Light on motion").contains("\"config_name\":\"color\",\"end_time\":0,\"set_time\":0,\"set_value\":" + (0x64000000 | shown & 0xffffff)));
	}

	@Test
	public void devicePageOfATemplateWhoseDeviceHasNoExtTypesOpens() {
		Host.home();
		// the manifest lists the door magnet with no ext types
		DevLinkage door = LinkageManager.getInstance().findDevLinkage("door magnet");
		// The old value is kept so the finally block can put it back on the shared DevLinkage even
		// when the assertion fails.
		Object was = ReflectionHelpers.getField(door, "extType");
		ReflectionHelpers.setField(door, "extType", null);
		try {
			// the "Welcome home" template
			Activity page = Host.launch(SetModulesDevActivity.class, new Intent().putExtra("moduleId", 1));
			// The page must still build its rows, here the time row, when extType is null.
			assertTrue(Host.rowTexts((ExpandableListView) page.findViewById(R.id.list_dev)).contains("During"));
		} finally {
			ReflectionHelpers.setField(door, "extType", was);
		}
	}

	@Test
	public void templateFileCutShortIsDownloadedAgain() throws Exception {
		// a template file an earlier run of the app stored only in part
		Application app = RuntimeEnvironment.getApplication();
		// Template 1's English file is placed under the files dir, then the package name, then
		// linkage_modules/en.
		File file = new File(app.getFilesDir(), app.getPackageName() + "/linkage_modules/en/module_1.json");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Only the start of a JSON object is written, so the file can't be parsed.
		out.write("{\"module_id\": 1, \"module_na".getBytes("UTF-8"));
		out.close();
		// The file exists before Host.home starts the app, so the tab's first load meets it; the
		// template must still be listed with its full text.
		Activity templates = LkHost.linkageTab(Host.home());
		assertNotNull(Host.find(templates.getWindow().getDecorView(), "When the door opens;turn the plug on"));
	}

	@Test
	public void ruleNameTypedOnTheTriggerPageIsKept() {
		Activity home = Host.home();
		Activity trigger = LkHost.template(home, "When the door opens;turn the plug on");
		// The name is typed on the trigger page and must survive the Next and Done steps that
		// saveAs then takes.
		LkHost.saveAs(trigger, "Front door");
		assertNotNull(LkHost.storedRule("Front door"));
	}

	/** The device picker (head of the first group) of a rule page, as the list shows it now. */
	private static View devices(Activity page) {
		// Group view 0 is built from the adapter on each call, so callers see the picker as the
		// data stands; that is why devices() is called again after each change.
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list_dev);
		return list.getExpandableListAdapter().getGroupView(0, true, null, list);
	}

	private static void tapFirstDevice(Activity page) {
		((ViewGroup) devices(page).findViewById(R.id.horizontal_listView)).getChildAt(0).findViewById(R.id.imv_dev).performClick();
		Host.idle();
	}

	@Test
	public void ruleNeedsATriggerDeviceAndADeviceToAct() {
		Activity home = Host.home();
		Activity trigger = LkHost.template(home, "When the door opens;turn the plug on");
		// the door magnet picked already is tapped off
		tapFirstDevice(trigger);
		Host.tap(trigger, "Next");
		assertEquals("Select a trigger device", ShadowToast.getTextOfLatestToast());
		// Host.next is null, so no "then" page opened.
		assertNull(Host.next());
		// A second tap picks the door magnet back, so Next now works.
		tapFirstDevice(trigger);
		Host.tap(trigger, "Next");

		Activity action = Host.next();
		// The select-all control picks all six devices the "then" page offers.
		devices(action).findViewById(R.id.imv_all_select).performClick();
		assertTrue(Host.texts(devices(action)).contains("Unselect all\n6 devices"));
		// a device's state changes meanwhile: the page refreshes and keeps what was picked
		CLib.sendEvent(4, CLib.DevLookup(200000000005L).handle, 0);
		Host.idle();
		// After the event is handled the count must still be 6, so the refresh kept the devices
		// picked.
		assertTrue(Host.texts(devices(action)).contains("Unselect all\n6 devices"));
		devices(action).findViewById(R.id.imv_all_select).performClick();
		// Tapped again, the control clears every pick and its text turns back to Select all with
		// 0.
		assertTrue(Host.texts(devices(action)).contains("Select all\n0 device"));
		Host.tap(action, "Done");
		assertEquals("Select a device to act", ShadowToast.getTextOfLatestToast());
		// With no device picked, Done is refused with a toast and the page stays open.
		assertFalse(action.isFinishing());
	}
}

/*
 * Tests the scene remote in two ways. The first binds a key to a linkage rule through a three-page
 * wizard (key, rule, name) and runs it from the round pad. The second tries a key rename that the
 * library refuses. A rule named Movie night is first made from template 1 and committed. Keys are
 * tapped at the centre of each sector's path bounds, read from the pad by reflection.
 */
package com.galmevo.rf.scenecontrol;

import static com.galmevo.testing.Host.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.EditText;
import android.widget.ListView;

import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.data.LinkageRuleExport;
import com.galmevo.testing.Host;
import com.ixnezo.clib.ScenePanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SceneRemoteTest {
	private static ScenePanel panel() {
		return (ScenePanel) Host.slave(300000000011L).rfdev.dev_priv_data;
	}

	/** The family's rule of this name. */
	private static LinkageRuleExport rule(String name) {
		// Linear search by name over the manager's current rules; it returns null when none
		// matches, which callers assert against.
		for (LinkageRuleExport r : LinkageManager.getInstance().getRules()) {
			if (name.equals(r.name)) {
				return r;
			}
		}
		return null;
	}

	/** Taps a key (0 top, 1 right, 2 bottom, 3 left) of the round key pad, in the middle of its ring sector. */
	private static void key(Activity page, int key) {
		CircleFlowerBtn pad = (CircleFlowerBtn) page.findViewById(R.id.circleflowerbtn);
		RectF bounds = new RectF();
		((Path[]) ReflectionHelpers.getField(pad, "mPaths"))[key].computeBounds(bounds, true);
		int x = (int) bounds.centerX() + pad.getWidth() / 2;
		int y = (int) bounds.centerY() + pad.getHeight() / 2;
		Host.touch(pad, x, y);
	}

	@Test
	public void bindsAKeyToALinkageNamesItAndRunsItFromThePanel() {
		Activity home = Host.home();
		// a linkage the family has made from its first template
		LinkageRuleExport made = LinkageManager.getInstance().generateEmptyRule(1);
		assertNotNull(made);
		made.name = "Movie night";
		// communityRuleSet must return 0 here; the 500 ms wait gives the new rule time to appear
		// in getRules.
		assertEquals(0, LinkageManager.getInstance().communityRuleSet(made));
		Host.waitFor(500);
		assertNotNull(rule("Movie night"));

		BaseTabActivity tabs = (BaseTabActivity) Host.openDevice(home, "Scene remote");
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity edit = Host.next();
		key(edit, 0);
		Host.tap(edit, str(R.string.common_next));
		Activity rules = Host.next();
		Host.click((ListView) rules.findViewById(R.id.swipe_list), "Movie night");
		Host.tap(rules, str(R.string.common_next));
		Activity name = Host.next();
		((EditText) name.findViewById(R.id.scene_name_edit)).setText("Movie");
		// the user leaves the app a moment and comes back: the typed name stays
		Host.resume(name);
		assertEquals("Movie", ((EditText) name.findViewById(R.id.scene_name_edit)).getText().toString());
		Host.tap(name, str(R.string.common_complete));
		Host.idleFor(1000);
		assertEquals("Movie", panel().keys[0].name);
		// getKeyRules with the gateway serial, the remote's serial and 1 must list exactly the one
		// bound rule.
		assertEquals(1, ScenePanel.getKeyRules(Host.dev(200000000029L).sn, 300000000011L, 1).size());

		// back on the panel the key shows its name and runs its linkage
		Host.resume(tabs);
		Activity control = tabs.getCurrentActivity();
		assertTrue(Host.texts(control).contains("Movie"));
		key(control, 0);
		Host.idleFor(1000);
		// A last execution time above 0 shows the key press ran the rule.
		assertTrue(rule("Movie night").last_exec_time > 0);

		// The 6 s wait lets the rename record reach the history tab.
		Host.idleFor(6000);
		String history = Host.texts(Host.tab(tabs, 1));
		assertTrue(history, history.contains(str(R.string.rf_hm_his_rename_desp)));
	}

	@Test
	public void refusedKeyRenameKeepsThePageOpen() {
		BaseTabActivity tabs = (BaseTabActivity) Host.open("Scene remote");
		Activity rename = Host.menu(tabs, str(R.string.rf_group_rename));
		ListView list = (ListView) rename.findViewById(R.id.scene_rename_list);
		((EditText) Host.rows(list).get(0).findViewById(R.id.scene_rename_btn_name)).setText("Lights");
		// the remote's data is gone, so the library refuses the name
		ScenePanel panel = panel();
		// The data object is nulled only around the tap and put back in finally, so the panel is
		// restored even if the tap throws.
		Host.slave(300000000011L).rfdev.dev_priv_data = null;
		try {
			Host.tap(rename, str(R.string.common_complete));
		} finally {
			Host.slave(300000000011L).rfdev.dev_priv_data = panel;
		}
		assertFalse(rename.isFinishing());
	}
}

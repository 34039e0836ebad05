package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The About page and the app-upgrade check, which the app's own settings leave off. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void aboutPageShowsTheAppNameAndVersion() {
		Activity about = Host.menu(Host.open("Air plug"), Host.str(R.string.sys_settings_about));
		assertTrue(about instanceof AppAboutActivity);
		Config config = Config.getInstance(about);
		String version = Host.str(R.string.app_name) + " V" + config.getLocalVersion() + "." + config.getVersionCode()
				+ "(" + CLib.ClGetInfo().svn + ")";
		assertTrue(Host.texts(about), Host.texts(about).contains(version + "\n"));
		assertEquals(View.GONE, about.findViewById(R.id.txt_local_version).getVisibility());
	}

	@Test
	public void upgradeCheckOfTheSettingsPageAsksNothingWhileSwitchedOff() {
		Activity home = Host.home();
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.linkage_menu_list);
		for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
			View row = menu.getExpandableListAdapter().getGroupView(g, false, null, menu);
			if (Host.texts(row).contains(Host.str(R.string.sys_settings_config))) {
				menu.performItemClick(row, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
			}
		}
		Host.idle();
		Activity settings = Host.follow(home);
		assertTrue(settings instanceof SystemSettingsActivity);
		ListView rows = (ListView) settings.findViewById(R.id.lv_airplug_list);
		int last = rows.getAdapter().getCount() - 1;
		String version = Host.str(R.string.settings_version) + " " + Config.getInstance(settings).getLocalVersion();
		assertEquals(version, rows.getAdapter().getItem(last));

		assertFalse(Config.getInstance(settings).is_support_app_upgrade);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			// the services the app started before
		}
		rows.performItemClick(rows.getAdapter().getView(last, null, rows), last, last);
		Host.waitFor(500);
		assertEquals(version, rows.getAdapter().getItem(last));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}

/*
 * Robolectric tests that drive the app through Host. The first opens the About entry from the more
 * menu of the "Air plug" page and checks the version line built from Config and CLib. The second
 * opens the settings page from the home side menu and clicks the version row twice. With upgrade
 * support off, the click must change nothing; with it on, a local HTTP server answers with version
 * 9.0 and the row and dialogs are checked.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** The About page and the app-upgrade check, which the app's own settings leave off. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void aboutPageShowsTheAppNameAndVersion() {
		Activity about = Host.menu(Host.open("Air plug"), Host.str(R.string.sys_settings_about));
		assertTrue(about instanceof AppAboutActivity);
		Config config = Config.getInstance(about);
		// The expected line is the app name, " V", local version, ".", version code, then
		// CLib.ClGetInfo().svn in brackets. The page text must contain it followed by a newline.
		String version = Host.str(R.string.app_name) + " V" + config.getLocalVersion() + "." + config.getVersionCode()
				+ "(" + CLib.ClGetInfo().svn + ")";
		assertTrue(Host.texts(about), Host.texts(about).contains(version + "\n"));
		assertEquals(View.GONE, about.findViewById(R.id.txt_local_version).getVisibility());
	}

	@Test
	public void upgradeCheckOfTheSettingsPageAsksTheServerOnlyWhenSwitchedOn() throws Exception {
		Activity home = Host.home();
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.linkage_menu_list);
		// Clicks every group whose row text contains the settings title. getGroupView builds a
		// fresh row only to read its text.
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
		// The version row is the last row of the list.
		int last = rows.getAdapter().getCount() - 1;
		String version = Host.str(R.string.settings_version) + " " + Config.getInstance(settings).getLocalVersion();
		assertEquals(version, rows.getAdapter().getItem(last));

		assertFalse(Config.getInstance(settings).is_support_app_upgrade);
		// Drains the services already started, so the assertNull below sees only what the click
		// starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			// the services the app started before
		}
		rows.performItemClick(rows.getAdapter().getView(last, null, rows), last, last);
		// With support off, the click must leave the row unchanged, show no dialog and start no
		// service.
		Host.waitFor(500);
		assertEquals(version, rows.getAdapter().getItem(last));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// switched on, it asks the upgrade server the app is pointed at, here one on loopback
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "{\"result\":0,\"version\":\"9.0\",\"desc\":\"Faster timers\",\"downpath\":\"http://127.0.0.1/a.apk\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// the download service binds as Android binds it
		IBinder binder = Robolectric.buildService(UpdateService.class).create().get().onBind(null);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(settings, UpdateService.class), binder);
		Config.getInstance(settings).is_support_app_upgrade = true;
		// Points the upgrade check at the local server through the app_upgrade_url preference.
		settings.getSharedPreferences("i+Home", Context.MODE_PRIVATE).edit()
				.putString("app_upgrade_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
		rows.performItemClick(rows.getAdapter().getView(last, null, rows), last, last);
		// Waits for the request and its answer before stopping the server.
		Host.waitFor(1000);
		server.stop(0);
		// the app keeps Config across tests: switched off again, no later page asks the default server
		Config.getInstance(settings).is_support_app_upgrade = false;
		// The row gains the found-new text and the server's version 9.0.
		assertEquals(version + " (" + Host.str(R.string.app_upgrade_find_new) + " 9.0)", rows.getAdapter().getItem(last));
		// The dialog shows the found-new text with V9.0 and the desc field on the next line.
		assertTrue(Host.dialogTexts(), Host.dialogTexts().contains(Host.str(R.string.app_upgrade_find_new) + "V9.0\nFaster timers\n"));
		// off Wi-Fi the upgrade asks first; its OK starts the download rather than asking again
		Host.dialogClick(Host.str(R.string.advlevel));
		assertTrue(Host.dialogTexts(), Host.dialogTexts().contains(Host.str(R.string.app_upgrade_nowifi_msg)));
		Host.dialogClick(Host.str(R.string.common_ok));
		// After OK, the latest dialog is closed and no second prompt has replaced it.
		assertFalse(Host.dialogTexts(), ShadowDialog.getLatestDialog().isShowing());
	}
}

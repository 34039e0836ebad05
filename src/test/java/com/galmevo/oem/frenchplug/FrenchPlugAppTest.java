package com.galmevo.oem.frenchplug;

import static com.galmevo.eplug.PlugHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.eplug.JnbInterTabActivity;
import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The FrenchPlug OEM app: linkage off, its home page is the device list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrenchPlugApplication.class)
public class FrenchPlugAppTest {
	/** Taps the row of the device list that shows this text and returns the page the app opens. */
	static Activity openRow(Activity list, String text) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = view.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, view);
				if (Host.clickText(row, text)) {
					Host.idle();
					return Host.next();
				}
			}
		}
		throw new AssertionError("no row shows " + text + "\n" + Host.texts(list));
	}

	@Test
	public void startsOnTheDeviceListAndJumpsToItsOnlyPlug() {
		Host.startService();
		Activity splash = Host.launch(SplashActivity.class, null);
		((ViewPager) splash.findViewById(R.id.vp_splash_guide)).setCurrentItem(3);
		Host.idle();
		splash.findViewById(R.id.btn_guide4_enter).performClick();
		Activity list = Host.follow(splash);
		assertTrue(list.getClass().getName(), list instanceof WujiaListActivity);

		// the LAN scan found the plug: its row asks for the device's password
		Activity add = openRow(list, "2000 0000 0010");
		assertTrue(add instanceof PhoneAddDeviceActivity);
		((EditText) add.findViewById(R.id.edit_adddevice_pwd)).setText("123456");
		add.findViewById(R.id.btn_adddevice_login).performClick();
		Host.waitFor(1000);
		back(list);
		assertTrue(Host.texts(list), Host.texts(list).contains("French plug"));
		// the only device of the list: the app opens its control page by itself
		Host.idleFor(1500);
		assertEquals(list.getString(R.string.v3_list_to_control_board), ShadowToast.getTextOfLatestToast());
		Activity page = Host.follow(list);
		assertTrue(page.getClass().getName(), page instanceof JnbInterTabActivity);
		Activity control = tab(page, 0);
		control.findViewById(R.id.rl_switch).performClick();
		debounce();
		assertTrue(dev(page).eplug.on_off);
	}
}

package com.galmevo.linkage;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchLkTest {
	@Test
	public void explore() {
		Activity home = Host.home();
		print(home);
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.linkage_menu_list);
		for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
			System.out.println("group " + g + " " + menu.getExpandableListAdapter().getGroup(g) + " children " + menu.getExpandableListAdapter().getChildrenCount(g));
			for (int c = 0; c < menu.getExpandableListAdapter().getChildrenCount(g); c++) {
				System.out.println("  child " + ((com.galmevo.linkage.menu.MenuItemChild) menu.getExpandableListAdapter().getChild(g, c)).title);
			}
		}
		// switch to Office
		menu.expandGroup(2);
		int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1));
		menu.performItemClick(null, flat, 0);
		Host.idle();
		print(home);
		print(Host.deviceList(home));
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
	}

	static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + "\n" + Host.texts(a));
	}
}

/*
 * Covers RF device groups from the home page: addPage goes to the Groups tab, opens
 * RFSelectActivity with the title bar's add button and picks the RF gateway, which opens the group
 * editor. Saved groups are read back from RFDevGwInfo.getRFGroupInfos for gateway 200000000029,
 * and tapping a group in the Groups list opens a page that depends on the group's type.
 */
package com.galmevo.rf;

import static com.galmevo.testing.Host.str;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightTabActivity;
import com.galmevo.rf.lock.DoorLockTabActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RfGroupTest {
	/** The home page's Groups tab, and the page its add button opens for the RF gateway. */
	private static Activity addPage(Activity home) {
		// The add button acts for the tab in view, so the Groups tab must be selected first.
		Host.tab(home, 1);
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity select = Host.next();
		assertTrue(String.valueOf(select), select instanceof RFSelectActivity);
		Host.click((ListView) select.findViewById(R.id.listview_para), "RF gateway");
		return Host.next();
	}

	@Test
	public void createsANamedLightGroupAndOpensIt() {
		Activity home = Host.home();
		Activity add = addPage(home);
		assertTrue(String.valueOf(add), add instanceof RFAddGroupActivity);
		add.findViewById(R.id.tv_group_name).performClick();
		Host.editDialog("Hall");
		AbsListView grid = (AbsListView) add.findViewById(R.id.gv_dev_list);
		Host.click(grid, "RF light");
		Host.click(grid, "Light switch");
		add.findViewById(R.id.btn_save_group).performClick();
		Host.idle();
		assertTrue(add.isFinishing());

		RFDevGroupInfo[] groups = RFDevGwInfo.getRFGroupInfos(Host.dev(200000000029L));
		// A new group is appended, so it is the last one.
		RFDevGroupInfo hall = groups[groups.length - 1];
		assertEquals("Hall", hall.name);
		assertEquals(RFDevGroupInfo.RF_GPT_LAMP, hall.group_type);
		// The group holds the serials of the two picked devices; a light together with a light
		// switch makes it a lamp group.
		assertArrayEquals(new long[] { 300000000001L, 300000000022L }, hall.dev_sn);

		// Switching to tab 0 and back to tab 1 brings up a Groups list that includes the new
		// group.
		Host.tab(home, 0);
		Activity list = Host.tab(home, 1);
		Host.click((ListView) list.findViewById(R.id.lv_group_list), "Hall");
		Activity page = Host.next();
		assertTrue(String.valueOf(page), page instanceof RFLightTabActivity);
		assertTrue(Host.texts(page).contains("Hall"));
	}

	@Test
	public void emptyGroupIsRefusedAndALockGroupOpensTheLock() {
		Activity home = Host.home();
		Activity add = addPage(home);
		// Counts groups before saving so the refusal can be shown to add none.
		int before = RFDevGwInfo.getRFGroupInfos(Host.dev(200000000029L)).length;
		// Saving with no devices picked is refused with the empty-group toast.
		add.findViewById(R.id.btn_save_group).performClick();
		Host.idle();
		assertEquals(str(R.string.group_empty_alert_toast), Host.toast());
		assertEquals(before, RFDevGwInfo.getRFGroupInfos(Host.dev(200000000029L)).length);

		Activity list = Host.tab(home, 1);
		// The "Locks" group opens the door lock pages rather than the light pages.
		Host.click((ListView) list.findViewById(R.id.lv_group_list), "Locks");
		Activity lock = Host.next();
		assertTrue(String.valueOf(lock), lock instanceof DoorLockTabActivity);
	}
}

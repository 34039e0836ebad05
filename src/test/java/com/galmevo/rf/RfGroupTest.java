package com.galmevo.rf;

import static com.galmevo.rf.RfHost.str;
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
import com.ixnezo.view.CustomSlidDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RfGroupTest {
	/** The home page's Groups tab, and the page its add button opens for the RF gateway. */
	private static Activity addPage(Activity home) {
		RfHost.tab(home, 1);
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity select = Host.next();
		assertTrue(String.valueOf(select), select instanceof RFSelectActivity);
		assertTrue(RfHost.click((ListView) select.findViewById(R.id.listview_para), "RF gateway"));
		return Host.next();
	}

	@Test
	public void createsANamedLightGroupAndOpensIt() {
		Activity home = RfHost.home();
		Activity add = addPage(home);
		assertTrue(String.valueOf(add), add instanceof RFAddGroupActivity);
		add.findViewById(R.id.tv_group_name).performClick();
		((CustomSlidDialog) ShadowDialog.getLatestDialog()).getEditView().setText("Hall");
		RfHost.dialogClick(str(R.string.common_ok));
		AbsListView grid = (AbsListView) add.findViewById(R.id.gv_dev_list);
		assertTrue(RfHost.click(grid, "RF light"));
		assertTrue(RfHost.click(grid, "Light switch"));
		add.findViewById(R.id.btn_save_group).performClick();
		Host.idle();
		assertTrue(add.isFinishing());

		RFDevGroupInfo[] groups = RFDevGwInfo.getRFGroupInfos(RfHost.dev(200000000029L));
		RFDevGroupInfo hall = groups[groups.length - 1];
		assertEquals("Hall", hall.name);
		assertEquals(RFDevGroupInfo.RF_GPT_LAMP, hall.group_type);
		assertArrayEquals(new long[] { 300000000001L, 300000000022L }, hall.dev_sn);

		RfHost.tab(home, 0);
		Activity list = RfHost.tab(home, 1);
		assertTrue(RfHost.click((ListView) list.findViewById(R.id.lv_group_list), "Hall"));
		Activity page = Host.next();
		assertTrue(String.valueOf(page), page instanceof RFLightTabActivity);
		assertTrue(Host.texts(page).contains("Hall"));
	}

	@Test
	public void emptyGroupIsRefusedAndALockGroupOpensTheLock() {
		Activity home = RfHost.home();
		Activity add = addPage(home);
		int before = RFDevGwInfo.getRFGroupInfos(RfHost.dev(200000000029L)).length;
		add.findViewById(R.id.btn_save_group).performClick();
		Host.idle();
		assertEquals(str(R.string.group_empty_alert_toast), RfHost.toast());
		assertEquals(before, RFDevGwInfo.getRFGroupInfos(RfHost.dev(200000000029L)).length);

		Activity list = RfHost.tab(home, 1);
		assertTrue(RfHost.click((ListView) list.findViewById(R.id.lv_group_list), "Locks"));
		Activity lock = Host.next();
		assertTrue(String.valueOf(lock), lock instanceof DoorLockTabActivity);
	}
}

package com.galmevo.rf;

import static com.galmevo.rf.RfHost.str;
import static com.galmevo.rf.RfHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.view.CustomSlidDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RfGatewayTest {
	private static ExpandableListView list(Activity page) {
		return (ExpandableListView) page.findViewById(R.id.SwipeListView_list);
	}

	@Test
	public void gatewayPageListsSubDevicesAndBindsTheNewOne() {
		Activity page = RfHost.open("RF gateway");
		assertTrue(page instanceof RFGWDNewControlActivity);
		String rows = RfHost.rowTexts(list(page));
		assertTrue(rows, rows.contains("New devices: 1|Bind all"));
		assertTrue(rows, rows.contains("Online: 1|Offline: 0"));

		RfHost.click(list(page), "Bind all");
		rows = RfHost.rowTexts(list(page));
		assertTrue(rows, rows.contains("New devices: 0"));
		assertTrue(rows, rows.contains("Online: 2|Offline: 0"));
	}

	@Test
	public void compatibilityModeAndChannelAreSetFromTheMenu() {
		Config.getInstance(RuntimeEnvironment.getApplication()).is_expo = true;
		Activity page = RfHost.open("RF gateway");
		RFDevGwInfo info = RFDevGwInfo.getRFGwInfo(RfHost.dev(200000000029L));

		RfHost.menu(page, str(R.string.rf_gw_compat_switch));
		RfHost.dialogClick(str(R.string.rf_gw_compat_level) + 1);
		assertEquals(1, info.commpat);

		RfHost.menu(page, str(R.string.rf_gw_channel_switch));
		EditText edit = ((CustomSlidDialog) ShadowDialog.getLatestDialog()).getEditView();
		edit.setText("200");
		RfHost.dialogClick(str(R.string.common_ok));
		assertEquals(str(R.string.rf_gw_channel_support), toast());
		edit.setText("77");
		RfHost.dialogClick(str(R.string.common_ok));
		assertEquals(77, info.channel);
		assertEquals(1, info.commpat);
	}

	@Test
	public void upgradeCheckOffersTheSwitchFirmware() {
		Activity home = RfHost.home();
		String list = RfHost.rowTexts((ExpandableListView) Host.deviceList(home).findViewById(R.id.ExpandableListView_page_equipment_list));
		assertTrue(list, list.contains(str(R.string.rf_gw_remind_upgrade)));
		String rows = RfHost.rowTexts(list(Host.openDevice(home, "RF gateway")));
		assertTrue(rows, rows.contains("Tap to update"));
	}
}

/*
 * Opens the invite page from a control page's menu, waits for the device's share code, and reads
 * the QR code back from the page's image. The code is checked against the scan form, a 64-byte cap
 * and the device's requested_share_code. The shared-phones list is then driven through its rows.
 * Private helpers build list rows from the adapter, fill in and confirm the remark dialog, and
 * find a share record by phone index.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.testing.Host;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.ShareRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sharing an air plug with family phones: the invite page's QR code and the list of phones it is shared with. */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceTest {
	/** What the device list accepts from a scan (WujiaListActivity / LinkageTabActivity, request 10086). */
	private static final String SCAN_FORM = "^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$";

	@Test
	public void invitePageShowsTheShareCodeAndListsTheSharedPhones() throws Exception {
		Activity invite = Host.menu(Host.open("Air plug"), Host.str(R.string.scan_invite_title_invite));
		// One second lets the device's share code arrive before the QR image is read.
		Host.waitFor(1000);
		AirPlug plug = Host.dev(invite).airPlug;
		String code = qr(invite);
		assertTrue(code, code.matches(SCAN_FORM) && code.getBytes().length <= 64);
		assertTrue(code, code.contains("\"1E\":\"200000000001\""));
		// The QR image carries exactly the code held on the device record.
		assertEquals(plug.requested_share_code, code);
		assertTrue(Host.texts(invite).contains("Shared with 2 phones"));

		invite.findViewById(R.id.ll_invite_family_invited).performClick();
		Activity list = Host.follow(invite);
		assertEquals("Mum Dad", names(list));
		// The first row belongs to phone index 1, so its remark is read back from that record.
		row(list, 0).findViewById(R.id.tv_scan_invite_list_set_remark).performClick();
		remark("Grandma");
		assertEquals("Grandma", record(plug, 1).phone_desc);
		row(list, 1).findViewById(R.id.iv_scan_invite_list_del).performClick();
		Host.dialogClick(Host.str(R.string.common_ok));
		assertEquals(2, plug.share_info.record_num);
		assertEquals("Grandma", names(list));
	}

	@Test
	public void refreshGivesANewCodeAndARemarkMustBeShortAndNotEmpty() throws Exception {
		Activity invite = Host.menu(Host.open("Air plug ENH"), Host.str(R.string.scan_invite_title_invite));
		Host.waitFor(1000);
		String first = qr(invite);
		TextView refresh = (TextView) invite.findViewById(R.id.tv_invite_family_invalide);
		refresh.performClick();
		Host.waitFor(1000);
		// After a refresh the button is disabled and shows a countdown.
		assertFalse(refresh.isEnabled());
		assertTrue(refresh.getText().toString().startsWith("Refresh in "));
		String second = qr(invite);
		assertNotEquals(first, second);
		assertEquals(Host.dev(invite).airPlug.requested_share_code, second);

		invite.findViewById(R.id.ll_invite_family_invited).performClick();
		Activity list = Host.follow(invite);
		AirPlug plug = Host.dev(invite).airPlug;
		row(list, 0).findViewById(R.id.tv_scan_invite_list_set_remark).performClick();
		remark("");
		assertEquals(Host.str(R.string.scan_invite_remark_empty_tip), Host.toast());
		// The remark dialog is opened again from the row before the second try.
		row(list, 0).findViewById(R.id.tv_scan_invite_list_set_remark).performClick();
		// 15 letters fit the field, but the remark is counted in bytes
		remark("Tía Rosé Müller");
		assertEquals(Host.str(R.string.scan_invite_remark_too_long), Host.toast());
		// A refused remark leaves the record's earlier description in place.
		assertEquals("Aunt", record(plug, 1).phone_desc);
	}

	/** Reads the QR code the invite page shows. */
	private static String qr(Activity invite) {
		return Host.qrCode((ImageView) invite.findViewById(R.id.iv_invite_family_qr_code));
	}

	/** Types the remark into the remark dialog and taps OK. */
	private static void remark(String text) {
		// Idling first lets pending work run, so the remark dialog is the latest one shown. Its
		// first EditText takes the text.
		Host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Host.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		Host.dialogClick(Host.str(R.string.common_ok));
	}

	private static android.view.View row(Activity list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.lv_scan_invite_list);
		// A null convertView makes the adapter build a new row on each call, so clicks on it run
		// the adapter's listeners for the current data.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String names(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv_scan_invite_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Names are joined with single spaces and no leading space, so two rows read as "Mum
			// Dad".
			sb.append(i == 0 ? "" : " ").append(((TextView) row(list, i).findViewById(R.id.tv_scan_invite_list_name)).getText());
		}
		return sb.toString();
	}

	private static ShareRecord record(AirPlug plug, int phoneIndex) {
		for (ShareRecord r : plug.share_info.records) {
			if (r.phone_index == phoneIndex) {
				return r;
			}
		}
		// Returns null when no record has that phone index.
		return null;
	}
}

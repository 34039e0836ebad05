package com.galmevo.airplug;

import static com.galmevo.testing.Host.devices;
import static com.galmevo.testing.Host.dialogClick;
import static com.galmevo.testing.Host.row;
import static com.galmevo.testing.Host.str;
import static com.galmevo.testing.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A device's share QR code (shown by its owner's invite page) scanned from the add menu adds the device. */
@RunWith(RobolectricTestRunner.class)
public class ShareQrAddTest {
	/** The add menu's "scan QR" item, the code as the camera reads it, back on the home page; returns what it opens. */
	static Activity scan(Activity home, String code) {
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		dialogClick(str(R.string.add_scan_qr_code));
		Activity scan = Host.next();
		assertTrue(scan instanceof ScanAddDevAvtivity);
		type(scan, R.id.edit_capture_code, code);
		scan.findViewById(R.id.btn_capture_ok).performClick();
		Host.back(home, scan);
		return Host.next();
	}

	@Test
	public void scannedShareCodeAddsDeviceAndOtherCodesAreRefused() {
		Activity home = Host.home();
		Config.getInstance(RuntimeEnvironment.getApplication()).is_support_scan_invite = true;
		// the owner's invite page asks the device for a share code and shows it as a QR code
		assertTrue(Host.clickText(row(devices(home), "Air plug"), str(R.string.scan_invite_slide_txt)));
		Activity invite = Host.next();
		assertTrue(invite instanceof ScanInviteFamilyActivity);
		String code = CLib.DevLookup(200000000001L).airPlug.requested_share_code;
		invite.finish();
		Host.resume(home);

		Activity tip = scan(home, code);
		assertTrue(tip instanceof ScanAddDevTipActivity);
		Host.idle();
		assertTrue(Host.texts(tip).contains(str(R.string.scan_invite_scan_success)));

		assertEquals(null, scan(home, "http://example.invalid/qr"));
		assertEquals(str(R.string.scan_invite_invalid_qr), ShadowToast.getTextOfLatestToast());
		tip = scan(home, "\"v\":\"1\",\"1E\":\"200000000001\",\"1R\":\"99\"");
		Host.idle();
		assertTrue(Host.texts(tip).contains(str(R.string.scan_invite_scan_failed)));
	}
}

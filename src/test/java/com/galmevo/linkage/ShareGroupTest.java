package com.galmevo.linkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.galmevo.airplug.R;
import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page's share button (the QR code of the family shown) and its groups tab. */
@RunWith(RobolectricTestRunner.class)
public class ShareGroupTest {
	@Test
	public void shareButtonShowsTheCodeOfTheFamilyShown() {
		Activity home = Host.home();
		LkHost.family(home, "Office");
		Activity share = share(home);
		assertTrue(Host.texts(share).contains("13800000000 invites you to join Office"));
		String office = Host.qrCode((ImageView) share.findViewById(R.id.img_linkshare_qr_code));

		LkHost.family(home, "My home");
		share = share(home);
		assertTrue(Host.texts(share).contains("13800000000 invites you to join My home"));
		assertNotEquals(office, Host.qrCode((ImageView) share.findViewById(R.id.img_linkshare_qr_code)));

		// the inviter's own name, as he set it from the menu head, is shown as typed
		home.findViewById(R.id.linkage_menu_header).performClick();
		Activity edit = Host.next();
		Host.type(edit, R.id.et_clearable_edit_text_input, "Bob");
		Host.tap(edit, "OK");
		Host.back(home, edit);
		share = share(home);
		assertTrue(Host.texts(share), Host.texts(share).contains("Bob invites you to join My home"));
	}

	@Test
	public void groupsTabAddsGroupOnTheGatewayPicked() {
		Activity home = Host.home();
		assertTrue(Host.texts(Host.tab(home, 1)).contains("Lights"));
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity gateways = Host.next();
		assertTrue(Host.texts(gateways).contains("S3 gateway"));
		Host.tap(gateways, "RF gateway");
		Activity group = Host.next();
		assertEquals("Add group", LkHost.title(group));
		assertTrue(Host.texts(group).contains("RF light\nLight switch"));
	}

	/** Taps the share button of the home page's device tab; returns the page it opens. */
	private static Activity share(Activity home) {
		home.findViewById(R.id.img_custom_title_btn3).performClick();
		return Host.next();
	}
}

package com.galmevo.airplug;

import static com.galmevo.testing.Host.login;
import static com.galmevo.testing.Host.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmevo.oem.frenchplug.FrenchPlugApplication;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Phone-account login and switch account (linkage off: the phone-user app). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrenchPlugApplication.class)
public class AccountLoginTest {
	@Before
	public void phoneUserApp() {
		AccountHost.phoneUserApp();
	}

	@Test
	public void loginListsAccountThenStartOffersSwitchAccount() {
		// first start after the guide: the account switcher is not offered yet
		assertTrue(Host.follow(Host.launch(SplashActivity.class, null)) instanceof PhoneInputNumActivity);
		Activity list = login(Host.launch(PhoneLoginActivity.class, null), "138 0000 0000", "123456");
		assertTrue(list instanceof WujiaListActivity);
		assertTrue(Host.texts(list).contains("2000 0000 0010"));
		assertTrue(CLib.UserLookupbyUsername("13800000000").is_login);

		// the side menu's switch-account item opens the login page
		Host.tap(list, str(R.string.more_menu_linkage_switch_user));
		assertTrue(Host.next() instanceof PhoneLoginActivity);

		// the next start offers the saved account; its login button logs it in at once
		Activity sw = Host.follow(Host.launch(SplashActivity.class, null));
		assertTrue(sw instanceof SwitchAccountActivity);
		assertTrue(Host.texts(sw).contains("13800000000"));
		sw.findViewById(R.id.btn_switch_account_login).performClick();
		Activity again = Host.follow(sw);
		assertTrue(again.getClass().getName(), again instanceof WujiaListActivity);

		// the side menu's change-password item: the account takes the new password, the login page
		// refuses the old one and takes the new, and the next start offers the account with the new one
		Host.tap(again, str(R.string.more_menu_linkage_modify_pwd));
		Activity pwd = Host.next();
		Host.type(pwd, R.id.edit_changepwd_old, "123456");
		Host.type(pwd, R.id.edit_changepwd_new, "pw1357");
		Host.type(pwd, R.id.edit_changepwd_again, "pw1357");
		pwd.findViewById(R.id.btn_changepwd_save).performClick();
		Host.idle();
		assertTrue(pwd.isFinishing());
		Activity page = Host.launch(PhoneLoginActivity.class, null);
		assertEquals(page, login(page, "13800000000", "123456"));
		assertEquals(str(R.string.info_login_wrongnickpwd), ShadowToast.getTextOfLatestToast());
		assertTrue(login(page, "13800000000", "pw1357") instanceof WujiaListActivity);
		assertEquals("pw1357", Host.follow(Host.launch(SplashActivity.class, null)).getIntent().getStringExtra("password"));
	}

	@Test
	public void refusedLoginsShowTheReason() {
		Activity page = Host.launch(PhoneLoginActivity.class, null);
		assertEquals(page, login(page, "13800000000", "654321"));
		assertEquals(str(R.string.info_login_wrongnickpwd), ShadowToast.getTextOfLatestToast());
		login(page, "13600000000", "123456");
		assertEquals(str(R.string.info_login_noregister), ShadowToast.getTextOfLatestToast());
		login(page, "12345", "123456");
		assertEquals(str(R.string.info_phone_rightnum), ShadowToast.getTextOfLatestToast());
	}
}

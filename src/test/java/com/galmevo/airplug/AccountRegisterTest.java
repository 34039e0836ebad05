/*
 * Drives the phone-user app's register and password-reset screens under Robolectric. Each test
 * reaches the number page, types a phone and moves on to the code page with captchaPage. It then
 * fills and submits that page, with save or by hand, and checks three things: which activity
 * follows, the toast shown, and whether CLib reports the phone's account as logged in. The setup
 * puts the app in phone-user mode with its guide marked seen, which the tests depend on when
 * following a SplashActivity launch onto the number page.
 */
package com.galmevo.airplug;

import static com.galmevo.testing.Host.login;
import static com.galmevo.testing.Host.str;
import static com.galmevo.testing.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.galmevo.oem.frenchplug.FrenchPlugApplication;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Phone-account register and password reset with the texted code (linkage off: the phone-user app). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrenchPlugApplication.class)
public class AccountRegisterTest {
	/**
	 * Runs before each test, so the splash start and the number and code pages see phone-user mode
	 * and no guide.
	 */
	@Before
	public void phoneUserApp() {
		AccountHost.phoneUserApp();
	}

	/** The number page (as the start or the login page's "problem" link opens it), then the code page. */
	static Activity captchaPage(Activity num, String phone) {
		// Host.next() returns the activity the next button started, which the tests treat as the
		// code page.
		type(num, R.id.edit_inputnum_phone, phone);
		num.findViewById(R.id.btn_inputnum_next).performClick();
		return Host.next();
	}

	/**
	 * Types the same password into both password fields, so a password mismatch is never the
	 * reason for a refusal here; after the click and idle, follow returns the page itself when it
	 * stays open (a refusal) or else the activity it opened.
	 */
	static Activity save(Activity page, String phone, String code, String pwd) {
		type(page, R.id.EditText_user_register_user_name, phone);
		type(page, R.id.editText_user_register_identifying, code);
		type(page, R.id.EditText_user_register_set_pwd, pwd);
		type(page, R.id.EditText_user_register_set_pwd_again, pwd);
		page.findViewById(R.id.btn_user_register_save).performClick();
		Host.idle();
		return Host.follow(page);
	}

	@Test
	public void registerWithTextedCodeLogsInToDeviceList() {
		// The phone is typed with spaces; the code page shows it as plain digits, as the next
		// assertion checks.
		Activity page = captchaPage(Host.follow(Host.launch(SplashActivity.class, null)), "139 1111 2222");
		assertTrue(Host.texts(page).contains("13911112222"));
		// 246810 is the code these tests accept; 111111 and the four-digit 2468 get the wrong-code
		// toast in the refusal test.
		Activity list = save(page, "13911112222", "246810", "abc123");
		assertTrue(list.getClass().getName(), list instanceof WujiaListActivity);
		assertTrue(Host.texts(list).contains("2000 0000 0010"));
		assertTrue(CLib.UserLookupbyUsername("13911112222").is_login);
	}

	@Test
	public void registerNeedsNoPhoneTypedAgainOnTheCodePage() {
		// Opened directly with isRegister rather than from the splash; the code page's phone field
		// is left as the number page filled it, and the save button must already be enabled.
		Activity page = captchaPage(Host.launch(PhoneInputNumActivity.class, new Intent().putExtra("isRegister", true)), "13922223333");
		type(page, R.id.editText_user_register_identifying, "246810");
		type(page, R.id.EditText_user_register_set_pwd, "abc123");
		type(page, R.id.EditText_user_register_set_pwd_again, "abc123");
		assertTrue(page.findViewById(R.id.btn_user_register_save).isEnabled());
		page.findViewById(R.id.btn_user_register_save).performClick();
		Host.idle();
		assertTrue(Host.follow(page) instanceof WujiaListActivity);
		assertTrue(CLib.UserLookupbyUsername("13922223333").is_login);
	}

	@Test
	public void wrongCodeOrTakenPhoneIsRefusedAndResetSetsNewPassword() {
		// 13800000000 is the account that logs in with 123456 in the login tests, so here it
		// stands for a phone that is already taken.
		Activity page = captchaPage(Host.launch(PhoneInputNumActivity.class, new Intent().putExtra("isRegister", true)), "13800000000");
		assertEquals(page, save(page, "13800000000", "111111", "abc123"));
		assertEquals(str(R.string.info_phone_input_rightvcode), ShadowToast.getTextOfLatestToast());
		// With the accepted code, the refusal becomes the register-error toast for the taken
		// phone.
		save(page, "13800000000", "246810", "abc123");
		assertEquals(str(R.string.info_login_err_register), ShadowToast.getTextOfLatestToast());
		// A four-digit code gets the same wrong-code toast as a wrong six-digit one.
		save(page, "13800000000", "2468", "abc123");
		assertEquals(str(R.string.info_phone_input_rightvcode), ShadowToast.getTextOfLatestToast());

		// reset, from the login page's "problem" link: the old password no longer logs in, the new one does
		Activity login = Host.launch(PhoneLoginActivity.class, null);
		// The problem link opens the number page; the same code page, saved with the accepted
		// code, then sets a new password on the existing phone and logs in.
		login.findViewById(R.id.txt_loginphone_problem).performClick();
		page = captchaPage(Host.next(), "13800000000");
		assertTrue(save(page, "13800000000", "246810", "newpw1") instanceof WujiaListActivity);
		login = Host.launch(PhoneLoginActivity.class, null);
		// The old password now gets the wrong-password toast, and the page stays.
		login(login, "13800000000", "123456");
		assertEquals(str(R.string.info_login_wrongnickpwd), ShadowToast.getTextOfLatestToast());
		assertTrue(login(login, "13800000000", "newpw1") instanceof WujiaListActivity);
	}
}

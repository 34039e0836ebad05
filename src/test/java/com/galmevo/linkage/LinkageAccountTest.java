/*
 * Drives the linkage account pages through LkHost and Host: registering from the login page,
 * logging in with the server's notice, cancelling a login with back, and refused logins and
 * registration. register opens the register page from the login page, types the phone and the same
 * password twice, saves and idles. A refused action leaves the login page in place and shows the
 * server's reason as a toast, and no page opens. Pages left over are destroyed at the end.
 */
package com.galmevo.linkage;

import static com.galmevo.testing.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The linkage account: register, log in with the server's notice, cancel a login, refused logins. */
@RunWith(RobolectricTestRunner.class)
public class LinkageAccountTest {
	@Test
	public void registerFromLoginPageLogsNewAccountInWithItsOwnFamily() {
		Activity login = LkHost.menu(Host.home(), MenuItem.Type.LINKAGE_SWITCH_USER);
		// The new account is saved with password 654321, and the second of waiting lets the login
		// that follows the registration finish.
		Activity register = register(login, "13700000000");
		Host.waitFor(1000);
		Activity home = Host.follow(register);
		assertTrue(String.valueOf(home), home instanceof LinkageTabActivity);
		assertEquals("13700000000", Host.text(home, R.id.linkage_menu_user_name));
		// A new account lists a single family, My family, above the create entry.
		assertEquals("My family\nCreate family\n", LkHost.families(home));
		assertTrue(register.isFinishing());
		// The finished register page is destroyed so it does not outlive the test.
		LkHost.destroy(register);
	}

	@Test
	public void loginShowsServerNoticeAndBackCancelsIt() {
		Host.startService();
		PhoneLoginActivity login = Host.launch(PhoneLoginActivity.class, null);
		type(login, R.id.edit_loginphone_phone, "13900000000");
		type(login, R.id.edit_loginphone_pwd, "123456");
		login.findViewById(R.id.btn_loginphone_login).performClick();
		// back while the login runs cancels it: the account is logged out again
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle();
		// No page opens, since the cancelled login goes nowhere.
		assertNull(Host.next());
		// Logging in again after the cancel must still succeed and reach the linkage tabs.
		Activity home = Host.login(login, "13900000000", "123456");
		Host.waitFor(1000);
		home = Host.follow(home);
		assertTrue(String.valueOf(home), home instanceof LinkageTabActivity);
		assertTrue(LkHost.families(home).contains("Friend's home"));
		// Once logged in, the server's notice is shown in a dialog.
		assertTrue(Host.dialogTexts().contains("Welcome to the family linkage service"));
	}

	@Test
	public void refusedLoginsAndRegistrationShowTheServersReason() {
		Activity login = LkHost.menu(Host.home(), MenuItem.Type.LINKAGE_SWITCH_USER);
		// A refused login returns the login page itself, so each case is told apart by its toast.
		assertEquals(login, Host.login(login, "13800000000", "123456"));
		assertEquals(login.getString(R.string.linkage_user_login_repeat), ShadowToast.getTextOfLatestToast());
		assertEquals(login, Host.login(login, "13900000000", "12345"));
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertEquals(login, Host.login(login, "13600000000", "123456"));
		assertEquals("This account does not exist", ShadowToast.getTextOfLatestToast());
		assertNull(Host.next());

		// Registering a phone that already has an account shows the already-exists toast and opens
		// no page.
		Activity register = register(login, "13900000000");
		assertEquals("This account already exists", ShadowToast.getTextOfLatestToast());
		assertNull(Host.next());
		LkHost.destroy(register);
	}

	/** Opens the register page from the login page and saves this account (password 654321). */
	private static Activity register(Activity login, String phone) {
		login.findViewById(R.id.txt_loginphone_register_linkage_user).performClick();
		Activity register = Host.next();
		type(register, R.id.EditText_user_register_user_name, phone);
		type(register, R.id.EditText_user_register_set_pwd, "654321");
		type(register, R.id.EditText_user_register_set_pwd_again, "654321");
		// Idling after the save lets the server's answer arrive before the caller checks the toast
		// or the next page.
		register.findViewById(R.id.btn_user_register_save).performClick();
		Host.idle();
		return register;
	}
}

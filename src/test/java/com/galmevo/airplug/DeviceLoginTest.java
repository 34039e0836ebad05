package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.testing.Host;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {
	/** The login page's other login: a device by its serial and password; returns the page the app goes on to. */
	static Activity deviceLogin(String sn, String pwd) {
		Activity page = Host.launch(DeviceLoginActivity.class, null);
		Host.type(page, R.id.edit_devlogin_sn, sn);
		Host.type(page, R.id.edit_devlogin_pwd, pwd);
		page.findViewById(R.id.btn_devlogin_login).performClick();
		Host.idle();
		return Host.follow(page);
	}

	@Test
	public void wrongDevicePasswordFailsLogin() {
		Activity home = Host.start();
		// a device the LAN scan found: its row opens the add page with its serial
		Activity add = Host.openDevice(home, "2000 0000 0005");
		assertTrue(add instanceof PhoneAddDeviceActivity);
		((EditText) add.findViewById(R.id.edit_adddevice_pwd)).setText("654321");
		add.findViewById(R.id.btn_adddevice_login).performClick();
		Host.idle();
		UserInfo user = UserManager.sharedUserManager().findUserBySn(200000000005L);
		assertEquals(null, user);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sys_dev_err_pwd), ShadowToast.getTextOfLatestToast());

		// once the family has logged in, the device is a user of the app: the device login tells a
		// wrong password as such, and the right one opens the home page each time
		Host.login();
		assertTrue(deviceLogin("2000 0000 0006", "654321") instanceof DeviceLoginActivity);
		assertEquals(Host.str(R.string.info_login_wrongnickpwd), Host.toast());
		assertTrue(deviceLogin("2000 0000 0006", "123456") instanceof LinkageTabActivity);
		assertTrue(deviceLogin("2000 0000 0006", "123456") instanceof LinkageTabActivity);
	}

}

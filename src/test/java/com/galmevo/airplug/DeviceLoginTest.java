package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.galmevo.testing.Host;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {
	@Test
	public void wrongDevicePasswordFailsLogin() {
		Host.startService();
		Config.getInstance(RuntimeEnvironment.getApplication()).setShowGuide(false);
		Activity home = Host.follow(Host.launch(SplashActivity.class, null));
		// a device the LAN scan found: its row opens the add page with its serial
		Activity add = Host.openDevice(home, "2000 0000 0005");
		assertTrue(add instanceof PhoneAddDeviceActivity);
		((EditText) add.findViewById(R.id.edit_adddevice_pwd)).setText("654321");
		add.findViewById(R.id.btn_adddevice_login).performClick();
		Host.idle();
		UserInfo user = UserManager.sharedUserManager().findUserBySn(200000000005L);
		assertEquals(null, user);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sys_dev_err_pwd), ShadowToast.getTextOfLatestToast());
	}

}

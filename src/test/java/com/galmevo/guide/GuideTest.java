/*
 * Starts the splash page under the French plug application as a phone user and passes its
 * first-run guide. The test expects a four-page guide pager, the registration phone-number page
 * next, a finishing splash, and the show-guide preference turned off.
 */
package com.galmevo.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.galmevo.airplug.PhoneInputNumActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.oem.frenchplug.FrenchPlugApplication;
import com.galmevo.testing.Host;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run guide of the phone-user app: its enter button routes a new phone user to registration. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = FrenchPlugApplication.class)
public class GuideTest {
	@Test
	public void guideEnterSendsNewPhoneUserToRegistration() {
		Host.startService();
		Config config = Config.getInstance(RuntimeEnvironment.getApplication());
		// The phone-user flag is set before the splash launches, so its enter button routes to
		// registration.
		config.setPrefPhoneUser(true);
		SplashActivity splash = Host.launch(SplashActivity.class, null);
		assertTrue(((ViewPager) splash.findViewById(R.id.vp_splash_guide)).getAdapter().getCount() == 4);
		Activity next = Host.passGuide(splash);
		assertTrue(next instanceof PhoneInputNumActivity);
		assertTrue(Host.texts(next).contains(RuntimeEnvironment.getApplication().getString(R.string.login_register)));
		assertTrue(splash.isFinishing());
		assertFalse(config.getShowGuide());
	}
}

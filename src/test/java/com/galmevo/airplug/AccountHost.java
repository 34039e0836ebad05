package com.galmevo.airplug;

import static com.galmevo.testing.Host.devices;
import static com.galmevo.testing.Host.dialogClick;
import static com.galmevo.testing.Host.row;
import static com.galmevo.testing.Host.str;

import android.app.Activity;

import com.galmevo.testing.Host;
import com.ixnezo.utils.Config;

import org.robolectric.RuntimeEnvironment;

/** What the account part's tests do on the app's screens beyond Host. */
class AccountHost {
	/** The phone-user app (linkage off) started, its guide seen, in phone-user mode. */
	static void phoneUserApp() {
		Host.startService();
		Config config = Config.getInstance(RuntimeEnvironment.getApplication());
		config.setShowGuide(false);
		config.setPrefPhoneUser(true);
	}

	/** Taps a device row's edit action, then this item of the menu it shows. */
	static void rowMenu(Activity home, String name, int item) {
		Host.tap(row(devices(home), name), str(R.string.common_edit));
		dialogClick(str(item));
	}
}

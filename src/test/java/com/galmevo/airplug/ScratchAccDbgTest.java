package com.galmevo.airplug;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galmevo.testing.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.galmevo.oem.frenchplug.FrenchPlugApplication.class)
public class ScratchAccDbgTest {
	static void dump(View v, String ind) {
		String t = v instanceof TextView ? " [" + ((TextView) v).getText() + "]" : "";
		String id = v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : "";
		System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + (v.getVisibility() != 0 ? " HIDDEN" : "") + (v.hasOnClickListeners() ? " CLICK" : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
	@Test
	public void t() {
		AccountHost.phoneUserApp();
		Activity list = AccountHost.login(Host.launch(PhoneLoginActivity.class, null), "13800000000", "123456");
		Activity c = AddDeviceTest.add(AddDeviceTest.addPage(list), "200000000010", "123456");
		System.out.println("DBG opened " + c);
		AccountHost.resume(list);
		System.out.println("DBG list " + Host.texts(list));
		View r = AccountHost.row(list, "French plug");
		if (r != null) dump(r, "DBG ");
	}
}

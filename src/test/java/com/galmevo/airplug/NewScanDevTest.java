/*
 * Starts the app, picks the add-new item of the title button's menu, and expects exactly one
 * device in the scan page's list. The row's first description ends with the serial's last four
 * digits in brackets. Its bind button opens the add page with the spaced serial filled in, and the
 * scan page finishes.
 */
package com.galmevo.airplug;

import static com.galmevo.testing.Host.dialogClick;
import static com.galmevo.testing.Host.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new S3 gateway on the LAN: "add new" lists it first, and its bind button opens the add page with its serial. */
@RunWith(RobolectricTestRunner.class)
public class NewScanDevTest {
	@Test
	public void addNewOffersTheNewS3GatewayToBind() {
		Activity home = Host.start();
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		dialogClick(str(R.string.add_new_air));
		Activity scan = Host.next();
		assertTrue(scan.getClass().getName(), scan instanceof NewScanDevActivity);
		ListView list = (ListView) scan.findViewById(R.id.lv_new_scan_dev_list);
		assertEquals(1, list.getAdapter().getCount());
		// The row is built fresh from the adapter with no recycled view, so it reflects the
		// adapter's data rather than what the list has laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tv_scan_new_dev_item_desp1)).getText().toString().endsWith("[0030]"));
		row.findViewById(R.id.ll_scan_new_dev_item_bind).performClick();
		Activity add = Host.next();
		assertTrue(add instanceof PhoneAddDeviceActivity);
		assertEquals("2000 0000 0030", ((EditText) add.findViewById(R.id.edit_adddevice_name)).getText().toString());
		assertTrue(scan.isFinishing());
	}
}

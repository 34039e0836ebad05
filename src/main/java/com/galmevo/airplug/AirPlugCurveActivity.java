/*
 * Builds one text row per hour from the device's room-temperature and humidity 24-hour lines and
 * shows them in ListPageActivity's list, rebuilding on event 4 for the same handle. The row count
 * is the longer of the two valid lines, so a shorter or invalid line just leaves its column off.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Line24Hour;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

/** The last 24 hours of room temperature and humidity of the device named by "handle". */
public class AirPlugCurveActivity extends ListPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListPage();
		setTitle(getString(R.string.curve_title));
		refreshView();
	}

	/**
	 * A line counts only when it is present, flagged valid and has a values array; every read of
	 * values below is guarded by this check.
	 */
	private static boolean isValid(Line24Hour line) {
		return line != null && line.is_valid && line.values != null;
	}

	private void refreshView() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		ArrayList<String> rows = new ArrayList<String>();
		if (dev != null && dev.com_udp_info != null) {
			Line24Hour temp = dev.com_udp_info.room_temp_line;
			Line24Hour humi = dev.com_udp_info.humi_line;
			int n = Math.max(isValid(temp) ? temp.values.length : 0, isValid(humi) ? humi.values.length : 0);
			for (int i = 0; i < n; i++) {
				// The row index is the hour, so row 7 starts with "07:00", followed by whichever
				// reading columns exist at that index.
				StringBuilder sb = new StringBuilder(String.format("%02d:00", i));
				if (isValid(temp) && i < temp.values.length) {
					sb.append("   ").append(MyUtils.getDisplayTemp(this, temp.values[i])).append(MyUtils.getTempUintString(this));
				}
				if (isValid(humi) && i < humi.values.length) {
					sb.append("   ").append(humi.values[i]).append("%");
				}
				rows.add(sb.toString());
			}
		}
		// The no-data text shows only when no row was built; otherwise the description is cleared.
		tvDesc.setText(rows.isEmpty() ? getString(R.string.airplug_no_data) : "");
		showRows(rows);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (event == 4 && obj_handle == handle) {
			refreshView();
		}
	}
}

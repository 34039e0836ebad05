package com.galmevo.airplug;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

/**
 * A device's or sub-device's details as the caller hands them ("slave_name", "slave_sn",
 * "slave_type", "slave_handle"); with "showAllInfo" (or for a Wi-Fi device, "isAirPlug") also its
 * online state.
 */
public class DevInfoActivity extends ListPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListPage();
		setTitle(getString(R.string.dev_info_title));
		Bundle b = getIntent().getExtras();
		if (b == null) {
			return;
		}
		tvDesc.setText(b.getString("slave_name"));
		ArrayList<String> rows = new ArrayList<String>();
		rows.add(getString(R.string.device_sn) + " " + MyUtils.formatSnShow(b.getLong("slave_sn")));
		rows.add(getString(R.string.dev_info_type) + " " + b.getInt("slave_type"));
		DevInfo dev = b.getBoolean("is_rf_slave") ? null : MyUtils.getDevByHandle(b.getInt("slave_handle"), isPhoneUser);
		if (dev != null && (b.getBoolean("showAllInfo") || b.getBoolean("isAirPlug"))) {
			rows.add(getString(dev.is_online ? R.string.sys_dev_state_online : R.string.sys_dev_state_offline));
		}
		showRows(rows);
	}
}

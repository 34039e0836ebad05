/*
 * Reads the weather from CLib once, when the page is created, for the handle. It lists the weather
 * text, the temperature with its unit and the air quality under the city name. A null result
 * leaves the description untouched and the list empty.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

/** The weather at the city of the device or user named by the "handle" extra. */
public class EnvironmentInfo extends ListPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListPage();
		setTitle(getString(R.string.env_info_title));
		refreshView();
	}

	private void refreshView() {
		EnvMonitorInfo info = CLib.ClEnvMonitorGetInfo(handle);
		ArrayList<String> rows = new ArrayList<String>();
		if (info != null) {
			tvDesc.setText(info.city);
			rows.add(info.weather);
			rows.add(MyUtils.getDisplayTemp(this, info.temperature) + MyUtils.getTempUintString(this));
			rows.add(getString(R.string.env_info_air) + " " + info.air_quality);
		}
		showRows(rows);
	}
}

package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

/** The weather at the city of the device or user named by the "handle" extra. */
public class EnvironmentInfo extends BaseActivity {
	private int handle;
	private TextView tvCity;
	private ListView lvInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle = getIntent().getIntExtra("handle", 0);
		setContentView(R.layout.page_airplug_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.env_info_title));
		refreshView();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvCity = (TextView) findViewById(R.id.tv_airplug_desc);
		lvInfo = (ListView) findViewById(R.id.lv_airplug_list);
	}

	private void refreshView() {
		EnvMonitorInfo info = CLib.ClEnvMonitorGetInfo(handle);
		ArrayList<String> rows = new ArrayList<String>();
		if (info != null) {
			tvCity.setText(info.city);
			rows.add(info.weather);
			rows.add(MyUtils.getDisplayTemp(this, info.temperature) + MyUtils.getTempUintString(this));
			rows.add(getString(R.string.env_info_air) + " " + info.air_quality);
		}
		lvInfo.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}

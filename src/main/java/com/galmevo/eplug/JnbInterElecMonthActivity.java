/*
 * Reads a device handle, year and month from the extras. On each start, and on event 4 for that
 * handle, it rebuilds a list with one row for each day of that month that the device's daily
 * energy array covers. The array counts days back from the day of nearest_data_time, with index 0
 * being that day, so each calendar day is turned into that offset before its value is read.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Energy of each recorded day of one month ("handle", "year", "month" 1-12), from the device's
 * daily statistics.
 */
public class JnbInterElecMonthActivity extends BaseActivity {
	private int handle;
	private int year;
	private int month;
	private ArrayList<Map<String, String>> days = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle", 0);
			year = bundle.getInt("year", 0);
			// month is 1-based here, which is why Calendar is given month - 1 below. A missing
			// month defaults to 1.
			month = bundle.getInt("month", 1);
		}
		setContentView(R.layout.page_elec_month);
		setTitleVisibility(true);
		setTitle(String.format("%d-%02d", year, month));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		adapter = new SimpleAdapter(this, days, android.R.layout.simple_list_item_2,
				new String[] { "day", "elec" }, new int[] { android.R.id.text1, android.R.id.text2 });
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}

	private void refreshData() {
		days.clear();
		ElecApi elecApi = AirPlugElecticMonthsInfoActivity.getElecApi(MyUtils.getDevByHandle(handle, isPhoneUser));
		ElecDaysStatInfo info = elecApi != null ? elecApi.getElecDaysInfo() : null;
		if (info != null && info.elec_data != null) {
			Calendar nearest = Calendar.getInstance();
			// The time is in seconds, and the long multiply keeps it from overflowing an int.
			nearest.setTimeInMillis(info.nearest_data_time * 1000L);
			Calendar day = Calendar.getInstance();
			// clear() drops the time-of-day fields, so both dates below are midnights and their
			// difference is a whole number of days.
			day.clear();
			day.set(nearest.get(Calendar.YEAR), nearest.get(Calendar.MONTH), nearest.get(Calendar.DAY_OF_MONTH));
			long nearestDay = day.getTimeInMillis();
			day.clear();
			day.set(year, month - 1, 1);
			int count = day.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int d = 1; d <= count; d++) {
				day.set(Calendar.DAY_OF_MONTH, d);
				// Rounding absorbs days of 23 or 25 hours. For example, with the nearest day on
				// the 20th, d = 18 gives back 2 and reads elec_data[2]. Days after the 20th give
				// negative offsets and are skipped, as are days older than the array reaches.
				int back = Math.round((nearestDay - day.getTimeInMillis()) / 86400000f);
				if (back < 0 || back >= info.elec_data.length)
					continue;
				Map<String, String> item = new HashMap<String, String>();
				item.put("day", String.format("%d-%02d-%02d", year, month, d));
				// The stored value is divided by 1000 and shown with two decimals, so 1234 becomes
				// 1.23.
				item.put("elec", getString(R.string.elec_kwh, String.format("%.2f", info.elec_data[back] / 1000f)));
				days.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (event == 4 && obj_handle == handle)
			refreshData();
	}
}

/*
 * Gets the device's electricity interface from its device type, fills three summary texts, and
 * fills a twelve-row month list for the current calendar year. A tapped row opens that month's
 * page through the same interface. onStart first draws from the data already held and then asks
 * the interface to refresh, and event 4 for this handle redraws when new data arrives. getElecApi
 * is static, and the rank and peak/valley time pages use it to reach the same interface.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElectItemInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Electricity of one device ("handle"; "ShowTitle" false inside a tab host): current power, the
 * total and period counts, and this year's energy per month; a month opens its days.
 */
public class AirPlugElecticMonthsInfoActivity extends BaseActivity {
	private int handle;
	/**
	 * Defaults to true when the extra or the whole bundle is missing; a tab host passes false to
	 * hide the title bar.
	 */
	private boolean isShowTitle = true;
	/**
	 * Fixed at creation from the phone's calendar; both the month labels and the month page opened
	 * on tap use it.
	 */
	private int year;
	private ElecApi elecApi;
	private TextView txtCurPower, txtTotalElec, txtPeriodElec;
	private ListView listMonths;
	/**
	 * Backing list of the adapter, changed in place by refreshData and followed by
	 * notifyDataSetChanged; each map holds the keys "month" and "elec", bound to the two text
	 * lines.
	 */
	private ArrayList<Map<String, String>> months = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle", 0);
			isShowTitle = bundle.getBoolean("ShowTitle", true);
		}
		year = Calendar.getInstance().get(Calendar.YEAR);
		setContentView(R.layout.page_elec_months_info);
		setTitleVisibility(isShowTitle);
		setTitle(getString(R.string.jnb_inter_tab_electric));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txtCurPower = (TextView) findViewById(R.id.txt_elec_cur_power);
		txtTotalElec = (TextView) findViewById(R.id.txt_elec_total);
		txtPeriodElec = (TextView) findViewById(R.id.txt_elec_period);
		listMonths = (ListView) findViewById(R.id.listview);
		adapter = new SimpleAdapter(this, months, android.R.layout.simple_list_item_2,
				new String[] { "month", "elec" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listMonths.setAdapter(adapter);
		listMonths.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0..11 map to months 1..12, in the order refreshData adds the rows; a
				// tap is ignored until an interface has been found.
				if (elecApi != null)
					elecApi.gotoElecMonthPage(AirPlugElecticMonthsInfoActivity.this, handle, year, position + 1);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Draws from the data already held first, so the page is filled before refreshed data
		// arrives through CallbackHandler.
		refreshData();
		if (elecApi != null)
			elecApi.refreshElecInfo(handle);
	}

	/** The electricity interface of the device's type, or null. */
	public static ElecApi getElecApi(DevInfo dev) {
		// Null at either step, either no device or no type class for it, gives null, which callers
		// treat as not supported.
		WuDev wuDev = dev != null ? ShareData.getDevTypeCallback().getDevTypeClass(dev) : null;
		return wuDev != null ? wuDev.getElecApi(dev) : null;
	}

	/**
	 * Converts watt-hours to kilowatt-hours with two decimals: 1500 gives "1.50".
	 */
	private static String kwh(int wh) {
		return String.format("%.2f", wh / 1000f);
	}

	private void refreshData() {
		// Looked up again on every refresh; with no interface the texts and the list keep their
		// last values.
		elecApi = getElecApi(MyUtils.getDevByHandle(handle, isPhoneUser));
		if (elecApi == null)
			return;
		// Current power is divided by 1000 and shown with one decimal, so 23500 becomes "23.5".
		txtCurPower.setText(getString(R.string.elec_cur_power, String.format("%.1f", elecApi.getCurPower() / 1000f)));
		ElectItemInfo total = elecApi.getTotalElec();
		ElectItemInfo period = elecApi.getPeriodElec();
		// A missing total or period item counts as 0 and shows as "0.00".
		txtTotalElec.setText(getString(R.string.elec_total, kwh(total != null ? total.elec : 0)));
		txtPeriodElec.setText(getString(R.string.elec_period, kwh(period != null ? period.elec : 0)));
		months.clear();
		// Without stat info the list stays empty, since it was cleared just above.
		if (elecApi.getElecStatInfo() != null) {
			for (int m = 0; m < 12; m++) {
				Map<String, String> item = new HashMap<String, String>();
				// The label is the year, a dash and the two-digit month, so month index 2 ends in
				// "-03".
				item.put("month", String.format("%d-%02d", year, m + 1));
				// A month's energy is the sum of the three series 0 to 2 for month index m: 800,
				// 200 and 0 Wh show as "1.00".
				int wh = elecApi.getElecValueByMonth(0, m) + elecApi.getElecValueByMonth(1, m) + elecApi.getElecValueByMonth(2, m);
				item.put("elec", getString(R.string.elec_kwh, kwh(wh)));
				months.add(item);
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

/*
 * Reads a device handle from the extras, finds the device's type class through ShareData and asks
 * it for the device's error info. Each pushed fault then becomes a row, with its time and type
 * description on top and its fault description below. The list is rebuilt on every start and on
 * event 4 for this handle, and when it is empty the txt_no_content view shows instead.
 */
package com.galmevo.pdc.jcx;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixnezo.clib.DevErrInfo;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Get6621ErrDesp;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Alarm history of one device ("handle"; its title only with "show_title"): the faults it pushed,
 * with time, kind and description.
 */
public class PdcJCXExceptions extends BaseActivity {
	private int handle;
	private ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean showTitle = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle", 0);
			showTitle = bundle.getBoolean("show_title", false);
		}
		setContentView(R.layout.page_jcx_exceptions);
		// The title bar is hidden unless show_title is true, but the title text is set either way.
		setTitleVisibility(showTitle);
		setTitle(getString(R.string.pdc_jcx_tab_exceptions));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
				new String[] { "title", "desp" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.txt_no_content));
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}

	private void refreshData() {
		items.clear();
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// A missing device, type class or error info leaves the list empty.
		WuDev wuDev = dev != null ? ShareData.getDevTypeCallback().getDevTypeClass(dev) : null;
		DevErrInfo errInfo = wuDev != null ? wuDev.getErrApi(dev) : null;
		if (errInfo != null && errInfo.push_err_items != null) {
			// The formatter uses the default locale and time zone. err_time is in seconds, hence
			// the multiply by 1000L.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Rows keep the order of push_err_items.
			for (DevErrItem err : errInfo.push_err_items) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("title", format.format(new Date(err.err_time * 1000L)) + "  " + Get6621ErrDesp.getErrTypeDesp(this, err));
				item.put("desp", Get6621ErrDesp.getErrDesp(this, err));
				items.add(item);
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

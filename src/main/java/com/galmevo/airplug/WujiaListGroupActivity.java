/*
 * Collects the group devices of every RF gateway into two parallel lists, groups holding the
 * objects and rows holding the two-line texts, and shows rows through a SimpleAdapter. A tap at
 * position i reads groups.get(i), so both lists must be filled in the same order. The lists are
 * rebuilt on every resume and on four callback events, and a tap on the empty text opens the group
 * edit page.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组列表: the groups of every RF gateway; a tap controls the group, the title's add button
 * makes a new one.
 */
public class WujiaListGroupActivity extends BaseActivity {
	private ListView list_group;
	private TextView txt_empty;
	private int handle;
	/**
	 * Shares its index with rows: entry i is the group shown in row i.
	 */
	private final List<DevInfo> groups = new ArrayList<DevInfo>();
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void initSubView() {
		list_group = (ListView) findViewById(R.id.lv_group_list);
		txt_empty = (TextView) findViewById(R.id.txt_group_list_empty);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_group_list);
		setTitleVisibility(false);
		handle = getIntent().getIntExtra("handle", 0);
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] { "name", "desc" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		list_group.setAdapter(adapter);
		list_group.setEmptyView(txt_empty);
		list_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The device type class decides what opening a group does. A group without such a
				// class ignores the tap.
				DevInfo group = groups.get(position);
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(group);
				if (wuDev != null) {
					wuDev.itemClickAction(WujiaListGroupActivity.this, group);
				}
			}
		});
		txt_empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A phone user passes the gateway handle; any other user passes 0.
				UIHelper.showEditGroupPage(WujiaListGroupActivity.this, isPhoneUser ? handle : 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here means groups added or edited on another page appear when the user comes
		// back.
		refresh();
	}

	private void refresh() {
		groups.clear();
		rows.clear();
		List<DevInfo> gateways = isPhoneUser ? CLib.getAllRFDevInfo(handle) : UserManager.sharedUserManager().getAllRFDevInfo();
		for (DevInfo gw : gateways) {
			for (UserInfo user : RFDevGwInfo.buildGroupUserInfo(gw)) {
				// Each group entry carries its group device as dev[0]. A missing group info shows
				// a device count of 0.
				DevInfo group = user.dev[0];
				RFDevGroupInfo info = RFDevGwInfo.getRFGroupInfo(group);
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", group.nickname);
				row.put("desc", getString(R.string.group_dev_count, info == null ? 0 : info.dev_cnt));
				groups.add(group);
				rows.add(row);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Only these four event numbers rebuild the list. The handle is not checked, so a matching
		// event for any object triggers it.
		if (event == 4 || event == 30 || event == 1 || event == 2) {
			refresh();
		}
	}
}

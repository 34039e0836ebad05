/*
 * Shows a two-row menu for one device, picked by the handle passed in the launching intent: a
 * device-info row and a reboot row. onCreate reads the handle and sets the layout, and the adapter
 * comes from initSubView. Each onStart then looks up the device, rebuilds the row maps in mData
 * and refreshes the adapter, so setData needs that adapter to exist already. The adapter binds
 * each map to a recycled row through a ViewHolder. The row click handler tells the two actions
 * apart by the row's content text.
 */
package com.galmevo.pobiji.qianpa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.PotQpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams") 
public class QianpaPobijiMoreActivity extends BaseActivity {
	private Bundle Extras;
	private TimerListAdapter myTimerAdapter;
	/**
	 * Shared by the activity and the adapter; each entry is a map with the keys title, img (a
	 * boxed drawable id) and content.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private ListView list;
	private DevInfo dev;
	/**
	 * Stays 0 when the intent has no extras or no handle key.
	 */
	private int handle = 0;
	WuDev wuDev;

	@Override
	protected void initSubView() {
		list = (ListView) findViewById(R.id.lv_timer_list);
		myTimerAdapter = new TimerListAdapter(this);
		list.setAdapter(myTimerAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		System.out.println("-----我是锅的QianpaPotMoreActivity： "
				+ Integer.toHexString(handle));
		setContentView(R.layout.plug_timer_list);
		setTitleVisibility(false);
	}

	@Override
	protected void onStart() {
		super.onStart();

		getDevInfo();
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void getDevInfo() {
		dev = PotQpDev.getDevInfo(isPhoneUser, handle);
	}

	protected void setData() {

		// Clearing first stops repeated onStart calls from appending; without it, three visits
		// would show six rows instead of two.
		if (mData != null) {
			mData.clear();
		}
		// dev is read here before any null check; the later null checks are only in the click
		// handler.
		wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		// The content string of this row is what the click handler compares against to recognise
		// the info row.
		addItemMap(getString(R.string.tea_more_info_title),
				wuDev.getDevIconRid(), getString(wuDev.getGroupTitleRid()));
		addItemMap(getString(R.string.tea_more_reboot_title),
				R.drawable.menu_reboot,
				getString(R.string.tea_more_reboot_content));
		myTimerAdapter.notifyDataSetChanged();

	}

	/**
	 * Row order in the list follows the order of these calls.
	 */
	private void addItemMap(String title, int img_id, String content) {
		Map<String, Object> _map = new HashMap<String, Object>();
		_map.put("title", title);
		_map.put("img", img_id);
		_map.put("content", content);
		mData.add(_map);
	}



	private class TimerListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private TimerListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The count comes straight from mData, so notifyDataSetChanged after setData is enough
			// to redraw.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int i) {
			return mData.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Positions double as ids.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; the holder rides in the view
			// tag so lookups run once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_line2, null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, Object> itemDataMap = mData.get(position);
			if (itemDataMap != null) {
				if (itemDataMap.get("title") != null
						&& (String) itemDataMap.get("title") != null)
					holder.title.setText((String) itemDataMap.get("title"));
				if (itemDataMap.get("content") != null
						&& (String) itemDataMap.get("content") != null)
					holder.content.setText((String) itemDataMap.get("content"));
				// An id of 0 means no icon, and then the image and its main_color tint are left
				// untouched.
				if (itemDataMap.get("img") != null
						&& (Integer) itemDataMap.get("img") != 0) {
					holder.img.setImageResource((Integer) itemDataMap
							.get("img"));
					holder.img.setColorFilter(getResources().getColor(
							R.color.main_color));
				}
				// The listener is set again on every bind so a recycled row acts on the map it now
				// shows.
				addClickListener(itemDataMap, holder, position);
			}

			return convertView;
		}

		private void addClickListener(final Map<String, Object> itemDataMap,
				ViewHolder holder, int position) {

			holder.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Items are told apart by their content text
					String tile = (String) itemDataMap.get("content");
					// The device page opens only when dev is online; a null or offline device gets
					// the offline toast.
					if (tile.equals(getString(wuDev.getGroupTitleRid()))) {
						if(dev!=null&&dev.is_online){
							UIHelper.showEPlugDevInfoPage(QianpaPobijiMoreActivity.this, dev);
						}else {
							AlertToast.showAlert(
									QianpaPobijiMoreActivity.this,getString(R.string.sys_dev_offline));
						}

					} else if (tile
							.equals(getString(R.string.tea_more_reboot_content))) {
						if (dev != null) {

							// Nothing happens when dev is null, because the dialog needs the
							// serial from dev.sn.
							CustomSlidDialog.msgDevRebootDialog(
									QianpaPobijiMoreActivity.this, handle,
									MyUtils.formatSnShow(dev.sn)).show();
						}
					} 
				}

			});
		}

	}

	/**
	 * Caches the four child views of one row, filled once by initViewHolder.
	 */
	public class ViewHolder {
		TextView title;
		TextView content;
		ImageView img;
		RelativeLayout bar;

		public void initViewHolder(View view) {

			if (view != null) {
				title = (TextView) view.findViewById(R.id.list_line2_title);
				content = (TextView) view.findViewById(R.id.list_line2_content);
				img = (ImageView) view.findViewById(R.id.img_line2_content);
				bar = (RelativeLayout) view
						.findViewById(R.id.RelativeLayout_line2_content);
				// The click selector is applied here, once per inflated row, not on each bind.
				AppStyleManager.setListItemClickSelectorStyle(
						QianpaPobijiMoreActivity.this, bar);
			}
		}

	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);

		switch (event) {
		// operation succeeded: notify and close the page
		case 1297:
			// checkStatus gets fresh tea-device info for the page's own handle, while obj_handle
			// is passed through as it arrived.
			checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(
					isPhoneUser, handle));
			AlertToast.showAlert(QianpaPobijiMoreActivity.this,"操作成功");
			// Only the success case closes the page; the failure case leaves it open for another
			// try.
			finish();
			break;
		// operation failed: notify only
		case 1298:
			checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(
					isPhoneUser, handle));
			AlertToast.showAlert(QianpaPobijiMoreActivity.this,"操作失败");
			break;

		default:
			break;
		}
	}

}

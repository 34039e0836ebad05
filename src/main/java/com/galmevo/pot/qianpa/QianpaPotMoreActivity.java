/*
 * Shows a two-row menu for one pot device, chosen by the "handle" extra: an info row and a reboot
 * row. onCreate reads the handle, and each onStart looks up the device and rebuilds mData. The
 * inner adapter draws mData through ViewHolder and gives each row a click handler that picks its
 * action by comparing the row's content text. The info row opens the device info page only while
 * the device is online, and the reboot row opens a reboot dialog. CallbackHandler reacts to two
 * device events with a status check and a toast, and closes the screen on one of them.
 */
package com.galmevo.pot.qianpa;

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
public class QianpaPotMoreActivity extends BaseActivity
{
	/**
	 * Rows shown by the adapter, built by addItemMap. Each map holds "title", "img" and "content"
	 * keys, and the list is cleared and refilled on every onStart.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private ListView list;
	private TimerListAdapter myTimerAdapter;
	private Bundle Extras;
	private DevInfo dev = null;
	/**
	 * Device handle from the launching intent. It stays 0 when no extras were passed, and it is
	 * also what the reboot dialog receives.
	 */
	private int handle = 0;

	/**
	 * Reads the outer mData directly, so the list only redraws after notifyDataSetChanged, which
	 * setData calls once mData is rebuilt.
	 */
	private class TimerListAdapter extends BaseAdapter
	{
		private final Context mContext;
		private final LayoutInflater mInflater;

		private TimerListAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(this.mContext);
		}

		public int getCount()
		{
			return mData == null ? 0 : mData.size();
		}

		public Object getItem(int position)
		{
			return mData.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * A new view is inflated and gets a ViewHolder stored as its tag, while a recycled view
		 * gets its holder back from the tag. A missing title or content, or an "img" of 0, leaves
		 * whatever the recycled view showed before.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.liststyle_line2,
						null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, Object> itemDataMap = mData.get(position);
			if (itemDataMap != null) {
				if (itemDataMap.get("title") != null
						&& (String) itemDataMap.get("title") != null) {
					holder.title.setText((String) itemDataMap.get("title"));
				}
				if (itemDataMap.get("content") != null
						&& (String) itemDataMap.get("content") != null) {
					holder.content
							.setText((String) itemDataMap.get("content"));
				}
				if (itemDataMap.get("img") != null
						&& (Integer) itemDataMap.get("img") != 0) {
					holder.img.setImageResource((Integer) itemDataMap
							.get("img"));
					// Tints every row icon with the app's main color.
					holder.img.setColorFilter(getResources().getColor(
							R.color.main_color));
				}

				// The listener is attached again on every bind, so a recycled view always acts on
				// the row it now shows.
				this.addClickListener(itemDataMap, holder, position);
			}

			return convertView;
		}

		private void addClickListener(final Map<String, Object> itemDataMap,
				ViewHolder holder, final int position)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The action is chosen by matching the row's "content": the device group
					// title for the info row, tea_more_reboot_content for the reboot row.
					String tile = (String) itemDataMap.get("content");
					// The info row's content was set from this same getGroupTitleRid string in
					// setData, so the two must stay in step or the click does nothing.
					if (tile.equals(getString(ShareData.getDevTypeCallback().getDevTypeClass(dev).getGroupTitleRid()))) {
						if(dev != null && dev.is_online){
							UIHelper.showEPlugDevInfoPage(QianpaPotMoreActivity.this, dev);
						}else{
							AlertToast.showAlert(QianpaPotMoreActivity.this,getString(R.string.sys_dev_offline));
						}
					} else if (tile
							.equals(getString(R.string.tea_more_reboot_content))) {
						if (dev != null) {
							// Shows the serial after formatting by MyUtils.formatSnShow and passes
							// the activity's handle on to the dialog.
							CustomSlidDialog.msgDevRebootDialog(
									QianpaPotMoreActivity.this, handle,
									MyUtils.formatSnShow(dev.sn)).show();
						}
					}
				}
			});
		}
	}

	/**
	 * Caches the four child views of a liststyle_line2 row so getView need not look them up on
	 * each bind.
	 */
	public class ViewHolder
	{

		TextView title;
		TextView content;
		ImageView img;
		RelativeLayout bar;

		public void initViewHolder(View view)
		{
			if (view != null) {
				title = (TextView) view.findViewById(R.id.list_line2_title);
				content = (TextView) view
						.findViewById(R.id.list_line2_content);
				img = (ImageView) view.findViewById(R.id.img_line2_content);
				bar = (RelativeLayout) view
						.findViewById(R.id.RelativeLayout_line2_content);
				// The bar, not the whole row, takes the click selector style because it is also
				// the view that receives clicks.
				AppStyleManager.setListItemClickSelectorStyle(
						QianpaPotMoreActivity.this, bar);
			}
		}
	}

	/**
	 * Creates myTimerAdapter, which setData needs when it calls notifyDataSetChanged from onStart.
	 */
	@Override
	protected void initSubView()
	{
		list = (ListView) findViewById(R.id.lv_timer_list);
		myTimerAdapter = new TimerListAdapter(this);
		list.setAdapter(myTimerAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.Extras = getIntent().getExtras();
		if (this.Extras != null) {
			this.handle = this.Extras.getInt("handle", 0);
		}
		setContentView(R.layout.plug_timer_list);
		setTitleVisibility(false);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs before setData, which reads dev to pick the device type class for the info row.
		// Refreshing on each start keeps the rows current after returning from another page.
		getDevInfo();
		setData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void getDevInfo()
	{
		this.dev = PotQpDev.getDevInfo(this.isPhoneUser, this.handle);
	}

	protected void setData()
	{
		if (mData != null) {
			mData.clear();
		}
		WuDev wuDev_mine = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		// Icon and content come from the device's type class; the content text also serves as the
		// click key.
		this.addItemMap(getString(R.string.tea_more_info_title),wuDev_mine.getDevIconRid(), getString(wuDev_mine.getGroupTitleRid()));
		this.addItemMap(getString(R.string.tea_more_reboot_title),R.drawable.menu_reboot,getString(R.string.tea_more_reboot_content));

		myTimerAdapter.notifyDataSetChanged();
	}

	private void addItemMap(String title, int img_id, String content)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("img", img_id);
		map.put("content", content);
		mData.add(map);
	}

	/**
	 * 回调函数，event 为回调事件类型，不同的值代表不同的回调事件
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Both events pass the device's tea info to checkStatus. Event 1297 then shows a success
		// toast and finishes the activity, while 1298 shows a failure toast and keeps the screen
		// open. Other events go only to the superclass.
		switch (event) {

		case 1297:
			checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(
					this.isPhoneUser, this.handle));
			AlertToast.showAlert(QianpaPotMoreActivity.this,"操作成功");
			finish();
			break;
		case 1298:
			checkStatus(event, obj_handle, TeapotQpDev.getTeaDevInfo(
					this.isPhoneUser, this.handle));
			AlertToast.showAlert(QianpaPotMoreActivity.this,"操作失败");
			break;
		}
	}
}

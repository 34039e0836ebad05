/*
 * Shows a two-row "more" menu for the teapot device whose handle arrives in the intent extras. The
 * first row shows device info and the second offers a reboot. On each onStart the device record is
 * looked up again by handle, and setData rebuilds mData, the row list that the inner adapter reads
 * directly. setData needs myTimerAdapter, which initSubView creates, to exist already. Tapping a
 * row opens the device info page or a reboot confirmation dialog, and result callbacks 1297 and
 * 1298 show an alert, with 1297 also closing the screen.
 */
package com.galmevo.teapot.qianpa;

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

// 千帕更多界面
@SuppressLint("InflateParams")
public class TeaPotMoreActivity extends BaseActivity {

	private Bundle Extras;
	/**
	 * Device handle from the extras; it stays 0 when no extras were passed, and is used both for
	 * the device lookup and for the reboot dialog.
	 */
	private int handle = 0;
	private ListView list;
	private TimerListAdapter myTimerAdapter;
	/**
	 * One map per row with the keys "title", "img" (a drawable id) and "content"; getView and the
	 * click handler read these same keys.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String,Object>>();
	private DevInfo dev;
	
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
		if (Extras != null)
			handle = Extras.getInt("handle", 0);
		setContentView(R.layout.plug_timer_list);
		setTitleVisibility(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The device is reloaded before the rows are rebuilt, so coming back to this screen picks
		// up a changed online state and name.
		getDevInfo();
		setData();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void getDevInfo(){
		dev = TeapotQpDev.getTeaDevInfo(isPhoneUser, handle);
	}
	
	/**
	 * Rows are rebuilt in a fixed order, with info at position 0 and reboot at 1. The info row's
	 * content is the device type's group title, which is the text the click handler later compares
	 * against.
	 */
	protected void setData() {
		if(mData!=null)
			mData.clear();
		// The device-type class supplies both the icon and the group title for the info row.
		WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		addItemMap(getString(R.string.tea_more_info_title), wudev.getDevIconRid(), getString(wudev.getGroupTitleRid()));
		addItemMap(getString(R.string.tea_more_reboot_title), R.drawable.menu_reboot, getString(R.string.tea_more_reboot_content) );
		// The adapter reads mData live, so this notify is what makes the list show the rebuilt
		// rows.
		myTimerAdapter.notifyDataSetChanged();
	}
	private void addItemMap(String title, int img_id, String content){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("img", img_id);
		map.put("content", content);
		mData.add(map);
	}
	
	private class TimerListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final Context mContext;

		private TimerListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return (mData == null) ? 0 : mData.size();
		}

		public Object getItem(int i) {
			return mData.get(i);
		}

		/**
		 * The row position doubles as the item id.
		 */
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Inflated rows keep their ViewHolder in the view tag, so a recycled convertView skips
		 * findViewById. Each field is written only when its map value is non-null, and for the
		 * image also non-zero; the icon is then tinted with the main color.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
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
				if (itemDataMap.get("title") != null && (String) itemDataMap.get("title")!=null) {
					holder.title.setText((String) itemDataMap.get("title"));
				}
				if (itemDataMap.get("content") != null && (String) itemDataMap.get("content")!=null) {
					holder.content.setText((String) itemDataMap.get("content"));
				}
				if (itemDataMap.get("img") != null && (Integer) itemDataMap.get("img")!=0) {
					holder.img.setImageResource((Integer) itemDataMap.get("img"));
					holder.img.setColorFilter(getResources().getColor(R.color.main_color));
				}
				// The listener is attached again on every bind, so a recycled row's bar always
				// refers to the map of the position now shown.
				addClickListener(itemDataMap, holder, position);
			}
			return convertView;
		}

		private void addClickListener(final Map<String, Object> itemDataMap, ViewHolder holder, int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action is picked by comparing the row's content text: the device group
					// title for the info row, tea_more_reboot_content for the reboot row.
					String tile = (String) itemDataMap.get("content");
					if(tile.equals(getString(ShareData.getDevTypeCallback().getDevTypeClass(dev).getGroupTitleRid()))){
						// The info page opens only for an online device; otherwise the offline
						// alert is shown.
						if(dev != null && dev.is_online)
							UIHelper.showEPlugDevInfoPage(TeaPotMoreActivity.this, dev);
						else
							AlertToast.showAlert(TeaPotMoreActivity.this, getString(R.string.sys_dev_offline));
					}else if(tile.equals(getString(R.string.tea_more_reboot_content))){
						if(dev!=null)
							CustomSlidDialog.msgDevRebootDialog(TeaPotMoreActivity.this, handle, MyUtils.formatSnShow(dev.sn)).show();
					}
				}
			});
		}
	}

	public class ViewHolder {

		TextView title;// 标题
		TextView content;// 简介
		ImageView img;// 后面的小图标
		RelativeLayout bar;// 按钮条

		/**
		 * With a null parent all four fields stay null.
		 */
		public void initViewHolder(View parent) {
			if(parent != null){
				title = (TextView) parent.findViewById(R.id.list_line2_title);
				content = (TextView) parent.findViewById(R.id.list_line2_content);
				img = (ImageView) parent.findViewById(R.id.img_line2_content);
				bar = (RelativeLayout) parent.findViewById(R.id.RelativeLayout_line2_content);
				// The item click selector style is applied to the bar, which is also the view that
				// receives the row click.
				AppStyleManager.setListItemClickSelectorStyle(TeaPotMoreActivity.this, bar);
			}
		}
	}

	@Override
	public void CallbackHandler(int datetype, int devtype, int ret) {
		super.CallbackHandler(datetype, devtype, ret);
		switch (datetype) {
			case 1297:
				checkStatus(datetype, devtype,TeapotQpDev.getTeaDevInfo(isPhoneUser,handle) );
				AlertToast.showAlert( this, "操作成功");
				finish();
				break;
			case 1298:
				checkStatus(datetype, devtype,TeapotQpDev.getTeaDevInfo(isPhoneUser,handle) );
				AlertToast.showAlert( this, "操作失败");
				break;
			default:
				break;
		}
	}
}

/*
 * Lists the thermostat's heating periods for the device whose handle comes in the launching
 * intent, and lets each period be edited on TeLinHeatingTimePieceEdit. The device object is found
 * through CLib or UserManager. Its timer array is copied into timerItems, which the list adapter
 * renders and the edit results update in place. A tapped row starts the editor with its index as
 * the request code, so onActivityResult knows which entry to overwrite and marks the data changed.
 * When the user leaves by either back path with changes pending, the whole array is sent to the
 * device in one settingTimer call.
 */
package com.galmevo.tmc.telin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.clib.TelinTimerItem;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class TeLinHeatingTimePieceList extends BaseActivity {
	
	/**
	 * Device handle from the handle extra, 0 when absent; it keys both the device lookup and the
	 * settingTimer call.
	 */
	private int handle;
	
	private DevInfo dev;
	private CommUdpInfo udpInfo;
	private TeLinHeating tlHeat;
	/**
	 * Local working copy of the device timers; edits land here and reach the device only when the
	 * screen is left.
	 */
	private TelinTimerItem[] timerItems;
	/**文本颜色*/
	private int textColor = 0xFFF35A29;
	/**布局*/
	private ListView listview;
	private View viewNoContent;
	private TimeListAdapter adapter;
	private String tempUnit;
	private String[] listTitles = new String[]{"第一时段","第二时段","第三时段","第四时段"};
	
	/**
	 * Set after the first accepted edit and never cleared; while true, refreshData stops recopying
	 * the device timers, so a device update cannot wipe local edits.
	 */
	private boolean isDataChanged=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		refreshData();
		setContentView(R.layout.activity_telin_heating_time_piece_list);
		initPageView();
	}
	
	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
		// The base back handling runs first; the timers are then sent if any edit was accepted.
		if(isDataChanged) 
			sendCmd();
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(isDataChanged) 
			sendCmd();
	}
	
	private void sendCmd() {
		
		if(isDataChanged) {
			// A non-zero return is an error code that CLib.showRSErro reports to the user; the
			// local edits are kept as they are.
			int ret = tlHeat.settingTimer(handle, timerItems);
			if (0 != ret) {
				CLib.showRSErro(getBaseContext(), ret);
			} 
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listview = (ListView)findViewById(R.id.listview);
	}

	@Override
	protected void onStart() {
		super.onStart();
		tempUnit = MyUtils.getTempUintString(this);
		refreshData();
	}

	private void initPageView(){
		setTitle("采暖器");
		adapter = new TimeListAdapter();
		listview.setAdapter(adapter);
	}
	
	private void refreshData() {
		// Phone users look the device up directly by handle; other users go through the account
		// matching the handle and take its master device.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
			if (null != userInfo) 
				dev = userInfo.getMasterDeviceInfo();
			else
				dev = null;
		}
		
		if (dev!=null){
			udpInfo = dev.com_udp_info;
		} else {
			udpInfo = null;
		}
		
		if (udpInfo != null) {
			tlHeat = (TeLinHeating) dev.com_udp_info.device_info;
		}
		
		// Copying the array instead of referencing tlHeat.time keeps edits out of the device
		// object until settingTimer is called.
		if (tlHeat != null && !isDataChanged) {
			timerItems = TelinTimerItem.copyTimerArray(tlHeat.time);
		}
	}
	
	private void refreshUi() {
		if(adapter!=null) adapter.notifyDataSetChanged();
	}
	
	private void getExtraData() {

		Intent i = this.getIntent();
		handle = i.getIntExtra("handle", 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK) {
			
			Bundle extra = data.getExtras();
			
			int temp = extra.getInt(TeLinHeatingTimePieceEdit.ACTION_TEMP);
			
			int hour = extra.getInt(TeLinHeatingTimePieceEdit.ACTION_HOURS);
			
			int minute = extra.getInt(TeLinHeatingTimePieceEdit.ACTION_MINUTES);
			
			// requestCode is the row index passed to startActivityForResult, so the result lands
			// in the same entry. The ints are narrowed to short to match the timer fields.
			timerItems[requestCode].temp = (short)temp;
			timerItems[requestCode].hour = (short)hour;
			timerItems[requestCode].min = (short)minute;
			
			refreshUi();
			
			isDataChanged = true;
		}
	}
	
	private void toEditPage(int position) {
		Intent intent = new Intent(this, TeLinHeatingTimePieceEdit.class);
		
		Bundle extra = new Bundle();
		
		extra.putInt(TeLinHeatingTimePieceEdit.ACTION_TEMP, timerItems[position].temp);
		extra.putInt(TeLinHeatingTimePieceEdit.ACTION_HOURS, timerItems[position].hour);
		extra.putInt(TeLinHeatingTimePieceEdit.ACTION_MINUTES, timerItems[position].min);
		
		intent.putExtras(extra);
		
		// The row position doubles as the request code; onActivityResult uses it to pick the entry
		// to update.
		startActivityForResult(intent, position);
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch(event) {
		// Event 4 reloads from the device object and redraws the list; once isDataChanged is set,
		// the reload keeps the local timers.
		case 4:
			refreshData();
			refreshUi();
			break;
		}
	}

	private class TimeListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public TimeListAdapter(){
			inflater = TeLinHeatingTimePieceList.this.getLayoutInflater();
		}
		
		/**
		 * Reuses the holder stored in a recycled row's tag and inflates a new row only when there
		 * is none.
		 */
		private TimeListHolder getHolderInstance(View convertView,LayoutInflater inflater,ViewGroup parent){
			TimeListHolder holder =null;
			if (convertView!=null) {
				holder = (TimeListHolder)convertView.getTag();
			}
			if (holder==null) {
				holder = new TimeListHolder(inflater,parent);
			}
			return holder;
		}
		
		@Override
		public int getCount() {
			return timerItems!=null?timerItems.length:0;
		}

		@Override
		public Object getItem(int position) {
			return timerItems!=null?timerItems[position]:null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TimeListHolder holder = getHolderInstance(convertView, inflater, parent);
			
			String time = TimeUtils.formatTime(timerItems[position].hour, timerItems[position].min);
			holder.title.setTextColor(textColor);
			holder.rightDesp.setTextColor(textColor);
			holder.title.setText(listTitles[position]);
			holder.desp.setText(time);
			// The stored temperature goes through MyUtils.getDisplayTemp before the unit suffix
			// read in onStart is appended.
			holder.rightDesp.setText(MyUtils.getDisplayTemp(getBaseContext(), timerItems[position].temp)+tempUnit);
			// The listener is set again on every bind, so a recycled row always opens the editor
			// for its current position.
			addItemListener(holder,position);
			return holder.bar;
		}
		
		private void addItemListener(TimeListHolder holder,final int position){
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toEditPage(position);
				}
			});
		}
	}
	
	private class TimeListHolder {
		public View bar;//整个item
		public TextView title;//标题
		public TextView desp;//描述文字
		public TextView rightDesp;//描述文字
		public TimeListHolder(LayoutInflater inflater,ViewGroup parent) {
			bar = inflater.inflate(R.layout.liststyle_noicon_item, parent,false);
			title = (TextView)bar.findViewById(R.id.title);
			desp = (TextView)bar.findViewById(R.id.desp);
			rightDesp = (TextView)bar.findViewById(R.id.right);
			// Storing the holder in the tag is what lets getHolderInstance reuse this row.
			bar.setTag(this);
		}
	}
}

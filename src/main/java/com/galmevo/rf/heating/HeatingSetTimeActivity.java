/*
 * Lets the user view and set the date and time of an RF heating valve slave. Each onResume runs
 * refreshData, which finds the slave by the intent's handle, closes the screen if it is offline,
 * and copies the valve's reported date and time into hValveDate (or the phone's clock when year,
 * month and day are all zero); refreshUI then rebuilds two Bundle rows for the ListView adapter.
 * Tapping a row opens a wheel dialog that writes the picked values into hValveDate and the row
 * text. The title-bar OK button sends hValveDate through CLib, and device callbacks close the
 * screen or show a failure toast.
 */
package com.galmevo.rf.heating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveDate;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 设备系统时间设置界面
 *
 */
public class HeatingSetTimeActivity extends BaseActivity {
	
	
	//数据模板
	private List<Bundle> datalist;	
	//设备界面
	private int        handle;	
	/**
	 * Built from the slave in refreshData and handed to checkStatus on notification events; it
	 * stays null until a matching slave is found.
	 */
	private DevInfo devInfo = null;
	
	/**
	 * Editable copy of the device date and time, shared by both dialogs and setDevTime; null until
	 * refreshData finds a valve stat.
	 */
	HeatingValveDate hValveDate;
	
	//ui控件
	private ListView listview;
	private ParaItemAdapter paraItemAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs first so handle is set before onResume reads device state with it.
		getExtraData();
		
		// Emptied and refilled on every successful refreshUI.
		if(datalist==null){
			datalist = new ArrayList<Bundle>();
		}

		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.heating_dev_time));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads device state every time the screen comes to the front, so picks not yet sent
		// are replaced by a fresh copy of the device values.
		refreshUI();
	}
	

	@Override
	protected void initSubView() {
		super.initSubView();
		
		listview = (ListView) findViewById(R.id.listview_para);
		
		paraItemAdapter = new ParaItemAdapter();
		listview.setAdapter(paraItemAdapter);
		subFindViewById(R.id.view_top).setVisibility(View.VISIBLE);
	
		// Nothing reaches the device until this button is pressed; the dialogs only change the
		// local hValveDate.
		addTitleButton(getString(R.string.common_ok),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDevTime();
			}
		});
	}
	
	private void setDevTime(){
		// A null hValveDate means no valve state was ever read, so it is reported as offline.
		if(hValveDate == null){
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}else{
			int ret=CLib.ClHeatingValveDateCtrl(handle,  hValveDate);
			// Zero means the call was accepted and the screen closes; any other value keeps the
			// screen open with a failure toast so the user can retry.
			if(ret == 0){
				finish();
			}else{
				AlertToast.showAlert(HeatingSetTimeActivity.this, getString(R.string.common_fail));
			}
		}
	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// Without extras handle stays 0.
			handle = bundle.getInt("handle");
		}
	}
	
	
	/**
	 * Returns true only when hValveDate is non-null; since it is only replaced when a stat is
	 * found, a call that finds none still returns true with the earlier copy.
	 */
	private boolean refreshData() {
		HeatingValveStat heatingValueStat =null;
		boolean result=false;
		Obj obj= UserManager.getObjByHandle(handle, isPhoneUser);
		// Only a Slave with dev_info is handled; any other object leaves hValveDate as it was.
		if (null != obj && obj.dev_info != null && obj instanceof Slave) {
			Slave s = (Slave) obj;
			if(s != null){
				devInfo =DevInfo.buildRFSlaveVirtualDevInfo(handle, s.dev_info);
				// An offline device shows a toast, finishes and returns false, so refreshUI leaves
				// the rows untouched.
				if (null != devInfo && !devInfo.is_online) {
					AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
					finish();
					return result;
				}
			}
			if( s != null && s.rfdev != null && s.rfdev.dev_priv_data != null){
				// The private data is cast to HeatingValue; data of another type would throw
				// ClassCastException here.
				HeatingValue heatingValue = (HeatingValue)s.rfdev.dev_priv_data;
				if(heatingValue != null && heatingValue.stat != null){
					 heatingValueStat = heatingValue.stat;
				}
			}
			
			if(heatingValueStat != null){
				hValveDate = new HeatingValveDate();
				
				hValveDate.year = heatingValueStat.year;
				hValveDate.month = heatingValueStat.month;
				hValveDate.day = heatingValueStat.day;
				hValveDate.hour = heatingValueStat.hour;
				hValveDate.minute = heatingValueStat.minute;
				// An all-zero date means the valve has no clock value, so the phone's local date
				// and time are offered instead.
				if((hValveDate.year == 0) && (hValveDate.month == 0) && (hValveDate.day == 0)){
					Calendar calendar = Calendar.getInstance();
					// Casts fit the field types: hour 0 to 23 and minute 0 to 59 fit easily in a
					// byte.
					hValveDate.year = (short) calendar.get(Calendar.YEAR);
					// Calendar months are zero-based, device months start at 1
					hValveDate.month = (byte) (calendar.get(Calendar.MONTH) + 1);
					hValveDate.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
					hValveDate.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
					hValveDate.minute = (byte) calendar.get(Calendar.MINUTE);
				}
			}
		}

		if( hValveDate != null){
			result=true;
		}
		return result;
	}
	

	private void refreshUI() {
		boolean reflushSuccess=refreshData();
		// On failure the previous rows stay on screen unchanged.
		if(reflushSuccess){
			datalist.clear();  
			// The date row shows the extension area and short divider, the time row the long
			// divider; the row title also decides which dialog a tap opens.
			datalist.add(setItemData(getString(R.string.heating_dev_date), null, null, hValveDate.getDevData(), true, false, true,false));
			datalist.add(setItemData(getString(R.string.heating_time), null, null, hValveDate.getDevTime(), true, false, false,true));
			if(paraItemAdapter != null){
				paraItemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Packs one row into a Bundle whose keys getView reads back; ShowIcOrCheck picks the arrow
	 * icon over the checkbox, and childItemShow becomes the checkbox state.
	 */
	private Bundle setItemData(String title,String desc,String extDesc,String rightSetValue,boolean ShowIcOrCheck,boolean childItemShow,boolean showExt,boolean showViewLong){
		Bundle data=new Bundle();
		data.putString("title", title);
		data.putString("str_desc", desc);
		data.putString("ext_desc", extDesc);
		data.putString("right_set_value", rightSetValue);
		data.putBoolean("show_right_ic", ShowIcOrCheck);
		data.putBoolean("check_state", childItemShow);
		data.putBoolean("show_ext", showExt);
		data.putBoolean("show_view_long", showViewLong);
		return data;
	}

	
	private void showDateDialog(final String title,final TextView ringhtSetValue) {
		final CustomSlidDialog.DatePickerDialog dPickerDialog = new CustomSlidDialog.DatePickerDialog(this, null);
		// Opens on the current hValveDate values.
		dPickerDialog.initDatePickerDialog(hValveDate.year,hValveDate.month,hValveDate.day);
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wheel positions are indices: year index plus 1901, month and day index plus 1,
				// so index 123 gives year 2024 and index 0 gives month 1.
				hValveDate.year=(short) (dPickerDialog.wheelDialogAttach.wheel1.getCurrentItems() + 1901);
				hValveDate.month=(byte) (dPickerDialog.wheelDialogAttach.wheel2.getCurrentItems() + 1);
				hValveDate.day=(byte) (dPickerDialog.wheelDialogAttach.wheel3.getCurrentItems() + 1);
			   ringhtSetValue.setText(hValveDate.getDevData());
			}
		};
		
		showDialog(dPickerDialog.wheelDialogAttach, listener, title);
	}
	private void showTimeDialog(final String title,final TextView ringhtSetValue) {

		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
		wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
		
		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(false);
		wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
		wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
		
	    // Index equals value because the adapters list 00..23 and 00..59 from zero, so hour 7
	    // selects "07".
	    wheelDialogAttach.wheel1.setCurrentItem(hValveDate.hour);
	    wheelDialogAttach.wheel2.setCurrentItem(hValveDate.minute);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected indices are read back directly as hour and minute.
				hValveDate.hour=(byte)wheelDialogAttach.wheel1.getCurrentItems();
				hValveDate.minute=(byte)wheelDialogAttach.wheel2.getCurrentItems();
			   ringhtSetValue.setText(hValveDate.getDevTime());
			}
		};
		
		showDialog(wheelDialogAttach, listener, title);
		
	}
	

	private void showDialog(CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach,View.OnClickListener positiveClickListner,String title){
		UIHelper.showDefualtDialog(this, wheelDialogAttach, positiveClickListner, title);
	}
			
	
   private StringWheelAdapter getHourAdapter(){
	    ArrayList<String> datalist = new ArrayList<String>();
		for(int i=0;i<24 ; i++){
			// Zero-padded two-digit labels, so 5 shows as "05".
			datalist.add(String.format("%02d",i));
		}
		StringWheelAdapter wheelAdapter = new StringWheelAdapter(datalist,0);
		return wheelAdapter;
   }
   
   private StringWheelAdapter getMinAdapter(){
	    ArrayList<String> datalist = new ArrayList<String>();
		for(int i=0;i<60 ; i++){
			datalist.add(String.format("%02d",i));
		}
		StringWheelAdapter wheelAdapter = new StringWheelAdapter(datalist,0);
		return wheelAdapter;
  }
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Event 4 goes to checkStatus with devInfo, 1297 closes the screen, 1298 shows the failure
		// toast; any other event only reaches the base class.
		switch (event) {
			case 4: {// 消息通知
				checkStatus(event, obj_handle,devInfo);
				break;
			}
			case 1297:{
				
			finish();
					
			}
			break;
			
			case 1298:{
				
				AlertToast.showAlert(HeatingSetTimeActivity.this, getString(R.string.common_fail));
						
				}
			break;
		}
	}
	
	
	/**
	 * One list row per Bundle in datalist, in order.
	 */
	private class ParaItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datalist.size();
		}
		@Override
		public Object getItem(int data) {
			return datalist.get(data);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParaItemHodler hodler = null;
			// Recycled rows reuse the holder kept in the view's tag, which is why every field
			// below is set again instead of only on first inflate.
			if (null != convertView) {
				hodler = (ParaItemHodler) convertView.getTag();
			} else {
				hodler = new ParaItemHodler(parent);
				convertView = hodler.itemRoot;
				convertView.setTag(hodler);
			}
			final Bundle itemData = datalist.get(position);
			
			if (itemData.getBoolean("show_ext")) {
				hodler.itemExt.setVisibility(View.VISIBLE);
			} else {
				hodler.itemExt.setVisibility(View.GONE);
			}
			hodler.txvExtDesc.setText(itemData.getString("ext_desc"));
			
			hodler.title.setText(itemData.getString("title"));
			String srt_desc= itemData.getString("str_desc");
			if(srt_desc!=null){
				hodler.extDesc.setVisibility(View.VISIBLE);
				hodler.extDesc.setText(srt_desc);
			}else{
				hodler.extDesc.setVisibility(View.GONE);
			}
			
			hodler.ringhtSetValue.setText(itemData.getString("right_set_value"));
			// The right icon and the checkbox are never visible together.
			if (itemData.getBoolean("show_right_ic")) {
				hodler.rightIc.setVisibility(View.VISIBLE);
				hodler.checkbox.setVisibility(View.GONE);
				

			} else {
				hodler.rightIc.setVisibility(View.GONE);
				hodler.checkbox.setVisibility(View.VISIBLE);
				hodler.checkbox.setChecked(itemData.getBoolean("check_state"));
			}
			
			if (itemData.getBoolean("show_view_long")) {
				hodler.viewBottomLong.setVisibility(View.VISIBLE);
				hodler.viewBottomShort.setVisibility(View.GONE);
			} else {
				hodler.viewBottomLong.setVisibility(View.GONE);
				hodler.viewBottomShort.setVisibility(View.VISIBLE);
			}
			
			// The click listener is replaced on every bind so a recycled view opens the dialog for
			// the row it now shows.
			hodler.setBarOnclickListenre(itemData.getString("title"));
			return convertView;
		}
		
		
	}
		
	/**
	 * Caches the child views of one inflated row so getView does not look them up again.
	 */
	private class ParaItemHodler {
		private View itemRoot;
		private RelativeLayout itemContent;
		private TextView title;
		private TextView ringhtSetValue;
		private ImageView rightIc;
		private CheckBox checkbox;

		private RelativeLayout itemExt;
		private TextView txvExtDesc;
		private TextView extDesc;
		private View viewBottomShort;
		private View viewBottomLong;

		public ParaItemHodler(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			itemRoot = inflater.inflate(R.layout.liststyle_heating_setting,
					parent, false);
			itemContent = (RelativeLayout) subFindViewById(R.id.item_content,
					itemRoot);
			title = (TextView) subFindViewById(R.id.item_title, itemRoot);
			ringhtSetValue = (TextView) subFindViewById(R.id.item_set_value, itemRoot);
			rightIc = (ImageView) subFindViewById(R.id.item_right_ic, itemRoot);
			checkbox = (CheckBox) subFindViewById(R.id.item_checkbox, itemRoot);

			itemExt = (RelativeLayout) subFindViewById(R.id.item_ext_content, itemRoot);
			txvExtDesc = (TextView) subFindViewById(R.id.txv_ext_desc, itemRoot);
			extDesc = (TextView) subFindViewById(R.id.item_desc, itemRoot);
			viewBottomShort =subFindViewById(R.id.view_bottom_short, itemRoot);
			viewBottomLong=subFindViewById(R.id.view_bottom_long, itemRoot);
		}
		
		private void setBarOnclickListenre(final String title){
			itemContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Titles are compared with the same resource strings used to build the rows; a
					// row with any other title ignores taps.
					if(title.equals(getString(R.string.heating_dev_date))){
						showDateDialog(title,ringhtSetValue);
					}else if(title.equals(getString(R.string.heating_time))){
						showTimeDialog(title,ringhtSetValue);
					}
				}
			});
		}
	}
}

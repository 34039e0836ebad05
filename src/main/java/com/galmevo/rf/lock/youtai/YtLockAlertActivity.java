/*
 * Shows a one-row settings list for a door lock's power alert, whose checkbox state is read from
 * and written to local storage keyed by the device serial number. onCreate takes the device handle
 * from the intent extras. Each onResume looks the device up again and rebuilds the row data. The
 * adapter binds each Bundle row to an inflated item view, and a checkbox click on row 0 saves the
 * new checked state. Library callbacks for events 1–4 and 11 re-read the device and pass it to
 * checkStatus.
 */
package com.galmevo.rf.lock.youtai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁 报警参数设置页面
 */

public class YtLockAlertActivity extends BaseActivity{
	/**
	 * Device handle from the "handle" extra; it stays 0 when the intent has no extras, and every
	 * device lookup uses it.
	 */
	private int handle;
	private Obj obj;
	private DevInfo devInfo = null;
	/**
	 * Set only when the object is a Slave whose rfdev private data holds a non-null stat; a failed
	 * lookup never resets it, so an earlier value survives.
	 */
	private RFDoorLockState doorState = null;
	private ListView listview;
	private List<Bundle> datalist;
	private YtLockHistoryLocalUtil lockHistory;	//保存到本地的历史数据
	
	/**
	 * Position of the alert row in datalist; the click listener persists a change only for this
	 * position.
	 */
	private final static int ITEM_BETTER_VOLTAGES_CHECK 		= 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before anything else because initListItemData, run from onResume, reads the
		// stored alert flag through it.
		lockHistory = new YtLockHistoryLocalUtil(this);
		getExtraData();
		// Must exist before the adapter's getCount or getView runs, since both read it directly.
		datalist = new ArrayList<Bundle>();
		
		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(false);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initListItemData();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		listview = (ListView)findViewById(R.id.listview_para);
		listview.setAdapter(new ParaItemAdapter());
		
	}
	
	private void getExtraData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle !=null){
			handle = bundle.getInt("handle");
		}
	}
	/**
	 * Re-reads the device from UserManager on each call; returns true whenever doorState is
	 * non-null, which may be a value kept from an earlier successful call.
	 */
	private boolean refreshData(){
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
					RFDoorLockInfo doorInfo = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
					if (doorInfo != null && doorInfo.stat != null) {
						doorState = doorInfo.stat;
					}
				}
			}
		}
		return doorState != null? true:false;
	}
	
	private void initListItemData(){
		refreshData();
		
		datalist.clear();
		// Defaults to checked when the device cannot be found, so the row still renders with a
		// sensible state.
		boolean alert = true;
		if(obj !=null){
			alert = lockHistory.getDoorAlert(obj.sn);
		}
		// One row: empty description, checkbox shown, extra section hidden.
		datalist.add(setItemData(getString(R.string.ytlock_power_alert),"" , true, alert , false, ""));
	}
	
	/**
	 * Packs a row into a Bundle; the keys must match those getView reads back, or the row shows
	 * empty text and false flags.
	 */
	private Bundle setItemData(String title ,String desc, boolean showIc, boolean checkState, boolean showExt, String extDesc){
		Bundle data = new Bundle();
		data.putString("title", title);
		data.putString("desc", desc);
		data.putBoolean("show_right_ic",showIc);
		data.putBoolean("check_state",checkState);
		data.putBoolean("show_ext",showExt);
		data.putString("ext_desc",extDesc);
		return data;
	}
	
	
	private class ParaItemAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses the holder stored in a recycled view's tag, inflating a new one only when
			// there is nothing to recycle.
			ParaItemHodler hodler;
			if (convertView != null) {
				hodler = (ParaItemHodler) convertView.getTag();
			} else {
				hodler = new ParaItemHodler(parent);
				convertView = hodler.itemRoot;
				convertView.setTag(hodler);
			}
			Bundle itemData = datalist.get(position);
			hodler.title.setText(itemData.getString("title"));
			hodler.desc.setText(itemData.getString("desc"));
			if (itemData.getBoolean("show_right_ic")) {
				hodler.checkbox.setVisibility(View.VISIBLE);
			} else {
				hodler.checkbox.setVisibility(View.GONE);
			}
			if (itemData.getBoolean("show_ext")) {
				hodler.itemExt.setVisibility(View.VISIBLE);
				hodler.extDesc.setText(itemData.getString("ext_desc"));
			} else {
				hodler.itemExt.setVisibility(View.GONE);
			}
			hodler.checkbox.setChecked(itemData.getBoolean("check_state"));
			// The listener is rebound on every bind so a recycled checkbox captures its current
			// position, not the one it was first created for.
			hodler.setBarOnclickListenre(position);
			return convertView;
		}
		
	}

	
	private class ParaItemHodler{
		private TextView title;
		private TextView desc;
		private CheckBox checkbox;
		private RelativeLayout itemExt;
		private TextView extDesc;
		private View itemRoot;
		
		//将xml变成view
		public ParaItemHodler(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Inflated with attachToRoot false so the ListView, not the inflater, adds it to the
			// parent.
			itemRoot = inflater.inflate(R.layout.liststyle_para_item_style,parent,false);

			title = (TextView) itemRoot.findViewById(R.id.item_title);
			desc = (TextView) itemRoot.findViewById(R.id.item_desc);
			checkbox = (CheckBox) itemRoot.findViewById(R.id.item_checkbox);
			itemExt = (RelativeLayout) itemRoot.findViewById(R.id.item_ext_content);
			extDesc = (TextView) itemRoot.findViewById(R.id.ext_decs);
		}
		
		private void setBarOnclickListenre(final int position){
			checkbox.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A CheckBox has already toggled when its click listener runs, so isChecked()
					// is the new value that gets stored.
					if (position == ITEM_BETTER_VOLTAGES_CHECK && obj != null) {
						lockHistory.saveAlertToJSON(obj.sn, checkbox.isChecked());
					}
				}
			});
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Only these events re-read the device and run the status check; all other events are left
		// to the base class.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshData();
			checkStatus(event, obj_handle, devInfo);
			break;
		}
	}
	
	
}

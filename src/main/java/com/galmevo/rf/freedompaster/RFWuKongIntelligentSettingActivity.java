/*
 * Shows a settings list for the RF device named by the intent's handle: an LED-mode group row that
 * expands to two selectable child rows, plus two rows that open adjustment screens. Each row's
 * state lives in one Bundle in mListData, keyed by an ITEM_ constant. refreshLedSwitch copies the
 * device's led_mode into those Bundles, and ListAdapter draws only the rows whose visible flag is
 * set. onResume and callback event 4 re-read device state through refresh, while row clicks edit
 * the Bundles, send LED commands and redraw through refreshUi.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFWuKongIntelligentSettingActivity extends BaseActivity {
	
	/**
	 * Keys into mListData. SparseArray orders by key and mapRealPosition walks indices as keys, so
	 * these values also set display order and must run contiguously from 0.
	 */
	private final int ITEM_LED_CONTROL = 0;
	private final int ITEM_LED_SMART = 1;
	private final int ITEM_LED_CLOSE = 2;
	private final int ITEM_ORIENTATION = 3;
	private final int ITEM_ONOFF_CHECK = 4;
	
	/**
	 * Bundle keys for each row. KEY_CHILD_SELECTED does two jobs: on child rows it shows the check
	 * mark, and on group rows it picks the expanded-arrow icon.
	 */
	private final String KEY_WHICH = "comm.list.item.key";
	private final String KEY_ICON_RES = "comm.list.item.ic";
	private final String KEY_TITLE = "comm.list.item.title";
	private final String KEY_SUB_TITLE = "comm.list.item.sub_title";
	private final String KEY_STATUS_VALUE = "comm.list.item.refresh";
	private final String KEY_GROUP_ITEM = "com.list.item.group";
	private final String KEY_CHILD_SELECTED = "com.list.item.selected";
	private final String KEY_ITEM_VISIBLE = "comm.list.item.visible";
	
	private ListView mListView;
	private ListAdapter mListAdapter;
	private SparseArray<Bundle> mListData;
	private Slave mSlave;
	private RfWukongStat rfWukongStat;
	/**
	 * Device handle from the "handle" extra, 0 when absent. It is used for the lookup, for LED
	 * commands and when opening the adjustment screens.
	 */
	private int mHandle;
	private boolean mShowTitle;

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		
		getExtraData();
		
		if(!initOrRefreshSlave()){
			finish();
			
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}
		
		// Must exist before initListData and before any refresh, since every row lookup reads it.
		mListData = new SparseArray<Bundle>();
		
		setContentView(R.layout.layout_comm_list);
		setTitleVisibility(mShowTitle);
		initListData();
	}
	
	protected void initSubView(){
		super.initSubView();
		mListView = (ListView)findViewById(R.id.list_view);
		setTitle(getString(R.string.v3_tab_intell));
	}
	
	private void initListData(){
		initListItemGroupData(ITEM_LED_CONTROL, R.drawable.img_aplug_intell_ledswitch, getString(R.string.v3_led_mode_ctl), true, "");
		initListItemChildData(ITEM_LED_SMART, getString(R.string.v3_led_mode_smart), getString(R.string.v3_led_mode_smart_desc), true, true);
		initListItemChildData(ITEM_LED_CLOSE, getString(R.string.v3_led_mode_off), getString(R.string.v3_led_mode_off_desc), true, true);
		initListItemGroupData(ITEM_ORIENTATION, R.drawable.rf_wukong_intell_orient_ic, getString(R.string.rf_wukong_adjust_orientation), false, "");
		initListItemGroupData(ITEM_ONOFF_CHECK, R.drawable.rf_wukong_intell_onoff_ic, getString(R.string.rf_wukong_onoff_check), false, "");
	}
	
	/**
	 * The expandable flag goes into the selected slot, so it is stored under KEY_CHILD_SELECTED.
	 * Group rows are always visible.
	 */
	private void initListItemGroupData(int which, int icRes, String title, boolean expadable, String statusValue){
		initListItemData(which, icRes, title, null, statusValue, expadable, true, true);
	}
	
	/**
	 * Child rows carry no icon (0) and no status value.
	 */
	private void initListItemChildData(int which, String title, String subTitle, boolean selected, boolean visisble){
		initListItemData(which, 0, title, subTitle, null, selected, false, visisble);
	}
	
	private void initListItemData(int which, int icRes, String title, String subTitle, String statusValue, boolean selected, boolean isGroup, boolean visible){
		// For a new key this is a fresh Bundle, and setListItemData stores it. Calling this again
		// for the same key rewrites that row.
		Bundle data = getListItemData(which);
		
		data.putInt(KEY_ICON_RES, icRes);
		data.putInt(KEY_WHICH, which);
		data.putString(KEY_TITLE, title);
		data.putString(KEY_SUB_TITLE, subTitle);
		data.putString(KEY_STATUS_VALUE, statusValue);
		data.putBoolean(KEY_ITEM_VISIBLE, visible);
		data.putBoolean(KEY_GROUP_ITEM, isGroup);
		data.putBoolean(KEY_CHILD_SELECTED, selected);
		
		setListItemData(which, data);
	}
	
	private void getExtraData(){
		Bundle extra = this.getIntent().getExtras();
		
		if(extra != null){
			mHandle = extra.getInt("handle", 0);
			mShowTitle = extra.getBoolean("ShowTitle");
		}
	}
	
	private boolean initOrRefreshSlave(){
		
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		
		if(mSlave != null){
			rfWukongStat = RfWukongStat.getRFWukongStat(mSlave);
		}
		
		// A blank RfWukongStat stands in when the handle resolves to nothing, so later reads of
		// led_mode and ir_id still work. With it, this method returns true.
		if(rfWukongStat == null){
			rfWukongStat = new RfWukongStat();
		}
		
		return rfWukongStat != null;
	}
	
	private void refreshUi(boolean forceRefresh){
		
		if(rfWukongStat == null
				|| isFinishing()){
			return;
		}
		
		// The first call builds the adapter and forces a redraw, because no rows have been shown
		// yet.
		if(mListAdapter == null){
			forceRefresh = true;
			mListAdapter = new ListAdapter();
			mListView.setAdapter(mListAdapter);
		}
		
		if(refreshLedSwitch() 
				|| forceRefresh){
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	private void refresh(){
		if(initOrRefreshSlave()){
			refreshUi(false);
		}
	}
	
	private boolean refreshLedSwitch(){
		boolean isModeChanged = false;
		
		// Only led_mode 1 counts as smart. Any other value, including the 2 set by the off row,
		// displays as off.
		boolean isSmartMode = (rfWukongStat.led_mode == 1);
		
		Bundle ledBar = getListItemData(ITEM_LED_CONTROL);
		Bundle ledSmart = getListItemData(ITEM_LED_SMART);
		Bundle ledClose = getListItemData(ITEM_LED_CLOSE);
		
		String ledModeDesc = (isSmartMode ? getString(R.string.v3_led_mode_smart) 
											: getString(R.string.v3_led_mode_off));
		
		// Same key as KEY_STATUS_VALUE. It starts as "", so the first call always reports a
		// change.
		isModeChanged = !ledModeDesc.equals(ledBar.getString("comm.list.item.refresh"));
		
		if(isModeChanged){
			ledBar.putString(KEY_STATUS_VALUE, ledModeDesc);
		}
		
		// The group's arrow follows whether the child rows are currently shown.
		ledBar.putBoolean(KEY_CHILD_SELECTED, ledSmart.getBoolean(KEY_ITEM_VISIBLE));
		
		ledSmart.putBoolean(KEY_CHILD_SELECTED, isSmartMode);
		ledClose.putBoolean(KEY_CHILD_SELECTED, !isSmartMode);
		
		return isModeChanged;
	}
	
	private Bundle getListItemData(int spareKey){
		// A missing key yields a new, unstored Bundle, so writes to it are not kept.
		return mListData.get(spareKey, new Bundle());
	}
	
	private void setListItemData(int spareKey, Bundle value){
		mListData.put(spareKey, value);
	}
	
	protected void onResume(){
		super.onResume();
		
		refresh();
	}

	protected void CallbackHandler(int what, int respond_attr, int arg1) {
		super.CallbackHandler(what, respond_attr, arg1);
		
		switch (what) {
		// Event 4 re-reads the device and redraws only if the LED status text changed.
		case 4:
			refresh();
			break;
		}
	}
	
	private View buildItemNoSubDescStyle1(ViewGroup parent, String title, String desc, int imgResId, boolean expandable){
		
		ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_comm_list_item_style2, parent, false);
		
		ImageView imgvIc = (ImageView) rootView.findViewById(R.id.imgv_item_ic);
		TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_item_title);
		TextView tvDesc = (TextView) rootView.findViewById(R.id.tv_item_desc);

		ImageView imgvInfo = (ImageView) rootView.findViewById(R.id.imgv_item_info_ic);
		
		// A true expandable flag picks arrow_down; otherwise the other drawable is shown.
		imgvInfo.setImageResource(expandable ? R.drawable.arrow_down : R.drawable.air_plug_led_expland);
		imgvIc.setImageResource(imgResId);
		tvTitle.setText(title);
		tvDesc.setText(desc);
		
		return rootView;
	}
	
	private View buildItemChildStyle1(ViewGroup parent, String title, String desc, boolean isSelected){
		
		ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_comm_list_sub_item_style1, parent, false);
		
		ImageView imgvIc = (ImageView) rootView.findViewById(R.id.tv_item_check);
		TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_item_title);
		TextView tvDesc = (TextView) rootView.findViewById(R.id.tv_item_desc);

		imgvIc.setImageResource(R.drawable.air_plug_led_stat);
		// Unselected child rows hide the check mark with GONE.
		imgvIc.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		tvTitle.setText(title);
		tvDesc.setText(desc);
		
		return rootView;
	}
	
	// Maps a position among visible items to its key in mListData, skipping hidden items
	private int mapRealPosition(int position){
		
		// Index i is read as a key, which holds while the keys run 0..4. Example with both LED
		// children hidden and visible position 1: i=1 is hidden, so position becomes 2; i=2 is
		// hidden, so it becomes 3; i=3 is visible and 3>=3, so 3 (the orientation row) is
		// returned.
		for(int i = 0; i < mListData.size(); i++){
			boolean visible = mListData.get(i).getBoolean(KEY_ITEM_VISIBLE, true);
			
			if(visible){
				if(i >= position){
					return position;
				}
			}else{
				position++;
			}
		}
		
		return position;
	}
	
	private int getListDataVisibleCount(){
		int result = 0;
		
		for(int i = 0; i < mListData.size(); i++){
			// A row with no visible flag counts as visible.
			if(mListData.get(i).getBoolean(KEY_ITEM_VISIBLE, true)){
				result++;
			}
		}
		
		return result;
	}
		
	private class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return getListDataVisibleCount();
		}

		@Override
		public Object getItem(int position) {
			return getListItemData(mapRealPosition(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Bundle data = (Bundle)getItem(position);
			
			int itemIc = data.getInt(KEY_ICON_RES, 0);
			String title = data.getString(KEY_TITLE);
			String subTitle = data.getString(KEY_SUB_TITLE);
			String desc = data.getString(KEY_STATUS_VALUE);
			boolean isGroup = data.getBoolean(KEY_GROUP_ITEM, false);
			boolean isSelected = data.getBoolean(KEY_CHILD_SELECTED, false);
			
			if(isGroup){
				// Group rows read the same flag as the arrow state that refreshLedSwitch set.
				boolean expandable = data.getBoolean(KEY_CHILD_SELECTED, false);
				view = buildItemNoSubDescStyle1(parent, title, desc, itemIc, expandable);
			}
			else{
				view = buildItemChildStyle1(parent, title, subTitle, isSelected);
			}
			
			// The listener keeps the visible position and maps it to a key only on click, using
			// the visibility flags at that moment.
			setOnItemBarClickListener(position, view);
			
			return view;
		}
		
		private void setOnItemBarClickListener(final int position, View view){
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(!checkRFWukongOnlineStatus()){
						return;
					}
					
					int realPosition = mapRealPosition(position);
					int key = getListItemData(realPosition).getInt(KEY_WHICH);
					
					switch (key) {
					case ITEM_LED_CONTROL:
						
						// Both children share one visibility flag, so reading the smart row
						// (default true) and inverting it toggles the whole group.
						setLedItemsVisible(!getListItemData(ITEM_LED_SMART).getBoolean(KEY_ITEM_VISIBLE, true));
						refreshUi(true);
						break;
					case ITEM_LED_SMART:
						// rfWukongStat changes before the command is sent, so refreshUi(true)
						// shows the chosen mode even if sendLedStatus reports an error.
						rfWukongStat.led_mode = 1;
						sendLedStatus();
						
						setLedItemsVisible(false);
						refreshUi(true);
						break;
					case ITEM_LED_CLOSE:
						rfWukongStat.led_mode = 2;
						sendLedStatus();
						
						setLedItemsVisible(false);
						refreshUi(true);
						break;
					case ITEM_ORIENTATION:
						
						// The adjustment screen opens only when checkRFWukongStatus finds a
						// nonzero ir_id.
						if(checkRFWukongStatus()){
							UIHelper.showRFWukongOrientAdjustActivity(RFWuKongIntelligentSettingActivity.this, mHandle);
						}
						
						break;
					case ITEM_ONOFF_CHECK:
						
						if(checkRFWukongStatus()){
							UIHelper.showRFWukongStartAdjustActivity(RFWuKongIntelligentSettingActivity.this, mHandle);
						}
						
						break;
					}
				}
				
				private void setLedItemsVisible(boolean visible){
					getListItemData(ITEM_LED_SMART).putBoolean(KEY_ITEM_VISIBLE, visible);
					getListItemData(ITEM_LED_CLOSE).putBoolean(KEY_ITEM_VISIBLE, visible);
				}
			});
		}
	}
	
	private void sendLedStatus(){
		// Sends the led_mode already stored in rfWukongStat. A nonzero result code is shown
		// through CLib.showRSErro.
		int ret = rfWukongStat.ctrlSetLedMode(mHandle);
		
		if(ret != 0){
			CLib.showRSErro(this, ret);
		}
	}
	
	private boolean checkRFWukongStatus(){
		boolean result = true;
		
		// ir_id is checked only when the device is online; offline, this returns true. onClick has
		// already run the online check before calling this.
		if(checkRFWukongOnlineStatus()){
			
			if(rfWukongStat.ir_id == 0){
				result = false;
				
				AlertToast.showAlert(this, getString(R.string.rf_wukong_no_match_remind));
			}
		}
		
		return result;
	}
	
	private boolean checkRFWukongOnlineStatus(){
		boolean result = true;
		
		// Any missing object or an offline device shows the offline toast and returns false.
		if(mSlave == null
				|| mSlave.isOffline()
				|| rfWukongStat == null){
			
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			result = false;
		}
		
		return result;
	}
}

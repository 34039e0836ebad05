/*
 * Lists and edits the per-mode scene settings (target temperature and fan gear) of the device
 * selected by the "handle" intent extra. initSceneParams reads the device's TmcYLInfo on every
 * start and on certain device callbacks, copies the six scenes of the current work mode into
 * mode_scene, and fills mData with display rows for scene slots 2 to 5. DevinfoAdapter renders
 * those rows. Tapping a row opens a two-wheel dialog, and confirming replaces that slot in
 * mode_scene and sends all six scenes of the mode back through YLCtrlSceneParams.
 */
package com.galmevo.tmc.yilin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcSetScene;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmcYLSetSceneParams extends BaseActivity
{
	
	
	
	/**
	 * Device handle taken from the intent; used both for the device lookup and for the control
	 * call.
	 */
	private int handle = 0;

	/**
	 * One row per listed scene, with keys "title", "temp" (Integer), "gear" (display string) and
	 * "scene_id" (absolute index into tmc_yl_info.scene).
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	
	private DevinfoAdapter info_adapter;
	private ListView list_info;
	private int scrollPos;
	private int scrollTop;

	private Bundle Extras;
	
	private View venv_bg;
	
	private DevInfo dev = null;
	private TmcYLInfo tmc_yl_info = null;
	private int work_mode = 0;
	
	/**
	 * The six scenes of the current work mode, including the two slots that are never listed, so a
	 * save sends the unedited slots back as they were read.
	 */
	private TmcSetScene[] mode_scene = new TmcSetScene[6];
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.tmc_yl_scene_set));
		Extras = this.getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
		}
		initViews();
	}

	
	/**
	 * Reloading here rather than only in onCreate makes the list reflect device state each time
	 * the page comes back into view.
	 */
	protected void onStart()
	{
		super.onStart();
		initSceneParams();
	}
	protected void initSubView()
	{
		super.initSubView();
		venv_bg = findViewById(R.id.RelativeLayout_page_list);

		list_info = (ListView) findViewById(R.id.list);
	}

	private void initViews()
	{
		// Relies on initSubView having already assigned venv_bg and list_info.
		venv_bg.setVisibility(View.GONE);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(TmcYLSetSceneParams.this);
		list_info.setAdapter(info_adapter);
		list_info.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// scrollPos is only captured once scrolling stops, while scrollTop is refreshed on
				// every state change; initSceneParams uses both to restore the list position after
				// a reload.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					scrollPos = list_info.getFirstVisiblePosition();
				}
				if (mData != null)
				{
					View v = list_info.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
	}
	private void refreshData()
	{
		// isPhoneUser picks between a direct device lookup and the master device of the user found
		// by handle; if no user matches, dev keeps its previous value.
		if (isPhoneUser)
		{
			dev = CLib.DevLookup(handle);
		}
		else
		{
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null)
			{
				dev = user.getMasterDeviceInfo();
			}
		}
	}
	private void initSceneParams()
	{
		refreshData();
		if(dev != null && dev.com_udp_info != null){
			// If dev or its com_udp_info is null, tmc_yl_info keeps whatever it held before (null
			// on the first load) and defaults are shown.
			tmc_yl_info = (TmcYLInfo) dev.com_udp_info.device_info;
		}
		if (mData != null)
			mData.clear();
		int start_i = 0;
		if(tmc_yl_info != null) {
			// Scenes are stored six per work mode, so for work_mode 2 the loop covers scene[12] to
			// scene[17], and i % 6 gives the slot 0 to 5 within the mode.
			start_i = tmc_yl_info.work_mode * 6;
			work_mode = tmc_yl_info.work_mode;
		}
		for (int i = start_i; i < start_i + 6; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getSceneDesp(i % 6));
			if(tmc_yl_info != null && tmc_yl_info.scene[i] != null){
				System.out.println("-----scene["+i+"]    temp： "+tmc_yl_info.scene[i].set_tmp+", gear: "+tmc_yl_info.scene[i].gear);
				// A stored temperature of 0 is treated as unset and shown as 23.
				if(tmc_yl_info.scene[i].set_tmp != 0){
					map.put("temp", tmc_yl_info.scene[i].set_tmp);
				}
				else{
					map.put("temp", 23);
				}
				map.put("gear", getGearLevel(tmc_yl_info.scene[i].gear));
			}
			else{
				map.put("temp", 23);
				map.put("gear", getGearLevel(0));
			}

			map.put("scene_id", i);
			// Slots 0 and 1 are skipped, so the list has at most four rows, while scene_id keeps
			// the absolute index.
			if(i % 6 != 0 && i % 6 != 1)
			    mData.add(map);
			// Filled for all six slots, listed or not; null when no device info is available.
			mode_scene[i- start_i] = (tmc_yl_info != null) ? tmc_yl_info.scene[i] : null;
		}

		info_adapter.notifyDataSetChanged();

		// Restores the scroll position saved by the scroll listener, since notifyDataSetChanged
		// alone may leave the list at a different offset.
		list_info.setSelectionFromTop(scrollPos, scrollTop);
	}
	/**
	 * Slot 0 and any value outside 1 to 5 fall back to the hand label.
	 */
	private String getSceneDesp(int scene_id){
		String scene_desp = getString(R.string.tmc_yl_scene_hand);
		switch(scene_id)
		{
			case 1:
				scene_desp = getString(R.string.tmc_yl_scene_prog);
				break;
			case 2:
				scene_desp = getString(R.string.tmc_yl_scene_comfort);
				break;
			case 3:
				scene_desp = getString(R.string.tmc_yl_scene_save);
				break;
			case 4:
				scene_desp = getString(R.string.tmc_yl_scene_leave);
				break;
			case 5:
				scene_desp = getString(R.string.tmc_yl_scene_smart);
				break;
			case 0:
			default:
				break;
		}
		return scene_desp;
	}
	/**
	 * Gear codes 1 to 3 map to low, mid and high; 0 and any other value show as auto.
	 */
	private String getGearLevel(int gear){
		String desp = getString(R.string.tmc_yl_gear_auto);
		switch(gear)
		{
			case 1:
				desp = getString(R.string.tmc_yl_gear_low);
				break;
			case 2:
				desp = getString(R.string.tmc_yl_gear_mid);
				break;
			case 3:
				desp = getString(R.string.tmc_yl_gear_hi);
				break;
			case 0:
			default:
				break;
		}
		return desp;
	}
	/**
	 * temp receives the formatted temperature and temp_desp the gear text.
	 */
	public class ViewHolder {
		View bar;
		TextView title;
		TextView temp;
		TextView temp_desp;
		public void initSubView(View v)
		{
			bar = v.findViewById(R.id.rel_scene_item);
			title = (TextView)v.findViewById(R.id.list_scene_params_title);
			temp = (TextView)v.findViewById(R.id.list_scene_params_temp_desp);
			temp_desp = (TextView)v.findViewById(R.id.list_scene_params_temp);
		}
	}
	
	
 	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Activity.d("------handle："+this.handle+"--event-obj_handle："+obj_handle
				+ "-->controller event: " + event);
		// Events 4 and 1297 trigger a full reload; all other events only reach the base handler.
		switch (event)
		{
			case 4:
			case 1297:
				initSceneParams();
				break;
		}
	}
	
	/**
	 * Reads the activity's mData directly, so it shows whatever initSceneParams last built.
	 */
	private class DevinfoAdapter extends BaseAdapter
	{
		private final Context mContext;
		private final LayoutInflater mInflater;
		
		private DevinfoAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount()
		{
			return (mData != null) ? mData.size() : 0;
		}
		
		@Override
		public Object getItem(int position)
		{
			return (mData != null) ? mData.get(position) : Integer.valueOf(0);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			ViewHolder holder = null;
			
			if (view == null)
			{
				view = mInflater.inflate(R.layout.liststyle_yl_scene_params, null);
				holder = new ViewHolder();
				holder.initSubView(view);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			// Applied on every bind, so recycled rows keep the click selector style.
			AppStyleManager.setClickWhiteSelectorStyle(TmcYLSetSceneParams.this, holder.bar);

			final Map<String, Object> itemm_info = mData.get(position);
			if (itemm_info != null)
			{
				if (itemm_info.get("title") != null)
				{
					String str_title = (String) itemm_info.get("title");
					holder.title.setText(str_title);
				}

				if(itemm_info.get("temp") != null){
					// The stored value is passed through getDisplayTemp before display, and the
					// unit string is appended.
					holder.temp.setText(String.valueOf(MyUtils.getDisplayTemp(TmcYLSetSceneParams.this, (Integer)itemm_info.get("temp")))
							+ MyUtils.getTempUintString(TmcYLSetSceneParams.this));
				}
				
				if(itemm_info.get("gear") != null){
					holder.temp_desp.setText((String) itemm_info.get("gear"));
				}
				// Rebound on every getView because rows are recycled; each listener captures the
				// map of the row it was bound for.
				addClickListener(holder, position, itemm_info);

			}
			return view;
		}
		private void addClickListener(ViewHolder holder, int position, final Map<String, Object> itemm_info){
			holder.bar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					showSetSceneTempDialog(itemm_info);
				}
			});
		}
		protected void showSetSceneTempDialog(final Map<String, Object> itemm_info) {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);

			View view = inflater.inflate(R.layout.plug_time_layout, null);
			((WheelView) view.findViewById(R.id.desp)).setVisibility(View.GONE);
			final WheelView wheel_time = (WheelView) view.findViewById(R.id.mins);
			// The temperature wheel spans 10 to 30, so 21 positions.
			wheel_time.setAdapter(new NumericWheelAdapter(TmcYLSetSceneParams.this, 10, 30, 31));
			wheel_time.setLabel("");
			wheel_time.SetTimerWheel(-1);
			wheel_time.setCyclic(false);
			
			final WheelView wheel_gear = (WheelView) view.findViewById(R.id.hour);
	        // The gear wheel spans 0 to 3, and its index is sent as the gear code, matching the
	        // values getGearLevel labels.
	        wheel_gear.setAdapter(new NumericWheelAdapter(TmcYLSetSceneParams.this, 0, 3, 33));
	        wheel_gear.setLabel("");
	        wheel_gear.SetTimerWheel(-1);
	        wheel_gear.setCyclic(false);
	        
        	addChangingListener(wheel_time, getString(R.string.appli_timer_unit));
        	
			new CustomDialog(TmcYLSetSceneParams.this)
					.setTitle(getString(R.string.tmc_yl_scene_set))
					.setView(view)
					.setPositiveButton(getString(R.string.common_ok),
						new CustomDialogInterface.OnClickListener() {
							@Override
							public void onClick(CustomDialogInterface dialog,
									int which, CharSequence item) {
								// wheel index 0 corresponds to 10 degrees
								int temper_set = wheel_time.getCurrentItems() + 10;
								// Example: wheel index 12 with gear index 2 sends 22 degrees at
								// mid gear for the tapped row's scene.
								setSceneParams(itemm_info, temper_set, wheel_gear.getCurrentItems());
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.common_cancle), null)
					.show();

		}
		private void addChangingListener(final WheelView wheel, final String label) {
		}
		/**
		 * Does nothing while tmc_yl_info is null, so no control call is made before device info
		 * has loaded.
		 */
		protected void setSceneParams(final Map<String, Object> itemm_info, int temper_set, int gear) {
			if(tmc_yl_info != null){
				// A fresh TmcSetScene with only set_tmp and gear set replaces the slot, rather
				// than modifying the object read from the device.
				TmcSetScene scene = new TmcSetScene();
				int scene_index = (Integer) itemm_info.get("scene_id");
				if((Integer)itemm_info.get("temp") < 30){
					scene.set_tmp = temper_set;
				}
				else{
					scene.set_tmp = temper_set;
				}
				scene.gear = gear;
				
				System.out.println("---------set_tmp: "+temper_set);
				System.out.println("---------set gear: "+gear);
				// Maps the absolute index back to its slot in the mode, for example scene_id 14
				// goes to mode_scene[2].
				mode_scene[scene_index % 6] = scene;
				// Sends all six slots of the current work mode in one call; a nonzero return is
				// shown as an error, and the list is not updated here.
				int ret = tmc_yl_info.YLCtrlSceneParams(handle, work_mode, mode_scene.length, mode_scene);
				if(ret != 0){
					CLib.showRSErro(getBaseContext(), ret);
				}
			}
		}
	}
}

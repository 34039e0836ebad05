/*
 * A settings screen for one thermostat-style device, picked by the integer handle in the launch
 * intent. On resume it reads the device status through SportDev, or builds sample values if none
 * is returned, and copies it into an editable SbtParam. It then renders seven rows through
 * ListAdapter. Tapping a row opens a wheel dialog that changes one SbtParam field and sends the
 * whole parameter set with CLib.ClSbtSetParam; the clock row sends its time separately with
 * ClSbtAdjustScmTime. Device callbacks whose handle matches refresh the rows or show a success or
 * failure toast.
 */
package com.galmevo.oem.sport.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SbtAdjust;
import com.ixnezo.clib.SbtParam;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.devtype.SportDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity{

	private Bundle Extras;
	
	/**
	 * Device handle from the intent extras, 0 when there are none; passed to every CLib and
	 * SportDev call and compared against obj_handle in CallbackHandler.
	 */
	private int handle;
	
	/**
	 * Working copy of the settable fields, filled from sbtThermo by refrehParams; dialog and
	 * checkbox handlers change one field and then send all of it.
	 */
	private SbtParam sbtParam = new SbtParam();
	/**
	 * Last status read by refreshData, or sample values when SportDev returns null; wheel ranges
	 * and starting positions in the dialogs come from it.
	 */
	private SbtThermostat sbtThermo;
	
	/**
	 * One map per row, with keys title, desp, chekbox and enable, rebuilt by refreshDisPlay and
	 * read by ListAdapter.
	 */
	private ArrayList<Map<String,Object>> mData = new ArrayList<Map<String,Object>>();
	private ListAdapter adapter;
	
	private ListView list;
	
	/**
	 * These indices select entries of setTitles and also match each row's list position, because
	 * refreshDisPlay adds the rows in this order; showChooseDialog receives the position as its
	 * index.
	 */
	private static final int  SET_INDEX_FENGJI 		= 0;
	private static final int  SET_INDEX_SHIZHONG 	= 1;
	private static final int  SET_INDEX_WENDUBUCHANG = 2;
	private static final int  SET_INDEX_DIWEN 		= 3;
	private static final int  SET_INDEX_HUICHA 		= 4;
	private static final int  SET_INDEX_MAX_TEMPER 	= 5;
	private static final int  SET_INDEX_MIN_TEMPER 	= 6;
	
	/**
	 * Pads clock parts to two digits, so 5 formats as "05".
	 */
	private DecimalFormat nf = new DecimalFormat("00");
	private String[] setTitles;
	private String[] weeks;

	private int color_2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getExtas();
		initRes();
		setContentView(R.layout.page_list_simple);
	    setTitleVisibility(true);
		setTitle(getString(R.string.sport_set_title));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	     // Reloads on every resume, so values the device reports while the screen is hidden show
	     // when it returns.
	     refreshData();
	}
	
	private void getExtas() {
		Extras = getIntent().getExtras();
		if(Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
	}
	
	private void refreshData() {
		// A null result leaves the screen showing the sample values below, and cmdSetParams does
		// the same check before sending anything.
		sbtThermo = SportDev.getSoprtInfo(isPhoneUser, handle);
		if(sbtThermo == null) {
			sbtThermo = new SbtThermostat();
			sbtThermo.valve_mode = 1;
			sbtThermo.scm_weekday = 3;
			sbtThermo.scm_hour = 22;
			sbtThermo.scm_min = 23;
			sbtThermo.scm_sec = 44;
			sbtThermo.temp_adjust = -2;
			sbtThermo.is_low_temp_guard = true;
			sbtThermo.low_temp = 4;
			sbtThermo.return_temp = 29;
			sbtThermo.max_temp = 30;
			sbtThermo.min_temp = 10;
		}
		refrehParams();
		refreshDisPlay();
	}
	
	private void refrehParams() {
		// The status stores auto_mode as a number and the parameter stores it as a boolean, so
		// only 1 maps to true.
		sbtParam.auto_mode = sbtThermo.auto_mode == 1;
		sbtParam.temp_adjust = sbtThermo.temp_adjust;
		sbtParam.low_temp = sbtThermo.low_temp;
		sbtParam.valve_mode = sbtThermo.valve_mode;
		sbtParam.return_temp = sbtThermo.return_temp;
		sbtParam.is_low_temp_guard = sbtThermo.is_low_temp_guard;
		sbtParam.max_temp = sbtThermo.max_temp;
		sbtParam.min_temp = sbtThermo.min_temp;
	}
	
	/**
	 * adapter must already exist from initSubView, since notifyDataSetChanged is called on it
	 * whenever sbtThermo is set.
	 */
	private void refreshDisPlay() {
		if(mData != null) {
			mData.clear();
		}
		if(sbtThermo != null) {
			// The valve row has no text and enable set to false, so ListAdapter shows its
			// checkbox, ticked when valve_mode is 1, instead of an arrow.
			addItemMap(setTitles[SET_INDEX_FENGJI], null, false ,getValveStatte());
			addItemMap(setTitles[SET_INDEX_SHIZHONG], getTimeDesp(), true, false);
			addItemMap(setTitles[SET_INDEX_WENDUBUCHANG],""+sbtThermo.temp_adjust+"℃",true,false);
			addItemMap(setTitles[SET_INDEX_DIWEN],""+sbtThermo.low_temp+"℃",true,false);
			addItemMap(setTitles[SET_INDEX_HUICHA],""+sbtThermo.return_temp+"℃",true,false);
			addItemMap(setTitles[SET_INDEX_MAX_TEMPER],""+sbtThermo.max_temp+"℃",true,false);
			addItemMap(setTitles[SET_INDEX_MIN_TEMPER],""+sbtThermo.min_temp+"℃",true,false);

			adapter.notifyDataSetChanged();
	
		}
	}
	
	private boolean getValveStatte() {
		return sbtThermo.valve_mode == 1;
	}

	private String getTimeDesp() {
		String strTime="";
		// A weekday outside 1..7 gives an empty prefix instead of an out-of-range index. With the
		// samples, weekday 3, 22:23:44 becomes weeks[2] + "  22:23:44".
		if(sbtThermo.scm_weekday >= 1 && sbtThermo.scm_weekday <= 7)
			strTime = weeks[sbtThermo.scm_weekday-1];
		return strTime+"  "+nf.format(sbtThermo.scm_hour)+":"+nf.format(sbtThermo.scm_min)+":"+nf.format(sbtThermo.scm_sec);
	}
	
	/**
	 * enable true gives a tappable row with an arrow; chekbox only sets the tick state.
	 */
	private void addItemMap(String title,String desp,boolean enable,boolean chekbox) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("desp", desp);
		map.put("chekbox", chekbox);
		map.put("enable", enable);
		mData.add(map);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(sbtThermo != null) {
			switch (v.getId()) {	
				default:
					break;
			}
		}
	}

	@Override
	protected void initSubView() {

		list = (ListView) findViewById(R.id.list);
		adapter = new ListAdapter(this);
		list.setAdapter(adapter);
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		if(handle == obj_handle) {
			switch (event) {
				case 4:
					refreshData();
					break;
				case 1297:
					AlertToast.showAlert(this, getString(R.string.common_success));
					break;
				case 1298:
					AlertToast.showAlert(this, getString(R.string.common_fail));
					break;
				default:
					break;
			}
		}
	}
	
    /**
     * Builds a single-column wheel whose item index maps to a value for the chosen row. The OK
     * handler reverses that mapping into sbtParam and sends it.
     */
    private void showChooseDialog(final int index){
    	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view = inflater.inflate(R.layout.plug_time_layout, null);
    	final WheelView wheel1 = (WheelView) view.findViewById(R.id.desp);
    	wheel1.setCyclic(false);
		wheel1.setLabel("");
		wheel1.SetTimerWheel(-1);
		WheelView wheel2 = (WheelView) view.findViewById(R.id.hour);
		WheelView wheel3 = (WheelView) view.findViewById(R.id.mins);
		wheel2.setVisibility(View.GONE);
		wheel3.setVisibility(View.GONE);
		ArrayList<String> strs = new ArrayList<String>();
		switch (index) {
			case SET_INDEX_WENDUBUCHANG:
				// Eleven items from -5 to 5, so item = temp_adjust + 5; the sample -2 starts at
				// item 3.
				for (int i = -5; i <= 5; i++) {
					strs.add(i+"℃");
				}
				wheel1.setAdapter(new StringWheelAdapter(strs, 1));					
				wheel1.setCurrentItem(sbtThermo.temp_adjust + 5);
				break;
			case SET_INDEX_DIWEN:
				strs.add(getString(R.string.sport_close));
				// Item 0 means the guard is off, and items 1..7 stand for 3..9℃. So low_temp 4
				// starts at 4 - 3 + 1 = 2.
				for (int i = 3; i <= 9; i++) {
					strs.add(i+"℃");
				}
				wheel1.setAdapter(new StringWheelAdapter(strs, 1));					
				if(!sbtParam.is_low_temp_guard) {
					wheel1.setCurrentItem(0);
				}else {
					wheel1.setCurrentItem(sbtThermo.low_temp - 3 + 1);
				}
				break;
			case SET_INDEX_HUICHA:
				// Items 0..30 stand for 1..31℃, so the sample 29 starts at item 28.
				for (int i = 1; i <= 31; i++) {
					strs.add(i+"℃");
				}
				wheel1.setAdapter(new StringWheelAdapter(strs, 1));					
				wheel1.setCurrentItem(sbtThermo.return_temp - 1);
				break;
			case SET_INDEX_MAX_TEMPER:
				// The list starts at the current min_temp, so with min 10 and max 30 the wheel
				// starts at item 20.
				for (int i = sbtThermo.min_temp; i <= 32; i++) {
					strs.add(i+"℃");
				}
				wheel1.setAdapter(new StringWheelAdapter(strs, 1));					
				wheel1.setCurrentItem(sbtThermo.max_temp -sbtThermo.min_temp);
				break;
			case SET_INDEX_MIN_TEMPER:
				// Values run from 10 up to max_temp. If max_temp is below 10, the full range
				// 10..32 is offered instead.
				if(sbtThermo.max_temp >= 10) {
					for (int i = 10; i <= sbtThermo.max_temp   ; i++) {
						strs.add(i+"℃");
					}
				}else {
					for (int i = 10; i <= 32   ; i++) {
						strs.add(i+"℃");
					}
				}
				wheel1.setAdapter(new StringWheelAdapter(strs, 1));					
				wheel1.setCurrentItem(sbtThermo.min_temp - 10);
				break;
			default:
				break;
		}
    	CustomDialog cDialog = new CustomDialog(this);
    	cDialog.setCancelable(true);
    	cDialog.setTitle(getString(R.string.please_choose)+setTitles[index]);
    	cDialog.setCancelable(true);
    	cDialog.setView(view);
    	cDialog.setOutsideCancelable(true);
    	
    	cDialog.setTitleLineVisible(false);
    	cDialog.setTitleColor(main_color);
    	cDialog.setBtnTextColor(main_color);
    	cDialog.setBgRid(R.color.white);
    	
    	cDialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				switch (index) {
					case SET_INDEX_WENDUBUCHANG:
						// Each case reverses the mapping above. Results fit in a byte because
						// every list stays within -5..32.
						sbtParam.temp_adjust = (byte) (wheel1.getCurrentItems()-5);
						break;
					case SET_INDEX_DIWEN:
						// Choosing item 0 only clears the guard flag and keeps the previous
						// low_temp in sbtParam.
						if(wheel1.getCurrentItems() == 0) {
							sbtParam.is_low_temp_guard = false;
						}else{
							sbtParam.is_low_temp_guard = true;
							sbtParam.low_temp = (byte) (wheel1.getCurrentItems() + 3 - 1);
						}
						break;
					case SET_INDEX_HUICHA:
						sbtParam.return_temp = (byte) (wheel1.getCurrentItems() + 1);
						break;
					case SET_INDEX_MAX_TEMPER:
						// Uses the same min_temp offset that built the list, so item 20 with min
						// 10 gives 30.
						sbtParam.max_temp = (byte) (wheel1.getCurrentItems() + sbtThermo.min_temp);
						break;
					case SET_INDEX_MIN_TEMPER:
						sbtParam.min_temp = (byte) (wheel1.getCurrentItems() + 10);
						break;
					default:
						break;
				}
				// Sends the whole sbtParam, including fields changed earlier, even when the dialog
				// edited only one.
				cmdSetParams();
    			dialog.dismiss();
			}
		});

    	cDialog.setNegativeButton(getString(R.string.common_cancle),  new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				dialog.dismiss();
			}
		});
    	cDialog.show();

    }
    
    /**
     * Four wheels, for weekday and hour, minute and second. The result goes straight to the device
     * with ClSbtAdjustScmTime instead of through sbtParam, and the rows are not redrawn here.
     */
    private void showTimeDialog() {
    	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view = inflater.inflate(R.layout.wheel_week_time, null);

    	final WheelView wheel_week = (WheelView) view.findViewById(R.id.week);
    	wheel_week.setCyclic(false);
    	wheel_week.setLabel("");
    	wheel_week.setVisibleItems(3);
    	wheel_week.SetTimerWheel(-1);
    	
    	final WheelView wheel_time1 = (WheelView) view.findViewById(R.id.time1);
    	wheel_time1.setCyclic(false);
    	wheel_time1.setLabel(getString(R.string.timeformat_hour));
    	wheel_time1.setVisibleItems(3);
    	wheel_time1.SetTimerWheel(-1);
    	
    	final WheelView wheel_time2 = (WheelView) view.findViewById(R.id.time2);
    	wheel_time2.setCyclic(false);
    	wheel_time2.setLabel(getString(R.string.timeformat_min));
    	wheel_time2.setVisibleItems(3);
    	wheel_time2.SetTimerWheel(-1);
    	
    	final WheelView wheel_time3 = (WheelView) view.findViewById(R.id.time3);
    	wheel_time3.setCyclic(false);
    	wheel_time3.setLabel(getString(R.string.timeformat_second));
    	wheel_time3.setVisibleItems(3);
    	wheel_time3.SetTimerWheel(-1);    	
    	ArrayList<String> strsWeek = new ArrayList<String>();
    	for (String str:weeks) {
    		strsWeek.add(str);
    	}
	    wheel_week.setAdapter(new StringWheelAdapter(strsWeek, 1));
	    // Weekday 1..7 maps to item 0..6, the same offset the OK handler adds back.
	    wheel_week.setCurrentItem(sbtThermo.scm_weekday-1);
	    
	    wheel_time1.setAdapter(new NumericWheelAdapter(this, 0, 23, 100));
	    wheel_time1.setCurrentItem((int) sbtThermo.scm_hour);
	    
	    wheel_time2.setAdapter(new NumericWheelAdapter(this, 0, 59, 100));
	    wheel_time2.setCurrentItem((int) sbtThermo.scm_min);

	    wheel_time3.setAdapter(new NumericWheelAdapter(this, 0, 59, 100));
	    wheel_time3.setCurrentItem((int) sbtThermo.scm_sec);
    	CustomDialog cDialog = new CustomDialog(this);
    	cDialog.setCancelable(true);
    	cDialog.setTitle(setTitles[SET_INDEX_SHIZHONG]);
    	cDialog.setView(view);
    	cDialog.setOutsideCancelable(true);
    	
    	cDialog.setTitleLineVisible(true);
    	cDialog.setTitleColor(main_color);
    	cDialog.setBtnTextColor(main_color);
    	cDialog.setBgRid(R.color.white);
    	
    	cDialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				// Builds a fresh SbtAdjust from the four wheels. The return code is only printed.
				SbtAdjust sbtAdjust = new SbtAdjust();
				sbtAdjust.scm_weekday = (byte) (wheel_week.getCurrentItems()+1);
				sbtAdjust.scm_hour = (byte) wheel_time1.getCurrentItems();
				sbtAdjust.scm_min = (byte) wheel_time2.getCurrentItems();
				sbtAdjust.scm_sec = (byte) wheel_time3.getCurrentItems();
				int ret = CLib.ClSbtAdjustScmTime(handle, sbtAdjust);
				System.out.println("---time ret: "+ret);
    			dialog.dismiss();
			}
		});

    	cDialog.setNegativeButton(getString(R.string.common_cancle),  new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				dialog.dismiss();
			}
		});
    	cDialog.show();
    }
    
    protected void cmdSetParams() {
		// The sample values are never sent: nothing goes out until the device reports data.
		if (SportDev.getSoprtInfo(isPhoneUser, handle) == null) {
			return;
		}
		// Sends every field of sbtParam in one call; the result is only logged, and success or
		// failure comes back through CallbackHandler events 1297 and 1298.
		int ret = CLib.ClSbtSetParam(handle, sbtParam);
		System.out.println("--ClSbtSetParam--ret: "+ret);
	}
	
	/**
	 * setTitles must hold at least seven entries and weeks at least seven, matching the row
	 * indices and weekday range used above.
	 */
	private void initRes() {
		setTitles = getResources().getStringArray(R.array.sport_set_titles);
		weeks = getResources().getStringArray(R.array.sport_weeks);
		color_2 = getResources().getColor(R.color.dark);
	}
	public class ListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private ListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			// Reads the outer mData directly, so notifyDataSetChanged is enough after
			// refreshDisPlay rebuilds it.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int i) {
			return mData.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Recycled views carry their ViewHolder as the tag, so the row views are looked up
			// only when a row is first inflated.
			ViewHolder holder = new ViewHolder();
			if (view == null) {
				view = mInflater.inflate(R.layout.liststyle_common, null);
				holder = new ViewHolder();
				holder.initViewHolder(view);
				view.setTag(holder);
			}else {
				holder = (ViewHolder) view.getTag();
			}
			final Map<String, Object> itemDataMap = mData.get(i);
			if(itemDataMap != null) {
				if(itemDataMap.get("title") != null) {
					holder.title.setText(""+itemDataMap.get("title"));
					holder.title.setVisibility(View.VISIBLE);
				}else {
					holder.title.setVisibility(View.GONE);
				}
				if(itemDataMap.get("desp") != null) {
					holder.right_desp.setText(""+itemDataMap.get("desp"));
					holder.right_desp.setVisibility(View.VISIBLE);
				}else {
					holder.right_desp.setVisibility(View.GONE);
				}
				// Only updates the tick when the key is present; every row built by refreshDisPlay
				// sets it.
				if(itemDataMap.get("chekbox") != null) {
					holder.cheBox.setChecked((Boolean) itemDataMap.get("chekbox"));
				}
				// Enabled rows hide the checkbox and show the arrow. The others show the checkbox
				// and make the bar itself unclickable.
				if(itemDataMap.get("enable") != null && ((Boolean) itemDataMap.get("enable"))) {
					holder.cheBox.setVisibility(View.GONE);
					holder.arrow.setVisibility(View.VISIBLE);
					holder.bar.setEnabled(true);
				}else {
					holder.cheBox.setVisibility(View.VISIBLE);
					holder.arrow.setVisibility(View.INVISIBLE);
					holder.bar.setEnabled(false);
				}
				
				addClickListener(itemDataMap,holder,i);
			}
			return view;
		}
		
		/**
		 * Listeners are replaced on every getView, so a recycled view always acts for its current
		 * position and map.
		 */
		public void addClickListener(final Map<String, Object> itemDataMap,final ViewHolder holder,final int i){
			
			holder.bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String title = (String) itemDataMap.get("title");
					// The clock row is found by its title text. Every other row passes its
					// position, which equals its SET_INDEX value.
					if(title.equals(setTitles[SET_INDEX_SHIZHONG])) {
						showTimeDialog();
					}else {
						showChooseDialog(i);
					}
				}
			});
			
			holder.cheBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ticking sets valve_mode to 1 and unticking sets it to 0, then sends the full
					// parameter set at once.
					if(sbtParam != null) {
						if(holder.cheBox.isChecked())
							sbtParam.valve_mode = 1;
						else
							sbtParam.valve_mode = 0;
						cmdSetParams();
					}
				}
			});
			
		}
	}
	
	public class ViewHolder {
		View bar;
		TextView title;
		TextView right_desp;
		CheckBox cheBox;
		ImageView arrow;
		/**
		 * Looks up the row's subviews once and applies the shared click-selector style to the bar.
		 */
		public void initViewHolder(View view) {
			if(view != null) {
				bar = view.findViewById(R.id.rel_bar);
				title = (TextView) view.findViewById(R.id.txt_item_title);
				right_desp = (TextView) view.findViewById(R.id.txt_item_content);
				cheBox = (CheckBox) view.findViewById(R.id.checkbox_switch);
				arrow = (ImageView) view.findViewById(R.id.arrow_item);
				AppStyleManager.setListItemClickSelectorStyle(SettingsActivity.this, bar);
			}

		}
	}
}

/*
 * Edits one step of a custom program as a settings list: a heating step (temperature, minutes) or
 * a mixing step (gear, seconds, count). onCreate reads the step's values and position from the
 * launching Intent's extras, and onStart calls setData, which rebuilds mData with one map per row
 * for TimerListAdapter to draw. Tapping a row opens a one-wheel dialog whose confirm handler
 * writes the chosen value into the shared fields and calls setData again. Leaving by the on-screen
 * back button or the back key returns the fields to the caller with result code 100 and finishes.
 */
package com.galmevo.pobiji.qianpa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.QianpaPbjAction;
import com.ixnezo.devtype.PobijiQpDev;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.JustifyTextView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class QianpaPobijiActionActivity extends BaseActivity{
	/**
	 * Dialog type codes: passed to showChooseDialog to build the wheel, then matched again in its
	 * confirm handler to pick which field the chosen index is written to.
	 */
	private static final int SHOW_CHOOSE_DIALOG_METHOD = 1;
	private static final int SHOW_CHOOSE_DIALOG_HOT_TIME = 2;
	private static final int SHOW_CHOOSE_DIALOG_HOT_TEMPER = 3;
	private static final int SHOW_CHOOSE_DIALOG_MIX_FREQ = 4;
	private static final int SHOW_CHOOSE_DIALOG_MIX_TIME = 5;
	private static final int SHOW_CHOOSE_DIALOG_MIX_GEAR = 6;

	private static final String PREF_DEATIL = "QPCP_DiyDetail";

	private Bundle Extras;
	private int color_2;
	private TimerListAdapter myTimerAdapter;
	private ListView lv_timer_list;
	/**
	 * Rows shown by the list, one map per row with keys title, img, desp, desp1 and enable as read
	 * by getView; setData clears and refills it on every rebuild.
	 */
	private ArrayList<Map<String,Object> > mData=new ArrayList<Map<String,Object> >();

	private int oper;//编辑或新建
	private int pos;//编辑的操作位置
	
	private String sDiyDetail;
	private String sname;
	private SharedPreferences sPreferencesDetail;

	/**
	 * 1 means heating and selects the heating rows; any other value gets the mixing rows, and the
	 * mode dialog stores wheel index + 1, so mixing is saved as 2.
	 */
	private int data_type;
	/**
	 * Temperature in 5-degree steps from 35, or 101 for the first wheel entry; the temperature
	 * dialog maps between this value and a wheel index.
	 */
	private int h_temp;
	private int h_time;
	private int m_freq;
	private int m_time;
	private int m_gear;
	private int creatTime;
	private int step_count;
	/**
	 * Makes setDefaultData run at most once per activity instance, so later rebuilds after a
	 * dialog keep the user's choices instead of reloading device defaults.
	 */
	private boolean defaultLoaded;

	@Override
	protected void initSubView() {
		// The adapter reads mData directly, so refreshing the list after a rebuild only needs
		// notifyDataSetChanged.
		lv_timer_list = (ListView) this.findViewById(R.id.lv_timer_list);
		myTimerAdapter = new TimerListAdapter(this);
		lv_timer_list.setAdapter(myTimerAdapter);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = this.getIntent().getExtras();
		// Without extras every field keeps Java's 0, so data_type 0 leads setData to show the
		// mixing rows.
		if(null != Extras){
			pos = Extras.getInt("pos", 0);
			oper = Extras.getInt("oper", 0);
			step_count = Extras.getInt("step_count", 1);

			data_type = Extras.getInt("data_type", 1);
			h_temp = Extras.getInt("h_temp", 35);
			h_time = Extras.getInt("h_time", 1);
			m_freq = Extras.getInt("m_freq", 1);
			m_gear = Extras.getInt("m_gear", 1);
			m_time = Extras.getInt("m_time", 1);
		}
		
		setContentView(R.layout.plug_timer_list);
		this.setTitle("自定义");
	};
	@Override
	protected void onStart() {
		super.onStart();
		// setData clears mData first, so rebuilding on each return to the foreground does not
		// duplicate rows.
		getDevInfo();
	};
	@Override
	protected void onResume() {
		super.onResume();
	};
	@Override
	protected void onBackBtnClick() {
		// The result is set before the base handler runs, so the caller receives the edited
		// values.
		this.setResult();
		super.onBackBtnClick();
	};

	@Override
	public void onBackPressed() {
		this.setResult();
		super.onBackPressed();
	}

	/**
	 * The two-argument setResult below is Activity's own; oper and pos are echoed unchanged so the
	 * caller can tell which step was edited, and this method finishes the activity itself.
	 */
	private void setResult(){
		Intent intent = new Intent();
		intent.putExtra("oper", oper);
		intent.putExtra("pos", pos);

		intent.putExtra("data_type", data_type);
		intent.putExtra("h_temp", h_temp);
		intent.putExtra("h_time", h_time);
		intent.putExtra("m_freq", m_freq);
		intent.putExtra("m_gear", m_gear);
		intent.putExtra("m_time", m_time);
		setResult(100, intent);
		finish();
	}

	private void getDevInfo(){
		this.setData();
	}

	/**
	 * Example: data_type 2 yields four rows (mode, gear, seconds, count); data_type 1 yields three
	 * (mode, temperature, minutes).
	 */
	protected void setData() {
		if(mData != null){
			mData.clear();
		}
		// For a heating step with oper 1, data_type, h_temp and h_time are taken once from the
		// device default action before the rows are first built.
		if (oper == 1) {
			if (data_type == 1){
				if (!defaultLoaded) {
					setDefaultData();
					defaultLoaded = true;
				}
				setHotData();
			} else{
				setMixData();
			}
		} else {
			if (data_type == 1){
				setHotData();
			} else{
				setMixData();
			}
		}

		myTimerAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the device default action and overwrites data_type, h_temp and h_time with its values.
	 */
	private void setDefaultData(){
		QianpaPbjAction defualt = PobijiQpDev.getActionDefualt();
		data_type = defualt.data_type;
		h_temp = defualt.h_info.temp;
		h_time = defualt.h_info.time;
	}

	/**
	 * Row titles double as the keys the click listener matches, and each value is shown as a
	 * number with a unit suffix, e.g. h_time 5 shows as 5 followed by the minutes unit.
	 */
	private void setHotData(){
		addItemMap(this.getString(R.string.qp_pbj_antion_mode), 0,
				this.getString(R.string.qp_pbj_hot), null, true);
		addItemMap(this.getString(R.string.qp_pbj_antion_hot_temper), 0,
				h_temp + "°", null, true);
		addItemMap(this.getString(R.string.qp_pbj_antion_hot_time), 0, h_time + "分钟", null, true);
	}

	private void setMixData(){
		addItemMap(this.getString(R.string.qp_pbj_antion_mode), 0,
				this.getString(R.string.qp_pbj_mix), null, true);
		addItemMap(this.getString(R.string.qp_pbj_antion_geaer), 0, m_gear + "档", null, true);
		addItemMap(this.getString(R.string.qp_pbj_antion_mix_time), 0,
				m_time + "秒", null, true);
		addItemMap(this.getString(R.string.qp_pbj_antion_freg), 0,
				m_freq + "次", null, true);
	}

	/**
	 * img_id 0 hides the image, a null desp_detail hides the detail line, and enable true shows
	 * the arrow and makes the row clickable.
	 */
	private void addItemMap(String title, int img_id, String desp, String desp_detail, boolean enable) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("img", img_id);
		map.put("desp", desp);
		map.put("desp1", desp_detail);
		map.put("enable", enable);
		mData.add(map);
	}

	@Override
	public void CallbackHandler(int looper, int para0, int para1) {
		super.CallbackHandler(looper, para0, para1);
	}
	
	/**
	 * Caches a row's subviews; stored as the row view's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolder{
		TextView title;
		TextView desp1;
		TextView desp2;
		TextView right_desp;
		JustifyTextView desp_detail;
		ImageView arrow;
		ImageView img;
		RelativeLayout bar;
		public void initViewHolder(View timerView){

			if(timerView != null){
				title = (TextView) timerView.findViewById(R.id.txt_list_teascene_desp1);
				desp1 = (TextView) timerView.findViewById(R.id.txt_list_teascene_desp2);
				desp2 = (TextView) timerView.findViewById(R.id.txt_list_teascene_desp3);
				right_desp = (TextView) timerView.findViewById(R.id.txt_list_teascene_state);
				desp_detail = (JustifyTextView) timerView.findViewById(R.id.txt_list_teascene_desp_detail);
				arrow = (ImageView) timerView.findViewById(R.id.img_item_choose);
				img = (ImageView) timerView.findViewById(R.id.img_list_teascene);
				bar = (RelativeLayout) timerView.findViewById(R.id.rel_list_teascene);
			}

		}
	}


	private class TimerListAdapter extends BaseAdapter{

		private final LayoutInflater mInflater;
		private final Context mContext;

		private TimerListAdapter(Context context){
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos_index, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when the list has no recycled view to reuse.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.liststyle_tea_sceneedit, null);
				viewHolder = new ViewHolder();
				viewHolder.initViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each branch below sets visibility both ways because a recycled view still carries
			// the previous row's state.
			final Map<String,Object> itemDataMap = mData.get(pos_index);
			if(itemDataMap != null){
				if(itemDataMap.get("desp") != null){
					viewHolder.right_desp.setText(""+itemDataMap.get("desp"));
					viewHolder.right_desp.setVisibility(View.VISIBLE);
				}else{
					viewHolder.right_desp.setVisibility(View.GONE);
				}

				if(itemDataMap.get("desp1") != null){
					viewHolder.desp_detail.setText(""+itemDataMap.get("desp1"));
					viewHolder.desp_detail.setVisibility(View.VISIBLE);
				}else{
					viewHolder.desp_detail.setVisibility(View.GONE);
				}

				if(itemDataMap.get("title") != null){
					viewHolder.title.setText(""+itemDataMap.get("title"));
					viewHolder.title.setVisibility(View.VISIBLE);
				}else{
					viewHolder.title.setVisibility(View.GONE);
				}

				// A missing or zero image id hides the image instead of loading a resource.
				if(itemDataMap.get("img") == null || (Integer)itemDataMap.get("img") == 0){
					viewHolder.img.setVisibility(View.GONE);
				}else{
					viewHolder.img.setImageResource((Integer)itemDataMap.get("img"));
					viewHolder.img.setVisibility(View.VISIBLE);
				}

				if(itemDataMap.get("enable") != null && (Boolean) itemDataMap.get("enable")){
					viewHolder.arrow.setVisibility(View.VISIBLE);
					viewHolder.bar.setEnabled(true);
				}else{
					viewHolder.arrow.setVisibility(View.INVISIBLE);
					viewHolder.bar.setEnabled(false);
				}
				// The listener is attached again on every bind so a recycled row acts on the map
				// of the row it now shows.
				addClickListener(itemDataMap, viewHolder, pos_index);
			}
			return convertView;
		}


		private void addClickListener(final Map<String,Object> itemDataMap, ViewHolder viewHolder, final int pos_index){

			//点击弹出对应项的选择对话框
			viewHolder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Dispatch compares the row title with the localized resource strings, so a
					// title that matches none of them opens no dialog.
					String tile = (String) itemDataMap.get("title");
					if(tile.equals(QianpaPobijiActionActivity.this.getString(R.string.qp_pbj_antion_mode))){
						showChooseDialog(SHOW_CHOOSE_DIALOG_METHOD, tile);
					} else if(tile.equals(QianpaPobijiActionActivity.this.getString(R.string.qp_pbj_antion_hot_time))){
						showChooseDialog(SHOW_CHOOSE_DIALOG_HOT_TIME, tile);
					} else if(tile.equals(QianpaPobijiActionActivity.this.getString(R.string.qp_pbj_antion_hot_temper))){
						showChooseDialog(SHOW_CHOOSE_DIALOG_HOT_TEMPER, tile);
					} else if(tile.equals(QianpaPobijiActionActivity.this.getString(R.string.qp_pbj_antion_geaer))){
						showChooseDialog(SHOW_CHOOSE_DIALOG_MIX_GEAR, tile);
					} else if(tile.equals(QianpaPobijiActionActivity.this.getString(R.string.qp_pbj_antion_mix_time))){
						showChooseDialog(SHOW_CHOOSE_DIALOG_MIX_TIME, tile);
					} else if(tile.equals(QianpaPobijiActionActivity.this.getString(R.string.qp_pbj_antion_freg))){
						showChooseDialog(SHOW_CHOOSE_DIALOG_MIX_FREQ, tile);
					}
				}
			});

		}

		protected void showChooseDialog(final int dialog_type, String title) {
			LayoutInflater lin = (LayoutInflater) QianpaPobijiActionActivity.this.getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View view_run_timer = lin.inflate(R.layout.plug_time_layout, null);

			// Only this wheel is used; the hour and minute wheels of the shared layout are hidden
			// below.
			final WheelView wheel1 = (WheelView) view_run_timer.findViewById(R.id.desp);
			wheel1.setCyclic(false);
			wheel1.setLabel("");
			wheel1.SetTimerWheel(-1);

			final WheelView wheel2 = (WheelView) view_run_timer.findViewById(R.id.hour);
			final WheelView wheel3 = (WheelView) view_run_timer.findViewById(R.id.mins);
			wheel2.setVisibility(View.GONE);
			wheel3.setVisibility(View.GONE);

			ArrayList<String> strs = new ArrayList<String>();

			switch (dialog_type) {
			case SHOW_CHOOSE_DIALOG_METHOD:
				strs.add(QianpaPobijiActionActivity.this.getString(R.string.qp_pbj_hot));
				strs.add(QianpaPobijiActionActivity.this.getString(R.string.qp_pbj_mix));
				wheel1.setAdapter(new StringWheelAdapter(strs, 1));
				// data_type 1 selects index 0 (heating); any other value selects index 1.
				wheel1.setCurrentItem(data_type == 1 ? 0 : 1);
				break;
			case SHOW_CHOOSE_DIALOG_HOT_TEMPER:

				strs.add("文火慢煲");
				// Adds 14 entries, 35 to 100 in steps of 5, after the first entry; e.g. h_temp 60
				// gives index (60-35)/5+1 = 6, and confirming index 6 gives (6-1)*5+35 = 60.
				for(int i = 0; i <= 13; i++){
					int temp = i * 5 + 35;
					strs.add(temp + "℃");
				}
				wheel1.setAdapter(new StringWheelAdapter(strs, 1));
				// 第0项为文火慢煲(101)，其后从35℃开始
				wheel1.setCurrentItem(h_temp == 101 ? 0 : (h_temp - 35) / 5 + 1);
				break;
			case SHOW_CHOOSE_DIALOG_HOT_TIME:
				// Entries are 1 to 20 minutes, so h_time 5 maps to index 4 and confirming index 4
				// stores 5.
				for(int i = 1; i <= 20; i++){
					strs.add(i + "分钟");
				}
				wheel1.setAdapter(new StringWheelAdapter(strs, 1));

				wheel1.setCurrentItem(h_time - 1);
				break;
			case SHOW_CHOOSE_DIALOG_MIX_GEAR:
				// Gears 1 to 9; the stored gear is the wheel index + 1.
				for(int i=1; i<=9; i++){
					strs.add(i+"档");
				}
				wheel1.setAdapter(new StringWheelAdapter(strs, 1));
				wheel1.setCurrentItem(m_gear-1);
				break;
			case SHOW_CHOOSE_DIALOG_MIX_TIME:
				// Seconds 1 to 20; the stored time is the wheel index + 1.
				for(int i = 1; i <= 20; i++){
					strs.add(i + "秒");
				}
				wheel1.setAdapter(new StringWheelAdapter(strs, 1));

				wheel1.setCurrentItem(m_time - 1);
				break;

			case SHOW_CHOOSE_DIALOG_MIX_FREQ:
				// Positions up to 5 offer counts 1 to 3; later positions offer 1 to 10. The count
				// is stored as index + 1.
				if(pos <= 5){
					for(int i=1; i<=3; i++){
						strs.add(i+"次");
					}
				} else {
					for(int i=1; i<=10; i++){
						strs.add(i+"次");
					}
				}

				wheel1.setAdapter(new StringWheelAdapter(strs, 1));
				wheel1.setCurrentItem(m_freq-1);
				break;
			}

			// Builds the dialog around the wheel layout; tapping outside or cancelling closes it
			// without touching any field.
			final CustomDialog cDialog = new CustomDialog(QianpaPobijiActionActivity.this);
			cDialog.setTitle("请选择" + title);
			cDialog.setCancelable(true);
			cDialog.setTitleColor(getResources().getColor(R.color.background));
			cDialog.setCancelable(true);
			cDialog.setView(view_run_timer);
			cDialog.setOutsideCancelable(true);
			cDialog.setTitleLineVisible(true);
			cDialog.setTitleColor(getResources().getColor(R.color.background));
			cDialog.setBtnTextColor(getResources().getColor(R.color.background));
			cDialog.setBgRid(R.color.white);
			cDialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

				@Override
				public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
					switch (dialog_type) {
					case SHOW_CHOOSE_DIALOG_METHOD:
						// Index 0 stores 1 (heating) and index 1 stores 2 (mixing).
						data_type = wheel1.getCurrentItems() + 1;
						break;
					case SHOW_CHOOSE_DIALOG_HOT_TEMPER:

						if(wheel1.getCurrentItems() == 0){
							// Index 0 is the first entry before the 35-degree steps and stores
							// 101.
							h_temp = 101;
						} else {
							h_temp = (wheel1.getCurrentItems()-1)*5 + 35;
						}
						break;
					case SHOW_CHOOSE_DIALOG_HOT_TIME:
						h_time = (wheel1.getCurrentItems()+1);
						break;
					case SHOW_CHOOSE_DIALOG_MIX_FREQ:
						m_freq = (wheel1.getCurrentItems() +1);
						break;
					case SHOW_CHOOSE_DIALOG_MIX_GEAR:
						m_gear = wheel1.getCurrentItems()+1;
						break;
					case SHOW_CHOOSE_DIALOG_MIX_TIME:
						m_time = (wheel1.getCurrentItems() + 1);
						break;
					default:
						break;
					}
					// Rebuilding shows the new value at once; after a mode change it also swaps
					// the three heating rows for the four mixing rows or back.
					setData();
					dialog.dismiss();

				}
			});
			cDialog.setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {

				@Override
				public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
					// Cancel only dismisses, so every field keeps its previous value.
					dialog.dismiss();
				}
			});
			cDialog.show();

		}

	}
}

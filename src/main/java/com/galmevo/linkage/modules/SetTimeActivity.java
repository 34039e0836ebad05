/*
 * An Android screen that edits either one time of day or a start/end period, together with a
 * weekday repeat bitmask, and returns the values to the screen that opened it. getIntentData reads
 * the values from the launch extras. getListItems turns them into rows for two ListViews, and
 * TimerEditAdapter draws those rows. Tapping a row opens an hour/minute wheel dialog or a weekday
 * dialog, whose confirm handlers write the fields and call refreshUi. Times are kept as minutes
 * since midnight (hour*60+min). The save button writes the fields back into the same extras Bundle
 * and finishes with result code SETTIME_ACTIVITY_RESULT.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * @brief 联动　>设置时间页面
 * */
public class SetTimeActivity extends BaseActivity {

	/**
	 * @brief 打开页面的来源，通过style区分 联动 设置界面通用
	 * */
	public static final int STYLE_ONOFF = 0;

	/**
	 * STYLE_PERIOD shows start and end rows in the top list and the repeat row in the detail list;
	 * STYLE_ONOFF puts one time row and the repeat row in the top list; any other style value
	 * yields no rows at all.
	 */
	public static final int STYLE_PERIOD = 1;
	
	/** @brief >设置打开当前页面返回时的code */
	public static final int SETTIME_ACTIVITY_RESULT = 17;

	/**
	 * setTime, startTime and endTime are minutes since midnight, so 510 means 08:30; the wheels
	 * restrict edited values to 0..1439.
	 */
	private int style;
	private int setTime;
	private int startTime;
	private int endTime;
	
	private ListView listTime;
	private ListView listDetail;
	
	/**
	 * Both lists are rebuilt from the fields on every refreshUi, so they hold display text only
	 * and never the source of truth.
	 */
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
	
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();
	
	/**
	 * tmpWeek is the working weekday mask, with bit 0 for Sunday through bit 6 for Saturday, and
	 * is what Save returns; curWeek is the last mask confirmed with OK, so Cancel can restore it.
	 */
	private int tmpWeek;
	private int curWeek;
	/**
	 * Bundle from the launching intent, reused as the result so any other keys the caller passed
	 * go back along with the edited ones.
	 */
	private Bundle Extras;
	
	/**
	 * Selects which of the three time fields a wheel dialog shows and writes.
	 */
	private static final int TYPE_ONOFF = 0;
	private static final int TYPE_PERIOD_START = 1;
	private static final int TYPE_PERIOD_END = 2;
	
	/**
	 * Initialized true and never changed in this class, so the light colors are what gets applied.
	 */
	private boolean styleWhite = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.timer_edit_page);
		initUi();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding rows in onStart keeps them in step with the fields whenever the screen
		// becomes visible.
		refreshUi();
	}

	/**
	 * @fn refreshUi
	 * @brief UI显示刷新
	 * */
	private void refreshUi(){
		getListItems();
		// In ONOFF style the detail list has no rows, so the separator above it is hidden.
		if(detailItems.size()==0){
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	/**
	 * @fn getListItems
	 * @brief 获取两个listview的item内容
	 * */
	private void getListItems(){
		// Clearing first is required because the getters append; without it every refresh would
		// duplicate the rows.
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		// The adapters read these same list objects, so notifyDataSetChanged in refreshUi is
		// enough to redraw them.
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	/**
	 * @fn setTimerPageStyle
	 * @brief 根据styleWhite 设置白色和深色显示
	 * */
	private void setTimerPageStyle() {
        if(styleWhite){
			((LinearLayout) findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0x0c000000);
			listTime.setBackgroundColor(Color.WHITE);
			listDetail.setBackgroundColor(Color.WHITE);
			findViewById(R.id.view_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1a000000);
        }else{
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}
	
	/**
	 * @fn initUi
	 * @brief 初始化界面
	 * */
	private void initUi(){
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The four ints overwrite any keys of the same name in the incoming bundle; the
				// caller must check for result code 17 rather than RESULT_OK.
				Extras.putInt("setTime", setTime);
				Extras.putInt("startTime", startTime);
				Extras.putInt("endTime", endTime);
				Extras.putInt("week", tmpWeek);
				data.putExtras(Extras);
				setResult(SETTIME_ACTIVITY_RESULT, data);
        		finish();
			}
		});

		if(style == STYLE_PERIOD){
			setTitle(R.string.timer_edit_period);
		}else{
			setTitle(R.string.time_edit_set);
		}

		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}
	
	private void getIntentData(){
		Extras = getIntent().getExtras();
		// Each getInt falls back to the field's current value, which is 0 at this point, so a
		// missing key leaves the field at zero; "week" also defaults to 0.
		style = Extras.getInt("style", style);
		setTime = Extras.getInt("setTime", setTime);
		startTime = Extras.getInt("startTime", startTime);
		endTime = Extras.getInt("endTime", endTime);
		tmpWeek = Extras.getInt("week");
		// Starting curWeek equal to the incoming mask lets Cancel restore it even before any OK.
		curWeek = tmpWeek;
	}
	
	@Override
	protected void initSubView(){
		super.initSubView();
		listTime = (ListView)findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView)findViewById(R.id.timer_edit_detail_list);
	}
	
	private StringWheelAdapter getHourAdapter(){
		ArrayList<String> mList = new ArrayList<String>();
		// Index equals hour ("00".."23"), so getHour can be passed straight to setCurrentItem and
		// the selected index read back as the hour.
		for(int i=0; i<24; i++){
			mList.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(mList, 0);
	}
	
	private StringWheelAdapter getMinAdapter(){
		ArrayList<String> mList = new ArrayList<String>();
		// Same index-equals-value layout for minutes "00".."59".
		for(int i=0; i<60; i++){
			mList.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(mList, 0);
	}
	
	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach,
			View.OnClickListener positiveClickListner, String title){
		UIHelper.showDefualtDialog(this, wheelDialogAttach, positiveClickListner, title);
	}
	
	private void showTimeSelecDialog(final int timeType){
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach =  new CustomSlidDialog.WheelViewDialogAttach(this,null);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
		wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(false);
		wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
		wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
		wheelDialogAttach.setFillFull(this);
		
		String title = "";
		switch (timeType) {
		case TYPE_ONOFF:
			title=getString(R.string.time_set);
			// Preselects the wheels from the stored value, e.g. setTime 510 gives hour index 8 and
			// minute index 30.
			wheelDialogAttach.wheel1.setCurrentItem(getHour(setTime));
			wheelDialogAttach.wheel2.setCurrentItem(getMin(setTime));
			break;
		case TYPE_PERIOD_START:
			title = getString(R.string.v3_electric_begin_time);
			wheelDialogAttach.wheel1.setCurrentItem(getHour(startTime));
			wheelDialogAttach.wheel2.setCurrentItem(getMin(startTime));
			break;
		case TYPE_PERIOD_END:
			title = getString(R.string.v3_electric_end_time);
			wheelDialogAttach.wheel1.setCurrentItem(getHour(endTime));
			wheelDialogAttach.wheel2.setCurrentItem(getMin(endTime));
			break;
		default:
			break;
		}
		View.OnClickListener timePositiveListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (timeType) {
				case TYPE_ONOFF:
					// Recombines the selected wheel indices into minutes, e.g. hour 8 and minute
					// 30 give 8*60+30 = 510.
					setTime = wheelDialogAttach.wheel1.getCurrentItems()*60+wheelDialogAttach.wheel2.getCurrentItems();
					break;
				case TYPE_PERIOD_START:
					startTime = wheelDialogAttach.wheel1.getCurrentItems()*60+wheelDialogAttach.wheel2.getCurrentItems();
					break;
				case TYPE_PERIOD_END:
					endTime=wheelDialogAttach.wheel1.getCurrentItems()*60+wheelDialogAttach.wheel2.getCurrentItems();
					break;
				default:
					break;
				}
				// Rebuilds the rows so the new time text appears immediately.
				refreshUi();
			}
		};
		showWheelDialog(wheelDialogAttach, timePositiveListener, title);
	}
	
	/**
	 * Declaration order must match weekIds in showWeekDialog; the first seven ordinals double as
	 * the bit positions in the week mask, Sunday being 0.
	 */
	private enum WeekBtTags{
		WEEK_BT_SUN,
		WEEK_BT_MON,
		WEEK_BT_TUES,
		WEEK_BT_WED,
		WEEK_BT_THUR,
		WEEK_BT_FRI,
		WEEK_BT_SAT,
		WEEK_BT_ALL_DAY,
		WEEK_BT_OK,
		WEEK_BT_CANCEL,
	};
	/**
	 * @fn showWeekDialog
	 * @brief 星期选择页面
	 * */
	private void showWeekDialog(){ 
		final CustomSlidDialog weekDialog = CustomSlidDialog.weekSelectDialog(this);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View weekView =  mInflater.inflate(R.layout.timer_week_grid_selector, null);
		weekDialog.setContentViewOnly(weekView);

        int[] weekIds = {R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri,
				R.id.bt_sat, R.id.bt_all_day, R.id.ok_container, R.id.cancel_container};
        final ArrayList<View> weekDialogViews = new ArrayList<View>();
        
        for(int i=0; i<weekIds.length; i++){
        	View v = weekView.findViewById(weekIds[i]);
        	weekDialogViews.add(v);
        	// Tags are assigned by array index, which relies on weekIds and the enum having the
        	// same order.
        	v.setTag(WeekBtTags.values()[i]);
        	// Only the seven day buttons reflect the mask; e.g. tmpWeek 0x3E (bits 1–5) preselects
        	// Monday to Friday.
        	if(i<WeekBtTags.WEEK_BT_ALL_DAY.ordinal()){
        		if((tmpWeek&(1<<i))>0){
        			v.setSelected(true);
        		}else{
        			v.setSelected(false);
        		}
        	}
        	v.setOnClickListener(new View.OnClickListener() {
			    
			    @Override
			    public void onClick(View v) {
			        WeekBtTags tag =  (WeekBtTags) v.getTag();
			        switch (tag) {
			            case WEEK_BT_ALL_DAY:
			                for(int j=0; j<WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); j++){
			                    // Selection is decided from the old mask before it is updated: if
			                    // not all seven days were set, every day is selected and the mask
			                    // becomes 0x7f; if all were set, every day is cleared and the mask
			                    // becomes 0.
			                    weekDialogViews.get(j).setSelected(tmpWeek!=0x7f?true:false);
			                }
			                tmpWeek = tmpWeek==0x7f?0:0x7f;
			                break;
			            case WEEK_BT_OK:
			                // OK commits the working mask as confirmed and rebuilds the repeat row
			                // text.
			                curWeek = tmpWeek;
			                weekDialog.dismiss();
			                refreshUi();
			                break;
			            case WEEK_BT_CANCEL:
			                // Cancel discards this dialog's edits by reverting to the last
			                // confirmed mask; the buttons' selected states go away with the
			                // dialog.
			                tmpWeek = curWeek;
			                weekDialog.dismiss();
			                break;
			            default:
			                // Flips the day button, then sets or clears its bit; 0x7f-(1<<bit) is
			                // all seven day bits except this one, e.g. Wednesday (bit 3) gives
			                // 0x77.
			                v.setSelected(!v.isSelected()?true:false);
			                if(v.isSelected()){
			                    tmpWeek |= 1<<tag.ordinal();
			                }else{
			                    tmpWeek &= 0x7f-(1<<tag.ordinal());
			                }
			                break;
			        }
			    }
			});
        }

    	weekDialog.show();
	}
	
	class TimerEditAdapter extends BaseAdapter{
		
		private ArrayList<TimerEditItem> listData;
		
		public TimerEditAdapter(){
			
		}

		public void setListData(ArrayList<TimerEditItem> data){
			listData = data;
		}
		
		@Override
		public int getCount() {
			// Returns 0 until setListData has supplied a list.
			return listData==null?0:listData.size();
		}
		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Rows are recycled, so every widget's visibility and text is set explicitly below
				// instead of relying on the inflated defaults.
				view = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
			}
			TimerEditItem itemData = getItem(position);
			TextView tvTitle = (TextView)view.findViewById(R.id.timer_edit_title);
			TextView tvTime = (TextView)view.findViewById(R.id.timer_edit_time);
			TextView tvWeek = (TextView)view.findViewById(R.id.timer_edit_week);
			ImageView imgColor = (ImageView)view.findViewById(R.id.timer_edit_color);
			CheckBox checkEnable = (CheckBox)view.findViewById(R.id.timer_edit_enable);
			ImageView imgArrow = (ImageView)view.findViewById(R.id.timer_edit_right_arrow);
			TextView tvLight = (TextView)view.findViewById(R.id.timer_edit_light);

			if(styleWhite){
				view.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(Color.WHITE);
				tvTitle.setTextColor(0xda000000);
				tvTime.setTextColor(0x9a000000);
				tvWeek.setTextColor(0x9a000000);
				imgArrow.setColorFilter(0x9a000000);
			}

			tvLight.setVisibility(View.GONE);

			tvTitle.setText(itemData.title);
			// Time rows carry time and no week, while the repeat row carries week and no time, so
			// exactly one of the two texts shows per row.
			if(itemData.time!=null){
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(itemData.time);
			}else{
				tvTime.setVisibility(View.GONE);
			}
			if(itemData.week!=null){
				tvWeek.setVisibility(View.VISIBLE);
				tvWeek.setText(itemData.week);
			}else{
				tvWeek.setVisibility(View.GONE);
			}

			imgColor.setVisibility(View.GONE);
			checkEnable.setVisibility(View.GONE);
			imgArrow.setVisibility(View.VISIBLE);

			view.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action is chosen by matching the row title against the same string
					// resources used to build the rows, so the titles in getTimeListItems and
					// getDetailListItem must keep using these resources.
					String title = getItem(position).title;
					if(title.equals(getString(R.string.v3_electric_begin_time))){
						showTimeSelecDialog(TYPE_PERIOD_START);
					}else if(title.equals(getString(R.string.v3_electric_end_time))){
						showTimeSelecDialog(TYPE_PERIOD_END);
					}else if(title.equals(getString(R.string.time_set))){
						showTimeSelecDialog(TYPE_ONOFF);
					}else if(title.equals(getString(R.string.time_repeat))){
						showWeekDialog();
					}
				}
			});
			return view;
		}
	}
	
	class TimerEditItem{
		String title;
		String time;
		String week;
	}
	
	private void getTimeListItems(){
		TimerEditItem item;
		if(style==STYLE_PERIOD){
			item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_begin_time);
			item.time = getTimeDesc(startTime);
			item.week = null;
			timeItems.add(item);
			item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_end_time);
			item.time = getTimeDesc(endTime);
			item.week = null;
			timeItems.add(item);
		}else if(style==STYLE_ONOFF){
			item = new TimerEditItem();
			item.title = getString(R.string.time_set);
			item.time = getTimeDesc(setTime);
			item.week = null;
			timeItems.add(item);
			item = new TimerEditItem();
			item.title = getString(R.string.time_repeat);
			item.time = null;
			item.week = getRepeatDescV2(tmpWeek);
			timeItems.add(item);
		}
	}
	
	/**
	 * Masks 0, 0x7f, 0x3E (Mon–Fri) and 0x41 (Sun+Sat) get fixed labels. Any other mask lists day
	 * names Monday first and Sunday last, because bit i+1 is tested and 7 wraps to 0; e.g. 0x05
	 * lists Tuesday then Sunday after the prefix.
	 */
	private String getRepeatDescV2(int week){
		String repeat = "";
		String[] days = new String[] {
		        		getString(R.string.week_sun),
		        		getString(R.string.week_mon),
		        		getString(R.string.week_tues),
		        		getString(R.string.week_wedn),
		        		getString(R.string.week_thur),
		        		getString(R.string.week_fri),
		        		getString(R.string.week_sat) };
		if (week == 0) {
			repeat = getString(R.string.timer_week_no_day);
			return repeat;
		} else if (week == 0x7f) {
			repeat = getString(R.string.timer_week_every_day);
			return repeat;
		} else if (week == 0x3E) {
			repeat = getString(R.string.timer_week_workday);
			return repeat;
		} else if (week == 0x41) {
			repeat = getString(R.string.timer_week_weekend);
			return repeat;
		} else {
			repeat = getString(R.string.week);
			for (int i = 0; i < 7; i++) {
				int bit = i + 1;
				if (bit == 7)
					bit = 0;
				if ((week & (1 << bit)) > 0) {
					repeat += days[bit] + " ";
				}
			}
			// Removes the trailing space left by the last appended day name.
			repeat = repeat.substring(0, repeat.length() - 1);
		}
		return repeat;
	}
	
	public String getTimeDesc(int time) {
		// Integer division and remainder split minutes, e.g. 75 becomes hour 1 and minute 15,
		// formatted as "01:15".
		int hour = time / 60;
		int min = time % 60;
		return String.format("%02d", hour) + ":"  + String.format("%02d", min);
	}
	
	public int getHour(int time) {
		int hour = time / 60;
		return hour;
	}
	
	public int getMin(int time) {
		int min = time % 60;
		return min;
	}

	/**
	 * The detail list gets a row only in PERIOD style: the repeat row, which in ONOFF style lives
	 * in the top list instead.
	 */
	private void getDetailListItem(){
		TimerEditItem item;
		if(style==STYLE_PERIOD){
			item = new TimerEditItem();
			item.title = getString(R.string.time_repeat);
			item.time = null;
			item.week = getRepeatDescV2(tmpWeek);
			detailItems.add(item);
		}
	}
}

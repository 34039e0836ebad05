/*
 * Provides a settings page for creating or editing one device timer, either a single on/off time
 * (style 0) or a start/end period (style 1). onCreate reads the device handle, timer id and style
 * from the intent, then finds or creates the DevTimer, then wires two ListViews through
 * TimerEditAdapter. Rows are rebuilt from the timer by refreshUi after every edit. Week and
 * lamp-colour edits are staged in the tmp fields and are only copied onto the timer when Save runs
 * modify(handle). Time, duration and on/off edits change the timer object directly.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeTimerColorSetActivity;

import java.util.ArrayList;

/**
 * Both lists share one TimerEditItem model and one adapter class. Each row's title string decides
 * what a tap on it opens.
 */
public class TimerEditActivity extends BaseActivity {
	/**
	 * Rows for the upper list (times, repeat and sometimes colour) and the lower list (colour and
	 * switch), refilled on each refreshUi.
	 */
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
	/**
	 * Resolved from handle in refreshDev, falling back to a virtual DevInfo built from an RF
	 * slave.
	 */
	private DevInfo devInfo;
	private ListView listTime;
	private ListView listDetail;
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();
	/**
	 * The timer being edited: a fresh one from generateTimer when timerId is 0, otherwise the
	 * existing entry with that id.
	 */
	private DevTimer timer;
	/**
	 * Device or slave handle from the intent; used to find the device and passed to modify on
	 * save.
	 */
	private int handle;
	/**
	 * 0 means create a new timer; any other value is looked up with findDevTimer.
	 */
	private int timerId;
	/**
	 * 一二级联动显示更新专用week，保存时再更新实际对应的timer
	 */
	private int tmpWeek = 0;
	/**
	 * Staged lamp colour, brightness, action and cold values. They are loaded from a
	 * LedeLampTimerInfo, shown in the colour row, sent to and returned from the colour page, and
	 * written back only on save.
	 */
	private int tmpR = 0;
	private int tmpG = 0;
	private int tmpB = 0;
	private int tmpL = 0;
	private int tmpAction = 0;
	private int tmpCold = 0;
	private int tmpModeId = 0;
	/**
	 * 样式：0单时间段定时   1双时间段定时
	 */
	private int style;
	/**
	 * Timer API for the device type; null when the device or its type cannot be resolved, which
	 * leaves timer null.
	 */
	private TimerApi timerObj;
	
	/**
	 * 白色样式
	 */
	private boolean styleWhite = true; 
	
	/**
	 * Request code that onActivityResult matches to accept results from the colour page.
	 */
	public static final int	LEDECOLOR_ACTIVITY_REQUEST = 0xef;
	
	/**
	 * Which time the wheel dialog edits: the single on/off time, the period start, or the period
	 * end.
	 */
	private static final int TYPE_ONOFF = 0;
	private static final int TYPE_PERIOD_START = 1;
	private static final int TYPE_PERIOD_END = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the intent must be read before refreshData uses handle and timerId,
		// and initUi needs timerObj and style already set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page);
		getIntentData();
		refreshData();
		initUi();
	}
	
	@Override
	protected void onStart() {
		// The lists are rebuilt on every start, so values edited elsewhere while the page was
		// hidden are shown again.
		super.onStart();
		refreshUi();
		checkStatus(0, handle, devInfo);
	}
	
	/**
	 * 刷新设备
	 */
	private void refreshDev(){
		// Look up a normal device first; only if that fails try the handle as a slave.
		devInfo = MyUtils.getDevByHandle(handle,isPhoneUser);
		if(devInfo == null){
			Slave s = (Slave)UserManager.getObjByHandle(handle, isPhoneUser);
			if(s != null){
				devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, s.dev_info);
			}
		}
	}
	
	/**
	 * Builds the device, the timer API and the timer in that order. Any missing link leaves timer
	 * null.
	 */
	private void refreshData(){
		refreshDev();
		if(devInfo != null){
			WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if(wudev != null){
				timerObj = wudev.getTimerApi(devInfo);
				if(timerObj != null){
					// An id of 0 never matches a stored timer here; it always produces a new timer
					// from the API.
					if(timerId == 0){
						 timer = timerObj.generateTimer();
					}else{
						timer = findDevTimer(timerId);
					}
				}
			}
		}
				// With no device, no device type, no timer API, or no timer matching the id, the page shows
				// an alert and closes.
				if(timer == null){
					AlertToast.showAlert(this, getString(R.string.timer_edit_timer_null));
					finish();
				}else{
					// The staged week starts as the saved week, so Cancel in the week dialog can
					// restore it from timer.week.
					tmpWeek = timer.week;
					// Only lamp timers carry colour data. For other timers the tmp colour fields
					// stay 0 and are never used.
					if(timer instanceof LedeLampTimerInfo){
						LedeLampTimerInfo t = (LedeLampTimerInfo)timer;
						tmpR = t.r;
						tmpG = t.g;
						tmpB = t.b;
						tmpL = t.l;
						tmpAction = t.action;
						tmpCold = t.cold;
						tmpModeId = 0;
					}
				}
	}
	
	/**
	 * Rebuilds both item lists from the current timer and staged values and redraws both
	 * ListViews.
	 */
	private void refreshUi(){
		getListItems();
		// The separator is only ever hidden here, not shown again, so it stays gone once the
		// detail list has been empty.
		if(detailItems.size() == 0){
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}
	
	/**
	 * Clearing first keeps repeated refreshes from appending duplicate rows; both adapters keep
	 * references to these same lists.
	 */
	private void getListItems(){
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}
	
	private void setTimerPageStyle(){
		// Devices with sub_type 26 use the dark style; every other device, and a null device,
		// keeps the white style.
		if(devInfo != null && devInfo.sub_type == 26){
			styleWhite = false;
		}
		if(styleWhite){
			((LinearLayout)findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0x0c000000);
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
	
	private void initUi(){
		this.setTitleVisibility(true);
		setTimerPageStyle();
		// Save copies the staged values onto the timer, sends it with modify, and closes the page
		// even when modify reports failure.
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The week is staged for every timer type, so it is always copied.
				timer.week = tmpWeek;
				if(TimerEditActivity.this.timer instanceof LedeLampTimerInfo){
					LedeLampTimerInfo ledeTimer = (LedeLampTimerInfo)TimerEditActivity.this.timer;
					// Colour values are only copied when the lamp timer is switched on; when it is
					// off, the timer keeps its previous colour.
					if (ledeTimer.onoff) {
						ledeTimer.r = tmpR;
						ledeTimer.g = tmpG;
						ledeTimer.b = tmpB;
						ledeTimer.l = tmpL;
						ledeTimer.action = tmpAction;
						ledeTimer.cold = tmpCold;
						ledeTimer.modeId = tmpModeId;
					}
				}
				// Any non-zero result counts as failure and only shows an alert; the edits stay on
				// the in-memory timer.
				if(timer.modify(handle) != 0){
					AlertToast.showAlert(TimerEditActivity.this, getString(R.string.common_fail));
				}
				TimerEditActivity.this.finish();
			}
		});
		// The title is only set when a timer API was found; otherwise the page keeps its default
		// title.
		if(timerObj != null){
			if(this.style == 1){
				this.setTitle(R.string.timer_edit_period);
			}else{
				this.setTitle(R.string.timer_edit_one_way);
			}
		}
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}
	
	/**
	 * Missing extras fall back to handle 0 and id 0 (a new timer). The style falls back to its
	 * current field value, 0.
	 */
	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle", 0);
		timerId = bundle.getInt("id", 0);
		style = bundle.getInt("style", style);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
	}
	
	/**
	 * Scans the API's timers in order and returns the first one whose id equals tid, or null for
	 * no API, an empty array or no match.
	 */
	private DevTimer findDevTimer(int tid){
		DevTimer ret = null;
		if(timerObj == null){
			return ret;
		}
		DevTimer[] timers = timerObj.getTimers();
		if(timers != null && timers.length > 0){
			for (DevTimer timer : timers) {
				if(timer.id == tid){
					ret = timer;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * 获取时adapter
	 * @return
	 */
	private StringWheelAdapter getHourAdapter(){
		// Entries "00" to "23" sit at indexes 0 to 23, so the wheel index equals the hour. The
		// minute adapter does the same with 0 to 59.
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			list.add(String.format("%02d", i));
		}
		StringWheelAdapter adapter = new StringWheelAdapter(list, 0);
		return adapter;
	}
	
	/**
	 * 获取分adapter
	 * @return
	 */
	private StringWheelAdapter getMinAdapter(){
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			list.add(String.format("%02d", i));
		}
		StringWheelAdapter adapter = new StringWheelAdapter(list, 0);
		return adapter;
	}
	
	/**
	 * Thin wrapper so every wheel dialog on this page goes through UIHelper with this activity.
	 */
	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach, View.OnClickListener positiveClickListner, String title){
		UIHelper.showWheelDialog(this, wheelDialogAttach, positiveClickListner, title);
	}
	
	/**
	 * 显示时间选择滚轮
	 * @param timeType 
	 */
	private void showTimeSelecDialog(final int timeType){
		// Builds a two-wheel hour/minute picker, seeds it from the timer according to timeType,
		// and on confirm writes the choice back and refreshes.
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
		wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
		wheelDialogAttach.wheel1.setValueColor(getResources().getColor(R.color.white));
		wheelDialogAttach.wheel1.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
		wheelDialogAttach.wheel1.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
		wheelDialogAttach.wheel1.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
		wheelDialogAttach.wheel1.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(false);
		wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
		wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
		wheelDialogAttach.wheel2.setValueColor(getResources().getColor(R.color.white));
		wheelDialogAttach.wheel2.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
		wheelDialogAttach.wheel2.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
		wheelDialogAttach.wheel2.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
		wheelDialogAttach.wheel2.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		wheelDialogAttach.setBackgroundColor(getResources().getColor(R.color.timer_list_item_normal));
		wheelDialogAttach.setFillFull(this);
		// The title stays empty for an unknown timeType.
		String title = "";
		switch (timeType) {
		case TYPE_ONOFF:
			if(timer.onoff){
				title  = getString(R.string.airplug_on_time);
			}else{
				title  = getString(R.string.airplug_off_time);
			}
			// The on/off and period-start cases both read and write hour and minute on the timer
			// itself.
			wheelDialogAttach.wheel1.setCurrentItem(timer.hour);
			wheelDialogAttach.wheel2.setCurrentItem(timer.minute);
			break;
		case TYPE_PERIOD_START:
			title = getString(R.string.v3_electric_begin_time);
			wheelDialogAttach.wheel1.setCurrentItem(timer.hour);
			wheelDialogAttach.wheel2.setCurrentItem(timer.minute);
			break;
		case TYPE_PERIOD_END:
			title = getString(R.string.v3_electric_end_time);
			// The end time is derived from start plus duration. For a timer that is not a
			// PeriodTimer, the wheels keep their default position.
			if(timer instanceof PeriodTimer){
				PeriodTimer t = (PeriodTimer)timer;
				wheelDialogAttach.wheel1.setCurrentItem(t.getOffHour());
				wheelDialogAttach.wheel2.setCurrentItem(t.getOffMin());
			}
			break;
		default:
			break;
		}
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm handler: start and single times overwrite hour/minute directly and leave
				// duration as it is. An end time is stored as a duration from the start.
				switch (timeType) {
				case TYPE_ONOFF:
				case TYPE_PERIOD_START:
					timer.hour = wheelDialogAttach.wheel1.getCurrentItems();
					timer.minute = wheelDialogAttach.wheel2.getCurrentItems();
					break;
				case TYPE_PERIOD_END:
					if(timer instanceof PeriodTimer){
						PeriodTimer t = (PeriodTimer)timer;
						int hour = wheelDialogAttach.wheel1.getCurrentItems();
						int min = wheelDialogAttach.wheel2.getCurrentItems();
						// Both times are turned into minutes since midnight. Example: start 22:30
						// gives minb 1350 and end 06:15 gives minc 375, so the difference is -975.
						int minc = hour * 60 + min;
						int minb = timer.hour * 60 + timer.minute;
						t.duration = minc - minb;
						// A negative difference means the end falls on the next day: -975 + 1440 =
						// 465 minutes. An end equal to the start gives a duration of 0.
						if(t.duration < 0){
							t.duration += 1440;
						}
					}
					break;
				}
				refreshUi();			
			}
		};
		showWheelDialog(wheelDialogAttach, listener, title);
	}
	
	/**
	 * Opens the colour page only for lamp timers, seeded with the staged values rather than the
	 * saved ones.
	 */
	private void showColorSelectPage(){
		if(timer == null){
			return;
		}
		if(!(timer instanceof LedeLampTimerInfo)){
			return;
		}
		Intent intent = new Intent(this, LedeTimerColorSetActivity.class);
		Bundle bd = new Bundle();
		bd.putInt("r", tmpR);
		bd.putInt("g", tmpG);
		bd.putInt("b", tmpB);
		bd.putInt("l", tmpL);
		bd.putInt("action", tmpAction);
		bd.putInt("cold", tmpCold);
		intent.putExtras(bd);
		// The result returns through onActivityResult under LEDECOLOR_ACTIVITY_REQUEST.
		startActivityForResult(intent, LEDECOLOR_ACTIVITY_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: any non-null result replaces all staged colour fields, and
		// any missing extra becomes 0.
		if (requestCode == LEDECOLOR_ACTIVITY_REQUEST && data != null){
			tmpR = data.getIntExtra("r", 0);
			tmpG = data.getIntExtra("g", 0);
			tmpB = data.getIntExtra("b", 0);
			tmpL = data.getIntExtra("l", 0);
			tmpAction = data.getIntExtra("action", 0);
			tmpCold = data.getIntExtra("cold", 0);
			tmpModeId = data.getIntExtra("modeId", 0);		
			refreshUi();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 显示Dialog进行星期的选择
	 * 
	 */
	private void showWeekDialog(){
		// Shows a grid of seven day buttons plus all-days, OK and Cancel. The buttons toggle bits
		// of tmpWeek, one bit per day.
		final CustomSlidDialog weekDialog = CustomSlidDialog.weekSelectDialog(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
		weekDialog.setContentViewOnly(dialogView);
		// The order must match WeekBtTags, because each view is tagged with the enum value at the
		// same index. Index i of a day button is its bit position, Sunday being bit 0.
		final int[] ids = {R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day, 
				R.id.ok_container, R.id.cancel_container};
		final ArrayList<View> weekDialogViews = new ArrayList<View>();
		for (int i = 0; i < ids.length; i++) {
			View view = dialogView.findViewById(ids[i]);
			weekDialogViews.add(view);
			view.setTag(WeekBtTags.values()[i]);
			// Only the seven day buttons (indexes 0 to 6) show a selected state from the mask; the
			// all-days, OK and Cancel views are left as they are.
			if(i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()){
				if((tmpWeek & (1<<i)) > 0){
					view.setSelected(true);
				}else{
					view.setSelected(false);
				}
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WeekBtTags tag = (WeekBtTags)v.getTag();
					switch (tag) {
					case WEEK_BT_ALL_DAY:
						for (int i = 0; i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); i++) {
							View dayView = weekDialogViews.get(i);
							// 127 is all seven bits set (1+2+4+...+64). When every day is already
							// set, the toggle clears all buttons, otherwise it selects all.
							boolean isall = tmpWeek == 127 ? false:true;
							dayView.setSelected(isall);
						}
						// Must run after the loop above, because the loop reads the old mask to
						// decide what to show.
						tmpWeek = tmpWeek == 127 ? 0:127; 
						break;
					case WEEK_BT_CANCEL:
						// Cancel discards staged day changes by reloading the saved week.
						tmpWeek = timer.week;
						weekDialog.dismiss();
						refreshUi();
						break;
					case WEEK_BT_OK:
						weekDialog.dismiss();
						refreshUi();
						break;
					default:
						// A day button flips its own selection and the matching bit. Example:
						// selecting Tuesday (ordinal 2) ORs in 4.
						v.setSelected(v.isSelected() ? false:true);
						if(v.isSelected()){
							tmpWeek |= (1<<tag.ordinal());
						}else{
							// Clearing uses the 7-bit complement. For Tuesday, 127 - 4 = 123,
							// which clears bit 2 and keeps the other six days.
							tmpWeek &= (127 - (1<<tag.ordinal()));
						}
						break;
					}
				}
			});
		}
		weekDialog.show();
	}
	
	/**
	 * For event 4 the same status check that onStart runs is repeated; every other event is only
	 * passed to the base class.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no){
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 4:
			checkStatus(event, handle, devInfo);
			break;
		default:
			break;
		}
	}
	
	private void getTimeListItems(){
		//若为双时段定时
		if(this.style == 1 && timer instanceof PeriodTimer){
			PeriodTimer timer = (PeriodTimer)this.timer;
			TimerEditItem item0 = new TimerEditItem();
			item0.title = getString(R.string.v3_electric_begin_time);
			item0.time = timer.getEditOnDesc(this);
			item0.week = null;
			item0.colorVisible = false;
			item0.checkBox = false;
			timeItems.add(item0);
			TimerEditItem item1 = new TimerEditItem();
			item1.title = getString(R.string.v3_electric_end_time);
			item1.time = timer.getEditOffDesc(this);
			if(timer.isCrossDay()){
				item1.week = getString(R.string.intell_temp_nextday);
			}else{
				item1.week = null;
			}
			item1.colorVisible = false;
			item1.checkBox = false;
			timeItems.add(item1);
			TimerEditItem item2 = new TimerEditItem();
			item2.title = getString(R.string.time_repeat);
			// The week is swapped in only to build the description, then restored, so unsaved day
			// choices are shown without being committed.
			int old = timer.week;
			timer.week = tmpWeek;
			item2.time = timer.getRepeatDescV2(this);			
			timer.week = old;
			item2.week = null;
			item2.colorVisible = false;
			item2.checkBox = false;
			timeItems.add(item2);
		}else if(this.style == 0){
			TimerEditItem item0 = new TimerEditItem();
			item0.title = getString(R.string.record_set_time);
			item0.time = timer.getTimerDesc(this);
			item0.week = null;
			item0.colorVisible = false;
			item0.checkBox = false;
			timeItems.add(item0);
			TimerEditItem item1 = new TimerEditItem();
			item1.title = getString(R.string.time_repeat);
			int old = timer.week;
			timer.week = tmpWeek;
			item1.time = timer.getRepeatDescV2(this);			
			timer.week = old;
			item1.week = null;
			item1.colorVisible = false;
			item1.checkBox = false;
			timeItems.add(item1);
			// The colour row goes into the upper list here; in the period layout it goes into the
			// lower list instead.
			if(timer instanceof LedeLampTimerInfo){
				TimerEditItem item2 = new TimerEditItem();
				item2.title = getString(R.string.timer_edit_choose_color);
				item2.time = null;
				item2.week = null;
				item2.colorVisible = true;
				// The colour shown is the one being edited, tmpR/G/B, not the saved one.
				item2.color = Color.rgb(tmpR, tmpG, tmpB);
				item2.checkBox = false;
				// Action 1 shows brightness text and a white swatch in place of the RGB colour.
				if(tmpAction == 1){
					item2.light = tmpL+"%";
					item2.color = Color.WHITE;
				}else{
					item2.light = null;
				}
				timeItems.add(item2);
			}
		}
	}
	
	private void  getDetailListItem(){
		// Lower list in the period layout, with rows only for lamp timers: colour, then the on/off
		// switch.
		if(this.style ==1 && timer instanceof PeriodTimer){
			if(timer instanceof LedeLampTimerInfo){
				LedeLampTimerInfo ledeTimer = (LedeLampTimerInfo)timer;
				TimerEditItem item0 = new TimerEditItem();
				item0.title = getString(R.string.timer_edit_choose_color);
				item0.time = null;
				item0.week = null;
				item0.colorVisible = true;
				item0.color = Color.rgb(tmpR, tmpG, tmpB);
				item0.checkBox = false;
				if(tmpAction == 1)
				{
					item0.light = tmpL+"%";
					item0.color = Color.WHITE;
				}else{
					item0.light = null;
				}
				detailItems.add(item0);
				TimerEditItem item1 = new TimerEditItem();
				item1.title = getString(R.string.eq_light_switch);
				item1.time = null;
				item1.week = null;
				item1.colorVisible = false;
				item1.checkBox = true;
				item1.power = ledeTimer.onoff;
				detailItems.add(item1);
			}
		}else if(this.style == 0){
			TimerEditItem item0 = new TimerEditItem();
			item0.title = getString(R.string.eq_light_switch);
			item0.time = null;
			item0.week = null;
			item0.colorVisible = false;
			item0.checkBox = true;
			item0.power = timer.onoff;
			detailItems.add(item0);
		}
	}
	
	/**
	 * Adapter over an external list that the activity refills; the list's contents are read live
	 * on each getView.
	 */
	class TimerEditAdapter extends BaseAdapter{
		private ArrayList<TimerEditItem> listData;
		
		public void setListData(ArrayList<TimerEditItem> data) {
			this.listData = data;
		}

		@Override
		public int getCount() {
			// Before setListData is called, the adapter reports an empty list.
			return listData == null ? 0 : listData.size();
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
		@SuppressLint("ViewHolder")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no state carries
			// over between rows.
			View view = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
			TimerEditItem itemData = getItem(position);
			TextView title = (TextView) view.findViewById(R.id.timer_edit_title);
			TextView time = (TextView) view.findViewById(R.id.timer_edit_time);
			TextView week = (TextView) view.findViewById(R.id.timer_edit_week);
			ImageView colorCircle = (ImageView) view.findViewById(R.id.timer_edit_color);
			CheckBox enable = (CheckBox) view.findViewById(R.id.timer_edit_enable);
			ImageView rightArrow = (ImageView) view.findViewById(R.id.timer_edit_right_arrow);
			TextView editLight = (TextView)view.findViewById(R.id.timer_edit_light);
			if(styleWhite){
				view.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(Color.WHITE);
				title.setTextColor(0xda000000);
				time.setTextColor(0x9a000000);
				week.setTextColor(0x9a000000);
				rightArrow.setColorFilter(0x9a000000);
			}
			if(itemData.light != null){
				editLight.setText(itemData.light);
				editLight.setVisibility(View.VISIBLE);
			}else{
				editLight.setVisibility(View.GONE);
			}
			title.setText(itemData.title);
			if(itemData.time != null){
				time.setVisibility(View.VISIBLE);
				time.setText(itemData.time);
			}else{
				time.setVisibility(View.GONE);
			}
			// For lamp timers the repeat row shows an inline week picker instead of text. Picks
			// write straight to tmpWeek, without refreshing the list.
			if(timer instanceof LedeLampTimerInfo
					&& getString(R.string.time_repeat).equals(itemData.title)){
				view.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
				((ViewGroup)view.findViewById(R.id.rel_week_style)).setVisibility(View.VISIBLE);
				((ViewStub)view.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);
				ViewGroup vg = (ViewGroup)view.findViewById(R.id.lil_week_kit_layout);
				CommTimerWeekSetAttacher commTimerWeekAttacher = new CommTimerWeekSetAttacher(vg);
				commTimerWeekAttacher.setWeek(TimerEditActivity.this.tmpWeek);
				commTimerWeekAttacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE:CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
				commTimerWeekAttacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {
					
					@Override
					public void itemClick(int week) {
						TimerEditActivity.this.tmpWeek = week;
					}
				});
				commTimerWeekAttacher.buildAttacer();
			}
			if(itemData.week != null){
				week.setVisibility(View.VISIBLE);
				week.setText(itemData.week);
			}else{
				week.setVisibility(View.GONE);
			}
			if(itemData.colorVisible){
				colorCircle.setVisibility(View.VISIBLE);
				colorCircle.setColorFilter(itemData.color);
			}else{
				colorCircle.setVisibility(View.GONE);
			}
			if(itemData.checkBox){
				enable.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.GONE);
				enable.setChecked(itemData.power);
			}else{
				enable.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
			}
			// Row taps are routed by comparing the title with string resources, so each row title
			// must stay unique and match these strings.
			view.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimerEditItem itemData = getItem(position);
					String itemTitle = itemData.title;
					// The position is re-read at click time, so the action follows whatever item
					// now sits at this position.
					if (itemTitle.equals(getString(R.string.v3_electric_begin_time)))
					{
						showTimeSelecDialog(TYPE_PERIOD_START);
					} else if (itemTitle.equals(getString(R.string.v3_electric_end_time))) {
						showTimeSelecDialog(TYPE_PERIOD_END);
					} else if (itemTitle.equals(getString(R.string.record_set_time))) {
						showTimeSelecDialog(TYPE_ONOFF);
					} else if (itemTitle.equals(getString(R.string.time_repeat))) {
						// For lamp timers the inline picker already edits the week, so tapping the
						// repeat row opens nothing.
						if (!(timer instanceof LedeLampTimerInfo)) {
							showWeekDialog();
						}
					} else if (itemTitle.equals(getString(R.string.timer_edit_choose_color))) {
						showColorSelectPage();
					}
				}
			});
			enable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On/off is changed on the timer itself, not a tmp field. Both lists are
					// refreshed so the colour row hides or shows to match.
					timer.onoff = timer.onoff ? false:true;
					refreshUi();
				}
			});
			judgeViewVisible(view, itemData);
			return view;
		}
		
		/**
		 * When the timer is off, only the colour row is hidden; every other row stays visible.
		 */
		private void judgeViewVisible(View contentView, TimerEditItem item){
			if(timer.onoff){
				contentView.setVisibility(View.VISIBLE);
			}else{
				if(getString(R.string.timer_edit_choose_color).equals(item.title)){
					contentView.setVisibility(View.GONE);
				}else{
					contentView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Display model for one row. A null time, week or light hides that field. checkBox switches
	 * the row between a check box and an arrow.
	 */
	class TimerEditItem{
		/**
		 * 列表左侧标题文字
		 */
		String title;
		/**
		 * 列表中显示的时间文字（中心位置）
		 */
		String time;
		/**
		 * 列表中显示的周定时文字（右上角）
		 */
		String week;
		/**
		 * 颜色圆圈是否显示
		 */
		boolean colorVisible;
		/**
		 * 颜色圆圈的颜色值
		 */
		int color;
		/**
		 * 是否显示最右侧多选按钮
		 */
		boolean checkBox;
		/**
		 * Checked state of the switch row, copied from timer.onoff when the lists are built.
		 */
		boolean power;
		/**
		 * 亮度文字显示
		 */
		String light;
	}

	/**
	 * 星期选择按钮的tag
	 */
	private enum WeekBtTags{
		/**
		 * The first seven ordinals are also the bit positions in the week mask, and ALL_DAY's
		 * ordinal (7) bounds the day loops.
		 */
		WEEK_BT_SUN,
		WEEK_BT_MON,
		WEEK_BT_TUES,
		WEEK_BT_WED,
		WEEK_BT_THUR,
		WEEK_BT_FRI,
		WEEK_BT_SAT,
		WEEK_BT_ALL_DAY,
		WEEK_BT_OK,
		WEEK_BT_CANCEL
	}
}

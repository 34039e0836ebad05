/*
 * Shows the timers of one device, found by the integer handle passed in the launching Intent, as a
 * swipeable list, and opens LinkonTimerEditActivity to add or edit them. refresh() rebuilds the
 * device info, reads its common timer list into commTimers and converts each entry into a
 * TimerItem in showTimers, which TimerListAdapter renders row by row; an empty or missing list
 * switches to an empty-state panel instead. Refreshes run on resume and on device-change
 * callbacks, either at once or after an 800 ms delay when delayRefresh has been set by an enable
 * toggle or by a save result from the edit page.
 */
package com.galmevo.linkon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LkThermostatTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class LinkonTimerListActivity extends BaseActivity {
	/**
	 * Used both as the request code for the edit page and as the result code that onActivityResult
	 * checks for.
	 */
	public static final int ACTIVITY_RESULT_CODE_TIMER_SAVE = 9527;
	private ArrayList<CommTimer> commTimers;
	private DevInfo devInfo;
	private int handle;
	private SwipeList list;
	/**
	 * Display rows kept index-aligned with commTimers: getView reads row N from here and the live
	 * timer from commTimers at the same N.
	 */
	private ArrayList<TimerItem> showTimers = new ArrayList<TimerItem>();
	private TimerListAdapter adapter = new TimerListAdapter();
	private int slideWidth = 0;
	private boolean styleWhite = true;
	/**
	 * When true, the next refresh is postponed by refreshDelay instead of running at once;
	 * runnableRef clears it after its refresh runs.
	 */
	private boolean delayRefresh = false;
	private Handler handler = new Handler();
	/**
	 * Runs the postponed refresh and only then drops the delay flag, so refreshes requested before
	 * it fires are also postponed.
	 */
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			refresh();
			delayRefresh = false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commTimers = new ArrayList<CommTimer>();
		Bundle extra = getIntent().getExtras();
		// The default is the field's own initial value, 0, when the Intent carries no "handle".
		handle = extra.getInt("handle", handle);
		setImmerseAdjustEnable(extra.getBoolean("immerse", false));
		setTabImmerseStyle(extra.getBoolean("immerse", false));
		setContentView(R.layout.timerlist);
		setTitleVisibility(extra.getBoolean("ShowTitle",true));
		initUi();
		setTimerPageStyle();
	}

	// 配置一些界面样式, 背景颜色
	private void setTimerPageStyle() {
		// styleWhite is set to true at declaration and never changed here, so this white theme is
		// always applied.
		if (styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_page)).setBackgroundColor(0xffffffff); // 白色, 画面空白处背景颜色
			((TextView) findViewById(R.id.timer_empty_title)).setTextColor(0xff444444);
			((TextView) findViewById(R.id.timer_empty_sub_title)).setTextColor(0xff858585);
			((TextView) findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xff474747); // 可以点击时的颜色
			((TextView) findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xff474747); // 可以点击时的颜色
			((TextView) findViewById(R.id.timer_empty_add_timer)).setTextColor(0xff808080); // 底部文本颜色
			findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xffe5e5e5);
			findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xffe5e5e5);
			((LinearLayout) findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(0xffffffff);
			findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xffe5e5e5);
		}
	}

	/**
	 * Requires list to be assigned already (initSubView does that), since the adapter is attached
	 * to it here.
	 */
	private void initUi() {
		setBackButtonVisibility(true);
		setTitle(R.string.air_timer);
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStyeChooseDialog(0);
			}
		});
		// The swipe reveal width is the sum of the two slide containers' widths (edit and delete),
		// applied to every row in refresh.
		slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
		slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
		list.setAdapter(adapter);
	}
	
	/**
	 * With true, hides the list and shows the empty-state panel; with false, shows the list and
	 * notifies the adapter so it redraws from showTimers.
	 */
	private void showEmptyView(boolean isTimerEmpty) {
		if (isTimerEmpty) {
			list.setVisibility(View.GONE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
			int[] timerStyles = {1, 2};
			if (timerStyles == null || timerStyles.length == 2) {
				return;
			}
			ImageView ivOnoff = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
			ImageView ivPeriod = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
			TextView tvOnoff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
			TextView tvPeriod = (TextView) findViewById(R.id.tv_timer_empty_style_period);
			View rlOnoff = findViewById(R.id.rl_timer_empty_style_onoff);
			View rlPeriod = findViewById(R.id.rl_timer_empty_style_period);
			int colorDisable = getResources().getColor(R.color.timer_list_item_seperator);
			if (timerStyles.length == 0) {
				ivOnoff.setImageResource(R.drawable.one_way_timer_disable);
				ivPeriod.setImageResource(R.drawable.period_timer_disable);
				tvOnoff.setTextColor(colorDisable);
				tvPeriod.setTextColor(colorDisable);
				rlOnoff.setClickable(false);
				rlPeriod.setClickable(false);
			} else if (timerStyles[0] == 0) {
				ivPeriod.setImageResource(R.drawable.period_timer_disable);
				tvPeriod.setTextColor(colorDisable);
				rlPeriod.setClickable(false);
			} else if (timerStyles[0] == 1) {
				ivOnoff.setImageResource(R.drawable.one_way_timer_disable);
				tvOnoff.setTextColor(colorDisable);
				rlOnoff.setClickable(false);
			}
			return;
		}
		list.setVisibility(View.VISIBLE);
		findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Removing the pending runnable first means repeated calls within 800 ms collapse into one
	 * refresh, counted from the last call.
	 */
	private void refreshDelay() {
		handler.removeCallbacks(runnableRef);
		handler.postDelayed(runnableRef, 800);
	}
	
	/**
	 * Clears the rows first so any early return below leaves the adapter with zero items behind
	 * the empty panel.
	 */
	private void refresh() {
		showTimers.clear();
		refreshDev();
		if (devInfo == null) {
			showEmptyView(true);
			return;
		}
		// A device that the device-type callback does not recognise is treated like one with no
		// timers.
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if (wuDev == null) {
			showEmptyView(true);
			return;
		}
		if (devInfo.com_udp_info == null || devInfo.com_udp_info.comm_timer == null) {
			showEmptyView(true);
			return;
		}
		CommTimerInfo timerInfo = devInfo.com_udp_info.comm_timer;
		// Replaces commTimers with the device's current list; the adapter's live-timer lookups
		// read from this list.
		commTimers = timerInfo.getTimerList();
		if (commTimers == null || commTimers.size() == 0) {
			Log.d("DEBUG", "commTimers is null");
			showEmptyView(true);
			return;
		}
		for (int i = 0; i < commTimers.size(); i++) {
			// Each entry is cast to LkThermostatTimer, so the list must hold only that subtype or
			// the cast throws.
			LkThermostatTimer lkTimer = (LkThermostatTimer) commTimers.get(i);
			// Slide width is set per index, so every position up to the timer count gets the
			// combined edit+delete width.
			list.setSlideWidth(i, slideWidth);
			TimerItem timerItem = timerToItemData(lkTimer);
			if (timerItem != null) {
				showTimers.add(timerItem);
			}
		}
		showEmptyView(false);
	}
	
	/**
	 * Always returns a new item, so showTimers ends up the same size as commTimers; color and the
	 * mode fields stay at their defaults.
	 */
	private TimerItem timerToItemData(LkThermostatTimer timer) {
		TimerItem item = new TimerItem();
		item.timerId = timer.id;
		item.enable = timer.enable;
		item.weekDesc = timer.getRepeatDescV2(this);
		item.action = timer.getAction(this);
		item.type = timer.type;
		item.duration = timer.duration;
		// A non-zero duration marks a period timer, whose text shows the start description and the
		// off-time description on two lines.
		if (timer.duration != 0) { // 间隔计时
			item.timeDesc = new StringBuilder(String.valueOf(timer.getTimerDesc(this))).append("\n").append(timer.getOffTimeDesc(this)).toString();
		} else {
			item.timeDesc = timer.getTimerDesc(this);
		}
		item.crossDay = timer.isCrossDay();
		return item;
	}

	/**
	 * 弹出计时器类型选择框
	 */
	private void showStyeChooseDialog(int tid) {
		StripDialog dialog = new StripDialog(this);
		// Indices into allTimerType: 0 picks the on/off label and 1 the period label, so both
		// choices are offered.
		int[] supportTimerTypes = { 0, 1 };
		String[] titles = new String[supportTimerTypes.length];
		String[] allTimerType = {getString(R.string.timer_style_onoff),getString(R.string.timer_style_period)};
		// 设置 弹出框里显示的内容
		for (int i = 0; i < titles.length; i++) {
			// With supportTimerTypes {0, 1}, titles become {on/off label, period label} in that
			// order.
			titles[i] = allTimerType[supportTimerTypes[i]];
		}
		dialog.setItems(titles);
		
		StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String item, int witch) {
				// The choice is matched by label text rather than index; on/off opens the editor
				// with style 5 and period with style 4, both with id -1.
				if (item.equals(getString(R.string.timer_style_onoff))) {
					dialog.dismiss();
					gotoTimerEditPage(-1, 5);
				} else if (item.equals(getString(R.string.timer_style_period))) {
					dialog.dismiss();
					gotoTimerEditPage(-1, 4);
				}
			}
		};
		dialog.setOnClickListener(listener);
		dialog.show();
	}
	
	/**
	 * Starts the editor for result; id is a timer id for editing or -1 when called from the add
	 * paths, and style is 4 (period) or 5 (on/off).
	 */
	private void gotoTimerEditPage(int id, int style) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("handle", handle);
		b.putInt("id", id);
		b.putInt("style", style);
		intent.putExtras(b);
		intent.setClass(this, LinkonTimerEditActivity.class);
		startActivityForResult(intent, ACTIVITY_RESULT_CODE_TIMER_SAVE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pending delay from a toggle or a saved edit defers this refresh by 800 ms rather than
		// reading the device now.
		if (delayRefresh) {
			refreshDelay();
		} else {
			refresh();
		}
		// devInfo here is whatever refresh or refreshDev last assigned, which may be null.
		checkStatus(0, handle, devInfo);
	}

	/**
	 * Looks the handle up as a device first; if none is found but a slave exists under that
	 * handle, a virtual device info is built from the slave's dev_info.
	 */
	private void refreshDev() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo == null) {
			Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
			if (slave != null) {
				devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
			}
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// Assigns list before initUi uses it, and registers the two empty-state tiles so their
		// clicks reach baseViewOnClickListerCallBack.
		list = (SwipeList) findViewById(R.id.swipe_list);
		View OneWayTimer = findViewById(R.id.rl_timer_empty_style_onoff);
		View PeriodTimer = findViewById(R.id.rl_timer_empty_style_period);
		setOnClickListner(OneWayTimer, PeriodTimer);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		int vid = v.getId();
		// Empty-state tiles map to the same editor styles as the dialog: on/off to 5, period to 4.
		if (vid == R.id.rl_timer_empty_style_onoff) {
			gotoTimerEditPage(-1, 5);
		} else if (vid == R.id.rl_timer_empty_style_period) {
			gotoTimerEditPage(-1, 4);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 4: // UE_INFO_MODIFY
			Log.d("DEBUG", "######## UE_INFO_MODIFY #######");
			// Device changes follow the same delay rule as onResume, so a change just after a
			// toggle is postponed with it.
			if (delayRefresh) {
				refreshDelay();
			} else {
				refresh();
			}
			checkStatus(event, obj_handle, devInfo);
			break;
		case 1297: // SAE_COMMON_CTRL_OK
			Log.d("DEBUG", "SAE_COMMON_CTRL_OK");
			break;
		case 2002:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
			break;
		case 2003:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.linkage_del_family_failed));
			break;
		}
	}

	/**
	 * Reads rows from showTimers and acts on the matching CommTimer in commTimers at the same
	 * position; both lists are filled together in refresh.
	 */
	class TimerListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showTimers.size();
		}

		@Override
		public Object getItem(int position) {
			return showTimers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids are not stable across refreshes.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled row views, so every view state set below must be set in both
			// branches to avoid carrying over another row's look.
			if (convertView == null) {
				convertView = LayoutInflater.from(LinkonTimerListActivity.this).inflate(R.layout.list_style_timer_list, null);
			}
			final TimerItem itemData = (TimerItem) getItem(position);
			// Relies on the index alignment kept by refresh; the handlers below capture this timer
			// object for toggling, editing and deleting.
			final LkThermostatTimer timer = (LkThermostatTimer) commTimers.get(position);
			
			ImageView leftImg = (ImageView) convertView.findViewById(R.id.image_left);
			TextView timerTime = (TextView) convertView.findViewById(R.id.timer_time);
			TextView timeTo = (TextView) convertView.findViewById(R.id.time_to);
			TextView nextDay = (TextView) convertView.findViewById(R.id.next_day);
			TextView week = (TextView) convertView.findViewById(R.id.week_repeat);
			TextView timerAction = (TextView) convertView.findViewById(R.id.timer_action);
			ImageView lampColor = (ImageView) convertView.findViewById(R.id.lamp_color);
			CheckBox timerEnable = (CheckBox) convertView.findViewById(R.id.timer_enable);
			View bar = convertView.findViewById(R.id.rl_normal_container);
			if (styleWhite) {
				bar.setBackgroundColor(0xffffffff);
				nextDay.setTextColor(0x9a000000); // 次日textColor
				timeTo.setTextColor(0x9a000000);
				week.setTextColor(0x9a000000);
				timerAction.setTextColor(0x9a000000);
				// Enabled rows get the darker time text and an unfiltered icon; disabled rows are
				// greyed with a translucent black filter.
				if (itemData.enable) {
					timerTime.setTextColor(0xda000000);
					leftImg.clearColorFilter();
				} else {
					leftImg.setColorFilter(0x9a000000);
					timerTime.setTextColor(0x9a000000);
				}
				lampColor.setVisibility(View.GONE);
				convertView.findViewById(R.id.seperator).setBackgroundColor(0x1a000000);
				convertView.findViewById(R.id.view_line).setBackgroundColor(0x1a000000);
				((RelativeLayout) convertView.findViewById(R.id.rl_slide_container1)).setBackgroundColor(0x33000000);
				timerEnable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}
			// Period rows use the larger period text size and show the "to" label, plus the
			// next-day label when the period crosses midnight.
			if (itemData.duration != 0) { // 间隔计时
				if (itemData.enable) {
					leftImg.setImageResource(R.drawable.period_timer_enable);
				} else {
					leftImg.setImageResource(R.drawable.period_timer_disable);
				}
				// The dimension is read in pixels and converted to dp, since setTextSize with one
				// argument takes scaled pixels.
				int dp = getResources().getDimensionPixelSize(R.dimen.timer_list_item_period_time_txt);
				timerTime.setTextSize(ScreenUtil.px2dp(LinkonTimerListActivity.this, dp));
				timeTo.setVisibility(View.VISIBLE);
				if (itemData.crossDay) {
					nextDay.setVisibility(View.VISIBLE);
				} else {
					nextDay.setVisibility(View.GONE);
				}
			} else {
				if (itemData.enable) {
					leftImg.setImageResource(R.drawable.one_way_timer_enable);
				} else {
					leftImg.setImageResource(R.drawable.one_way_timer_disable);
				}
				int dp = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
				timerTime.setTextSize(ScreenUtil.px2dp(LinkonTimerListActivity.this, dp));
				timeTo.setVisibility(View.GONE);
				nextDay.setVisibility(View.GONE);
			}
			
			// 根据有无星期, 调节动作文字的位置
			if (itemData.weekDesc.equals(getString(R.string.timer_week_no_day))) {
				week.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				int marginDp = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
				ScreenUtil.px2dp(LinkonTimerListActivity.this, marginDp);
				param.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				param.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				param.addRule(RelativeLayout.CENTER_VERTICAL);
				timerAction.setLayoutParams(param);
			} else {
				week.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				int marginDp = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
				ScreenUtil.px2dp(LinkonTimerListActivity.this, marginDp);
				param.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				param.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
				timerAction.setLayoutParams(param);
			}
			week.setText(itemData.weekDesc);
			timerTime.setText(itemData.timeDesc);
			timerAction.setText(itemData.action);
			lampColor.setColorFilter(itemData.color);
			timerEnable.setChecked(itemData.enable);
			// Toggling flips the cached timer's flag, sends the change, and restyles the row at
			// once without rebuilding the list.
			timerEnable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timer.enable = !timer.enable;
					timer.modify(handle, 1);
					if (itemData.duration != 0) { //间隔计时
						if (timer.enable) {
							leftImg.setImageResource(R.drawable.period_timer_enable);
						} else {
							leftImg.setImageResource(R.drawable.period_timer_disable);
						}
					} else {
						if (timer.enable) {
							leftImg.setImageResource(R.drawable.one_way_timer_enable);
						} else {
							leftImg.setImageResource(R.drawable.one_way_timer_disable);
						}
					}
					if (timer.enable) {
						timerTime.setTextColor(0xda000000);
						leftImg.clearColorFilter();
					} else {
						leftImg.setColorFilter(0x9a000000);
						timerTime.setTextColor(0x9a000000);
					}
					// Makes the next refresh wait 800 ms, so the view is not redrawn from device
					// data before the toggle is reflected.
					delayRefresh = true;
				}
			});
			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recomputes the editor style from the row's duration: non-zero means period
					// (4), zero means on/off (5).
					int timerStyle = itemData.duration != 0 ? 4 : 5;
					gotoTimerEditPage(timer.id, timerStyle);
				}
			});
			View slideEdit = convertView.findViewById(R.id.rl_slide_container1);
			View slideDel = convertView.findViewById(R.id.rl_slide_container2);
			slideEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int timerStyle = itemData.duration != 0 ? 4 : 5;
					gotoTimerEditPage(timer.id, timerStyle);
					list.cancelSwipe();
				}
			});
			slideDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-zero return from del shows a failure toast; the row stays until a
					// later refresh reflects the device's list.
					if (timer != null) {
						int err_no = timer.del(handle, 1);
						if (err_no != 0) {
							AlertToast.showAlert(LinkonTimerListActivity.this, getString(R.string.common_fail));
						}
					}
					// Closes the swipe whether or not the delete succeeded.
					list.cancelSwipe();
				}
			});
			return convertView;
		}
	}

	/**
	 * Plain holder for one row's display text and flags, built once per refresh by
	 * timerToItemData.
	 */
	class TimerItem {
		int timerId;
		boolean enable;
		int type;
		String weekDesc;
		String timeDesc;
		String action;
		int color;
		byte run_mode;
		byte wind_speed;
		byte scene_mode;
		short duration;
		short tmp;
		boolean crossDay;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Compares the result code, not the request code, to 9527; only that result postpones the
		// refresh that onResume runs next.
		if(ACTIVITY_RESULT_CODE_TIMER_SAVE == resultCode){
			delayRefresh = true;
			Log.d("DEBUG", "delayRefresh = " + delayRefresh);
		}
	}
}

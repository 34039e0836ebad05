/*
 * Shows the timers of one device, chosen by the integer handle passed in the intent extras, as a
 * swipeable list. refresh() resolves the device (falling back to a virtual DevInfo built from an
 * RF slave) and gets a TimerApi from the device type class. It sorts the timers and turns each
 * into a TimerItem in showTimers, which the inner adapter renders; if any of these steps yields
 * nothing, an empty view is shown instead, offering the supported timer styles. Refresh runs on
 * start, on resume and on callback type 4. Row actions toggle a timer through DevTimer.modify,
 * delete it through del, or open the TimerApi edit page with style 0 (on/off) or 1 (period).
 */
package com.galmevo.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TimerListActivity extends BaseActivity
{
	/**
	 * Swipe list that holds the timer rows; refresh registers each row's slide width on it by
	 * index.
	 */
	private SwipeList list;
	private DevInfo devInfo;
	/**
	 * Device handle read from the extras; it is passed on to the edit page, modify and del.
	 */
	private int handle;
	/**
	 * Set by refresh only when the device and its type class resolve; every use checks it for null
	 * first.
	 */
	private TimerApi timerObj;
	/**
	 * Rows shown by the adapter, cleared and rebuilt on each refresh, in the sorted timer order.
	 */
	private ArrayList<TimerItem> showTimers = new ArrayList<TimerListActivity.TimerItem>();
	private TimerListAdapter adapter = new TimerListAdapter();
	/**
	 * Combined width of the two slide containers (edit and delete) revealed when a row is swiped.
	 */
	private int slideWidth = 0;
	/**
	 * Chosen once in setTimerPageStyle and never changed, so recycled rows always share one
	 * palette.
	 */
	private boolean styleWhite = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The default is the field's current value, which is still 0 at this point.
		handle = extras.getInt("handle", handle);
		setImmerseAdjustEnable(extras.getBoolean("immerse", false));
		setTabImmerseStyle(extras.getBoolean("immerse", false));
		setContentView(R.layout.timerlist);
		setTitleVisibility(extras.getBoolean("ShowTitle",true));
		// initUi calls list.setAdapter, so list must already have been found by initSubView before
		// this runs.
		initUi();
		// 为不同设备设置风格
		setTimerPageStyle();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// onStart and onResume both refresh and check status, so a normal start loads the list
		// twice.
		refresh();
		checkStatus(0, handle, devInfo);
	}

	private void refreshDev()
	{
		// Tries a regular device first, then a Slave object wrapped in a virtual DevInfo; devInfo
		// stays null if neither is found.
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null == devInfo)
		{
			Slave s = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
			if (null != s)
				devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, s.dev_info);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refresh();
		checkStatus(0, handle, devInfo);
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		list = (SwipeList) findViewById(R.id.swipe_list);
		View emptyOnoffView = findViewById(R.id.rl_timer_empty_style_onoff);
		View emptyPeriodView = findViewById(R.id.rl_timer_empty_style_period);
		// The two empty-view tiles create a new timer directly, without the style dialog.
		setOnClickListner(emptyOnoffView, emptyPeriodView);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		int id = v.getId();
		// Timer id 0 opens the edit page for a new timer; style 0 is on/off and style 1 is period.
		if (id == R.id.rl_timer_empty_style_onoff)
		{
			gotoTimerEditPage(0, 0);
		}
		else if (id == R.id.rl_timer_empty_style_period)
		{
			gotoTimerEditPage(0, 1);
		}
	}

	// 根据不同设备修改不同页面风格
	private void setTimerPageStyle()
	{
		// The device is resolved here because onCreate runs before the first refresh.
		refreshDev();
		// Only a device with sub_type 0x1a keeps the default palette; any other device, or one
		// that cannot be resolved, gets the white colors below.
		if (null != devInfo && devInfo.sub_type == 0x1a)
		{
			styleWhite = false;
		}
		if (styleWhite)
		{ // 白色调
			((LinearLayout) findViewById(R.id.ll_timer_page)).setBackgroundColor(0xfff2f2f2);
			((TextView) findViewById(R.id.timer_empty_title)).setTextColor(0xff444444);
			((TextView) findViewById(R.id.timer_empty_sub_title)).setTextColor(0xff858585);
			((TextView) findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xff474747);
			((TextView) findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xff474747);
			((TextView) findViewById(R.id.timer_empty_add_timer)).setTextColor(0xff808080);
			findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xffe5e5e5);
			findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xffe5e5e5);
			((LinearLayout) findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(Color.WHITE);
			findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xffe5e5e5);
		}
	}

	private void initUi()
	{
		setBackButtonVisibility(true);
		setTitle(R.string.air_timer);
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Id 0 means a new timer, chosen after the user picks a style.
				showStyeChooseDialog(0);
			}
		});
		// Each dimension resource is in pixels, so slideWidth is a pixel sum.
		slideWidth = this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
		slideWidth += this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
		list.setAdapter(adapter);
	}

	private void showEmptyView(boolean bShow)
	{
		// When shown, the tiles are greyed out to match the supported styles; when hidden, the
		// list reappears and the adapter redraws from showTimers.
		if (bShow)
		{
			list.setVisibility(View.GONE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);

			int[] supTimerStyle = null;
			if (null != timerObj)
				supTimerStyle = timerObj.getSupportTimerSytle();

			// A null array or a two-entry array leaves both tiles as laid out; only lengths 0 and
			// 1 disable anything.
			if (null != supTimerStyle && supTimerStyle.length != 2)
			{ // 当只支持一种定时模式且该定时模式不是
				// 默认值0和1，需要添加处理逻辑
				ImageView timerOnoffIv = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
				ImageView timerPeriodIv = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
				TextView timerOnoffTv = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
				TextView timerPeriodTv = (TextView) findViewById(R.id.tv_timer_empty_style_period);
				View onoffRl = findViewById(R.id.rl_timer_empty_style_onoff);
				View periodRl = findViewById(R.id.rl_timer_empty_style_period);
				// Disabled tiles take the separator color and lose clickability, so
				// baseViewOnClickListerCallBack never sees them.
				int disableColor = getResources().getColor(R.color.timer_list_item_seperator);
				if (supTimerStyle.length == 0)
				{ // 两种定时模式都不支持
					timerOnoffIv.setImageResource(R.drawable.one_way_timer_disable);
					timerPeriodIv.setImageResource(R.drawable.period_timer_disable);
					timerOnoffTv.setTextColor(disableColor);
					timerPeriodTv.setTextColor(disableColor);
					onoffRl.setClickable(false);
					periodRl.setClickable(false);
				}
				else if (supTimerStyle[0] == 0)
				{ // 只支持开关定时
					timerPeriodIv.setImageResource(R.drawable.period_timer_disable);
					timerPeriodTv.setTextColor(disableColor);
					periodRl.setClickable(false);
				}
				else if (supTimerStyle[0] == 1)
				{ // 只支持周期定时
					timerOnoffIv.setImageResource(R.drawable.one_way_timer_disable);
					timerOnoffTv.setTextColor(disableColor);
					onoffRl.setClickable(false);
				}
			}
		}
		else
		{
			list.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}

	}

	private void refresh()
	{
		// Clearing first means every early return below leaves the adapter empty rather than
		// showing stale rows.
		showTimers.clear();
		refreshDev();
		if (devInfo == null)
		{
			showEmptyView(true);
			return;
		}
		// Each lookup can fail: no device type class, no TimerApi, or no timers all end in the
		// empty view.
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if (wuDev == null)
		{
			showEmptyView(true);
			return;
		}
		timerObj = wuDev.getTimerApi(devInfo);

		if (null == timerObj)
		{
			showEmptyView(true);
			return;
		}
		DevTimer[] t = timerObj.getTimers();
		if (null == t || t.length == 0)
		{
			showEmptyView(true);
			return;
		}
		// Sorts by the natural ordering of DevTimer, which fixes the row order.
		Arrays.sort(t);
		for (int i = 0; i < t.length; i++)
		{
			final DevTimer timer = t[i];
			// Index i matches the position in showTimers, because timerToItemData returns null
			// only when timerObj is null, which is ruled out above.
			list.setSlideWidth(i, slideWidth);
			TimerItem item = timerToItemData(timer);
			if (null != item)
				showTimers.add(item);
		}
		showEmptyView(false);
	}

	/**
	 * Re-reads the timers from timerObj on every call and returns the first one with a matching
	 * id, or null. Click handlers use it so they act on the current DevTimer rather than on the
	 * TimerItem snapshot.
	 */
	private DevTimer findDevTimer(int timerId)
	{
		DevTimer findTimer = null;
		if (null != timerObj)
		{
			DevTimer[] t = timerObj.getTimers();
			if (null != t && t.length > 0)
			{
				for (DevTimer timer : t)
				{
					if (timer.id == timerId)
					{
						findTimer = timer;
						break;
					}
				}
			}
		}
		return findTimer;
	}

	/**
	 * Copies display values into a TimerItem; it returns null only when timerObj is null.
	 */
	private TimerItem timerToItemData(DevTimer timer)
	{
		TimerItem item = null;
		if (timerObj != null)
		{
			item = new TimerItem();
			item.timerId = timer.id;
			item.enable = timer.enable;
			item.weekDesc = timer.getRepeatDescV2(this);
			item.action = timer.getAction(this);
			item.onoff = timer.onoff;

			// The period layout is chosen by the TimerApi, not by the timer's class, so this cast
			// requires every timer from a period API to be a PeriodTimer.
			if (timerObj.isPeriodTimer())
			{
				PeriodTimer pt = (PeriodTimer) timer;
				item.period = true;
				// The on and off times go on two lines of one text view.
				item.timeDesc = pt.getOnTimeDesc() + "\n" + pt.getOffTimeDesc();
				item.crossDay = pt.isCrossDay();
			}
			else
			{
				item.period = false;
				// For example, hour 7 and minute 5 become "07:05".
				item.timeDesc = String.format("%02d:%02d", timer.hour, timer.minute);
				item.crossDay = false;
			}

			if (timer instanceof LedeLampTimerInfo)
			{
				LedeLampTimerInfo llti = (LedeLampTimerInfo) timer;
				// A lamp timer with action 1 gets a white swatch; any other action uses its own
				// timerColor().
				if (llti.action == 1)
					item.color = Color.WHITE;
				else
					item.color = llti.timerColor();
			}
			else
			{
				// Non-lamp timers get a transparent tint, so the swatch shows nothing.
				item.color = getResources().getColor(R.color.transparent);
			}
		}

		return item;
	}

	private void gotoTimerEditPage(int timerId, int style)
	{
		// Without a TimerApi the tap is ignored.
		if (null != timerObj)
			timerObj.gotoTimerEditPage(this, handle, timerId, style);
	}

	/**
	 * Builds one label per supported style by using each value as an index into allTimerType, so
	 * the values must be 0 or 1; for example, {1} yields only the period label. It returns before
	 * showing anything when there is no TimerApi or no style array.
	 */
	private void showStyeChooseDialog(final int tid)
	{
		StripDialog dialog = new StripDialog(this);
		int[] supportTimerTypes = null != timerObj ? timerObj.getSupportTimerSytle() : null;
		if (null == supportTimerTypes)
			return;
		String[] dialogItems = new String[supportTimerTypes.length];
		String[] allTimerType = { getString(R.string.timer_style_onoff), getString(R.string.timer_style_period) };
		for (int i = 0; i < dialogItems.length; i++)
		{
			dialogItems[i] = allTimerType[supportTimerTypes[i]];
		}
		dialog.setItems(dialogItems);
		StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener()
		{
			@Override
			public void onItemClick(StripDialog dialog, String item, int witch)
			{
				// The choice is matched by label text, not by the index witch.
				if (item.equals(getString(R.string.timer_style_onoff)))
				{
					dialog.dismiss();
					gotoTimerEditPage(tid, 0);
				}
				else if (item.equals(getString(R.string.timer_style_period)))
				{
					dialog.dismiss();
					gotoTimerEditPage(tid, 1);
				}
			}
		};
		dialog.setOnClickListener(listener);
		dialog.show();
	}

	@Override
	protected void CallbackHandler(int callbackType, int handle, int result)
	{
		super.CallbackHandler(callbackType, handle, result);
		switch (callbackType)
		{
		// Only callback type 4 reloads the list; other types are left to the base class.
		case 4:
			refresh();
			checkStatus(callbackType, handle, devInfo);
			break;
		}
	}

	/**
	 * Reads showTimers directly; the item id is just the position.
	 */
	class TimerListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return showTimers.size();
		}

		@Override
		public Object getItem(int position)
		{
			return showTimers.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled views are reused as they are, so each property that varies between rows is
			// set again below.
			if (convertView == null)
				convertView = LayoutInflater.from(TimerListActivity.this).inflate(R.layout.list_style_timer_list, null);
			final TimerItem itemData = (TimerItem) getItem(position);
			// The listeners keep this position and re-read showTimers when clicked, so after a
			// refresh they act on whatever row sits at that index.
			final int position_ = position;
			ImageView leftImg = (ImageView) convertView.findViewById(R.id.image_left);
			TextView timerTime = (TextView) convertView.findViewById(R.id.timer_time);
			TextView timeTo = (TextView) convertView.findViewById(R.id.time_to);
			TextView nextDay = (TextView) convertView.findViewById(R.id.next_day);
			TextView week = (TextView) convertView.findViewById(R.id.week_repeat);
			TextView timerAction = (TextView) convertView.findViewById(R.id.timer_action);
			ImageView lampColor = (ImageView) convertView.findViewById(R.id.lamp_color);
			CheckBox timerEnable = (CheckBox) convertView.findViewById(R.id.timer_enable);
			View normalContainer = convertView.findViewById(R.id.rl_normal_container);

			// The white palette overrides the layout colors and always hides the lamp swatch; the
			// onoff check further down does not undo this.
			if (styleWhite)
			{
				normalContainer.setBackgroundColor(0x0c000000);
				nextDay.setTextColor(0x9a000000);
				timeTo.setTextColor(0x9a000000);
				week.setTextColor(0x9a000000);
				timerAction.setTextColor(0x9a000000);
				if (itemData.enable)
				{
					leftImg.clearColorFilter();
					timerTime.setTextColor(0xda000000);
				}
				else
				{
					leftImg.setColorFilter(0x9a000000);
					timerTime.setTextColor(0x9a000000);
				}
				lampColor.setVisibility(View.GONE);
				convertView.findViewById(R.id.seperator).setBackgroundColor(0x1a000000);
				convertView.findViewById(R.id.view_line).setBackgroundColor(0x1a000000);
				((RelativeLayout) convertView.findViewById(R.id.rl_slide_container1)).setBackgroundColor(0x33000000);
			}

			if (itemData.period)
			{
				if (itemData.enable)
				{
					leftImg.setImageResource(R.drawable.period_timer_enable);
				}
				else
				{
					leftImg.setImageResource(R.drawable.period_timer_disable);
				}
				// The pixel dimension is converted with ScreenUtil.px2dp before being passed to
				// setTextSize.
				int txtSizePx = TimerListActivity.this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_period_time_txt);
				float txtSize = ScreenUtil.px2dp(TimerListActivity.this, txtSizePx);
				timerTime.setTextSize(txtSize);
				timeTo.setVisibility(View.VISIBLE);
				if (itemData.crossDay)
					nextDay.setVisibility(View.VISIBLE);
				else
					nextDay.setVisibility(View.GONE);
			}
			else
			{
				if (itemData.enable)
				{
					leftImg.setImageResource(R.drawable.one_way_timer_enable);
				}
				else
				{
					leftImg.setImageResource(R.drawable.one_way_timer_disable);
				}
				int txtSizePx = TimerListActivity.this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
				float txtSize = ScreenUtil.px2dp(TimerListActivity.this, txtSizePx);
				timerTime.setTextSize(txtSize);
				timeTo.setVisibility(View.GONE);
				nextDay.setVisibility(View.GONE);
			}
			// A timer with no repeat hides the week text but keeps its space (INVISIBLE), so the
			// action stays aligned to it and is centred vertically; otherwise the action aligns to
			// the bottom of the left image.
			if (itemData.weekDesc.equals(TimerListActivity.this.getString(R.string.timer_week_no_day)))
			{ // no repeat项
				week.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams actionParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int leftMargin = TimerListActivity.this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
				leftMargin = ScreenUtil.px2dp(TimerListActivity.this, leftMargin);
				actionParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				actionParam.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				actionParam.addRule(RelativeLayout.CENTER_VERTICAL);
				timerAction.setLayoutParams(actionParam);
			}
			else
			{
				week.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams actionParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int leftMargin = TimerListActivity.this.getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
				leftMargin = ScreenUtil.px2dp(TimerListActivity.this, leftMargin);
				actionParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				actionParam.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				actionParam.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
				timerAction.setLayoutParams(actionParam);
			}

			week.setText(itemData.weekDesc);
			timerTime.setText(itemData.timeDesc);
			timerAction.setText(itemData.action);

			// Timers whose onoff is false hide the swatch; the rest show it only in the non-white
			// style.
			if (!itemData.onoff)
			{
				lampColor.setVisibility(View.INVISIBLE);
			}
			else
			{
				if (!styleWhite)
				{
					lampColor.setVisibility(View.VISIBLE);
				}
			}
			lampColor.setColorFilter(itemData.color);
			timerEnable.setChecked(itemData.enable);
			// Flips the live DevTimer's enable flag and sends it with modify; the result is not
			// checked, and the row changes only on the next refresh.
			timerEnable.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DevTimer timer = findDevTimer(itemData.timerId);
					if (null == timer)
						return;
					timer.enable = !timer.enable;
					timer.modify(handle);
				}
			});
			// The edit style is chosen by the timer's runtime class: 1 for a PeriodTimer, 0
			// otherwise.
			normalContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DevTimer timer = findDevTimer(showTimers.get(position_).timerId);
					if (null != timer)
					{
						if (timer instanceof PeriodTimer)
						{
							gotoTimerEditPage(showTimers.get(position_).timerId, 1);
						}
						else
						{
							gotoTimerEditPage(showTimers.get(position_).timerId, 0);
						}
					}
				}
			});

			View slideEdit = convertView.findViewById(R.id.rl_slide_container1);
			View slideDel = convertView.findViewById(R.id.rl_slide_container2);
			slideEdit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DevTimer timer = findDevTimer(showTimers.get(position_).timerId);
					if (null != timer)
					{
						if (timer instanceof PeriodTimer)
						{
							gotoTimerEditPage(showTimers.get(position_).timerId, 1);
						}
						else
						{
							gotoTimerEditPage(showTimers.get(position_).timerId, 0);
						}
					}
					// Closes the swiped row whether or not the timer was found.
					list.cancelSwipe();
				}
			});
			slideDel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DevTimer timer = findDevTimer(showTimers.get(position_).timerId);
					if (null != timer)
					{
						// A non-zero result from del shows a failure toast; on success the row
						// stays until the next refresh.
						int ret = timer.del(handle);
						if (ret != 0)
						{
							AlertToast.showAlert(TimerListActivity.this, getString(R.string.common_fail));
						}
					}
					list.cancelSwipe();
				}
			});
			return convertView;
		}
	}

	/**
	 * Snapshot of one timer's display values. timerId links back to the live DevTimer through
	 * findDevTimer, period and crossDay choose the row layout, and color tints the swatch.
	 */
	class TimerItem
	{
		int timerId;
		boolean onoff;
		boolean enable;
		String weekDesc;
		String action;
		String timeDesc;
		int color;
		boolean period;
		boolean crossDay;
	}
}

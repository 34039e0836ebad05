/*
 * Shows a timer setting in one of three forms chosen by uiId: a clock time for VIEW_TYPE_TIMER, a
 * start–end period for VIEW_TYPE_TIMER_PERIOD, or otherwise a duration held in seconds and split
 * into hours, minutes and seconds. The repeat days come from the week bitmask through
 * getWeekRepeatDesc. Tapping the bar for VIEW_TYPE_TIMER_LAST opens a three-wheel dialog whose
 * listener writes the picked seconds back to the export and refreshes the text. Any other type
 * starts SetTimeActivity for a result, carrying the row's positions and current times as extras.
 * Context must be a BaseActivity for either path.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.UserConfigExport;

/**
 * 计时器
 * 
 *
 */
public class ViewHolderTimer extends CommViewHolder {
	
	public TextView txvTime;
	public TextView txvDate;

	public RelativeLayout bar;
	
	/**
	 * 构造函数
	 */
	public ViewHolderTimer(LayoutInflater mInflater) {
		// 加载布局
		itemRoot = mInflater.inflate(R.layout.list_item_timer, null);
		
		// 初始化控件
		bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvTime = (TextView) itemRoot.findViewById(R.id.txv_time);
		txvDate = (TextView) itemRoot.findViewById(R.id.txv_date);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
	}

	/**
	 * 设置数据
	 */
	@Override
	public void setViewHolder(Object msg, final Context ctx, final int groupPosition, final int childPosition) {
		// 转型为当前数据格式
		final UserConfigExport export = (UserConfigExport) msg;
		
		// 设置公用标题与下箭头
		setCommHolderTitle(export.title);
		setImvIsShow(childPosition);
		
		//时间重复周期
		txvDate.setText(getWeekRepeatDesc(ctx, export.week));
		
		if (export.uiId == ViewHolder.ViewType.VIEW_TYPE_TIMER.ordinal()) {
			//定时时间
			txvTime.setText(getTimeDesc(export.setTime));
			txvDate.setVisibility(View.VISIBLE);
		} else if (export.uiId == ViewHolder.ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal()) {
			//时间段
			txvTime.setText(new StringBuilder().append(getTimeDesc(export.startTime))
					.append(" - ").append(getTimeDesc(export.endTime)).toString());
			txvDate.setVisibility(View.VISIBLE);
		} else {
			// Unit words default to the plural strings and switch to the singular ones when their
			// count is 0 or 1.
			String unit1 = CLibApplication.getAppContext().getString(R.string.timeformat_hours), 
					unit2 = CLibApplication.getAppContext().getString(R.string.timeformat_mins), 
					unit3 = CLibApplication.getAppContext().getString(R.string.timeformat_seconds);
			
			// Example value 3725: 3725/3600 = 1 hour (singular), 3725/60%60 = 2 minutes (plural),
			// 3725%3600%60 = 5 seconds (plural).
			if (export.value / 3600 == 0 || export.value / 3600 == 1) {
				unit1 = CLibApplication.getAppContext().getString(R.string.timeformat_hour);
			}
			
			if ((export.value / 60 % 60) == 0 || (export.value / 60 % 60) == 1) {
				unit2 = CLibApplication.getAppContext().getString(R.string.timeformat_min);
			}
			
			if ((export.value % 3600 % 60) % 60 == 0 || (export.value % 3600 % 60) == 1) {
				unit3 = CLibApplication.getAppContext().getString(R.string.timeformat_second);
			}
			
			// Hours are not capped, so values of a day or more show 24 or more hours.
			txvTime.setText(new StringBuilder().append(export.value / 3600).append(unit1)
					.append(export.value / 60 % 60).append(unit2)
					.append(export.value % 3600 % 60).append(unit3).toString());
			
			txvDate.setVisibility(View.GONE);
		}
		
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转页面
				if (export.uiId == ViewHolder.ViewType.VIEW_TYPE_TIMER_LAST.ordinal()) {
					showTimeSelecDialog((BaseActivity) ctx, export);
				} else {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					intent.setClass(ctx, SetTimeActivity.class);
					// The style extra is set only for the clock-time and period types; any other
					// uiId reaching this branch sends no style.
					if (export.uiId == ViewHolder.ViewType.VIEW_TYPE_TIMER.ordinal()) {//定时时间
						b.putInt("style", SetTimeActivity.STYLE_ONOFF);
					} else if (export.uiId == ViewHolder.ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal()) {//时间段
						b.putInt("style", SetTimeActivity.STYLE_PERIOD);
					}
					// Sends the row's group and child positions with the current set time, week
					// mask and period bounds; the request code is 0.
					b.putInt("groupPosition", groupPosition);
					b.putInt("childPosition", childPosition);
					b.putInt("setTime", export.setTime);
					b.putInt("week", export.week);
					b.putInt("startTime", export.startTime);
					b.putInt("endTime", export.endTime);
					intent.putExtras(b);
					((BaseActivity)ctx).startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * 将重复周期的一串数字code，转换成对应的字符串
	 * @param ctx 上下文
	 * @param week 需要转换的一串数字code
	 * @return
	 */
	private String getWeekRepeatDesc(Context ctx, int week) {
		// Indexed by bit position: bit 0 is Sunday, bits 1 to 6 are Monday to Saturday.
		String[] days = new String[]{
				ctx.getString(R.string.week_sun),
				ctx.getString(R.string.week_mon), 
				ctx.getString(R.string.week_tues),
				ctx.getString(R.string.week_wedn), 
				ctx.getString(R.string.week_thur),
				ctx.getString(R.string.week_fri), 
				ctx.getString(R.string.week_sat)
				};
		String weekDesc = null;
		// Named masks: 0 no day, 127 all seven bits, 62 bits 1–5 (Monday to Friday), 65 bits 0 and
		// 6 (Sunday and Saturday).
		if (week == 0) {
			weekDesc = ctx.getString(R.string.timer_week_no_day);
		} else if (week == 127) {
			weekDesc = ctx.getString(R.string.timer_week_every_day);
		} else if (week == 62) {
			weekDesc = ctx.getString(R.string.timer_week_workday);
		} else if (week == 65) {
			weekDesc = ctx.getString(R.string.timer_week_weekend);
		} else {
			weekDesc = ctx.getString(R.string.week);
			// Lists Monday first and Sunday last by mapping loop step 6 to bit 0; e.g. week 5
			// (bits 0 and 2) gives the week prefix, then the Tuesday and Sunday strings.
			for (int i = 0; i < 7; i++) {
				int index = i + 1;
				if (index == 7) {
					index = 0;
				}
				if (((1 << index) & week) > 0) {
					weekDesc += days[index] + " ";
				}
			}
			// Removes the space written after the last day name.
			weekDesc = weekDesc.substring(0, weekDesc.length() - 1);
		}
		return weekDesc;
	}

	/**
	 * 将分钟数转换为
	 * 小时：分钟
	 */
	public String getTimeDesc(int time) {
		// Same minutes-to "HH:mm" split as in the seek-bar holder: 75 gives "01:15".
		int hour = time / 60;
		int min = time % 60;
		return new StringBuilder()
				.append(String.format("%02d", hour)).append(":")
				.append(String.format("%02d", min)).toString();
	}

	/**
	 * 时间设置转轮给小时设置数据
	 * 
	 * @return
	 */
	private StringWheelAdapter getHourAdapter() {
		java.util.ArrayList<String> list = new java.util.ArrayList<String>();
		// Items "00" to "23", so a wheel index equals the hour it shows, which the preset and the
		// read-back below rely on.
		for (int i = 0; i < 24; i++) {
			list.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(list, 0);
	}

	/**
	 * 时间设置转轮给分钟设置数据
	 * 
	 * @return
	 */
	private StringWheelAdapter getMinAdapter() {
		java.util.ArrayList<String> list = new java.util.ArrayList<String>();
		// Items "00" to "59"; used for both the minutes and the seconds wheel.
		for (int i = 0; i < 60; i++) {
			list.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(list, 0);
	}
	
	/**
	 * 显示时间选择对话框
	 * @param activity
	 */
	public void showTimeSelecDialog(BaseActivity activity, final UserConfigExport msg){
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(activity, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
		wheelDialogAttach.wheel1.setLabel(activity.getString(R.string.timeformat_hour));
		
		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(false);
		wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
		wheelDialogAttach.wheel2.setLabel(activity.getString(R.string.timeformat_min));
		
		wheelDialogAttach.wheel3.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel3.setCyclic(false);
		wheelDialogAttach.wheel3.setAdapter(getMinAdapter());
		wheelDialogAttach.wheel3.setLabel(activity.getString(R.string.timeformat_seconds));
		
		// Presets the wheels from the stored seconds, e.g. 3725 selects 1, 2 and 5.
		wheelDialogAttach.wheel1.setCurrentItem(msg.value / 3600);
		wheelDialogAttach.wheel2.setCurrentItem(msg.value / 60 % 60);
		wheelDialogAttach.wheel3.setCurrentItem(msg.value % 3600 % 60);
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilds the seconds from the wheels: 1*3600 + 2*60 + 5 = 3725; only value
				// changes on the export.
				msg.value = wheelDialogAttach.wheel1.getCurrentItems() * 60 * 60 + 
						wheelDialogAttach.wheel2.getCurrentItems() * 60 +
						wheelDialogAttach.wheel3.getCurrentItems();
				
				String unit1 = CLibApplication.getAppContext().getString(R.string.timeformat_hours), 
						unit2 = CLibApplication.getAppContext().getString(R.string.timeformat_mins), 
						unit3 = CLibApplication.getAppContext().getString(R.string.timeformat_seconds);
				
				int hour_time = wheelDialogAttach.wheel1.getCurrentItems();
				int min_time = wheelDialogAttach.wheel2.getCurrentItems();
				int sec_time = wheelDialogAttach.wheel3.getCurrentItems();
				
				// Same 0-or-1 singular rule as the duration text in setViewHolder, applied to the
				// picked numbers.
				if (hour_time == 0 || hour_time == 1) {
					unit1 = CLibApplication.getAppContext().getString(R.string.timeformat_hour);
				}
				
				if (min_time == 0 || min_time == 1) {
					unit2 = CLibApplication.getAppContext().getString(R.string.timeformat_min);
				}
				
				if (sec_time == 0 || sec_time == 1) {
					unit3 = CLibApplication.getAppContext().getString(R.string.timeformat_second);
				}
				
				txvTime.setText(new StringBuilder().append(hour_time).append(unit1)
						.append(min_time).append(unit2)
						.append(sec_time).append(unit3).toString());
			}
		};
		
		UIHelper.showDefualtDialog(activity, wheelDialogAttach, listener, msg.title);
	}

}

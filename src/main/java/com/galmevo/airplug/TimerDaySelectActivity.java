/*
 * Maps the seven check boxes to the bits of a week mask, where box i in DAY_IDS stands for bit 1
 * << i. The incoming mask checks the boxes when the page opens, and the OK button packs the boxes
 * back into a mask and returns it as the result code.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/**
 * 重复日期: picks the week days of a timer (bit 0 Sunday ... bit 6 Saturday) from the
 * "weekRepeat" extra and hands them back as the result code.
 */
public class TimerDaySelectActivity extends BaseActivity {
	public static final int sunBit = 0x01;
	public static final int satBit = 0x40;
	private static final int[] DAY_IDS = { R.id.cb_day_sun, R.id.cb_day_mon, R.id.cb_day_tues, R.id.cb_day_wed,
			R.id.cb_day_thur, R.id.cb_day_fri, R.id.cb_day_sat };
	private CheckBox[] days = new CheckBox[7];

	@Override
	protected void initSubView() {
		for (int i = 0; i < 7; i++) {
			days[i] = (CheckBox) findViewById(DAY_IDS[i]);
		}
		setSubViewOnClickListener(findViewById(R.id.btn_day_select_ok));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_timer_day_select);
		setTitle(getString(R.string.timer_week_select));
		int week = getIntent().getIntExtra("weekRepeat", 0);
		for (int i = 0; i < 7; i++) {
			// For example, weekRepeat 0x41 checks the Sunday box (bit 0) and the Saturday box (bit
			// 6) and leaves the other five unchecked.
			days[i].setChecked((week & (1 << i)) != 0);
		}
		// Setting the incoming mask as the result here means that leaving without pressing OK
		// hands back the mask unchanged.
		setResult(week);
	}

	private int getWeek() {
		int week = 0;
		for (int i = 0; i < 7; i++) {
			if (days[i].isChecked()) {
				week |= 1 << i;
			}
		}
		return week;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null && v.getId() == R.id.btn_day_select_ok) {
			setResult(getWeek());
			finish();
		}
	}
}

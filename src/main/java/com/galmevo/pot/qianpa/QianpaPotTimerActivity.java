/*
 * Creates or edits a period timer on the device given by the "handle" extra; a timer id of 0 means
 * a new timer. The wheels, week selector and mode grid are bound in initSubView. Each onStart
 * reloads the device, its timer API, the matching timer and the pot info, then refreshes the grid
 * and copies the timer's values into the views. The save button writes the view values into the
 * timer, sends it with CommUdpExtPeriodTimerSet and finishes on return 0.
 */
package com.galmevo.pot.qianpa;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.QianpaPanInfo;
import com.ixnezo.clib.QianpaPanPeriodTimer;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.PotQpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomGridView;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.teapot.qianpa.GridItem;

import java.util.Calendar;

public class QianpaPotTimerActivity extends BaseActivity {
	private CustomGridView customGridView;
	/**
	 * timer_id 0 means a new timer; for a new timer the wheels start at the current time.
	 */
	private int handle = 0,timer_id;
	private DevInfo dev;
	private TimerApi timerObj;
	private WheelView wheel1, wheel2;
	private WeekSelectView weekSelectView;
	private DevTimer[] timers;
	/**
	 * Stays null for a new timer or when no stored timer has timer_id, and save then creates one.
	 */
	private QianpaPanPeriodTimer timer;
	/**
	 * Visible wheel rows, recomputed by calWheelCount to an odd number.
	 */
	private int wheel_counts = 3;
	private int color_on,color_off,scene_id;
	private QianpaPanInfo potInfo;
	private Bundle Extras;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		if (Extras!=null) {
			handle = Extras.getInt("handle", 0);
			timer_id = Extras.getInt("id", 0);
			// scene_id is 1-based, with default 1, and maps to grid position scene_id-1.
			scene_id = Extras.getInt("scene_id", 1);
		}
		System.out.println("-----我是锅的QianpaPotTimerActivity ");
		setContentView(R.layout.page_tea_timer_edit);
		setTitleVisibility(true);
		setTitle("预约设置");
		addTitleAddBtn();
	}
	@Override
	protected void onStart() {
		super.onStart();
		getData();
	}
	private void getData(){
		getDevData();
		// Device data is loaded first so the grid is rebuilt from the latest potInfo.
		customGridView.notifySetDataChanged(PotQpDev.getGridModeDatas(potInfo, false));
		setViewsDisplay();
	}
	private void getDevData() {
		dev = PotQpDev.getDevInfo(isPhoneUser, handle);
		// When the device is missing or offline, the timer fields and potInfo keep their earlier
		// values, which are null on first load.
		if (dev != null && dev.is_online) {
			WuDev teapot = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (teapot != null) {
				timerObj = teapot.getTimerApi(dev);
			}
			if (timerObj != null) {
				timers = timerObj.getTimers();
				if (timer_id!=0 && timers != null) {
					// Matches by id and casts to the pan period timer type; if several match, the
					// last one wins.
					for (int i = 0; i < timers.length; i++) {
						if(timers[i].id==timer_id)
						timer = (QianpaPanPeriodTimer) timers[i];
					}
				}
				potInfo = PotQpDev.getPotInfo(isPhoneUser, handle);
			}
		}
	}
	private void setViewsDisplay() {
		customGridView.setSelectedViewPosition(scene_id-1);
		if (timer!=null) {
			// The adapters start at 0, so an item index equals the hour or minute value.
			wheel1.setCurrentItem(timer.hour);
			wheel2.setCurrentItem(timer.minute);
			int week = timer.week;
			weekSelectView.setWeek(week);
		}
	}
	private void addTitleAddBtn() {
		addTitleButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timer == null) {
					timer = new QianpaPanPeriodTimer();
				}
				// An existing scene id is kept, and only a timer still at 0 takes the one from the
				// extras.
				if (timer.scene_id==0) {
					timer.scene_id = scene_id;
				}
				timer.enable = true;
				timer.week = (weekSelectView.getWeek());
				timer.hour = (wheel1.getCurrentItems());
				timer.minute = (wheel2.getCurrentItems());
				timer.ext_data_type = 4;
				timer.duration = 65535;
				int ret = QianpaTeaInfo.CommUdpExtPeriodTimerSet(handle,timer,timer);
				System.out.println("----save timer ret: "+ret);
				// On any nonzero result the screen stays open with its edits.
				if (ret == 0) {
					finish();
				}
			}
		});
	}
	/**
	 * Takes 40% of the screen height minus 180 dp and divides it by the wheel item height, then
	 * forces an odd count. For example, with 1920 px and 540 px for 180 dp, 1380*0.4 = 552; an
	 * item height of 69 gives 8, which becomes 7.
	 */
	private void calWheelCount() {
		int lin_height = (int) ((MyUtils.getGuideScreenHeight() - MyUtils.dip2px(this, 180.0F)) * 0.4);
		int wheel_item_height = (int) getResources().getDimension(R.dimen.wheel_height);
		int temp_counts = lin_height / wheel_item_height;
		if (temp_counts % 2 == 0) {
			wheel_counts = temp_counts - 1;
		} else {
			wheel_counts = temp_counts;
		}
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {

		// Event 1271 raises an alert whatever obj_handle it carries.
		case 1271:
			AlertToast.showAlert(this, "已达定时器最大个数！");
			break;
		}

	}
	@Override
	protected void initSubView() {
		super.initSubView();

		color_on = getResources().getColor(R.color.background);
		color_off = getResources().getColor(R.color.foreground);
		calWheelCount();
		wheel1 = (WheelView) findViewById(R.id.wheel1);
		wheel2 = (WheelView) findViewById(R.id.wheel2);

		// Hours run 0–23 and minutes 0–59, so the saved values are the selected indexes.
		wheel1.setAdapter(new NumericWheelAdapter(this, 0, 23, 100));
		wheel1.setLabel(getString(R.string.tmc_jnb_holiday_day));
		wheel1.SetTimerWheel(2);
		wheel1.setLabel("");
		wheel1.setVisibleItems(wheel_counts);
		wheel1.setCyclic(false);

		wheel2.setAdapter(new NumericWheelAdapter(this, 0, 59, 100));
		wheel2.setLabel(getString(R.string.tmc_jnb_holiday_day));
		wheel2.SetTimerWheel(2);
		wheel2.setLabel("");
		wheel2.setCyclic(false);
		wheel2.setVisibleItems(wheel_counts);

		weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
		weekSelectView.setStrokeColor(this.main_color);

		customGridView = (CustomGridView) findViewById(R.id.customGridView);
		// The grid is built here from whatever potInfo holds and is refreshed by getData in
		// onStart.
		setCustomGridAttr();

		// New timer: preset the wheels to the current time
		if (timer_id == 0) {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			wheel1.setCurrentItem(hour);
			wheel2.setCurrentItem(min);
		}
	}
	private void setCustomGridAttr() {
		GridItem[] gridItems = PotQpDev.getGridModeDatas(potInfo, false);
		customGridView.setArrayResource(gridItems);
		// The grid has 3 columns and 2 rows with single choice off, and a tap opens the mode page
		// for the tapped item's id.
		customGridView.setGridNum(3, 2);
		customGridView.setSingleChoose(false);
		customGridView.setGridItemClickListener(new CustomGridView.GridItemClickListener() {

			@Override
			public void onGridItemClickListener(CustomGridView parent, GridItem item, int position) {
				UIHelper.showQPPModeGridPage(QianpaPotTimerActivity.this, handle, item.id);
			}

		});
		customGridView.initializeDataSetFinish();
	}

}

/*
 * Creates or edits one periodic timer on a teapot device, using hour and minute wheels, a weekday
 * picker and a grid of scenes. onCreate reads the device handle, timer id and scene id from the
 * intent extras, and initSubView builds the views. onStart then loads the device's timers, picks
 * the one matching the id, resolves the scene parameters and fills the views. Because getData uses
 * customGridView, the views must exist before onStart runs. The grid listener and the save button
 * share the timer and sceneParam fields, and saving sends both through CommUdpExtPeriodTimerSet.
 */
package com.galmevo.teapot.qianpa;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.QianPaTeaSceneparam;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.clib.QianpaTeaSenceItem;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TeapotQpDev;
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

import java.util.Calendar;

public class TeapotTimerActivity extends BaseActivity {
	private Bundle Extras;
	private int handle = 0, color_on, color_off;
	private int timer_id;
	private int scene_id;

	private QianPaTeaSceneparam sceneParam;
	private DevInfo dev;
	private TimerApi timerObj;
	private DevTimer[] timers;
	private PeriodTimer timer;

	private QianpaTeaInfo teaInfo;

	/**
	 * Placeholder until calWheelCount replaces it with an odd count derived from the screen
	 * height.
	 */
	private int wheel_counts = 3;

	private WheelView wheel1;
	private WheelView wheel2;
	private WeekSelectView weekSelectView;
	private CustomGridView customGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			timer_id = Extras.getInt("id", 0);
			// Scene ids start at 1, so the default of 1 maps to grid position 0.
			scene_id = Extras.getInt("scene_id", 1);
		}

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

	private void getData() {

		getDevData();

		// Uses the stored scene's com_param when one exists, otherwise the default parameters for
		// that id; the save button and grid listener resolve scenes the same way.
		QianpaTeaSenceItem senceItem = TeapotQpDev.getSceneById(scene_id, isPhoneUser, handle);
		if (senceItem != null && senceItem.com_param != null) {
			sceneParam = senceItem.com_param;
		} else {
			sceneParam = TeapotQpDev.setSceneDefualtParamsById(scene_id);
		}

		customGridView.notifySetDataChanged(TeapotQpDev.getGridImgIds(teaInfo));

		setViewsDisplay();

	}

	private void getDevData() {
		dev = TeapotQpDev.getTeaDevInfo(isPhoneUser, handle);

		// Timers and teaInfo are loaded only for an online device, so an offline or missing device
		// leaves timer null and the page behaves as if creating a new timer.
		if (dev != null && dev.is_online) {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (wuDev != null) {
				timerObj = wuDev.getTimerApi(dev);
			}
			if (timerObj != null) {
				timers = timerObj.getTimers();
				if (timer_id != 0 && timers != null) {
					for (int i = 0; i < timers.length; i++) {
						// The loop does not break, so if several timers share the id the last one
						// wins.
						if (timers[i].id == timer_id) {
							timer = (PeriodTimer) timers[i];
						}
					}
				}

				teaInfo = TeapotQpDev.getTeaInfo(isPhoneUser, handle);
			}

		}
	}

	private void setViewsDisplay() {
		// Grid positions are zero-based, so scene 2 selects position 1.
		customGridView.setSelectedViewPosition(scene_id - 1);
		if (timer != null) {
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

				// With no loaded timer, a fresh PeriodTimer is built and only the fields set below
				// are filled.
				if (timer == null) {
					timer = new PeriodTimer();
				}

				// A scene_id of 0 means no grid item is chosen, so saving falls back to the
				// scene the page opened with.
				if (timer.scene_id == 0) {
					timer.scene_id = scene_id;
					QianpaTeaSenceItem senceItem = TeapotQpDev.getSceneById(scene_id, isPhoneUser, handle);
					if (senceItem != null && senceItem.com_param != null) {
						sceneParam = senceItem.com_param;
					} else {
						sceneParam = TeapotQpDev.setSceneDefualtParamsById(scene_id);
					}
				}

				timer.enable = true;
				timer.week = weekSelectView.getWeek();

				timer.hour = wheel1.getCurrentItems();
				timer.minute = wheel2.getCurrentItems();

				timer.ext_data_type = 1;
				timer.duration = 65535;
				System.out.println("---tea--timer sceneParam.action: " + sceneParam.action);
				int ret = QianpaTeaInfo.CommUdpExtPeriodTimerSet(handle, timer, sceneParam);

				// On any nonzero result the page stays open; a limit error arrives separately
				// through CallbackHandler as event 1271.
				if (ret == 0) {
					finish();
				}
			}
		});
	}

	private void calWheelCount() {
		// For example, on a 1920 px screen where 180 dip is 540 px, (1920 - 540) * 0.4 = 552. With
		// 60 px rows that gives 9 rows, which is kept as is. A result of 10 would drop to 9, so
		// the count stays odd.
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
		// Shows a toast saying the maximum number of timers has been reached.
		case 1271:
			AlertToast.showAlert(TeapotTimerActivity.this, "已达定时器最大个数！");
			break;

		default:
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

		weekSelectView.setStrokeColor(main_color);

		customGridView = (CustomGridView) findViewById(R.id.customGridView);
		setCustomGridAttr();

		// New timers start the wheels at the current time; for an existing timer, setViewsDisplay
		// later overwrites them with the stored hour and minute.
		if (timer_id == 0) {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			wheel1.setCurrentItem(hour);
			wheel2.setCurrentItem(min);
		}

	}

	private void setCustomGridAttr() {
		customGridView.setArrayResource(TeapotQpDev.getGridImgIds(teaInfo));
		customGridView.setGridNum(3, 2);

		customGridView.setGridItemClickListener(new CustomGridView.GridItemClickListener() {
			@Override
			public void onGridItemClickListener(CustomGridView gridView, GridItem gridItem, int position) {
				if (timer == null) {
					timer = new PeriodTimer();
				}

				// Clicking an already selected item changes nothing. Selection is checked again
				// after setSelectedViewPosition, and if the item ends up unselected, scene_id
				// becomes 0 so saving falls back to the page's scene.
				if (!customGridView.isPositionItemSelected(position)) {
					customGridView.setSelectedViewPosition(position);
					if (customGridView.isPositionItemSelected(position)) {
						timer.scene_id = gridItem.id;
					} else {
						timer.scene_id = 0;
					}

					QianpaTeaSenceItem senceItem = TeapotQpDev.getSceneById(timer.scene_id, isPhoneUser, handle);
					if (senceItem != null && senceItem.com_param != null) {
						sceneParam = senceItem.com_param;
					} else {
						sceneParam = TeapotQpDev.setSceneDefualtParamsById(timer.scene_id);
					}
				}
			}
		});

		customGridView.initializeDataSetFinish();
	}
}

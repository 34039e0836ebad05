/*
 * Edits one weekday's heating schedule for a valve device: a comfort and economy temperature pair,
 * plus two comfort/economy time windows. The device handle and weekday index come from the
 * launching Intent. On each resume the screen copies the device's current values into local
 * working objects and turns them into list rows stored as Bundles, which an inner adapter renders.
 * Tapping a row opens a two-wheel dialog chosen by the row's title; confirming writes into the
 * working objects, pushes the time boundaries into order and rebuilds the rows. The OK button
 * sends temperatures first, then the period, through CLib.
 */
package com.galmevo.rf.heating;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveDayPeriod;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class HeatingAutoSettingActivity extends BaseActivity {

	private ListView listview;
	private ParaItemAdapter paraItemAdapter;
	private DevInfo devInfo = null;
	/**
	 * Key used both to look up the device object and as the target of every CLib control call.
	 */
	private int handle;
	/**
	 * Zero-based weekday index: it picks the title from week_array, indexes day_period and is sent
	 * to the device as position + 1.
	 */
	private int position;
	private List<Bundle> datalist;

	/**
	 * Editable copy of the valve temperatures, in tenths of a degree; null until refreshData finds
	 * device status, and OK refuses to send while it is null.
	 */
	private HeatingValveTemp hValveDate;
	/**
	 * Editable copy of this day's periods; edits go here and reach the device only when OK
	 * succeeds.
	 */
	private HeatingValveDayPeriod dayPeriod;
	/**
	 * Selectable temperatures from HEATING_TEMP_MIN to HEATING_TEMP_MAX in HEATING_TEMP_STUP
	 * steps; a wheel index is an index into this array.
	 */
	private float[] tempValues;
	/**
	 * The device's own period object for this day; a refused dialog edit restores its boundary
	 * from here, not from the last accepted edit.
	 */
	private HeatingValveDayPeriod curPeriod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setTitle, because position selects the weekday name.
		getExtraData();
		// Created here so the adapter has a list to read before any rows are built.
		datalist = new ArrayList<Bundle>();
		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(true);
		setTitle(getResources().getStringArray(R.array.week_array)[position]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initTempValue();
		// Runs on every resume, so when device data is found the working copies are rebuilt from
		// it and replace any edits not yet sent.
		refreshUI();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listview = (ListView) findViewById(R.id.listview_para);
		paraItemAdapter = new ParaItemAdapter();
		listview.setAdapter(paraItemAdapter);
		subFindViewById(R.id.view_top).setVisibility(View.VISIBLE);
		addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hValveDate == null || dayPeriod == null) {
					AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.sys_dev_offline));
					return;
				}
				// Temperatures go first, and the period is sent only if that call returns 0. Any
				// nonzero result from either call shows the failure toast and keeps the screen
				// open.
				int ret = CLib.ClHeatingValveTempCtrl(handle, hValveDate);
				if(0 == ret) {
					// The weekday goes out one-based, so position 0 is sent as day 1.
					ret = CLib.ClHeatingValvePeriodCtrl(HeatingAutoSettingActivity.this.handle, (byte)(position + 1), dayPeriod.hh1, dayPeriod.hm1, dayPeriod.eh1, dayPeriod.em1, dayPeriod.hh2, dayPeriod.hm2, dayPeriod.eh2, dayPeriod.em2);
					if(0 == ret) {
						finish();
						return;
					}
				}
				AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.common_fail));
			}
		});
	}

	private void initTempValue() {
		// Inclusive count: for instance MIN 5, MAX 30 and step 0.5 give 50 steps plus 1, so 51
		// entries covering both ends.
		tempValues = new float[(int)((HeatingValveStat.HEATING_TEMP_MAX - HeatingValveStat.HEATING_TEMP_MIN)/HeatingValveStat.HEATING_TEMP_STUP) + 1];
		for(int i = 0; i < tempValues.length; i++) {
			// Entry i is MIN plus i steps, passed through MyUtils.getFormat with 1 so it compares
			// with the value / 10 test in getHeatTempId.
			tempValues[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN + (i*HeatingValveStat.HEATING_TEMP_STUP), 1).floatValue();
		}
	}

	private void getExtraData() {
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, handle and position keep their default 0.
		if (bundle != null) {
			this.handle = bundle.getInt("handle");
			this.position = bundle.getInt("position");
		}
	}

	private boolean refreshData() {
		// Only a Slave whose rfdev private data is present is read, and that data is treated as a
		// HeatingValue.
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
					HeatingValue heatingValue = (HeatingValue)slave.rfdev.dev_priv_data;
					if(heatingValue != null) {
						HeatingValveStat stat = null;
						if(heatingValue.stat != null) {
							stat = heatingValue.stat;
						}
						if(stat != null) {
							// Fresh objects are built so that dialog edits never modify the
							// device's own status or period objects.
							hValveDate = new HeatingValveTemp();
							hValveDate.economy_temp = stat.economy_temp;
							hValveDate.heat_temp = stat.heat_temp;
							hValveDate.manual_temp = stat.manual_temp;
						}
						// Guards the weekday index; if day_period is missing or too short,
						// dayPeriod keeps its earlier value or stays null.
						if(heatingValue.day_period != null && heatingValue.day_period.length > position) {
							dayPeriod = new HeatingValveDayPeriod();
							curPeriod= heatingValue.day_period[position];
							dayPeriod.hh1 = curPeriod.hh1;
							dayPeriod.hm1 = curPeriod.hm1;
							dayPeriod.eh1 = curPeriod.eh1;
							dayPeriod.em1 = curPeriod.em1;
							dayPeriod.hh2 = curPeriod.hh2;
							dayPeriod.hm2 = curPeriod.hm2;
							dayPeriod.eh2 = curPeriod.eh2;
							dayPeriod.em2 = curPeriod.em2;
						}
					}
				}
			}
		}
		// Both fields survive from earlier calls, so a later lookup that finds nothing still
		// returns true with the older copies.
		return hValveDate != null && dayPeriod != null;
	}

	private void refreshUI() {
		if(refreshData()) {
			// Rows are rebuilt only when both working copies exist, since every row reads from
			// them.
			refreshListDate();
		}
	}

	private void refreshListDate() {
		// Rows are rebuilt from scratch in a fixed order. Their titles double as keys that
		// showWhellDialog and its listener compare to choose which values to edit.
		datalist.clear();

		// 舒适温度和节能温度
		datalist.add(setItemData(getString(R.string.heating_temp_set),
				null,
				getString(R.string.heating_temp_desc),
				hValveDate.getHotEconTempDesc(this),
				true,
				false,
				true, true, true));

		// 分组一设置
		// 舒适温度
		datalist.add(setItemData(getString(R.string.heating_group1) + getString(R.string.heating_hot_temp),
				null,
				getString(R.string.heating_time_desc),
				dayPeriod.getHotTimePeriod1Desc(true),
				true,
				false,
				true, false, true));
		// 节能温度
		datalist.add(setItemData(getString(R.string.heating_group1) + getString(R.string.heating_economic_temp),
				null,
				null,
				dayPeriod.getEconomicTimePeriod1Desc(true),
				true,
				false,
				false, true, true));

		// 分组二设置
		// 舒适温度
		datalist.add(setItemData(getString(R.string.heating_group2) + getString(R.string.heating_hot_temp),
				null,
				null,
				dayPeriod.getHotTimePeriod2Desc(true),
				true,
				false,
				true, false, true));
		// 节能温度
		datalist.add(setItemData(getString(R.string.heating_group2) + getString(R.string.heating_economic_temp),
				null,
				null,
				dayPeriod.getEconomicTimePeriod2Desc(true),
				true,
				false,
				false, true, true));

		// 如果分组三没有设置就不显示
		if(dayPeriod.eh2 != 23 || dayPeriod.em2 != 59) {
			// 剩余时间采用舒适温度
			datalist.add(setItemData(null,
					null,
					 "\n" + getString(R.string.heating_last_time)+ dayPeriod.getHotTimePeriod3Desc(true) + getString(R.string.heating_hot_temp),
					null,
					false,
					false,
					true, false, false));
		}

		if (paraItemAdapter != null) {
			paraItemAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Packs one row into a Bundle under the keys getView reads. showIc picks the right icon over
	 * the checkbox; showExt shows the extra area holding extDesc; showViewLong picks the long
	 * divider over the short one; showContent shows the tappable bar.
	 */
	private Bundle setItemData(String title, String desc, String extDesc, String rightSetValue, boolean showIc, boolean checkState, boolean showExt, boolean showViewLong, boolean showContent) {
		Bundle data = new Bundle();
		data.putString("title", title);
		data.putString("str_desc", desc);
		data.putString("ext_desc", extDesc);
		data.putString("right_set_value", rightSetValue);
		data.putBoolean("show_right_ic", showIc);
		data.putBoolean("check_state", checkState);
		data.putBoolean("show_ext", showExt);
		data.putBoolean("show_view_long", showViewLong);
		data.putBoolean("show_content", showContent);
		return data;
	}

	private class ParaItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParaItemHodler hodler = null;
			// Recycled rows keep their holder in the view tag; every visibility below is set both
			// ways because a reused view still shows the previous row's state.
			if (convertView != null) {
				hodler = (ParaItemAdapter.ParaItemHodler) convertView.getTag();
			} else {
				hodler = new ParaItemHodler(parent);
				convertView = hodler.itemRoot;
				convertView.setTag(hodler);
			}

			Bundle itemData = datalist.get(position);
			if(itemData.getBoolean("show_content")) {
				hodler.itemContent.setVisibility(View.VISIBLE);
			} else {
				hodler.itemContent.setVisibility(View.GONE);
			}
			if (itemData.getBoolean("show_ext")) {
				hodler.itemExt.setVisibility(View.VISIBLE);
			} else {
				hodler.itemExt.setVisibility(View.GONE);
			}
			hodler.txvExtDesc.setText(itemData.getString("ext_desc"));

			hodler.title.setText(itemData.getString("title"));

			// Every row built in this screen passes a null desc, so this text view stays hidden
			// here.
			String srt_desc = itemData.getString("str_desc");
			if (srt_desc != null) {
				hodler.extDesc.setVisibility(View.VISIBLE);
				hodler.extDesc.setText(srt_desc);
			} else {
				hodler.extDesc.setVisibility(View.GONE);
			}

			hodler.ringhtSetValue.setText(itemData.getString("right_set_value"));

			if (itemData.getBoolean("show_right_ic")) {
				hodler.rightIc.setVisibility(View.VISIBLE);
				hodler.checkbox.setVisibility(View.GONE);
			} else {
				hodler.rightIc.setVisibility(View.GONE);
				hodler.checkbox.setVisibility(View.VISIBLE);
				hodler.checkbox.setChecked(itemData.getBoolean("check_state"));
			}
			if (itemData.getBoolean("show_view_long")) {
				hodler.viewBottomLong.setVisibility(View.VISIBLE);
				hodler.viewBottomShort.setVisibility(View.GONE);
			} else {
				hodler.viewBottomLong.setVisibility(View.GONE);
				hodler.viewBottomShort.setVisibility(View.VISIBLE);
			}
			// The listener is rebound on every bind so a recycled view opens the dialog for its
			// current row. Rows with showContent false have their bar hidden and cannot be tapped.
			hodler.setBarOnclickListenre(itemData.getString("title"));
			return convertView;
		}

		private class ParaItemHodler {
			private View itemRoot;
			private RelativeLayout itemContent;
			private TextView title;
			private TextView ringhtSetValue;
			private ImageView rightIc;
			private CheckBox checkbox;
			private RelativeLayout itemExt;
			private TextView txvExtDesc;
			private TextView extDesc;
			private View viewBottomShort;
			private View viewBottomLong;

			public ParaItemHodler(ViewGroup parent) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				// Inflated against the parent for layout parameters but not attached, since
				// ListView attaches the returned view itself.
				itemRoot = inflater.inflate(R.layout.liststyle_heating_setting, parent, false);
				itemContent = (RelativeLayout)subFindViewById(R.id.item_content, itemRoot);
				title = (TextView)subFindViewById(R.id.item_title, itemRoot);
				ringhtSetValue = (TextView)subFindViewById(R.id.item_set_value, itemRoot);
				rightIc = (ImageView)subFindViewById(R.id.item_right_ic, itemRoot);
				checkbox = (CheckBox)subFindViewById(R.id.item_checkbox, itemRoot);
				itemExt = (RelativeLayout)subFindViewById(R.id.item_ext_content, itemRoot);
				txvExtDesc = (TextView)subFindViewById(R.id.txv_ext_desc, itemRoot);
				extDesc = (TextView)subFindViewById(R.id.item_desc, itemRoot);
				viewBottomShort = subFindViewById(R.id.view_bottom_short, itemRoot);
				viewBottomLong = subFindViewById(R.id.view_bottom_long, itemRoot);
			}

			private void setBarOnclickListenre(final String title) {
				itemContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row's own value TextView is handed over so the dialog can update it
						// directly on confirm.
						showWhellDialog(title, ringhtSetValue);
					}
				});
			}
		}
	}

	/**
	 * Stored temperatures are tenths of a degree, so 205 is compared as 20.5. The match is exact
	 * float equality, and a value with no match returns index 0, the lowest entry.
	 */
	private int getHeatTempId(short value) {
		for(int i = 0; i < tempValues.length; i++) {
			if((value / 10.0f) == tempValues[i]) {
				return i;
			}
		}
		return 0;
	}

	private void showWhellDialog(final String title, final TextView ringhtSetValue) {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		// Both wheels are non-cyclic, so scrolling stops at the first and last entries instead of
		// wrapping.
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(false);
		wheelDialogAttach.wheelDesp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		// The temperature row puts heat_temp on wheel 1 and economy_temp on wheel 2. Every other
		// row edits one time boundary as hour plus ten-minute slot.
		if(title.equals(getString(R.string.heating_temp_set))) {
			wheelDialogAttach.wheel1.setAdapter(getTempAdapter());
			wheelDialogAttach.wheel1.setLabel(MyUtils.getTempUintString(this));
			wheelDialogAttach.wheel1.setCurrentItem(getHeatTempId(hValveDate.heat_temp));
			wheelDialogAttach.wheel2.setAdapter(getTempAdapter());
			wheelDialogAttach.wheel2.setLabel(MyUtils.getTempUintString(this));
			wheelDialogAttach.wheel2.setCurrentItem(getHeatTempId(hValveDate.economy_temp));
		} else {
			// 其他下拉表示时间的
			wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
			wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
			wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
			wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
			if(title.equals(getString(R.string.heating_group1) + getString(R.string.heating_hot_temp))) {
				// The tip replaces "@" with the boundary before the one being edited; the first
				// comfort start has none before it, so 00:00 is used.
				wheelDialogAttach.wheelDesp.setText(getString(R.string.heating_dialog_time_tip).replaceAll("@", "00:00"));
				wheelDialogAttach.wheel1.setCurrentItem(dayPeriod.hh1);
				// Minutes map to slots by integer division, so 30 selects slot 3; a stored minute
				// such as 35 also lands on slot 3.
				wheelDialogAttach.wheel2.setCurrentItem(dayPeriod.hm1 / 10);
			} else if(title.equals(getString(R.string.heating_group1) + getString(R.string.heating_economic_temp))) {
				wheelDialogAttach.wheelDesp.setText(getString(R.string.heating_dialog_time_tip).replaceAll("@", dayPeriod.getHotTime1()));
				wheelDialogAttach.wheel1.setCurrentItem(dayPeriod.eh1);
				wheelDialogAttach.wheel2.setCurrentItem(dayPeriod.em1 / 10);
			} else if(title.equals(getString(R.string.heating_group2) + getString(R.string.heating_hot_temp))) {
				wheelDialogAttach.wheelDesp.setText(getString(R.string.heating_dialog_time_tip).replaceAll("@", dayPeriod.getEconomicTime1()));
				wheelDialogAttach.wheel1.setCurrentItem(dayPeriod.hh2);
				wheelDialogAttach.wheel2.setCurrentItem(dayPeriod.hm2 / 10);
			} else if(title.equals(getString(R.string.heating_group2) + getString(R.string.heating_economic_temp))) {
				wheelDialogAttach.wheelDesp.setText(getString(R.string.heating_dialog_time_tip).replaceAll("@", dayPeriod.getHotTime2()));
				wheelDialogAttach.wheel1.setCurrentItem(dayPeriod.eh2);
				wheelDialogAttach.wheel2.setCurrentItem(dayPeriod.em2 / 10);
			}
		}

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(title.equals(getString(R.string.heating_temp_set))) {
					// Reverses the index mapping and stores tenths: index 3 with step 0.5 and
					// minimum 5 gives (1.5 + 5) * 10 = 65, i.e. 6.5 degrees.
					hValveDate.heat_temp = (short)((wheelDialogAttach.wheel1.getCurrentItems() * HeatingValveStat.HEATING_TEMP_STUP + HeatingValveStat.HEATING_TEMP_MIN) * 10);
					hValveDate.economy_temp = (short)((wheelDialogAttach.wheel2.getCurrentItems() * HeatingValveStat.HEATING_TEMP_STUP + HeatingValveStat.HEATING_TEMP_MIN) * 10);
					ringhtSetValue.setText(hValveDate.getHotEconTempDesc(HeatingAutoSettingActivity.this));
				} else if(title.equals(getString(R.string.heating_group1) + getString(R.string.heating_hot_temp))) {
					dayPeriod.hh1 = (byte)wheelDialogAttach.wheel1.getCurrentItems();
					dayPeriod.hm1 = (byte)(wheelDialogAttach.wheel2.getCurrentItems() * 10);
					// The first comfort start must be after 00:00; an edit to exactly 00:00 is
					// refused and reverted to the device's value.
					if((dayPeriod.hh1 * 60) + dayPeriod.hm1 <= 0) {
						AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
						dayPeriod.hh1 = curPeriod.hh1;
						dayPeriod.hm1 = curPeriod.hm1;
					}
					ringhtSetValue.setText(dayPeriod.getHotTimePeriod1Desc(true));
				} else if(title.equals(getString(R.string.heating_group1) + getString(R.string.heating_economic_temp))) {
					dayPeriod.eh1 = (byte)wheelDialogAttach.wheel1.getCurrentItems();
					dayPeriod.em1 = (byte)(wheelDialogAttach.wheel2.getCurrentItems() * 10);
					// Each later boundary must be strictly after the previous one in minutes of
					// the day. For example, an end of 08:00 (480) against a start of 09:00 (540)
					// is refused.
					if(dayPeriod.eh1 * 60 + dayPeriod.em1 <= (dayPeriod.hh1 * 60) + dayPeriod.hm1) {
						AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
						dayPeriod.eh1 = curPeriod.eh1;
						dayPeriod.em1 = curPeriod.em1;
					}
					ringhtSetValue.setText(dayPeriod.getEconomicTimePeriod1Desc(true));
				} else if(title.equals(getString(R.string.heating_group2) + getString(R.string.heating_hot_temp))) {
					dayPeriod.hh2 = (byte)wheelDialogAttach.wheel1.getCurrentItems();
					dayPeriod.hm2 = (byte)(wheelDialogAttach.wheel2.getCurrentItems() * 10);
					if(dayPeriod.hh2 * 60 + dayPeriod.hm2 <= (dayPeriod.eh1 * 60) + dayPeriod.em1) {
						AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
						dayPeriod.hh2 = curPeriod.hh2;
						dayPeriod.hm2 = curPeriod.hm2;
					}
					ringhtSetValue.setText(dayPeriod.getHotTimePeriod2Desc(true));
				} else if(title.equals(getString(R.string.heating_group2) + getString(R.string.heating_economic_temp))) {
					dayPeriod.eh2 = (byte)wheelDialogAttach.wheel1.getCurrentItems();
					dayPeriod.em2 = (byte)(wheelDialogAttach.wheel2.getCurrentItems() * 10);
					if(dayPeriod.eh2 * 60 + dayPeriod.em2 <= (dayPeriod.hh2 * 60) + dayPeriod.hm2) {
						AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
						dayPeriod.eh2 = curPeriod.eh2;
						dayPeriod.em2 = curPeriod.em2;
					}
					ringhtSetValue.setText(dayPeriod.getEconomicTimePeriod2Desc(true));
				}
				// After any edit, the four boundaries are pushed into order: start of group 1 >
				// 00:00 < end 1 < start 2 < end 2. Each later boundary that is not strictly after
				// the previous one is moved to 10 minutes past it. This runs after every dialog
				// edit, a refused one too, so a change to one boundary can move the ones after it.
				if(dayPeriod.hh1 * 60 + dayPeriod.hm1 <= 0) {
					// Only the minutes are set, so a start of 00:00 becomes 00:10.
					dayPeriod.hm1 = 10;
				}

				if(dayPeriod.eh1 * 60 + dayPeriod.em1 <= (dayPeriod.hh1 * 60) + dayPeriod.hm1) {
					dayPeriod.eh1 = dayPeriod.hh1;
					// The end moves to ten minutes after the start, carrying into the next hour: a
					// start of 08:50 gives 60 minutes, so the end is stored as 09:00.
					dayPeriod.em1 = (byte)(dayPeriod.hm1 + 10);
					if(dayPeriod.em1 > 50) {
						dayPeriod.em1 = 0;
						dayPeriod.eh1++;
					}
					// Once the pushed hour reaches 23 the boundary is pinned to 23:50, the last
					// wheel slot; a start of 22:50 pushes the end to 23:00, which is then stored
					// as 23:50.
					if(dayPeriod.eh1 >= 23) {
						dayPeriod.eh1 = 23;
						dayPeriod.em1 = 50;
					}
				}

				// Same push for the second comfort start against the first end, so a change to an
				// early boundary can move this one.
				if(dayPeriod.hh2 * 60 + dayPeriod.hm2 <= (dayPeriod.eh1 * 60) + dayPeriod.em1) {
					dayPeriod.hh2 = dayPeriod.eh1;
					dayPeriod.hm2 = (byte)(dayPeriod.em1 + 10);
					if(dayPeriod.hm2 > 50) {
						dayPeriod.hm2 = 0;
						dayPeriod.hh2++;
					}
					if(dayPeriod.hh2 >= 23) {
						dayPeriod.hh2 = 23;
						dayPeriod.hm2 = 50;
					}
				}

				// Same push for the second end. The wheels cannot produce 23:59, so after any edit
				// here the extra remaining-time row in refreshListDate is shown.
				if(dayPeriod.eh2 * 60 + dayPeriod.em2 <= (dayPeriod.hh2 * 60) + dayPeriod.hm2) {
					dayPeriod.eh2 = dayPeriod.hh2;
					dayPeriod.em2 = (byte)(dayPeriod.hm2 + 10);
					if(dayPeriod.em2 > 50) {
						dayPeriod.em2 = 0;
						dayPeriod.eh2++;
					}
					if(dayPeriod.eh2 >= 23) {
						dayPeriod.eh2 = 23;
						dayPeriod.em2 = 50;
					}
				}

				// Rebuilds every row, not just the tapped one, because the push above may have
				// moved later boundaries.
				refreshListDate();
			}
		};
		// The dialog title is the row title with the timing suffix appended.
		showDialog(wheelDialogAttach, listener, title + getString(R.string.heating_timing));
	}

	private void showDialog(final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach, View.OnClickListener positiveClickListner, String title) {
		UIHelper.showDefualtDialog(this, wheelDialogAttach, positiveClickListner, title);
	}

	private StringWheelAdapter getTempAdapter() {
		ArrayList<String> temps = new ArrayList<String>();
		for (int i = 0; i < tempValues.length; i++) {
			// Labels are added in tempValues order, so the wheel index and the array index stay
			// the same.
			temps.add(MyUtils.getDisplayTemp(this, tempValues[i]) + "");
		}
		return new StringWheelAdapter(temps, 0);
	}

	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> hours = new ArrayList<String>();
		// Hours 00 to 23, so the wheel index equals the hour.
		for (int i = 0; i < 24; i++) {
			hours.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(hours, 0);
	}

	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> mins = new ArrayList<String>();
		// Six slots, 00 to 50, so a slot index times 10 gives the minute.
		for (int i = 0; i < 60; i+=10) {
			mins.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(mins, 0);
	}


	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, obj_handle, callback_handle));
		// The base handler runs first; this screen then reacts to three event codes.
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {
		case 4:
			// Event 4 goes to checkStatus with the devInfo saved by the last successful
			// refreshData, which may still be null.
			checkStatus(event, obj_handle, devInfo);
			break;
		case 1297:
			// Event 1297 closes the screen, and event 1298 shows the same failure toast as a
			// rejected OK.
			finish();
			break;
		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		default:
			break;
		}
	}

}

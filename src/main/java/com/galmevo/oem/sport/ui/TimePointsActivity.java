/*
 * An Android screen for viewing and editing three groups of four time points, each a whole hour
 * and a temperature, for the device whose handle arrives in the intent extras. onResume and device
 * event 4 call refreshData, which reads the device state through SportDev into sbtDay5, sbtDay6
 * and sbtDay7, and refreshDisPlay then draws those arrays into twelve rows. Tapping a row opens a
 * wheel dialog whose OK button edits the chosen SbtSmartItem in place. The title-bar save button
 * writes the three arrays back into smartInfo and sends them with CLib.ClSbtSetSmartSetting.
 * CallbackHandler reports whether the save succeeded or failed.
 */
package com.galmevo.oem.sport.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SbtSmartInfo;
import com.ixnezo.clib.SbtSmartItem;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.devtype.SportDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class TimePointsActivity extends BaseActivity {

	/**
	 * Marks a point as unset. The time wheel only yields hours 0 to 23, so 100 never clashes with
	 * a real hour, and refreshDisPlay shows such rows blank.
	 */
	private static final int INVAID_DATA = 100;

	private TextView txt_title5_1, txt_title5_2, txt_title5_3, txt_title5_4;
	private TextView txt_title6_1, txt_title6_2, txt_title6_3, txt_title6_4;
	private TextView txt_title7_1, txt_title7_2, txt_title7_3, txt_title7_4;

	private TextView txt_content5_1, txt_content5_2, txt_content5_3, txt_content5_4;
	private TextView txt_content6_1, txt_content6_2, txt_content6_3, txt_content6_4;
	private TextView txt_content7_1, txt_content7_2, txt_content7_3, txt_content7_4;

	private Bundle Extras;
	private SbtThermostat sbtThermo;
	private int handle;
	private SbtSmartInfo smartInfo;

	/**
	 * setDefualt reads TITLES[0] to TITLES[2], and refreshDisPlay divides by TITLES.length + 1 to
	 * find a row's group.
	 */
	private String[] TITLES = null;
	private String[] CONTENT_TITLES = null;

	/**
	 * Twelve row-title views, group by group, filled by addTitleList.
	 */
	private ArrayList<TextView> txtListTieles = new ArrayList<TextView>();
	/**
	 * Twelve row-content views in the same order as the click indexes 0 to 11: rows 0-3 belong to
	 * sbtDay5, 4-7 to sbtDay6 and 8-11 to sbtDay7.
	 */
	private ArrayList<TextView> txtListContents = new ArrayList<TextView>();

	private ImageView imgTitle5, imgTitle6, imgTitle7;
	private TextView txtTitle5, txtTitle6, txtTitle7;

	/**
	 * These arrays are shared by the display, the edit dialog and the save button. The dialog
	 * changes their items in place, and the save button sends the same arrays.
	 */
	private SbtSmartItem[] sbtDay5;
	private SbtSmartItem[] sbtDay6;
	private SbtSmartItem[] sbtDay7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TITLES = getResources().getStringArray(R.array.sport_point_time_type);
		CONTENT_TITLES = getResources().getStringArray(R.array.sport_point_time);
		getExtas();
		setContentView(R.layout.page_times);
		setTitleVisibility(true);
		setTitle(getString(R.string.sport_points_title));
		addSaveBtn();
	}

	/**
	 * Adds the title-bar save button. The call's return value is only printed; success or failure
	 * is shown later, when CallbackHandler receives event 1297 or 1298.
	 */
	private void addSaveBtn() {
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three arrays need all three day containers to go into, so a missing one
				// shows the failure toast and nothing is sent.
				if (null == smartInfo || null == smartInfo.work_day || null == smartInfo.sat_day
						|| null == smartInfo.sun_day) {
					AlertToast.showAlert(TimePointsActivity.this, getString(R.string.common_fail));
					return;
				}
				smartInfo.work_day.si = sbtDay5;
				smartInfo.sat_day.si = sbtDay6;
				smartInfo.sun_day.si = sbtDay7;
				int ret = CLib.ClSbtSetSmartSetting(handle, smartInfo);
				System.out.println("----time save ret: " + ret);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	/**
	 * Without extras, or without a "handle" key, handle stays 0.
	 */
	private void getExtas() {
		Extras = getIntent().getExtras();
		if (null != Extras) {
			handle = Extras.getInt("handle", 0);
		}
	}

	/**
	 * A day array is taken from the device only when its container exists; otherwise the array
	 * keeps its earlier value.
	 */
	private void refreshData() {
		sbtThermo = SportDev.getSoprtInfo(isPhoneUser, handle);
		if (null != sbtThermo) {
			smartInfo = sbtThermo.smart_info;
			if (null != smartInfo) {
				if (null != smartInfo.work_day) {
					sbtDay5 = smartInfo.work_day.si;
				}
				if (null != smartInfo.sat_day) {
					sbtDay6 = smartInfo.sat_day.si;
				}
				if (null != smartInfo.sun_day) {
					sbtDay7 = smartInfo.sun_day.si;
				}
			}
		}
		// fall back to empty points when the device has none
		if(null == sbtDay5) {
			// Always four items, because refreshDisPlay and the dialog look points up with i % 4
			// and index % 4, which go up to 3.
			sbtDay5 = new SbtSmartItem[] { newEmptyItem(), newEmptyItem(), newEmptyItem(), newEmptyItem() };
		}
		if(null == sbtDay6) {
			sbtDay6 = new SbtSmartItem[] { newEmptyItem(), newEmptyItem(), newEmptyItem(), newEmptyItem() };
		}
		if(null == sbtDay7) {
			sbtDay7 = new SbtSmartItem[] { newEmptyItem(), newEmptyItem(), newEmptyItem(), newEmptyItem() };
		}
		refreshDisPlay();
	}

	/**
	 * Only hour is set, to the unset marker; temp keeps its default.
	 */
	private SbtSmartItem newEmptyItem() {
		SbtSmartItem smartItem = new SbtSmartItem();
		smartItem.hour = INVAID_DATA;
		return smartItem;
	}

	/**
	 * Fills each content row as "hour:00  temp℃", for example hour 7 and temp 22 give "7:00  22℃".
	 * Null or unset items show an empty string. If initSubView has not filled the list yet,
	 * nothing is drawn.
	 */
	private void refreshDisPlay() {

		for (int i = 0; i < txtListContents.size(); i++) {
			TextView txt_content = txtListContents.get(i);

			// With three TITLES the divisor is 4. Row 6, for example, gives group 6 / 4 = 1
			// (sbtDay6) and slot 6 % 4 = 2.
			switch (i / (TITLES.length + 1)) {
				case 0:
					SbtSmartItem item5 = sbtDay5[i % 4];
					if (null != item5&& item5.hour != INVAID_DATA) {
							txt_content.setText(item5.hour + ":00" + "  " + item5.temp + "℃");
					} else {
						txt_content.setText("");
					}
					break;
				case 1:
					SbtSmartItem item6 = sbtDay6[i % 4];
					if (null != item6 && item6.hour != INVAID_DATA) {
						txt_content.setText(item6.hour + ":00" + "  " + item6.temp + "℃");
					} else {
						txt_content.setText("");
					}
					break;
				case 2:
					SbtSmartItem item7 = sbtDay7[i % 4];
					if (null != item7 && item7.hour != INVAID_DATA) {
						txt_content.setText(item7.hour + ":00" + "  " + item7.temp + "℃");
					} else {
						txt_content.setText("");
					}
					break;
				default:
					break;
			}
		}

	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (null != sbtThermo) {
			int v_id = v.getId();
			int index = 0;

			if(v_id == R.id.include1_1) {
				index = 0;
			} else if(v_id == R.id.include1_2) {
				index = 1;
			} else if(v_id == R.id.include1_3) {
				index = 2;
			} else if(v_id == R.id.include1_4) {
				index = 3;
			} else if(v_id == R.id.include2_1) {
				index = 4;
			} else if(v_id == R.id.include2_2) {
				index = 5;
			} else if(v_id == R.id.include2_3) {
				index = 6;
			} else if(v_id == R.id.include2_4) {
				index = 7;
			} else if(v_id == R.id.include3_1) {
				index = 8;
			} else if(v_id == R.id.include3_2) {
				index = 9;
			} else if(v_id == R.id.include3_3) {
				index = 10;
			} else if(v_id == R.id.include3_4) {
				index = 11;
			}
			
			// The switch view is kept out of the dialog path, because it shares this callback with
			// the rows.
			if(v_id == R.id.checkbox_switch) {
				//do nothing
			} else {
				showTimeSetDialog(index);
			}
		}
	}

	/**
	 * Builds a dialog with an hour wheel and a temperature wheel for the point at index. Wheel
	 * position maps straight back to a value: the hour is the position, and the temperature is
	 * min_temp plus the position.
	 */
	private void showTimeSetDialog(final int index) {

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.wheel_time_temper, null);

		final WheelView wheel_time = (WheelView) view.findViewById(R.id.time);
		wheel_time.setCyclic(false);
		wheel_time.setLabel("");
		wheel_time.setVisibleItems(3);
		wheel_time.SetTimerWheel(-1);

		final WheelView wheel_temper = (WheelView) view.findViewById(R.id.temper);
		wheel_temper.setCyclic(false);
		wheel_temper.setLabel("");
		wheel_temper.setVisibleItems(3);
		wheel_temper.SetTimerWheel(-1);

		ArrayList<String> strs = new ArrayList<String>();
		// Offers every whole degree from min_temp to max_temp inclusive, so position p means
		// min_temp + p. Without device info the range is 10 to 32.
		if(sbtThermo!=null){
			for (int i = sbtThermo.min_temp; i <= sbtThermo.max_temp; i++) {
				strs.add(i + "℃");
			}
		}else{
			for (int i = 10; i <= 32; i++) {
				strs.add(i + "℃");
			}
		}
		
		wheel_temper.setAdapter(new StringWheelAdapter(strs, 1));

		ArrayList<String> strsTime = new ArrayList<String>();

		// Offers 0:00 to 23:00. Position n is hour n, which the OK handler relies on.
		for (int i = 0; i < 24; i++) {
			strsTime.add(i + ":00");
		}
		wheel_time.setAdapter(new StringWheelAdapter(strsTime, 1));
		SbtSmartItem item = null;
		// index / 4 picks the group and index % 4 the slot, so index 9 means sbtDay7[1].
		switch (index / 4) {
		case 0:
			if(null != sbtDay5) item = sbtDay5[index % 4];
			break;
		case 1:
			if(null != sbtDay6)item = sbtDay6[index % 4];
			break;
		case 2:
			if(null != sbtDay7)item = sbtDay7[index % 4];
			break;
		default:
			break;
		}
		if(null != item) {// preselect the stored point
			// Turns the stored temperature back into a wheel position. With min_temp 5 and temp
			// 20, for example, the wheel moves to position 15.
			wheel_temper.setCurrentItem(item.temp - sbtThermo.min_temp);
			wheel_time.setCurrentItem(item.hour);
		}
		
		final CustomDialog cDialog = new CustomDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.sport_points_time_title));
		cDialog.setView(view);
		cDialog.setOutsideCancelable(true);
		cDialog.setTitleLineVisible(false);
		cDialog.setTitleColor(main_color);
		cDialog.setBtnTextColor(main_color);
		cDialog.setBgRid(R.color.white);
		cDialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				dialog.dismiss();
				// Looks the item up again and changes that same object, so the edit lands in the
				// shared array that the save button sends.
				SbtSmartItem smartItem = null;
				switch (index / 4) {
				case 0:
					if(null != sbtDay5)smartItem = sbtDay5[index % 4];
					break;
				case 1:
					if(null != sbtDay6)smartItem = sbtDay6[index % 4];
					break;
				case 2:
					if(null != sbtDay7)smartItem = sbtDay7[index % 4];
					break;
				default:
					break;
				}
				if(null != smartItem) {
					// Hours 0-23 fit in a byte. The temperature is converted back with the same
					// min_temp offset the wheel list was built from.
					smartItem.hour = (byte) wheel_time.getCurrentItems();
					smartItem.temp = (byte) (wheel_temper.getCurrentItems() + sbtThermo.min_temp);
				}
				// Redraws so the edited row shows its new value at once. Nothing reaches the
				// device until save is pressed.
				refreshDisPlay();
			}
		});
		cDialog.setNegativeButton(getString(R.string.common_cancle),
				new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface dialog, int which,
							CharSequence item) {
						dialog.dismiss();
					}
				});
		cDialog.show();
	}

	@Override
	protected void initSubView() {
		View v5 = findViewById(R.id.include1);
		imgTitle5 = (ImageView) v5.findViewById(R.id.arrow_item);
		txtTitle5 = (TextView) v5.findViewById(R.id.txt_item_title);
		
		View v6 = findViewById(R.id.include2);
		imgTitle6 = (ImageView) v6.findViewById(R.id.arrow_item);
		txtTitle6 = (TextView) v6.findViewById(R.id.txt_item_title);

		View v7 = findViewById(R.id.include3);
		imgTitle7 = (ImageView) v7.findViewById(R.id.arrow_item);
		txtTitle7 = (TextView) v7.findViewById(R.id.txt_item_title);
		
		View v5_1 = findViewById(R.id.include1_1);
		txt_title5_1 = (TextView) v5_1.findViewById(R.id.txt_item_title);
		txt_content5_1 = (TextView) v5_1.findViewById(R.id.txt_item_content);

		View v5_2 = findViewById(R.id.include1_2);
		txt_title5_2 = (TextView) v5_2.findViewById(R.id.txt_item_title);
		txt_content5_2 = (TextView) v5_2.findViewById(R.id.txt_item_content);
		
		View v5_3 = findViewById(R.id.include1_3);
		txt_title5_3 = (TextView) v5_3.findViewById(R.id.txt_item_title);
		txt_content5_3 = (TextView) v5_3.findViewById(R.id.txt_item_content);

		View v5_4 = findViewById(R.id.include1_4);
		txt_title5_4 = (TextView) v5_4.findViewById(R.id.txt_item_title);
		txt_content5_4 = (TextView) v5_4.findViewById(R.id.txt_item_content);
		
		View v6_1 = findViewById(R.id.include2_1);
		txt_title6_1 = (TextView) v6_1.findViewById(R.id.txt_item_title);
		txt_content6_1 = (TextView) v6_1.findViewById(R.id.txt_item_content);

		View v6_2 = findViewById(R.id.include2_2);
		txt_title6_2 = (TextView) v6_2.findViewById(R.id.txt_item_title);
		txt_content6_2 = (TextView) v6_2.findViewById(R.id.txt_item_content);
		
		View v6_3 = findViewById(R.id.include2_3);
		txt_title6_3 = (TextView) v6_3.findViewById(R.id.txt_item_title);
		txt_content6_3 = (TextView) v6_3.findViewById(R.id.txt_item_content);
		
		View v6_4 = findViewById(R.id.include2_4);
		txt_title6_4 = (TextView) v6_4.findViewById(R.id.txt_item_title);
		txt_content6_4 = (TextView) v6_4.findViewById(R.id.txt_item_content);

		View v7_1 = findViewById(R.id.include3_1);
		txt_title7_1 = (TextView) v7_1.findViewById(R.id.txt_item_title);
		txt_content7_1 = (TextView) v7_1.findViewById(R.id.txt_item_content);

		View v7_2 = findViewById(R.id.include3_2);
		txt_title7_2 = (TextView) v7_2.findViewById(R.id.txt_item_title);
		txt_content7_2 = (TextView) v7_2.findViewById(R.id.txt_item_content);
		
		View v7_3 = findViewById(R.id.include3_3);
		txt_title7_3 = (TextView) v7_3.findViewById(R.id.txt_item_title);
		txt_content7_3 = (TextView) v7_3.findViewById(R.id.txt_item_content);

		View v7_4 = findViewById(R.id.include3_4);
		txt_title7_4 = (TextView) v7_4.findViewById(R.id.txt_item_title);
		txt_content7_4 = (TextView) v7_4.findViewById(R.id.txt_item_content);

		addTitleList(txt_title5_1, txt_title5_2, txt_title5_3, txt_title5_4, txt_title6_1,
				txt_title6_2, txt_title6_3, txt_title6_4, txt_title7_1, txt_title7_2, txt_title7_3,
				txt_title7_4);

		addContentList(txt_content5_1, txt_content5_2, txt_content5_3, txt_content5_4,
				txt_content6_1, txt_content6_2, txt_content6_3, txt_content6_4, txt_content7_1,
				txt_content7_2, txt_content7_3, txt_content7_4);

		// Gives the headers and rows the same click-highlight style.
		AppStyleManager.setClickWhiteSelectorStyle(this, v5, v6, v7, v5_1, v5_2, v5_3, v5_4, v6_1, v6_2, v6_3, v6_4,
				v7_1, v7_2, v7_3, v7_4);

		// Must come after addTitleList, because setDefualt walks txtListTieles.
		setDefualt();
		// Only the twelve rows get listeners, so tapping a group header opens no dialog.
		setOnClickListner(v5_1, v5_2, v5_3, v5_4, v6_1, v6_2, v6_3, v6_4, v7_1, v7_2, v7_3, v7_4);
	}


	private void addContentList(TextView... views) {
		// Clearing first keeps a repeated initSubView from doubling the list, which would break
		// the 0-11 indexing.
		txtListContents.clear();
		for (TextView v : views) {
			txtListContents.add(v);
		}
	}

	private void addTitleList(TextView... views) {
		txtListTieles.clear();
		for (TextView v : views) {
			txtListTieles.add(v);
		}
	}

	private void setDefualt() {

		imgTitle5.setVisibility(View.INVISIBLE);
		imgTitle6.setVisibility(View.INVISIBLE);
		imgTitle7.setVisibility(View.INVISIBLE);

		txtTitle5.setText(TITLES[0]);
		txtTitle6.setText(TITLES[1]);
		txtTitle7.setText(TITLES[2]);

		for (int i = 0; i < txtListTieles.size(); i++) {
			// Every group reuses the same four labels. Row 5, for example, shows
			// CONTENT_TITLES[1], so the array needs at least four entries.
			txtListTieles.get(i).setText(CONTENT_TITLES[i % 4]);
		}

	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Events for other device handles are ignored.
		if (handle == obj_handle) {
			switch (event) {
			case 4: // device data changed
				refreshData();
				break;
			case 1297: // settings saved
				AlertToast.showAlert(TimePointsActivity.this, getString(R.string.common_success));
				// On a successful save the screen closes. After a failed save it stays open with
				// the edits kept, so the user can press save again.
				finish();
				break;
			case 1298: // saving settings failed
				AlertToast.showAlert(TimePointsActivity.this, getString(R.string.common_fail));
				break;
			default:
				break;
			}
		}
	}
}

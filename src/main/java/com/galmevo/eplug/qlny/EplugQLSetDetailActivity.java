/*
 * Edits one device setting chosen by the set_type extra. For SET_TYPE_TEMPER, two wheels of 0–40
 * pick the minimum (wheel1) and maximum (wheel2) of a temperature range. For SET_TYPE_ALARM, one
 * wheel of 40–50 picks the alarm threshold. onStart reads device state and builds the wheels from
 * it. Save disables the button and sends the matching command. A success callback re-enables it,
 * closes the page and shows a toast. A failure callback re-enables it and shows a toast.
 */
package com.galmevo.eplug.qlny;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class EplugQLSetDetailActivity extends BaseActivity {
	private Bundle Extras;
	private int handle;
	private EplugOEMInfo eplugOEMInfo;
	/**
	 * Any value other than SET_TYPE_TEMPER or SET_TYPE_ALARM leaves the wheels unconfigured, and
	 * save then sends nothing.
	 */
	private int set_type;//1：冷冻保温温度，2温度报警
	private TextView txt_detail_title, txt_detail_title_desp;
	private Button btn_save;
	private WheelView wheel1;
	private WheelView wheel2;
	/**
	 * Wheel item index plus the matching MIN constant gives degrees. With both temperature
	 * minimums at 0, the index equals the temperature.
	 */
	private static final int TEMPER_BEFORE_MAX = 40;
	private static final int TEMPER_BEFORE_MIN = 0;
	private static final int TEMPER_END_MAX = 40;
	private static final int TEMPER_END_MIN = 0;
	private static final int ALARM_MAX = 50;
	private static final int ALARM_MIN = 40;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			set_type = Extras.getInt("set_type", 0);
		}
		setContentView(R.layout.qlxny_page_set_detail);
		setTitleVisibility(true);
	}
	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}

	private void refreshData() {
		eplugOEMInfo = EPlugQLDev.getEplugOemInfo(isPhoneUser, handle);
		if (eplugOEMInfo != null) {
			Log.Activity.e("--detail--eplugOEMInfo.range_min_temp: "+eplugOEMInfo.range_min_temp+"eplugOEMInfo.range_max_temp: "+eplugOEMInfo.range_max_temp
					+", eplugOEMInfo.temp_threshold_value: "+eplugOEMInfo.temp_threshold_value);
		}
		setViewsShow();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (eplugOEMInfo != null) {
			int v_id=v.getId();
			// The button stays disabled until a 1297 or 1298 callback arrives, which blocks a
			// second send while one is pending.
			if(v_id == R.id.btn_save){
				btn_save.setEnabled(false);
				sendCmds();
			}
		}
	}
	
	private void sendCmds() {
		switch(set_type)
		{
		case EplugQLSetActivity.SET_TYPE_TEMPER:
			// The argument order is max then min, as in the settings page. For example, wheel1 at
			// index 5 and wheel2 at index 12 send max 12 and min 5, with the range enabled.
			EplugOEMInfo.EoSetTempRange(handle, true, (byte) (TEMPER_BEFORE_MIN + wheel2.getCurrentItems()),
					(byte) (TEMPER_BEFORE_MIN + wheel1.getCurrentItems()));
			break;
		case EplugQLSetActivity.SET_TYPE_ALARM:
			// The index maps onto the 40–50 list. For example, index 3 sends threshold 43 and
			// turns the alarm on.
			EplugOEMInfo.EoSetThreshold(handle, true, (byte) (ALARM_MIN + wheel1.getCurrentItems()));
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txt_detail_title = (TextView) findViewById(R.id.txt_detail_title);
		txt_detail_title_desp = (TextView) findViewById(R.id.txt_detail_title_desp);
		wheel1 = (WheelView) findViewById(R.id.wheel1);
		wheel2 = (WheelView) findViewById(R.id.wheel2);
		btn_save = (Button) findViewById(R.id.btn_save);
		setSubViewOnClickListener(btn_save);
	}

	private void setViewsShow() {
		switch (set_type) {
		case EplugQLSetActivity.SET_TYPE_TEMPER:
			setTitle(getString(R.string.ql_set_freez));
			wheel1.setCyclic(false);
			wheel1.setAdapter(new NumericWheelAdapter(TEMPER_END_MIN, TEMPER_END_MAX, "%d"));
			wheel1.setLabel("");
			wheel1.SetTimerWheel(-1);
			if (eplugOEMInfo != null) {
				// The stored minimum becomes the wheel1 index. This relies on it lying within
				// 0–40.
				wheel1.setCurrentItem(eplugOEMInfo.range_min_temp + TEMPER_BEFORE_MIN);
			}
			wheel1.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Keeps min ≤ max by pulling the maximum up to the new minimum. For example,
					// dragging min to 15 while max is 12 moves max to 15. The wheel2 listener does
					// the reverse and pulls min down.
					if (wheel1.getCurrentItems() > wheel2.getCurrentItems()) {
						wheel2.setCurrentItem(wheel1.getCurrentItems());
					}
					txt_detail_title_desp.setText(getFreezTemperShow());
				}
			});

			wheel2.setCyclic(false);
			wheel2.setAdapter(new NumericWheelAdapter(TEMPER_END_MIN, TEMPER_END_MAX, "%d"));
			wheel2.setLabel("");
			wheel2.SetTimerWheel(-1);
			if (eplugOEMInfo != null) {
				wheel2.setCurrentItem(eplugOEMInfo.range_max_temp + TEMPER_BEFORE_MIN);
			}
			wheel2.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (wheel1.getCurrentItems() > wheel2.getCurrentItems()) {
						wheel1.setCurrentItem(wheel2.getCurrentItems());
					}
					txt_detail_title_desp.setText(getFreezTemperShow());
				}
			});
			txt_detail_title_desp.setText(getFreezTemperShow());
			wheel1.setVisibility(View.VISIBLE);
			wheel2.setVisibility(View.VISIBLE);
			break;
		case EplugQLSetActivity.SET_TYPE_ALARM:
			setTitle(getString(R.string.ql_set_alarm));
			ArrayList<String> strs=new ArrayList<String>();
			// Builds 11 labels, "> 40" through "> 50", so label index i stands for 40 + i degrees.
			for (int i = ALARM_MIN; i <= ALARM_MAX; i++) {
				strs.add("> "+i);
			}
			wheel1.setCyclic(false);
			wheel1.setAdapter(new StringWheelAdapter(strs, 1));
			wheel1.setLabel("");
			wheel1.SetTimerWheel(-1);
			if (eplugOEMInfo != null) {
				// Converts the stored threshold to an index. For example, 45 gives index 5 and a
				// value of 40 gives 0.
				wheel1.setCurrentItem(eplugOEMInfo.temp_threshold_value - ALARM_MIN);
			}
			wheel1.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					txt_detail_title_desp.setText(getAlarmTemperShow());
				}
			});

			wheel1.setVisibility(View.VISIBLE);
			txt_detail_title_desp.setText(getAlarmTemperShow());
			break;
		}
	}

	private String getFreezTemperShow() {
		// Produces text such as "5-12" followed by the unit string, with each number formatted
		// through MyUtils.getDisplayTemp.
		return MyUtils.getDisplayTemp(this, (TEMPER_BEFORE_MIN + wheel1.getCurrentItems()))
				+ "-"
				+ MyUtils.getDisplayTemp(this, (TEMPER_BEFORE_MIN + wheel2.getCurrentItems()))
				+ MyUtils.getTempUintString(this);
	}

	private String getAlarmTemperShow() {
		return getString(R.string.ql_set_alarm_morethan)
				+ MyUtils.getDisplayTemp(this, (ALARM_MIN + wheel1.getCurrentItems()))
				+ MyUtils.getTempUintString(this);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event,obj_handle,err_no);
		// Callbacks for other device handles are ignored.
		if(obj_handle!=handle)return;
		System.out.println("---event: "+event);
		switch(event)
		{
		case 4:
			// Unlike the settings pages, a status event does not call refreshData here, so wheels
			// the user is adjusting are not reset by device updates.
			checkStatus(event,obj_handle,TeapotQpDev.getTeaDevInfo(isPhoneUser,handle));
			break;
		case 1297:
			btn_save.setEnabled(true);
			finish();
			AlertToast.showAlert(this, "操作成功");
			break;
		case 1298:
			btn_save.setEnabled(true);
			AlertToast.showAlert(this, "操作失败");
			break;
		}
	
	
	}
}

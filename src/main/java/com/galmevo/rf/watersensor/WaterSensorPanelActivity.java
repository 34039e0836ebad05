/*
 * Shows a water-leak sensor's alarm state and battery from its CommDetectorStat. onResume and
 * device events 1–4 and 11 each look the device up again by handle. They redraw only when a stat
 * is found, and call checkStatus either way with the last devInfo found. onPause turns the wave
 * status off.
 */
package com.galmevo.rf.watersensor;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Panel tab of WaterSensorTab: shows whether the water-leak sensor reports a leak, and its
 * battery.
 */
public class WaterSensorPanelActivity extends BaseActivity {
	private int handle;
	private Obj obj;
	private DevInfo devInfo;
	private CommDetectorStat commStat;
	private WaterSensorView mWaterSensorView;
	private ImageView imgvPower;
	private TextView tvAlarmTitle;
	private TextView tvAlarmMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle");
		}
		setContentView(R.layout.activity_water_sensor_panel);
		setTitleVisibility(false);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mWaterSensorView = (WaterSensorView) findViewById(R.id.water_sensor_view);
		imgvPower = (ImageView) findViewById(R.id.imgv_ws_power);
		tvAlarmTitle = (TextView) findViewById(R.id.txtv_ws_alarm_title);
		tvAlarmMsg = (TextView) findViewById(R.id.txtv_ws_alarm_msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (initDevInfo()) {
			refreshUI();
		}
		checkStatus(0, handle, devInfo);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWaterSensorView.setWaveStatus(false);
	}

	private boolean initDevInfo() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		// commStat is cleared on each lookup. If the device is gone or is no longer a detector,
		// refreshUI is skipped instead of showing old figures.
		commStat = null;
		if (obj instanceof Slave && obj.dev_info != null) {
			// devInfo changes only when the object is a Slave with device info, so a failed lookup
			// leaves the earlier value for checkStatus.
			devInfo = obj.dev_info;
			Slave slave = (Slave) obj;
			if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof CommDetector) {
				commStat = ((CommDetector) slave.rfdev.dev_priv_data).stat;
			}
		}
		return commStat != null;
	}

	private void refreshUI() {
		// The alarm flag drives the sensor picture, the wave, the title and the message together.
		mWaterSensorView.setStatus(commStat.is_alarm);
		mWaterSensorView.setWaveStatus(commStat.is_alarm);
		tvAlarmTitle.setText(commStat.is_alarm ? R.string.guard_title_alarm : R.string.guard_title_safe);
		tvAlarmMsg.setText(commStat.is_alarm ? R.string.guard_desp_alarm : R.string.guard_desp_safe);
		// Only the low-battery flag is read, so the image is either the empty or the full battery.
		imgvPower.setImageResource(commStat.is_low_battery ? R.drawable.ds_power_0 : R.drawable.ds_power_4);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			if (initDevInfo()) {
				refreshUI();
			}
			// The event's own handle goes to checkStatus, while the lookup and redraw always use
			// this page's handle.
			checkStatus(event, obj_handle, devInfo);
			break;
		default:
			break;
		}
	}
}

/*
 * Shows the car air plug's on/off state and its room and set temperatures as rows, with an action
 * button that toggles its power and a title button that opens its message list. refreshView
 * reloads the device on each call and stores it in dev, and the button handler reads it, so the
 * toggle sends the opposite of the last seen state. Event 4 for this handle redraws the page, and
 * event 1251 shows its error code.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

/**
 * The car air plug named by "handle": its state, its power key, and its messages
 * (AirPlugForCarMsgActivity).
 */
public class AirPlugForCarActivity extends ListPageActivity {
	/**
	 * Last device read by refreshView; while it is null the action button does nothing.
	 */
	private DevInfo dev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListPage();
		addTitleButton(getString(R.string.safe_detail_log_title), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showAirPlugForCarMsg(AirPlugForCarActivity.this, handle);
			}
		});
		refreshView();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		btnAction.setVisibility(View.VISIBLE);
		setSubViewOnClickListener(btnAction);
	}

	private void refreshView() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		ArrayList<String> rows = new ArrayList<String>();
		if (dev != null) {
			setTitle(dev.getShowNickorName());
			AirPlug aplug = dev.airPlug;
			// When the device is offline or has no air plug data, only the offline text shows,
			// with no rows and the button text left unchanged.
			if (!dev.is_online || aplug == null) {
				tvDesc.setText(getString(R.string.sys_dev_offline));
			} else {
				tvDesc.setText(getString(aplug.onoff ? R.string.airplug_state_on : R.string.airplug_state_off));
				btnAction.setText(getString(aplug.onoff ? R.string.airplug_power_off : R.string.airplug_power_on));
				rows.add(getString(R.string.airplug_room_temp) + " " + MyUtils.getDisplayTemp(this, aplug.room_temp) + MyUtils.getTempUintString(this));
				rows.add(getString(R.string.airplug_set_temp) + " " + MyUtils.getDisplayTemp(this, aplug.temp) + MyUtils.getTempUintString(this));
			}
		}
		showRows(rows);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.btn_airplug_action && dev != null && dev.airPlug != null) {
			// Sends the inverse of the cached onoff; the texts change only when event 4 later
			// triggers refreshView.
			dev.airPlug.SaAirCtrlPower(getBaseContext(), !dev.airPlug.onoff);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Events for other devices are dropped before the switch.
		if (obj_handle != handle) {
			return;
		}
		switch (event) {
		case 4:
			refreshView();
			break;
		case 1251:
			CLib.showRSErro(getBaseContext(), err_no);
			break;
		default:
			break;
		}
	}
}

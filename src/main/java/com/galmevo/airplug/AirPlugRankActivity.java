/*
 * Shows the current power from the device's electricity interface in the description and offers a
 * share button that opens the share page for this handle. It redraws on event 4 for the handle,
 * and shows the no-data text while no interface is found.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.MyUtils;

/** The power the device named by "handle" draws now, with a way to share it. */
public class AirPlugRankActivity extends ListPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListPage();
		setTitle(getString(R.string.airplug_rank));
		refreshView();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		showAction(R.string.airplug_share);
	}

	private void refreshView() {
		ElecApi elec = AirPlugElecticMonthsInfoActivity.getElecApi(MyUtils.getDevByHandle(handle, isPhoneUser));
		if (elec == null) {
			tvDesc.setText(getString(R.string.airplug_no_data));
		} else {
			// getCurPower is divided by 1000.0 as a double, so 23500 prints as 23.5 before the
			// unit.
			tvDesc.setText(getString(R.string.airplug_cur_power) + " " + elec.getCurPower() / 1000.0 + "W");
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.btn_airplug_action) {
			UIHelper.showAirplugShare(this, handle, 0);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (event == 4 && obj_handle == handle) {
			refreshView();
		}
	}
}

package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.MyUtils;

/** The power the device named by "handle" draws now, with a way to share it. */
public class AirPlugRankActivity extends BaseActivity {
	private int handle;
	private TextView tvPower;
	private Button btnShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle = getIntent().getIntExtra("handle", 0);
		setContentView(R.layout.page_airplug_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.airplug_rank));
		refreshView();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvPower = (TextView) findViewById(R.id.tv_airplug_desc);
		btnShare = (Button) findViewById(R.id.btn_airplug_action);
		btnShare.setText(getString(R.string.airplug_share));
		btnShare.setVisibility(View.VISIBLE);
		setSubViewOnClickListener(btnShare);
	}

	private void refreshView() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		WuDev wuDev = dev == null ? null : ShareData.getDevTypeCallback().getDevTypeClass(dev);
		ElecApi elec = wuDev == null ? null : wuDev.getElecApi(dev);
		if (elec == null) {
			tvPower.setText(getString(R.string.airplug_no_data));
		} else {
			tvPower.setText(getString(R.string.airplug_cur_power) + " " + elec.getCurPower() / 1000 + "W");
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

package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
public class AirPlugForCarActivity extends BaseActivity {
	private int handle;
	private DevInfo dev;
	private TextView tvState;
	private Button btnPower;
	private ListView lvInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle = getIntent().getIntExtra("handle", 0);
		setContentView(R.layout.page_airplug_list);
		setTitleVisibility(true);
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
		tvState = (TextView) findViewById(R.id.tv_airplug_desc);
		btnPower = (Button) findViewById(R.id.btn_airplug_action);
		lvInfo = (ListView) findViewById(R.id.lv_airplug_list);
		btnPower.setVisibility(View.VISIBLE);
		setSubViewOnClickListener(btnPower);
	}

	private void refreshView() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		ArrayList<String> rows = new ArrayList<String>();
		if (dev != null) {
			setTitle(dev.getShowNickorName());
			AirPlug aplug = dev.airPlug;
			if (!dev.is_online || aplug == null) {
				tvState.setText(getString(R.string.sys_dev_offline));
			} else {
				tvState.setText(getString(aplug.onoff ? R.string.airplug_state_on : R.string.airplug_state_off));
				btnPower.setText(getString(aplug.onoff ? R.string.airplug_power_off : R.string.airplug_power_on));
				rows.add(getString(R.string.airplug_room_temp) + " " + MyUtils.getDisplayTemp(this, aplug.room_temp) + MyUtils.getTempUintString(this));
				rows.add(getString(R.string.airplug_set_temp) + " " + MyUtils.getDisplayTemp(this, aplug.temp) + MyUtils.getTempUintString(this));
			}
		}
		lvInfo.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.btn_airplug_action && dev != null && dev.airPlug != null) {
			dev.airPlug.SaAirCtrlPower(getBaseContext(), !dev.airPlug.onoff);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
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

package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;

import java.util.ArrayList;

/** The alarm messages kept for the device named by "handle", newest first. */
public class AirPlugForCarMsgActivity extends BaseActivity {
	private int handle;
	private TextView tvDesc;
	private ListView lvMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle = getIntent().getIntExtra("handle", 0);
		setContentView(R.layout.page_airplug_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.safe_detail_log_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvDesc = (TextView) findViewById(R.id.tv_airplug_desc);
		lvMsg = (ListView) findViewById(R.id.lv_airplug_list);
	}

	private void refreshView() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		ArrayList<String> rows = new ArrayList<String>();
		if (dev != null) {
			tvDesc.setText(dev.getShowNickorName());
			SQLiteUtils.initLog(this, dev.sn);
			for (AlarmMsg log : SQLiteUtils.get_logs(this, dev.sn)) {
				rows.add(TimeUtils.getDateBySec(log.alarm_time) + "  " + log.alarm_name + "\n" + log.alarm_msg);
			}
		}
		if (rows.isEmpty()) {
			tvDesc.setText(getString(R.string.airplug_no_data));
		}
		lvMsg.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	/** A new alarm (503) is shown by BaseActivity's dialog and kept; the list then shows it. */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (event == 4 && obj_handle == handle) {
			refreshView();
		}
	}
}

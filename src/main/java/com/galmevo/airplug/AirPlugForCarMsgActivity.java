package com.galmevo.airplug;

import android.os.Bundle;
import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;

import java.util.ArrayList;

/** The alarm messages kept for the device named by "handle", newest first. */
public class AirPlugForCarMsgActivity extends ListPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListPage();
		setTitle(getString(R.string.safe_detail_log_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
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
		showRows(rows);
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

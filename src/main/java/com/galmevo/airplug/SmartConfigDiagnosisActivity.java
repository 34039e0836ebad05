package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 配置诊断: after a failed Wi-Fi set-up, shows the network that was sent (ssid extra) and lets the
 * user retry through the phone's hotspot or give up; the answer goes back in the
 * com.galmevo.config.diagnosis.* extras.
 */
public class SmartConfigDiagnosisActivity extends BaseActivity {
	public static final String EXTRA_PAGE = "com.galmevo.config.diagnosis.page";
	public static final String EXTRA_FINISH = "com.galmevo.config.diagnosis.finish";
	public static final String EXTRA_START_AP = "com.galmevo.config.diagnosis.startap";

	@Override
	protected void initSubView() {
		setSubViewOnClickListener(findViewById(R.id.btn_diagnosis_ap));
		setSubViewOnClickListener(findViewById(R.id.btn_diagnosis_exit));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_config_diagnosis);
		setTitle(getString(R.string.smart_config_mode_change_msg_title));
		((TextView) findViewById(R.id.txt_diagnosis_ssid)).setText(getIntent().getStringExtra("ssid"));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null) {
			return;
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_PAGE, 6);
		data.putExtra(EXTRA_START_AP, v.getId() == R.id.btn_diagnosis_ap);
		data.putExtra(EXTRA_FINISH, v.getId() == R.id.btn_diagnosis_exit);
		setResult(RESULT_OK, data);
		finish();
	}
}

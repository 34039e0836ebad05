package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * 扫码: takes the code printed on a device (its sn bar code or a share QR code) and hands it
 * back as the "RESULT" extra. Here the code is typed in: this host has no camera.
 */
public class CaptureActivity extends BaseActivity {
	private EditText edit_code;

	@Override
	protected void initSubView() {
		edit_code = (EditText) findViewById(R.id.edit_capture_code);
		Button btn_ok = (Button) findViewById(R.id.btn_capture_ok);
		setSubViewOnClickListener(btn_ok);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_capture);
		setTitle(getString(R.string.scan_our_bar_code));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null && v.getId() == R.id.btn_capture_ok) {
			Intent data = new Intent();
			data.putExtra("RESULT", edit_code.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}

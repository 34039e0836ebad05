package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;

/** Shares a line about the device named by "handle" through the phone's share menu. */
public class AirPlugShareActivity extends BaseActivity {
	private TextView tvContent;
	private Button btnShare;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int handle = getIntent().getIntExtra("handle", 0);
		setContentView(R.layout.page_airplug_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.airplug_share));
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		content = getString(R.string.airplug_share_content).replace("XX", dev == null ? "" : dev.getShowNickorName());
		tvContent.setText(content);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvContent = (TextView) findViewById(R.id.tv_airplug_desc);
		btnShare = (Button) findViewById(R.id.btn_airplug_action);
		btnShare.setText(getString(R.string.airplug_share));
		btnShare.setVisibility(View.VISIBLE);
		setSubViewOnClickListener(btnShare);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.btn_airplug_action) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(send, getString(R.string.airplug_share)));
		}
	}
}

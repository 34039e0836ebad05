/*
 * Builds a share line once at creation by putting the device's shown name in place of "XX" in the
 * share text. It shows the line and sends it through the system chooser when the action button is
 * tapped.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;

/** Shares a line about the device named by "handle" through the phone's share menu. */
public class AirPlugShareActivity extends ListPageActivity {
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListPage();
		setTitle(getString(R.string.airplug_share));
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// With no device the placeholder is simply removed from the text.
		content = getString(R.string.airplug_share_content).replace("XX", dev == null ? "" : dev.getShowNickorName());
		tvDesc.setText(content);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		showAction(R.string.airplug_share);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.btn_airplug_action) {
			// A text/plain ACTION_SEND lets any app that accepts plain text receive the content;
			// createChooser makes the system show the pick list each time.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(send, getString(R.string.airplug_share)));
		}
	}
}

package com.galmevo.airplug;

import android.os.Bundle;

/**
 * 扫码添加: the share QR code of a device (or of a linkage home), handed back as "RESULT".
 */
public class ScanAddDevAvtivity extends CaptureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.scan_invite_title_scan_add));
	}
}

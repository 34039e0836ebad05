package com.galmevo.thermost;

import com.galmevo.airplug.DevTabActivity;
import com.galmevo.airplug.R;

/**
 * Tab host of one KXM thermostat: the control dial and the intelligence settings.
 */
public class ThermostTabActivity extends DevTabActivity {
	@Override
	protected void addPages() {
		addTab(R.string.v3_tab_control, R.drawable.img_ap_tab_panel, VRVCtrlActivity.class);
		addTab(R.string.v3_tab_intell, R.drawable.img_ap_tab_setting, ThermostSettingActivity.class);
	}
}

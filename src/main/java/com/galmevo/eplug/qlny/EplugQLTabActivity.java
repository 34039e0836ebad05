package com.galmevo.eplug.qlny;

import com.galmevo.airplug.DevTabActivity;
import com.galmevo.airplug.R;

/**
 * Tab host of one QL plug: power and room temperature, and the protection settings.
 */
public class EplugQLTabActivity extends DevTabActivity {
	@Override
	protected void addPages() {
		addTab(R.string.v3_tab_control, R.drawable.img_ap_tab_panel, EplugQLContolActivity.class);
		addTab(R.string.v3_tab_intell, R.drawable.img_ap_tab_setting, EplugQLSetActivity.class);
	}
}

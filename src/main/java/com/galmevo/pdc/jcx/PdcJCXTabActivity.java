package com.galmevo.pdc.jcx;

import com.galmevo.airplug.DevTabActivity;
import com.galmevo.airplug.R;

/**
 * Tab host of one JCX meter: the live readings and the alarm history.
 */
public class PdcJCXTabActivity extends DevTabActivity {
	@Override
	protected void addPages() {
		addTab(R.string.pdc_jcx_tab_realtime, R.drawable.img_ap_tab_panel, PdcJcxControlActivity.class);
		addTab(R.string.pdc_jcx_tab_exceptions, R.drawable.img_ap_tab_setting, PdcJCXExceptions.class);
	}
}

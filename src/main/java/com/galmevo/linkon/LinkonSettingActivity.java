/*
 * Shows and toggles a device's smart-temperature control and temperature-curve settings, for the
 * device whose integer handle arrives in the launching intent's extras. initSubView binds the
 * views, hides rows this screen does not use and tints the icons. onResume and several device
 * callbacks run refreshData, which looks the device up again and syncs the checkboxes, row
 * visibility and status text from its UDP info. setIntell, bound to both checkboxes, either opens
 * an editor screen or flips the enable flag on the shared tac or curve object, sends it through
 * CLib and undoes the flip on a non-zero return.
 */
package com.galmevo.linkon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LinkonSettingActivity extends BaseActivity {

	private Bundle Extras;
	private View view_tempercurve_bottom, view_tempecurve;
	private TextView smartTempeSatus;
	private View view_smarttempe_layout;

	private ImageView img_tempe, img_timer, img_tempe_curve;
	private CheckBox intell_tempe, intell_tempe_curve;
	private TextView txtIntellOpen, txtIntellSleep;
	/**
	 * Local mirror of acTempCtrl.enable, loaded by refreshData and flipped by setIntell.
	 */
	private boolean intell_temp_enable;

	private View vLedSetContariner;

	private CommUdpInfo udpInfo;
	private AcTempCtrl acTempCtrl;
	/**
	 * Device handle from the "handle" extra, 0 when absent; used for every lookup and CLib call
	 * and passed on to the child screens.
	 */
	private int handle = 0;
	/**
	 * Reassigned on each refresh and may be null when the lookup finds no device.
	 */
	private DevInfo dev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_plug_intell);
		setTitleVisibility(false);
		setStatusErrFullScreenEnabled(true);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
		// Runs after refreshData so it receives the device that was just looked up, with event id
		// 0.
		checkStatus(0, handle, dev);
	}

	public void refreshData() {

		// The device is fetched again on every refresh so that values changed by callbacks are
		// shown; on a null device or UDP info the method returns early and the views keep their
		// earlier state.
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev == null) {
			return;
		}
		udpInfo = dev.com_udp_info;
		if (udpInfo == null) {
			return;
		}
		if (udpInfo != null && udpInfo.is_support_public_utc_temp_ac_ctrl) {
			view_smarttempe_layout.setVisibility(View.VISIBLE);
		} else {
			view_smarttempe_layout.setVisibility(View.GONE);
		}
		acTempCtrl = udpInfo.tac;
		if (acTempCtrl != null) {
			// The checkbox and the local flag both follow the device's flag, not the last tap.
			intell_tempe.setChecked(acTempCtrl.enable);
			intell_temp_enable = acTempCtrl.enable;
			if (intell_temp_enable) {
				int minTemp, maxTemp;
				String str = getString(getStringIdByMode(acTempCtrl.mode));
				minTemp = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_min);
				maxTemp = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_max);
				// Example: temp_min and temp_max giving 23 and 26 show "23-26", the unit, a space
				// and the mode label; equal values show one number; if either display value is 0
				// or less the text is cleared.
				if (minTemp > 0 && maxTemp > 0) {
					// With the language set to "en" the status text is always cleared.
					if ("en".equals(language)) {
						setSmartTempeSatus("");
					} else {
						if (minTemp == maxTemp) {
							setSmartTempeSatus(new StringBuilder(String.valueOf(maxTemp))
									.append(MyUtils.getTempUintString(getApplicationContext())).append(" ")
									.append(str).toString());
						} else
							setSmartTempeSatus(new StringBuilder(String.valueOf(minTemp)).append("-")
									.append(maxTemp).append(MyUtils.getTempUintString(getApplicationContext()))
									.append(" ").append(str).toString());
					}
				} else {
					setSmartTempeSatus("");
				}
			} else {
				setSmartTempeSatus("");
			}
		}

		// The bottom divider is hidden in both branches, and only the first curve's enable flag
		// drives the checkbox.
		if (isSupportTemperCurve()) {
			view_tempecurve.setVisibility(View.VISIBLE);
			view_tempercurve_bottom.setVisibility(View.GONE);
			AcTempCurve[] temperCurves = udpInfo.temp_curve;
			if (temperCurves != null && temperCurves.length >= 1) {
				intell_tempe_curve.setChecked(temperCurves[0].enable);
			}
		} else {
			view_tempecurve.setVisibility(View.GONE);
			view_tempercurve_bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Mode 1 maps to the cold label; 0 and any other byte map to the hot label.
	 */
	public static int getStringIdByMode(byte mode) {
		int res = R.string.eq_air_btn_hot;
		switch (mode) {
		case 0:
			res = R.string.eq_air_btn_hot;
			break;
		case 1:
			res = R.string.eq_air_btn_cold;
			break;
		}
		return res;
	}

	/**
	 * Both checkboxes route here; nothing happens until a refresh has set udpInfo.
	 */
	public void setIntell(View v) {
		int ret;
		if (udpInfo == null)
			return;
		switch (v.getId()) {
		case R.id.checkbox_intell_tempe:
			if (!udpInfo.is_support_public_utc_temp_ac_ctrl) {
				AlertToast.showAlert(this, getString(R.string.common_product));
				return;
			}
			if (acTempCtrl != null) {
				// With temp_min at 0 nothing is sent; the thermostat editor opens instead.
				if (acTempCtrl.temp_min == 0) {
					UIHelper.showSmartThermostat(this, LinkonSmartTempActivity.class,
							handle);
				} else {
					// The flag is flipped locally and written into the shared tac object before
					// sending. On a non-zero return an error is shown and the previous state is
					// restored.
					intell_temp_enable = !intell_temp_enable ? true : false;
					acTempCtrl.enable = intell_temp_enable;
					ret = CLib.ClCommSetTempCtrl(handle, acTempCtrl);
					if (ret != 0) {
						intell_temp_enable = !intell_temp_enable;
						acTempCtrl.enable = intell_temp_enable;
						intell_tempe.setChecked(intell_temp_enable);
						CLib.showRSErro(getBaseContext(), ret);
					}
				}
			}
			break;

		case R.id.checkbox_intell_tempe_curve:
			if (!udpInfo.is_support_utc_temp_curve) {
				AlertToast.showAlert(this, getString(R.string.common_product));
				return;
			}
			// Opens the curve editor when there is no curve array, the array is empty, or its
			// first entry has no curve points; otherwise the first curve's flag is toggled.
			if (udpInfo.temp_curve == null || udpInfo.temp_curve.length <= 0
					|| (udpInfo.temp_curve != null && udpInfo.temp_curve[0].curves == null)
					|| (udpInfo.temp_curve[0].curves != null && udpInfo.temp_curve[0].curves.length <= 0)) {
				UIHelper.showTemperCurve(this, handle,
						LinkonTempcurveActivity.class);
			} else {
				AcTempCurve curve = udpInfo.temp_curve[0];
				// The flag is flipped in place on udpInfo.temp_curve[0], so a failed send must
				// flip it back and reset the checkbox, which Android has already toggled on click.
				curve.enable = !curve.enable ? true : false;
				ret = CLib.ClCommSetTempCurv(handle, curve);
				if (ret != 0) {
					curve.enable = !curve.enable;
					intell_tempe_curve.setChecked(curve.enable);
					CLib.showRSErro(getBaseContext(), ret);
				}
			}
			break;
		}
	}

	@Override
	public void CallbackHandler(int eventId, int para1, int para2) {
		super.CallbackHandler(eventId, para1, para2);
		switch (eventId) {
		case 1:
		case 2:
		case 3:
		case 11:
			refreshData();
			checkStatus(eventId, para1, dev);
			break;
		case 4:
			refreshData();
			checkStatus(eventId, para1, dev);
			break;
		case 1298:
			AlertToast.showAlert(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
			break;
		default:
			break;
		}
	}

	public void onClickAplugTimer(View v) {
		// The handle goes under the same "handle" key that onCreate reads.
		Intent intentToTimer = new Intent(this, LinkonTimerListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intentToTimer.putExtras(bundle);
		startActivity(intentToTimer);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		switch (view.getId()) {
		case R.id.linearlayout_tempecurve_title:
			UIHelper.showTemperCurve(this, handle, LinkonTempcurveActivity.class);
			break;
		case R.id.txt_intell_smart_temp:
			// The FAQ address is the base URL string with 14 appended; the curve entry below
			// appends 15.
			UIHelper.showWebViewPage(this, new StringBuilder(
					getString(R.string.more_menu_faq_url)).append(14).toString(),
					getString(R.string.sys_settings_faq));
			break;
		case R.id.txt_intell_temp_curve:
			UIHelper.showWebViewPage(this, new StringBuilder(
					getString(R.string.more_menu_faq_url)).append(15).toString(),
					getString(R.string.sys_settings_faq));
			break;
		}
	}

	public void smartTempeTitleClick(View v) {
		UIHelper.showSmartThermostat(this, LinkonSmartTempActivity.class, handle);
	}

	private void setSmartTempeSatus(CharSequence str) {
		smartTempeSatus.setText(str);
	}

	private boolean isSupportTemperCurve() {
		// False when no UDP info has been loaded yet.
		return (udpInfo != null && udpInfo.is_support_utc_temp_curve);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		img_tempe = (ImageView) findViewById(R.id.img_tempe);
		img_tempe_curve = (ImageView) findViewById(R.id.img_tempe_curve);
		img_timer = (ImageView) findViewById(R.id.img_aplug_timer);
		vLedSetContariner = findViewById(R.id.ll_set_led_color);

		intell_tempe_curve = (CheckBox) findViewById(R.id.checkbox_intell_tempe_curve);
		intell_tempe = (CheckBox) findViewById(R.id.checkbox_intell_tempe);
		txtIntellOpen = (TextView) findViewById(R.id.txt_intell_open);
		txtIntellSleep = (TextView) findViewById(R.id.txt_intell_sleep);
		smartTempeSatus = (TextView) findViewById(R.id.txt_smart_tempe_satus);
		View view_smart_poweron = findViewById(R.id.lil_smart_power_on);
		View view_smart_child_lock_top = findViewById(R.id.view_childlock_top);
		View view_child_lock = findViewById(R.id.rel_childlock_title);
		View view_child_desp = findViewById(R.id.view_childlock_bottom);
		View view_smart_poweroff = findViewById(R.id.lil_smart_power_off);
		View view_ledmode = findViewById(R.id.linearlayout_ledmode_title);
		View view_set_timer = findViewById(R.id.rel_set_aplug_timer);
		View view_smarttempe = findViewById(R.id.linearlayout_smarttempe_title);
		view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title);
		view_tempercurve_bottom = findViewById(R.id.view_tempercurve_bottom);
		view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title);
		view_smarttempe_layout = findViewById(R.id.linearlayout_smarttempe);
		view_smart_poweron.setVisibility(View.GONE);
		view_smart_child_lock_top.setVisibility(View.GONE);
		view_child_lock.setVisibility(View.GONE);
		view_child_desp.setVisibility(View.GONE);
		view_ledmode.setVisibility(View.GONE);
		view_smart_poweroff.setVisibility(View.GONE);
		vLedSetContariner.setVisibility(View.GONE);
		View view_smarttempe_title_more = findViewById(R.id.linearlayout_smarttempe_title_more);
		view_smarttempe_title_more.setVisibility(View.GONE);

		AppStyleManager.setClickWhiteSelectorStyle(this, view_set_timer);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_smarttempe);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_tempecurve);

		img_tempe.setColorFilter(main_color);
		img_tempe_curve.setColorFilter(main_color);
		img_timer.setColorFilter(main_color);
		// Tapping the error status bar closes this screen.
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setSubViewOnClickListener(txtIntellOpen);
		setSubViewOnClickListener(txtIntellSleep);
		setSubViewOnClickListener(findViewById(R.id.txt_intell_smart_temp));
		setSubViewOnClickListener(findViewById(R.id.txt_intell_temp_curve));
		// These registrations route clicks to baseViewOnClickListerCallBack.
		setSubViewOnClickListener(view_tempecurve);
	}

}

/*
 * Hosts one control tab that runs WuKongActivity with a copy of this page's extras, and builds the
 * title's more-menu from what the device supports. Menu items are matched by their label text, so
 * each label added in initMenu must equal the one tested in the click handler. The menu is rebuilt
 * in onStart and on event 4 for this handle, and each tap reads the device again so the remote
 * entries use current data.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The air-conditioner plug's page (extras "handle", "is_from_list"): the quick panel of
 * WuKongActivity as its control tab, and the plug's other pages in the title's more-menu.
 */
public class AirPlugTabActivity extends BaseTabActivity {
	private int handle = 0;
	private DevInfo dev;
	/**
	 * Copy of the launching extras with ShowTitle forced to false and is_from_list set to the
	 * opposite of isPhoneUser; it is handed to the tab page.
	 */
	private Bundle Extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		initPage();
	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle", 0);
		// Copying keeps the intent's own extras unchanged while the overrides are added.
		Extras = new Bundle(bundle);
		// The child page hides its own title because this activity shows one.
		Extras.putBoolean("ShowTitle", false);
		// This replaces any is_from_list the caller passed.
		Extras.putBoolean("is_from_list", !isPhoneUser);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initMenu();
	}

	/**
	 * Reads the device fresh on each call and sets the title from it; with no device the title
	 * stays as it was.
	 */
	public DevInfo initData() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null) {
			setTitle(WuDev.getWuDevName(dev));
		}
		return dev;
	}

	private void initMenu() {
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		// Settings is always first, and the log, device info and about entries are always last;
		// the entries between depend on flags in com_udp_info and airPlug.
		data.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		dev = initData();
		AirPlug aplug = dev == null ? null : dev.airPlug;
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.is_support_utc_temp_curve) {
			data.add(new MoreMenuData(R.drawable.air_plug_curve, getString(R.string.temper_curve)));
		}
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.is_support_public_utc_temp_ac_ctrl) {
			data.add(new MoreMenuData(R.drawable.air_plug_curve, getString(R.string.airplug_smart_thermostat)));
		}
		// This entry appears only while the room temperature line is present and flagged valid.
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.room_temp_line != null && dev.com_udp_info.room_temp_line.is_valid) {
			data.add(new MoreMenuData(R.drawable.air_plug_curve, getString(R.string.curve_title)));
		}
		// Either kind of adjustment support adds a single parameter entry.
		if (aplug != null && (aplug.is_support_param_ajust || aplug.is_support_room_temp_ajust)) {
			data.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.parameter_adjust)));
		}
		// Both remote entries need the private remote data; the set-top box entry comes first.
		if (aplug != null && aplug.priv_rc != null) {
			data.add(new MoreMenuData(R.drawable.air_plug_rc_icon, getString(R.string.airplug_rc_match_stb)));
			data.add(new MoreMenuData(R.drawable.air_plug_rc_icon, getString(R.string.airplug_rc_match_tv)));
		}
		// The invite entry needs valid share data and a super user.
		if (aplug != null && aplug.share_info.is_share_data_valid && aplug.share_info.is_super_user) {
			data.add(new MoreMenuData(R.drawable.air_plug_phone_bind, getString(R.string.scan_invite_title_invite)));
		}
		data.add(new MoreMenuData(R.drawable.air_plug_menu_cloud_analysis, getString(R.string.safe_detail_log_title)));
		data.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.dev_info_title)));
		data.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));

		// The listener gets only the label, so if two entries had the same text the first matching
		// branch would run.
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				// Read again on each tap so remote ids and match states are current; branches that
				// need the device are skipped when it is gone.
				DevInfo dev = initData();
				if (item.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(AirPlugTabActivity.this, handle, 2);
				} else if (item.equals(getString(R.string.temper_curve))) {
					UIHelper.showTemperCurve(AirPlugTabActivity.this, handle);
				} else if (item.equals(getString(R.string.airplug_smart_thermostat))) {
					UIHelper.showSmartThermostat(AirPlugTabActivity.this, handle);
				} else if (item.equals(getString(R.string.curve_title))) {
					UIHelper.showAirplugCurve(AirPlugTabActivity.this, handle);
				} else if (item.equals(getString(R.string.parameter_adjust))) {
					Intent it = new Intent(AirPlugTabActivity.this, ParaAdjustActivity.class);
					it.putExtra("handle", handle);
					startActivity(it);
				} else if (dev != null && dev.airPlug != null && item.equals(getString(R.string.airplug_rc_match_stb))) {
					// Panel type 2 is the set-top box and 1 the TV, matching the panelType test in
					// AirPlugRcEditActivity's title.
					showRc((byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.airPlug.priv_rc.stb_info.is_matched);
				} else if (dev != null && dev.airPlug != null && item.equals(getString(R.string.airplug_rc_match_tv))) {
					showRc((byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.airPlug.priv_rc.tv_info.is_matched);
				} else if (item.equals(getString(R.string.scan_invite_title_invite))) {
					Intent it = new Intent(AirPlugTabActivity.this, ScanInviteFamilyActivity.class);
					it.putExtra("handle", handle);
					startActivity(it);
				} else if (item.equals(getString(R.string.safe_detail_log_title))) {
					UIHelper.showAirPlugForCarMsg(AirPlugTabActivity.this, handle);
				} else if (dev != null && item.equals(getString(R.string.dev_info_title))) {
					UIHelper.showDeviceInfoActivity(AirPlugTabActivity.this, dev, true);
				} else if (item.equals(getString(R.string.sys_settings_about))) {
					UIHelper.showEPlugDevAboutPage(AirPlugTabActivity.this, handle);
				}
			}
		});
	}

	/** A matched remote opens its keys, an unmatched one the match page. */
	private void showRc(byte panelType, byte rcId, boolean matched) {
		if (matched) {
			UIHelper.showRcEditPage(this, panelType, rcId, handle);
		} else {
			UIHelper.showRcMatchPage(this, panelType, rcId, handle);
		}
	}

	private void initPage() {
		Intent intent = new Intent(this, WuKongActivity.class);
		intent.putExtras(Extras);
		tabHost.setup();
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		TextView title = (TextView) tabIndicator.findViewById(R.id.TextView_tabwidget_title);
		ImageView line = (ImageView) tabIndicator.findViewById(R.id.ImageView_tabwidget_line);
		title.setText(getString(R.string.v3_tab_control));
		// The tab title and its icon line are both tinted with main_color.
		title.setTextColor(main_color);
		line.setImageResource(R.drawable.img_ap_tab_panel);
		line.setColorFilter(main_color);
		// The tab's tag is the control label text.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_control)).setIndicator(tabIndicator).setContent(intent));
		tabHost.setCurrentTab(0);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (event == 4 && obj_handle == handle) {
			initMenu();
		}
	}
}

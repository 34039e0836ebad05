/*
 * Builds a list of setting rows and, when a row is tapped, toggles the matching ConfigUtils flag
 * and rebuilds the list. The row order is fixed: sound, vibration, then push only when a device is
 * found for handle, then the version row only when set_type is 1. While the page is open, the
 * static handler stores the version it is told in newVersion and redraws the list so the version
 * row shows it.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.http.AppUpgradeHelper;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

/**
 * Sound, vibration and, for the device named by "handle", its alarm pushes; from the app's own
 * menu ("set_type" 1) also the app version and its upgrade check, whose answer arrives on
 * appUpgradeHandler.
 */
public class SystemSettingsActivity extends ListPageActivity {
	/** Told the server's newest version (AppUpgradeHelper.MSG_WHAT_APP_UPGRADE) while open. */
	public static Handler appUpgradeHandler;

	private int setType;
	private String newVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setType = getIntent().getIntExtra("set_type", 0);
		setListPage();
		setTitle(getString(R.string.system_settings));
		// Because it is static, the handler can be reached by name from other code. Each new
		// instance replaces it, and onDestroy sets it back to null.
		appUpgradeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == AppUpgradeHelper.MSG_WHAT_APP_UPGRADE) {
					newVersion = msg.getData().getString("newVersion");
					refreshView();
				}
			}
		};
		refreshView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appUpgradeHandler = null;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickItem(position);
			}
		});
	}

	private DevInfo getDev() {
		// A handle of 0 means no device, so the push row is left out. A non-zero handle whose
		// device lookup fails also leaves the row out.
		return handle == 0 ? null : MyUtils.getDevByHandle(handle, isPhoneUser);
	}

	private String onOff(String name, boolean on) {
		return name + ": " + getString(on ? R.string.settings_on : R.string.settings_off);
	}

	private void refreshView() {
		ArrayList<String> rows = new ArrayList<String>();
		rows.add(onOff(getString(R.string.settings_sound), ConfigUtils.getSoundEnable()));
		rows.add(onOff(getString(R.string.settings_vibrate), ConfigUtils.getViabrateEnable()));
		DevInfo dev = getDev();
		if (dev != null) {
			tvDesc.setText(dev.getShowNickorName());
			rows.add(onOff(getString(R.string.settings_push), ConfigUtils.getPushEnable(MyUtils.FormatSn(dev.sn))));
		}
		// The version row sits at index 2 without a device and at index 3 with one, and
		// onClickItem depends on this order.
		if (setType == 1) {
			String version = getString(R.string.settings_version) + " " + ConfigUtils.getLocalVersion();
			if (newVersion != null) {
				version += " (" + getString(R.string.app_upgrade_find_new) + " " + newVersion + ")";
			}
			rows.add(version);
		}
		showRows(rows);
	}

	private void onClickItem(int position) {
		DevInfo dev = getDev();
		if (position == 0) {
			ConfigUtils.setSoundEnable(!ConfigUtils.getSoundEnable());
		} else if (position == 1) {
			ConfigUtils.setViabrateEnable(!ConfigUtils.getViabrateEnable());
		} else if (position == 2 && dev != null) {
			String sn = MyUtils.FormatSn(dev.sn);
			ConfigUtils.setPushEnable(sn, !ConfigUtils.getPushEnable(sn));
		} else if (setType == 1) {
			new AppUpgradeHelper(this, true).CheckNewVersion();
		}
		refreshView();
	}
}

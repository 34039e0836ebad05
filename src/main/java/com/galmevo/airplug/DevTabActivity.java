/*
 * Hosts one page activity per tab. Each tab is started with the same extras bundle, which has
 * ShowTitle set to false. A holder per tab indicator lets the selected tab be tinted. onCreate
 * must call tabHost.setup before addPages runs, since addTab adds to the tab host. The title is
 * re-read from the device list on each start and on every event 4.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

/**
 * Tab host of one device ("handle" extra) titled with its name: the pages addPages() adds, each
 * told not to draw its own title; the back button shows on the first tab.
 */
public abstract class DevTabActivity extends BaseTabActivity {
	private int handle;
	/**
	 * Extras shared by all tabs: the launch extras, or an empty bundle when there are none, with
	 * ShowTitle set to false.
	 */
	private Bundle Extras;
	/**
	 * Indicator holders in the order addTab was called, so holder i belongs to tab index i in
	 * showTabSelected.
	 */
	private ArrayList<TabwidgetHolder> holders = new ArrayList<TabwidgetHolder>();

	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View parent) {
			tabwidget_title = (TextView) parent.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) parent.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	/** Adds the device's pages with addTab, first the one shown first. */
	protected abstract void addPages();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		Extras = bundle != null ? new Bundle(bundle) : new Bundle();
		handle = Extras.getInt("handle", 0);
		Extras.putBoolean("ShowTitle", false);
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		// Has to come before addPages, because addTab calls tabHost.addTab on this host.
		tabHost.setup();
		addPages();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				showTabSelected();
			}
		});
		// Tab 0 is already current once the first tab has been added, so the change listener may
		// not fire here. showTabSelected is therefore called directly to tint the indicators and
		// set the back button.
		tabHost.setCurrentTab(0);
		showTabSelected();
	}

	protected void addTab(int titleId, int iconId, Class<?> page) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		TabwidgetHolder holder = new TabwidgetHolder();
		holder.initHolderView(indicator);
		holder.tabwidget_title.setText(getString(titleId));
		holder.img_line.setImageResource(iconId);
		holders.add(holder);
		Intent intent = new Intent(this, page);
		intent.putExtras(Extras);
		tabHost.addTab(tabHost.newTabSpec(getString(titleId)).setIndicator(indicator).setContent(intent));
	}

	private void showTabSelected() {
		for (int i = 0; i < holders.size(); i++) {
			// The current tab gets main_color on both icon and title; every other tab gets
			// main_gray_color.
			int color = i == tabHost.getCurrentTab() ? main_color : main_gray_color;
			holders.get(i).img_line.setColorFilter(color);
			holders.get(i).tabwidget_title.setTextColor(color);
		}
		setBackButtonVisibility(tabHost.getCurrentTab() == 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-read on each start, so a name changed while another page was in front shows on
		// return.
		initData();
	}

	private void initData() {
		// When no device matches the handle, the current title is kept.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null)
			setTitle(WuDev.getWuDevName(dev));
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (event == 4)
			initData();
	}
}

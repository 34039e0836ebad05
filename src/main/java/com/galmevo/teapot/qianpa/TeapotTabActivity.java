/*
 * Hosts a three-tab screen for one device: control, timer list and more. Each tab is its own
 * activity started with the shared Extras bundle, which carries the handle, a hidden-title flag
 * and is_from_list. Tab ids are the localized tab title strings, and currentPage holds the
 * selected one. The tab listener and the title-bar add button compare currentPage against those
 * strings to choose highlighting and which editor to open. initData refreshes the title on start
 * and on every tab change. Device callbacks for any other handle are ignored after base handling.
 */
package com.galmevo.teapot.qianpa;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;

public class TeapotTabActivity extends BaseTabActivity {

	private Bundle Extras;
	private int handle;
	/**
	 * Picks the title source in initData and sets is_from_list, which is true only when this is
	 * false.
	 */
	private boolean isPhoneUser = false;
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	/**
	 * Id of the selected tab; initPage sets it to the control tab, and the tab listener updates
	 * it.
	 */
	private String currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		// Title buttons are cleared first so that only the add button added below can appear.
		cleranTitleButton();
		Bundle bundle = getIntent().getExtras();
		// A missing extras bundle is replaced by an empty one, so handle then falls back to 0.
		if (bundle == null)
			bundle = new Bundle();
		if (Extras == null)
			Extras = new Bundle();
		handle = bundle.getInt("handle", 0);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		Extras.putBoolean("ShowTitle", false);
		Extras.putInt("handle", handle);
		Extras.putBoolean("is_from_list", !isPhoneUser ? true : false);
		setTitle(getString(R.string.v3_tab));
		initPage();
		// initPage has just set currentPage to the control tab, so this test passes on creation
		// and the add button appears for the first tab.
		if (currentPage == null || getString(R.string.tea_qianpa_tab_control).equals(currentPage) || getString(R.string.tea_qianpa_tab_timer).equals(currentPage))
			addTitleAddBtn();
	}
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}
	// 初始化标题栏信息
	public DevInfo initData() {
		DevInfo devInfo = null;
		if (!isPhoneUser) {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				devInfo = user.getMasterDeviceInfo();
				if (user.local_nickname != null && user.local_nickname.length() > 0) {
					setTitle(user.local_nickname);
				} else if (devInfo != null)
					setTitle(devInfo.getShowNickorName());
			}
		} else {
			devInfo = CLib.DevLookup(handle);
			if (devInfo != null)
				setTitle(devInfo.getShowNickorName());
		}
		return devInfo;
	}
	/**
	 * All three tab intents carry the same Extras. Tabs are added in the order control, timer,
	 * more, which matches indexes 0, 1 and 2 of setCurrentTabImg.
	 */
	private void initPage() {
		currentPage = this.getString(R.string.tea_qianpa_tab_control);
		Intent devCtrl = new Intent(this, TeapotControlActivity.class);
		devCtrl.putExtras(Extras);
		Intent devArea = new Intent(this, TeapotTimerListActivity.class);
		devArea.putExtras(Extras);
		Intent devClock = new Intent(this,TeaPotMoreActivity.class);
		devClock.putExtras(Extras);

		// setup must run before tabs are added.
		tabHost.setup();
		View v1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(v1);
		tvTab1.tabwidget_title.setText(this.getString(R.string.tea_qianpa_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.img_tab_ap_panel);

		View v2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(v2);
		tvTab2.tabwidget_title.setText(this.getString(R.string.tea_qianpa_tab_timer));
		tvTab2.img_line.setImageResource(R.drawable.tea_tab_timer);

		View v3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(v3);
		tvTab3.tabwidget_title.setText(this.getString(R.string.tea_qianpa_tab_more));
		tvTab3.img_line.setImageResource(R.drawable.tea_tab_more);
		// This needs all three holders filled in: every tab is grayed first, then the first tab is
		// tinted by hand, because the listener is attached only after the tabs are added.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);

		tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tea_qianpa_tab_control)).setIndicator(v1).setContent(devCtrl));
		tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tea_qianpa_tab_timer)).setIndicator(v2).setContent(devArea));
		tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tea_qianpa_tab_more)).setIndicator(v3).setContent(devClock));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
	}

	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View v) {
			tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
	
	/**
	 * Resets all three tabs to gray; callers then tint only the selected tab with main_color.
	 */
	private void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab3.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor( main_gray_color);
		tvTab2.tabwidget_title.setTextColor( main_gray_color);
		tvTab3.tabwidget_title.setTextColor( main_gray_color);
	}
	/**
	 * Only the timer and more tabs have "_click" icon variants, and the control icon is the same
	 * in every case. For example, index 2 shows tea_tab_more_click and the plain timer icon.
	 */
	private void setCurrentTabImg(int index) {
		switch (index) {
		case 0:
			tvTab1.img_line.setImageResource(R.drawable.img_tab_ap_panel);
			tvTab2.img_line.setImageResource(R.drawable.tea_tab_timer);
			tvTab3.img_line.setImageResource(R.drawable.tea_tab_more);
			break;
		case 1:
			tvTab1.img_line.setImageResource(R.drawable.img_tab_ap_panel);
			tvTab2.img_line.setImageResource(R.drawable.tea_tab_timer_click);
			tvTab3.img_line.setImageResource(R.drawable.tea_tab_more);
			break;
		case 2:
			tvTab1.img_line.setImageResource(R.drawable.img_tab_ap_panel);
			tvTab2.img_line.setImageResource(R.drawable.tea_tab_timer);
			tvTab3.img_line.setImageResource(R.drawable.tea_tab_more_click);
			break;
		default:
			tvTab1.img_line.setImageResource(R.drawable.img_tab_ap_panel); 
			tvTab2.img_line.setImageResource(R.drawable.tea_tab_timer);
			tvTab3.img_line.setImageResource(R.drawable.tea_tab_more);
			break;
		}

	}

	// 选项卡的切换监听函数
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// currentPage is updated before addTitleAddBtn, so the button's click handler reads
			// the newly selected tab.
			currentPage = tabId;
			initData();
			clearTabImgFilter();
			// Buttons are cleared on every switch; only the control and timer branches add the add
			// button again, so the more tab has none.
			cleranTitleButton();
			if (TeapotTabActivity.this.getString(R.string.tea_qianpa_tab_control).equals(tabId)) {
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				setBackButtonVisibility(true);
				addTitleAddBtn();
			} else if (TeapotTabActivity.this.getString(R.string.tea_qianpa_tab_timer).equals(tabId)) {
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				addTitleAddBtn();
			} else if (TeapotTabActivity.this.getString(R.string.tea_qianpa_tab_more).equals(tabId)) {
				setCurrentTabImg(2);
				tvTab3.img_line.setColorFilter(main_color);
				tvTab3.tabwidget_title.setTextColor(main_color);
			}
		}
	};
	// 添加右侧添加按钮
	private void addTitleAddBtn() {
		addTitleButton(R.drawable.list_add_btn, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TeapotTabActivity.this.getString(R.string.tea_qianpa_tab_control).equals(currentPage)) {
					Intent editIntent = new Intent(TeapotTabActivity.this, TeaPotSceneEditActivity.class);
					editIntent.putExtras(Extras);
					startActivity(editIntent);
				}else if (TeapotTabActivity.this.getString(R.string.tea_qianpa_tab_timer).equals(currentPage)) {
					Intent addTimerIntent = new Intent(TeapotTabActivity.this, TeapotTimerActivity.class);
					addTimerIntent.putExtras(Extras);
					startActivity(addTimerIntent);
				}
			}
		});
	}
	@Override
	public void CallbackHandler(int datetype, int h, int ret) {
		super.CallbackHandler(datetype, h, ret);
		// Base handling still runs for every handle; only events for this device go past this
		// check.
		if (this.handle != h)
			return;
		System.out.println("-teapot--event: " + datetype);
		switch (datetype) {
			// Event 1271 shows a fixed alert and changes no state.
			case 1271:
				AlertToast.showAlert(this, "已达定时器最大个数！");
				break;
			default:
				break;
		}
	}
}

/*
 * Shows a three-tab screen for the device identified by the "handle" extra: control, timer list
 * and "more", each run as its own activity. The three tabs are built from one shared Extras bundle
 * carrying the handle, ShowTitle false and is_from_list. On each tab change the listener records
 * the tab id, refreshes the title from the user or device, regrays every tab and highlights the
 * chosen one. It also rebuilds the title buttons; the add button opens the timer editor only while
 * the timer tab is current.
 */
package com.galmevo.pot.qianpa;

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

public class QianpaPotTabActivity extends BaseTabActivity {
	/**
	 * Id of the selected tab, which is its localized title string; the add button's click compares
	 * against it.
	 */
	private String currentPage;
	/**
	 * Shared by the three tab intents and the new-timer intent, so it must be filled before
	 * initPage builds them.
	 */
	private Bundle Extras;
	/**
	 * Device or user handle from the launching intent, 0 when absent; used for lookups and to
	 * filter callbacks.
	 */
	private int handle;
	/**
	 * Chooses the lookup path in initData: a device lookup for phone users, the user's master
	 * device otherwise.
	 */
	private boolean isPhoneUser = false;

	private TabwidgetHolder tvTab1,tvTab2,tvTab3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		cleranTitleButton();
		Intent it = getIntent();
		Bundle b = it.getExtras();
		if (b == null) {
		    b = new Bundle();
		}
		if(Extras==null){
		    Extras = new Bundle();
        }
		handle = b.getInt("handle", 0);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		Extras.putBoolean("ShowTitle", false);
		Extras.putInt("handle", handle);
		// Non-phone users are flagged as coming from a list.
		Extras.putBoolean("is_from_list", !isPhoneUser?true:false);
		setTitle(getString(R.string.v3_tab));
		initPage();
		// initPage has just set currentPage to the control tab id, so the add button is always
		// added on first show.
		if (currentPage==null || getString(R.string.tea_qianpa_tab_control).equals(currentPage)||
			getString(R.string.tea_qianpa_tab_timer).equals(currentPage)) {
			addTitleAddBtn();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the title each time the activity becomes visible, since the nickname may have
		// changed meanwhile.
		initData();
	}
	/**
	 * For non-phone users, prefers the user's local nickname and falls back to the master device's
	 * show name. For phone users, the device's show name is used. Returns the device found, or
	 * null.
	 */
	public DevInfo initData(){
		DevInfo dev = null;
		if (!isPhoneUser) {
			UserInfo mUser = UserManager.sharedUserManager().findUserByHandle(handle);
			if (mUser!=null) {
				dev = mUser.getMasterDeviceInfo();
				if(mUser.local_nickname != null && mUser.local_nickname.length() > 0)
					setTitle(mUser.local_nickname);
				else if (dev!=null) {
					setTitle(dev.getShowNickorName());
				}
			}

		} else {
			dev = CLib.DevLookup(handle);
			if (dev!=null) {
				setTitle(dev.getShowNickorName());
			}
		}
		return dev;
	}
	/**
	 * Tab ids are the localized titles, which is what currentPage and the change listener compare
	 * against.
	 */
	private void initPage(){
		currentPage = getString(R.string.tea_qianpa_tab_control);
		Intent i1 = new Intent(this, QianpaPotControlActivity.class);
		i1.putExtras(Extras);

		Intent i2 = new Intent(this, QianpaPotTimerListActivity.class);
		i2.putExtras(Extras);

		Intent i3 = new Intent(this, QianpaPotMoreActivity.class);
		i3.putExtras(Extras);

		// The TabHost must be set up before any addTab call.
		tabHost.setup();
		View v1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(v1);
		tvTab1.tabwidget_title.setText(getString(R.string.tea_qianpa_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.img_tab_ap_panel);

		View v2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(v2);
		tvTab2.tabwidget_title.setText(getString(R.string.tea_qianpa_tab_timer));
		tvTab2.img_line.setImageResource(R.drawable.tea_tab_timer);

		final View v3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(v3);
		tvTab3.tabwidget_title.setText(getString(R.string.tea_qianpa_tab_more));
		tvTab3.img_line.setImageResource(R.drawable.tea_tab_more);
		
		// Grays all three tabs, then colors the control tab as the initial selection.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(this.main_color);
		tvTab1.img_line.setColorFilter(this.main_color);
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tea_qianpa_tab_control)).setIndicator(v1).setContent(i1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tea_qianpa_tab_timer)).setIndicator(v2).setContent(i2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tea_qianpa_tab_more)).setIndicator(v3).setContent(i3));

		// The highlight for tab 0 is applied directly above rather than left to this listener.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
	}

	/**
	 * The title buttons are cleared on every change and only the timer tab re-adds the add button,
	 * while the control tab shows the back button.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			currentPage = tabId;
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			if (getString(R.string.tea_qianpa_tab_control).equals(tabId)) {
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				setBackButtonVisibility(true);
			} else if (getString(R.string.tea_qianpa_tab_timer).equals(tabId)) {
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				addTitleAddBtn();
			} else if (getString(R.string.tea_qianpa_tab_more).equals(tabId)) {
				setCurrentTabImg(2);
				tvTab3.img_line.setColorFilter(main_color);
				tvTab3.tabwidget_title.setTextColor(main_color);
			}

		}
	};

	/**
	 * Holds the title and icon views of one inflated tab indicator.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View v) {
			tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
	/**
	 * Resets every tab's icon filter and title color to gray before one tab is highlighted.
	 */
	private void clearTabImgFilter(){
		tvTab1.img_line.setColorFilter(this.main_gray_color);
		tvTab2.img_line.setColorFilter(this.main_gray_color);
		tvTab3.img_line.setColorFilter(this.main_gray_color);
		tvTab1.tabwidget_title.setTextColor(this.main_gray_color);
		tvTab2.tabwidget_title.setTextColor(this.main_gray_color);
		tvTab3.tabwidget_title.setTextColor(this.main_gray_color);
	}
	/**
	 * The first tab always uses the panel icon, and tabs 2 and 3 switch to a _click drawable when
	 * selected. For example, index 1 gives the timer_click and plain more icons, and any unknown
	 * index acts like 0.
	 */
	private void setCurrentTabImg(int index){
		int img1 = R.drawable.img_tab_ap_panel, img2 = R.drawable.tea_tab_timer, img3 = R.drawable.tea_tab_more;
		switch (index) {
		case 0:
			img2 = R.drawable.tea_tab_timer;
			img3 = R.drawable.tea_tab_more;
			break;
		case 1:
			img2 = R.drawable.tea_tab_timer_click;
			img3 = R.drawable.tea_tab_more;
			break;
		case 2:
			img2 = R.drawable.tea_tab_timer;
			img3 = R.drawable.tea_tab_more_click;
			break;

		default:
			img2 = R.drawable.tea_tab_timer;
			img3 = R.drawable.tea_tab_more;
			break;
		}
		tvTab1.img_line.setImageResource(img1);
		tvTab2.img_line.setImageResource(img2);
		tvTab3.img_line.setImageResource(img3);
	}
	/*
	 * 标题栏添加按钮，定时页时打开新建定时
	 */
	private void addTitleAddBtn() {
		// Extras carries no "id", so QianpaPotTimerActivity reads timer_id 0 and opens as a new
		// timer.
		addTitleButton(R.drawable.list_add_btn,  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getString(R.string.tea_qianpa_tab_timer).equals(currentPage)) {
					Intent i1 = new Intent(QianpaPotTabActivity.this, QianpaPotTimerActivity.class);
					i1.putExtras(Extras);
					startActivity(i1);
				}
			}
		});
	}
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		if (handle!=obj_handle) {
			return;
		}
		System.out.println("-teapot--event: "+event);
		switch (event) {
		case 1271:
			AlertToast.showAlert(this, "已达定时器最大个数！");
			break;
			
		}
	
	}
}

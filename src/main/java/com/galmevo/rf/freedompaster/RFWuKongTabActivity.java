/*
 * Hosts a two-tab screen for one device chosen by the "handle" extra. The first tab embeds
 * RFWuKongPanelActivity and the second embeds RFWuKongIntelligentSettingActivity, and both get the
 * same bundle holding the handle and ShowTitle set to false. The slave object is looked up from
 * the handle in onCreate, again in onStart and again on callback event 4, and the title follows it
 * each time. The more-menu opens matching, device info or parameter adjustment only while the
 * slave is bound and online. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, handles finished adjustments by switching tabs and showing a dialog, or by showing a
 * toast.
 */
package com.galmevo.rf.freedompaster;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 悟空 tab 界面
 * 
 */
public class RFWuKongTabActivity extends BaseTabActivity {
	// 调整上下 左右的 信号器
	public static final String SF_ORIENTATION_PAGE_ACTION = "com.galmevo.rf.wukong.orient";
	// 调整开关灵敏度界面
	public static final String SF_ONOFF_ADJUST_PAGE_ACTION = "com.galmevo.rf.wukong.adjust";
	/**
	 * Device handle from the launching intent. It stays 0 when the intent has no extras, and it is
	 * passed on to every child tab and every sub-screen.
	 */
	private int handle;
	private Slave slave;
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	/**
	 * Filled with both action constants in onCreate just before the receiver is registered.
	 */
	private IntentFilter mIntentFilter = new IntentFilter();
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// equals is called on the constant, so a null action matches neither branch and is
			// ignored.
			String action = intent.getAction();
			if(SF_ORIENTATION_PAGE_ACTION.equals(action)) {
				// 上下调节
				tabHost.setCurrentTab(0);
				showOrientationAdjustSuccessDialog();
			}else if (SF_ONOFF_ADJUST_PAGE_ACTION.equals(action)) {
				// 灵敏度调节
				boolean result = intent.getBooleanExtra("com.galmevo.rf.wukong.adjust_result", false);
				if(result) {
					AlertToast.showAlert(RFWuKongTabActivity.this,
							getString(R.string.rf_wukong_adjust_alert_msg_success));
				}
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because initOrRefreshSlave and initPage read the handle and
		// childPageExtra that it sets.
		getExtraData();
		initOrRefreshSlave();
		setContentView(R.layout.viewpager);
		initMoreMenu();
		initPage();
		// 注册调整广播
		mIntentFilter.addAction(SF_ORIENTATION_PAGE_ACTION);
		mIntentFilter.addAction(SF_ONOFF_ADJUST_PAGE_ACTION);
		// Paired with unregisterReceiver in onDestroy, so broadcasts are handled for the whole
		// life of the activity, even while another screen is on top of it.
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}
	
	/**
	 * 显示上下 左右调整界面
	 */
	private void showOrientationAdjustSuccessDialog() {
		// The dialog can be dismissed with back or an outside touch, and its single button only
		// dismisses it; no other action follows.
		final CustomSlidDialog cDialog = CustomSlidDialog
				.msgDefualtDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.rf_wukong_adjust_success));
		cDialog.setMsg(getString(R.string.rf_wukong_adjust_success_msg));
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setPositiveButton(getString(R.string.common_complete),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cDialog.dismiss();
					}
				});
		cDialog.show();
	}

	private Bundle childPageExtra;

	private void getExtraData() {
		Bundle extra = getIntent().getExtras();
		// Built even when there are no extras, so the child tabs always receive a bundle, with
		// handle 0 in that case.
		childPageExtra = new Bundle();
		if (extra != null) {
			handle = extra.getInt("handle");
		}
		childPageExtra.putInt("handle", handle);
		childPageExtra.putBoolean("ShowTitle", false);

	}

	private boolean initOrRefreshSlave() {
		// Returns true when the handle resolves to an object. A null slave is kept as it is, and
		// the menu click handler checks for it.
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		return slave != null;
	}

	private void initOrRefreshTitle() {
		setTitle(WuDev.getWuDevName(slave));
	}

	private void initMoreMenu() {
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		MoreMenuData menuItem;

		menuItem = new MoreMenuData(R.drawable.air_plug_menu_cloud_analysis,
				getString(R.string.v3_list_long_changmatch));
		data.add(menuItem);

		menuItem = new MoreMenuData(R.drawable.rf_wukong_gw_ic,
				getString(R.string.dev_info_title));
		data.add(menuItem);
		
		menuItem = new MoreMenuData(R.drawable.img_para_adjust_icon,
				getString(R.string.parameter_adjust));
		data.add(menuItem);

		// Items are told apart by their displayed text, so each label must stay distinct and must
		// match the string used when the list was built.
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence item) {
				// An unresolved or offline device blocks all three actions and shows the offline
				// toast instead.
				if (slave != null && slave.isBindingOnline()) {
					if (item.equals(getString(R.string.dev_info_title))) {
						UIHelper.showSlaveInfoPage(RFWuKongTabActivity.this,
								slave);
					} else if (item
							.equals(getString(R.string.v3_list_long_changmatch))) {
						gotoRFWukongMatchPage();
					}else if (item
							.equals(getString(R.string.parameter_adjust))) {
						gotoParamAjustPage();
					}
				} else {
					AlertToast.showAlert(getApplicationContext(),
							getString(R.string.sys_dev_offline));
				}
			}
		});

	}

	private void gotoRFWukongMatchPage() {
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		UIHelper.showFDPEncodeMatchPage(this, bundle);
	}

	/**
	 * 跳转到参数调整界面
	 */
	private void gotoParamAjustPage() {
		Intent intent = new Intent();
		intent.putExtra("handle", handle);
		intent.setClass(this, FDPParamAdjustActivity.class);
		startActivity(intent);
	}

	/**
	 * Tab ids are the localized titles, and MyTabChangedListener compares against those same
	 * strings. Indicators are inflated without a parent, which is why the lint warning is
	 * suppressed.
	 */
	@SuppressLint("InflateParams")
	private void initPage() {
		Intent intentPanel = new Intent(this, RFWuKongPanelActivity.class);
		intentPanel.putExtras(childPageExtra);
		Intent intentSet = new Intent(this, RFWuKongIntelligentSettingActivity.class);
		intentSet.putExtras(childPageExtra);
		tabHost.setup();

		View tabIndicator1 = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabIndicator1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		View tabIndicator2 = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabIndicator2);
		tvTab2.tabwidget_title.setText(getString(R.string.magnet_set));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);

		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.gatelock_control))
				.setIndicator(tabIndicator1).setContent(intentPanel));

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.magnet_set))
				.setIndicator(tabIndicator2).setContent(intentSet));

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		// The listener is attached only after the tabs are added, and setCurrentTab(0) does not
		// notify it when tab 0 is already current. Calling it directly applies the highlight, back
		// button and menu state for the first tab.
		MyTabChangedListener.onTabChanged(getString(R.string.gatelock_control));

	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// Only the first tab shows the back button and the more-menu; the second tab hides
			// both.
			boolean backBtn = false;
			// Both tabs are reset to gray first, so only the chosen tab ends up in main_color.
			clearTabImgFilter();
			cleranTitleButton();
			if (getString(R.string.gatelock_control).equals(tabId)) {
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				backBtn = true;
			} else if (getString(R.string.magnet_set).equals(tabId)) {
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
			}
			setBackButtonVisibility(backBtn);
			setMoreMenuGone(!backBtn);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Re-resolved on every start, so the title reflects the current object after returning
		// from another screen.
		initOrRefreshSlave();
		initOrRefreshTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void clearTabImgFilter() {
			tvTab1.img_line.setColorFilter(main_gray_color);
			tvTab2.img_line.setColorFilter(main_gray_color);
			tvTab1.tabwidget_title.setTextColor(main_gray_color);
			tvTab2.tabwidget_title.setTextColor(main_gray_color);
	}

	/**
	 * The base class handles the event first. Event 4 then refreshes the slave and the title, and
	 * every other event goes only to the base handler.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 4:
			initOrRefreshSlave();
			initOrRefreshTitle();
			break;
		}
	}

	/**
	 * Holds the title text and underline image of one inflated tab indicator. initHolderView must
	 * be called before either field is read.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View parent) {
			tabwidget_title = (TextView) parent
					.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) parent
					.findViewById(R.id.ImageView_tabwidget_line);
		}

	}
}

/*
 * Hosts four tabs in a TabHost: color panel, picture, scene and timer list. Each tab runs a child
 * activity started with a shared extras bundle that carries the device handle. The tab-change
 * listener stores the selected tab id in currentPage, restyles the indicators, and decides whether
 * the back button, more menu and add button are shown. A click on the add button is routed by
 * currentPage to the picture page or the timer flow. The device is looked up again by handle
 * through initData on start, on each tab change and on each menu click, and initTitle builds the
 * more menu from its capabilities.
 */
package com.galmevo.ledelight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.TimerListActivity;

import java.util.ArrayList;
import java.util.List;

public class LedeTabActivity extends BaseTabActivity implements View.OnClickListener{

	/**
	 * Indicator holders for the four tabs, built in initPage and restyled by clearTabImgFilter and
	 * the tab listener.
	 */
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private TabwidgetHolder tvTab4;
	/**
	 * Device handle from the launching intent (0 when absent), passed to every child tab and used
	 * for every device lookup.
	 */
	private int handle;

	private DevInfo dev;
	private TimerApi timerObj;
	
	private DevTimer[] timers;

	/**
	 * Timer count from the last getTimerInfo call; it keeps its previous value when getTimers
	 * returns null.
	 */
	private int timerCount = 0;
	/**
	 * Tab id of the selected tab, which is also its localized title string; onStart and onClick
	 * compare it with getString results.
	 */
	private String currentPage;
	private Bundle Extras;
	private int fontColor, fontFocusColor;
	/**
	 * Starts as a dp value and is converted to pixels in onCreate, before initPage builds any
	 * holder that applies it.
	 */
	private int imgPadding = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Colors and padding must be ready before initPage, because the holders and
		// clearTabImgFilter use them.
		fontFocusColor = 0xffffffff;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, imgPadding);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);

		Bundle data = getIntent().getExtras();
		// Missing extras fall back to an empty bundle, so the handle becomes 0 instead of
		// throwing.
		if (data == null) {
			Log.Activity.e("getExtras return null");
			data = new Bundle();
		}
		Extras = new Bundle();
		handle = data.getInt("handle", 0);
		Extras.putBoolean("ShowTitle", false);
		Extras.putInt("handle", handle);
		Extras.putBoolean("is_from_list", !isPhoneUser);
		Extras.putBoolean("immerse", true);
		setTitle(getString(R.string.lede_panel_title));
		
		
		
		// Must run after Extras is filled, since every tab intent copies that bundle.
		initPage();
		setTitleBackgroudColor(getResources().getColor(R.color.transparent));
		setImmerseStyle(true, true);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();

		initData();
		// The more menu is rebuilt only while the color panel tab is current (or none is recorded
		// yet), the one tab where the listener shows the menu.
		if (currentPage == null || getString(R.string.lede_tab_colorpanel).equals(currentPage))
			initTitle();
	}
	
	/**
	 * Fetches the device fresh by handle, caches it in the field and sets the title to its name;
	 * the result may be null.
	 */
	public DevInfo initData() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		this.dev = dev;
		setTitle(WuDev.getWuDevName(dev));
		return dev;
	}

	/**
	 * The first time the menu is opened while an upgrade is ready, the device's sn is marked as
	 * checked and the menu icon is restored, so initTitle no longer sets the upgrade badge for
	 * that sn.
	 */
	@Override
	public void onClickImageMore() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (dev != null && dev.isUpgradeRead()) {
				if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
					DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
					restoreMoreMenu();
				}
			}
	}
	/**
	 * Builds menu items in this order: settings, reboot, restore and reset-wifi only when the
	 * matching com_udp_info flags are set, upgrade when one is ready, then about.
	 */
	private void initTitle() {
		List<MoreMenuData> list1 = new ArrayList<MoreMenuData>();
		MoreMenuData data = new MoreMenuData(R.drawable.air_plug_menu_settin,
				getString(R.string.system_settings));
		list1.add(data);
		data = new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot));
		list1.add(data);
		if (dev != null && dev.com_udp_info != null) {
			if (dev.com_udp_info.is_support_dev_restory_factory) {
				data = new MoreMenuData(R.drawable.air_plug_menu_restore,
						getString(R.string.dev_restore));
				list1.add(data);
			}
			if (dev.com_udp_info.is_support_dev_set_wifi_param) {
				data = new MoreMenuData(R.drawable.air_plug_menu_resetwifi,
						getString(R.string.dev_reset_wifi));
				list1.add(data);
			}

		}
		// A fresh lookup that shadows the field; the upgrade item and badge depend on it, not on
		// the cached dev.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null && dev.isUpgradeRead()) {
			data = new MoreMenuData(R.drawable.more_menu_upgrade,
					getString(R.string.more_menu_upgrade));
			list1.add(data);
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn))
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
		}
		data = new MoreMenuData(R.drawable.air_plug_menu_about,
				getString(R.string.sys_settings_about));
		list1.add(data);
		// 设置更多
		setMoreMenu(true, list1, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence charSequence) {
				// Items are matched by their text rather than by index, because optional items
				// shift positions. The device is fetched again at click time, and isOnline stays
				// false when it is null, which keeps dev.handle below from being read on a null
				// device.
				DevInfo dev = initData();
				boolean isOnline = false;
				if (dev != null)
					isOnline = dev.is_online;
				if (charSequence.equals(getString(R.string.sys_settings_about))) {
					Intent it = new Intent();
					it.putExtra("handle", handle);
					it.putExtra("is_v3_list", true);
					it.setClass(LedeTabActivity.this, AppAboutActivity.class);
					LedeTabActivity.this.startActivity(it);
				} else if (charSequence.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(LedeTabActivity.this, handle, 7);
				} else if (charSequence.equals(getString(R.string.sys_dev_reroot))) {
					if (isOnline) {
						showRebootDialog(dev);
					} else {
						AlertToast.showAlert(LedeTabActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if (charSequence.equals(getString(R.string.dev_restore))) {
					if (isOnline) {
						showRestoreDialog(dev.handle);
					} else {
						AlertToast.showAlert(LedeTabActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if (charSequence.equals(getString(R.string.dev_reset_wifi))) {
					if (isOnline) {
						UIHelper.showResetDevWifiPage(LedeTabActivity.this, handle);
					} else {
						AlertToast.showAlert(LedeTabActivity.this, getString(R.string.sys_dev_offline));
					}
				}else if (charSequence.equals(getString(R.string.v3_list_back_title))) {
					BaseActivity.showBindTip = true;
					finish();
				} else if (charSequence.equals(getString(R.string.more_menu_upgrade))) {
					if (dev != null && dev.isUpgradeRead()) {
						// Starts the upgrade download, then closes this screen.
						dev.upInfo.download();
						finish();
					}
				}
			}
		});
	}

	/**
	 * Resolves the device-type class and asks it for the timer API. It returns false when no API
	 * is set; if the type lookup returns null, timerObj keeps whatever an earlier call stored.
	 */
	private boolean getTimerInfo() {
		WuDev dt = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if (dt != null)
			timerObj = dt.getTimerApi(dev);

		if (timerObj == null)
			return false;

		timers = timerObj.getTimers();
		if (timers != null)
			this.timerCount = timers.length;
		return true;
	
	}
	

	private void setAddBtnVisible(boolean isVisible) {
		if (isVisible) {
			// Buttons are cleared first so that repeated tab switches do not stack add buttons.
			cleranTitleButton();
			addTitleButton(R.drawable.com_title_add, this);
		} else {
			cleranTitleButton();
		}
	}

	/**
	 * Each supported style index selects a label: 0 is on/off and 1 is period. For example,
	 * supported {1} gives a single "period" item. The chosen style is passed as the last argument
	 * to gotoTimerEditPage.
	 */
	private void showStyeChooseDialog() {
		final StripDialog dialog = new StripDialog(this);
		int[] supportTimerTypes = timerObj.getSupportTimerSytle();
		String[] titles = new String[supportTimerTypes.length];
		String[] allTimerType = new String[] { getString(R.string.timer_style_onoff),
				getString(R.string.timer_style_period)
		};
		for (int i = 0; i < titles.length; ++i){
			titles[i] = allTimerType[supportTimerTypes[i]];
		}
		dialog.setItems(titles);

		StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener() {

			@Override
			public void onItemClick(StripDialog dialog, String text, int which) {
				if (text.equals(getString(R.string.timer_style_onoff))) {
					dialog.dismiss();
					timerObj.gotoTimerEditPage(LedeTabActivity.this, handle, 0,
							0);
				} else if (text.equals(getString(R.string.timer_style_period))) {
					dialog.dismiss();
					timerObj.gotoTimerEditPage(LedeTabActivity.this, handle, 0,
							1);
				}
			}
		};
		dialog.setOnClickListener(listener);
		dialog.show();
	}

	private void timerListAddBtnClick() {
		initData();
		if (!getTimerInfo()) {
			return;
		}
		// Caps timers at 20; with 20 existing, the alert is formatted with 20 and no dialog opens.
		if (timerCount >= 20) {
			AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), 20));
			return;
		}
		showStyeChooseDialog();
	}

	private void pictureAddBtnClick() {
		// Only acts when the current tab's activity is the picture page.
		Activity a = getCurrentActivity();
		if (a instanceof LedePictureColorPickActivity) {
			((LedePictureColorPickActivity) a).showPickPictureDialog();
		}
	}

	private void showRebootDialog(DevInfo dev) {
		CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
	}

	private void showRestoreDialog(final int handle) {
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setMsg(getString(R.string.slave_restore_sure));
		dialog.setTitle(getString(R.string.warn));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A return of 0 means success, so the screen closes with a toast; any other code
				// is handed to showRSErro. The dialog is dismissed in both cases.
				int ret = CLib.ClSetDevRestoreFactory(handle);
				if (ret == 0) {
					finish();
					AlertToast.showAlert(LedeTabActivity.this, getString(R.string.sys_dev_restore_ok));
				} else {
					CLib.showRSErro(LedeTabActivity.this, ret);
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.slave_reboot_cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * Tab ids are set to the localized titles, which the listener and onClick compare against.
	 */
	private void initPage() {
		currentPage = getString(R.string.lede_tab_colorpanel);
		LayoutInflater inflater = LayoutInflater.from(this);
		// create the intent
		Intent i1 = new Intent(this, LedePanelActivity.class);
		i1.putExtras(Extras);

		Intent i2 = new Intent(this, LedePictureColorPickActivity.class);
		i2.putExtras(Extras);

		Intent i3 = new Intent(this, LedeScenceActivity.class);
		i3.putExtras(Extras);

		Intent i4 = new Intent(this, TimerListActivity.class);
		i4.putExtras(Extras);

		tabHost.setup();

		View tabIndicator1 = inflater.inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabIndicator1);
		tvTab1.tabwidget_title.setText(getString(R.string.lede_tab_colorpanel));
		tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);

		View tabIndicator2 = inflater.inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabIndicator2);
		tvTab2.tabwidget_title.setText(getString(R.string.lede_tab_picture));
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture);

		View tabIndicator3 = inflater.inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabIndicator3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_scene));
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene);

		View tabIndicator4 = inflater.inflate(R.layout.tabwidget, null);
		tvTab4 = new TabwidgetHolder();
		tvTab4.initHolderView(tabIndicator4);
		tvTab4.tabwidget_title.setText(getString(R.string.lede_panel_timer));
		tvTab4.img_line.setImageResource(R.drawable.lede_tab_timer);

		// Resets all four indicators, then styles tab 1 as focused because it starts selected.
		clearTabImgFilter();

		tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_tab_colorpanel))
				.setIndicator(tabIndicator1).setContent(i1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_tab_picture))
				.setIndicator(tabIndicator2).setContent(i2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_scene))
				.setIndicator(tabIndicator3).setContent(i3));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_panel_timer))
				.setIndicator(tabIndicator4).setContent(i4));

		tabHost.setOnTabChangedListener(MyTabChangedListener); // 注册TabHost监听器

		tabHost.setCurrentTab(0);
		// Sets the initial tab background, matching the color panel branch of the listener.
		setTabItemBackgroudColor(getResources().getColor(
				R.color.foreground_light));
	}

	private void setTabItemBackgroudColor(int color) {
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
		tvTab4.content.setBackgroundColor(color);
	}

	/**
	 * Resets all indicators, then highlights the chosen one. Picture and timer tabs get the add
	 * button, and only the color panel shows the back button and more menu. Backgrounds are
	 * foreground_light for the panel, dark for the timer tab and background for the rest.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			boolean panelBtnVisible = false;
			boolean addbtnVisible = false;
			clearTabImgFilter();
			currentPage = tabId;
			initData();
			if (getString(R.string.lede_tab_colorpanel).equals(tabId)) {
				tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTitleBackgroudColor(0);

				panelBtnVisible = true;
			} else if (getString(R.string.lede_tab_picture).equals(tabId)) {
				tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture_focus);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				setTitleBackgrouDrawable(getResources().getDrawable(
						R.drawable.lede_picture_page_title_bg));
				addbtnVisible = true;
			} else if (getString(R.string.tab_scene).equals(tabId)) {
				tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene_focus);
				tvTab3.tabwidget_title.setTextColor(fontFocusColor);
				setTitleBackgroudColor(0);
			} else if (getString(R.string.lede_panel_timer).equals(tabId)) {
				tvTab4.img_line.setImageResource(R.drawable.lede_tab_timer_focus);
				tvTab4.tabwidget_title.setTextColor(fontFocusColor);
				setTitleBackgroudColor(getResources().getColor(R.color.dark));
				addbtnVisible = true;
			}
			if (getString(R.string.lede_tab_colorpanel).equals(tabId)) {
				setTabItemBackgroudColor(getResources().getColor(
						R.color.foreground_light));
			} else if (getString(R.string.lede_panel_timer).equals(tabId)) {
				setTabItemBackgroudColor(getResources().getColor(R.color.dark));
			} else {
				setTabItemBackgroudColor(getResources()
						.getColor(R.color.background));
			}
			setBackButtonVisibility(panelBtnVisible);
			setMoreMenuVisible(panelBtnVisible);
			setAddBtnVisible(addbtnVisible);
		}
	};

	private void clearTabImgFilter() {
		tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture);
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene);
		tvTab4.img_line.setImageResource(R.drawable.lede_tab_timer);

		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
		tvTab4.tabwidget_title.setTextColor(fontColor);
	}

	@Override
	public void onClick(View v) {
		// The add button is shown only on the picture and timer tabs, so only these two pages are
		// dispatched.
		if (getString(R.string.lede_tab_picture).equals(currentPage)) {
			pictureAddBtnClick();
		} else if (getString(R.string.lede_panel_timer).equals(currentPage)) {
			timerListAddBtnClick();
		}
	}

	/**
	 * Caches a tab indicator's root, icon and title; it hides the tab line and pads the icon by
	 * the pixel padding.
	 */
	public class TabwidgetHolder {
		View content;
		ImageView img_line;
		TextView tabwidget_title;

		public void initHolderView(View content) {
			this.content = content;
			tabwidget_title = (TextView) content
					.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) content
					.findViewById(R.id.ImageView_tabwidget_line);
			content.findViewById(R.id.View_tab_line).setVisibility(View.GONE);
			img_line.setPadding(imgPadding,imgPadding,imgPadding,imgPadding);
		}

	}
}

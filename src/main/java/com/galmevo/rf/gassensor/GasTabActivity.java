/*
 * Builds a tabbed screen for one device chosen by the "handle" extra. Each tab activity comes from
 * the classes array and gets a bundle with the handle; when the device is a slave with RF data,
 * the bundle also carries its type and serial number. Each tab is labeled from tabStrings and
 * given an icon from tabImgs, and with two entries initPage creates a control tab and a history
 * tab. The title tracks the object's name and is refreshed on start, on each tab change and on
 * menu clicks. The more-menu, which holds the device-info entry, and the back button show only on
 * the first tab.
 */
package com.galmevo.rf.gassensor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.watersensor.WaterSensorHistoryActivity;

import java.util.ArrayList;
import java.util.List;

public class GasTabActivity extends BaseTabActivity {
	/**
	 * Tab titles, filled in onCreate. Each title also serves as the tab id that the listener
	 * compares against.
	 */
	private String[] tabStrings;
	/**
	 * Normal and selected icons, indexed in step with classes and tabStrings.
	 */
	private int[] tabImgs = { R.drawable.rf_ds_tab_panel, R.drawable.rf_ds_tab_his };
	private int[] tabSelectImgs = { R.drawable.rf_ds_tab_panel_foc, R.drawable.rf_ds_tab_his_foc };
	private Class<?>[] classes = new Class<?>[] { GasControlActivity.class,
			WaterSensorHistoryActivity.class };

	private int devInfoImgId = R.drawable.rf_gas_info;

	/**
	 * Title of the selected tab, updated by the tab listener. It is null only before initPage
	 * runs.
	 */
	private String currentPage;
	private int handle;
	private Obj obj;
	/**
	 * Fixed at false; every handle lookup in this class passes it.
	 */
	private boolean isPhoneUser = false;
	private SoundUtls soundUtls;
	/**
	 * Shared bundle put into every tab intent. It always holds the handle, and holds devType and
	 * sn only when the object is a slave with RF data.
	 */
	private Bundle Extras;
	private int devType;

	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private TabwidgetHolder tvTab4;
	/**
	 * Read from the "is_show_history" extra. When true, the screen opens on the second tab.
	 */
	private boolean isShowHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabStrings = new String[] { getString(R.string.heating_control_title),
				getString(R.string.title_hisrec) };

		// Sound setup happens before the layout is set; its SoundUtls is released in onDestroy.
		initUtls();
		setContentView(R.layout.viewpager);
		cleranTitleButton();
		Bundle bundle = getIntent().getExtras();
		// Missing extras fall back to an empty bundle, which gives handle 0 and no jump to the
		// history tab.
		if (bundle == null) {
			bundle = new Bundle();
		}
		if (Extras == null) {
			Extras = new Bundle();
		}
		handle = bundle.getInt("handle", 0);
		isShowHistory = bundle.getBoolean("is_show_history", false);
		Extras.putInt("handle", handle);
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		// devType and sn are added only when the object exists and has RF device data; otherwise
		// the tabs get just the handle.
		if (obj != null && ((Slave) obj).rfdev != null) {
			devType = ((Slave) obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		// Replaced at once by initData, which sets the object's name, or an empty title when the
		// handle does not resolve.
		setTitle(tabStrings[0]);
		initPage();
		initData();
		// initPage has just set currentPage to the first title, so this condition holds and the
		// menu is built.
		if (currentPage == null || tabStrings[0].equals(currentPage)) {
			initMoreMenu();
		}
		if(isShowHistory) {
			// Switching to tab 1 fires the listener, which highlights the history tab and hides
			// the back button and the more-menu.
			tabHost.setCurrentTab(1);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the sound pool created by initUtls.
		soundUtls.release();

	}

	private void initUtls() {
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
	}

	@Override
	public void onClickImageMore() {
		// Each device serial is handled once. After an upgrade-read device is recorded in the
		// shared checked list, later taps skip restoreMoreMenu for it.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.isUpgradeRead()) {
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
				restoreMoreMenu();
			}
		}
	}

	private void initMoreMenu() {
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		MoreMenuData menuItem;

		menuItem = new MoreMenuData(devInfoImgId,
				getString(R.string.dev_info_title));
		data.add(menuItem);

		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence item) {
				// obj is refreshed first so the info page gets the current object; if the object
				// is null, the click does nothing.
				initData();
				if (item.equals(getString(R.string.dev_info_title)) && obj != null) {
					UIHelper.showSlaveInfoPage(GasTabActivity.this, obj);
				}
			}
		});

	}

	public void initData() {
		// The title is the object's name, or empty when the handle no longer resolves.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String title = "";
		if (obj != null) {
			title = obj.getObjName();

		}
		setTitle(title);

	}

	private void initPage() {
		// Marks the first tab as current before any tab exists, matching the setCurrentTab(0) call
		// below.
		currentPage = tabStrings[0];

		Intent i1 = null;
		Intent i2 = null;
		Intent i3 = null;
		Intent i4 = null;
		// Each intent is created only when classes has that many entries, and each one carries the
		// Extras bundle.
		if (classes != null) {
			if (classes.length >= 1) {
				i1 = new Intent(this, classes[0]);
				i1.putExtras(Extras);
			}
			if (classes.length >= 2) {
				i2 = new Intent(this, classes[1]);
				i2.putExtras(Extras);
			}
			if (classes.length >= 3) {
				i3 = new Intent(this, classes[2]);
				i3.putExtras(Extras);
			}
			if (classes.length >= 4) {
				i4 = new Intent(this, classes[3]);
				i4.putExtras(Extras);
			}
			// setup must be called before any addTab call.
			tabHost.setup();
			if(i1 != null) {
				View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
				tvTab1 = new TabwidgetHolder();
				tvTab1.initHolderView(tabIndicator1);
				tvTab1.tabwidget_title.setText(tabStrings[0]);
				tvTab1.img_line.setImageResource(tabImgs[0]);

				tabHost.addTab(tabHost.newTabSpec(tabStrings[0])
						.setIndicator(tabIndicator1).setContent(i1));
			}

			if(i2 != null) {
				View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
				tvTab2 = new TabwidgetHolder();
				tvTab2.initHolderView(tabIndicator2);
				tvTab2.tabwidget_title.setText(tabStrings[1]);
				tvTab2.img_line.setImageResource(tabImgs[1]);

				tabHost.addTab(tabHost.newTabSpec(tabStrings[1])
						.setIndicator(tabIndicator2).setContent(i2));
			}

			if(i3 != null) {
				View tabIndicator3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
				tvTab3 = new TabwidgetHolder();
				tvTab3.initHolderView(tabIndicator3);
				tvTab3.tabwidget_title.setText(tabStrings[2]);
				tvTab3.img_line.setImageResource(tabImgs[2]);

				tabHost.addTab(tabHost.newTabSpec(tabStrings[2])
						.setIndicator(tabIndicator3).setContent(i3));
			}
			if(i3 != null) {
				View tabIndicator4 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
				tvTab4 = new TabwidgetHolder();
				tvTab4.initHolderView(tabIndicator4);
				tvTab4.tabwidget_title.setText(tabStrings[3]);
				tvTab4.img_line.setImageResource(tabImgs[3]);
				tabHost.addTab(tabHost.newTabSpec(tabStrings[3])
						.setIndicator(tabIndicator4).setContent(i4));
			}
			// The first tab is highlighted by hand because the listener is attached only
			// afterwards.
			clearTabImgFilter();
			tvTab1.tabwidget_title.setTextColor(main_color);
			tvTab1.img_line.setColorFilter(main_color);
			tabHost.setOnTabChangedListener(MyTabChangedListener);
			tabHost.setCurrentTab(0);
			setCurrentTabImg(0);
		}

	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// Stores the new tab id and refreshes the name on every switch.
			currentPage = tabId;
			initData();
			boolean backBtn = false;
			boolean menuBtn = false;
			clearTabImgFilter();
			cleranTitleButton();
			// Tab 0 enables both the back button and the more-menu; any other tab leaves both
			// hidden.
			if (tabStrings[0].equals(tabId)) {
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				menuBtn = true;
				backBtn = true;
			} else if (tabStrings[1].equals(tabId)) {
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
			} else if (tabStrings[2].equals(tabId)) {
				setCurrentTabImg(2);
				tvTab3.img_line.setColorFilter(main_color);
				tvTab3.tabwidget_title.setTextColor(main_color);
			} else if (tabStrings[3].equals(tabId)) {
				setCurrentTabImg(3);
				tvTab4.img_line.setColorFilter(main_color);
				tvTab4.tabwidget_title.setTextColor(main_color);
			}

			setBackButtonVisibility(backBtn);
			setMoreMenuVisible(menuBtn);
		}
	};

	/**
	 * The null checks let this run whatever number of tabs was created.
	 */
	private void clearTabImgFilter() {
		if (tvTab1 != null) {
			tvTab1.img_line.setColorFilter(main_gray_color);
			tvTab1.tabwidget_title.setTextColor(main_gray_color);
		}
		if (tvTab2 != null) {
			tvTab2.img_line.setColorFilter(main_gray_color);
			tvTab2.tabwidget_title.setTextColor(main_gray_color);
		}

		if (tvTab3 != null) {
			tvTab3.img_line.setColorFilter(main_gray_color);
			tvTab3.tabwidget_title.setTextColor(main_gray_color);
		}

		if (tvTab4 != null) {
			tvTab4.img_line.setColorFilter(main_gray_color);
			tvTab4.tabwidget_title.setTextColor(main_gray_color);
		}
	}

	/**
	 * Resets every created tab to its normal icon, then swaps in the selected icon at index. An
	 * index with no created tab changes nothing beyond the reset.
	 */
	private void setCurrentTabImg(int index) {
		if (tvTab1 != null) {
			tvTab1.img_line.setImageResource(tabImgs[0]);
		}
		if (tvTab2 != null) {
			tvTab2.img_line.setImageResource(tabImgs[1]);
		}
		if (tvTab3 != null) {
			tvTab3.img_line.setImageResource(tabImgs[2]);
		}
		if (tvTab4 != null) {
			tvTab4.img_line.setImageResource(tabImgs[3]);
		}
		switch (index) {
		case 0:
			if (tvTab1 != null) {
				tvTab1.img_line.setImageResource(tabSelectImgs[0]);
			}
			break;
		case 1:
			if (tvTab2 != null) {
				tvTab2.img_line.setImageResource(tabSelectImgs[1]);
			}
			break;
		case 2:
			if (tvTab3 != null) {
				tvTab3.img_line.setImageResource(tabSelectImgs[2]);
			}
			break;

		case 3:
			if (tvTab4 != null) {
				tvTab4.img_line.setImageResource(tabSelectImgs[3]);
			}
			break;
		}

	}

	/**
	 * Title text and underline image of one inflated tab indicator, filled by initHolderView
	 * before use.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View parent) {
			tabwidget_title = (TextView) parent.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) parent.findViewById(R.id.ImageView_tabwidget_line);
		}

	}

}

/*
 * Shows one RF door-lock slave device as three tab pages: lock state, history records and alerts.
 * Each page is its own activity, and each gets a copy of the shared extras bundle, which carries
 * "handle" and, when known, "devType". The title comes from initData, either from the group name
 * or from the object name, and it is rebuilt on every tab switch. initMoreMenu builds the top
 * "more" menu, but only while the state tab shows. It also resolves the slave and the virtual
 * DevInfo that the menu's click handler later reads, and CallbackHandler refreshes that cached
 * slave on some device events.
 */
package com.galmevo.rf.lock.youtai;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;

import java.util.ArrayList;
import java.util.List;

public class YtLockTabActivity extends BaseTabActivity {
	private boolean isPhoneUser = false;
	private int handle;
	private Bundle Extras;
	private Obj obj;
	/**
	 * Holds the id of the visible tab. Tab ids are the localized title strings, so a comparison
	 * against getString of the same resource identifies the tab.
	 */
	private String currentPage;
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;

	/**
	 * devInfo and slave are both filled in by initMoreMenu and read later inside its click
	 * listener. CallbackHandler also replaces slave.
	 */
	private DevInfo devInfo = null;
	private Slave slave;
	private boolean isShowHistory;	// 是否直接显示历史记录页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.slave_gatelock));
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		initData();
		// Writes the handle back into the shared extras so that every tab activity built in
		// initPage receives it.
		Extras.putInt("handle", handle);
		// devType is added only when the object exists and its rfdev is not null. Otherwise the
		// tab pages get no "devType" key.
		if (obj != null && ((Slave) obj).rfdev != null) 
			Extras.putInt("devType", ((Slave) obj).rfdev.dev_type);
		initPage();
		
		// 跳转到历史记录界面
		if (isShowHistory) {
			// This must run after initPage, because the tabs have to exist first. Index 1 is the
			// record tab, so it triggers the change listener, which highlights that tab and hides
			// the more menu.
			tabHost.setCurrentTab(1);
		}
	}

	private void getExtraData() {
		Extras=getIntent().getExtras();	
		if (Extras != null) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A null currentPage means the state tab, because initPage starts on the state tab.
		if (currentPage == null || getString(R.string.youtai_lock_state).equals(currentPage)) {
			initMoreMenu();		// 在控制状态页才显示更多按钮
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void initData()
	{
		String title = "";
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null) {
			// In group control the title is the group's name, looked up by group_id (default 0).
			// If no group is found or its name is empty, the title stays "".
			if (Extras.getBoolean("is_group_ctrl", false)) {		// 分组控制
				byte groupId = Extras.getByte("group_id", (byte)0);
				RFDevGroupInfo info = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, groupId);
				if (info != null && !TextUtils.isEmpty(info.name))
					title = info.name;
			} else {
				title = obj.getObjName();		// 逐个控制
			}
		}
		setTitle(title);
	}
	
	/** 点击更多按钮 
	 * click more button
	 */
	@Override
	public void onClickImageMore() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// The upgrade badge is acknowledged once per serial number. After the serial is recorded
		// as checked, initMoreMenu no longer sets the upgrade drawable for it.
		if (dev != null && dev.isUpgradeRead()
				&& !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
			restoreMoreMenu();
		}
	}
	
	// 初始化顶部更多菜单的显示内容和点击跳转
	private void initMoreMenu() {
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();
		MoreMenuData menu = new MoreMenuData(R.drawable.yt_lock_pwd, getString(R.string.ytlock_password));
		list.add(menu);

		menu = new MoreMenuData(R.drawable.yt_dev_info, getString(R.string.dev_settings_info));
		list.add(menu);
		
		// Re-reads the slave on every call so that the virtual DevInfo is built from current data.
		// If no slave is found, devInfo keeps its earlier value, which may still be null.
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null) {
			devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
		}

		// The upgrade entry is added only when an upgrade is ready. The title icon switches to its
		// upgrade version only until the user has opened the menu once for this serial.
		if (devInfo != null && devInfo.isUpgradeRead()) {
			MoreMenuData upgradeMenu = new MoreMenuData(R.drawable.more_menu_upgrade,
					getString(R.string.more_menu_upgrade));
			list.add(upgradeMenu);

			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}
		
		setMoreMenu(true, list, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				if(item.equals(getString(R.string.ytlock_password))) {		// 门锁密码
					RFDoorLockState stat = null;
					// The lock state comes from rfdev's private data. If any link in that chain is
					// missing, the device is treated as offline and no password page opens.
					if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null)
						stat = ((RFDoorLockInfo)slave.rfdev.dev_priv_data).stat;
					if (stat == null) {
						AlertToast.showAlert(YtLockTabActivity.this,
								getString(R.string.sys_dev_offline));
					} else {
						Intent itnt = new Intent(YtLockTabActivity.this, YtSetPasswordActivity.class);
						Bundle data = new Bundle();
						data.putInt("handle", handle);
						// set_or_change is true when the lock has no open password yet, which
						// opens the set form. When a password exists it is false, which opens the
						// change form that also asks for the old password.
						if (!stat.has_open_passwd) {
							data.putBoolean("set_or_change", true);
						}
						else {
							data.putBoolean("set_or_change", false);
						}
						itnt.putExtras(data);
						startActivity(itnt);
					}
				} else if(item.equals(getString(R.string.dev_settings_info))) {
					UIHelper.showEPlugDevInfoPage(YtLockTabActivity.this, devInfo);
				} else if (item.equals(getString(R.string.sys_dev_reroot))) {
					if (devInfo == null || !devInfo.is_online) {
						AlertToast.showAlert(YtLockTabActivity.this, getString(R.string.sys_dev_offline));
					} else {
						showRebootDialog(devInfo);
					}
				} else if (item.equals(getString(R.string.more_menu_upgrade))) {
					if (devInfo != null && devInfo.isUpgradeRead()) {
						// The download callback handler is chosen in this order: the group list
						// when is_support_group is set, otherwise the phone-user list, otherwise
						// the plug list. This screen finishes once the download has started.
						if (ConfigUtils.is_support_group) {
							devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
						} else if (isPhoneUser) {
							devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
						} else {
							devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
						}
						devInfo.upInfo.download();
						finish();
					}
				}
			}
		});
	}
	
	private void showRebootDialog(DevInfo devInfo) {
		CustomSlidDialog alert = CustomSlidDialog.msgDevRebootDialog(this,
					devInfo.handle, MyUtils.formatSnShow(devInfo.sn));
		alert.show();
	}
	
	
	/**
	 * Runs on every tab switch. It resets all three tab indicators to gray, then colors the
	 * selected one. For example, with tabId equal to the gatelock_record string, it highlights
	 * index 1, and the menu and back button stay hidden because only the state tab turns them on.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener= new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			currentPage=tabId;
			initData();
			clearTabImgFilter();
			boolean menuVisible = false;
			boolean backBtnVisible = false;
			cleranTitleButton();
			if (getString(R.string.youtai_lock_state).equals(tabId)) {
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				menuVisible = true;
				backBtnVisible = true;
				// The more menu is rebuilt each time the state tab is shown, so the slave, devInfo
				// and upgrade entry are current.
				initMoreMenu();
			} else if (getString(R.string.gatelock_record).equals(tabId)) {
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
			} else if (getString(R.string.gatelock_alert_manager).equals(tabId)) {
				setCurrentTabImg(2);
				tvTab3.img_line.setColorFilter(main_color);
				tvTab3.tabwidget_title.setTextColor(main_color);
			}
			setBackButtonVisibility(backBtnVisible);
			setMoreMenuVisible(menuVisible);
		}
	};
	
	private void initPage() {
		// Starts on the state tab. All three intents carry the same extras bundle as prepared in
		// onCreate.
		currentPage=getString(R.string.youtai_lock_state);
		Intent intent1=new Intent(this, YtLockControlActivity.class);
		intent1.putExtras(Extras);
		Intent intent2=new Intent(this, YtLockRecordActivity.class);
		intent2.putExtras(Extras);
		Intent intent3 = new Intent(this,YtLockAlertActivity.class);
		intent3.putExtras(Extras);
		// TabHost requires setup() before addTab when the layout supplies the tab host.
		tabHost.setup();
		
		View tabindicator1=LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1=new TabwidgetHolder();
		tvTab1.initHolderView(tabindicator1);
		tvTab1.tabwidget_title.setText(getString(R.string.youtai_lock_state));
		tvTab1.img_line.setImageResource(R.drawable.ms_tab_details_click);
		
		View tabindicator2=LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2=new TabwidgetHolder();
		tvTab2.initHolderView(tabindicator2);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.yt_tab_history_unclick);
		
		View tabindicator3=LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3=new TabwidgetHolder();
		tvTab3.initHolderView(tabindicator3);
		tvTab3.tabwidget_title.setText(getString(R.string.gatelock_alert_manager));
		tvTab3.img_line.setImageResource(R.drawable.ms_tab_set_unclick);
		
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.youtai_lock_state)).setIndicator(tabindicator1).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tabindicator2).setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_alert_manager)).setIndicator(tabindicator3).setContent(intent3));
		// The listener is attached after the tabs are added. For that reason the first tab's icon
		// is applied directly below instead of through the listener.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
	}
	
	private void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab3.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
		tvTab3.tabwidget_title.setTextColor(main_gray_color);
	}
	
	/**
	 * Selects one "click" drawable and two "unclick" drawables for the given index. For example,
	 * whichTab 2 gives details-unclick, history-unclick and set-click. Any index other than 0 to 2
	 * keeps the index-0 look.
	 */
	private void setCurrentTabImg(int whichTab) {
		int res1 = R.drawable.ms_tab_details_click;
		int res2 = R.drawable.yt_tab_history_unclick;
		int res3 = R.drawable.ms_tab_set_unclick;
		switch(whichTab) {
		case 0:
			res1 = R.drawable.ms_tab_details_click;
			res2 = R.drawable.yt_tab_history_unclick;
			res3 = R.drawable.ms_tab_set_unclick;
			break;
			
		case 1:
			res1 = R.drawable.ms_tab_details_unclick;
			res2 = R.drawable.yt_tab_history_click;
			res3 = R.drawable.ms_tab_set_unclick;
			break;

		case 2:
			res1 = R.drawable.ms_tab_details_unclick;
			res2 = R.drawable.yt_tab_history_unclick;
			res3 = R.drawable.ms_tab_set_click;
			break;
		}
		tvTab1.img_line.setImageResource(res1);
		tvTab2.img_line.setImageResource(res2);
		tvTab3.img_line.setImageResource(res3);
	}
	
	/**
	 * Caches the title and line views of one inflated tabwidget layout, so tab highlighting does
	 * not repeat view lookups.
	 */
	public class  TabwidgetHolder
	{
		ImageView    img_line;
		TextView    tabwidget_title;
		
		public void initHolderView(View baseView)
		{
			tabwidget_title=(TextView) baseView.findViewById(R.id.TextView_tabwidget_title);
			img_line=(ImageView) baseView.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
	
	
	public void CallbackHandler(int event,int obj_handle,int callback_handle)
	{
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event,obj_handle,callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = "+event);
		// Handles these events only after the base class has processed them. The listed events
		// replace the cached slave, which the password menu item reads.
		switch(event)
		{
			// 设备信息变化时刷新从设备数据
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
				break;
		}
	}
	
}

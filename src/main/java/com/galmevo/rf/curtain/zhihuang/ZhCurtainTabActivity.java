/*
 * Hosts one curtain slave as a two-tab page: a control tab and a timer-list tab, each a child
 * activity started with a copy of this activity's extras. The handle from the launching intent
 * drives every lookup, and refreshData re-reads the DevInfo and the object on start and on each
 * tab change. On the control tab the title bar's more menu offers binding, device info and a
 * switch of open type. That switch writes the new type to this motor and to its bound partner. The
 * timer tab swaps the menu for an add button that is limited by a timer cap, and edit results go
 * back to the timer page by local broadcast.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class ZhCurtainTabActivity extends BaseTabActivity 
{
	private boolean			isPhoneUser = false;
	private TabwidgetHolder	tvTab1;
	private TabwidgetHolder	tvTab2;

	private int				handle;
	private DevInfo			mDev;
	private Obj				obj;
	/**
	 * Copy of the launch extras, with ShowTitle false and is_from_list set, passed to both tab
	 * pages and to the bind and timer-edit pages.
	 */
	private Bundle			Extras;
	/**
	 * Id of the selected tab, which is its localized label string, compared against the label
	 * resources elsewhere.
	 */
	private String			currentPage;

	public static final String ACTOIN_CHANGE_CURTAIN_TYPE = "ACTOIN_CHANGE_CURTAIN_TYPE";
	
	/**
	 * Rebuilds the more menu, visible, when the curtain type changes, so its change-type entry
	 * matches the motor's new type.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (ACTOIN_CHANGE_CURTAIN_TYPE.equals(action)) {
				initMoreMenu(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// isPhoneUser must be set before getExtraData, which stores its negation as is_from_list,
		// and handle must be read before refreshData uses it.
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		getExtraData();
		refreshData();

		setContentView(R.layout.viewpager);

		// Uses obj loaded by refreshData just above; a null obj yields the generic curtain title.
		setTitle(ZhCurtainDevUtils.getShowNameByType((Slave)obj).toString());
		initPage();
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		unregisterReceiver(broadcastReceiver);
	}

	private void registerReceiver() {
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
		// the activity.
		IntentFilter filter = new IntentFilter("broadcast_whether_has_rule");
		filter.addAction(ACTOIN_CHANGE_CURTAIN_TYPE);
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * 提取界面传数据过来的扩展数据和扩展状态
	 */
	private void getExtraData()
	{
		Bundle sExtras = this.getIntent().getExtras();
		// A missing handle extra falls back to 0.
		handle = sExtras.getInt("handle", 0);
		// Copies the extras so the flags added below do not alter the launching intent's bundle.
		Extras = new Bundle(sExtras);
		Extras.putBoolean("ShowTitle", false);
		Extras.putBoolean("is_from_list", !isPhoneUser);
	}

	private DevInfo refreshData() {
		mDev = MyUtils.getDevByHandle(handle,isPhoneUser);
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		return mDev;
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
		// The control title and menu are rebuilt only when the control tab is current or no tab
		// has been recorded yet; the timer tab keeps its add button.
		if(currentPage == null  || getString(R.string.curtain_tab_control).equals(currentPage)){
			initControlTitle();
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClickImageMore() {
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// Runs only the first time per serial while an upgrade is ready: the serial is recorded as
		// checked and the menu restored.
		if(devInfo != null && devInfo.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)){
			DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			restoreMoreMenu();
		}
	}
	
	private void initControlTitle() {
		refreshData();
		cleranTitleButton();
		initMoreMenu(true);
	}
	
	/**
	 * Entries are bind, device info, then one type-switch entry only if motor info exists: type 0
	 * gets the up-down entry and any other type gets the left-right entry. Clicks are matched by
	 * the entry's label text.
	 */
	private void initMoreMenu(boolean visible) {
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		
		MoreMenuData MenuData = new MoreMenuData(R.drawable.more_menu_curtain_bind
				, getString(R.string.pop_menu_bind_curtain));
		data.add(MenuData);
		
		MoreMenuData MenuData1 = new MoreMenuData(R.drawable.more_menu_about
				, getString(R.string.dev_settings_info));
		data.add(MenuData1);

		ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(handle);
		if(motor != null){
			if(motor.type == 0){
				MenuData = new MoreMenuData(R.drawable.more_menu_curtain_updown
						, getString(R.string.pop_menu_change_to_updown));
			data.add(MenuData);
			}else{
				MenuData = new MoreMenuData(R.drawable.more_menu_curtain_leftright
						, getString(R.string.pop_menu_change_to_leftright));
			data.add(MenuData);
			}
		}
		
		setMoreMenu(visible, data, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence item) {
				if (getString(R.string.pop_menu_bind_curtain).equals(item)) {
					// Opens the bind page only if at least one curtain qualifies, otherwise shows
					// a tip for 3000 ms.
					if(hasBindableDev()) {
						UIHelper.showPage(ZhCurtainTabActivity.this, ZhCurtainBindDevActivity.class, Extras);
					}else{
						AlertToast.showCenterTips(ZhCurtainTabActivity.this, getString(R.string.curtain_no_bindable_dev_tip)
								, 3000);
					}
				} else if (getString(R.string.dev_settings_info).equals(item)) {
					UIHelper.showSlaveInfoPage(ZhCurtainTabActivity.this, obj);
				} else if (getString(R.string.pop_menu_change_to_updown).equals(item)
						|| getString(R.string.pop_menu_change_to_leftright).equals(item)) {
					changeOpenType();
				}
			}
		});
	}
	
	/**
	 * True when motor info exists and findAllBindableDev, given this motor's type, returns a
	 * non-empty list.
	 */
	private boolean hasBindableDev() {
		ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(handle);
		if(motor == null) {
			return false;
		}
		List<Slave> bindableDev = ZhCurtainDevUtils.findAllBindableDev(handle, motor.type);
		if(bindableDev == null || bindableDev.isEmpty() ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Toggles the type: 0 becomes 1 and any other value becomes 0, e.g. 2 -> 0. The partner with
	 * the same magic and type is set to the same value so the pair stays matched. Success is shown
	 * only when every set call returns 0, and no alert is shown if a partner is found but has no
	 * motor info.
	 */
	private void changeOpenType() {
		ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(handle);
		if(motor != null) {
			byte desType;
			if(motor.type == 0){
				desType = 1;
			}else{
				desType = 0;
			}
			int ret = CLib.ClZhMotorTypeSet(handle, desType, motor.index);
			Slave bindSlave = ZhCurtainDevUtils.findBindDev(handle, motor.magic, motor.type);
			if(bindSlave != null) {
				ZhMotorInfo bindMotor = ZhCurtainDevUtils.getMotorInfo(bindSlave.handle);
				if(bindMotor != null) {
					int bindRet = CLib.ClZhMotorTypeSet(bindSlave.handle, desType, bindMotor.index);
					if(ret == 0 && bindRet == 0) {
						AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
					}else{
						AlertToast.showAlert(this, getString(R.string.common_fail));
					}
				}
			}else{
				if(ret == 0) {
					AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
				}else{
					AlertToast.showAlert(this, getString(R.string.common_fail));
				}
			}
			
		}
		
	}
	
	/**
	 * The more menu is hidden on the timer tab and an add button takes its place.
	 */
	private void initTimerTitle() {
		cleranTitleButton();
		initMoreMenu(false);
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isReachMaxSize())
				{
					// Past the cap the edit page is not opened; the result of the edit page comes
					// back through onActivityResult.
					String msg = String.format(getString(R.string.v3_board_max_timer), ZhCurtainTimerListActivity.CURTAIN_TIMER_MAX);
					AlertToast.showCenterTips(ZhCurtainTabActivity.this, msg, 3000);
				}
				else
				{
					Intent intent = new Intent(ZhCurtainTabActivity.this, ZhCurtainTimerEditActivity.class);
					intent.putExtras(Extras);
					ZhCurtainTabActivity.this.startActivityForResult(intent, ZhCurtainTimerListActivity.REQ_CODE_CURTAIN_EDIT_TIMER);
				}
			}
		});
	}

	/*
	 * 判断定时器是否达到上限，包括机器上定时器个数和手机上新增的个数
	 */
	private boolean isReachMaxSize()
	{
		// A missing slave never blocks adding. Device timers count only when their id is above 0.
		// For example, if the list holds the cap's number of entries but one has id 0, the count
		// is one under the cap and the device check passes.
		Slave slave = (Slave)UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave == null) return false;

		CommTimerInfo mCommTimerInfo = slave.comm_timer;
		if (mCommTimerInfo.timers != null && mCommTimerInfo.timers.size() >= ZhCurtainTimerListActivity.CURTAIN_TIMER_MAX)
		{
			int realSize = 0;

			for (CommTimer timer : mCommTimerInfo.timers)
			{
				if (timer.id > 0) ++realSize;
			}
			if (realSize >= ZhCurtainTimerListActivity.CURTAIN_TIMER_MAX) return true;
		}

		// The phone-side list in the timer page is checked next; a null list or one below the cap
		// allows adding.
		if (ZhCurtainTimerListActivity.mTimers == null || ZhCurtainTimerListActivity.mTimers.size() < ZhCurtainTimerListActivity.CURTAIN_TIMER_MAX)
		{
			return false;
		}

		return true;
	}

	private void initPage()
	{
		// The control tab is first and current, so currentPage starts as its label.
		currentPage = getString(R.string.curtain_tab_control);
		Intent i1 = new Intent(this, ZhCurtainControlActivity.class);
		i1.putExtras(Extras);
		Intent i2 = new Intent(this, ZhCurtainTimerListActivity.class);
		i2.putExtras(Extras);

		tabHost.setup();
		View tabIndicator1 = LayoutInflater.from(this).inflate( R.layout.tabwidget, null );
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabIndicator1);
		tvTab1.tabwidget_title.setText(getString(R.string.curtain_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab1.img_line.setColorFilter(main_color);

		View tabIndicator2 = LayoutInflater.from(this).inflate( R.layout.tabwidget, null );
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabIndicator2);
		tvTab2.tabwidget_title.setText(getString(R.string.curtain_tab_timer));
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);

		// Greys both tabs, then highlights the control tab as the initial selection.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.curtain_tab_control)).setIndicator(tabIndicator1).setContent(i1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.curtain_tab_timer)).setIndicator(tabIndicator2).setContent(i2));

		// Tab ids are the label strings, which is what the listener compares against.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
	}
	
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId)
		{
			// The back button ends up visible only on the control tab.
			boolean setShowBack = false;

			currentPage = tabId;
			refreshData();
			clearTabImgFilter();
			if (getString(R.string.curtain_tab_control).equals(tabId))
			{
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				setShowBack = true;
				initControlTitle();
				setCurrentTabImg(0);
				
				setTitle(ZhCurtainDevUtils.getShowNameByType((Slave)obj).toString());
			}
			else if (getString(R.string.curtain_tab_timer).equals(tabId))
			{
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				initTimerTitle();
				setCurrentTabImg(1);
				
				setTitle(getString(R.string.curtain_page_timer_list));
			}

			setBackButtonVisibility(setShowBack);
		}
	};

	private void clearTabImgFilter()
	{
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
	}

	/**
	 * 0 focuses the control icon and 1 the timer icon; other positions leave the icons unchanged.
	 */
	private void setCurrentTabImg(int position)
	{
		switch (position)
		{
		case 0:
			tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
			tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);
			break;
		case 1:
			tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
			tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer_focus);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// forward the edited timer to the timer list page
		if (resultCode == RESULT_OK && requestCode == ZhCurtainTimerListActivity.REQ_CODE_CURTAIN_EDIT_TIMER && data != null)
		{
			// The result intent itself is reused as the broadcast, so its extras reach the timer
			// page unchanged.
			data.setAction("ACTION_CURTAIN_EDIT_TIMER");
			LocalBroadcastManager.getInstance(this).sendBroadcast(data);
		}
	}
	
	/**
	 * Holds the title and line views of one tab indicator so their colours and icons can be
	 * switched on selection.
	 */
	public class TabwidgetHolder
	{
		TextView tabwidget_title;
		ImageView img_line;
		public void initHolderView(View parent)
		{
			tabwidget_title = (TextView) parent.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) parent.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
}

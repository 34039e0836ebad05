/*
 * Shows a two-tab screen for one device, found by the integer "handle" in the launching intent;
 * the tabs host LinkonControlActivity and LinkonSettingActivity. Both children get the same copied
 * extras. The fields handle, dev and currentPage are shared by the lifecycle methods, the tab
 * listener and CallbackHandler. The more menu is rebuilt from fresh device state on start, on
 * switching to the control tab and on callback event 4, and only while the control tab is current.
 * Menu clicks are matched by item label and open settings, curve or about screens, reboot an
 * online device, or start an upgrade download.
 */
package com.galmevo.linkon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class LinkonTabActivity extends BaseTabActivity{
	/**
	 * Stays 0 when the intent has no "handle" int, and every device lookup below passes it.
	 */
	private int handle=0;
	private DevInfo dev;
	/**
	 * Extras passed to both tab children: the incoming extras plus ShowTitle=false and
	 * is_from_list set to the opposite of isPhoneUser.
	 */
	private Bundle Extras;
	/**
	 * Id of the selected tab, which is the text of a string resource; null counts as the control
	 * tab.
	 */
	private String currentPage;
	
	/**
	 * Title and underline views of one inflated tab indicator; initHolderView must run before
	 * either field is used.
	 */
	public class TabwidgetHolder  {
		TextView tabwidget_title;
		ImageView img_line;
		public void initHolderView(View parent){
			tabwidget_title=(TextView) parent.findViewById(R.id.TextView_tabwidget_title);
			img_line=(ImageView) parent.findViewById(R.id.ImageView_tabwidget_line);
		}
	}	
	
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initPage, which copies Extras into the child intents.
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		initPage();
	}
	
	private void getExtraData(){
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle", 0);
		// The flags are written to a copy, so the activity's own intent extras keep their values.
		Extras= new Bundle(bundle);
		Extras.putBoolean("ShowTitle", false);	
		Extras.putBoolean("is_from_list", !isPhoneUser);
	}
	
	protected void onStart() {
		super.onStart();
		initData();		
		if(currentPage==null || getString(R.string.v3_tab_control).equals(currentPage)){
			initMenu();
		}
	}
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Looks the device up again on every call and sets the title from it; returns null and leaves
	 * the title as it is when no device matches.
	 */
	public DevInfo initData(){//读取数据
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev != null){
			setTitle(WuDev.getWuDevName(dev));
		}
		return dev;
	}
	
	@Override
	public void onClickImageMore(){
		DevInfo devInfo=MyUtils.getDevByHandle(handle, isPhoneUser);
		// The first time the menu is opened for a device with an upgrade ready, its serial is
		// recorded and the plain more icon comes back, so the upgrade badge set in initMenu shows
		// once per serial.
		if(devInfo!=null && devInfo.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)){
			DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			restoreMoreMenu();
		}
	}
		
	/**
	 * Items go in this order: settings, curve (optional), reboot, upgrade (optional), about. For
	 * example, a device with a valid humidity line and no upgrade ready gets four items.
	 */
	private void initMenu(){
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		MoreMenuData MenuData;
		MenuData = new MoreMenuData(R.drawable.air_plug_menu_settin,getString(R.string.system_settings));
		data.add(MenuData);
		
		dev = initData();
		if(dev!=null && dev.com_udp_info!=null && (( dev.com_udp_info.room_temp_line!=null&&dev.com_udp_info.room_temp_line.is_valid ) ||
				(dev.com_udp_info.humi_line!=null && dev.com_udp_info.humi_line.is_valid) )  ){
			MenuData  = new MoreMenuData(R.drawable.air_plug_curve,getString(R.string.curve_title));
			data.add(MenuData);
		}
		MenuData = new MoreMenuData(R.drawable.more_menu_reboot,getString(R.string.sys_dev_reroot));
		data.add(MenuData);
		DevInfo devInfo=MyUtils.getDevByHandle(handle, isPhoneUser);
		if(devInfo!=null && devInfo.isUpgradeRead()){
			MenuData = new MoreMenuData(R.drawable.more_menu_upgrade,getString(R.string.more_menu_upgrade));
			data.add(MenuData);
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn))
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
		}
		
		MenuData = new MoreMenuData(R.drawable.air_plug_menu_about,getString(R.string.sys_settings_about));
		data.add(MenuData);
		
		
		CLib.UserLookup(handle);
		// Clicks are told apart by comparing the item text with string resources, so these labels
		// must stay distinct from each other.
		setMoreMenu(true,data , new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,CharSequence item) {
				// Re-reads the device at click time, so the online and upgrade checks use current
				// state rather than state from when the menu was built.
				DevInfo dev = initData();
				if(item.equals(getString(R.string.sys_settings_about))){
					Intent it=new Intent();
					it.putExtra("handle", handle);
					it.putExtra("is_v3_list", true);
					it.setClass(LinkonTabActivity.this, AppAboutActivity.class);
					startActivity(it);
				}else if(item.equals(getString(R.string.system_settings))){
					UIHelper.showSystemSettingPage(LinkonTabActivity.this, handle, 2);
				}else	if(item.equals(getString(R.string.curve_title))){					
					UIHelper.showAirplugCurve(LinkonTabActivity.this, handle);
				}else	if(item.equals(getString(R.string.sys_dev_reroot))){
					if( dev!=null && dev.is_online){
						showRebootDialog(dev);	
					}else
					{
						AlertToast.showAlert(LinkonTabActivity.this, getString(R.string.sys_dev_offline));					
					}
				}
				else if(item.equals(getString(R.string.more_menu_upgrade))){
					if( dev!=null && dev.isUpgradeRead() ){
						// The download callback handler comes from the list screen that matches
						// the user type, and this screen then finishes.
						if(isPhoneUser){
							dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
						}else{
							dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
						}
						dev.upInfo.download();
						finish();
					}
				}
			}
		});
	}
	
	private void  showRebootDialog(final DevInfo dev){
		CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
	}
	
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		public void onTabChanged(String tabId)
		{
			boolean backBtnVisible = false;
			boolean moreMenuVisible = false;
			// Set first, so onStart and CallbackHandler see which tab is active.
			currentPage = tabId;
			initData();
			clearTabImgFilter();
			if(getString(R.string.v3_tab_control).equals(tabId)){ 
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				backBtnVisible = true;
				moreMenuVisible = true;
				initMenu();
			}else if(getString(R.string.v3_tab_intell).equals(tabId)){
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				cleranTitleButton();
			}
			// Only the control tab shows the more menu and back button; any other tab id hides
			// both.
			setMoreMenuGone(!moreMenuVisible);
			setBackButtonVisibility(backBtnVisible);
		}
	};
	
	
	private void initPage() {
		currentPage = getString(R.string.v3_tab_control);

		Intent i1 = new Intent(this, LinkonControlActivity.class);
		i1.putExtras(Extras);
		Intent i2 = new Intent(this, LinkonSettingActivity.class);
		i2.putExtras(Extras);	
		
		tabHost.setup(); 
		View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabIndicator1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.img_ap_tab_panel);

		View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabIndicator2);
		tvTab2.tabwidget_title.setText(getString(R.string.v3_tab_intell));
		tvTab2.img_line.setImageResource(R.drawable.img_ap_tab_setting);
		// The change listener is attached only after the tabs are added, so the first tab is
		// highlighted here by hand.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);

		// Tab ids are resource strings; onStart, the listener and CallbackHandler compare against
		// the same getString values.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_control))
				.setIndicator(tabIndicator1).setContent(i1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_intell))
				.setIndicator(tabIndicator2).setContent(i2));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
	}

	private void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
	}
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no){
		super.CallbackHandler(event,obj_handle,err_no);
		switch(event){
		case 4:
			if(currentPage==null || getString(R.string.v3_tab_control).equals(currentPage)){
				initMenu();
			}
			break;
		}	
	}	
}

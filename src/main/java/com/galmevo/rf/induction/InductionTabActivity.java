/*
 * Hosts a two-tab screen for an RF door-magnet or gate-lock slave. The control tab runs
 * InductionControlActivity and the settings tab runs CommSmartSettingActivity. onCreate reads the
 * handle, resolves the object and its title, adds devType and sn to the extras bundle, and passes
 * that bundle to both tab intents. The tab-change listener recolours the two indicator holders and
 * toggles the back button, while the more menu picks device-info, about, reboot or upgrade actions
 * by the tapped label. tvTab1 and tvTab3 are built in initPage, which must run before
 * clearTabImgFilter or setTabItemBackgroudColor.
 */
package com.galmevo.rf.induction;

import android.content.Intent;
import android.graphics.Color;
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
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.common.CommSmartSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class InductionTabActivity extends BaseTabActivity
{
	private int handle;
	/**
	 * imgPadding starts at 2, but onCreate replaces it with 2 dp converted to pixels.
	 */
	private int fontFocusColor, fontColor, imgPadding = 2, panelTabBgColor;
	private String currentPage;
	private Bundle Extras;

	private Obj obj;

	private DevInfo devInfo = null;
	private int devType;
	private boolean isShowHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// These values are set before any tab holder is built, because initHolderView reads
		// fontFocusColor and imgPadding.
		fontFocusColor = 0xffffffff;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2f);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.slave_magnet));
		
		initData();


		// Extras is changed in place and later copied into both tab intents by initPage, so every
		// key added here reaches both child activities.
		Extras.putInt("handle", handle);
		
		if(obj!=null	)
		{
			// The cast assumes obj is a Slave. devType stays 0 when rfdev is null, and
			// initMoreMenu then uses the door-magnet icon.
			Slave gatelrock=(Slave)obj;
			if(gatelrock!=null && gatelrock.rfdev!=null)
			{
				devType=((Slave)obj).rfdev.dev_type;
				Extras.putInt("devType", devType);
				Extras.putLong("sn", obj.sn);
			}
		}
		initPage();
		initMoreMenu();
		if(isShowHistory)
		{
			tabHost.setCurrentTab(0);
		}
	}
	
	 private void getExtraData() {
	    	Extras = getIntent().getExtras();
	    	if(Extras!=null)
	    	{
				handle = Extras.getInt("handle");
		    	isShowHistory = Extras.getBoolean("is_show_history", false);
	    	}
	    }

	public void initData() 
	{
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String title = "";
		if (obj != null) {
			// Title priority: the group name when the screen is opened for group control and the
			// name is not empty, then the WuDev name for a slave, then the object's own name. With
			// no object the title is empty.
			if (Extras.getBoolean("is_group_ctrl", false)) {
				byte groupId = Extras.getByte("group_id", (byte) 0);
				RFDevGroupInfo groupInfo = RFDevGwInfo
						.getRFGroupInfoByDev(obj.dev_info, groupId);
				if (groupInfo != null && !TextUtils.isEmpty(groupInfo.name)) {
					title = groupInfo.name;
				}
			} else if (obj instanceof Slave) {
				title = WuDev.getWuDevName((Slave) obj);
			}
			if (TextUtils.isEmpty(title))
				title = obj.getObjName();
		}
		setTitle(title);
	}
	
	@Override
	public void onClickImageMore() 
	{
    	DevInfo devInfo=MyUtils.getDevByHandle(handle, isPhoneUser);
		if(devInfo!=null && devInfo.isUpgradeRead())
		{
			// Each upgrade-ready serial is recorded once, so the menu is restored only on the
			// first tap for that device.
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn))
			{
				DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
				restoreMoreMenu();
			}
		}
	}

	private void initMoreMenu() 
	{
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		// Icon for the device-info entry. devType 2 replaces it with the gate-lock image.
		int drawableIc = R.drawable.img_rf_door_magnet;
		// dev_type 2: gate lock
		if(devType == 2)
		{
			drawableIc = R.drawable.img_gate_lock;
		}
		MoreMenuData MenuData = new MoreMenuData(drawableIc, getString(R.string.dev_info_title));
		data.add(MenuData);
		
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
			{
				// Actions are chosen by comparing the tapped label with localized strings, so any
				// menu label must match these exactly.
				if(item.equals(getString(R.string.sys_settings_about)))
				{
					Intent it=new Intent();
					it.putExtra("handle", handle);
					it.putExtra("is_v3_list", true);
					it.setClass(InductionTabActivity.this, AppAboutActivity.class);
					InductionTabActivity.this.startActivity(it);
				}
				else if(item.equals(getString(R.string.dev_info_title)))
				{
					if(obj!=null)
					{
						UIHelper.showSlaveInfoPage(InductionTabActivity.this, obj);
					}
				}
				else if(item.equals(getString(R.string.sys_dev_reroot)))
				{
					
					devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
					// The reboot dialog opens only for an online device. Otherwise an offline
					// toast is shown.
					if(devInfo!=null && devInfo.is_online)
					{
						showRebootDialog(devInfo);
					}
					else
					{
						AlertToast.showAlert(InductionTabActivity.this, getString(R.string.sys_dev_offline));
					}
					
				}
				else if(item.equals(getString(R.string.more_menu_upgrade)))
				{
					if(devInfo!=null && devInfo.isUpgradeRead())
					{
						// The download callback handler is picked in order: group support first,
						// then phone user, then the plug-list handler. The activity finishes once
						// the download starts.
						if(ConfigUtils.is_support_group){
		  	    			devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
		  	    		}else if(isPhoneUser){
		  	    			devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
		  	    		}else{
		  	    			devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
		  	    		}
						devInfo.upInfo.download();
						InductionTabActivity.this.finish();
					}
				}
			}
		});
	}
	
	private void showRebootDialog(final DevInfo dev) {
		CustomSlidDialog cdig = CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn));
		cdig.show();
    }

	private void initPage() 
	{
		currentPage = getString(R.string.gatelock_control);

		Intent i1 = new Intent(this, InductionControlActivity.class);
		i1.putExtras(Extras);
		
		Intent i3 = new Intent(this, CommSmartSettingActivity.class);
		i3.putExtras(Extras);
		

		// setup is called before any tab is added, as TabHost requires.
		tabHost.setup();

		View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabIndicator1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

		View tabIndicator3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabIndicator3);
		tvTab3.tabwidget_title.setText(getString(R.string.magnet_set));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);


		// Both tabs are reset to the unfocused look, and then tab 1 gets the focused look because
		// it is opened first.
		clearTabImgFilter();

		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		// Tab ids are the localized titles, and onTabChanged compares against them to tell which
		// tab is active.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(tabIndicator1).setContent(i1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.magnet_set)).setIndicator(tabIndicator3).setContent(i3));

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(panelTabBgColor);
	}

	private TabwidgetHolder tvTab1, tvTab3;

	public class TabwidgetHolder 
	{
		View content;
		TextView tabwidget_title;
		ImageView img_line;
		public void initHolderView(View v) 
		{
			content = v;
			tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
			// The line under each tab uses the focus colour.
			v.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}

	private void clearTabImgFilter() 
	{
		tvTab1.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();

		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}
	
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() 
	{

		@Override
		public void onTabChanged(String tabId) 
		{
			currentPage = tabId;
			// initData runs again on each switch, so the title shows the current group or device
			// name.
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			boolean backBtnVisible=false;
			if (getString(R.string.gatelock_control).equals(tabId)) 
			{
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
				backBtnVisible = true;
			} 
			else if (getString(R.string.magnet_set).equals(tabId)) 
			{
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);
				
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
				setTabItemBackgroudColor(Color.WHITE);
			}
			// The back button is visible only while the control tab is selected.
			setBackButtonVisibility(backBtnVisible);
		}
		
	};
	
	private void setTabItemBackgroudColor(int color) {
		tvTab1.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
	}
}

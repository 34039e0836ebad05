/*
 * Runs a three-tab screen for one lock device (user management, history and settings), where each
 * tab hosts its own activity. onCreate reads the launch extras, resolves the device object and
 * title, and adds the handle, device type and serial number to the shared Extras bundle. Only then
 * are the tabs built, because each tab intent copies Extras when initPage creates it. A tab change
 * listener re-resolves the title and restyles the indicators so that only the selected tab shows
 * its pressed icon and focus colour. The back button is shown only on the user-management tab.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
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
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class HutlonTabActivity extends BaseTabActivity{
	
	private Bundle 		Extras;
	private int			handle;
	private Obj			obj;
	private boolean		isShowHistory;
	
	private int 		fontFocusColor;//选中标签title字体颜色
	private int 		fontColor;//标签title字体颜色
	private int			imgPadding = 2;	//标签图片和边线的空隙
	private int			panelTabBgColor; 
	
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	
	private DevInfo 	devInfo = null;
	private int 		devType;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		
		fontFocusColor = Color.WHITE;
		fontColor      = this.getResources().getColor(R.color.tab_text);
		// Colours and padding are set before any tab is built because
		// TabwidgetHolder.initHolderView reads these fields while initPage creates the indicators.
		imgPadding     = ScreenUtil.dp2px(this, 2.0f);
		panelTabBgColor = this.getResources().getColor(R.color.transparent);
		
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.slave_hutlon_lock));
		
		initData();
		
		// The handle is written back so that every tab receives it, even when the activity started
		// without extras (the handle is then 0); device type and serial are added only for a Slave
		// that has rfdev data.
		Extras.putInt("handle", handle);
		if (obj instanceof Slave && ((Slave) obj).rfdev != null) {
			devType = ((Slave) obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		initPage();
		initMoreMenu();
		
		// initPage leaves tab 0 selected, so this switches to index 1, the history tab.
		if(isShowHistory){
			tabHost.setCurrentTab(1);
		}
	}
	
	/**
	 * Without launch extras, Extras becomes an empty bundle, so later get and put calls need no
	 * null checks; the handle stays 0 and isShowHistory stays false.
	 */
	private void getExtraData() {
		Extras = this.getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history",false);
		}else{
			Extras = new Bundle();
		}
	}
	
	/**
	 * The title is chosen in order: the default lock string, then the group name for group control
	 * (only if the group is found and named), otherwise the Slave device name, and finally the
	 * object's own name if the result is empty. If obj is null, the default string is kept.
	 */
	private void initData(){
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String title = getString(R.string.slave_hutlon_lock);
		if(obj != null )
		{
			if(Extras.getBoolean("is_group_ctrl", false)){
				RFDevGroupInfo group;
				byte groupId = Extras.getByte("group_id", (byte)0);
				group = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, groupId);
				if (group != null && !TextUtils.isEmpty(group.name)) {
					title = group.name;
				}
			}else if(obj instanceof Slave){
				title = WuDev.getWuDevName((Slave)obj);
			}
			if(TextUtils.isEmpty(title)){title = obj.getObjName();}
		}
		setTitle(title);
	}
	
	@Override
	public void onClickImageMore()
	{//点击更多按键时消除“新固件可升级”的图标
		//保存当前被查看的固件版本
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// The serial is recorded as checked only once, and only when an upgrade is flagged as
		// read, so the menu is redrawn at most once per device.
		if(devInfo != null && devInfo.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			restoreMoreMenu();
		}
	}

	/**
	 * Only the device-info entry is added. Clicks are matched by comparing the item text with
	 * string resources, so the about and reboot branches run only when an item carries exactly
	 * that text.
	 */
	private void initMoreMenu()
	{
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		MoreMenuData MenuData;
	
		MenuData = new MoreMenuData(R.drawable.hutlon_dev_icon, getString(R.string.dev_info_title));


		data.add(MenuData);

		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
			{
				if(item.equals(getString(R.string.sys_settings_about)))
				{
					Intent it = new Intent();
					it.putExtra("handle", handle);
					it.putExtra("is_v3_list", true);
					it.setClass(HutlonTabActivity.this, AppAboutActivity.class);
					startActivity(it);
				}else if(item.equals(getString(R.string.dev_info_title))){
					// The slave is fetched again by handle and replaces the field. The nickname
					// falls back to the serial when the name is empty; for example, an unnamed
					// device with sn 1234 shows "1234".
					obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);

					if (obj != null)
					{
						DevInfo dev = new DevInfo();
						dev.is_slave = true;
						dev.sn = obj.sn;
						dev.handle = obj.handle;
						dev.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) : obj.name;
						dev.sub_type = obj.dev_info.sub_type;
						UIHelper.showEPlugDevInfoPage(HutlonTabActivity.this, dev);
					}
				}else if(item.equals(getString(R.string.sys_dev_reroot))){
					// Rebooting goes ahead only for a known device that is online; otherwise a
					// toast reports it as offline.
					if(devInfo == null ||!devInfo.is_online)
					{
						AlertToast.showAlert(HutlonTabActivity.this,getString(R.string.sys_dev_offline));
					}
					else
					{
						showRebootDialog(devInfo);
					}
				}
			}
		});
	}

	private void showRebootDialog(final DevInfo dev)
	{
		CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
	}

	
	@SuppressLint("InflateParams")
	private void initPage(){

		// Each intent copies Extras as it stands now, so later changes to Extras do not reach
		// these tabs.
		Intent intentUserManage = new Intent(this, HutlonUserManageActivity.class);
		intentUserManage.putExtras(this.Extras);
		
		Intent intentHistory = new Intent(this, HutlonHistoryActivity.class);
		intentHistory.putExtras(this.Extras);
		
		Intent intentSetting = new Intent(this, HutlonSettingActivity.class);
		intentSetting.putExtras(this.Extras);

		tabHost.setup();

		View tabIndicator1 = LayoutInflater.from(this)
				.inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabIndicator1);
		tvTab1.tabwidget_title.setText(getString(R.string.hutlon_usermanage));
		tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage);

		View tabIndicator2 = LayoutInflater.from(this)
				.inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabIndicator2);
		tvTab2.tabwidget_title.setText(getString(R.string.hutlon_history));
		tvTab2.img_line.setImageResource(R.drawable.hutlon_history);
		

		View tabIndicator3 = LayoutInflater.from(this)
				.inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabIndicator3);
		tvTab3.tabwidget_title.setText(getString(R.string.hutlon_setting));
		tvTab3.img_line.setImageResource(R.drawable.hutlon_setting);
		

		// All three indicators are reset to their normal state, then tab 1 is highlighted by hand.
		// It is already current when the listener is attached, so the listener does not run for
		// it.
		clearTabImgFilter();

		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage_p);

		// Tab tags are the localized title strings, and onTabChanged identifies tabs by these same
		// strings, so a tag changed here must also be changed there.
		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.hutlon_usermanage))
				.setIndicator(tabIndicator1).setContent(intentUserManage));
		
		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.hutlon_history))
				.setIndicator(tabIndicator2).setContent(intentHistory));
		
		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.hutlon_setting))
				.setIndicator(tabIndicator3).setContent(intentSetting));

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		tabHost.setBackgroundResource(R.drawable.hutlon_tab_bg);
	}
	
	/**
	 * A tabId matching none of the three titles leaves every indicator unhighlighted and the back
	 * button hidden.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			boolean backBtnVisible = false;
			
			if (getString(R.string.hutlon_usermanage).equals(tabId)) {
				tvTab1.img_line
						.setImageResource(R.drawable.hutlon_user_manage_p);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				backBtnVisible = true;
			} else if (getString(R.string.hutlon_history).equals(tabId)) {
				tvTab2.img_line.setImageResource(R.drawable.hutlon_history_p);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
			} else if (getString(R.string.hutlon_setting).equals(tabId)) {
				tvTab3.img_line.setImageResource(R.drawable.hutlon_setting_p);
				tvTab3.tabwidget_title.setTextColor(fontFocusColor);
			}
			setBackButtonVisibility(backBtnVisible);
		}
	};


	/**
	 * This needs all three holders, which exist only after initPage has run.
	 */
	private void clearTabImgFilter() {
		tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage);
		tvTab2.img_line.setImageResource(R.drawable.hutlon_history);
		tvTab3.img_line.setImageResource(R.drawable.hutlon_setting);
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}

	/**
	 * As an inner class it reads the activity's colour and padding fields, so it works only after
	 * onCreate has set them; the tab's line view is painted with the focus colour.
	 */
	public class TabwidgetHolder{
		View content;
		TextView tabwidget_title;
		ImageView img_line;
		
		public void initHolderView(View parent){
			content = parent;
			tabwidget_title = (TextView)parent.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)parent.findViewById(R.id.ImageView_tabwidget_line);
			
			parent.setBackgroundColor(panelTabBgColor);
			
			View view_line = parent.findViewById(R.id.View_tab_line);
			view_line.setBackgroundColor(fontFocusColor);
			
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
}

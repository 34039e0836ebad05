/*
 * Shows one door-magnet device as three tabs for control, history and settings, each a child
 * activity started from an intent that carries a copy of this activity's extras. The device object
 * is looked up by the handle from the launching intent, and it is looked up again whenever the
 * title is rebuilt or history support is checked. When the device reports new-style history
 * support, old records are migrated on create, and a shared static history query helper is built
 * on each start, saved on pause and dropped on stop. A more-menu sends each pick to an action by
 * matching its label text.
 */
package com.galmevo.rf.magnetic;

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
import com.ixnezo.clib.RFDoorMagnetInfo;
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
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;

import java.util.ArrayList;
import java.util.List;

public class MagneticTabActivity extends BaseTabActivity 
{
    /**
     * Device handle from the launching intent; every device lookup and every tab intent uses it.
     */
    private int handle;
    /**
     * Device type from the device's RF data; 2 switches the menu icon to the gate lock image.
     */
    private int devType;
    /**
     * Id of the selected tab, which is the tab's localized title string.
     */
    private String currentPage;
    private boolean isShowHistory;
    
    /**
     * Public and static, so it outlives this instance; onStart sets it, onPause saves through it
     * and onStop clears it.
     */
    public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;  // 历史数据查询帮助类
    
    private Bundle Extras;
    private TabwidgetHolder tvTab1;
    private TabwidgetHolder tvTab2;
    private TabwidgetHolder tvTab3;
    
    private int fontFocusColor;
    private int fontColor;
    private int panelTabBgColor;
    /**
     * Padding in pixels for tab icons; onCreate replaces the default 2 with 2dp converted for the
     * screen.
     */
    private int imgPadding = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Colors and padding are set before initPage because TabwidgetHolder.initHolderView and
        // clearTabImgFilter read them.
        fontFocusColor = Color.WHITE;
        fontColor = getResources().getColor(R.color.trans_font_light);
        imgPadding = ScreenUtil.dp2px(this, 2.0f);
        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        setTitle(getString(R.string.slave_magnet));
        initData();
        // Extras are filled before initPage, since each tab intent copies the bundle when initPage
        // builds it and later puts would not reach the tabs.
        Extras.putInt("handle", handle);
        // Device type and serial are added only when the object carries RF device data; otherwise
        // devType stays 0 and the default icon is used.
        if (null != obj && null != ((Slave) obj).rfdev)
        {
            devType = ((Slave) obj).rfdev.dev_type;
            Extras.putInt("devType", devType);
            Extras.putLong("sn", obj.sn);
        }
        initPage();
        initMoreMenu();
        //门磁开始获取历史，做新老历史转移
        
        if (isSupportNewHistory()) {
        	HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);
		}
        // initPage leaves tab 0 current; index 1 is the history tab in the order the tabs were
        // added.
        if (isShowHistory) {
            tabHost.setCurrentTab(1);
        }
    }

    private DevInfo devInfo = null;
    /**
     * Looks the device up again by handle, stores its dev_info in devInfo and returns the door
     * magnet's is_support_new_history flag. It returns false when the object, its dev_info, the
     * Slave type, the RF data, the private data or its stat is missing. devInfo, which the reboot
     * and upgrade menu actions read, is set only here and keeps its last value when the lookup
     * fails.
     */
    private boolean isSupportNewHistory() {
    	obj = UserManager.getObjByHandle(handle, isPhoneUser);
    	if (obj != null && obj.dev_info != null) {
    		devInfo = obj.dev_info;
    	} else {
    		return false;
    	}
    	
    	if (obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (slave != null && slave.rfdev != null) {
            	if (slave.rfdev.dev_priv_data != null) {
            		RFDoorMagnetInfo doorMagnetInfo = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
            		if (doorMagnetInfo != null && doorMagnetInfo.stat != null) {
            			return doorMagnetInfo.stat.is_support_new_history;
					}
            	}
            }
    	}
    	
    	return false;
    }
    
    private void getExtraData()
    {
        // If the intent has no extras, handle stays 0 and isShowHistory stays false.
        Extras = this.getIntent().getExtras();
        if (null != Extras)
        {
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (null != currentPage)
        {
            if (getString(R.string.gatelock_control).equals(currentPage))
            {
            }
        }
        
        // The helper is rebuilt on every start. onPause saves what it has queried and onStop drops
        // it. If the constructor throws, the field stays null and no query starts.
        if (isSupportNewHistory()) {
        	try {
        		// 创建历史数据查询帮助类
        		sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
        	}catch (Exception e) {
        		e.printStackTrace();
				sharedHistoryQueryHelper = null;
			}
        	if (sharedHistoryQueryHelper != null) {
				// 启动历史数据数据查询
        		sharedHistoryQueryHelper.startQueryHistory();
			}
		}
    }
    
	@Override
	protected void onPause() {
		// Saving here keeps the histories queried so far even when onStop clears the helper before
		// the next start.
		super.onPause();
		//保存已查询到的历史
		if (sharedHistoryQueryHelper != null) {
			sharedHistoryQueryHelper.saveAllHistories();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dropping the static reference lets onStart build a fresh helper; any later pause skips
		// saving until then.
		sharedHistoryQueryHelper = null;
	}
	
    /**
     * Builds the title in order: the default lock string, then the group name in group-control
     * mode or the device name for a Slave, then obj.getObjName() if the result is empty. For
     * example, a group whose name is empty falls back to the object's own name. If no object is
     * found, the default string stays.
     */
    private void initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String title = getString(R.string.slave_hutlon_lock);
		if (null != obj) 
		{
		    boolean isGroupCtrl = Extras.getBoolean("is_group_ctrl", false);
	        if (isGroupCtrl) {
	            // Group id 0 is used when the intent gives none.
	            byte groupId = Extras.getByte("group_id", (byte) 0); 
	            RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, groupId);
	            if (null != groupInfo && !TextUtils.isEmpty(groupInfo.name)) {
                    title = groupInfo.name;
                }
	        } else {
                if (obj instanceof Slave) {
                    title = WuDev.getWuDevName((Slave) obj);
                }
	        }
	        
	        if (TextUtils.isEmpty(title)) {
                title = obj.getObjName();
            }
		}
		setTitle(title);
	}

	@Override
    public void onClickImageMore()
    {
		// Only the first tap for an upgrade-ready device rebuilds the menu; its serial is recorded
		// in DevUpgradeRunCheck, so later taps for the same serial do nothing.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != dev && dev.isUpgradeRead())
		{
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn))
			{
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				restoreMoreMenu();
			}
		}
    }
    
    private void initMoreMenu()
    {
        List<MoreMenuData> data = new ArrayList<MoreMenuData>();
        
        // The dev-info entry is the only item added here; the listener below matches each picked
        // label against several localized strings.
        int drawableIc = R.drawable.img_rf_door_magnet;
        if(devType == 2)
        	drawableIc = R.drawable.img_gate_lock;
        MoreMenuData MenuData = new MoreMenuData(drawableIc, getString(R.string.dev_info_title));
        data.add(MenuData);
        
        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener()
        {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence item) 
            {
                // Items are matched by label text, so a label string changed in resources must
                // still match one of these comparisons.
                if (item.equals(getString(R.string.sys_settings_about)))
                {
                    Intent it = new Intent();
                    it.putExtra("handle", handle);
                    it.putExtra("is_v3_list", true);
                    it.setClass(MagneticTabActivity.this, AppAboutActivity.class);
                    MagneticTabActivity.this.startActivity(it);
                }else if (item.equals(getString(R.string.dev_info_title))) {
                	if(null != obj)
                		UIHelper.showSlaveInfoPage(MagneticTabActivity.this, obj);
                }else if (item.equals(getString(R.string.sys_dev_reroot))) {
                    if (null != devInfo && devInfo.is_online) 
                    	showRebootDialog(devInfo);
                    else 
                    	AlertToast.showAlert(MagneticTabActivity.this, getString(R.string.sys_dev_offline));
                    
                } else if (item.equals(getString(R.string.more_menu_upgrade))) {
                    // The download callback handler is taken from the group-capable list screen
                    // first, then from the phone-user list, else from the plug list.
                    if (null != devInfo && devInfo.isUpgradeRead()) { // 可以更新
                        if (ConfigUtils.is_support_group) {
                            devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
                        } else if (isPhoneUser) {
                            devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                        } else {
                            devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                        }
                        devInfo.upInfo.download();
                        // The activity closes once the download starts, so progress is reported
                        // through the handler picked above.
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Opens the reboot confirmation dialog for the device handle, labelled with the formatted
     * serial.
     */
    private void showRebootDialog(DevInfo dev) {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this,
                dev.handle, MyUtils.formatSnShow(dev.sn));
        dialog.show();
    }

    /**
     * Builds the three tabs with the same tab layout, giving each an intent for its own activity
     * with a copy of Extras. Each tab's id is its localized title, which onTabChanged compares
     * against.
     */
    private void initPage() {
        currentPage = getString(R.string.gatelock_control);
        Intent intentCtrl = new Intent(this, DoorsensorActivity.class);
        intentCtrl.putExtras(Extras);
        
        Intent intentHis = new Intent(this, MagneticHistoryActivity.class);
        intentHis.putExtras(Extras);
        
        Intent intentSet = new Intent(this, MagneticSettingActivity.class);
        intentSet.putExtras(Extras);
        
        tabHost.setup();
        
        // Tab1
        View tab1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tab1);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        
        // Tab2
        View tab2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tab2);
        tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

        // Tab3
        View tab3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tab3);
        tvTab3.tabwidget_title.setText(getString(R.string.magnet_set));
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
        
        // Initial Focus Tab
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
        
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(tab1).setContent(intentCtrl));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tab2).setContent(intentHis));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.magnet_set)).setIndicator(tab3).setContent(intentSet));
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        
        // Set Default Tab
        tabHost.setCurrentTab(0);
        // The control and history tabs use the panel background; onTabChanged switches all tabs to
        // white on the settings tab.
        setTabItemBackgroudColor(panelTabBgColor);
    }   
    
    /**
     * Resets all three tabs to the plain icon with no color filter and the light font color, ready
     * for the listener to mark one tab.
     */
    private void clearTabImgFilter() {
        tvTab1.img_line.clearColorFilter();
        tvTab2.img_line.clearColorFilter();
        tvTab3.img_line.clearColorFilter();

        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
        
        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);
    }
    
    /**
     * Each change refreshes the title, resets every tab and clears the title buttons before
     * styling the chosen tab. Only the control tab shows the back button and the more-menu; on the
     * history or settings tab, or an id that matches none of them, both stay hidden.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() 
    {
        @Override
        public void onTabChanged(String tabId) 
        {
            boolean backBtnVisible = false;
            boolean moreVisible = false;
            currentPage = tabId;
            initData();
            clearTabImgFilter();
            cleranTitleButton();
            if (getString(R.string.gatelock_control).equals(tabId)) 
            {
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab1.img_line.setColorFilter(Color.WHITE);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                backBtnVisible = true;
                moreVisible = true;
                setTabItemBackgroudColor(panelTabBgColor);
            } 
            else if (getString(R.string.gatelock_record).equals(tabId)) 
            {
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab2.img_line.setColorFilter(Color.WHITE);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            } 
            else if (getString(R.string.magnet_set).equals(tabId)) 
            {
                // The settings tab uses a white strip with the main color for itself, and the
                // focused icons of the other two tabs tinted gray.
                tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
                tvTab3.tabwidget_title.setTextColor(main_color);
                tvTab3.img_line.setColorFilter(main_color);
                setTabItemBackgroudColor(Color.WHITE);

                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab1.img_line.setColorFilter(main_gray_color);
                tvTab1.tabwidget_title.setTextColor(main_gray_color);
                tvTab2.img_line.setColorFilter(main_gray_color);
                tvTab2.tabwidget_title.setTextColor(main_gray_color);
            }
            
            setMoreMenuGone(!moreVisible);
            setBackButtonVisibility(backBtnVisible);
        }
    };
    
    /**
     * Inner class, so it reads fontFocusColor and imgPadding from the activity; those must be set
     * before initHolderView runs.
     */
    public class TabwidgetHolder 
    {
        View content;
        ImageView img_line;
        TextView tabwidget_title;
        
        public void initHolderView(View view) {
            content = view;
            tabwidget_title = (TextView)view.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView)view.findViewById(R.id.ImageView_tabwidget_line);
            // 线
            view.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
            
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    }
    
    /**
     * Current device object, looked up again by handle in initData and isSupportNewHistory, and
     * read by the menu listener and onCreate.
     */
    private Obj obj;

    /**
     * Needs initPage to have built all three holders; it paints each tab's whole indicator view.
     */
    private void setTabItemBackgroudColor(int color) 
    {
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
        tvTab3.content.setBackgroundColor(color);
    }
}

/*
 * Shows a three-tab screen (control, records, settings) for one device, found by the handle passed
 * in the launching intent's extras. onCreate reads the extras, resolves the device object, adds
 * handle, type and serial to the same extras bundle, and gives a copy of that bundle to each tab's
 * intent. It then builds the tabs and the more-menu. While the activity is started, a history
 * query helper is kept in a public static field. Changing tabs restyles every indicator, refreshes
 * the title and shows or hides the title-bar buttons.
 */
package com.galmevo.rf.lock;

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

import java.util.ArrayList;
import java.util.List;

public class DoorLockTabActivity extends BaseTabActivity{
	/**
	 * Set in onStart and cleared in onStop; code that reads it from elsewhere must handle null.
	 */
	public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;

    private int devType ;
    private Bundle Extras;
    private String currentPage ;
    private TabwidgetHolder tvTab1, tvTab2, tvTab3;
    private int handle;
    private Obj obj;
    private boolean isShowHistory;
    private int fontColor, fontFocusColor;
    /**
     * Starts at 2 and is replaced in onCreate by 2dp converted to pixels.
     */
    private int imgPadding = 2;
    private int panelTabBgColor;
    private DevInfo devInfo = null;
    /**
     * Holds the views of one tab indicator; initHolderView reads fontFocusColor and imgPadding, so
     * it must run only after onCreate has set them.
     */
    public class TabwidgetHolder {
        View content;
        TextView tabwidget_title;
        ImageView img_line;
        public void initHolderView(View view) {
            content = view;
            tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
            view.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Colours and padding are set first because the tab holders built later in initPage read
        // them.
        fontColor = this.getResources().getColor(R.color.trans_font_light);
        fontFocusColor = 0xffffffff;
        imgPadding = ScreenUtil.dp2px(this, 2);
        panelTabBgColor = this.getResources().getColor(R.color.rf_tab_bg);

        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        setTitle(getString(R.string.slave_magnet));
        initData();
        // The handle goes back into Extras before initPage, because each tab intent gets the
        // bundle's contents at that point; later changes to Extras do not reach the tabs.
        Extras.putInt("handle", handle);
        // devType and sn are added only for a Slave whose rfdev is present; otherwise the tab
        // activities get only the original extras plus handle.
        if(obj instanceof Slave) {
            if (((Slave) obj).rfdev != null) {
                devType = ((Slave) obj).rfdev.dev_type;
                Extras.putInt("devType", devType);
                Extras.putLong("sn", obj.sn);
            }
        }
        initPage();

        initMoreMenu();

        // Index 1 is the records tab, the second one added in initPage.
        if(isShowHistory){
            tabHost.setCurrentTab(1);
        }
    }

    /**
     * If no extras were passed, handle stays 0 and isShowHistory stays false.
     */
    private void getExtraData(){
        Extras = this.getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(currentPage != null){
            if(getString(R.string.gatelock_control).equals(currentPage)){
            }else{
            }
        }
        try {
            // The helper is rebuilt on every start and cleared on stop, so it is non-null only
            // between onStart and onStop. If construction throws, it stays null and no query
            // starts.
            sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
        }catch (Exception e){
            e.printStackTrace();
            sharedHistoryQueryHelper = null;
        }
        
        if(sharedHistoryQueryHelper != null){
            sharedHistoryQueryHelper.startQueryHistory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(sharedHistoryQueryHelper != null){
            // Histories are saved on every pause; the shared reference is dropped in onStop.
            sharedHistoryQueryHelper.saveAllHistories();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        sharedHistoryQueryHelper = null;
    }
    /**
     * Picks the title in stages: the default lock string, then the group name when is_group_ctrl
     * is set, or else the Slave's device name, then the object's own name only if the result is
     * empty. Example: in group mode with an empty group name the default string is kept, so
     * getObjName is not reached. It also runs on every tab change, which looks the object up again
     * by handle.
     */
    private void initData() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        String title = getString(R.string.slave_hutlon_lock);
        if (obj!= null) {
            if (Extras.getBoolean("is_group_ctrl", false)) {
                byte groupId = Extras.getByte("group_id", (byte) 0);
                RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, groupId);
                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.name)) {
                    title = groupInfo.name;
                }
            } else if (obj instanceof Slave) {
                title = WuDev.getWuDevName((Slave) obj);
            }
            if (TextUtils.isEmpty(title)) {
                title = obj.getObjName();
            }
        }
        setTitle(title);
    }

    /**
     * Rebuilds the more-menu only on the first tap for a device serial that has an upgrade ready;
     * recording the serial in DevUpgradeRunCheck stops later taps from rebuilding it again.
     */
    @Override
    public void onClickImageMore(){
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if(devInfo != null && devInfo.isUpgradeRead()) {
            if(!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn) ) {
                DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
                restoreMoreMenu();
            }
        }
    }

    /**
     * Only the device-info entry is added here, but the listener also handles about, reboot and
     * upgrade. Items are matched by their displayed text against string resources, so the labels
     * and the comparisons must stay the same.
     */
    private void initMoreMenu() {
        List<MoreMenuData> data = new ArrayList<MoreMenuData>();
        int drawableIc = R.drawable.img_gate_lock;
        MoreMenuData MenuData = new MoreMenuData(drawableIc, getString(R.string.dev_info_title));
        data.add(MenuData);
        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                if (item.equals(getString(R.string.sys_settings_about))) {
                    Intent it = new Intent();
                    it.putExtra("handle", handle);
                    it.putExtra("is_v3_list", true);
                    it.setClass(DoorLockTabActivity.this, AppAboutActivity.class);
                    startActivity(it);
                }else if(item.equals(getString(R.string.dev_info_title))) {
                    if (obj != null) {
                        UIHelper.showSlaveInfoPage(DoorLockTabActivity.this, obj);
                    }
                }else if (item.equals(getString(R.string.sys_dev_reroot))) {
                    // Stores the device in the field devInfo, which the upgrade branch below also
                    // reads. The local devInfo in onClickImageMore does not set this field.
                    devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
                    if (devInfo != null && devInfo.is_online) {
                        showRebootDialog(devInfo);
                    }else {
                        AlertToast.showAlert(DoorLockTabActivity.this, getString(R.string.sys_dev_offline));
                    }
                }else if (item.equals(getString(R.string.more_menu_upgrade))){
                    if (devInfo != null && devInfo.isUpgradeRead()) {
                        // The download callback handler depends on the mode: group support uses
                        // the Wujia list handler, then phone users use the phone slave list
                        // handler, and all other cases use the plug list handler. The activity
                        // finishes right after the download starts.
                        if(ConfigUtils.is_support_group) {
                            devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
                        } else if (isPhoneUser){
                               devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                           }else {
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

        // The dialog gets the device handle and the serial formatted for display.
        CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle, MyUtils.formatSnShow(devInfo.sn)).show();
    }


    /**
     * The tab ids are the localized title strings, and onTabChanged compares against these same
     * strings, so a tab's id and its branch there must use the same resource.
     */
    private void initPage() {
        currentPage = getString(R.string.gatelock_control);
        Intent contralIntent = new Intent(this, DoorLockControlActivity.class);
        contralIntent.putExtras(Extras);
        Intent recordIntent = new Intent(this, DoorLockRecordActivity.class);
        recordIntent.putExtras(Extras);
        Intent settingIntent = new Intent(this, DoorLockSettingActivity.class);
        settingIntent.putExtras(Extras);

        // setup must run before any addTab call on this TabHost.
        tabHost.setup();

        View view1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(view1);
        tvTab1.tabwidget_title.setText( getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

        View view2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(view2);
        tvTab2.tabwidget_title.setText( getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

        View view3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(view3);
        tvTab3.tabwidget_title.setText( getString(R.string.magnet_set));
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

        // The first tab is styled as focused by hand. The listener is attached only after the tabs
        // are added, and setCurrentTab(0) on the tab that is already current does not call it.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(view1).setContent(contralIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(view2).setContent(recordIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.magnet_set)).setIndicator(view3).setContent(settingIntent));
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setTabItemBackgroudColor(panelTabBgColor);
    }

    /**
     * First resets every indicator to its unfocused state, then highlights the selected tab. The
     * back button and more-menu are shown only on the control tab. The settings tab gets a white
     * background, and the other two show their focus icons tinted gray.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            boolean isShowMoreMenu = false;
            boolean isShowBackButton = false;
            currentPage = tabId;
            initData();
            clearTabImgFilter();
            cleranTitleButton();
            if (getString(R.string.gatelock_control).equals(tabId)) {
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                isShowBackButton = true;
                isShowMoreMenu = true;
                setTabItemBackgroudColor(panelTabBgColor);
            } else if (getString(R.string.gatelock_record).equals(tabId)) {
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            } else if (getString(R.string.magnet_set).equals(tabId)) {
                tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
                tvTab3.tabwidget_title.setTextColor(main_color);
                // On the settings tab, tabs 1 and 2 also show their focus icons, but they are
                // tinted with main_gray_color just below.
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);

                tvTab1.img_line.setColorFilter(main_gray_color);
                tvTab1.tabwidget_title.setTextColor(main_gray_color);
                tvTab2.img_line.setColorFilter(main_gray_color);
                tvTab2.tabwidget_title.setTextColor(main_gray_color);
                setTabItemBackgroudColor(0xffffffff);
            }
            setMoreMenuGone(!isShowMoreMenu);
            setBackButtonVisibility(isShowBackButton);
        }
    };

    /**
     * Clears tints, puts back the unfocused icons and the light font on all three tabs;
     * onTabChanged relies on this before it applies the new selection.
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
     * Applies one colour to all three indicator roots: the panel colour on the control and records
     * tabs, white on the settings tab.
     */
    private void setTabItemBackgroudColor(int color){
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
        tvTab3.content.setBackgroundColor(color);
    }
}

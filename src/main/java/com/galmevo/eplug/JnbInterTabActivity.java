/*
 * Shows a tabbed screen for one plug device or RF slave, chosen by an integer handle in the
 * launching intent. It builds a control tab, an electricity tab only when the device reports
 * electricity info support, and a timer tab. Each tab is an embedded activity started from an
 * intent carrying the same shared extras. On each tab change it re-reads the device by handle to
 * refresh the title, rebuilds the back button, title button and more-menu for that tab, and
 * recolors every tab indicator. The timer tab is always added last, and only it gets an add button
 * that enforces a timer count limit before opening the timer editor.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;

import java.util.ArrayList;
import java.util.List;

public class JnbInterTabActivity extends BaseTabActivity {
    /**
     * Device or slave handle read from the intent extras (0 when absent); every lookup in this
     * class goes through it together with isPhoneUser.
     */
    private int handle;
    /**
     * When true, lookups use the slave lookup, the electricity tab is never offered and the
     * slimmer RF more-menu is used.
     */
    private boolean rfSlave;
    private Slave slave;
    private Obj obj;
    private DevInfo devInfo = null;
    /**
     * These four lists are parallel and indexed by tab position; the title strings also serve as
     * TabHost tab tags, so onTabChanged maps a tag back to its index by matching titles.
     */
    private ArrayList<TabwidgetHolder> tabHolders = new ArrayList<TabwidgetHolder>();
    private ArrayList<Intent> tabIntents = new ArrayList<Intent>();
    private ArrayList<View> tabIndicators = new ArrayList<View>();
    private ArrayList<String> tabTitles = new ArrayList<String>();
    /**
     * Bundle copied into every tab intent, carrying handle, rfSlave and ShowTitle=false so each
     * tab activity receives the same device identity.
     */
    private Bundle Extras;
    /**
     * Index of the selected tab; it drives indicator coloring, back-button visibility, the add
     * button and whether the more-menu is built in front mode.
     */
    private int pageIndex = 0;
    /**
     * Icon arrays must hold exactly one entry per tab, because initPages and onTabChanged index
     * them with the tab position.
     */
    private int[] tabIcons;
    private int[] tabIconsFocused;
    private boolean isPhoneUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);
        Bundle bundle = getIntent().getExtras();
        // Without extras an empty bundle is used, so handle falls back to 0 and rfSlave to false.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (Extras == null) {
            Extras = new Bundle();
        }
        handle = bundle.getInt("handle", 0);
        rfSlave = bundle.getBoolean("rfSlave", false);
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        Extras.putBoolean("ShowTitle", false);
        Extras.putBoolean("rfSlave", rfSlave);
        Extras.putInt("handle", handle);
        // initPages must run after handle, rfSlave and isPhoneUser are set, because isSupportElec
        // reads all three.
        initPages();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen so the title shows the current device name; only the
        // first tab gets the more-menu in front mode.
        initData();
        initTitle(pageIndex == 0);

    }

    /**
     * Returns true only for a non-slave device whose eplug.elec_info flags support; a missing
     * device or any null link in that chain yields false.
     */
    private boolean isSupportElec() {
        boolean is_support_elec = false;
        if (!rfSlave) {
            DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (dev != null) {
                if (dev.eplug != null && dev.eplug.elec_info != null && dev.eplug.elec_info.is_support_elec_info) {
                    is_support_elec = true;
                }
            }
        }
        return is_support_elec;
    }

    private void initPages() {
        // With electricity support there are 3 icons (panel, electricity, timer); otherwise the
        // middle entry is dropped, leaving 2 to match the 2 tabs.
        tabIcons = new int[]{R.drawable.img_tab_ap_panel, R.drawable.img_tab_ap_elec, R.drawable.img_lede_tab_timer};
        tabIconsFocused = new int[]{R.drawable.img_tab_ap_panel, R.drawable.img_tab_ap_elec_focused, R.drawable.img_lede_tab_timer_focus};
        if (!isSupportElec()) {
            tabIcons = new int[]{R.drawable.img_tab_ap_panel, R.drawable.img_lede_tab_timer};
            tabIconsFocused = new int[]{R.drawable.img_tab_ap_panel, R.drawable.img_lede_tab_timer_focus};
        }

        // Titles and intents are appended in the same order (control, optional electricity,
        // timer), keeping them aligned by index.
        tabTitles.add(getString(R.string.jnb_inter_tab_ctrl));
        if (isSupportElec()) {
            tabTitles.add(getString(R.string.jnb_inter_tab_electric));
        }
        tabTitles.add(getString(R.string.jnb_inter_tab_timer));
        Intent it = new Intent(this, EPlugContralActivity.class);
        it.putExtras(Extras);
        tabIntents.add(it);

        if (isSupportElec()) {
            Intent it1 = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
            it1.putExtras(Extras);
            tabIntents.add(it1);
        }
        Intent it1 = new Intent(this, SmartSocketTimerListActivity.class);
        it1.putExtras(Extras);
        tabIntents.add(it1);

        // setup has to run before any addTab call on the TabHost.
        tabHost.setup();
        // One indicator view is inflated per title; the tab at pageIndex (0 on creation) starts
        // highlighted and the rest start with gray text.
        for (int i = 0; i < tabTitles.size(); i++) {
            View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);

            tabIndicators.add(tabIndicator);  //保存所有TabWidget的实例
            TabwidgetHolder holder = new TabwidgetHolder();
            holder.initHolderView(tabIndicator);
            holder.tabwidget_title.setText(tabTitles.get(i));
            holder.img_line.setImageResource(tabIcons[i]);
            if (i == pageIndex) {
                AppStyleManager.setTextColorStyle(this, holder.tabwidget_title);
                holder.img_line.setColorFilter(main_color);
            } else {
                holder.tabwidget_title.setTextColor(main_gray_color);
            }
            tabHolders.add(holder);
        }

        for (int i = 0; i < tabHolders.size(); i++) {
            // Each tab's tag is its title string, which is what onTabChanged later receives as
            // tabId.
            tabHost.addTab(tabHost.newTabSpec(tabTitles.get(i)).setIndicator(tabIndicators.get(i)).setContent(tabIntents.get(i)));
        }
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        setTabPage(0);
    }

    /**
     * Switches the visible tab and records its index so later coloring and title logic use it.
     */
    private void setTabPage(int i) {
        tabHost.setCurrentTab(i);
        pageIndex = i;
    }

    /**
     * Removes every indicator tint so the recolor loop in onTabChanged starts from a clean state.
     */
    private void clearIconColor() {
        for (TabwidgetHolder holder : tabHolders) {
            holder.img_line.clearColorFilter();
        }
    }

    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            clearIconColor();
            int i;
            // Linear search from tag to index; when no title matches, pageIndex keeps its previous
            // value.
            for (i = 0; i < tabTitles.size(); i++) {
                if (tabId.equals(tabTitles.get(i))) {
                    pageIndex = i;
                    break;
                }
            }
            initData();
            // The last tab is the timer list, so it hides the back button and adds a title button
            // for creating a timer.
            if (pageIndex == tabTitles.size() - 1) {
                setBackButtonVisibility(false);
                addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Slaves allow at most 8 timers, counted from comm_timer; with 8 already
                        // present, tapping only shows the limit alert with 8 formatted into it.
                        if (rfSlave) {
                            Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                            if (slave != null) {
                                CommTimerInfo commTimerInfo = slave.comm_timer;
                                ArrayList<CommTimer> timers = commTimerInfo.getTimerList();
                                if (timers != null && timers.size() >= 8) {
                                    AlertToast.showAlert(JnbInterTabActivity.this, String.format(getString(R.string.v3_board_max_timer), 8));
                                } else {
                                    UIHelper.showPeriodTimerEditPage(JnbInterTabActivity.this, handle, 0, rfSlave, false);
                                }
                            }
                        } else {
                            // Re-reads the device at tap time, so the timer count comes from
                            // current state rather than state captured when the button was added.
                            DevInfo devInfo = initData();
                            if (devInfo != null) {
                                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                                if (wuDev != null) {
                                    TimerApi timerObj = wuDev.getTimerApi(devInfo);
                                    if (timerObj != null) {
                                        DevTimer[] timers = timerObj.getTimers();
                                        // Non-slave devices allow at most 20 timers from their
                                        // TimerApi; for example, with 20 timers the alert shows 20
                                        // and the editor does not open.
                                        if (timers != null && timers.length >= 20) {
                                            AlertToast.showAlert(JnbInterTabActivity.this, String.format(getString(R.string.v3_board_max_timer), 20));
                                        } else {
                                            UIHelper.showPeriodTimerEditPage(JnbInterTabActivity.this, timerObj, handle, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                initTitle(false);
            } else {
                // The first tab shows the back button and the front-mode menu; any middle tab
                // hides the back button.
                if (pageIndex == 0) {
                    setBackButtonVisibility(true);
                    initTitle(true);
                } else {
                    setBackButtonVisibility(false);
                    initTitle(false);
                }
                // Removes the add button that the timer tab may have placed.
                cleranTitleButton();
            }

            // The selected tab gets its focused icon, main_color tint and style text color; the
            // others get the plain icon and gray text, and all except the last also get a gray
            // tint, so the timer icon stays untinted after clearIconColor.
            for (i = 0; i < tabHolders.size(); i++) {
                TabwidgetHolder holder = tabHolders.get(i);
                if (i == pageIndex) {
                    holder.img_line.setImageResource(tabIconsFocused[i]);
                    holder.img_line.setColorFilter(main_color);
                    AppStyleManager.setTextColorStyle(JnbInterTabActivity.this, holder.tabwidget_title);
                } else {
                    holder.img_line.setImageResource(tabIcons[i]);
                    if (i != tabTitles.size() - 1) {
                        holder.img_line.setColorFilter(main_gray_color);
                    }
                    holder.tabwidget_title.setTextColor(main_gray_color);
                }
            }
        }
    };

    @Override
    public void onClickImageMore() {
        // On the first menu open for a device with an upgrade ready, its serial is recorded as
        // checked, so initTitle stops setting the upgrade menu drawable afterwards, and
        // restoreMoreMenu is called.
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devInfo != null && devInfo.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
            DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
            restoreMoreMenu();
        }
    }

    /**
     * Only the device-info item is added, and the menu is always built in front mode whatever
     * isFront says; the handler matches the tapped item by its label text.
     */
    private void initRfTitle(boolean isFront){
        List<MoreMenuData> data = new ArrayList<>();
        MoreMenuData MenuData = new MoreMenuData(R.drawable.dev_kate_rf,getString(R.string.dev_info_title));
        data.add(MenuData);
        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                if (item.equals(getString(R.string.dev_info_title))) {
                    Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
                    if (obj != null) {
                        UIHelper.showSlaveInfoPage(JnbInterTabActivity.this, obj);
                    }
                } else if (item.equals(getString(R.string.sys_dev_reroot))) {
                    if (devInfo != null && devInfo.is_online) {
                        showRebootDialog(devInfo);
                    } else {
                        AlertToast.showAlert(JnbInterTabActivity.this, getString(R.string.sys_dev_offline));
                    }
                }
            }
        });
    }
    /**
     * Non-slave menu lists settings, reboot, upgrade (only when an upgrade is ready) and about;
     * the handler identifies each tapped item by comparing its label with string resources.
     */
    private void initTitle(boolean isFront) {
        if(rfSlave){
            initRfTitle(isFront);
        } else {
            List<MoreMenuData> data = new ArrayList<>();
            MoreMenuData MenuData = new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings));
            data.add(MenuData);
            MoreMenuData MenuData1 = new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot));
            data.add(MenuData1);
            DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (devInfo != null && devInfo.isUpgradeRead()) {
                MoreMenuData MenuData2 = new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade));
                data.add(MenuData2);
                if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
                    // The upgrade drawable on the menu button is set only until the device's
                    // serial has been recorded as checked by onClickImageMore.
                    setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);

                }
            }
            MoreMenuData MenuData2 = new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about));
            data.add(MenuData2);
            // The user record is fetched once, when the menu is built, and reused by the logout
            // branch.
            final UserInfo user = CLib.UserLookup(handle);

            setMoreMenu(isFront, data, new CustomDialogInterface.OnClickListener() {

                @Override
                public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                    // Fetches the device on every tap so the reboot branch tests the current
                    // online flag.
                    DevInfo dev = initData();
                    if (item.equals(getString(R.string.system_settings))) {
                        UIHelper.showSystemSettingPage(JnbInterTabActivity.this, handle, 3);
                    } else if (item.equals(getString(R.string.sys_dev_reroot))) {
                        if (dev != null && dev.is_online) {
                            showRebootDialog(dev);
                        } else {
                            AlertToast.showAlert(JnbInterTabActivity.this, getString(R.string.sys_dev_offline));
                        }

                    } else if (item.equals(getString(R.string.sys_settings_about))) {
                        UIHelper.showEPlugDevAboutPage(JnbInterTabActivity.this, handle);
                    } else if (item.equals(getString(R.string.phone_main_title))) {
                        BaseActivity.showBindTip = true;
                        finish();
                    } else if (item.equals(getString(R.string.v3_list_back_title))) {
                        BaseActivity.showBindTip = true;
                        finish();
                    } else if (item.equals(getString(R.string.phone_more_exit))) {
                        // Logs the user out, then removes the user, then closes this screen.
                        CLib.ClUserLogout(user.UserHandle);
                        CLib.removeUserByUserHandle(user.UserHandle);
                        finish();
                    } else if (item.equals(getString(R.string.more_menu_upgrade))) {
                        if (dev != null && dev.isUpgradeRead()) {
                            // Starts the upgrade download and closes the screen only when the
                            // device still reports an upgrade ready.
                            dev.upInfo.download();
                            finish();
                        }
                    }
                }
            });
        }
    }

    private void showRebootDialog(DevInfo dev) {
        // The dialog receives the device handle and the serial formatted for display.
        CustomSlidDialog.msgDevRebootDialog(JnbInterTabActivity.this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
    }

    /**
     * Sets the title from the slave's or device's name and returns the device only in non-slave
     * mode; it returns null for slaves or when the lookup finds nothing.
     */
    private DevInfo initData() {
        DevInfo dev = null;
        if (rfSlave) {
            Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
            if (slave != null) {
                setTitle(WuDev.getWuDevName(slave));
            }
        } else {
            dev = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (dev != null) {
                setTitle(WuDev.getWuDevName(dev));
            }
        }
        return dev;
    }

    /**
     * Holds the title text view and icon view of one inflated tab indicator, so they can be
     * recolored without repeated view lookups.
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

/*
 * Hosts three tabs for an RF water sensor slave: a panel, a history page and a shared
 * smart-setting page, each an activity started with the same extras bundle carrying handle,
 * devType and sn. The tab-change listener records the selected tab by its label, restyles the
 * indicators, and turns on the back button and more menu only for the panel tab. The static
 * sharedHistoryQueryHelper is created and started in onStart when the slave reports support for
 * the new history format, saved in onPause, and saved and cleared in onStop. onCreate also
 * converts older history for such devices.
 */
package com.galmevo.rf.watersensor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommSmartSettingActivity;
import com.galmevo.common.HistoryTransferHelper;

import java.util.ArrayList;
import java.util.List;

public class WaterSensorTab extends BaseTabActivity {
    private int handle;
    /**
     * Set from the "is_show_history" extra; true opens the history tab at start.
     */
    private boolean isShowHistory;
    private Bundle Extras;
    private Obj obj;
    /**
     * Copied from the slave's rfdev and passed to the tab pages as "devType".
     */
    private int devType;
    /**
     * Label of the selected tab, which is also its tab id.
     */
    private String currentPage;
    private TabwidgetHolder tvTab1;

    private TabwidgetHolder tvTab2;
    private TabwidgetHolder tvTab3;
    /**
     * Created in onStart, saved in onPause and cleared in onStop; it stays null when the device lacks the
     * new history format or creation throws.
     */
    public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;

    private int fontColor;
    private int fontFocusColor;
    /**
     * Holds 2 px until onCreate replaces it with 2 dp converted to pixels.
     */
    private int imgPadding = 2;
    private int panelTabBgColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These colours and the padding are set first because TabwidgetHolder reads fontFocusColor
        // and imgPadding when initPage builds the indicators.
        fontFocusColor = Color.WHITE;
        fontColor = getResources().getColor(R.color.trans_font_light);
        imgPadding =  ScreenUtil.dp2px(this, 2.0f);
        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        initData();
        // Extras must be non-null here, so the intent has to carry extras; the handle is written
        // back so every tab receives it.
        Extras.putInt("handle", handle);
        // The cast expects the looked-up object to be a Slave; devType and sn are added only when
        // it has an rfdev.
        if (obj != null && ((Slave) obj).rfdev != null) {
            devType = ((Slave) obj).rfdev.dev_type;
            Extras.putInt("devType", devType);
            Extras.putLong("sn", obj.sn);
        }
        initPage();
        initMoreMenu();
        //判断是否支持新的历史记录，如果是则转换旧的历史记录
        if (isSupportNewHistory()) {
            // Runs on each creation, before the history tab can be shown.
            HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);
        }

        // initPage has already selected tab 0, so this switch goes through the tab-change
        // listener.
        if (isShowHistory) {
            tabHost.setCurrentTab(1);
        }
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (currentPage != null) {
            if (this.getString(R.string.gatelock_control).equals(currentPage)) {
            }
        }
        if (isSupportNewHistory()) {
            try {
                // Uses the application context; a throw leaves the helper null, and history
                // querying is then skipped.
                sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle,
                        isPhoneUser);
            } catch (Exception e) {
                e.printStackTrace();
                sharedHistoryQueryHelper = null;
            }
            if (sharedHistoryQueryHelper != null) {
                sharedHistoryQueryHelper.startQueryHistory();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sharedHistoryQueryHelper != null) {
            // Histories are written out; the helper is kept until onStop.
            sharedHistoryQueryHelper.saveAllHistories();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sharedHistoryQueryHelper != null) {
            // Saves once more, then drops the static reference so the next onStart builds a fresh
            // helper.
            sharedHistoryQueryHelper.saveAllHistories();
            sharedHistoryQueryHelper = null;
        }
    }


    /**
     * Looks up obj by handle and titles the page; the cast expects a Slave.
     */
    public void initData() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        setTitle(WuDev.getWuDevName((Slave) obj));
    }

    @Override
    public void onClickImageMore() {
        // When the device's upgrade info has been read and its serial number is not yet recorded,
        // the number is recorded and the menu restored; later taps for a recorded serial skip
        // this.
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
        MoreMenuData MenuData = new MoreMenuData(R.drawable.img_rf_water_sensor, this.getString(R.string.dev_info_title));
        data.add(MenuData);
        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                // The entry is matched by its label; while obj is null nothing happens.
                if (item.equals(getString(R.string.dev_info_title)) && null != obj) {
                    UIHelper.showSlaveInfoPage(WaterSensorTab.this, obj);
                }
            }
        });
    }

    /* 判断当前设备是否支持新的历史记录*/
    private boolean isSupportNewHistory() {
        // Also refreshes obj as a side effect; it returns false as soon as obj, dev_info, rfdev,
        // its private data or stat is missing, and it casts the private data to CommDetector.
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;
                if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data) {
                    CommDetectorStat mCommDetectorStat = ((CommDetector) (slave.rfdev.dev_priv_data)).stat;
                    if (mCommDetectorStat != null) {
                        return mCommDetectorStat.is_support_new_history;
                    }
                }
            }
        }
        return false;
    }

    private void initPage() {
        // The panel label is both the first currentPage and the first tab id, which the listener
        // compares against.
        currentPage = this.getString(R.string.gatelock_control);
        Intent i1 = new Intent(this, WaterSensorPanelActivity.class);
        // All three intents get the same Extras, so each page sees the same handle, devType and
        // sn.
        i1.putExtras(Extras);
        Intent i2 = new Intent(this, WaterSensorHistoryActivity.class);
        i2.putExtras(Extras);
        Intent i3 = new Intent(this, CommSmartSettingActivity.class);
        i3.putExtras(Extras);

        tabHost.setup();
        View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tabIndicator1);
        tvTab1.tabwidget_title.setText(this.getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

        View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tabIndicator2);
        tvTab2.tabwidget_title.setText(this.getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

        View tabIndicator3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tabIndicator3);
        tvTab3.tabwidget_title.setText(this.getString(R.string.magnet_set));
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);


        // Resets all indicators to normal before the panel tab is marked as focused.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);

        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.gatelock_control)).setIndicator(tabIndicator1).setContent(i1));
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.gatelock_record)).setIndicator(tabIndicator2).setContent(i2));
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.magnet_set)).setIndicator(tabIndicator3).setContent(i3));

        // The listener is attached before setCurrentTab(0), and the panel background colour is
        // applied afterwards.
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setTabItemBackgroudColor(panelTabBgColor);
    }

    /**
     * Restores the normal icons and font colour on all three tabs and removes any grey tint left
     * by the settings tab; the listener calls it before marking the new tab.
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

    private void setTabItemBackgroudColor(int color) {
        // Colours the root view of each tab indicator.
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
        tvTab3.content.setBackgroundColor(color);
    }

    /**
     * Holds the root view, title and icon of one inflated tab indicator.
     */
    public class TabwidgetHolder {
        View content;
        TextView tabwidget_title;
        ImageView img_line;

        /**
         * As an inner class it reads the activity's fontFocusColor for the underline and
         * imgPadding for the icon.
         */
        public void initHolderView(View parent) {
            content = parent;
            tabwidget_title = (TextView) parent.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) parent.findViewById(R.id.ImageView_tabwidget_line);
            View tabLine = parent.findViewById(R.id.View_tab_line);
            tabLine.setBackgroundColor(fontFocusColor);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    }


    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // initData repeats the slave lookup and title on each change.
            currentPage = tabId;
            initData();
            clearTabImgFilter();
            cleranTitleButton();
            // Both start off, so only the panel branch turns them on.
            boolean backBtnVisible = false;
            boolean moreMenuVisible = false;
            if (WaterSensorTab.this.getString(R.string.gatelock_control).equals(tabId)) {
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                backBtnVisible = true;
                moreMenuVisible = true;
                setTabItemBackgroudColor(panelTabBgColor);

            } else if (WaterSensorTab.this.getString(R.string.gatelock_record).equals(tabId)) {
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);

            } else if (WaterSensorTab.this.getString(R.string.magnet_set).equals(tabId)) {
                // On the settings tab the other two icons switch to their focused images tinted
                // main_gray_color, the title uses main_color and the tab bar turns white.
                tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
                tvTab3.tabwidget_title.setTextColor(main_color);

                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);

                tvTab1.img_line.setColorFilter(main_gray_color);
                tvTab1.tabwidget_title.setTextColor(main_gray_color);

                tvTab2.img_line.setColorFilter(main_gray_color);
                tvTab2.tabwidget_title.setTextColor(main_gray_color);
                setTabItemBackgroudColor(Color.WHITE);
            }
            // A tab id matching none of the labels leaves every tab unmarked and hides the back
            // button and more menu.
            setMoreMenuGone(!moreMenuVisible);
            setBackButtonVisibility(backBtnVisible);
        }
    };
}

/*
 * Hosts two tabs for an RF heating valve: HeatingValveControlActivity and
 * HeatingValveSettingActivity, both started with the incoming intent's extras, including the
 * handle. The title comes from the device object or, when is_group_ctrl is set, from the name of
 * the group given by group_id. Tab changes record currentPage, refresh the title and recolor the
 * indicators so only the selected tab uses main_color. A more-menu entry opens a device info page
 * built from the object's fields.
 */
package com.galmevo.rf.heating;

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
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class HeatingValveTabActivity extends BaseTabActivity {
    private Bundle Extras;
    private int handle;
    private boolean isPhoneUser = false;
    private String currentPage;
    private TabwidgetHolder tvTab1, tvTab2;
    private Obj obj;

    /** Called when the activity is first created. */
    // 自动调用的触发函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(false);
        setTitle(getString(R.string.slave_magnet));
        initData();
        // Writes the handle back into the shared extras before initPage copies them into both tab
        // intents.
        Extras.putInt("handle", handle);
        initPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
        if (currentPage != null) {
            getString(R.string.v3_tab_control).equals(currentPage);
        }
    }

    // 获取外部数据
    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }

    /**
     * Leaves the title empty when the object is missing or the group has no name.
     */
    public void initData() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        String title = "";
        if (obj != null) {
            if (Extras.getBoolean("is_group_ctrl", false)) {
                byte group_id = Extras.getByte("group_id", (byte) 0);
                RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info,
                        group_id);
                if (null != groupInfo && !TextUtils.isEmpty(groupInfo.name)) {
                    title = groupInfo.name;
                }
            } else {
                title = obj.getObjName();
            }
        }
        setTitle(title);
    }

    @Override
    public void onClickImageMore() {
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (null != devInfo && devInfo.isUpgradeRead()) {
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
                DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
                restoreMoreMenu();
            }
        }
    };

    /**
     * Builds a single menu entry. Its DevInfo is marked as a slave, and the nickname falls back to
     * the serial number when the name is empty.
     */
    private void initMoreMenu() {
        List<MoreMenuData> data = new ArrayList<MoreMenuData>();
        MoreMenuData MenuData = new MoreMenuData(R.drawable.img_rf_heating,
                getString(R.string.dev_info_title));
        data.add(MenuData);

        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                if (item.equals(getString(R.string.dev_info_title))) {
                    if (obj != null) {
                        DevInfo dev = new DevInfo();
                        dev.is_slave = true;
                        dev.sn = obj.sn;
                        dev.handle = obj.handle;
                        dev.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn)
                                : obj.name;
                        dev.sub_type = obj.dev_info.sub_type;
                        UIHelper.showEPlugDevInfoPage(HeatingValveTabActivity.this, dev);
                    }
                }
            }
        });
    }

    /**
     * Tab ids are the localized tab titles, and the change listener compares ids against those
     * same strings. Both holders must exist before clearTabImgFilter runs. The first tab's
     * highlight is set here directly rather than through the listener.
     */
    private void initPage() {
        currentPage = getString(R.string.heating_control_title);
        Intent intentToControl = new Intent(this, HeatingValveControlActivity.class);
        intentToControl.putExtras(Extras);
        Intent intentToSetting = new Intent(this, HeatingValveSettingActivity.class);
        intentToSetting.putExtras(Extras);
        tabHost.setup();
        View TabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(TabIndicator1);
        tvTab1.tabwidget_title.setText(getString(R.string.heating_control_title));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

        View TabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(TabIndicator2);
        tvTab2.tabwidget_title.setText(getString(R.string.magnet_set));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_set);
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(main_color);
        tvTab1.img_line.setColorFilter(main_color);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.heating_control_title))
                .setIndicator(TabIndicator1).setContent(intentToControl));

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.magnet_set))
                .setIndicator(TabIndicator2).setContent(intentToSetting));
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
    }

    /**
     * Resets both indicators to gray, then colors only the tab whose id matches one of the two
     * titles.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            currentPage = tabId;
            initData();
            clearTabImgFilter();
            if (getString(R.string.heating_control_title).equals(tabId)) {
                tvTab1.img_line.setColorFilter(main_color);
                tvTab1.tabwidget_title.setTextColor(main_color);
            } else if (getString(R.string.magnet_set).equals(tabId)) {
                tvTab2.img_line.setColorFilter(main_color);
                tvTab2.tabwidget_title.setTextColor(main_color);
            }
        }
    };

    private void clearTabImgFilter() {
        tvTab1.img_line.setColorFilter(main_gray_color);
        tvTab2.img_line.setColorFilter(main_gray_color);
        tvTab1.tabwidget_title.setTextColor(main_gray_color);
        tvTab2.tabwidget_title.setTextColor(main_gray_color);
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        super.CallbackHandler(event, obj_handle, callback_handle);
        // After the base class has handled the event, callbacks for other handles are ignored.
        if (obj_handle != handle) {
            return;
        }
        switch (event) {
            default:
                break;
        }
    }

    /**
     * Holds the title text and line image of one tab indicator, filled from its inflated layout by
     * initHolderView.
     */
    public class TabwidgetHolder {
        ImageView img_line;
        TextView tabwidget_title;

        public void initHolderView(View parent) {
            tabwidget_title = (TextView) parent.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) parent.findViewById(R.id.ImageView_tabwidget_line);
        }
    }
}

/*
 * Lets the user pick a door lock's volume and voice language from a two-group expandable list and
 * sends the choice to the lock. The device handle comes from the intent extras. refreshUI runs
 * through cmdHandler on resume and on some callback events; it reads the lock status, rebuilds
 * mGroupItems and mDatas, and then creates or refreshes SettingAdapter. A child click marks the
 * choice, updates the group summary and hands the item to cmdHandler, whose first and last
 * callbacks call sendCmd to send a value with an action code through CLib.ClHtlSampleCtrl.
 * initItemData needs the description arrays built in onCreate and a non-null mLockStat.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlLockStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他设置页面
 *
 */
public class HutlonOtherSettingActivity extends BaseActivity {

    /**
     * Values of SettingItem.type; each one minus one also indexes mChildItemsDesc.
     */
    private static final int CMD_LOCK_VOLUME = 1;
    private static final int CMD_LOCK_LANGUAGE = 2;

    /**
     * Device handle from the intent extras; stays 0 when the extra is missing.
     */
    private int handle=0;
    private SettingAdapter adapter;
    private ExpandableListView mExpandableListView;
    /**
     * Last status read by initDevInfo. It is not cleared when a later lookup fails, so earlier
     * values keep being shown.
     */
    private HtlLockStat mLockStat = null;
    private Obj obj;

    private List<SettingItem> mGroupItems = new ArrayList<SettingItem>();
    /**
     * Keys are the group SettingItem objects themselves. SettingItem does not override equals or
     * hashCode, so lookups work only with the exact instances held in mGroupItems.
     */
    private Map<SettingItem, List<SettingItem>> mDatas = new HashMap<SettingItem, List<SettingItem>>();

    /**
     * Filled in onCreate with localized strings. The order of each inner array defines the option
     * index; for example mChildItemsDesc[0][2] is the low-volume text.
     */
    private String[] mGroupItemsDesc = null;
    private String[][] mChildItemsDesc = null;

    private CommCmdHandler cmdHandler = new CommCmdHandler() {

        @Override
        public void doRefresh() {
            refreshUI();
        }

        @Override
        public void doLast(int what, Object exInfo) {
            sendCmd(what, exInfo);
        }

        @Override
        public void doFirst(int what, Object exInfo) {
            sendCmd(what, exInfo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_other_setting);
        getExtas();
        setTitleVisibility(true);
        setTitle(getString(R.string.config_dev_type_other));
        // Passes a refresh delay of 10000 ms to cmdHandler.
        cmdHandler.setRefreshDelayMs(10 * 1000);

        mGroupItemsDesc = new String[]{getString(R.string.set_lock_volume), getString(R.string.set_lock_language)};
        mChildItemsDesc = new String[][]{{getString(R.string.vol_high), getString(R.string.vol_middle), getString(R.string.vol_low), getString(R.string.vol_mute)},
                {getString(R.string.lang_chinese), getString(R.string.lang_english)}};
    }

    private void initItemData() {
        mGroupItems.clear();
        mDatas.clear();
        // Lock volume 1..4 maps to index 0..3. For example, vol 3 gives index 2, the low-volume
        // text as the group summary and a check on the third child. Values out of range fall back
        // to index 0.
        int index = mLockStat.vol - 1;
        SettingItem settingItem = new SettingItem();
        settingItem.title = mGroupItemsDesc[0];
        if (mLockStat.vol < 1 || mLockStat.vol > 4) {
            index = 0;
        }
        settingItem.desc = mChildItemsDesc[CMD_LOCK_VOLUME - 1][index];
        settingItem.type = CMD_LOCK_VOLUME;
        settingItem.isExpandOrCheck = true;
        mGroupItems.add(settingItem);
        // Children are rebuilt as new objects on every refresh, so a check set by a click is
        // replaced by the lock's reported value.
        List<SettingItem> itemList = new ArrayList<SettingItem>();
        for (int i = 0; i < mChildItemsDesc[CMD_LOCK_VOLUME - 1].length; i++) {
            SettingItem subItem = new SettingItem();
            subItem.title = mChildItemsDesc[CMD_LOCK_VOLUME - 1][i];
            subItem.desc = "";
            subItem.type = CMD_LOCK_VOLUME;
            subItem.isExpandOrCheck = (index == i);
            itemList.add(subItem);
        }
        mDatas.put(settingItem, itemList);
        // Language 1..2 maps to index 0..1 in the same way, with index 0 as the fallback.
        index = mLockStat.lang - 1;
        settingItem = new SettingItem();
        settingItem.title = mGroupItemsDesc[1];
        if (mLockStat.lang > 2 || mLockStat.lang < 1) {
            index = 0;
        }
        settingItem.desc = mChildItemsDesc[CMD_LOCK_LANGUAGE - 1][index];
        settingItem.isExpandOrCheck = true;
        settingItem.type = CMD_LOCK_LANGUAGE;
        mGroupItems.add(settingItem);
        itemList = new ArrayList<SettingItem>();
        for (int i = 0; i < mChildItemsDesc[CMD_LOCK_LANGUAGE - 1].length; i++) {
            SettingItem subItem = new SettingItem();
            subItem.title = mChildItemsDesc[CMD_LOCK_LANGUAGE - 1][i];
            subItem.desc = "";
            subItem.type = CMD_LOCK_LANGUAGE;
            subItem.isExpandOrCheck = (index == i);
            itemList.add(subItem);
        }
        mDatas.put(settingItem, itemList);

    }

    private void getExtas() {
        Bundle Extras = getIntent().getExtras();
        if (null != Extras) {
            handle = Extras.getInt("handle", 0);
        }
    }

    private void sendCmd(int what, Object exInfo) {
        if (exInfo instanceof SettingItem) {
            SettingItem item = (SettingItem) exInfo;
            int value = getValueFormSettingItem(item);
            byte action = 0;
            switch (item.type) {
                case CMD_LOCK_VOLUME:
                    // 100 is sent for volume and 101 for every other type, which here means only
                    // language.
                    action = 100;
                    break;
                default:
                    action = 101;
                    break;
            }
            Log.Activity.e("send set cmd : action = " + action + ",value = " + value);
            CLib.ClHtlSampleCtrl(handle, action, value);
        }
    }

    /**
     * Turns the chosen child's title back into the lock's code by comparing it with the localized
     * strings used in onCreate, so the codes equal initItemData's index plus one: mute gives 4 and
     * English gives 2. A title that matches none of them gives 1.
     */
    public int getValueFormSettingItem(SettingItem item) {
        int value = 1;// 默认设为高音
        switch (item.type) {
            case CMD_LOCK_VOLUME:
                if (getString(R.string.vol_high).equals(item.title)) {
                    value = 1;
                } else if (getString(R.string.vol_middle).equals(item.title)) {
                    value = 2;
                } else if (getString(R.string.vol_low).equals(item.title)) {
                    value = 3;
                } else if (getString(R.string.vol_mute).equals(item.title)) {
                    value = 4;
                }
                break;
            case CMD_LOCK_LANGUAGE:
                if (getString(R.string.lang_chinese).equals(item.title)) {
                    value = 1;
                } else if (getString(R.string.lang_english).equals(item.title)) {
                    value = 2;
                }
                break;
            default:
                value = 1;
                break;
        }
        return value;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mExpandableListView = (ExpandableListView) findViewById(R.id.setting_other);
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Finds the clicked group's children through the group instance key, clears every
                // check and then checks the clicked child, so exactly one option per group is
                // marked.
                List<SettingItem> itemList = mDatas.get(mGroupItems.get(groupPosition));
                for (SettingItem settingItem : itemList) {
                    settingItem.isExpandOrCheck = false;
                }
                SettingItem item = itemList.get(childPosition);
                item.isExpandOrCheck = true;
                // The group summary shows the choice at once, before the lock reports back.
                mGroupItems.get(groupPosition).desc = item.title;
                adapter.notifyDataSetChanged();
                cmdHandler.onHappened(item.type, item);
                return false;
            }
        });
    }

    private void refreshUI() {
        // When no lock status is available, the list is neither built nor refreshed.
        if (initDevInfo()) {
            initItemData();
            if (adapter == null) {
                adapter = new SettingAdapter();
                mExpandableListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // The status check runs with event 0 whenever the slave object was found, even if it held
        // no lock status.
        if (obj != null)
        {
            checkStatus(0, handle, obj.dev_info);
        }
    }

    private boolean initDevInfo() {
        // obj is overwritten on each call, even when the result is not a Slave.
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj instanceof Slave) {
            Slave sl = (Slave) obj;
            if (sl != null && sl.rfdev != null && sl.rfdev.dev_priv_data != null) {
                // 13: 门锁设备类型
                if (sl.rfdev.dev_type == 13) {
                    HtlLockInfo Info = (HtlLockInfo) (sl.rfdev.dev_priv_data);
                    if (Info != null) {
                        mLockStat = Info.lock_stat;
                    }
                }
            }
        }
        // Returns true if any lookup so far has found a lock status.
        return mLockStat != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        cmdHandler.doRefreshNow();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", new Object[]{event, obj_handle, err_no}));
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                // These events only re-read the device info and pass the event to checkStatus;
                // event 4 calls doCmdRefresh instead.
                initDevInfo();
                if (obj != null) {
                    checkStatus(event, obj_handle, obj.dev_info);
                }
                break;

            case 4:
                cmdHandler.doCmdRefresh();
                break;

            default:
                break;
        }
    }

    @SuppressLint("InflateParams")
    public class SettingAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mGroupItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mDatas.get(mGroupItems.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupItems.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. They hold because initItemData always builds the groups and
            // children in the same order.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_setting_parent, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.setting_warming_category);
            TextView desc = (TextView) convertView.findViewById(R.id.setting_notify_category);
            ImageView image = (ImageView) convertView.findViewById(R.id.setting_notify_right);
            View view = convertView.findViewById(R.id.view_article);
            SettingItem item = mGroupItems.get(groupPosition);
            title.setText(item.title);
            desc.setText(item.desc);

            // The top separator is hidden for the first group only.
            if (groupPosition == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

            // The arrow points down while the group is expanded.
            if (isExpanded) {
                image.setImageResource(R.drawable.hutlon_notify_down);
            } else {
                image.setImageResource(R.drawable.hutlon_notify_right);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_setting_child, null);
            }
            SettingItem item = mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
            TextView title = (TextView) convertView.findViewById(R.id.setting_child_category);
            TextView desc = (TextView) convertView.findViewById(R.id.setting_child_category_detail);
            ImageView choose = (ImageView) convertView.findViewById(R.id.setting_notify_child_right);
            title.setText(item.title);
            // Children built by initItemData have an empty desc, so this text is hidden for them.
            if (TextUtils.isEmpty(item.desc)) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(item.desc);
            }
            // INVISIBLE keeps the check mark's space reserved on rows that are not selected.
            if (item.isExpandOrCheck) {
                choose.setVisibility(View.VISIBLE);
            } else {
                choose.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * One row of the list, used for both groups and children.
     */
    private class SettingItem {
        public String title;
        public String desc;
        /**
         * Either CMD_LOCK_VOLUME or CMD_LOCK_LANGUAGE; it selects sendCmd's action and
         * getValueFormSettingItem's mapping.
         */
        public byte type;
        /**
         * For a child, marks the selected option; groups also set it, but getGroupView does not
         * read it.
         */
        public boolean isExpandOrCheck;
    }

}

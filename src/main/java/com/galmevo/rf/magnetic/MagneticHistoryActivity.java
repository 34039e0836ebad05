/*
 * Shows a door sensor's event history as an expandable list grouped by calendar day, with a date
 * header at the top that follows the scroll position. On resume it finds the device from the
 * handle passed in the intent and then takes one of two data paths. The newer path reads from a
 * shared query helper held by MagneticTabActivity. The older path reads the history array attached
 * to the device, plus a local JSON cache whose last timestamp is passed to a device history query.
 * Either path rebuilds groupData and a per-day child list, which the inner adapter reads, and
 * device callbacks trigger the same rebuilds. In the older path, onPause writes the leading
 * entries and that timestamp back to the cache.
 */
package com.galmevo.rf.magnetic;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The inner adapter and the scroll listener read these fields directly. Every rebuild must
 * therefore clear and refill groupData together with its matching child list before
 * notifyDataSetChanged is called.
 */
public class MagneticHistoryActivity extends BaseActivity {

    private View headLine;
    private ImageView ivToTop;
    private ExpandableListView listview;
    private Obj obj;
    /**
     * Device handle read from the intent extras; it stays 0 when no extras were passed. initData
     * resolves the device object from it on each call.
     */
    private int handle;
    private ListItemAdapter listAdapter;
    /**
     * One entry per day group, holding the timestamp of that group's first entry. Both history
     * paths share it, so its indexes must line up with childData or newHischildData, whichever
     * mIsSupportNewHistory selects.
     */
    private List<Integer> groupData;
    /**
     * Per-day entries for the older path, index-aligned with groupData. addGroupInfo always
     * appends a trailing list, so after a rebuild this holds at least one element even when there
     * is no history.
     */
    private List<List<RFDoorHistoryInfo>> childData;
    /**
     * Raw history array taken from the device's private data in initData. initData assigns it only
     * when the device reports an array, so it keeps the last array seen.
     */
    private RFDoorHistoryInfo[] historyList;
    private SimpleDateFormat child_sdf;
    private SimpleDateFormat group_sdf_d;
    private SimpleDateFormat group_sdf_ym;

    private TextView tvHeadDay;
    private TextView tvHeadMouth;
    private TextView tvHeadWeek;
    private TextView tvHeadYear;
    /**
     * Read from the intent extras; onCreate uses it to decide whether the title bar is shown.
     */
    private boolean isShowTitle;

    private Drawable yellowDrawable;
    private Drawable violetDrawable;
    private Drawable redDrawable;
    private Drawable lightRedDrawable;
    private Drawable greenDrawable;
    private Drawable blueDrawable;
    private Drawable brownDrawable;
    private Drawable blackDrawable;
    private Drawable orangeDrawable;
    private DevInfo devInfo;
    /**历史纪录本地存储工具类*/
    private DoorHistoryLocalUtil doorHistory;
    /**
     * Device entries that passed the filter, reversed, then handed to combineHistoryList together
     * with locallist. It is the source for addGroupInfo and for what onPause saves.
     */
    private List<RFDoorHistoryInfo> datalist = new ArrayList<RFDoorHistoryInfo>();
    /**从json读到的本地历史纪录*/
    private List<RFDoorHistoryInfo> locallist = new ArrayList<RFDoorHistoryInfo>();
    /**
     * Every scroll callback overwrites this with the first visible flat position. It is used when
     * scrolling stops, or when data is rebuilt, to choose the header's group.
     */
    private int lastVisibleItemPosition = 0;
    /**
     * Read from the cache on resume and passed to CLib.ClRFDevQueryHistory. refreshListItemData
     * overwrites it with the time of the entry at index 0 after reversing.
     */
    private int lastTime = 0;

    /**
     * Set by initData from the device's stat flag. Everywhere in this class, including the
     * adapter, it selects the shared-helper path (true) or the device-array-plus-cache path
     * (false).
     */
    private boolean mIsSupportNewHistory = false;
    /**
     * Copy of the shared helper's histories, rebuilt on each refresh of the newer path. Grouping
     * merges only neighbouring entries with the same day, so one day forms a single group only
     * when its entries are adjacent here.
     */
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
    /**
     * Per-day entries for the newer path, index-aligned with groupData. Like childData, it always
     * ends with one appended list after a rebuild.
     */
    private List<List<RfCommHistoryItem>> newHischildData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before anything uses handle or isShowTitle; onResume needs handle to
        // find the device.
        getExtraData();

        // Child rows show only the time of day. Group rows use group_sdf_d for the day number and
        // group_sdf_ym, built from a localized resource pattern, for the year and month.
        child_sdf = new SimpleDateFormat("HH:mm:ss", java.util.Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", java.util.Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(this.getString(R.string.rf_ds_year_month), java.util.Locale.getDefault());
        doorHistory = new DoorHistoryLocalUtil(this);
        
        setContentView(R.layout.page_gatelock_hisrec);

        if (this.isShowTitle) {
            setTitle(this.getString(R.string.title_hisrec));
            setTitleVisibility(true);
        } else {
            setTitleVisibility(false);
        }

        // Fills the header with today's date so it shows something before any history is grouped.
        // It writes to the head text views that initSubView assigns, so those views must already
        // exist at this point.
        setDefaultHead();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // initData returns false when the device object cannot be found or has never reported a
        // history array. In that case the page closes with an offline alert instead of showing an
        // empty list.
        if (!initData()) {
            AlertToast.showAlert(this, this.getString(R.string.sys_dev_offline));
            finish();
            return;
        }

        // Newer path: marks the shared helper as being on the history page again, then redraws
        // from the helper's current histories.
        if (mIsSupportNewHistory && null != MagneticTabActivity.sharedHistoryQueryHelper) {
            MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
            refreshNewHistoryListItemData();
        } else {
            // Older path: reloads the cache for this device's serial number and passes the cached
            // lastTime to the device history query. refreshListItemData then draws what is already
            // known, and callback event 4 redraws later.
            locallist.clear();
            if(doorHistory != null) {
                locallist = doorHistory.getHistoryJsonData(obj.sn);
                lastTime = doorHistory.getDoorLastTime(obj.sn);
            }
            Log.Activity.e("read localList.size = " + locallist.size() + " ,lastTime = " + lastTime);
            CLib.ClRFDevQueryHistory(handle, lastTime);
            refreshListItemData();
        }
        
        // The status check runs with event 0 on every resume, after the list data has been set up.
        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the older path keeps a local cache; the newer path's data lives in the shared
        // helper.
        if (!mIsSupportNewHistory) {
            if (doorHistory != null && !datalist.isEmpty() && obj != null) {
                // Caps the saved entries at DOORLOCAL_INFO_NUM by keeping the leading ones. For
                // example, with a cap of N, a list of N + 50 entries saves indexes 0 to N - 1.
                if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
                    doorHistory.saveNewHistoryToJSON(obj.sn, datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
                } else {
                    doorHistory.saveNewHistoryToJSON(obj.sn, datalist);
                }
                // The timestamp is saved alongside the entries so the next onResume can pass it to
                // CLib.ClRFDevQueryHistory.
                doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
                Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
            }
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        
        // Hollow circle backgrounds for child rows; getChildView picks one per event type and
        // state.
        violetDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);
        redDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);
        blueDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);
        lightRedDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);
        yellowDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
        brownDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);
        greenDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);
        blackDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);
        orangeDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_orange_color);

        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);

        headLine = subFindViewById(R.id.hr_headview);
        // The three grouping lists must exist before setAdapter, because the list may query the
        // adapter's counts as soon as it is attached.
        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<RFDoorHistoryInfo>>();
        newHischildData = new ArrayList<List<RfCommHistoryItem>>();
        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        // There is no indicator or divider. Groups cannot be collapsed because the group click
        // listener consumes clicks, and rows draw their own timeline lines.
        listview.setGroupIndicator(null);
        listview.setDivider(null);

        // Listeners are attached only after ivToTop and listview have been found, since both
        // listeners use them.
        setBtnOnClick();
        setListTouchClick();
    }

    private void setDefaultHead() {
        // Seconds since the epoch, the unit that Timer.getTime and the history timestamps use
        // throughout this class.
        int time = (int) (System.currentTimeMillis() / 1000);
        String day = Timer.getTime(time, "dd");
        String mouth = Timer.getTime(time, "MM");
        String year = Timer.getTime(time, "yyyy" + this.getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(time, "E");
        tvHeadDay.setText(day);
        tvHeadMouth.setText(mouth);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    //设置一键到顶事件
    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Jumps to the first flat position and updates the header for position 0 directly,
            	// instead of waiting for a scroll callback.
            	listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 所需数据是否之前的Activity传递过来
     */
    private void getExtraData() {
        // Without extras, both fields keep their defaults: handle 0 and no title.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
            isShowTitle = bundle.getBoolean("isShowTitle");
        }
    }

    /**
     * 获取设备对象 并获取对应的历史数据
     * @return
     */
    private boolean initData() {
        // Called from onResume, from each older-path refresh and from several device callbacks, so
        // it re-reads the device's current flag and history array every time.
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;

            // Only a Slave is checked for the door-magnet private data. Any other object leaves
            // historyList and the new-history flag unchanged.
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;
                if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data) {
                    // The cast assumes dev_priv_data holds an RFDoorMagnetInfo; any other type
                    // would throw ClassCastException here.
                    RFDoorMagnetInfo doorMagnetInfo = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
                    if (null != doorMagnetInfo && null != doorMagnetInfo.his) {
                        historyList = doorMagnetInfo.his;
                    }
                    if (null != doorMagnetInfo && null != doorMagnetInfo.stat) {
                        mIsSupportNewHistory = doorMagnetInfo.stat.is_support_new_history;
                    }
                }
            }
        }

        // historyList is never cleared, so once a device reported a history array, later calls
        // keep returning true while the device object can still be found.
        return obj != null && historyList != null;
    }

    private void refreshNewHistoryListItemData() {
        // All three lists are cleared together so that groupData and newHischildData stay
        // index-aligned for the adapter.
        mHistoryList.clear();
        groupData.clear();
        newHischildData.clear();

        if (null != MagneticTabActivity.sharedHistoryQueryHelper) {
            mHistoryList.addAll(MagneticTabActivity.sharedHistoryQueryHelper.getAllHistories());
        }
        addNewHistoryGroupInfo();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            // Every group is expanded after each rebuild. Together with the consuming group click
            // listener, this keeps the list fully open.
            for (int i = 0; !(groupData.isEmpty()) && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        // Re-aims the header at the last recorded scroll position, because group boundaries may
        // have shifted.
        changeHeadView(lastVisibleItemPosition);
    }

    private void refreshListItemData() {
        // initData runs again so that historyList reflects the device's latest array before
        // filtering.
        initData();
        datalist.clear();
        groupData.clear();
        childData.clear();

        if (historyList != null) {
            for (RFDoorHistoryInfo his : historyList) {
                // Drops invalid entries and any with a zero or negative time, so this path never
                // holds unsynchronized records.
                if (his.is_valid && his.time_stamp > 0) {
                    datalist.add(his);
                }
            }
        }

        if (datalist.size() > 0) {
            // sdk返回的记录是按时间排序的从小到大的，要反序一下
            Collections.reverse(datalist);
            if (doorHistory != null) {
                // After reversing, index 0 holds the last SDK entry. For example, SDK times 100,
                // 250, 400 become 400, 250, 100, and lastTime becomes 400.
                lastTime = datalist.get(0).time_stamp;
            }
            Log.Activity.d("lastTime = " + lastTime);
        }

        // Hands the cache and the fresh entries to DoorHistoryLocalUtil.combineHistoryList before
        // grouping. Whatever datalist holds after that call is what gets grouped and later saved.
        DoorHistoryLocalUtil.combineHistoryList(locallist, datalist);
        addGroupInfo();

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            for (int i = 0; !(groupData.isEmpty()) && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        changeHeadView(lastVisibleItemPosition);
    }

    /**
     * Groups consecutive entries by the key from getDateType; each change of key closes the
     * current list and starts a new group keyed by that entry's timestamp. For example, items on
     * days A, A, B give groupData [first A, B] and newHischildData [[A, A], [B]]. Entries with
     * timestamp 0 are skipped, and negative ones share the key "00".
     */
    private void addNewHistoryGroupInfo() {
        String day_bak = "";
        List<RfCommHistoryItem> items = new ArrayList<RfCommHistoryItem>();

        for (RfCommHistoryItem historyItem : mHistoryList) {
            if (0 != historyItem.timestamp) {
                String day = getDateType(historyItem.timestamp);
                if (day_bak.equals("")) {
                    day_bak = day;
                    groupData.add(historyItem.timestamp);
                }

                if (day_bak.equals(day)) {
                    items.add(historyItem);
                } else {
                    groupData.add(historyItem.timestamp);
                    newHischildData.add(items);

                    items = new ArrayList<RfCommHistoryItem>();
                    items.add(historyItem);
                    day_bak = day;
                }
            }
        }

        // Adds the last open list. This runs even when nothing was grouped, leaving one empty list
        // while groupData is empty.
        newHischildData.add(items);
    }

    /**
     * Negative timestamps map to "00". A real yyyyMMdd value never equals it, so these entries never
     * merge with a dated day.
     */
    private String getDateType(int timeStamp) {
        String desc = null;
        if (timeStamp < 0) {
            desc = "00";
        } else {
            desc = Timer.getTime(timeStamp, "yyyyMMdd");
        }
        return desc;
    }

    /**
     * Builds groupData and childData from datalist, which must already be newest first. A new
     * group starts whenever the full date text differs from the previous entry's. groupData
     * keeps the first timestamp of each group.
     */
    private void addGroupInfo() {
        String day_bak = "";
        List<RFDoorHistoryInfo> item = new ArrayList<RFDoorHistoryInfo>();

        for (RFDoorHistoryInfo his : datalist) {
            // Zero or negative times are skipped, so this path never creates a group with a
            // negative timestamp.
            if (his.time_stamp > 0) {
                String day = Timer.getTime(his.time_stamp, "yyyyMMdd");
                if (day_bak.equals("")) {
                    day_bak = day;
                    groupData.add(his.time_stamp);
                }

                if (day_bak.equals(day)) {
                    item.add(his);
                } else {
                    groupData.add(his.time_stamp);
                    childData.add(item);

                    item = new ArrayList<RFDoorHistoryInfo>();
                    item.add(his);
                    day_bak = day;
                }
            }
        }

        // Closes the last group. As in the newer path, this leaves one empty list when datalist
        // has no positive times.
        childData.add(item);
    }

    /**
     * 设置ListView监听
     */
    // 点击监听
    private void setListTouchClick() {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so tapping a date row never collapses its
                // group.
                return true;
            }
        });

        // 滚动监听
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The to-top button appears once the last visible position is past 0 and
                        // hides again when the first row is visible. When both conditions hold,
                        // the second check wins.
                        if (listview.getLastVisiblePosition() > 0) {
                            ivToTop.setVisibility(View.VISIBLE);
                        }
                        if (listview.getFirstVisiblePosition() == 0) {
                            ivToTop.setVisibility(View.GONE);
                        }
                        // The header updates only when scrolling stops, using the position that
                        // onScroll recorded.
                        changeHeadView(lastVisibleItemPosition);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only records the position; the header is redrawn in the idle state rather than
                // on every scroll event.
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }

    /**
     * 改变当前置顶的日期提示条
     * @param firstVisibleItem
     */
    private void changeHeadView(int firstVisibleItem) {
        // Maps a flat list position to a group, counting each group's header row plus its
        // children, since every group is expanded. itemId is the flat position of the last child
        // of group i; it starts at group 0's child count because that group's header is position
        // 0. For example, with sizes [3, 2], positions 0-3 belong to group 0 and 4-6 to group 1.
        // For position 5, 5 > 3, so itemId becomes 3 + 2 + 1 = 6, and 5 <= 6 picks group 1.
        int g_id = 0;
        if (groupData.size() == 0) {
            return;
        }

        int itemId = 0;
        if (mIsSupportNewHistory) {
            itemId = newHischildData.get(0).size();
        } else {
            itemId = childData.get(0).size();
        }
        for (int i = 0; i < groupData.size(); i++) {
            if (mIsSupportNewHistory) {
                // Also stops at the last child list, so any position beyond the counted range
                // falls to the final group instead of reading past the list.
                if (firstVisibleItem <= itemId || i + 1 >= newHischildData.size()) {
                    g_id = i;
                    break;
                } else {
                    itemId += newHischildData.get(i + 1).size() + 1;
                }
            } else {
                if (firstVisibleItem <= itemId || i + 1 >= childData.size()) {
                    g_id = i;
                    break;
                } else {
                    itemId += childData.get(i + 1).size() + 1;
                }
            }
        }

        int timeStamp = groupData.get(g_id);
        // A negative group timestamp hides the day, year and head line. The month and week views
        // then show the lock_device and lock_time_unsynchronous strings, with their text sizes
        // swapped.
        if (timeStamp < 0) {
            headLine.setVisibility(View.GONE);
            tvHeadDay.setVisibility(View.GONE);
            tvHeadYear.setVisibility(View.GONE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            tvHeadMouth.setText(this.getString(R.string.lock_device));
            tvHeadWeek.setText(this.getString(R.string.lock_time_unsynchronous));
            return;
        }

        // Restores the visibility and sizes that the negative branch changed, because the same
        // header views serve every group.
        headLine.setVisibility(View.VISIBLE);
        tvHeadDay.setVisibility(View.VISIBLE);
        tvHeadYear.setVisibility(View.VISIBLE);
        tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        // Same fields as setDefaultHead, but taken from the chosen group's first timestamp.
        String day = Timer.getTime(groupData.get(g_id), "dd");
        String mouth = Timer.getTime(groupData.get(g_id), "MM");
        String year = Timer.getTime(groupData.get(g_id), "yyyy" + this.getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(groupData.get(g_id), "E");
        tvHeadDay.setText(day);
        tvHeadMouth.setText(mouth);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        // Logs the event and lets the base class handle it before this page reacts.
        Log.Activity.i(String.format("--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        switch (event) {
            // These events reload the device object and re-run the status check with the event
            // number.
            case 1:
            case 2:
            case 3:
            case 11:
                initData();
                checkStatus(event, obj_handle, devInfo);
                break;
            case 4:
                // Only the older path redraws from the device array on this event.
                if (!mIsSupportNewHistory) {
                    refreshListItemData();
                }
                break;
            case 1285:
                // In the newer path, this event starts a query through the shared helper. Event
                // 1286 below pulls results from the SDK and redraws.
                if (mIsSupportNewHistory && null != MagneticTabActivity.sharedHistoryQueryHelper) {
                    MagneticTabActivity.sharedHistoryQueryHelper.startQueryHistory();
                }
                break;
            case 1286:
                if (mIsSupportNewHistory && null != MagneticTabActivity.sharedHistoryQueryHelper) {
                    MagneticTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshNewHistoryListItemData();
                }
                break;
            case 1298:
                // Shows a generic failure toast for this event in either path.
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            default:
                break;
        }
    }

    /**
     * Group count comes from groupData, and child counts come from whichever child list
     * mIsSupportNewHistory selects. Both lists must therefore be rebuilt together before
     * notifying.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter {

        public ListItemAdapter() {
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (mIsSupportNewHistory) {
                return newHischildData.get(groupPosition).size();
            }

            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Ids are only positions, so they do not stay stable across rebuilds.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OperGroupItemHodler hodler;
            // Reuses the holder stored in a recycled row's tag; a new row is inflated once and
            // tagged with its holder.
            if (convertView != null) {
                hodler = (OperGroupItemHodler) convertView.getTag();
            } else {
                hodler = new OperGroupItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
            }

            // The first group hides liview and does not set its date text.
            if (groupPosition == 0) {
                hodler.liview.setVisibility(View.GONE);
            } else {
                hodler.liview.setVisibility(View.VISIBLE);

                String day = null;
                // groupData holds seconds. Multiplying by 1000L gives the milliseconds Date
                // expects, in long arithmetic, and a negative value keeps its sign for the check
                // below.
                long time = groupData.get(groupPosition) * 1000L;
                // A negative time gets the blue style and the lock_time_unsynchronous label
                // instead of a day and year-month.
                if (time < 0) {
                    hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
                    day = MagneticHistoryActivity.this.getString(R.string.lock_time_unsynchronous);
                    hodler.tvdItemYm.setVisibility(View.GONE);
                    hodler.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
                } else {
                    hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
                    hodler.tvdItemYm.setVisibility(View.VISIBLE);
                    hodler.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
                    day = group_sdf_d.format(new Date(time));
                    String year_mouth = group_sdf_ym.format(new Date(time));
                    hodler.tvdItemYm.setText(year_mouth);
                }

                hodler.tvdItemDay.setText(day);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            OperChildItemHodler hodler;
            if (convertView != null) {
                hodler = (OperChildItemHodler) convertView.getTag();
            } else {
                hodler = new OperChildItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
            }

            // Timeline lines: both hidden when there is one group with one entry, the top line
            // hidden on the very first row, the bottom line hidden on the very last row, and both
            // shown otherwise. These checks test either child list.
            if (1 == groupData.size() && (!childData.isEmpty() && childData.get(0).size() == 1 ||
                    !newHischildData.isEmpty() && newHischildData.get(0).size() == 1)) {
                //小于2条，不显示线条
                hodler.iconTop.setVisibility(View.INVISIBLE); ;
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            } else if (groupPosition == 0 && childPosition == 0) {
                //显示第一个顶部view
                hodler.iconTop.setVisibility(View.INVISIBLE); ;
                hodler.iconBottom.setVisibility(View.VISIBLE);
            } else if (groupPosition == groupData.size() - 1 && (!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1
            		|| !childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1)) {
            	//显示最后一个底部
                hodler.iconTop.setVisibility(View.VISIBLE); ;
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            } else {
                //两个都显示
                hodler.iconTop.setVisibility(View.VISIBLE);
                hodler.iconBottom.setVisibility(View.VISIBLE);
            }

            // Newer path: type picks the circle colour and title, and value picks the on/off
            // state. For type 4, ex_type first adds a source prefix to the description.
            if (mIsSupportNewHistory) {
                RfCommHistoryItem itemData = newHischildData.get(groupPosition).get(childPosition);
                StringBuilder sBuilder = new StringBuilder();
                switch (itemData.type) {
                    case 0:
                        if (1 == itemData.value) {
                            hodler.rlbg.setBackgroundDrawable(lightRedDrawable);
                            hodler.tvItemTitle.setText(getString(R.string.guard_title_on));
                            sBuilder.append(getString(R.string.guard_desp_on));

                        } else if (0 == itemData.value) {
                            hodler.rlbg.setBackgroundDrawable(blueDrawable);
                            hodler.tvItemTitle.setText(getString(R.string.guard_title_off));
                            sBuilder.append(getString(R.string.guard_desp_off));
                        }
                        break;
                    case 1: // 设备通用震动告警
                        hodler.rlbg.setBackgroundDrawable(yellowDrawable);
                        hodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                        sBuilder.append(getString(R.string.guard_desp_nonnormal_vibrate2));
                        break;
                    case 3: // 设备通用电池欠压告警
                        hodler.rlbg.setBackgroundDrawable(brownDrawable);
                        hodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
                        sBuilder.append(getString(R.string.guard_comm_desp_low_battery));
                        break;
                    case 4: // 门锁专属
                        if (1 == itemData.ex_type) {
                            sBuilder.append(getString(R.string.guard_desp_app));
                        } else if (2 == itemData.ex_type) {
                            // ex_value follows the remote label directly, then a space comes
                            // before the open or closed text.
                            String controllerName = getString(R.string.guard_desp_remote) + itemData.ex_value;
                            sBuilder.append(controllerName).append(" ");
                        } else if (3 == itemData.ex_type) {
                            sBuilder.append(getString(R.string.guard_desp_physical));
                        } else if (5 == itemData.ex_type) {
                            sBuilder.append(getString(R.string.guard_desp_system));
                        } else if (4 == itemData.ex_type) {
                            sBuilder.append(getString(R.string.guard_desp_wifi));
                        }

                        if (1 == itemData.value) {
                            hodler.rlbg.setBackgroundDrawable(redDrawable);
                            hodler.tvItemTitle.setText(getString(R.string.guard_title_on));
                            sBuilder.append(getString(R.string.guard_desp_lock_open));
                        } else {
                            hodler.rlbg.setBackgroundDrawable(violetDrawable);
                            hodler.tvItemTitle.setText(getString(R.string.guard_title_off));
                            sBuilder.append(getString(R.string.guard_desp_lock_close));
                        }
                        break;
                    default:
                        hodler.rlbg.setBackgroundDrawable(yellowDrawable);
                        hodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                        sBuilder.append(getString(R.string.guard_desp_error));
                        break;
                }
                hodler.tvItemDes.setText(sBuilder.toString());

                // A negative timestamp hides the time and disables the circle background. The
                // other branch re-enables it, because a recycled view may come from such a row.
                if (itemData.timestamp < 0) {
                    hodler.tvItemTime.setVisibility(View.GONE);
                    hodler.rlbg.setEnabled(false);
                } else {
                    hodler.tvItemTime.setVisibility(View.VISIBLE);

                    // Seconds are converted to milliseconds in long arithmetic, so large
                    // timestamps do not overflow int.
                    Date date = new Date(Long.valueOf(itemData.timestamp * 1000L));
                    String time = child_sdf.format(date);
                    hodler.tvItemTime.setText(time);
                    hodler.rlbg.setEnabled(true);
                }
            } else {
                // The older path repeats the timeline-line choice using only childData, overriding
                // what was set above.
                RFDoorHistoryInfo itemData = childData.get(groupPosition).get(childPosition);
                if (1 == groupData.size() && childData.get(0).size() == 1) {
                    //小于2条，不显示线条
                    hodler.iconTop.setVisibility(View.INVISIBLE); ;
                    hodler.iconBottom.setVisibility(View.INVISIBLE);
                } else if (groupPosition == 0 && childPosition == 0) {
                    //显示第一个顶部view
                    hodler.iconTop.setVisibility(View.INVISIBLE); ;
                    hodler.iconBottom.setVisibility(View.VISIBLE);
                } else if (groupPosition == groupData.size() - 1 && childPosition == childData.get(groupPosition).size() - 1) {
                    //显示最后一个底部
                    hodler.iconTop.setVisibility(View.VISIBLE); ;
                    hodler.iconBottom.setVisibility(View.INVISIBLE);
                } else {
                    //两个都显示
                    hodler.iconTop.setVisibility(View.VISIBLE);
                    hodler.iconBottom.setVisibility(View.VISIBLE);
                }

                StringBuilder sBuilder = new StringBuilder();
                // Same mapping as the newer path, except that value is a boolean here. Types 0 and
                // 4 therefore always pick one of their two states.
                switch (itemData.info_type) {
                    case 0:
                        if (itemData.value) {
                            hodler.rlbg.setBackgroundDrawable(lightRedDrawable);
                            hodler.tvItemTitle.setText(getString(R.string.guard_title_on));
                            sBuilder.append(getString(R.string.guard_desp_on));

                        } else {
                            hodler.rlbg.setBackgroundDrawable(blueDrawable);
                            hodler.tvItemTitle.setText(getString(R.string.guard_title_off));
                            sBuilder.append(getString(R.string.guard_desp_off));
                        }
                        break;
                    case 1: // 设备通用震动告警
                        hodler.rlbg.setBackgroundDrawable(yellowDrawable);
                        hodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                        sBuilder.append(getString(R.string.guard_desp_nonnormal_vibrate2));
                        break;
                    case 3: // 设备通用电池欠压告警
                        hodler.rlbg.setBackgroundDrawable(brownDrawable);
                        hodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
                        sBuilder.append(getString(R.string.guard_comm_desp_low_battery));
                        break;
                    case 4: // 门锁专属
                        if (1 == itemData.ex_type) {
                            sBuilder.append(getString(R.string.guard_desp_app));
                        } else if (2 == itemData.ex_type) {
                            sBuilder.append(getString(R.string.guard_desp_remote)).append(itemData.ex_value).append(" ");
                        } else if (3 == itemData.ex_type) {
                            sBuilder.append(getString(R.string.guard_desp_physical));
                        } else if (5 == itemData.ex_type) {
                            sBuilder.append(getString(R.string.guard_desp_system));
                        } else if (4 == itemData.ex_type) {
                            sBuilder.append(getString(R.string.guard_desp_wifi));
                        }

                        if (itemData.value) {
                            hodler.rlbg.setBackgroundDrawable(redDrawable);
                            hodler.tvItemTitle.setText(getString(R.string.guard_title_on));
                            sBuilder.append(getString(R.string.guard_desp_lock_open));
                        } else {
                            hodler.rlbg.setBackgroundDrawable(violetDrawable);
                            hodler.tvItemTitle.setText(getString(R.string.guard_title_off));
                            sBuilder.append(getString(R.string.guard_desp_lock_close));
                        }
                        break;
                    default:
                        hodler.rlbg.setBackgroundDrawable(yellowDrawable);
                        hodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                        sBuilder.append(getString(R.string.guard_desp_error));
                        break;
                }
                hodler.tvItemDes.setText(sBuilder.toString());

                // No negative check is needed here, since addGroupInfo only keeps positive times.
                Date date = new Date(Long.valueOf(itemData.time_stamp * 1000L));
                String time = child_sdf.format(date);
                hodler.tvItemTime.setText(time);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are for display only and cannot be selected.
            return false;
        }

    }

    /**
     * Holds the views of one group row; it is created once per inflated row and stored in that
     * row's tag.
     */
    private class OperGroupItemHodler {
        private View view;
        private View liview;
        private TextView tvdItemDay;
        private TextView tvdItemYm;
        private LinearLayout llBackgroud;

        public OperGroupItemHodler(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with attachToRoot false, because the adapter returns the view and the list
            // attaches it.
            view = inflater.inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
            llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);

        }

    }

    /**
     * Holds the views of one child row: the two timeline line views, the circle background and the
     * title, description and time texts.
     */
    private class OperChildItemHodler {
        private View view;
        private View iconTop;
        private View iconBottom;
        private View rlbg;
        private TextView tvItemTitle;
        private TextView tvItemDes;
        private TextView tvItemTime;

        public OperChildItemHodler(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
            iconTop = subFindViewById(R.id.hr_item_topline, view);
            iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
            rlbg = subFindViewById(R.id.hr_title_rl, view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
        }
    }

}

/*
 * Shows a sensor's event history as an expandable list grouped by calendar day, with a floating
 * date header above it. There are two data paths, chosen by isSupportNewHistory in initData. The
 * legacy path reads CommDetectorHistory records from the device's private data, merges them with
 * records cached on disk, and saves the result again in onStop. The newer path takes
 * RfCommHistoryItem records from SensorTab.sharedHistoryQueryHelper. Both paths fill groupData,
 * which holds one timestamp per day, and native callbacks in CallbackHandler trigger each refresh.
 */
package com.galmevo.rf.sc;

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
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.CommHistoryUtils;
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
import java.util.Locale;

/**
 * The adapter's counts and rows read only the list that belongs to the active path, childData or
 * newHischildData, while groupData, the header views and the scroll position are shared by both
 * paths.
 */
public class SensorHistoryActivity extends BaseActivity {

	private View headLine;
	private TextView tvHeadDay;
	private TextView tvHeadYear;
	private TextView tvHeadMouth;
	private TextView tvHeadWeek;
	private ExpandableListView listview;
	private ListItemAdapter listAdapter;
	private ImageView ivToTop;

	/**
	 * Holds one entry per day group: the timestamp, in seconds, of the group's first record. Index
	 * i matches index i of the active child list.
	 */
	private List<Integer> groupData;
	/**
	 * Holds the legacy records for each day group, in the same order as groupData.
	 */
	private List<List<CommHistoryUtils.CommHistory>> childData;

	private SimpleDateFormat child_sdf;
	private SimpleDateFormat group_sdf_d;
	private SimpleDateFormat group_sdf_ym;

	/**
	 * Comes from the intent extras. It is used to look up obj and to issue history queries through
	 * CLib.
	 */
	private int handle;
	private boolean isShowTitle;

	private Drawable violetDrawable;
	private Drawable redDrawable;
	private Drawable blueDrawable;
	private Drawable lightRedDrawable;
	private Drawable yellowDrawable;
	private Drawable brownDrawable;
	private Drawable greenDrawable;
	private Drawable blackDrawable;
	private Drawable pinkDrawable;

	protected Obj obj;
	protected DevInfo devInfo;
	/**
	 * Is set only when the device type check in initData passes; otherwise it stays null and the
	 * legacy refresh stops early.
	 */
	protected CommDetectorHistory[] historyList;

	private CommHistoryUtils commHistory;
	/**
	 * Holds records loaded from the local cache in onResume. They are appended after the device
	 * records by combineHistoryList.
	 */
	private List<CommHistoryUtils.CommHistory> locallist = new ArrayList<CommHistoryUtils.CommHistory>();
	/**
	 * Holds device records after sorting, with the cached records merged in. onStop persists its
	 * first DOORLOCAL_INFO_NUM entries.
	 */
	private List<CommHistoryUtils.CommHistory> datalist;

	/**
	 * Holds the flat list position of the topmost visible row, group rows included. It is updated
	 * on every scroll and used to pick the header's group.
	 */
	private int lastVisibleItemPosition = 0;
	/**
	 * Holds a timestamp in seconds. It is read from the cache, passed to ClRFDevQueryHistory, and
	 * replaced by the first record's time after sorting.
	 */
	private int lastTime = 0;

	private boolean isSupportNewHistory = false;
   	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	private List<List<RfCommHistoryItem>> newHischildData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initData, because initData looks the device up by handle.
		getExtraData();
		initData();
		// child_sdf formats the time of each record row, and the two group formats format the day
		// number and the year-month text of group rows.
		child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
		group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
		commHistory = new CommHistoryUtils(this);
		datalist = new ArrayList<CommHistoryUtils.CommHistory>();
		setContentView(R.layout.page_gatelock_hisrec);
		if (isShowTitle) {
			setTitle(getString(R.string.title_hisrec));
			setTitleVisibility(true);
		} else {
			setTitleVisibility(false);
		}
		// Shows today's date until changeHeadView replaces it with a group's date. By this point
		// the header views must already have been found by initSubView.
		setDefaultHead();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a device object, no query is sent and the list keeps whatever it held before.
		if (obj == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}

		// The new path clears the helper's leave flag and rebuilds the list from the records the
		// helper already holds.
		if (isSupportNewHistory) {
			if (SensorTab.sharedHistoryQueryHelper != null) {
				SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
			}
			refreshNewHistoryListItemData();
		} else {
			// The legacy path reloads the cache and its lastTime before querying, so the query and
			// the later merge both use the saved state.
			locallist.clear();
			if (commHistory != null) {
				// 查询本地数记录及时间
				lastTime = commHistory.getHistoryLastTime(obj.sn);
				locallist = commHistory.getHistoryJsonData(obj.sn);
			}
			com.ixnezo.utils.Log.Activity.e("read localList.size = " + locallist.size() + " ,lastTime = " + lastTime);
			// The records requested here arrive later through event 4 in CallbackHandler. The
			// refresh on the next line shows what is available now.
			CLib.ClRFDevQueryHistory(handle, lastTime);
			refreshListItemData();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// Each drawable is loaded once here; getItemUiData then picks one per record.
		violetDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);
		redDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);
		blueDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);
		lightRedDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);
		yellowDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
		brownDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);
		greenDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);
		blackDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);
		pinkDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_pink_color);
		tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
		tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
		tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
		tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
		ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);

		headLine = subFindViewById(R.id.hr_headview);
		// These lists are created before the adapter is set, because the adapter reads them as
		// soon as the list asks for counts.
		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<CommHistoryUtils.CommHistory>>();
		newHischildData = new ArrayList<List<RfCommHistoryItem>>();
		listview = (ExpandableListView) subFindViewById(R.id.hr_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		// No indicator is shown because groups cannot be collapsed: group clicks are consumed in
		// setListTouchClick and every group is expanded after each refresh.
		listview.setGroupIndicator(null);
		listview.setDivider(null);
		setBtnOnClick();
		setListTouchClick();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only the legacy refresh fills datalist, so on the new path nothing is saved here.
		if (commHistory != null && !datalist.isEmpty() && obj != null) {
			if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
				// Only the first DOORLOCAL_INFO_NUM entries are saved. For example, with a limit
				// of 50 and 80 records, entries 0 to 49 are written.
				commHistory.saveHistoryToJSON(obj.sn, datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
			} else {
				commHistory.saveHistoryToJSON(obj.sn, datalist);
			}
			// Saving lastTime lets the next onResume pass it to ClRFDevQueryHistory.
			commHistory.saveLastTimeToJSON(obj.sn, lastTime);
			com.ixnezo.utils.Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
		}
	}

	// 获取当前日期，设置悬浮头部日期
	private void setDefaultHead() {
		// Uses seconds, the same unit as the record timestamps that changeHeadView later passes to
		// Timer.getTime.
		int time = (int) (System.currentTimeMillis() / 1000);
		String day = Timer.getTime(time, "dd");
		String mouth = Timer.getTime(time, "MM");
		String year = Timer.getTime(time, "yyyy" + getString(R.string.rf_ds_year_none));
		String week = Timer.getTime(time, "E");
		tvHeadDay.setText(day);
		tvHeadMouth.setText(mouth);
		tvHeadYear.setText(year);
		tvHeadWeek.setText(week);
	}
	
	private void setBtnOnClick(){
	     //悬浮头部：到达顶部
		ivToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolling to position 0 and showing group 0 in the header keeps the header in
				// step with the list without waiting for a scroll event.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * When there are no extras, handle stays 0 and the title stays hidden.
	 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			isShowTitle = bundle.getBoolean("isShowTitle");
		}
	}
	
	/**
	 * Returns true only when historyList was found. Besides that result, it also sets devInfo,
	 * historyList and isSupportNewHistory. It is called again on refreshes and status events, so
	 * it re-reads the device state each time.
	 */
	protected boolean initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
					// Because && binds tighter than ||, the dev_type check applies only to
					// ext_type 51. For example, dev_type 12 with ext_type 54 still passes.
					if (slave.dev_type == 30 && slave.ext_type == 51 || slave.ext_type == 50 || slave.ext_type == 54 || slave.ext_type == 56 || slave.ext_type == 57) {
						// Both casts assume that dev_priv_data is a CommDetector for these device
						// types.
						historyList = ((CommDetector) slave.rfdev.dev_priv_data).his;
						CommDetectorStat mCommDetectorStat = ((CommDetector) slave.rfdev.dev_priv_data).stat;
						// When stat is null, isSupportNewHistory keeps its earlier value.
						if (mCommDetectorStat != null)
							isSupportNewHistory = mCommDetectorStat.is_support_new_history;
					}
				}
			}

		}
		return historyList != null;
	}


    /**
     * Clears all three lists before regrouping, so groupData and newHischildData stay
     * index-aligned. It then expands every group and recomputes the header from the last scroll
     * position.
     */
    private void refreshNewHistoryListItemData() {
        mHistoryList.clear();
        groupData.clear();
        newHischildData.clear();
        if (SensorTab.sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(SensorTab.sharedHistoryQueryHelper.getAllHistories());
        }
        addNewHistoryGroupInfo();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        changeHeadView(lastVisibleItemPosition);
    }

	/**
	 * Groups only consecutive records that share a date. For example, days A, A, B, A give three
	 * groups, [A, A], [B], [A], and each group keeps the timestamp of its first record. Records
	 * with a timestamp of 0 are skipped. The final add always runs, so an empty history leaves one
	 * empty child list and no groups.
	 */
	private void addNewHistoryGroupInfo() {
		String day_bak = "";
		List<RfCommHistoryItem> item = new ArrayList<>();
		for (RfCommHistoryItem historyItem : mHistoryList) {
			if (historyItem.timestamp != 0) {
				String day = getDateType(historyItem.timestamp);
				// day_bak starts empty, so the first kept record opens the first group.
				if (day_bak.equals("")) {
					day_bak = day;
					groupData.add(historyItem.timestamp);
				}
				if (day_bak.equals(day)) {
					item.add(historyItem);
				} else {
					groupData.add(historyItem.timestamp);
					newHischildData.add(item);
					item = new ArrayList<RfCommHistoryItem>();
					item.add(historyItem);
					day_bak = day;
				}
			}
		}
		newHischildData.add(item);
	}

	/**
	 * Every negative timestamp maps to "00", so a run of unsynchronized records forms one group
	 * whose group timestamp is negative. The header and the group row then show it as
	 * unsynchronized.
	 */
	private String getDateType(int timeStamp) {
		String desc;
		if (timeStamp < 0) {
			desc = "00";
		} else {
			desc = Timer.getTime(timeStamp, "yyyyMMdd");
		}
		return desc;
	}

	private void refreshListItemData() {
		// If initData fails, this returns before clearing anything, so the list keeps its previous
		// contents.
		if (!initData() || obj == null) {
			return;
		}
		datalist.clear();
		groupData.clear();
		childData.clear();
		if (historyList != null) {
			for (CommDetectorHistory his : historyList) {
				// Records whose is_valid flag is false are dropped before sorting.
				if (his.is_valid) {
					datalist.add(new CommHistoryUtils.CommHistory(his));
				}
			}
		}
		if (datalist.size() > 0) {
			//先翻转一下
			Collections.reverse(datalist);
			//消息排序
			Collections.sort(datalist);
			//获取最新一条数据的时间
			lastTime = datalist.get(0).time_stamp;
		}
		// These loops only build debug log text listing the index and timestamp of every record.
		StringBuffer dataStr = new StringBuffer();
		for (int i = 0; i < datalist.size(); i++) {
			dataStr.append(i + " " + datalist.get(i).time_stamp + "\n");
		}
		com.ixnezo.utils.Log.Activity.d("\n############datalist##############\n" + dataStr + "##########################");
		StringBuffer localStr = new StringBuffer();
		for (int i = 0; i < locallist.size(); i++) {
			localStr.append(i + " " + locallist.get(i).time_stamp + "\n");
		}
		com.ixnezo.utils.Log.Activity.d("\n############locallist##############\n" + localStr + "##########################");
		//数据合并
		combineHistoryList(locallist, datalist);
		//数据分组展示
		addGroupInfo();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
			// Every group is expanded, because collapsing is disabled and children are shown only
			// under expanded groups.
			for (int i = 0; i < groupData.size(); i++) {
				listview.expandGroup(i);
			}
		}
		changeHeadView(lastVisibleItemPosition);
	}

	/**
	 * Appends srcList to dstList in place. If dstList is empty, all of srcList is copied. If
	 * srcList starts no earlier than dstList's last record, it looks for a tail of dstList that
	 * matches srcList's head and appends only the rest. For example, with dst times [30, 20, 10]
	 * and src [10, 5], src[0] matches dst[2] and only [5] is appended. In every other case, all of
	 * srcList is appended. The matching uses CommHistory.equals.
	 */
	public static void combineHistoryList(List<CommHistoryUtils.CommHistory> srcList, List<CommHistoryUtils.CommHistory> dstList) {
		if (srcList == null || srcList.isEmpty()) {
			return;
		}
		if (dstList == null) {
			dstList = new ArrayList<CommHistoryUtils.CommHistory>();
		}
		if (dstList.isEmpty()) {
			dstList.addAll(srcList);
		} else {

			//遍历合并数组
			if (srcList.get(0).time_stamp >= dstList.get(dstList.size() - 1).time_stamp) {
				int dataLen = dstList.size();
				int locDataLen = srcList.size();
				CommHistoryUtils.CommHistory locItem = srcList.get(0);
				for (int i = 0; i < dataLen; i++) {
					if (locItem.equals(dstList.get(i))) {
						boolean isRightIndex = true;
						int k = 1;
						// The comparison stops at the end of either list, so only the part where
						// they overlap is checked.
						for (k = 1; k + i < dataLen && k < locDataLen; k++) {
							if (!srcList.get(k).equals(dstList.get(i + k))) {
								isRightIndex = false;
								break;
							}
						}
						if (isRightIndex) {
							//直接追加数据
							dstList.addAll(srcList.subList(k, locDataLen));
							return;
						}
					}
				}
			}
			// Runs when there is no matching overlap or the time check fails, so records already
			// present in dstList may be added again.
			dstList.addAll(srcList);
		}
	}

	/**
	 * Only consecutive records with the same date text share a group. The group keeps the
	 * timestamp of its first record. The final add always runs, so an empty datalist still leaves
	 * one empty child list while groupData stays empty.
	 */
	private void addGroupInfo() {
		String day_bak = "";
		List<CommHistoryUtils.CommHistory> item = new ArrayList<CommHistoryUtils.CommHistory>();
		for (CommHistoryUtils.CommHistory his : datalist) {
			// Unlike the new path, this grouping does not skip records with a timestamp of 0 and
			// does not treat negative timestamps specially.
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
				item = new ArrayList<CommHistoryUtils.CommHistory>();
				item.add(his);
				day_bak = day;
			}
		}
		childData.add(item);
	}
	
	/** 列表事件监听 */
	private void setListTouchClick() {

		/**
		 * group控件点击监听
		 */
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so a group can never be collapsed by tapping
				// it.
				return true;
			}
		});

		/**
		 * list滑动状态监听
		 */
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						//空闲或者静止的时候调用，更新当前组的头部信息
						if (listview.getLastVisiblePosition() > 0) {
							ivToTop.setVisibility(View.VISIBLE);
						}

						if(listview.getFirstVisiblePosition()==0){
							ivToTop.setVisibility(View.GONE);
						}

						// The header is updated only when scrolling stops, using the position
						// recorded by onScroll.
						changeHeadView(lastVisibleItemPosition);
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				//滑动的时候调用这个方法，更新当前最顶部的Item
				lastVisibleItemPosition = firstVisibleItem;
			}
		});

	}

	/*** 下拉的时候，改变悬浮头部日期 */
	private void changeHeadView(int firstVisibleItem) {
		// Returning early avoids indexing empty lists when there are no groups.
		if(groupData.size()==0) return;
		int g_id = 0;
		// Gives the flat position of group 0's last child. Group 0's own row sits at 0 and its n
		// children at 1 to n, so the last one is at n. Each later group adds its own row plus its
		// children.
		int itemId = isSupportNewHistory ? newHischildData.get(0).size() : childData.get(0).size();
		for (int i = 0; i < groupData.size(); i++) {
			//获取每行数据的数目，当前的Item(就是传递过来的)<=当前组已经获取的所有Item，说明需要添加该组的头
			if (isSupportNewHistory) {
				// For example, with group sizes 3 and 2 and position 5: group 0 ends at 3, so 5 is
				// past it. itemId becomes 3 + 2 + 1 = 6, and group 1 is chosen. The i + 1 bound
				// picks the last group for any position beyond the end.
				if (firstVisibleItem <= itemId || i + 1 >= newHischildData.size()) {
					g_id = i;
					break;
				}
				itemId += newHischildData.get(i + 1).size() + 1;
			} else {
				if (firstVisibleItem <= itemId || i + 1 >= childData.size()) {
					g_id = i;
					break;
				}
				itemId += childData.get(i + 1).size() + 1;
			}
		}
		int timeStamp = groupData.get(g_id);
		// A negative group timestamp marks unsynchronized records: the day and year are hidden and
		// two fixed strings take their place.
		if (timeStamp < 0) {
			headLine.setVisibility(View.GONE);
			tvHeadDay.setVisibility(View.GONE);
			tvHeadYear.setVisibility(View.GONE);
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvHeadMouth.setText(getString(R.string.lock_device));
			tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
		} else {
			headLine.setVisibility(View.VISIBLE);
			tvHeadDay.setVisibility(View.VISIBLE);
			tvHeadYear.setVisibility(View.VISIBLE);
			// The sizes and visibility are restored on every call, because the unsynchronized
			// branch changes them on the same views.
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			String day = Timer.getTime(groupData.get(g_id), "dd");
			String mouth = Timer.getTime(groupData.get(g_id), "MM");
			String year = Timer.getTime(groupData.get(g_id), "yyyy" + getString(R.string.rf_ds_year_none));
			String week = Timer.getTime(groupData.get(g_id), "E");
			tvHeadDay.setText(day);
			tvHeadMouth.setText(mouth);
			tvHeadYear.setText(year);
			tvHeadWeek.setText(week);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		// Every event is logged with its handle in hex before it is handled.
		Log.CLib.i(String.format("--history--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {
			// For these events, the device data is re-read before checkStatus is called, so that
			// devInfo is current.
			case 1:
			case 2:
			case 3:
			case 11:
				initData();
				checkStatus(event, obj_handle, devInfo);
				break;
			/**
			 * 获取历史记录成功
			 */
			case 4:
				// Only the legacy path rebuilds on this event; the new path refreshes on 1286.
				if (!isSupportNewHistory)
					refreshListItemData();
				break;
			case 1285:
				// On the new path, this event starts the helper's query.
				if (isSupportNewHistory && SensorTab.sharedHistoryQueryHelper != null) {
					SensorTab.sharedHistoryQueryHelper.startQueryHistory();
				}
				break;
			case 1286:
				// On the new path, the helper first pulls records through obtainHisFromSDK, and
				// the list is then rebuilt from getAllHistories.
				if (isSupportNewHistory && SensorTab.sharedHistoryQueryHelper != null) {
					SensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
					refreshNewHistoryListItemData();
				}
				break;
			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
			default:
				break;
		}
	}

	/**
	 * Holds the drawable, title and description for one record row.
	 */
	public static class HistoryUiData{
		Drawable draw;
		String title;
		String desc;
	}

	/**
	 * Maps a legacy record to its display data. info_type 0 is alarm or safe, 1 is battery, and 2
	 * is pause. Any other type or value returns an object whose fields are all null.
	 */
	protected HistoryUiData getItemUiData(CommHistoryUtils.CommHistory commH) {
		HistoryUiData uiData = new HistoryUiData();
		switch (commH.info_type) {
			case 0:
				if (commH.value == 0) {		//报警消除
					uiData.draw = pinkDrawable;
					uiData.title = getString(R.string.guard_title_safe);
					uiData.desc = getString(R.string.guard_desp_safe);
				} else if(commH.value == 1) {		//报警
					uiData.draw = redDrawable;
					uiData.title = getString(R.string.guard_title_alarm);
					uiData.desc = getString(R.string.guard_desp_alarm);
				}
				break;
			case 1:
				if (commH.value == 1) {		//电池低电
					uiData.draw = greenDrawable;
					uiData.title = getString(R.string.guard_title_low_power);
					uiData.desc = getString(R.string.guard_desp_low_power);
				} else if(commH.value == 0) {		//电池正常
					uiData.draw = yellowDrawable;
					uiData.title = getString(R.string.guard_title_normal_power);
					uiData.desc = getString(R.string.guard_desp_normal_power);
				}
				break;
			case 2:
				if (commH.value == 1) {		//报警暂停
					uiData.draw = violetDrawable;
					uiData.title = getString(R.string.guard_title_pause);
					uiData.desc = getString(R.string.guard_desp_pause);
				} else if(commH.value == 0) {		//报警解除
					uiData.draw = blueDrawable;
					uiData.title = getString(R.string.guard_title_pause_canel);
					uiData.desc = getString(R.string.guard_desp_pause_canel);
				}
				break;
			default:
				break;
		}
		return uiData;
	}

	/**
	 * Maps a new-path record to its display data. Here type 1 is pause and type 3 is battery,
	 * which differs from the legacy mapping. Every unmatched type or value still gets alarm or
	 * normal text, so the fields are never null.
	 */
	protected HistoryUiData getItemUiData(RfCommHistoryItem commH) {
		HistoryUiData uiData = new HistoryUiData();
		switch (commH.type) {
			case 0:
				if (commH.value == 0) {		//报警消除
					uiData.draw = pinkDrawable;
					uiData.title = getString(R.string.guard_title_safe);
					uiData.desc = getString(R.string.guard_desp_safe);
				}
				else {		//报警
					uiData.draw = redDrawable;
					uiData.title = getString(R.string.guard_title_alarm);
					uiData.desc = getString(R.string.guard_desp_alarm);
				}
				break;
			case 1:
				if (commH.value == 1) {		//报警暂停
					uiData.draw = violetDrawable;
					uiData.title = getString(R.string.guard_title_pause);
					uiData.desc = getString(R.string.guard_desp_pause);
				} else {		//报警解除
					uiData.draw = blueDrawable;
					uiData.title = getString(R.string.guard_title_pause_canel);
					uiData.desc = getString(R.string.guard_desp_pause_canel);
				}
				break;
			case 3:
				if (commH.value == 1) {		//电池低电
					uiData.draw = greenDrawable;
					uiData.title = getString(R.string.guard_title_low_power);
					uiData.desc = getString(R.string.guard_desp_low_power);
				} else {		//电池正常
					uiData.draw = yellowDrawable;
					uiData.title = getString(R.string.guard_title_normal_power);
					uiData.desc = getString(R.string.guard_desp_normal_power);
				}
				break;
			default:
				uiData.draw = redDrawable;
				uiData.title = getString(R.string.guard_title_alarm);
				uiData.desc = getString(R.string.guard_desp_alarm);
				break;
		}
		return uiData;
	}

	protected String getItemTime(int time) {
		// The cast to long comes before multiplying, so seconds such as 1700000000 do not overflow
		// int when turned into milliseconds.
		Date date = new Date(Long.valueOf((long) time * 1000));
		return child_sdf.format(date);
	}


	/**
	 * Inflates the group row once and caches its subviews. getGroupView stores the holder as the
	 * view's tag so recycled rows can reuse it.
	 */
	private class OperGroupItemHodler {
		private View view;
		private LinearLayout llBackgroud;
		private View liview;
		private TextView tvdItemDay;
		private TextView tvdItemYm;

		public OperGroupItemHodler(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);

			liview = subFindViewById(R.id.hr_ditem_li, view);
			tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
			tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
			llBackgroud = (LinearLayout)subFindViewById(R.id.ll_history_item_bg, view);
		}
	}
	
	/**
	 * Inflates the record row once and caches its connector lines, its background and its three
	 * text views for reuse through the view tag.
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
	
	public class ListItemAdapter extends BaseExpandableListAdapter {
		
		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Reads the same index in the active child list, which relies on groupData and that
			// list being aligned.
			return isSupportNewHistory ? newHischildData.get(groupPosition).size() : childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// The row views read the child lists directly, so this is never used to build a row.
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

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions and change whenever the lists are rebuilt.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			long time;
			String day;
			String year_mouth;
			OperGroupItemHodler hodler;
			if (convertView != null) {
				hodler = (OperGroupItemHodler) convertView.getTag();
			} else {
				hodler = new OperGroupItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
			}
			// The first group's row hides liview and sets no text; its date appears in the
			// floating header.
			if(groupPosition == 0){
				hodler.liview.setVisibility(View.GONE);
			} else {
				hodler.liview.setVisibility(View.VISIBLE);
				// Group timestamps are in seconds, so they are multiplied by 1000L to get
				// milliseconds for Date.
				time = groupData.get(groupPosition) * 1000l;
				if (time < 0) {
					// Each branch sets the background, the visibility and the colour, because
					// recycled rows may still carry the other branch's settings.
					hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
					day = getString(R.string.lock_time_unsynchronous);
					hodler.tvdItemYm.setVisibility(View.GONE);
					hodler.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
				} else {
					hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
					hodler.tvdItemYm.setVisibility(View.VISIBLE);
					hodler.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
					day = group_sdf_d.format(new Date(time));
					year_mouth = group_sdf_ym.format(new Date(time));
					hodler.tvdItemYm.setText(year_mouth);
				}
				hodler.tvdItemDay.setText(day);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {

			OperChildItemHodler hodler;
			if (convertView != null) {
				hodler = (OperChildItemHodler) convertView.getTag();
			} else {
				hodler = new OperChildItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
			}

			//只有一条数据且在第一组的时候不显示上下line
			if (1 == groupData.size() && ((!childData.isEmpty() && childData.get(0).size() == 1) || !newHischildData.isEmpty() && newHischildData.get(0).size() == 1)) {
				hodler.iconTop.setVisibility(View.INVISIBLE);
				hodler.iconBottom.setVisibility(View.INVISIBLE);
			} else {
				//第一组的第一条数据，不显示上方的line
				if (groupPosition == 0 && childPosition == 0) {
					hodler.iconTop.setVisibility(View.INVISIBLE);
					hodler.iconBottom.setVisibility(View.VISIBLE);
				} else if (groupPosition == groupData.size() - 1 && ((!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1) || !childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1)) {
					//最后一组的最后一条数据，不显示下方的line
					hodler.iconTop.setVisibility(View.VISIBLE);
					hodler.iconBottom.setVisibility(View.INVISIBLE);
				} else {
					hodler.iconTop.setVisibility(View.VISIBLE);
					hodler.iconBottom.setVisibility(View.VISIBLE);
				}
			}

			int time;
			HistoryUiData uiData;
			if (isSupportNewHistory) {
				RfCommHistoryItem itemData = newHischildData.get(groupPosition).get(childPosition);
				uiData = getItemUiData(itemData);
				time = itemData.timestamp;
				hodler.tvItemTitle.setText(uiData.title);
				hodler.tvItemDes.setText(uiData.desc);
				hodler.rlbg.setBackgroundDrawable(uiData.draw);
				// On the new path, records with a negative timestamp hide their time and disable
				// their background. The legacy path always shows the time.
				if (time < 0) {
					hodler.tvItemTime.setVisibility(View.GONE);
					hodler.rlbg.setEnabled(false);
				} else {
					hodler.tvItemTime.setVisibility(View.VISIBLE);
					hodler.tvItemTime.setText(getItemTime(time));
					hodler.rlbg.setEnabled(true);
				}
			} else {
				CommHistoryUtils.CommHistory itemData = childData.get(groupPosition).get(childPosition);
				uiData = getItemUiData(itemData);
				time = itemData.time_stamp;
				hodler.rlbg.setBackgroundDrawable(uiData.draw);
				hodler.tvItemTitle.setText(uiData.title);
				hodler.tvItemDes.setText(uiData.desc);
				hodler.tvItemTime.setText(getItemTime(time));
			}
			return convertView;
		}
	}

}

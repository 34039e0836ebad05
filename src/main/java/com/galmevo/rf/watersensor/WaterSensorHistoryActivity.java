/*
 * Shows a water sensor's event history as an expandable list grouped by calendar day, with a
 * pinned header showing the date of the group at the top of the visible area. initData chooses one
 * of two data paths through isSupportNewHistory. The legacy path turns the device's
 * CommDetectorHistory array into CommHistory entries, merges them with entries saved per serial
 * number, and saves the leading ones back in onStop. The newer path reads RfCommHistoryItem
 * entries from the shared query helper on WaterSensorTab. Both paths fill groupData with one
 * timestamp per day plus a parallel per-day child list, which ListItemAdapter renders and
 * changeHeadView maps scroll positions onto.
 */
package com.galmevo.rf.watersensor;

import android.content.Intent;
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
 * CallbackHandler receives library events and either re-reads device state or redraws the list for
 * whichever history path is active.
 */
public class WaterSensorHistoryActivity extends BaseActivity
{
	/**
	 * Taken from obj.dev_info in initData and handed to checkStatus on status events.
	 */
	protected DevInfo devInfo;
	/**
	 * The pinned header fields. When the group's timestamp is negative, tvHeadMouth and tvHeadWeek
	 * hold a device label and an unsynchronized-time notice instead of a date.
	 */
	private TextView tvHeadDay, tvHeadMouth, tvHeadYear, tvHeadWeek; // 分别是日  月 年  周
	private ImageView ivToTop;
	private ExpandableListView listview;
	private ListItemAdapter listAdapter;
	/**
	 * Legacy-path entries, rebuilt on each refresh and then merged with locallist; onStop persists
	 * its leading entries.
	 */
	private List<CommHistoryUtils.CommHistory> datalist;
	/**
	 * Formats for a child row's time, a group's day number, and a group's year-month taken from a
	 * string resource.
	 */
	private SimpleDateFormat child_sdf;
	private SimpleDateFormat group_sdf_d;
	private SimpleDateFormat group_sdf_ym;

	/**
	 * One timestamp per day group, taken from the group's first entry; index i lines up with
	 * childData or newHischildData, depending on the active path.
	 */
	private List<Integer> groupData; // group 数据
	private List<List<CommHistoryUtils.CommHistory>> childData;// child 数据
	private View headLine;
	/**
	 * Object handle from the intent extras; it stays 0 when there are no extras.
	 */
	private int handle;
	protected Obj obj;
	private CommHistoryUtils commHistory;
	/**
	 * The device's raw history array, read from the detector's private data in initData.
	 */
	protected CommDetectorHistory[] historyList;

	private Drawable violetDrawable; // 暂停
	private Drawable redDrawable; // 报警
	private Drawable blueDrawable;// 取消暂停
	private Drawable lightRedDrawable;
	private Drawable yellowDrawable;  // 正常电力
	private Drawable brownDrawable;
	private Drawable greenDrawable; //低电力
	private Drawable blackDrawable;
	private Drawable pinkDrawable; // 报警撤销
	/**
	 * Entries loaded from local storage for obj.sn in onResume; combineHistoryList appends them to
	 * datalist.
	 */
	private List<CommHistoryUtils.CommHistory> locallist= new ArrayList<CommHistoryUtils.CommHistory>();
	/**
	 * First visible flat position from onScroll, counting group header rows as well as children;
	 * changeHeadView converts it to a group index.
	 */
	private int lastVisibleItemPosition = 0;
	private boolean isShowTitle;
	/**
	 * Passed to ClRFDevQueryHistory as the query start. It is set to the first sorted entry's
	 * timestamp after a refresh and saved in onStop.
	 */
	private int lastTime = 0;

	//是否是支持新协议的history
	private boolean isSupportNewHistory = false;
	/**
	 * Entries for the newer history path, copied from the shared query helper on each refresh.
	 */
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	/**
	 * Per-day child lists for the newer path, parallel to groupData.
	 */
	private List<List<RfCommHistoryItem>> newHischildData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getExtraData must run first because initData looks the object up by handle.
		getExtraData();
		initData();
		child_sdf = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
		group_sdf_d = new SimpleDateFormat("dd",Locale.getDefault());
		group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month),Locale.getDefault());
		commHistory = new CommHistoryUtils(WaterSensorHistoryActivity.this);
		datalist = new ArrayList<CommHistoryUtils.CommHistory>();
		setContentView(R.layout.page_gatelock_hisrec);
		if (isShowTitle){
			setTitle(getString(R.string.title_hisrec));
			setTitleVisibility(true);
		}else{
			setTitleVisibility(false);
		}
		// Fills the header with today's date until changeHeadView has a group to show.
		setDefaultHead();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// With no device object, the activity only shows an offline notice and neither path loads
		// data.
		if(obj == null){
			AlertToast.showAlert(WaterSensorHistoryActivity.this, getString(R.string.sys_dev_offline));
		} else if (isSupportNewHistory) {
			// 需要新的history协议接口
			if (WaterSensorTab.sharedHistoryQueryHelper != null) {
				// The newer path marks the page as visited, then redraws from whatever the helper
				// already holds; later results come in through events 1285 and 1286.
				WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
			}
			refreshNewHistoryListItemData();
		} else {
			// The legacy path reloads locallist and lastTime from storage on each resume, asks the
			// device for history since lastTime, and redraws at once from the current array; event
			// 4 redraws again later.
			locallist.clear();
			if(commHistory != null){
				lastTime = commHistory.getHistoryLastTime(obj.sn);
				locallist = commHistory.getHistoryJsonData(obj.sn);
			}
			Log.Activity.e("read localList.size = " + locallist.size() + " ,lastTime = " + lastTime);
			CLib.ClRFDevQueryHistory(handle,lastTime);
			refreshListItemData();
		}

	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		// Each drawable is a hollow circle colour; getItemUiData gives one of them to each event
		// type as the row background.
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

		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<CommHistoryUtils.CommHistory>>();
		newHischildData = new ArrayList<>();
		listview = (ExpandableListView) subFindViewById(R.id.hr_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		// Removing the indicator suits the list because groups are always kept expanded.
		listview.setGroupIndicator(null);
		listview.setDivider(null);
		setBtnOnClick();
		setListTouchClick();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Saves only when there is data to save and a serial number to key it by.
		if(commHistory != null && !datalist.isEmpty() && obj != null){
			//本地仅保存 DOORLOCAL_INFO_NUM 条数据
			if(datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM){
				// subList(0, N) keeps indices 0 to N-1, so the first N entries in the sorted and
				// merged order are saved and later ones are dropped.
				commHistory.saveHistoryToJSON(obj.sn, datalist.subList(0,DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
			}else{
				commHistory.saveHistoryToJSON(obj.sn, datalist);
			}
			commHistory.saveLastTimeToJSON(obj.sn, lastTime);
			Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
		}
	}

	private void setDefaultHead()
	{
		// Current time in seconds, the same unit as every history timestamp passed to
		// Timer.getTime.
		int time = (int) (System.currentTimeMillis() / 1000);
		String day = Timer.getTime(time, "dd");
		String mouth = Timer.getTime(time, "MM");
		String year = Timer.getTime(time, "yyyy"+ getString(R.string.rf_ds_year_none));
		String week = Timer.getTime(time, "E");
		tvHeadDay.setText(day);
		tvHeadMouth.setText(mouth);
		tvHeadYear.setText(year);
		tvHeadWeek.setText(week);
	}

	private void setBtnOnClick()
	{
		ivToTop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Jumping to the top also resets the header to group 0 and hides the button until
				// the next scroll.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void getExtraData()
	{
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null){
			// Missing keys fall back to 0 and false, so the title is hidden unless the caller asks
			// for it.
			handle = b.getInt("handle");
			isShowTitle = b.getBoolean("isShowTitle");
		}
	}

	protected boolean initData()
	{
		// Returns whether a history array is available. historyList keeps its earlier value when
		// the lookup fails, so a later call can still return true.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if( null != obj && null != obj.dev_info )
		{
			devInfo = obj.dev_info;
			if (obj instanceof Slave)
			{
				Slave slave = (Slave)obj;
				// The history array and the new-history flag are read only for slaves matching
				// these type codes; for any other object both keep their earlier values.
				if( null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data
						&& ( (slave.dev_type==30&&slave.ext_type==51) || slave.ext_type==50 ))
				{
					historyList = ((CommDetector)slave.rfdev.dev_priv_data).his;
					CommDetectorStat mCommDetectorStat = ((CommDetector)slave.rfdev.dev_priv_data).stat;
					if (mCommDetectorStat != null) {
						isSupportNewHistory = mCommDetectorStat.is_support_new_history;
					}
				}
			}
		}
		return historyList != null;
	}

	/**
	 * Description : 刷新新history接口下的item
	 */
	private void refreshNewHistoryListItemData(){
		// All three lists are cleared before refilling, so a refresh replaces the data rather than
		// adding to it.
		mHistoryList.clear();
		groupData.clear();
		newHischildData.clear();
		if (WaterSensorTab.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(WaterSensorTab.sharedHistoryQueryHelper.getAllHistories());
		}

		//添加分类数据
		addNewHistoryGroupInfo();
		if (listAdapter != null){
			listAdapter.notifyDataSetChanged();
			// Every group is expanded after each refresh, because onGroupClick consumes clicks and
			// the user cannot expand groups.
			for(int i=0;!groupData.isEmpty() && i<groupData.size() ;i++){
				listview.expandGroup(i);
			}
		}
		// Re-applies the header for the last scroll position, since the group at that position may
		// have changed.
		changeHeadView(lastVisibleItemPosition);
	}

	/**
	 * Groups adjacent entries by date string the same way addGroupInfo does, but entries with
	 * timestamp 0 are skipped. Negative timestamps all map to "00", so a run of unsynchronized
	 * entries forms one group with a negative header timestamp. Example: days A, A, -5, -9, B give
	 * groupData [A1, -5, B] and children [[A1, A2], [-5, -9], [B]]. The final add runs even for an
	 * empty input, leaving one empty child list while groupData stays empty.
	 */
	private void addNewHistoryGroupInfo(){
		String day_bak = "";
        List<RfCommHistoryItem> items = new ArrayList<>();
		for(RfCommHistoryItem historyItem : mHistoryList){
            if (historyItem.timestamp != 0) {
                String day = getDateType(historyItem.timestamp);
                if (day_bak.equals("")) {
                    day_bak = day;
                    groupData.add(historyItem.timestamp);
                }
                if (day_bak.equals(day)) {
                    items.add(historyItem);
                    continue;
                }
                groupData.add(historyItem.timestamp);
                newHischildData.add(items);
                items = new ArrayList<>();
                items.add(historyItem);
                day_bak = day;
            }
        }
        newHischildData.add(items);

	}

    /**
     * Any negative timestamp yields the same key, so all unsynchronized entries compare equal as
     * one day.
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

	private void refreshListItemData(){
		// initData runs again so the newest history array is read; the method stops if there is no
		// array or no object.
		if(! initData() || obj == null){
			return;
		}
		datalist.clear();
		groupData.clear();
		childData.clear();
		if (historyList != null)
		{
			for (CommDetectorHistory his : historyList){
				// Entries not marked valid are left out.
				if (his.is_valid){
					CommHistoryUtils.CommHistory loche = new CommHistoryUtils.CommHistory(his);
					datalist.add(loche);
				}
			}
		}

		if(datalist.size() > 0){
			// Collections.sort is stable, so reversing first puts entries that compare equal in
			// the reverse of their array order.
			Collections.reverse(datalist);
			Collections.sort(datalist);
			// After sorting, the entry at index 0 sets the start time for the next device query.
			lastTime =  datalist.get(0).time_stamp;
		}
		StringBuffer dataStr = new StringBuffer();
		for(int i=0;i<datalist.size();i++){
			dataStr.append(i + " " + datalist.get(i).time_stamp + "\n");
		}
		StringBuffer localStr = new StringBuffer();
		for (int i = 0; i < locallist.size(); i++) {
			localStr.append(i + " " + locallist.get(i).time_stamp + "\n");
		}
		// Local entries are merged only after lastTime is taken, so lastTime comes from device
		// data alone.
		combineHistoryList(locallist, datalist);

		addGroupInfo();
		if (listAdapter != null){
			listAdapter.notifyDataSetChanged();
			for(int i=0;i<groupData.size() ;i++){
				listview.expandGroup(i);
			}
		}
		changeHeadView(lastVisibleItemPosition);
	}

	/**
	 * Appends srcList to dstList, dropping any overlap between dstList's tail and srcList's head,
	 * with entries compared by CommHistory.equals. If src's first timestamp is at least dst's
	 * last, it looks for an index i where src[0] equals dst[i] and src[k] equals dst[i+k] until
	 * dst ends. Example: dst [a30, b20, c20] and src [b20, c20, d10] match at i=1 with k=2, so
	 * only [d10] is appended. If no alignment holds, or the timestamp test fails, all of src is
	 * appended.
	 */
	public static void combineHistoryList(List<CommHistoryUtils.CommHistory> srcList,
										  List<CommHistoryUtils.CommHistory> dstList){
		if(srcList == null || srcList.isEmpty()){
			return;
		}

		if(dstList == null){
			dstList = new ArrayList<CommHistoryUtils.CommHistory>();
		}

		// An empty destination simply takes every source entry.
		if(dstList.isEmpty()){
			dstList.addAll(srcList);
			return;
		}

		//直接相连，然后在拼接处找合并点
		if(srcList.get(0).time_stamp >= dstList.get(dstList.size() - 1).time_stamp){
			int dataLen = dstList.size();
			int locDataLen = srcList.size();
			CommHistoryUtils.CommHistory locItem = srcList.get(0);
			for(int i=0; i<dataLen; i++){
				if(locItem.equals(dstList.get(i))){
					boolean isRightIndex = true;
					int k = 1;
					// The match stops at whichever list ends first. If src ends first, k equals
					// locDataLen and the appended subList is empty.
					for(; i+k<dataLen && k<locDataLen; k++){
						if(!srcList.get(k).equals(dstList.get(i+k))){
							isRightIndex = false;
							break;
						}
					}

					if(isRightIndex){

						dstList.addAll(srcList.subList(k, locDataLen));
						return;
					}
				}
			}

			// No position aligned, so the source is appended whole and overlapping entries appear
			// twice.
			dstList.addAll(srcList);
		} else {
			//拼接
			dstList.addAll(srcList);
		}
	}

	/**
	 * Splits datalist into runs of consecutive entries that share the same "yyyyMMdd" date
	 * string, so only adjacent entries join a group. groupData gets the timestamp of each run's
	 * first entry, and childData gets one list per run. With an empty datalist, childData still
	 * receives one empty list, but getGroupCount reads groupData, so nothing is shown.
	 */
	private void addGroupInfo()
	{
		String day_bak = "";
		List<CommHistoryUtils.CommHistory> item = new ArrayList<CommHistoryUtils.CommHistory>();
		for (CommHistoryUtils.CommHistory his : datalist)
		{
			String day = Timer.getTime(his.time_stamp, "yyyyMMdd");
			if (day_bak.equals("")){
				day_bak = day;
				groupData.add(his.time_stamp);
			}
			if (day_bak.equals(day)){
				item.add(his);
				continue;
			}
			groupData.add(his.time_stamp);
			childData.add(item);
			item = new ArrayList<CommHistoryUtils.CommHistory>();
			item.add(his);
			day_bak = day;
		}
		childData.add(item);
	}

	private void setListTouchClick()
	{
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Returning true consumes group clicks, so groups stay expanded.
				return true;
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// The second check runs last, so at the top the button is hidden even if
						// the first check showed it.
						if (listview.getLastVisiblePosition() > 0){
							ivToTop.setVisibility(View.VISIBLE);
						}
						if (listview.getFirstVisiblePosition() == 0){
							ivToTop.setVisibility(View.GONE);
						}
						// The header is updated only when scrolling stops, using the position that
						// onScroll recorded.
						changeHeadView(lastVisibleItemPosition);
						break;

					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}

	/**
	 * Maps a flat list position, where each group takes one header row plus its children, to a
	 * group index. itemId is the last flat position in the current group. Example: child sizes [3,
	 * 2, 4] give group 0 rows 0 to 3; position 5 is above 3, so itemId becomes 3 + 2 + 1 = 6 and
	 * group 1 is chosen. The i + 1 bound selects the last group when the position runs past the
	 * end.
	 */
	private void changeHeadView(int firstVisibleItem){
		if (groupData.size() == 0){
			return;
		}

		int g_id = 0, itemId = 0;
		if(isSupportNewHistory){
			itemId = newHischildData.get(0).size();
			for (int i = 0; i < groupData.size(); i++)
			{
				if (firstVisibleItem <= itemId || i + 1 >= newHischildData.size()){
					g_id = i;
					break;
				}
				// 注释： +1 是因为第一行 是组的数据 的长度
				itemId += newHischildData.get(i + 1).size() + 1;
			}
		}else{
			itemId = childData.get(0).size();
			for (int i = 0; i < groupData.size(); i++)
			{
				if (firstVisibleItem <= itemId || i + 1 >= childData.size()){
					g_id = i;
					break;
				}
				// 注释： +1 是因为第一行 是组的数据 的长度
				itemId += childData.get(i + 1).size() + 1;
			}
		}

		int timeStamp = groupData.get(g_id);
		// An unsynchronized group hides the date views and shows a longer notice in smaller text.
		// The branch below restores visibility and sizes because the same views are reused.
		if (timeStamp < 0 ){
			headLine.setVisibility(View.GONE);
			tvHeadDay.setVisibility(View.GONE);
			tvHeadYear.setVisibility(View.GONE);
			//设备时间未同步时提示文字较长，字比较小
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvHeadMouth.setText(getString(R.string.lock_device));
			tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
			return ;
		}
		headLine.setVisibility(View.VISIBLE);
		tvHeadDay.setVisibility(View.VISIBLE);
		tvHeadYear.setVisibility(View.VISIBLE);
		tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		// Day, month, year with its resource suffix, and weekday all come from the chosen group's
		// first timestamp.
		String day = Timer.getTime(groupData.get(g_id), "dd");
		String mouth = Timer.getTime(groupData.get(g_id), "MM");
		String year = Timer.getTime(groupData.get(g_id), "yyyy" + getString(R.string.rf_ds_year_none));
		String week = Timer.getTime(groupData.get(g_id), "E");
		tvHeadDay.setText(day);
		tvHeadMouth.setText(mouth);
		tvHeadYear.setText(year);
		tvHeadWeek.setText(week);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle,
	                               int callback_handle)
	{
		Log.CLib.i(String.format("--history--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",event, obj_handle, callback_handle));
		// The base handler runs first, then this activity adds its own handling per event code.
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event)
		{
			case 1:
			case 2:
			case 3:
			case 11:
			{
				// initData runs again before checkStatus so devInfo and the path flag reflect the
				// latest object.
				initData();
				checkStatus(event, obj_handle, devInfo);
				break;
			}
			case 4:
				// Event 4 redraws only on the legacy path; the newer path relies on the helper
				// events below.
				if (!isSupportNewHistory) {
					refreshListItemData();
				}
				break;
			case 1285:
				if (isSupportNewHistory) {
					if (WaterSensorTab.sharedHistoryQueryHelper != null){
						// Event 1285 starts a helper query. Event 1286 pulls its results from the
						// library and redraws.
						WaterSensorTab.sharedHistoryQueryHelper.startQueryHistory();
					}
				}
				break;
			case 1286:
				if (isSupportNewHistory) {
					if (WaterSensorTab.sharedHistoryQueryHelper != null){
						WaterSensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
						refreshNewHistoryListItemData();
					}
				}
				break;
			case 1298:
				AlertToast.showAlert(WaterSensorHistoryActivity.this, getString(R.string.common_fail));
				break;
			default:
				break;
		}
	}

	/**
	 * Maps a legacy entry's info_type and value to a drawable, title and description. Types 0, 1
	 * and 2 are the safe/alarm, power and pause states; any other combination leaves all three
	 * fields null.
	 */
	protected HistoryUiData getItemUiData(CommHistoryUtils.CommHistory commH)
	{
		HistoryUiData uiData = new HistoryUiData();
		switch (commH.info_type)
		{
			case 0:
			{
				if (commH.value == 0)
				{
					uiData.draw = pinkDrawable;
					uiData.title = getString(R.string.guard_title_safe);
					uiData.desc = getString(R.string.guard_desp_safe);
				}
				else if (commH.value == 1)
				{
					uiData.draw = redDrawable;
					uiData.title = getString(R.string.guard_title_alarm);
					uiData.desc = getString(R.string.guard_desp_alarm);
				}
			}
			break;

			case 1:
			{
				if (commH.value == 1)
				{
					uiData.draw = greenDrawable;
					uiData.title = getString(R.string.guard_title_low_power);
					uiData.desc = getString(R.string.guard_desp_low_power);
				}
				else if (commH.value == 0)
				{
					uiData.draw = yellowDrawable;
					uiData.title = getString(R.string.guard_title_normal_power);
					uiData.desc = getString(R.string.guard_desp_normal_power);
				}
			}
			break;

			case 2:
			{
				if (commH.value == 1)
				{
					uiData.draw = violetDrawable;
					uiData.title = getString(R.string.guard_title_pause);
					uiData.desc = getString(R.string.guard_desp_pause);
				}
				else if (commH.value == 0)
				{
					uiData.draw = blueDrawable;
					uiData.title = getString(R.string.guard_title_pause_canel);
					uiData.desc = getString(R.string.guard_desp_pause_canel);
				}
			}
			default:
		}
		return uiData;
	}

	/**
	 * Same mapping for the newer entry, but with different type codes: pause is type 1 and power
	 * is type 3. Any type not listed is shown in alarm style rather than left empty.
	 */
	protected HistoryUiData getItemUiData(RfCommHistoryItem commH)
	{
		HistoryUiData uiData = new HistoryUiData();
		switch (commH.type)
		{
			case 0:
			{
				if (commH.value == 0)
				{
					uiData.draw = pinkDrawable;
					uiData.title = getString(R.string.guard_title_safe);
					uiData.desc = getString(R.string.guard_desp_safe);
				}
				else if (commH.value == 1)
				{
					uiData.draw = redDrawable;
					uiData.title = getString(R.string.guard_title_alarm);
					uiData.desc = getString(R.string.guard_desp_alarm);
				}
			}
			break;

			case 1:
			{
				if (commH.value == 1)
				{
					uiData.draw = violetDrawable;
					uiData.title = getString(R.string.guard_title_pause);
					uiData.desc = getString(R.string.guard_desp_pause);
				}
				else if (commH.value == 0)
				{
					uiData.draw = blueDrawable;
					uiData.title = getString(R.string.guard_title_pause_canel);
					uiData.desc = getString(R.string.guard_desp_pause_canel);
				}
			}
			break;
			case 3:
			{
				if (commH.value == 1)
				{
					uiData.draw = greenDrawable;
					uiData.title = getString(R.string.guard_title_low_power);
					uiData.desc = getString(R.string.guard_desp_low_power);
				}
				else if (commH.value == 0)
				{
					uiData.draw = yellowDrawable;
					uiData.title = getString(R.string.guard_title_normal_power);
					uiData.desc = getString(R.string.guard_desp_normal_power);
				}
			}
			break;
			default :
				uiData.draw = redDrawable;
				uiData.title = getString(R.string.guard_title_alarm);
				uiData.desc = getString(R.string.guard_desp_alarm);
				break;
		}
		return uiData;
	}

	protected String getItemTime(int time)
	{
		// Seconds become milliseconds in long arithmetic; for example, 1,700,000,000 × 1000 would
		// overflow an int.
		Date date = new Date(Long.valueOf(time * 1000L));
		return child_sdf.format(date);

	}

	/**
	 * Holds the inflated child row and its timeline and text views; the adapter stores it as the
	 * row's tag for reuse.
	 */
	private class OperChildItemHodler
	{
		private View view;
		private View iconTop, iconBottom;
		private View rlbg;
		private TextView tvItemTitle, tvItemDes, tvItemTime;

		public OperChildItemHodler(ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// attachToRoot is false; the list attaches the row itself when the adapter returns it.
			view = inflater.inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
			iconTop = subFindViewById(R.id.hr_item_topline, view);
			iconBottom = subFindViewById(R.id.hr_item_bottomline,
					view);
			rlbg = subFindViewById(R.id.hr_title_rl, view);
			tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title,
					view);
			tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
			tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
		}
	}

	/**
	 * Holds the inflated group row: a connector line, day and year-month text, and a background.
	 */
	private class OperGroupItemHodler
	{
		private View view;
		private View liview;
		private TextView tvdItemDay, tvdItemYm;
		private LinearLayout llBackgroud;

		public OperGroupItemHodler(ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
			liview = subFindViewById(R.id.hr_ditem_li, view);
			tvdItemDay = (TextView) subFindViewById(
					R.id.hr_ditem_day, view);
			tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym,
					view);
			llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg,view);
		}
	}

	/**
	 * Row display values; fields not set by getItemUiData stay null.
	 */
	public static class HistoryUiData
	{
		Drawable draw;
		String title;
		String desc;
	}

	public class ListItemAdapter extends BaseExpandableListAdapter
	{

		@Override
		public int getGroupCount()
		{
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			if (isSupportNewHistory) {
				// The child count comes from the list for the active path, so groupData and that
				// list must have matching indexes.
				return newHischildData.get(groupPosition).size();
			}
			return childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return groupData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// Rows read the child lists directly, so no child object is returned.
			return null;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			OperGroupItemHodler bh;
			if (convertView != null){
				bh = (OperGroupItemHodler) convertView.getTag();
			}else{
				bh = new OperGroupItemHodler(parent);
				convertView = bh.view;
				convertView.setTag(bh);
			}
			// Group 0 hides the connector line above it; the other rows show it along with a date
			// or the unsynchronized label.
			if (groupPosition == 0){
				bh.liview.setVisibility(View.GONE);
			}else{
				bh.liview.setVisibility(View.VISIBLE);
				// Seconds to milliseconds; a negative value marks a group whose device time was
				// not synchronized.
				long time = groupData.get(groupPosition) * 1000L;
				String day;
				if(time<0){
					// Background, colour and visibility are set in both branches because recycled
					// rows keep their earlier settings.
					bh.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
					day = getString(R.string.lock_time_unsynchronous);
					bh.tvdItemYm.setVisibility(View.GONE);
					bh.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
				}else{
					bh.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
					bh.tvdItemYm.setVisibility(View.VISIBLE);
					bh.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
					day = group_sdf_d.format(new Date(time));
					String year_mouth = group_sdf_ym.format(new Date(time));
					bh.tvdItemYm.setText(year_mouth);
				}
				bh.tvdItemDay.setText(day);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent)
		{
			OperChildItemHodler bh;
			if (convertView != null){
				bh = (OperChildItemHodler) convertView.getTag();
			}else{
				bh = new OperChildItemHodler(parent);
				convertView = bh.view;
				convertView.setTag(bh);
			}
			// Chooses which timeline segments to draw. With one group holding a single entry, both
			// are hidden. The first child of the first group hides the top segment, and the last
			// child of the last group hides the bottom one. Each test checks whichever child list
			// is non-empty.
			if (1 == groupData.size() &&
					((!childData.isEmpty() && childData.get(0).size() == 1)
							|| (!newHischildData.isEmpty() && newHischildData.get(0).size() == 1) )){
				bh.iconTop.setVisibility(View.INVISIBLE);
				bh.iconBottom.setVisibility(View.INVISIBLE);
			}else if(groupPosition == 0 && childPosition == 0){
				bh.iconTop.setVisibility(View.INVISIBLE);
				bh.iconBottom.setVisibility(View.VISIBLE);
			}else if(groupPosition == groupData.size() - 1
							&& ((!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1)
					         || (!childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1)
							)){
				bh.iconTop.setVisibility(View.VISIBLE);
				bh.iconBottom.setVisibility(View.INVISIBLE);
			}else{
				bh.iconTop.setVisibility(View.VISIBLE);
				bh.iconBottom.setVisibility(View.VISIBLE);
			}
			CommHistoryUtils.CommHistory itemData;
			int time;
			if (isSupportNewHistory) {
				RfCommHistoryItem newItemData = newHischildData.get(groupPosition).get(childPosition);
				HistoryUiData uiData = getItemUiData(newItemData);
				time = newItemData.timestamp;
				bh.tvItemTitle.setText(uiData.title);
				bh.tvItemDes.setText(uiData.desc);
				bh.rlbg.setBackgroundDrawable(uiData.draw);
				// On the newer path, a negative timestamp hides the time and disables the
				// background; the legacy branch always shows a time.
				if (time < 0){
					bh.tvItemTime.setVisibility(View.GONE);
					bh.rlbg.setEnabled(false);
				}else{
					bh.tvItemTime.setVisibility(View.VISIBLE);
					bh.tvItemTime.setText(getItemTime(time));
					bh.rlbg.setEnabled(true);
				}
			} else {
				itemData = childData.get(groupPosition).get(childPosition);
				HistoryUiData uiData = getItemUiData(itemData);
				time = itemData.time_stamp;
				bh.rlbg.setBackgroundDrawable(uiData.draw);
				bh.tvItemTitle.setText(uiData.title);
				bh.tvItemDes.setText(uiData.desc);
				bh.tvItemTime.setText(getItemTime(time));
			}
			return convertView;
		}



		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Child rows are display-only.
			return false;
		}

	}

}

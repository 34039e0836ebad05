/*
 * Shows a door lock's history records as an expandable list grouped by day, with a fixed header
 * above the list that shows the date of the group currently at the top. onCreate reads the device
 * handle and title flag from the intent. onResume rebuilds the controller-name map and reloads
 * records from DoorLockTabActivity.sharedHistoryQueryHelper. refreshListItemData turns that flat
 * record list into parallel lists, groupData and childData, which both the adapter and
 * changeHeadView read. Device callbacks ask the helper to query, pull new results and redraw, so
 * initSubView must have created those lists before any refresh or callback runs.
 */
package com.galmevo.rf.lock;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.RfDoorLockController;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DoorLockRecordActivity extends BaseActivity{
	private ExpandableListView  	listview;
	private ListItemAdapter 		listAdapter;
	private DevInfo 				devInfo;
	/**
	 * Flat copy of the helper's records; it is cleared and refilled on every refresh and is the
	 * only input to addGroupInfo.
	 */
	private List<RfCommHistoryItem>				mHistoryList;
	/**
	 * One entry per group holding the timestamp, in seconds, of the group's first record; index i
	 * always matches childData index i.
	 */
	private List<Integer> 						groupData;
	private List<List<RfCommHistoryItem>> 		childData;
	private TextView tvHeadDay,tvHeadMouth,tvHeadWeek,tvHeadYear;
	private View headLine;
	private ImageView ivToTop;
	/**
	 * Flat position of the first visible row as reported by onScroll; group header rows and child
	 * rows are counted together, which is the scheme changeHeadView decodes.
	 */
	private int lastVisibleItemPosition = 0;
	private SimpleDateFormat  child_sdf;
	private SimpleDateFormat  group_sdf_d;
	private SimpleDateFormat  group_sdf_ym;
	private Drawable violetDrawable,redDrawable,blueDrawable,lightRedDrawable,yellowDrawable,brownDrawable,greenDrawable,blackDrawable,orangeDrawable;
	/**
	 * Object handle taken from the intent extras; it stays 0 when the intent carries no extras,
	 * and every UserManager lookup here uses it.
	 */
	private int handle;
	private boolean isShowTitle;
	/**
	 * Maps a controller id, as a decimal string, to its display name; getChildView uses it for
	 * lock events whose ex_type is 2.
	 */
	private Map<String, String> mControllerMap = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first so that handle and isShowTitle are set before the title decision below
		// and before onResume looks up the device.
		getExtraData();
		mHistoryList = new ArrayList<RfCommHistoryItem>();
		// Child rows show only the time of day, because the group header already carries the date.
		child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
		group_sdf_ym = new SimpleDateFormat(
				getString(R.string.rf_ds_year_month), Locale.getDefault());
		setContentView(R.layout.page_gatelock_hisrec);
		if (isShowTitle) {
			setTitle(getString(R.string.title_hisrec));
			setTitleVisibility(true);
		}else {
			setTitleVisibility(false);
		}
		
		// Fills the fixed header with today's date until real data arrives; this needs the header
		// TextViews to be bound already by initSubView, otherwise the setText calls fail.
		setDefaultHead();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Rebuilt on every resume, so renamed or newly added controllers appear when the user
		// returns to the page.
		initControllerNameMap();
		//重新进入历史记录页面，允许历史记录Helper更新UI
		if (null != DoorLockTabActivity.sharedHistoryQueryHelper) {
			DoorLockTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
		}
		
		checkStatus(0, handle, devInfo);
		// Reloads the list from the helper's current cache; this page sends no request of its own
		// here.
		refreshListItemData();
	}
	
	private void initControllerNameMap() {

		mControllerMap.clear();
		// The map stays empty unless the handle resolves to a Slave; the instanceof test also
		// rejects null.
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if(obj != null && obj instanceof Slave) {
			devInfo = obj.dev_info;
			
			Slave slave = (Slave)obj;
			if (slave == null || slave.rfdev == null || slave.rfdev.dev_priv_data == null) {
				return;
			}
			
			// The private data is assumed to be an RFDoorLockInfo; the controllers array supplies
			// the id-to-name pairs.
			RFDoorLockInfo doorLockInfo = (RFDoorLockInfo)slave.rfdev.dev_priv_data;
			if(null == doorLockInfo || null == doorLockInfo.controller || doorLockInfo.controller.length <= 0)
				return;

			RfDoorLockController[] controller = doorLockInfo.controller;
			
			for (int i = 0; i < controller.length; i++) {
				// If two controllers share an id, the later name overwrites the earlier one.
				mControllerMap.put(String.valueOf(controller[i].id), controller[i].name);
			}
		}
	}
	
	/**
	 * Unlike initControllerNameMap, this accepts any Obj type, and it leaves devInfo unchanged
	 * when the lookup returns null.
	 */
	private void initDevInfo() {

		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if(obj != null) {
			devInfo = obj.dev_info;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// The nine ring drawables are loaded once and shared by every child row; getChildView
		// picks one per record type.
		violetDrawable = getResources().getDrawable(
				R.drawable.shape_circle_hollow_violet_color);
		redDrawable = getResources().getDrawable(
				R.drawable.shape_circle_hollow_red_color);
		blueDrawable = getResources().getDrawable(
				R.drawable.shape_circle_hollow_blue_color);
		lightRedDrawable = getResources().getDrawable(
				R.drawable.shape_circle_hollow_lightred_color);
		yellowDrawable = getResources().getDrawable(
				R.drawable.shape_circle_hollow_yellow_color);
		brownDrawable = getResources().getDrawable(
				R.drawable.shape_circle_hollow_brown_color);
		greenDrawable = getResources().getDrawable(
				R.drawable.shape_circle_hollow_green_color);
		blackDrawable = getResources().getDrawable(
				R.drawable.shape_circle_hollow_black_color);
		orangeDrawable = getResources().getDrawable(
				R.drawable.shape_circle_hollow_orange_color);
		tvHeadDay = (TextView)subFindViewById(R.id.hr_headtv_day);
		tvHeadMouth = (TextView)subFindViewById(R.id.hr_headtv_mouth);
		tvHeadWeek = (TextView)subFindViewById(R.id.hr_headtv_week);
		tvHeadYear = (TextView)subFindViewById(R.id.hr_headtv_year);
		headLine = subFindViewById(R.id.hr_headview);
		ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
		// The group and child lists are created here rather than in field initializers, so
		// refreshListItemData and changeHeadView depend on this method having run first.
		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<RfCommHistoryItem>>();
		listview = (ExpandableListView)subFindViewById(R.id.hr_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		// Removing the default indicator and divider leaves the timeline look to the row layouts
		// themselves.
		listview.setGroupIndicator(null);  
		listview.setDivider(null);
		setBtnOnClick();
		setListTouchClick();
	}
	

	/**
	 * @方法名字 setDefaultHead
	 * @函数功能 设置默认显示的头部
	 * @返回类型 void
	 */
	private void setDefaultHead() {
		// Current time in whole seconds, the same unit the history timestamps use, which
		// Timer.getTime receives here as well.
		int time = (int) (System.currentTimeMillis()/1000);
		String day = Timer.getTime(time, "dd");
		String mouth = Timer.getTime(time, "MM");
		String year = Timer.getTime(time, "yyyy"+getString(R.string.rf_ds_year_none));
		String week = Timer.getTime(time, "E");
		tvHeadDay.setText(day);
		tvHeadMouth.setText(mouth);
		tvHeadYear.setText(year);
		tvHeadWeek.setText(week);
	}
	
	/**
	 * @方法名字 setBtnOnClick
	 * @函数功能 设置回到顶部
	 * @返回类型 void
	 */
	private void setBtnOnClick() {
		ivToTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Jumps to flat position 0 and sets the header to group 0 straight away, because
				// no idle scroll event may follow the jump.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}
	/**
	 * When there are no extras, handle stays 0 and isShowTitle stays false, so the title bar is
	 * hidden.
	 */
	private void getExtraData(){
		Bundle bundle = getIntent().getExtras();
		if (null != bundle){
			handle = bundle.getInt("handle");
			isShowTitle = bundle.getBoolean("isShowTitle");
		}
	}

	private void refreshListItemData(){
		//原始数据请求由后台服务完成，这里只需从历史逻辑控制器获得
		mHistoryList.clear();
		groupData.clear();
		childData.clear();
		if (null != DoorLockTabActivity.sharedHistoryQueryHelper) {
			// If the shared helper is null, the lists stay empty, and changeHeadView returns
			// early, leaving the header text as it was.
			mHistoryList.addAll(DoorLockTabActivity.sharedHistoryQueryHelper.getAllHistories());
		} 
		addGroupInfo();
		if(listAdapter != null) {
			listAdapter.notifyDataSetChanged();
			// Every group is expanded, because group clicks are consumed and the user has no other
			// way to expand a group.
			for(int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
				 listview.expandGroup(i);
			}
		}
		// Recomputes the header from the last scroll position, since the group boundaries may have
		// moved after the reload.
		changeHeadView(lastVisibleItemPosition);
	}
	/**
	 * Builds groups by walking the history in order: a new group starts whenever an item's
	 * date text differs from the previous kept item's, so only adjacent same-day items
	 * share a group. Each group's key is the timestamp of its first item.
	 */
	private void addGroupInfo(){
		// Holds the date key of the group being built; before the first kept record it matches no
		// key, which is how the first group gets opened.
		String day_bak = "";
		List<RfCommHistoryItem> item_data = new ArrayList<RfCommHistoryItem>();
		for (RfCommHistoryItem historyItem : mHistoryList) {
			if (0 == historyItem.timestamp){//无时间戳时，不显示这条历史记录
				continue;
			}
			// The key includes year and month, so the same day number in different months never
			// merges; each negative timestamp maps to the same key, so neighbouring unsynchronized
			// records share one group.
			String day = getDateType(historyItem.timestamp);//获取日期（dd）
			if (day_bak.equals("")) {
				day_bak = day;
				// The first kept record opens group 0 and then also falls into the equal-key
				// branch below, which adds it as that group's first child.
				groupData.add(historyItem.timestamp);//添加组数据
			}
			if (day_bak.equals(day)) {
				item_data.add(historyItem);//添加到组的childdata
			} else {//新加一组
				groupData.add(historyItem.timestamp);
				childData.add(item_data);
				item_data = new ArrayList<RfCommHistoryItem>();
				item_data.add(historyItem);
				day_bak = day;
			}
		}
		// Closes the last group; for example, days A, A, B, A give groups A with 2 children, B
		// with 1 and A with 1. If no record is kept, childData receives one empty list while
		// groupData stays empty, and the adapter shows nothing because its counts come from
		// groupData.
		childData.add(item_data);
	}
	/**
	 * @方法名字 getDateType
	 * @函数功能 根据时间戳获取某一天
	 * @参数 timeStamp
	 * @返回类型 String
	 */
	private String getDateType(int timeStamp){
		String desc = "";
		// Negative timestamps are the unsynchronized records that the header and rows render with
		// the lock_time_unsynchronous text.
		if(timeStamp<0){
			desc = "00";
		}else{
			desc = Timer.getTime(timeStamp,"yyyyMMdd");
		}
		
		return desc;
	}

	private void setListTouchClick() {
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so groups can never be collapsed.
				return true;
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Order matters: the button is first shown when any row past position 0 is
					// visible, then hidden again when row 0 is at the top, so it stays visible
					// only once the list is scrolled down.
					if(listview.getLastVisiblePosition()>0){
						ivToTop.setVisibility(View.VISIBLE);
					}
					if(listview.getFirstVisiblePosition()==0){
						
						ivToTop.setVisibility(View.GONE);
					}
					
					// The header is updated only when scrolling stops, using the position that
					// onScroll last stored.
					changeHeadView(lastVisibleItemPosition);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Records only the position here; the group lookup is left to the idle state so
				// that it does not run on every scroll frame.
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}
	/**
	 * @方法名字 changeHeadView
	 * @函数功能 根据listview的滚动改变头部日期的显示
	 * @返回类型 void
	 */
	private void changeHeadView(int firstVisibleItem){
		if(groupData.size() == 0){
			return ;
		}
		int g_id = 0;
		int cur_id = firstVisibleItem;
		// Group 0's header is flat position 0 and its children take positions 1 to n0, so
		// positions up to item_num belong to group 0. Each later group adds its own header row
		// plus its children.
		int item_num = childData.get(0).size();
		for (int i = 0; i < groupData.size(); i++) {
			//找到当前可见项所在的组，最后一组时停止
			if(cur_id <= item_num || i + 1 >= childData.size()){
				g_id = i;
				break;
			}
			item_num += (childData.get(i + 1).size() + 1);
		}
		int date_time = groupData.get(g_id);
		// An unsynchronized group reuses the month and week views for two text labels and resizes
		// them; the else branch restores the sizes, because the same views switch back and forth.
		if(date_time < 0){
			headLine.setVisibility(View.GONE);
			tvHeadDay.setVisibility(View.GONE);
			tvHeadYear.setVisibility(View.GONE);
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
			tvHeadMouth.setText(getString(R.string.lock_device));
			tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
		}else{
			headLine.setVisibility(View.VISIBLE);
			tvHeadDay.setVisibility(View.VISIBLE);
			tvHeadYear.setVisibility(View.VISIBLE);
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
			String day = Timer.getTime(groupData.get(g_id), "dd");
			String mouth = Timer.getTime(groupData.get(g_id), "MM");
			String year = Timer.getTime(groupData.get(g_id), "yyyy"+getString(R.string.rf_ds_year_none));
			String week = Timer.getTime(groupData.get(g_id), "E");
			tvHeadDay.setText(day);
			tvHeadMouth.setText(mouth);
			tvHeadYear.setText(year);
			tvHeadWeek.setText(week);
		}
	}

	/**
	 * Reads groupData and childData directly; getChild returns null, and getChildView indexes
	 * childData itself.
	 */
	public class ListItemAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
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
			// Ids are plain positions, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			OperGroupItemHodler hodler = null;
			if (convertView != null) {
				hodler = (OperGroupItemHodler) convertView.getTag();
			} else {
				hodler = new OperGroupItemHodler(parent);
				convertView = hodler.view;
				convertView.setTag(hodler);
			}
			String day = "";
			String year_mouth;
			// Group 0's date row is hidden and its text is not updated; the fixed header above the
			// list shows that date instead.
			if(groupPosition==0){
				hodler.liview.setVisibility(View.GONE);
			}else{
				hodler.liview.setVisibility(View.VISIBLE);
				// The multiplication is done in long because seconds times 1000 overflows int; for
				// example, 1,700,000,000 × 1000 exceeds 2^31.
				long time = groupData.get(groupPosition)*1000L;
				if (time < 0) {
					// Each branch resets background, visibility and text colour, so a recycled
					// view never keeps the styling of another group.
					hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
					day = getString(R.string.lock_time_unsynchronous);
					hodler.tvdItemYm.setVisibility(View.GONE);
					hodler.tvdItemDay.setTextColor(
							getResources().getColor(R.color.background_grayer));
				}else {
					hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
					hodler.tvdItemYm.setVisibility(View.VISIBLE);
					hodler.tvdItemDay.setTextColor(
							getResources().getColor(R.color.main_color));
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
			OperChildItemHodler hodler = null;
			if (convertView != null) {
				hodler = (OperChildItemHodler) convertView.getTag();
			} else {
				hodler = new OperChildItemHodler(parent);
				convertView = hodler.view;
				convertView.setTag(hodler);
			}
			
			RfCommHistoryItem itemData = childData.get(groupPosition).get(childPosition);

			//首项隐藏上连线，末项隐藏下连线
			if( groupData.size()==1 && childData.get(0).size()==1){
			    hodler.iconTop.setVisibility(View.INVISIBLE);
			    hodler.iconBottom.setVisibility(View.INVISIBLE);
			}else if(groupPosition == 0 && childPosition == 0){
				hodler.iconTop.setVisibility(View.INVISIBLE);
				hodler.iconBottom.setVisibility(View.VISIBLE);
			}else if( groupPosition == groupData.size()-1 
					&& childPosition == childData.get(groupPosition).size()-1){
				hodler.iconTop.setVisibility(View.VISIBLE);
			    hodler.iconBottom.setVisibility(View.INVISIBLE);
			}else{
				hodler.iconTop.setVisibility(View.VISIBLE);
			    hodler.iconBottom.setVisibility(View.VISIBLE);
			}
			StringBuilder sBuilder = new StringBuilder();
			// type selects the title, ring colour and description; ex_type and ex_value refine
			// types 3 and 4.
			switch (itemData.type) {
			case 0://正常工作
				if(itemData.value == 1){
					hodler.rlbg.setBackgroundDrawable(lightRedDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_on));
					sBuilder.append(getString(R.string.guard_desp_on));
				}else if(itemData.value == 0){
					hodler.rlbg.setBackgroundDrawable(blueDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_off));
					sBuilder.append(getString(R.string.guard_desp_off));
				}
				break;
			case 1://网关异常
				hodler.rlbg.setBackgroundDrawable(yellowDrawable);
				hodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
				sBuilder.append(getString(R.string.guard_desp_nonnormal_vibrate2));
				break;
			case 3://电量过低
				if(itemData.ex_type == 1){
					hodler.rlbg.setBackgroundDrawable(orangeDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
					// ex_value is inserted into the string resource through String.format.
					sBuilder.append(String.format(getString(R.string.guard_desp_lower_battery),itemData.ex_value));
				}else if(itemData.ex_type == 2){
					hodler.rlbg.setBackgroundDrawable(brownDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
					sBuilder.append(String.format(getString(R.string.guard_desp_low_battery), itemData.ex_value));
				}else{
					hodler.rlbg.setBackgroundDrawable(brownDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
					sBuilder.append(getString(R.string.guard_comm_desp_low_battery));
				}
				break;
			case 4://开关锁
				// For lock events the description is built in two parts: a source chosen by
				// ex_type, then an open or closed suffix chosen by value.
				if(itemData.ex_type ==1 ){
					sBuilder.append(getString(R.string.guard_desp_app));
				}else if(itemData.ex_type ==2){
					String controllerName = mControllerMap.get(String.valueOf(itemData.ex_value));
					if (TextUtils.isEmpty(controllerName)) {
						// Falls back to the remote label followed by the raw id; for example,
						// ex_value 3 with no stored name gives that label followed by "3".
						controllerName = new StringBuilder(getString(R.string.guard_desp_remote)).append(itemData.ex_value).toString();
					}
					sBuilder.append(controllerName).append(" ");
				}else if(itemData.ex_type ==3){
					sBuilder.append(getString(R.string.guard_desp_physical));
				}else if(itemData.ex_type ==5){
					sBuilder.append(getString(R.string.guard_desp_system));
				}else if(itemData.ex_type ==4){
					sBuilder.append(getString(R.string.guard_desp_wifi));
				}
				// Any value other than 1 is rendered as a close event.
				if(itemData.value == 1){
					hodler.rlbg.setBackgroundDrawable(redDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_on));
					sBuilder.append(getString(R.string.guard_desp_lock_open));
				}else{
					hodler.rlbg.setBackgroundDrawable(violetDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_off));
					sBuilder.append(getString(R.string.guard_desp_lock_close));
				}
				break;
			default:
				// Any type without its own case is shown with the abnormal title and an error
				// description.
				hodler.rlbg.setBackgroundDrawable(yellowDrawable);
				hodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
				sBuilder.append(getString(R.string.guard_desp_error));
				break;
			}

			hodler.tvItemDes.setText(sBuilder.toString());
			// Rows with a negative timestamp hide the time and disable the ring view, so it can
			// take its disabled drawable state.
			if (itemData.timestamp < 0) {
				hodler.tvItemTime.setVisibility(View.GONE);
				hodler.rlbg.setEnabled(false);
			} else {
				hodler.tvItemTime.setVisibility(View.VISIBLE);
				// Timestamps are seconds; multiplying by 1000L as a long gives the milliseconds
				// that Date expects.
				Date date = new Date(Long.valueOf(itemData.timestamp*1000L));
				String time = child_sdf.format(date);
				hodler.tvItemTime.setText(time);
				hodler.rlbg.setEnabled(true);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	private class OperChildItemHodler{
		private View view;
		private View iconTop,iconBottom,rlbg;
		private TextView tvItemTitle,tvItemDes,tvItemTime;
		
		public OperChildItemHodler(ViewGroup parent){
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Inflated with attachToRoot set to false, so the adapter returns a detached view for
			// the list to attach itself.
			view = inflater.inflate(R.layout.liststyle_gatelock_record_item_child,parent,false);
			
			//保存item中的各个View
			iconTop = subFindViewById(R.id.hr_item_topline,view);
			iconBottom = subFindViewById(R.id.hr_item_bottomline,view);
			rlbg = subFindViewById(R.id.hr_title_rl,view);
			tvItemTitle = (TextView)subFindViewById(R.id.hr_item_title,view);
			tvItemDes = (TextView)subFindViewById(R.id.hr_item_dsp,view);
			tvItemTime = (TextView)subFindViewById(R.id.hr_item_time,view);
		}
	}
	
	private class OperGroupItemHodler {
		private View view,liview;
		private TextView tvdItemDay,tvdItemYm;
		private LinearLayout llBackgroud;

		public OperGroupItemHodler(ViewGroup parent) {
			// 加载分组布局
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// The group layout is inflated once per recycled view; getGroupView then reuses this
			// holder through the view tag.
			view = inflater.inflate(R.layout.liststyle_gatelock_record_item_group,parent,false);
			liview = subFindViewById(R.id.hr_ditem_li,view);
			tvdItemDay = (TextView)subFindViewById(R.id.hr_ditem_day,view);
			tvdItemYm = (TextView)subFindViewById(R.id.hr_ditem_ym,view);
			llBackgroud = (LinearLayout)subFindViewById(R.id.ll_history_item_bg,view);
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle){
		// The object handle is logged as zero-padded 8-digit hex.
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				 event, obj_handle, callback_handle));
		  
		// The base handler runs first, so its handling of every event comes before the
		// page-specific actions below.
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			// Device-level events re-resolve devInfo before it is passed to checkStatus together
			// with the event code.
			initDevInfo();
			checkStatus(event, obj_handle, devInfo);
			break;

		case 1285:
			if (null != DoorLockTabActivity.sharedHistoryQueryHelper) {
				// Asks the shared helper to start a history query; the list is not redrawn until
				// event 1286 arrives.
				DoorLockTabActivity.sharedHistoryQueryHelper.startQueryHistory();
			}
			break;

		case 1286:
			if (null != DoorLockTabActivity.sharedHistoryQueryHelper) {
				// Pulls the fetched records into the helper before refreshListItemData copies
				// them, so this order has to stay.
				DoorLockTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
				refreshListItemData();
			}
			break;

		case 1298:
			// A toast is the only feedback for event 1298; the list is left as it is.
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;

		default:
			break;
		}
		
	}
}

/*
 * Shows a scene panel's history records as an expandable list grouped by calendar day, with a page
 * header that shows the date of the group at the top of the scroll. onCreate reads the device
 * handle, resolves the ScenePanel, creates the formats and lists, then sets the layout. onResume
 * and callback 1286 reload records from SceneTab.sharedHistoryQueryHelper and split them into
 * groupData (one timestamp per day) and the parallel childData lists. The adapter reads both lists
 * directly, so they must be rebuilt together before notifyDataSetChanged. The scroll listener
 * records the first visible flat position, which changeHeadView maps back to a day group.
 */
package com.galmevo.rf.scenecontrol;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SceneHistoryActivity extends BaseActivity {
	
	private SimpleDateFormat child_sdf;
	private SimpleDateFormat group_sdf_d;
	private SimpleDateFormat group_sdf_ym;
	private ExpandableListView listview;
	private ListItemAdapter listAdapter;
	private ImageView ivToTop;
	private TextView tvHeadDay;
	private TextView tvHeadMouth;
	private TextView tvHeadWeek;
	private TextView tvHeadYear;
	/**
	 * Flat list position of the first visible row, overwritten on every onScroll and read by
	 * changeHeadView when scrolling stops or data is reloaded.
	 */
	private int lastVisibleItemPosition = 0;

	private List<RfCommHistoryItem> mHistoryList;
	/**
	 * One entry per day group, holding the timestamp (seconds) of that day's first record; index i
	 * always pairs with childData index i.
	 */
	private List<Integer> groupData;
	private List<List<RfCommHistoryItem>> childData;
	/**
	 * Device handle from the launching intent; it stays 0 when no extras were passed.
	 */
	private int handle;

	protected DevInfo devInfo;
	private ScenePanel mScenePanel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtraData must run before initData, which looks the device up by handle;
		// initResources runs before setContentView so the lists and formats exist before any view
		// or adapter callback can read them.
		getExtraData();
		initData();
		initResources();
		setContentView(R.layout.page_gatelock_hisrec);

		setDefaultHead();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads only when the shared helper exists; otherwise the list keeps whatever it showed
		// before.
		if (SceneTab.sharedHistoryQueryHelper != null) {
			SceneTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
			refreshHistoryListItemData();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitleVisibility(false);
		tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
		tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
		tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
		tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
		ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
		listview = (ExpandableListView) subFindViewById(R.id.hr_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		listview.setGroupIndicator(null);
		listview.setDivider(null);
		setBtnOnClick();
		setListTouchClick();
	}

	private void setDefaultHead() {
		long curTs = 0;
		curTs = System.currentTimeMillis();
		// Milliseconds are turned into whole seconds as an int, the unit Timer.getTime is also
		// given for record timestamps.
		int date = (int) (curTs / 1000);
		String dateDay = Timer.getTime(date, "dd");
		String dateMouth = Timer.getTime(date, "MM");
		// The localized suffix string is appended to the year pattern, so the header year carries
		// that suffix.
		String dateYear = Timer.getTime(date, "yyyy"
				+ getString(R.string.rf_ds_year_none));
		String dateWeek = Timer.getTime(date, "E");
		tvHeadDay.setText(dateDay);
		tvHeadMouth.setText(dateMouth);
		tvHeadYear.setText(dateYear);
		tvHeadWeek.setText(dateWeek);
	}

	private void setBtnOnClick() {
		ivToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the top, so the header is reset to group 0 and the button hidden right
				// away instead of waiting for a scroll-idle event.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
		}
	}

	/**
	 * Returns whether a ScenePanel is known. A panel is taken only from a Slave with dev_type 30,
	 * ext_type 64 and non-null private data; when the lookup fails, devInfo and mScenePanel keep
	 * their earlier values rather than being cleared.
	 */
	protected boolean initData() {
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null
						&& slave.rfdev.dev_priv_data != null) {
					if (slave.dev_type == 30
							&& slave.ext_type == 64) {
						mScenePanel = (ScenePanel) slave.rfdev.dev_priv_data;
					}
				}
			}
		}
		return mScenePanel != null;
	}

	private void initResources() {
		child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
		group_sdf_ym = new SimpleDateFormat(
				getString(R.string.rf_ds_year_month), Locale.getDefault());
		mHistoryList = new ArrayList<RfCommHistoryItem>();
		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<RfCommHistoryItem>>();
	}

	/**
	 * Clears all three lists before refilling, so records from an earlier load never mix in; every
	 * group is then expanded, and since group clicks are consumed they stay expanded.
	 */
	private void refreshHistoryListItemData() {
		mHistoryList.clear();
		groupData.clear();
		childData.clear();
		if (SceneTab.sharedHistoryQueryHelper != null) {
			mHistoryList
					.addAll(SceneTab.sharedHistoryQueryHelper.getAllHistories());
		}
		addHistoryGroupInfo();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
			for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
				listview.expandGroup(i);
			}
		}
		changeHeadView(lastVisibleItemPosition);
	}

	// 按天将历史记录分组
	private void addHistoryGroupInfo() {
		// Groups consecutive records with the same yyyyMMdd day, so the input must already be
		// ordered with each day's records adjacent; a day that reappears later starts a new group.
		// Example: days A, A, B gives groupData [tsA1, tsB] and childData [[A1, A2], [B]].
		String day_bak = "";
		List<RfCommHistoryItem> items = new ArrayList<RfCommHistoryItem>();
		for (RfCommHistoryItem historyItem : mHistoryList) {
			// Records with timestamp 0 are skipped and appear in no group.
			if (historyItem.timestamp == 0) {
				continue;
			}
			String day = getDateType(historyItem.timestamp);
			// An empty day_bak marks the first kept record, which opens the first group;
			// getDateType never returns an empty string.
			if (day_bak.equals("")) {
				day_bak = day;
				groupData.add(historyItem.timestamp);
			}
			if (day_bak.equals(day)) {
				items.add(historyItem);
			} else {
				groupData.add(historyItem.timestamp);
				childData.add(items);
				items = new ArrayList<RfCommHistoryItem>();
				items.add(historyItem);
				day_bak = day;
			}
		}
		// The last open group is always appended; with no kept records this adds one empty list
		// while groupData stays empty, which the adapter never reads because getGroupCount is 0.
		childData.add(items);
	}

	private String getDateType(int timeStamp) {
		String desc;
		// All negative timestamps share the key "00" and therefore fall into one group.
		if (timeStamp < 0) {
			desc = "00";
		} else {
			desc = Timer.getTime(timeStamp, "yyyyMMdd");
		}
		return desc;
	}

	private void setListTouchClick() {
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so groups cannot be collapsed.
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
					// The later check wins: the button shows when scrolled past the first row and
					// is hidden whenever row 0 is at the top.
					if (listview.getLastVisiblePosition() > 0) {
						ivToTop.setVisibility(View.VISIBLE);
					}
					if (listview.getFirstVisiblePosition() == 0) {
						ivToTop.setVisibility(View.GONE);
					}
					changeHeadView(lastVisibleItemPosition);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}

	// 根据第一个可见项找到其所在的分组, 并在头部显示该分组的日期
	private void changeHeadView(int firstVisibleItem) {
		// Maps a flat position to its group: group 0 occupies rows 0..n0 (header plus children),
		// each later group adds its header and children. itemId is the last row of group i.
		// Example: sizes [3, 2] give rows 0–3 and 4–6; position 5 fails 5<=3, itemId becomes 6, so
		// g_id is 1. Positions past the end resolve to the last group.
		int g_id = 0;
		// Nothing to show without groups, and childData.get(0) is read only after this check.
		if (groupData.size() == 0) return;
		int itemId = childData.get(0).size();
		for (int i = 0; i < groupData.size(); i++) {
			if (firstVisibleItem <= itemId) {
				g_id = i;
				break;
			} else if (i + 1 < childData.size()) {
				itemId += childData.get(i + 1).size() + 1;
			} else {
				g_id = i;
				break;
			}
		}
		String dateDay = Timer.getTime(groupData.get(g_id), "dd");
		String dateMouth = Timer.getTime(groupData.get(g_id), "MM");
		String dateYear = Timer.getTime(groupData.get(g_id), "yyyy"
				+ getString(R.string.rf_ds_year_none));
		String dateWeek = Timer.getTime(groupData.get(g_id), "E");
		tvHeadDay.setText(dateDay);
		tvHeadMouth.setText(dateMouth);
		tvHeadYear.setText(dateYear);
		tvHeadWeek.setText(dateWeek);
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			initData();
			checkStatus(what, arg1, devInfo);
			break;

		case 1285:
			if (SceneTab.sharedHistoryQueryHelper != null) {
				SceneTab.sharedHistoryQueryHelper.startQueryHistory();
			}
			break;
		case 1286:
			if (SceneTab.sharedHistoryQueryHelper != null) {
				SceneTab.sharedHistoryQueryHelper.obtainHisFromSDK();
				refreshHistoryListItemData();
			}
			break;
		case 1298:
			// 查询失败, 在界面上显示提示信息
			AlertToast.showAlert(SceneHistoryActivity.this,
					getString(R.string.common_fail));
			break;

		default:
			break;
		}
	}

	/**
	 * Only keys 0 to 3 that exist and are marked valid give a name; anything else, including a
	 * null panel, gives "". Callers pass value - 1, so value 1 reads keys[0] and value 0 yields
	 * "".
	 */
	private String getKeyName(int keyId) {
		String keyName;
		if (keyId >= 0 && 4 > keyId && null != mScenePanel
				&& mScenePanel.keys[keyId] != null && mScenePanel.keys[keyId].valid) {
			keyName = mScenePanel.keys[keyId].name;
		} else {
			keyName = "";
		}
		return keyName;
	}

	/**
	 * Plain holder for one record's outline color, title and description.
	 */
	class HistoryUiData {
		String desc;
		int drawColor;
		String title;
	}

	/**
	 * Chooses color, title and description from the record type: type 3 splits on value 0 versus
	 * any other value, types 0, 4 and 5 append the key name (after a space unless the language is
	 * Chinese), and every other type uses the default texts. It never returns null.
	 */
	protected HistoryUiData getItemUiData(RfCommHistoryItem rfCommHistoryItem) {
		HistoryUiData uiData = new HistoryUiData();
		StringBuffer action = new StringBuffer();
		switch (rfCommHistoryItem.type) {
		case 3:// 电池电压状态
			if (rfCommHistoryItem.value == 0) {
				uiData.drawColor = Color.parseColor("#FFFF00");
				uiData.title = getString(R.string.guard_title_normal_power);
				uiData.desc = getString(R.string.guard_desp_normal_power);
			} else {
				uiData.drawColor = Color.parseColor("#FB8996");
				uiData.title = getString(R.string.guard_title_low_power);
				uiData.desc = getString(R.string.guard_desp_low_power);
			}
			break;
		case 5:// 重命名场景
			uiData.drawColor = Color.parseColor("#fe6ee4");
			uiData.title = getString(R.string.rf_hm_his_rename_title);
			action.append(getString(R.string.rf_hm_his_rename_desp));
			if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
				action.append(" ");
			action.append(getKeyName(rfCommHistoryItem.value - 1));
			uiData.desc = action.toString();
			break;
		case 4:// 编辑场景
			uiData.drawColor = Color.parseColor("#51ff5c");
			uiData.title = getString(R.string.rf_hm_his_edit_title);
			action.append(getString(R.string.rf_hm_his_edit_desp));
			if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
				action.append(" ");
			action.append(getKeyName(rfCommHistoryItem.value - 1));
			uiData.desc = action.toString();
			break;
		case 0:// 执行场景
			uiData.drawColor = Color.parseColor("#4243ff");
			uiData.title = getString(R.string.rf_hm_his_exe_title);
			action.append(getString(R.string.rf_hm_his_exe_desp));
			if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
				action.append(" ");
			action.append(getKeyName(rfCommHistoryItem.value - 1));
			uiData.desc = action.toString();
			break;
		default: // 意外震动
			uiData.drawColor = Color.parseColor("#FFFF00");
			uiData.title = getString(R.string.guard_title_nonnormal_vibrate);
			uiData.desc = getString(R.string.guard_desp_error);
			break;
		}

		return uiData;
	}

	protected String getItemTime(int time) {
		// Multiplying by 1000L makes the product a long, so timestamps in seconds do not overflow
		// int before becoming milliseconds.
		Date date = new Date(Long.valueOf(time * 1000L));
		return child_sdf.format(date);
	}

	/**
	 * Reads the activity's lists live, so it must only be notified after groupData and childData
	 * are rebuilt together.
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
			// Returns null; getChildView reads childData directly instead of going through
			// getChild.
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
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			OperGroupItemHodler hodler;
			if (convertView != null) {
				hodler = (OperGroupItemHodler) convertView.getTag();
			} else {
				hodler = new OperGroupItemHodler(parent);
				convertView = hodler.view;
				convertView.setTag(hodler);
			}
			// For the first group the liview is GONE and its date texts are not set, so its date
			// appears only in the page header.
			if (0 == groupPosition) {
				hodler.liview.setVisibility(View.GONE);
			} else {
				hodler.liview.setVisibility(View.VISIBLE);

				Date date = new Date(Long.valueOf(groupData.get(groupPosition) * 1000L));
				String day = group_sdf_d.format(date);
				String year_mouth = group_sdf_ym.format(date);
				hodler.tvdItemDay.setText(day);
				hodler.tvdItemYm.setText(year_mouth);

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
			// Sets the timeline connector lines: a single record overall shows neither, the very
			// first record hides the top line, the very last record hides the bottom line, and all
			// others show both.
			if (1 == groupData.size() && !childData.isEmpty()
					&& childData.get(0).size() == 1) {
				hodler.iconTop.setVisibility(View.INVISIBLE);
				hodler.iconBottom.setVisibility(View.INVISIBLE);
			} else if (groupPosition == 0 && childPosition == 0) {
				hodler.iconTop.setVisibility(View.INVISIBLE);
				hodler.iconBottom.setVisibility(View.VISIBLE);
			} else if (groupPosition == groupData.size() - 1
					&& !childData.isEmpty()
					&& childPosition == childData.get(groupPosition).size() - 1) {
				hodler.iconTop.setVisibility(View.VISIBLE);
				hodler.iconBottom.setVisibility(View.INVISIBLE);
			} else {
				hodler.iconTop.setVisibility(View.VISIBLE);
				hodler.iconBottom.setVisibility(View.VISIBLE);
			}

			RfCommHistoryItem itemData = childData.get(groupPosition).get(
					childPosition);
			HistoryUiData uiData = getItemUiData(itemData);
			if (uiData != null) {
				// Each record's box is an outlined rounded rectangle in the color chosen by
				// getItemUiData.
				hodler.rlbg.setBackgroundDrawable(buildRectangleDrawable(
						uiData.drawColor));
				hodler.tvItemTitle.setText(uiData.title);
				hodler.tvItemDes.setText(uiData.desc);
				hodler.tvItemTime.setText(getItemTime(itemData.timestamp));
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	private class OperChildItemHodler {

		private View view;
		private View iconTop;
		private View iconBottom;
		private View rlbg;
		private TextView tvItemTitle;
		private TextView tvItemDes;
		private TextView tvItemTime;

		/**
		 * Inflates with the parent but without attaching, so the row gets the parent's layout
		 * params; the holder is stored in the view's tag for reuse by getChildView.
		 */
		public OperChildItemHodler(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(
					R.layout.liststyle_gatelock_record_item_child, parent,
					false);
			iconTop = subFindViewById(R.id.hr_item_topline, view);
			iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
			rlbg = subFindViewById(R.id.hr_title_rl, view);
			tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
			tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
			tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
		}
	}

	private class OperGroupItemHodler {

		private View view;
		private View liview;
		private TextView tvdItemDay;
		private TextView tvdItemYm;

		/**
		 * Same inflate-and-tag pattern as the child holder, reused by getGroupView through
		 * convertView.
		 */
		public OperGroupItemHodler(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(
					R.layout.liststyle_gatelock_record_item_group, parent,
					false);
			liview = subFindViewById(R.id.hr_ditem_li, view);
			tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
			tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
		}
	}

	/**
	 * Builds a rounded rectangle with 15dp corners, a 1dp stroke in the given color and a fully
	 * transparent fill, so only the outline is colored.
	 */
	private Drawable buildRectangleDrawable(int strokeColor) {
		GradientDrawable gDrawable = new GradientDrawable();
		gDrawable.setShape(GradientDrawable.RECTANGLE);
		gDrawable.setCornerRadius(MyUtils.dip2px(this.getApplicationContext(), 15.0F));
		gDrawable.setStroke(MyUtils.dip2px(this.getApplicationContext(), 1.0F), strokeColor);
		gDrawable.setColor(Color.parseColor("#00000000"));
		return gDrawable;
	}
}

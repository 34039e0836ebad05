/*
 * Shows and edits the per-type alarm notification settings of one lock peripheral, identified by
 * the "handle" intent extra. A refresh, started on resume or by certain device events, reads the
 * peripheral's notice records and sorts them, compares them with a cached list, and rebuilds the
 * grouped list only when they differ. Each group has two children, notify and do-not-notify.
 * Tapping a child, or toggling the master checkbox, is posted to mCmdHandler, whose callbacks pack
 * a one-byte value and call CLib.ClHtlNoticeSet. The group list, child map and cache are shared by
 * the refresh path, the click handlers and the adapter.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlNoticeParam;
import com.ixnezo.clib.HtlNoticeStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HutlonSettingActivity extends BaseActivity {
	
	/**
	 * 全部提醒的命令
	 */
	private static final int CMD_NOTIFY_ALL = 0x01;
	
	/**
	 * 设置提醒的命令
	 */
	private static final int CMD_SET_NOTIFY = 0x02;
	
	/** 设备ID */
	private int handle=0;
	
	/** 设置提醒列表item */
	private ExpandableListView elv;
	/** 设置适配器 */
	private SettingAdapter adapter;
	/** 全部提醒CheckBox */
	private CheckBox allNotice;
	private Obj obj;
    private List<HtlNoticeStat> useNoticeStats = new ArrayList<HtlNoticeStat>();
    private boolean isDataChange = true;
    
    /** 其它设置 */
    private View mOtherSetting = null;
    private TextView mTxtOtherTitle = null;
    private TextView mTxtOtherDesc = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_setting);
		
		getExtas();
		setTitleVisibility(false);
		// The 10000 ms delay is handed to mCmdHandler, whose doRefresh calls refreshUI.
		mCmdHandler.setRefreshDelayMs(10000);
		
		useNoticeStats.clear();
	}
	
	private void getExtas() {
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When the extra is missing, handle stays 0, and that is what is passed to the lookup
            // and to ClHtlNoticeSet.
            handle = extras.getInt("handle", 0);
        }
	}
	
	/**
	 * 发送命令方法
	 * @param param
	 */
	private void sendCmd(int cmd, Object param) {
		HtlNoticeParam stat = new HtlNoticeParam();
		// The low bits carry the notice type and bit 0x10 marks the notify choice. The master
		// switch uses type 1, the same type initDevInfo reads as the overall switch. So enabling
		// all sends 0x11 and disabling all sends 0x01.
		switch (cmd) {
			case CMD_NOTIFY_ALL:
				boolean isAll = (Boolean) param;
				if(isAll) {
					stat.sbit_temp = 0x11;
				} else {
					stat.sbit_temp = 0x01;
				}
				Log.Activity.i("send notify cmd : " + stat.sbit_temp);
				break;
			case CMD_SET_NOTIFY:
				SettingItem item = (SettingItem) param;
				// The choice is recognised by comparing the child's title with the notify_alarm
				// string. Picking "notify" for type 4 sends 0x10|0x04 = 0x14; picking "do not
				// notify" sends 0x04.
				if(getString(desTitleRes[0]).equals(item.title)) {
					stat.sbit_temp = (byte) (stat.sbit_temp | 0x10);
				} else {
					stat.sbit_temp = 0;
				}
				stat.sbit_temp = (byte) (stat.sbit_temp | item.type);
				Log.Activity.i("send set cmd : " + stat.sbit_temp);
				break;
			default:
				break;
		}
		
		CLib.ClHtlNoticeSet(handle, stat);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		elv = (ExpandableListView) findViewById(R.id.setting_notify);
		allNotice = (CheckBox) findViewById(R.id.checkbox_setting_notify_all);
		
		mOtherSetting = findViewById(R.id.set_htl_other);
		mTxtOtherTitle = (TextView) mOtherSetting.findViewById(R.id.setting_warming_category);
		mTxtOtherDesc = (TextView) mOtherSetting.findViewById(R.id.setting_notify_category);
		
		mTxtOtherTitle.setText(getString(R.string.config_dev_type_other));
		mTxtOtherDesc.setText("");
		
		setSubViewOnClickListener(mOtherSetting);
		setSubViewOnClickListener(allNotice);
		
		elv.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// The group is looked up by the same SettingItem instance that initSettingData
				// stored. SettingItem does not override equals or hashCode, so only that instance
				// finds its children.
				List<SettingItem> childItems = mDatas.get(mGroupItems.get(groupPosition));
				for(SettingItem tempItem : childItems) {
					// Exactly one child per group stays marked, so the adapter shows a single
					// check mark. The group's subtitle mirrors the chosen title.
					tempItem.isExpandOrCheck = false;
				}
				SettingItem item = childItems.get(childPosition);
				item.isExpandOrCheck = true;
				mGroupItems.get(groupPosition).desc = item.title;
				adapter.notifyDataSetChanged();
				
				// The local state is updated before the command is sent, so the list shows the
				// choice at once. A later refresh replaces it with what the device reports.
				mCmdHandler.onHappened(CMD_SET_NOTIFY, item);
				return false;
			}
		});
	}
	
	/** 点击事件提示 */
	int[] settingRes = { 
			R.string.open_close_door_notify,
			R.string.low_electric_alarm,
			R.string.pry_alarm,
			R.string.not_lock_alarm,
			R.string.error_alarm,
			R.string.rob_alarm,
			R.string.mechanical_lock_alarm };
	/** 类型和SDK对应关系 */
	byte[] settingType = {
			2,
			3,
			4,
			5,
			6,
			7,
			8 };
	/** 内部提示标题 */
	int[] desTitleRes = {
			R.string.notify_alarm,
			R.string.do_not_notify,
	};
	/** 内部提示描述 */
	int[] desDesRes = {
			R.string.phone_notify_alarm,
			R.string.do_not_notify_forever
	};
	
	/** 设置列表过滤没有设置列表，初始化设置列表 */
	private void initSettingData() {
		mGroupItems.clear();
		mDatas.clear();
		
		// settingRes and settingType are parallel arrays indexed together, so both must stay the
		// same length and order. A type the device did not report gets no group.
		for(int i = 0; i < settingRes.length; ++i) {
			HtlNoticeStat stat = getNoticeStat(settingType[i]);
			if(stat == null) {
				continue;
			}
			
			SettingItem parent = new SettingItem();
			parent.title = getString(settingRes[i]);
			if(stat.support_remind) {
				parent.desc = getString(desTitleRes[0]);
			} else {
				parent.desc = getString(desTitleRes[1]);
			}
			parent.isExpandOrCheck = false;
			parent.type = stat.type;
			mGroupItems.add(parent);
			
			List<SettingItem> childs = new ArrayList<SettingItem>();
			
			// Every group gets the same two children in desTitleRes order. Index 0 means notify
			// and index 1 means do not notify, which clearAllNotify and sendCmd rely on.
			for(int j = 0; j < desTitleRes.length; ++j) {
				SettingItem child1 = new SettingItem();
				child1.title = getString(desTitleRes[j]);
				child1.desc = getString(desDesRes[j]);
				child1.type = stat.type;
				childs.add(child1);
			}
			
            if (stat.support_remind) {
				childs.get(0).isExpandOrCheck = true;
				childs.get(1).isExpandOrCheck = false;
			} else {
				childs.get(0).isExpandOrCheck = false;
				childs.get(1).isExpandOrCheck = true;
			}
			mDatas.put(parent, childs);
		}
	}
	
	/** 根据type查询HtlNoticeStat */
	public HtlNoticeStat getNoticeStat(byte type) {
		// A linear scan that returns the first record of that type, or null when the device did
		// not report it.
		for(HtlNoticeStat stat : useNoticeStats) {
			if(stat.type == type) {
				return stat;
			}
		}
		return null;
	}
	
	/** 全部提醒信息 */
	private boolean isSupportNotify = false;
	/** 是否有数据 */
	private boolean initDevInfo() {
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		List<HtlNoticeStat> tempNotifce = new ArrayList<HtlNoticeStat>();
		// Records are only read for a Slave whose rfdev and dev_priv_data are set and whose
		// dev_type is 13. Otherwise the temporary list stays empty.
		if(obj !=null && obj instanceof Slave) {
			Slave slave = (Slave) obj;
			if ((slave == null) || (slave.rfdev == null) || (slave.rfdev.dev_priv_data == null)) {
			} else {
				int devType = slave.rfdev.dev_type;
				// 红特隆外设列表
				if(devType == 13){
					HtlLockInfo info = (HtlLockInfo) slave.rfdev.dev_priv_data;
					if(info == null) {
						
					} else {
						HtlNoticeStat[] notifyHuLocks = info.info_notice;
						for(int i = 0; i <notifyHuLocks.length; ++i) {
							// Type 0 records are skipped. The type 1 record sets the master
							// checkbox state and is still kept in the list. It gets no group,
							// because settingType has no 1.
							if(notifyHuLocks[i].type ==0) {
								continue;
							}
							//  记录总提醒
							if(notifyHuLocks[i].type == 1) {
								isSupportNotify = notifyHuLocks[i].support_remind;
							}
							tempNotifce.add(notifyHuLocks[i]);
						}
					}
				}
			}
		}
		// 设置数据为初始化数据
        // 排序
		Collections.sort(tempNotifce);
        // When HtlHelper.isEquals reports the sorted list equal to the cache, isDataChange is
        // cleared and refreshUI skips rebuilding. This keeps a selection the user has expanded or
        // changed from being reset on each refresh.
        if(HtlHelper.isEquals(tempNotifce, useNoticeStats)) {
            isDataChange = false;
        } else {
            isDataChange = true;
            useNoticeStats.clear();
            useNoticeStats.addAll(tempNotifce);
        }
        
		// The result reflects the cache after the update, not only what was just read.
		return !useNoticeStats.isEmpty();
	}
	
	private void refreshUI() {
		// The adapter is created once, on the first non-empty data; later changes only notify it.
		if(initDevInfo() && isDataChange) {
			// 存在有效数据
			initSettingData();
			
			// The list is enabled only while the master switch is on, so child taps are blocked
			// when all notices are off.
			allNotice.setChecked(isSupportNotify);
			elv.setEnabled(isSupportNotify);
			if(adapter ==null) {
				adapter = new SettingAdapter();
				elv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
        
		if(obj != null) {
			// Event 0 is passed for this status check after a refresh, while CallbackHandler
			// passes the real event code.
			checkStatus(0, handle, obj.dev_info);
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.checkbox_setting_notify_all) {
			// The CheckBox has already toggled when the click arrives, so isChecked is the new
			// state.
			boolean isAll = allNotice.isChecked();
			elv.setEnabled(isAll);
			mCmdHandler.onHappened(CMD_NOTIFY_ALL, isAll);
			if(!isAll) {
				// Turning the master switch off also marks every group as "do not notify" locally.
				// Turning it on changes no groups until the next refresh.
				clearAllNotify();
			}
		} else if (id == R.id.set_htl_other) {
			Intent intent = new Intent(HutlonSettingActivity.this, HutlonOtherSettingActivity.class);
			intent.putExtra("handle", handle);
			startActivity(intent);
		}
	}
	
	/** 全部不提醒 */
	private void clearAllNotify() {
		for(SettingItem temp : mGroupItems) {
			temp.desc = getString(desTitleRes[1]);
			mDatas.get(temp).get(0).isExpandOrCheck = false;
			mDatas.get(temp).get(1).isExpandOrCheck = true;
		}
		if(adapter != null) {
			adapter.notifyDataSetChanged();
			// Groups are collapsed because the list is disabled at the same time and their
			// children can no longer be tapped.
			for(int i = 0; i < adapter.getGroupCount(); ++i) {
				elv.collapseGroup(i);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forces an immediate refresh so that changes made in HutlonOtherSettingActivity or
		// elsewhere appear on return.
		mCmdHandler.doRefreshNow();
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
				event, obj_handle, err_no));
		switch (event) {
			case 1:
            case 2:
	        case 3:
	        case 11:
	        	// For these events the device object is fetched again before checking status,
	        	// since the cached obj may be outdated.
	        	obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
	        	if(obj != null) {
	        		checkStatus(event, obj_handle, obj.dev_info);
	        	}
	        	break;
	        case 4:
	        	mCmdHandler.doCmdRefresh();
	        	break;
	        // Events 1228 and 1229 both trigger a refresh, then show the notify_change_ok or
	        // notify_change_fail toast.
	        case 1228:
	        	mCmdHandler.doCmdRefresh();
	        	AlertToast.showShortAlert(this, this.getResources().getString(R.string.notify_change_ok));
	        	break;
	        case 1229:
	        	mCmdHandler.doCmdRefresh();
	        	AlertToast.showShortAlert(this, this.getResources().getString(R.string.notify_change_fail));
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
			// The group id is the notice type, which stays the same when the lists are rebuilt.
			return mGroupItems.get(groupPosition).type;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are positions, which stay stable because every group always has the same
			// two children.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Stable ids hold because each settingType value appears once, so group ids are
			// unique, and the children are fixed.
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field is set again on each call.
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_setting_parent, null);
			}
			TextView tv1 = (TextView) convertView.findViewById(R.id.setting_warming_category);
			TextView tv2 = (TextView) convertView.findViewById(R.id.setting_notify_category);
			ImageView iv = (ImageView) convertView.findViewById(R.id.setting_notify_right);
			
			SettingItem item = mGroupItems.get(groupPosition);
			tv1.setText(item.title);
			tv2.setText(item.desc);
			
			// The arrow points down for an expanded group and right for a collapsed one.
			if(isExpanded) {
				iv.setImageResource(R.drawable.hutlon_notify_down);
			} else {
				iv.setImageResource(R.drawable.hutlon_notify_right);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_setting_child,null);
			}
			
			SettingItem item = mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
			
			TextView tv1 = (TextView) convertView.findViewById(R.id.setting_child_category);
			TextView tv2 = (TextView) convertView.findViewById(R.id.setting_child_category_detail);
			ImageView choose = (ImageView) convertView.findViewById(R.id.setting_notify_child_right);
			tv1.setText(item.title);
			tv2.setText(item.desc);
			
			// The check mark is shown only on the selected child. Group items never use this flag.
			if(item.isExpandOrCheck) {
				choose.setVisibility(View.VISIBLE);
			} else {
				choose.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	private class SettingItem {
		
		public String title;
		public String desc;
		public byte type;
		/** 
		 * 不代表是否有展开，代表孩子被选中
		 */
		public boolean isExpandOrCheck;
		
		
	}
	
	/**
	 * Groups are kept in display order; mDatas maps each group instance to its two children.
	 */
	private List<SettingItem> mGroupItems = new ArrayList<SettingItem>();
	
	private Map<SettingItem,List<SettingItem>> mDatas = new HashMap<SettingItem,List<SettingItem>>();

    /**
     * doFirst and doLast both call sendCmd, so whichever of them CommCmdHandler invokes for an
     * onHappened event sends the command. doRefresh rebuilds the screen through refreshUI.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler(){

		@Override
		public void doRefresh() {
			refreshUI();
		}

		@Override
		public void doLast(int cmd, Object param) {
			sendCmd(cmd, param);
		}

		@Override
		public void doFirst(int cmd, Object param) {
			sendCmd(cmd, param);
		}};
}

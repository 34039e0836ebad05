/*
 * Shows the slave devices of one RF gateway in a swipeable expandable list and lets the user bind
 * them, upgrade them and change gateway settings. initListItemData reloads the gateway DevInfo on
 * start and on SDK callbacks. It walks the gateway's slave objects, fills childData for group 0
 * and counts online and offline slaves into the per-type GroupInfo entries built by
 * refreshGroupData. ListItemAdapter and its holders render only those shared lists, so each
 * refresh ends with notifyDataSetChanged. The title-bar menu adds settings, reboot, delete-all,
 * firmware upgrade and compat or channel switching, each gated by device state or the reported
 * slave softVersion.
 */
package com.galmevo.rf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;

import java.util.ArrayList;
import java.util.List;

public class RFGWDNewControlActivity extends BaseActivity {

	/**
	 * Gateway handle read from the "handle" intent extra; it stays 0 when the intent carries no
	 * extras. Every SDK call and menu action in this screen uses it.
	 */
	private int handle;

	private Bundle Extras;
	private UserInfo user = null;
	private DevInfo dev = null;
	private ListItemAdapter listAdapter;
	private SwipeListView listview;
	/**
	 * groupData, groupTypeId and extraChildData are index-aligned: entry i in each describes the
	 * same list group. Index 0 is the group of slaves that can be bound; its type list is empty
	 * and its exttype is null.
	 */
	private List<GroupInfo> groupData;
	/**
	 * Row data for group 0 only, one Bundle per status-0 slave, with keys type, name, handle,
	 * status and sn.
	 */
	private List<Bundle> childData;
	private List<List<Integer>> groupTypeId;
	/**
	 * Per-group rows for slaves whose upgrade failed. A non-empty list ends with a ChildInfo(0)
	 * summary entry. Index 0 is kept only for alignment and stays empty.
	 */
	private List<List<ChildInfo>> extraChildData;
	/**
	 * Copied from ConfigUtils on every onCreate. When true, groups are built once in initSubView
	 * for every RF device type. When false, they are rebuilt on each refresh from the types
	 * actually present under the gateway.
	 */
	private static boolean S_SHOW_ALL_TYPE;

	/**
	 * Only controls whether the channel-switch entry is added to the more menu.
	 */
	private boolean isAirplugVendor = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle must be read before anything looks up the device, and the three lists are
		// allocated here so later refreshes always find them non-null.
		getExtraData();
		groupData = new ArrayList<RFGWDNewControlActivity.GroupInfo>();
		childData = new ArrayList<Bundle>();
		extraChildData = new ArrayList<List<ChildInfo>>();
		S_SHOW_ALL_TYPE = ConfigUtils.is_show_all_type;
		if (ConfigUtils.is_expo)
		{
			isAirplugVendor  = true;
		}
		setContentView(R.layout.page_new_rf_gwd_control);
		setTitleVisibility(true);
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
		// Called once per creation with whatever handle was read above, including 0 when the
		// intent had no extras.
		CLib.ClRFGWUpQuery(handle);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the groups and counts every time the activity becomes visible, so returning
		// from another screen shows fresh state.
		initListItemData();
		// refreshListAdapter expands every group from index 1 upward, so only group 0 is left
		// collapsed here.
		if(groupData.size() > 0)
		{
			listview.collapseGroup(0);
		}
		// Rebuilt on each start because the entries depend on the current softVersion and
		// upgrade-ready state.
		initMoreMenu();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// Detaches mUpdateCallback, which initListItemData registered, so the upgrader stops
		// posting toasts through a destroyed activity.
		if(dev != null)
		{
			if(dev.rfSlaveUpgrade != null)
			{
				dev.rfSlaveUpgrade.removeCallbackHandler();
			}
		}
		super.onDestroy();
	}

	/**
	 * Resets and recomputes all list data from the gateway's current slave objects, then redraws.
	 * It is called from onStart, from SDK events and after starting an upgrade.
	 */
	private void initListItemData() {
		initDevInfo();
		initTitle();

		// Only in per-present-type mode: the group set can change between refreshes, so it is
		// rebuilt before counting. This runs after initDevInfo so it sees the current dev.
		if(!S_SHOW_ALL_TYPE)
		{
			refreshGroupData();
		}
		// Without a device or an upgrader the method stops here, leaving groupData as built above
		// and the adapter not notified.
		if(dev == null || dev.rfSlaveUpgrade == null)
		{
			return;
		}
		// Registered on every refresh. onDestroy removes it.
		dev.rfSlaveUpgrade.setCallbackHandler(mUpdateCallback);
		{
			childData.clear();
			// Starts at 1 because group 0 draws its rows from childData, not from extraChildData.
			for(int i = 1; i < extraChildData.size(); i++)
			{
				extraChildData.get(i).clear();
			}
			for(int i = 0; i < groupData.size(); i++)
			{
				groupData.get(i).onlineNum = 0;
				groupData.get(i).offlineNum = 0;
			}
			//子列表刷新数据
			int i = 0;
			// Slaves occupy num_slave consecutive entries of dev.objs starting at idx_slave, and
			// each is cast to Slave.
			for(i = 0; i < dev.num_slave; i++)
			{
				Obj objDev = dev.objs[dev.idx_slave + i];
				Slave slave = (Slave) objDev;
				// Slaves with another dev_type, or with ext_type below 0x0021, are neither listed
				// nor counted.
				if(slave.dev_type == 30)
				{
					if(slave.ext_type >= 0x0021)
					{
						// Status-0 slaves become group 0 rows only when their type resolves to a
						// WuDev. They are never added to any online or offline count.
						if(objDev.status == 0)
						{
							WuDev  wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev.sub_type, slave.ext_type);
							if(wuDev != null)
							{
								childData.add(setItemData(slave.ext_type, objDev.name, objDev.handle, objDev.status, objDev.sn));
							}
						}
						else if(objDev.status == 2 && slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null)
						{
							// Checks every type group for one whose ext-type list contains this
							// slave's ext_type. A non-light slave whose ext_type sits in several
							// groups is counted in each of them.
							for (int j = 1; j < groupData.size(); j++) {
								if(-1 != groupTypeId.get(j).indexOf(((Slave)objDev).ext_type)){
									// Light types are followed by a paired switch group that
									// refreshGroupData built with the same ext list. lamp_type 5
									// is counted into that next group (j + 1), any other lamp into
									// group j. The j++ below then skips the pair so the slave is
									// counted once. Example with groups [new, light, switch]: a
									// match at j=1 with lamp_type 5 bumps group 2, and j moves
									// past 2.
									if(slave.rfdev != null && (slave.rfdev.dev_type == 1 || slave.rfdev.dev_type == 20)){
										RFLightState lightState = (RFLightState)(slave.rfdev.dev_priv_data);
										if(lightState != null && lightState.lamp_type == 5){
											GroupInfo info = groupData.get(j + 1);
											info.onlineNum++;
										}
										else
										{
											GroupInfo info = groupData.get(j);
											info.onlineNum++;
										}
										// Failed slaves are listed under the matched group j even
										// when the count went to j + 1. The list is suppressed
										// while any slave upgrade is running.
										if(slave.is_upgrade_err && !dev.rfSlaveUpgrade.isUpgrading()){
											extraChildData.get(j).add(new ChildInfo(slave.handle));
										}
										j++;
									}
									else {
										GroupInfo info = groupData.get(j);
										info.onlineNum++;
										if(slave.is_upgrade_err && !dev.rfSlaveUpgrade.isUpgrading()){
											extraChildData.get(j).add(new ChildInfo(slave.handle));
										}
									}

								}
							}
						}
						else
						{
							for (int j = 1; j < groupData.size(); j++) {
								if(-1 != groupTypeId.get(j).indexOf(((Slave)objDev).ext_type)){
									if(slave.rfdev != null && (slave.rfdev.dev_type == 1 || slave.rfdev.dev_type == 20)){
										RFLightState lightState = (RFLightState)(slave.rfdev.dev_priv_data);
										if(lightState != null && lightState.lamp_type == 5){
											GroupInfo info = groupData.get(j + 1);
											info.offlineNum++;
										}
										else
										{
											GroupInfo info = groupData.get(j);
											info.offlineNum++;
										}
										// Same pairing and failure rules as the online branch,
										// applied to offlineNum.
										if(slave.is_upgrade_err && !dev.rfSlaveUpgrade.isUpgrading()){
											extraChildData.get(j).add(new ChildInfo(slave.handle));
										}
										j++;
									}
									else {
										GroupInfo info = groupData.get(j);
										info.offlineNum++;
										if(slave.is_upgrade_err && !dev.rfSlaveUpgrade.isUpgrading()){
											extraChildData.get(j).add(new ChildInfo(slave.handle));
										}
									}

								}
							}
						}
					}
				}
			}
			//分组更新数据
			ArrayList<Integer> upList = dev.rfSlaveUpgrade.getUpgradeExttype();
			// upList holds the ext types the upgrader offers an upgrade for; upExttype is the one
			// currently being upgraded.
			int upExttype = dev.rfSlaveUpgrade.getUpgradingExttype();
			// For each type group: isUpgrading becomes true once any of its ext types equals
			// upExttype. canUpgrade becomes true when an ext type with an online slave appears in
			// upList and the upgrader's canUpgrade() agrees. The scan stops at the first
			// canUpgrade, so later ext types are not tested for isUpgrading.
			for(i = 1; i < groupData.size(); i++)
			{
				boolean canUpgrade = false;
				GroupInfo groupInfo = groupData.get(i);
				// canUpgrade and isUpgrading are both recomputed on every pass.
				groupInfo.canUpgrade = false;
				groupInfo.isUpgrading = false;
				// Only group 0 is built without an exttype array, and this loop never reaches it.
				if(groupInfo.exttype != null)
				{
					for(int j = 0; j < groupInfo.exttype.length; j++)
					{
						if(canUpgrade)
						{
							break;
						}
						if(!groupInfo.isUpgrading)
						{
							groupInfo.isUpgrading = (groupInfo.exttype[j] == upExttype);
						}
						if(dev.isExistOnlineSlave(dev.sub_type, groupInfo.exttype[j]))
						{
							for(int k = 0; k < upList.size(); k++)
							{
								if(groupInfo.exttype[j] == upList.get(k))
								{
									canUpgrade = dev.rfSlaveUpgrade.canUpgrade();
									break;
								}
							}
						}
					}
					groupInfo.canUpgrade = canUpgrade;
				}
			}
			//刷新子列表显示
			for(i = 1; i < extraChildData.size(); i++)
			{
				List<ChildInfo> lc = extraChildData.get(i);
				if(lc.size() > 0)
				{
					lc.add(new ChildInfo(0));
				}
			}
			refreshListAdapter();
		}
	}

	/**
	 * Builds one group 0 row Bundle. When the name is just the decimal serial number, only
	 * characters 8 to 11 are shown, so such a name needs at least 12 characters. Example: sn
	 * 123456789012 named "123456789012" displays "9012".
	 */
	private Bundle setItemData(int type, String name, int handle,int status,long sn){

		Bundle data = new Bundle();
		data.putInt("type", type);
		if(Long.toString(sn).equals(name)) {
			data.putString("name", name.substring(8, 12));
		}
		else
		{
			data.putString("name", name);
		}
		data.putInt("handle", handle);
		data.putInt("status", status);
		data.putLong("sn", sn);

		return data;
	}

	/**
	 * listAdapter is null until initSubView runs, and nothing is redrawn before that.
	 */
	private void refreshListAdapter() {
		if (listAdapter != null) 
		{
			// Passes the group 0 row count plus one to SwipeListView.
			listview.setUnScrollPos(childData.size() + 1);
			listAdapter.notifyDataSetChanged();
			// Expands every type group from index 1 upward so their failed-upgrade rows are
			// visible. Group 0's expansion is left to the user.
			for(int i = 1; i < groupData.size(); i++)
			{
				listview.expandGroup(i);
			}
		}
	}

	/**
	 * Account users resolve the master device through the user found by handle; phone users look
	 * the device up directly. If no user matches, dev keeps its previous value.
	 */
	public void initDevInfo() {
		if (!isPhoneUser) {
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null)
				dev = user.getMasterDeviceInfo();
		} else {
			dev = CLib.DevLookup(handle);
		}
	}

	private void initTitle() {
		String title = WuDev.getWuDevName(dev);
		setTitle(title);
	}

	/**
	 * The groups are built before the adapter is attached, so its first layout already has the
	 * group 0 entry.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		refreshGroupData();
		listview = (SwipeListView) findViewById(R.id.SwipeListView_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		listview.setGroupIndicator(null);
		// Returning false lets ExpandableListView perform its default expand or collapse on header
		// taps.
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return false;
			}
		});
	}

	/**
	 * Builds icon and title lists in step with groupTypeId, then creates one GroupInfo and one
	 * empty failure list per type-id entry. Slot 0 is always the unbound group, with the unbind
	 * icon and the app_name title.
	 */
	private void refreshGroupData() {
		List<Integer> imageResId = new ArrayList<Integer>();
		List<Integer> stringId = new ArrayList<Integer>();
		imageResId.add(R.drawable.img_new_rfgwd_unbind);
		stringId.add(R.string.app_name);
		//获取所有的射频设备类型
		List<WuDev> rfdevTypes = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
		List<List<Integer>> typeIds = new ArrayList<List<Integer>>();
		// This branch clears nothing and appends to groupData, so it relies on being called once;
		// in this file it is reached only from initSubView.
		if(S_SHOW_ALL_TYPE)
		{
			groupTypeId = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfdevTypes);
			for(WuDev devType : rfdevTypes)
			{
				imageResId.add(devType.getDevInRFPageIconRid());
				stringId.add(devType.getGroupTitleRid());
				// Light types add a second group right after, with the switch icon and title.
				// initListItemData relies on this pairing.
				if(devType instanceof RFLightDev)
				{
					imageResId.add(R.drawable.img_new_rfgwd_switch);
					stringId.add(R.string.rfgw_type_dianwei_switch);
				}
			}
		}
		else
		{
			//清空所有groupData
			groupData.clear();
			extraChildData.clear();
			// With no device or no slaves, only the group 0 entry remains. On the first such call
			// groupTypeId is still null, so the local list is adopted.
			if(dev == null || dev.num_slave == 0)
			{
				if(groupTypeId == null)
				{
					groupTypeId = typeIds;
				}
				else
				{
					groupTypeId.clear();
				}
				groupTypeId.add(new ArrayList<Integer>());
			}
			else
			{
				//获取存在的所有设备类型
				groupTypeId.clear();
				groupTypeId.add(new ArrayList<Integer>());
				if(dev != null && dev.num_slave > 0)
				{
					for(WuDev devType : rfdevTypes)
					{
						if(containType(devType, dev))
						{
							List<Integer> extType = new ArrayList<Integer>();
							// Only the first row of the type's ext-type table defines the group.
							int[][] exts = devType.getExttypes();
							for(int i = 0; i < exts[0].length; i++)
							{
								extType.add(exts[0][i]);
							}
							groupTypeId.add(extType);
							imageResId.add(devType.getDevInRFPageIconRid());
							stringId.add(devType.getGroupTitleRid());
							if(devType instanceof RFLightDev)
							{
								imageResId.add(R.drawable.img_new_rfgwd_switch);
								stringId.add(R.string.rfgw_type_dianwei_switch);
								// The paired switch group reuses the same ext-type list object as
								// the light group.
								groupTypeId.add(extType);
							}
						}
					}
				}
			}
		}
		//刷新大列表
		for(int i = 0; i < groupTypeId.size(); i++)
		{
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.groupIcon = imageResId.get(i);
			groupInfo.groupTitle = stringId.get(i);
			if(i != 0)
			{
				groupInfo.exttype = new int[groupTypeId.get(i).size()] ;
				for(int j = 0; j < groupInfo.exttype.length; j++)
				{
					groupInfo.exttype[j] = groupTypeId.get(i).get(j);
				}
			}
			groupData.add(groupInfo);
			extraChildData.add(new ArrayList<ChildInfo>());
		}
	}

	/**
	 * Returns true at the first object from idx_slave up to num_objs that the type's isMyDev
	 * accepts. Each object in that range is cast to Slave.
	 */
	private boolean containType(WuDev wuDev, DevInfo dev)
	{
		Slave s;
		boolean contain = false;
		for(int i = dev.idx_slave; i < dev.num_objs; i++)
		{
			s = (Slave) dev.objs[i];
			contain = wuDev.isMyDev(s.dev_type, s.ext_type, s.name);
			if(contain)
			{
				break;
			}
		}
		return contain;
	}

	/**
	 * Opens the strip dialog titled with the formatted serial number. The bind item is added only
	 * for an online, status-0 slave of sub_type 30. An offline one shows a toast and no dialog; in
	 * any other case the dialog opens with no items set.
	 */
	private void onClickEditImg(final DevInfo dev) {
		StripDialog stripDialog = new StripDialog(this);
		String title = MyUtils.formatSnShow(Long.valueOf(dev.sn));

		stripDialog.setStripTitle(title);
		if (dev.sub_type == 30 && dev.is_slave && dev.obj_status == 0) {
			if(!dev.is_online){
				AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_off_line));
				return;
			}
			String[] font = { getString(R.string.sys_dev_action_bind) };
			int[] color = { getResources().getColor(R.color.strip_text) };
			stripDialog.setItems(font, color);
		}
		StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog sDialog, String item, int witch) {
				sDialog.dismiss();
				// Items are matched by their displayed text. Binding joins the slave, identified
				// by its sn, to this gateway's handle.
				if (item.equals(getString(R.string.sys_dev_action_bind))) {
					// 入网
					AlertToast.showAlert(getBaseContext(), getString(R.string.rf_bind_remind));
					Log.Activity.d("111111111    handle = " + handle + ";dev.sn = " + dev.sn);
					CLib.ClRFGWJionAction(handle, dev.sn);
				}
			}
		};
		stripDialog.setOnClickListener(listener);
		stripDialog.show();
	}

	/**
	 * One fifth of the space below the banner and title bar, capped at 72dp. Example: an inherited
	 * height of 1920 px minus 400 px gives 304 px; at density 3 that is about 101dp, so the height
	 * drops to 72dp, or 216 px.
	 */
	public float getItemHeight(){
		float itemHeight = (height - getListPostion()) / 5f;
		int itemHeightDp = ScreenUtil.px2dp(this, itemHeight);
		if(itemHeightDp > 72){
			itemHeight = ScreenUtil.dp2px(this, 72);
		}

		return itemHeight;
	}

	public int getListPostion(){
		int bannerEnv = getResources().getDimensionPixelSize(R.dimen.control_width_env);
		int titleBar = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
		return bannerEnv + titleBar;
	}
	/**
	 * The base class handles every event first. The listed events then rebuild the list or show a
	 * toast; other events are ignored here.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String
				.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
						event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			initListItemData();
			checkStatus(event, obj_handle, dev);
			break;
		case 52:
			AlertToast.showAlert(this,
					getString(R.string.htchp_firmware_update_fail));
			break;
		case 1298:
			initListItemData();
			AlertToast.showAlert(this,
					getString(R.string.common_fail));
			break;
		default:
			break;
		}
	}

	/**
	 * Row entry for a type group: the handle of a slave whose upgrade failed, or 0 for the summary
	 * row.
	 */
	private class ChildInfo
	{
		private int handle;
		public ChildInfo(int handle)
		{
			this.handle = handle;
		}
	}

	/**
	 * Caches the views of one group header row. It is stored as the row's tag and reused by
	 * getGroupView.
	 */
	private class GroupItemHodler {
		private View itemRoot;
		private LinearLayout llBar;
		private TextView itemTitle;
		private TextView itemOnline;
		private TextView itemOffline;
		private TextView itemBind;
		private ImageView itemIcon;
		private ImageView itemMore;
		private View viweTop;

		private ViewGroup updateGroup;
		private View updatingAnimView;
		private ImageView icImgv;
		private TextView updateTxt;

		public GroupItemHodler(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			itemRoot = inflater.inflate(R.layout.liststyle_item_rfgwd_type_style, parent, false);
			llBar = (LinearLayout) itemRoot.findViewById(R.id.ll_bar);
			itemTitle = (TextView) subFindViewById(R.id.tv_item_title, itemRoot);
			itemIcon = (ImageView) itemRoot.findViewById(R.id.imv_rfgwd_type_icon);
			itemOnline = (TextView) itemRoot.findViewById(R.id.tv_online_dev);
			itemMore = (ImageView) itemRoot.findViewById(R.id.imv_more_list);
			itemOffline = (TextView) itemRoot.findViewById(R.id.tv_offline_dev);
			itemBind = (TextView) itemRoot.findViewById(R.id.tv_alldev_bind);
			viweTop = itemRoot.findViewById(R.id.view_top);

			updateGroup = (ViewGroup) itemRoot.findViewById(R.id.rel_rf_update);
			updatingAnimView = itemRoot.findViewById(R.id.view_rf_up_anim);
			icImgv = (ImageView) itemRoot.findViewById(R.id.imgv_rf_up_ic);
			updateTxt = (TextView) itemRoot.findViewById(R.id.txtv_rf_up_desc);

			// The upgrade icon tint is set once, at inflation, and persists across reuse.
			icImgv.setColorFilter(Color.WHITE);
		}
		/**
		 * Attached only while group 0 has rows. A tap sends a join request for every group 0 row
		 * whose sn is non-zero.
		 */
		public void setOnclickListener()
		{
			itemBind.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//一键入网
					AlertToast.showAlert(getBaseContext(), getString(R.string.rf_bind_remind));
					for (int i = 0; i < childData.size(); i++) {
						long sn = childData.get(i).getLong("sn");
						if(sn!=0)CLib.ClRFGWJionAction(handle, sn);
					}
				}
			});
		}
		/**
		 * 0xff means no upgrade action and removes the click. Any other value starts that ext
		 * type's upgrade unless one is already running, then refreshes so the header switches to
		 * the upgrading state.
		 */
		public void setOnUpgradeClickListener(final int exttype)
		{
			if(exttype != 0xff)
			{
				updateGroup.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if(dev.rfSlaveUpgrade.isUpgrading())
						{
							AlertToast.showAlert(getBaseContext(), getString(R.string.rf_slave_is_upgrading_try_latter));
						}
						else
						{
							dev.rfSlaveUpgrade.update(dev.sub_type, exttype);
							initListItemData();
						}
					}
				});
			}
			else
			{
				updateGroup.setOnClickListener(null);
			}
			// Headers are recycled between group 0 and the type groups, so the bind-all listener
			// is removed here.
			itemBind.setOnClickListener(null);
		}
	}

	/**
	 * Counters are zeroed and the upgrade flags recomputed on each initListItemData pass. exttype
	 * lists the ext types the group covers.
	 */
	private class GroupInfo
	{
		private int groupIcon;
		private int groupTitle;
		private int[] exttype;
		private int onlineNum = 0;
		private int offlineNum = 0;
		private boolean canUpgrade;
		private boolean isUpgrading;
	}

	public class ListItemAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		/**
		 * Group 0 counts childData. Other groups count their failure list, summary entry included.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int i;
			if(groupPosition == 0)
			{
				i = childData.size();
			}
			else
			{
				List<ChildInfo> child = extraChildData.get(groupPosition);
				i = child == null ? 0 : child.size();
			}
			return i;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object o = null;
			if(groupPosition == 0)
			{
				o = childData.get(childPosition);
			}
			else
			{
				List<ChildInfo> child = extraChildData.get(groupPosition);
				o = child == null ? null : child.get(childPosition);
			}
			return o;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Only group 0 children get distinct ids; every other child reports 0, and hasStableIds is
		 * false.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			long id = 0;
			if(groupPosition == 0)
			{
				id = childPosition;
			}
			return id;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Reuses the holder stored in convertView's tag, or inflates a new one and tags it.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupItemHodler hodler=null;
			if (convertView != null) {

				hodler = (GroupItemHodler) convertView.getTag();
			}
			else
			{
				hodler = new GroupItemHodler(parent);
				convertView = hodler.itemRoot;
				convertView.setTag(hodler);
			}
			GroupInfo groupInfo = groupData.get(groupPosition);
			hodler.itemIcon.setImageResource(groupInfo.groupIcon);
			if(groupPosition == 0)
			{
				hodler.itemIcon.setVisibility(View.VISIBLE);
				hodler.itemTitle.setVisibility(View.GONE);
				String onlineNum = getResources().getString(R.string.rf_new_dev_num);
				// The "[@]" placeholder in the resource string is replaced by the row count.
				// Example: 3 rows replace "[@]" with "3".
				hodler.itemOnline.setText(onlineNum.replace("[@]", "" + childData.size()));
				hodler.itemBind.setText(R.string.rf_all_dev_bind);
				hodler.itemMore.setVisibility(View.VISIBLE);
				hodler.itemBind.setVisibility(View.VISIBLE);
				hodler.itemOffline.setVisibility(View.GONE);
				hodler.viweTop.setVisibility(View.VISIBLE);
				// With no rows, the more arrow and the bind button take their disabled look.
				if(childData.size() == 0)
				{
					hodler.itemMore.setImageResource(R.drawable.img_rfgwd_more);
					hodler.itemBind.setTextColor(0x99FFFFFF);
					hodler.itemBind.setBackgroundDrawable(null);
				}
				else
				{
					hodler.itemMore.setImageResource(R.drawable.img_rfgwd_more_enable);
					hodler.itemBind.setTextColor(Color.WHITE);
					hodler.itemBind.setBackgroundResource(R.drawable.selector_rfgwd_all_dev_bind);
					hodler.setOnclickListener();
				}
				hodler.updateGroup.setVisibility(View.GONE);
			}
			else
			{
				hodler.itemTitle.setVisibility(View.VISIBLE);
				hodler.itemTitle.setText(groupInfo.groupTitle);
				String onlineNum = getResources().getString(R.string.rf_online_dev_num);
				hodler.itemOnline.setText(onlineNum.replace("[@]", "" + groupInfo.onlineNum));
				String offlineNum = getResources().getString(R.string.rf_offline_dev_num);
				hodler.itemOffline.setText(offlineNum.replace("[@]", "" + groupInfo.offlineNum));
				hodler.itemMore.setVisibility(View.INVISIBLE);
				hodler.itemBind.setVisibility(View.GONE);
				hodler.itemOffline.setVisibility(View.VISIBLE);
				hodler.viweTop.setVisibility(View.GONE);
				// Three header states: upgrading (spinning view, no action), upgradable (group
				// icon on the update button, upgrade on tap) and neither (plain icon, action
				// cleared).
				if(groupInfo.isUpgrading)
				{
					hodler.updateGroup.setVisibility(View.VISIBLE);
					hodler.itemIcon.setVisibility(View.GONE);;
					Animation anim = hodler.updatingAnimView.getAnimation();
					// The animation is created once per recycled view and kept while it stays in
					// the upgrading state. The upgradable branch clears it.
					if(anim == null)
					{
						anim = buildRotateAnim();
						hodler.updatingAnimView.setAnimation(anim);
					}
					hodler.updatingAnimView.setVisibility(View.VISIBLE);


					hodler.icImgv.setImageResource(R.drawable.rf_slave_upgrade);
					hodler.updateTxt.setText(getString(R.string.rf_slave_upgrading));
					hodler.setOnUpgradeClickListener(0xff);
				}
				else if(groupInfo.canUpgrade)
				{
					hodler.updatingAnimView.setAnimation(null);
					hodler.updatingAnimView.setVisibility(View.GONE);
					hodler.updateGroup.setVisibility(View.VISIBLE);
					hodler.itemIcon.setVisibility(View.GONE);;

					hodler.icImgv.setImageResource(groupInfo.groupIcon);
					hodler.updateTxt.setText(getString(R.string.rf_slave_click_update));
					// The button upgrades the first of the group's ext types that the upgrader
					// reports as upgradable.
					hodler.setOnUpgradeClickListener(getUpExttype(groupInfo.exttype));
				}
				else
				{
					hodler.updateGroup.setVisibility(View.GONE);
					hodler.itemIcon.setVisibility(View.VISIBLE);
					hodler.setOnUpgradeClickListener(0xff);
				}

			}
			return convertView;
		}

		/**
		 * Returns the first entry for which isUpgradeExttype is true, or 0xff when the array is
		 * null, empty or has no such entry.
		 */
		private int getUpExttype(int[] types)
		{
			int i = 0xff;
			if(types == null || types.length == 0)
			{
				return i;
			}
			for(int k = 0; k < types.length; k++)
			{
				if(dev.rfSlaveUpgrade.isUpgradeExttype(types[k]))
				{
					i = types[k];
					break;
				}
			}
			return i;
		}

		/**
		 * Reuses the holder from convertView's tag and updates its position, because setLayout
		 * uses the position when sizing the row's swipe width.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = getLayout(R.layout.dev_list_item);
				holder.initHolderView(convertView, childPosition);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
				holder.childIndex = childPosition;
			}
			int handle;
			if(groupPosition == 0)
			{
				//第一组按照原逻辑显示
				if(childPosition == (childData.size() - 1))
				{
					holder.viewBootom.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.viewBootom.setVisibility(View.GONE);
				}
				handle = childData.get(childPosition).getInt("handle");
				holder.txt_extra_desp.setVisibility(View.GONE);
				holder.txt_right_desp.setVisibility(View.GONE);
			}
			else
			{
				//其他组根据升级失败设备显示，若无失败则显示defult内容
				holder.viewBootom.setVisibility(View.GONE);
				List<ChildInfo> childs = extraChildData.get(groupPosition);
				// An empty failure list yields the recycled view unchanged.
				if(childs.size() == 0)
				{
					return convertView;
				}
				handle = childs.get(childPosition).handle;
				// The summary entry always gets a freshly inflated view, so none of the device-row
				// setup below carries over. It shows only the failure heading.
				if(handle == 0 )
				{
					holder = new ChildViewHolder();
					convertView = getLayout(R.layout.dev_list_item);
					holder.initHolderView(convertView, childPosition);
					convertView.setTag(holder);

					holder.viewBootom.setVisibility(View.GONE);
					holder.txt_extra_desp.setText(getString(R.string.rf_slave_upgrade_failed));
					holder.txt_extra_desp.setVisibility(View.VISIBLE);
					holder.txt_right_desp.setVisibility(View.GONE);
					return convertView;
				}
				holder.txt_extra_desp.setVisibility(View.GONE);
				holder.txt_right_desp.setText(getString(R.string.rf_slave_update_failed));
				holder.txt_right_desp.setVisibility(View.VISIBLE);
			}

			AppStyleManager.setListItemClickSelectorStyle(RFGWDNewControlActivity.this, holder.bar);

			holder.txt_desp_line2.setVisibility(View.GONE);//状态全合到desp_line3里面;
			holder.txt_desp_line3.setVisibility(View.GONE);
			// Each row is drawn from a virtual DevInfo built from the slave handle and the
			// gateway, so type lookup, icon and text all use the slave.
			DevInfo dev_child = DevInfo.buildRFSlaveVirtualDevInfo(handle, dev);
			holder.setSlideImges(dev_child);
			// The expand arrow and its click area appear only on group 0 rows.
			if(groupPosition == 0)
			{
				holder.btn_long_click.setVisibility(View.VISIBLE);
				holder.btn_long_click_area.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.btn_long_click.setVisibility(View.GONE);
				holder.btn_long_click_area.setVisibility(View.GONE);
			}
			Drawable imgDrawable = getResources().getDrawable(
					R.drawable.air_plug_led_expland);
			imgDrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
			holder.btn_long_click.setImageDrawable(imgDrawable);
			holder.setArrowSlideClick();
			holder.upgradeTab.setVisibility(View.GONE);
			// The upgrade tab and clicker are hidden and made unclickable on every row.
			holder.upgradeClicker.setVisibility(View.GONE);
			holder.upgradeClicker.setClickable(false);
			holder.setLayout(convertView, dev_child);
			SpannableStringBuilder title = null;
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev_child);
			// Title and icon colors are set only when the slave's type resolves; otherwise the
			// title is set to null.
			if(wuDev != null)
			{
				holder.image.setColors(0xffCCCCCC, 0xFFCCCCCC);
				title = wuDev.getDevListItemTitle(getBaseContext(), dev_child, null);
			}
			holder.title.setText(title);
			SpannableStringBuilder stateText = ShareData.getDevTypeCallback().getDevDescTextAndColor(RFGWDNewControlActivity.this, dev_child);
			if(stateText != null)
			{
				holder.txt_desp_line3.setText(stateText);
			}
			int imgRid = ShareData.getDevTypeCallback().getDevIcon(dev_child);
			// Falls back to the unknown-device icon when the callback returns 0.
			if(imgRid!=0)
				holder.image.setImageRid(imgRid);
			else
				holder.image.setImageRid(R.drawable.device_unknown);
			// Group 0 rows get the full click behavior. Failed-upgrade rows get a no-op listener
			// that replaces any listener left on a recycled view.
			if(groupPosition == 0)
				holder.setBarClickNormal(dev_child);
			else
				holder.setBarFailedClick();
			// Example: group 2, child 5 gives id 205. Ids stay distinct while a group has fewer
			// than 100 children.
			int childViewId = (groupPosition * 100) + childPosition;
			convertView.setId(childViewId);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * Caches one child row's views and sizes them in proportion to the row height from
	 * getItemHeight.
	 */
	public class ChildViewHolder {
		private static final float IMG_RATE = 0.65f;// 图标
		private static final float IMG_LEFT_MARGIN_RATE = 0.167f;// 左边距比率
		private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;// 右边距比率
		private static final float TITLE_TEXT_RATE = 0.233f;// 标题字体比率
		private static final float DESC_TEXT_RATE = 0.183f;// 描述字体大小
		private static final float BOTTOM_PADDING_RATE = 0.25f;// 最下面一行的居下向下偏移量
		private static final float TOP_PADDING_RATE = 0.25f;// 最上面一行的居上向下偏移量
		private static final float BUTTON_RATE = 0.4f;
		private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
		private static final float BUTTON_ARROW_RATE = 0.25f;// 箭头图标比率
		private static final float BUTTON_ARROW_AREA_RATE = 0.575f;// 箭头图标点击区域比率
		public BaseButton image;
		public TextView title;
		public View divider, viewBootom;
		public View bar;
		public TextView txt_desp_line2, txt_desp_line3;
		public TextView txt_extra_desp;
		public TextView txt_right_desp;
		public Button btn_long_click_area;
		public ImageButton btn_long_click;
		public ImageView upgradeTab;
		public ImageView upgradeClicker;

		private static final float TAB_IMG_HEIGHT_RATE = 0.2f;// 图标高度比率
		private static final float TAB_IMG_HW_RATE = 0.68f;// 图标的高/宽比率


		private static final float SLIDE_IMG_WIDTH_RATE = 0.5f;
		private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
		private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
		private static final float SLIDE_TEXT_SIZE = 0.14f;

		public ImageView rightImg1;
		public ImageView rightImg2;
		public ImageView rightImg3;
		public RelativeLayout rightImgContainer1;
		public RelativeLayout rightImgContainer2;
		public RelativeLayout rightImgContainer3;
		public TextView rightText1;
		public TextView rightText2;
		public TextView rightText3;
		private float itemHeight;

		/**
		 * Child position within its group, updated on every reuse.
		 */
		private int childIndex;

		private static final float DEL_WIDTH_RATE = 1.2f;// 滑动区域宽度比率


		/**
		 * Position handed to SwipeListView.setSlideWidth, offset by one from the child index.
		 */
		private int getListPos(){
			return childIndex + 1;
		}

		public void initHolderView(View view, int index) {
			image = (BaseButton) view.findViewById(R.id.img_list_defualt);
			title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);

			upgradeTab = (ImageView) view.findViewById(R.id.tab);
			upgradeClicker = (ImageView) view.findViewById(R.id.tab_clicker);

			txt_desp_line2 = (TextView) view
					.findViewById(R.id.txt_list_defualt_desp2);
			txt_desp_line3 = (TextView) view
					.findViewById(R.id.txt_list_defualt_desp3);
			txt_extra_desp = (TextView) view
					.findViewById(R.id.txt_list_extra_desp);
			txt_right_desp = (TextView) view
					.findViewById(R.id.txt_list_right_desp);
			btn_long_click = (ImageButton) view.findViewById(R.id.ib_air_plug_list_item_lc);


			btn_long_click_area = (Button) view.findViewById(R.id.right_arrow_click_area);

			divider = view.findViewById(R.id.top_divider);
			rightImgContainer1 = (RelativeLayout) view.findViewById(R.id.slide_img1_container);
			rightImgContainer2 = (RelativeLayout) view.findViewById(R.id.slide_img2_container);
			rightImgContainer3 = (RelativeLayout) view.findViewById(R.id.slide_img3_container);
			rightImg1 = (ImageView) view.findViewById(R.id.slide_img1);
			rightImg2 = (ImageView) view.findViewById(R.id.slide_img2);
			rightImg3 = (ImageView) view.findViewById(R.id.slide_img3);
			rightText1 = (TextView) view.findViewById(R.id.slide_text1);
			rightText2 = (TextView) view.findViewById(R.id.slide_text2);
			rightText3 = (TextView) view.findViewById(R.id.slide_text3);
			bar = view.findViewById(R.id.rel_list_defualt);
			viewBootom = view.findViewById(R.id.view_bottom);
			childIndex = index;
		}

		/**
		 * Toggles the row between swiped open and closed.
		 */
		public void setArrowSlideClick() {
			btn_long_click_area.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listview.isSwiped()) {
						listview.cancelSwipe();
					} else {
						listview.showRight();
					}
				}
			});
		}

		/**
		 * Recomputes every size from the row height on each bind. Example with 216 px: title text
		 * is about 62.9 px, description about 49.4 px, icon 140 px square with 36 px side margins,
		 * title top margin 41 px and description bottom margin 44 px.
		 */
		@SuppressLint("NewApi") public void setLayout(View view, DevInfo dev) {
			float widthRate = 1f;
			getActivitySize();
			ScreenUtil.initTextSizeTable(RFGWDNewControlActivity.this);
			itemHeight = getItemHeight();
			float titleSize = (itemHeight * 0.29125f);
			float descSize = (itemHeight * 0.22874999f);
			float titleFontSp = ScreenUtil.getTextSp((int) titleSize);
			float descFontSp = ScreenUtil.getTextSp((int) descSize);
			float titlePaddingTop = itemHeight * 0.19175f;
			float descPaddingBottom = itemHeight * 0.20425001f;
			AbsListView.LayoutParams lp_view = (AbsListView.LayoutParams) view
					.getLayoutParams();
			if (lp_view == null) {
				lp_view = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) itemHeight);
			} else {
				lp_view.height = (int) itemHeight;
				lp_view.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			view.setLayoutParams(lp_view);
			LinearLayout.LayoutParams lp_bar = (LinearLayout.LayoutParams) bar
					.getLayoutParams();
			lp_bar.height = LinearLayout.LayoutParams.MATCH_PARENT;
			lp_bar.width = (int) (width * widthRate);
			bar.setLayoutParams(lp_bar);


			RelativeLayout.LayoutParams lp_image = (RelativeLayout.LayoutParams) image
					.getLayoutParams();
			lp_image.height = (int) (itemHeight * IMG_RATE);
			lp_image.width = lp_image.height;
			lp_image.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
			lp_image.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
			lp_image.addRule(RelativeLayout.CENTER_VERTICAL);
			image.setLayoutParams(lp_image);

			divider.setVisibility(View.VISIBLE);
			image.setShape(BaseButton.SHAPE_OVAL);
			image.setStyle(BaseButton.STYLE_FILL);
			image.setClickable(false);

			RelativeLayout.LayoutParams lp_title = (RelativeLayout.LayoutParams) title
					.getLayoutParams();
			lp_title.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
			lp_title.topMargin = (int) titlePaddingTop;
			if (txt_desp_line3.getVisibility() == View.GONE) {
				// 状态是空才居中
				lp_title.addRule(RelativeLayout.CENTER_VERTICAL);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					lp_title.removeRule(RelativeLayout.CENTER_VERTICAL);
				}
			}
			title.setGravity(Gravity.CENTER_VERTICAL);
			title.setLayoutParams(lp_title);
			title.setTextSize(titleFontSp);

			RelativeLayout.LayoutParams lp_tab = (RelativeLayout.LayoutParams) upgradeTab
					.getLayoutParams();
			// Resized only while the width is still MATCH_PARENT. After the first pass the width
			// is fixed, so later binds keep the first size. Example at 216 px: height 43 px, width
			// 63 px.
			if (lp_tab.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				lp_tab.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE);
				lp_tab.width = (int) (lp_tab.height / TAB_IMG_HW_RATE);
				lp_tab.leftMargin = (int) (lp_tab.height * 0.2f);
				lp_tab.bottomMargin = (int) (titleSize * 0.2f);
				upgradeTab.setLayoutParams(lp_tab);
				upgradeTab.setImageResource(R.drawable.update_tab);
			}
			RelativeLayout.LayoutParams lp_upgradeClicker = (RelativeLayout.LayoutParams) upgradeClicker
					.getLayoutParams();
			// Twice the tab height, with the width doubled again. Example at 216 px: height 86 px,
			// width 252 px.
			lp_upgradeClicker.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE * 2);
			lp_upgradeClicker.width = (int) (lp_upgradeClicker.height / TAB_IMG_HW_RATE * 2);
			lp_upgradeClicker.leftMargin = (int) (lp_upgradeClicker.height * 0.2f);
			lp_upgradeClicker.bottomMargin = (int) (titleSize * 0.2f);
			upgradeClicker.setLayoutParams(lp_upgradeClicker);

			RelativeLayout.LayoutParams lp_desp_line3 = (RelativeLayout.LayoutParams) txt_desp_line3
					.getLayoutParams();
			lp_desp_line3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp_desp_line3.addRule(RelativeLayout.ALIGN_LEFT,
					R.id.txt_list_defualt_desp1);
			lp_desp_line3.bottomMargin = (int) (descPaddingBottom);
			txt_desp_line3.setLayoutParams(lp_desp_line3);
			txt_desp_line3.setTextSize(descFontSp);

			RelativeLayout.LayoutParams lp_long_click = (RelativeLayout.LayoutParams) btn_long_click
					.getLayoutParams();
			lp_long_click.height = (int) (itemHeight * BUTTON_ARROW_RATE);
			lp_long_click.width = lp_long_click.height;
			lp_long_click.rightMargin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
			btn_long_click.setLayoutParams(lp_long_click);
			RelativeLayout.LayoutParams lp_long_click_area = (RelativeLayout.LayoutParams) btn_long_click_area
					.getLayoutParams();
			// The arrow's click area spans the full row height and 0.575 of it in width, for
			// example 124 px at 216 px.
			lp_long_click_area.height = (int) (itemHeight * 1);
			lp_long_click_area.width = (int) (lp_long_click_area.height * BUTTON_ARROW_AREA_RATE);
			btn_long_click_area.setLayoutParams(lp_long_click_area);

			// Each of the three slide slots is 1.2 row heights wide, about 259 px at 216 px, with
			// its image half a row height square.
			LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
			layoutParams1.width = (int)(itemHeight * DEL_WIDTH_RATE);
			rightImgContainer1.setLayoutParams(layoutParams1);

			RelativeLayout.LayoutParams image1Params = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
			image1Params.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
			image1Params.height = image1Params.width;
			image1Params.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
			image1Params.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
			rightImg1.setLayoutParams(image1Params);

			int textSize = ScreenUtil.px2sp(RFGWDNewControlActivity.this, itemHeight * SLIDE_TEXT_SIZE);
			rightText1.setTextSize(textSize);


			LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
			layoutParams2.width = (int)(itemHeight * DEL_WIDTH_RATE);
			rightImgContainer2.setLayoutParams(layoutParams2);

			RelativeLayout.LayoutParams image2Params = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
			image2Params.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
			image2Params.height = image2Params.width;
			image2Params.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
			image2Params.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
			rightImg2.setLayoutParams(image2Params);

			textSize = ScreenUtil.px2sp(RFGWDNewControlActivity.this, itemHeight * SLIDE_TEXT_SIZE);
			rightText2.setTextSize(textSize);


			LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
			layoutParams3.width = (int)(itemHeight * DEL_WIDTH_RATE);
			rightImgContainer3.setLayoutParams(layoutParams3);

			RelativeLayout.LayoutParams image3Params = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
			image3Params.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
			image3Params.height = image3Params.width;
			image3Params.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
			image3Params.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
			rightImg3.setLayoutParams(image3Params);

			textSize = ScreenUtil.px2sp(RFGWDNewControlActivity.this, itemHeight * SLIDE_TEXT_SIZE);
			rightText3.setTextSize(textSize);
			
			// The row can be swiped open by one slot width only when the slave's type resolves.
			// Otherwise its slide width is 0.
			if(dev != null)
			{
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if(wuDev != null)
				{
					wuDev.getSlideActions(dev);
					int slideWidth = (int) (itemHeight * DEL_WIDTH_RATE);
					listview.setSlideWidth(getListPos(), slideWidth);
					return;
				}
			}
			listview.setSlideWidth(getListPos(), 0);
		}
		/**
		 * All slots are hidden first because holders are reused. Then only the third slot is
		 * shown, as the edit action. Nothing changes when the type does not resolve.
		 */
		public void setSlideImges(DevInfo devInfo)
		{
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if(wuDev != null)
			{
				rightImgContainer1.setVisibility(View.GONE);
				rightImgContainer2.setVisibility(View.GONE);
				rightImgContainer3.setVisibility(View.GONE);
				ImageView iv;
				RelativeLayout container;
				TextView tv;
				iv = rightImg3;
				container = rightImgContainer3;
				tv = rightText3;
				iv.setBackgroundColor(getResources().getColor(R.color.transparent));
				iv.clearColorFilter();
				container.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.list_slide_edit);
				container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
				iv.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
				tv.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
				tv.setText(getString(R.string.common_edit));
				setSlideCallback(container, 1, devInfo);
			}
		}
		/**
		 * Action 1 attaches the edit behavior. Any other action just makes the view unclickable.
		 */
		private void setSlideCallback(View iv, int action, DevInfo devInfo)
		{
			switch(action)
			{
				case 1:
					setEditCallback(iv, devInfo);
					break;
				default:
					iv.setClickable(false);
					break;
			}
		}
		/**
		 * Closes the open swipe before showing the bind dialog.
		 */
		private void setEditCallback(View iv, final DevInfo devInfo)
		{
			iv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					listview.cancelSwipe();
					onClickEditImg(devInfo);
				}
			});
		}

		/**
		 * Taps are ignored while the list is swiped. The type's own itemClickAction runs first. If
		 * it does not handle the tap, an online, status-0 slave opens the bind dialog.
		 */
		public void setBarClickNormal(final DevInfo dev) {
			if(dev != null)
			{
				bar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!listview.isSwiped())
						{
							WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
							if(wuDev == null)
							{
								AlertToast.showAlert(getBaseContext(), getString(R.string.unkown_type_state));
							}
							else
							{
								boolean isClicked = wuDev.itemClickAction(RFGWDNewControlActivity.this, dev);
								if(!isClicked)
								{
									if (dev.is_slave && dev.is_online && dev.obj_status == 0){
										onClickEditImg(dev);
									}
								}
							}
						}
					}
				});
			}
		}

		public void setBarFailedClick()
		{
			bar.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * A failure from the slave upgrader is shown as "update failed", any other message as
	 * "upgrade finished".
	 */
	private Handler mUpdateCallback = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			AlertToast.showAlert(
					getApplicationContext(),
					getString(msg.what == RFSlaveUpgrade.MSG_UPDATE_FAILED ? R.string.rf_slave_update_failed : R.string.app_upgrade_finished));
			return true;
		}
	});
	// 主菜单
	private void initMoreMenu() {
		// Settings and reboot are always listed. Later entries are added only when the device
		// state or softVersion allows them.
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		MoreMenuData actionData = new MoreMenuData(
				R.drawable.air_plug_menu_settin,
				getString(R.string.system_settings));
		data.add(actionData);
		actionData = new MoreMenuData(R.drawable.more_menu_reboot,
				getString(R.string.sys_dev_reroot));
		data.add(actionData);
		SlaveStatInfo statInfo = CLib.clLookupSlaveStatInfo(handle);
		// Requires the slave stat info, and SlaveStatInfo.isUpperVersion must accept its
		// softVersion against SUPPORT_CLEAR_VERSION.
		if(statInfo != null && SlaveStatInfo.isUpperVersion(SUPPORT_CLEAR_VERSION, statInfo.softVersion))
		{
			actionData = new MoreMenuData(R.drawable.rf_menu_deleteall,
					getString(R.string.rf_gw_deleteall));
			data.add(actionData);
		}
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.isUpgradeRead()) {
			actionData = new MoreMenuData(
					R.drawable.more_menu_upgrade,
					getString(R.string.more_menu_upgrade));
			data.add(actionData);
			// The title menu icon shows the upgrade badge until the upgrade checker has recorded
			// this serial number.
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}

		if(statInfo != null && SlaveStatInfo.isUpperVersion(SUPPORT_COMPAT_VERSION, statInfo.softVersion))
		{
			actionData = new MoreMenuData(
					R.drawable.air_plug_menu_about,
					getString(R.string.rf_gw_compat_switch));
			data.add(actionData);
			if (isAirplugVendor) {
				actionData = new MoreMenuData(
						R.drawable.air_plug_menu_about,
						getString(R.string.rf_gw_channel_switch));
				data.add(actionData);
			}

		}

		// Menu items are told apart by their displayed text, so each label must stay distinct.
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,
								CharSequence item) {
				if (item.equals(getString(R.string.sys_settings_about))) {
					Intent it = new Intent();
					it.putExtra("handle", handle);
					it.putExtra("is_v3_list", true);
					it.setClass(RFGWDNewControlActivity.this, AppAboutActivity.class);
					startActivity(it);
				} else if (item.equals(getString(R.string.system_settings)))
					UIHelper.showSystemSettingPage(RFGWDNewControlActivity.this, handle,
							2);
				else if (item.equals(getString(R.string.sys_dev_reroot))) {
					if (dev == null || !dev.is_online)
						AlertToast.showAlert(RFGWDNewControlActivity.this,
								getString(R.string.sys_dev_offline));
					else {
						CustomSlidDialog dialog1 = CustomSlidDialog
								.msgDevRebootDialog(RFGWDNewControlActivity.this, dev.handle,
										MyUtils.formatSnShow(dev.sn));
						dialog1.show();
					}
				} else if (item.equals(getString(R.string.more_menu_upgrade))) {
					// The download progress handler comes from the list screen matching the
					// current mode. This screen then finishes.
					if (dev != null && dev.isUpgradeRead()) {
						if (ConfigUtils.is_support_group)
							dev.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
						else {
							if (isPhoneUser)
								dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
							else
								dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
						}
						dev.upInfo.download();
						finish();
					}
				}
				else if (item.equals(getString(R.string.rf_gw_deleteall)))
				{
					if(dev != null && dev.is_online)
					{
						showDeleteAllSlaveDialog(dev.handle, MyUtils.formatSnShow(dev.sn));
					}
					else
					{
						AlertToast.showAlert(RFGWDNewControlActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if (item.equals(getString(R.string.rf_gw_compat_switch))) {
					// A null gateway info is reported as offline, as in the channel branch below.
					RFDevGwInfo info = RFDevGwInfo.getGwInfoFromDev(dev);
					if(info != null)
					{
						buildModeAlert(info.commpat, info.channel);
					}
					else
					{
						AlertToast.showAlert(RFGWDNewControlActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if (item.equals(getString(R.string.rf_gw_channel_switch))) {
					RFDevGwInfo info = RFDevGwInfo.getGwInfoFromDev(dev);
					if(info != null)
					{
						buildChannelAlert(info.commpat, info.channel);
					}
					else
					{
						AlertToast.showAlert(RFGWDNewControlActivity.this, getString(R.string.sys_dev_offline));
					}
				}
			}
		});
	}

	private static final String SUPPORT_CLEAR_VERSION = "1.0.26";
	private static final String SUPPORT_COMPAT_VERSION = "1.0.28";
	/**
	 * With no device the result stays 4 and is reported through showRSErro like any other non-zero
	 * code. The dialog closes after either outcome.
	 */
	private void showDeleteAllSlaveDialog(final int handle, String title)
	{
		final Resources res = getResources();
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setMsg(res.getString(R.string.rf_gw_deleteall_msg));
		dialog.setTitle(title);
		dialog.setPositiveButton(res.getString(R.string.common_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				int ret = 4;
				if(dev != null)
				{
					ret = RFDevGwInfo.RFGWDevDelAll(dev);
				}
				if(ret == 0)
				{
					AlertToast.showAlert(getBaseContext(), res.getString(R.string.common_success));
				}
				else
				{
					CLib.showRSErro(getBaseContext(), ret);
				}
				dialog.dismiss();;
			}
		});
		dialog.setNegativeButton(res.getString(R.string.common_cancle), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * One full turn around the view's center every 3 seconds at constant speed, repeating until
	 * cleared.
	 */
	private Animation buildRotateAnim() {
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		anim.setFillEnabled(false);
		anim.setDuration(3000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		return anim;
	}

	/**
	 * Changes only the channel and resends the current mode. Invalid input keeps the dialog open.
	 * Non-numeric text parses as 0 and is rejected with values outside 1 to 127. Example: "200" is
	 * rejected, while "77" is sent as byte 77; the cast cannot overflow in this range.
	 */
	private void buildChannelAlert(final byte mode, final byte channel)
	{
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		dialog.setTitle(getString(R.string.rf_gw_channel_switch));
		dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);
		dialog.setEditHintText("1-127, e.g. 1 3 77 79 81 83 94 110");
		dialog.setPositiveButton(getResources().getString(R.string.common_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = dialog.getEditView().getEditableText().toString();
				if(TextUtils.isEmpty(input))
				{
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_channel_no_input));
				}
				else
				{
					int inputNum;
					try {
						inputNum = Integer.parseInt(input);
					} catch (NumberFormatException e) {
						inputNum = 0;
					}
					if(inputNum <= 0 || inputNum > 127)
					{
						AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_channel_support));
					}
					else
					{
						int ret = CLib.ClRFGWModeSet(handle, mode, (byte)inputNum);
						if(ret == 0)
						{
							AlertToast.showAlert(getBaseContext(), getResources().getString(R.string.common_success));
						}
						else
						{
							CLib.showRSErro(getBaseContext(), ret);
						}
						dialog.dismiss();
					}
				}
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The mode argument only preselects the matching option. The mode sent comes from the tapped
	 * view and keeps the current channel.
	 */
	private void buildModeAlert(byte mode, final byte channel)
	{
		AlertDialogInterface listener = new AlertDialogInterface() {
			private CustomSlidDialog alertDialog;

			@Override
			public void setDialog(CustomSlidDialog dialog) {
				alertDialog = dialog;
			}

			@Override
			public void onClick(View v) {
				byte mode = 0;
				int id = v.getId();
				if(id == R.id.txtv_alert_mode)
				{
					mode = 0;
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_def));
				}
				else if(id == R.id.txtv_alert_mode_1)
				{
					mode = 1;
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_level) + mode);
				}
				else
				{
					mode = 2;
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_level) + mode);
				}
				CLib.ClRFGWModeSet(handle, mode, channel);
				alertDialog.dismiss();
			}
		};
		// The listener is needed to build the content view, so the dialog it dismisses is supplied
		// afterwards. setDialog must run before any tap.
		CustomSlidDialog alertDialog = CustomSlidDialog.viewDialog(this, buildView(listener, mode), ScreenUtil.dp2px(this, 96));
		listener.setDialog(alertDialog);
		alertDialog.show();
	}

	@SuppressLint("InflateParams")
	private View buildView(OnClickListener listener, byte mode)
	{
		View vRoot = this.getLayoutInflater().inflate(R.layout.alert_mode_choose, null);
		TextView view = (TextView) vRoot.findViewById(R.id.txtv_alert_mode);
		TextView view1 = (TextView) vRoot.findViewById(R.id.txtv_alert_mode_1);
		TextView view2 = (TextView) vRoot.findViewById(R.id.txtv_alert_mode_2);

		// Each option gets its own drawable because a Drawable keeps the state of the single view
		// it is attached to.
		view.setBackgroundDrawable(buildBackgroudDrawable());
		view1.setBackgroundDrawable(buildBackgroudDrawable());
		view2.setBackgroundDrawable(buildBackgroudDrawable());
		view1.setText(getString(R.string.rf_gw_compat_level) + 1);
		view2.setText(getString(R.string.rf_gw_compat_level) + 2);
		if(mode == 0)
		{
			view.setSelected(true);
		}
		else if(mode == 1)
		{
			view1.setSelected(true);
		}
		else
		{
			view2.setSelected(true);
		}

		view.setOnClickListener(listener);
		view1.setOnClickListener(listener);
		view2.setOnClickListener(listener);

		return vRoot;
	}

	/**
	 * Builds rounded shapes with 8dp corners: gate_gray in the last slot, main_color in the two
	 * middle slots of ViewUtils.buildStateListDrawable.
	 */
	private Drawable buildBackgroudDrawable()
	{
		int corn = ScreenUtil.dp2px(getBaseContext(), 8);
		int normalColor = getResources().getColor(R.color.gate_gray);
		int slelectedColor = getResources().getColor(R.color.main_color);
		Drawable normale = ViewUtils.buildShapeStrokeDrawable(normalColor, normalColor, 1, corn);
		Drawable selected = ViewUtils.buildShapeStrokeDrawable(slelectedColor, slelectedColor, 1, corn);
		return ViewUtils.buildStateListDrawable(null, selected, selected, normale);
	}

	/**
	 * A click listener that can be given its dialog after creation, so it can dismiss it on click.
	 */
	private interface AlertDialogInterface extends View.OnClickListener
	{
		void setDialog( CustomSlidDialog dialog);
	}
}

/*
 * Shows the device list screen: an expandable list whose groups and rows come from the device-type
 * callback (local or phone-user devices), followed by a group of LAN-probed devices that are not
 * yet added, under a banner header. showAllDevs rebuilds the parallel groupData and childData
 * lists, expands every group and refreshes the adapter; it runs on resume, after library
 * callbacks, after deletions and on a broadcast. ExpandAdapter and ChildViewHolder size each row
 * from getItemHeight and wire row taps, the right-hand button and up to three swipe cells to the
 * dialogs and actions further down (rename, password, delete, unbind, upgrade, power, protect).
 * CallbackHandler turns library events into list refreshes, password-retry bookkeeping and family
 * broadcasts, while ShowUpgradeHandler and the guide helpers schedule one-off prompts.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.http.AppUpgradeHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.NewFeatureGuideUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseBannerView;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.MoreMenu;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.hutlon.view.GuideAddDevHelper;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.lock.youtai.YtLockDirectActivity;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Matcher;

public class WujiaListActivity extends BaseActivity {
	/**
	 * Rows per screen used by getItemHeight: the space below the banner and title is split into
	 * this many rows before the LIST_ITEM_DP cap is applied.
	 */
	private static int LIST_ITEM_SHOW_NUM = 5;	//一屏显示条目数
	/**
	 * Upper bound on a row's height in dp; getItemHeight falls back to this when the even split
	 * would be taller.
	 */
	private static int LIST_ITEM_DP = 72;//条目最大高度(dp)

	private SwipeListView list_air_plug;
	private ImageView img_alert;
	/**
	 * Users that feed the list. For phone users the device-type callback fills it; for local users
	 * it is UserManager's list. getScanDevs, the auto-jump check and the upgrade prompt all read
	 * it.
	 */
	private ArrayList<UserInfo> sql_users = new ArrayList<UserInfo>();
	/**
	 * groupData and childData are parallel: entry i of groupData is a header text and entry i of
	 * childData holds that group's rows. When a LAN-scan group exists, getScanDevs appends it
	 * last.
	 */
	private List<String> groupData = new ArrayList<String>();
	private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
	private List<Integer> addedItem = new ArrayList<Integer>();

	private ExpandAdapter airplug_adapter;
	private boolean is_phone_menu = false;// 手机操作菜单
	/**
	 * is_try_login and try_login_dev_sn record a password retry from changePwd, so that callback
	 * events 3, 6 and 11 can match it by sn and then clear it.
	 */
	private boolean is_try_login = false;

	private long try_login_dev_sn = 0;
	/**
	 * Set while an automatic jump to a control page is pending; it blocks row clicks, the info
	 * button and CallbackHandler until the delayed jump runs.
	 */
	private boolean isJumpingToControlBoard = false;
	private BaseBannerView bannerView;
	private SoundUtls soundUtls = null;
	private SoundUtls eplugSoundUtls = null;
	/**
	 * Lets getChildView start the delayed upgrade prompt only once per activity instance.
	 */
	private boolean isShowUpgradeAlert = true;
	/**
	 * Phone-user handle read from the launch intent; most pages this screen opens are given it.
	 */
	private int handle;

	private NewFeatureGuideUtils featureGuideUtils;
	// 版本更新
	private SoftNewestVersionInfo NewestVersionInfo;
	private String newVer;
	private CustomDialog mUpgrade;
	private Dialog mCurrentDialog;
	private DoorHistoryLocalUtil doorHistoryLocalUtil;

	private UpdateService.DownloadBinder binder;
	/**
	 * Static so that the background thread started in getChildView can reach it. It is set in
	 * onCreate and nulled in onDestroy, and the thread checks for null before posting.
	 */
	public static ShowUpgradeHandler showUpgradeHandler;
	/**
	 * onResumeIsShowUp defers the upgrade prompt to the next onResume when the message arrives
	 * while another activity is in front or isCanshowUpgrade is false.
	 */
	private boolean onResumeIsShowUp = false;
	private boolean isCanshowUpgrade = true;
	/**
	 * Flat list position of the LAN-scan group header, from getFirstScanindex. It is passed to the
	 * list's setUnScrollPos.
	 */
	private int firstScanItemIndex;

	/**
	 * Static, so once the user answers the gateway reminder it stays silenced for the rest of the
	 * process. onCreate also sets it from the stored "no show" choice.
	 */
	private static boolean isGWReminded = false;
	private CustomSlidDialog upgradeDialog = null;
	/**
	 * Static: cleared after the first automatic jump, so GotoControlBoard jumps at most once per
	 * process.
	 */
	private static boolean is_onlyone_first = true;

	private GuideAddDevHelper guideAddDevHelper = null;
	private GuideAddDevHelper guideDevInfoHelper = null;
	/**
	 * First right-hand button bound in setInfoImgClick. The info guide clicks it when the user
	 * taps the guide.
	 */
	private ImageButton mInfoBtn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads handle before anything else uses it; the banner, the more menu and the add button
		// all take it.
		getExtraData(); //获取传递数据

		setContentView(R.layout.page_equipment_list);
		// Unlocks the side drawer only in builds that enable the sliding menu list.
		if(ConfigUtils.is_support_sliding_left_menu_list){
			Layout_more_menu.setDrawerLockMode(0); // 解锁侧滑菜单
		}
		// Schedules a garbage collection one second after creation, once the setup below has run.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				System.gc();
			}
		},1000);

		// The title bar shows only in the mode showTitle describes. In group or linkage mode it
		// stays hidden and the more menu is detached as well.
		if(showTitle()) {
			setTitleVisibility(true);
		}else{
			setTitleVisibility(false);
		}
		setTitle(getString(R.string.v3_list_back_title)); //给出标题
		setBackBtnImg(R.drawable.list_more_menu_btn); //默认的功能按键
		// 本地用户时把保存的数据加载到内存
		if (!isPhoneUser) {
			// Local users' saved records must be in memory before initListView and showAllDevs
			// read UserManager.
			UserManager.sharedUserManager().initFormLocalSaveInfo(this);
		}
		// 给listview添加轮播广告
		initBaseBannerView(list_air_plug, handle);	//初始化广告并添加为列表头

		// 初始化ListView中显示的数据
		initListView();

		// At this point the banner has been added as a list header before initListView set the
		// adapter, the order ListView has long required for header views. Both steps use
		// list_air_plug and img_alert, so initSubView must already have assigned them.
		addTitleAddBtn();	//添加按键功能
		initMoreMenu();

		initSound();

		showUpgradeHandler = new ShowUpgradeHandler();
		// Keeps a true value left by an earlier instance; otherwise it reads the choice stored by
		// the reminder's "no show" button.
		isGWReminded = isGWReminded ? true : ConfigUtils.getGwNewDevAlert();

		AppUpgradeHelper appUpgradeHelper = new AppUpgradeHelper(this, false);
		appUpgradeHelper.CheckNewVersion();

		// Created before any delete or unbind path can clear door histories through it.
		doorHistoryLocalUtil = new DoorHistoryLocalUtil(this);
		// Registration pairs with the unregister in onDestroy.
		registLinkageReceiver();
	}

	/**
	 * Shows the guide that points at the add-device entry when the list is empty. It returns early
	 * if the guide was already shown or is showing; otherwise it marks the guide as showing and
	 * posts its placement to the list's queue.
	 */
	private void showHtlGuide(){
		guideAddDevHelper = new GuideAddDevHelper(this, 0);
		if(guideAddDevHelper.getGuideShowStatu() == true || guideAddDevHelper.isShowing() == true){
			return;
		}
		guideAddDevHelper.setShowingStatu(true);
		list_air_plug.post(new Runnable() {

			public void run(){
				guideAddDevHelper.createAndInitGuideView();
				int statuBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
				// Falls back to 24 dp when the status bar height reads as zero.
				if(statuBarHeight == 0){
					statuBarHeight = ScreenUtil.dp2px(getBaseContext(), 24.0f);
				}

				final int listPostion = getRealListPosition() + statuBarHeight;
				int screenHeight = ScreenUtil.getScreenHeight();
				int screenWidth = ScreenUtil.getScreenWidth();

				// Centers the guide horizontally, halfway between the list top and the screen
				// bottom. With the list top at 722 px on a 1920 px screen, the point sits at y =
				// 1321.
				Point point = new Point(screenWidth / 2, (listPostion + screenHeight) / 2);
				guideAddDevHelper.setPosition(point, null);

				guideAddDevHelper.show(new Runnable() {

					public void run() {
						Log.Activity.e("user click hutlon guide search device......");
						// Clears the helper before the configuration page opens, so onPause has
						// nothing left to dismiss.
						guideAddDevHelper = null;
						UIHelper.showSmartConfigPage(WujiaListActivity.this, handle);// 点击进入配网界面
					}
				});
			}
		});
	}

	/**
	 * True only when group mode is off and either linkage mode is off or the user is a phone user.
	 */
	private boolean showTitle() {
		return !ConfigUtils.is_support_group && (!ConfigUtils.is_support_linkage || isPhoneUser);
	}

	private void getExtraData() {
		/***********************传递信息********************************************/
		Bundle Extras = getIntent().getExtras();
		// Requires the launching intent to carry extras; handle defaults to 0 when the key is
		// absent.
		handle = Extras.getInt("handle", 0);
		// Registers this screen as the main activity together with the extras it was started with.
		ActivityManagement.ActivityData ad = new ActivityManagement.ActivityData(this, Extras);
		ActivityManagement.getInstance().setMainActivity(ad);
	}

	private void initBaseBannerView(ListView listView, int handle) {
		// Uses one default banner image unless a custom provider supplies image ids and web links.
		if(ConfigUtils.bannerImgCustomInterface == null) {
			bannerView = new BaseBannerView(this, R.drawable.banner_air_con_a, handle);
		}else{
			bannerView = new BaseBannerView(this,
					ConfigUtils.bannerImgCustomInterface.getImgResIds(getApplicationContext()),
					ConfigUtils.bannerImgCustomInterface.getWebUrls(getApplicationContext()), handle);
		}
		listView.addHeaderView(bannerView);
	}


	/**
	 * Looks up the list and the alert image and stretches the list to fill its parent. On each
	 * global layout it records the content size, which lets initEmptyView tell whether a real
	 * height is known.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		//初始化控件
		list_air_plug = (SwipeListView) findViewById(R.id.ExpandableListView_page_equipment_list);
		img_alert = (ImageView) findViewById(R.id.ImageView_page_equipment_list_alert);

		RelativeLayout.LayoutParams listParam = (RelativeLayout.LayoutParams) list_air_plug.getLayoutParams();
		listParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		list_air_plug.setLayoutParams(listParam);

		ViewTreeObserver vto = Layout_content.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				SystemInfo.getInstance().initWindowSizeInfo(Layout_content);
			}
		});

		// Defers the first showAllDevs through the content view's message queue.
		Layout_content.post(new Runnable() {

			public void run() {
				showAllDevs();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reapplies the sound and vibration settings each time the screen starts, so changes made
		// on other pages take effect.
		initLocalListBanner();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onResume() {
		super.onResume();
		bannerView.onResume();
		// Re-enables the upgrade prompt that GotoControlBoard suppressed before jumping away.
		if(!isCanshowUpgrade ){
			isCanshowUpgrade = true;
		}

		// Shows an upgrade prompt that ShowUpgradeHandler put off while this screen was not in
		// front.
		if(onResumeIsShowUp){
			showUpgradeAlertDialog();
			onResumeIsShowUp = false;
		}
		if(!showTitle()) {
			setMoreMenu(false, null, null);
		}
		showAllDevs();
		//系统配置信息是否支持新手引导
		if(ConfigUtils.is_support_add_guide) {
			// After 500 ms, an empty list gets the add-device guide and a non-empty one gets the
			// info-button guide.
			list_air_plug.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(airplug_adapter.isEmptyList) {
						showHtlGuide();
					} else {
						showClickInfoGuide();
					}
				}
			}, 500);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		bannerView.onPause();
		// Dismisses both guides so they do not stay over other screens; each is created again when
		// next needed.
		if (guideAddDevHelper != null) {
			guideAddDevHelper.dismiss();
			guideAddDevHelper = null;
		}
		if (guideDevInfoHelper != null) {
			guideDevInfoHelper.dismiss();
			guideDevInfoHelper = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegistLinkageReceiver();
		// Nulling the static handler stops the delayed upgrade thread from posting to a destroyed
		// screen.
		showUpgradeHandler = null;
	}

	@Override
	public void onBackPressed() {
		// Back never finishes this activity directly; gotoBackground chooses between going home
		// and the double-press exit.
		gotoBackground();
		return;
	}

	/**
	 * 显示所有的设备．获取本地保存的设备信息，并且更新本地的信息．
	 */
	private void showAllDevs() {

		// Rebuilds the data and then expands every group. Group clicks are consumed, so the user
		// could not open the groups by hand. With no data, the single placeholder group is left as
		// it is.
		getDataByDev();
		// Called for its side effect: getGroupCount updates isEmptyList from groupData before the
		// check below.
		airplug_adapter.getGroupCount();
		if (!airplug_adapter.isEmptyList) {
			int j = airplug_adapter.getGroupCount();
			for (int i = 0; i < j; i++) {
				list_air_plug.expandGroup(i);
			}
		}
		firstScanItemIndex = getFirstScanindex();
		list_air_plug.setUnScrollPos(firstScanItemIndex);
		airplug_adapter.notifyDataSetChanged();
	}

	//显示所有用户中所在的com中的设备，而不是本人的所有设备
	private void filtLinkageDev(ArrayList<UserInfo> localUsers) {
		// In linkage mode, replaces the given users with one virtual user per device of the
		// current community; with no community devices the list ends empty. Outside linkage mode
		// the list is untouched.
		if(ConfigUtils.is_support_linkage) {
			localUsers.clear();
			ArrayList<DevInfo> communityDevs= LinkageManager.getInstance().getCurCommunityDevs();
			if(communityDevs != null) {
				for(DevInfo dev : communityDevs) {
					UserInfo user = dev.buildVirtualUserInfo();
					localUsers.add(user);
				}
			}
		}
	}

	/** 获取数据显示列表 */
	private void getDataByDev() {
		// All three collections are cleared first, so each call rebuilds the list from scratch
		// rather than appending.
		groupData.clear();
		childData.clear();
		addedItem.clear();

		// For phone users the callback fills a cleared sql_users and the groups together. For
		// local users, UserManager's list is taken and the callback groups it.
		if (isPhoneUser) {
			sql_users.clear();
			ShareData.getDevTypeCallback().addPhoneDev(this,handle, sql_users, groupData, childData);
		} else {
			sql_users = UserManager.sharedUserManager().getAllUserInfo();
			ShareData.getDevTypeCallback().AddLocalDev(this, sql_users, groupData, childData);
		}

		// Auto-jump on load: with exactly one user, no pending jump, no slide guide and auto-jump
		// enabled, an online supported master device is sent to GotoControlBoard. That method
		// applies further checks, and is_onlyone_first is cleared here even when it does not jump.
		if (sql_users != null && sql_users.size() == 1 && !isJumpingToControlBoard && !isSlideGuideShown() && ConfigUtils.is_support_auto_jump) {
			UserInfo user = sql_users.get(0);
			if (user.dev != null && user.getMasterDeviceInfo() != null) {
				DevInfo dev_longin = user.getMasterDeviceInfo();
				if (ShareData.getDevTypeCallback().isSupportDev(dev_longin.sub_type, dev_longin.ext_type)
						&& dev_longin.is_online) {
					GotoControlBoard(dev_longin);
					is_onlyone_first = false;
				}
			}
		}
		// Runs last, so the scan group ends up after every group the callback added.
		getScanDevs();    //获取局域网中的其他未用的设备
	}

	/**
	 * Only the master and independent run modes are offered; other probed devices are skipped.
	 */
	private boolean isLanDevValid(LanDevInfo lanDev) {
		return lanDev.dev_run_mode == DevInfo.DR_MODE_MASTER || lanDev.dev_run_mode == DevInfo.DR_MODE_INDPD; //只接受这两种运行模式的设备
	}
	/**
	 * Adds a group of LAN-probed devices that no stored user already covers. A probe matches a
	 * user when its sn equals the username read as a number, or the user's master device sn; a
	 * non-numeric username counts as 0.
	 */
	private void getScanDevs() {
		ArrayList<UserInfo> scan_devs = new ArrayList<UserInfo>();
		LanDevInfo[] lan_dev = CLib.ClGetProbeList();       	//局域网中探测到的设备
		if (lan_dev != null) {
			for (int i = 0; i < lan_dev.length; i++) {
				LanDevInfo laninfo = lan_dev[i];            //依次获取局域网中的设备信息
				boolean is_found = false;
				for (int j = 0; j < sql_users.size(); j++) {
					UserInfo sql_user = sql_users.get(j);
					long sql_user_sn = 0;
					try {
						sql_user_sn = Long.valueOf(sql_user.username);
					} catch (NumberFormatException e) {
					}
					if (laninfo.dev_sn == sql_user_sn) {
						is_found = true;                      //用户中有该设备
						break;
					}
					if (sql_user.getMasterDeviceInfo() != null
							&& laninfo.dev_sn == sql_user.getMasterDeviceInfo().sn) {
						is_found = true;
						break;
					}
				}
				// An unmatched valid probe becomes a minimal user. Its single DevInfo carries the
				// probe's sn, types and la_info, and its local_* fields mirror them for the row
				// code.
				if (!is_found && isLanDevValid(laninfo) && Config.getInstance(this).isAppSupportDevice(laninfo.dev_type, laninfo.ext_type)) {
					UserInfo scan_user = new UserInfo(); //把局域网中的设备，按DevInfo中的结构体存入
					DevInfo dev = new DevInfo();
					dev.sn = laninfo.dev_sn;
					dev.sub_type = laninfo.dev_type;
					dev.ext_type = laninfo.ext_type;
					dev.la_info = laninfo.la_info;
					scan_user.dev = new DevInfo[1];
					scan_user.dev[0] = dev;
					scan_user.local_devsn = laninfo.dev_sn;
					scan_user.local_devtype = laninfo.dev_type;
					scan_user.local_devExtType = laninfo.ext_type;
					scan_devs.add(scan_user);
				}
			}
		}
		// Orders the results by category, 1 then 2 then 3, keeping probe order within each
		// category; a device in any other category is left out. With no unmatched probes, no scan
		// group is added.
		if (scan_devs.size() > 0) {
			// 按设备类别1、2、3的顺序排列扫描到的设备
			ArrayList<UserInfo> mergeDevs = new ArrayList<UserInfo>();
			for (UserInfo user : scan_devs) {
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]);
				if (wuDev.getCategory() == 1) {
					mergeDevs.add(user);
				}
			}
			for (UserInfo user : scan_devs) {
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]);
				if (wuDev.getCategory() == 2) {
					mergeDevs.add(user);
				}
			}
			for (UserInfo user : scan_devs) {
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]);
				if (wuDev.getCategory() == 3) {
					mergeDevs.add(user);
				}
			}
			// This group text is the marker that the row code and the click handler compare
			// against to recognise scan rows.
			groupData.add(getString(R.string.slave_lan_scan));
			childData.add(mergeDevs);
		}
	}

	private void addDevStripDialog() {
		// Ignores a second tap that comes too soon after the last one.
		if (MyUtils.isFastDoubleClick() == false){
			UIHelper.showAddDevDialog(this, handle);
		}
	}

	private void initListView() { // 主程序Activity中初始化列表值
		// ListView
		img_alert.setVisibility(View.GONE);
		list_air_plug.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		list_air_plug.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
		list_air_plug.setDividerHeight(0);
		airplug_adapter = new ExpandAdapter(this); //显示数据列表的关键
		list_air_plug.setAdapter(airplug_adapter);

		list_air_plug.setOnSwipeListner(new SwipeListView.SwipeListner() {
			@Override
			public void onSwipeListner(View currentView, int x, int y) {
				// The first swipe triggers one full redraw; isNotified keeps later swipes from
				// redrawing again.
				if (airplug_adapter.isNotified == false) {
					airplug_adapter.isNotified = true;
					airplug_adapter.notifyDataSetChanged();
				}
			}
		});

		list_air_plug.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consumes every group click, so groups neither collapse nor expand on tap and
				// stay as showAllDevs left them.
				return true;
			}
		});
	}

	/**
	 * Builds the more menu in a fixed order: phone account entry, FAQ, any items ConfigUtils adds,
	 * About, an optional direct-lock entry, then switch account or quit. Local users get the phone
	 * entry only with phone support and the zh language.
	 */
	private void initMoreMenu() {
		MoreMenu moreMenu = new MoreMenu();
		moreMenu.setActivity(this, handle);

		if (isPhoneUser) {
			moreMenu.add(MoreMenu.ItemId.PHONE_PWD);
		} else if (ConfigUtils.is_support_phone && "zh".equals(language)) {
			moreMenu.add(MoreMenu.ItemId.PHONE);
		}
		if(ConfigUtils.isWujia() || ConfigUtils.supportFAQ) {
			moreMenu.add(MoreMenu.ItemId.FAQ);
		}
		ConfigUtils.setListMoreMenu(moreMenu);
		moreMenu.add(MoreMenu.ItemId.ABOUT);
		if (ConfigUtils.airplug_vendorid == "youtai") {
			moreMenu.add(R.drawable.more_menu_faq, getString(R.string.ytlock_more_menu_direct),
					new MoreMenu.OnClickItem() {
				@Override
				public void onClick(String label) {
					startActivity(new Intent(WujiaListActivity.this,YtLockDirectActivity.class));
				}
			});
		}

		if (isPhoneUser) {
			moreMenu.add(MoreMenu.ItemId.PHONE_SWITCH);
		} else {
			moreMenu.add(MoreMenu.ItemId.QUIT);
		}
		// 初始化更多菜单
		moreMenu.addToActivity(true);

		// Without the title bar, the menu is detached from the title again.
		if(!showTitle()) {
			setMoreMenu(false,null,null);
		}
	}

	private void addTitleAddBtn() {
		addTitleButton(R.drawable.list_add_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDevStripDialog(); // 主界面添加设备弹出
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 主界面返回界面
		// Any key closes the slide guide first.
		if (featureGuideUtils != null) {
			featureGuideUtils.dissmiss();
			featureGuideUtils = null;
		}

		boolean result = true;
		// Only the first back event is handled here; repeats of a held key and all other keys go
		// to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// 判断动作
			is_phone_menu = false;

			gotoBackground();

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * With background support, local data is saved and the home screen is brought up while the
	 * process keeps running. Otherwise a second back press within 2000 ms exits, and an earlier
	 * press only shows a toast.
	 */
	private void gotoBackground() {
		//支持后台运行时回到桌面
		if (ConfigUtils.is_support_background) {
			//进入后台前保存所有数据
			if (!isPhoneUser) {
				UserManager.sharedUserManager().saveAllUserInfo(this);
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			if (AppTimerManager.clickInTime(2000)) {
				exitApp();
			} else {
				AlertToast.showAlert(this, getString(R.string.common_click_exit));
			}
		}
	}

	private void exitApp() {
		//保存所有数据
		if (!isPhoneUser) {
			// Local users are saved before the app exits, so their edits persist.
			UserManager.sharedUserManager().saveAllUserInfo(this);
		}
		ActivityManagement.getInstance().AppExit(this, isPhoneUser);
	}

	/** 获取手机屏幕中列表条目的高度 */
	public float getItemHeight() {
		// Splits the height below the banner and title into LIST_ITEM_SHOW_NUM rows, capped at
		// LIST_ITEM_DP. With height 1920 px and a list position of 400 px, a row is 304 px. At
		// density 3 that is about 101 dp, above 72, so 216 px is returned.
		float itemHeight = ((float) (height - getListPostion()))/ LIST_ITEM_SHOW_NUM;
		int vDp = ScreenUtil.px2dp(this, itemHeight);
		if (vDp > WujiaListActivity.LIST_ITEM_DP)
			itemHeight = ScreenUtil.dp2px(this, WujiaListActivity.LIST_ITEM_DP);
		return itemHeight;
	}

	/**
	 * Nominal list top from two dimension resources, used by getItemHeight. The guides use
	 * getRealListPosition instead, which reads the banner's actual height.
	 */
	public int getListPostion() {
		int bannerHeight = getResources().getDimensionPixelSize(R.dimen.control_width_env);
		int activityTitleHeight = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
		return bannerHeight + activityTitleHeight;
	}

	public int getRealListPosition(){
		return bannerView.getBannerViewHeight() +
				getResources().getDimensionPixelSize(R.dimen.custom_title_size);
	}

	/**
	 * Serves groupData and childData to the list. When groupData is empty it reports one group
	 * with no children and draws the placeholder view in that slot.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter { //栅格式适配
		private boolean isEmptyList; // 是否显示说明无设备的界面
		// 记录局部重画管理器是否被调用
		public boolean isNotified = false;

		public ExpandAdapter(Context context) {
		}

		@Override
		public boolean isEmpty() {
			return isEmptyList;
		}

		// 无内容提示界面
		private View initEmptyView() {
			SystemInfo info = SystemInfo.getInstance();
			// Until a global layout has recorded a container height, an empty View stands in, so
			// the placeholder is not built at zero size.
			if (info.containerHeight <= 0) {
				return new View(WujiaListActivity.this);
			}
			return bannerView.buildEmptyDispalyView(list_air_plug, getString(R.string.v3_list_no_aplug),
					new View.OnClickListener() {
				public void onClick(View v) {
					UIHelper.showSmartConfigPage(WujiaListActivity.this, handle);// 点击进入配网界面
				}
			});
		}

		@Override
		public int getGroupCount() {
			// Also updates isEmptyList, which every other getter reads, so this must run before
			// groups or children are requested. For zero groups it returns 1, leaving a slot for
			// the placeholder.
			int counte = groupData.size();
			if (counte > 0) {
				isEmptyList = false;
			} else {
				counte = 1;
				isEmptyList = true;
			}
			return counte;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return isEmptyList ? 0 : (childData.get(groupPosition)).size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return isEmptyList ? null : groupData.get(groupPosition);
		}

		@Override
		public UserInfo getChild(int groupPosition, int childPosition) {
			return isEmptyList ? null : (childData.get(groupPosition)).get(childPosition);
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
			// Ids are plain positions, so they do not stay stable across data rebuilds.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// The placeholder is rebuilt on every call. Group headers use the list_empty layout
			// tagged with a GroupViewHolder; a recycled view with any other tag is discarded
			// rather than reused.
			if (isEmptyList) {
				return initEmptyView();
			} else {
				if (convertView != null) {
					Object obj = convertView.getTag(); // 获取进行管理
					if (obj != null && obj instanceof GroupViewHolder) {
						GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
						return convertView;
					} else {
						convertView = null; // 不可复用，重新创建
					}
				}
				if (convertView == null) {
					GroupViewHolder holder = new GroupViewHolder();
					convertView = getLayout(R.layout.list_empty);
					convertView.setTag(holder);
					return convertView;
				}
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Rows are recycled through the ChildViewHolder tag. setData must run before any
			// holder method that reads the row's position.
			ChildViewHolder holder = null;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = getLayout(R.layout.dev_list_item);
				holder.initHolderView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			AppStyleManager.setListItemClickSelectorStyle(WujiaListActivity.this, holder.bar);
			holder.setData(groupPosition, childPosition);

			UserInfo userInfo = childData.get(groupPosition).get(childPosition);
			final DevInfo dev_child = holder.getDev();
			// 扫描到的设备
			if (getGroup(groupPosition).equals(getString(R.string.slave_lan_scan))) { // 表示局域网扫描到的ITEM
				// Scan rows are recognised by the group text getScanDevs gave them. They show the
				// formatted sn and a type line, hide the swipe containers and the upgrade tab, and
				// outside the Wujia style get a gray, non-clickable right button.
				holder.txt_desp_line2.setVisibility(View.VISIBLE);
				holder.rightImgContainer1.setVisibility(View.GONE);
				holder.rightImgContainer2.setVisibility(View.GONE);
				holder.rightImgContainer3.setVisibility(View.GONE);
				holder.txt_desp_line3.setVisibility(View.GONE);
				holder.upgradeTab.setVisibility(View.GONE);
				holder.upgradeClicker.setVisibility(View.GONE);
				holder.btn_long_click_area.setVisibility(View.GONE);
				if (Config.getInstance(WujiaListActivity.this).isWujia()) {
					holder.btn_long_click.setVisibility(View.VISIBLE);
					Drawable rightImgDrawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
					rightImgDrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
					holder.btn_long_click.setImageDrawable(rightImgDrawable);
				} else {
					holder.btn_long_click.setVisibility(View.VISIBLE);
					Drawable rightImgGray = getResources().getDrawable(R.drawable.dev_list_righ_btn_dis);
					rightImgGray.setColorFilter(getResources().getColor(R.color.read_gray),
							PorterDuff.Mode.SRC_ATOP);
					holder.btn_long_click.setImageDrawable(rightImgGray);
					holder.btn_long_click.setClickable(false);
				}

				holder.setLayout(convertView, true);
				holder.image.setColor(getResources().getColor(R.color.read_gray));
				holder.title.setText(MyUtils.formatSnShow(Long.valueOf(dev_child.sn)));
				holder.txt_desp_line2.setText(getString(R.string.slave_type)
						+ getString(ShareData.getDevTypeCallback().getScanTextRid(dev_child.sub_type, dev_child.ext_type)));
				int iconId = ShareData.getDevTypeCallback().getDevIcon(dev_child);
				if (iconId != 0) {
					holder.image.setImageRid(iconId);
				} else {
					holder.image.setImageRid(R.drawable.device_unknown);
				}

				// A scan row may trigger the new-device reminder; showRFGWNewDevRemind decides
				// whether it actually shows.
				if (dev_child.isNewS3GwDev()) {
					showRFGWNewDevRemind(dev_child, true);
				}

				holder.setBarClickNormal();
			} else { // 已经添加的设备
				holder.txt_desp_line2.setVisibility(View.GONE);
				holder.txt_desp_line3.setVisibility(View.VISIBLE);
				// Added devices in the non-Wujia style get a plain right button, which is swapped
				// for the alert image when an online device's upgrade status is 0.
				if (!Config.getInstance(WujiaListActivity.this).isWujia()) {
					holder.rightImgContainer1.setVisibility(View.GONE);
					holder.rightImgContainer2.setVisibility(View.GONE);
					holder.rightImgContainer3.setVisibility(View.GONE);
					holder.btn_long_click_area.setVisibility(View.GONE);

					holder.btn_long_click.setVisibility(View.VISIBLE);
					Drawable rightImgDrawable = getResources().getDrawable(R.drawable.dev_list_righ_btn);
					rightImgDrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
					if (dev_child.upInfo != null) {
						if (dev_child.is_online && dev_child.upInfo.getCurrentStatus() == 0) {
							holder.btn_long_click.setImageDrawable(getResources().getDrawable(
									R.drawable.dev_list_righ_btn_alert));
						} else {
							holder.btn_long_click.setImageDrawable(rightImgDrawable);
						}
					} else {
						holder.btn_long_click.setImageDrawable(rightImgDrawable);
					}

					// When childviewExtraTabInfo sets the gateway tab, it takes the tab slot;
					// otherwise the tab and its click area are hidden and made inert.
					if (!childviewExtraTabInfo(holder, dev_child)) {
						holder.upgradeTab.setVisibility(View.GONE);
						holder.upgradeClicker.setVisibility(View.GONE);
						holder.upgradeClicker.setClickable(false);
					}

					holder.setInfoImgClick();
				} else {
					showLeftSlideGuide();
					holder.setSlideImges(dev_child);

					holder.btn_long_click.setVisibility(View.VISIBLE);
					holder.btn_long_click_area.setVisibility(View.VISIBLE);
					Drawable rightImgDrawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
					rightImgDrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
					holder.btn_long_click.setImageDrawable(rightImgDrawable);
					holder.setArrowSlideClick();

					if (dev_child.upInfo != null) {
						if (dev_child.is_online && dev_child.isUpgradeRead()) {
							if (ConfigUtils.getUpdateAlert() && isShowUpgradeAlert) {
								isShowUpgradeAlert = false;
								// The prompt is posted from a background thread after one second,
								// as message 1 to the static handler. ShowUpgradeHandler then
								// shows it or defers it to onResume.
								new Thread(new Runnable() {
									public void run() {
										try {
											Thread.sleep(1 * 1000);
											if (showUpgradeHandler != null) {
												Message msg = showUpgradeHandler.obtainMessage();
												msg.what = 1;
												showUpgradeHandler.sendMessage(msg);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
							}

							holder.upgradeTab.setVisibility(View.VISIBLE);
							holder.upgradeTab.setImageResource(R.drawable.update_tab);
							RelativeLayout.LayoutParams viewLparam =
									(RelativeLayout.LayoutParams) holder.upgradeTab.getLayoutParams();
							// Tab height is 0.3 of a row and its width is height / 0.68; a 216 px
							// row gives a 64 px by 94 px tab.
							viewLparam.height = (int) (getItemHeight() * ChildViewHolder.TAB_UPGRADE_HEIGHT);
							viewLparam.width = (int) (viewLparam.height / ChildViewHolder.TAB_IMG_HW_RATE);
							holder.upgradeTab.setLayoutParams(viewLparam);

							holder.upgradeClicker.setVisibility(View.VISIBLE);

							holder.upgradeClicker.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Tapping the tab reveals the row's swipe cells.
									list_air_plug.showRight();
								}
							});
						} else if (!childviewExtraTabInfo(holder, dev_child)) {
							holder.upgradeTab.setVisibility(View.GONE);
							holder.upgradeClicker.setVisibility(View.GONE);
							holder.upgradeClicker.setClickable(false);
						}
					} else {
						holder.upgradeTab.setVisibility(View.GONE);
						holder.upgradeClicker.setVisibility(View.GONE);
						holder.upgradeClicker.setClickable(false);
					}
				}

				holder.setLayout(convertView, false);
				SpannableStringBuilder title = null;
				// Category color and title come from the device-type class; when the class or its
				// title is null, the title text is left as it was.
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev_child);
				if (wuDev != null) {
					int categoryColor = wuDev.getCategoryColor(WujiaListActivity.this);
					holder.image.setColors(categoryColor, categoryColor);
					title = wuDev.getDevListItemTitle(getBaseContext(), dev_child, userInfo);
				}
				if (title != null) {
					holder.title.setText(title);
				}

				SpannableStringBuilder stateText = ShareData.getDevTypeCallback().getDevDescTextAndColor(
						WujiaListActivity.this, dev_child);
				if (stateText != null) {
					holder.txt_desp_line3.setText(stateText);
				}

				// An icon id of 0 means the callback has none, so the generic unknown-device icon
				// is used.
				int devIcon = ShareData.getDevTypeCallback().getDevIcon(dev_child);
				if (devIcon != 0) {
					holder.image.setImageRid(devIcon);
				} else {
					holder.image.setImageRid(R.drawable.device_unknown);
				}

				holder.setBarClickNormal();

				// The view id encodes the position as group × 100 + child, so group 1 child 3 gets
				// 103. The ids stay distinct while every group has fewer than 100 rows.
				convertView.setId(groupPosition * 100 + childPosition);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * For an online gateway that found slaves it has not bound, shows that tab at 0.3 of the
		 * row height and five times as wide, triggers the gateway reminder and returns true.
		 * Otherwise it changes nothing and returns false.
		 */
		private boolean childviewExtraTabInfo(ChildViewHolder holder, DevInfo dev) {
			boolean result = false;
			if ((dev.is_online) && dev.rfGwFoundNotBindSlave()) {
				result = true;
				holder.upgradeTab.setVisibility(View.VISIBLE);
				holder.upgradeTab.setImageResource(R.drawable.rf_gw_found_no_bind_dev);
				ViewGroup.LayoutParams lp = holder.upgradeTab.getLayoutParams();
				lp.height = (int) (getItemHeight() * ChildViewHolder.TAB_UPGRADE_HEIGHT);
				lp.width = lp.height * 5;
				holder.upgradeTab.setLayoutParams(lp);
				showRFGWNewDevRemind(dev, false);
			} 

			return result;
		}

	}

	// 设备列表ViewHolder
	public class ChildViewHolder {
		/**
		 * Position of the row this holder is bound to; every method reads childData through it, so
		 * setData must match the row being drawn.
		 */
		private int groupIndex, childIndex;
		public View bar;
		public BaseButton image;
		public TextView title, txt_extra_desp;
		public TextView txt_desp_line2;
		public TextView txt_desp_line3;
		public ImageButton btn_long_click;
		public Button btn_long_click_area;
		public View divider;
		public ImageView upgradeTab,upgradeClicker;
		public RelativeLayout rightImgContainer1, rightImgContainer2, rightImgContainer3;
		public ImageView rightImg1, rightImg2, rightImg3;
		public TextView rightText1, rightText2, rightText3;

		/**
		 * Layout rates, each a fraction of the row height from getItemHeight, used by setLayout
		 * and by the tab sizing in the adapter.
		 */
		private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
		private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;
		private static final float TITLE_TEXT_RATE = 0.233f;
		private static final float DESC_TEXT_RATE = 0.183f;
		private static final float BOTTOM_PADDING_RATE = 0.25f;
		private static final float TOP_PADDING_RATE = 0.25f;
		private static final float IMG_RATE = 0.65f;
		private static final float BUTTON_RATE = 0.40f;
		private static final float BUTTON_ARROW_RATE = 0.25f;
		private static final float DEL_WIDTH_RATE = 1.2f;
		private static final float TAB_UPGRADE_HEIGHT = 0.3F;
		private static final float TAB_IMG_HEIGHT_RATE = 0.2f;
		private static final float TAB_IMG_HW_RATE = 0.68f;
		private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
		private static final float BUTTON_ARROW_AREA_RATE = 0.575f;

		private static final float SLIDE_IMG_WIDTH_RATE  = 1 / 2f;
		private static final float SLIDE_IMG_TOP_MARIN_RATE  = 0.15f;
		private static final float SLIDE_IMG_BOTTOM_MARIN_RATE  = 0.03f;
		private static final float SLIDE_TEXT_SIZE = 0.14f;
		private float itemHeight;

		/**
		 * Flat list position of this row, counting the banner header as 0 and one header per
		 * group. With groups of 2 and 3 rows, group 1 child 1 gives 1 + (2 + 1) + (1 + 1) = 6.
		 */
		private int getListPos() {
			int index = 1;// starts from 1
			for (int i = 0; i < groupIndex; i++) {
				index += childData.get(i).size() + 1;
			}
			return index + (childIndex + 1);
		}

		/** 获取设备对象 */
		private DevInfo getDev() {
			// Returns the row's master device. When there is none, it returns a fresh DevInfo
			// built from the stored user, with sn 0 when the username is not numeric; a null user
			// gives null. A type still at 0xff is replaced by the stored local type when that one
			// is known.
			DevInfo dev_child = null;
			UserInfo userInfo = childData.get(groupIndex).get(childIndex);
			if (userInfo == null) { // 如果用户为空
				dev_child = null;
			} else { // 否则
				dev_child = userInfo.getMasterDeviceInfo(); // 获取设备对象
				if (dev_child == null) {
					dev_child = new DevInfo();
					dev_child.name = userInfo.username;

					dev_child.nickname = userInfo.local_nickname;
					dev_child.password = userInfo.password;
					dev_child.sub_type = userInfo.local_devtype;
					dev_child.ext_type = userInfo.local_devExtType;
					try {
						dev_child.sn = Long.valueOf(userInfo.username);
					} catch (NumberFormatException e) {
						dev_child.sn = 0;
					}
					dev_child.is_login = userInfo.is_login;
					dev_child.last_err = userInfo.last_err;
				}
				// 未知设备类型时重新获取
				if (dev_child.sub_type == 0xff && userInfo.local_devtype != 0xff) {
					dev_child.sub_type = userInfo.local_devtype;
				}
				if (dev_child.ext_type == 0xff && userInfo.local_devExtType != 0xff) {
					dev_child.ext_type = userInfo.local_devExtType;
				}
			}
			return dev_child;
		}

		/** 设置条目普通的点击事件 */
		public void setBarClickNormal() {
			// Checks run in order. An open swipe or a pending jump does nothing. Upgrade status 1
			// or more and a low device version show a toast. Scan rows go to addScanDev. The
			// device-type class may then handle the click itself before the slave and master rules
			// below apply.
			final DevInfo dev = getDev();
			if (dev != null) {
				bar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (list_air_plug.isSwiped() || isJumpingToControlBoard) {
							return;
						}

						if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 1) {
							AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
							return;
						}

						// 版本过低
						if (dev.isDevVersionLow()) {
							AlertToast.showAlert(getBaseContext(),
									getString(R.string.linage_dev_version_low_tip));
							return;
						}

						// 扫描到未添加的设备时
						if (groupData.get(groupIndex).equals(getString(R.string.slave_lan_scan))) {
							addScanDev(dev);
							return;
						}

						//注意这里是点击条目时的事情
						WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
						if (wuDev == null) {
							AlertToast.showAlert(getBaseContext(), getString(R.string.unkown_type_state));
							return;
						}
						if (wuDev.itemClickAction(WujiaListActivity.this, dev)) {
							return;
						}
						//表示的是从设备
						if (dev.is_slave == true) {
							// Slaves: online with obj_status 2 opens the control page, online with
							// obj_status 0 opens an edit menu, and anything else shows the status
							// text.
							if (dev.is_online == true && dev.obj_status == 2) {
								Bundle b = new Bundle();
								b.putInt("handle", dev.handle);
								ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type,
										WujiaListActivity.this, b);
							} else if (dev.is_online == true && dev.obj_status == 0) {
								if (ConfigUtils.isWujia()) {
									onClickEditImg(dev);
								} else {
									onLongClickAPlug(dev);
								}
							} else {
								AlertToast.showAlert(getBaseContext(),
										ShareData.getDevTypeCallback().getDevDescText(getBaseContext(), dev));
							}
						} else {
							// Masters: online opens the control page. An offline master whose
							// last_err is 3 is asked for a new password; other offline states only
							// show the status text.
							if (dev.is_online) {
								Bundle b = new Bundle();
								b.putInt("handle", dev.handle);
								ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type,
										WujiaListActivity.this, b);
							} else if (!dev.is_slave && dev.last_err == 3) {
								changePwd(dev);
							} else {
								AlertToast.showAlert(getBaseContext(),
										ShareData.getDevTypeCallback().getDevDescText(getBaseContext(), dev));
							}
						}
					}
				});
			}
		}

		/** 设置小图片点击事件 */
		public void setInfoImgClick() {
			final DevInfo dev = getDev();
			if (dev != null) {
				// Only the first bound button is kept, for the info guide to click.
				if (mInfoBtn == null) mInfoBtn = btn_long_click;
				btn_long_click.setClickable(true);
				// Offline slaves of sub_type 30 only get an offline toast. Every other device
				// opens the long-press menu, unless a jump is pending or its upgrade status is 3
				// or more.
				if (dev.sub_type == 30 && dev.is_slave == true && dev.is_online == false) {
					btn_long_click.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AlertToast.showAlert(WujiaListActivity.this,
									getString(R.string.sys_dev_offline));
						}
					});
				} else {
					btn_long_click.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isJumpingToControlBoard) {
								return;
							}
							if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 3) { // 正在升级
								AlertToast.showAlert(getBaseContext(),
										getString(R.string.v3_is_upgrating));
							} else {
								onLongClickAPlug(dev);
							}
						}
					});
				}
			}
		}

		/** 设置箭头点击事件 */
		public void setArrowSlideClick() {
			// The arrow toggles the row: it closes an open swipe and otherwise reveals the cells.
			btn_long_click_area.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (list_air_plug.isSwiped()) {
						list_air_plug.cancelSwipe();
					} else {
						list_air_plug.showRight();
					}
				}
			});
		}

		/**
		 * Binds every view of dev_list_item once per inflated row; setSlideImges fills the three
		 * slide containers later.
		 */
		public void initHolderView(View parent) {
			image = (BaseButton) parent.findViewById(R.id.img_list_defualt);
			title = (TextView) parent.findViewById(R.id.txt_list_defualt_desp1);// 标题
			upgradeTab = (ImageView) parent.findViewById(R.id.tab);// 右上角标识
			upgradeClicker = (ImageView) parent.findViewById(R.id.tab_clicker);// 右上角标识点击区域
			txt_desp_line2 = (TextView) parent.findViewById(R.id.txt_list_defualt_desp2);// 描述2
			txt_desp_line3 = (TextView) parent.findViewById(R.id.txt_list_defualt_desp3);// 描述3
			txt_extra_desp = (TextView) parent.findViewById(R.id.txt_list_extra_desp);
			btn_long_click = (ImageButton) parent.findViewById(R.id.ib_air_plug_list_item_lc);// 右侧点击按钮，进入编辑
			btn_long_click_area = (Button) parent.findViewById(R.id.right_arrow_click_area);
			divider = parent.findViewById(R.id.top_divider);
			// listview左滑项
			rightImgContainer1 = (RelativeLayout) parent.findViewById(R.id.slide_img1_container);
			rightImgContainer2 = (RelativeLayout) parent.findViewById(R.id.slide_img2_container);
			rightImgContainer3 = (RelativeLayout) parent.findViewById(R.id.slide_img3_container);

			rightImg1 = (ImageView) parent.findViewById(R.id.slide_img1);
			rightImg2 = (ImageView) parent.findViewById(R.id.slide_img2);
			rightImg3 = (ImageView) parent.findViewById(R.id.slide_img3);

			rightText1 = (TextView) parent.findViewById(R.id.slide_text1);
			rightText2 = (TextView) parent.findViewById(R.id.slide_text2);
			rightText3 = (TextView) parent.findViewById(R.id.slide_text3);

			bar = parent.findViewById(R.id.rel_list_defualt);
		}

		public void setData(int gidx, int cidx) {
			groupIndex = gidx;
			childIndex = cidx;
		}

		/** 根据控件大小设置宽纵高 */
		public void setLayout(View listChildView, boolean scan) {
			// Recomputes every size from the current row height on each bind. The row gets a fixed
			// height and the bar gets the activity width.
			getActivitySize();
			ScreenUtil.initTextSizeTable(WujiaListActivity.this);
			itemHeight = getItemHeight();
			// Text sizes scale with the row. For a 216 px row the title is 216 × 0.233 × 1.25 ≈ 62
			// px, converted to sp through the text size table initialised above.
			float titlePx = itemHeight * (TITLE_TEXT_RATE * 1.25f);
			float descPx = itemHeight * (DESC_TEXT_RATE * 1.25f);
			float titleSp = ScreenUtil.getTextSp((int) titlePx);
			float descSP = ScreenUtil.getTextSp((int) descPx);
			float titlePaddingTop = itemHeight * 0.19175f;
			float descPaddingBottom = itemHeight * 0.20425f;
			AbsListView.LayoutParams itemLayoutParam = (AbsListView.LayoutParams) listChildView.getLayoutParams();
			if (itemLayoutParam == null) {
				itemLayoutParam = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int)itemHeight);
			}else{
				itemLayoutParam.height = (int) itemHeight;
				itemLayoutParam.width = AbsListView.LayoutParams.WRAP_CONTENT;
			}
			listChildView.setLayoutParams(itemLayoutParam);
			LinearLayout.LayoutParams barParam = (LinearLayout.LayoutParams) bar.getLayoutParams();
			barParam.height = LinearLayout.LayoutParams.MATCH_PARENT;
			barParam.width = width;
			bar.setLayoutParams(barParam);
			//设置设备图标
			RelativeLayout.LayoutParams viewLparam = (RelativeLayout.LayoutParams) image.getLayoutParams();
			viewLparam.height = (int) (itemHeight * IMG_RATE);
			viewLparam.width = viewLparam.height;
			viewLparam.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
			viewLparam.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
			viewLparam.addRule(RelativeLayout.CENTER_VERTICAL);
			image.setLayoutParams(viewLparam);

			divider.setVisibility(View.VISIBLE);

			image.setShape(3); //设置形状
			image.setStyle(2); //设置样式
			image.setClickable(false);

			//标题
			viewLparam = (RelativeLayout.LayoutParams) title.getLayoutParams();
			viewLparam.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
			viewLparam.topMargin = (int) (titlePaddingTop);
			title.setLayoutParams(viewLparam);
			title.setTextSize(titleSp);

			viewLparam = (RelativeLayout.LayoutParams) upgradeTab.getLayoutParams();
			// The tab is sized here only while its width is still MATCH_PARENT; once any code has
			// set a width, that width is kept.
			if(viewLparam.width == RelativeLayout.LayoutParams.MATCH_PARENT) {
				viewLparam.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE);
				viewLparam.width = (int) (viewLparam.height / TAB_IMG_HW_RATE);
				viewLparam.leftMargin = (int) (viewLparam.height * 0.2f);
				viewLparam.bottomMargin = (int) (titlePx * 0.2f);
				upgradeTab.setLayoutParams(viewLparam);
			}

			viewLparam = (RelativeLayout.LayoutParams) upgradeClicker.getLayoutParams();
			// The click area is twice the tab's height and width, placed with the same margins.
			viewLparam.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE * 2f);
			viewLparam.width = (int) (viewLparam.height / TAB_IMG_HW_RATE * 2f);
			viewLparam.leftMargin = (int) (viewLparam.height * 0.2f);
			viewLparam.bottomMargin = (int) (titlePx * 0.2f);
			upgradeClicker.setLayoutParams(viewLparam);

			if (scan) {
				viewLparam = (RelativeLayout.LayoutParams) txt_desp_line2.getLayoutParams();
				viewLparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				viewLparam.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
				viewLparam.bottomMargin = (int) (descPaddingBottom);
				txt_desp_line2.setLayoutParams(viewLparam);
				txt_desp_line2.setTextSize(descSP);
			} else {
				viewLparam = (RelativeLayout.LayoutParams) txt_desp_line3.getLayoutParams();
				viewLparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				viewLparam.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
				viewLparam.bottomMargin = (int) (descPaddingBottom);
				txt_desp_line3.setLayoutParams(viewLparam);
				txt_desp_line3.setTextSize(descSP);
			}

			// Non-Wujia rows have a full-height right button and a registered swipe width of 0.
			if (!Config.getInstance(WujiaListActivity.this).isWujia()) {
				int padding = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
				viewLparam = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
				viewLparam.height = (int) (itemHeight);
				viewLparam.width = (int) (itemHeight * BUTTON_RATE) + padding * 2;
				btn_long_click.setLayoutParams(viewLparam);
				btn_long_click.setPadding(padding, 0, padding, 0);
				list_air_plug.setSlideWidth(getListPos(), 0);
			} else {
				/** 右侧详情按钮 */
				viewLparam = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
				viewLparam.height = (int)(itemHeight * BUTTON_ARROW_RATE);
				viewLparam.width = viewLparam.height;
				viewLparam.rightMargin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
				btn_long_click.setLayoutParams(viewLparam);

				/** 右侧详情按钮点击区域 */
				viewLparam = (RelativeLayout.LayoutParams) btn_long_click_area.getLayoutParams();
				viewLparam.height = (int) (itemHeight);
				viewLparam.width = (int) (viewLparam.height * BUTTON_ARROW_AREA_RATE);
				btn_long_click_area.setLayoutParams(viewLparam);

				/** 左滑区域 */
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
				// Each of the three swipe cells is 1.2 row heights wide, with a square icon half a
				// row wide.
				param.width = (int) (itemHeight * DEL_WIDTH_RATE);
				rightImgContainer1.setLayoutParams(param);

				RelativeLayout.LayoutParams rParam = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
				rParam.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
				rParam.height = rParam.width;
				rParam.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
				rParam.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
				rightImg1.setLayoutParams(rParam);

				int sp = ScreenUtil.px2sp(WujiaListActivity.this,itemHeight * SLIDE_TEXT_SIZE);
				rightText1.setTextSize(sp);

				param = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
				param.width = (int) (itemHeight * DEL_WIDTH_RATE);
				rightImgContainer2.setLayoutParams(param);

				rParam = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
				rParam.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
				rParam.height = rParam.width;
				rParam.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
				rParam.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
				rightImg2.setLayoutParams(rParam);

				sp = ScreenUtil.px2sp(WujiaListActivity.this,itemHeight * SLIDE_TEXT_SIZE);
				rightText2.setTextSize(sp);

				param = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
				param.width = (int) (itemHeight * DEL_WIDTH_RATE);
				rightImgContainer3.setLayoutParams(param);

				rParam = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
				rParam.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
				rParam.height = rParam.width;
				rParam.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
				rParam.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
				rightImg3.setLayoutParams(rParam);

				sp = ScreenUtil.px2sp(WujiaListActivity.this,itemHeight * SLIDE_TEXT_SIZE);
				rightText3.setTextSize(sp);

				// The swipe width registered for this row is the cell width times the number of
				// slide actions, so three actions on a 216 px row give 259 × 3 = 777 px. An
				// offline remote panel, an unknown type or a missing device get 0.
				DevInfo dev = getDev();
				if (dev != null) {
					WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
					if (wuDev != null) {
						if (wuDev instanceof WuKongRcPanelDev && !dev.is_online) {
							list_air_plug.setSlideWidth(getListPos(), 0);
							return;
						}
						BitSet actionBitsets = wuDev.getSlideActions(dev);
						list_air_plug.setSlideWidth(getListPos(),
								(int) (itemHeight * DEL_WIDTH_RATE) * actionBitsets.cardinality());
						return;
					} else {
						list_air_plug.setSlideWidth(getListPos(), 0);
					}
				} else {
					list_air_plug.setSlideWidth(getListPos(), 0);
				}
			}
		}

		/** 设置左滑项的图标、文字和点击事件 */
		public void setSlideImges(DevInfo devInfo) {
			// Fills the swipe cells from the device-type class's action bits; drawbles is indexed
			// by action number, 0 to 9.
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if (wuDev == null) return;
			BitSet actionBitsets = wuDev.getSlideActions(devInfo);
			int drawbles[] = {R.drawable.list_slide_upgrade,
					R.drawable.list_slide_edit,
					R.drawable.list_slide_power,
					R.drawable.air_plug_phone_set_name,
					R.drawable.air_plug_phone_set_pwd,
					R.drawable.air_plug_list_del_dev,
					R.drawable.list_slide_scan_qr_code,
					R.drawable.list_one_key_protect,
					R.drawable.list_one_key_unprotect,
					R.drawable.list_slide_report_loss};
			int[] iconRids = new int[actionBitsets.cardinality()];
			int[] actions = new int[actionBitsets.cardinality()];
			// Actions are collected from bit 9 down to bit 0, so bits 0, 1 and 5 give the order 5,
			// 1, 0.
			int c = 0;
			//按动作编号从大到小的固定顺序显示
			for (int i = 9; i >= 0; i--) {
				if (actionBitsets.get(i)) {
					iconRids[c] = drawbles[i];
					actions [c] = i;
					c++;
				}
			}

			// All cells are hidden first and only the used ones are shown again, since the holder
			// may be recycled from a row with more actions.
			rightImgContainer1.setVisibility(View.GONE);
			rightImgContainer2.setVisibility(View.GONE);
			rightImgContainer3.setVisibility(View.GONE);

			for (int i = 0; i < actions.length; ++i) {
				ImageView iv = null;
				RelativeLayout container = null;
				TextView tv = null;
				// Position 0 normally takes the rightmost cell 3, position 1 cell 2 and position 2
				// cell 1. When scan invite is supported and the user is a super user of valid
				// share data, positions 0 and 1 swap cells.
				if (Config.getInstance(WujiaListActivity.this).is_support_scan_invite
						&& devInfo.airPlug != null && devInfo.airPlug.share_info.is_share_data_valid
						&& devInfo.airPlug.share_info.is_super_user) { //可扫码邀请
					if (i == 1) {
						iv = rightImg3;
						tv = rightText3;
						container = rightImgContainer3;
					} else if (i == 0) {
						iv = rightImg2;
						tv = rightText2;
						container = rightImgContainer2;
					} else if (i == 2) {
						iv = rightImg1;
						tv = rightText1;
						container = rightImgContainer1;
					}
				} else {
					if (i == 0) {
						iv = rightImg3;
						tv = rightText3;
						container = rightImgContainer3;
					} else if (i == 1) {
						iv = rightImg2;
						tv = rightText2;
						container = rightImgContainer2;
					} else if (i == 2) {
						iv = rightImg1;
						tv = rightText1;
						container = rightImgContainer1;
					}
				}

				iv.setBackgroundColor(getResources().getColor(R.color.transparent));
				iv.clearColorFilter();
				container.setVisibility(View.VISIBLE);
				iv.setImageResource(iconRids[i]);
				// Styles each cell by action number; the power and loss cells take their label and
				// color from the device's current state.
				if (actions[i] == 1) { // 编辑
					container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
					iv.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
					tv.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
					tv.setText(getString(R.string.common_edit));
				} else if (actions[i] == 2){ // 开关
					tv.setTextColor(getResources().getColor(R.color.white));
					// Power stats 0 and 1 each get their own color and label; any other value gets
					// a neutral power label on the "on" color.
					int powerStat = wuDev.getPowerStat(devInfo);
					if (powerStat == 0) {
						container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
						tv.setText(getString(R.string.timer_poweroff));
					} else if (powerStat == 1) {
						container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
						tv.setText(getString(R.string.timer_poweron));
					} else {
						container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
						tv.setText(getString(R.string.timer_power));
					}
				} else if (actions[i] == 0) { // 升级
					container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
					iv.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
					tv.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
					tv.setText(getString(R.string.common_upgrade));
				} else if (actions[i] == 6) { // 扫码邀请
					container.setBackgroundColor(getResources().getColor(R.color.list_slide_scan_invite));
					iv.setColorFilter(getResources().getColor(R.color.white));
					tv.setTextColor(getResources().getColor(R.color.white));
					tv.setText(getString(R.string.scan_invite_slide_txt));
				} else if (actions[i] == 7){ // 一键布防
					container.setBackgroundColor(getResources().getColor(R.color.one_key_protect));
					iv.setColorFilter(getResources().getColor(R.color.white));
					tv.setTextColor(getResources().getColor(R.color.white));
					tv.setText(getString(R.string.magnet_left_slid_protect));
				} else if (actions[i] == 8){ // 一键撤防
					container.setBackgroundColor(getResources().getColor(R.color.one_key_unprotect));
					iv.setColorFilter(getResources().getColor(R.color.white));
					tv.setTextColor(getResources().getColor(R.color.white));
					tv.setText(getString(R.string.magnet_left_slid_unprotect));
				} else if (actions[i] == 9){ // 挂失
					tv.setTextColor(getResources().getColor(R.color.white));
					int lossFlag = wuDev.getLossFlag(devInfo);
					// A loss flag of 0 shows the unloss label on the "on" color; any other value
					// shows the report-loss label on the "off" color.
					if (lossFlag == 0) {
						container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
						tv.setText(getString(R.string.common_report_unloss));
					} else {
						container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
						tv.setText(getString(R.string.common_report_loss));
					}
				}

				setSlideCallback(container, actions[i], devInfo);
			}
		}

		private void setSlideCallback(View iv, int action, final DevInfo devInfo){
			// Maps each action number to its click handler; a number without a handler leaves the
			// cell non-clickable.
			switch (action) {
				case 2:
					setPowerback(iv, devInfo);
					break;
				case 1:
					setEditCallback(iv, devInfo);
					break;
				case 3:
					setRenameCallback(iv, devInfo);
					break;
				case 4:
					setModPwdCallback(iv, devInfo);
					break;
				case 5:
					setDelCallback(iv, devInfo);
					break;
				case 0:
					setUpgradeCallback(iv, devInfo);
					break;
				case 6:
					setScanInviteCallback(iv, devInfo);
					break;
				case 7:
					setOneKeyProtect(iv, devInfo, true);
					break;
				case 8:
					setOneKeyProtect(iv, devInfo, false);
					break;
				case 9:
					setLossCallback(iv, devInfo);
					break;
				default:
					iv.setClickable(false);
					break;
			}
		}

		/**
		 * Reads the flag when tapped, not when bound, and sets it to true exactly when it is
		 * currently 0.
		 */
		private void setLossCallback(View iv, final DevInfo devInfo) {
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
					if (wuDev != null) {
						list_air_plug.cancelSwipe();
						int lossFlag = wuDev.getLossFlag(devInfo);
						wuDev.setLossFlag(devInfo, lossFlag == 0);
					}
				}
			});
		}

		private void setUpgradeCallback(View iv, final DevInfo devInfo) {
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list_air_plug.cancelSwipe();
					devUpgrade(devInfo);
				}
			});
		}

		private void setEditCallback(View iv, final DevInfo devInfo) {
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list_air_plug.cancelSwipe();
					onClickEditImg(devInfo);
				}
			});
		}

		private void setPowerback(View iv, final DevInfo devInfo) {
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
					if (wuDev != null) {
						list_air_plug.cancelSwipe();
						setListInfoPower(devInfo);
					}
				}
			});
		}

		private void setRenameCallback(View iv, final DevInfo devInfo) {
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list_air_plug.cancelSwipe();
					modName(devInfo);
				}
			});
		}

		private void setModPwdCallback(View iv, final DevInfo devInfo) {
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list_air_plug.cancelSwipe();
					changePwdActivity(devInfo);
				}
			});
		}

		private void setDelCallback(View iv, final DevInfo devInfo) {
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list_air_plug.cancelSwipe();
					delDev(devInfo, false);
				}
			});
		}

		private void setScanInviteCallback(View iv, final DevInfo devInfo) {
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list_air_plug.cancelSwipe();
					Intent intent = new Intent(WujiaListActivity.this, ScanInviteFamilyActivity.class);
					intent.putExtra("handle", devInfo.handle);
					startActivity(intent);
				}
			});
		}

		/**
		 * protect true runs the batch arm call and false the batch disarm call, both through
		 * setListInfoProtect.
		 */
		private void setOneKeyProtect(View iv, final DevInfo devInfo, final boolean protect) {
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list_air_plug.cancelSwipe();
					setListInfoProtect(devInfo, protect);
				}
			});
		}
	}

	protected void setListInfoProtect(DevInfo dev, boolean protect) {
		int ret= CLib.ClRfSetDefenseBatch(dev.handle,protect);
		// A return of 0 from the batch call means success; any other value shows the failure
		// toast.
		if(ret==0){
			AlertToast.showShortAlert(getApplicationContext(),getString(R.string.common_success));
		}else{
			AlertToast.showShortAlert(getApplicationContext(),getString(R.string.common_fail));
		}
	}

	private void addScanDev(DevInfo scanDev) {
		// A scanned device that has joined another family is refused. Otherwise the add page opens
		// with the phone-user handle and the device's formatted sn.
		if (scanDev.isJoinedOtherCommunity()) { //设备已加入其他家庭
			AlertToast.showAlert(WujiaListActivity.this, getString(R.string.linage_dev_in_other_community));
		} else {
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			extras.putInt("handle", handle);
			extras.putString("scansn", MyUtils.FormatSn(scanDev.sn));
			intent.setClass(this, PhoneAddDeviceActivity.class);
			intent.putExtras(extras);
			startActivity(intent);
		}
	}

	/**
	 * Builds the edit strip for a device. Items depend on sub_type 0x1e slave or master state and
	 * the 0x98/0x03 type; for logged-in online devices they also depend on camera or remote-panel
	 * class and password support. Anything else gets delete only. The listener dispatches by
	 * label, so every label set here must be handled there.
	 */
	private void onClickEditImg(final DevInfo dev) {
		final StripDialog stripDialog = new StripDialog(this);
		//init dev name
		stripDialog.setStripTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
		//设备类型
		if (dev.sub_type == 0x1e) {
			// For a 0x1e slave, offline stops with a toast. obj_status 2 or 3 offers rename and
			// unbind, 1 offers rename only, and any other value offers bind.
			if (dev.is_slave) {
				if (!dev.is_online) {
					AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_off_line));
					return;
				}

				String[] titles = {getString(R.string.sys_dev_action_bind)};
				int [] titleColors = {getResources().getColor(R.color.strip_text)};
				if (dev.obj_status == 2 || dev.obj_status == 3) {
					titles = new String[]{getString(R.string.v3_list_long_rename2),
							getString(R.string.sys_dev_action_unbind)};
					titleColors = new int[]{getResources().getColor(R.color.strip_text),
							getResources().getColor(R.color.red)};
				} else if (dev.obj_status == 1) {
					titles = new String[]{getString(R.string.v3_list_long_rename2)};
					titleColors = new int[]{getResources().getColor(R.color.strip_text)};
				}
				stripDialog.setItems(titles, titleColors);
			} else {
				if (dev.is_online) {
					String titles[] = null;
					int[] titleColors = null;
					if (dev.isSupportChangePwd()) {
						titles = new String[]{getString(R.string.v3_list_long_rename2),
								getString(R.string.v3_list_long_changpwd), getString(R.string.v3_list_long_del_dev)};
						titleColors = new int[]{getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.red)};
					} else {
						titles = new String[]{getString(R.string.v3_list_long_rename2),
								getString(R.string.v3_list_long_del_dev)};
						titleColors = new int[]{getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.red)};
					}

					stripDialog.setItems(titles, titleColors);
				} else {
					String titles[] = new String[]{getString(R.string.v3_list_long_del_dev)};
					int[] titleColors = new int[] {getResources().getColor(R.color.red)};
					stripDialog.setItems(titles, titleColors);
				}
			}
		} else if (dev.sub_type == 0x98 && dev.ext_type == 0x03) { //遥控器
			String[] titles = new String[] {getString(R.string.v3_list_long_rename2)};
			int[] titleColors = new int[] {getResources().getColor(R.color.strip_text)};
			stripDialog.setItems(titles, titleColors);
		} else if (dev.is_login == true && dev.is_online == true) {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			// Cameras list watch-video only when the first online slave has a video record, and
			// change-password only when the device supports it.
			if (wuDev != null && wuDev instanceof CameraDev) {
				Slave slave = dev.getFirstOnlineSlave();
				String[] titles;
				int[] titleColors;
				if (dev.isSupportChangePwd()) {
					if (slave != null && slave.has_video_record) {
						titles = new String[] {
								getString(R.string.v3_list_long_rename2),
								getString(R.string.v3_list_long_changpwd),
								getString(R.string.dev_reroot),
								getString(R.string.watch_video),
								getString(R.string.v3_list_long_del_dev)
						};
						titleColors = new int[] {
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.red)
						};
					} else {
						titles = new String[] {
								getString(R.string.v3_list_long_rename2),
								getString(R.string.v3_list_long_changpwd),
								getString(R.string.dev_reroot),
								getString(R.string.v3_list_long_del_dev)
						};
						titleColors = new int[] {
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.red)
						};
					}
				} else {
					if (slave != null && slave.has_video_record) {
						titles = new String[] {
								getString(R.string.v3_list_long_rename2),
								getString(R.string.dev_reroot),
								getString(R.string.watch_video),
								getString(R.string.v3_list_long_del_dev)
						};
						titleColors = new int[] {
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.red)
						};
					} else {
						titles = new String[] {
								getString(R.string.v3_list_long_rename2),
								getString(R.string.dev_reroot),
								getString(R.string.v3_list_long_del_dev)
						};
						titleColors = new int[] {
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.red)
						};
					}
				}
				stripDialog.setItems(titles, titleColors);
			} else if (wuDev != null && wuDev instanceof WuKongRcPanelDev) {
				String[] titles = new String[]{getString(R.string.v3_list_long_rename2), getString(R.string.airplug_rc_match_stb),getString(R.string.airplug_rc_match_tv)};
				int[] titleColors = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text)};
				stripDialog.setItems(titles, titleColors);
				// A remote panel with a nickname shows the nickname as the title instead of the
				// sn.
				if (!TextUtils.isEmpty(dev.nickname))
					stripDialog.setStripTitle(dev.nickname);
			} else {
				String[] titles;
				int[] titleColors;
				if (dev.isSupportChangePwd()) {
					titles = new String[]{getString(R.string.v3_list_long_rename2), getString(R.string.v3_list_long_changpwd), getString(R.string.v3_list_long_del_dev)};
					titleColors = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)};
				} else {
					titles = new String[]{getString(R.string.v3_list_long_rename2), getString(R.string.v3_list_long_del_dev)};
					titleColors = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)};
				}
				stripDialog.setItems(titles, titleColors);
			}
		} else {
			String[] titles = new String[] {getString(R.string.v3_list_long_del_dev)};
			int[] titleColors = new int[] {getResources().getColor(R.color.red)};
			stripDialog.setItems(titles, titleColors);
		}

		StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String item, int witch) {
				dialog.dismiss();
				if (item.equals(getString(R.string.v3_list_long_rename2))) {

					modName(dev);

				} else if (item.equals(getString(R.string.v3_list_long_changpwd))) {
					changePwdActivity(dev);
				} else if (item.equals(getString(R.string.v3_list_long_del_dev))) {
					list_air_plug.cancelSwipe();
					// A linkage-family device asks for confirmation first; its histories are
					// cleared only once the deletion is confirmed.
					delDev(dev, true);
				} else if (item.equals(getString(R.string.dev_reroot))) {
					showRebootDialog(dev);
				} else if (item.equals(getString(R.string.watch_video))) {
					Intent it = new Intent(WujiaListActivity.this, VideoTFActivity.class);
					it.putExtra("handle", dev.handle);
					startActivity(it);
				} else if (item.equals(getString(R.string.airplug_rc_match_stb))) {
					UIHelper.showRcMatchPage(WujiaListActivity.this, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
				} else if (item.equals(getString(R.string.airplug_rc_match_tv))) {
					UIHelper.showRcMatchPage(WujiaListActivity.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
				} else if (item.equals(getString(R.string.sys_dev_action_bind))) {	//绑定
					// Binding shows a reminder, asks the gateway identified by main_handle to join
					// this sn, then shows a binding toast.
					AlertToast.showAlert(getBaseContext(), getString(R.string.rf_bind_remind));
					CLib.ClRFGWJionAction(dev.main_handle, dev.sn);
					AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_binding));
				} else if (item.equals(getString(R.string.sys_dev_action_unbind))) {
					clickUnbind(dev);
				}
			}
		};
		stripDialog.setOnClickListener(listener);
		stripDialog.show();
	}

	private void delDevHistories(DevInfo dev) {
		// For each child object of the device, deletes its stored RF history and both door history
		// records, keyed by the object's sn; each entry is cast to Slave.
		if (dev != null && dev.objs != null) {
			for (Obj obj : dev.objs) {
				Slave slave = (Slave) obj;
				long deviceSn = slave.sn;
				new CommLocHisHelper<RfCommHistoryItem>(WujiaListActivity.this, deviceSn,
						RfCommHistoryItem.class).deleteHistory();
				doorHistoryLocalUtil.delLastTimeToJSON(deviceSn);
				doorHistoryLocalUtil.delHistoryToJSON(deviceSn);
			}
		}
	}

	/** 长按菜单显示 */
	private void onLongClickAPlug(final DevInfo dev) {
		// Builds the icon menu. For sub_type 0x98 the title is the nickname unless it is the empty
		// string, then the type description; other devices show the formatted sn.
		final CustomSlidDialog dialog = new CustomSlidDialog(this);
		if (dev.sub_type == 0x98) { //名字修改为对应的遥控器类型
			if (!"".equals(dev.nickname)) {
				dialog.setTitle(String.format("%s", dev.nickname));
			} else {
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if (wuDev != null)
					dialog.setTitle(getString(wuDev.getScanDevDescRid()));
			}

		} else {
			dialog.setTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
		}
		int darkGray = getResources().getColor(R.color.dialog_text_grayer);
		dialog.setTitleTextColor(darkGray);
		dialog.setLineColor(darkGray);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setImageFilterColor(darkGray);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));// 设置背景颜色
		dialog.setItemTextColor(darkGray);
		dialog.setCancelable(true);

		// Labels and icons are paired by index, so they must come out the same length; a mismatch
		// or a null array shows nothing.
		if (getAplugItrem(dev) == null  || getAplugItemIcon(dev) == null
				|| getAplugItrem(dev).length != getAplugItemIcon(dev).length ) {
			return;
		}

		// Dispatches by label text, which relies on getAplugItrem using the same strings. The
		// upgrade label varies by device type, so it is looked up again here.
		CustomSlidDialog.CustomSlidDialogItemOnClickListener listener = new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
			public void onItemClick(CustomSlidDialog dialog, String item, int witch) {
				if (item.equals(getString(R.string.v3_list_long_rename2))) { // 点击重命名

					modName(dev);

				} else if (item.equals(getString(R.string.v3_list_long_changpwd))) { // 修改密码

					changePwdActivity(dev);
				} else if (item.equals(getString(R.string.v3_list_long_changmatch))) { // 【修改配对】页面
					Intent intentToEditInfo = new Intent(WujiaListActivity.this, SmartSocketEditInfoActivity.class);
					intentToEditInfo.putExtra("dev_handle", dev.handle);
					startActivity(intentToEditInfo);
				} else if (item.equals(getString(R.string.v3_list_long_del_dev))) { // 删除设备
					delDev(dev, false);
				} else if (item.equals(
						getString(ShareData.getDevTypeCallback().getUpgradeTip(dev.sub_type, dev.ext_type)))) { // 如果是升级
					Log.Activity.d("点击事件  开始升级");
					devUpgrade(dev);

				} else if (item.equals(getString(R.string.dev_reroot))) { // 重启
					showRebootDialog(dev);
				} else if (item.equals(getString(R.string.watch_video))) { // 查看视频
					Intent it = new Intent(WujiaListActivity.this, VideoTFActivity.class);
					it.putExtra("handle", dev.handle);
					startActivity(it);
				} else if (item.equals(getString(R.string.sys_dev_action_bind))) { // 绑定
					AlertToast.showAlert(getBaseContext(), getString(R.string.rf_bind_remind));
					CLib.ClRFGWJionAction(dev.main_handle, dev.sn);

				} else if (item.equals(getString(R.string.sys_dev_action_unbind))) {

					clickUnbind(dev);

				} else if (item.equals(getString(R.string.airplug_rc_match_stb))) {
					UIHelper.showRcMatchPage(WujiaListActivity.this, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
				} else if (item.equals(getString(R.string.airplug_rc_match_tv))) {
					UIHelper.showRcMatchPage(WujiaListActivity.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
				} else if (item.equals(getString(R.string.list_info_quick_power)) ||
						item.equals(getString(R.string.list_info_quick_power_on)) ||
						item.equals(getString(R.string.list_info_quick_power_off))) {
					setListInfoPower(dev);
				} else if (item.equals(getString(R.string.magnet_left_slid_protect))) {
					setListInfoProtect(dev, true);
				} else if (item.equals(getString(R.string.magnet_left_slid_unprotect))) {
					setListInfoProtect(dev, false);
				}
				dialog.dismiss();
			}
		};
		dialog.setIconItems(getAplugItrem(dev), getAplugItemIcon(dev), listener);
		dialog.show();
	}

	/**
	 * Passes whether the current power stat is nonzero to setPower, then plays an effect. Stat 2
	 * always plays through the plug pool with true. Other stats use the eplug pool for the Wuneng
	 * and light classes and the plug pool for everything else.
	 */
	private void setListInfoPower(DevInfo devInfo) {
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if (wuDev != null) {
			int setOnoff = wuDev.getPowerStat(devInfo);
			wuDev.setPower(devInfo, setOnoff != 0);
			if (setOnoff != 2){
				if(wuDev instanceof WunengDev || wuDev instanceof LedeLightDev || wuDev instanceof RFLightDev) {
					wuDev.setPowerEffect(eplugSoundUtls, setOnoff != 0);
				}else{
					wuDev.setPowerEffect(soundUtls, setOnoff != 0);
				}

			}else{
				wuDev.setPowerEffect(soundUtls,true);
			}
		}
	}

	//从设备解绑
	private void clickUnbind(DevInfo dev) {
		// Tells the background service first, then removes local history for the sn, deletes the
		// slave from its gateway and clears the sn's alert flag.
		sendDelRFNotifi(dev.sn);

		doorHistoryLocalUtil.delLastTimeToJSON(dev.sn);
		doorHistoryLocalUtil.delHistoryToJSON(dev.sn);
		new CommLocHisHelper<RfCommHistoryItem>(WujiaListActivity.this, dev.sn,
				RfCommHistoryItem.class).deleteHistory();

		RFDevGwInfo.RFGWDevDel(dev.main_handle, new int[] { dev.handle }, dev.sn);
		UserManager.sharedUserManager().delDevIsShowAlert(dev.sn);
	}



	/** 通知后台服务从设备已解绑 */
	protected void sendDelRFNotifi(long sn) {
		// Skipped silently when the service has not set its handler.
		if (CLibService.UnBindDevHandler != null) {
			Message msg = CLibService.UnBindDevHandler.obtainMessage();
			msg.what = CLibService.HANDLE_WHAT_DEL_DEV;
			Bundle b = new Bundle();
			b.putLong("sn", sn);
			msg.setData(b);
			CLibService.UnBindDevHandler.sendMessage(msg);
		}
	}


	/** 获取设备列表中显示项 */
	private String[] getAplugItrem(DevInfo dev) {
		// Builds the long-press labels. For an online device of known type, a power entry and any
		// protect or unprotect entries come first. Then come the same type-based branches as
		// getAplugItemIcon, in the same order, so the two arrays stay aligned. Returns null when
		// nothing applies.
		String[] items = null;
		ArrayList<String> arr_items = new ArrayList<String>();
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if (wuDev != null && dev != null && dev.is_online) {
			if (wuDev.isSupportSetPower()) {
				int powerStat = wuDev.getPowerStat(dev);
				if (powerStat == 0) {
					arr_items.add(getString(R.string.list_info_quick_power_off));
				} else if (powerStat == 1) {
					arr_items.add(getString(R.string.list_info_quick_power_on));
				} else {
					arr_items.add(getString(R.string.list_info_quick_power));
				}
			}
			//按动作编号从大到小的固定顺序取出
			BitSet actionBitsets = wuDev.getSlideActions(dev);
			int[] actions = new int[actionBitsets.cardinality()];
			int c = 0;
			// Same descending order as setSlideImges; only actions 7 and 8 become menu entries
			// here.
			for (int i = 9; i >= 0; i--) {
				if (actionBitsets.get(i)) {
					actions [c] = i;
					c++;
				}
			}
			for(int action : actions) {
				switch (action) {
				case 7: // 一键布防
					arr_items.add(getString(R.string.magnet_left_slid_protect));
					break;
				case 8: // 一键撤防
					arr_items.add(getString(R.string.magnet_left_slid_unprotect));
					break;
				default:
					break;
				}
			}
		}

		if (dev.sub_type == 0x1e) {
			if (dev.is_slave) {
				if (dev.is_online == true) {
					if (dev.obj_status == 2 || dev.obj_status == 3) {
						arr_items.add(getString(R.string.v3_list_long_rename2));
						arr_items.add(getString(R.string.sys_dev_action_unbind));
					} else if (dev.obj_status == 1) {
						arr_items.add(getString(R.string.v3_list_long_rename2));
					} else {
						arr_items.add(getString(R.string.sys_dev_action_bind));
					}
				}
			} else {
				if (dev.is_online == true) {
					arr_items.add(getString(R.string.v3_list_long_rename2));
					arr_items.add(getString(R.string.v3_list_long_changpwd));
					if (dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0) {
						arr_items.add(getString(R.string.v3_dev_upgrate_desc));
					}

				}
				arr_items.add(getString(R.string.v3_list_long_del_dev));
			}
		} else if (dev.sub_type == 0x98 && dev.ext_type == 0x03) { //遥控器
			arr_items.add(getString(R.string.v3_list_long_rename2));
		} else if (dev.is_login && dev.is_online) { // 找到设备
			if (wuDev != null && wuDev instanceof CameraDev) {
				arr_items.add(getString(R.string.v3_list_long_rename2));
				arr_items.add(getString(R.string.v3_list_long_changpwd)); // 修改密码

				if (dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0) { // 如果有新版本
					arr_items.add(getString(R.string.v3_dev_upgrate_desc));
				}
				Slave slave = dev.getFirstOnlineSlave();
				if (slave != null && slave.has_video_record) {
					arr_items.add(getString(R.string.watch_video));
				}
				arr_items.add(getString(R.string.dev_reroot));
				arr_items.add(getString(R.string.v3_list_long_del_dev));
			} else if (wuDev != null && wuDev instanceof WuKongRcPanelDev){
				arr_items.add(getString(R.string.v3_list_long_rename2));
				arr_items.add(getString(R.string.airplug_rc_match_stb));
				arr_items.add(getString(R.string.airplug_rc_match_tv));
			} else {
				arr_items.add(getString(R.string.v3_list_long_rename2));

				arr_items.add(getString(R.string.v3_list_long_changpwd));

				if (dev.upInfo != null
						&& dev.upInfo.getCurrentStatus() == 0) { // 如果有新版本
					arr_items.add(getString(R.string.v3_dev_upgrate_desc));
				}
				arr_items.add(getString(R.string.v3_list_long_del_dev));
			}

		} 
		else {
			// A device that matches no branch gets delete only, except cameras and unknown types,
			// which get nothing.
			if (wuDev != null && !(wuDev instanceof CameraDev)) {
				arr_items.add(getString(R.string.v3_list_long_del_dev));
			}
		}
		if (arr_items.size() != 0 ) {
			items = new String[arr_items.size()];
			for (int i = 0; i < arr_items.size(); i++) {
				items[i] = arr_items.get(i);
			}
			return items;
		}
		return items;
	}

	/** 获取设备列表中显示项的头像 */
	private int[] getAplugItemIcon(DevInfo dev) {
		// Mirror of getAplugItrem: each branch adds one icon for every label added there, in the
		// same order.
		ArrayList<Integer> icon_list = new ArrayList<Integer>();
		int[] icons = null;
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if (wuDev != null && dev != null && dev.is_online) {
			if (wuDev.isSupportSetPower()) {
				icon_list.add(R.drawable.info_power);
			}
			//按动作编号从大到小的固定顺序取出
			BitSet actionBitsets = wuDev.getSlideActions(dev);
			int[] actions = new int[actionBitsets.cardinality()];
			int c = 0;
			for (int i = 9; i >= 0; i--) {
				if (actionBitsets.get(i)) {
					actions [c] = i;
					c++;
				}
			}

			for (int action : actions) {
				switch (action) {
					case 7: // 一键布防
						icon_list.add(R.drawable.info_proctect);
						break;
					case 8: // 一键撤防
						icon_list.add(R.drawable.info_unproctect);
						break;
					default:
						break;
				}
			}
		}

		if (dev.sub_type == 0x1e) {
			if (dev.is_slave) {
				if (dev.is_online == true) {
					if (dev.obj_status == 2 || dev.obj_status == 3) {
						icon_list.add(R.drawable.air_plug_phone_set_name);
						icon_list.add(R.drawable.air_plug_phone_unbind);
					} else if (dev.obj_status == 1) {
						icon_list.add(R.drawable.air_plug_phone_set_name);
					} else {
						icon_list.add(R.drawable.air_plug_phone_bind);
					}
				}
			} else {
				if (dev.is_online == true) {
					icon_list.add(R.drawable.air_plug_phone_set_name);
					icon_list.add(R.drawable.air_plug_phone_set_pwd);
					if (dev.upInfo != null
							&& dev.upInfo.getCurrentStatus() == 0) { // 如果有新版本
						icon_list.add(R.drawable.v3_dev_upgrate);
					}
				}

				icon_list.add(R.drawable.air_plug_list_del_dev);
			}
		} else if (dev.sub_type == 0x98 && dev.ext_type == 0x03) {
			icon_list.add(R.drawable.air_plug_phone_set_name);
		} else if (dev.is_login && dev.is_online) { // 找到设备
			if (wuDev != null && wuDev instanceof CameraDev) {
				icon_list.add(R.drawable.air_plug_phone_set_name);
				icon_list.add(R.drawable.air_plug_phone_set_pwd);

				if (dev.upInfo != null
						&& dev.upInfo.getCurrentStatus() == 0) { // 如果有新版本
					icon_list.add(R.drawable.v3_dev_upgrate);
				}

				Slave slave = dev.getFirstOnlineSlave();
				if (slave != null && slave.has_video_record) {
					icon_list.add(R.drawable.watch_video);
				}
				icon_list.add(R.drawable.menu_reboot);
				icon_list.add(R.drawable.air_plug_list_del_dev);
			} else if (wuDev != null && wuDev instanceof WuKongRcPanelDev){
				icon_list.add(R.drawable.air_plug_phone_set_name);
				icon_list.add(R.drawable.air_menu_stb);
				icon_list.add(R.drawable.air_menu_tv);
			} else {

				icon_list.add(R.drawable.air_plug_phone_set_name);
				icon_list.add(R.drawable.air_plug_phone_set_pwd);
				if (dev.upInfo != null
						&& dev.upInfo.getCurrentStatus() == 0) { // 如果有新版本
					icon_list.add(R.drawable.v3_dev_upgrate);
				}

				icon_list.add(R.drawable.air_plug_list_del_dev);
			}
		} 
		else {
			if (wuDev != null && !(wuDev instanceof CameraDev)) {
				icon_list.add(R.drawable.air_plug_list_del_dev);
			}
		}
		if (icon_list.size() != 0 ) {
			icons = new int[icon_list.size()];
			for (int i = 0; i < icon_list.size(); i++) {
				icons[i] = icon_list.get(i);
			}
			return icons;
		}
		return icons;
	}

	/** 重启设备对话框 */
	private void showRebootDialog(final DevInfo dev) {
		// For a camera with slaves, the reboot targets the slave at idx_slave when it is present;
		// otherwise it targets the device itself.
		if (dev != null) {
			int handle = dev.handle;
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (wuDev != null && wuDev instanceof CameraDev) {
				if (dev.objs != null && dev.num_slave > 0) {
					Slave slave = (Slave) dev.objs[dev.idx_slave];
					if (slave != null) {
						handle = slave.handle;
					}
				}
			}
			final CustomSlidDialog slidDialog = CustomSlidDialog.msgDevRebootDialog(this, handle, MyUtils.formatSnShow(dev.sn));
			slidDialog.show();
		}
	}

	/** 修改设备名称 */
	protected void modName(final DevInfo dev) {
		// Edit dialog prefilled with the nickname and capped at the library's user-name length
		// when that limit is known. An empty entry keeps the dialog open and shows a prompt.
		if (dev != null) {
			int dialogColor = getResources().getColor(R.color.dialog_text_gray);
			final CustomSlidDialog dialog_temp = CustomSlidDialog.editDialog(this);
			if (dev.nickname != null && dev.nickname.length() > 0) {
				dialog_temp.setEditText(dev.nickname);
			}
			dialog_temp.setEditHintText(getString(R.string.sys_settings_nickname_desp));
			if(ConfigUtils.getCLibInfo() != null
					&& ConfigUtils.getCLibInfo().limit != null){
				dialog_temp.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
			}
			dialog_temp.setTitleTextColor(dialogColor);
			dialog_temp.setButtonTextColor(dialogColor);
			dialog_temp.setEditInputType(InputType.TYPE_CLASS_TEXT);
			dialog_temp.setEditTextColor(dialogColor);
			dialog_temp.initEditInputType();
			dialog_temp.setCancelable(true);
			dialog_temp.setCanceledOnTouchOutside(true);
			dialog_temp.setTitle(getString(R.string.slave_input_name));
			dialog_temp.setLineColor(dialogColor);
			float titleSize =  getResources().getDimensionPixelSize(R.dimen.text_size_big);
			dialog_temp.setTitleSize(ScreenUtil.px2sp(this, titleSize), 2);
			dialog_temp.setDialogBackgound(getResources().getDrawable(R.color.white));
			/* 对话框确定按钮事件 */
			dialog_temp.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

				public void onClick(View v) {
					String dev_name = dialog_temp.getTypeString();
					if (dev_name != null && dev_name.length() > 0) {
						// Renaming goes through a different call for each type: a 0x98/0x01
						// device, a 0x1e slave through its gateway, a 0x98/0x03 device stored
						// locally and refreshed at once, and every other device through the
						// nickname call.
						if (dev.sub_type == 0x98 && dev.ext_type == 0x01) {
							CLib.ClRcChangeName(dev.handle, dev_name);
						} else if (dev.sub_type == 0x1e && dev.is_slave) {
							RFDevGwInfo.RFGWDevModeName(MyUtils.getSlaveBySlaveHandle(dev.handle, isPhoneUser), dev_name);
						} else if (dev.sub_type == 0x98 && dev.ext_type == 0x03) {
							RFRmtCtrlInfo.storeRmtCtrlName(WujiaListActivity.this, dev, dev_name);
							showAllDevs();
						} else {
							int ret = CLib.ClUserModifyNickname(dev.handle, dev_name);
							Log.Activity.d("ClUserModifyNickname,sn=" + dev.sn + ",ret=" + ret);
						}
						// 关闭对话框
						dialog_temp.dismiss();
					} else {
						AlertToast.showAlert(WujiaListActivity.this,
								getString(R.string.slave_input_name));
					}
				}
			});
			/* 对话框取消按钮事件 */
			dialog_temp.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
				public void onClick(View v) {
					dialog_temp.dismiss(); // 关闭dialog对话框
				}
			});
			mCurrentDialog = dialog_temp;
			mCurrentDialog.show();
		}
	}

	/** 编辑密码 */
	protected void changePwdActivity(DevInfo dev) {
		// Only online devices can open the password page; offline ones get a toast.
		if (dev != null && dev.is_online) {
			Intent intent = new Intent(this,PhoneChangePwdActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("handle", dev.handle);
			bundle.putBoolean("dev_pwd", true);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
		}
	}

	/** 修改设备密码 */
	protected void changePwd(final DevInfo dev) {
		// Asks for a new password for a device that failed to log in. Phone users log in again
		// through the library; local users store the password for the sn and save.
		final CustomSlidDialog dialog_temp;
		int dialogColor = getResources().getColor(R.color.dialog_text_gray);
		dialog_temp = CustomSlidDialog.editDialog(this);

		if(ConfigUtils.getCLibInfo() != null
				&& ConfigUtils.getCLibInfo().limit != null) {
			dialog_temp.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
		}
		dialog_temp.setTitleTextColor(dialogColor);
		dialog_temp.setButtonTextColor(dialogColor);
		dialog_temp.setEditTextColor(dialogColor);
		dialog_temp.setEditInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);			//输入口令
		dialog_temp.setEditHintText(getString(R.string.v3_list_input_pwd));
		dialog_temp.initEditInputType();
		dialog_temp.setCancelable(true);
		dialog_temp.setTitle(getString(R.string.v3_list_input_pwd_titile));
		dialog_temp.setLineColor(dialogColor);
		float titleSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		dialog_temp.setTitleSize(ScreenUtil.px2sp(this, titleSize), 2);
		dialog_temp.setDialogBackgound(getResources().getDrawable(R.color.white));

		/* 对话框确定按钮事件 */
		dialog_temp.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			public void onClick(View v) {
				String new_pwd = dialog_temp.getTypeString();
				if (new_pwd != null && new_pwd.length() > 0) {
					// Recording the sn lets CallbackHandler report a failed retry on event 6 or 11
					// and then clear the record.
					try_login_dev_sn = dev.sn;
					is_try_login = true;
					if (isPhoneUser){
						int ret = CLib.ClUserModifyLogin(dev.handle, new_pwd, 1);
						if(ret != 0){
							CLib.showRSErro(getBaseContext(),ret);
						}
					} else {
						UserManager.sharedUserManager().addUser(MyUtils.FormatSn(dev.sn), new_pwd, dev.sub_type);
						UserManager.sharedUserManager().saveAllUserInfo(WujiaListActivity.this);
					}
					dialog_temp.dismiss();
				} else {
					AlertToast.showAlert(WujiaListActivity.this, getString(R.string.sys_settings_pwd_desp));
				}
			}
		});
		/* 对话框取消按钮事件 */
		dialog_temp.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			public void onClick(View v) {
				dialog_temp.dismiss(); // 关闭dialog对话框
			}
		});
		mCurrentDialog = dialog_temp;
		mCurrentDialog.show();
	}

	/** 删除设备; with delHistories its local histories go too, once the deletion is confirmed */
	private void delDev(final DevInfo dev, boolean delHistories) {
		// Phone users delete through the library, and the service is notified even when that call
		// fails. Local users in a linkage family get a confirmation dialog, which clears histories
		// itself, so this returns early. Other local users are removed at once.
		if(isPhoneUser) {
			if (CLib.ClUserDelDev(dev.handle) != 0 ) { //返回是0表示成功
				AlertToast.showAlert(this, getString(R.string.phone_delete_device_fail));
			}
			sendDelHandler(dev);
		}  else if(ConfigUtils.is_support_linkage && dev != null
				&& LinkageManager.getInstance().findDevCommunity(dev.sn) != 0) {
			showDelDevLinkDialog(dev, delHistories);
			return;
		} else {
			DelLoacalDev(dev);
		}
		if (delHistories) {
			delDevHistories(dev);
		}
	}

	//执行删除本地的动作
	private void DelLoacalDev(final DevInfo dev) {
		// Removes the stored user, clears slave alert flags, saves, refreshes the list, and then
		// notifies the service with the device handle.
		UserManager.sharedUserManager().deleteUserByName(dev.name);
		delytDevAlert(dev);
		UserManager.sharedUserManager().saveAllUserInfo(WujiaListActivity.this);
		showAllDevs(); //刷新列表内容
		sendDelHandler(dev);
	}

	private void sendDelHandler(final DevInfo dev) {
		if (CLibService.DelDevHandler != null) {
			Message msg = CLibService.DelDevHandler.obtainMessage();
			msg.what = CLibService.HANDLE_WHAT_DEL_DEV;
			Bundle b = new Bundle();
			b.putInt("handle", dev.handle);
			msg.setData(b);
			CLibService.DelDevHandler.sendMessage(msg);
		}
	}

	private void showDelDevLinkDialog(final DevInfo dev, final boolean delHistories) {
		// XX in the message is replaced with the device's group name; the title is the delete
		// label followed by the sn.
		String desp = getString(R.string.linkage_del_dev_dialog_desp)
				.replaceAll("XX", getString(ShareData.getDevTypeCallback()
						.getGroupTextRid(dev.sub_type, dev.ext_type)));
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setMsg(desp);
		dialog.setTitle(getString(R.string.v3_list_long_del_dev) + dev.sn);
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DelLoacalDev(dev);
				if (delHistories) {
					delDevHistories(dev);
				}
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton(getString(R.string.slave_reboot_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void delytDevAlert(final DevInfo dev) {
		// For sub_type 0x1e devices, walks num_slave objects starting at idx_slave and clears the
		// alert flag of each slave whose ext_type is 0x26.
		if (dev.sub_type == 0x1e) {
			for (int i = 0; i < dev.num_slave; ++i) {
				Slave slave = (Slave) dev.objs[dev.idx_slave + i];
				if (slave.ext_type == 0x26) {
					UserManager.sharedUserManager().delDevIsShowAlert(slave.sn);
				}
			}
		}
	}

	/**
	 * 检查是否有新版本
	 */
	private void checkAppUpdata() {
		// Queries the newest version at most once per activity. A null answer is replaced with an
		// empty info object, so NewestVersionInfo is non-null afterwards either way.
		if (ConfigUtils.isWujia() && NewestVersionInfo == null) {
			// 获取最新版本信息
			NewestVersionInfo = CLib.ClUpdateGetNewestVersion();
			if (NewestVersionInfo != null
					&& "public".equals("ijhome")) {
				// The prompt needs a newer version, no stored no_remind value equal to the local
				// version, and no active download binder. The update service is then bound and
				// started before the dialog appears.
				if (ConfigUtils.getLocalVersion() < NewestVersionInfo.android_newest_version
							&& (ihomePref.getString("no_remind", "").length() == 0
									|| !ihomePref.getString("no_remind", "").equals(
													"" + ConfigUtils.getLocalVersion()))
							&& (binder == null || (binder != null && binder.isCancelled()))) {
					newVer = "" + NewestVersionInfo.android_newest_version;
					Intent intent = new Intent(this, UpdateService.class);
					bindService(intent, UpdateConn, Context.BIND_AUTO_CREATE);
					startService(intent);

					showUpdate(getString(R.string.lowerversion).replace("%s", "" + NewestVersionInfo.android_newest_version)
							+ "\n" + getString(R.string.lowerversion_desp) + "\n" + NewestVersionInfo.desc_android_ch, 0,
							NewestVersionInfo);
				}
			} else if (NewestVersionInfo == null) {
				NewestVersionInfo = new SoftNewestVersionInfo();
			}
		}
	}

	/** 显示更新界面 */
	private void showUpdate(String text, int err_no, final SoftNewestVersionInfo NewestVersionInfo) {
		// Skipped while another alert is showing. Either button stores the newest version under
		// no_remind when the box is ticked; "update now" starts the download through the bound
		// service.
		if (NewestVersionInfo != null && !isShowAlertDialog()) {
			View layout = getLayout(R.layout.update_dialog);
			TextView title = (TextView) layout.findViewById(R.id.update_dialog_title);
			final CheckBox box = (CheckBox) layout.findViewById(R.id.update_dialog_checkBox);
			title.setTextSize(18);
			title.setText(text);
			box.setVisibility(View.VISIBLE);
			mUpgrade = new CustomDialog(this).setTitle(getString(R.string.update)).setCancelable(false).setView(layout)
					.setPositiveButton(getString(R.string.update_now), new CustomDialogInterface.OnClickListener() {
						public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
							if (box.isChecked()) {
								ihomePref.edit()
										.putString("no_remind", "" + NewestVersionInfo.android_newest_version).commit();
							}
							binder.start();
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.remind_later),
							new CustomDialogInterface.OnClickListener() {
								public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
									if (box.isChecked()) {
										ihomePref.edit()
												.putString("no_remind", "" + NewestVersionInfo.android_newest_version)
												.commit();
									}
									dialog.dismiss();
								}
							});
			mUpgrade.show();
		}
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		System.out.println("-----xxxddd wujia-obj_handle: "+Integer.toHexString(obj_handle)+", event: "+event);
		// Beyond the base handler, every event is ignored while an automatic jump is pending.
		if (isJumpingToControlBoard)
			return;
		DevInfo dev = null;
		UserInfo user = null;
		// Handles below 0x02000000 are looked up as devices: through the library for phone users,
		// and through the user's master device for local users.
		if(obj_handle < 0x02000000) {
			if (isPhoneUser) {
				dev = CLib.DevLookup(obj_handle);
			} else {
				user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
				if (user != null) {
					dev = user.getMasterDeviceInfo();
				}
				// 没找到用户或用户没有设备时，只继续处理901及2100~2199的事件
				if ((user == null || dev == null) && event != 901 && (event < 2100 || event > 2199)) {
					System.out.println("被return"+Integer.toHexString(obj_handle)+", event: "+event);
					return;
				}
			}
		}

		switch (event) {
			case 1:
			case 2:
			case 4:
			case 901:
				showAllDevs(); //更新列表
				break;
			// Event 3 runs the update check, ends a matching password retry and, for local users,
			// may open the control page.
			case 3: {
				checkAppUpdata();
				if (is_try_login && dev != null && dev.sn == try_login_dev_sn) {
					is_try_login = false;
					try_login_dev_sn = 0;
				}
				if (!isPhoneUser) {
					autoToControlBoard(user);
				}
				break;
			}
			case 6: {
				// Event 6 reports a failed retry when the matching device is still not logged in;
				// the retry record is cleared either way.
				if (dev != null && dev.sn == try_login_dev_sn && !dev.is_login) {
					AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
				}
				try_login_dev_sn = 0;
				is_try_login = false;
				break;
			}
			case 8:
				CLib.showModifyNameDetailError(err_no);
				break;
			case 11: {
				showAllDevs();
				// Event 11 refreshes the list. For a matching retry, it reports failure only to
				// local users whose device is still not logged in with last_err 3.
				if (dev != null && is_try_login && dev.sn == try_login_dev_sn) {
					if (!dev.is_login && dev.last_err == 3 && !isPhoneUser) {
						AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
					}
					is_try_login = false;
					try_login_dev_sn = 0;
				}
				break;
			}
			case 39: {
				// Event 39 shows the success toast once: only when err_no is at least 100 and the
				// upgrade status is 6, after which the status is reset.
				if (dev != null && dev.upInfo != null && err_no >= 100 && dev.upInfo.getCurrentStatus() == 6) {
					AlertToast.showAlert(this, getString(R.string.v3_upgrate_ok));
					dev.upInfo.resetStatus();
				}
				showAllDevs();
				break;
			}
			case 1261: { // 【修改配对】页面
				Intent intentToEditInfo = new Intent(this, SmartSocketEditInfoActivity.class);
				intentToEditInfo.putExtra("dev_handle", obj_handle);
				intentToEditInfo.putExtra("isFromControlerBar", true);
				startActivity(intentToEditInfo);
				AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
				break;
			}
			// 2101 reloads the community list and then falls through to the shared refresh and
			// family broadcast.
			case 2101:
				LinkageManager.getInstance().getCommunitys();
				// 继续刷新并通知家庭页面
			case 2102:
			case 2105:
			case 2118: {
				showAllDevs();
				Intent intent = new Intent("broadcast_intent_action_update_family");
				intent.putExtra("EventId", event);
				intent.putExtra("ErrNo", err_no);
				sendBroadcast(intent);
				break;
			}
			case 2107: {
				// err_no carries the community to select; the success toast is shown only when a
				// current community is then found.
				LinkageManager.getInstance().setCurrentCommunity(err_no);
				if (LinkageCommunityUtils.getCurrentCommunity() != null) {
					AlertToast.showAlert(this, getString(R.string.linage_qradd_success)
							.replace("XX", LinkageCommunityUtils.getCurrentCommunity().name));
				}
				showAllDevs();
				Intent intent = new Intent("broadcast_intent_action_update_family");
				sendBroadcast(intent);
				break;
			}
			case 2111: { // 正在添加中，请稍后
				AlertToast.showAlert(this, getString(R.string.linage_qradd_already));
				break;
			}
			case 2119: {
				AlertToast.showAlert(this, getString(R.string.linage_qradd_fail));
				break;
			}
			case 2133: {
				AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
				break;
			}
			default:
			break;
		}
	}

	/**
	 * Two pools: eplugSoundUtls for the light-type power effects and soundUtls for everything
	 * else. onStart reapplies both pools' settings.
	 */
	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

		eplugSoundUtls = new SoundUtls();
		eplugSoundUtls.initEplugSoundPool(this);
		eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	private ServiceConnection UpdateConn = new ServiceConnection() {
		// The binder arrives asynchronously after bindService in checkAppUpdata, and the version
		// is handed over once it does.
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (UpdateService.DownloadBinder) service;
			binder.setVersion(newVer);
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private void showClickInfoGuide() {
		// Points at the first row's right button, at 78% of the screen width and half a row below
		// the list top. With a 216 px row and a list top of 722 px, y is 830. Tapping the guide
		// clicks the stored info button.
		if (guideDevInfoHelper == null) {
			guideDevInfoHelper = new GuideAddDevHelper(this, 2);
		}
		if(airplug_adapter == null || guideDevInfoHelper.getGuideShowStatu() == true
				|| guideDevInfoHelper.isShowing() == true ||!isPageVisible){
			return;
		}
		guideDevInfoHelper.setShowingStatu(true);
		list_air_plug.post(new Runnable() {
			public void run() {
				guideDevInfoHelper.setGravity(Gravity.RIGHT, Gravity.CENTER);
				guideDevInfoHelper.createAndInitGuideView();

				int statuBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
				if(statuBarHeight == 0){
					statuBarHeight = ScreenUtil.dp2px(getBaseContext(), 24.0f);
				}

				int itemHeight = (int)getItemHeight();
				int listPostion = getRealListPosition() + statuBarHeight;

				Point point = new Point((int) (ScreenUtil.getScreenWidth() * 0.78f), itemHeight / 2 + listPostion);
				guideDevInfoHelper.setPosition(point, null);

				guideDevInfoHelper.show(new Runnable() {
					@Override
					public void run() {
						if (mInfoBtn != null) mInfoBtn.performClick();
						guideDevInfoHelper = null;
					}
				});
			}
		});
	}

	private void showLeftSlideGuide() {
		// Shown once: the guided flag is stored before the guide is displayed, so later binds skip
		// it.
		if(airplug_adapter == null || ConfigUtils.getGuidedSign("com.guide.list_slide") ||!isPageVisible)
			return;
		ConfigUtils.setGuidedSign("com.guide.list_slide", true);
		featureGuideUtils = new NewFeatureGuideUtils(this);
		featureGuideUtils.setShown(true);

		int statuBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
		if(statuBarHeight == 0){
			statuBarHeight = ScreenUtil.dp2px(getBaseContext(), 24.0f);
		}

		int itemHeight = (int)getItemHeight();
		final int listPostion = getRealListPosition() + statuBarHeight;

		list_air_plug.setSelection(list_air_plug.getTop());

		// Highlights the first row, from the list top down to one row below it.
		featureGuideUtils.setHightLightArea(listPostion, listPostion + itemHeight, width, (int) (itemHeight * 1.5f), R.drawable.img_guide_finger, getString(R.string.guide_list_slide));
		featureGuideUtils.display(new Runnable() {
			@Override
			public void run() {
				// While the page is visible, tapping the guide toggles the first row's swipe;
				// otherwise it closes the guide.
				if (isPageVisible) {
					if (list_air_plug.isSwiped()) {
						hideItemExtraContent();
					} else {
						showItemExtraContent();
					}
				} else if (featureGuideUtils != null){
					featureGuideUtils.dissmiss();
				}
			}
		});
	}

	private boolean isSlideGuideShown() {
		// True while the Wujia slide guide is still pending or the feature guide is up.
		// Auto-jumps, the upgrade prompt and most gateway reminders wait on it.
		return  (ConfigUtils.isWujia() && !ConfigUtils.getGuidedSign("com.guide.list_slide")) || (featureGuideUtils != null && featureGuideUtils.isShown());
	}

	private void autoToControlBoard(UserInfo user) {
		// Called on event 3 for local users. It refreshes the list before the jump so that
		// sql_users reflects the current users.
		if (user == null || isJumpingToControlBoard) {
			return;
		}
		if (!isSlideGuideShown() && ConfigUtils.is_support_auto_jump){
			if (user.dev != null && user.getMasterDeviceInfo() != null) {
				DevInfo dev_longin = user.getMasterDeviceInfo();
				if (ShareData.getDevTypeCallback().isSupportDev(dev_longin.sub_type, dev_longin.ext_type)) {
					showAllDevs();
					GotoControlBoard(dev_longin);
				}
			}
		}
	}

	private void GotoControlBoard(final DevInfo dev_longin) {
		// Jumps only the first time, with exactly one user, an online device that is not sub_type
		// 0x1e or low-versioned, and no upgrade dialog showing. The page opens one second after
		// the toast; until then isJumpingToControlBoard blocks clicks and callbacks.
		if (is_onlyone_first && sql_users != null && sql_users.size() == 1 && dev_longin.is_online
				&& dev_longin.sub_type != 0x1e && !dev_longin.isDevVersionLow()
				&& (upgradeDialog == null || !upgradeDialog.isShowing())) {
			isJumpingToControlBoard = true;
			isCanshowUpgrade = false;
			AlertToast.showAlert(getBaseContext(), getString(R.string.v3_list_to_control_board));
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Bundle b = new Bundle();
					b.putInt("handle", dev_longin.handle);
					ShareData.getDevTypeCallback().gotoControlPage(dev_longin.sub_type, dev_longin.ext_type, WujiaListActivity.this, b);
					isJumpingToControlBoard = false;
					is_onlyone_first = false;
				}
			}, 1000);
		}
	}

	/**
	 * 显示滑动效果展示
	 */
	private void showItemExtraContent() {
		list_air_plug.setAutoScrollEnable(true, 800, 40);
		list_air_plug.showRight(0, 0, 2);
	}

	private void hideItemExtraContent() {
		list_air_plug.hideRight();
	}

	private void initLocalListBanner() {
		// Banner images load for the current language only in the Wujia style.
		if(ConfigUtils.isWujia()) {
			bannerView.initBannerImg(language, "true");
		}
	}

	// 设备列表tab GroupViewHolder
	public class GroupViewHolder {
		/**
		 * Group header holder. getGroupView uses the empty constructor only as a tag. The
		 * ViewGroup constructor builds a header bar from the list_empty layout with a padded text
		 * view inside it.
		 */
		public TextView tabText;
		public ImageView tabImg;
		public View bar;

		public GroupViewHolder() {}

		public GroupViewHolder(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.list_empty, parent,
					false);
			bar = linearLayout;
			tabText = new TextView(parent.getContext());
			ViewGroup.LayoutParams lp = bar.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = getResources().getDimensionPixelSize(R.dimen.control_sunb_small);
			bar.setLayoutParams(lp);
			bar.setBackgroundColor(getResources().getColor(R.color.smoke_white));
			linearLayout.addView(tabText, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			tabText.setGravity(Gravity.CENTER_VERTICAL);
			tabText.setTextColor(getResources().getColor(R.color.gray_black));
			tabText.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_big), 0, 0, 0);
		}

		public void initHolderTitle(String title) {
			tabText.setText(title);
		}

		public void initHolderView(View parent) {
			tabText = (TextView) parent.findViewById(R.id.txt_tab);
			tabImg = (ImageView) parent.findViewById(R.id.img_tab);
			bar = parent;
		}
	}

	private int getFirstScanindex() {
		// Flat position of the scan group's header, counting the banner as 0 and each earlier
		// group as its header plus its rows. Groups of 2 and 3 before it give 1 + 3 + 4 = 8.
		// Without a scan group the result points past the last row, and outside the Wujia style it
		// is 1.
		int index = 1;// starts from 1
		if(!Config.getInstance(this).isWujia()) return index;
		for (int i = 0; i < childData.size(); i++) {
			if (groupData.get(i).equals(getString(R.string.slave_lan_scan))) {
				break;
			}
			index += childData.get(i).size() + 1;
		}
		return index;
	}

	private String getRFGwShowRemind(DevInfo dev) {
		// One unbound object gives a message naming its type and its name. More than one gives the
		// count. None, or a type without a name, gives null, and then no reminder shows.
		String desc = null;
		List<Obj> objs = dev.getUnbindObjs();
		if (objs.size() == 1) {
			Obj obj = objs.get(0);
			if (obj instanceof Slave) {
				String name = RFSlaveDev.getRFDevTypeName(getBaseContext(), (Slave) obj);
				if (!TextUtils.isEmpty(name)) {
					// quoteReplacement stops a $ or \ in the object name from being read as a
					// group reference by replaceFirst.
					desc = getString(R.string.rf_gw_find_new_single_slave).
							replaceFirst("XX", name).
							replaceFirst("YY", Matcher.quoteReplacement(obj.getObjName()));
				}
			}
		} else if (objs.size() > 1) {
			desc = getString(R.string.rf_gw_find_new_slave).replaceFirst("XX", String.valueOf(objs.size()));
		}
		return desc;
	}

	@SuppressLint("InflateParams")
	private void showRFGWNewDevRemind(final DevInfo dev, final boolean isNewS3GwDev) {
		// Skipped while another alert shows, after the user has answered a reminder, during the
		// slide guide (except when isNewS3GwDev is true), and while the upgrade dialog is up.
		if (isShowAlertDialog() || isGWReminded ||
				(!isNewS3GwDev && isSlideGuideShown()) ||
				(upgradeDialog != null && upgradeDialog.isShowing())) {
			return;
		}
		View view = getLayoutInflater().inflate(R.layout.pop_tips_upgrade_alert, null, false);
		final CustomSlidDialog remind = CustomSlidDialog.msgDefualtDialog(this);
		remind.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0f) * 5);
		remind.setTitle(null);
		remind.setContentView(view);
		TextView tvBind = (TextView) view.findViewById(R.id.btn_upgrade_alert_start);
		TextView tvLater = (TextView) view.findViewById(R.id.btn_upgrade_alert_wait);
		TextView tvNoShow = (TextView) view.findViewById(R.id.btn_upgrade_alert_noshow);
		//提示
		TextView txTips = (TextView) view.findViewById(R.id.tx_upgrade_alert_tips);

		String tips = getRFGwShowRemind(dev);
		// When isNewS3GwDev is true, the text names the device itself, and Bind opens the add page
		// instead of binding all slaves.
		if (isNewS3GwDev) {
			tips = getNewS3GwDevRemind(dev);
		}
		if (tips != null) {
			txTips.setText(tips);
			tvBind.setText(getString(R.string.rf_gw_bind));
			tvBind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remind.dismiss();
					if (dev != null) {
						if (isNewS3GwDev) {
							addScanDev(dev);
						} else {
							dev.bindAllSlave();
						}
						isGWReminded = true;
					}
				}
			});
			tvLater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remind.dismiss();
					isGWReminded = true;
				}
			});

			tvNoShow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remind.dismiss();
					// "No show" also stores the choice, so new instances start silenced through
					// onCreate.
					ConfigUtils.setGwNewDevAlert(true);
					isGWReminded = true;
				}
			});
			// Stored in mCurrentDialog so that isShowAlertDialog sees it.
			mCurrentDialog = remind;
			mCurrentDialog.show();
		}
	}

	private String getNewS3GwDevRemind(DevInfo dev) {
		// Same message as for a single found slave, using the device's group title and display
		// name.
		String desc = null;
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if (wuDev != null) {
			desc = getString(R.string.rf_gw_find_new_single_slave).
					replaceFirst("XX", getString(wuDev.getGroupTitleRid())).
					replaceFirst("YY", Matcher.quoteReplacement(dev.getShowName()));
		}
		return desc;
	}

	@SuppressLint("InflateParams")
	private void showUpgradeAlertDialog() {
		// Counts online devices whose upgrade is ready. More than one gives the numbered text, one
		// names that device, and none returns before the dialog is shown.
		if (isSlideGuideShown() || isShowAlertDialog()) {
			return;
		}
		DevInfo dev_info = null;
		UserInfo user_info = null;
		int canUpDevNum = 0;
		for (int j = 0; j < sql_users.size(); j++) {
			UserInfo sql_user = sql_users.get(j);
			DevInfo dev = sql_user.getMasterDeviceInfo();
			if (dev != null && dev.upInfo != null && dev.is_online && dev.isUpgradeRead()) {
				canUpDevNum++;
				dev_info = dev;
				user_info = sql_user;
			}
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.pop_tips_upgrade_alert, null, false);
		upgradeDialog = CustomSlidDialog.msgDefualtDialog(this);
		upgradeDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0f) * 5);
		upgradeDialog.setTitle(getString(R.string.smart_config_mode_change));
		upgradeDialog.setContentView(view);
		//提示
		TextView txUpAlert = (TextView) view.findViewById(R.id.tx_upgrade_alert_tips);
		if (canUpDevNum > 1) {
			txUpAlert.setText(getString(R.string.upgrade_alert_tips_n).replace("%@", String.valueOf(canUpDevNum)));
		} else if (canUpDevNum == 1) {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev_info);
			SpannableStringBuilder title = null;
			if (wuDev != null) {
				title = wuDev.getDevListItemTitle(getBaseContext(), dev_info, user_info);
			}
			txUpAlert.setText(getString(R.string.upgrade_alert_tips_1).replace("%@",
					title != null ? title : dev_info.getShowName()));
		} else {
			return;
		}

		//立即升级
		view.findViewById(R.id.btn_upgrade_alert_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				// "Upgrade now" starts every ready device, checking each again at tap time.
				for (int j = 0; j < sql_users.size(); j++) {
					UserInfo sql_user = sql_users.get(j);
					DevInfo dev = sql_user.getMasterDeviceInfo();
					if (dev != null && dev.upInfo != null && dev.is_online && dev.isUpgradeRead()) {
						devUpgrade(dev);
					}
				}
			}
		});

		//等下再说
		view.findViewById(R.id.btn_upgrade_alert_wait).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				UIHelper.showUpgradeGuideDialog(WujiaListActivity.this);
			}
		});

		//不用再提醒
		view.findViewById(R.id.btn_upgrade_alert_noshow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				// Turns the alert setting off, then shows the upgrade guide just as "later" does.
				ConfigUtils.setUpdateAlert(false);
				UIHelper.showUpgradeGuideDialog(WujiaListActivity.this);
			}
		});
		upgradeDialog.show();
	}

	public class ShowUpgradeHandler extends Handler {
		public ShowUpgradeHandler() {
			super();
		}

		public ShowUpgradeHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 shows the prompt only while this screen is current and no jump has
			// suppressed it; otherwise the prompt is deferred. Message -1 shows a firmware failure
			// and refreshes the list.
			if (msg.what == 1) {
				if (ActivityManagement.getInstance().currentActivity() == WujiaListActivity.this && isCanshowUpgrade) {
					showUpgradeAlertDialog();
				}else {
					onResumeIsShowUp = true;
				}
			}else if(msg.what == -1){
				AlertToast.showAlert(WujiaListActivity.this,getString(R.string.htchp_firmware_update_fail));
				showAllDevs();
			}
		}
	}

	/**
	 * Accessors for the phone-user handle read in getExtraData.
	 */
	public int getPhoneUserHandle() { return this.handle; }

	public void setPhoneUserHandle(int handle) {
		this.handle = handle;
	}

	private void devUpgrade(final DevInfo devInfo) {
		// Null or offline devices are ignored. A running RF slave upgrade blocks a new one.
		// Otherwise the download reports to showUpgradeHandler, and a device without upgrade info
		// gets a "preparing" toast.
		if (devInfo != null && devInfo.is_online) {
			if (devInfo.rfSlaveUpgrade != null && devInfo.rfSlaveUpgrade.isUpgrading()) {
				AlertToast.showAlert(getBaseContext(), getString(R.string.rf_gw_remind_upgrading));
			} else if (devInfo.upInfo != null) {
				devInfo.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
				devInfo.upInfo.download();
			} else {
				AlertToast.showAlert(getBaseContext(), getString(R.string.rf_gw_remind_upgrading_prepare));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("--onActivityResult:" + resultCode+", requestCode"+requestCode);
		// Only RESULT_OK results are handled; other result codes do nothing.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case UIHelper.REQEUST_CODE_SCAN_ADD_DEV:
					//扫码结果
					String result = data.getExtras().getString("RESULT");
					Log.Activity.d("scan result:"+result);
					String reg = "^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$";
					// An invite code must be at most 64 bytes and match the pattern: a v key
					// holding one digit, then the 1E and 1R keys, each value quoted.
					if(result.getBytes().length <= 64 && result.matches(reg)) {
						Intent intent = new Intent(this, ScanAddDevTipActivity.class);
						intent.putExtra("handle", handle);
						intent.putExtra("ShareCode", result);
						startActivity(intent);
					} else {
						AlertToast.showAlert(this, getString(R.string.scan_invite_invalid_qr));
					}
					break;
				case UIHelper.REQEUST_CODE_SCAN_ADD_SHAREGROUP:
					String resultShare = data.getExtras().getString("RESULT");
					Log.Activity.d("--scan  QR result:" + resultShare);
					if (!(resultShare == null || resultShare.equals(""))) { // 如果是分享二维码
						int communityHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
						String org_desc = DevUtils.getPhoneDesc();
						// When the phone description is longer than 16 bytes, it is cut to its
						// first 16 characters; a 20-character ASCII name keeps 16.
						String s = org_desc.getBytes().length > 16 ? org_desc.substring(0, Math.min(16, org_desc.length())) : org_desc;
						LinkageManager.getInstance().communityShareJoin(communityHandle, resultShare, s);
					}
				break;
				default:
				break;
			}
		}
	}

	private boolean isShowAlertDialog() {
		// Covers the upgrade dialog and the last dialog stored in mCurrentDialog.
		return (upgradeDialog != null && upgradeDialog.isShowing())
				|| (mCurrentDialog != null && mCurrentDialog.isShowing());
	}

	private void registLinkageReceiver() {
		IntentFilter filter = new IntentFilter("broadcast_intent_action_update_dev_list");
		registerReceiver(mLinkageSwitchReceiver, filter);
	}

	private void unRegistLinkageReceiver() {
		unregisterReceiver(mLinkageSwitchReceiver);
	}

	private BroadcastReceiver mLinkageSwitchReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Refreshes the list when another screen broadcasts the device-list update action.
			if ("broadcast_intent_action_update_dev_list".equals(action)) {
				showAllDevs();
			}
		}
	};
}

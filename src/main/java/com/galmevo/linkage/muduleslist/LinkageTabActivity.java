/*
 * Runs the main tab screen: a TabHost whose tabs launch a device list, a group list when groups
 * are supported, and a last tab that is a rules list when LinkageManager reports rules or a module
 * list otherwise. The title-bar buttons are rebuilt for whichever tab is selected, based on
 * currentPage. When linkage is enabled, a side drawer ExpandableListView is filled from
 * MenuItemFactory groups and matching child lists, and refreshed on resume, when the drawer is
 * shown, on SDK callbacks and on a family broadcast. A rule broadcast rebuilds the tabs and jumps
 * to the last one. Results from scanning and from family and member screens become toast tips and
 * menu refreshes.
 */
package com.galmevo.linkage.muduleslist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.PhoneInputCaptchaActivity;
import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.ScanAddDevTipActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.WujiaListGroupActivity;
import com.galmevo.linkage.data.LinkageCommunityExport;
import com.galmevo.linkage.data.LinkageCommunityMemberExport;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.data.LinkageRuleExport;
import com.galmevo.linkage.family.CreateFamilyActivity;
import com.galmevo.linkage.family.EditSingleMemberActivity;
import com.galmevo.linkage.family.FamilyMemberListActivity;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.menu.ExpMenuListAdapter;
import com.galmevo.linkage.menu.LinkageMenuUtils;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.menu.MenuItemChild;
import com.galmevo.linkage.menu.MenuItemFactory;
import com.galmevo.rf.lock.youtai.YtLockDirectActivity;

import java.util.ArrayList;
import java.util.List;

public class LinkageTabActivity extends BaseTabActivity
{
	static int aacount = 0;

	private Activity mContext;
	/**
	 * Read from the launching intent's "handle" extra, defaulting to 0, copied into Extras for
	 * every tab and passed to the add-device and group-edit dialogs.
	 */
	private int handle;
	private Obj obj;
	private int devType;
	/**
	 * One bundle shared by every tab intent and by pages opened from title buttons; keys put into
	 * it, such as "hasHeader", persist into every later launch until overwritten.
	 */
	private Bundle Extras;

	/**
	 * Tab labels, which double as tab ids; currentPage and onTabChanged compare against them.
	 * Holds two entries, or three when ConfigUtils.is_support_group is set.
	 */
	private String[] tabStrings; // 选项卡名称

	/**
	 * Indexed in parallel with tabStrings; onCreate replaces it with three entries whenever
	 * tabStrings gets three, so the lengths stay equal.
	 */
	private int[] tabImgs = { R.drawable.tab_dev, R.drawable.tab_linkage }; // 选项卡图标
	/**
	 * These are the same drawables as tabImgs, so the selected tab is told apart by the colour
	 * filter and text colour, not by its icon.
	 */
	private int[] tabSelectImgs = { R.drawable.tab_dev, R.drawable.tab_linkage }; // 选项卡选中图标
	/**
	 * Recomputed on every initPage call; this initial value only has to be non-null for initPage's
	 * guard to pass.
	 */
	private Class<?>[] classes = { WujiaListActivity.class, ModulesListActivity.class };

	/**
	 * Built in initPage for each tab that exists; the null checks in clearTabImgFilter and
	 * setCurrentTabImg skip the ones that were never built.
	 */
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private TabwidgetHolder tvTab4;

	private SoundUtls soundUtls;

	private boolean isPhoneUser = false;

	/**
	 * Id of the selected tab, set by initPage to the first label and then by onTabChanged;
	 * addTitleAddBtn chooses the title buttons from it.
	 */
	private String currentPage;

	/**
	 * Cleared the first time tab 0 is shown, so only a later initPage(true) can jump straight to
	 * the last tab.
	 */
	private boolean isFistShowTab = true;
	//更新家庭信息
	public static final String BROADCAST_INTENT_UPDATE_FAMILY = "broadcast_intent_action_update_family";
	//更新左菜单设备列表
	public static final String BROADCAST_INTENT_UPDATE_DEV_LIST = "broadcast_intent_action_update_dev_list";
	//左菜单头部点击
	public static final int REQ_CODE_EDIT_MEM_FROM_MENU = 18036;

	/****
	 *  联动左边创建和编辑
	 * */
	//联动中创建和编辑家庭
	private static final int REQ_CODE_CREATE_FAMILY = 18034;
	/**
	 * Request codes answered in onActivityResult; REQ_CODE_EDIT_MEM_FROM_MENU is public while
	 * these two are private.
	 */
	private static final int REQ_CODE_EDIT_FAMILY = 18035;
	//左菜单相关
	private ExpandableListView mExpLvMenu;
	/**
	 * Child lists indexed by group position, built in the same order as the group types in
	 * getGroupData. For example, phone support with a user name gives six groups and six child
	 * lists, the third holding the communities.
	 */
	private List<List<MenuItemChild>> mMenuChildData;
	private List<MenuItem> mMenuItems;
	/**
	 * Created once over mMenuItems and mMenuChildData; later refreshes refill those same lists and
	 * notify this adapter.
	 */
	private ExpMenuListAdapter mExpMenuAdapter;
	//最大上次点击左边头部的时间，防止连续点击
	private long mMenuHeadLastClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		//选项卡名称
		if (!ConfigUtils.is_support_group)
		{
			// Without group support there are two tabs, and the field initialisers for tabImgs,
			// tabSelectImgs and classes already hold two entries each.
			tabStrings = new String[] { getString(R.string.device), getString(R.string.tab_linkage) };

		}
		else
		{
			tabStrings = new String[] { getString(R.string.device), getString(R.string.list_tab_group), getString(R.string.tab_linkage) };
			tabImgs = new int[] { R.drawable.tab_dev, R.drawable.img_tab_list_group, R.drawable.tab_linkage };

			tabSelectImgs = new int[] { R.drawable.tab_dev, R.drawable.img_tab_list_group, R.drawable.tab_linkage };
		}

		// 初始化声音提醒
		InitUtls();

		setContentView(R.layout.viewpager);

		cleranTitleButton();

		Bundle bunde = this.getIntent().getExtras();
		// A launch without extras is treated as an empty bundle, so handle falls back to 0.
		if (bunde == null)
		{
			bunde = new Bundle();
		}
		if (Extras == null)
		{
			Extras = new Bundle();
		}
		handle = bunde.getInt("handle", 0);
		Extras.putInt("handle", handle);
		if (obj != null && ((Slave) obj).rfdev != null)
		{
			devType = ((Slave) obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		ActivityManagement.ActivityData ad = new ActivityManagement.ActivityData(this, Extras);
		// Registers this activity, with the shared Extras, as the main activity in
		// ActivityManagement.
		ActivityManagement.getInstance().setMainActivity(ad);

		// 选项卡
		setTitleVisibility(true);
		setTitle(tabStrings[0]);

		// 初始化选项卡
		initPage(false);
		addTitleAddBtn();
		
		if (currentPage == null || tabStrings[0].equals(currentPage))
		{
			// 菜单
			initMoreMenu();
		}

		// Registered last and released in onDestroy, so the receiver lives for the whole activity.
		registerReceiver();
	}

	private void registerReceiver() {
		// Only the rule broadcast and BROADCAST_INTENT_UPDATE_FAMILY arrive here;
		// BROADCAST_INTENT_UPDATE_DEV_LIST is sent by this class, not received.
		IntentFilter intentFilter = new IntentFilter("broadcast_whether_has_rule");
		intentFilter.addAction(BROADCAST_INTENT_UPDATE_FAMILY);
		registerReceiver(broadcastReceiver, intentFilter);
	}

	//更新左菜单显示联动数据
	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilds the drawer data each time the activity returns to the foreground, so community
		// changes made elsewhere show up.
		updateCommunityInfo();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		// 释放声音资源
		soundUtls.release();
	}

	// 初始化声音提醒
	private void InitUtls()
	{
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	// 添加标题添加按钮
	private void addTitleAddBtn()
	{
		if (currentPage == null || tabStrings[0].equals(currentPage))
		{
			addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							UIHelper.showAddDevDialog(LinkageTabActivity.this, handle);
						}
					});
			addLinkShareBtn();
		}
		else if ((tabStrings.length == 3 && tabStrings[2].equals(currentPage)) || (tabStrings.length == 2 && tabStrings[1].equals(currentPage)))
		{
			//如果是规则tab，添加share
			if(checkHasRule()) {
				addHasRulesTitle();
			} else {
				addLinkShareBtn();
			}
		}
		else
		{
			//如果中间还有第二个Tab
			addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							UIHelper.showEditGroupPage(LinkageTabActivity.this, handle);
						}
					});
		}
	}

	private void addHasRulesTitle() {
		addLinkAddBtn();
		addLinkShareBtn();
	}

	//联动分享
	private void addLinkShareBtn()
	{
		addTitleButton(R.drawable.air_share, new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						UIHelper.showPage(LinkageTabActivity.this, LinkageShareGroupActivity.class, Extras);
					}
				});
	}

	//模块列表的加号
	private void addLinkAddBtn() {
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Overwrites the shared key so the module list opens without its header, and
					// any later launch using Extras also sees false.
					Extras.putBoolean("hasHeader", false);
					// Closes any ModulesListActivity tracked by ActivityManagement before opening
					// a new one.
					ActivityManagement.getInstance().finishActivity(ModulesListActivity.class);
					UIHelper.showPage(LinkageTabActivity.this, ModulesListActivity.class, Extras);
				}
			});
	}

	/**
	 * With linkage support the drawer menu replaces the MoreMenu. Otherwise MoreMenu items are
	 * added in display order: account item, FAQ, ConfigUtils additions, About, an optional
	 * vendor-specific entry, then switch-account or quit.
	 */
	private void initMoreMenu()
	{
		setBackBtnImg(R.drawable.title_menu);
		//有联动的初始化侧滑
		if (ConfigUtils.is_support_linkage)
		{
			initLinkageMoreMenu();
		}
		else
		{
			MoreMenu moreMenu = new MoreMenu();
			// 添加item
			moreMenu.setActivity(this, handle);

			if (isPhoneUser)
			{
				moreMenu.add(MoreMenu.ItemId.PHONE_PWD); // 修改密码
			}
			else if (ConfigUtils.is_support_phone && "zh".equals(language)) // 如果是中国，加入手机账号功能
			{
				moreMenu.add(MoreMenu.ItemId.PHONE); // 手机账号功能
			}
			if (ConfigUtils.isWujia() || ConfigUtils.supportFAQ)
			{
				moreMenu.add(MoreMenu.ItemId.FAQ); // 常见问题
			}
			ConfigUtils.setListMoreMenu(moreMenu);
			moreMenu.add(MoreMenu.ItemId.ABOUT);
			// 有泰特殊处理
			if ("youtai".equals(ConfigUtils.airplug_vendorid))
			{
				moreMenu.add(R.drawable.more_menu_faq, getString(R.string.ytlock_more_menu_direct), new MoreMenu.OnClickItem()
						{
							@Override
							public void onClick(String value)
							{
								startActivity(new Intent(LinkageTabActivity.this, YtLockDirectActivity.class));
							}
						});
			}

			if (isPhoneUser)
			{
				moreMenu.add(MoreMenu.ItemId.PHONE_SWITCH); // 切换登录账号
			}
			else
			{
				moreMenu.add(MoreMenu.ItemId.QUIT); // 退出
			}
			// 显示
			moreMenu.addToActivity(true);
		}
	}

	/**
	 * A null rule list counts the same as an empty one: no rules.
	 */
	private boolean checkHasRule()
	{
		ArrayList<LinkageRuleExport> rules = LinkageManager.getInstance().getRules();
		return rules!=null && rules.size() > 0;
	}

	// 家庭更新时刷新左菜单，规则变化时重建选项卡
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BROADCAST_INTENT_UPDATE_FAMILY.equals(action)) {
				int eventId = intent.getIntExtra("EventId", 0);
				int errNo = intent.getIntExtra("ErrNo", 0);
				Log.Activity.d("get broadcast event: " + eventId);
				if (eventId == 2118) { //删除了家庭
					handleDeleted(errNo);
				}
				updateCommunityInfo();
			} else {
				cleranTitleButton();
				addHasRulesTitle();
				initPage(true);
			}

		}
	};

	/**
	 * Rebuilds every tab from scratch. The last tab's class comes from checkHasRule, so with group
	 * support and existing rules classes becomes device list, group list, rules list. isHasRule
	 * only decides which tab is selected afterwards.
	 */
	private void initPage(boolean isHasRule)
	{
		currentPage = tabStrings[0];
		Intent intent1 = null;
		Intent intent2 = null;
		Intent intent3 = null;
		Intent intent4 = null;

		// 设置标签页内容
		if (classes != null)
		{
			//如果有联动规则，显示联动列表
			if(checkHasRule()) {
				classes = new Class[]{WujiaListActivity.class, RulesListActivity.class};
				if(ConfigUtils.is_support_group) {
					classes = new Class[]{WujiaListActivity.class, WujiaListGroupActivity.class, RulesListActivity.class};
				}
			} else {
				classes = new Class[]{WujiaListActivity.class, ModulesListActivity.class};
				if(ConfigUtils.is_support_group) {
					classes = new Class[]{WujiaListActivity.class, WujiaListGroupActivity.class, ModulesListActivity.class};
				}
			}
			// classes always has two or three entries here, so intent4 and the fourth tab are
			// never created on these paths.
			if (classes.length >= 1)
			{
				intent1 = new Intent(this, classes[0]);
				intent1.putExtras(Extras);
			}
			if (classes.length >= 2)
			{
				intent2 = new Intent(this, classes[1]);
				//首次创建页面传递，model列表左边有提示
				if(!checkHasRule()) {
					Extras.putBoolean("hasHeader", true);
				}
				intent2.putExtras(Extras);
			}
			if (classes.length >= 3)
			{
				intent3 = new Intent(this, classes[2]);
				intent3.putExtras(Extras);
			}
			if (classes.length >= 4)
			{
				intent4 = new Intent(this, classes[3]);
				intent4.putExtras(Extras);
			}

			tabHost.setup();
			// Clearing removes the tabs from any previous build, so a rebuild does not append
			// duplicates.
			tabHost.clearAllTabs();

			if (intent1 != null)
			{
				View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
				tvTab1 = new TabwidgetHolder();
				tvTab1.initHolderView(tabIndicator1);
				tvTab1.tabwidget_title.setText(tabStrings[0]);
				tvTab1.img_line.setImageResource(tabImgs[0]);
				
				tabHost.addTab(tabHost.newTabSpec(tabStrings[0]).setIndicator(tabIndicator1).setContent(intent1));
			}
			if (intent2 != null)
			{
				View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
				tvTab2 = new TabwidgetHolder();
				tvTab2.initHolderView(tabIndicator2);
				tvTab2.tabwidget_title.setText(tabStrings[1]);

				tvTab2.img_line.setImageResource(tabImgs[1]);
				tabHost.addTab(tabHost.newTabSpec(tabStrings[1]).setIndicator(tabIndicator2).setContent(intent2));
			}
			if (intent3 != null)
			{
				View tabIndicator3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
				tvTab3 = new TabwidgetHolder();
				tvTab3.initHolderView(tabIndicator3);
				tvTab3.tabwidget_title.setText(tabStrings[2]);

				tvTab3.img_line.setImageResource(tabImgs[2]);

				tabHost.addTab(tabHost.newTabSpec(tabStrings[2]).setIndicator(tabIndicator3).setContent(intent3));
			}
			if (intent4 != null)
			{
				View tabIndicator4 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
				tvTab4 = new TabwidgetHolder();
				tvTab4.initHolderView(tabIndicator4);
				tvTab4.tabwidget_title.setText(tabStrings[3]);

				tvTab4.img_line.setImageResource(tabImgs[3]);

				tabHost.addTab(tabHost.newTabSpec(tabStrings[3]).setIndicator(tabIndicator4).setContent(intent4));
			}

			// 处理选中颜色
			clearTabImgFilter();
			tabHost.setOnTabChangedListener(MyTabChangedListener);
			
			// 设置跳转到第几页
			if(isHasRule && !isFistShowTab) {
				if(tabStrings.length == 3) {
					tabHost.setCurrentTab(2);
					tvTab3.tabwidget_title.setTextColor(main_color);
					tvTab3.img_line.setColorFilter(main_color);
				} else if(tabStrings.length == 2) {
					tabHost.setCurrentTab(1);
					tvTab2.tabwidget_title.setTextColor(main_color);
					tvTab2.img_line.setColorFilter(main_color);
				}
				
			} else {
				tabHost.setCurrentTab(0);
				isFistShowTab = false;
				tvTab1.tabwidget_title.setTextColor(main_color);
				tvTab1.img_line.setColorFilter(main_color);
			}
			
			// Resets the icons; the index is 0 even when the last tab was selected, which does not
			// change the look because the selected and normal drawables are the same.
			setCurrentTabImg(0);

		}
	}

	// 设置TabChangedListener处理每一个Tab的点击事件
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId)
		{
			currentPage = tabId;
			// 校正tab状态
			clearTabImgFilter();

			boolean isFirstTable = false;
			// 清除添加按钮
			cleranTitleButton();
			// 设置标题
			if (LinkageCommunityUtils.getCurrentCommunity() != null)
			{
				// setShowTitle turns a null community name into an empty title.
				setShowTitle((LinkageCommunityUtils.getCurrentCommunity().name));
			}
			else
			{
				setTitle(tabId);
			}

			if (tabStrings[0].equals(tabId))
			{
				// 选中tab修改图标
				setCurrentTabImg(0);
				// 显示返回按钮
				isFirstTable = true;
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);

			}
			else if (tabStrings[1].equals(tabId))
			{
				// 选中tab修改图标
				setCurrentTabImg(1);

				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);

			}
			else if (tabStrings[2].equals(tabId))
			{
				// 选中tab修改图标
				setCurrentTabImg(2);

				tvTab3.img_line.setColorFilter(main_color);
				tvTab3.tabwidget_title.setTextColor(main_color);

			}
			else if (tabStrings[3].equals(tabId))
			{
				// 选中tab修改图标
				setCurrentTabImg(3);

				tvTab4.img_line.setColorFilter(main_color);
				tvTab4.tabwidget_title.setTextColor(main_color);
			}

			// 添加按钮
			addTitleAddBtn();
			setBackButtonVisibility(isFirstTable);
		}
	};

	// 每个Tab包含的内容
	public class TabwidgetHolder
	{
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View view)
		{
			tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
		}
	}


	/**
	 * Grays the label and icon of every built tab; callers then colour the selected one with
	 * main_color.
	 */
	private void clearTabImgFilter()
	{
		if (tvTab1 != null)
		{

			tvTab1.img_line.setColorFilter(main_gray_color);
			tvTab1.tabwidget_title.setTextColor(main_gray_color);
		}
		if (tvTab2 != null)
		{

			tvTab2.img_line.setColorFilter(main_gray_color);
			tvTab2.tabwidget_title.setTextColor(main_gray_color);

		}
		if (tvTab3 != null)
		{
			tvTab3.img_line.setColorFilter(main_gray_color);
			tvTab3.tabwidget_title.setTextColor(main_gray_color);

		}
		if (tvTab4 != null)
		{
			tvTab4.img_line.setColorFilter(main_gray_color);
			tvTab4.tabwidget_title.setTextColor(main_gray_color);
		}
	}

	/**
	 * Resets every built tab to its normal icon, then swaps in the selected icon for currentIndex.
	 * An index without a built holder is skipped by the null checks.
	 */
	private void setCurrentTabImg(int currentIndex)
	{
		if (tvTab1 != null)
		{
			tvTab1.img_line.setImageResource(tabImgs[0]);
		}
		if (tvTab2 != null)
		{
			tvTab2.img_line.setImageResource(tabImgs[1]);
		}
		if (tvTab3 != null)
		{
			tvTab3.img_line.setImageResource(tabImgs[2]);
		}
		if (tvTab4 != null)
		{
			tvTab4.img_line.setImageResource(tabImgs[3]);
		}
		switch (currentIndex)
		{
			case 0:
				if (tvTab1 != null)
				{
					tvTab1.img_line.setImageResource(tabSelectImgs[0]);
				}
				break;
			case 1:
				if (tvTab2 != null)
				{
					tvTab2.img_line.setImageResource(tabSelectImgs[1]);
				}
				break;
			case 2:
				if (tvTab3 != null)
				{
					tvTab3.img_line.setImageResource(tabSelectImgs[2]);
				}
				break;
			case 3:
				if (tvTab4 != null)
				{
					tvTab4.img_line.setImageResource(tabSelectImgs[3]);
				}
				break;
		}
	}

	/*****联动相关******/
	//初始化侧滑菜单，显示联动相关
	private void initLinkageMoreMenu()
	{
		getGroupData();
		getChildData();
		mExpMenuAdapter = new ExpMenuListAdapter(mContext, mMenuItems, mMenuChildData);
		mExpLvMenu = setLinkageMoreMenu(handle, true, mExpMenuAdapter);

		mExpLvMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Returning false lets the list apply its default expand and collapse; only a
				// direct app exit returns true. While a device is upgrading, login and exit are
				// blocked with an alert.
				switch (mMenuItems.get(groupPosition).type)
				{
					case LINKAGE_USER:
					{
						closeDrawer();

						if (UserManager.sharedUserManager().hasUpgradingDev())
						{
							AlertToast.showAlert(mContext, getString(R.string.v3_is_upgrating));
							return false;
						}
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isRegister", true);
						bundle.putBoolean("is_v3_login", true);
						intent.setClass(mContext, PhoneInputCaptchaActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);

					}
					break;
					case LINKAGE_SWITCH_USER:
					{
						closeDrawer();
						Intent iToLogin = new Intent();
						iToLogin.setClass(LinkageTabActivity.this, PhoneLoginActivity.class);
						startActivity(iToLogin);
					}
					break;
					//修改密码
					case MODIFY_PWD:
					{
						// Unlike the other entries, changing the password opens the page without
						// closing the drawer.
						Bundle b = new Bundle();
						b.putBoolean("dev_pwd", false);
						UIHelper.showPage(LinkageTabActivity.this,PhoneChangePwdActivity.class, b);
					}
					break;
					//家庭和成员管理
					case HOME_MANAGE:
					{
						closeDrawer();
						Intent iToMemList = new Intent(mContext, FamilyMemberListActivity.class);
						Bundle extraData = new Bundle();
						extraData.putInt("SelectedCommunityId", LinkageManager.getInstance().getCurrentCommunityId());
						iToMemList.putExtras(extraData);
						startActivityForResult(iToMemList, REQ_CODE_EDIT_FAMILY);
					}
					break;
					case SETTING:
					{
						closeDrawer();
						UIHelper.showSystemSettingPage(mContext, 0, 1);
					}
					break;
					case EXIT:
					{
						closeDrawer();

						if (UserManager.sharedUserManager().hasUpgradingDev())
						{
							AlertToast.showAlert(mContext, getString(R.string.v3_is_upgrating));
							return false;
						}

						if (UserManager.sharedUserManager().hasSmartDev(isPhoneUser))
						{
							CustomSlidDialog.msgQuitDialog(mContext).setMsgHeight().show();
						}
						else
						{
							ActivityManagement.getInstance().AppExit(mContext, false);
							return true;
						}
					}
					break;
				}
				return false;
			}
		});

		// Collapses every other group, so at most one group is open at a time.
		mExpLvMenu.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			@Override
			public void onGroupExpand(int groupPosition)
			{
				int count = mExpLvMenu.getExpandableListAdapter().getGroupCount();
				for (int i = 0; i < count; i++)
				{
					if (groupPosition != i)
					{
						mExpLvMenu.collapseGroup(i);
					}
				}
			}
		});

		mExpLvMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				closeDrawer();
				if (mMenuItems.get(groupPosition).type == MenuItem.Type.SMART_HOME_LIST) // 家联列表
				{
					// The code treats the last child of the smart-home list as the create-family
					// entry. With three communities plus that entry, positions 0 to 2 select a
					// community and position 3 opens CreateFamilyActivity; an empty list also goes
					// to creation.
					if(mMenuChildData.get(groupPosition).size() != 0 && mMenuChildData.get(groupPosition).size() - 1 != childPosition) {
						int curId = mMenuChildData.get(groupPosition).get(childPosition).id;
						LinkageManager.getInstance().setCurrentCommunity(curId);
						mExpMenuAdapter.notifyDataSetChanged();
						setTitleAndMenuHead();
						// Selecting a community broadcasts BROADCAST_INTENT_UPDATE_DEV_LIST so
						// that device lists listening for it reload.
						Intent listUpdateIntent = new Intent(BROADCAST_INTENT_UPDATE_DEV_LIST);
						sendBroadcast(listUpdateIntent);
						return false;
					} else {
						Intent creFamilyIntent = new Intent(mContext, CreateFamilyActivity.class);
						creFamilyIntent.putExtra("OperationType", CreateFamilyActivity.OP_TYPE_CREATE);
						startActivityForResult(creFamilyIntent, REQ_CODE_CREATE_FAMILY);
					}

				}
				return false;
			}
		});

	}

	@Override
	protected void onShowLinkageMenu() {
		super.onShowLinkageMenu();
		// Refreshes the community data each time the drawer is shown.
		updateCommunityInfo();
	}

	private void updateCommunityInfo() {
		// mExpMenuAdapter is created only by initLinkageMoreMenu, which runs under the same
		// is_support_linkage flag.
		if (ConfigUtils.is_support_linkage)//有联动的初始化侧滑
		{
			getGroupData();
			getChildData();
			mExpMenuAdapter.notifyDataSetChanged();
		}
	}

	private void getGroupData()
	{
		if (mMenuItems == null)
		{
			mMenuItems = new ArrayList<MenuItem>();
		}
		else
		{
			// Cleared in place, not replaced, because the adapter holds this list.
			mMenuItems.clear();
		}
		//去掉menuItemFactory中标记
		MenuItemFactory.clearAddedItem();
		if (ConfigUtils.is_support_phone)
		{
			// With phone support, a missing linkage user name offers login; otherwise
			// switch-account and change-password are offered, which adds one extra group.
			if(TextUtils.isEmpty(LinkageManager.getInstance().getUserName())) {
				MenuItemFactory.add(MenuItem.Type.LINKAGE_USER, false, null);
			} else {
				MenuItemFactory.add(MenuItem.Type.LINKAGE_SWITCH_USER, false, null);
				MenuItemFactory.add(MenuItem.Type.MODIFY_PWD, false, null);
			}

		}
		MenuItemFactory.add(MenuItem.Type.SMART_HOME_LIST, false, null);
		MenuItemFactory.add(MenuItem.Type.HOME_MANAGE, false, null);
		MenuItemFactory.add(MenuItem.Type.SETTING, false, null);
		MenuItemFactory.add(MenuItem.Type.EXIT, false, null);
		mMenuItems.addAll(MenuItemFactory.getMenuItems());
	}

	private void getChildData()
	{
		if (mMenuChildData == null)
		{
			mMenuChildData = new ArrayList<List<MenuItemChild>>();
		}
		else
		{
			mMenuChildData.clear();
		}
		ArrayList<LinkageCommunityExport> communityList = LinkageManager.getInstance().getCommunitys();

		if (communityList == null || communityList.size() < 1)
		{
			Log.Activity.d("没有获取到家庭数据");
		}
		else {
			Log.Activity.d("有家庭数据！！！");
			// Besides building children, this also refreshes the title and menu header whenever
			// any community exists.
			setTitleAndMenuHead();
		}

		Config config = Config.getInstance(this);
		// This check reads the Config instance's flag, not ConfigUtils. The padding lists added
		// below keep one child list per group: one for each account group, the communities for the
		// smart-home group, then one each for manage, setting and exit.
		if (config.is_support_linkage)
		{
			// 分组1家联列表
			if (ConfigUtils.is_support_phone)
			{
				mMenuChildData.add(LinkageMenuUtils.getPadChild());
			}
			if(ConfigUtils.is_support_phone && !TextUtils.isEmpty(LinkageManager.getInstance().getUserName())) {
				mMenuChildData.add(LinkageMenuUtils.getPadChild());
			}
			mMenuChildData.add(LinkageMenuUtils.getSmartHomeChild(communityList, LinkageManager.getInstance().getCurrentCommunityId()));
			mMenuChildData.add(LinkageMenuUtils.getPadChild());
		}
		mMenuChildData.add(LinkageMenuUtils.getPadChild());
		mMenuChildData.add(LinkageMenuUtils.getPadChild());
	}

	private void setShowTitle(String title) {
		setTitle(title == null?"":title);
	}

	//设置标题用户名和icon
	private void setTitleAndMenuHead() {
		LinkageCommunityExport curCom = LinkageCommunityUtils.getCurrentCommunity();

		if(curCom != null) {
			setCurrentCommunityName(curCom.name);
			setShowTitle(curCom.name);
			LinkageCommunityMemberExport user = LinkageManager.getInstance().getMemberInfoOfMe(curCom.id);
			if (user!=null)
			{
				setCurrentUserIcon(user.roleId);
			}
			String linkageUser = LinkageManager.getInstance().getUserName();
			if(!TextUtils.isEmpty(linkageUser)) {
				setCurrentUserName(linkageUser);
			} else {
				setCurrentUserName("");
			}

		}
	}

	// 回调
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d("xxxddd linkage tab event = " + event);
		switch (event)
		{
			// These events rebuild the tabs with isHasRule false, which lands on tab 0 after the
			// first display, then refresh the drawer.
			case 2101:
			case 2102:
			case 2105:
			case 2107:
				initPage(false);
				updateCommunityInfo();
				break;
			case 2118: //删除了家庭
				handleDeleted(err_no);
				updateCommunityInfo();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Apart from these cases only FamilyMemberListActivity.RESULT_NO_MEMBER_INFO for
		// REQ_CODE_EDIT_FAMILY is handled.
		if ( RESULT_OK == resultCode)
		{
			switch (requestCode)
			{
				case UIHelper.REQEUST_CODE_SCAN_ADD_DEV: // 二维码扫描加入智能家居
					String result = data.getExtras().getString("RESULT");
					Log.Activity.d("scan result:" + result);
					// The whole string must look like a quoted v key with one digit, then quoted
					// 1E and 1R keys with any values, for example "v":"1","1E":"a","1R":"b" with
					// no braces. Anything longer than 64 bytes is rejected first.
					String reg = "^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$"; // 正则
					if (result.getBytes().length > 64 || !result.matches(reg)) // 格式或长度不对，则报错退出
					{
						AlertToast.showAlert(this, getString(R.string.scan_invite_invalid_qr));
					}
					else
					{
						Intent intent = new Intent(this, ScanAddDevTipActivity.class);
						intent.putExtra("handle", handle);
						intent.putExtra("ShareCode", result);
						startActivity(intent);
					}
					break;
				case UIHelper.REQEUST_CODE_SCAN_ADD_SHAREGROUP: // 二维码扫描加入家庭
					String result10087 = data.getExtras().getString("RESULT");
					Log.Activity.d("--scan  QR result:" + result10087);
					if(result10087 != null && (!result10087.equals(""))) {
						int communityHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
						Log.Activity.d("--communityHandle:" + communityHandle);
						String org_desc = DevUtils.getPhoneDesc();
						String s = org_desc;
						// The phone description is cut by characters when its byte length exceeds
						// 16; for example, a 20-character ASCII name becomes its first 16
						// characters.
						if( org_desc.getBytes().length > 16 ) {
							s = org_desc.substring(0, Math.min(16, org_desc.length()));
						}
						//发送二维码加入家庭
						LinkageManager.getInstance().communityShareJoin(communityHandle,  result10087, s);
					}
					break;
				case REQ_CODE_CREATE_FAMILY:
					String name = data.getStringExtra("NewCreateFamily");
					boolean createSuccess = data.getBooleanExtra("CreateFamilySuccess", false);
					String formatFamily = null;
					String tipFamily = null;
					// The tip format receives the family name in both outcomes; only a successful
					// creation refreshes the drawer.
					if(createSuccess) {
						formatFamily = getString(R.string.linkage_create_family_success);
						updateCommunityInfo();
					} else {
						formatFamily = getString(R.string.linkage_create_family_failed);
					}
					tipFamily = String.format(formatFamily, name);
					AlertToast.showCenterTips(this, tipFamily, 3000);
					break;
				case REQ_CODE_EDIT_FAMILY:
					boolean exitSuccess = data.getBooleanExtra("ExitFamilySuccess", false);
					boolean delSuccess = data.getBooleanExtra("DeleteSuccess", false);
					boolean delBy = data.getBooleanExtra("IsDeletedByCreator", false);
					String formate = null;
					String tipStringfamily = "";
					String namefamily = data.getStringExtra("FamilyName");
					// Deletion by the creator takes priority and ends this case after its own tip
					// and refresh. Otherwise the tip reports exit success, delete success or
					// delete failure, refreshing only on success.
					if(delBy) {
						formate = getString(R.string.linkage_family_mem_deleted_tip);
						tipStringfamily = String.format(formate, namefamily);
						AlertToast.showCenterTips(this, tipStringfamily, 3000);
						updateCommunityInfo();
						break;
					}
					if(exitSuccess) {
						formate = getString(R.string.linkage_exit_family_success_tip);
						tipStringfamily = String.format(formate, namefamily);
						updateCommunityInfo();
					} else if (delSuccess) {
						formate = getString(R.string.linkage_del_family_success);
						tipStringfamily = String.format(formate, namefamily);
						updateCommunityInfo();
					} else {
						formate = getString(R.string.linkage_del_family_failed);
						tipStringfamily = String.format(formate, namefamily);
					}
					if(!tipStringfamily.isEmpty()) {
						AlertToast.showCenterTips(this, tipStringfamily, 3000);
					}
					break;
				case REQ_CODE_EDIT_MEM_FROM_MENU:
					// Refreshes before reading the result. On failure the header timestamp is
					// stamped, so onLeftMenuHeaderClick ignores taps for the next 3500 ms.
					updateCommunityInfo();
					String tipEditMem = null;
					boolean editMemSuccess = data.getBooleanExtra("EditMemSuccess", false);
					if(editMemSuccess) {
						tipEditMem = getString(R.string.linkage_edit_family_member_success);
					} else {
						mMenuHeadLastClick = System.currentTimeMillis();
						boolean noMyInfo = data.getBooleanExtra("IsNoMyInfo", false);
						if(noMyInfo) {
							tipEditMem = getString(R.string.linkage_family_mem_no_info);
						} else {
							tipEditMem = getString(R.string.linkage_edit_family_member_failed);
						}
					}
					AlertToast.showCenterTips(this, tipEditMem, 3000);
					break;
			}
		} else if(FamilyMemberListActivity.RESULT_NO_MEMBER_INFO == resultCode
				&& REQ_CODE_EDIT_FAMILY == requestCode) {
			String tipString = getString(R.string.linkage_family_del_by_super_user);
			AlertToast.showCenterTips(this, tipString, 3000);
		}
	}

	/**
	 * Opens member editing only if more than 3500 ms passed since the last failed edit. For
	 * example, after a failure at time t, a tap at t+2000 is ignored and one at t+4000 opens the
	 * editor.
	 */
	@Override
	protected void onLeftMenuHeaderClick() {
		long cuTime = System.currentTimeMillis();
		if(cuTime - mMenuHeadLastClick > 3500) {
			Intent meEditIntent = new Intent(mContext, EditSingleMemberActivity.class);
			meEditIntent.putExtra("IsFromLinkageLeftMenu", true);
			startActivityForResult(meEditIntent, REQ_CODE_EDIT_MEM_FROM_MENU);
		}
	}

	//家庭被删除，显示提示
	private void handleDeleted(int comId) {
		showDeletedMsg(comId);
	}

	/**
	 * Searches every child list, padding included, for a child whose id equals comId. break leaves
	 * only the inner loop, so a match in a later list overwrites an earlier one. When nothing
	 * matches, comName stays empty and no tip is shown.
	 */
	private void showDeletedMsg(int comId) {
		String comName = "";
		for(List<MenuItemChild> list : mMenuChildData) {
			for(MenuItemChild ch : list) {
				if(comId == ch.id) {
					comName = ch.title;
					break;
				}
			}
		}
		if(!comName.isEmpty()) {
			String format = getString(R.string.linkage_family_mem_deleted_tip);
			String tipString = String.format(format, comName);
			AlertToast.showCenterTips(this, tipString, 3000);
		}
	}
}

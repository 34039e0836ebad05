/*
 * Hosts a three-tab screen (colour control, picture colour picking, scenes) for one RF light, for
 * a light group on a gateway, or for a page opened from a simple remote. onCreate reads the launch
 * extras into fields and copies them, with a few overrides, into one bundle that every tab's child
 * activity receives. initDevInfo must succeed before the title, tabs and more-menu are built;
 * otherwise the activity finishes. The tab change listener keeps currentPage in step with the
 * visible tab, and the back button and the title add button both branch on it. Static helpers
 * build display names and set the title of a running instance from elsewhere.
 */
package com.galmevo.rf.light;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯 Tab页面
 */
public class RFLightTabActivity extends BaseTabActivity implements View.OnClickListener
{

	/**
	 * Padding in pixels for each tab icon; onCreate replaces the default with the pixel value of
	 * 2dp.
	 */
	private int imgPadding = 2;

	/**
	 * Device handle from the extras, used for every device lookup and passed on to the child tabs.
	 */
	private int handle;
	private int rmtId; // 是否为简易遥控页面跳进来的，rmtId是遥控的ID
	private int lampType;
	private int groupId; // 是否是从RF灯组跳转进来，group_id为RF灯组在网关上的id
	private DevInfo devInfo;
	private Slave slave;

	/**
	 * Set only when the handle resolves to a Slave whose rfdev type is 1 or 20; in plain device
	 * mode a null value makes initDevInfo fail.
	 */
	private RFLightState lampInfo = null;
	/**
	 * Launch extras plus overrides, shared by all three tab intents.
	 */
	private Bundle Extras;

	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private int fontColor;
	private int fontFocusColor = 0xffffffff;
	/**
	 * Holds the selected tab id, which is the localized tab label text, so comparisons must use
	 * the same getString values.
	 */
	private String currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);

		Bundle bundle = getIntent().getExtras();
		// Without extras an empty bundle is used, so handle, remote id, lamp type and group id all
		// read as 0, which selects plain device mode.
		if (bundle == null)
		{
			Log.Activity.e("getExtras return null");
			bundle = new Bundle();
		}
		// The copy keeps the overrides below out of the intent's own extras.
		Extras = new Bundle(bundle);

		handle = bundle.getInt("handle", 0);
		// remoteId用于区分是否是简易遥控跳入
		rmtId = bundle.getInt("remote_control_id", 0);
		lampType = bundle.getInt("lamp_type", 0);
		groupId = bundle.getInt("group_id", 0);
		// The child pages are told not to show their own title and to use the immersive style.
		Extras.putBoolean("ShowTitle", false);
		Extras.putInt("handle", handle);
		Extras.putBoolean("immerse", true);
		// When this is false the activity is already finishing and no UI is built.
		if (initDevInfo())
		{
			initTitle();
			initPage();
			initMoreMenu();
			setTitleBackgroudColor(getResources().getColor(R.color.transparent));
			setImmerseStyle(true, true);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
	}

	public void initTitle()
	{
		String title = "";
		// Plain device mode uses the slave name; group mode uses the gateway group name; remote
		// mode uses the "title" extra.
		if (rmtId == 0 && groupId == 0)
		{
			if (slave != null)
			{
				title = slave.getObjName();
			}
		} else
		{
			if (groupId != 0 && devInfo != null)
			{
				// The group id is narrowed to a byte, so for example 300 becomes 44 before the
				// lookup.
				RFDevGroupInfo gInfo = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte) groupId);
				if (gInfo != null)
				{
					title = gInfo.name;
				}
			} else
			{
				title = Extras.getString("title");
			}
			if (title == null)
				title = "";
		}
		setTitle(title);
	}

	private boolean initDevInfo()
	{
		boolean result = false;
		// Plain device mode needs a light state; group mode only resolves devInfo; remote mode
		// leaves devInfo null and always succeeds.
		if (rmtId == 0 && groupId == 0)
		{
			Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
			if (obj != null)
			{
				devInfo = obj.dev_info;
				if (obj instanceof Slave)
				{
					slave = (Slave) obj;
					if (slave.rfdev != null && (slave.rfdev.dev_type == 1 || slave.rfdev.dev_type == 20))
					{
						lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
					}
				}
			}
			// Covers a missing object, a non-Slave object and an RF type other than 1 or 20 alike.
			if (lampInfo == null)
			{
				AlertToast.showAlert(RFLightTabActivity.this, getString(R.string.sys_dev_offline));
				Log.Activity.e("RF light status info is null!!");
				this.finish();
			}
			result = lampInfo != null;
		} else
		{
			if (groupId != 0)
			{
				devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			}
			result = true;
		}
		return result;
	}

	@Override
	public void onClickImageMore()
	{
		// Looks the device up again rather than using the field, which stays null in remote mode.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, this.isPhoneUser);
		if (devInfo != null && devInfo.isUpgradeRead())
		{
			// Each serial is recorded once, so the menu is restored only on the first tap for that
			// device; later taps do nothing.
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn))
			{
				DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
				restoreMoreMenu();
			}
		}
	}

	@Override
	protected void onBackBtnClick()
	{
		// On the picture or scene tab, back returns to the colour tab instead of leaving the
		// screen.
		if (!currentPage.equals(getString(R.string.lede_tab_colorpanel)))
		{
			tabHost.setCurrentTab(0);
		} else
		{
			super.onBackBtnClick();
		}
	}

	@SuppressLint("InflateParams")
	private void initPage()
	{
		// The listener is attached only after the tabs are added, so the initial page and the
		// first tab's selected look are set here by hand.
		currentPage = getString(R.string.lede_tab_colorpanel);
		final LayoutInflater inflater = LayoutInflater.from(this);
		final Intent controlIntent = new Intent(this, RFLightControlActivity.class);
		controlIntent.putExtras(Extras);
		final Intent pictureIntent = new Intent(this, RFLightPictureColorPickActivity.class);
		pictureIntent.putExtras(Extras);
		final Intent sceneIntent = new Intent(this, RFLightScenceActivity.class);
		sceneIntent.putExtras(Extras);
		tabHost.setup();
		final View tabIndicator1 = inflater.inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabIndicator1);
		tvTab1.tabwidget_title.setText(getString(R.string.lede_tab_colorpanel));
		tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);

		final View tabIndicator2 = inflater.inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabIndicator2);
		tvTab2.tabwidget_title.setText(getString(R.string.lede_tab_picture));
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture);
		final View tabIndicator3 = inflater.inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabIndicator3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_scene));
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene);
		clearTabImgFilter();
		tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		// Tab内容加载
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_tab_colorpanel)).setIndicator(tabIndicator1).setContent(controlIntent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_tab_picture)).setIndicator(tabIndicator2).setContent(pictureIntent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_scene)).setIndicator(tabIndicator3).setContent(sceneIntent));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		// The colour tab uses the light foreground colour behind the indicators; the other tabs
		// switch to the background colour in the listener.
		setTabItemBackgroudColor(getResources().getColor(R.color.foreground_light));
	}

	private void setTabItemBackgroudColor(int color)
	{
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
	}

	private void clearTabImgFilter()
	{
		tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture);
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene);
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}

	/**
	 * Title buttons are cleared either way; the add button is re-added with this activity as its
	 * click listener.
	 */
	private void setAddBtnVisible(boolean isVisible)
	{
		if (isVisible)
		{
			cleranTitleButton();
			addTitleButton(R.drawable.com_title_add, this);
		} else
		{
			cleranTitleButton();
		}

	}

	@Override
	public void onClick(View v)
	{
		// Only the picture tab reacts to the title add button.
		if (getString(R.string.lede_tab_picture).equals(currentPage))
		{
			pictureAddBtnClick();
		}
	}

	private void pictureAddBtnClick()
	{
		// Acts only when the embedded activity currently shown is the picture page.
		Activity cruActivity = getCurrentActivity();
		if (cruActivity instanceof RFLightPictureColorPickActivity)
		{
			((RFLightPictureColorPickActivity) cruActivity).showPickPictureDialog();
		}
	}

	/**
	 * Wraps one inflated tab indicator: its root view, label and icon.
	 */
	public class TabwidgetHolder
	{
		View content;
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View parent)
		{
			content = parent;
			tabwidget_title = (TextView) parent.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) parent.findViewById(R.id.ImageView_tabwidget_line);
			// Hides the indicator's line view and pads the icon by imgPadding on all four sides.
			parent.findViewById(R.id.View_tab_line).setVisibility(View.GONE);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}

	}

	/**
	 * 切换页回调
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{

		@Override
		public void onTabChanged(String tabId)
		{
			// Every change resets all three tabs, then highlights the chosen one, sets the title
			// background, the indicator backgrounds and the back and add buttons.
			boolean panelBtnVisible = false;
			boolean addbtnVisible = false;
			clearTabImgFilter();
			currentPage = tabId;
			if (getString(R.string.lede_tab_colorpanel).equals(tabId))
			{ // 控制
				tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTitleBackgroudColor(0);
				panelBtnVisible = true;
			} else if (getString(R.string.lede_tab_picture).equals(tabId))
			{ // 图片取色：修改了banner
				tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture_focus);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				// The picture tab gets a drawable banner; the other tabs set a title colour of 0,
				// which is fully transparent.
				setTitleBackgrouDrawable(getResources().getDrawable(R.drawable.lede_picture_page_title_bg));
				panelBtnVisible = true;
				addbtnVisible = true;
			} else if (getString(R.string.tab_scene).equals(tabId))
			{ // 场景
				tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene_focus);
				tvTab3.tabwidget_title.setTextColor(fontFocusColor);
				setTitleBackgroudColor(0);
				panelBtnVisible = true;
			}
			if (getString(R.string.lede_tab_colorpanel).equals(tabId))
			{
				setTabItemBackgroudColor(getResources().getColor(R.color.foreground_light));
			} else
			{
				setTabItemBackgroudColor(getResources().getColor(R.color.background));
			}
			// True for all three known tab ids, so the back button hides only for an unrecognised
			// id.
			setBackButtonVisibility(panelBtnVisible);
			setAddBtnVisible(addbtnVisible);
		}
	};

	private void initMoreMenu()
	{
		// The more-menu exists only in plain device mode and has one entry that opens the slave's
		// info page.
		if (rmtId == 0 && groupId == 0)
		{
			List<MoreMenuData> data = new ArrayList<>();
			MoreMenuData MenuData = new MoreMenuData(R.drawable.img_rf_light, getString(R.string.dev_info_title));
			data.add(MenuData);
			setMoreMenu(true, data, new CustomDialogInterface.OnClickListener()
			{
				@Override
				public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
				{
					if (item.equals(getString(R.string.dev_info_title)))
					{
						if (slave != null)
						{
							UIHelper.showSlaveInfoPage(RFLightTabActivity.this, slave);
						}
					}
				}
			});
		}
	}

	/**
	 * Falls back to the generic group label when the device is null, the group is not found, or
	 * its name is null.
	 */
	public static String getRFGWGroupName(Context ctx, byte groupId, DevInfo dev)
	{
		if (dev != null)
		{
			RFDevGroupInfo rfDevGwInfo = RFDevGwInfo.getRFGroupInfoByDev(dev, groupId);
			if (rfDevGwInfo != null && rfDevGwInfo.name != null)
				return rfDevGwInfo.name;
		}
		return ctx.getString(R.string.group_type_led);
	}

	/**
	 * 根据 RFLightState 获取默认名
	 * @param slave RF灯设备
	 * @return name
	 */
	public static String getRFLightName(Context ctx, Slave slave)
	{
		// Only dev_type 30 with ext_type 34 or 42 gets a derived name.
		if (slave != null && slave.dev_type == 30
				&& (slave.ext_type == 34 || slave.ext_type == 42))
		{
			// A stored name that differs from the formatted serial is returned unchanged.
			if (!MyUtils.FormatSn(slave.sn).equals(slave.getObjName()))
				return slave.getObjName();
				

			RFLightState rfLightState = RFLightState.getRFLightStateBySlave(slave);
			if (rfLightState != null)
			{
				// Builds the default name as a label plus the short serial form in square
				// brackets; lamp_type 5 picks the switch label.
				String suff = "[" + MyUtils.formatSnLast4Show(slave.sn) + "]";
				return rfLightState.lamp_type == 5 ?
						ctx.getString(R.string.rf_light_sw_dev) + suff :
							ctx.getString(R.string.rf_light_dev) + suff;
			}
		}
		// Every other case gets the plain light label with no suffix.
		return ctx.getString(R.string.rf_light_dev);
	}
	
	public static void setLigthTabTitle(String title){
		// Does nothing when no instance of this activity is registered.
		ActivityManagement aMan = ActivityManagement.getInstance();
		RFLightTabActivity rflTa = (RFLightTabActivity) aMan.getActivityByClassName(RFLightTabActivity.class);
		if (rflTa != null)
		{
			rflTa.setTitle(title);
		}
	}
}

/*
 * Hosts a three-tab screen for one RF sensor device: a control page, a record page and a settings
 * page, each a child activity started with the launch extras plus the device handle, type and
 * serial. The device object is looked up by the handle from the launch intent, and that object
 * sets the screen title, the icon in the "more" menu and whether new-style history is used. If the
 * device status reports support for new history, a static history query helper is created in
 * onStart, saves on every pause and is released in onStop. A tab-change listener restyles the
 * three tab indicators and toggles the back button and more menu.
 */
package com.galmevo.rf.sc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;

import java.util.ArrayList;
import java.util.List;

public class SensorTab extends BaseTabActivity
{
	/**
	 * Comes from the "handle" extra and stays 0 when the intent has no extras; every device lookup
	 * in this class is keyed by it.
	 */
	private int handle;
	private Obj obj;
	private Bundle Extras;
	/**
	 * Static and public, so it outlives this instance's fields; onStart sets it and onStop clears
	 * it.
	 */
	public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;
	private boolean isShowHistory; // 是否显示历史记录栏目，由启动参数指定
	
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private String currentPage;
	private int fontColor;
	private int fontFocusColor;
	/**
	 * The default is replaced in onCreate by 2dp converted to pixels, before any tab holder
	 * applies it as padding.
	 */
	private int imgPadding = 2;

	private int panelTabBgColor;
	
	/**
	 * Stays 0 when the object or its rfdev is missing, and initMoreMenu then keeps the generic
	 * info icon.
	 */
	private int devType;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Colors and padding are set first because initPage and TabwidgetHolder read them.
		fontFocusColor = Color.WHITE;
		fontColor = this.getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		// Must run before initData, which looks up obj by the handle read here.
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		initData();
		// The same bundle is copied into all three tab intents in initPage, so handle, devType and
		// sn must be added before that call.
		Extras.putInt("handle", handle);
    	if(obj!=null&&((Slave)obj).rfdev!=null){
    		devType = ((Slave)obj).rfdev.dev_type;
    		Extras.putInt("devType", devType);
    		Extras.putLong("sn", obj.sn);
    	}
		initPage();
        initMoreMenu();
        // isSupportNewHistory also reloads obj, so obj.sn here refers to an object that has just
        // been checked as non-null.
        if (isSupportNewHistory()) {
			HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);		
		}
        // Index 1 is the record tab, the second tab added in initPage; this overrides the tab 0
        // selection made there.
        if (isShowHistory) {
        	tabHost.setCurrentTab(1);
		}
	}
	   /**
	    * 是否支持新的历史记录
	    * @return 设备状态中标记支持新历史记录时返回true
	    */
	   private boolean isSupportNewHistory() {
	    	// Side effect: this overwrites the obj field with a fresh lookup each time the check
	    	// runs.
	    	obj = UserManager.getObjByHandle(handle, isPhoneUser);
	    	if (obj != null && obj.dev_info != null && obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
					// The device's private data is cast to CommDetector, and its stat flag decides
					// the result; any null link in the chain gives false.
					CommDetector mCommDetector = (CommDetector)slave.rfdev.dev_priv_data;
					CommDetectorStat mCommDetectorStat = mCommDetector.stat;
					if (mCommDetectorStat != null) {
						return mCommDetectorStat.is_support_new_history;
					}
				}
	    		
	    	}
	       return false;
	   }
		
	private void getExtraData(){
		Extras = getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle");
			// Defaults to false, so without this extra the screen opens on the control tab.
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (currentPage != null) {
			if (getString(R.string.gatelock_control).equals(currentPage)) {
			}
		}
		if (isSupportNewHistory()) {
			try {
				// A new helper is built on every onStart and dropped in onStop; it stays null
				// when new history is unsupported or construction throws.
				sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
			} catch (Exception e) {
				
				e.printStackTrace();
				sharedHistoryQueryHelper = null;
			}
			if (sharedHistoryQueryHelper != null) {
				sharedHistoryQueryHelper.startQueryHistory();			
			}
			
		}
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if (sharedHistoryQueryHelper != null) {
			// Histories are saved on every pause; the reference is dropped in onStop and the next
			// onStart builds a fresh helper.
			sharedHistoryQueryHelper.saveAllHistories();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		sharedHistoryQueryHelper = null;
	}
	
	public void initData() {
		// Runs in onCreate and on every tab change, so obj and the title track the current state
		// of the handle.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		setTitle(WuDev.getWuDevName(handle, isPhoneUser));
	}
	
	@Override
	public void onClickImageMore() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// Only the first time an upgrade-ready device is seen does this record its serial and call
		// restoreMoreMenu; later clicks for the same serial do nothing.
		if(dev!=null && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
			DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
			restoreMoreMenu();
		}
	}
	private void initMoreMenu(){

		List<MoreMenuData> data=new ArrayList<MoreMenuData>();
		int img_dev_info = R.drawable.yt_dev_info;
		// Known device types get their own icon; any other value, including 0, keeps the generic
		// info icon.
		if(14==devType)img_dev_info = R.drawable.img_rf_co_sensor;
		else if(15==devType)img_dev_info = R.drawable.img_rf_smoke_sensor;
		else if(11==devType)img_dev_info = R.drawable.rf_gas;
		else if(21==devType)img_dev_info = R.drawable.img_rf_sos_sensor;
		MoreMenuData MenuData=new MoreMenuData(img_dev_info, getString(R.string.dev_info_title));
				
		data.add(MenuData);
		boolean visible=true;
		
		setMoreMenu(visible, data, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence item) {
				// Items are matched by their label text, so the comparison must use the same
				// string resource that built the menu item.
				if(item.equals(getString(R.string.dev_info_title))){
					if ( obj!=null) {	
						UIHelper.showSlaveInfoPage(SensorTab.this, obj);
					}
				}
			}
		});		
	}

	private void initPage() {
		// Tab ids are the localized tab titles, and the change listener identifies tabs by
		// comparing against the same strings.
		currentPage = getString(R.string.gatelock_control);
		Intent info = new Intent(this,SensorControlActivity.class);
		info.putExtras(Extras);
		Intent warn = new Intent(this,SensorHistoryActivity.class);
		warn.putExtras(Extras);

		Intent help = new Intent(this, SosSettingActivity.class);
		help.putExtras(Extras);	
		// TabHost must be set up before addTab is called.
		tabHost.setup();

		View tab1_view = LayoutInflater.from(SensorTab.this).inflate(R.layout.tabwidget,null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tab1_view);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

		View tab2_view = LayoutInflater.from(SensorTab.this).inflate(R.layout.tabwidget,null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tab2_view);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		
		View tab3_view = LayoutInflater.from(SensorTab.this).inflate(R.layout.tabwidget,null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tab3_view);
		tvTab3.tabwidget_title.setText(getString(R.string.magnet_set));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		// All three indicators are reset to normal first, then only tab 1 is switched to its
		// focused look.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(tab1_view)
				.setContent(info));

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tab2_view)
				.setContent(warn));

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.magnet_set)).setIndicator(tab3_view).setContent(help));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(panelTabBgColor);
	}
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			boolean backBtnVisiable = false;
			boolean moemenuVisiable = false;
			// Each switch first resets all indicators, then styles only the chosen tab; the back
			// button and more menu are shown only on the control tab.
			currentPage = tabId;
			initData();
			clearTabImgFilter();
			cleranTitleButton();				
			if (getString(R.string.gatelock_control).equals(tabId)) {
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				backBtnVisiable = true;
				moemenuVisiable = true;
				setTabItemBackgroudColor(panelTabBgColor);
			} else if (getString(R.string.gatelock_record).equals(tabId)) {
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			} else if (getString(R.string.magnet_set).equals(tabId)) {
				// On the settings tab the background turns white, and the other two tabs show
				// their focused icons with a gray tint and gray titles.
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);

				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab1.img_line.setColorFilter(main_gray_color);				
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
				tvTab2.img_line.setColorFilter(main_gray_color);
				tvTab2.tabwidget_title.setTextColor(main_gray_color);
				setTabItemBackgroudColor(Color.WHITE);
			}
			// setMoreMenuGone takes a "gone" flag, so the value is inverted; on the control tab,
			// true becomes false and the menu stays visible.
			boolean morMenuVisiable = !moemenuVisiable;
			setMoreMenuGone(morMenuVisiable);
			setBackButtonVisibility(backBtnVisiable);
		}
	};
	
	private void setTabItemBackgroudColor(int color) {
		// Sets the same background on all three indicator views, so a single call recolors the
		// whole tab bar.
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);

	}
	
	public class TabwidgetHolder {
		View content;
		TextView tabwidget_title;
		ImageView img_line;
		
		/**
		 * Must be called before any field of the holder is used; it finds the title, icon and
		 * divider inside the inflated tabwidget layout.
		 */
		public void initHolderView(View content) {
			this.content = content;
			tabwidget_title = (TextView) content.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) content.findViewById(R.id.ImageView_tabwidget_line);
			// The divider line always uses the focus color (white) and does not change when tabs
			// switch.
			content.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
	
	/**
	 * Puts all three tabs back to normal: removes tints, restores the unfocused icons and sets the
	 * light title color.
	 */
	private void clearTabImgFilter() {
		tvTab1.img_line.clearColorFilter();
		tvTab2.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}
}

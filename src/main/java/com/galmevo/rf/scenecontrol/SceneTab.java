/*
 * Hosts a two-tab screen for one sub-device, selected by a handle taken from the launching intent:
 * a control page and a history page, each started as a child activity with the same extras bundle.
 * onStart creates a static history query helper for that handle and starts its query, onPause
 * saves its histories, and onStop clears the reference. Switching tabs restyles both indicators,
 * refreshes the cached device data and either rebuilds the more menu and edit button (control) or
 * removes the edit button and hides the menu (history). Callback command 4 also rebuilds the menu.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.data.LinkageRuleExport;

import java.util.ArrayList;
import java.util.List;

/**
 *  智能联动
 *<p>包括智能联动界面和智能联动历史界面</p>
 */
public class SceneTab extends BaseTabActivity {

    /**
     * Refreshed by initData on creation and on every tab switch; null when no object exists for
     * the handle.
     */
    private Obj obj;
    private int handle;
    /**
     * initData only assigns this when an object with device info is found, so a failed lookup
     * leaves the previous value in place.
     */
    private DevInfo dev;
    /**
     * The intent's own bundle, passed unchanged to every child activity this screen starts.
     */
    private Bundle Extras;
    private boolean isShowHistory; //是否展示历史记录界面

    /**
     * 历史记录查询帮助类的静态对象
     * <p>用于历史记录的查询和保存</p>
     */
    public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;

    /**
     * Filled in by initPage; clearTabImgFilter, setTabItemBackgroudColor and the tab listener all
     * dereference them, so they must not run before initPage.
     */
    private TabwidgetHolder tvTab1, tvTab2;//两个Tab项，控制和历史记录
    /**
     * Replaced in onCreate by 2dp converted to pixels; the 2 here is only the value before that
     * runs.
     */
    private int imgPadding = 2;//Tab图片的内边距
    private int fontFocusColor = Color.WHITE;//选中字体的颜色为白色
    private int fontColor;//未选中字体的颜色
    private int panelTabBgColor;//每个Tab项的背景颜色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fontColor = getResources().getColor(R.color.trans_font_light);
        imgPadding = ScreenUtil.dp2px(SceneTab.this, 2.0F);
        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
        super.onCreate(savedInstanceState);
        // Must run before initData and initPage, which both read handle and Extras.
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        initData();
        initPage();
        initMoreMenu();
        // initPage has already selected tab 0, so switching to tab 1 here runs the tab-change
        // listener, which applies the history styling and removes the edit button.
        if (isShowHistory) {
            tabHost.setCurrentTab(1);
        }
    }

    /**
     * 利用Intent获取两个参数，即设备句柄和是否展示历史记录的标识
     */
    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            // getInt yields 0 when the key is absent.
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);

            // Writing the value back means the shared bundle always carries a handle key, holding
            // 0 if the intent had none.
            Extras.putInt("handle", handle);
        } 
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper is built for the sub-device found for this handle; it is null after any onStop.
        if (UserManager.getObjByHandle(handle, isPhoneUser) != null) {
            try {
                sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
            } catch (Exception e) {
                e.printStackTrace();
                sharedHistoryQueryHelper = null;
            } 
            
        } 
        if (sharedHistoryQueryHelper != null) {
            sharedHistoryQueryHelper.startQueryHistory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Histories are saved on every pause; the shared reference is kept until onStop, so a
        // pause without a stop keeps the helper.
        if (sharedHistoryQueryHelper != null) {
            sharedHistoryQueryHelper.saveAllHistories();
        } 
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field is static, so clearing it here clears it for every reader of
        // SceneTab.sharedHistoryQueryHelper.
        sharedHistoryQueryHelper = null;
    }

    public void initData() {
    	obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
        } 
        // The title is set from the handle even when no object was found.
        setTitle(WuDev.getWuDevName(handle, isPhoneUser));
    }

    @Override
    public void onClickImageMore() {
        // Looks the device up afresh instead of using the cached dev field.
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        // The serial number is recorded on the first qualifying click, so later clicks for the
        // same device skip the menu refresh.
        if (dev != null && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
            DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
            // 刷新更多菜单
            restoreMoreMenu();
        } 
    }

    /**
     * 初始化更多菜单
     * <p>菜单项依次包括重命名、设备信息和重启设备</p>
     */
    private void initMoreMenu() {

        // The click listener below identifies entries by comparing their text with these same
        // strings, so labels and branches must stay in step.
        List<MoreMenuData> data = new ArrayList<MoreMenuData>();
        MoreMenuData d = new MoreMenuData(R.drawable.more_menu_rename, getString(R.string.rf_group_rename));
        data.add(d);
        d = new MoreMenuData(R.drawable.yt_dev_info, getString(R.string.dev_info_title));
        data.add(d);
        d = new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.more_menu_reboot));
        data.add(d);
        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int id, CharSequence item) {
                if(item.equals(getString(R.string.rf_group_rename)))
                {
                    Intent mIntent = new Intent(); 
                    mIntent.setClass(getApplicationContext(),com.galmevo.rf.scenecontrol.SceneRenameActivity.class);
                    mIntent.putExtras(Extras);
                    startActivity(mIntent);//跳转至重设名称界面
                }else if (item.equals(getString(R.string.dev_info_title))){
                	if (obj != null) {
                		UIHelper.showSlaveInfoPage(SceneTab.this, obj);//跳转至子设备信息界面
                	} 
                }else if(item.equals(getString(R.string.more_menu_reboot)))
                {
                	// Reboot needs the cached device to exist and be online; otherwise only a
                	// toast is shown.
                	if(dev!=null && dev.is_online)
                	{
                		CustomSlidDialog cDialog = CustomSlidDialog.msgDevRebootDialog(SceneTab.this, dev.handle, MyUtils.formatSnShow(dev.sn));//重启设备对话框
                		cDialog.show();
                	}
                	else
                	{
                		AlertToast.showAlert(SceneTab.this, getString(R.string.sys_dev_reroot));
                	}
                }
            } 
        });
        // Because initMoreMenu runs again on every switch to the control tab and on command 4,
        // this re-adds the edit button each time.
        addTitleBtn();//在标题栏添加编辑按钮
    }

    /**
     * 添加编辑按钮
     */
    private void addTitleBtn() {
        addTitleButton(R.drawable.air_edit, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Rules come from the LinkageManager singleton; a null or empty list shows the
            	// reminder dialog instead of opening edit mode.
            	List<LinkageRuleExport> rules = LinkageManager.getInstance().getRules();
				if (rules == null || rules.size() == 0)
				{//显示编辑提醒弹框
					showRemindDialog();
				}
				else
				{//跳转到编辑模式界面
					Intent mIntent = new Intent(); 
				    mIntent.setClass(getApplicationContext(), com.galmevo.rf.scenecontrol.SceneEditActivity.class);
				    mIntent.putExtras(Extras);
				    startActivity(mIntent);
				}
            }
        });
    }

    /**
     * 显示编辑提醒对话框
     */
    private void showRemindDialog() {
    	// The pixel dimension is converted back to sp because the dialog's size setters are given
    	// sp values.
    	float titleSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
    	CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(SceneTab.this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_edit_remind));
		cDialog.setTitleSize(ScreenUtil.px2sp(this, titleSize), 2);
		cDialog.setMsgSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_default)));
		cDialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_edit_msg));
		
		cDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		});
		
		cDialog.show();
	}

    /**
     * 添加Tab页面，分别是控制和历史记录
     */
	private void initPage() {
        // Both child intents carry the same Extras, so the control and history pages receive the
        // same handle.
        Intent intent1 = new Intent(this, com.galmevo.rf.scenecontrol.SceneControlActivity.class);
        intent1.putExtras(Extras);
        Intent intent2 = new Intent(this, SceneHistoryActivity.class);
        intent2.putExtras(Extras);
        //初始化Tab页面
        tabHost.setup();

        View tabIndicator1 = LayoutInflater.from(this).inflate( //控制Tab
                R.layout.tabwidget, null); 
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tabIndicator1);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        
        View tabIndicator2 = LayoutInflater.from(this).inflate( //记录Tab
                R.layout.tabwidget, null); 
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tabIndicator2);
        tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        
        
        // Resets both indicators, then marks the control tab as focused by hand, because the
        // listener is attached only after the tabs are added.
        clearTabImgFilter();
        
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
        //添加Tab页面
        tabHost.addTab(tabHost.newTabSpec(
                getString(R.string.gatelock_control)).setIndicator(tabIndicator1)
                .setContent(intent1));

        tabHost.addTab(tabHost.newTabSpec(
                getString(R.string.gatelock_record)).setIndicator(tabIndicator2)
                .setContent(intent2));

        tabHost.setOnTabChangedListener(MyTabChangedListener);//Tab页面切换的监听器
        tabHost.setCurrentTab(0);//默认展示第一个tab
        
        // Runs after both holders exist, since it sets the background of each holder's root view.
        setTabItemBackgroudColor(panelTabBgColor);//设置tab项的背景颜色
    }

    /**
     * 清除两个ImageView的颜色滤镜，并恢复未选中状态
     */
    private void clearTabImgFilter() {
        // Clears both tabs to the unfocused look; callers then highlight only the selected one.
        tvTab1.img_line.clearColorFilter();
        tvTab2.img_line.clearColorFilter();

        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        
        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
    }

    /**
     * 设置两个Tab项的背景颜色
     */
    private void setTabItemBackgroudColor(int color) {
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
    }

    /**
     * 用于每个Tab项的holder持有者
     */
    public class TabwidgetHolder {
        /**
         * Root of the inflated indicator; setTabItemBackgroudColor paints this view.
         */
        View content;
        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView(View view) {
            content = view;

            tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);

            // The tab line under each indicator always uses the focus colour, whichever tab is
            // selected.
            view.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);

            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);//设置内边距
        }
    }

    /**
     * Tab项选择的监听器
     * <p>用于设置Tab选中时文字的颜色和图片的变化</p>
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            boolean visible = false;
            boolean moreMenuVisible = false;
            // Re-reads the object and title on every switch, so renames or device changes show up
            // when tabs change.
            initData();

            clearTabImgFilter();//恢复未选中状态
            
            // Tab ids are the localized labels given to newTabSpec, so these comparisons depend on
            // the same string resources.
            if (getString(R.string.gatelock_control).equals(tabId)) {//控制
                visible = true;
                moreMenuVisible = true;

                initMoreMenu();

                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);

            } else if (getString(R.string.gatelock_record).equals(tabId)) {//记录
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);

                // The history tab drops the edit button; switching back restores it through
                // initMoreMenu.
                cleranTitleButton();//移除标题栏的编辑按钮
            } 
            // moreMenuVisible stays false for the history tab or any unknown id, hiding the menu
            // there.
            setMoreMenuGone(!moreMenuVisible);
            // The back button is shown only on the control tab.
            setBackButtonVisibility(visible);
        }
    };

    @Override
    protected void CallbackHandler(int cmd, int param, int err) {
        super.CallbackHandler(cmd, param, err);

        switch (cmd) {
            // Command 4 rebuilds the more menu and edit button; every other command gets only the
            // base handling.
            case 4:
                initMoreMenu();
                break;
            default:
                break;
        } 
    }
}

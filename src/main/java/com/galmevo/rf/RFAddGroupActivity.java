/*
 * Lets the user create a new RF group on a gateway (when groupId is 0) or edit an existing one,
 * and saves it to the gateway through CLib. onCreate reads the gateway handle and group ID from
 * the intent and checks the device with initData. It then builds the group-type pager and fills
 * the grid of eligible lights from the gateway's slave objects. Selection state is shared by the
 * datalist bundles and by the per-page selectDevNum and snList of each pager holder. In edit mode,
 * onStart queries the gateway, and CallbackHandler events run refreshFinish until the member
 * serials arrive. saveGroup copies the page title, the selected count and the selected serials
 * into mCurGroup and sends them with ClRFGroupSet.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RF编组创建和修改界面
 * <p>
 * 创建时需要填写组名、选择编组类型(默认LED)并选择编组灯
 * 注意：创建和修改都需要和网关交互
 */
public class RFAddGroupActivity extends BaseActivity {

    /**
     * Gateway handle taken from the intent extra; it is used to look up the DevInfo and is passed
     * to every CLib group call.
     */
    private int handle;// 网关句柄
    /**
     * Zero means create mode; any other value means edit mode, which changes the title, the pager
     * pages and the query sent in onStart.
     */
    private byte groupId;// 分组ID

    /**
     * This index into groupTypeId also doubles as the pager page index after onPageSelected.
     */
    private int groupType;// 编组种类在groupTypeId中的下标
    private int[] groupTypeId;// 组别类型可选择数组
    private int[] devTypeId;// 该组别能选择的设备类型数组

    private ViewPager vpGroupType;// 切换编组类型的分页控制器
    /**
     * One holder per pager page; each holder keeps that page's selected-row count and its cached
     * member serials.
     */
    private List<ViewPageHodler> listViews;// ViewPager页面列表

    private Button btnSave;// 保存
    /**
     * One Bundle per eligible light, with the keys type, isSelect, light_ic, title and sn; it is
     * rebuilt by initListItemData and read by GridAdapter, saveGroup and onPageSelected.
     */
    private List<Bundle> datalist;//灯数据列表
    private ProgressBar pbRefresh;
    private GridAdapter gridAdapter;
    /**
     * Index into listViews of the page whose selectDevNum and snList the grid is currently showing
     * and editing.
     */
    private int curListViewPage;
    private int colorWuneng, colorMian, colorPurple;//无能灯、中蓝色、紫色
    private GridView gridview;
    /**
     * True while the activity waits for the gateway's group query result; grid taps are ignored
     * during this time.
     */
    private boolean isRefresh = false;

    private DevInfo dev = null;

    private RFDevGroupInfo[] mDevGroups = null;
    /**
     * Group being edited (the display form) or a fresh instance in create mode; it stays null
     * until initData succeeds.
     */
    private RFDevGroupInfo mCurGroup = null;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtraData must run first, because initData looks up the device by the handle it sets.
        getExtraData();
        if (initData() == false) {
            AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("error param!");
            finish();
        } else {
            // The lists must exist before initViewPager fills listViews and before
            // initListItemData reads the current page from it.
            datalist = new ArrayList<Bundle>();
            listViews = new ArrayList<ViewPageHodler>();
            setContentView(R.layout.page_rf_add_group);
            initViewPager();
            initListItemData();
            initTitle();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only edit mode asks the gateway for the group; the reply comes through CallbackHandler,
        // which calls refreshFinish.
        if (groupId != 0) {
            CLib.ClRFGroupQuery(handle, groupId);
            isRefresh = true;
            // pbRefresh is assigned only in initSubView, so it is checked before use.
            if (null != pbRefresh) {
                this.pbRefresh.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化标题内容
     */
    private void initTitle() {
        if (groupId == 0) {
            setTitle(R.string.add_group);
        } else {
            setTitle(R.string.modify_group);
        }
        setTitleVisibility(true);
    }

    /**
     * 读取传入的网关句柄和分组ID
     */
    private void getExtraData() {
        RFAddGroup rfAddGroup = (RFAddGroup) getIntent().getSerializableExtra("rfAddGroup");
        // Without the extra, handle and groupId both stay 0, which selects create mode.
        if (rfAddGroup != null) {
            handle = rfAddGroup.handle;
            groupId = rfAddGroup.groupId;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        vpGroupType = (ViewPager) findViewById(R.id.vp_group_type);
        btnSave = (Button) findViewById(R.id.btn_save_group);
        pbRefresh = (ProgressBar) findViewById(R.id.pb_refreshing);
        gridview = (GridView) findViewById(R.id.gv_dev_list);
        // The adapter reads datalist directly, so refreshing the grid only needs
        // notifyDataSetChanged.
        gridAdapter = new GridAdapter();
        gridview.setAdapter(gridAdapter);
        setSubViewOnClickListener(btnSave);
        // These colours are used as icon tints in GridAdapter.getView, chosen by device type.
        colorWuneng = getResources().getColor(R.color.dev_category_wuneng);
        colorMian = getResources().getColor(R.color.main_blue);
        colorPurple = getResources().getColor(R.color.purple);
    }

    /**
     * 初始化分页控制器
     *
     */
    private void initViewPager() {
        int[] imageResId;//编组类型图片
        int[] backgroundId;//背景颜色id
        int[] stringId;//编组类型标题

        //根据创建和修改模式来设置不同的内容
        groupTypeId = new int[]{1};//默认显示射频灯
        devTypeId = new int[]{34};
        imageResId = new int[]{R.drawable.img_light_group, R.drawable.img_door_group,
                R.drawable.img_magnet_group, R.drawable.img_sf_switch_group};
        backgroundId = new int[]{R.drawable.shape_circle_full_wuneng_color, R.drawable.shape_circle_full_main_color,
                R.drawable.shape_circle_full_main_color, R.drawable.shape_circle_full_purple_color};
        stringId = new int[]{R.string.group_type_led, R.string.group_type_door, R.string.group_type_magnet, R.string.group_type_sf_switch};

        listViews.clear();
        // Create mode: one page per group type, with the left arrow hidden on the first page and
        // the right arrow on the last. With a single type, both arrows are hidden.
        if (groupId == 0) {
            groupType = 0;
            curListViewPage = groupType;
            for (int i = 0; i < groupTypeId.length; i++) {
                ViewPageHodler view = new ViewPageHodler();
                if (groupTypeId.length == 1) {
                    view.itemLeft.setVisibility(View.GONE);
                    view.itemRight.setVisibility(View.GONE);
                } else if (i == 0) {
                    view.itemLeft.setVisibility(View.GONE);
                    view.itemRight.setVisibility(View.VISIBLE);
                } else if (i == imageResId.length - 1) {
                    view.itemLeft.setVisibility(View.VISIBLE);
                    view.itemRight.setVisibility(View.GONE);
                } else {
                    view.itemLeft.setVisibility(View.VISIBLE);
                    view.itemRight.setVisibility(View.VISIBLE);
                }
                view.title.setText(stringId[i]);
                view.itemIcon.setImageResource(imageResId[i]);
                view.itemIcon.setBackgroundResource(backgroundId[i]);
                listViews.add(view);
            }
        } else {
            // Edit mode: groupType becomes the index whose type matches the stored group_type; if
            // none matches, it keeps its previous value.
            for (int i = 0; i < groupTypeId.length; i++) {
                if (mCurGroup.group_type == groupTypeId[i]) {
                    groupType = i;
                }
            }
            // Edit mode has exactly one page, titled with the group name, and its count is
            // preloaded from dev_cnt so that toggles adjust the existing total.
            curListViewPage = 0;
            ViewPageHodler view = new ViewPageHodler();
            view.itemLeft.setVisibility(View.GONE);
            view.itemRight.setVisibility(View.GONE);
            view.title.setText(mCurGroup.name);
            view.itemIcon.setImageResource(imageResId[groupType]);
            view.itemIcon.setBackgroundResource(backgroundId[groupType]);
            view.selectDevNum = mCurGroup.dev_cnt;
            listViews.add(view);
        }

        vpGroupType.setAdapter(new ViewPageAdapter(listViews));
        vpGroupType.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                //缓存数据，便于快速切换时数据更新正常
                listViews.get(curListViewPage).snList = new long[listViews.get(curListViewPage).selectDevNum];

                int j = 0;
                for (int i = 0; i < datalist.size(); i++) {
                    if (datalist.get(i).getBoolean("isSelect")) {
                        listViews.get(curListViewPage).snList[j] = datalist.get(i).getLong("sn");
                        j++;
                    }
                }
                // The new page index becomes the type index, and the grid is rebuilt from that
                // page's cached snList.
                groupType = arg0;
                curListViewPage = groupType;
                initListItemData();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int v_id = v.getId();
        if (v_id == R.id.btn_save_group) {
            this.saveGroup();
        }
    }

    /**
     * 编组保存情况
     */
    private void saveGroup() {
        //设置编组信息

        //成员数量
        mCurGroup.dev_cnt = (byte) listViews.get(curListViewPage).selectDevNum;
        //编组名称
        mCurGroup.name = listViews.get(curListViewPage).title.getText().toString();
        //编组类型
        mCurGroup.group_type = (byte) groupTypeId[groupType];

        //成员sn
        mCurGroup.dev_sn = new long[mCurGroup.dev_cnt];
        // Saving a group with no members only shows a toast; nothing is sent to the gateway.
        if (0 == mCurGroup.dev_cnt) {
            AlertToast.showAlertCenter(this, getString(R.string.group_empty_alert_toast));
        } else {
            // Selected serials are copied in grid order; this assumes the number of selected rows
            // equals dev_cnt.
            int j = 0;
            for (int i = 0; i < datalist.size(); i++) {
                if (datalist.get(i).getBoolean("isSelect")) {
                    mCurGroup.dev_sn[j] = datalist.get(i).getLong("sn");
                    j++;
                }
            }
            // buildRealGroupInfo converts the display form back for the gateway, undoing
            // buildDisplayGroupInfo from initData. A return of 0 is treated as success and closes
            // both RFSelectActivity and this screen.
            int ret = CLib.ClRFGroupSet(handle, mCurGroup.buildRealGroupInfo(dev));
            if (ret == 0) {
                ActivityManagement.getInstance().finishActivity(RFSelectActivity.class);
                finish();
            } else {
                AlertToast.showAlertCenter(RFAddGroupActivity.this, getString(R.string.common_fail));
            }
        }
    }

    /**
     * Holds the same list object as listViews, so the pager sees the holders that initViewPager
     * added.
     */
    private class ViewPageAdapter extends PagerAdapter {

        private List<ViewPageHodler> viewList = new ArrayList<ViewPageHodler>();

        public ViewPageAdapter(List<ViewPageHodler> imageViews) {
            viewList = imageViews;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the root view itself, so identity comparison is enough to
            // match a page to its view.
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position).itemRoot);
            return viewList.get(position).itemRoot;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position).itemRoot);
        }

    }

    /**
     * Holds one pager page. The title text is the name that gets saved; selectDevNum and snList
     * let the page restore its selection when it is shown again.
     */
    private class ViewPageHodler {
        private View itemRoot;
        private TextView title;
        private ImageView itemIcon, itemLeft, itemRight;
        private int selectDevNum = 0;
        private long[] snList = new long[0];

        public ViewPageHodler() {
            // The page view is inflated with the application context and no parent;
            // instantiateItem attaches it later.
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            itemRoot = inflater.inflate(R.layout.viewpager_item_group_style, null, false);
            title = (TextView) itemRoot.findViewById(R.id.tv_group_name);
            itemIcon = (ImageView) itemRoot.findViewById(R.id.imv_group_icon);
            // Tapping the title opens the rename dialog, which writes the new name straight into
            // this TextView.
            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    modifyName((TextView) (arg0));
                }
            });

            itemLeft = (ImageView) itemRoot.findViewById(R.id.imv_group_left);
            itemRight = (ImageView) itemRoot.findViewById(R.id.imv_group_right);
            itemLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The arrows move the pager by one page, and that triggers onPageSelected.
                    vpGroupType.setCurrentItem(vpGroupType.getCurrentItem() - 1);
                }
            });
            itemRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    vpGroupType.setCurrentItem(vpGroupType.getCurrentItem() + 1);
                }
            });
        }
    }

    /**
     * Shows an edit dialog prefilled with the current name. A length limit is added only when the
     * CLib info and its limit are available, and OK with an empty name keeps the dialog open.
     */
    private void modifyName(final TextView tvGroupName) {
        int dialogColor = getResources().getColor(R.color.dialog_text_gray);
        final int type = 0x01;

        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        String name = tvGroupName.getText().toString();
        if (!name.isEmpty()) {
            dialog.setEditText(name);
        }
        dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            dialog.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
        }
        dialog.setTitleTextColor(dialogColor);
        dialog.setButtonTextColor(dialogColor);
        dialog.setEditInputType(type);
        dialog.setEditTextColor(dialogColor);
        dialog.initEditInputType();//设置为普通文本输入
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.input_group_name));
        dialog.setLineColor(dialogColor);
        float titleSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
        // The pixel dimension is converted to sp before being handed to the dialog.
        dialog.setTitleSize(ScreenUtil.px2sp(this, titleSize), 2);
        dialog.setDialogBackgound(this.getResources().getDrawable(R.color.white));
        //设置确定按钮监听
        dialog.setPositiveButton(this.getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String group_name = dialog.getTypeString();
                // A null or empty input shows a prompt and leaves both the dialog and the title
                // unchanged.
                if (group_name == null || group_name.length() <= 0) {
                    AlertToast.showAlertCenter(RFAddGroupActivity.this, getString(R.string.input_group_name));
                } else {
                    tvGroupName.setText(group_name);
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeButton(this.getString(R.string.common_cancle), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 界面数据初始化
     */
    @SuppressWarnings("deprecation")
    private boolean initData() {
        // Returns false if the device is missing, lacks com_udp_info or is offline; in edit mode
        // it also returns false when the gateway info or the group cannot be found. It is called
        // again by refreshFinish to reload the group after a query.
        boolean result = false;

        dev = MyUtils.getDevByHandle(handle, isPhoneUser);

        if ((null != dev) && (dev.com_udp_info != null) && dev.is_online) {
            //修改已有分组时读取分组信息
            if (groupId != 0) {
                // device_info is cast to RFDevGwInfo, which holds the gateway's group list.
                RFDevGwInfo mDevGwInfo = (RFDevGwInfo) dev.com_udp_info.device_info;
                if (null == mDevGwInfo) {
                    return result;
                }

                mDevGroups = mDevGwInfo.groupInfos;

                mCurGroup = findGroupById(groupId);
                if (null == mCurGroup) {
                    return result;
                }

                //转换成页面专用分组
                mCurGroup = mCurGroup.buildDisplayGroupInfo(dev);
            } else {//新建分组
                mCurGroup = new RFDevGroupInfo();
            }
            result = true;
        }

        return result;
    }

    /**
     * Returns false if any of the first dev_cnt serials is 0. For example, dev_sn {5, 0} with
     * dev_cnt 2 gives false, so refreshFinish keeps waiting.
     */
    private boolean devsnIsValid() {
        boolean result = true;

        for (int i = 0; i < mCurGroup.dev_cnt; i++) {
            if (0 == mCurGroup.dev_sn[i]) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Acts only while a query is pending. It reloads the data and closes the screen if the device
     * is gone. Once every member serial is nonzero, it ends the refresh, seeds page 0 with the
     * group's members and rebuilds the grid. Otherwise it waits for the next callback.
     */
    private void refreshFinish() {
        if (isRefresh) {
            if (!this.initData()) {
                AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
                finish();
                return;
            }
            if (devsnIsValid()) {
                isRefresh = false;
                pbRefresh.setVisibility(View.GONE);//设置编组后对应相应的编组设备
                if (groupId != 0 && mCurGroup.dev_sn != null) {
                    listViews.get(0).snList = mCurGroup.dev_sn;
                    listViews.get(0).selectDevNum = mCurGroup.dev_cnt;
                }
                this.initListItemData();
            }
        }
    }

    /**
     * Linear search that returns the first group with a matching ID, or null when there are no
     * groups or no match.
     */
    private RFDevGroupInfo findGroupById(int id) {
        RFDevGroupInfo grpInfo = null;

        if (null != mDevGroups) {
            for (RFDevGroupInfo group : mDevGroups) {
                if (id == group.group_id) {
                    grpInfo = group;
                    break;
                }
            }
        }

        return grpInfo;
    }

    /**
     * Does nothing if mCurGroup is null. It walks the num_slave objects that start at idx_slave
     * and keeps only those with dev_type 30, ext_type 34 or 42, and status 2. A row is preselected
     * when its serial appears in the current page's snList.
     */
    private void initListItemData() {
        boolean isSelect;
        if (mCurGroup != null) {
            this.datalist.clear();
        } else {
            return;
        }
        for (int i = 0; i < dev.num_slave; i++) {
            isSelect = false;
            Obj objDev = dev.objs[i + dev.idx_slave];//获取网关下的子设备
            //只处理指定类型的射频设备
            if ((((Slave) objDev).dev_type != 30)
                    || ((((Slave) objDev).ext_type != 34) && (((Slave) objDev).ext_type != 42))
                    || (objDev.status != 2)) {
                continue;
            }

            // Both branches add the row; with no cached serial list, every row stays unselected.
            if (listViews.get(curListViewPage).snList != null) {//如果存在组SN列表
                for (int j = 0; j < listViews.get(curListViewPage).snList.length; j++) {
                    if (objDev.sn == listViews.get(curListViewPage).snList[j]) {
                        isSelect = true;//是否在组，如果存在，那么回选中状态
                    }
                }
                datalist.add(setItemData((Slave) objDev, isSelect, objDev.name, objDev.sn));
            } else {//无组存在情况下所有灯处于未选择状态

                datalist.add(setItemData((Slave) objDev, isSelect, objDev.name, objDev.sn));

            }
        }
        // With no eligible lights there is nothing to group, so the screen shows an alert and
        // closes.
        if (datalist.size() == 0) {
            AlertToast.showAlert(RFAddGroupActivity.this, getString(R.string.rf_group_gw_nolight));
            finish();
        }

        // The adapter is created in initSubView, so it is checked before being notified.
        if (null != gridAdapter)
            this.gridAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    private Bundle setItemData(Slave slave, boolean isSelect, String title, long sn) {
        Bundle data = new Bundle();
        data.putInt("type", slave.ext_type);
        data.putBoolean("isSelect", isSelect);
        data.putInt("light_ic", getRFlightIcon(slave));
        if (Long.toString(sn).equals(title)) {
            data.putString("title", title.substring(8, 12));
        } else {
            data.putString("title", title);
        }
        data.putLong("sn", sn);
        return data;
    }

    /**
     * Uses lamp_type from the RFLightState private data when present, and 0 otherwise, to choose
     * the icon from RFLightDev.
     */
    private int getRFlightIcon(@NonNull Slave slave) {
        int lightType = 0;
        if (slave.rfdev.dev_priv_data != null && slave.rfdev.dev_priv_data instanceof RFLightState) {
            RFLightState rls = (RFLightState) slave.rfdev.dev_priv_data;
            lightType = rls.lamp_type;
        }
        return RFLightDev.getRFLightIcon(lightType);
    }

    /**
     * Grid adapter with one cell per datalist bundle; the position is used as the item ID.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings({"deprecation"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holders are kept in the view tag so that recycled cells skip inflation.
            ParaItemHodler hodler = null;
            if (null == convertView) {
                hodler = new ParaItemHodler(parent);
                convertView = hodler.itemRoot;
                convertView.setTag(hodler);
            } else {
                hodler = (ParaItemHodler) convertView.getTag();
            }
            final Bundle itemData = datalist.get(position);
            int devType = itemData.getInt("type");
            // The icon and tint are chosen by ext_type; the filter in initListItemData lets only
            // 34 and 42 through, and other values fall to the later branches.
            if (34 == devType || 42 == devType) {//射频灯
                hodler.itemIcon.setImageResource(itemData.getInt("light_ic"));
                hodler.itemIcon.setColorFilter(colorWuneng);
            } else if (35 == devType) {//锁
                hodler.itemIcon.setImageResource(R.drawable.img_gate_lock);
                hodler.itemIcon.setColorFilter(colorMian);
            } else if (36 == devType) {//门磁
                hodler.itemIcon.setImageResource(R.drawable.img_rf_door_magnet);
                hodler.itemIcon.setColorFilter(colorMian);
            } else if (37 == devType) {
                hodler.itemIcon.setImageResource(R.drawable.rf_sf_switch_ic);
                hodler.itemIcon.setColorFilter(colorPurple);
            } else {//未知
                hodler.itemIcon.setImageResource(R.drawable.device_unknown);
                hodler.itemIcon.setColorFilter(colorMian);
            }

            hodler.itemExtIcon.setVisibility(View.VISIBLE);
            if (itemData.getBoolean("isSelect")) {
                hodler.itemExtIcon.setImageResource(R.drawable.img_group_dev_select);
            } else {
                hodler.itemExtIcon.setImageResource(R.drawable.img_group_dev_unselect);
            }
            hodler.itemTitle.setText(itemData.getString("title"));

            // The click listener is rebound on each call so that a recycled cell toggles the
            // bundle it now shows.
            setLine(position, hodler);
            hodler.setBarOnClickListener(itemData);
            return convertView;
        }

        /**
         * Lays out a three-column grid: the right divider is hidden in column index 2 and on the
         * last item. The bottom divider is hidden when position + 1 + (lastIndex % 3) reaches the
         * size. For example, with 5 items, lastIndex % 3 is 1, so positions 3 and 4, the last row,
         * lose it; with 7 items, only position 6 does.
         */
        private void setLine(int position, ParaItemHodler hodler) {
            hodler.viewBottom.setVisibility(View.VISIBLE);
            hodler.viewRight.setVisibility(View.VISIBLE);
            if (position % 3 == 2) {
                hodler.viewRight.setVisibility(View.GONE);
            }
            // 最后一行不显示底部分割线
            int lastIndex = datalist.size() - 1;
            if (position + 1 + lastIndex % 3 >= datalist.size()) {
                hodler.viewBottom.setVisibility(View.GONE);
            }
            if (position == datalist.size() - 1) {
                hodler.viewRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the views of one grid cell; the cell is inflated against the parent but not attached
     * to it.
     */
    private class ParaItemHodler {
        private View itemRoot;
        private RelativeLayout rlBar;
        private ImageView itemIcon;
        private ImageView itemExtIcon;
        private TextView itemTitle;
        private View viewBottom;
        private View viewRight;

        @SuppressWarnings("deprecation")
        public ParaItemHodler(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemRoot = inflater.inflate(R.layout.gridstyle_rfgwd_dev_item_style, parent, false);

            rlBar = (RelativeLayout) itemRoot.findViewById(R.id.rl_bar);
            itemIcon = (ImageView) itemRoot.findViewById(R.id.item_icon);
            itemExtIcon = (ImageView) itemRoot.findViewById(R.id.item_select);
            itemTitle = (TextView) itemRoot.findViewById(R.id.item_title);
            viewBottom = itemRoot.findViewById(R.id.view_bottom);
            viewRight = itemRoot.findViewById(R.id.view_right);
        }

        /**
         * Toggles isSelect in the shared bundle and adjusts the current page's selectDevNum, so
         * saveGroup and onPageSelected see the change. The icon is updated directly instead of
         * redrawing the grid, and taps are ignored while a refresh is pending.
         */
        private void setBarOnClickListener(final Bundle data) {
            rlBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRefresh) {
                        boolean isSelect = data.getBoolean("isSelect");
                        //更新GridView中选中的个数
                        if (!isSelect) {
                            listViews.get(curListViewPage).selectDevNum = listViews.get(curListViewPage)
                                    .selectDevNum + 1;
                            itemExtIcon.setImageResource(R.drawable.img_group_dev_select);
                        } else {
                            listViews.get(curListViewPage).selectDevNum = listViews.get(curListViewPage)
                                    .selectDevNum - 1;
                            itemExtIcon.setImageResource(R.drawable.img_group_dev_unselect);
                        }
                        //更新数据
                        data.putBoolean("isSelect", !isSelect);
                    }
                }
            });
        }
    }

    /**
     * Events 1, 2, 3, 4 and 11 go to checkStatus and then to refreshFinish; event 1298 shows a
     * failure toast, and all other events are ignored here.
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);

        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                this.checkStatus(event, obj_handle, dev);
                refreshFinish();

                break;
            case 1298:
                AlertToast.showAlertCenter(this, getString(R.string.common_fail));
                break;
            default:
                break;
        }
    }
}

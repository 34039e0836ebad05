/*
 * Edits one thermostat timer for a device handle and saves it back through the timer's modify
 * call. The launch extras give the handle, timer id and style. refreshData finds the device, then
 * either picks the matching timer from its list or builds a default one in lkTimer. Two list views
 * show rows that refreshUi rebuilds from lkTimer, and each row opens a wheel dialog whose confirm
 * writes into lkTimer and rebuilds the rows. Repeat days stay in tmpWeek until Save copies them
 * into the timer; the finish waits 300 ms, so a clash callback that clears saveOk keeps the page
 * open.
 */
package com.galmevo.linkon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.clib.LkThermostatTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerWeekSetAttacher;

import java.util.ArrayList;
import java.util.Calendar;

public class LinkonTimerEditActivity extends BaseActivity {
    public static final int LEDECOLOR_ACTIVITY_REQUEST  = 0x00EF;
    
    // 时间选择对话框类型
    private static final int TYPE_ONOFF           = 0;
    /**
     * These values are passed to showTimeSelecDialog. TYPE_ONOFF and TYPE_PERIOD_START both edit
     * lkTimer.hour and min, while TYPE_PERIOD_END edits lkTimer.duration measured from that start.
     */
    private static final int TYPE_PERIOD_START    = 1;
    private static final int TYPE_PERIOD_END      = 2;
    
    /**
     * Device handle from the extras, used to look up the device, as the target of lkTimer.modify
     * and for status checks.
     */
    private int handle;
    /**
     * A value of -1, which is also the default when the extra is absent, makes refreshData build a
     * new timer instead of searching the list.
     */
    private int timerId;//  定时器ID
    /**
     * Style 4 selects the start/end period layout and 5 the single-time layout with the on/off
     * checkbox. Any other value produces no time rows and gets the one-way title.
     */
    private int style;  //  定时类型
    /**
     * The launching intent itself, handed back unchanged as the result data when a save finishes.
     */
    private Intent mIntent;
    
    /**
     * Working timer that every dialog writes into. It is either the element of commTimers whose id
     * matches timerId or a freshly built default.
     */
    private LkThermostatTimer lkTimer;
    private DevInfo devInfo;
    private LinkonThermostatInfo thermostInfo;
    private CommTimerInfo timerInfo;
    private ArrayList<CommTimer> commTimers;

    private ListView listTime, listDetail;
    /**
     * Row models for the two lists. refreshUi clears and refills them, and each adapter is given a
     * reference to its list.
     */
    private ArrayList<TimerEditItem> timeItems  = new ArrayList<TimerEditItem>();
    private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
    private TimerEditAdapter timeAdpater = new TimerEditAdapter();
    private TimerEditAdapter detailAdpater = new TimerEditAdapter();

    /**
     * Pending repeat-day bitmask: bit i belongs to WeekBtTags ordinal i, Sunday at bit 0, and 0x7f
     * means all seven days. It is copied into lkTimer.week only when Save is tapped.
     */
    private int tmpWeek = 0;

    /**
     * Chooses white-skin colors and dialogs; when false, the dark title color and dark wheel
     * styling are used instead.
     */
    private boolean styleWhite = true;// 是否使用白色皮肤样式

    /**
     * Cleared by callback event 2004 between a save and the delayed runnable, so that the page
     * stays open.
     */
    private boolean saveOk = true;
    private Handler handler = new Handler();


    
    /**
     * Runs 300 ms after a successful modify call. It finishes with the save result code unless
     * saveOk was cleared meanwhile, then resets saveOk so the next Save can finish normally.
     */
    private Runnable runnableRef = new Runnable() {
        @Override
        public void run() {
            if ( saveOk ) {
                setResult(LinkonTimerListActivity.ACTIVITY_RESULT_CODE_TIMER_SAVE, mIntent);
                finish();
            }
            // Reset even when the finish was skipped; otherwise every later save would be kept
            // from finishing.
            saveOk = true;
        }
    };

    /**
     * 星期选择对话框中按钮的标签
     */
    private enum WeekBtTags {
        /**
         * Order matters. Ordinals 0 to 6 are both the bit positions in tmpWeek and indexes into
         * the ids array of showWeekDialog, and the last three tags must follow the same order as
         * the last three ids.
         */
        WEEK_BT_SUN,
        WEEK_BT_MON,
        WEEK_BT_TUES,
        WEEK_BT_WED,
        WEEK_BT_THUR,
        WEEK_BT_FRI,
        WEEK_BT_SAT,
        WEEK_BT_ALL_DAY,
        WEEK_BT_OK,
        WEEK_BT_CANCEL
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_edit_page);
        
        // Intent data must come first because refreshData needs handle, timerId and style; initUi
        // then relies on style and on the list views that initSubView assigns.
        getIntentData();
        refreshData();
        initUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rows are rebuilt every time the page becomes visible, from whatever lkTimer and tmpWeek
        // hold at that moment.
        refreshUi();
        checkStatus(0, handle, devInfo);
    }

    private void refreshDev() {
        // Looks in the device list first, then falls back to a slave with this handle and wraps
        // its dev_info in a virtual DevInfo. devInfo stays null if neither matches.
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        // 在devs中没获取到数据，从rfSlaves中获取
        if (devInfo == null) {
            Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
            if (slave != null) {
                devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
            }
        }
    }
    
    private void refreshData() {
        refreshDev();
        
        // Thermostat status and the timer list are read only when the device carries UDP info;
        // otherwise thermostInfo and timerInfo keep their previous values.
        if (devInfo != null && devInfo.com_udp_info != null) {
            if (devInfo.com_udp_info.device_info != null) {
                thermostInfo = (LinkonThermostatInfo) devInfo.com_udp_info.device_info;
                Log.d("DEBUG", thermostInfo.toString());
            }
            if (devInfo.com_udp_info.comm_timer != null) {
                timerInfo = devInfo.com_udp_info.comm_timer;
            }
        }

        // isTimerNull also fills commTimers, so it must run before the loop. An id of -1, an
        // empty timer list or an id not in the list builds a new timer instead.
        if ((-1 != timerId) && (!isTimerNull())) {
            for ( CommTimer ct : commTimers ) {
                if (timerId == ct.id) {
                    lkTimer = (LkThermostatTimer) ct;
                    break;
                }
            }
        }
        // Default timer: id 0, enabled, type equal to style, set to the current hour and minute.
        // For style 4 at 14:05 this gives a start of 14:05 and a 30 minute duration; other styles
        // get a duration of 0.
        if (lkTimer == null) {
            lkTimer = new LkThermostatTimer();
            lkTimer.id = 0;
            lkTimer.enable = true;
            lkTimer.type = (byte) style;
            lkTimer.hour = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            lkTimer.min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
            lkTimer.duration = (short) ((4 == style) ? 30 : 0);
            // Temperature, wind, scene and run mode are copied from the live thermostat status
            // when it is known, so the detail rows start from the current settings.
            if (thermostInfo != null) {
                lkTimer.wind_speed = thermostInfo.stat.wind_speed;
                lkTimer.tmp = (short) thermostInfo.getIntTemp();
                lkTimer.scene_mode = thermostInfo.stat.work_mode;
                lkTimer.run_mode = thermostInfo.stat.running_mode;
            }
        }
        // The pending week starts from the timer's stored days and is then edited apart from
        // lkTimer.week.
        tmpWeek = lkTimer.week;
    }

    /**
     * Returns true when there is no timer info or its list is null or empty. As a side effect it
     * stores the list in commTimers, which the caller's loop reads.
     */
    private boolean isTimerNull() {
        boolean result = true;
        if (timerInfo != null) {
            commTimers = timerInfo.getTimerList();
            if ((commTimers != null) && (commTimers.size() != 0)) {
                result = false;
            }
        }
        return result;
    }

    private void refreshUi() {
        getListItems();
        // The separator between the two lists is hidden when no detail rows were built, for
        // example with style 4 on a device without sub_type 96 and ext_type 9.
        if ( 0 == detailItems.size() ) {
            findViewById(R.id.block1_seperator).setVisibility(View.GONE);
        }
        timeAdpater.notifyDataSetChanged();
        detailAdpater.notifyDataSetChanged();
    }

    private void getListItems() {
        // Both lists are cleared first, so repeated refreshes do not append duplicate rows.
        timeItems.clear();
        detailItems.clear();

        getTimeListItems();
        getDetailListItem();

        timeAdpater.setListData(timeItems);
        detailAdpater.setListData(detailItems);
    }

    /**
     * 白色皮肤下定时编辑页面样式
     */
    private void setTimerPageStyle() {
        // Colors are ARGB ints: the page gets a faint translucent black, the lists opaque white,
        // and the divider views a slightly darker translucent black.
        if (styleWhite) {
            ((LinearLayout) findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0x0c000000);
            listTime.setBackgroundColor(0xffffffff);
            listDetail.setBackgroundColor(0xffffffff);
            findViewById(R.id.view_top).setBackgroundColor(0x1a000000);
            findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
            findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1a000000);
            findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1a000000);
            findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1a000000);
        } else {
            setTitleBackgroudColor(getResources().getColor(R.color.dark));
        }
    }
    
    private void initUi() {
        setTitleVisibility(true);
        setTimerPageStyle();
        addTitleBtn();
        // Style 4 gets the period title; every other style gets the one-way title.
        if  ( 4 == style ) {
            setTitle(R.string.timer_edit_period);
        } else {
            setTitle(R.string.timer_edit_one_way);
        }
        // This needs listTime and listDetail, which initSubView assigns.
        listTime.setAdapter(timeAdpater);
        listDetail.setAdapter(detailAdpater);
    }
    
    private void addTitleBtn() {
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Only the week comes from pending state here; the other fields were already
                // written by the dialogs.
                lkTimer.week = (byte) tmpWeek;
                lkTimer.enable = true;
                
                Log.d("DEBUG", lkTimer.toString());
                // A nonzero return from modify counts as failure, and the page stays open with a
                // toast.
                if (0 != lkTimer.modify(handle, 1)) {
                    AlertToast.showAlert(LinkonTimerEditActivity.this, getString(R.string.common_fail));
                } else {
                    // Removing the callback first means rapid taps schedule only one finish, 300
                    // ms after the last successful modify. A 2004 callback within that window
                    // clears saveOk and keeps the page.
                    handler.removeCallbacks(runnableRef);
                    handler.postDelayed(runnableRef, 300);
                }
            }
        });
    }
    
    private void getIntentData() {
        // Assumes the launching intent carries extras. The defaults are handle 0, id -1 for a new
        // timer, and style 0.
        Bundle itData = getIntent().getExtras();
        handle = itData.getInt("handle", 0);
        timerId = itData.getInt("id", -1);
        style = itData.getInt("style", 0);
        mIntent = getIntent();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // Assigns the two lists that initUi and setTimerPageStyle use.
        listTime = (ListView) findViewById(R.id.timer_edit_time_list);
        listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
    }

    /**
     * Builds wheel entries chosen by the dialog title. The temperature list runs from 5 to 35 in
     * half-degree steps, (35 - 5) * 2 + 1 = 61 entries, where index i means 5 + 0.5 * i, so index
     * 41 is 25.5. Other titles load a string array whose index equals the stored byte value; an
     * unmatched title gives a single "null" entry.
     */
    private StringWheelAdapter getLinkonDataAdapter(String title) {
        ArrayList<String> arrayData = new ArrayList<String>();
        if (title.equals(getString(R.string.timer_edit_choose_temp))) {
            for ( int i = 0, dispLen = (35 - 5) * 2 + 1; i < dispLen; i++) {
                String tempItem = MyUtils.getDisplayTemp(this, 5 + 0.5f * i) + "";
                arrayData.add(tempItem);
            }
        } 
        else {
            String[] statArray = { "null" };
            if (title.equals(getString(R.string.timer_edit_choose_wind))) {
                statArray = getResources().getStringArray(R.array.linkon_wind);
            } else if (title.equals(getString(R.string.timer_edit_choose_mode))) {
                statArray = getResources().getStringArray(R.array.linkon_mode);
            } else if (title.equals(getString(R.string.timer_edit_choose_scene))) {
                statArray = getResources().getStringArray(R.array.linkon_scene);
            }
            for (int i = 0; i < statArray.length; i++) {
                arrayData.add(statArray[i]);
            }
        }
        StringWheelAdapter adapter = new StringWheelAdapter(arrayData, 0);
        return adapter;
    }
    
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> hours = new ArrayList<String>();
        // Each index equals its hour, so a wheel can be positioned with lkTimer.hour directly and
        // read back the same way.
        for ( int i = 0; i < 24; i++ ) {
            hours.add(String.format("%02d", i));
        }
        StringWheelAdapter adapter = new StringWheelAdapter(hours, 0);
        return adapter;
    }

    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> mins = new ArrayList<String>();
        // Minutes 00 to 59; as with hours, index and value coincide.
        for ( int i = 0; i < 60; i++ ) {
            mins.add(String.format("%02d", i));
        }
        StringWheelAdapter adapter = new StringWheelAdapter(mins, 0);
        return adapter;
    }
    
    private void showWheelDialog(final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach,
            View.OnClickListener positiveClickListner, final String title) {
        // The white skin uses the default dialog helper and the dark skin the wheel dialog helper;
        // both receive the same attach, listener and title.
        if (styleWhite) {
            UIHelper.showDefualtDialog(this, wheelDialogAttach, positiveClickListner, title);
        } else {
            UIHelper.showWheelDialog(this, wheelDialogAttach, positiveClickListner, title);
        }
    }

    /**
     * 选择wheelDialog显示时间
     *
     * @param timeType
     */
    private void showTimeSelecDialog(final int timeType) {
        // The attach object holds the wheels; here wheel1 holds hours and wheel2 minutes.
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach =
                new CustomSlidDialog.WheelViewDialogAttach(this, null);

        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
        wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
        // Dark styling only; the white skin keeps the wheel's own colors.
        if (!styleWhite) {
            wheelDialogAttach.wheel1.setValueColor(getResources().getColor(R.color.white));
            wheelDialogAttach.wheel1.setLabelColr(getResources().getColor(
                    R.color.timer_edit_wheel_dialog_label_color));
            wheelDialogAttach.wheel1.setItemsColor(getResources().getColor(
                    R.color.timer_edit_wheel_dialog_value_color));
            wheelDialogAttach.wheel1.setWheelBgColor(getResources().getColor(
                    R.color.timer_list_item_normal));
            wheelDialogAttach.wheel1.setCenterRectBgColor(getResources().getColor(
                    R.color.timer_edit_wheel_dialog_title_bg));
        }

        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(false);
        wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
        wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
        if (!styleWhite) {
            wheelDialogAttach.wheel2.setValueColor(getResources().getColor(R.color.white));
            wheelDialogAttach.wheel2.setLabelColr(getResources().getColor(
                    R.color.timer_edit_wheel_dialog_label_color));
            wheelDialogAttach.wheel2.setItemsColor(getResources().getColor(
                    R.color.timer_edit_wheel_dialog_value_color));
            wheelDialogAttach.wheel2.setWheelBgColor(getResources().getColor(
                    R.color.timer_list_item_normal));
            wheelDialogAttach.wheel2.setCenterRectBgColor(getResources().getColor(
                    R.color.timer_edit_wheel_dialog_title_bg));

            wheelDialogAttach.setBackgroundColor(getResources().getColor(
                    R.color.timer_list_item_normal));
        }

        String title="";
        switch (timeType) {
        case TYPE_ONOFF:
            // Only type 5 is titled as an on time; every other type uses the off-time title.
            if (5 == lkTimer.type) {
                title = getString(R.string.airplug_on_time);
            } else {
                title = getString(R.string.airplug_off_time);
            }

            wheelDialogAttach.wheel1.setCurrentItem(lkTimer.hour);
            wheelDialogAttach.wheel2.setCurrentItem(lkTimer.min);
            break;
        
        case TYPE_PERIOD_START:
            title = getString(R.string.v3_electric_begin_time);

            wheelDialogAttach.wheel1.setCurrentItem(lkTimer.hour);
            wheelDialogAttach.wheel2.setCurrentItem(lkTimer.min);
            break;

        case TYPE_PERIOD_END:
            title = getString(R.string.v3_electric_end_time);

            // The end wheels start from getOffHour and getOffMin; the confirm handler turns the
            // chosen end back into a duration.
            wheelDialogAttach.wheel1.setCurrentItem(lkTimer.getOffHour());
            wheelDialogAttach.wheel2.setCurrentItem(lkTimer.getOffMin());
            break;

        default:
            break;
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int endHour, endMin;
                int absEndMin, absStartMin;
                switch (timeType) {
                case TYPE_ONOFF:
                case TYPE_PERIOD_START:
                    // Start and one-shot times both write hour and minute; duration is left as it
                    // was.
                    lkTimer.hour = (byte) wheelDialogAttach.wheel1.getCurrentItems();
                    lkTimer.min = (byte) wheelDialogAttach.wheel2.getCurrentItems();
                    break;

                case TYPE_PERIOD_END:
                    endHour = wheelDialogAttach.wheel1.getCurrentItems();
                    endMin = wheelDialogAttach.wheel2.getCurrentItems();
                    // Duration is end minus start in minutes, wrapped past midnight. Start 22:30
                    // (1350) and end 01:15 (75) give 75 - 1350 = -1275, plus 1440 = 165. Equal
                    // start and end give 0.
                    absEndMin = endHour * 60 + endMin;
                    absStartMin = lkTimer.hour * 60 + lkTimer.min;
                    lkTimer.duration = (short) (absEndMin - absStartMin);
                    if (lkTimer.duration < 0) {
                        lkTimer.duration += 24 * 60;
                    }
                    break;
                }
                // Rows are rebuilt so the new time and any next-day marker show at once.
                refreshUi();
            }
        };

        showWheelDialog(wheelDialogAttach, listener, title);
    }

    /**
     * Wheel dialog for one thermostat setting, chosen by comparing the title with the four
     * choose_* strings. The same title selects the adapter, the initial item and the field written
     * on confirm.
     */
    private void showLinkonSelecDialog(final String title) {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach =
                new CustomSlidDialog.WheelViewDialogAttach(this, null);

        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(getLinkonDataAdapter(title));
        if (title.equals(getString(R.string.timer_edit_choose_temp))) {
            wheelDialogAttach.wheel1.setLabel(MyUtils.getTempUintString(this));
            // Maps the stored temperature back to a wheel index: tmp 255 gives 25.5, minus 5 is
            // 20.5, divided by 0.5 is 41. The int cast truncates, so 257 also lands on 41.
            wheelDialogAttach.wheel1.setCurrentItem((int) ((((float) lkTimer.tmp / 10) - 5) / 0.5f));
        } else if (title.equals(getString(R.string.timer_edit_choose_wind))) {
            wheelDialogAttach.wheel1.setCurrentItem(lkTimer.wind_speed);
        } else if (title.equals(getString(R.string.timer_edit_choose_mode))) {
            wheelDialogAttach.wheel1.setCurrentItem(lkTimer.run_mode);
        } else if (title.equals(getString(R.string.timer_edit_choose_scene))) {
            wheelDialogAttach.wheel1.setCurrentItem(lkTimer.scene_mode);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title.equals(getString(R.string.timer_edit_choose_temp))) {
                    // Inverse of the index mapping: index 41 gives 10 * (5 + 20.5) = 255.
                    lkTimer.tmp = (short) (10 * (5 + wheelDialogAttach.wheel1.getCurrentItems() * 0.5));
                    Log.d("DEBUG", "onClick lkTimer.tmp = " + lkTimer.tmp);
                } else if (title.equals(getString(R.string.timer_edit_choose_wind))) {
                    // Wind, run mode and scene store the wheel index directly, in the order of
                    // their string arrays.
                    lkTimer.wind_speed = (byte) wheelDialogAttach.wheel1.getCurrentItems();
                } else if (title.equals(getString(R.string.timer_edit_choose_mode))) {
                    lkTimer.run_mode = (byte) wheelDialogAttach.wheel1.getCurrentItems();
                } else if (title.equals(getString(R.string.timer_edit_choose_scene))) {
                    lkTimer.scene_mode = (byte) wheelDialogAttach.wheel1.getCurrentItems();
                }
                refreshUi();
            }
        };

        showWheelDialog(wheelDialogAttach, listener, title);
    }

    /**
     * 时间重复之星期 dialog
     */
    private void showWeekDialog() {
        // Weekly picker with seven day buttons, an all-days button, OK and cancel; the order of
        // the ids array must match WeekBtTags.
        CustomSlidDialog weekDialog = styleWhite ? CustomSlidDialog.weekDefaultSelectDialog(this)
                : CustomSlidDialog.weekSelectDialog(this);
        View weekView = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
        weekDialog.setContentViewOnly(weekView);
        final int[] ids = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur,
                R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day, R.id.ok_container, R.id.cancel_container };

        checkStyle(weekView, ids);

        final ArrayList<View> weekDialogViews = new ArrayList<View>();
        for (int i = 0; i < ids.length; i++) {
            final View v = weekView.findViewById(ids[i]);
            weekDialogViews.add(v);
            v.setTag(WeekBtTags.values()[i]);      //tag标志
            // Only the seven day buttons get a selected state, read from the matching bit of
            // tmpWeek.
            if (WeekBtTags.WEEK_BT_ALL_DAY.ordinal() > i) {
                v.setSelected((tmpWeek & (0x01 << i)) > 0);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeekBtTags tag = (WeekBtTags) v.getTag();
                    switch ( tag ) {
                    case WEEK_BT_ALL_DAY:
                        // All-days toggles as a unit. If all seven bits were set, it clears them
                        // and deselects every day; otherwise it selects every day and sets 0x7f.
                        for (int i = 0; i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); i++) {
                            weekDialogViews.get(i).setSelected(tmpWeek != 0x07f);
                        }
                        tmpWeek = (tmpWeek == 0x07f ? 0 : 0x07f);	// 按位设置
                        break;
                    case WEEK_BT_OK:
                        weekDialog.dismiss();
                        refreshUi();
                        break;
                    // Cancel dismisses the same way as OK, and bits already toggled remain in
                    // tmpWeek.
                    case WEEK_BT_CANCEL:
                        weekDialog.dismiss();
                        refreshUi();
                        break;
                    default:
                        // Day buttons flip their state and the matching bit. With tmpWeek 0x03
                        // (Sunday, Monday), tapping Wednesday (ordinal 3) gives 0x0b; tapping
                        // Monday then masks with 0x7f - 0x02 = 0x7d, giving 0x09.
                        v.setSelected(!v.isSelected() ? true : false);
                        if ( v.isSelected() ) {
                            tmpWeek |= ( 0x01 << tag.ordinal() );
                        }else{
                            tmpWeek &= ( 0x07f - ( 0x01 << tag.ordinal() ) );
                        }
                        break;
                    }
                }
            });
        }

        weekDialog.show();
    }

    /**
     * Only the white skin restyles. The panel turns white, the OK and cancel containers get
     * main_color text and dialog selectors, and every other id is treated as a Button with black
     * text on a gray background.
     */
    private void checkStyle(View parent, int[] ids) {
        if (styleWhite) {
            parent.setBackgroundColor(0xffffffff);
            for (int i = 0; i < ids.length; i++) {
                if (R.id.ok_container == ids[i]) {
                    View v = parent.findViewById(ids[i]);
                    TextView tv = (TextView) v.findViewById(R.id.bt_ok);
                    tv.setTextColor(main_color);
                    v.setBackgroundResource(R.drawable.selector_dialog_ok);
                } else if (R.id.cancel_container == ids[i]) {
                    View v = parent.findViewById(ids[i]);
                    TextView tv = (TextView) v.findViewById(R.id.bt_cancel);
                    tv.setTextColor(main_color);
                    v.setBackgroundResource(R.drawable.selector_dialog_centor);
                } else {
                    Button btn = (Button) parent.findViewById(ids[i]);
                    btn.setTextColor(0xff000000);
                    btn.setBackgroundResource(R.drawable.week_bt_bg_gray);
                }
            }
        }
    }

    @Override
    protected void CallbackHandler( int event, int obj_handle, int err_no ) {
        // Base handling runs first. Then event 4 reruns the status check and 2002 shows the
        // phone_adddevice_fail text. Event 2004 shows the v3_timer_exist_clash text and clears
        // saveOk, so the pending finish is skipped.
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
        case 4:
            checkStatus(event, handle, devInfo);
            break;
        case 2002:
            AlertToast.showAlert(getApplicationContext(),
                    getString(R.string.phone_adddevice_fail));
            break;
        case 2004:
            saveOk = false;
            AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_timer_exist_clash));
            break;
        default:
            break;
        }
    }    

    /**
     * Row model shared by both lists. title doubles as the key the adapter compares with string
     * resources to choose a click action, and a null time or week hides that text. power holds the
     * timer type for the checkbox row.
     */
    class TimerEditItem {
        String title;
        String time;
        String light;
        String week;
        int color;
        boolean checkBox;
        boolean colorVisible;
        int power;
    }
    
    /**
     * 时间列表 
     */
    private void getTimeListItems() {
        // No rows are built until lkTimer exists.
        if (lkTimer != null) {
            TimerEditItem item;
            if ( 4 == style ) {   // 时间段定时
                item = new TimerEditItem();
                item.title = getString(R.string.v3_electric_begin_time);
                item.time = lkTimer.getTimerDesc(this);
                item.week = null;
                item.colorVisible = false;
                item.checkBox = false;
                timeItems.add(item);

                item = new TimerEditItem();
                item.title = getString(R.string.v3_electric_end_time);
                item.time =  lkTimer.getOffTimeDesc(this);
                // isCrossDay adds the next-day marker beside the end time.
                if(lkTimer.isCrossDay()){
                    item.week = getString(R.string.intell_temp_nextday);
                }else{
                    item.week = null;
                }
                item.colorVisible = false;
                item.checkBox = false;
                timeItems.add(item);

                item = new TimerEditItem();
                item.title = getString(R.string.time_repeat);
                // tmpWeek is swapped into lkTimer.week just long enough to build the description
                // and then restored, so pending days never reach the timer before Save.
                int tmp = lkTimer.week;
                lkTimer.week = (byte) tmpWeek;
                item.time = lkTimer.getRepeatDescV2(this);
                lkTimer.week = (byte) tmp;
                item.week = null;
                item.colorVisible = false;
                item.checkBox = false;
                timeItems.add(item);

            } else if ( 5 == style ) {          // 开关定时
                item = new TimerEditItem();
                item.title = getString(R.string.record_set_time);
                item.time = lkTimer.getTimerDesc(this);
                item.week = null;
                item.colorVisible = false;
                item.checkBox = false;
                timeItems.add(item);

                item = new TimerEditItem();
                item.title = getString(R.string.time_repeat);
                int tmp = lkTimer.week;
                lkTimer.week = (byte) tmpWeek;
                item.time = lkTimer.getRepeatDescV2(this);
                lkTimer.week = (byte) tmp;
                item.week = null;
                item.colorVisible = false;
                item.checkBox = false;
                timeItems.add(item);
            }
        }
    }

    /**
     * 细节列表 
     */
    private void getDetailListItem() {
        if (lkTimer != null) {
            TimerEditItem item;
            // 开关定时: 添加开关选择的item
            if ( 5 == style ) {
                // Checkbox row: it is checked when the timer type is 5, and tapping it switches
                // the type between 5 and 2.
                item = new TimerEditItem();
                item.title = getString(R.string.eq_light_switch);
                item.time = null;
                item.week = null;
                item.colorVisible = false;
                item.checkBox = true;
                item.power = lkTimer.type;
                detailItems.add(item);
            }

            // 扩展类型(9)  子类型(96)
            if (devInfo != null && devInfo.sub_type == 96
                    && devInfo.ext_type == 9 ) {
                addLinkonTimerData();
            }
        }
    }

    /**
     * 子项布局填充控件数据
     */
    private void addLinkonTimerData() {
        // An on/off timer whose type is 2 gets no setting rows. Any other style or type gets wind,
        // mode and scene, plus temperature unless run_mode is 2, so switching the checkbox from 5
        // to 2 removes these rows on the next refresh.
        if ( ( 5 != style ) || ( 2 != lkTimer.type ) ) {
            TimerEditItem item = new TimerEditItem();
            if ( 2 != lkTimer.run_mode ) {
                item.title = getString(R.string.timer_edit_choose_temp);
                item.time = lkTimer.getTemp(this);
                item.week = null;
                item.colorVisible = false;
                item.checkBox = false;
                detailItems.add(item);
            }

            item = new TimerEditItem();
            item.title = getString(R.string.timer_edit_choose_wind);
            item.time = lkTimer.getWindSpeed(this);
            item.week = null;
            item.colorVisible = false;
            item.checkBox = false;
            detailItems.add(item);

            item = new TimerEditItem();
            item.title = getString(R.string.timer_edit_choose_mode);
            item.time = lkTimer.getRunningMode(this);
            item.week = null;
            item.colorVisible = false;
            item.checkBox = false;
            detailItems.add(item);

            item = new TimerEditItem();
            item.title = getString(R.string.timer_edit_choose_scene);
            item.time = lkTimer.getWorkMode(this);
            item.week = null;
            item.colorVisible = false;
            item.checkBox = false;
            detailItems.add(item);
        }
    }
    
    /**
    * 时间Adapter
    */
    class TimerEditAdapter extends BaseAdapter {
        /**
         * The activity's lists are passed in by reference, so a refresh followed by
         * notifyDataSetChanged shows the new rows.
         */
        private ArrayList<TimerEditItem> listData;

        public void setListData(ArrayList<TimerEditItem> data) {
            listData = data;
        }

        @Override
        public int getCount() {
            // An adapter with no data yet reports zero rows.
            return (listData == null) ? 0 : listData.size();
        }

        @Override
        public TimerEditItem getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("ViewHolder")
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is ignored, so each handler
            // below is bound fresh for the current position.
            View view = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
            TimerEditItem itemData = getItem(position);

            TextView title = (TextView) view.findViewById(R.id.timer_edit_title);
            TextView time = (TextView) view.findViewById(R.id.timer_edit_time);
            TextView week = (TextView) view.findViewById(R.id.timer_edit_week);
            ImageView colorCircle = (ImageView) view.findViewById(R.id.timer_edit_color);
            CheckBox enable = (CheckBox) view.findViewById(R.id.timer_edit_enable);
            ImageView rightArrow = (ImageView) view.findViewById(R.id.timer_edit_right_arrow);
            TextView editLight = (TextView) view.findViewById(R.id.timer_edit_light);

            if (styleWhite) {
                view.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(0xffffffff);
                title.setTextColor(0xda000000);
                time.setTextColor(0x9a000000);
                week.setTextColor(0x9a000000);
                rightArrow.setColorFilter(0x9a000000);
            }

            if (styleWhite) {
                enable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
            }

            if (itemData.light != null) {
                editLight.setText(itemData.light);
                editLight.setVisibility(View.VISIBLE);
            } else {
                editLight.setVisibility(View.GONE);
            }

            title.setText(itemData.title);
            if (itemData.time != null) {
                time.setVisibility(View.VISIBLE);
                time.setText(itemData.time);
            } else {
                time.setVisibility(View.GONE);
            }

            // 定义bbox样式（正常或者week）
            if ( getString(R.string.time_repeat).equals(itemData.title) ) {
                if (styleWhite) {
                    TextView tvWeek = (TextView) view.findViewById(R.id.timer_week_title);
                    tvWeek.setTextColor(LinkonTimerEditActivity.this.getResources().getColor(R.color.black));
                }
                // The repeat row hides its normal layout, inflates the week stub and lets
                // CommTimerWeekSetAttacher draw the days from tmpWeek.
                view.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
                ((ViewGroup) view.findViewById(R.id.rel_week_style)).setVisibility(View.VISIBLE);
                ViewStub vsWeek = (ViewStub) view.findViewById(R.id.vs_week);
                vsWeek.setVisibility(View.VISIBLE);
                ViewGroup vg = (ViewGroup) view.findViewById(R.id.lil_week_kit_layout);
                // 使用定时周设置逻辑
                CommTimerWeekSetAttacher commTimerWeekAttacher = new CommTimerWeekSetAttacher(vg);
                commTimerWeekAttacher.setWeek(tmpWeek);                         // 设置数据
                commTimerWeekAttacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE
                        : CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);   // 设置风格
                commTimerWeekAttacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {     // 设置点击监听
                    @Override
                    public void itemClick(int week) {
                        // Day taps here overwrite tmpWeek directly without a refresh; the value
                        // reaches the timer on Save.
                        tmpWeek = week;
                    }
                });
                commTimerWeekAttacher.buildAttacer();   // 执行填充逻辑
            }

            if (itemData.week != null) {
                week.setVisibility(View.VISIBLE);
                week.setText(itemData.week);
            } else {
                week.setVisibility(View.GONE);
            }

            if (itemData.colorVisible) {
                colorCircle.setVisibility(View.VISIBLE);
                colorCircle.setColorFilter(itemData.color);
            } else {
                colorCircle.setVisibility(View.GONE);
            }

            if (itemData.checkBox) {
                enable.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
                // Checked means type 5; the arrow is hidden because this row opens no dialog.
                enable.setChecked(5 == itemData.power);
            } else {
                enable.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
            }

            // 点击每行的bar, 弹出对应的选择框
            view.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches on the row title, so each title string must stay distinct. The
                    // repeat row does nothing here because its day kit handles taps.
                    String title = getItem(position).title;
                    if ( title.equals(getString(R.string.v3_electric_begin_time)) ) {
                        showTimeSelecDialog(TYPE_PERIOD_START);
                    } else if ( title.equals(getString(R.string.v3_electric_end_time)) ) {
                        showTimeSelecDialog(TYPE_PERIOD_END);
                    } else if ( title.equals(getString(R.string.record_set_time)) ) {
                        showTimeSelecDialog(TYPE_ONOFF);
                    } else if ( title.equals(getString(R.string.time_repeat)) ) {
                        // 重复项由周设置控件处理
                    } else if ( title.equals(getString(R.string.timer_edit_choose_temp)) 
                            || title.equals(getString(R.string.timer_edit_choose_wind)) 
                            || title.equals(getString(R.string.timer_edit_choose_mode)) 
                            || title.equals(getString(R.string.timer_edit_choose_scene)) ) {
                        showLinkonSelecDialog(title);
                    }
                }
            });

            // 最右侧显示支持选中框
            enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the timer type between 5 and 2, and any other type becomes 5. The
                    // refresh rebuilds the detail rows, which depend on the type.
                    lkTimer.type = ( 5 == lkTimer.type ? (byte) 2 : (byte) 5 ); 
                    refreshUi();
                }
            });

            // Runs last, so each row's visibility reflects the current timer type.
            judgeViewVisible(view, itemData);            
            return view;
        }

        /**
         * 根据定时类型控制列表Item显隐
         * 
         * @param contentView	当前ItemView
         * @param item			当前Item具体属性
         */
        private void judgeViewVisible(View contentView, TimerEditItem item) {
            if (5 == lkTimer.type) {
                contentView.setVisibility(View.VISIBLE);
            } else {
                if (getString(R.string.timer_edit_choose_color).equals(item.title)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}

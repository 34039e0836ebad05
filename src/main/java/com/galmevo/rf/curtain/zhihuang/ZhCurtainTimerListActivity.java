/*
 * Shows and edits the timers of one RF curtain motor, found through the "handle" extra, and keeps
 * the static list mTimers in step with the device. On resume, or when mCmdHandler asks for a
 * refresh, refreshDevAndTimers rebuilds mTimers from the slave's reported timers. It drops invalid
 * entries and those deleted here, and refreshTimerList then sorts the list and binds it. Edits
 * come back from ZhCurtainTimerEditActivity either as an activity result or as a local broadcast,
 * and both go to handleEditTimer. That method rejects clashing times, patches or appends the
 * entry, then notifies mCmdHandler. SDK callbacks to CallbackHandler either rebuild the list or
 * roll back the last added timer on a conflict.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZhCurtainTimerListActivity extends BaseActivity{
    /**
     * Device handle read from the "handle" extra; it is passed to every SDK lookup and timer
     * command here.
     */
    private int                 mHandle;
    private Bundle              mExtras;
    private DevInfo             mDev;
    private CommTimerInfo       mCommTimerInfo;
    /**
     * Local copy of the most recently added timer, kept so a device-side conflict can remove it
     * again from mTimers.
     */
    private CommTimerExtZhMotor mLastNewTimer;

    private SwipeList           mLvTimer;
    private TimerListAdapter    mAdapter;
    /**
     * Total pixel width of the two swipe-revealed buttons (edit and delete), set on each row by
     * refreshTimerList.
     */
    private int                 mSlideWidth = 0;

    /**
     * Static, so it is shared by every instance of this activity and outlives each one. It is the
     * same list object the adapter wraps, so every change here must be followed by
     * notifyDataSetChanged.
     */
    public static ArrayList<CommTimer> mTimers = new ArrayList<CommTimer>();
    /***
     * 已经删除的闹钟，刷新时用来过滤设备返回的数据
     */
    private ArrayList<CommTimer> mDelTimersCache = new ArrayList<CommTimer>();

    public static final int REQ_CODE_CURTAIN_EDIT_TIMER = 15003;

    public static final String ACTION_CURTAIN_EDIT_TIMER = "ACTION_CURTAIN_EDIT_TIMER";

    /**
     * Cap checked against the device-reported timer count before opening the page for a new timer.
     */
    public static final int CURTAIN_TIMER_MAX = 5;

    public static final int REFRESH_DELAY = 10000; // 10秒

    /**
     * Per the values set in onCreate, the handler refreshes at most every 10000 ms and spaces
     * commands 600 ms apart; doRefresh rebuilds the data and then redraws it.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            Log.Activity.d("CommCmdHandler--doRefresh");

            refreshDevAndTimers();
            refreshTimerList();
        }

        @Override
        public void doLast(int cmd_cnt, Object param) {
            Log.Activity.d("CommCmdHandler--doLast");
        }

        @Override
        public void doFirst(int cmd_cnt, Object param) {
            Log.Activity.d("CommCmdHandler--doFirst");
        }
    };

    /**
     * Second path for edit results besides onActivityResult; it is registered in onCreate and
     * unregistered in onDestroy, so it also fires while the activity is in the background.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CURTAIN_EDIT_TIMER.equals(action)) {
                handleEditTimer(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        getExtraData();
        setContentView(R.layout.timerlist);

        addTittleBtn();

        mCmdHandler.setRefreshDelayMs(REFRESH_DELAY);
        mCmdHandler.setCmdDelayMs(600);

        // 注册广播接收者
        IntentFilter intentFilter = new IntentFilter(ACTION_CURTAIN_EDIT_TIMER);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 解注册广播接收者
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Forces an immediate refresh rather than waiting out the 10 s refresh delay, so edits
        // made elsewhere show up on return.
        mCmdHandler.doRefreshNow();
        checkStatus(0, mHandle, mDev);
    }

    private void getExtraData(){
        mExtras = getIntent().getExtras();
        // Without extras mHandle stays 0 and mExtras stays null; gotoTimerEditPage writes into
        // mExtras.
        if(mExtras != null){
            mHandle = mExtras.getInt("handle");
        }
    }

    private void addTittleBtn(){
        cleranTitleButton();
        addTitleButton(R.drawable.com_access_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTimerEditPage(0, 0, true);
            }
        });
    }

    @Override
    protected void initSubView(){
        setTitleVisibility(false);
        mLvTimer = (SwipeList) findViewById(R.id.swipe_list);
        // Two dimension resources are added together because each row reveals both an edit and a
        // delete container.
        mSlideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
        mSlideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);


        View emptyStyleOnoff = findViewById(R.id.rl_timer_empty_style_onoff);
        findViewById(R.id.timer_empty_style_seperator).setVisibility(View.GONE);
        findViewById(R.id.rl_timer_empty_style_period).setVisibility(View.GONE);
        // Tapping the empty-state "on/off" style card is routed to baseViewOnClickListerCallBack
        // and opens the editor for a new timer.
        setOnClickListner(emptyStyleOnoff);

        ((LinearLayout) findViewById(R.id.ll_timer_page)).setBackgroundColor(0xFFF2F2F2);
        ((TextView) findViewById(R.id.timer_empty_title)).setTextColor(0xff444444);
        ((TextView) findViewById(R.id.timer_empty_sub_title)).setTextColor(0xff858585);
        ((TextView) findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xff474747);
        ((TextView) findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xff474747);
        ((TextView) findViewById(R.id.timer_empty_add_timer)).setTextColor(0xff808080);
        findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0XFFE5E5E5);
        findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0XFFE5E5E5);
        ((LinearLayout) findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(Color.WHITE);
        findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xFFE5E5E5);
    }

    /***
     * 显示闹钟为空界面
     * @param isEmpty 是否为空
     */
    private void showEmptyView(boolean isEmpty) {
        if(isEmpty) {
            mLvTimer.setVisibility(View.GONE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
        } else {
            mLvTimer.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // 点击添加闹钟
        if(v.getId() == R.id.rl_timer_empty_style_onoff) {
            gotoTimerEditPage(0, 0, true);
            return;
        }
    }

    /**判断是否有过多的定时器
     */
    private boolean isReachMaxSize(){
        // Counts the raw device list, not the filtered mTimers, so invalid or locally deleted
        // entries still count toward the cap; five entries already block a sixth.
        if(mCommTimerInfo != null && mCommTimerInfo.timers != null && mCommTimerInfo.timers.size() >= CURTAIN_TIMER_MAX){
            return true;
        }else{
            return false;
        }
    }

    /**跳转到创建定时器页面
     * @param tid 修改定时器ID
     * @param style 定时器风格
     * @param checkSize 是否检测已有定时器数量
     */
    private void gotoTimerEditPage(int tid, int style, boolean checkSize){
        // Add paths pass tid 0 with checkSize true, while edit paths pass the existing id with
        // checkSize false, so editing still works when the cap is reached.
        if(checkSize && isReachMaxSize()){
            String sTips = String.format(getString(R.string.v3_board_max_timer), CURTAIN_TIMER_MAX);
            AlertToast.showCenterTips(this, sTips, 3000);
        }else{
            Intent intent = new Intent(this, ZhCurtainTimerEditActivity.class);
            // The values are written into the shared mExtras bundle, so the edit page receives the
            // handle plus these two keys.
            mExtras.putInt("TimerId", tid);
            mExtras.putInt("style", style);
            intent.putExtras(mExtras);
            startActivityForResult(intent, REQ_CODE_CURTAIN_EDIT_TIMER);
        }
    }

    /**
     * 处理编辑完成闹钟信息
     * @param data 广播或跳转返回携带的数据
     */
    private void handleEditTimer(Intent data) {
        if(data == null){
            return;
        }
        // When editing, the timer with the same id is skipped in the conflict scan so it does not
        // clash with itself.
        final boolean isAddNew = data.getBooleanExtra("IsAddNew",false);
        final byte timerId = data.getByteExtra("TimerId",(byte)0);
        byte tmpHour = data.getByteExtra("Hour",(byte)0);
        byte tmpMin = data.getByteExtra("Min",(byte)0);
        byte tmpWeek = data.getByteExtra("Week",(byte)0);
        boolean isConflict = false;
        // 闹钟能否设置判断
        for (CommTimer timer : mTimers) {
            if (!isAddNew && timer.id == timerId) {
                continue;
            }
            // A clash needs the same hour and minute and an overlapping week mask. For example,
            // 08:30 on week 3 and 08:30 on week 2 share bit 1 and clash. The same results
            // delivered a second time, by both broadcast and activity result, are also rejected,
            // because they match the copy already added.
            if (timer.hour == tmpHour && timer.min == tmpMin) {
                if (isWeekConflict(timer.week, tmpWeek)) {
                    isConflict = true;
                    break;
                }
            }
        }
        // 禁止冲突闹钟的设置
        if (isConflict) {
            // Conflicting input is dropped silently and no command is sent.
            return;
        }
        // In edit mode the entry in mTimers is patched in place with the returned hour, minute,
        // week and location.
        if(!isAddNew) {
            CommTimer timer = null;
            // 更新闹钟列表中闹钟信息
            for (CommTimer tmpTimer : mTimers) {
                if(tmpTimer.id != timerId) {
                    continue;
                }
                timer = tmpTimer;
                timer.hour = data.getByteExtra("Hour",(byte)0);
                timer.min = data.getByteExtra("Min",(byte)0);
                timer.week = data.getByteExtra("Week",(byte)0);
                CommTimerExtZhMotor tmpTimer1 = (CommTimerExtZhMotor) timer;
                if(tmpTimer1!=null){
                 tmpTimer1.location = data.getByteExtra("Location", (byte)0);
                }
                break;
            }
        } else {
            // 只保存最新添加的定时器，出现冲突时用来删除
            mLastNewTimer = new CommTimerExtZhMotor((byte)0);            
            mLastNewTimer.id = timerId;
            mLastNewTimer.hour = tmpHour ;
            mLastNewTimer.min = tmpMin;
            mLastNewTimer.week = tmpWeek;
            mLastNewTimer.location = data.getByteExtra("Location", (byte)0);
            mTimers.add(mLastNewTimer);
        }
        // 指令通知设备
        mCmdHandler.onHappened(mHandle, null);
        refreshTimerList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQ_CODE_CURTAIN_EDIT_TIMER:
                    handleEditTimer(data);
                    break;
            }
        }
    }

    /**
     * Codes 1, 2, 3 and 11 rebuild the list and re-run checkStatus. Code 4 asks mCmdHandler for a
     * refresh. Code 2004 rolls back the last added timer and shows the timer-conflict alert.
     */
    @Override
    protected void CallbackHandler(int chg_obj, int handle, int err_no){
        switch(chg_obj){
            case 1:
            case 2:
            case 3:
            case 11:
                refreshDevAndTimers();
                checkStatus(chg_obj, handle, mDev);
                break;
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            case 2004:
                delDumpCacheTimer();
                AlertToast.showAlert(this, getString(R.string.common_timer_conflict));
                break;
        }
    }

    private void delDumpCacheTimer() {
        if (mLastNewTimer == null) {
            return;
        }

        int delIndex = -1;
        // A search is needed because refreshTimerList sorts mTimers, so the appended timer may no
        // longer be last; only the first match is removed.
        for (int i = 0; i < mTimers.size(); i++) {
            CommTimer timer = mTimers.get(i);
            if (isSameTimer(timer, mLastNewTimer)) {
                delIndex = i;
                break;
            }
        }

        // A match can only exist after handleEditTimer has added the timer and called
        // refreshTimerList, which creates mAdapter from the non-empty list.
        if (delIndex != -1 && delIndex < mTimers.size()) {
            mTimers.remove(delIndex);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void refreshDevAndTimers(){
        // The list is cleared before the checks below, so a missing, offline or timer-less device
        // leaves the page showing the empty view.
        mTimers.clear();
        Slave slave = (Slave)UserManager.getObjByHandle(mHandle, isPhoneUser);
        // If the slave lookup fails, mDev and mCommTimerInfo keep the values from the previous
        // refresh.
        if(slave != null){
            mDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, slave.dev_info);
            mCommTimerInfo = slave.comm_timer;
        }
        if(mDev == null){
            AlertToast.showAlert(this, getString(R.string.error_param));
            return;
        }

        if(!mDev.is_online){
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            return;
        }

        if(mCommTimerInfo == null || mCommTimerInfo.timers == null || mCommTimerInfo.timers.size() == 0){
            return;
        }

        Log.Activity.i("zh timer size:" + mCommTimerInfo.timers.size());
        for (CommTimer timer : mCommTimerInfo.timers) {
            Log.Activity.d("zh timer.id:" + timer.id);
            Log.Activity.d("zh timer.hour:" + timer.hour);
            Log.Activity.d("zh timer.min:" + timer.min);
            Log.Activity.d("zh timer.week:" + timer.week + "\n");

        }

        // Only entries passing isTimerValid are shown; the unfiltered device list is still what
        // isReachMaxSize counts.
        for(CommTimer timer : mCommTimerInfo.timers) {
            if(isTimerValid(timer)) {
                mTimers.add(timer);
            }
        }
        filterDelTimer();   //如果设备没有删除定时器， 需要过滤手机删除的数据
    }

    /**
     * Accepts only CommTimerExtZhMotor entries with id > 0 and type 1. Hour must be 0–23 and
     * minute 0–59. Location must be a 0–100 percentage, matching the close/full-open display in
     * getView. Week must be 0–127, which is seven day bits.
     */
    private boolean isTimerValid(CommTimer timer) {
        boolean isValidTimer = false;

        if (timer != null && timer instanceof CommTimerExtZhMotor) {
            CommTimerExtZhMotor zhTimer = (CommTimerExtZhMotor) timer;
            if (zhTimer.id > 0        // 定时器id>0
                && zhTimer.type == 1    // 定时器类型
                && (zhTimer.hour >= 0 && zhTimer.hour <= 23) // 0<=时 <=23
                && (zhTimer.min >= 0 && zhTimer.min <= 59)  // 0<=分 <=59
                && (zhTimer.location >= 0 && zhTimer.location <= 100) //0<=窗帘位置<=100
                && (zhTimer.week >= 0 && zhTimer.week <= 127)) { //0<=week<=127
                isValidTimer = true;
            }
        }

        return isValidTimer;
    }

    /***
     *  从设备取数据时，过滤掉已经手动删除的数据，
     */
    private void filterDelTimer() {
        if (mDelTimersCache == null || mDelTimersCache.isEmpty()) {
            return;
        }

        // Each device entry that matches a cached deletion is removed from mTimers as an object,
        // so the device copy disappears even if the device has not yet dropped it.
        for (CommTimer timer : mCommTimerInfo.timers) {
            for (CommTimer delTimer : mDelTimersCache) {
                if(isSameTimer(timer, delTimer)){
                    mTimers.remove(timer);
                    break;
                }
            }
        }
    }

    /**
     * Two timers are treated as the same when hour, minute, id and type match and the week masks
     * overlap by isWeekConflict.
     */
    private boolean isSameTimer(CommTimer t1, CommTimer t2){
        return (t1.hour == t2.hour)
               && (t1.min == t2.min)
               && (t1.id == t2.id)
               && (t1.type == t2.type)
               && isWeekConflict(t1.week, t2.week);
    }

    /**
     * Splits both masks into seven day bits (bit i = 1<<i). It returns true when a bit is set in
     * both masks, or when the masks are equal. Example: 3 and 2 share bit 1, so true. 1 and 2
     * share nothing, so false. 0 and 0 are equal, so true. 0 and 5 give false.
     */
    private boolean isWeekConflict(int week1, int week2){
        int[] iWeek1 = new int[7];
        int[] iWeek2 = new int[7];
        boolean isWeekConfect = false;

        for (int i = 0; i < 7; i++) {
            iWeek1[i] = week1 & (1<<i);
            iWeek2[i] = week2 & (1<<i);
        }

        for (int i = 0; i < 7; i++) {
            if (iWeek1[i] == iWeek2[i] && (iWeek1[i] != 0 || week1 == week2)) {
                isWeekConfect = true;
                break;
            }
        }


        return isWeekConfect;
    }

    private void refreshTimerList(){
        if(!mTimers.isEmpty()) {
            showEmptyView(false);
        } else {
            showEmptyView(true);
            return;
        }
        // Sorting uses CommTimer's natural ordering and reorders mTimers in place, which is why
        // row positions and list indexes can change after each refresh.
        Collections.sort(mTimers);
        // The adapter is created once over the shared mTimers list; later calls only notify it, so
        // the list object must never be replaced.
        if(mAdapter == null){
            mAdapter = new TimerListAdapter(this, mTimers);
            mLvTimer.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }

        // Slide widths are set per index after binding, so rows added since the last refresh also
        // get the edit and delete area.
        for(int i = 0; i < mTimers.size(); i++) {
            mLvTimer.setSlideWidth(i, mSlideWidth);
        }
    }

    private class TimerListAdapter extends ArrayAdapter<CommTimer>{
        public TimerListAdapter(Context context, List<CommTimer> objects) {
            super(context, R.layout.list_style_timer_list, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            // Views are recycled, so every visibility, color and listener below is set again on
            // each bind rather than only on inflate.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.list_style_timer_list, parent, false);
            }

            ImageView leftImg = (ImageView) convertView.findViewById(R.id.image_left);
            TextView timerTime = (TextView) convertView.findViewById(R.id.timer_time);
            TextView timeTo = (TextView) convertView.findViewById(R.id.time_to);
            TextView nextDay = (TextView) convertView.findViewById(R.id.next_day);
            TextView week = (TextView) convertView.findViewById(R.id.week_repeat);
            TextView timerAction = (TextView) convertView.findViewById(R.id.timer_action);
            ImageView lampColor = (ImageView) convertView.findViewById(R.id.lamp_color);
            CheckBox timerEnable = (CheckBox) convertView.findViewById(R.id.timer_enable);
            View bar = convertView.findViewById(R.id.rl_normal_container);

            // 窗帘定时器没有 这几项
            lampColor.setVisibility(View.GONE);
            timeTo.setVisibility(View.GONE);
            nextDay.setVisibility(View.GONE);

            final CommTimer timer = getItem(position);

            bar.setBackgroundColor(0x0C000000);

            nextDay.setTextColor(0x9A000000);
            timeTo.setTextColor(0x9A000000);

            week.setTextColor(0x9A000000);
            timerAction.setTextColor(0x9A000000);

            // Disabled rows get a grey filter on the left image. The enabled branch further down
            // clears it, because a recycled view from a disabled row would otherwise keep it.
            if(timer.enable) {
                timerTime.setTextColor(0xDA000000);
            } else {
                leftImg.setColorFilter(0x9A000000);
                timerTime.setTextColor(0x9A000000);
            }

            timerEnable.setButtonDrawable(R.drawable.curtain_timer_checkbox_selector);
            convertView.findViewById(R.id.seperator).setBackgroundColor(0x1A000000);
            convertView.findViewById(R.id.view_line).setBackgroundColor(0x1A000000);
            convertView.findViewById(R.id.timer_slide_edit_bottom).setBackgroundColor(0x1A000000);
            convertView.findViewById(R.id.timer_slide_del_bottom).setBackgroundColor(0x1A000000);
            ((RelativeLayout) convertView.findViewById(R.id.rl_slide_container1)).setBackgroundColor(0x33000000);

            // 是否启用使能
            if(timer.enable) {
                leftImg.setImageResource(R.drawable.one_way_timer_enable);
                leftImg.clearColorFilter();
            } else {
                leftImg.setImageResource(R.drawable.one_way_timer_disable);
            }

            // time
            int timeTextSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
            // The pixel dimension is converted with px2dp before setTextSize, which uses sp by
            // default.
            timerTime.setTextSize(ScreenUtil.px2dp(ZhCurtainTimerListActivity.this, timeTextSize));
            timerTime.setText(String.format("%02d:%02d",timer.hour, timer.min));

            // week
            String sWeekRepeat = TimeUtils.getWeek(timer.week, ZhCurtainTimerListActivity.this);
            // With no repeat days the week label is made INVISIBLE, keeping its space, and the
            // action text is centered vertically; otherwise the action text is aligned to the
            // bottom of the left image.
            if(sWeekRepeat.equals(getString(R.string.timer_week_no_day))){
                week.setVisibility(View.INVISIBLE);
                // timer action
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int x = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(ZhCurtainTimerListActivity.this, x);
                param.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                param.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                param.addRule(RelativeLayout.CENTER_VERTICAL);
                timerAction.setLayoutParams(param);
            }else{
                week.setVisibility(View.VISIBLE);
             // timer action
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int x = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(ZhCurtainTimerListActivity.this, x);
                param.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                param.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
                timerAction.setLayoutParams(param);
            }
            week.setText(sWeekRepeat);

            if(timer instanceof CommTimerExtZhMotor){
            CommTimerExtZhMotor timerZh = (CommTimerExtZhMotor)timer;
            // Location is a percentage: 0 shows the close text and 0x64 (100) the full-open text.
            // Any other value is appended to the open text, for example 40 gives the open text
            // followed by "40%".
            if(timerZh.location == 0x00){
                timerAction.setText(R.string.curtain_dev_desc_close);
            }else if(timerZh.location == 0x64){
                timerAction.setText(R.string.curtain_dev_desc_full_open);
            }else{
                timerAction.setText(getString(R.string.curtain_dev_desc_open) + timerZh.location + "%");
            }
            }
            timerEnable.setChecked(timer.enable);
            timerEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped locally before timer.modify sends it, and the row is
                    // redrawn from the local value.
                    timer.enable = !timer.enable;
                    timer.modify(mHandle, 0);
                    mAdapter.notifyDataSetChanged();
                }
            });

            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoTimerEditPage(timer.id, 0, false);
                }
            });

            // 添加编辑与删除事件
            View slideEdit = convertView.findViewById(R.id.rl_slide_container1);
            View slideDel = convertView.findViewById(R.id.rl_slide_container2);

            slideEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLvTimer.cancelSwipe();
                    gotoTimerEditPage(timer.id, 0, false);
                }
            });

            slideDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLvTimer.cancelSwipe();
                    // A non-zero result from timer.del counts as failure and leaves the list
                    // unchanged.
                    if (timer.del(mHandle, 0) != 0) {
                        AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.common_fail));
                        return;
                    }
                    // On success the row is removed by its bound position and cached in
                    // mDelTimersCache, so filterDelTimer hides it if the next device refresh still
                    // reports it.
                    CommTimer delTimer = mTimers.remove(position);
                    mDelTimersCache.add(delTimer);
                    mAdapter.notifyDataSetChanged();

                    // The empty view is shown here directly because refreshTimerList is not called
                    // after a delete.
                    if (mTimers.isEmpty()) {
                        showEmptyView(true);
                    }
                }
            });

            return convertView;
        }
    }
}

/*
 * Edits one curtain motor timer, or creates one, holding its time of day, weekday repeat mask and
 * target position percent. onCreate reads the slave handle and timer id from the intent. Each
 * onResume looks the slave up through UserManager, picks the matching timer or builds a new one,
 * copies its fields into working fields and fills the views. The time dialog, week dialog, week
 * view and seekbar write only those working fields; the save button copies them into the timer,
 * calls modify and finishes with RESULT_OK on a zero result.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.HorizontalProgressTextSeekbar;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 窗帘定时器编辑界面
 */
public class ZhCurtainTimerEditActivity extends BaseActivity {

    private HorizontalProgressTextSeekbar mSbSeek;
    private TextView                      mTvRepeat;
    private TextView                      mTvTime;
    private TextView                      mTvProgress;
    private RelativeLayout                mTimeLayout;
    private RelativeLayout                mRepeatLayout;

    private WeekSelectView           mWeekSelView;
    /**
     * Working weekday mask: bit i is set when day i is chosen, counting from Sunday at bit 0 up to
     * Saturday at bit 6, so 0x7F means every day.
     */
    private int                      mTmpWeek;
    private int                      mHandle;
    /**
     * Zero, also the default when the extra is missing, makes initTimerData build a new timer
     * instead of searching for one.
     */
    private int                      mTimerId;
    private CommTimerExtZhMotor      mTimer;
    private ArrayList<CommTimer>     mCommTimers;
    /**
     * Target position percent that is saved as the timer's location; set from the stored timer and
     * from the seekbar only when a drag ends.
     */
    private int                      mProgress = 0;
    private int                      mHour;
    private int                      mMin;
    private boolean                  isAddNew  = false;

    /**
     * Ordinals must follow the order of weekResIds in showWeekDialog, since tags are given out by
     * array index; the first seven ordinals double as weekday bit positions in mTmpWeek.
     */
    private enum WeekBtTags {
        WEEK_BT_SUN, WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI,
        WEEK_BT_SAT, WEEK_BT_ALL_DAY, WEEK_BT_OK, WEEK_BT_CANCEL,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads handle and timer id before anything else, so they are set by the time onResume
        // loads the timer.
        getIntentData();
        setContentView(R.layout.activity_curtain_timer_edit);
    }

    /**
     * With no extras both fields stay 0, which means the slave lookup gets handle 0 and a new
     * timer is created.
     */
    private void getIntentData(){
        Bundle data = this.getIntent().getExtras();
        if(data != null) {
            mHandle = data.getInt("handle", 0);
            mTimerId = data.getInt("TimerId", 0);
        }
    }

    /**
     * The save handler pushes the working values into mTimer and sends it with modify; only a zero
     * return is treated as success.
     */
    private void addTitleBtn() {
        cleranTitleButton();
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getTimerInfo();
                Log.Activity.d("mTimer.hour:"+mTimer.hour);
                Log.Activity.d("mTimer.min:"+mTimer.min);
                Log.Activity.d("mTimer.week:"+Integer.toBinaryString(mTimer.week));
                Log.Activity.d("mTimer.location:"+mTimer.location);
                if(mTimer.modify(mHandle, 0)==0){
                    Intent it=new Intent();
                    // Only a newly added timer sends its id and fields back to the caller; an
                    // edited timer returns an empty result intent.
                    if(isAddNew){
                        it.putExtra("TimerId", mTimer.id);
                        it.putExtra("IsAddNew", true);
                        it.putExtra("Hour", mTimer.hour);
                        it.putExtra("Min", mTimer.min);
                        it.putExtra("Week", mTimer.week);
                        it.putExtra("Location", mTimer.location);
                    }
                    setResult(RESULT_OK, it);
                    finish();
                }else{
                    AlertToast.showAlert(ZhCurtainTimerEditActivity.this, getString(R.string.common_fail));
                }
            }
        });
    }

    /**
     * Narrowing to byte keeps these values intact because the wheels limit hour to 0-23 and minute
     * to 0-59 and the day buttons keep the mask within 0x7F.
     */
    private void getTimerInfo(){
        mTimer.hour = (byte) mHour;
        mTimer.min = (byte) mMin;
        mTimer.week = (byte) mTmpWeek;
        mTimer.location= (byte) mProgress;
    }

    @Override
    protected void initSubView() {
        setTitle(R.string.curtain_page_timer_edit);
        addTitleBtn();

        mTvTime = (TextView) findViewById(R.id.tv_curtain_timer_edit_time);
        mTvRepeat = (TextView) findViewById(R.id.tv_curtain_timer_edit_repeat);
        mTvProgress = (TextView) findViewById(R.id.tv_curtain_timer_edit_progress);

        mTimeLayout = (RelativeLayout)findViewById(R.id.rl_curtain_timer_edit_time);
        mRepeatLayout = (RelativeLayout)findViewById(R.id.rl_curtain_timer_edit_repeat);
        mWeekSelView = (WeekSelectView)findViewById(R.id.curtain_timer_edit_weekSelectView);

        // Taps on the time row reach baseViewOnClickListerCallBack; the week view reports its
        // changes straight into mTmpWeek through the listener below.
        setSubViewOnClickListener(mTimeLayout);
        mWeekSelView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
            @Override
            public void weekChangeLister(WeekSelectView weekSelectView, int weekSet) {
                mTmpWeek = weekSet;
            }
        });

        mSbSeek = (HorizontalProgressTextSeekbar) findViewById(R.id.sb_curtain_timer_edit_seek);
        mSbSeek.setThumbStroke(2, 0x12000000);
        mSbSeek.setBackgroudShape(main_color, main_color);
        mSbSeek.setShadowX(-2);
        mSbSeek.setShadowY(6);

        // While dragging only the label follows the thumb; mProgress is set in the finish
        // listener, so the value at release is what gets saved.
        mSbSeek.setProgressChangedListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int progress) {
                mTvProgress.setText(progress+"%");
            }
        });

        mSbSeek.setProgressChangeFinishListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int progress) {
                mTvProgress.setText(progress+"%");
                mProgress = progress;
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        int id = v.getId();
        if(id == R.id.rl_curtain_timer_edit_time){
            showTimeSelecDialog();
        }else if(id == R.id.rl_curtain_timer_edit_repeat){
            showWeekDialog();
        }
    }

    /**
     * Runs on every resume, so the working fields are reloaded from the timer record each time
     * before the views are refilled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initTimerData();
        initUI();
    }

    /**
     * If the slave or its comm_timer is missing, mTimer keeps its earlier value, null on first
     * entry, and initUI then closes the screen.
     */
    private void initTimerData() {
        Slave si = (Slave) (UserManager.getObjByHandle(mHandle, isPhoneUser));
        if (si != null && si.comm_timer != null) {
            mCommTimers = si.comm_timer.timers;
            if(mTimerId != 0){
                mTimer = findTimerById(mTimerId);
            }else{
                isAddNew  =true;
                mTimer = new CommTimerExtZhMotor((byte) 0);
            }
            // A nonzero id with no matching timer leaves mTimer null, so the working fields are
            // only copied when a timer exists.
            if(mTimer!=null){
                mHour = mTimer.hour;
                mMin = mTimer.min;
                mTmpWeek = mTimer.week;
                mProgress = mTimer.location;
            Log.Activity.d("handle:" + mHandle);
            Log.Activity.d("mTimer.id:"+mTimer.id);
            Log.Activity.d("mTimer.hour:"+mTimer.hour);
            Log.Activity.d("mTimer.min:"+mTimer.min);
            Log.Activity.d("mTimer.hour:"+mTimer.week);
            Log.Activity.d("mTimer.location:"+mTimer.location);
            }
        }
    }

    /**
     * Finishes the activity when no timer could be loaded or created; otherwise shows the stored
     * time, mask and position.
     */
    private void initUI(){
        if (mTimer == null) {
            finish();
            return;
        }
        // Zero pads both parts, so hour 7 and minute 5 show as 07:05.
        mTvTime.setText(String.format("%02d:%02d", mTimer.hour,mTimer.min));
        getRepeatDesc();
        mTvProgress.setText(mTimer.location + "%");
        mSbSeek.setProgress(mTimer.location);
    }

    /**
     * A timer counts as found only if both its id matches and it is a CommTimerExtZhMotor;
     * otherwise, and when the list is null, the result is null.
     */
    private CommTimerExtZhMotor findTimerById(int id) {
        if (mCommTimers == null)
            return null;
        for (CommTimer timer : mCommTimers) {
            if (timer.id == id && timer instanceof CommTimerExtZhMotor)
                return (CommTimerExtZhMotor) timer;
        }
        return null;
    }

    /**
     * Builds 24 entries from 00 to 23, so a wheel index equals the hour it shows, which lets the
     * dialog use mHour directly as the current item.
     */
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> hourStrList = new ArrayList<String>();
        for (int i=0; i<24; i++) {
            hourStrList.add(String.format("%02d", i));
        }
        StringWheelAdapter adapter = new StringWheelAdapter(hourStrList, 0);
        return adapter;
    }

    /**
     * Builds 60 entries from 00 to 59, so the wheel index is the minute value itself.
     */
    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> minStrList = new ArrayList<String>();
        for (int i=0; i<60; i++) {
            minStrList.add(String.format("%02d", i));
        }
        StringWheelAdapter adapter = new StringWheelAdapter(minStrList, 0);
        return adapter;
    }

    private void showTimeSelecDialog() {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
                this, null);
        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1
                .setAdapter(getHourAdapter());
        wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(false);
        wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
        wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
        wheelDialogAttach.setFillFull(this);
        final String title = getString(R.string.curtain_timer_sel_title);
        // Starts both wheels on the working time, relying on index equalling value.
        wheelDialogAttach.wheel1.setCurrentItem(mHour);
        wheelDialogAttach.wheel2.setCurrentItem(mMin);
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.wheelDialog(this, wheelDialogAttach);
        customSlidDialog.setTitle(title);
        customSlidDialog.setPositiveButtonBg(R.drawable.selector_rect_press_gray);
        customSlidDialog.setPositiveButton(getString(R.string.common_ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming changes only the working hour, minute and label; the timer
                        // record is touched only when saving.
                        customSlidDialog.dismiss();
                        mHour = wheelDialogAttach.wheel1.getCurrentItems();
                        mMin = wheelDialogAttach.wheel2.getCurrentItems();
                        mTvTime.setText(String.format("%02d:%02d", mHour,mMin));
                    }
                });
        customSlidDialog.setNegativeButtonBg(R.drawable.selector_rect_press_gray);
        customSlidDialog.setNegativeButton(getString(R.string.common_cancle),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        customSlidDialog.dismiss();
                    }
                });
        customSlidDialog.show();
    }

    @SuppressLint("InflateParams")
    private void showWeekDialog() {
        final CustomSlidDialog weekDialog = CustomSlidDialog.weekSelectDialog(this);
        weekDialog.setTitleTextColor(getResources().getColor(R.color.main_color));
        weekDialog.setTitleLineColor(getResources().getColor(R.color.main_color));
        weekDialog.setTitleBackgroundColor(getResources().getColor(R.color.background_light_10));
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.timer_week_grid_selector, null);
        setWeekSelectorWhiteStyle(view);
        weekDialog.setContentViewOnly(view);
        // Indices 0 to 6 are the day buttons, 7 the all-day button and 8 and 9 the OK and cancel
        // containers, matching the WeekBtTags ordinals.
        int[] weekResIds = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur,
                R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day, R.id.ok_container, R.id.cancel_container };
        final ArrayList<View> weekDialogViews = new ArrayList<View>();
        for (int i = 0; i < weekResIds.length; i++) {
            View v = view.findViewById(weekResIds[i]);
            weekDialogViews.add(v);
            v.setTag(WeekBtTags.values()[i]);
            // Only day buttons start selected from the mask: with mTmpWeek 0x41, bit 0 and bit 6
            // are set, so Sunday and Saturday show as selected.
            if (i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
                if ((mTmpWeek & (1 << i)) > 0) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeekBtTags tag = (WeekBtTags) v.getTag();
                    switch (tag) {
                        // Tests the mask before it is changed: if not every day is set, all seven
                        // buttons are selected and the mask becomes 0x7F; if it already is 0x7F,
                        // all are cleared and it becomes 0.
                        case WEEK_BT_ALL_DAY:
                            for (int i = 0; i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); i++) {
                                weekDialogViews.get(i).setSelected(mTmpWeek != 0x7F);
                            }
                            mTmpWeek = (mTmpWeek != 0x7F ? 0x7F : 0);
                            break;
                        // OK keeps the mask built in the dialog and refreshes the week view.
                        case WEEK_BT_OK:
                            weekDialog.dismiss();
                            getRepeatDesc();
                            break;
                        // Cancel restores the mask from the timer record, dropping day toggles
                        // made in the dialog and any earlier unsaved changes to the repeat days.
                        case WEEK_BT_CANCEL:
                            mTmpWeek = mTimer.week;
                            weekDialog.dismiss();
                            getRepeatDesc();
                            break;
                        default:
                            // A day button flips its own selection, then sets or clears the bit at
                            // its ordinal.
                            v.setSelected(!v.isSelected() ? true : false);
                            if (v.isSelected()) {
                                mTmpWeek = mTmpWeek | (1 << tag.ordinal());
                            } else {
                                // Clears one bit: removing Saturday from 0x41 ANDs with 0x7F minus
                                // 0x40, that is 0x3F, leaving 0x01; any bits above bit 6 are also
                                // dropped.
                                mTmpWeek = mTmpWeek & (0x7F - (1 << tag.ordinal()));
                            }
                            break;
                    }

                }

            });
        }
        weekDialog.show();
    }

    /** 设置week dialog为白色风格 */
    private void setWeekSelectorWhiteStyle(View parent) {
        // Gives the week grid a white background with gray pressed states and main-color OK and
        // cancel text, in place of its layout colors.
        parent.setBackgroundColor((this.getResources().getColor(R.color.white)));
        RelativeLayout cancelContainer = (RelativeLayout) parent
                .findViewById(R.id.cancel_container);
        cancelContainer.setBackgroundResource(R.drawable.selector_rect_press_gray);
        TextView cancel = (TextView) parent.findViewById(R.id.bt_cancel);
        cancel.setTextColor(this.getResources().getColor(R.color.main_color));
        RelativeLayout okContainer = (RelativeLayout) parent.findViewById(R.id.ok_container);
        okContainer.setBackgroundResource(R.drawable.selector_rect_press_gray);
        TextView ok = (TextView) parent.findViewById(R.id.bt_ok);
        ok.setTextColor(this.getResources().getColor(R.color.main_color));

        int[] weekResIds = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur,
                R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day };
        for (int id : weekResIds) {
            Button bt = (Button) parent.findViewById(id);
            bt.setBackgroundResource(R.drawable.week_bt_bg_gray);
            bt.setTextColor(this.getResources().getColor(R.color.black));
        }
    }

    /**
     * Only hands the mask to the week view, which shows the selected days; no repeat text is built
     * here.
     */
    private void getRepeatDesc() {
        mWeekSelView.setWeek(mTmpWeek);
    }

    /**
     * After the base handler runs, messages 1, 2, 3 and 11 lead to a status check on the slave,
     * and 2004 shows the common_timer_conflict alert.
     */
    @Override
    protected void CallbackHandler(int msg, int arg1, int arg2) {
        super.CallbackHandler(msg, arg1, arg2);
        switch (msg) {
            case 1:
            case 2:
            case 3:
            case 11:
                // The slave is looked up again on each message; if it is gone, the status check is
                // skipped.
                Slave si = (Slave) (UserManager.getObjByHandle(mHandle, isPhoneUser));
                if (si == null)
                    break;
                // Wraps the slave's handle and dev_info in a DevInfo so checkStatus can work on it
                // like any other device.
                DevInfo dev = DevInfo.buildRFSlaveVirtualDevInfo(si.handle, si.dev_info);
                checkStatus(msg, arg1, dev);
                break;

            case 2004:
                AlertToast.showAlert(this, getString(R.string.common_timer_conflict));
                break;
        }
    }
}

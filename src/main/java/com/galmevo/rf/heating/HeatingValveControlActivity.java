/*
 * Shows and controls one RF heating valve sub-device, picked by the int "handle" in the launching
 * Intent. refreshUI looks the device up through UserManager, caches its HeatingValveStat and
 * HeatingValue, and repaints room and set temperature, battery, child lock, window, mode, the
 * shortcut countdown and the weekly list; lifecycle methods and library callbacks drive it. The
 * wheel, power icon, timer icon and mode button first change the cached state, then send a CLib
 * command, and most of them then call setPostHandlerRun, which blocks refreshUI for 10 seconds so
 * older device reports cannot overwrite the local change. The shortcut countdown runs locally in
 * mTimerValue, one tick per second, and additions to it are animated.
 */
package com.galmevo.rf.heating;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveDayPeriod;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.SquareImageView;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HeatingValveControlActivity extends BaseActivity {
    private Obj obj;
    private DevInfo devInfo;
    private Slave slave;
    /**
     * Key for the UserManager lookup and for every CLib command; stays 0 if the Intent carried no
     * extras.
     */
    private int handle;
    private SquareImageView heatingCircle;
    /**
     * Built once in initAnim; it spins heatingCircle while the set temperature is above the
     * minimum.
     */
    private RotateAnimation rotateAnimation;
    private TextView tvRoomTemp;
    private TextView tvRoomTempUnit;
    private TextView tvSetTemp;
    private TextView tvSetTempUnit;
    private LinearLayout llShortcutTimer;
    private ImageView imvShortcutTimer;
    private TextView tvShortCutTimer;
    /**
     * All timer constants below are in seconds.
     */
    private final int ADD_TIMER_ANIM_DURATION = 1 * 1000; // 1s
    private final int SHORT_TIME_DICOMP_CENTER = 1 * 60 * 60;  // 1小时
    private final int SHORT_TIME_DICOMP_TOP    = 7 * 60 * 60;  // 7小时
    private final int SHORT_TIME_DICOMP_END    = 8 * 60 * 60;  // 8小时
    /**
     * 28800 - 60 = 28740 s; a running timer at or above this gets nothing added, so the next tap
     * clears it.
     */
    private final int SHORT_TIME_DICOMP_CALCULATE_END = SHORT_TIME_DICOMP_END - 60;  // 8小时前1分钟
    /**
     * 1800 s, the step used when a timer starts, restarts or is still under one hour.
     */
    private final int SHORT_TIME_INTERVAL_LIT    = SHORT_TIME_DICOMP_CENTER / 2;//定时的间隔
    private final int SHORT_TIME_INTERVAL_LARG    = SHORT_TIME_DICOMP_CENTER;//定时的间隔

    private HorizontalWheelView horWheelview;
    private LinearLayout llControl;
    private ListView listview;
    /**
     * True while the add animation runs: mTimerValue does not yet hold the added seconds, the tick
     * handler leaves the text alone, and clickTime ignores taps.
     */
    private boolean isAnimAddTime;
    private TextView tvDevTime;



    private ImageView imvChildLock;
    private ImageView imvHeatingPower;
    private TextView tvHeatingPower;
    private ImageView imvWindow;
    private ImageView imvPowerSave;
    private ImageView imvSetTimer;


    /**
     * Seconds left on the local countdown; ticks lower it down to -1, and only values of 0 or more
     * are drawn.
     */
    private int mTimerValue;
    protected SoundUtls soundUtls;

    private HeatingShowPanel heatingShowPanel;
    private HeatingValveStat heatingValveStat;
    private HeatingValue heatingValue;

    //用于显示的温度数据
    private  float[] tempValues;
    //用于显示的中文或者字符串值
    private String[] dispItems;

    /**
     * False during the 10-second hold started by setPostHandlerRun; refreshUI does nothing while
     * it is false.
     */
    private boolean isCanRefreshUI = true;
    private Handler postHandler = new Handler();
    /**
     * Ends the hold and repaints from the latest device data.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            isCanRefreshUI = true;
            refreshUI();
        }
    };

    /**
     * The pending runnable is removed first, so repeated commands restart the window instead of
     * stacking: taps at t=0 s and t=4 s give one refresh at t=14 s.
     */
    private void setPostHandlerRun() {
        isCanRefreshUI = false;
        postHandler.removeCallbacks(refreshRunnable);
        postHandler.postDelayed(refreshRunnable, 10000L);
    }

    /**
     * Each message is one tick from mCountDownTimer: it lowers mTimerValue by one second and
     * redraws it, unless an add animation owns the text.
     */
    private Handler mTimerCountdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mTimerValue >= 0) {
                --mTimerValue;
            }

            if (!isAnimAddTime && mTimerValue >= 0) {
                tvShortCutTimer.setText(buildTimeString(mTimerValue));
            }
            return true;
        }
    });

    // 每秒触发一次倒计时
    private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(mTimerCountdownHandler);

    /**
     * Pads every field to two digits, so 5 becomes "05".
     */
    private DecimalFormat df = new DecimalFormat("00");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the handle before the layout is set, so it is ready before the first refresh.
        getExtraData();
        setContentView(R.layout.page_heating_control);

        setTitleVisibility(true);

        initMoreMenu();

        // The title button toggles between auto and manual mode.
        addTitleButton(R.drawable.heating_change_mode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangeMode();
            }
        });

        // 初始化声音USUtils类
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    protected  void onDestroy() {
        // Removes the pending refresh so it cannot fire after the screen is gone.
        postHandler.removeCallbacks(refreshRunnable);
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
        }

        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }


    /**
     * 获取传递过来的参数
     */
    private void getExtraData() {
        // Without extras the handle keeps its default of 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
        }
    }

    /**
     * 刷新APP数据
     *
     */
    private boolean refreshData() {
        // Returns true once a HeatingValveStat is cached; the field is only overwritten here,
        // never cleared, so if a later lookup finds nothing the previous stat and slave stay in
        // use.
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            setTitle(obj.getObjName());
            devInfo = obj.dev_info;
            // Only a Slave carries rfdev; dev_priv_data is cast to HeatingValue, so any other type
            // would throw ClassCastException here.
            if (obj instanceof Slave) {
                slave = (Slave) obj;
                if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                    heatingValue = (HeatingValue) slave.rfdev.dev_priv_data;
                    if (heatingValue != null && heatingValue.stat != null) {
                        heatingValveStat = heatingValue.stat;
                    }

                }
            }

        }
        return heatingValveStat != null;
    }

    //刷新数据和UI
    private void refreshUI() {
        // Order matters: refreshData must succeed first, and then refreshShortCutTimer can use
        // slave, because the stat is only cached inside the Slave branch.
        if (isCanRefreshUI) {
            if (refreshData()) {
                refreshHeatingOnoffTemp();
                refreshUIValue();
                refreshMode();
                refreshShortCutTimer(slave.shortcuts_onoff);

                if (mDataAdapter != null) {
                    mDataAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The wheel and the set-temperature text are reset only while getScrollState() returns 0, so a
     * refresh does not move the wheel while it reports any other state.
     */
    private void refreshHeatingOnoffTemp() {
        refreshHeatingOnoff();
        //根据当前值设置上轮子的index值
        int postion = getHeatTempId();
        Log.Activity.e("horWheelview.getScrollState() = " +  horWheelview.getScrollState());
        if (horWheelview.getScrollState() == 0) {
            horWheelview.setValue(postion);
            setHeatTemp(postion);
        }
    }

    /**
     * manual_temp is in tenths, so 215 becomes 21.5 and is matched by exact float equality against
     * tempValues; with no match, for example the off value or a value off the step grid, position
     * 0 is returned.
     */
    private int getHeatTempId() {
        int result = 0;
        if (tempValues != null && heatingValveStat != null) {
            for (int i = 0; i < tempValues.length; i++) {
                float temp = heatingValveStat.manual_temp / 10f;
                if (temp == tempValues[i]) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }


    private void refreshMode() {
        // A true mode is auto: the manual control row is hidden and the weekly schedule list is
        // shown.
        if (heatingValveStat.mode) {
            llControl.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            tvDevTime.setText(getString(R.string.heating_auto_mode));
        } else {
            tvDevTime.setText(getString(R.string.heating_manual));
            llControl.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }

    }

    private void refreshHeatingOnoff() {
        // At or below the minimum (and not the off value) the circle animation is cleared and
        // hidden; otherwise the getAnimation() check keeps each refresh from restarting a spin
        // that is already running.
        if (heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10f && heatingValveStat.manual_temp != HeatingValveStat.HEATING_TEMP_OFF) {
            imvPowerSave.setImageResource(R.drawable.heating_high_power);
            heatingCircle.clearAnimation();
            heatingCircle.setVisibility(View.GONE);
            imvSetTimer.setImageResource(R.drawable.tcm_ctrl_timer_on);
        } else {
            imvPowerSave.setImageResource(R.drawable.tcm_ctrl_power);
            if (heatingCircle.getAnimation() == null) {
                heatingCircle.setAnimation(rotateAnimation);
                rotateAnimation.start();
            }
            heatingCircle.setVisibility(View.VISIBLE);
            imvSetTimer.setImageResource(R.drawable.tcm_ctrl_timer_off);
        }
    }

    private void refreshUIValue() {
        // Clamps current_temp to ±600 tenths (±60.0) and writes it back into the cached stat
        // before it is drawn.
        heatingValveStat.current_temp = (short) MyUtils.limitalue(-600.0F, 600.0F, heatingValveStat.current_temp);
        tvRoomTemp.setText("" + MyUtils.getFormat(MyUtils.getDisplayTemp(this, heatingValveStat.current_temp / 10f), 1));

        // Assumes the icon's drawable is a LevelListDrawable; level 0 is picked when the battery
        // reports HEATING_POWER_LOW.
        LevelListDrawable llDrawable = (LevelListDrawable) imvHeatingPower.getDrawable();

        if (heatingValveStat.battery == HeatingValveStat.HEATING_POWER_LOW) {
            llDrawable.setLevel(0);
            imvHeatingPower.setVisibility(View.VISIBLE);
        } else {
            imvHeatingPower.setVisibility(View.GONE);
        }

        //童锁
        if (heatingValveStat.child_proof) {
            // 255 is fully opaque for an active feature and 105 dims an inactive one; the window
            // icon below uses the same rule.
            imvChildLock.setAlpha(255);
        } else {
            imvChildLock.setAlpha(105);
        }

        //窗控
        if (heatingValveStat.windowfun) {
            imvWindow.setAlpha(255);
        } else {
            imvWindow.setAlpha(105);
        }
    }



    /**
     * 清除定时
     */
    private void clearCutDownTime(ShortcutPower shortcuts_onoff) {
        // A null shortcut sends nothing. Otherwise the shortcut is disabled locally, the row is
        // hidden, the countdown drops to 1 (setTimerValue turns 0 into 1), and a disable command
        // with time 0 goes to the device.
        if (shortcuts_onoff != null) {
            shortcuts_onoff.enable = false;
            shortcuts_onoff.time = (int) (System.currentTimeMillis() / 1000);
            llShortcutTimer.setVisibility(View.INVISIBLE);
            setTimerValue(0);
            CLib.ClRfCommSetShortcutOnoff(handle, false, false, 0);
        }
    }

    /**
     * 点击定时
     */
    private void setShortCutTimer() {
        // The sound plays before the offline check, so every tap gets feedback.
        soundUtls.playSound(1);
        if (heatingValveStat == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            return;
        }
        if (slave.is_support_public_shortcuts_onoff && slave.shortcuts_onoff != null) {
            // The target state passed on is true when manual_temp is at or below the minimum and
            // false otherwise, the opposite of the state refreshShortCutTimer derives.
            if (heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10f) {
                clickTime(true, slave.shortcuts_onoff);
            } else {
                clickTime(false, slave.shortcuts_onoff);
            }
        } else {
            AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
        }
    }

    /**
     * 点击以后发送设置定时命令
     * @param onoff
     */
    protected void clickTime(boolean onoff, ShortcutPower shortcuts_onoff) {
        // Taps during an add animation are dropped, so the local and sent remaining times stay in
        // step.
        if(isAnimAddTime){
            return;
        }

        // caculateAddTime gets the inverted state. If the stored shortcut points the other way, or
        // is disabled, this returns 1800. If it is enabled in the same direction, the amount is
        // tiered by its remaining time: 3000 s gets +1800, giving 4800; 4800 gets +3600; 25500
        // gets 28800 - 25500 = 3300, reaching 28800; 28800 gets 0, which clears the timer.
        int time = caculateAddTime(!onoff, shortcuts_onoff);// 统计出需要增加的时间量
        Log.Activity.e("ShortcutPower---time = "+time);
        boolean enable = time != 0 ? true : false;
        if (enable) {
            // Switching direction restarts the countdown from 1 s before the 1800 s is added.
            if (shortcuts_onoff.onoff == !onoff) {
                setTimerValue(0);
            }
            addTimerValue(true, time);
            llShortcutTimer.setVisibility(View.VISIBLE);
        } else {
            setTimerValue(0);
            llShortcutTimer.setVisibility(View.INVISIBLE);
        }

        // While the animation runs, the sent time is mTimerValue plus the addition; without
        // animation mTimerValue already holds it. A clearing tap stores and sends 1.
        shortcuts_onoff.setRemainTime(getCurrentCutDownTime(time));

        shortcuts_onoff.enable = enable;
        shortcuts_onoff.onoff = onoff;
        setTimerOnOffIc(onoff);
        CLib.ClRfCommSetShortcutOnoff(handle, shortcuts_onoff.enable, shortcuts_onoff.onoff, shortcuts_onoff.getRemainTime());
        setPostHandlerRun();
    }

    protected void setTimerOnOffIc(boolean onoff){
        // Only the icon changes; the row's visibility is handled by the callers.
        int ic = onoff?R.drawable.tcm_ctrl_timer_on:R.drawable.tcm_ctrl_timer_off;
        imvShortcutTimer.setImageResource(ic);
    }

    /**
     * 构建时分秒显示
     *
     * @return
     */
    private String buildTimeString(int time) {
        // 3725 s gives s=5, m=62, h=1, then m=2, so "01:02:05". Hours do not wrap, so 28800 shows
        // "08:00:00".
        StringBuffer sBuffer = new StringBuffer();
        int s = time % 60;
        int m = time / 60;
        int h = m / 60;
        m = m % 60;
        sBuffer.append(df.format(h)).append(":").append(df.format(m)).append(":").append(df.format(s));

        return sBuffer.toString();
    }

    /**
     * Values of 0 or less do nothing. The ticker is started if it is idle. On API 11 and later
     * with anim set, the decelerating one-second animation shows mTimerValue + val on each frame
     * without touching mTimerValue, so ticks during the animation still count; only the frame
     * whose value equals addValue commits it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void addTimerValue(boolean anim, final int addValue) {
        if (addValue > 0) {
            if (!mCountDownTimer.isRunning()) {
                mCountDownTimer.startSecondTimer();
            }

            if (anim && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                ValueAnimator animator = ValueAnimator.ofInt(addValue);
                animator.setDuration(ADD_TIMER_ANIM_DURATION);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        if (addValue == val) {
                            isAnimAddTime = false;
                            mTimerValue += addValue;
                        } else {
                            tvShortCutTimer.setText(buildTimeString(mTimerValue + val));
                        }
                    }
                });
                // Set before start(), so a listener call that commits during start() clears it
                // again.
                isAnimAddTime = true;
                animator.start();
            } else {
                mTimerValue += addValue;
            }
        }
    }

    /**
     * Pairs with addTimerValue: while the animation is pending, the addition is not yet in
     * mTimerValue.
     */
    protected int getCurrentCutDownTime(int addValue) {
        if(isAnimAddTime){
            return mTimerValue + addValue;
        }
        return mTimerValue;
    }

    /**
     * 计算需要增加的倒计时 <br/>
     *
     * @param onoff   要设置的开关状态 true:开 false:关
     * @param scp     {@link ShortcutPower}
     * @return 返回需要增加的倒数定时时间，如果返回0表示清除定时
     */
    protected int caculateAddTime(boolean onoff, @NonNull ShortcutPower scp) {
        // interval is the stored shortcut's remaining time, not the local mTimerValue.
        int addTime;
        int interval = scp.getRemainTime();
        if (!scp.enable || scp.onoff == onoff) { // 定时未启动或都是开(或关)，累加30分钟
            addTime = SHORT_TIME_INTERVAL_LIT;
        } else { // 定时已经启动且onoff状态不同
            if(interval >= SHORT_TIME_DICOMP_CALCULATE_END){
                addTime = 0;
            }else if(interval > SHORT_TIME_DICOMP_TOP){
                addTime = SHORT_TIME_DICOMP_END - interval;   // 补到8小时结束
            }else if(interval >= SHORT_TIME_DICOMP_CENTER){
                addTime = SHORT_TIME_DICOMP_CENTER;
            }else{
                addTime = SHORT_TIME_INTERVAL_LIT;
            }
        }
        return addTime;
    }

    /**
     * Anything above 28800 is capped at 28800. Negative values pass unchanged. Any value starts
     * the ticker if it is idle.
     */
    protected void setTimerValue(int timerValue) {
        mTimerValue = timerValue;
        if (mTimerValue > SHORT_TIME_DICOMP_END) {
            mTimerValue = SHORT_TIME_DICOMP_END;
        } else {
            if (mTimerValue == 0) {
                // 等于1秒是为了能看一下文本更新
                mTimerValue = 1;
            }
        }

        if (!mCountDownTimer.isRunning()) {
            mCountDownTimer.startSecondTimer();
        }
    }

    /**
     * The current state is derived from manual_temp: at or below the minimum it is false. A null
     * shortcut, or one whose target equals that state, has nothing pending, so 00:00:00 is written
     * and the row hidden. Example: valve at the minimum, shortcut onoff true, enabled, 1200 s
     * left; the row shows and counts down from "00:20:00".
     */
    protected void refreshShortCutTimer(ShortcutPower shortcuts_onoff) {
        boolean onoff;
        if (heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10f) {
            onoff = false;
        } else {
            onoff = true;
        }

        ShortcutPower scp = shortcuts_onoff;
        if (scp == null || scp.onoff == onoff) {
            tvShortCutTimer.setText(buildTimeString(0));
            llShortcutTimer.setVisibility(View.INVISIBLE);
            return;
        }

        // Past the check above, this is always the inverse of the derived state.
        onoff = scp.onoff;
        int cutdownTime = scp.getRemainTime();
        // A disabled shortcut hides the row and sends 0 to setTimerValue, which stores 1; negative
        // remaining time is treated the same way.
        if (!scp.enable) {
            cutdownTime = 0;
            llShortcutTimer.setVisibility(View.INVISIBLE);
        } else {
            llShortcutTimer.setVisibility(View.VISIBLE);
        }
        if (cutdownTime < 0) {
            cutdownTime = 0;
        }
        setTimerValue(cutdownTime);
        setTimerOnOffIc(onoff);
    }


    /**
     * The end labels are detected by comparing against the min and max strings placed in dispItems
     * by initSubView. The ends show that label at 50sp with no unit; every other position shows
     * the converted number at 55sp with the unit.
     */
    private void setHeatTemp(int position) {
        heatingShowPanel.setProgress(position);

        if (!dispItems[position].equals(getString(R.string.heating_temp_min)) && !dispItems[position].equals(getString(R.string.heating_temp_max))) {
            tvSetTempUnit.setVisibility(View.VISIBLE);
            tvSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55f);
            tvSetTemp.setText(MyUtils.getFormat(MyUtils.getDisplayTemp(this, tempValues[position]), 1).toString());
        } else {
            tvSetTempUnit.setVisibility(View.GONE);
            tvSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
            tvSetTemp.setText(dispItems[position]);
        }
    }

    /**
     * After the refresh, the panel progress is applied again 50 ms later, through a post on the
     * panel itself.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshUI();
        heatingShowPanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                heatingShowPanel.setProgress(getHeatTempId());
            }
        }, 50);
    }

    /**
     * Repaints again and rereads the sound setting for the wheel.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
        if (horWheelview != null) {
            horWheelview.setDefaultSoundEnable(ConfigUtils.getSoundEnable());
        }
    }

    /**
     * Builds the wheel's lookup tables. tempValues gets (MAX - MIN) / STEP positions, truncated by
     * the int cast, plus one; position i holds MIN + i*STEP rounded to one decimal. tempValues
     * keeps the raw value sent to the device, while dispItems holds the label from getDisplayTemp
     * plus the unit.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        heatingCircle = (SquareImageView) subFindViewById(R.id.heating_circle);
        tvRoomTemp = (TextView) subFindViewById(R.id.tv_room_temp);
        tvRoomTempUnit = (TextView) subFindViewById(R.id.tv_room_temp_unit);
        tvSetTemp = (TextView) subFindViewById(R.id.tv_set_temp);
        tvSetTempUnit = (TextView) subFindViewById(R.id.tv_set_temp_unit);

        llShortcutTimer = (LinearLayout) subFindViewById(R.id.ll_shortcut_timer);
        imvShortcutTimer = (ImageView) subFindViewById(R.id.imv_shortcut_timer);
        tvShortCutTimer = (TextView) subFindViewById(R.id.tv_shortcut_timer);
        tvDevTime = (TextView) subFindViewById(R.id.tv_dev_time);

        imvChildLock = (ImageView) subFindViewById(R.id.imv_child_lock);
        imvHeatingPower = (ImageView) subFindViewById(R.id.imv_heating_power);
        tvHeatingPower = (TextView) subFindViewById(R.id.tv_heating_power);
        imvWindow = (ImageView) subFindViewById(R.id.imv_window);
        imvPowerSave = (ImageView) subFindViewById(R.id.imv_heating_onoff);
        imvSetTimer = (ImageView) subFindViewById(R.id.imv_set_timer);

        heatingShowPanel = (HeatingShowPanel) subFindViewById(R.id.heatingShowPanel);
        horWheelview = (HorizontalWheelView) subFindViewById(R.id.hor_wheelview);
        llControl = (LinearLayout) subFindViewById(R.id.ll_control);
        listview = (ListView) subFindViewById(R.id.listview);

        heatingShowPanel.setUnit(MyUtils.getTempUintString(this));
        tvSetTempUnit.setText(MyUtils.getTempUintString(this));
        tvRoomTempUnit.setText(MyUtils.getTempUintString(this));

        mDataAdapter = new SetTempDataAdapter();
        listview.setAdapter(mDataAdapter);

        //初始化轮子的数据
        tempValues = new float[(int)((HeatingValveStat.HEATING_TEMP_MAX-HeatingValveStat.HEATING_TEMP_MIN)/HeatingValveStat.HEATING_TEMP_STUP)+1];

        heatingShowPanel.setMinProgress(0);
        heatingShowPanel.setMaxProgress(tempValues.length-1);

        //初始化设置温度的数据
        dispItems=new String[tempValues.length];
        String unit = MyUtils.getTempUintString(this);
        for (int i = 0; i < dispItems.length; i++) {
            tempValues[i]=MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN+i*HeatingValveStat.HEATING_TEMP_STUP,1).floatValue();
            dispItems[i] = new StringBuilder(String.valueOf(MyUtils.getDisplayTemp(this, tempValues[i]))).append(unit).toString();
        }
        // The first and last labels are replaced by the min and max strings, which setHeatTemp
        // compares against.
        dispItems[0] = getString(R.string.heating_temp_min);
        dispItems[dispItems.length - 1] = getString(R.string.heating_temp_max);



        horWheelview.setMaxValue(dispItems.length - 1);
        horWheelview.setValue(0);
        horWheelview.setWrapSelectorWheel(false);
        horWheelview.setDisplayedValues(dispItems);
        horWheelview.setWheelItemCount(5);
        horWheelview.setNormalTextColor(main_color);

        // Fires once the wheel settles: 21.5 is stored as 215 tenths and the temperatures are
        // sent.
        horWheelview.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(HorizontalWheelView picker, int value) {
                Log.Activity.e("temp = " + tempValues[value] * 10f);
                if (heatingValveStat == null) {
                    AlertToast.showAlert(HeatingValveControlActivity.this, getString(R.string.sys_dev_offline));
                    return;
                }
                heatingValveStat.manual_temp = (short)(tempValues[value] * 10f);
                refreshHeatingTempOnoff();
            }
        });
        // Runs on every step to update the display. Crossing into or out of position 0, the
        // minimum, changes the on/off state derived from manual_temp, so any pending shortcut is
        // cleared.
        horWheelview.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {
            @Override
            public void onValueChange(HorizontalWheelView picker, int oldVal, int newVal) {
                setHeatTemp(newVal);
                if (slave == null) {
                    return;
                }
                if (oldVal == 0 && newVal != 0) {
                    clearCutDownTime(slave.shortcuts_onoff);
                } else if (oldVal != 0 && newVal == 0) {
                    clearCutDownTime(slave.shortcuts_onoff);
                }

            }
        });
        horWheelview.setDefaultSoundEnable(true);
        tvHeatingPower.setVisibility(View.GONE);

        initAnim();


        setSubViewOnClickListener(imvPowerSave);
        setSubViewOnClickListener(imvSetTimer);
    }

    private void initAnim() {
        if (rotateAnimation == null) {
            // One full turn around the view centre every 5 s, linear and repeating; the null check
            // keeps a single instance.
            rotateAnimation = new RotateAnimation(0, 1.0f * 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration((long) (5 * 1.0f * 1000));
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return input;
                }
            });
            rotateAnimation.setFillAfter(true);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int v_id = v.getId();

        if(v_id == R.id.imv_set_timer){
            setShortCutTimer();
        }else if(v_id == R.id.imv_heating_onoff){
            setHeatingPower();
        }


    }

    /**
     * A temperature above the minimum is lowered to it; one already at or below is left alone. Any
     * shortcut is then cleared and the temperatures are sent.
     */
    private void setHeatingPower() {
        if (heatingValveStat == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {
            if (heatingValveStat.manual_temp > HeatingValveStat.HEATING_TEMP_MIN * 10f) {
                heatingValveStat.manual_temp = (short) (HeatingValveStat.HEATING_TEMP_MIN * 10f);
            }

            clearCutDownTime(slave.shortcuts_onoff);
            refreshHeatingTempOnoff();
        }
    }

    /**
     * Repaints from the cached stat first, which moves the wheel to manual_temp, then sends all
     * three temperatures copied from the cache and starts the refresh hold.
     */
    private void refreshHeatingTempOnoff() {

        refreshHeatingOnoffTemp();

        if (heatingValveStat == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {

            HeatingValveTemp heatingTemp = new HeatingValveTemp();
            heatingTemp.manual_temp = heatingValveStat.manual_temp;
            heatingTemp.heat_temp = heatingValveStat.heat_temp;
            heatingTemp.economy_temp = heatingValveStat.economy_temp;
            CLib.ClHeatingValveTempCtrl(handle, heatingTemp);
            setPostHandlerRun();
        }
    }

    /**
     * Flips the cached mode and repaints before sending, so the screen changes at once; 1 is sent
     * for auto and 0 for manual.
     */
    private void setChangeMode() {
        if (heatingValveStat == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {
            heatingValveStat.mode = !heatingValveStat.mode;
            refreshMode();
            if (heatingValveStat.mode) {
                CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_MODE, (byte) 1);
            } else {
                CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_MODE, (byte) 0);
            }
            setPostHandlerRun();
        }
    }

    /**
     * 初始化更多菜单操作<br>
     */
    private void initMoreMenu() {
        // A single menu entry, matched by its label text; the info page gets a DevInfo built from
        // obj, whose nickname falls back to the serial number when the name is empty.
        List<MoreMenuData> data = new ArrayList<MoreMenuData>();

        MoreMenuData MenuData = new MoreMenuData(R.drawable.img_rf_heating, getString(R.string.dev_info_title));
        data.add(MenuData);
        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                if (item.equals(getString(R.string.dev_info_title))) {
                    if (obj != null) {
                        DevInfo dev = new DevInfo();
                        dev.is_slave = true;
                        dev.sn = obj.sn;
                        dev.handle = obj.handle;
                        dev.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) : obj.name;
                        dev.sub_type = obj.dev_info.sub_type;
                        UIHelper.showEPlugDevInfoPage(HeatingValveControlActivity.this, dev);
                    }
                }
            }
        });
    }


    /**
     * Refreshes for events 1–4 and 11 also run checkStatus, and event 30 only refreshes; all of
     * these do nothing during a hold. Event 1298 shows the failure toast and ends the hold early,
     * so device data replaces the locally changed values.
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                refreshUI();
                checkStatus(event, obj_handle, devInfo);
                break;
            case 30:
                refreshUI();
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                isCanRefreshUI = true;
                refreshUI();
                break;
            default:
                break;
        }
    }


    /**
     * Created in initSubView; refreshUI checks it for null before notifying.
     */
    private SetTempDataAdapter mDataAdapter;

    /**
     * One row per day_period entry; the row title comes from week_array at the same index, so that
     * array needs at least as many entries.
     */
    public class SetTempDataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return heatingValue !=  null && heatingValue.day_period != null ?heatingValue.day_period.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return heatingValue !=  null && heatingValue.day_period != null ?heatingValue.day_period[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in a recycled row's tag, and inflates a new row only when
            // none is given.
            TempItemHodler hodler;
            if (null != convertView) {
                hodler = (TempItemHodler) convertView.getTag();
            } else {
                hodler = new TempItemHodler(parent);
                convertView = hodler.itemRoot;
                convertView.setTag(hodler);
            }

            HeatingValveDayPeriod day_period = null;

            if (heatingValue != null && heatingValue.day_period != null) {
                day_period = heatingValue.day_period[position];
            }

            hodler.title.setText(HeatingValveControlActivity.this.getResources().getStringArray(R.array.week_array)[position]);
            if (day_period != null) {
                hodler.itemTime1.setText(day_period.getHotTimePeriod1Desc(false));
                hodler.itemTime2.setText(day_period.getEconomicTimePeriod1Desc(false));
                hodler.itemTime3.setText(day_period.getHotTimePeriod2Desc(false));
                hodler.itemTime4.setText(day_period.getEconomicTimePeriod2Desc(false));
                hodler.itemTime5.setText(day_period.getHotTimePeriod3Desc(false));
                // Every row shows the same heat and economy temperature text from the cached stat.
                hodler.itemValue.setText(heatingValveStat.getHotEconTemp(HeatingValveControlActivity.this));
            }

            hodler.setBarOnclickListenre(position);
            return convertView;
        }
    }


    private class TempItemHodler {
        private View itemRoot;
        private LinearLayout itemContent;
        private TextView title;
        private TextView itemValue;
        private TextView itemTime1;
        private TextView itemTime2;
        private TextView itemTime3;
        private TextView itemTime4;
        private TextView itemTime5;

        public TempItemHodler(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemRoot = inflater.inflate(R.layout.liststyle_heating_data_temp_set, parent, false);
            itemContent = (LinearLayout) subFindViewById(R.id.item_content, itemRoot);
            title = (TextView) subFindViewById(R.id.item_title, itemRoot);
            itemValue = (TextView) subFindViewById(R.id.item_value, itemRoot);
            itemTime1 = (TextView) subFindViewById(R.id.item_time_1, itemRoot);
            itemTime2 = (TextView) subFindViewById(R.id.item_time_2, itemRoot);
            itemTime3 = (TextView) subFindViewById(R.id.item_time_3, itemRoot);
            itemTime4 = (TextView) subFindViewById(R.id.item_time_4, itemRoot);
            itemTime5 = (TextView) subFindViewById(R.id.item_time_5, itemRoot);

        }

        /**
         * Set again on every getView, so a recycled row opens the day it now shows; the handle and
         * position are passed to the settings screen.
         */
        private void setBarOnclickListenre(final int position) {
            itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intentToTimer = new Intent(HeatingValveControlActivity.this, HeatingAutoSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", handle);
                    bundle.putInt("position", position);
                    intentToTimer.putExtras(bundle);
                    startActivity(intentToTimer);
                }
            });
        }
    }






}

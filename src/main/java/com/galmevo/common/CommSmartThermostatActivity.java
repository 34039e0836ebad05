/*
 * An abstract Android screen for editing a smart temperature schedule: a temperature range, an
 * hourly period, a set of weekdays and a mode, which subclasses load, bound and send for one
 * device. onCreate resets the fields to subclass defaults, reads the device handle from the
 * intent, loads an AcTempCtrl through refreshData and then sets the layout, after which
 * initSubView fills the labels from the fields. Each row opens a wheel dialog whose confirm
 * listener writes the picked values back into the fields and labels. The save button copies the
 * fields into acTempCtrl and passes it to sendCmd. The mode appears either as a two-state toggle
 * or as a list picked on a wheel, chosen by setModeStringList.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 智能温控.
 */
public abstract class CommSmartThermostatActivity extends BaseActivity {

    /**
     * Holds the settings returned by refreshTempCtrl; when it is null, save only closes the
     * screen, and onBackPressed reads it to restore the fields.
     */
    protected AcTempCtrl acTempCtrl;    // 温控智能数据
    
    /**
     * Read from the "handle" intent extra, defaulting to 0; on save, 0 skips sendCmd and simply
     * closes the screen.
     */
    protected int handle;               // 设备句柄

    // 温度范围选择
    private int minTemp = getTempDefaultMin();
    /**
     * These initializers run during construction, before any subclass field is set, so onCreate
     * assigns the same defaults again.
     */
    private int maxTemp = getTempDefaultMax();
    // 时段范围选择
    private int startTime = getTimeDefaultStart();
    /**
     * Hours from 0 to 23 as picked on the time wheel; an end not after the start means the period
     * ends on the next day.
     */
    private int endTime = getTempDefaultEnd();

    // 星期选择
    private int week = getWeekDefault();

    // mode 选择
    private byte mode;
    /**
     * True shows modeSwich as a two-state toggle; false shows txtvMode and opens a wheel over
     * mModeStringList.
     */
    private boolean isUseBooleanMode;
    /**
     * Parallel lists: the label at index i names the mode byte at index i, and both lookups below
     * depend on that pairing.
     */
    private ArrayList<String> mModeStringList;
    private ArrayList<Byte> mModeByteList;

    /**
     * Must run before initSubView, whose setMode call reads the lists when not in boolean mode; if
     * it is never called, the lists stay null and isUseBooleanMode stays false.
     */
    protected void setModeStringList(ArrayList<String> msList , ArrayList<Byte> mbList, boolean booleanMode){
        mModeStringList = msList;
        mModeByteList = mbList;
        isUseBooleanMode = booleanMode;
    }
    /**
     * Maps a mode byte to the toggle's checked state; this default reports false, so subclasses
     * using boolean mode override it.
     */
    protected boolean isFirstMode(byte mode){
        return false;
    }
    
    /**
     * Maps a toggle state back to a mode byte; this default returns the current mode, so toggling
     * changes nothing unless it is overridden.
     */
    protected byte getModeByIsFirstMode(boolean mode){
        return this.mode;
    }
    
    private WeekSelectView weekSelectView;
    private Button saveBtn;
    private ToggleButton modeSwich;

    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView maxTempTv;
    private TextView minTempTv;

    private TextView txtvMode;
    private View viewModeArrow;
    
    private View temperatureRl;
    private View periodRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults are set before refreshData so they apply whenever the loaded data falls outside
        // the temperature range.
        minTemp = getTempDefaultMin();
        maxTemp = getTempDefaultMax();
        startTime = getTimeDefaultStart();
        endTime = getTempDefaultEnd();
        week = getWeekDefault();
        super.onCreate(savedInstanceState);
        handle = getIntent().getIntExtra("handle", 0);

        // Loads the data before the layout so initSubView shows device values; a null result calls
        // finish, but the layout is still set afterwards.
        refreshData();
        setContentView(R.layout.activity_smart_thermostate);
        setTitleVisibility(true);
        setTitle(R.string.smart_tempe);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        txtvMode = (TextView)findViewById(R.id.txt_temperset_mode);
        viewModeArrow = findViewById(R.id.img_item_mode_arrow);
        
        temperatureRl = findViewById(R.id.temperatureRl);
        periodRl = findViewById(R.id.periodRl);
        minTempTv = (TextView) findViewById(R.id.minTempTv);
        maxTempTv = (TextView) findViewById(R.id.maxTempTv);
        // Equal bounds show one value with its unit; otherwise, for min 20 and max 26, the labels
        // read "20" and "-26" followed by the unit, both passed through MyUtils.getDisplayTemp.
        if(minTemp == maxTemp) {
            minTempTv.setText("");
            
            maxTempTv.setText(MyUtils.getDisplayTemp(CommSmartThermostatActivity.this, 
                    maxTemp) + MyUtils.getTempUintString(CommSmartThermostatActivity.this));
        } else {
            minTempTv.setText(MyUtils.getDisplayTemp(CommSmartThermostatActivity.this, 
                    minTemp) +"");
            maxTempTv.setText("-"+MyUtils.getDisplayTemp(CommSmartThermostatActivity.this, 
                    maxTemp) + MyUtils.getTempUintString(CommSmartThermostatActivity.this));
        }
        startTimeTv = (TextView) findViewById(R.id.startTimeTv);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        startTimeTv.setText(startTime+":00");
        // Equal or reversed hours wrap past midnight: start 22 and end 6 show "22:00" and "-", the
        // next-day text, then "6:00".
        if (startTime >= endTime) {
            endTimeTv.setText("-" + getString(R.string.intell_temp_nextday) + endTime + ":00");
        } else {
            endTimeTv.setText("-" + endTime + ":00");
        }
        modeSwich = (ToggleButton) findViewById(R.id.modeSwich);
        // The listener only restyles the toggle (checked: left and red; unchecked: right and
        // blue); the mode value itself changes in the click callback.
        modeSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("RtlHardcoded")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    modeSwich.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    modeSwich.setTextColor(getResources().getColor(R.color.red_font_color));
                } else {
                    modeSwich.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    modeSwich.setTextColor(getResources().getColor(R.color.blue_font_color));
                }
            }
        });
        // Setting the mode after the listener is attached means a switch to checked gets the same
        // styling as a user toggle.
        setMode(mode);
        weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
        weekSelectView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {

            @Override
            public void weekChangeLister(WeekSelectView weekSelectView, int weekData) {
                // Only stored here; it is written to acTempCtrl.week as a byte when saved.
                week = weekData;
                Log.Activity.e( "week="+weekData);
            }
        });
        weekSelectView.setWeek(week);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        // Registers the rows, the toggle and the save button whose ids the click callback below
        // compares.
        setOnClickListner(temperatureRl, periodRl, modeSwich, saveBtn);
        
        if (isUseBooleanMode) {
            modeSwich.setVisibility(android.view.View.VISIBLE);
            txtvMode.setVisibility(android.view.View.GONE);
            viewModeArrow.setVisibility(android.view.View.GONE);
        } else {
            modeSwich.setVisibility(android.view.View.GONE);
            txtvMode.setVisibility(android.view.View.VISIBLE);
            viewModeArrow.setVisibility(android.view.View.VISIBLE);
        }
        
        // modeRl is registered separately, so a click on the mode row is handled even in list
        // mode, where the toggle is hidden.
        setSubViewOnClickListener(findViewById(R.id.modeRl));
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Dispatches by view id: the temperature and period rows open wheel dialogs, the mode row
        // and toggle change the mode, and save writes and sends.
        int id = v.getId();
        if (id == R.id.temperatureRl) {
            showTempDialog();
        } else if (id == R.id.periodRl) {
            showTimeDialog();
        } else if (id == R.id.modeRl || id == R.id.modeSwich) {
            if (isUseBooleanMode) {
                // Boolean mode flips the current state and maps it back to a byte; setMode then
                // syncs the toggle to the new value.
                mode = getModeByIsFirstMode( !isFirstMode(mode));
                setMode(mode);
            } else {
                showChooseModeWheel();
            } 
        } else if (id == R.id.saveBtn) {
            if (acTempCtrl == null){
                finish();
            }else {
                // Narrowing casts keep only the low 8 bits, which the 0 to 23 hours fit; enable is
                // always set true on save.
                acTempCtrl.mode = mode;
                acTempCtrl.enable = true;
                acTempCtrl.temp_min = ((byte) minTemp);
                acTempCtrl.temp_max = ((byte) maxTemp);
                acTempCtrl.week = ((byte) week);
                acTempCtrl.begin_hour = ((byte) startTime);
                acTempCtrl.end_hour = ((byte) endTime);
                // A nonzero handle sends the command and shows CLib.showRSErro for any nonzero
                // response code; the screen closes in every branch.
                if (handle != 0) {
                    int responseCode = sendCmd(acTempCtrl);
                    if (responseCode != 0) {
                        CLib.showRSErro(getBaseContext(), responseCode);
                    }
                    finish();
                } else {
                    finish();
                }
            }
        }

    }
    
    private String getStringByteMode(byte mode) {
        return mModeStringList.get(getIdxOfModeArr(mode));
    }
    /**
     * Linear search over the byte list; for list [2,5,7] and mode 5 it returns 1, while an
     * unlisted mode falls back to index 0, the first label.
     */
    private int getIdxOfModeArr(byte mode) {
        int idx = 0;
        byte tm;
        for (int i=0;i<mModeByteList.size();i++) {
            tm = mModeByteList.get(i);
            if (tm == mode) {
                idx = i;
                break;
            }
        }
        return idx;
    }
    private void showChooseModeWheel(){
        showModeDialog(txtvMode);
    }

    /**
     * Reflects a mode byte in whichever control is in use: the toggle's checked state, or the
     * matching label text.
     */
    private void setMode(byte sMode) {
        if (isUseBooleanMode) {
            modeSwich.setChecked( isFirstMode(sMode));
        }else {
            txtvMode.setText(getStringByteMode(sMode));
        }
    }

    private void refreshData() {
        acTempCtrl = refreshTempCtrl();
        if (acTempCtrl == null){
            finish();
            return ;
        }
        
        // Only temp_min is checked against the range; with a range of 16 to 30, a stored temp_min
        // of 0 replaces all six fields with defaults, whereas a value in range takes all six from
        // the device.
        if(acTempCtrl.temp_min >= getTempRangValue(false) && acTempCtrl.temp_min <= getTempRangValue(true)) {
            minTemp =       (acTempCtrl.temp_min);
            maxTemp =       (acTempCtrl.temp_max);
            startTime =     (acTempCtrl.begin_hour);
            endTime =       (acTempCtrl.end_hour);
            week =          (acTempCtrl.week);
            mode =          (acTempCtrl.mode);
        } else {
            minTemp =       (getTempDefaultMin());
            maxTemp =       (getTempDefaultMax());
            startTime =     (getTimeDefaultStart());
            endTime =       (getTempDefaultEnd());
            week =          (getWeekDefault());
            mode =          getDefaultMode();
        }
    }
    
    /**
     * Restores the range and period from acTempCtrl so unsaved wheel edits are dropped; week and
     * mode are left as they are.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        minTemp = acTempCtrl.temp_min;
        maxTemp = acTempCtrl.temp_max;
        startTime = acTempCtrl.begin_hour;
        endTime = acTempCtrl.end_hour;
    }

    private void showTempDialog() {
        // Both temperature wheels are indexed from the lower bound, so item = temp - lower: with a
        // lower bound of 16, 20 is item 4.
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(CommSmartThermostatActivity.this, null);
        wheelDialogAttach.centerView.setVisibility(View.VISIBLE);
        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(true);
        wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(CommSmartThermostatActivity.this, getTempRangValue(false), getTempRangValue(true), 31));
        wheelDialogAttach.wheel1.setCurrentItem(minTemp - getTempRangValue(false));
        wheelDialogAttach.wheel1.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Keeps min no higher than max after wheel1 stops: with a range of 16 to 30, min
                // 25 and max 22 move wheel2 to item 10 (26); a min at the upper bound puts wheel2
                // at the top.
                int minTemp = wheelDialogAttach.wheel1.getCurrentItems() + getTempRangValue(false);
                int maxTemp = wheelDialogAttach.wheel2.getCurrentItems() + getTempRangValue(false);
                if(minTemp < getTempRangValue(true)) {
                    if(maxTemp < minTemp) {
                        wheelDialogAttach.wheel2.setCurrentItem(wheel.getCurrentItems() + 1);
                    }
                } else {
                    wheelDialogAttach.wheel2.setCurrentItem((getTempRangValue(true) - getTempRangValue(false)) , true);
                }
            }
        });

        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(true);
        // 添加 maxTemp 范围滚轮
        wheelDialogAttach.wheel2.setAdapter(new NumericWheelAdapter(CommSmartThermostatActivity.this, getTempRangValue(false), getTempRangValue(true), 31));
        wheelDialogAttach.wheel2.setCurrentItem(maxTemp - getTempRangValue(false));
        wheelDialogAttach.wheel2.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Mirror rule for wheel2: a max below the min pulls wheel1 to one item under it,
                // and a max at the lower bound resets wheel1 to item 0.
                int maxTemp = wheelDialogAttach.wheel2.getCurrentItems() + getTempRangValue(false);
                int minTemp = wheelDialogAttach.wheel1.getCurrentItems() + getTempRangValue(false);
                if (maxTemp > getTempRangValue(false)) {
                    if(minTemp > maxTemp) {
                        wheelDialogAttach.wheel1.setCurrentItem(wheel.getCurrentItems() - 1, true);
                    }
                } else {
                    wheelDialogAttach.wheel1.setCurrentItem(0);
                }
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields change only on confirm; the labels are rebuilt with the same
                // one-value or range format as in initSubView.
                minTemp = wheelDialogAttach.wheel1.getCurrentItems() + getTempRangValue(false);
                maxTemp = wheelDialogAttach.wheel2.getCurrentItems() + getTempRangValue(false);
                if (minTemp == maxTemp) {
                    minTempTv.setText("");

                    maxTempTv.setText(MyUtils.getDisplayTemp(getApplicationContext(), maxTemp) + MyUtils.getTempUintString(getApplicationContext()));
                } else {

                    minTempTv.setText(MyUtils.getDisplayTemp(getApplicationContext(), minTemp) + "");
                    maxTempTv.setText("-" + MyUtils.getDisplayTemp(getApplicationContext(), maxTemp) + MyUtils.getTempUintString(getApplicationContext()));
                }
            }
        };
        showDialog(wheelDialogAttach, listener, getString(R.string.temperature_keep_in));
    }
    
    private void showModeDialog(final TextView textView) {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
                this, null);
        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        // The wheel is non-cyclic, and its width is set to wrap its labels; the measure character
        // is the first character of the first label, so that label must not be empty.
        wheelDialogAttach.wheel1.setMeasureChar(mModeStringList.get(0).substring(0, 1));
        wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(mModeStringList, 0));
        wheelDialogAttach.wheel1.setCurrentItem(getIdxOfModeArr(mode));
        ViewGroup.LayoutParams lp = wheelDialogAttach.wheel1.getLayoutParams();
        lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        wheelDialogAttach.wheel1.setLayoutParams(lp);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected wheel index is turned back into a mode byte through the parallel
                // list.
                mode = mModeByteList.get(wheelDialogAttach.wheel1
                        .getCurrentItems());
                textView.setText(getStringByteMode(mode));
            }
        };
        showDialog(wheelDialogAttach, listener,
                getString(R.string.v3_layout_mode));

    }

    private void showTimeDialog() {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(CommSmartThermostatActivity.this, null);
        wheelDialogAttach.centerView.setVisibility(View.VISIBLE);
        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(true);
        // Both wheels list hours 0 to 23, so the item index equals the hour and needs no offset.
        wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(0, 23));

        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(true);
        wheelDialogAttach.wheel2.setAdapter(new NumericWheelAdapter(0, 23));

        wheelDialogAttach.wheel1.setCurrentItem(startTime);
        wheelDialogAttach.wheel2.setCurrentItem(endTime);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with temperature, the period fields are updated only on confirm, and the
                // next-day rule from initSubView is applied again.
                startTime = wheelDialogAttach.wheel1.getCurrentItems();
                endTime = wheelDialogAttach.wheel2.getCurrentItems();
                startTimeTv.setText(startTime+":00");
                if (startTime >= endTime) {
                    endTimeTv.setText("-" + getString(R.string.intell_temp_nextday) + endTime + ":00");
                } else {
                    endTimeTv.setText("-" + endTime + ":00");
                }
            }
        };
        showDialog(wheelDialogAttach, listener, getString(R.string.period_setting));
    }
    
    private void showDialog(CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach,
            View.OnClickListener positiveClickListner, String title) {
        // Confirm listeners passed here are the only places where dialog choices reach the fields.
        UIHelper.showDefualtDialog(this, wheelDialogAttach, positiveClickListner, title);
    }

    /**
     * Returns the stored settings for this screen; null makes refreshData close it.
     */
    protected abstract AcTempCtrl refreshTempCtrl();
    
    /**
     * false returns the lower temperature bound and true the upper; the wheels, offsets and
     * validity check all use this pair.
     */
    protected abstract int getTempRangValue(boolean range);
    
    protected abstract int getTempDefaultMin();
    
    protected abstract int getTempDefaultMax();
    
    protected abstract int getTimeDefaultStart();
    
    protected abstract int getTempDefaultEnd();
    
    protected abstract int getWeekDefault();

    protected abstract byte getDefaultMode();
    
    protected abstract byte getModeIdByRoomtemp();
    
    /**
     * Sends the settings to the device and returns 0 on success; any other value is shown through
     * CLib.showRSErro.
     */
    protected abstract int sendCmd(AcTempCtrl acTempCtrl);
    
}

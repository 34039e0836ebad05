/*
 * Shows and edits the eight temperature sections of one weekday's timer for a wall device, then
 * sends them back. onCreate reads the device handle, day index and heating mode from the intent
 * extras, asks for that day's timers and shows a progress dialog. onStart and device callbacks
 * call getDevInfo, which takes the day's section array from the device info and, 500 ms later,
 * copies it onto eight seek bars, check boxes and labels. User edits write straight into that same
 * array and clear is_refresh so later callbacks stop reloading it. Save passes the array to
 * ChiffoCtrlTimer.
 */
package com.galmevo.chiffoWall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoSectionTimer;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class ChiffoTimerPeriod extends BaseActivity {

    private Bundle Extras;
    /**
     * Device found by handle in getDevInfo; stays null if the lookup fails.
     */
    private DevInfo dev;
    private CustomProgressBarDialog cpBarDialog;
    /**
     * Points at the device info's own items array for the day, so edits here change that array in
     * place and are what save sends.
     */
    private ChiffoSectionTimer[] section_timers;

    private int handle;
    private int mode_type;
    private int week_index;
    private int processInterval = 0;
    /**
     * process_min and processInterval are set by setSeekbarsAttr from mode_type; seek bar progress
     * is always temp minus process_min.
     */
    private int process_min = 0;
    /**
     * Cleared by any check box or seek bar edit and set again by each delayed redisplay; together
     * with is_first_refresh it decides whether a callback reloads.
     */
    private boolean is_refresh = true;
    /**
     * Cleared by the first getDevInfo that finds timers, so that only callbacks until then reload unconditionally.
     */
    private boolean is_first_refresh = true;

    private ArrayList<CheckBox> checkList = new ArrayList<CheckBox>(8);
    private ArrayList<TextView> txtvList_curprocess = new ArrayList<TextView>(8);
    private ArrayList<CustomVerticalSeekBar> seekBarList = new ArrayList<CustomVerticalSeekBar>(8);

    /**
     * Modes set the temperature range: water 35 to 65, floor 25 to 60, radiator 30 to 80.
     */
    public static final int TIMER_PERIOD_TYPE_MODE_WATER = 1;
    public static final int TIMER_PERIOD_TYPE_MODE_FLOOR = 2;
    public static final int TIMER_PERIOD_TYPE_MODE_RADIATOR = 3;

    /**
     * With no extras, handle, week_index and mode_type all stay 0, so no mode branch matches and
     * the range values stay 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Extras = intent.getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            week_index = Extras.getInt("week_index", 0);
            mode_type = Extras.getInt("mode_type", TIMER_PERIOD_TYPE_MODE_RADIATOR);
        }

        // The request is sent before the layout is set; its reply arrives through CallbackHandler,
        // which also dismisses the dialog shown next.
        ChiffoWall.ChiffoRefreshTimerByDay(handle, week_index);
        showProcessBarDialog();
        setContentView(R.layout.chiffo_timer_period);
        setTitle(getWeekDesp(week_index));
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDevInfo();
    }

    /**
     * Returns the label for indices 0 to 7, where 0 and 7 give the same label, and an empty string
     * for any other value.
     */
    private String getWeekDesp(int idx) {
        String weekStr = "";
        switch (idx) {
            case 0:
                weekStr = "星期日";
                break;
            case 1:
                weekStr = "星期一";
                break;
            case 2:
                weekStr = "星期二";
                break;
            case 3:
                weekStr = "星期三";
                break;
            case 4:
                weekStr = "星期四";
                break;
            case 5:
                weekStr = "星期五";
                break;
            case 6:
                weekStr = "星期六";
                break;
            case 7:
                weekStr = "星期日";
                break;
            default:
                break;
        }
        return weekStr;
    }

    private void getDevInfo() {
        ChiffoWall chiffoInfo = null;
        // Phone users look the device up directly by handle; otherwise the handle names a user
        // whose master device is used.
        if (isPhoneUser) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null)
                dev = user.getMasterDeviceInfo();
        }

        if (dev != null && dev.com_udp_info != null) {
            chiffoInfo = (ChiffoWall) dev.com_udp_info.device_info;
        }

        // Only indices 0 to 7 are looked up, 7 as Sunday. For any other value, section_timers keeps
        // whatever it held before, which may be null.
        if (chiffoInfo != null && chiffoInfo.timer_info != null && week_index >= 0 && week_index <= 7) {
            // The modulo maps index 7 onto entry 0, so 7 and 0 read the same day.
            section_timers = chiffoInfo.timer_info[week_index % 7].items;
        }
        if (section_timers != null) {
            // The no-argument Handler posts to the looper of the calling thread; the 500 ms delay
            // lets the view lists filled in initSubView exist before setSeekbarsDisplay reads
            // them.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-arms reloading, so a later callback can overwrite the views again unless
                    // the user edits first.
                    is_refresh = true;
                    setSeekbarsDisplay();
                }
            }, 500);
            // Cleared at once, before the delayed redisplay runs.
            is_first_refresh = false;
        }
    }

    @Override
    public void CallbackHandler(int msg_type, int arg1, int arg2) {
        switch (msg_type) {
            case 4:
            case 1297:
            case 1298: {
                dismissProcessBarDialog();
                // Skip reloading once the user has started editing values
                if ((is_refresh && !is_first_refresh) || is_first_refresh) {
                    getDevInfo();
                }
                break;
            }
        }
    }

    /**
     * The dialog is created once and reused; the back key can cancel it but a touch outside
     * cannot.
     */
    private void showProcessBarDialog() {
        if (cpBarDialog == null) {
            cpBarDialog = new CustomProgressBarDialog(this);
            cpBarDialog.setCancelable(true);
            cpBarDialog.setCanceledOnTouchOutside(false);
        }
        if (!cpBarDialog.isShowing())
            cpBarDialog.show();
    }

    private void dismissProcessBarDialog() {
        if (cpBarDialog != null) {
            if (cpBarDialog.isShowing())
                cpBarDialog.dismiss();
        }
    }

    /**
     * Needs section_timers to hold at least eight items and process_min to be set. Each
     * temperature is clamped to the mode's range and written back into the shared array, so save
     * sends the clamped value. Example: radiator temp 85 becomes 80, label "80℃", progress 80 - 30
     * = 50.
     */
    private void setSeekbarsDisplay() {
        for (int i = 0; i < 8; i++) {
            CustomVerticalSeekBar seekBar = seekBarList.get(i);
            ChiffoSectionTimer sectionTimer = section_timers[i];
            TextView txtPrcoess = txtvList_curprocess.get(i);
            CheckBox checkBox = checkList.get(i);
            if (mode_type == TIMER_PERIOD_TYPE_MODE_WATER) {
                if (sectionTimer.temp < 35)
                    sectionTimer.temp = 35;
                if (sectionTimer.temp > 65)
                    sectionTimer.temp = 65;
            } else if (mode_type == TIMER_PERIOD_TYPE_MODE_FLOOR) {
                if (sectionTimer.temp < 25)
                    sectionTimer.temp = 25;
                if (sectionTimer.temp > 60)
                    sectionTimer.temp = 60;
            } else if (mode_type == TIMER_PERIOD_TYPE_MODE_RADIATOR) {
                if (sectionTimer.temp < 30)
                    sectionTimer.temp = 30;
                if (sectionTimer.temp > 80)
                    sectionTimer.temp = 80;
            }
            // When this changes a box's state, its change listener also runs, which clears
            // is_refresh and rewrites the same flag.
            checkBox.setChecked(sectionTimer.is_enable);
            txtPrcoess.setText(sectionTimer.temp + "℃");
            seekBar.setProgress(sectionTimer.temp - process_min);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View sourceView) {
        super.baseViewOnClickListerCallBack(sourceView);
        int id = sourceView.getId();
        switch (id) {
            case R.id.btn_save:
                // Index 7 is stored back as 0 before sending, and later reads keep using 0; both
                // pick the same entry in getDevInfo.
                if (week_index == 7) week_index = 0;
                ChiffoWall.ChiffoCtrlTimer(handle, section_timers, week_index);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        final CustomVerticalSeekBar seekBar1 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar1);
        final CustomVerticalSeekBar seekBar2 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar2);
        final CustomVerticalSeekBar seekBar3 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar3);
        final CustomVerticalSeekBar seekBar4 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar4);
        final CustomVerticalSeekBar seekBar5 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar5);
        final CustomVerticalSeekBar seekBar6 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar6);
        final CustomVerticalSeekBar seekBar7 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar7);
        final CustomVerticalSeekBar seekBar8 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar8);

        CheckBox cBox1 = (CheckBox) findViewById(R.id.check1);
        CheckBox cBox2 = (CheckBox) findViewById(R.id.check2);
        CheckBox cBox3 = (CheckBox) findViewById(R.id.check3);
        CheckBox cBox4 = (CheckBox) findViewById(R.id.check4);
        CheckBox cBox5 = (CheckBox) findViewById(R.id.check5);
        CheckBox cBox6 = (CheckBox) findViewById(R.id.check6);
        CheckBox cBox7 = (CheckBox) findViewById(R.id.check7);
        CheckBox cBox8 = (CheckBox) findViewById(R.id.check8);

        checkList.add(cBox1);
        checkList.add(cBox2);
        checkList.add(cBox3);
        checkList.add(cBox4);
        checkList.add(cBox5);
        checkList.add(cBox6);
        checkList.add(cBox7);
        checkList.add(cBox8);

        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess1));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess2));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess3));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess4));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess5));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess6));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess7));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess8));

        seekBarList.add(seekBar1);
        seekBarList.add(seekBar2);
        seekBarList.add(seekBar3);
        seekBarList.add(seekBar4);
        seekBarList.add(seekBar5);
        seekBarList.add(seekBar6);
        seekBarList.add(seekBar7);
        seekBarList.add(seekBar8);

        setCheckListener(0, cBox1);
        setCheckListener(1, cBox2);
        setCheckListener(2, cBox3);
        setCheckListener(3, cBox4);
        setCheckListener(4, cBox5);
        setCheckListener(5, cBox6);
        setCheckListener(6, cBox7);
        setCheckListener(7, cBox8);

        setSeekbarListener(0, seekBar1);
        setSeekbarListener(1, seekBar2);
        setSeekbarListener(2, seekBar3);
        setSeekbarListener(3, seekBar4);
        setSeekbarListener(4, seekBar5);
        setSeekbarListener(5, seekBar6);
        setSeekbarListener(6, seekBar7);
        setSeekbarListener(7, seekBar8);

        setSeekbarsAttr();

        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(getBaseOnClickListener());
    }

    /**
     * Writes the box state into section i's enable flag; before the first load the array is null
     * and only is_refresh changes.
     */
    private void setCheckListener(final int i, CheckBox cBox1) {
        cBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_refresh = false;
                if (section_timers != null) {
                    section_timers[i].is_enable = isChecked;
                }
            }
        });
    }

    /**
     * Every pass computes the same range from mode_type; each bar starts mid range. Example for
     * water: min 35, interval 30, progress 15, label "50" without the degree sign.
     */
    private void setSeekbarsAttr() {
        for (int i = 0; i < 8; i++) {
            CustomVerticalSeekBar verticalSeekBarItem = seekBarList.get(i);
            if (mode_type == TIMER_PERIOD_TYPE_MODE_WATER) {
                process_min = 35;
                processInterval = 65 - process_min;
            } else if (mode_type == TIMER_PERIOD_TYPE_MODE_FLOOR) {
                process_min = 25;
                processInterval = 60 - process_min;
            } else if (mode_type == TIMER_PERIOD_TYPE_MODE_RADIATOR) {
                process_min = 30;
                processInterval = 80 - process_min;
            }

            System.out.println("---mode_type: " + mode_type);
            System.out.println("---processInterval: " + processInterval + ", process_min: " + process_min);

            // The bar runs from 0 to the interval, so its top maps to the range maximum.
            verticalSeekBarItem.setMaxProgress(processInterval);
            // Progress is an offset from process_min
            verticalSeekBarItem.setProgress(processInterval / 2);
            verticalSeekBarItem.setBarColor(getResources().getColor(R.color.chiffo_on));
            txtvList_curprocess.get(i).setText(String.valueOf((process_min + processInterval / 2)));
        }
    }

    /**
     * Drag and drag-finish events do the same work, so the label follows the thumb while moving
     * and the last value is kept on release.
     */
    private void setSeekbarListener(final int index, CustomVerticalSeekBar seekbar) {
        seekbar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(final int progress) {
                is_refresh = false;
                setSeekBarDisplay(index, progress);
            }
        });

        seekbar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(final int progress) {
                is_refresh = false;
                setSeekBarDisplay(index, progress);
            }
        });
    }

    /**
     * Turns a bar offset back into a temperature: floor mode with progress 10 gives 25 + 10 = 35,
     * shown as "35℃". Does nothing until getDevInfo has loaded the array.
     */
    protected void setSeekBarDisplay(final int index, final int progress) {
        if (section_timers != null) {
            section_timers[index].temp = process_min + progress;
            txtvList_curprocess.get(index).setText(String.valueOf((String.valueOf(section_timers[index].temp)) + "℃"));
        }
    }
}

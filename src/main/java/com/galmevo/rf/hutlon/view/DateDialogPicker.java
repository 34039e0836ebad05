/*
 * Shows a centred, non-cancelable dialog with three WheelViews for year, month and day, and
 * reports the picked date through OnDateSelectListener. setCalendar supplies the start date, the
 * year span and the listener. onCreate builds the wheels, and restoreSelectDate aligns them with
 * mDstCalendar. Each wheel listener writes its value into mDstCalendar and calls restoreSelectDate
 * again, which clamps the date to the time captured in onCreate and trims the month and day lists
 * so no later date can be picked. Confirm hands over mDstCalendar, the all button hands over null,
 * and every button dismisses.
 */
package com.galmevo.rf.hutlon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * DateDialogPicker:选择历史记录时间的对话框（年月日）
 */

public class DateDialogPicker extends Dialog implements View.OnClickListener {
    private WheelView mWvYear, mWvMonth, mWvDay;
    private Button mBtnSure, mBtnCancel, mBtnAll;

    /**
     * The date being edited. setCalendar creates it, and restoreSelectDate reads it from onCreate
     * onward, so setCalendar is expected before the first show.
     */
    private Calendar mDstCalendar = null;
    /**
     * The moment captured in onCreate. It caps every selectable date and fixes the newest year
     * offered.
     */
    private Calendar mCurCalendar = null;

    private List<String> mYearList = new ArrayList<String>();
    private List<String> mMonthList = new ArrayList<String>();
    private List<String> mDayList = new ArrayList<String>();

    private OnDateSelectListener mDateSelectListener = null;
    /**
     * How many years before the current one the year wheel offers; 5 gives six entries.
     */
    private int maxYear = 5;

    public DateDialogPicker(Context context) {
        super(context, R.style.date_picker_dialog);
    }

    public DateDialogPicker(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker_htl);
        mWvYear = (WheelView) findViewById(R.id.wv_dialog_year);
        mWvMonth = (WheelView) findViewById(R.id.wv_dialog_month);
        mWvDay = (WheelView) findViewById(R.id.wv_dialog_day);
        mBtnSure = (Button) findViewById(R.id.btn_dialog_sure);
        mBtnCancel = (Button) findViewById(R.id.btn_dialog_cancels);
        mBtnAll = (Button) findViewById(R.id.btn_dialog_all);
        mBtnSure.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnAll.setOnClickListener(this);
        mCurCalendar = Calendar.getInstance(Locale.getDefault());
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.history_date);
        initData();

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call, so the three wheels exist before
        // setWheelViewWidth resizes them.
        super.show();
        // 获取对话框的窗口
        Window window = getWindow();
        // 获取窗口的属性对象
        WindowManager.LayoutParams lParams = window.getAttributes();
        // 设置中间显示
        window.setGravity(Gravity.CENTER);
        // 获得显示的信息
        DisplayMetrics dMetrics = getContext().getResources().getDisplayMetrics();
        // 宽度为屏幕宽度的80%
        lParams.width = (int) (dMetrics.widthPixels * 0.8f);
        // 设置透明度
        lParams.alpha = 0.95f;
        // 重新设置窗口的属性对象
        window.setAttributes(lParams);
        // 重新设置wheelview的大小
        setWheelViewWidth(lParams.width);
    }

    /**
     * 设置所要显示的时间，晚于当前时间时取当前时间
     *
     * @param calendar 所要显示的时间
     */
    public void setCalendar(Calendar calendar, int max_year, OnDateSelectListener listener) {
        maxYear = max_year;
        Calendar curCalendar = Calendar.getInstance();
        // A future date is pulled back to now in the caller's own calendar object. mDstCalendar
        // then gets a separate Calendar set to that time.
        if (curCalendar.getTimeInMillis() < calendar.getTimeInMillis()) {
            calendar.setTimeInMillis(curCalendar.getTimeInMillis());
        }
        mDstCalendar = Calendar.getInstance();
        mDstCalendar.setTimeInMillis(calendar.getTimeInMillis());
        mDateSelectListener = listener;
        // Before onCreate the wheels are null and initData builds the lists later. After onCreate
        // the year list is rebuilt for the new maxYear and all wheels are resynced.
        if (mWvYear != null) {
            initYear();
            restoreSelectDate();
        }
    }

    /**
     * Splits the window width into three equal columns, e.g. 864 px gives 288 px per wheel.
     */
    private void setWheelViewWidth(int width) {
        ViewGroup.LayoutParams lParams = mWvYear.getLayoutParams();
        lParams.width = (int) (width / 3f);
        mWvYear.setLayoutParams(lParams);
        lParams = mWvMonth.getLayoutParams();
        lParams.width = (int) (width / 3f);
        mWvMonth.setLayoutParams(lParams);
        lParams = mWvDay.getLayoutParams();
        lParams.width = (int) (width / 3f);
        mWvDay.setLayoutParams(lParams);
    }

    /**
     * Starts from full 12-month and 31-day lists. restoreSelectDate then trims them to the target
     * date.
     */
    private void initData() {
        mWvYear.setOffset(1);
        mWvMonth.setOffset(1);
        mWvDay.setOffset(1);
        initYear();
        initMonth(12);
        initDay(31);
        setListener();
        restoreSelectDate();
    }

    /**
     * Oldest year first, e.g. maxYear 5 gives current-5 up to the current year. Clears the list
     * before rebuilding it.
     */
    private void initYear() {
        mYearList.clear();
        int curYear = mCurCalendar.get(Calendar.YEAR);
        for (int i = maxYear; i >= 0; i--) {
            mYearList.add(String.valueOf((curYear - i)));
        }
        // items只能后使用setItems（）设置
        mWvYear.setItems(mYearList);
    }

    private void restoreSelectDate() {
        // Dates past the captured current time are pulled back to it.
        if (mDstCalendar.getTimeInMillis() > mCurCalendar.getTimeInMillis()) {
            mDstCalendar.setTimeInMillis(mCurCalendar.getTimeInMillis());
        }

        // In the current year only months up to now are offered, and in the current month only
        // days up to today. For example, current month 6 and day 15 give months 01–06 and, with
        // month 06 picked, days 01–15.
        if (mDstCalendar.get(Calendar.YEAR) == mCurCalendar.get(Calendar.YEAR)) {
            initMonth(mCurCalendar.get(Calendar.MONTH) + 1);
            if (mDstCalendar.get(Calendar.MONTH) == mCurCalendar.get(Calendar.MONTH)) {
                initDay(mCurCalendar.get(Calendar.DATE));
            } else {
                // In an earlier month of the current year, every day of that month is offered.
                initDay(mDstCalendar.getActualMaximum(Calendar.DATE));
            }
        } else {
            // A past year offers all months (12 for the Gregorian calendar) and every day of the
            // target month.
            initMonth(mDstCalendar.getActualMaximum(Calendar.MONTH) + 1);
            initDay(mDstCalendar.getActualMaximum(Calendar.DATE));
        }

        // getNumber pads only values below 10, so the year text matches the plain numbers in
        // mYearList.
        int index = mYearList.indexOf(getNumber(mDstCalendar.get(Calendar.YEAR)));
        // A year older than the list, e.g. more than maxYear years back, snaps to the oldest
        // listed year and is written back into mDstCalendar.
        if (-1 == index) {
            index = 0;
            mDstCalendar.set(Calendar.YEAR, Integer.valueOf(mYearList.get(0)));
        }
        // 根据索引设置当前选项
        mWvYear.setSeletion(index);

        // Month entries are zero-padded such as "06", hence getNumber and the +1 for Calendar's
        // zero-based months.
        index = mMonthList.indexOf(getNumber(mDstCalendar.get(Calendar.MONTH) + 1));
        if (-1 == index) {
            index = 0;
            mDstCalendar.set(Calendar.MONTH, Integer.valueOf(mMonthList.get(0)) - 1);
        }
        // 根据索引设置当前选项
        mWvMonth.setSeletion(index);

        // A day outside the trimmed list falls back to day 01 and is written back into the
        // calendar.
        index = mDayList.indexOf(getNumber(mDstCalendar.get(Calendar.DATE)));
        if (-1 == index) {
            index = 0;
            mDstCalendar.set(Calendar.DATE, Integer.valueOf(mDayList.get(0)));
        }
        // 根据索引设置当前选项
        mWvDay.setSeletion(index);
    }

    private void initMonth(int maxMonth) {
        // Leaves the list and wheel untouched when the count already matches, since this method
        // always fills entries 01 to maxMonth.
        if (mMonthList.size() == maxMonth) {
            return;
        }
        mMonthList.clear();
        for (int i = 1; i <= maxMonth; i++) {
            mMonthList.add(getNumber(i));
        }
        // items只能后使用setItems（）设置
        mWvMonth.setItems(mMonthList);
    }

    private void initDay(int maxDay) {
        // Same shortcut as initMonth: an equal count means identical entries 01 to maxDay.
        if (mDayList.size() == maxDay) {
            return;
        }
        mDayList.clear();
        for (int i = 1; i <= maxDay; i++) {
            mDayList.add(getNumber(i));
        }
        // items只能后使用setItems（）设置
        mWvDay.setItems(mDayList);
    }

    private String getNumber(int number) {
        // Zero-pads to two digits: 6 gives "06", 12 stays "12".
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    private void setListener() {
        // 滚动选择器监听
        mWvYear.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Only all-digit items change the date. restoreSelectDate runs either way to
                // resync the wheels.
                if (!TextUtils.isEmpty(item) && item.matches("\\d+")) {
                    int targetDay = 0;
                    // Remembers the day only in February, the one month where a year change can
                    // push the date past month end.
                    if (mDstCalendar.get(Calendar.MONTH) == Calendar.FEBRUARY) {
                        targetDay = mDstCalendar.get(Calendar.DATE);
                    }
                    mDstCalendar.set(Calendar.YEAR, Integer.valueOf(item));
                    // 闰年2月29日切换到平年时会跳到3月，退回到2月最后一天
                    if (targetDay != 0) {
                        // Setting MONTH back from 1 March leaves day 1, so getActualMaximum then
                        // reads February's length in the new year, e.g. 28.
                        if (mDstCalendar.get(Calendar.MONTH) == Calendar.MARCH) {
                            mDstCalendar.set(Calendar.MONTH, Calendar.FEBRUARY);
                            mDstCalendar.set(Calendar.DATE, mDstCalendar.getActualMaximum(Calendar.DATE));
                        }
                    }
                    Log.i("DatePicker", "mWvYear = " + item);
                }
                restoreSelectDate();
            }
        });
        mWvMonth.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                if (!TextUtils.isEmpty(item) && item.matches("\\d+")) {
                    // The day is saved and reset to 1 before the month changes, so e.g. 31 January
                    // moved to February does not roll into March.
                    int targetDay = mDstCalendar.get(Calendar.DATE);
                    Log.i("DatePicker", "oldDay = " + targetDay);
                    mDstCalendar.set(Calendar.DATE, 1);
                    mDstCalendar.set(Calendar.MONTH, Integer.valueOf(item) - 1);
                    Log.i("DatePicker", "mWvMonth = " + item);
                    // Clamps to the new month's length: day 31 with month "04" becomes 30.
                    if (mDstCalendar.getActualMaximum(Calendar.DATE) < targetDay) {
                        targetDay = mDstCalendar.getActualMaximum(Calendar.DATE);
                    }
                    mDstCalendar.set(Calendar.DATE, targetDay);
                }
                restoreSelectDate();
            }
        });
        mWvDay.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                if (!TextUtils.isEmpty(item) && item.matches("\\d+")) {
                    // The day list was trimmed to the month's length, so any listed value fits the
                    // month shown.
                    mDstCalendar.set(Calendar.DATE, Integer.valueOf(item));
                    Log.i("DatePicker", "mWvDay = " + item);
                }
                restoreSelectDate();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_dialog_sure) {
            if (mDateSelectListener != null) {
                // Passes the dialog's own calendar object, not a copy.
                mDateSelectListener.onSelect(mDstCalendar);
            }
        } else if (view.getId() == R.id.btn_dialog_all) {
            if (mDateSelectListener != null) {
                // The all button sends null instead of a date.
                mDateSelectListener.onSelect(null);
            }
        }
        this.dismiss();
    }

    /**
     * 用于给设置时间提供回调接口
     */
    public interface OnDateSelectListener {
        void onSelect(Calendar selCalendar);
    }
}

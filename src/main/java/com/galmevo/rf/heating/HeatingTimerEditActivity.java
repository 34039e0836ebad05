/*
 * Edits one heating-valve timer of an RF slave device and saves it through CommTimerExtHv.modify.
 * The intent extras give the slave handle, the timer id (0 for a new timer), the style and an off
 * flag. initTimerData either copies an existing timer's fields into the activity or builds
 * defaults. initListItemData turns those fields into one Bundle per list row, and
 * TimeEditItemAdapter renders the rows. Tapping a row opens a wheel dialog whose confirm listener
 * writes back into the same fields and refreshes that row's text. On save, setCommTimer copies
 * every field into commTimerExtHv before modify is called, so the fields are the single working
 * copy of the timer.
 */
package com.galmevo.rf.heating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen for adding or editing one heating timer; the style value 1, 3 or 6 decides which rows
 * appear and which defaults a new timer gets.
 */
public class HeatingTimerEditActivity extends BaseActivity {

    /**
     * Default upper bound of the smart range for a new style 6 timer, stored as max_tmp_int with a
     * zero tenths digit.
     */
    private static final int TEMP_MAX = 18;
    /**
     * Default lower bound of the smart range for a new style 6 timer, stored as min_tmp_int.
     */
    private static final int TEMP_MIN = 15;
    /**
     * Integer part written to all three temperature pairs by setTimerValues when advanced mode is
     * chosen.
     */
    private static final int TEMP_INTERVAL = 16;
    /**
     * Minutes added to the current time for a new off timer, and the default duration of a new
     * style 3 timer.
     */
    private static final int DEF_OFF_INTERVAL = 30;
    /**
     * Start hour of a new style 6 timer; with the end hour it gives a default duration of 60 * (22
     * - 7) = 900 minutes.
     */
    private static final int INTELL_TEMP_TIME_DEFAULT_START = 7;
    private static final int INTELL_TEMP_TIME_DEFAULT_END = 22;

    /**
     * Row action codes passed to showWheelDialog; the start, end and set temperature codes all end
     * up in showTempDialog.
     */
    private static final int ACTION_TEMP_PERIOD = 0;
    private static final int ACTION_START_TEMP = 1;
    private static final int ACTION_END_TEMP = 2;
    private static final int ACTION_SET_TEMP = 3;
    private static final int ACTION_SET_TIME_ON = 4;
    private static final int ACTION_SET_TIME_OFF = 5;
    private static final int ACTION_TIME_PERIOD = 6;
    /**
     * Chooses the row layout in initListItemData for styles 1 and 3; refreshAddTimerList sets it
     * before the rows are rebuilt.
     */
    private boolean isSimepleTimer = true;
    private boolean isOff;

    private ListView sigleList;
    private Button btnSave;
    private View btnSimpleMode;
    private View btnAdvanceMode;
    private ViewGroup viewGroupTimerMode;
    /**
     * Timer list of the slave, searched by findTimerById when an existing timer is edited.
     */
    private ArrayList<CommTimer> commTimers;
    private TimeEditItemAdapter adapter;
    /**
     * Values offered on every temperature wheel, built once in onCreate; a wheel index maps to a
     * temperature only through this array.
     */
    private float[] tempValues;

    /**
     * Each temperature is stored as an integer byte and a tenths byte, so 20.5 degrees is 20 and
     * 5.
     */
    private byte tmp_int;
    private byte tmp_dec;
    private byte start_tmp_int;
    private byte start_tmp_dec;
    private byte end_tmp_int;
    private byte end_tmp_dec;
    private byte max_tmp_int;
    private byte max_tmp_dec;
    private byte min_tmp_int;
    private byte min_tmp_dec;

    /**
     * Start time of the timer; the end time is not stored but derived from hour, min and duration
     * by getOffHour and getOffMin.
     */
    private byte hour;
    private byte min;
    /**
     * Day mask shown by WeekSelectView in the repeat row and updated directly by its change
     * listener.
     */
    private byte week;
    /**
     * Length of the timer in minutes.
     */
    private short duration;
    private int timerId;
    private int handle;
    private int style;

    private CommTimerExtHv commTimerExtHv;
    /**
     * One Bundle per list row, holding title, description, arrow flag and, for the repeat row, the
     * week mask; the repeat row is always the last entry.
     */
    private Bundle[] data;

    /**
     * initTimerData runs before setContentView, so commTimerExtHv, the time fields and the style
     * are already set when the views and rows are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // A false result means the slave, its timer list or the requested timer was not found, or
        // the device is offline; the screen closes without building any views.
        if (!initTimerData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("error param!");
            finish();
            return;
        }
        tempValues = initTempValue();
        setContentView(R.layout.activity_sigle_listview_);
        initListItemData();
        adapter = new TimeEditItemAdapter();
        sigleList.setAdapter(adapter);
        // Style 6 has a fixed title; other styles show an add title when timerId is 0 and an edit
        // title otherwise.
        if (style == 6) {
            setTitle(R.string.smart_tempe);
        }
        else {
            setTitle(timerId == 0 ? getString(R.string.plug_time_add):
                getString(R.string.plug_time_edit));
        }
    }

    /**
     * 获取调用者传过来的附加数据
     */
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, handle, id and style stay 0 and isOff stays false, so the screen behaves
        // as adding a timer.
        if (bundle != null) {
            handle = bundle.getInt("handle");
            timerId = bundle.getInt("id");
            style = bundle.getInt("style");
            isOff = bundle.getBoolean("isOff");
        }
    }

    /**
     * Sizes the row array first and fills it afterwards, so the repeat row can always go at
     * data.length - 1. Only styles 1, 3 and 6 are given a layout here. Example: style 3 in
     * advanced mode gets 5 rows: start temperature, end temperature, start time, end time, repeat.
     */
    private void initListItemData() {
        // Style 1 shows a start time and repeat, plus a set temperature row in advanced mode; an
        // off timer always uses the two-row layout.
        if (style == 1) {
            if (isOff) {
                data = new Bundle[2];
            }
            else if (isSimepleTimer) {
                data = new Bundle[2];
            }
            else {
                data = new Bundle[3];
            }
        }
        else if (style == 3) {
            if (isSimepleTimer) {
                data = new Bundle[3];
            }
            else {
                data = new Bundle[5];
            }
        }
        else if (style == 6) {
            data = new Bundle[3];
        }
        if (style == 1) {
            if (isOff) {
                setItemData(0, getString(R.string.v3_electric_begin_time), getTimerDesc(this),
                        true, false);
            }
            else if (isSimepleTimer) {
                setItemData(0, getString(R.string.v3_electric_begin_time), getTimerDesc(this),
                        true, false);
            }
            else {
                setItemData(0, getString(R.string.appli_aircleaner_temper_desp), getTempStr(this),
                        true, false);
                setItemData(1, getString(R.string.v3_electric_begin_time), getTimerDesc(this),
                        true, false);
            }
        }
        else if (style == 3) {
            if (isSimepleTimer) {
                setItemData(0, getString(R.string.v3_electric_begin_time), getTimerDesc(this),
                        true, false);
                setItemData(1, getString(R.string.v3_electric_end_time), getOffTimeDesc(this),
                        true, false);
            }
            else {
                setItemData(0, getString(R.string.heating_start_temp), getPeridStartTemp(this),
                        true, false);
                setItemData(1, getString(R.string.heating_end_temp), getPeridEndTemp(this),
                        true, false);
                setItemData(2, getString(R.string.v3_electric_begin_time), getTimerDesc(this),
                        true, false);
                setItemData(3, getString(R.string.v3_electric_end_time), getOffTimeDesc(this),
                        true, false);
            }
        }
        else if (style == 6) {
            setItemData(0, getString(R.string.temperature_keep_in), getSmartTemp(this), true, false);
            setItemData(1, getString(R.string.period_setting), getPeriodTimeDesc(this), true, false);
        }

        // The repeat row has no arrow and an empty description; it carries the week mask instead.
        setItemData(data.length - 1, getString(R.string.timer_desp_repeat), "", false, true);
    }

    /**
     * The end time is derived, not stored; see getOffHour and getOffMin.
     */
    private String getOffTimeDesc(Context ctx) {
        return String.format("%02d:%02d", getOffHour(), getOffMin());
    }

    private String getTimerDesc(Context ctx) {
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Overwrites the Bundle at index. The week mask is read from the field at this moment, so a
     * rebuild of the rows picks up the latest week selection.
     */
    private void setItemData(int index, String title, String desc, boolean showIc,
            boolean showExt) {
        data[index] = new Bundle();
        data[index].putString("title", title);
        data[index].putString("desc", desc);
        data[index].putBoolean("show_right_ic", showIc);
        data[index].putBoolean("show_ext", showExt);
        if (showExt) {
            data[index].putInt("ext_data", week);
        }
    }

    /**
     * Loads the working fields for the screen. For an existing timer every field is copied from
     * the stored CommTimerExtHv; for a new one an empty CommTimerExtHv is made and the time
     * defaults depend on style and isOff.
     */
    private boolean initTimerData() {
        Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (slave == null || slave.comm_timer == null) {
            return false;
        }

        if(slave != null) {
            // Builds a DevInfo for the slave only to check its online flag; an offline device
            // closes the screen and reports failure to onCreate.
            DevInfo devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
            if(devInfo != null && !devInfo.is_online) {
                AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
                finish();
                return false;
            }
        }

        commTimers = slave.comm_timer.timers;
        // A nonzero id means editing; the stored timer is cast to CommTimerExtHv, so entries of
        // the list are expected to be of that type.
        if (timerId != 0) {
            commTimerExtHv = (CommTimerExtHv) findTimerById(timerId);
            if (commTimerExtHv == null) {
                return false;
            }
            hour = commTimerExtHv.hour;
            min = commTimerExtHv.min;
            week = commTimerExtHv.week;
            duration = commTimerExtHv.duration;

            tmp_int = commTimerExtHv.tmp_int;
            tmp_dec = commTimerExtHv.tmp_dec;
            start_tmp_int = commTimerExtHv.start_tmp_int;
            start_tmp_dec = commTimerExtHv.start_tmp_dec;
            end_tmp_int = commTimerExtHv.end_tmp_int;
            end_tmp_dec = commTimerExtHv.end_tmp_dec;

            max_tmp_int = commTimerExtHv.max_tmp_int;
            max_tmp_dec = commTimerExtHv.max_tmp_dec;
            min_tmp_int = commTimerExtHv.min_tmp_int;
            min_tmp_dec = commTimerExtHv.min_tmp_dec;
        }
        else {
            // New timers start at the current hour and minute.
            commTimerExtHv = new CommTimerExtHv();
            Calendar c = Calendar.getInstance();
            hour = (byte) c.get(Calendar.HOUR_OF_DAY);
            min = (byte) c.get(Calendar.MINUTE);
            // A new off timer is moved 30 minutes ahead, carrying into the hour. Example: at
            // 23:50, hour = (23 + 80 / 60) % 24 = 0 and min = 80 % 60 = 20, giving 00:20.
            if (style == 1 && isOff) {
                hour = (byte) ((hour + (min + DEF_OFF_INTERVAL) / 60) % 24);
                min = (byte) ((min + DEF_OFF_INTERVAL) % 60);
            }
            else if (style == 3) {
                duration = DEF_OFF_INTERVAL;
            }
            else if (style == 6) {
                hour = INTELL_TEMP_TIME_DEFAULT_START;
                min = 0;
                duration = (short)(60 * (INTELL_TEMP_TIME_DEFAULT_END - INTELL_TEMP_TIME_DEFAULT_START));
                max_tmp_int = TEMP_MAX;
                max_tmp_dec = 0;
                min_tmp_int = TEMP_MIN;
                min_tmp_dec = 0;
                week = 0x3e;
            }
        }
        return true;
    }

    /**
     * Linear search by id; returns null when the list is null or no timer matches.
     */
    private CommTimer findTimerById(int id) {
        if (commTimers != null) {
            for (CommTimer tm : commTimers) {
                if (id == tm.id) {
                    return tm;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the views and sets the starting mode. The mode switch is hidden for style 6 and for
     * an existing timer; an existing timer takes its simple and off flags from the stored timer
     * rather than the extras.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        viewGroupTimerMode = (ViewGroup) findViewById(R.id.rel_timer_mode);
        btnSimpleMode = findViewById(R.id.air_plug_ext_timer_simple);
        btnAdvanceMode = findViewById(R.id.air_plug_ext_timer_advance);
        sigleList = (ListView) findViewById(R.id.listview_sigle);
        btnSave = (Button) findViewById(R.id.btn_sigle_list_page_bottom);
        setSubViewOnClickListener(btnSave);
        setSubViewOnClickListener(btnSimpleMode);
        setSubViewOnClickListener(btnAdvanceMode);
        if (style == 6) {
            viewGroupTimerMode.setVisibility(View.GONE);
        }
        else if (timerId != 0) {
            viewGroupTimerMode.setVisibility(View.GONE);
            isSimepleTimer = commTimerExtHv.isSimpleTimer();
            isOff = commTimerExtHv.isTimerOff();
        }
        else {
            btnSimpleMode.setSelected(true);
            setSimpleTimerValues();
            if (isOff) {
                viewGroupTimerMode.setVisibility(View.GONE);
                setTimerOff();
            }
        }
        // 设置列表的被选中的缺省背景图片
        sigleList.setSelector(new ColorDrawable(0));
    }

    /**
     * Puts start and set temperatures into the 0xff state and sets the end temperature to
     * HEATING_TEMP_MIN. The tenths digit comes from (HEATING_TEMP_MIN * 10) % 10, which is the
     * first decimal place.
     */
    private void setSimpleTimerValues() {
        // 无效表示简易模式
        tmp_int = (byte) 0xff;
        tmp_dec = (byte) 0xff;
        start_tmp_int = (byte) 0xff;
        start_tmp_dec = (byte) 0xff;
        end_tmp_int = (byte) HeatingValveStat.HEATING_TEMP_MIN;
        end_tmp_dec = (byte) ((HeatingValveStat.HEATING_TEMP_MIN * 10) % 10);
    }

    /**
     * Advanced mode defaults: every integer part becomes 16 and every tenths part takes the tenths
     * digit of the lowest wheel value, tempValues[0].
     */
    public void setTimerValues() {
        tmp_int = TEMP_INTERVAL;
        tmp_dec = getHeatTempDec(0);
        start_tmp_int = TEMP_INTERVAL;
        start_tmp_dec = getHeatTempDec(0);
        end_tmp_int = TEMP_INTERVAL;
        end_tmp_dec = getHeatTempDec(0);
    }

    /**
     * An off timer holds the set temperature at HEATING_TEMP_MIN, split into integer and tenths in
     * the same way as setSimpleTimerValues.
     */
    private void setTimerOff() {
        tmp_int = (byte) HeatingValveStat.HEATING_TEMP_MIN;
        tmp_dec = (byte) ((HeatingValveStat.HEATING_TEMP_MIN * 10) % 10);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // Save copies the fields into commTimerExtHv, then calls modify. A nonzero return shows a
        // failure toast and keeps the screen open; zero sets result code 1 and closes. Later
        // results from the device arrive in CallbackHandler.
        if (id == R.id.btn_sigle_list_page_bottom) {
            setCommTimer();
            int ret = commTimerExtHv.modify(handle, 0);
            if (ret != 0) {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }
            else {
                setResult(1);
                finish();
            }
        }
        else if (id == R.id.air_plug_ext_timer_simple) {
            // Tapping the mode that is already selected does nothing, so its current values are
            // not reset.
            if (!btnSimpleMode.isSelected()) {
                onClickSimple();
            }
        }
        else if (id == R.id.air_plug_ext_timer_advance) {
            if (!btnAdvanceMode.isSelected()) {
                onClickAdvance();
            }
        }
    }

    /**
     * Always sends the timer as enabled, with type taken from the style extra.
     */
    private void setCommTimer() {
        commTimerExtHv.type = (byte) style;
        commTimerExtHv.enable = true;
        commTimerExtHv.hour = hour;
        commTimerExtHv.min = min;
        commTimerExtHv.week = week;
        commTimerExtHv.duration = duration;

        commTimerExtHv.tmp_int = tmp_int;
        commTimerExtHv.tmp_dec = tmp_dec;
        commTimerExtHv.start_tmp_int = start_tmp_int;
        commTimerExtHv.start_tmp_dec = start_tmp_dec;
        commTimerExtHv.end_tmp_int = end_tmp_int;
        commTimerExtHv.end_tmp_dec = end_tmp_dec;

        commTimerExtHv.max_tmp_int = max_tmp_int;
        commTimerExtHv.max_tmp_dec = max_tmp_dec;
        commTimerExtHv.min_tmp_int = min_tmp_int;
        commTimerExtHv.min_tmp_dec = min_tmp_dec;
    }

    /**
     * Switching mode resets the temperature fields to that mode's defaults; values picked in the
     * other mode are not kept.
     */
    private void onClickSimple() {
        setSimpleTimerValues();
        refreshAddTimerList(true);
    }

    private void onClickAdvance() {
        setTimerValues();
        refreshAddTimerList(false);
    }

    /**
     * The flag must be set before initListItemData, because the row count and titles depend on it;
     * notifyDataSetChanged then redraws the list with the new array.
     */
    private void refreshAddTimerList(boolean enable) {
        isSimepleTimer = enable;
        btnSimpleMode.setSelected(isSimepleTimer);
        btnAdvanceMode.setSelected(!isSimepleTimer);
        initListItemData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Row background that fills with bgColor and draws a 2 pixel line along the top and bottom
     * edges. Alpha and color filters are ignored, and getOpacity returns 0, which is
     * PixelFormat.UNKNOWN.
     */
    private class LineDrawable extends Drawable {

        private Paint mPaint;
        private int lineColor;
        private int bgColor;

        public LineDrawable(int lineColor, int bgColor) {
            super();
            this.lineColor = lineColor;
            this.bgColor = bgColor;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(this.lineColor);
        }

        @Override
        public void draw(Canvas canvas) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            canvas.drawColor(bgColor);
            canvas.drawLine(0, 0, w, 0, mPaint);
            canvas.drawLine(0, h, w, h, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }

    /**
     * StateListDrawable uses the first state set that matches; the empty set matches any state, so
     * the pressed entry has to be added first to show light gray while pressed and white
     * otherwise.
     */
    private Drawable buildBgSeletorDrawable() {
        StateListDrawable sdDrawable = new StateListDrawable();
        Drawable drawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
                getResources().getColor(R.color.light_gray));
        sdDrawable.addState(new int[] {
            android.R.attr.state_pressed
        }, drawable);

        drawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
                getResources().getColor(R.color.white));
        sdDrawable.addState(new int[] {}, drawable);
        return sdDrawable;
    }

    /**
     * Holds the views of one list row. The extension frame starts as a 16 dp spacer and is either
     * turned into the week selector area or reset back to the spacer.
     */
    private class TimeItemHodler {
        private View itemRoot;
        private View bar;
        private TextView title;
        private TextView desc;
        private ImageView itemIc;
        private FrameLayout itemExt;
        private int extItemDefHeight;

        public TimeItemHodler(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemRoot = inflater.inflate(R.layout.liststyle_sigle_list_item_style, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            title = (TextView) itemRoot.findViewById(R.id.item_title);
            desc = (TextView) itemRoot.findViewById(R.id.item_desc);
            itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
            itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);
            extItemDefHeight = ScreenUtil.dp2px(parent.getContext(), 16);
            bar.setBackgroundDrawable(buildBgSeletorDrawable());
            itemExt.setBackgroundDrawable(new ColorDrawable(0));
        }

        /**
         * When the frame still has its spacer height, that height becomes the top margin and the
         * frame takes the bar's height. The view is only added when the frame is empty.
         */
        public void addExtraContent(View v) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
            if (lp.height > 0) {
                lp.topMargin = lp.height;
                lp.height = bar.getLayoutParams().height;
                itemExt.setLayoutParams(lp);
            }

            if (itemExt.getChildCount() == 0) {
                itemExt.addView(v, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Gives the frame fresh layout params with the 16 dp spacer height and removes any child.
         */
        public void resetItemExt() {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    extItemDefHeight);
            itemExt.removeAllViews();
            itemExt.setLayoutParams(lp);
        }
    }

    /**
     * Dispatches a row tap to the dialog for its action; all other actions, the three single
     * temperature ones, reach showTempDialog.
     */
    private void showWheelDialog(int action, final TextView desc) {
        if (action == ACTION_TEMP_PERIOD) {
            showTempPeriodDialog(desc);
            return;
        }
        else if (action == ACTION_TIME_PERIOD) {
            showTimePeriodDialog(desc);
            return;
        }
        else if (action == ACTION_SET_TIME_ON) {
            showTimeDialog(desc, true);
            return;
        }
        else if (action == ACTION_SET_TIME_OFF) {
            showTimeDialog(desc, false);
            return;
        }

        showTempDialog(desc, action);
    }

    /**
     * Shows the min/max wheels for the smart temperature range.
     */
    private void showTempPeriodDialog(final TextView textView) {
        // The first wheel holds the minimum and the second the maximum, both indexed into
        // tempValues. The scroll listeners keep the maximum above the minimum while the user
        // scrolls; nothing is written until the dialog is confirmed.
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.centerView.setVisibility(View.VISIBLE);
        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setAdapter(getTempAdapter());
        wheelDialogAttach.wheel1.setCurrentItem(getHeatTempId(min_tmp_int, min_tmp_dec));
        wheelDialogAttach.wheel1.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The expression equals tempValues at the current index, since entry i is
                // HEATING_TEMP_MIN + (i + 1) * HEATING_TEMP_STUP.
                float minTemp = (wheel.getCurrentItems() + 1) * HeatingValveStat.HEATING_TEMP_STUP + HeatingValveStat.HEATING_TEMP_MIN;
                if (minTemp < HeatingValveStat.HEATING_TEMP_MAX) {
                    // If the new minimum passed the maximum, the maximum moves one step above it.
                    // When the minimum sits at HEATING_TEMP_MAX the maximum is pinned to the last
                    // entry.
                    if (wheelDialogAttach.wheel2.getCurrentItems() < wheel.getCurrentItems()) {
                        wheelDialogAttach.wheel2.setCurrentItem(wheel.getCurrentItems() + 1);
                    }
                }
                else {
                    wheelDialogAttach.wheel2.setCurrentItem(tempValues.length - 1, true);
                }
            }
        });

        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setAdapter(getTempAdapter());
        wheelDialogAttach.wheel2.setCurrentItem(getHeatTempId(max_tmp_int, max_tmp_dec));
        wheelDialogAttach.wheel2.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                float maxTemp = (wheel.getCurrentItems() + 1) * HeatingValveStat.HEATING_TEMP_STUP + HeatingValveStat.HEATING_TEMP_MIN;
                // If the new maximum fell below the minimum, the minimum moves one step below it.
                // When the maximum is the lowest entry, the minimum goes to index 0.
                if (maxTemp > HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP) {
                    if (wheel.getCurrentItems() < wheelDialogAttach.wheel1.getCurrentItems()) {
                        wheelDialogAttach.wheel1.setCurrentItem(wheel.getCurrentItems() - 1, true);
                    }
                }
                else {
                    wheelDialogAttach.wheel1.setCurrentItem(0);
                }
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm converts both wheel indexes back into integer and tenths pairs and
                // refreshes the row.
                min_tmp_int = getHeatTempInt(wheelDialogAttach.wheel1.getCurrentItems());
                min_tmp_dec = getHeatTempDec(wheelDialogAttach.wheel1.getCurrentItems());
                max_tmp_int = getHeatTempInt(wheelDialogAttach.wheel2.getCurrentItems());
                max_tmp_dec = getHeatTempDec(wheelDialogAttach.wheel2.getCurrentItems());
                textView.setText(getSmartTemp(HeatingTimerEditActivity.this));
            }
        };
        showDialog(wheelDialogAttach, listener, getString(R.string.temperature_keep_in));
    }

    /**
     * Both ends are passed through MyUtils.limitalue with bounds HEATING_TEMP_MIN +
     * HEATING_TEMP_STUP and HEATING_TEMP_MAX, the same span as the wheels. Equal ends are shown as
     * one temperature, otherwise as min-max with the unit after each.
     */
    private String getSmartTemp(Context ctx) {
        float minTemp = min_tmp_int + min_tmp_dec / 10.0f;
        float maxTemp = max_tmp_int + max_tmp_dec / 10.0f;
        minTemp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
                HeatingValveStat.HEATING_TEMP_MAX, minTemp);
        maxTemp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
                HeatingValveStat.HEATING_TEMP_MAX, maxTemp);
        String strTemp = MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, minTemp), 1).toString() + MyUtils.getTempUintString(ctx);
        if (maxTemp != minTemp) {
            strTemp += "-" + MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, maxTemp), 1).toString() +
                    MyUtils.getTempUintString(ctx);
        }
        return strTemp;
    }

    /**
     * Shows the start/end hour wheels for the smart temperature period.
     */
    private void showTimePeriodDialog(final TextView textView) {
        // Both wheels list whole hours 0 to 23; the end wheel starts at the hour derived from hour
        // and duration.
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.centerView.setVisibility(View.VISIBLE);
        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
        wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_hour));
        wheelDialogAttach.wheel2.setAdapter(getHourAdapter());
        wheelDialogAttach.wheel1.setCurrentItem(hour);
        wheelDialogAttach.wheel2.setCurrentItem(getOffHour());

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The period starts on the hour, so min is cleared. An end hour at or before the
                // start wraps into the next day: start 22, end 6 gives (24 - 22 + 6) * 60 = 480
                // minutes; equal hours give 1440. Start 7, end 22 gives 900.
                min = 0;
                hour = (byte) wheelDialogAttach.wheel1.getCurrentItems();
                if (wheelDialogAttach.wheel2.getCurrentItems() <= wheelDialogAttach.wheel1.getCurrentItems()) {
                    duration = (short) ((24 - wheelDialogAttach.wheel1.getCurrentItems() + wheelDialogAttach.wheel2.getCurrentItems()) * 60);
                }
                else {
                    duration = (short) ((wheelDialogAttach.wheel2.getCurrentItems() - wheelDialogAttach.wheel1.getCurrentItems()) * 60);
                }
                textView.setText(getPeriodTimeDesc(HeatingTimerEditActivity.this));
            }
        };
        showDialog(wheelDialogAttach, listener, getString(R.string.period_setting));
    }

    /**
     * Minutes are always shown as 00. When the start hour is not before the end hour, the next-day
     * text is put before the end time, e.g. 22:00-(next day)06:00.
     */
    private String getPeriodTimeDesc(Context ctx) {
        String periodTimer = String.format("%02d:%02d", hour, 0);
        periodTimer += "-";
        if (hour >= getOffHour()) {
            periodTimer += ctx.getResources().getString(R.string.intell_temp_nextday);
        }
        periodTimer += String.format("%02d:%02d", getOffHour(), 0);
        return periodTimer;
    }

    /**
     * Whole hours carried by min + duration are added to the start hour, wrapping at 24. Example:
     * 22:45 with duration 30 gives (22 + 75 / 60) % 24 = 23.
     */
    private int getOffHour() {
        int offHour = (hour + (duration + min) / 60) % 24;
        return offHour;
    }

    /**
     * Remaining minutes of min + duration; for 22:45 plus 30 minutes this is 75 % 60 = 15, so the
     * end is 23:15.
     */
    private int getOffMin() {
        int offMin = (min + duration) % 60;
        return offMin;
    }

    /**
     * Entry i is HEATING_TEMP_MIN + (i + 1) * HEATING_TEMP_STUP, passed through MyUtils.getFormat
     * with 1. HEATING_TEMP_MIN itself is not in the list; the last entry is HEATING_TEMP_MIN +
     * length * HEATING_TEMP_STUP.
     */
    private float[] initTempValue() {
        float[] tempValues = new float[(int) ((HeatingValveStat.HEATING_TEMP_MAX - HeatingValveStat.HEATING_TEMP_MIN) /
                HeatingValveStat.HEATING_TEMP_STUP)];
        for (int i = 0; i < tempValues.length; i++) {
            tempValues[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN + (i + 1) * HeatingValveStat.HEATING_TEMP_STUP, 1).floatValue();
        }
        return tempValues;
    }

    /**
     * Labels go through MyUtils.getDisplayTemp, so the wheel text may be in the user's display
     * unit while the index still refers to tempValues.
     */
    private StringWheelAdapter getTempAdapter() {
        ArrayList<String> temps = new ArrayList<String>();
        for (int i = 0; i < tempValues.length; i++) {
            temps.add(new StringBuilder().append(MyUtils.getDisplayTemp(this, tempValues[i])).toString());
        }
        return new StringWheelAdapter(temps, 0);
    }

    // index of the given temperature in tempValues
    private int getHeatTempId(int temp_int, int temp_desc) {
        // Inverse of the tempValues formula, truncated toward zero by the int cast. Example: a
        // temperature of HEATING_TEMP_MIN + 3 * HEATING_TEMP_STUP gives (3 - 1) = index 2.
        return (int) ((temp_int + temp_desc / 10.0f - HeatingValveStat.HEATING_TEMP_MIN - HeatingValveStat.HEATING_TEMP_STUP) /
                HeatingValveStat.HEATING_TEMP_STUP);
    }

    /**
     * One non-cyclic wheel; the action picks which of the three temperature pairs is shown on open
     * and written on confirm.
     */
    private void showTempDialog(final TextView textView, final int action) {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(getTempAdapter());
        wheelDialogAttach.wheel1.setLabel(MyUtils.getTempUintString(getBaseContext()));
        if (action == ACTION_SET_TEMP) {
            wheelDialogAttach.wheel1.setCurrentItem(getHeatTempId(tmp_int, tmp_dec));
        }
        else if (action == ACTION_START_TEMP) {
            wheelDialogAttach.wheel1.setCurrentItem(getHeatTempId(start_tmp_int, start_tmp_dec));
        }
        else if (action == ACTION_END_TEMP) {
            wheelDialogAttach.wheel1.setCurrentItem(getHeatTempId(end_tmp_int, end_tmp_dec));
        }

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (action == ACTION_SET_TEMP) {
                    tmp_int = getHeatTempInt(wheelDialogAttach.wheel1.getCurrentItems());
                    tmp_dec = getHeatTempDec(wheelDialogAttach.wheel1.getCurrentItems());
                    textView.setText(getTempStr(getBaseContext()));
                }
                else if (action == ACTION_START_TEMP) {
                    start_tmp_int = getHeatTempInt(wheelDialogAttach.wheel1.getCurrentItems());
                    start_tmp_dec = getHeatTempDec(wheelDialogAttach.wheel1.getCurrentItems());
                    textView.setText(getPeridStartTemp(getBaseContext()));
                }
                else if (action == ACTION_END_TEMP) {
                    end_tmp_int = getHeatTempInt(wheelDialogAttach.wheel1.getCurrentItems());
                    end_tmp_dec = getHeatTempDec(wheelDialogAttach.wheel1.getCurrentItems());
                    textView.setText(getPeridEndTemp(getBaseContext()));
                }
            }
        };
        showDialog(wheelDialogAttach, listener, getString(R.string.appli_aircleaner_temper_desp));
    }

    /**
     * Integer part of tempValues[index], by truncation.
     */
    private byte getHeatTempInt(int index) {
        return (byte) (int) (tempValues[index]);
    }

    /**
     * Tenths digit of tempValues[index]. Example: 20.5 gives (205.0) % 10 = 5.
     */
    private byte getHeatTempDec(int index) {
        return (byte) (int) ((tempValues[index] * 10) % 10);
    }

    /**
     * The start edit writes hour and min directly. The end edit is stored as a duration from the
     * current start, so a later change of the start time shifts the end time with it.
     */
    private void showTimeDialog(final TextView textView, final boolean start) {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
        wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));

        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(false);
        wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
        wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
        if (start) {
            wheelDialogAttach.wheel1.setCurrentItem(hour);
            wheelDialogAttach.wheel2.setCurrentItem(min);
        }
        else {
            wheelDialogAttach.wheel1.setCurrentItem(getOffHour());
            wheelDialogAttach.wheel2.setCurrentItem(getOffMin());
        }

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (start) {
                    hour = (byte) wheelDialogAttach.wheel1.getCurrentItems();
                    min = (byte) wheelDialogAttach.wheel2.getCurrentItems();
                    textView.setText(getTimerDesc(HeatingTimerEditActivity.this));
                }
                else {
                    int offHour = wheelDialogAttach.wheel1.getCurrentItems();
                    int offMinutes = wheelDialogAttach.wheel2.getCurrentItems();
                    // Minutes from start to end, wrapped to the next day when negative. Example:
                    // start 22:30, end 01:15 gives 75 - 1350 = -1275, plus 1440 is 165. The same
                    // time as the start gives 0.
                    int offset = (offHour * 60 + offMinutes) - (hour * 60) - (min);
                    if (offset < 0) {
                        offset += 24 * 60;
                    }
                    duration = (short) offset;
                    textView.setText(getOffTimeDesc(HeatingTimerEditActivity.this));
                }
            }
        };

        int titleRs = R.string.v3_electric_end_time;
        if (start) {
            titleRs = R.string.v3_electric_begin_time;
        }
        showDialog(wheelDialogAttach, listener, getString(titleRs));
    }

    /**
     * Set temperature text; the value is passed through MyUtils.limitalue with the wheel span
     * before display, which only affects the text, not the stored bytes.
     */
    public String getTempStr(Context ctx) {
        float temp = tmp_int + tmp_dec / 10.0f;
        temp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
                HeatingValveStat.HEATING_TEMP_MAX, temp);
        return MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, temp), 1).toString() + MyUtils.getTempUintString(ctx);
    }

    /**
     * Start temperature text, limited and formatted in the same way as getTempStr.
     */
    public String getPeridStartTemp(Context ctx) {
        float temp = start_tmp_int + start_tmp_dec / 10.0f;
        temp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
                HeatingValveStat.HEATING_TEMP_MAX, temp);
        return MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, temp), 1).toString() + MyUtils.getTempUintString(ctx);
    }

    /**
     * End temperature text, limited and formatted in the same way as getTempStr.
     */
    public String getPeridEndTemp(Context ctx) {
        float temp = end_tmp_int + end_tmp_dec / 10.0f;
        temp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
                HeatingValveStat.HEATING_TEMP_MAX, temp);
        return MyUtils.getFormat(MyUtils.getDisplayTemp(ctx, temp), 1).toString() + MyUtils.getTempUintString(ctx);
    }

    private void showDialog(CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach,
            View.OnClickListener positiveClickListner, String title) {
        UIHelper.showDefualtDialog(this, wheelDialogAttach, positiveClickListner, title);
    }

    /**
     * Entries "00" to "23", so a wheel index equals the hour.
     */
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> hours = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            hours.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(hours, 0);
    }

    /**
     * Entries "00" to "59", so a wheel index equals the minute.
     */
    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> mins = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            mins.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(mins, 0);
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, "
                        + "callback_handle=%d", event, obj_handle, callback_handle));
        // Event 1297 closes the screen; 1298, 2002 and 2003 show the generic failure toast; 2004
        // shows the timer conflict toast; other events are ignored.
        switch (event) {
            case 1297:
                finish();
                break;
            case 1298:
            case 2002:
            case 2003:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            case 2004:
                AlertToast.showAlert(this, getString(R.string.common_timer_conflict));
                break;
            default:
                break;
        }
    }

    /**
     * Serves the rows from data; data must be rebuilt before notifyDataSetChanged, since getCount
     * reads its length.
     */
    private class TimeEditItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder and row view are built on every call and convertView is not reused, so
            // addExtraContent always finds an empty frame.
            TimeItemHodler hodler = new TimeItemHodler(parent);
            View view = hodler.itemRoot;
            view.setTag(hodler);
            Bundle itemData = data[position];
            hodler.title.setText(itemData.getString("title"));
            hodler.desc.setText(itemData.getString("desc"));

            // Rows with the arrow have it tinted with main_color from the base class; the repeat
            // row has its image cleared.
            if (itemData.getBoolean("show_right_ic")) {
                hodler.itemIc.setColorFilter(main_color);
            }
            else {
                hodler.itemIc.setImageDrawable(null);
            }

            if (itemData.getBoolean("show_ext")) {
                WeekSelectView wsv = new WeekSelectView(parent.getContext());
                wsv.setWeek(itemData.getInt("ext_data"));
                wsv.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {

                    @Override
                    public void weekChangeLister(WeekSelectView weekSelectView, int week_value) {
                        // The week selector writes the mask straight to the field; setCommTimer
                        // reads it on save.
                        week = (byte) week_value;
                    }
                });
                hodler.addExtraContent(wsv);
            }
            else {
                hodler.resetItemExt();
            }
            setOnItemClickListener(hodler, itemData.getString("title"));
            return view;
        }

        /**
         * The row's action is found by matching its title against the same string resources used
         * in initListItemData. Titles not matched, such as the repeat row, keep the initial
         * ACTION_TEMP_PERIOD.
         */
        private void setOnItemClickListener(final TimeItemHodler holder, String title) {
            int action = ACTION_TEMP_PERIOD;
            if (getString(R.string.temperature_keep_in).equals(title)) {
                action = ACTION_TEMP_PERIOD;
            }
            else if (getString(R.string.heating_start_temp).equals(title)) {
                action = ACTION_START_TEMP;
            }
            else if (getString(R.string.heating_end_temp).equals(title)) {
                action = ACTION_END_TEMP;
            }
            else if (getString(R.string.appli_aircleaner_temper_desp).equals(title)) {
                action = ACTION_SET_TEMP;
            }
            else if (getString(R.string.v3_electric_begin_time).equals(title)) {
                action = ACTION_SET_TIME_ON;
            }
            else if (getString(R.string.v3_electric_end_time).equals(title)) {
                action = ACTION_SET_TIME_OFF;
            }
            else if (getString(R.string.period_setting).equals(title)) {
                action = ACTION_TIME_PERIOD;
            }

            final int finalAction = action;
            // The listener sits on the bar, not the whole row, so taps on the week selector below
            // it do not open a dialog.
            holder.bar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showWheelDialog(finalAction, holder.desc);
                }
            });
        }
    }
}

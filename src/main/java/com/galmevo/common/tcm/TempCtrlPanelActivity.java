/*
 * Abstract base activity for a temperature-control screen. It stacks a circular display panel, a
 * row of mode indicators and a grid of function cells, with an optional horizontal wheel as the
 * grid header, and sizes every part as a fraction of mActivityHeight. onCreate calls
 * redefineUIParam, then getExtraData and initOrRefreshDevData, and builds the views only when both
 * succeed. Subclasses fill the panel, adapter and device commands through abstract hooks. A shared
 * remaining-seconds counter drives a countdown in the panel's bottom-left slot, which timer clicks
 * extend with an animated add. After a user command, mRefreshSign stays false for ten seconds.
 */
package com.galmevo.common.tcm;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.drawable.DottedLineDrawable;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.ixnezo.view.HeaderGridView;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;

/**
 * <p>温控模块通用界面Activity</p>
 */
public abstract class TempCtrlPanelActivity extends BaseActivity {
    /** 传递数据键值 */
    public static final String SF_INTENT_KEY_ACTIVITY_HEIGHT = "TempCtrlPanelActivity.height";
    /**
     * Sentinel level for PowerMode.setImageLevel that switches the battery view to its charging
     * state instead of setting a power value; -1 lies outside the 0..100 range that
     * getBatteryLevel accepts.
     */
    public static final int SF_POWER_CHARGING_STATUS = -1;
    /** 定时剩余时间增加效果的执行总时间 */
    private static final int SF_CONT_EFFECT_TIME = 600;
    /** 刷新效果的执行总时间 */
    private static final int SF_REFRESH_EFECT_TIME = 10000;
    /** 滚轮值变化时的效果刷新次数 */
    private static final int SF_EFFECT_CHANGE_TIMES = 1;

    /** 添加定时时间动画的时长 */
    private final int ADD_TIMER_ANIM_DURATION = 1000;
    /** 剩余定时时间 1 个小时的边界 */
    private final int SHORT_TIME_DICOMP_CENTER = 3600;
    /** 剩余定时时间 7 个小时的边界 */
    private final int SHORT_TIME_DICOMP_TOP = 25200;
    /** 定时时间最大为 8 个小时 */
    private final int SHORT_TIME_DICOMP_END = 28800;
    /** 计算用的定时时间上限，即 8 个小时减去 1 分钟 */
    private final int SHORT_TIME_DICOMP_CALCULATE_END = 28740;
    /** 情况一的时间间隔，半小时 */
    private final int SHORT_TIME_INTERVAL_LIT = 1800;
    /** 情况二的时间间隔，一个小时 */
    private final int SHORT_TIME_INTERVAL_LARG = 3600;

    /** 电池低电量界限 */
    private final int BATTERY_LOWER_POWER_VAL = 15;
    /** 电池电量级别 */
    protected final int BATTERY_LEVEL_LOW = 0;
    protected final int BATTERY_LEVEL_1 = 1;
    protected final int BATTERY_LEVEL_2 = 2;
    protected final int BATTERY_LEVEL_3 = 3;
    protected final int BATTERY_LEVEL_4 = 4;
    /** 格子的列数 */
    protected int F_GRID_CUM_NUM = 3;

    /** 面板高度对 Activity 高度的缩放比例 */
    protected float mPanelHeightScale = 0.515F;
    /** 模式内容区域高度对 Activity 的缩放比例 */
    protected float mDispModeContentHeightScale = 0.0667F;
    /** 横向滚轮的高度对 Activity 高度的缩放比例 */
    protected float mWheelViewHeightScale = 0.1467F;
    /** 格子内容区域高度对 Activity 的缩放比例 */
    protected float mGridViewContentHeightScale = 0.2698F;
    /** 中心圆环高度对面板高度的缩放比例 */
    protected float mPanelCircleHeightScale = 0.9025F;
    /** 显示内容距离圆环上方的边距 */
    protected float mPanelPaddingTopScale = 0.0371F;
    /** 显示内容距离圆环下方的边距 */
    protected float mPanelPaddingBottomScale = 0.0704F;

    /** Grid 的默认显示行数，即没有翻页的情况下被默认显示出来的行数 */
    protected int mGridDefDispRow = 2;
    /** Grid 中大图片时的缩放大小 */
    protected float mGridBigImgScale = 1.2F;
    /** 模式图片大小对模式内容区域的缩放比例 */
    protected float mModeImgSizeScale = 0.572F;
    /** 电池图片宽度对模式内容区域的缩放比例 */
    protected float mModePowerImgWidthScale = 0.643F;
    /** 电池图片高度对模式内容区域的缩放比例 */
    protected float mModePowerImgHeightScale = 0.283F;
    /** 电量文字字体大小对模式内容区域的缩放比例 */
    protected float mModePowerTxtSizeScale = 0.206F;
    /** 电量文字上边距对模式内容区域的缩放比例 */
    protected float mModePowerTxtPaddingTopScale = 0.080F;
    /** Grid 中的模式图片对格子的缩放比例 */
    protected float mGridModeSizeScale = 0.714F;
    /** Grid 中的图片对格子的缩放比例 */
    protected float mGridImgSizeScale = 0.429F;
    /** Grid 文字项宽、高对格子的缩放比例 */
    protected float mGridTxtItemSizeScale = 0.6F;

    /** 不可用模式的透明度，即 alpha 值 */
    private float mUnableStatusAlpha = 0.3F;

    /** 中心面板颜色 */
    protected int mDispPanelBackgroudColor;
    /** 各部分的布局大小 */
    private int mPanelHeight, mDispModeContentHeight, mWheelViewHeight, mGridViewContentHeight;
    /** Grid 各组件的大小 */
    protected int mGridModeSize, mGridImgSize, mGridTxtSize, mGridTxtItemWidth, mGridTxtItemHeight;
    /**
     * Mode-row sizes, all derived in initModeContentSize from mDispModeContentHeight, so they are
     * 0 until onCreate has computed sizes.
     */
    private int mModeImgSize, mModePowerImgWidth, mModePowerImgHeight, mModePowerTxtSize, mModePowerTxtPaddingTop;
    /** 内容布局的大小 */
    protected int mPanelCircleHeight, mPanelPaddingTop, mPanelPaddingBottom, mActivityHeight;

    /**
     * Stays null when isNeedShowWheel returns false, which is why onResume and onDestroy check it
     * before use.
     */
    protected HorizontalWheelView mWheelView;
    protected HeaderGridView mGridView;
    protected ImageView imgMoreInfo;
    protected CirclePanel mPanel;
    /**
     * Lazily filled and cached by getModeChild; later calls return the same array.
     */
    protected DispPanelMode[] mDispPanelModes;

    /** 倒计时剩余时长 */
    private int mTimerValue;
    /** 滚轮滚动值统计器 */
    private int mWheelChangeCounter;
    /** 滚轮滚动值，用于最后发送 */
    private int mWheelChangeValue;
    /** 是否正在执行添加时间动画 */
    private boolean isAnimAddTime;
    /** 刷新标志位buffer */
    private boolean mRefreshSign;

    /** 滚轮停止后下面效果的任务调度 */
    private Handler mEffectRefreshHandler = new Handler();
    private Runnable mEffectWheelRunner = new Runnable() {

        // Sends the stored wheel value only when the counter is above SF_EFFECT_CHANGE_TIMES (e.g.
        // 2 changes send, 1 does not), then resets the counter either way; onWheelValueChange and
        // onDestroy cancel it with removeCallbacks.
        @Override
        public void run() {
            // 如果变化超过一次发送命令
            if (mWheelChangeCounter > SF_EFFECT_CHANGE_TIMES) {
                sendWheelChangeValue(mWheelChangeValue);
            }
            mWheelChangeCounter = 0;
        }
    };

    /** 执行操作后，在后面的一段时间内，模块可能因为各种原因而会立刻上报数据，因此执行下面对应的刷新页面任务 */
    private Runnable mRefreshUiRunner = new Runnable() {

        @Override
        public void run() {
            // Runs when the quiet window started by userClickSendCmdEvent ends, turning refresh
            // back on before handing off to CallbackHandler.
            mRefreshSign = true;
            CallbackHandler(4, 0, 0);
        }
    };

    /** 倒计时相关 */
    private Handler mTimerCountdownHandler = new Handler(new Handler.Callback() {

        // Invoked for each message the countdown timer delivers; the counter is decremented only
        // while non-negative, so it stops at -1. Tracing 2: shows 00:00:01, then 00:00:00, then
        // drops to -1 without updating the text.
        @Override
        public boolean handleMessage(Message msg) {
            if (mTimerValue >= 0) {
                --mTimerValue;
            }
            // While an add animation runs, the animator owns the text, so the tick only decrements
            // the counter and leaves the display alone.
            if (!isAnimAddTime && mTimerValue >= 0) {
                updateTimerText(mTimerValue);
            }
            // Returning true marks the message as handled, so the handler does nothing further
            // with it.
            return true;
        }
    });
    /**
     * The timer is handed the countdown handler; setTimerValue and addTimerValue start it only
     * when it is not running, and onDestroy stops it.
     */
    private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(
            mTimerCountdownHandler);

    /**
     * <p>计数的格式化</p>
     */
    private DecimalFormat df = new DecimalFormat("00");
    /**
     * <p>功能按钮项的数据</p>
     */
    public interface GridItemData {
        /**
         * GridItemHolder applies this flag to both the cell container and its content view.
         */
        public boolean isEnabled();
        public Object getContent();
        public int getColor();
    }

    /**
     * <p>功能按钮项的缓存类</p>
     */
    public static class GridItemHolder {
        private ViewGroup parent;
        private View content;
        /**
         * Tagging the container with the holder lets an adapter recover the holder from a recycled
         * convertView through getTag instead of building views again.
         */
        public GridItemHolder(ViewGroup parent, View view) {
            this.parent = parent;
            this.content = view;
            this.parent.setTag(this);
        }

        /**
         * Text content is applied only when getContent returns a String, and image content only
         * when it returns an Integer resource id; otherwise just the colour and enabled state
         * change. Content views of any other type keep their content and colour untouched.
         */
        public void setGridItemData(GridItemData itemData) {
            if (content instanceof TextView) {
                TextView tv = (TextView) content;
                Object viewContent = itemData.getContent();
                if (viewContent instanceof String) {
                    tv.setText((String) viewContent);
                }
                tv.setTextColor(itemData.getColor());
            } else if (content instanceof ImageView) {
                ImageView img = (ImageView) content;
                Object viewContent = itemData.getContent();
                if (viewContent instanceof Integer) {
                    img.setImageResource((Integer) viewContent);
                }
                // The colour tints the image through a colour filter rather than replacing the
                // drawable.
                img.setColorFilter(itemData.getColor());
            }
            // Both container and content are enabled or disabled together so press feedback and
            // content state stay consistent.
            parent.setEnabled(itemData.isEnabled());
            content.setEnabled(itemData.isEnabled());
        }

        public ViewGroup getParentView() {
            return parent;
        }
    }

    /**
     * <p> 中间模式区域的显示项 </p>
     */
    public interface DispPanelMode {
        void setPanelModeEnable(boolean enalbe);
        View getView(Context context);
        void setImageResource(int resId);
        void setImageLevel(int level);
    }

    /**
     * <p> 构建图片视图，重写它的{@link #setImageLevel(int)} 方法 </p>
     */
    public class ImageViewMode implements DispPanelMode {
        protected ImageView img;
        protected ViewGroup parent;

        public ImageViewMode(Context context) {
            img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        /**
         * Dims the item to mUnableStatusAlpha (0.3) when disabled and restores 1.0 when enabled;
         * it has no effect before getView has created the parent or below Honeycomb, where
         * setAlpha is unavailable.
         */
        @SuppressLint("NewApi")
        public void setPanelModeEnable(boolean enalbe) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && parent != null) {
                parent.setAlpha(enalbe ? 1.0F : mUnableStatusAlpha);
            }
        }

        /**
         * Places the image as an mModeImgSize square inside the shared parent, so the image scales
         * with the mode row height.
         */
        public View getView(Context context) {
            ViewGroup vg = getPanelModeParent(context);
            vg.addView(img, mModeImgSize, mModeImgSize);
            return vg;
        }

        /**
         * Creates the container once: width 0 with weight 1 makes every mode item take an equal
         * share of the horizontal mode row, e.g. four items each get a quarter of the width.
         */
        protected ViewGroup getPanelModeParent(Context context) {
            if (parent == null) {
                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                lp.weight = 1;
                ll.setLayoutParams(lp);
                parent = ll;
            }
            return parent;
        }

        public void setImageResource(int rs) {
            img.setImageResource(rs);
        }

        public void setImageLevel(int l) {
            img.setImageLevel(l);
        }
    }

    /**
     * <p> 构建文本带图片视图，重写它的{@link #setImageLevel(int)}、{@link #setText(String)} 方法 </p>
     */
    public class TextImageMode extends ImageViewMode {
        protected TextView textView;

        /**
         * Reads mModePowerTxtSize and mModePowerTxtPaddingTop at construction time, so the object
         * must be built after initModeContentSize; getModeChild, called from buildActivityLayout,
         * meets this.
         */
        public TextImageMode(Context context) {
            super(context);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mModePowerTxtSize);
            textView.setPadding(0, mModePowerTxtPaddingTop, 0, 0);
        }

        @Override
        public View getView(Context context) {
            ViewGroup vg = getPanelModeParent(context);
            // Uses the battery-image width and height instead of the square mode size, with the
            // label stacked below in the vertical parent.
            vg.addView(img, mModePowerImgWidth, mModePowerImgHeight);
            vg.addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            return vg;
        }

        public void setText(String txt) {
            textView.setText(txt);
        }
    }

    /**
     * <p> 构建电池视图，重写它的{@link #setImageLevel(int)}、{@link #setText(String)} 方法 </p>
     */
    public class PowerMode implements DispPanelMode {
        protected BatteryView batteryView;
        protected TextView textView;
        protected ViewGroup parent;

        /**
         * Like TextImageMode, takes its text size and padding from fields that initModeContentSize
         * sets, and marks 15 as the low-power threshold on the battery view.
         */
        public PowerMode(Context context) {
            batteryView = new BatteryView(context);
            batteryView.setLowPowerValue(BATTERY_LOWER_POWER_VAL);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mModePowerTxtSize);
            textView.setPadding(0, mModePowerTxtPaddingTop, 0, 0);
        }

        public void setPanelModeEnable(boolean enalbe) {
            // 暂电池没有不可用状态
        }

        public View getView(Context context) {
            ViewGroup vg = getPanelModeParent(context);
            vg.addView(batteryView, mModePowerImgWidth, mModePowerImgHeight);
            vg.addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            return vg;
        }

        public void setImageResource(int res) {
            // 该函数暂时无用处
        }

        /**
         * For SF_POWER_CHARGING_STATUS the stored power is left as it was and only the charging
         * state is turned on; for any other level, e.g. 40, setPower(40) runs and charging is
         * turned off.
         */
        public void setImageLevel(int l) {
            if (l != SF_POWER_CHARGING_STATUS) {
                batteryView.setPower(l);
            }
            batteryView.setChargeState(l == SF_POWER_CHARGING_STATUS);
        }

        public void setText(String txt) {
            textView.setText(txt);
        }

        /**
         * Same lazy equal-weight container as ImageViewMode, kept separately because PowerMode
         * does not extend it.
         */
        protected ViewGroup getPanelModeParent(Context context) {
            if (parent == null) {
                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                lp.weight = 1;
                ll.setLayoutParams(lp);
                parent = ll;
            }
            return parent;
        }
    }

    /**
     * redefineUIParam runs first so subclass overrides of the scale fields are in place before any
     * size is derived from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        redefineUIParam();
        super.onCreate(savedInstanceState);
        mDispPanelBackgroudColor = main_color;
        // The && short-circuits, so initOrRefreshDevData runs only when getExtraData succeeded;
        // the result also seeds mRefreshSign.
        mRefreshSign = getExtraData() && initOrRefreshDevData();
        if (mRefreshSign) {
            initContentsSize();
            setContentView(buildActivityLayout());
            // Reached only after the layout is set, so the hook can use mPanel, mGridView and
            // mWheelView.
            onViewCreated();
        } else {
            // Either hook failing closes the activity before any view or size is built.
            finish();
        }
    }

    /**
     * 根据不同分辨率屏幕，重新计算UI参数
     */
    private void initContentsSize() {
        // Sizes come from mActivityHeight, which must hold the activity height here; at 0 every
        // size is 0. For 1500 with the wheel: panel round(772.5)=773, mode row 100, wheel
        // (int)220.05=220, grid 1500-773-100-220=407, circle (int)697.6=697, top padding 29,
        // bottom padding 47.
        float ui = 1.0F;
        // Without the wheel the wheel scale is divided by the remaining share 0.8533, so for 1500
        // the height is 257 and the grid 370; grid plus wheel stays 627 in both cases.
        if (!isNeedShowWheel()) ui -= mWheelViewHeightScale;
        mPanelHeight = Math.round(mPanelHeightScale * mActivityHeight);
        mDispModeContentHeight = Math.round(mDispModeContentHeightScale * mActivityHeight);
        mWheelViewHeight = (int) (mActivityHeight * (mWheelViewHeightScale / ui));
        // Taken as the remainder so panel, mode row, wheel and grid add up to exactly
        // mActivityHeight despite rounding.
        mGridViewContentHeight = mActivityHeight - mPanelHeight - mDispModeContentHeight - mWheelViewHeight;
        mPanelCircleHeight = (int) (mPanelCircleHeightScale * mPanelHeight);
        mPanelPaddingTop = Math.round(mPanelPaddingTopScale * mPanelHeight);
        // Also a remainder, so padding top, circle and padding bottom fill mPanelHeight exactly.
        mPanelPaddingBottom = mPanelHeight - mPanelCircleHeight - mPanelPaddingTop;

        initModeContentSize();
        initGridContentSize();
    }

    private void initModeContentSize() {
        // Every value is truncated from the mode row height; for 100 px the image is 57 and the
        // label text size 20.
        mModeImgSize = (int) (mDispModeContentHeight * mModeImgSizeScale);
        mModePowerImgWidth = (int) (mDispModeContentHeight * mModePowerImgWidthScale);
        mModePowerImgHeight = (int) (mDispModeContentHeight * mModePowerImgHeightScale);
        mModePowerTxtSize = (int) (mDispModeContentHeight * mModePowerTxtSizeScale);
        mModePowerTxtPaddingTop = (int) (mDispModeContentHeight * mModePowerTxtPaddingTopScale);
    }

    /**
     * 重新计算格子中各项大小的尺寸
     */
    private void initGridContentSize() {
        // The divisors F_GRID_CUM_NUM and mGridDefDispRow must be positive. For 1080 px width and
        // a 407 px grid: cell 360x203, text item 216x121, text size 121/3=40, image 87, mode image
        // 144.
        int gridItemWidth = getResources().getDisplayMetrics().widthPixels / F_GRID_CUM_NUM;
        int gridItemHeight = mGridViewContentHeight / mGridDefDispRow;

        mGridTxtItemWidth = (int) (gridItemWidth * mGridTxtItemSizeScale);
        mGridTxtItemHeight = (int) (gridItemHeight * mGridTxtItemSizeScale);
        mGridTxtSize = mGridTxtItemHeight / 3;
        mGridImgSize = (int) (gridItemHeight * mGridImgSizeScale);
        mGridModeSize = (int) (gridItemHeight * mGridModeSizeScale);
    }

    /**
     * 构建Activity布局
     * @return 构造显示的根布局
     */
    private View buildActivityLayout() {
        // Three children stacked vertically: panel (mPanelHeight), mode row
        // (mDispModeContentHeight) and the grid container (mGridViewContentHeight +
        // mWheelViewHeight), whose heights sum to mActivityHeight.
        LinearLayout llLayout = new LinearLayout(this);
        llLayout.setBackgroundColor(Color.WHITE);
        llLayout.setOrientation(LinearLayout.VERTICAL);

        // 圆环背景
        RelativeLayout relPanel = new RelativeLayout(this);
        relPanel.setBackgroundColor(mDispPanelBackgroudColor);
        relPanel.setPadding(0, mPanelPaddingTop, 0, mPanelPaddingBottom);
        // refreshUI is abstract and drives mPanel through the setDisp* helpers, so it is deferred
        // by posting to the panel rather than called here.
        mPanel = new CirclePanel(this);
        // 面板布局完成后刷新界面
        mPanel.post(new Runnable() {

            @Override
            public void run() {
                refreshUI();
            }
        });
        // The circle gets mPanelCircleHeight; the padding set on relPanel takes the rest of
        // mPanelHeight.
        relPanel.addView(mPanel, LayoutParams.MATCH_PARENT, mPanelCircleHeight);

        // 中间模式切换的按钮，风速等
        LinearLayout lilModeLayout = new LinearLayout(this);
        lilModeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, mDispModeContentHeight));
        lilModeLayout.setBackgroundColor(mDispPanelBackgroudColor);
        // getModeChild must return a non-null array; each item's view is appended in array order.
        addModeLayoutChild(lilModeLayout);
        RelativeLayout relGridLayoutContent = new RelativeLayout(this);
        addGridLayout(relGridLayoutContent);

        llLayout.addView(relPanel, LayoutParams.MATCH_PARENT, mPanelHeight);
        llLayout.addView(lilModeLayout);
        llLayout.addView(relGridLayoutContent, LayoutParams.MATCH_PARENT, mGridViewContentHeight + mWheelViewHeight);
        return llLayout;
    }

    /**
     * 中间内容区域
     * @param llMode 中间中间显示项的布局
     */
    private void addModeLayoutChild(LinearLayout llMode) {
        // Each mode builds its own container through getView and is added left to right in the
        // horizontal row.
        DispPanelMode[] dpms = getModeChild();
        for (int i = 0; i < dpms.length; i++) {
            llMode.addView(dpms[i].getView(this));
        }
    }

    /**
     * 向布局中添加格子列表控件
     * @param relGridLayoutContent 格子布局
     */
    private void addGridLayout(RelativeLayout relGridLayoutContent) {
        imgMoreInfo = new ImageView(this);
        mGridView = new HeaderGridView(this);
        // The wheel, when enabled, is attached as the grid header before the adapter is set, so it
        // scrolls with the grid.
        addWheelLayout(mGridView);
        // A plain white selector replaces the default highlight; press feedback comes from each
        // cell's DottedLineDrawable instead.
        mGridView.setSelector(new ColorDrawable(Color.WHITE));
        mGridView.setNumColumns(F_GRID_CUM_NUM);
        mGridView.setAdapter(buildGridAdapter());
        mGridView.setVerticalScrollBarEnabled(false);
        relGridLayoutContent.addView(mGridView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 向格子头部添加滚轮控件
     * @param gridView 格子控件
     */
    private void addWheelLayout(HeaderGridView gridView) {
        // Only here is mWheelView created; subclasses configure it in initWheelParam before it
        // gets mWheelViewHeight and joins the grid.
        if (isNeedShowWheel()) {
            mWheelView = new HorizontalWheelView(this);
            // The sound setting is read once here and read again in onResume, so a change made
            // while paused takes effect on return.
            mWheelView.setDefaultSoundEnable(ConfigUtils.getSoundEnable());
            initWheelParam(mWheelView);
            mWheelView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mWheelViewHeight));
            gridView.addHeaderView(mWheelView);
        }
    }

    protected boolean canRefreshUI() {
        return true;
    }

    /**
     * <p> 页面布局创建完成后执行 </p>
     */
    protected void onViewCreated() {
    }

    /**
     * <p>重定义基础参数</p>
     * <p>
     * 各个面板不完全类似，通过重定义一系列参数来实现统一的布局代码增加代码可读性<br>
     * 需重定义的值为： <br>
     * <br>
     * F_GRID_CUM_NUM <br>
     * mPanelHeightScale <br>
     * mWheelViewHeightScale <br>
     * mGridViewContentHeightScale <br>
     * mPanelCircleHeightScale <br>
     * mPanelPaddingTopScale <br>
     * mPanelPaddingBottomScale <br>
     * </p>
     */
    protected abstract void redefineUIParam();

    /**
     * <p> 是否需要显示滚轮 </p>
     * @return {@code true} 需要；{@code false} 不需要
     */
    protected abstract boolean isNeedShowWheel();

    /**
     * <p> 初始化滚轮参数 </p>
     */
    protected abstract void initWheelParam(HorizontalWheelView wheelView);

    /**
     * <p> 获取额外数据 </p>
     * @return {@code true}如果获取成功，{@code false}如果获取失败如数据为空
     */
    protected abstract boolean getExtraData();

    /**
     * <p> 初始化或者设备数据 </p>
     * @return {@code true} 初始化或者刷新正确，{@code false} 初始化或错误，该页面将不显示
     */
    protected abstract boolean initOrRefreshDevData();

    /**
     * <p> 获取页面需要的模式显示项 </p>
     * @return 页面模式
     */
    protected DispPanelMode[] getModeChild() {
        // Returns the cached array after the first call, so the four modes and their views are
        // created only once. Index 0 is the battery, 1 to 3 are image modes, all made through the
        // build* factories so subclass overrides apply.
        if (mDispPanelModes != null) {
            return mDispPanelModes;
        }
        mDispPanelModes = new DispPanelMode[4];
        PowerMode powerTim = buildPowerMode();
        powerTim.setImageResource(R.drawable.tcm_mode_power_ic);
        mDispPanelModes[0] = powerTim;
        ImageViewMode ivm = buildImageViewMode();
        ivm.setImageResource(R.drawable.tcm_mode_childlock_ic);
        mDispPanelModes[1] = ivm;
        ivm = buildImageViewMode();
        ivm.setImageResource(R.drawable.tcm_mode_fan_ic);
        mDispPanelModes[2] = ivm;
        ivm = buildImageViewMode();
        ivm.setImageResource(R.drawable.tcm_mode_speed_ic);
        mDispPanelModes[3] = ivm;
        return mDispPanelModes;
    }

    /**
     * <p> 构造一个 ImageViewMode 模式 </p>
     * <p> 子类可重写该函数实现对 ImageViewMode 功能的扩展 </p>
     * @return ImageViewMode 对象
     */
    protected ImageViewMode buildImageViewMode() {
        return new ImageViewMode(this);
    }

    /**
     * <p> 构造一个 TextImageMode 模式 </p>
     * <p> 子类可重写该函数实现对 TextImageMode 功能的扩展 </p>
     * @return TextImageMode 对象
     */
    protected TextImageMode buildTextImageMode() {
        return new TextImageMode(this);
    }

    /**
     * <p> 构造一个 PowerMode 模式 </p>
     * <p> 子类可重写该函数实现对 PowerMode 功能的扩展 </p>
     * @return PowerMode 对象
     */
    protected PowerMode buildPowerMode() {
        return new PowerMode(this);
    }

    /**
     * 设置中心面板指定位置的文本
     * @param txt 位置文本
     * @param postion 显示在哪个位置
     */
    protected void setDispContentTxt(@NonNull String txt, int postion) {
        // Thin delegate to the panel; valid only after buildActivityLayout has created mPanel.
        mPanel.setContentText(txt, postion);
    }

    /**
     * <p> 设置中心面板指定位置显示的图标 </p>
     * @param res
     * @param postion
     */
    protected void setDispContentIconRes(int res, int postion) {
        mPanel.setContentIconRes(res, postion);
    }

    /**
     * 设置中心文本显示部分的布局是否显示
     * @param visible {@code true} 显示中心面板刻度等内容，{@code false} 不显示
     * @param postion 显示在哪个位置
     */
    protected void setDispContentVisible(boolean visible, int postion) {
        mPanel.setContentVisibility(visible, postion);
    }

    /**
     * <p> 设置中心面板的显示状态，该函数也可以影响 {@link #setDispContentVisible} 的设置 </p>
     * @param enable
     * @param postion
     */
    protected void setDispContentStatusEnable(boolean enable, int postion) {
        // The bottom-left slot holds the countdown, so for it the enable flag also drives
        // visibility; other positions only change their status.
        mPanel.setContentStatusEnable(enable, postion);
        if (postion == CirclePanel.SF_CONTENT_POSTION_BOTTOM_LEFT) {
            mPanel.setContentVisibility(enable, CirclePanel.SF_CONTENT_POSTION_BOTTOM_LEFT);
        }
    }

    /**
     * 设置中心面板是否显示刻度
     * @param only {@code true} 只显示文本，{@code false} 显示刻度边界和文本
     */
    protected void setDispCenterTxtOnly(boolean only) {
        mPanel.setShowCenterTxtOnly(only);
    }
    /**
     * 设置是否只显示上面一层
     * @param onlyTop {@code true} 只显示上面一层， {@code false} 显示下面一层
     */
    protected void setDispOnlyOneTopLayout(boolean onlyTop) {
        // true calls setOnlyOneTopLayout on the panel, false calls setRestoreTopLayout.
        if (onlyTop) {
            mPanel.setOnlyOneTopLayout();
        } else {
            mPanel.setRestoreTopLayout();
        }
    }

    /**
     * <p> 控制边框动画的显示 </p>
     * @param show {@code true} 显示动画，{@code false} 不显示
     */
    protected void setAnimShown(boolean show) {
        mPanel.setShowAnim(show);
    }

    /**
     * <p> 设置边框动画的颜色 </p>
     * @param color
     */
    protected void setAnimColor(int color) {
        mPanel.setAnimColor(color);
    }

    /**
     * <p> 设置边框动画的颜色组 </p>
     * @param colors
     */
    protected void setPanelAnimColors(int[][] colors) {
        mPanel.setCourlorColors(colors);
    }

    /**
     * 开始边框过渡动画
     * @param which 动画类型
     */
    protected void startPanelTransAnim(int which) {
        mPanel.startTransAnim(which);
    }

    /**
     * 开始渐变动画动画
     * @param tcolor 上方框的颜色
     * @param bcolor 下方框的颜色
     */
    protected void startPanelTransAnim(int tcolor, int bcolor) {
        mPanel.startTransAnim(tcolor, bcolor);
    }

    /**
     * <p> 开始边框转动动画 </p>
     * @param start {true} 开始动画，{false} 关闭动画
     */
    protected void startPanelRotateAnim(boolean start) {
        // true starts the panel's rotate animation, false stops it.
        if (start) {
            mPanel.startRotateAnim();
        } else {
            mPanel.stopRotateAnim();
        }
    }

    /**
     *
     * <p> 设置网格是否可以滚动 </p>
     * @param enable
     */
    protected void setGridViewScrollEnable(boolean enable) {
        mGridView.setScrollEnable(enable);
    }
    // **********************************为操作定时时间区分不同情况而构建的方法****************************************
    /**
     * 计算本次点击需要增加的倒计时时间
     * @return 定时已启用且目标状态与 {@code expectStatus} 不同时：剩余时间达到上限返回 0，
     * 剩余时间超过 7 小时则补足到 8 小时，剩余时间不少于 1 小时则增加 1 小时，否则增加半小时；
     * 其它情况增加半小时
     */
    protected int caculateAddTime(boolean expectStatus, @NonNull ShortcutPower shortcuts_onoff) {
        // Remaining seconds come from shortcuts_onoff; accumulation happens only when the timer is
        // enabled and its target differs from expectStatus. Examples when accumulating: 28750
        // gives 0, 27000 gives 28800-27000=1800, exactly 25200 gives 3600 (reaching 28800), 5000
        // gives 3600, 1200 gives 1800. When not accumulating the result is always 1800.
        int addTime;
        int interval = shortcuts_onoff.getRemainTime();
        // 是否在当前定时的基础上累加
        boolean isCurCanOnAdd = shortcuts_onoff.enable && shortcuts_onoff.onoff != expectStatus;
        if (!isCurCanOnAdd) {
            // 重新开始定时，增加半小时
            addTime = SHORT_TIME_INTERVAL_LIT;
        } else if (interval >= SHORT_TIME_DICOMP_CALCULATE_END) {
            // 剩余时间已达到最大值
            addTime = 0;
        } else if (interval > SHORT_TIME_DICOMP_TOP) {
            // 剩余时间在 7 到 8 小时之间，补足到 8 小时
            addTime = SHORT_TIME_DICOMP_END - interval;
        } else if (interval >= SHORT_TIME_DICOMP_CENTER) {
            // 剩余时间不少于 1 小时，间隔为 1 小时
            addTime = SHORT_TIME_INTERVAL_LARG;
        } else {
            // 剩余时间不足 1 小时，间隔为半小时
            addTime = SHORT_TIME_INTERVAL_LIT;
        }
        return addTime;
    }

    protected void clearCutDownTime(ShortcutPower shortcuts_onoff) {
        // A null object makes this a no-op. Otherwise the timer is disabled, its time field is set
        // to the current epoch seconds, the slot is hidden, the countdown set to 0 (stored as 1)
        // and an off command is sent.
        if (shortcuts_onoff != null) {
            shortcuts_onoff.enable = false;
            shortcuts_onoff.time = (int) (System.currentTimeMillis() / 1000);
            setDispContentStatusEnable(false, CirclePanel.SF_CONTENT_POSTION_BOTTOM_LEFT);
            setTimerValue(0);
            // 发送控制命令
            sendShortCutPowerCommd(false, false, 0);
        }
    }

    /**
     * ShortcutPower 定时倒计时的通用方法
     *  @param onoff 是否点击开时
     *
     * @param shortcuts_onoff 定时字段对象
     */
    protected void clickTime(boolean onoff, ShortcutPower shortcuts_onoff) {
        // Clicks are ignored while an add animation is running, so repeated taps cannot stack
        // animations.
        if (!isAnimAddTime) {
            // 修正操作的倒计时时间
            int time = caculateAddTime(!onoff, shortcuts_onoff);
            boolean enable = time != 0;
            if (enable) {
                // 定时目标状态改变时，倒计时重新开始
                if (shortcuts_onoff.onoff == !onoff) {
                    setTimerValue(0);
                }
                addTimerValue(true, time);
            } else {
                setTimerValue(0);
            }

            setDispContentStatusEnable(enable, CirclePanel.SF_CONTENT_POSTION_BOTTOM_LEFT);
            // 先缓存倒计时剩余时间，避免网络请求过程中被刷新的数据打断导致时间闪动
            shortcuts_onoff.setRemainTime(getCurrentCutDownTime(time));
            shortcuts_onoff.enable = enable;
            shortcuts_onoff.onoff = onoff;

            // 修改中心显示的定时图标
            setTimerOnOffIc(onoff);
            // 发送控制命令
            sendShortCutPowerCommd(shortcuts_onoff.enable, shortcuts_onoff.onoff, shortcuts_onoff.getRemainTime());
            // Starts the ten-second window in which mRefreshSign is false.
            userClickSendCmdEvent();
        }
    }

    /**
     * ShortcutPower 定时刷新UI的方法
     */
    protected void refreshShortCutTimer(boolean onoff, ShortcutPower shortcuts_onoff) {
        // Shown only when the timer's target differs from the current state onoff; a disabled
        // timer counts as 0 and a negative remainder is clamped to 0 before setTimerValue.
        if (shortcuts_onoff != null && shortcuts_onoff.onoff != onoff) {
            int cutdownTime = shortcuts_onoff.getRemainTime();
            cutdownTime = shortcuts_onoff.enable ? cutdownTime : 0;
            cutdownTime = cutdownTime < 0 ? 0 : cutdownTime;
            setTimerValue(cutdownTime);
            // 修改中心显示的定时图标
            setTimerOnOffIc(shortcuts_onoff.onoff);
            setDispContentStatusEnable(shortcuts_onoff.enable, CirclePanel.SF_CONTENT_POSTION_BOTTOM_LEFT);
        } else {
            // Otherwise the slot shows 00:00:00 and is disabled; the countdown counter itself is
            // left unchanged.
            updateTimerText(0);
            setDispContentStatusEnable(false, CirclePanel.SF_CONTENT_POSTION_BOTTOM_LEFT);
        }
    }

    // ***************************************可重写的方法*******************************************
    /**
     * <p> 获取电池电量状态值 </p>
     * <p> 重写该函数修改电量电量的级别 </p>
     * @param powerValue 电池电量，当电池电量在 0～100 范围之内，
     * @return
     */
    protected int getBatteryLevel(int powerValue) {
        // Values in 0..100 pass through unchanged, e.g. 42 stays 42 while -5 or 150 become 100.
        if (powerValue < 0 || powerValue > 100) {
            // 如果电池电量不在有效值范围内，这里设定一个满电量值，防止出现错误的分界值
            powerValue = 100;
        }
        return powerValue;
    }

    /**
     * <p> 获取电池电量描述 </p>
     * @param powerValue
     * @return
     */
    protected String getBatteryDesp(int powerValue) {
        // Same range rule, then a percent sign is appended: 42 gives "42%", 150 gives "100%".
        if (powerValue < 0 || powerValue > 100) {
            // 如果电池电量不在有效值范围内，这里设定一个满电量值，防止出现错误的分界值
            powerValue = 100;
        }

        return powerValue + "%";
    }
    // ***************************************GridView 实现方法************************************

    /**
     * 构建格子列表的适配器，可使用 GridItemHolder 类
     */
    protected abstract BaseAdapter buildGridAdapter();

    // 构造显示内容的父层，告诉孩子内容大小，父容器大小，框线画法
    protected ViewGroup buildGridItemContentView(int normalPressedColor, int lineColor, int strokeWidth
            , boolean l, boolean t, boolean r, boolean b) {
        // Cell height is mGridViewContentHeight / mGridDefDispRow, the same figure
        // initGridContentSize uses, so mGridDefDispRow rows fill the grid area;
        // AbsListView.LayoutParams is the type a grid child needs.
        RelativeLayout rel = new RelativeLayout(this);
        rel.setGravity(Gravity.CENTER);
        rel.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, mGridViewContentHeight / mGridDefDispRow));
        // Dotted lines are turned off, the given edge flags choose which borders are drawn, and
        // the pressed colour is set before the drawable is attached to the cell.
        DottedLineDrawable dld = new DottedLineDrawable(this);
        dld.setDottedLineEnable(false);
        dld.setStatePressed(true, normalPressedColor);
        dld.setDrawDottedLine(l, t, r, b);
        dld.setStrokeWidth(strokeWidth);
        dld.setLineColor(lineColor);
        dld.setTargetViewDrawable(rel);
        // Making the container clickable lets it show the pressed state set on the drawable.
        rel.setClickable(true);
        return rel;
    }
    protected ImageView buildGridBigImgItem(int res) {
        return buildGridImg(res, mGridModeSize, mGridModeSize, mGridBigImgScale);
    }

    protected ImageView buildGridModeImgItem(int res) {
        return buildGridImg(res, mGridModeSize, mGridModeSize, 1);
    }

    protected ImageView buildGridImgItem(int res) {
        return buildGridImg(res, mGridImgSize, mGridImgSize, 1);
    }

    private ImageView buildGridImg(int res, int w, int h, float scale) {
        ImageView img = new ImageView(this);
        // A resource id of 0 leaves the image empty, so callers can set the drawable later.
        if (res != 0) img.setImageResource(res);
        img.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return img;
    }
    /**
     * Text size is a third of the text item height, in raw pixels; long labels are shortened in
     * the middle with an ellipsis.
     */
    protected TextView buildGridTxtItem() {
        TextView txtv = new TextView(this);
        txtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mGridTxtSize);
        txtv.setLayoutParams(new RelativeLayout.LayoutParams(mGridTxtItemWidth, mGridTxtItemHeight));
        txtv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        txtv.setGravity(Gravity.CENTER);
        return txtv;
    }

    // ****************************************用户可操作实现方法*****************************************
    /**
     * 发送滚轮改变的值
     * @param value {@code value}
     */
    protected abstract boolean sendWheelChangeValue(int value);

    /**
     * 统计一下滚轮数值变化的次数
     * 如果不需要，请勿重写，不要修改内部的调用顺序
     * @param value 获得的值
     * @param isFinish {@code true}表示滚轮滚动停止，用于发送命令
     */
    protected void onWheelValueChange(int value, boolean isFinish) {
        // Each change cancels any pending wheel runner; changes that are not final do nothing
        // else.
        mEffectRefreshHandler.removeCallbacks(mEffectWheelRunner);
        if (isFinish) {
            mWheelChangeCounter = 0;
            // The counter was just reset to 0, so the check below passes and each finished scroll
            // sends its value directly.
            mWheelChangeValue = value;
            // 变化不超过一次时直接发送命令
            if (mWheelChangeCounter <= 1) {
                sendWheelChangeValue(value);
            }
        }
    }
    /**
     * 防止用户控制后，马上出现操作不成功的情况
     */
    protected void userClickSendCmdEvent() {
        // Removing before posting restarts the 10 000 ms window, so only the last click's runner
        // fires; clicks at 0 s and 4 s re-enable refresh at 14 s.
        mRefreshSign = false;
        // 移除上次的操作，只有最后操作的10秒后才会生效
        mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
        mEffectRefreshHandler.postDelayed(mRefreshUiRunner, SF_REFRESH_EFECT_TIME);
    }

    protected void resetRefreshEnable() {
        // Sets refresh back on right away; a runner already posted still fires when its window
        // ends.
        mRefreshSign = true;
    }

    protected boolean isRefreshEnable() {
        // Lets subclasses skip applying device reports while the window after a command is open.
        return mRefreshSign;
    }

    // *********************************定时时间区块的构建*******************************************
    protected void setTimerOnOffIc(boolean onoff) {
        // Chooses the on or off timer icon for panel position 3.
        setDispContentIconRes(onoff ? R.drawable.tcm_ctrl_timer_on : R.drawable.tcm_ctrl_timer_off,
                3);
    }
    protected void setTimerValue(int timerValue) {
        // Values above 28800 are capped at 28800 and 0 is stored as 1; negatives pass through. The
        // text is not updated here: the next tick decrements and displays, e.g. 0 becomes 1, then
        // shows 00:00:00.
        mTimerValue = timerValue;
        // 最多显示 8 个小时的定时时间
        if (mTimerValue > SHORT_TIME_DICOMP_END) {
            mTimerValue = SHORT_TIME_DICOMP_END;
        } else if (mTimerValue == 0) {
            mTimerValue = 1;
        }
        if (!mCountDownTimer.isRunning()) {
            mCountDownTimer.startSecondTimer();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void addTimerValue(boolean anim, int addValue) {
        // Zero or negative amounts are ignored entirely, including starting the timer.
        if (addValue > 0) {
            if (!mCountDownTimer.isRunning()) {
                mCountDownTimer.startSecondTimer();
            }
            if (anim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The animator counts up to addValue; frames show mTimerValue + val while ticks
                // keep decrementing mTimerValue without touching the text.
                ValueAnimator animator = ValueAnimator.ofInt(addValue);
                animator.setDuration(ADD_TIMER_ANIM_DURATION);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        // Only the final frame, where val equals addValue, adds the amount and
                        // clears the flag; e.g. 600 plus 1800 ends at 2400, shown on the next
                        // tick.
                        if (addValue == val) {
                            isAnimAddTime = false;
                            mTimerValue += addValue;
                        } else {
                            updateTimerText(mTimerValue + val);
                        }
                    }
                });
                // Set before start so tick handling and getCurrentCutDownTime see the animation at
                // once.
                isAnimAddTime = true;
                animator.start();
            } else {
                // Without animation, or below Honeycomb, the amount is added at once and no text
                // is drawn until the next tick.
                mTimerValue += addValue;
            }

        }
    }

    protected int getCurrentCutDownTime(int addValue) {
        // During the animation the pending amount is not yet in mTimerValue, so it is added here
        // to report the final value.
        return isAnimAddTime ? mTimerValue + addValue : mTimerValue;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With the network disabled a toast is shown and the activity closes without refreshing
        // data.
        if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED) {
            AlertToast.showAlert(TempCtrlPanelActivity.this,
                    getString(R.string.sys_net_err));
            finish();
            return;
        }

        // Any quiet window left from before the pause is ended here.
        mRefreshSign = true;
        if (mWheelView != null) {
            mWheelView.setDefaultSoundEnable(ConfigUtils.getSoundEnable());
        }

        // The UI is refreshed only when device data initializes or refreshes successfully.
        if (initOrRefreshDevData()) {
            refreshUI();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown, any pending wheel send and any pending refresh so none fires after
        // destroy.
        mCountDownTimer.stop();
        mEffectRefreshHandler.removeCallbacks(mEffectWheelRunner);
        mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
        // Null when the wheel was never built, in which case there are no wheel sounds to release.
        if (mWheelView != null) {
            mWheelView.releaseSoundUtils();
        }
    }

    /**
     * Called once the panel has been laid out, and again from onResume when device data refreshes
     * successfully.
     */
    protected abstract void refreshUI();

    /**
     * Receives the timer enable flag, the target state and the remaining seconds from clickTime,
     * or false, false, 0 from clearCutDownTime.
     */
    protected abstract void sendShortCutPowerCommd(boolean enable, boolean onoff, int remainTime);

    private void updateTimerText(int value) {
        setDispContentTxt(buildTimeString(value), CirclePanel.SF_CONTENT_POSTION_BOTTOM_LEFT);
    }
    /**
     * Splits seconds into two-digit fields: 3725 gives s=5, m=62, h=1, then m=2, so the text is
     * "01:02:05"; 28800 gives "08:00:00".
     */
    private String buildTimeString(int time) {
        int s, m, h;
        StringBuffer sBuffer = new StringBuffer();
        s = time % 60;
        m = time / 60;
        h = m / 60;
        m = m % 60;
        sBuffer.append(df.format(h)).append(":").append(df.format(m)).append(":").append(df.format(s));
        return sBuffer.toString();
    }
}

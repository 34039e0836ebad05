/*
 * Draws and drives a touch light-control panel built from horizontal bands: a title strip, a
 * central colour-picking area, a row of round buttons, a row of three quick-action tabs, and a
 * bottom tab strip. onMeasure recomputes every band rectangle, shader and paint through
 * initStaticData whenever the size changes, and onLayout then places two children from those
 * rectangles, so measurement must run before layout or drawing. The children are a small
 * CircleProgressView, which is the cursor and brightness ring, and the vertical
 * InnerVerticalProgress slider. onTouchEvent classifies each press into a one-bit area mask, turns
 * drags in the centre area into a colour, colour temperature or brightness, and turns taps into
 * listener callbacks. The mode, power state, colour and the three brightness values are shared by
 * drawing, touch handling and the public setters.
 */
package com.galmevo.rf.light;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;

import com.ixnezo.utils.VibratorUtil;
import com.galmevo.airplug.R;

import java.util.Random;

/**
 * A ViewGroup whose own artwork is painted in dispatchDraw beneath its children; it measures its
 * children itself in onLayout.
 */
public class RFLightPanelView extends ViewGroup {

    private static final String TAG = "RFLightPanelView";

    private static final boolean DEBUG = false;      // 是否打印测试log
    /**
     * Power states. POWER_STATUS_NA counts as neither on nor off, so in custom mode drawBackgroud
     * paints black and handleClickEvent leaves it unchanged when power is tapped.
     */
    public static final int POWER_STATUS_NA = 0;
    public static final int POWER_STATUS_OFF = 1;
    public static final int POWER_STATUS_ON = 2;
    public static final int MODE_NA_SELECT = 0;
    public static final int MODE_RGB_SELECT = 1;
    public static final int MODE_COLORT_SELECT = 2;
    public static final int MODE_CUSTOM_SELECT = 3;
    /**
     * Has the same value 3 as MODE_CUSTOM_SELECT, so every check written against
     * MODE_CUSTOM_SELECT also matches this constant.
     */
    public static final int MODE_COLD_LIGHT_SELECT = 3;
    /**
     * Values for curTouchState: PREESED while a finger is down on a recognised area, _NA
     * otherwise; getTouchArea only draws a press highlight in the PREESED state.
     */
    private static int _NA = 0;
    private static int PREESED = 1;
    /**
     * Brightness fractions for the three quick tabs. setScaleExtraMode compares against them
     * exactly, and getLightValueScale multiplies maxLightValue by them, for example 0.5 × 100
     * gives 50.
     */
    private final float LIGHT_SCALE_LIT = 0.2F;
    private final float LIGHT_SCALE_MOD = 0.5F;
    private final float LIGHT_SCALE_BIG = 1F;

    private Paint statusPaint;
    /**
     * powerBmp and the three mode drawables come from resources in init; the left, centre and
     * right button drawables come only from setters, and while one is null that button is neither
     * drawn nor clickable.
     */
    private Drawable powerBmp, modeColortBmp, modeRGBBmp, modeLightBmp, modeLeftBmp, modeLeftCenterBmp, modeRightCenterBmp, modeRightBmp;
    public boolean modeLeftSelected, modeRightSelected, modeLeftCenterSelected, modeRightCenterSelected;
    private int height, width;
    private Paint centerPaint;
    private OnLightValueChangeListener lightValueChangeListener;
    private OnClickSwitchPanelStyleListener switchPanelListener;
    private LightPanelClickListener panelClickListener;
    private Random random;
    private Paint areaPaint;
    private int c1, c2, c3, c4, c5;
    private TextPaint txtPaint;
    /**
     * These sizes start as dp values and init turns them into pixels as (int)(dp × density + 0.5);
     * for example 90 dp at density 2 becomes 180 px.
     */
    private int modeAreaWidth = 90;
    private int action1TxtStartX, action2TxtStartX, action3TxtStartX, actionDrawTxtStartY;
    private int actionPointStartY, modeMarginTop = 16, modeTxtSize = 12, modePointMarginTop = 7;
    private int modePointRadius = 2;
    private int touchPanelHeight = 72, touchPanelPowerHeight = 44, touchPanelModeHeight = 26;
    private int touchPanelModeRightMargin = 36;
    private int rectPanelBtnOffset = 9, touchModeHeight = 55;
    private int mProgressViewWitdh = 26, mProgressViewHeight = 200;
    private int mModeActionSelectedRectWidth = 40;
    private int mModeActionSelectedRectHeight = 18;
    private int mActionMargin = 8;
    private RectF rectFSelectColorArea;
    /**
     * Offset inside the thumb drawable of the point that should sit under the finger;
     * moveToCenterPoint subtracts it from the touch point to place colorPointRect.
     */
    private int colorPointX = 30, colorPointY = 93;
    private Rect colorPointRect;
    private int thumbOffset = 12;
    /**
     * Centre and radius, relative to colorPointRect, of the filled circle that drawCurrentColor
     * paints in the chosen RGB colour inside the thumb.
     */
    private int displayPointX = 30, displayPointY = 30, displayRadius = 22;
    private Drawable colorPointThumb;
    private int linearShaderTopColor = 0xffffe487,
            linearShaderBottomColor = 0xff3279fd;
    /**
     * ringSize is the diameter of the cursor ring and shadowSize is the padding added around it;
     * selectedAlpha dims unselected tabs and powered-off buttons, and pressedAlpha tints the press
     * highlight circle.
     */
    private int ringSize = 70, shadowSize = 2, selectedAlpha = 154, pressedAlpha = 133;
    private Paint lightPaint, whitePaint, rgbPaint;
    private Shader lightShader, rgbShader, whiteAlphaShader;
    public boolean isLeftNotAlwaysEnable = false;

    public boolean isLeftSelected = false;
    /**
     * When one of these flags is true, that button is drawn at full alpha and accepts taps and the
     * press highlight even while the power is not on.
     */
    public boolean isModeLeftHighLight = false;
    public boolean isModeLeftCenterHighLight = true;
    public boolean isModeRightHighLight = false;
    public boolean isModeRightCenterHighLight = false;

    /**
     * Text colour for a selected quick tab, drawn over its filled white pill.
     */
    public int mMainColor = 0xff28aaef;
    /**
     * colourTempValueSelected is a bit mask (1, 2, 4) marking which quick tab is highlighted;
     * colourTempValue runs from 0 to maxColourTempValue; rgbValue is an opaque ARGB colour.
     */
    private int colourTempValueSelected, colourTempValue, rgbValue = 0xffffffff;
    private int powerStatus = POWER_STATUS_ON, modeStatus = MODE_RGB_SELECT;
    /**
     * topPadding: when the thumb rectangle would start above it, the thumb is drawn rotated by 180
     * degrees. moveActionTrigSpace is the drag distance in px that counts as movement, and
     * moveTrigProgressSpace is the unit step used by the brightness drag.
     */
    private int topPadding, moveActionTrigSpace = 4, moveTrigProgressSpace = 2;
    /**
     * Each qualifying drag step changes the brightness by this fraction of maxLightValue, so 2
     * steps out of 100.
     */
    private float moveTrigProgressScale = 0.02f;
    private int maxColourTempValue = 100, maxLightValue = 100;
    /**
     * Lower floor applied by the brightness setters and getters; raw fields can still fall below
     * it when set by a drag.
     */
    private int minLightValueOffset = 0;
    /**
     * Mode requested through onClickSwitchPanel when the mode button is tapped while in RGB mode.
     */
    public int supportExtraMode = MODE_NA_SELECT;
    /**
     * When true, initStaticData stretches rectTouchCtrl down to the bottom of the view after the
     * shaders and cursor layout have been computed.
     */
    public boolean isPickColorOnly = false;

    /**
     * getLightAngle maps brightness linearly onto the degrees from minTaperAngle to maxTaperAngle,
     * which set the width of the white beam in custom mode.
     */
    private int maxTaperAngle = 115, minTaperAngle = 15, coldLightColor = 0xff28aae5;
    private CircleProgressView circleProgressView;
    private AbsoluteLayout.LayoutParams cpvLayoutParem;
    private AbsoluteLayout ctrlAreaLayout;
    private InnerVerticalProgress innerVerticalProgress;
    /**
     * Only read in initStaticData, where it zeroes the bottom tab height, so a change takes effect
     * at the next size change.
     */
    public boolean isFullScreen = false;
    /**
     * When false, the power icon is not drawn and taps on it send no onClickPower.
     */
    public boolean isSupportPowerSet = true;
    /** 当前调光值 */
    private int lightValue;
    /** RGB灯泡的调光值 */
    private int rgbLightValue;
    /** 冷白灯泡的调光值 */
    private int coldLightValue;

    public RFLightPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RFLightPanelView(Context context) {
        this(context, null);
    }

    /**
     * Builds the child views and the reusable objects, converts the dp fields to pixels and loads
     * the drawables. Rectangles are created empty and filled later by initStaticData.
     */
    private void init(Context context, AttributeSet attrs) {
        ctrlAreaLayout = new AbsoluteLayout(context);
        circleProgressView = new CircleProgressView(context);

        innerVerticalProgress = new InnerVerticalProgress(context);
        // Slider changes go to the RGB or the cold brightness according to the current mode. They
        // are stored and reported only while a lightValueChangeListener is set; without one the
        // slider changes nothing in this view.
        innerVerticalProgress.setProgressChangeListener(new OnProgressChangeListener() {

            @Override
            public void progressChangeListener(int newProgress, boolean isFinished) {
                if (lightValueChangeListener != null) {
                    if (modeStatus == MODE_RGB_SELECT) {
                        rgbLightValue = newProgress;
                        lightValueChangeListener.onRGBLightValueChange(RFLightPanelView.this, newProgress, isFinished);
                    } else {
                        coldLightValue = newProgress;
                        lightValueChangeListener.onColdLightValueChange(RFLightPanelView.this, newProgress, isFinished);
                    }
                }
            }
        });

        // Adding the full-size layout first and the slider second puts the slider on top in
        // drawing order, and it is offered touches first where the two overlap.
        addView(ctrlAreaLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(innerVerticalProgress);
        ctrlAreaLayout.addView(circleProgressView);

        // The rectangles are allocated once and mutated on every size change, so layout, drawing
        // and touch handling allocate nothing.
        rectTitle = new Rect();
        rectTouchCtrl = new Rect();
        rectTouchPanel = new Rect();
        rectPanelPower = new Rect();
        rectPanelMode = new Rect();
        rectPanelLeft = new Rect();
        rectPanelModeTouch = new Rect();
        rectPanelLeftTouch = new Rect();
        rectPanelLeftCenter = new Rect();
        rectPanelLeftCenterTouch = new Rect();
        rectPanelRightCenter = new Rect();
        rectPanelRightCenterTouch = new Rect();
        rectTouchTab = new Rect();
        rectModeAction1 = new Rect();
        rectModeAction2 = new Rect();
        rectModeAction3 = new Rect();
        rectModeActionSelected1 = new RectF();
        rectModeActionSelected2 = new RectF();
        rectModeActionSelected3 = new RectF();
        rectTab = new Rect();

        // Screen density in pixels per dp, used for all conversions below; the + 0.5 rounds to the
        // nearest pixel.
        float scale = getResources().getDisplayMetrics().density;
        moveTrigProgressSpace = (int) (moveTrigProgressSpace * scale + 0.5f);
        moveActionTrigSpace = (int) (moveActionTrigSpace * scale + 0.5f);
        modeAreaWidth = (int) (modeAreaWidth * scale + 0.5f);
        modeMarginTop = (int) (modeMarginTop * scale + 0.5f);
        modeTxtSize = (int) (modeTxtSize * scale + 0.5f);
        modePointMarginTop = (int) (modePointMarginTop * scale + 0.5f);
        modePointRadius = (int) (modePointRadius * scale + 0.5f);
        touchPanelHeight = (int) (touchPanelHeight * scale + 0.5f);
        touchPanelPowerHeight = (int) (touchPanelPowerHeight * scale + 0.5f);
        touchPanelModeHeight = (int) (touchPanelModeHeight * scale + 0.5f);
        touchModeHeight = (int) (touchModeHeight * scale + 0.5f);
        touchPanelModeRightMargin = (int) (touchPanelModeRightMargin * scale + 0.5f);
        rectPanelBtnOffset = (int) (rectPanelBtnOffset * scale + 0.5f);
        ringSize = (int) (ringSize * scale + 0.5f);
        shadowSize = (int) (shadowSize * scale + 0.5f);
        mProgressViewWitdh = (int) (mProgressViewWitdh * scale + 0.5f);
        mProgressViewHeight = (int) (mProgressViewHeight * scale + 0.5f);
        mModeActionSelectedRectWidth = (int) (mModeActionSelectedRectWidth * scale + 0.5f);
        mModeActionSelectedRectHeight = (int) (mModeActionSelectedRectHeight * scale + 0.5f);
        mActionMargin = (int) (mActionMargin * scale + 0.5f);

        Resources rs = getResources();
        powerBmp = rs.getDrawable(R.drawable.lede_power_switch_on);
        modeColortBmp = rs.getDrawable(R.drawable.lede_colort_mode);
        modeRGBBmp = rs.getDrawable(R.drawable.lede_rgb_mode);
        modeLightBmp = rs.getDrawable(R.drawable.lede_light_mode);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(0xffffffff);
        centerPaint.setStyle(Style.FILL);

        // Translucent white used for the circle behind a pressed button.
        statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        statusPaint.setColor(0xffffffff);
        statusPaint.setAlpha(pressedAlpha);
        statusPaint.setStyle(Style.FILL);

        colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);
        colorPointRect = new Rect();
        colorPointX = (int) (colorPointX * scale + 0.5f);
        colorPointY = (int) (colorPointY * scale + 0.5f);
        displayPointX = (int) (displayPointX * scale + 0.5f);
        displayPointY = (int) (displayPointY * scale + 0.5f);
        displayRadius = (int) (displayRadius * scale + 0.5f);
        thumbOffset = (int) (thumbOffset * scale + 0.5f);
        // The thumb rectangle is 60 × 105 dp at the origin; moveToCenterPoint later moves it with
        // offsetTo without changing its size.
        int displayRectBottom = (int) (105 * scale + 0.5f);
        int displayRectRight = (int) (60 * scale + 0.5f);
        colorPointRect.set(0, 0, displayRectRight, displayRectBottom);
    }

    private Rect rectTitle, rectTouchPanel, rectTab, rectTouchTab;
    private Rect rectTouchCtrl;
    private Rect rectPanelLeftCenterTouch, rectPanelLeftTouch, rectPanelModeTouch, rectPanelRightCenterTouch;
    private Rect rectPanelPower, rectPanelLeft, rectPanelMode, rectPanelLeftCenter, rectPanelRightCenter;
    private Rect rectModeAction1, rectModeAction2, rectModeAction3;
    private RectF rectModeActionSelected1, rectModeActionSelected2, rectModeActionSelected3;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof InnerVerticalProgress) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(3 * mProgressViewWitdh,MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mProgressViewHeight,MeasureSpec.EXACTLY));
                int halfProgressTouchWidth = (int) (mProgressViewWitdh * 1.5f);
                child.layout(rectPanelLeft.centerX() - halfProgressTouchWidth,
                        rectTouchCtrl.bottom - mProgressViewHeight,
                        rectPanelLeft.centerX() + halfProgressTouchWidth,
                        rectTouchCtrl.bottom);
            } else {
                child.measure(
                        MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(),MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(rectTouchCtrl.height(),MeasureSpec.EXACTLY));
                child.layout(rectTouchCtrl.left, rectTouchCtrl.top,
                        rectTouchCtrl.right, rectTouchCtrl.bottom);
            }
        }
    }

    /**
     * Splits the view into bands from the top down. For example, with height 1000, title 100, tab
     * 100, touchModeHeight 110 and touchPanelHeight 144, the buttons occupy 646 to 790, the
     * control area 100 to 646, the quick tabs 790 to 900 and the bottom tab 900 to 1000. It then
     * places the buttons, tabs, shaders and cursor inside these bands.
     */
    private void initStaticData() {
        // Before the first real measurement the size is zero, and every rectangle and shader stays
        // unset; refreshView checks lightShader for exactly this case.
        if (width == 0 || height == 0) {
            Log.d(TAG, "error view size, width="+width+",height="+height);
            return;
        }
        // circleRect depends only on ringSize, so it is set here before the cursor is next drawn.
        circleProgressView.initData();
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.custom_tab_size);

        if(isFullScreen){
            tabHeight = 0;
        }
        rectTitle.set(0, 0, width, titleHeight);
        rectTouchPanel.set(0, height - tabHeight - touchModeHeight - touchPanelHeight, width, height - tabHeight - touchModeHeight);
        rectTouchCtrl.set(0, titleHeight, width, rectTouchPanel.top);
        rectTouchTab.set(0, rectTouchPanel.bottom, width, height - tabHeight);
        rectTab.set(0, rectTouchTab.bottom, width, height);

        // The power button is centred in the button band, and the mode button is inset from the
        // right edge by touchPanelModeRightMargin; the left button mirrors it on the left side.
        int halfPowerSize = touchPanelPowerHeight / 2;
        rectPanelPower.set(rectTouchPanel.centerX() - halfPowerSize, rectTouchPanel.centerY() - halfPowerSize
                , rectTouchPanel.centerX() + halfPowerSize, rectTouchPanel.centerY() + halfPowerSize);
        int halfModeSize = touchPanelModeHeight / 2;
        rectPanelMode.set(rectTouchPanel.right - touchPanelModeHeight - touchPanelModeRightMargin, rectTouchPanel.centerY()
                - halfModeSize, rectTouchPanel.right - touchPanelModeRightMargin, rectTouchPanel.centerY() + halfModeSize);
        rectPanelLeft.set(rectTouchPanel.left + touchPanelModeRightMargin, rectPanelMode.top,
                rectTouchPanel.left + touchPanelModeRightMargin + touchPanelModeHeight, rectPanelMode.bottom);


        // Each centre button sits halfway between the panel centre and the outer button; with a
        // centre x of 540 and the left button centred at 100, the left-centre button is centred at
        // 320.
        int centerLeft = (rectTouchPanel.centerX() + rectPanelLeft.centerX()) / 2;
        int centerRight = (rectTouchPanel.centerX() + rectPanelMode.centerX()) / 2;
        rectPanelLeftCenter.set(centerLeft - halfModeSize, rectPanelMode.top, centerLeft + halfModeSize, rectPanelMode.bottom);
        rectPanelRightCenter.set(centerRight - halfModeSize, rectPanelMode.top, centerRight + halfModeSize, rectPanelMode.bottom);

        // Touch rectangles grow each button by rectPanelBtnOffset on every side, so taps near the
        // edge still count; the power button is hit-tested on its drawn bounds only.
        rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset, rectPanelMode.top - rectPanelBtnOffset, rectPanelMode.right + rectPanelBtnOffset, rectPanelMode.bottom + rectPanelBtnOffset);
        rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset, rectPanelLeft.top - rectPanelBtnOffset, rectPanelLeft.right + rectPanelBtnOffset, rectPanelLeft.bottom + rectPanelBtnOffset);
        rectPanelLeftCenterTouch.set(rectPanelLeftCenter.left - rectPanelBtnOffset, rectPanelLeftCenter.top - rectPanelBtnOffset, rectPanelLeftCenter.right + rectPanelBtnOffset, rectPanelLeftCenter.bottom + rectPanelBtnOffset);
        rectPanelRightCenterTouch.set(rectPanelRightCenter.left - rectPanelBtnOffset, rectPanelRightCenter.top - rectPanelBtnOffset, rectPanelRightCenter.right + rectPanelBtnOffset, rectPanelRightCenter.bottom + rectPanelBtnOffset);

        // The three quick-tab areas are modeAreaWidth wide: one at the left edge, one centred and
        // one at the right edge.
        rectModeAction1.set(0, rectTouchTab.top, modeAreaWidth, rectTouchTab.bottom);
        rectModeAction2.set(rectTouchTab.centerX() - modeAreaWidth / 2, rectTouchTab.top, rectTouchTab.centerX() + modeAreaWidth / 2, rectTouchTab.bottom);
        rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);
        // The selection pill is centred vertically in the tab row; initTxtRect later sets its
        // width from the label text.
        int actionSelectTop = rectModeAction1.top + (rectModeAction1.height() - mModeActionSelectedRectHeight) / 2;
        int actionSelectBottom = rectModeAction1.bottom - (rectModeAction1.height() - mModeActionSelectedRectHeight) / 2;
        int halfActionSelectWidth = mModeActionSelectedRectWidth / 2;
        rectModeActionSelected1.set(rectModeAction1.centerX() - halfActionSelectWidth, actionSelectTop,
                rectModeAction1.centerX() + halfActionSelectWidth, actionSelectBottom);
        rectModeActionSelected2.set(rectModeAction2.centerX() - halfActionSelectWidth, actionSelectTop,
                rectModeAction2.centerX() + halfActionSelectWidth, actionSelectBottom);
        rectModeActionSelected3.set(rectModeAction3.centerX() - halfActionSelectWidth, actionSelectTop,
                rectModeAction3.centerX() + halfActionSelectWidth, actionSelectBottom);

        // ringSize / 2 is an integer division, so for an odd ring size the square is one pixel
        // narrower than ringSize.
        float halfRingSize = ringSize / 2;
        rectFSelectColorArea = new RectF(rectTouchCtrl.centerX() - halfRingSize,
                rectTouchCtrl.centerY() - halfRingSize, rectTouchCtrl.centerX() + halfRingSize,
                rectTouchCtrl.centerY() + halfRingSize);

        // The temperature background runs vertically from the title bottom to the tab top. The RGB
        // sweep and the white fade both centre on the control area, and the white fade reaches
        // zero alpha at whiteRadius, which is 40% of the smaller dimension. coordToColor and
        // refreshCenterPoint scale saturation by that same radius, so the picked colour matches
        // what is drawn.
        lightShader = new LinearGradient(0, titleHeight, 0, height - tabHeight, linearShaderTopColor, linearShaderBottomColor, TileMode.CLAMP);
        rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), buildHueColorArray(), null);
        whiteRadius = (int) Math.min(width * 0.4F, height * 0.4F);
        whiteAlphaShader = new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), whiteRadius, 0xffffffff, 0x00ffffff, TileMode.CLAMP);

        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setShader(lightShader);
        rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rgbPaint.setShader(rgbShader);
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setShader(whiteAlphaShader);

        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setTextSize(modeTxtSize);
        txtPaint.setTextAlign(Align.CENTER);

        // Provisional baseline; initTxtRect replaces it with a vertically centred baseline, and
        // actionPointStartY is computed afterwards from the replaced value.
        actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;

        initTxtRect();
        actionPointStartY = actionDrawTxtStartY + modeTxtSize + modePointMarginTop + modePointRadius;
        // The cursor box is the ring plus the shadow on each side. Its y is relative to
        // ctrlAreaLayout, which begins at rectTouchCtrl.top, hence that subtraction.
        cpvLayoutParem = new AbsoluteLayout.LayoutParams(ringSize + shadowSize * 2, ringSize + shadowSize * 2,
                (int) rectFSelectColorArea.left - shadowSize, (int) rectFSelectColorArea.top - shadowSize - rectTouchCtrl.top);

        circleProgressView.setLayoutParams(cpvLayoutParem);
        if (isPickColorOnly) {
            rectTouchCtrl.bottom = rectTab.bottom;
        }
    }

    /**
     * Centres the quick-tab labels and sizes all three pills to the widest label plus
     * mActionMargin on each side; empty or null labels count as width 0. It returns before
     * touching txtPaint until a size is known, which makes an early setQuickCtrlDesc call
     * harmless.
     */
    private void initTxtRect() {
        if (width == 0 || height == 0) {
            return;
        }
        FontMetricsInt fontMetrics = txtPaint.getFontMetricsInt();
        // Standard vertical-centring baseline: with the row from 790 to 900, font top −30 and
        // bottom 8, the baseline is (1690 − 8 + 30) / 2 = 856.
        actionDrawTxtStartY = (rectModeAction1.top + rectModeAction1.bottom - fontMetrics.bottom - fontMetrics.top) / 2;

        int action1TxtWidth = (int) (TextUtils.isEmpty(modeActionTxt1) ? 0 : txtPaint.measureText(modeActionTxt1));
        int action2TxtWidth = (int) (TextUtils.isEmpty(modeActionTxt2) ? 0 : txtPaint.measureText(modeActionTxt2));
        int action3TxtWidth = (int) (TextUtils.isEmpty(modeActionTxt3) ? 0 : txtPaint.measureText(modeActionTxt3));
        mModeActionSelectedRectWidth = Math.max(Math.max(action1TxtWidth, action2TxtWidth), action3TxtWidth) + mActionMargin * 2;

        int halfActionSelectWidth = mModeActionSelectedRectWidth / 2;
        rectModeActionSelected1.left = rectModeAction1.centerX() - halfActionSelectWidth;
        rectModeActionSelected1.right = rectModeAction1.centerX() + halfActionSelectWidth;
        rectModeActionSelected2.left = rectModeAction2.centerX() - halfActionSelectWidth;
        rectModeActionSelected2.right = rectModeAction2.centerX() + halfActionSelectWidth;
        rectModeActionSelected3.left = rectModeAction3.centerX() - halfActionSelectWidth;
        rectModeActionSelected3.right = rectModeAction3.centerX() + halfActionSelectWidth;

        action1TxtStartX = rectModeAction1.centerX() - action1TxtWidth / 2;
        action2TxtStartX = rectModeAction2.centerX() - action2TxtWidth / 2;
        action3TxtStartX = rectModeAction3.centerX() - action3TxtWidth / 2;
    }

    /**
     * Produces 361 fully saturated, full-value colours with hue falling from 360 at index 0 to 0
     * at index 360, so hue decreases as the sweep angle grows.
     */
    private int[] buildHueColorArray() {
        int[] hue = new int[361];
        int count = 0;

        for (int i = hue.length - 1; i >= 0; i--, count++) {
            hue[count] = Color.HSVToColor(new float[]{i, 1f, 1f});
        }

        return hue;
    }

    /**
     * Builds a 361-entry sweep in which saturation rises from 0 at index 0 to the colour's
     * saturation at index angle, stays there, and is mirrored over the final angle entries. For
     * angle 15, entries 0–15 ramp, 16–345 are plain and 346 copies entry 14. The sweep centres at
     * the bottom middle of the control area, and getLightAngle never returns less than
     * minTaperAngle, so the division is by a non-zero value.
     */
    private Shader buildTaperColorShader(int angle, int color) {
        int[] hue = new int[361];
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        int adColor = Color.HSVToColor(hsv);

        int i = 0;
        for (i = 0; i < angle + 1; i++) {
            float s = hsv[1] * i / angle;
            hue[i] = Color.HSVToColor(new float[]{hsv[0], s, hsv[2]});
        }

        for (i = angle + 1; i < 361 - angle; i++) {
            hue[i] = adColor;
        }


        for (i = 361 - angle; i < 361; i++) {
            hue[i] = hue[360 - i];
        }

        return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom, hue, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawPanelView(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int tempWidth = MeasureSpec.getSize(widthMeasureSpec);
        int tempHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (tempWidth != width || tempHeight != height) {
            width = tempWidth;
            height = tempHeight;
            initStaticData();
        }
    }

    /**
     * Per-gesture touch state; it is reset on ACTION_DOWN and ACTION_UP, but not on ACTION_CANCEL.
     */
    private float touchDownX, touchDownY;
    private float moveSpaceX, moveSpaceY;
    private boolean isMoveXAction, isMoveYAction;
    private float lastRecordX, lastRecordY;
    private boolean isUnusedEvent = false;
    private int touchArea;

    private void clearTouchTempData() {
        touchDownX = 0;
        touchDownY = 0;
        moveSpaceX = 0;
        moveSpaceY = 0;
        isMoveXAction = false;
        isMoveYAction = false;
        lastRecordX = 0;
        lastRecordY = 0;
        isUnusedEvent = false;
        touchArea = 0;
    }

    private Handler touchHandle = new Handler();
    /**
     * Posted 600 ms after a press in the control area when long-press is enabled. If it fires, it
     * toggles the brightness ring and marks the rest of the gesture as consumed so that moves and
     * the release do nothing more.
     */
    private Runnable longTouch = new Runnable() {

        @Override
        public void run() {
            if (respLongTouchEvent()) {
                if (handleLongTouchEvent(touchDownX, touchDownY)) {
                    isUnusedEvent = true;
                }
            }
        }
    };

    /**
     * A long press applies only to a touch that began in the control area (bit TOUCH_AREA_CTRL,
     * mask 32) outside custom mode.
     */
    private boolean respLongTouchEvent() {
        return modeStatus != MODE_CUSTOM_SELECT && (touchArea >> TOUCH_AREA_CTRL & 1) == 1;
    }

    /** 长按调光未启用 */
    private boolean isSupportLongTouchSetLight() {
        // Constant false, so the long-press timer is never posted, the light-value setters never
        // move the ring angle, and drawAreaTab always takes the pill-style drawTab branch.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandledEvent = false;
        ViewParent viewParent = getParent();
        // Without a parent, events are declined at once and nothing is recorded.
        if (viewParent == null) {
            return isHandledEvent;
        }

        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();

        printX = x;
        printY = y;
        printAction = action;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                clearTouchTempData();
                touchDownX = x;
                touchDownY = y;
                lastRecordX = x;
                lastRecordY = y;
                // touchArea is a mask with at most one bit set: 1 << area index, or 0 outside
                // every recognised area.
                touchArea = touchDownArea((int) x, (int) y);

                curTouchState = PREESED;

                if (isSupportLongTouchSetLight() && respLongTouchEvent()) {
                    touchHandle.removeCallbacks(longTouch);
                    touchHandle.postDelayed(longTouch, 600);
                }

                // TOUCH_AREA_MODE_ACTION1 is 0, so this really asks whether the press hit any
                // area. A press elsewhere returns false, which stops later events of the gesture
                // from reaching this view and lets the parent intercept.
                if (touchArea != TOUCH_AREA_MODE_ACTION1) {
                    viewParent.requestDisallowInterceptTouchEvent(true);
                    isHandledEvent = true;
                } else {
                    viewParent.requestDisallowInterceptTouchEvent(false);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (isUnusedEvent) {
                    isHandledEvent = isUnusedEvent;
                    return isHandledEvent;
                }

                // Outside the control area, moving off every button's touch rectangle drops the
                // press highlight, and the move is declined.
                if (((touchArea >> TOUCH_AREA_CTRL) & 1) != 1) {
                    if (curTouchState == PREESED && !moveCanTouchArea((int) x, (int) y)) {
                        curTouchState = _NA;
                        invalidate();
                    }

                    isHandledEvent = isUnusedEvent;
                    return isHandledEvent;
                }

                isHandledEvent = true;
                // lastRecordX/Y change only on the down event and inside
                // handleLightValueMoveEvent, so in the colour modes these deltas keep measuring
                // from the press point.
                moveSpaceX = x - lastRecordX;
                moveSpaceY = y - lastRecordY;

                // Once an axis passes the threshold it stays latched for the rest of the gesture,
                // which also suppresses the click on release.
                isMoveXAction = isMoveXAction ? isMoveXAction : (Math.abs(moveSpaceX) >= moveActionTrigSpace);
                isMoveYAction = isMoveYAction ? isMoveYAction : (Math.abs(moveSpaceY) >= moveActionTrigSpace);
                // y is clamped to the control area's top and bottom so a drag past the edge keeps
                // the last row; x is not clamped.
                if (!rectTouchCtrl.contains((int) x, (int) y)) {
                    if (y < rectTouchCtrl.top) {
                        y = rectTouchCtrl.top * 1.0F;
                    } else if (y > rectTouchCtrl.bottom) {
                        y = rectTouchCtrl.bottom;
                    }
                }
                if (isMoveXAction || isMoveYAction) {
                    touchHandle.removeCallbacks(longTouch);
                    handleMoveEvent(x, y, false);
                }
                break;
            // A drag that began in the control area sends its final value with isActionUp true.
            // Otherwise a click fires only if the release lands in the same non-empty area as the
            // press.
            case MotionEvent.ACTION_UP:
                if (!isUnusedEvent) {
                    int ta = touchDownArea((int) x, (int) y);
                    if ((isMoveXAction || isMoveYAction) && (touchArea >> TOUCH_AREA_CTRL & 1) == 1) {
                        isHandledEvent = handleOutCtrlAreaUpEvent();
                    } else if (ta != TOUCH_AREA_MODE_ACTION1 && ta == touchArea) {
                        isHandledEvent = handleClickEvent(x, y);
                    }
                }
                clearTouchTempData();
                curTouchState = _NA;
                touchHandle.removeCallbacks(longTouch);
                viewParent.requestDisallowInterceptTouchEvent(true);
                break;
            // Cancel clears only the press highlight and the long-press timer; the next
            // ACTION_DOWN resets the rest.
            case MotionEvent.ACTION_CANCEL:
                curTouchState = _NA;
                touchHandle.removeCallbacks(longTouch);
                viewParent.requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }

        // Every event redraws, so the press highlight follows curTouchState.
        invalidate();
        return isHandledEvent;
    }

    private boolean moveCanTouchArea(int x, int y) {
        return rectPanelLeftTouch.contains(x, y) || rectPanelModeTouch.contains(x, y) || rectPanelLeftCenterTouch.contains(x, y) || rectPanelRightCenterTouch.contains(x, y);
    }

    /**
     * Toggles the ring visibility at once and vibrates; it always returns true, so the long-press
     * runnable always consumes the rest of the gesture.
     */
    private boolean handleLongTouchEvent(float x, float y) {
        circleProgressView.setProgressVisibleImm(!circleProgressView.isStrokeVisible());
        VibratorUtil.Vibrate(getContext(), new long[]{0, 30, 60, 30}, false);
        return true;
    }

    /** 处理出选择区域外的up事件 */
    private boolean handleOutCtrlAreaUpEvent() {
        if ((isMoveXAction || isMoveYAction) && powerStatus == POWER_STATUS_ON && panelClickListener != null) {
            if (circleProgressView.isStrokeVisible()) {
                lightValueChangeCallBack(true);
            } else {
                if (modeStatus == MODE_COLORT_SELECT) {
                    panelClickListener.onChangeCtrlColdValue(this, colourTempValue, true);
                } else if (modeStatus == MODE_RGB_SELECT) {
                    panelClickListener.onCtrlRGBColor(this, rgbValue, true);
                }
            }
        }
        return true;
    }

    /**
     *
     * @param x                 点击的x坐标
     * @param y                 点击的y坐标
     * @param isActionUp        是否是弹起后的回调
     */
    private boolean handleMoveEvent(float x, float y, boolean isActionUp) {
        boolean isHandledEvent = true;
        if ((isMoveXAction || isMoveYAction) && powerStatus == POWER_STATUS_ON) {
            if (circleProgressView.isStrokeVisible()) {
                isHandledEvent = handleLightValueMoveEvent(x, y, isActionUp);
            } else {
                if (modeStatus == MODE_COLORT_SELECT) {
                    isHandledEvent = handleColdValueMoveEvent(x, y, isActionUp);
                } else if (modeStatus == MODE_RGB_SELECT) {
                    isHandledEvent = handleRGBValueMoveEvent(x, y, isActionUp);
                }
            }
        }
        return isHandledEvent;
    }

    /**
     * 计算出移动的坐标后，显示冷色滚动按钮
     * @param x                 当前需要显示的坐标
     * @param y                 当前需要显示的坐标
     * @param isActionUp        是否是UP事件触发的
     */
    private boolean handleColdValueMoveEvent(float x, float y, boolean isActionUp) {
        colourTempValue = coordToColdValue(x, y);
        circleProgressView.setCoordPosition((int) x, (int) y, false);
        if (panelClickListener != null) {
            panelClickListener.onChangeCtrlColdValue(this, colourTempValue, isActionUp);
        }
        return true;
    }

    /**
     * 计算出移动的坐标后，显示RGB滚动按钮
     * @param x                 当前需要显示的坐标
     * @param y                 当前需要显示的坐标
     * @param isActionUp        是否是UP事件触发的
     */
    private boolean handleRGBValueMoveEvent(float x, float y, boolean isActionUp) {
        rgbValue = coordToColor(x, y);
        circleProgressView.setCoordPosition((int) x, (int) y, false);
        if (panelClickListener != null) {
            panelClickListener.onCtrlRGBColor(this, rgbValue, isActionUp);
        }
        return true;
    }

    /**
     * 显示进度条调光
     * @param x                 当前需要显示的坐标
     * @param y                 当前需要显示的坐标
     * @param isActionUp        是否是UP事件触发的
     */
    final private boolean handleLightValueMoveEvent(float x, float y, boolean isActionUp) {
        float countX = 0;
        float countY = 0;
        float mx = Math.abs(moveSpaceX);
        float my = Math.abs(moveSpaceY);
        if (isActionUp) {
            countX = moveTrigProgressSpace * moveSpaceX / mx;
            countY = moveTrigProgressSpace * moveSpaceY / my;
        } else {
            if (mx >= moveActionTrigSpace) {
                countX = moveTrigProgressSpace * moveSpaceX / mx;
            }
            if (my >= moveActionTrigSpace) {
                countY = moveTrigProgressSpace * moveSpaceY / my;
            }
        }

        countY = -countY;
        float count = Math.abs(countX) > Math.abs(countY) ? countX : countY;

        // The record point moves only when a step is taken, so the next step needs another
        // threshold distance measured from here.
        if (count != 0 || isActionUp) {
            lastRecordX = x;
            lastRecordY = y;
            float scale = moveTrigProgressScale * count / moveTrigProgressSpace;
            circleProgressView.getProgressAngle();
            int curLv = getCurLightValue();
            int tempValue = curLv + Math.round(maxLightValue * scale);
            // The result is clamped to 0 to maxLightValue; minLightValueOffset is not applied
            // here, only by the getters used in the callback.
            tempValue = tempValue < 0 ? 0 : tempValue;
            tempValue = tempValue > maxLightValue ? maxLightValue : tempValue;
            if (tempValue != curLv || isActionUp) {
                curLv = tempValue;
                setCurLightValue(curLv);
                scale = 1.0F * curLv / maxLightValue;
                // Only in custom mode: it lights the quick tab whose fraction equals the new
                // brightness exactly.
                setScaleExtraMode(scale);
                int progressAngle = ((int) (scale * 360F));
                lightValueChangeCallBack(isActionUp);
                circleProgressView.setProgressAngle(progressAngle, true);
            }
        }
        return true;
    }

    /**
     * With a lightValueChangeListener, temperature and RGB modes report their own brightness;
     * other modes, or the case of no such listener, report the shared value through
     * panelClickListener. Every value passes through a getter that floors it at
     * minLightValueOffset.
     */
    private void lightValueChangeCallBack(boolean isActionUp) {
        if (lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                int v = getColdLightValue();
                lightValueChangeListener.onColdLightValueChange(this, v, isActionUp);
            } else if (modeStatus == MODE_RGB_SELECT) {
                int v = getRGBLightValue();
                lightValueChangeListener.onRGBLightValueChange(this, v, isActionUp);
            } else if (panelClickListener != null) {
                int v = getLightValue();
                panelClickListener.onLightValueChange(this, v, isActionUp);
            }
        } else if (panelClickListener != null) {
            int v = getLightValue();
            panelClickListener.onLightValueChange(this, v, isActionUp);
        }
    }

    /** 处理点击事件 */
    private boolean handleClickEvent(float x, float y) {
        if (!isMoveXAction && !isMoveYAction && panelClickListener != null) {
            // A tap in the control area in custom mode is deliberately ignored.
            if ((touchArea >> TOUCH_AREA_CTRL & 1) == 1 && modeStatus == MODE_CUSTOM_SELECT) {

            } else {
                // While the ring is shown in RGB or temperature mode, a tap in the control area
                // only hides it and does not pick a value.
                if (circleProgressView.isStrokeVisible() && (modeStatus == MODE_RGB_SELECT || modeStatus == MODE_COLORT_SELECT) && (touchArea >> TOUCH_AREA_CTRL & 1) == 1) {
                    circleProgressView.setProgressVisibleImm(false);
                } else if ((touchArea & 1) == 1 || (touchArea >> 1 & 1) == 1 || (touchArea >> 2 & 1) == 1) {
                    if (modeStatus != MODE_RGB_SELECT && powerStatus == POWER_STATUS_ON) {
                        panelClickListener.onClickLightMode(this, touchArea);
                    }
                } else if ((touchArea >> TOUCH_AREA_PANEL_POWER & 1) == 1) {
                    // ON and OFF swap; POWER_STATUS_NA is passed on unchanged.
                    int tempPower = powerStatus;
                    if (tempPower == POWER_STATUS_OFF) {
                        tempPower = POWER_STATUS_ON;
                    } else if (tempPower == POWER_STATUS_ON) {
                        tempPower = POWER_STATUS_OFF;
                    }
                    if (isSupportPowerSet) {
                        panelClickListener.onClickPower(this, tempPower);
                    }
                } else if ((touchArea >> TOUCH_AREA_PANEL_MODE & 1) == 1) {
					if (isModeRightHighLight || powerStatus == POWER_STATUS_ON) {
						// Toggles between RGB and supportExtraMode: for example, from RGB with
						// supportExtraMode 3 it proposes 3, and from any other mode it proposes
						// RGB.
						int tempModeStatus = modeStatus;
						if (tempModeStatus == MODE_RGB_SELECT) {
							tempModeStatus = supportExtraMode;
						} else {
							tempModeStatus = MODE_RGB_SELECT;
						}
						panelClickListener.onClickSwitchPanel(this, tempModeStatus);
					}
				} else if ((touchArea >> TOUCH_AREA_CTRL & 1) == 1) {
					touchCtrlPanelUp(x, y);
				} else if ((touchArea >> TOUCH_AREA_PANEL_LEFT & 1) == 1) {
					// A button with no drawable set ignores taps, matching the fact that
					// drawAreaPanel does not draw it.
					if(modeLeftBmp != null) {
						if(isModeLeftHighLight || powerStatus == POWER_STATUS_ON) {
							panelClickListener.onClickPowerLeft(this);
						}
					}
				} else if ((touchArea >> TOUCH_AREA_PANEL_LEFT_CENTER & 1) == 1) {
					if(modeLeftCenterBmp != null) {
						if(isModeLeftCenterHighLight || powerStatus == POWER_STATUS_ON) {
							panelClickListener.onClickLeftCenter(this);
						}
					}
                } else if ((touchArea >> TOUCH_AREA_PANEL_RIGHT_CENTER & 1) == 1) {
                    if(modeRightCenterBmp != null) {
                        if(isModeRightCenterHighLight || powerStatus == POWER_STATUS_ON) {
                            panelClickListener.onClickRightCenter(this);
                        }
                    }

				}
            }
        }
        return true;
    }

    /**
     * Applies a tap in the control area at once as a finished value. panelClickListener is
     * non-null here because handleClickEvent checks it first; custom mode is handled as a
     * temperature tap. While power is not on nothing happens and it returns true.
     */
    private boolean touchCtrlPanelUp(float x, float y) {
        boolean isSupport = true;
        if (powerStatus == POWER_STATUS_ON) {
            if (modeStatus == MODE_COLORT_SELECT) {
                handleColdValueMoveEvent(x, y, true);
            } else if (modeStatus == MODE_RGB_SELECT) {
                rgbValue = coordToColor(x, y);
                circleProgressView.setCoordPosition((int) x, (int) y, false);
                panelClickListener.onCtrlRGBColor(this, rgbValue, true);
            } else if (modeStatus == MODE_CUSTOM_SELECT) {
                handleColdValueMoveEvent(x, y, true);
            } else {
                Log.e(TAG, "error panel, modeStatus is " + modeStatus);
                isSupport = false;
            }
        }
        return isSupport;
    }

    /**
     * Hue comes from the angle around the centre of the control area: straight up is 0, left is
     * 90, down is 180 and right is 270. For a point directly above, atan2 is −π/2, getAngle gives
     * π/2, which is 90°, and subtracting 90 leaves hue 0. Value is always 1, so black cannot be
     * picked.
     */
    private int coordToColor(float x, float y) {
        float dx = x - rectTouchCtrl.centerX();
        float dy = y - rectTouchCtrl.centerY();
        float degAngle = ((float) Math.toDegrees(getAngle(Math.atan2(dy, dx))));
        if (degAngle < 90) {
            degAngle += 270;
        } else {
            degAngle -= 90;
        }

        // 饱和度按到中心的距离计算，超过白色区域半径时取最大值
        int refeRadius = whiteRadius;
        // For example, a point half of whiteRadius from the centre gives saturation 0.5, and any
        // point beyond the radius gives 1.
        double ra = Math.sqrt((dx * dx) + (dy * dy));

        if (ra > refeRadius) {
            ra = refeRadius;
        }

        return Color.HSVToColor(new float[]{degAngle, (float) (ra / refeRadius), 1.0f});
    }

    /**
     * The temperature grows linearly from 0 at the top of the control area to maxColourTempValue
     * at its bottom: 273 px down a 546 px area gives round(100 × 0.5) = 50. Points above the top
     * keep the current value; the callers clamp y at the bottom.
     */
    private int coordToColdValue(float x, float y) {
        float pointHeight = y - rectTouchCtrl.top;
        int coldValue = 0;
        if (pointHeight < 0) {
            coldValue = colourTempValue;
        } else {
            float rectCtrlHeight = rectTouchCtrl.height();
            float scale = pointHeight / rectCtrlHeight;
            coldValue = Math.round(maxColourTempValue * scale);
        }
        return coldValue;
    }

    /**
     * Turns an atan2 result in −π to π, measured with y pointing down, into 2π minus its 0 to 2π
     * equivalent, reversing the direction; an input of 0 returns 2π, which coordToColor then
     * shifts to hue 270.
     */
    private double getAngle(double angle) {
        return ((Math.PI * 2) - (angle < 0 ? (float) ((Math.PI * 2) + angle) : angle));
    }

    /**
     * Bit positions inside the touchArea mask; touchDownArea returns 1 << position, so the control
     * area is 32 and the right-centre button is 256.
     */
    private final int TOUCH_AREA_PANEL_RIGHT_CENTER = 8;
    private final int TOUCH_AREA_PANEL_LEFT_CENTER = 7;
    private final int TOUCH_AREA_PANEL_LEFT = 6;
    private final int TOUCH_AREA_CTRL = 5;
    private final int TOUCH_AREA_PANEL_POWER = 3;
    private final int TOUCH_AREA_PANEL_MODE = 4;
    private final int TOUCH_AREA_MODE_ACTION1 = 0;
    private final int TOUCH_AREA_MODE_ACTION2 = 1;
    private final int TOUCH_AREA_MODE_ACTION3 = 2;

    /**
     * The first match wins, and the order sets priority where rectangles overlap. When
     * isPickColorOnly stretches rectTouchCtrl over the buttons, the left and centre buttons still
     * win, while power, mode and the quick tabs fall to the control area. The title and bottom tab
     * return 0.
     */
    private int touchDownArea(int x, int y) {
        int touchAction = 0;
        if (rectPanelLeftCenterTouch.contains(x, y)) {
            touchAction = 128;
        } else if (rectPanelRightCenterTouch.contains(x, y)) {
            touchAction = 256;
        } else if (rectPanelLeftTouch.contains(x, y)) {
            touchAction = 64;
        } else if (rectTouchCtrl.contains(x, y)) {
            touchAction = 32;
        } else if (rectPanelPower.contains(x, y)) {
            touchAction = 8;
        } else if (rectPanelModeTouch.contains(x, y)) {
            touchAction = 16;
        } else if (rectModeAction1.contains(x, y)) {
            touchAction = 1;
        } else if (rectModeAction2.contains(x, y)) {
            touchAction = 2;
        } else if (rectModeAction3.contains(x, y)) {
            touchAction = 4;
        } else if (rectTitle.contains(x, y)) {

        } else if (rectTab.contains(x, y)) {

        }
        return touchAction;
    }

    private int curTouchState = _NA;
    private String modeActionTxt1, modeActionTxt2, modeActionTxt3;

    /**
     * Paints the background first, so buttons, tab labels and the thumb sit on top; it runs before
     * the children are drawn.
     */
    private void drawPanelView(Canvas canvas) {
        // 绘制背景
        drawBackgroud(canvas, modeStatus);
        // 绘制底部三个button(电源按钮，灯光模式，左右两侧自定义按钮)
        drawAreaPanel(canvas, powerStatus, modeStatus);
        // 绘制底部快捷控制标签
        drawAreaTab(canvas, modeStatus);
        // 绘制RGB模式下，中间真实选择的颜色
        drawCurrentColor(canvas);
    }

    private float printX, printY;
    private int printAction;

    /**
     * Keeps the thumb's anchor at least thumbOffset inside the top and bottom of the control area,
     * then moves colorPointRect so that its anchor point lands there. With a thumbOffset of 24, a
     * y of top + 2 becomes top + 24.
     */
    private void moveToCenterPoint(int x, int y) {
        if (y < rectTouchCtrl.top + thumbOffset) {
            y = rectTouchCtrl.top + thumbOffset;
        } else if (y > rectTouchCtrl.bottom - thumbOffset) {
            y = rectTouchCtrl.bottom - thumbOffset;
        }
        lastPointX = x;
        lastPointY = y;
        int newTop = y - colorPointY;
        int newLeft = x - colorPointX;
        colorPointRect.offsetTo(newLeft, newTop);
    }

    /**
     * Fills each band with a translucent random colour chosen on first use and cached; 0 means not
     * chosen yet.
     */
    private void drawArea(Canvas canvas) {
        if (areaPaint == null) {
            areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        areaPaint.setColor(c1 == 0 ? (c1 = getColor()) : c1);
        canvas.drawRect(rectTitle, areaPaint);
        areaPaint.setColor(c2 == 0 ? (c2 = getColor()) : c2);
        canvas.drawRect(rectTouchCtrl, areaPaint);
        areaPaint.setColor(c3 == 0 ? (c3 = getColor()) : c3);
        canvas.drawRect(rectTouchPanel, areaPaint);
        areaPaint.setColor(c4 == 0 ? (c4 = getColor()) : c4);
        canvas.drawRect(rectTouchTab, areaPaint);
        areaPaint.setColor(c5 == 0 ? (c5 = getColor()) : c5);
        canvas.drawRect(rectTab, areaPaint);

    }

    /**
     * The thumb with the current colour shows only in RGB mode, with power on and the ring hidden,
     * because the ring view draws its own centre otherwise.
     */
    private void drawCurrentColor(Canvas canvas) {
        if (colorPointThumb == null || powerStatus != POWER_STATUS_ON || circleProgressView.isStrokeVisible() || modeStatus != MODE_RGB_SELECT) {
            return;
        }
        colorPointThumb.setBounds(colorPointRect);
        canvas.save();
        // When the thumb would extend above topPadding, it is drawn rotated 180 degrees about the
        // touch point so that it hangs below the finger instead.
        if (colorPointRect.top < topPadding) {
            canvas.rotate(180, lastPointX, lastPointY);
        }

        colorPointThumb.draw(canvas);
        centerPaint.setStyle(Style.FILL);
        centerPaint.setColor(rgbValue);
        canvas.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY,
                displayRadius, centerPaint);
        canvas.restore();
    }

    /**
     * The power icon's alpha becomes the baseline alpha for the other buttons: selectedAlpha while
     * off and 255 while on, and 255 when power setting is disabled. A highlighted button always
     * draws at 255. The press circle is drawn before the buttons so that it sits behind them, and
     * nothing is drawn when powerBmp is null.
     */
    private void drawAreaPanel(Canvas canvas, int powerStatus, int curStatus) {
        if (powerBmp != null) {
            int alpha = 255;

            if(isSupportPowerSet) {
                if (powerStatus == POWER_STATUS_OFF) {
                    powerBmp.setAlpha(alpha = this.selectedAlpha);
                } else if (powerStatus == POWER_STATUS_ON) {
                    powerBmp.setAlpha(alpha = 0xff);
                }
                powerBmp.setBounds(rectPanelPower);
                powerBmp.draw(canvas);
            }

            Rect temptouchAreaRect = getTouchArea();
            if (temptouchAreaRect != null) {
                canvas.drawCircle(temptouchAreaRect.centerX(), temptouchAreaRect.centerY(), temptouchAreaRect.width() / 2, statusPaint);
            }
            drawDrawable(canvas, modeLeftBmp, rectPanelLeft, isModeLeftHighLight ? 255 : alpha);
            drawDrawable(canvas, modeRightBmp, rectPanelMode, isModeRightHighLight ? 255 : alpha);
            drawDrawable(canvas, modeLeftCenterBmp, rectPanelLeftCenter, isModeLeftCenterHighLight ? 255 : alpha);
            drawDrawable(canvas, modeRightCenterBmp, rectPanelRightCenter, isModeRightCenterHighLight ? 255 : alpha);
        }
    }

    private void drawDrawable(Canvas canvas, Drawable draw, Rect rect, int alpha) {
        if (draw != null) {
            draw.setAlpha(alpha);
            draw.setBounds(rect);
            draw.draw(canvas);
        }
    }

    /**
     * Only the four side buttons show a press circle, and only under the same on/highlight
     * conditions that handleClickEvent uses, without its drawable check.
     */
    private Rect getTouchArea() {
        if (curTouchState == PREESED) {
            if ((touchArea >> TOUCH_AREA_PANEL_MODE & 1) == 1) {
				if (isModeRightHighLight || powerStatus == POWER_STATUS_ON) {
					return rectPanelModeTouch;
				}
            } else if ((touchArea >> TOUCH_AREA_PANEL_LEFT & 1) == 1) {
				if (isModeLeftHighLight || powerStatus == POWER_STATUS_ON) {
					return rectPanelLeftTouch;
				}
            } else if ((touchArea >> TOUCH_AREA_PANEL_LEFT_CENTER & 1) == 1) {
				if (isModeLeftCenterHighLight || powerStatus == POWER_STATUS_ON) {
					return rectPanelLeftCenterTouch;
				}
            } else if ((touchArea >> TOUCH_AREA_PANEL_RIGHT_CENTER & 1) == 1) {
				if (isModeRightCenterHighLight || powerStatus == POWER_STATUS_ON) {
					return rectPanelRightCenterTouch;
				}
            }
        }
        return null;
    }

    /**
     * Tabs show only while power is on in a mode other than RGB or none; bits 0, 1 and 2 of
     * colourTempValueSelected pick which of the three tabs is filled.
     */
    private void drawAreaTab(Canvas canvas, int curStatus) {

        if (powerStatus == POWER_STATUS_ON && curStatus != MODE_RGB_SELECT && curStatus != MODE_NA_SELECT) {
            txtPaint.setColor(0xffffffff);
            txtPaint.setStyle(Style.FILL_AND_STROKE);

            if (isSupportLongTouchSetLight()) {
                if (!TextUtils.isEmpty(modeActionTxt1)) {
                    txtPaint.setAlpha((colourTempValueSelected >> 0 & 1) == 1 ? 0xff : selectedAlpha);
                    canvas.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);
                    canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
                }

                if (!TextUtils.isEmpty(modeActionTxt2)) {
                    txtPaint.setAlpha((colourTempValueSelected >> 1 & 1) == 1 ? 0xff : selectedAlpha);
                    canvas.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
                    canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
                    canvas.drawRect(rectModeAction2, txtPaint);
                }

                if (!TextUtils.isEmpty(modeActionTxt3)) {
                    txtPaint.setAlpha((colourTempValueSelected >> 2 & 1) == 1 ? 0xff : selectedAlpha);
                    canvas.drawText(modeActionTxt3, action3TxtStartX, actionDrawTxtStartY, txtPaint);
                    canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
                }

            } else {
                drawTab(canvas, rectModeActionSelected1, modeActionTxt1, (colourTempValueSelected >> 0 & 1) == 1);
                drawTab(canvas, rectModeActionSelected2, modeActionTxt2, (colourTempValueSelected >> 1 & 1) == 1);
                drawTab(canvas, rectModeActionSelected3, modeActionTxt3, (colourTempValueSelected >> 2 & 1) == 1);
            }

        }
    }

    /**
     * A selected tab is a filled white pill with its text in mMainColor, which also brings that
     * colour's alpha; an unselected tab is an outlined pill with white text at selectedAlpha. The
     * text is centred by the paint's CENTER alignment.
     */
    private void drawTab(Canvas canvas, RectF rect, String txt, boolean isSelected) {
        if (!TextUtils.isEmpty(txt)) {
            txtPaint.setColor(0xffffffff);

            if (isSelected) {
                txtPaint.setAlpha(255);
                txtPaint.setStyle(Style.FILL_AND_STROKE);
                canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, txtPaint);
                txtPaint.setColor(mMainColor);
            } else {
                txtPaint.setStyle(Style.STROKE);
                txtPaint.setAlpha(selectedAlpha);
                canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, txtPaint);
            }
            canvas.drawText(txt, rect.centerX(), actionDrawTxtStartY, txtPaint);
        }
    }

    /**
     * In RGB mode the sweep is rotated −90° so that index 0 (hue 360) points up and hue falls
     * clockwise, putting hue 270 at the right as coordToColor expects. The white radial overlay
     * then fades saturation out toward the centre. In custom mode, rotating about the bottom
     * centre points the desaturated start of the taper upward, giving a white beam whose
     * half-width in degrees is getLightAngle. Temperature mode uses the vertical gradient plus the
     * same white overlay.
     */
    private void drawBackgroud(Canvas canvas, int curStatus) {
        if (curStatus == MODE_RGB_SELECT) {
            canvas.save();
            canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());
            rgbPaint.setShader(rgbShader);
            canvas.drawPaint(rgbPaint);
            canvas.restore();
            canvas.drawPaint(whitePaint);
        } else if (curStatus == MODE_CUSTOM_SELECT) {
            canvas.save();
            canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);

            if (powerStatus == POWER_STATUS_OFF) {
                rgbPaint.setColor(coldLightColor);
                rgbPaint.setShader(null);
            } else if (powerStatus == POWER_STATUS_ON) {
                // The taper shader is rebuilt on every draw, so the beam width tracks the current
                // brightness.
                rgbPaint.setShader(buildTaperColorShader(getLightAngle(), coldLightColor));
            } else {
                rgbPaint.setColor(0xff000000);
                rgbPaint.setShader(null);
            }

            canvas.drawPaint(rgbPaint);
            canvas.restore();

        } else if (curStatus == MODE_COLORT_SELECT) {
            canvas.drawPaint(lightPaint);
            canvas.drawPaint(whitePaint);
        } else {
            Log.e(TAG, "drawBackgroud(), error curStatus =" + curStatus);
        }
    }

    /**
     * For example, brightness 50 of 100 gives 0.5 × (115 − 15) + 15 = 65 degrees.
     */
    private int getLightAngle() {
        int value = getCurLightValue();
        float scale = 1.0F * value / maxLightValue;
        return (int) ((maxTaperAngle - minTaperAngle) * scale + minTaperAngle);
    }

    /**
     * Returns the raw field for the active mode, without the minLightValueOffset floor. Without a
     * lightValueChangeListener, or in custom mode, it uses the shared lightValue; setCurLightValue
     * writes to the same field.
     */
    private int getCurLightValue(){
        int value = lightValue;
        if(lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                value = coldLightValue;
            } else if (modeStatus == MODE_RGB_SELECT) {
                value = rgbLightValue;
            }
        }
        return value;
    }

    private void setCurLightValue(int value){
        if(lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                coldLightValue = value;
            } else if (modeStatus == MODE_RGB_SELECT) {
                rgbLightValue = value;
            } else {
                lightValue = value;
            }
        }else {
            lightValue = value;
        }
    }

    private Runnable postRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            refreshView();
        }
    };

    /**
     * A random hue and saturation at full value, with the alpha masked to 0x50 so that the band
     * colours stay translucent.
     */
    private int getColor() {
        if (random == null) {
            random = new Random();
        }
        float[] hsv = {random.nextInt(360), random.nextFloat(), 1F};
        return Color.HSVToColor(hsv) & 0x50ffffff;
    }

    /**
     * Compares exact floats: with maxLightValue 100, values 20, 50 and 100 divide to exactly 0.2F,
     * 0.5F and 1F and select tabs 1, 2 and 4, while anything else clears the selection. Modes
     * other than custom keep their selection.
     */
    private void setScaleExtraMode(float scale) {
        if (modeStatus == MODE_CUSTOM_SELECT) {
            if (scale == LIGHT_SCALE_LIT) {
                colourTempValueSelected = 1;
            } else if (scale == LIGHT_SCALE_MOD) {
                colourTempValueSelected = 2;
            } else if (scale == LIGHT_SCALE_BIG) {
                colourTempValueSelected = 4;
            } else {
                colourTempValueSelected = 0;
            }
        }
    }

    private float lastPointX, lastPointY;

    /**
     * Puts the cursor where the stored value would be picked, inverting the touch mappings.
     * Temperature 50 of 100 sits halfway down the control area, offset by the title height. An RGB
     * colour is placed at angle 270 − hue and radius saturation × whiteRadius, so hue 0 lands
     * straight up. Custom mode centres the cursor, keeps the ring shown and turns off its
     * auto-hide.
     */
    private void refreshCenterPoint() {
        if (modeStatus == MODE_COLORT_SELECT) {
            float scale = 1.0F * colourTempValue / maxColourTempValue;
            float rectCtrlHeight = rectTouchCtrl.height();
            float xCoord = rectTouchCtrl.centerX();
            float yCoord = scale * rectCtrlHeight;
            circleProgressView.setCoordPosition((int) xCoord, (int) yCoord + rectTitle.bottom, false);
        } else if (modeStatus == MODE_RGB_SELECT) {
            int color = rgbValue;
            float[] hsv = new float[]{0, 0, 0};
            Color.colorToHSV(color, hsv);
            float ra = hsv[1] * whiteRadius;
            float angle = 270 - hsv[0];
            if (angle < 0) {
                angle += 360;
            }
            double radiansAngle = Math.toRadians(angle);
            float cX = ra * (float) Math.cos(radiansAngle) + rectTouchCtrl.centerX();
            float cY = ra * (float) Math.sin(radiansAngle) + rectTouchCtrl.centerY();
            circleProgressView.setCoordPosition((int) cX, (int) cY, false);
        } else if (modeStatus == MODE_CUSTOM_SELECT) {
            circleProgressView.setCoordPosition(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), false);
        }

        circleProgressView.setAutoDismiss(modeStatus != MODE_CUSTOM_SELECT);
        if (modeStatus == MODE_CUSTOM_SELECT) {
            circleProgressView.setProgressStrokeVisible(true);
        }
    }

    /**
     * Defers refreshView through the cursor view's message queue, so it runs later on the UI
     * thread.
     */
    public void postRefreshView() {
        circleProgressView.post(postRefreshRunnable);
    }

    /**
     * Does nothing until initStaticData has built the shaders. After that it repositions the
     * cursor, pushes the active mode's brightness to the slider and redraws.
     */
    public void refreshView() {
        if (lightShader != null) {
            refreshCenterPoint();
            if(lightValueChangeListener != null){
				if (modeStatus == MODE_COLORT_SELECT) {
					setColdLightValue(coldLightValue);
				} else if (modeStatus == MODE_RGB_SELECT) {
					setRGBLightValue(rgbLightValue);
				}
			}
            invalidate();
        }

    }

    public void setSwitchPanelListener(OnClickSwitchPanelStyleListener switchPanelListener) {
        this.switchPanelListener = switchPanelListener;
    }

    public OnLightValueChangeListener getLightValueChangeListener() {
        return lightValueChangeListener;
    }

    public void setOnLightValueChangeListener(OnLightValueChangeListener lightValueChangeListener) {
        this.lightValueChangeListener = lightValueChangeListener;
    }

    public LightPanelClickListener getPanelClickListener() {
        return panelClickListener;
    }

    public void setPanelClickListener(LightPanelClickListener panelClickListener) {
        this.panelClickListener = panelClickListener;
    }

    public int getColourTempValueSelected() {
        return colourTempValueSelected;
    }

    public void setColourTempValueSelected(int colourTempValueSelected) {
        this.colourTempValueSelected = colourTempValueSelected;
        invalidate();
    }

    public int getColourTempValue() {
        return colourTempValue;
    }

    public void setColourTempValue(int colourTempValue) {
        this.colourTempValue = colourTempValue;
        invalidate();
    }

    public void setMinLightValueOffset(int minValue){
        minLightValueOffset = minValue;
    }

    /**
     * Each getter reports at least minLightValueOffset; for example, a stored 0 with an offset of
     * 5 reads as 5.
     */
    public int getLightValue() {
        return lightValue < minLightValueOffset ? minLightValueOffset : lightValue;
    }

    public int getRGBLightValue() {
        return rgbLightValue < minLightValueOffset ? minLightValueOffset : rgbLightValue;
    }

    public int getColdLightValue() {
        return coldLightValue < minLightValueOffset ? minLightValueOffset : coldLightValue;
    }

    /**
     * Values outside 0 to maxLightValue are ignored entirely, so with a maximum of 100, −1 and 150
     * change nothing. The tab selection uses the value before the offset floor is applied.
     */
    public void setLightValue(int lightValue) {
        float scale = 1.0F * lightValue / maxLightValue;
        if (scale >= 0 && scale <= 1) {
            setScaleExtraMode(scale);
            this.lightValue = lightValue < minLightValueOffset ? minLightValueOffset : lightValue;

            if(isSupportLongTouchSetLight()){
                circleProgressView.setProgressAngle((int) (scale * 360), false);
            }
        }
    }

    /**
     * The slider mirrors this value only in RGB mode, and it does so even if the new value was
     * rejected, using the stored one. The slider ignores values below its minimum of 1 and values
     * sent while it is being touched.
     */
    public void setRGBLightValue(int lightValue) {
        float scale = 1.0F * lightValue / maxLightValue;
        if (scale >= 0 && scale <= 1) {
            this.rgbLightValue = lightValue < minLightValueOffset ? minLightValueOffset : lightValue;

            if(isSupportLongTouchSetLight()){
                circleProgressView.setProgressAngle((int) (scale * 360), false);
            }
        }
        if(modeStatus == MODE_RGB_SELECT) {
            innerVerticalProgress.setProgress(rgbLightValue);
        }
    }

    /**
     * The slider mirrors this value in every mode except RGB, with the same rejection rules as
     * setRGBLightValue.
     */
    public void setColdLightValue(int lightValue) {
        float scale = 1.0F * lightValue / maxLightValue;
        if (scale >= 0 && scale <= 1) {
            this.coldLightValue = lightValue < minLightValueOffset ? minLightValueOffset : lightValue;

            if(isSupportLongTouchSetLight()){
                circleProgressView.setProgressAngle((int) (scale * 360), false);
            }
        }
        if(modeStatus != MODE_RGB_SELECT) {
            innerVerticalProgress.setProgress(coldLightValue);
        }
    }

    /** 获取亮度值缩放值,0.2 0.5 1*/
    public int getLightValueScale(int coldLightMode) {
        // Bit 0 counts only as the exact mask 1, and the other bits are tested in order, so a mask
        // of 6 gives 0.5 × 100 = 50. An unrecognised mask leaves the scale at −1 and returns
        // −maxLightValue.
        float scale = -1F;
        if (coldLightMode == 1) {
            scale = LIGHT_SCALE_LIT;
        } else if ((coldLightMode >> 1 & 1) == 1) {
            scale = LIGHT_SCALE_MOD;
        } else if ((coldLightMode >> 2 & 1) == 1) {
            scale = LIGHT_SCALE_BIG;
        }
        return (int) (maxLightValue * scale);
    }

    /**
     * @param coldValues 色温值
     * @return 色温值为0，50,100时分别返回1、2、4，其他返回0
     */
    public int getColdValuesToMode(int coldValues){
        // The three literal values are fixed and do not follow maxColourTempValue.
        int colourTemp = 0;
        if(coldValues == 0){
            colourTemp = 1;
        }else if(coldValues == 50){
            colourTemp = 2;
        }else if(coldValues == 100){
            colourTemp = 4;
        }
        return colourTemp;
    }

    /**
     *
     * @param coldLightMode 模式位：1、2、4
     * @return 对应的色温值
     */
    public int getColdValueScale(int coldLightMode) {
        // Mask 4 gives maxColourTempValue, mask 2 half of it, and an unrecognised mask gives
        // −maxColourTempValue.
        float scale = -1F;
        if (coldLightMode == 1) {
            scale = 0F;
        } else if ((coldLightMode >> 1 & 1) == 1) {
            scale = 0.5F;
        } else if ((coldLightMode >> 2 & 1) == 1) {
            scale = 1F;
        }
        return (int) (maxColourTempValue * scale);
    }

    public int getRgbValue() {
        return rgbValue;
    }

    /**
     * Colours that are not fully opaque are rejected, and opaque black is replaced by white; an
     * accepted colour immediately repositions the cursor through refreshView.
     */
    public void setRgbValue(int rgbValue) {
        if (Color.alpha(rgbValue) < 255) {
            Log.e(TAG, "error alpha value!");
            return;
        }
        if (rgbValue == 0xff000000) {
            Log.e(TAG, "not support black color!");
            rgbValue = 0xffffffff;
        }
        this.rgbValue = rgbValue;
        refreshView();
    }

    public int getPowerStatus() {
        return powerStatus;
    }

    public boolean getOnoffStatus(){
        return powerStatus == POWER_STATUS_ON;
    }

    /**
     * Same-value calls are ignored. A change triggers refreshView, so the cursor and slider
     * resync; callers such as handleClickEvent only propose a state, and the view's power state
     * changes only here.
     */
    public void setPowerStatus(int powerStatus) {
        if (this.powerStatus != powerStatus) {
            if(this.powerStatus != POWER_STATUS_ON && powerStatus == POWER_STATUS_ON){
                if(isSupportLongTouchSetLight()){
                    circleProgressView.setProgressStrokeVisible(true);
                }
            }
            this.powerStatus = powerStatus;
            refreshView();
        }
    }
    public void setPowerStatus(boolean onoff) {
        int powerStatusTemp = POWER_STATUS_OFF;
        if(onoff){
            powerStatusTemp = POWER_STATUS_ON;
        }
        setPowerStatus(powerStatusTemp);
    }

    public int getModeStatus() {
        return modeStatus;
    }

    /**
     * Switching mode moves the slider to that mode's brightness and redraws, but it does not
     * reposition the cursor; refreshView does that.
     */
    public void setModeStatus(int modeStatus) {
        if (this.modeStatus != modeStatus) {
            this.modeStatus = modeStatus;
            int i = modeStatus == MODE_RGB_SELECT ? rgbLightValue : coldLightValue;
            innerVerticalProgress.setProgress(i);
            invalidate();
        }
    }

    public int getMaxColourTempValue() {
        return maxColourTempValue;
    }

    /**
     * Neither maximum triggers a recomputation, so the cursor and the slider keep their old
     * positions until the next refresh or setter call.
     */
    public void setMaxColourTempValue(int maxColourTempValue) {
        this.maxColourTempValue = maxColourTempValue;
    }

    public int getMaxLightValue() {
        return maxLightValue;
    }

    public void setMaxLightValue(int maxLightValue) {
        this.maxLightValue = maxLightValue;
    }

    /**
     * Labels may arrive before the first measurement; initTxtRect then waits, and initStaticData
     * sizes the pills later.
     */
    public void setQuickCtrlDesc(String action1, String action2, String action3) {
        modeActionTxt1 = action1;
        modeActionTxt2 = action2;
        modeActionTxt3 = action3;
        initTxtRect();
        invalidate();
    }

    public void setPickColorOnly(boolean isPickColorOnly) {
    }

    public void setPickerTopPadding(int padding) {
        topPadding = padding;
    }

    private int whiteRadius;

    public void setFullScreenEnable(boolean isFullScreen){
        this.isFullScreen = isFullScreen;
    }

    public void setLeftModeDrawable(Drawable b) {
        modeLeftBmp = b;
    }

    public void setLeftCenterDrawable(Drawable b) {
        modeLeftCenterBmp = b;
    }

    public void setRightCenterDrawable(Drawable b) {
        modeRightCenterBmp = b;
    }

    public void setInnerProgressVisible(boolean isVisible) {
        innerVerticalProgress.setProgressVisible(isVisible);
    }

    /**
     * Toggles the slider: shown if it is currently GONE, otherwise hidden.
     */
    public void setInnerProgressOpposed(){
        setInnerProgressVisible(innerVerticalProgress.getVisibility() == View.GONE);
    }

    public void setRightModeDrawable(Drawable b) {
        modeRightBmp = b;
    }

    public Drawable getRightModeDrawable() {
        return modeRightBmp;
    }

    public Drawable getLeftModeDrawable() {
        return modeLeftBmp;
    }

    /**
     * The cursor drawn over the control area, placed through AbsoluteLayout params. It paints a
     * centre ring and, while shown, a brightness arc that hides itself delayTimeRun ms after the
     * last show request while autoDismiss is on.
     */
    private class CircleProgressView extends View {
        private final static int MAX_RPOGRESS_ANGLE = 360;
        private int ringStrokeSize = 8, centerShadowSize = 1, centerRingStrokeSize = 8;
        private float centerRingRadius = 9.5F;
        private int ringRadius = 36, ringStrokeBackgroudColor = 0x66000000, shadowColor = 0x33000000;
        private int ringStrokeColor = 0xffffffff;
        private Paint colorAreaPaint;
        private RectF circleRect;
        private boolean hideStroke = true;
        private Handler postHandler;
        private Runnable hideStrokeRun;
        private Path arcPath;
        private boolean autoDismiss = true;
        private int currentArc = 0;
        /**
         * Milliseconds that the brightness arc stays visible after the last request to show it.
         */
        private int delayTimeRun = 8000;

        public CircleProgressView(Context context) {
            super(context);
            init(context);
        }

        /**
         * x and y are in panel coordinates. The params are made relative to ctrlAreaLayout, which
         * begins at the title bottom, and centred on the point; passing false only redraws and
         * leaves the ring's current visibility unchanged.
         */
        public void setCoordPosition(int x, int y, boolean showProgress) {
            moveToCenterPoint(x, y);
            cpvLayoutParem.x = x - cpvLayoutParem.width / 2;
            cpvLayoutParem.y = y - cpvLayoutParem.height / 2 - rectTitle.bottom;
            setLayoutParams(cpvLayoutParem);
            setProgressStrokeVisible(showProgress);
        }

        /**
         * The angle is clamped to 0–360 degrees; isImmediately true also shows the ring and
         * restarts its hide timer.
         */
        public void setProgressAngle(int angle, boolean isImmediately) {
            angle = angle < 0 ? 0 : angle;
            currentArc = angle > 360 ? 360 : angle;
            setProgressStrokeVisible(isImmediately);
        }

        @TargetApi(11)
        private void init(Context context) {
            if (Build.VERSION.SDK_INT >= 11) {
                // Software layers let the shadow layers set on colorAreaPaint appear on the circle
                // and path drawing.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorAreaPaint.setColor(0xffffffff);
            colorAreaPaint.setDither(true);
            colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
            colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);
            postHandler = new Handler();
            hideStrokeRun = new Runnable() {

                @Override
                public void run() {
                    if (autoDismiss) {
                        hideStroke = true;
                        setProgressStrokeVisible(false);
                    }
                }
            };

            arcPath = new Path();
            float scale = getResources().getDisplayMetrics().density;
            ringStrokeSize = (int) (ringStrokeSize * scale + 0.5f);
            centerShadowSize = (int) (centerShadowSize * scale + 0.5f);
            centerRingStrokeSize = (int) (centerRingStrokeSize * scale + 0.5f);
            centerRingRadius *= scale;
            ringRadius = (int) (ringRadius * scale + 0.5f);
        }

        /**
         * The arc's bounding square is inset by one stroke width so the thick stroke stays inside
         * the ringSize box.
         */
        public void initData() {
            circleRect = new RectF(0, 0, ringSize - ringStrokeSize, ringSize - ringStrokeSize);
        }

        public boolean isStrokeVisible() {
            return !hideStroke;
        }

        public int getProgressAngle() {
            return currentArc;
        }

        /**
         * Unlike setProgressStrokeVisible, passing false here hides the ring at once.
         */
        public void setProgressVisibleImm(boolean isVisible) {
            hideStroke = !isVisible;
            setProgressStrokeVisible(isVisible);
        }

        public void setAutoDismiss(boolean isAutoDismiss) {
            this.autoDismiss = isAutoDismiss;
        }

        /**
         * Only true changes state: it shows the ring and restarts the hide timer. false merely
         * redraws this view and the panel.
         */
        public void setProgressStrokeVisible(boolean isVisible) {
            if (isVisible) {
                hideStroke = false;
                postHandler.removeCallbacks(hideStrokeRun);
                postHandler.postDelayed(hideStrokeRun, delayTimeRun);
            }
            invalidate();
            RFLightPanelView.this.invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // In RGB mode the centre ring shows only while the brightness arc is visible;
            // otherwise the panel's thumb shows the colour.
            if (isStrokeVisible() || modeStatus != MODE_RGB_SELECT) {
                drawCenterRing(canvas);
            }
            drawAngleProgress(canvas);
        }

        /**
         * With power on, it draws a white ring and then fills the centre: with the chosen colour
         * in RGB mode and white in the other modes, with black always turned into white. With
         * power off, only custom mode draws a plain white dot.
         */
        private void drawCenterRing(Canvas canvas) {
            if (powerStatus == POWER_STATUS_ON) {
                colorAreaPaint.setStyle(Style.STROKE);

                canvas.save();
                canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);

                colorAreaPaint.setColor(ringStrokeColor);
                colorAreaPaint.setShadowLayer(centerShadowSize, 1, centerShadowSize, shadowColor);
                colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
                canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);

                int centerColor = 0xff000000;

                if (modeStatus == MODE_RGB_SELECT) {
                    centerColor = rgbValue;
                    colorAreaPaint.setShadowLayer(centerShadowSize, -1, -1, shadowColor);
                } else if (modeStatus == MODE_CUSTOM_SELECT) {
                    centerColor = 0xffffffff;
                    colorAreaPaint.clearShadowLayer();
                }

                if (centerColor == 0xff000000) {
                    centerColor = 0xffffffff;
                }

                colorAreaPaint.setColor(centerColor);
                colorAreaPaint.setStyle(Style.FILL);
                canvas.drawCircle(0, 0, centerRingRadius - centerRingStrokeSize / 4, colorAreaPaint);
                canvas.restore();
            } else if (modeStatus == MODE_CUSTOM_SELECT) {
                canvas.save();
                canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
                colorAreaPaint.setColor(0xffffffff);
                colorAreaPaint.setStyle(Style.FILL_AND_STROKE);
                canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
                canvas.restore();

            }
        }

        /**
         * Draws a dim full circle and then a white arc starting at 12 o'clock and sweeping
         * counter-clockwise by currentArc degrees, for example 187 degrees for brightness 52. The
         * translation keeps the stroke and shadow inside the view.
         */
        private void drawAngleProgress(Canvas canvas) {
            if (!hideStroke && powerStatus == POWER_STATUS_ON) {
                canvas.save();
                canvas.translate(shadowSize + ringStrokeSize / 2, shadowSize + ringStrokeSize / 2);
                colorAreaPaint.setStyle(Style.STROKE);
                colorAreaPaint.setStrokeWidth(ringStrokeSize);
                colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);

                colorAreaPaint.setColor(ringStrokeBackgroudColor);
                arcPath.reset();
                arcPath.addArc(circleRect, -90, MAX_RPOGRESS_ANGLE);
                canvas.drawPath(arcPath, colorAreaPaint);

                colorAreaPaint.clearShadowLayer();
                colorAreaPaint.setColor(ringStrokeColor);
                arcPath.reset();
                arcPath.addArc(circleRect, -90, -currentArc);
                canvas.drawPath(arcPath, colorAreaPaint);

                colorAreaPaint.setPathEffect(null);
                canvas.restore();
            }
        }

    }

	/**
	 * Setting this listener also switches the view to separate RGB and cold brightness values
	 * chosen by mode.
	 */
	public interface OnLightValueChangeListener {
        /** 冷色调光回调*/
		void onColdLightValueChange(RFLightPanelView rf, int newValue, boolean isActionUp);
        /** RGB调光回调*/
		void onRGBLightValueChange(RFLightPanelView rf, int newValue, boolean isActionUp);
	}

	public interface OnClickSwitchPanelStyleListener {

		void OnClickSwitchPanelStyle(int curVisibilityStyle, int newVisibilityStyle);
	}

	/**
	 * Callbacks from touch handling; isActionUp is true for a tap or the release that ends a drag,
	 * and false for updates during a drag.
	 */
	public interface LightPanelClickListener {

		/**
		 * touchArea is the raw mask of the tapped quick tab: 1, 2 or 4.
		 */
		void onClickLightMode(RFLightPanelView rfLightPanel, int touchArea);

		void onCtrlRGBColor(RFLightPanelView rfLightPanel, int color, boolean isActionUp);

		/**
		 * Receives the proposed new power state; the view changes its own only through
		 * setPowerStatus.
		 */
		void onClickPower(RFLightPanelView rfLightPanel, int powerStatus);

		void onClickLeftCenter(RFLightPanelView rfLightPanel);

		/**
		 * Receives the proposed new mode; the view changes its own only through setModeStatus.
		 */
		void onClickSwitchPanel(RFLightPanelView rfLightPanel, int newVisibilityStyle);

		void onClickRightCenter(RFLightPanelView rfLightPanel);

		void onClickPowerLeft(RFLightPanelView rfLightPanel);

		void onLightValueChange(RFLightPanelView rfLightPanel, int newValue, boolean isActionUp);

		void onChangeCtrlColdValue(RFLightPanelView rfLightPanel, int newColdValue, boolean isActionUp);
	}

    /**
     * isFinished is true only for the report sent when the finger lifts.
     */
    public interface OnProgressChangeListener {
        void progressChangeListener(int progress, boolean isFinished);
    }

    /**
     * A vertical slider whose thumb coordinate runs from 0 at the bottom of the track to the track
     * height and maps linearly onto progress from mMinProgress to mMaxProgress. Touch moves notify
     * the listener, programmatic changes animate without notifying, and the slider hides itself 5
     * s after release.
     */
    public static class InnerVerticalProgress extends View {
        private int mProgress;

        private OnProgressChangeListener listener;
        private boolean isTouchOn;
        private int mMaxProgress = 100;
        private int mMinProgress = 1;

        public InnerVerticalProgress(Context context) {
            super(context);
            init(context);
        }

        public void setProgressChangeListener(OnProgressChangeListener listener) {
            this.listener = listener;
        }

        private boolean mMoveAction;
        private float mDownY;
        /**
         * Thumb offset in px measured upward from the bottom of the track.
         */
        float mThumbCoorY = 50;
        /**
         * Delays in ms after release before the enlarged thumb shrinks (3000) and the slider hides
         * (5000); mTrigSpace is in dp until setProgressRect scales it, and mTrigFac makes the
         * thumb travel half of the finger's distance.
         */
        private int mThumbAnimCancelSpace = 3000;
        private int mAutoInVisibleSpace = 5000;
        private int mTrigSpace = 2;
        private float mTrigFac = 0.5F;
        private int mTouchSlop;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = event.getY();
                    mMoveAction = false;
                    isTouchOn = true;
                    animtorThumbSize(true);
                    removeCallbacks(canFocusAnim);
                    removeCallbacks(autoInvisible);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = event.getY();
                    if (mMoveAction) {
                        float dy = y - mDownY;
                        if (Math.abs(dy) >= mTrigSpace) {
                            mThumbCoorY = (int) (mThumbCoorY - mTrigFac * dy);

                            // At either end the anchor mDownY is not updated, so the thumb stays
                            // clamped until the finger comes back past the anchor.
                            if (mThumbCoorY < 0) {
                                mThumbCoorY = 0;
                            } else if (mThumbCoorY > mRectProgressAra.height()) {
                                mThumbCoorY = mRectProgressAra.height();
                            } else {
                                mDownY = y;
                                invalidate();
                            }
                            calculatCoorToProgress(false, true);
                        }
                    } else {
                        if (Math.abs(y - mDownY) >= mTouchSlop) {
                            mMoveAction = true;
                            mDownY = y;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mMoveAction = false;
                    isTouchOn = false;
                    // The release always reports once with isFinished true, even when the value
                    // did not change.
                    calculatCoorToProgress(true, true);
                    postDelayed(canFocusAnim, mThumbAnimCancelSpace);
                    postDelayed(autoInvisible, mAutoInVisibleSpace);
                    invalidate();
                    break;
                // Cancel schedules the shrink and the hide like a release but sends no final
                // report.
                case MotionEvent.ACTION_CANCEL:
                    mMoveAction = false;
                    isTouchOn = false;
                    postDelayed(canFocusAnim, mThumbAnimCancelSpace);
                    postDelayed(autoInvisible, mAutoInVisibleSpace);
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }

        /** 松手一段时间后把放大的滑块恢复原大小 */
        private Runnable canFocusAnim = new Runnable() {

            @Override
            public void run() {
                animtorThumbSize(false);
            }
        };

        @TargetApi(12)
        final void animtorThumbSize(boolean isAmp) {
            final float scale = 1.6F;
            if (Build.VERSION.SDK_INT >= 12) {
                final float start = mThumScale;
                final float stop = isAmp ? scale : 1;
                if (animThumbSize == null) {
                    animThumbSize = new ValueAnimator();
                    animThumbSize.setDuration(200);
                    animThumbSize.setInterpolator(new DecelerateInterpolator());
                    animThumbSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mThumScale = (Float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                } else {
                    animThumbSize.cancel();
                }
                animThumbSize.setFloatValues(start, stop);
                animThumbSize.start();
            } else {
                mThumScale = isAmp ? scale : 1;
            }
        }

        @TargetApi(12)
        public void setProgress(final int progress) {
            if (!isTouchOn && progress <= mMaxProgress && progress >= mMinProgress) {
                boolean isCurVisible = getVisibility() == View.VISIBLE;
                final float startCoord = mThumbCoorY;
                float stopCoord = 1F * mRectProgressAra.height() * getAbsProgress(progress) / getTotalSteps();
                if (Math.abs(stopCoord - startCoord) <= mTrigSpace || Build.VERSION.SDK_INT < 12 || !isCurVisible) {

                    mThumbCoorY = stopCoord;
                    mProgress = progress;
                    invalidate();
                } else {
                    if (animSetProgress == null) {
                        animSetProgress = new ValueAnimator();
                        animSetProgress.setDuration(400);
                        animSetProgress.setInterpolator(new DecelerateInterpolator());
                        animSetProgress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                mThumbCoorY = (Float) animation.getAnimatedValue();
                                calculatCoorToProgress(false, false);
                                invalidate();
                            }
                        });
                    } else {
                        animSetProgress.cancel();
                    }
                    animSetProgress.setFloatValues(startCoord, stopCoord);
                    animSetProgress.start();
                }
            }
        }

        private ValueAnimator animThumbSize, animSetProgress;

        public int getProgress() {
            return mProgress;
        }

        public void setMinProgress(int newMin) {
            mMinProgress = newMin;
        }

        private int getTotalSteps() {
            return mMaxProgress - mMinProgress;
        }

        private int getRelatProgress(int absProgress) {
            return mMinProgress + absProgress;
        }

        public int getAbsProgress(int relatProgress) {
            return relatProgress - mMinProgress;
        }

        /**
         * Truncates to whole steps and then adds the minimum: 99 × 148.5 / 300 = 49.005 becomes
         * 49, then 50. It reports only when the value changed or the gesture finished, and only if
         * isNeedNotify is set.
         */
        final void calculatCoorToProgress(boolean isFinished, boolean isNeedNotify) {
            int tempProgress = (int) (1F * getTotalSteps() * mThumbCoorY / mRectProgressAra.height());
            tempProgress = getRelatProgress(tempProgress);
            boolean isValid = tempProgress != mProgress || isFinished;
            if (isValid) {
                mProgress = tempProgress;
                if (isNeedNotify && listener != null) {
                    listener.progressChangeListener(mProgress, isFinished);
                }
            }
        }

        public InnerVerticalProgress(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        private void init(Context context) {
            setProgressRect(context);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();
            mBgPaint.setAntiAlias(true);
            mBgPaint.setStrokeWidth(mProBgStroke);
        }

        private Paint mBgPaint = new Paint();
        private TextPaint mProTextPaint = new TextPaint();
        private Paint mPaint = new Paint();
        private int mWitdh, mHeight;
        private int mProHeight, mProWidth, mTextBaseling;
        private RectF mRectProgressBg = new RectF();
        private Rect mRectProText = new Rect(), mRectProgressAra = new Rect(), mRectThumb = new Rect();
        private int mProBgStroke = 1;

        /**
         * Lays out, in px, a 12 dp label row, a 12 dp gap and a 176 dp background containing a 150
         * dp, 1 dp wide track centred inside it, so the track starts 12 + 12 + 13 = 37 dp down.
         * Sizes are truncated here rather than rounded, and mTrigSpace becomes px through the int
         * compound assignment.
         */
        private void setProgressRect(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            mProWidth = (int) (26 * density);
            mProHeight = (int) (200 * density);
            int mTxtSize = (int) (12 * density);
            int mTxtMargingBottom = (int) (12 * density);
            int mProgressBgHeight = (int) (176 * density);
            int mProgressAraHeight = (int) (150 * density);
            int mProgressAraWidth = (int) (1 * density);
            int mThumbRadius = (int) (6 * density);
            int paLeft = mProWidth / 2 - mProgressAraWidth / 2;
            int paTop = mTxtSize + mTxtMargingBottom + (mProgressBgHeight - mProgressAraHeight) / 2;

            mRectProText.set(0, 0, mProWidth, mTxtSize);

            mRectProgressBg.set(0, mTxtSize + mTxtMargingBottom, mProWidth, mProHeight);
            mRectProgressAra.set(paLeft, paTop, paLeft + mProgressAraWidth, paTop + mProgressAraHeight);
            mRectThumb.set(0, 0, mThumbRadius, mThumbRadius);

            mPaint.setAntiAlias(true);
            mPaint.setColor(0xffffffff);

            mProTextPaint.setAntiAlias(true);
            mProTextPaint.setTextSize(mTxtSize);
            mProTextPaint.setTextAlign(Align.CENTER);
            mTrigSpace *= density;

            FontMetricsInt fontMetrics = mProTextPaint.getFontMetricsInt();
            mTextBaseling = (mRectProText.top + mRectProText.bottom - fontMetrics.bottom - fontMetrics.top) / 2;
        }

        float mThumScale = 1, mMaxThumScale = 1.6F;

        /**
         * The size is captured from the first draw with a non-zero measurement and then kept, so
         * later size changes are not picked up.
         */
        private void initViewSize() {
            if (mWitdh == 0 || mHeight == 0) {
                mWitdh = getMeasuredWidth();
                mHeight = getMeasuredHeight();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            initViewSize();
            int transX = (mWitdh - mProWidth) / 2;
            boolean isNeedResorte = transX > 0;
            if (isNeedResorte) {
                canvas.save();
                canvas.translate(transX, 0);
            }
            drawText(canvas, getPercentProgress());
            drawProgress(canvas);
            if (isNeedResorte) {
                canvas.restore();
            }
        }

        /**
         * Translating to the track's bottom-right corner and rotating 180 degrees makes y grow
         * upward, so the white fill covers the track from the bottom up to the thumb. The thumb
         * circle's radius is 6 dp times the current scale.
         */
        private void drawProgress(Canvas canvas) {
            int proX = mRectProgressAra.width();
            int proY = (int) mThumbCoorY;
            canvas.save();
            canvas.translate(mRectProgressAra.right, mRectProgressAra.bottom);
            canvas.rotate(180);

            mRectThumb.offsetTo(0, proY);
            mPaint.setColor(0x33000000);

            canvas.drawRect(0, 0, proX, mRectProgressAra.height(), mPaint);
            mPaint.setColor(0xffffffff);

            canvas.drawRect(0, 0, proX, proY, mPaint);
            canvas.drawCircle(mRectProgressAra.width() / 2, mRectThumb.top, mRectThumb.width() * mThumScale, mPaint);
            canvas.restore();
        }

        /**
         * Clips out the track so the translucent rounded background and its border are not painted
         * over it.
         */
        private void drawBackgroud(Canvas canvas) {
            canvas.save();
            canvas.clipRect(mRectProgressAra, Op.DIFFERENCE);
            mBgPaint.setStyle(Style.FILL);
            mBgPaint.setColor(0x33000000);

            canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
            mBgPaint.setStyle(Style.STROKE);
            mBgPaint.setColor(0x66000000);

            canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
            canvas.restore();
        }

        /**
         * Shows mProgress followed by a percent sign, for example "50%".
         */
        private String getPercentProgress() {
            return String.valueOf(mProgress) + "%";
        }

        private void drawText(Canvas canvas, String proTxt) {
            mProTextPaint.setColor(0x88000000);
            canvas.drawText(proTxt, mRectProText.centerX(), mTextBaseling, mProTextPaint);
        }

        /** 一段时间无操作后自动隐藏进度条 */
        private Runnable autoInvisible = new Runnable() {

            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        };

        /**
         * Showing the slider restarts its 5 s auto-hide timer.
         */
        public void setProgressVisible(boolean isVisible) {
            setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (isVisible) {
                removeCallbacks(autoInvisible);
                postDelayed(autoInvisible, mAutoInVisibleSpace);
            }
        }
    }


}

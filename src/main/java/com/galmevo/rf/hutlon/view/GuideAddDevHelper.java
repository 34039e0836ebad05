/*
 * Draws a one-time, full-screen hint layer over an Activity during device setup: a dimmed
 * AbsoluteLayout holding one or two tips, each with an icon and partly highlighted text. Callers
 * construct it with a guide type and may call setGravity, then call createAndInitGuideView,
 * setPosition with the target points, and show. Once the type's flag is saved in ConfigUtils,
 * createAndInitGuideView builds nothing and show does nothing, so a completed guide does not
 * reappear. The layer is added directly to the WindowManager and consumes every touch. Lifting a
 * finger on the first tip removes the layer, posts the optional Runnable and saves the flag.
 */
package com.galmevo.rf.hutlon.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.common.ConfigUtils;

/**
 * GuideAddDevHelper:添加设备时的引导提示
 */

public class GuideAddDevHelper {
    /**
     * ConfigUtils keys recording, per guide type, whether that guide has been completed.
     */
    private static final String KEY_SEARCH = "htl_guide_search";
    private static final String KEY_INPUT_PWD = "htl_guide_input_pwd";
    private static final String KEY_LOOK_SN = "htl_guide_look_sn";

    /**
     * Public guide types passed to the constructor. They pick the stored key, the icons and how
     * many tips are built.
     */
    public static final int TYPE_SEARCH_GUIDE = 0;//扫描设备引导
    public static final int TYPE_INPUT_PWD_GUIDE = 1;//输入wifi密码引导
    public static final int TYPE_LOOK_SN_GUIDE = 2;//查看序列号引导

    /**
     * Text variants for getGuideText. The input-password guide uses two of them, one per tip.
     */
    private static final int TYPE_GUIDE_ITEM_SEARCH = 0;
    private static final int TYPE_GUIDE_ITEM_INPUT_PWD = 1;
    private static final int TYPE_GUIDE_ITEM_START_SEARCH = 2;
    private static final int TYPE_GUIDE_ITEM_LOOK_SN = 3;

    /**
     * First tip. Every known guide type builds it, and only touching it finishes the guide.
     */
    private LinearLayout mGuideItemView1 = null;
    /**
     * Built only for TYPE_INPUT_PWD_GUIDE. It stays null otherwise, and setPosition and
     * addGuideView then skip it.
     */
    private LinearLayout mGuideItemView2 = null;//引导类型：输入wifi密码
    private int mGuideType = TYPE_SEARCH_GUIDE;
    /**
     * Anchor points, copied in setPosition so later changes to the caller's Point objects do not
     * affect them.
     */
    private Point mPoint1 = null;
    private Point mPoint2 = null;

    /**
     * Gravity applied inside each tip layout. It is read only when initGuideItem inflates the
     * tips, so setGravity has to come before createAndInitGuideView.
     */
    private int mGravity1 = Gravity.CENTER;
    private int mGravity2 = Gravity.CENTER;
    private WindowManager mWindowManager = null;
    private ViewGroup mViewGroup = null;
    private Activity mContext = null;
    /**
     * Set by show and cleared by dismiss. dismiss removes the window only while this is true, and
     * setShowingStatu can change it from outside.
     */
    private boolean isShowing = false;
    /**
     * Highlight colour for the key words in the tip text.
     */
    private int mOutColor = 0;
    /**
     * Partly transparent black that fills the whole layer behind the tips.
     */
    private int mBgColor = Color.parseColor("#99000000");

    public GuideAddDevHelper(Activity activity, int guideType) {
        mContext = activity;
        mOutColor = activity.getResources().getColor(R.color.guide_tip);
        mWindowManager = activity.getWindowManager();
        mGuideType = guideType;
    }

    public void createAndInitGuideView() {
        // Skips building when the guide is already done. The views then stay null, which makes
        // setPosition and show no-ops.
        if (!getGuideShowStatu()) {
            initViewGroup();
            initGuideItem();
        }
    }

    private void initViewGroup() {
        // AbsoluteLayout lets each tip sit at exact pixel coordinates.
        AbsoluteLayout absoluteLayout = new AbsoluteLayout(mContext);
        absoluteLayout.setBackgroundColor(mBgColor);
        mViewGroup = absoluteLayout;
    }

    /**
     * Either point may be null to leave that tip unchanged. A tip already in the layer is removed
     * first, because adding a view that still has a parent throws IllegalStateException.
     */
    public void setPosition(@NonNull Point point1, Point point2) {
        if (point1 != null) {
            mPoint1 = new Point(point1);
            if (mGuideItemView1 != null) {
                mViewGroup.removeView(mGuideItemView1);
            }
            addGuideView(mGuideItemView1, mPoint1);
        }
        if (point2 != null) {
            mPoint2 = new Point(point2);
            if (mGuideItemView2 != null) {
                mViewGroup.removeView(mGuideItemView2);
            }
            addGuideView(mGuideItemView2, mPoint2);
        }
    }

    public void setGravity(int gravity1, int gravity2) {
        // Zero or negative values keep the current gravity, so 0 (Gravity.NO_GRAVITY) cannot be
        // set here.
        if (gravity1 > 0) {
            mGravity1 = gravity1;
        }
        if (gravity2 > 0) {
            mGravity2 = gravity2;
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowingStatu(boolean isShow) {
        isShowing = isShow;
    }

    public boolean getGuideShowStatu() {
        // Starts true, so an unknown guide type counts as already shown and nothing is built.
        boolean isAlredyGuided = true;
        switch (mGuideType) {
            case TYPE_SEARCH_GUIDE:
                isAlredyGuided = ConfigUtils.take(KEY_SEARCH, false);
                break;
            case TYPE_INPUT_PWD_GUIDE:
                isAlredyGuided = ConfigUtils.take(KEY_INPUT_PWD, false);
                break;
            case TYPE_LOOK_SN_GUIDE:
                isAlredyGuided = ConfigUtils.take(KEY_LOOK_SN, false);
                break;
        }
        return isAlredyGuided;
    }

    private void setGuideShowedStatu() {
        // Marks the current type done so createAndInitGuideView skips it next time. Unknown types
        // save nothing.
        switch (mGuideType) {
            case TYPE_SEARCH_GUIDE:
                ConfigUtils.save(KEY_SEARCH, true);
                break;
            case TYPE_INPUT_PWD_GUIDE:
                ConfigUtils.save(KEY_INPUT_PWD, true);
                break;
            case TYPE_LOOK_SN_GUIDE:
                ConfigUtils.save(KEY_LOOK_SN, true);
                break;
        }
    }

    public void show() {
        show(null);
    }

    public void show(final Runnable runnable) {
        // Without built views, e.g. once the guide is done, nothing is added and isShowing stays
        // false.
        if (mGuideItemView1 != null && mViewGroup != null) {
            WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
            // A sub-panel window over the Activity's window, sized to the full screen and placed
            // from the top-left corner.
            lParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
            lParams.format = PixelFormat.RGBA_8888;
            lParams.gravity = Gravity.LEFT | Gravity.TOP;
            lParams.width = ScreenUtil.getScreenWidth(mContext);
            lParams.height = ScreenUtil.getScreenHeight(mContext);
            mGuideItemView1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts on finger lift only, while returning true consumes every event on the
                    // tip.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        dismiss();
                        if (runnable != null) {
                            mViewGroup.post(runnable);
                        }
                        // The flag is stored only after a tap on the first tip, so closing the
                        // layer through dismiss alone lets the guide show again later.
                        setGuideShowedStatu();
                    }
                    return true;
                }
            });
            // 拦截引导层上的所有触摸事件
            mViewGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mWindowManager.addView(mViewGroup, lParams);
            isShowing = true;
        }
    }

    public void dismiss() {
        // The guard keeps removeView from being called for a layer that was never added or is
        // already removed; WindowManager throws IllegalArgumentException for such a view.
        if (mWindowManager != null && mViewGroup != null && isShowing) {
            mWindowManager.removeView(mViewGroup);
            isShowing = false;
        }
    }

    private void addGuideView(LinearLayout guideItemView, Point point) {
        if (guideItemView != null && point != null) {
            // UNSPECIFIED lets the tip report its natural width before layout, which the offset
            // below needs.
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            guideItemView.measure(width, height);
            int width_real = guideItemView.getMeasuredWidth();
            // Centres the tip on point.x and shifts it 10 dp right, with point.y as its top edge.
            // E.g. x 500, width 300 and 10 dp = 30 px give realX 380.
            int realX = point.x - width_real / 2 + ScreenUtil.dp2px(mContext, 10.0f);
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, realX, point.y);
            mViewGroup.addView(guideItemView, lp);
        }
    }

    private SpannableStringBuilder getGuideText(int type) {
        StringBuffer sBuffer = new StringBuffer();
        // Start and end offsets of up to two highlighted runs, [0]..[1] and [2]..[3]. Unused pairs
        // stay 0.
        int[] spanIndexs = {0, 0, 0, 0};
        switch (type) {
            case TYPE_GUIDE_ITEM_SEARCH:
                sBuffer.append(mContext.getString(R.string.htl_guide_search_click));
                spanIndexs[0] = sBuffer.length();
                sBuffer.append(mContext.getString(R.string.connect_socket));
                spanIndexs[1] = sBuffer.length();
                sBuffer.append("\n").append(mContext.getString(R.string.htl_guide_search_follow_me));
                spanIndexs[2] = sBuffer.length();
                sBuffer.append(mContext.getString(R.string.phone_adddevice_title));
                spanIndexs[3] = sBuffer.length();
                sBuffer.append(mContext.getString(R.string.htl_guide_oh));
                break;
            case TYPE_GUIDE_ITEM_INPUT_PWD:
                sBuffer.append(mContext.getString(R.string.htl_guide_input_pwd_click));
                spanIndexs[0] = sBuffer.length();
                sBuffer.append(mContext.getString(R.string.input_wifi_pwd));
                spanIndexs[1] = sBuffer.length();
                break;
            case TYPE_GUIDE_ITEM_START_SEARCH:
                sBuffer.append(mContext.getString(R.string.htl_guide_input_start_search_click));
                spanIndexs[0] = sBuffer.length();
                sBuffer.append(mContext.getString(R.string.config_begin));
                spanIndexs[1] = sBuffer.length();
                sBuffer.append(mContext.getString(R.string.htl_guide_oh));
                break;
            case TYPE_GUIDE_ITEM_LOOK_SN:
                sBuffer.append(mContext.getString(R.string.htl_guide_look_sn_watch));
                spanIndexs[0] = sBuffer.length();
                sBuffer.append(mContext.getString(R.string.device_sn));
                spanIndexs[1] = sBuffer.length();
                sBuffer.append("\n").append(mContext.getString(R.string.htl_guide_look_sn_click));
                break;
        }
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(sBuffer);
        // Colours a run only if it spans at least two characters, so an unset pair (0, 0) adds no
        // span.
        if (spanIndexs[1] > (spanIndexs[0] + 1)) {
            sSpannableStringBuilder.setSpan(new ForegroundColorSpan(mOutColor), spanIndexs[0], spanIndexs[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spanIndexs[3] > (spanIndexs[2] + 1)) {
            sSpannableStringBuilder.setSpan(new ForegroundColorSpan(mOutColor), spanIndexs[2], spanIndexs[3], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sSpannableStringBuilder;
    }

    /**
     * Each type inflates the same layout with its own icon and text, and only the input-password
     * guide adds a second tip with a down arrow. An unknown type builds nothing, so show does
     * nothing.
     */
    private void initGuideItem() {
        switch (mGuideType) {
            case TYPE_SEARCH_GUIDE:
                mGuideItemView1 = (LinearLayout) View.inflate(mContext, R.layout.item_guide_add_device, null);
                ImageView imgVIcon = (ImageView) mGuideItemView1.findViewById(R.id.imgV_guide_icon);
                TextView txtTips = (TextView) mGuideItemView1.findViewById(R.id.txt_guide_tips);
                imgVIcon.setImageResource(R.drawable.ic_htl_left_finger);
                txtTips.setText(getGuideText(TYPE_GUIDE_ITEM_SEARCH));
                mGuideItemView1.setGravity(mGravity1);
                break;
            case TYPE_INPUT_PWD_GUIDE:
                mGuideItemView1 = (LinearLayout) View.inflate(mContext, R.layout.item_guide_add_device, null);
                ImageView imgVIcon1 = (ImageView) mGuideItemView1.findViewById(R.id.imgV_guide_icon);
                TextView txtTips1 = (TextView) mGuideItemView1.findViewById(R.id.txt_guide_tips);
                imgVIcon1.setImageResource(R.drawable.ic_htl_left_finger);
                txtTips1.setText(getGuideText(TYPE_GUIDE_ITEM_INPUT_PWD));
                mGuideItemView1.setGravity(mGravity1);
                mGuideItemView2 = (LinearLayout) View.inflate(mContext, R.layout.item_guide_add_device, null);
                ImageView imgVIcon2 = (ImageView) mGuideItemView2.findViewById(R.id.imgV_guide_icon);
                TextView txtTips2 = (TextView) mGuideItemView2.findViewById(R.id.txt_guide_tips);
                imgVIcon2.setImageResource(R.drawable.ic_htl_down_arrow);
                txtTips2.setText(getGuideText(TYPE_GUIDE_ITEM_START_SEARCH));
                mGuideItemView2.setGravity(mGravity2);
                break;
            case TYPE_LOOK_SN_GUIDE:
                mGuideItemView1 = (LinearLayout) View.inflate(mContext, R.layout.item_guide_add_device, null);
                ImageView imageVIcon = (ImageView) mGuideItemView1.findViewById(R.id.imgV_guide_icon);
                TextView txtTip = (TextView) mGuideItemView1.findViewById(R.id.txt_guide_tips);
                imageVIcon.setImageResource(R.drawable.ic_htl_right_finger);
                txtTip.setText(getGuideText(TYPE_GUIDE_ITEM_LOOK_SN));
                mGuideItemView1.setGravity(mGravity1);
                break;
        }
    }
}

/*
 * Draws a round four-way pad centered in the view and turns touches into top, right, bottom or
 * left clicks, while also sizing and filling a separate layout of four icons and labels that sits
 * over it. setListBtns stores the item list and builds the sector paths from the current radii.
 * onDraw paints the rings, the pressed sector and the diagonal dividers around the center, and
 * onTouchEvent hit-tests presses against the same paths. initButton then binds the layout's views,
 * so the list must be set first, and setCircleBgEnable must come before both because it recomputes
 * the radii and sizes they read.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 自定义圆弧按钮控件
 */
public class CircleFlowerBtn extends View {

    private Context mContext;

    /**
     * 无点击事件
     */
    public static final int BUTTON_NONE = -1;
    /**
     * 上侧点击事件
     */
    public static final int BUTTON_TOP = 0;
    /**
     * 右侧点击事件
     */
    public static final int BUTTON_RIGHT = 1;
    /**
     * 下侧点击事件
     */
    public static final int BUTTON_BOTTOM = 2;
    /**
     * 左侧点击事件
     */
    public static final int BUTTON_LEFT = 3;

    /**
     * Per-item states read from CircleFlowerBtnItem.stat: only STAT_ENABLE sectors report clicks
     * in findItem, and initViewStat maps each state to enabled/selected flags on the button
     * layouts.
     */
    public static final int STAT_ENABLE = 0;
    public static final int STAT_DISENABLE = 1;
    public static final int STAT_SELECT = 2;

    /**
     * Receives the BUTTON_ value of the sector, from BUTTON_TOP to BUTTON_LEFT, when a press on an
     * enabled sector is released.
     */
    public interface OnBtnClickListener {
        void onClick(int itemId);
    }

    private OnBtnClickListener mOnClickListener;

    /**
     * 默认view
     */
    private View mView;
    /**
     * 上下左右四个按键父布局
     */
    private View mRelTop, mRelLeft, mRelRight, mRelBottom;
    /**
     * 上下左右按键图片
     */
    private ImageView mImgTop, mImgLeft, mImgRight, mImgBottom;
    /**
     * 上下左右图片的描述
     */
    private TextView mTvTop, mTvLeft, mTvRight, mTvBottom;
    /**
     * btn数据
     */
    private List<CircleFlowerBtnItem> mListBtns;
    /**
     * 当前原点点击的位置指示
     */
    private int itemId = BUTTON_NONE;
    /**
     * 绘制界面的画笔
     */
    private Paint mPaint;

    /**
     * initPath advances both angles by sigAngle per item, so after four paths are built these
     * fields hold the angles past the last sector rather than -135 and -45.
     */
    private int startAngle = -135; //开始绘制的角度
    private int endAngle = -45;  //结束绘制的角度
    private int sigAngle = 90;  //每个按钮所占的角度
    private boolean isShowBg = true; // 是否展示背景
    /**
     * Measured size; onDraw and findItem both use half of each value as the shift to the view
     * center.
     */
    private int mViewWidth;
    private int mViewHeight;

    /**
     * 集合中装有四个路径，用来判断点击落在哪个按钮上
     */
    private Path[] mPaths;

    /**
     * initViewSize, called from every constructor, replaces the starting radii and sizes below
     * with density-scaled values.
     */
    private final float DEFAULT_CENTER_RING_INNER_RADIUS = 10; //默认中心圆的内径大小
    private final float DEFAULT_RING_INNER_RADIUS = 100;  //默认圆环的内径大小

    private float mCenterRingInnerRadius = DEFAULT_CENTER_RING_INNER_RADIUS; // 中心圆的内径大小
    private float mCenterRingOuterRadius = 12;  // 中心圆的外径大小
    private float mCenterRingShadowRadius = 13;  // 中心圆阴影外径大小

    private float mRingInnerRadius = DEFAULT_RING_INNER_RADIUS;  //圆环的内径大小
    private float mRingOuterRadius = 102; //圆环的外径大小
    private float mRingShadowRadius = 104;  //圆环阴影外径大小

    private float mBiasLineInnerDistance = 20;  // 斜角线到原点的内距离
    private float mBiasLineLength = 50;  // 斜角线的长度
    private float mBiasLineWidth = 5;  // 斜角线的宽度

    private int mCenterRingInnerColor = Color.parseColor("#ff28aae5");  // 中心圆内径颜色
    private int mCenterRingOuterColor = Color.parseColor("#00c6ff");  // 中心圆外径颜色
    private int mCenterRingShadowColor = Color.parseColor("#1a000000");  // 中心圆阴影颜色

    private int mRingInnerColor = Color.parseColor("#5353ff");  // 圆环内径颜色
    private int mRingOuterColor = Color.parseColor("#00c6ff");  // 圆环外径颜色
    private int mRingShadowColor = Color.parseColor("#1a000000");  // 圆环阴影颜色

    private int mBiasLineColor = Color.parseColor("#1a000000");  // 斜角线颜色

    /**
     * Pixel sizes that initButton applies to the button layouts, the icons and the labels.
     */
    private float viewSize = 20;  //按钮边框大小
    private float mImageSize = 10;  //图片大小
    private float mTextSize = 1;  //文本大小
    /**
     * Display density times sizeScale; every size in initViewSize is a dp value times this, then
     * rounded.
     */
    private float density = 1;
    private float sizeScale = 1;  // 视图尺寸的缩放比例

    public CircleFlowerBtn(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CircleFlowerBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With preferred fixed at 0, only an EXACTLY spec (a fixed size or match_parent) gives a
        // nonzero dimension; AT_MOST and UNSPECIFIED both measure 0.
        mViewWidth = measureWidth(widthMeasureSpec);
        mViewHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    private int measureWidth(int measureSpec) {
        int preferred = 0;
        return getMeasurement(measureSpec, preferred);
    }

    private int measureHeight(int measureSpec) {
        int preferred = 0;
        return getMeasurement(measureSpec, preferred);
    }

    /**
     * Picks the size by spec mode, e.g. AT_MOST 300 with preferred 0 gives min(0, 300) = 0.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;

        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                // This means the width of this view has been given.
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // Take the minimum of the preferred size and what
                // we were told to be.
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }

        return measurement;
    }

    /**
     * Returning true on ACTION_DOWN is what lets this view receive the matching ACTION_UP. Only
     * DOWN, UP and CANCEL are handled, and the click fires on UP wherever the finger is lifted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A miss or a non-enabled sector leaves itemId as BUTTON_NONE, and then nothing is
                // redrawn.
                itemId = findItem(x, y);
                if (BUTTON_NONE != itemId) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (BUTTON_NONE != itemId) {
                    if (mOnClickListener != null)
                        mOnClickListener.onClick(itemId);
                    // Reset before invalidate so the next frame no longer shades the sector.
                    itemId = BUTTON_NONE;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (BUTTON_NONE != itemId) {
                    itemId = BUTTON_NONE;
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Puts the origin at the view center, the same origin the sector paths were built in and
        // findItem shifts touches to.
        canvas.translate(mViewWidth / 2, mViewHeight / 2);

        if (isShowBg) {
            drawCircleRingBg(canvas);
            // Press shading is drawn only over the ring background; with it hidden a press still
            // registers but nothing is shaded.
            if (BUTTON_NONE != itemId) {
                drawBtnPress(canvas, itemId);
            }
        }
        drawBiasLine(canvas);  // 放在圆环之上，来显示斜的分割线
        canvas.restore();
    }

    /**
     * 绘制圆环背景
     *
     * @param canvas
     */
    private void drawCircleRingBg(Canvas canvas) {
        canvas.save();
        // Circles are filled from the largest radius down, each covering the middle of the one
        // before, which leaves concentric bands: shadow, outer edge, inner disc, then the smaller
        // center rings.
        mPaint.setColor(mRingShadowColor);
        canvas.drawCircle(0, 0, mRingShadowRadius, mPaint);
        mPaint.setColor(mRingOuterColor);
        canvas.drawCircle(0, 0, mRingOuterRadius, mPaint);
        mPaint.setColor(mRingInnerColor);
        canvas.drawCircle(0, 0, mRingInnerRadius, mPaint);
        mPaint.setColor(mCenterRingShadowColor);
        canvas.drawCircle(0, 0, mCenterRingShadowRadius, mPaint);
        mPaint.setColor(mCenterRingOuterColor);
        canvas.drawCircle(0, 0, mCenterRingOuterRadius, mPaint);
        mPaint.setColor(mCenterRingInnerColor);
        canvas.drawCircle(0, 0, mCenterRingInnerRadius, mPaint);
        canvas.restore();
    }

    /**
     * 绘制斜的分割线
     *
     * @param canvas
     */
    private void drawBiasLine(Canvas canvas) {
        canvas.save();
        // Each line runs outward along a diagonal from (±d, ±d) by mBiasLineLength on both axes,
        // on the borders between sectors; with density 1 and the background shown, the top-left
        // one goes from (-33,-33) to (-70,-70). The stroke width stays on mPaint but does not
        // change the filled circles.
        mPaint.setColor(mBiasLineColor);
        mPaint.setStrokeWidth(mBiasLineWidth);  // 设置线的宽度
        canvas.drawLine(-mBiasLineInnerDistance, -mBiasLineInnerDistance, -mBiasLineInnerDistance - mBiasLineLength, -mBiasLineInnerDistance - mBiasLineLength, mPaint); // 左上45度角
        canvas.drawLine(-mBiasLineInnerDistance, mBiasLineInnerDistance, -mBiasLineInnerDistance - mBiasLineLength, mBiasLineInnerDistance + mBiasLineLength, mPaint); // 左下45度角
        canvas.drawLine(mBiasLineInnerDistance, -mBiasLineInnerDistance, mBiasLineInnerDistance + mBiasLineLength, -mBiasLineInnerDistance - mBiasLineLength, mPaint); // 右上45度角
        canvas.drawLine(mBiasLineInnerDistance, mBiasLineInnerDistance, mBiasLineInnerDistance + mBiasLineLength, mBiasLineInnerDistance + mBiasLineLength, mPaint); // 右下45度角
        canvas.restore();
    }

    /**
     * 绘制点击效果
     *
     * @param canvas
     */
    private void drawBtnPress(Canvas canvas, int whitchTouch) {
        canvas.save();
        mPaint.setColor(Color.parseColor("#33000000")); //20%不透明度的黑色
        // whitchTouch is the BUTTON_ value findItem stored, used directly as an index into mPaths.
        canvas.drawPath(mPaths[whitchTouch], mPaint);
        canvas.restore();
    }

    /**
     * 是否有SmartBar
     *
     * @return
     */
    private boolean hasSmartBar() {
        // Looks up a static hasSmartBar() on Build by reflection; if it is absent or the call
        // throws, falls back to Build.DEVICE, where only "mx2" returns true.
        try {
            // 反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            // invoke gets null as the target because the method is static.
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
        }

        // 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
        if (Build.DEVICE.equals("mx2")) {
            return true;
        } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
            return false;
        }

        return false;
    }

    private void init() {
        // 有SmartBar时缩小视图尺寸
        if (hasSmartBar()) {
            // Shrinks every size initViewSize derives, e.g. density 2 becomes 1.6, giving a ring
            // shadow radius of 200 px instead of 250.
            sizeScale = 0.8f;
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        initViewSize();
    }

    /**
     * 初始化相关的变量值
     */
    private void initViewSize() {
        // Example: density 2 with sizeScale 1 gives a ring inner radius of 226 px, a shadow radius
        // of 250 px and so a 500 px background layout, and Math.round(1.5 * 2) makes the dividers
        // 3 px wide.
        density = getResources().getDisplayMetrics().density * sizeScale;
        if (isShowBg) {
            mCenterRingInnerRadius = Math.round(18 * density);
            mCenterRingOuterRadius = Math.round(25 * density);
            mCenterRingShadowRadius = Math.round(29 * density);

            mRingInnerRadius = Math.round(113 * density);
            mRingOuterRadius = Math.round(118 * density);
            mRingShadowRadius = Math.round(125 * density);

            mBiasLineInnerDistance = Math.round(33 * density);
            mBiasLineLength = Math.round(37 * density);
            mBiasLineWidth = Math.round(1.5 * density);

            viewSize = Math.round(75 * density);
            mImageSize = Math.round(44 * density);
            mTextSize = Math.round(4 * density);
        } else {
            // Without the background only divider and button sizes change; the ring radii keep
            // their earlier values, which initPath still uses for the hit areas.
            mBiasLineInnerDistance = Math.round(34 * density);
            mBiasLineLength = Math.round(50 * density);
            mBiasLineWidth = Math.round(1.5 * density);

            viewSize = Math.round(80 * density);
            mImageSize = Math.round(60 * density);
            mBiasLineColor = Color.parseColor("#1a000000");
        }
    }

    /**
     * 初始化路径数组
     */
    private void initPath() {
        // Four slots, one per direction; one path is built per list item.
        mPaths = new Path[4];
        // Each sector spans from the center shadow circle out to the ring's inner circle.
        RectF mRectIn = new RectF(-mCenterRingShadowRadius, -mCenterRingShadowRadius, mCenterRingShadowRadius, mCenterRingShadowRadius);
        RectF mRectOut = new RectF(-mRingInnerRadius, -mRingInnerRadius, mRingInnerRadius, mRingInnerRadius);
        for (int i = 0; i < mListBtns.size(); i++) {
            mPaths[i] = new Path();
            // Canvas angles run clockwise from the positive x axis with y pointing down, so
            // -135..-45 is the top, then -45..45 right, 45..135 bottom and 135..225 left, matching
            // BUTTON_TOP through BUTTON_LEFT.
            mPaths[i].arcTo(mRectIn, startAngle, endAngle - startAngle, false);//内圆弧
            // Sweeps back along the outer arc; arcTo joins the two arcs with a line, and the fill
            // or region conversion closes the shape.
            mPaths[i].arcTo(mRectOut, endAngle, startAngle - endAngle, false);//外圆弧
            startAngle += sigAngle;
            endAngle += sigAngle;
        }
    }

    /**
     * 通过传入的x和y判断显示在那个位置上
     *
     * @param x and y
     * @return
     */
    private int findItem(int x, int y) {
        // Region.setPath needs a clip region, so each path is clipped to its own bounds to turn it
        // into a hit area.
        Region r = new Region();
        for (int i = 0; i < mPaths.length; i++) {
            RectF mRectF = new RectF();
            // 计算路径的边界，作为区域的裁剪范围
            mPaths[i].computeBounds(mRectF, true);
            r.setPath(mPaths[i], new Region((int) mRectF.left, (int) mRectF.top, (int) mRectF.right, (int) mRectF.bottom));
            // Shifts the touch to the centered origin, e.g. a touch at (250, 100) in a 500 px view
            // tests (0, -150), which at density 2 lies in the top sector.
            if (!r.contains(x - mViewWidth / 2, y - mViewHeight / 2))
                continue;
            // A hit on a disabled or selected item returns BUTTON_NONE, so only STAT_ENABLE items
            // click; sectors do not overlap, so the first hit ends the search.
            if (mListBtns.get(i).stat == STAT_ENABLE)
                return i;
            return -1;
        }
        return -1;
    }

    /**
     * Binds the button layouts, icons and labels by id from the given layout, fills them from the
     * stored list and sizes them in pixels; the outer layout is made as wide as the ring shadow's
     * diameter so it lines up with the drawn background.
     */
    public void initButton(View airkissView) {
        mView = airkissView.findViewById(R.id.ll_btns);
        mRelTop = airkissView.findViewById(R.id.rel_top);
        mRelLeft = airkissView.findViewById(R.id.rel_left);
        mRelRight = airkissView.findViewById(R.id.rel_right);
        mRelBottom = airkissView.findViewById(R.id.rel_bottom);

        mImgTop = (ImageView) airkissView.findViewById(R.id.img_top);
        mImgLeft = (ImageView) airkissView.findViewById(R.id.img_left);
        mImgRight = (ImageView) airkissView.findViewById(R.id.img_right);
        mImgBottom = (ImageView) airkissView.findViewById(R.id.img_bottom);

        mTvTop = (TextView) airkissView.findViewById(R.id.desp_top);
        mTvLeft = (TextView) airkissView.findViewById(R.id.desp_left);
        mTvRight = (TextView) airkissView.findViewById(R.id.desp_right);
        mTvBottom = (TextView) airkissView.findViewById(R.id.desp_bottom);

        // 按钮的图片和点击状态
        initBtnsImg(mImgTop, mImgRight, mImgBottom, mImgLeft);
        // Applies alpha or enabled/selected state, and the labels, from the list already stored by
        // setListBtns.
        refreshBtnsStat(mListBtns);
        // 控件尺寸
        setViewSize(mRingShadowRadius * 2, mView);
        setTextSize(mTextSize, mTvTop, mTvLeft, mTvRight, mTvBottom);
        setViewSize(viewSize, mRelTop, mRelLeft, mRelRight, mRelBottom);
        setViewSize(mImageSize, mImgTop, mImgLeft, mImgRight, mImgBottom);
    }

    /**
     * Views match items by position, so callers pass them top, right, bottom, left; an unknown
     * stat leaves a view as it was.
     */
    private void initViewStat(View... views) {
        for (int i = 0; i < views.length; i++) {
            switch (mListBtns.get(i).stat) {
                case STAT_ENABLE:
                    views[i].setEnabled(true);
                    views[i].setSelected(false);
                    break;

                case STAT_DISENABLE:
                    views[i].setEnabled(false);
                    views[i].setSelected(false);
                    break;

                case STAT_SELECT:
                    views[i].setEnabled(true);
                    views[i].setSelected(true);
                    break;

                default:
                    break;
            }
        }
    }

    private void initBtnsImg(ImageView... views) {
        for (int i = 0; i < views.length; i++) {
            // Same positional match: item i's drawable goes to the i-th view.
            views[i].setImageDrawable(mListBtns.get(i).drawable);
        }
    }

    /**
     * 设置图片透明度
     *
     * @param views
     */
    private void initBtnsAlpha(ImageView... views) {
        for (int i = 0; i < views.length; i++) {
            // drawableAlpha goes to ImageView.setAlpha(int), which takes 0 to 255.
            views[i].setAlpha(mListBtns.get(i).drawableAlpha);
        }
    }

    /**
     * 四个按钮描述文字
     *
     * @param views
     */
    private void initBtnsDesp(TextView... views) {
        for (int i = 0; i < views.length; i++) {
            // A null description hides the label; a color of 0 keeps the label's current text
            // color.
            if (mListBtns.get(i).desp == null) {
                views[i].setVisibility(View.GONE);
            } else {
                views[i].setVisibility(View.VISIBLE);
                views[i].setText(mListBtns.get(i).desp);
                if (mListBtns.get(i).despColor != 0)
                    views[i].setTextColor(mListBtns.get(i).despColor);
            }
        }
    }

    /**
     * 设置是否显示圆环背景，并重新计算尺寸
     *
     * @param isShow
     */
    public void setCircleBgEnable(boolean isShow) {
        isShowBg = isShow;
        // Drawing uses the new radii from the next frame on, but hit areas and bound view sizes
        // are set elsewhere, so this belongs before setListBtns and initButton.
        initViewSize();
    }

    /**
     * 设置四个按钮并初始化点击区域
     *
     * @param mListBtns
     */
    public void setListBtns(List<CircleFlowerBtnItem> mListBtns) {
        this.mListBtns = mListBtns;
        // The paths take the radii in effect at this call.
        initPath();
    }

    /**
     * 刷新四个按钮
     *
     * @param mListBtns
     */
    public void refreshBtnsStat(List<CircleFlowerBtnItem> mListBtns) {
        this.mListBtns = mListBtns;
        // With the background, state shows only through icon alpha; without it, through
        // enabled/selected flags on the layouts; findItem reads stat in both modes.
        if (isShowBg) {
            initBtnsAlpha(mImgTop, mImgRight, mImgBottom, mImgLeft);
        } else {
            initViewStat(mRelTop, mRelRight, mRelBottom, mRelLeft);
        }
        initBtnsDesp(mTvTop, mTvRight, mTvBottom, mTvLeft);
    }

    /**
     * 设置view宽高，单位为px
     *
     * @param size views
     */
    private void setViewSize(float size, View... views) {
        for (View v : views) {
            // The view needs layout parameters already, as views inflated into a parent have; the
            // float size is truncated to whole pixels.
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = (int) size;
            lp.width = (int) size;
            v.setLayoutParams(lp);
        }
    }

    private void setTextSize(float size, TextView... views) {
        for (TextView tv : views)
            tv.setTextSize(size);
    }

    public void setBtnOnClickListener(OnBtnClickListener mOnClickListener) {
        // Replaces any earlier listener; with none set, releasing a press still clears its
        // shading.
        this.mOnClickListener = mOnClickListener;
    }
}

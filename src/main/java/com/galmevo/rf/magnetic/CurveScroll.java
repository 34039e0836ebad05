/*
 * Draws a curved track across the full screen width and lays up to five adapter items along it as
 * colored dots, each with two centered text labels below. Horizontal drags and flings shift the
 * items along the curve. Touch and fling code only write a pending delta into mScrollOffset. Each
 * onDraw adds that delta to the accumulated mScrollPathOffset, places the visible window of items,
 * then advances any fling so the next frame has a new delta. The accumulated offset runs from 0
 * down to -mMaxScrollPathOffset, a bound recomputed whenever the adapter's notifyDataSetChanged
 * runs.
 */
package com.galmevo.rf.magnetic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

public class CurveScroll extends View{

    private static final String TAG = CurveScroll.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Divides the system maximum fling velocity, so flings here are capped at a quarter of the
     * platform limit.
     */
    private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 4;

    private Paint mPaint;
    private TextPaint mTextPaint;

    // 画布尺寸
    private int mWidth;
    /**
     * Declared in dp until init scales it to pixels; onMeasure keeps the view height between this
     * and this plus mPaddingBottom.
     */
    private int mHeight = 100;

    private int mPaddingBottom = 10;

    /**
     * Reused output buffer for PathMeasure.getPosTan, holding x at index 0 and y at index 1 of the
     * current point.
     */
    private float[] mPoint;
    // 速度计算的时间单位(毫秒)
    private int mVelocityUnits = 800;

    private float mTouchDownX;
    /**
     * X of the last finger position already applied as scroll, so each move adds only the distance
     * since the previous one.
     */
    private float mLastRecordX;

    private int mTouchSlop;

    /**
     * Set once a drag has passed mTouchSlop; until then moves do not scroll.
     */
    private boolean mIsMoveAction;

    private VelocityTracker mVelocityTracker;
    private OverScroller mScroller;
    /**
     * Minimum fling speed, in pixels per mVelocityUnits milliseconds, below which a release counts
     * as no fling.
     */
    private int mMinimumFlingVelocity;
    private int mMaximumFlingVelocity;

    // 记录上一次滚动位置，用于计算本次滚动的偏移
    private int mPreviousScrollerX;
    /**
     * Second scroller with a decelerating interpolator; the shown code only stops it when a new
     * touch begins.
     */
    private OverScroller mAdjustScroller;

    // 最多显示多少个点
    private int maxDispCounter = 5;
    private int mMinMoveSpace = 2;
    // 画笔粗细
    private int mPathStrokeWidth = 2;
    // 点直径
    private int mPointDia = 9;

    private int mActionTxtSize = 12;
    private int mTimeTxtSize = 12;
    private int mDescTxtMarginTop = 32;
    private int mTimeTxtMarginTop = 50;

    private Path mPath;
    private float mPathLength;
    /**
     * Pending scroll delta in pixels along the path, written by touch moves and fling steps, then
     * applied and reset by the next drawPathItem.
     */
    private float mScrollOffset;
    /**
     * Accumulated scroll along the path; it stays at or below 0, and more negative values show
     * later items.
     */
    private float mScrollPathOffset;
    /**
     * Positive bound: mScrollPathOffset is kept at or above its negation.
     */
    private float mMaxScrollPathOffset;
    private PathMeasure mPathMeasure;

    // 当前左侧第一个可见点的位置
    private int mFirsVisiblePosition;
    // 当前右侧最后一个可见点的位置
    private int mLastVisiblePosition;

    // 波峰半径
    private int mBitCircleRadius = 355;

    private CurveScrollDataAdapter mCurveScrollDataAdapter;

    public CurveScroll(Context context) {
        this(context, null);
    }

    public CurveScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The adapter must be non-null because it is used at once; the back link lets its
     * notifyDataSetChanged recompute the scroll bound, which also happens here immediately.
     */
    public void setCurveScrollAdapter(CurveScrollDataAdapter adapter) {
        this.mCurveScrollDataAdapter = adapter;
        adapter.setCurveScroll(this);
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means this view gets no further events of that gesture.
        if (mCurveScrollDataAdapter == null || mCurveScrollDataAdapter.getCount() <= 0) {
            return false;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);

        final int action = event.getActionMasked();

        float touchX = event.getX();

        switch (action) {

            case MotionEvent.ACTION_DOWN:{
                // A new touch halts a running fling, so compScroll stops producing deltas and the
                // finger takes over.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                // 强制结束第二个Scroller的滚动
                if (!mAdjustScroller.isFinished()) {
                    mAdjustScroller.forceFinished(true);
                }

                mTouchDownX = touchX;
                mLastRecordX = mTouchDownX;
                // Drops any fling delta not yet drawn.
                mScrollOffset = 0;

                mIsMoveAction = false;
                break;
            }

            case MotionEvent.ACTION_MOVE:{

                mScrollOffset =0;
                float scrollOffset = touchX - mLastRecordX;
                if (mIsMoveAction) {
                    onMoveTouchEvent(touchX, scrollOffset);
                } else {

                    // Crossing the slop only starts the drag and rebases mLastRecordX, so the slop
                    // distance never scrolls. Example: with a 16 px slop, a move from 100 to 120
                    // starts dragging, and a next move to 130 scrolls by 10.
                    if (Math.abs(scrollOffset) >= mTouchSlop) {
                        mIsMoveAction = true;
                        mLastRecordX = touchX;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:{
                VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(mVelocityUnits, mMaximumFlingVelocity);
                int initialVelocity = (int) velocityTracker.getXVelocity();
                if (Math.abs(initialVelocity) < mMinimumFlingVelocity) {
                    initialVelocity = 0;
                }

                // A fling starts only toward a side that still has room; otherwise the items stay
                // where the finger left them.
                if (initialVelocity != 0 && canScroll(initialVelocity)) {
                    fling(initialVelocity);
                } else {
                    scrollAdjusted();
                    mScroller.forceFinished(true);
                }

                mVelocityTracker.recycle();
                mVelocityTracker = null;

                break;
            }
            // The tracker is non-null here because it was obtained at the start of this call.
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 1.画曲线
        mPaint.setStyle(Paint.Style.STROKE);
        // Alpha 102 of 255, about 40 percent, draws the track as a faint white line.
        mPaint.setColor(0xffffffff);
        mPaint.setAlpha(102);

        canvas.drawPath(mPath, mPaint);

        // 绘制点
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(255);
        // drawPathItem must run before compScroll: it applies the delta left pending by the
        // previous fling step, then compScroll computes the next delta and invalidates for the
        // following frame.
        drawPathItem(canvas);
        compScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always the screen width from init. Height is clamped between mHeight and
        // mHeight plus mPaddingBottom. At density 2 that range is 200 to 220 px, so a 300 px spec
        // gives 220 and a 150 px spec gives 200.
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (h > mHeight + mPaddingBottom) {
            h = mHeight + mPaddingBottom;
        } else if (h < mHeight) {
            h = mHeight;
        }
        setMeasuredDimension(mWidth, h);
    }

    /**
     * Turns one drag step into the pending delta while keeping the accumulated offset within the
     * range -mMaxScrollPathOffset to 0.
     */
    private void onMoveTouchEvent(float x, float offset) {

        mLastRecordX = x;

        // A rightward step moves back toward 0 and snaps to exactly 0 if it would pass it. A
        // leftward step is applied only if it stays above -mMaxScrollPathOffset; otherwise the
        // whole step is dropped.
        if (offset > 0) {
            if (mScrollPathOffset + offset > 0) {
                mScrollPathOffset = 0;
                mScrollOffset = 0;
            } else {
                mScrollOffset = offset;
            }
        } else {
            if (mScrollPathOffset + offset > -mMaxScrollPathOffset) {
                mScrollOffset = offset;
            } else {
                mScrollOffset = 0;
            }
        }

        invalidate();

    }

    /**
     * A negative direction needs the offset above -mMaxScrollPathOffset, a positive one needs it
     * below 0, and zero always gives false.
     */
    private boolean canScroll(float scrollOffset) {

        boolean canScroll = false;

        if (scrollOffset != 0) {
            if (scrollOffset < 0) {
                if (mScrollPathOffset > -mMaxScrollPathOffset) {
                    canScroll = true;
                }
            } else {
                if (mScrollPathOffset < 0) {
                    canScroll = true;
                }
            }
        }

        return canScroll;
    }

    private void drawPathItem(Canvas canvas) {
        if (mCurveScrollDataAdapter == null) {
            return;
        }

        int totalItem = mCurveScrollDataAdapter.getCount();
        if (totalItem <= 0) {
            return;
        }

        int itemCounter;

        if (totalItem > maxDispCounter) {
            itemCounter = maxDispCounter;
        }else{
            itemCounter = totalItem;
        }

        // Items sit at the middles of equal segments of the curve length. Example: a length of
        // 1000 with five items gives a spacing of 200 and dots at 100, 300, 500, 700 and 900.
        final float itemSpacing = mPathLength / itemCounter;

        final float dis = itemSpacing / 2;

        mScrollPathOffset += mScrollOffset;
        mScrollOffset = 0;
        // 最多移动到最后一个item全部显示
        int itemOffsetTotal = (int)mScrollPathOffset;

        // A fling step that overshot the far end is clamped here for drawing.
        if (itemOffsetTotal < -mMaxScrollPathOffset) {
            itemOffsetTotal = (int)-mMaxScrollPathOffset;
        }

        // ====================item 置位============================================

        // 用滚动的固定距离算目前处于第几层item
        int theIndexOfItem =  itemOffsetTotal / (int)itemSpacing;
        // 算出目前滚动值在当前itemSpacing间隔后剩的值
        int remainOffset = itemOffsetTotal % (int)itemSpacing;
        mFirsVisiblePosition = Math.abs(theIndexOfItem);

        // A remainder of at least half a spacing rounds up to the next item and becomes a positive
        // shift. Example: -550 gives index -2 and remainder -150, which becomes first item 3 with
        // a shift of +50.
        if (Math.abs(remainOffset) >= dis) {
            // 进位
            mFirsVisiblePosition++;
            remainOffset += itemSpacing;
        }

        // 仅当位置超过时起作用
        if (totalItem > maxDispCounter) {
            // 校正第一个item位置为(最大item总数-最大显示item数)
            if (mFirsVisiblePosition == totalItem - maxDispCounter) {
                // At the last window dots may not shift left, so the final item never moves past
                // its resting spot.
                if (remainOffset < 0) {
                    remainOffset = 0;
                }
            }
            // 调整最后一个item位置为(最大item总数-1)
            if (mFirsVisiblePosition > totalItem - maxDispCounter) {
                mFirsVisiblePosition = totalItem - maxDispCounter;
                remainOffset = 0;
            }
        }else {
            mFirsVisiblePosition = 0;
        }
        // Holds itemCounter when there are fewer items than the maximum, otherwise the index of
        // the rightmost drawn item.
        mLastVisiblePosition = (maxDispCounter > itemCounter ? itemCounter : maxDispCounter + mFirsVisiblePosition - 1);

        for (int i = 1; i <= itemCounter; i++) {
            // 取当前点位置
            float posOffset = i * itemSpacing - dis + remainOffset;
            mPathMeasure.getPosTan(posOffset, mPoint, null);

            // 画点
            CurveScrollData csd = mCurveScrollDataAdapter.getItemData(i-1 + mFirsVisiblePosition);
            mPaint.setColor(csd.mPointColor);
            canvas.drawCircle(mPoint[0], mPoint[1], mPointDia/2, mPaint);

            // 绘制文字描述
            mPaint.setColor(0xffffffff);

            float aw = mPaint.measureText(csd.mAction);
            // Both labels are centered under the dot with mPaint, whose text size was set from
            // mActionTxtSize in init.
            canvas.drawText(csd.mAction, mPoint[0] - aw / 2, mPoint[1] +mDescTxtMarginTop, mPaint);

            float tw = mPaint.measureText(csd.mTime);
            canvas.drawText(csd.mTime, mPoint[0] - tw / 2, mPoint[1] +mTimeTxtMarginTop, mPaint);

        }
    }

    /**
     * 初始化资源
     */
    private void init(Context context) {
        mScroller = new OverScroller(getContext(), null);
        mAdjustScroller = new OverScroller(getContext(), new DecelerateInterpolator(2.5f));

        // 准备画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // 准备字体
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);

        // 计算dp转px值
        float density = getResources().getDisplayMetrics().density;

        // Width comes from the display, not from layout, so the curve spans the full screen width.
        mWidth = getResources().getDisplayMetrics().widthPixels;
        // Sizes above are declared in dp and converted to pixels once here, so these fields hold
        // pixels from now on.
        mHeight = Math.round(mHeight * density);
        mBitCircleRadius = Math.round(mBitCircleRadius*density);
        mMinMoveSpace = Math.round(mMinMoveSpace * density);
        mPointDia = Math.round(mPointDia * density);

        mActionTxtSize = Math.round(mActionTxtSize * density);
        mTimeTxtSize = Math.round(mTimeTxtSize * density);
        mDescTxtMarginTop = Math.round(mDescTxtMarginTop * density);
        mTimeTxtMarginTop = Math.round(mTimeTxtMarginTop * density);
        mPathStrokeWidth = Math.round(mPathStrokeWidth * density);
        mPaddingBottom = Math.round(mPaddingBottom*density);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // A fixed 10, not scaled by density, in the 800 ms units used on release.
        mMinimumFlingVelocity = 10;
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity() / SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;

        mPoint = new float[2];
        // 设置画笔粗细度
        mPaint.setStrokeWidth(mPathStrokeWidth);
        mPaint.setTextSize(mActionTxtSize);
        mPaint.setAlpha(255);

        // The curve is built last because it depends on the scaled width, height and dot diameter.
        initCuPath();
    }
    private void initCuPath(){
        mPath = new Path();
        mPath.moveTo(-mPointDia, 0);

        float x1 = mWidth * 0.25f;
        float y1 = (float)mHeight*0.65f;
        float x2 = mWidth * 0.75f;
        float y2 = y1;
        // Both ends lie one dot diameter outside the view on the top edge. The control points at a
        // quarter and three quarters of the width sit at 65 percent of the height, so the curve
        // sags downward symmetrically.
        mPath.cubicTo(x1, y1, x2, y2, mWidth+mPointDia, 0);

        mPathMeasure = new PathMeasure();
        boolean isClose = false;
        mPathMeasure.setPath(mPath, isClose);
        // Measured once; item spacing and the scroll bound both derive from this length.
        mPathLength = mPathMeasure.getLength();
    }

    private void compScroll() {
        final OverScroller scroller = mScroller;

        if (scroller.isFinished()) {
            return;
        }

        scroller.computeScrollOffset();

        int curX = scroller.getCurrX();

        // fling resets this to 0, so a fling's first step measures from the scroller's start X.
        if(mPreviousScrollerX == 0) {
            mPreviousScrollerX = scroller.getStartX();
        }

        mScrollOffset = curX - mPreviousScrollerX;
        mPreviousScrollerX = curX;

        // Stops the fling when its direction has no room or it would pass 0. Passing 0 gives a
        // final delta that lands exactly at 0, while at the far end the delta is dropped.
        if (!canScroll(mScrollOffset) || mScrollPathOffset + mScrollOffset > 0) {
            mScrollOffset = canScroll(mScrollOffset) ? -mScrollPathOffset : 0;
            mPreviousScrollerX = 0;
            scroller.forceFinished(true);
            invalidate();
        } else if (scroller.isFinished()) {
            onScrollerFinished(scroller);
        } else {
            invalidate();
        }

    }

    /**
     * 滑动
     * @param velocityX
     */
    private void fling(int velocityX) {
        //重置
        mPreviousScrollerX = 0;
        // Starting at 1 for rightward and Integer.MAX_VALUE for leftward flings leaves room within
        // the scroller's 0 to MAX_VALUE range, and only the change in X is used. Example: a
        // velocity of -3000 starts at MAX_VALUE and X falls, giving negative deltas.
        int initialX = velocityX > 0 ? 1 : Integer.MAX_VALUE;
        int maxX = Integer.MAX_VALUE;
        mScroller.fling(initialX, 0, velocityX, 0, 0, maxX, 0, 0);
        invalidate();
    }

    private void onScrollerFinished(OverScroller scroller) {
        if (scroller == mScroller) {
            scrollAdjusted();
        }
    }

    private void scrollAdjusted() {
    }

    private void notifyChanged() {
        int dc = mCurveScrollDataAdapter.getCount();
        if (dc <= maxDispCounter) {
            mMaxScrollPathOffset = 0;
        }else{
            int remain = dc - maxDispCounter;
            // Integer division splits the overflow into whole path lengths plus leftover spacings,
            // which together equal remain spacings. Example: 12 items with 5 shown gives remain 7
            // and a bound of 1.4 path lengths.
            mMaxScrollPathOffset = mPathLength * (remain / maxDispCounter) + mPathLength / maxDispCounter * (remain % maxDispCounter);
        }
        // Shrinking data pulls the current offset back inside the new bound, truncated to whole
        // pixels.
        if(mScrollPathOffset < -mMaxScrollPathOffset){
            mScrollPathOffset= (int) (-mMaxScrollPathOffset);
        }
        Log.d(TAG, "notify scroll, mMaxScrollPathOffset=" + mMaxScrollPathOffset);
        invalidate();
    }

    public abstract static class CurveScrollDataAdapter {

        /**
         * One view per adapter; calling setCurveScroll again replaces the link.
         */
        private CurveScroll mCurveScroll;

        public abstract CurveScrollData getItemData(int position);

        public abstract  int getCount();

        /**
         * Does nothing until the adapter is linked to a view.
         */
        public void notifyDataSetChanged() {
            if (mCurveScroll != null) {
                mCurveScroll.notifyChanged();
            }
        }

        public void setCurveScroll(CurveScroll curveScroll) {
            this.mCurveScroll = curveScroll;
        }
    }

    /**
     * One item: mPointColor fills its dot, while mAction and mTime are drawn as the upper and
     * lower labels beneath it.
     */
    public final static class CurveScrollData {
        // 文字描述
        public String mAction;
        public String mTime;
        // 点颜色
        public int mPointColor;
    }
}

/*
 * Draws a pill-shaped two-position switch with an icon at each end and a thumb icon that slides
 * between them, driven by taps, drags or the public switch methods. A single status value, one of
 * six constants, ties the parts together: onTouchEvent moves it into a drag state and accumulates
 * the thumb offset in mCurMoveLength. Each onDraw then passes through drawArea and calculateThumb,
 * which turn a released drag into an automatic move, step that move, and report progress and the
 * final side to the listeners. cmpsAnimation invalidates again while the status is not idle and no
 * finger is down, so successive frames play the move until it settles. initOrRefreshRect derives
 * all geometry from the pixel sizes and must be rerun whenever a size changes.
 */
package com.galmevo.rf.magnetic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.screen.ScreenUtil;

/**
 * 带动画的开关控件.
 *
 */
public class AnimSwitchView extends View {
    /**
     * 停止位置 : 左
     **/
    private static final int STATUS_IDLE_LEFT = 0;
    /**
     * 停止位置 : 右
     **/
    private static final int STATUS_IDLE_RIGHT = 1;
    /**
     * 正在左移
     **/
    private static final int STATUS_MOVE_LEFT = 2;
    /**
     * 正在右移
     **/
    private static final int STATUS_MOVE_RIGHT = 3;
    /**
     * 自动动画 右移
     **/
    private static final int STATUS_AUTO_MOVE_RIGHT = 4;
    /**
     * 自动动画 左移
     **/
    private static final int STATUS_AUTO_MOVE_LEFT = 5;
    /**
     * 宽度
     */
    private int mWidth = 200;
    /**
     * 高度
     */
    private int mHeight = 50;
    /**
     * 边框尺寸
     */
    private int mPaddingSize = 2;
    /**
     * 图片尺寸
     */
    private int mImgSize = 46;
    /**
     * 图片背景透明度
     */
    private int mAlpha = 0x4C;
    /**
     * 背景矩形
     */
    private RectF mRectF;
    /**
     * 滑动位置矩形
     */
    private Rect mTempRect;
    /**
     * 左图片位置矩形
     */
    private Rect mRectLeft;
    /**
     * 右图片位置矩形
     */
    private Rect mRectRight;
    /**
     * 画笔
     */
    private Paint mPaint;
    /**
     * 滑动路径长度
     */
    private float mPathLength;
    /**
     * 当前滑动路径长度
     */
    private float mCurMoveLength;
    /**
     * 触摸点位置记录
     */
    private float mLastRecordX;
    /**
     * 记录第一次触摸按下的落点
     **/
    private float mTouchDownX;
    /**
     * 记录是否点击在左边
     **/
    private boolean isTouchOnLeft;
    /**
     * 记录是否点击在右边
     **/
    private boolean isTouchOnRight;
    /**
     * 当前状态
     */
    private int status;
    /**
     * 触摸精度
     */
    private int mTouchSlop = 6;
    /**
     * 是否正在触摸中
     **/
    private boolean isTouched;
    /**
     * 是否是移动操作
     */
    private boolean mIsMoveAction;

    /**
     * 是否是类的操作
     **/
    private boolean isUsedAction;
    /**
     * 左图标
     */
    private Drawable mLeftIc;
    /**
     * 右图标
     */
    private Drawable mRightIc;
    /**
     * 是否需要交换图标
     */
    private boolean mNeedSwitchDrawable;

    /**
     * 滚动每次偏移
     **/
    private int mAnimSpace;
    /**
     * 滚动触发阈值
     **/
    private int mTriggAnimSpace;
    /**
     * 中间描述优先显示左中描述 : 左描述
     */
    private String mCenterLeftDesc;
    /**
     * 中间描述优先显示左中描述 : 右描述
     */
    private String mCenterRightDesc;
    /**
     * 文字高度
     */
    private int mTxtHeight;
    /**
     * 文字宽度
     */
    private int mTxtWidth;
    /**
     * 背景颜色
     */
    private int mBackgroudColor = 0x0D000000;
    /**
     * 速率
     * */
    private static final float ANIM_FAC = 0.4f;
    /**
     * When false, onTouchEvent returns false before changing any state, so the view stops
     * consuming touches; animSwitch and immeSwitch still work.
     */
    private boolean isEnable = true;

    public AnimSwitchView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end in init, which scales the dp defaults by density and lays out the
     * rects; attrs goes only to the superclass.
     */
    public AnimSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setSwitchEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * Maps the touch stream onto the status machine: DOWN inside the bounds arms a drag away from
     * the current idle side, MOVE shifts the thumb, and UP either toggles on a tap or leaves a
     * drag status for calculateThumb to settle on the next draw. Every event, even outside the
     * bounds, is consumed and redraws.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(!isEnable){
            return false;
        }

        final int action = event.getActionMasked();
        /**
         * 点击点坐标
         **/
        final float x = event.getX();
        final float y = event.getY();
        // Delta from the last recorded x; mLastRecordX is only updated in some branches, so this
        // can span several events.
        float msx = x - mLastRecordX;
        switch (action) {
            // 触摸开始
            case MotionEvent.ACTION_DOWN:
                // While isTouched is set, calculateThumb does not step animations and
                // cmpsAnimation does not self-invalidate, so an automatic move in progress pauses
                // until UP or CANCEL.
                isTouched = true;
                mTouchDownX = x;
                mLastRecordX = mTouchDownX;
                mIsMoveAction = false;
                isUsedAction = mRectF.contains(x, y);
                // Only a drag that starts on the left or right icon rect moves the thumb; one
                // started elsewhere inside the bounds leaves mCurMoveLength at 0.
                isTouchOnLeft = mRectLeft.contains((int) x, (int) y);
                isTouchOnRight = mRectRight.contains((int) x, (int) y);

                // Only idle states become drag states; a touch during an automatic move keeps that
                // status.
                if (isUsedAction) {
                    if (status == STATUS_IDLE_LEFT) {
                        status = STATUS_MOVE_RIGHT;
                    } else if (status == STATUS_IDLE_RIGHT) {
                        status = STATUS_MOVE_LEFT;
                    }
                }
                break;
            // 触摸移动
            case MotionEvent.ACTION_MOVE:
                // The first movement of at least mTouchSlop pixels only flags a drag and
                // re-anchors mLastRecordX, so the slop distance itself never moves the thumb.
                if (mIsMoveAction) {
                    if ((isTouchOnLeft || isTouchOnRight) && Math.abs(msx) >= 2) {
                        mCurMoveLength += msx;
                        // The offset may only point toward the other side: from idle left it stays
                        // at or above 0, from idle right at or below 0.
                        if (status == STATUS_MOVE_RIGHT) {
                            if (mCurMoveLength < 0) {
                                mCurMoveLength = 0;
                            }
                        } else if (status == STATUS_MOVE_LEFT) {
                            if (mCurMoveLength > 0) {
                                mCurMoveLength = 0;
                            }
                        }
                        // Magnitude is capped at mPathLength keeping the sign; when capped,
                        // mLastRecordX stays at the last uncapped point, so later deltas are
                        // measured from there.
                        if (Math.abs(mCurMoveLength) >= mPathLength) {
                            mCurMoveLength = getSign(mCurMoveLength) * mPathLength;
                        } else {
                            mLastRecordX = x;
                        }
                    }
                } else if (Math.abs(msx) >= mTouchSlop) {
                    mIsMoveAction = true;
                    mLastRecordX = x;
                }
                break;
            // 抬起
            case MotionEvent.ACTION_UP:
                isTouched = false;
                // A tap (no drag) inside the bounds toggles: status is set back to its idle side
                // so animSwitch accepts it and starts the opposite automatic move; isTouched is
                // already false, as animSwitch needs. After a drag, MOVE_LEFT or MOVE_RIGHT is
                // left for calculateThumb.
                if (!mIsMoveAction && isUsedAction) {
                    // 没有move动画.
                    if (status == STATUS_IDLE_RIGHT || status == STATUS_MOVE_LEFT) {
                        status = STATUS_IDLE_RIGHT;
                        animSwitch(false);
                    } else if (status == STATUS_IDLE_LEFT || status == STATUS_MOVE_RIGHT) {
                        status = STATUS_IDLE_LEFT;
                        animSwitch(true);
                    }
                }
                mIsMoveAction = false;
                isUsedAction = false;
                break;
            // 取消
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the flags but keeps any drag status, so the next draw settles it
                // as if the finger had lifted.
                isTouched = false;
                mIsMoveAction = false;
                isUsedAction = false;
                break;
        }
        invalidate();
        return true;
    }

    public Drawable getmLeftIc() {
        return mLeftIc;
    }

    /**
     * Icons are only stored and show on the next draw; drawArea draws nothing until both are set.
     */
    public void setmLeftIc(Drawable mLeftIc) {
        this.mLeftIc = mLeftIc;
    }

    public Drawable getmRightIc() {
        return mRightIc;
    }

    public void setmRightIc(Drawable mRightIc) {
        this.mRightIc = mRightIc;
    }

    /**
     * 设置左右中间的描述.
     *
     * @param leftCenterDesc
     * @param rightCenterDesc
     */
    public void setmCenterDesc(String leftCenterDesc, String rightCenterDesc) {
        // Text is sized and placed only when both descriptions are non-empty.
        this. mCenterLeftDesc = leftCenterDesc;
        this. mCenterRightDesc = rightCenterDesc;
        initOrRefreshTxt();
    }

    public int getmWidth() {
        return mWidth;
    }

    /**
     * The four size setters take dp, as the defaults above do, and refresh the rects and text laid
     * out from them; the getters return pixels.
     */
    public void setmWidth(int mWidth) {
        this.mWidth = ScreenUtil.dp2px(getContext(), mWidth);
        initOrRefreshRect();
        initOrRefreshTxt();
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = ScreenUtil.dp2px(getContext(), mHeight);
        initOrRefreshRect();
        initOrRefreshTxt();
    }

    public int getmPaddingSize() {
        return mPaddingSize;
    }

    public void setmPaddingSize(int mPaddingSize) {
        this.mPaddingSize = ScreenUtil.dp2px(getContext(), mPaddingSize);
        initOrRefreshRect();
    }

    public int getmImgSize() {
        return mImgSize;
    }

    public void setmImgSize(int mImgSize) {
        this.mImgSize = ScreenUtil.dp2px(getContext(), mImgSize);
        initOrRefreshRect();
    }

    public int getmAlpha() {
        return mAlpha;
    }

    public void setmAlpha(int mAlpha) {
        // No redraw is requested; the new alpha shows on the next draw.
        this.mAlpha = mAlpha;
    }


    /**
     * Both listeners are called from calculateThumb, which runs inside each onDraw.
     */
    private SwitchScrollChange switchScrollChangeListener;
    private SwitchStatusChange switchStatusChangeListener;

    public void setSwitchScrollChangeListener(SwitchScrollChange switchScrollChangeListener) {
        this.switchScrollChangeListener = switchScrollChangeListener;
    }

    public void setSwitchStatusChangeListener(SwitchStatusChange switchStatusChangeListener) {
        this.switchStatusChangeListener = switchStatusChangeListener;
    }

    public SwitchScrollChange getSwitchScrollChangeListener() {
        return switchScrollChangeListener;
    }

    public SwitchStatusChange getSwitchStatusChangeListener() {
        return switchStatusChangeListener;
    }

    /**
     * 执行切换 : 点击类型
     */
    public void animSwitch(boolean isSwitchRight) {

        // Ignored while a finger is down or while any drag or automatic move runs; asking for the
        // side already shown is also a no-op. The move starts from the current mCurMoveLength,
        // which is 0 after every completed automatic move.
        if (isTouched || ( status != STATUS_IDLE_RIGHT && status != STATUS_IDLE_LEFT)) {
            return;
        }

        if (isSwitchRight) {
            if (status == STATUS_IDLE_LEFT) {
                status = STATUS_AUTO_MOVE_RIGHT;
                invalidate();
            }

        } else {
            if (status == STATUS_IDLE_RIGHT) {
                status = STATUS_AUTO_MOVE_LEFT;
                invalidate();
            }
        }
    }


    /**
     * 立刻切换.
     *
     * @param isSwitchRight 中心偏右
     **/
    public void immeSwitch(boolean isSwitchRight) {
        // Sets the idle side with no animation and no status listener call; skipped while touched,
        // not while an automatic move runs.
        if (!isTouched) {
            status = isSwitchRight ? STATUS_IDLE_RIGHT : STATUS_IDLE_LEFT;
            invalidate();
        }
    }

    /**
     * 滑动或者切换时候的提醒.
     **/
    public interface SwitchScrollChange {
        /**
         * 中心位置变化
         *
         * @param view        当前控件
         * @param changeRange 滑动范围
         */
        void onScrollChange(AnimSwitchView view, float changeRange);
    }

    /**
     * 滑动或者切换时候的提醒.
     **/
    public interface SwitchStatusChange {
        /**
         * 停留位置变化.
         *
         * @param view         当前控件.
         * @param isSwitchcRgiht 静止时是否在右侧.
         */
        void onSwitchStatusChangeListener(AnimSwitchView view, boolean isSwitchcRgiht);
    }

    /**
     * Drawing order is background, text for the current side, then end icons and thumb; drawArea
     * also advances the status machine, so each frame is one animation step.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //1.画出背影
        mPaint.setAlpha(mAlpha);
        mPaint.setColor(mBackgroudColor);
        // A corner radius of half the height gives fully rounded ends.
        canvas.drawRoundRect(mRectF, mHeight / 2, mHeight / 2, mPaint);


        //2.画出文字
        String mCenterDesc ;
        // The left text shows only in IDLE_LEFT; every drag and automatic move shows the right
        // text.
        if(status == STATUS_IDLE_LEFT){
            mCenterDesc = mCenterLeftDesc   ;
        }else {
            mCenterDesc = mCenterRightDesc;
        }

        if (!TextUtils.isEmpty(mCenterDesc)) {
            mPaint.setColor(Color.WHITE);
            mPaint.setAlpha(mAlpha);
            // The paint is center-aligned, so mTxtWidth / 2 (the view's middle) centers the text;
            // mTxtHeight is the baseline, and both are 0 until initOrRefreshTxt has run with both
            // texts set.
            canvas.drawText(mCenterDesc, mTxtWidth/ 2, mTxtHeight, mPaint);
        }

        //3.图片
        drawArea(canvas);
        //4.检查是否需要动画动画.
        cmpsAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always asks for exactly mWidth by mHeight
        // pixels.
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * 画出中间的区域
     *
     * @param canvas
     */
    private void drawArea(Canvas canvas) {
        // Without both icons this returns before calculateThumb, so the status machine does not
        // advance and no listener is called.
        if (mRightIc == null || mLeftIc == null) {
            return;
        }

        Drawable centDr = null;
        int lAlpha = mAlpha;
        int rAlpha = mAlpha;
        // Idle: the occupied end is opaque and the other at mAlpha, with no thumb; IDLE_RIGHT
        // falls through into IDLE_LEFT, whose check keeps its values. Moving: both ends at mAlpha
        // and an opaque thumb showing the side it left; when mNeedSwitchDrawable marks a return,
        // the thumb shows the side it goes back to.
        switch (status) {
            case STATUS_IDLE_RIGHT:
                lAlpha = mAlpha;
                rAlpha = 0xFF;
            case STATUS_IDLE_LEFT:
                if (status == STATUS_IDLE_LEFT) {
                    lAlpha = 0xFF;
                    rAlpha = mAlpha;
                }
                break;
            case STATUS_MOVE_LEFT:
                centDr = mRightIc;
                break;
            case STATUS_MOVE_RIGHT:
                centDr = mLeftIc;
                break;
            case STATUS_AUTO_MOVE_RIGHT:
                centDr = mNeedSwitchDrawable ? mRightIc : mLeftIc;
                break;
            case STATUS_AUTO_MOVE_LEFT:
                centDr = mNeedSwitchDrawable ? mLeftIc : mRightIc;
                break;
        }
        drawDrawable(canvas, mLeftIc, mRectLeft, lAlpha);
        drawDrawable(canvas, mRightIc, mRectRight, rAlpha);
        // Runs before the thumb check because it may change status and fire listeners even when no
        // thumb is drawn.
        calculateThumb(mTempRect);
        if (centDr != null) {
            drawDrawable(canvas, centDr, mTempRect, 0xff);
        }
    }

    /**
     * Returns ±1, treating 0 as positive; used to cap the drag offset at ±mPathLength.
     */
    private int getSign(float f) {
        if (f == 0) {
            return 1;
        }

        return (int) (Math.abs(f) / f);
    }

    /**
     * 计算滑动图片的位置范围.
     *
     * @param rect
     */
    private void calculateThumb(Rect rect) {

        // 1.检查临界点问题. 是否超出临界点的自动动画
        if (!isTouched) {
            // Automatic moves add mAnimSpace pixels per frame. With the defaults at density 1,
            // mPathLength is 200 − 2·2 − 46 = 150 and mAnimSpace is round(200/24) = 8, so a full
            // move takes 19 frames (8·19 = 152 ≥ 150).
            if (status == STATUS_AUTO_MOVE_RIGHT || status == STATUS_AUTO_MOVE_LEFT) {
                if (status == STATUS_AUTO_MOVE_RIGHT) {
                    mCurMoveLength += mAnimSpace;
                    // At the end the offset resets to 0 so the idle rects take over; the status
                    // listener fires only for a real side change, not for a return flagged by
                    // mNeedSwitchDrawable.
                    if (mCurMoveLength >= mPathLength) {
                        mCurMoveLength = 0;
                        status = STATUS_IDLE_RIGHT;
                        if (!mNeedSwitchDrawable &&  switchStatusChangeListener  != null) {
                            switchStatusChangeListener.onSwitchStatusChangeListener(this, true);
                        }
                        invalidate();
                    }
                } else if (status == STATUS_AUTO_MOVE_LEFT) {
                    mCurMoveLength -= mAnimSpace;
                    if (mCurMoveLength <= -mPathLength) {
                        mCurMoveLength = 0;
                        status = STATUS_IDLE_LEFT;
                        if (!mNeedSwitchDrawable &&  switchStatusChangeListener !=null) {
                            switchStatusChangeListener.onSwitchStatusChangeListener(this, false);
                        }
                        invalidate();
                    }
                }
            } else if (status == STATUS_MOVE_LEFT) {
                // 左移范围不超过 mTriggAnimSpace 时自动回复原位，否则进行切换.
                if (Math.abs(mCurMoveLength) <= mTriggAnimSpace) {
                    // A released drag of at most mTriggAnimSpace (66 px by default) springs back:
                    // the offset is re-based onto the other end so the thumb does not jump.
                    // Example: started right, dragged −30 of 150; it becomes 120, and
                    // mRectLeft.left 2 + 120 equals mRectRight.left 152 − 30 = 122, then it
                    // animates right. A longer drag keeps its offset and carries on left.
                    mCurMoveLength = mPathLength - Math.abs(mCurMoveLength);
                    status = STATUS_AUTO_MOVE_RIGHT;
                    mNeedSwitchDrawable = true;
                } else {
                    mNeedSwitchDrawable = false;
                    status = STATUS_AUTO_MOVE_LEFT;
                }
            } else if (status == STATUS_MOVE_RIGHT) {
                // Mirror of the case above. A drag that never moved the thumb (offset 0) becomes
                // −mPathLength, which passes the end on the next step, so the switch settles back
                // left after one frame.
                if (Math.abs(mCurMoveLength) <= mTriggAnimSpace) {
                    mCurMoveLength = Math.abs(mCurMoveLength) - mPathLength;
                    status = STATUS_AUTO_MOVE_LEFT;
                    mNeedSwitchDrawable = true;
                } else {
                    mNeedSwitchDrawable = false;
                    status = STATUS_AUTO_MOVE_RIGHT;
                }
            } else {
                // Idle clears the return flag so a later tap-started move shows the icon of the
                // side it leaves.
                mNeedSwitchDrawable = false;
            }
        }

        // Reports |offset| / mPathLength every frame, measured from the end the offset is anchored
        // to; a re-based return jumps to the complement, e.g. 30/150 = 0.2 becomes 120/150 = 0.8.
        if (switchScrollChangeListener != null) {
            switchScrollChangeListener.onScrollChange(this, Math.abs(mCurMoveLength) * 1f / mPathLength);
        }

        // A negative offset is anchored at the right icon rect and a positive one at the left; in
        // an idle state with offset 0 the rect is left as it was and no thumb is drawn.
        if (status == STATUS_MOVE_LEFT || mCurMoveLength < 0) {
            rect.set(mRectRight);
            rect.offset((int) mCurMoveLength, 0);
        } else if (status == STATUS_MOVE_RIGHT || mCurMoveLength > 0) {
            rect.set(mRectLeft);
            rect.offset((int) mCurMoveLength, 0);
        } else if (status == STATUS_MOVE_LEFT) {
            rect.set(mRectRight);
        } else if (status == STATUS_MOVE_RIGHT) {
            rect.set(mRectLeft);
        }
    }


    /**
     * 在status == stats_idle,停止刷新,否则其刷新
     */
    private void cmpsAnimation() {
        // Keeps frames coming by invalidating from within onDraw until an idle status is reached;
        // while touched, redraws come from onTouchEvent instead.
        if (!isTouched) {
            if (status == STATUS_IDLE_LEFT || status == STATUS_IDLE_RIGHT) {
                return;
            } else {
                invalidate();
            }
        }
    }


    /**
     * 画出图片.
     *
     * @param canvas
     * @param drawable
     * @param rect
     * @param alpha
     */
    private void drawDrawable(Canvas canvas, Drawable drawable, Rect rect, int alpha) {
        // Bounds and alpha are reset on every call because one icon can be drawn twice per frame,
        // at its end and as the thumb.
        drawable.setBounds(rect);
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Center alignment lets onDraw pass the horizontal middle as the text x.
        mPaint.setTextAlign(Paint.Align.CENTER);

        mRectF = new RectF();
        mRectLeft = new Rect();
        mRectRight = new Rect();
        mTempRect = new Rect();

        //根据密度调整参数
        float dens = getResources().getDisplayMetrics().density;
        // The defaults are dp values rounded to pixels here; mTouchSlop is scaled too and has no
        // setter.
        mTouchSlop = Math.round(mTouchSlop * dens);
        mWidth = Math.round(mWidth * dens);
        mHeight = Math.round(mHeight * dens);
        mPaddingSize = Math.round(mPaddingSize * dens);
        mImgSize = Math.round(mImgSize * dens);
        initOrRefreshRect();
    }

    /**
     * Recomputes every geometry value from the pixel sizes. The path is the gap between the left
     * edges of the two end rects, mWidth − 2·mPaddingSize − mImgSize.
     */
    private void initOrRefreshRect() {
        mRectLeft.set(mPaddingSize, mPaddingSize, mPaddingSize + mImgSize, mPaddingSize + mImgSize);
        mRectRight.set(mWidth - mPaddingSize - mImgSize, mPaddingSize, mWidth - mPaddingSize, mPaddingSize + mImgSize);
        mRectF.set(0, 0, mWidth, mHeight);
        mPathLength = mWidth - mPaddingSize * 2 - mImgSize;
        // The step per frame is 1/24 of the width and the spring-back threshold a third of it by
        // integer division, so both follow the width, not the path.
        mAnimSpace = Math.round(mWidth / (24f));
        mTriggAnimSpace = mWidth / 3;
    }

    /**
     * 初始化或者刷新文字位置
     */
    private void initOrRefreshTxt() {
        // Without both texts, size and baseline keep their previous values, 0 until first set.
        if(TextUtils.isEmpty(mCenterLeftDesc) || TextUtils.isEmpty(mCenterRightDesc)){
            return;
        }

        // Text size is a third of the height, round(50 / 3) = 17 px by default.
        mTxtHeight =  Math.round(mHeight /3f);
        mPaint.setTextSize(mTxtHeight);
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // Baseline that centers the font box vertically: (mHeight − (bottom − top)) / 2 − top. For
        // a height of 50 with top −18 and bottom 5 it gives 27 / 2 = 13, plus 18 = 31.
        mTxtHeight= (mHeight - fm.bottom+fm.top)/2 - fm.top;
        mTxtWidth = mWidth;
    }

}

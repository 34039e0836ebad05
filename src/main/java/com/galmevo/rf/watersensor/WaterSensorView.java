/*
 * Draws a round on/off indicator: a filled inner disc with a vertical gradient, an outer ring with
 * a sweep gradient over a translucent shadow, and, when enabled, two sine "water" waves clipped to
 * the disc. setStatus swaps both gradient shaders, and setWaveStatus starts or stops a runnable
 * that reposts itself every few milliseconds, rebuilding the wave paths and invalidating. Sizes
 * come from fixed design values times screen density and sizeScale. On the first draw the measured
 * size is read, the design may shrink to fit the height, and the wave geometry is built once.
 * onDraw works around the view centre, while the wave paths use view coordinates.
 */
package com.galmevo.rf.watersensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import com.galmevo.rf.sc.IStatusChange;
import com.galmevo.rf.sc.IStatusView;

import java.lang.reflect.Method;

public class WaterSensorView extends View implements IStatusView {

    /**
     * These codes double as row indices into mInnerColors and mOuterColors, so ON must stay 0 and
     * OFF 1.
     */
    private static int S_STATUS_ON = 0;
    private static int S_STATUS_OFF = 1;

    private static final String TAG = WaterSensorView.class.getSimpleName();

    // 绘制区域尺寸
    private int mDrawAreaSize = 264;
    // 内径尺寸
    private int mCircleRadius = 85;
    // 内环宽度
    private int mStrokeSize = 20;
    // 阴影线宽
    private int mShadowWidth = 6;
    // 点半径，也用来计算整体缩放比例
    private int mPointRadius = 2;
    // 缩放比例
    private float sizeScale = 1;

    @SuppressWarnings("unused")
    private Paint mOuterPaint, mInnerPaint;
    private Paint mWavePaint;
    // 外圈阴影
    private Paint mShadowPaint;

    private int mShadowColor = 0x20000000;
    // 内圈渐变色，0 为打开的颜色，1 为关闭的颜色
    private int[][] mInnerColors = new int[][] {
            {0xfffe0970, 0xffff5667},
            {0xff684fe9, 0xff4373fb},
    };
    // 外圈渐变色，0 为打开的颜色，1 为关闭的颜色
    private int[][] mOuterColors = new int[][] {
            {0xfffffe01, 0xfff2fc43, 0xffe3fa88},
            {0xff2aedff, 0xff9ff1c3, 0xfffff391},
    };

    // 当前状态
    private int mStatus = S_STATUS_OFF;

    /**
     * Only gates drawing in drawWaterWave; the paths move only while the refresh runnable is
     * posted.
     */
    private boolean mWaveEnable = false;

    private IStatusChange listener;

    @SuppressWarnings("unused")
    private int mDrawCircleRadius, mDrawOuterStrokeSize;

    /**
     * Zero means not yet read; initIfNecessary fills them on the first draw and keeps them
     * afterwards.
     */
    private int mHeight, mWidth;
    //测量绘制波纹的边界值
    private int left, right, bottom;

    //剪切路径，用来控制波纹只在正确区域进行绘制
    private Path mCutPath = new Path();
    private RectF rectF = new RectF();

    //波纹绘制的最右横坐标
    private float mMaxRight;

    //波纹的Path
    private Path mAboveWavePath = new Path();
    /**
     * The back ("blow") wave, drawn before the front wave so the front one covers it.
     */
    private Path mBlowWavePath = new Path();
    /**
     * A circle in view coordinates with the inner disc's full radius, used to clip both waves to
     * the disc.
     */
    private Path mCirclePath = new Path();
    //画波纹的画笔
    private Paint mAboveWavePaint = new Paint();
    private Paint mBlowWavePaint = new Paint();

    private int mAboveWaveColor = 0xff5bd6ff;
    private int mBlowWaveColor = 0xff2fb8ff;
    /**
     * Replaced in initOrRefreshSize by 5 design units times the scaled density.
     */
    private int mWaveStrokeSize = 10;

    /**
     * 波纹高度
     */
    private int mWaveHeight;
    /**
     * Baseline of the waves in pixels, set in initWave; for example height 600 and inner radius
     * 204 give 300 + 51 = 351.
     */
    private int mWaveOffset;

    /**
     * Used as raw pixels, not scaled by density, so the wave amplitude is the same on every
     * screen.
     */
    private final int WAVE_HEIGHT_LARGE = 20;

    /**
     * 波纹周期倍数
     */
    private float mWaveMultiple;

    /**
     * Wave length is half the view width; a 720 px wide view gives 360 px per period.
     */
    private final float WAVE_LENGTH_MULTIPLE_LARGE = (float) 1 / 2;

    /**
     * 波纹每次刷新的移动量
     */
    private float mWaveHz;

    /**
     * Phase in radians added per frame; the front wave gets 0.01 more, so the two waves slowly
     * drift apart.
     */
    private final float WAVE_HZ_NORMAL = 0.04f;

    /**
     * 波纹的角频率
     */
    private double omega;

    /**
     * 波纹的波长
     */
    private float mWaveLength;

    /**
     * 横坐标位移
     */
    private float mAboveOffset;
    private float mBlowOffset;

    /**
     * Horizontal step in pixels between sampled points, so each wave is a polyline.
     */
    private final float X_SPACE = 20;

    /**
     * 内部类实现刷新
     */
    private RefreshWaveRunnable mRefreshWaveRun;
    private final double PI2 = 2 * Math.PI;
    private final int POST_REFRESH_DELAY = 8;

    public WaterSensorView(Context context) {
        this(context, null);
    }

    public WaterSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    @Override
    public void setStatus(boolean checked) {
        // The status is stored first so a later initOrRefreshSize rebuilds shaders for the same
        // state; postInvalidate lets this be called off the UI thread.
        mStatus = checked ? S_STATUS_ON : S_STATUS_OFF;
        mOuterPaint.setShader(buildOuterShader(checked ? S_STATUS_ON : S_STATUS_OFF));
        mInnerPaint.setShader(buildInnerShader(checked ? S_STATUS_ON : S_STATUS_OFF));
        postInvalidate();
    }

    public void setWaveStatus(boolean start){
        mWaveEnable = start;
        if(start){
            startWave();
        }else{
            stopWave();
        }
        postInvalidate();
    }

    @Override
    public boolean getStatus() {
        return mStatus == S_STATUS_ON;
    }

    @Override
    public void setOnStatusChangeListener(IStatusChange listener) {
        this.listener = listener;
    }

    @Override
    public IStatusChange getStatusChangeListener() {
        return listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Must run before the translation, since it reads the measured size that the centring
        // uses.
        initIfNecessary();

        canvas.save();
        // Moves the origin to the view centre, because the circles and both shaders are built
        // around (0, 0).
        canvas.translate(mWidth / 2, mHeight / 2);

        //画里圈
        drawInnerCircle(canvas);

        //画波纹
        drawWaterWave(canvas);

        //画外圈
        drawOuterStroke(canvas);

        canvas.restore();
    }

    private void init(Context context, AttributeSet attrs) {
        if (hasSmartBar()) {
            sizeScale = 0.8f;
        }

        mOuterPaint = new Paint();
        mInnerPaint = new Paint();
        mWavePaint = new Paint();
        mShadowPaint = new Paint();

        mShadowPaint.setColor(mShadowColor);
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mOuterPaint.setAntiAlias(true);
        mOuterPaint.setStyle(Paint.Style.STROKE);
        mInnerPaint.setAntiAlias(true);
        mInnerPaint.setStyle(Paint.Style.FILL);
        mWavePaint.setAntiAlias(true);

        // Needs the paints created above, because it sets their stroke widths and shaders.
        initOrRefreshSize();

        //初始化波纹尺寸
        initializeWaveSize();
        //初始化画笔
        initializePainters();
    }

    /**
     * Recomputes every size from the design values. For example, density 3 with sizeScale 0.8
     * gives 2.4: area 634, radius 204, stroke 48, shadow 14, point 5, wave stroke 12.
     */
    private void initOrRefreshSize() {
        float density = getResources().getDisplayMetrics().density;
        density *= sizeScale;

        // 每次都从设计尺寸重新计算，避免重复缩放
        mDrawAreaSize = Math.round(264 * density);
        mCircleRadius = Math.round(85 * density);
        mStrokeSize = Math.round(20 * density);
        mShadowWidth = Math.round(6 * density);
        mPointRadius = Math.round(2 * density);

        //画笔配置
        mWaveStrokeSize = Math.round(5 * density);

        mDrawCircleRadius = mCircleRadius + mStrokeSize;
        // The ring is centred 1.5 strokes out with width one stroke, so its inner edge lies at
        // radius + stroke and meets the inner disc's edge.
        mDrawOuterStrokeSize = mCircleRadius + (mStrokeSize * 3 / 2);

        // The shadow is wider than the ring by mShadowWidth on each side, so it shows around the
        // ring drawn on top of it.
        mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);
        mOuterPaint.setStrokeWidth(mStrokeSize);
        mInnerPaint.setStrokeWidth(mStrokeSize);

        mOuterPaint.setShader(buildOuterShader(mStatus));
        mInnerPaint.setShader(buildInnerShader(mStatus));
    }

    private void drawOuterStroke(Canvas canvas) {
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mShadowPaint);
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mOuterPaint);
    }

    private void drawInnerCircle(Canvas canvas) {
        canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerPaint);
    }

    private void drawWaterWave(Canvas canvas) {
        if (mWaveEnable) {
            //为了不需要每次都计算，选择在绘图之前就进行偏移
            //偏移至左上角
            canvas.save();
            // Undoes the centring from onDraw, because the wave paths and mCirclePath use view
            // coordinates.
            canvas.translate(-mWidth / 2, -mHeight / 2);
            canvas.clipPath(mCirclePath);

            //画后面的波纹
            mBlowWavePaint.setStyle(Paint.Style.STROKE);
            mBlowWavePaint.setColor(0xffffffff);
            canvas.drawPath(mBlowWavePath, mBlowWavePaint);
            mBlowWavePaint.setColor(mBlowWaveColor);
            mBlowWavePaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(mBlowWavePath, mBlowWavePaint);

            //画前边的波纹
            mAboveWavePaint.setStyle(Paint.Style.STROKE);
            mAboveWavePaint.setColor(0xffffffff);
            canvas.drawPath(mAboveWavePath, mAboveWavePaint);
            mAboveWavePaint.setColor(mAboveWaveColor);
            mAboveWavePaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(mAboveWavePath, mAboveWavePaint);

            canvas.restore();
        }
    }

    private Shader buildInnerShader(int status) {
        // status must be 0 or 1, or the array lookup throws.
        int sc = mInnerColors[status][0];
        int ec = mInnerColors[status][1];

        // The gradient runs from the top of the inner disc to its bottom in centred coordinates.
        return new LinearGradient(0, -mCircleRadius - mStrokeSize, 0, mCircleRadius
                + mStrokeSize, sc, ec, Shader.TileMode.CLAMP);
    }

    private Shader buildOuterShader(int status) {
        int start = mOuterColors[status][0];
        int mid = mOuterColors[status][1];
        int end = mOuterColors[status][2];
        // The stops are mirrored so the first and last colours match at the sweep seam; null
        // positions space them evenly.
        int[] sweepColor = new int[] {start, mid, end, end, mid, start};
        SweepGradient sg = new SweepGradient(0, 0, sweepColor, null);
        Matrix m = new Matrix();
        // A sweep gradient starts at the positive x axis; turning it −90° puts the seam at the top
        // and the end colour at the bottom.
        m.postRotate(-90, 0, 0);
        sg.setLocalMatrix(m);
        return sg;
    }

    private void initIfNecessary() {
        // Runs only until a nonzero width and height have been read.
        if (mWidth == 0 || mHeight == 0) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            if (mDrawAreaSize > mHeight) {
                // Shrink so the design area fits the measured height with one point radius to
                // spare. For example, height 500, area 528 and point radius 4 give (500 - 4) / 528
                // ≈ 0.94. This ratio is applied on top of any 0.8 smart bar factor.
                sizeScale *= (mHeight - mPointRadius) * 1f / mDrawAreaSize;
                // Rebuilds every size and shader with the reduced scale before initWave uses the
                // radii.
                initOrRefreshSize();
            }
            initWave();
            Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight + ", mDrawAreaSize="
                    + mDrawAreaSize);
        }
    }

    private boolean hasSmartBar() {
        try {
            // Reflection looks up a static hasSmartBar method on Build. Any exception, such as a
            // missing method, falls through to the device-name check.
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
        }
        if (Build.DEVICE.equals("mx2")) {
            return true;
        } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
            return false;
        }
        return false;
    }

    private void startWave() {
        //如果为第一次创建，则创建一个Runnable，否则将上一个移除
        if (mRefreshWaveRun == null) {
            mRefreshWaveRun = new RefreshWaveRunnable();
        } else {
            // Removing the pending run first keeps a single callback queued, so a repeated start
            // does not double the frame rate.
            removeCallbacks(mRefreshWaveRun);
        }
        post(mRefreshWaveRun);
    }

    private void stopWave() {
        if (mRefreshWaveRun != null) {
            //移除刷新ui的Runnable
            removeCallbacks(mRefreshWaveRun);
        }
    }
    /**
     * 自定义刷新类，更新ui
     */
    private class RefreshWaveRunnable implements Runnable {
        @Override
        public void run() {
            // mWaveLength stays 0 until initWave runs on the first draw; until then the runnable
            // only reposts itself.
            if (mWaveLength != 0) {
                //通过计算将波纹的Path计算好，交给ondraw绘制
                calculatePath();
                invalidate();
            }
            // Reposts unconditionally, so the loop continues until stopWave removes it.
            postDelayed(this, POST_REFRESH_DELAY);
        }
    }

    /**
     * 设置前一个波纹的颜色
     *
     * @param aboveWaveColor
     */
    public void setAboveWaveColor(int aboveWaveColor) {
        mAboveWaveColor = aboveWaveColor;
    }

    /**
     * 设置后一个波纹的颜色
     *
     * @param blowWaveColor
     */
    public void setBlowWaveColor(int blowWaveColor) {
        this.mBlowWaveColor = blowWaveColor;
    }

    /**
     * 初始化波纹尺寸的一些配置
     */
    public void initializeWaveSize() {
        mWaveMultiple = WAVE_LENGTH_MULTIPLE_LARGE;
        mWaveHeight = WAVE_HEIGHT_LARGE;
        mWaveHz = WAVE_HZ_NORMAL;
        // The back wave starts 20 × 0.1 = 2 radians ahead of the front wave, whose offset starts
        // at 0.
        mBlowOffset = mWaveHeight * 0.1f;
    }

    /***
     * 初始化画波纹的画笔
     */
    public void initializePainters() {
        mAboveWavePaint.setColor(mAboveWaveColor);
        mAboveWavePaint.setStyle(Paint.Style.FILL);
        mAboveWavePaint.setAntiAlias(true);

        mBlowWavePaint.setColor(mBlowWaveColor);
        mBlowWavePaint.setStyle(Paint.Style.FILL);
        mBlowWavePaint.setAntiAlias(true);
        // Integer division gives the back wave half the front wave's stroke, for example 12 / 2 =
        // 6.
        mBlowWavePaint.setStrokeWidth(mWaveStrokeSize / 2);

        mAboveWavePaint.setStrokeWidth(mWaveStrokeSize);
    }

    private void calculatePath() {
        mAboveWavePath.reset();
        mBlowWavePath.reset();

        // Advances both phases before sampling, so each frame shifts the waves.
        getWaveOffset();

        float mY;

        // Below API 19 the path starts with the bottom arc of the outer ring, so the closed shape
        // is bounded by that arc. Otherwise it starts at the view's bottom-left corner and relies
        // on mCirclePath clipping.
        if (needCompatClipPathApi()) {
            mAboveWavePath.addPath(mCutPath);
        } else {
            mAboveWavePath.moveTo(left, bottom);
        }

        //第一个波纹
        for (float x = 0; x <= mMaxRight; x += X_SPACE) {
            // The amplitude term spans 0 to 2 × mWaveHeight; with height 20, stroke 12 and offset
            // 351, y stays between 363 and 403.
            mY = (float) (mWaveHeight * Math.sin(omega * x + mAboveOffset) + mWaveHeight) + mWaveStrokeSize + mWaveOffset;
            mAboveWavePath.lineTo(x, mY);
        }

        //第二个波纹
        if (needCompatClipPathApi()) {
            mAboveWavePath.close();//要先封合才能填充
            mBlowWavePath.addPath(mCutPath);
        } else {
            // Drops the outline to the bottom-right corner; filling closes it back to the
            // bottom-left start point.
            mAboveWavePath.lineTo(right, bottom);//画笔移到右下角
            mBlowWavePath.moveTo(left, bottom);//画笔移到左下角
        }

        for (float x = 0; x <= mMaxRight; x += X_SPACE) {
            mY = (float) (mWaveHeight * Math.sin(omega * x + mBlowOffset) + mWaveHeight) + mWaveStrokeSize + mWaveOffset;
            mBlowWavePath.lineTo(x, mY);
        }
        if (needCompatClipPathApi()) {
            mBlowWavePath.close();
        } else {
            mBlowWavePath.lineTo(right, bottom);
        }
    }

    private boolean needCompatClipPathApi() {
        return Build.VERSION.SDK_INT < 19;
    }

    private void initWave() {
        // Runs once: a nonzero mWaveLength blocks later calls.
        if (mWaveLength == 0 && mWidth != 0) {
            //初始化波的长度
            mWaveLength = mWidth * mWaveMultiple;

            //测量波的边界
            right = left = 0;
            // The field left stays 0; the left declared below is a separate local variable.
            right = mWidth;
            bottom = mHeight;

            //波纹的起始高度为View的一半再向下偏移内径的四分之一
            mWaveOffset = mHeight / 2 + mCircleRadius/4;
            mMaxRight = right + X_SPACE;

            //一个波长对应 2 * Math.PI
            omega = PI2 / mWaveLength;

            // The square bounds the outer ring's centre line around the view centre.
            int left = mWidth / 2 - mDrawOuterStrokeSize;
            int top = mHeight / 2 - mDrawOuterStrokeSize;

            rectF.set(left,top, mWidth / 2 + mDrawOuterStrokeSize , mHeight / 2 + mDrawOuterStrokeSize);
            //创建剪切所用Path
            mCutPath.addArc(rectF,30f,120f);
            mCirclePath.addCircle(mWidth / 2, mHeight / 2, mDrawCircleRadius, Path.Direction.CCW);
        }
    }

    /***
     * 获得波纹的偏移量
     */
    private void getWaveOffset() {

        if (mBlowOffset > Float.MAX_VALUE) {
            mBlowOffset = 0;
        } else {
            // Each frame adds 0.04 rad to the back wave and 0.05 rad to the front wave; after 100
            // frames they sit at 6 and 5 radians.
            mBlowOffset += mWaveHz;
        }

        if (mAboveOffset > Float.MAX_VALUE) {
            mAboveOffset = 0;
        } else {
            mAboveOffset += mWaveHz + 0.01f;
        }
    }
}

/*
 * Draws a circular status panel centred in the view: two fixed background rings, an outer arc
 * whose gap at the top and gradient depend on state, a soft dark shadow, a filled gradient disc,
 * an optional thin ring and one or two centred text lines. Callers set text, closed flags and
 * colour rows through the setters, which only update fields, and then call refreshView or
 * postRefreshView to redraw. Sizes are dp values turned into pixels by density times sizeScale,
 * and the first onDraw with a measured size may shrink sizeScale so the drawing fits the view
 * height. An alert switches the outer arc to colour row 0 and swaps the bottom text, and a posted
 * runnable turns it off after ten seconds unless release cancels it.
 */
package com.galmevo.rf.magnetic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmevo.airplug.R;

import java.lang.reflect.Method;

/**
 * 门磁显示器
 */
public class DoorsensorPanel extends View {
    private static final String TAG = DoorsensorPanel.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Delay in milliseconds (10 s) before mAlertClear turns a shown alert off again.
     */
    private static final int SF_ALERT_MS_TIME = 10 * 1000;

    /**
     * Drawn large with its baseline on the centre line; mStatusStr goes below it, and mAlertMsg
     * takes its place while the alert is shown.
     */
    private String mActionStr;
    private String mStatusStr;
    private String mAlertMsg;

    private TextPaint mTextPaint;
    private Paint mOuterCirclePaint;
    private Paint mInnerCirclePaint;
    private Paint mShadowPaint;
    private Paint mFixCirclePaint;

    private Paint mCenterStrokePaint;
    private Paint mCenterShadowPaint;

    // 圆弧绘制区域
    private RectF mOuterStrokeRect;
    private Path mOuterStrokePath;

    private RectF mInnerStrokeRect;
    private Path mInnerStrokePath;

    private PathMeasure mOutPathMeasure;
    private PathMeasure mInnerPathMeasure;

    /**
     * Zero until the first onDraw copies the measured size; the canvas origin is then moved to
     * half of each.
     */
    private int mWidth;
    private int mHeight;

    // 绘制区域大小
    private int mDrawAreaSize = 264;
    /**
     * These dp defaults are replaced by pixel values in initOrRefreshSize, e.g. 85 dp at density 2
     * and scale 1 becomes 170 px.
     */
    private int mCircleRadius = 85;
    private int mStrokeSize = 20;
    private int mShadowWidth = 6;

    private int mActionTextSize = 30;
    private int mStatusTextSize = 15;
    private int mBottomTxtMarginCenter = 24;

    private float sizeScale = 1f;

    /**
     * Replaced in init by the main_blue colour resource.
     */
    private int mBackgroudColor = 0xFF28AAE4;
    // 内外圈底色
    private int mInnerBgColor = 0xFF6A93D1;
    private int mOuterBgColor = 0xFF2CBFEA;
    // 内光圈 打开，关闭 颜色
    private int mInnerOpenColor = 0xFFFF5EA2;
    private int mInnerCloseColor = 0xFF684FE9;
    /**
     * Set by calculateInnerStroke to either the close or the open colour.
     */
    private int mInnerStatusColor = 0xFF684FE9;
    private int mCenterStrokeColor = 0xFFFFDAEB;

    // 内圈 二阶渐变色数组
    private int[][] mInnerColors = {
            {0xFF684FE9, 0xFF4373FB},
            {0xFFFE0970, 0xFFFF5667},
    };
    // 外光圈 三阶渐变色数组，下标0为报警
    private int[][] mOuterColors = {
            {0xFFBFF79E, 0xFFF8FE38, 0xFFFFE228},
            {0xFF29ECFE, 0xFF99F0C5, 0xFFFFF38F},
            {0xFF28EDFF, 0xFFFDFF80, 0xFFFF71C7},
            {0xFFFF8451, 0xFFFD645C, 0xFFFF396A}
    };

    private int mOuterTopColor = 0xFF28EDFF;
    private int mOuterCenterColor = 0xFFFFFF7F;
    private int mOuterBottomColor = 0xFFFF70C7;

    private int mShadowColor = 0x20000000;

    /**
     * Gap widths in degrees left open at the top of each arc; 0.1 makes the arc an almost closed
     * ring.
     */
    private float maxOutSweepAngle = 74;
    private float maxInnerSweepAngle = 90;
    private float minSweepAngle = 0.1f;
    private float mOuterSweepAngle = minSweepAngle;
    private float mInnerSweepAngle = minSweepAngle;

    private boolean isInnerClosed;
    private boolean isOuterClosed;

    /**
     * Cached text widths used to centre each string at x = -width/2; they must be measured again
     * whenever a text size changes.
     */
    private float mActionStrWidth;
    private float mStatusStrWidth;
    private float mAlertMsgWidth;

    /**
     * Reused output buffer for PathMeasure.getPosTan, so no array is created per draw.
     */
    private float[] mPointPosition;
    private int mPointRadius = 2;

    /**
     * Both stay 0 until setPanelShowStatus runs, so until then the outer arc uses colour row 0.
     */
    private int mOuterWhich;
    private int mInnerWhich;
    private boolean mShowAlertStroke;
    /**
     * Created once and reused, so removeCallbacks can cancel the same pending instance.
     */
    private Runnable mAlertClear;

    public DoorsensorPanel(Context context) {
        this(context, null);
    }

    public DoorsensorPanel(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Measures the width now at the current action size; nothing is redrawn until refreshView is
     * called.
     */
    public void setActionStr(String actionStr) {
        mActionStr = actionStr;
        mActionStrWidth = measureTxtWidth(actionStr, mActionTextSize);
    }

    public String getActionStr() {
        return mActionStr;
    }

    public void setStatusStr(String statusStr) {
        mStatusStr = statusStr;
        mStatusStrWidth = measureTxtWidth(statusStr, mStatusTextSize);
    }


    public String getStatusStr() {
        return mStatusStr;
    }

    public boolean isOuterClosed() {
        return isOuterClosed;
    }

    /**
     * Closed leaves a gap of minSweepAngle, open leaves maxOutSweepAngle (74°) at the top of the
     * outer arc.
     */
    public void setOuterClosed(boolean outerClosed) {
        isOuterClosed = outerClosed;
        calculateOuterStroke(isOuterClosed? 0f : 1f);
    }

    public boolean isInnerClosed() {
        return isInnerClosed;
    }

    public void setInnerClosed(boolean isInnerClosed) {
        this.isInnerClosed = isInnerClosed;
        calculateInnerStroke(isInnerClosed ? 0 : 1f);
    }

    public void refreshView() {
        invalidate();
    }

    //在需要使用到post请求时，调用该方法
    public void postRefreshView() {
        // post puts the invalidate on the view's message queue, so this can be called from a
        // thread other than the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }

    /**
     * Returns the live array, so changing its entries affects the next draw.
     */
    public int [][] getmInnerColors() {
        return this.mInnerColors;
    }

    public void setmInnerColors(int[][] innerColors) {
        this.mInnerColors = innerColors;
    }

    public int[][] getmOuterColors() {
        return this.mOuterColors;
    }

    public void setmOuterColors(int [][] mOuterColors) {
        this.mOuterColors = mOuterColors;
    }

    public boolean getAlertStrokeEnable() {
        return mShowAlertStroke;
    }

    /**
     * Cancelling first means a repeated alert always gets a full ten seconds; passing false hides
     * the alert without scheduling anything.
     */
    public void setAlertStroke(boolean show, String alertMsg) {
        removeCallbacks(mAlertClear);
        mShowAlertStroke = show;
        mAlertMsg = alertMsg;
        mAlertMsgWidth = measureTxtWidth(alertMsg, mStatusTextSize);
        if (mAlertClear == null) {
            mAlertClear = new Runnable() {
                @Override
                public void run() {
                    // Redraws so the outer arc returns to the mOuterWhich colours and the status
                    // text comes back.
                    mShowAlertStroke = false;
                    postInvalidate();
                }
            };
        }
        if (show) {
            postDelayed(mAlertClear, SF_ALERT_MS_TIME);
        }
    }

    /**
     * Maps the flags to colour rows: both closed gives inner 1 and outer 3, only inner closed
     * gives 1 and 1, only outer closed gives 0 and 2, neither gives 0 and 1.
     */
    public void setPanelShowStatus(boolean innerClosed, boolean outerClose) {
        if (innerClosed) {
            mInnerWhich = 1;
            mOuterWhich = outerClose ? 3 : 1;
        } else {
            mInnerWhich = 0;
            mOuterWhich = outerClose ? 2 : 1;
        }
    }

    /**
     * Stops a pending alert clear; call it when the panel is no longer used.
     */
    public void release() {
        removeCallbacks(mAlertClear);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Needs the measured size, which exists only after layout, so it runs here rather than in
        // the constructor.
        initIfNecessary();
        canvas.drawColor(mBackgroudColor);

        // move coordinate
        canvas.save();
        // Every helper draws around (0, 0), which after this translate is the view centre.
        canvas.translate(mWidth / 2, mHeight / 2);

        // The order matters because each step paints over the last: the shadow fills the whole
        // canvas and the inner disc then covers all of it but a thin band outside the disc.
        drawBackgroudStroke(canvas);

        drawOuterStroke(canvas);

        drawInnerShadow(canvas);
        drawInnerCircle(canvas);

        drawCenterStroke(canvas);
        drawCenterTxt(canvas);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes only from the layout; mDrawAreaSize never affects measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context, AttributeSet attrs) {
        // 智能条的屏缩小些
        if (hasSmartBar()) {
            // Sizes shrink to 80%, but the first draw may reduce this scale further to fit the view
            // height.
            sizeScale = 0.8f;
        }
        // Paints, rects, paths and PathMeasures must exist before initOrRefreshSize, which sets
        // stroke widths and rebuilds the arc paths.
        mFixCirclePaint = new Paint();
        mFixCirclePaint.setAntiAlias(true);
        mFixCirclePaint.setStyle(Paint.Style.STROKE);

        mCenterShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mOuterCirclePaint = getStrokePaint();
        mInnerCirclePaint = getStrokePaint();
        mShadowPaint = getStrokePaint();
        mShadowPaint.setColor(mShadowColor);

        mCenterStrokePaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);

        mOuterStrokeRect = new RectF();
        mOuterStrokePath = new Path();

        mInnerStrokeRect = new RectF();
        mInnerStrokePath = new Path();

        mOutPathMeasure = new PathMeasure();
        mInnerPathMeasure = new PathMeasure();

        mPointPosition = new float[2];

        initOrRefreshSize();
        mBackgroudColor = context.getResources().getColor(R.color.main_blue);
    }


    /**
     * At density 3 and sizeScale 0.8 the factor is 2.4, so the draw area is 634 px, the radius 204
     * px and the stroke 48 px.
     */
    private void initOrRefreshSize() {
        float density = getResources().getDisplayMetrics().density;
        density *= sizeScale;
        mDrawAreaSize = Math.round(264 * density);
        mCircleRadius = Math.round(85 * density);
        mStrokeSize = Math.round(20 * density);
        mShadowWidth = Math.round(6 * density);
        mActionTextSize = Math.round(30 * density);
        mStatusTextSize = Math.round(15 * density);
        mPointRadius = Math.round(2 * density);
        mBottomTxtMarginCenter = Math.round(24 * density);

        mFixCirclePaint.setStrokeWidth(mStrokeSize);
        mOuterCirclePaint.setStrokeWidth(mStrokeSize);
        mInnerCirclePaint.setStrokeWidth(mStrokeSize);
        mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);

        // A stroke is centred on its rect edge, so the inner ring spans mCircleRadius to
        // mCircleRadius + mStrokeSize and the outer ring sits directly outside it.
        int radius = mCircleRadius + mStrokeSize / 2;
        mInnerStrokeRect.set(-radius, -radius, radius, radius);
        radius += mStrokeSize;
        mOuterStrokeRect.set(-radius, -radius, radius, radius);

        // The rects have just changed, so both paths are rebuilt with their current gap angles.
        setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, mOuterSweepAngle);
        setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, mInnerSweepAngle);
    }

    private Paint getStrokePaint() {
        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        return strokePaint;
    }

    /**
     * Angles run clockwise from +x with -90 at the top; with a gap of 74 the arc starts at -53°
     * and sweeps 286° to 233°, leaving 74° open around the top. The identity check decides which
     * stored angle and PathMeasure are updated.
     */
    private void setArcPathSweepAngle(Path targetPath, RectF drawRect, float sweepAngle) {
        // 开始角度
        float startAngle = -90f + sweepAngle / 2;
        targetPath.reset();
        // 从顶部偏移半个缺口起笔，画一圈并在顶部留出sweepAngle大小的缺口
        targetPath.addArc(drawRect, startAngle, 360 - sweepAngle);
        // 计算弧度路径
        if (targetPath == mOuterStrokePath) {
            mOuterSweepAngle = sweepAngle;
            mOutPathMeasure.setPath(mOuterStrokePath, false);
        } else if (targetPath == mInnerStrokePath) {
            mInnerSweepAngle = sweepAngle;
            mInnerPathMeasure.setPath(mInnerStrokePath, false);
        }
    }

    /**
     * Runs only while a stored dimension is zero, so the first draw with a measured size fixes
     * mWidth and mHeight. E.g. height 500, draw area 634 and point radius 5 multiply sizeScale by
     * 495/634, taking 0.8 to about 0.62 and the area to about 495 px.
     */
    private void initIfNecessary() {
        if (mWidth == 0 || mHeight == 0) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            if (mDrawAreaSize > mHeight) {
                sizeScale *= (mHeight - mPointRadius) / (mDrawAreaSize * 1f);
                initOrRefreshSize();
                mActionStrWidth = measureTxtWidth(mActionStr, mActionTextSize);
                mStatusStrWidth = measureTxtWidth(mStatusStr, mStatusTextSize);
                mAlertMsgWidth = measureTxtWidth(mAlertMsg, mStatusTextSize);
            }
            Log.d(TAG, "init view size, "
                    + "mWidth=" + mWidth
                    + ", mHeight=" + mHeight
                    + ", mDrawAreaSize=" + mDrawAreaSize);
        }
    }

    /**
     * Full rings under the arcs, so the colours inside each arc's gap come from these.
     */
    private void drawBackgroudStroke(Canvas canvas) {
        float currentR = mCircleRadius + mStrokeSize / 2;
        mFixCirclePaint.setColor(mInnerBgColor);
        canvas.drawCircle(0f, 0f, currentR, mFixCirclePaint);
        currentR += mStrokeSize;
        mFixCirclePaint.setColor(mOuterBgColor);
        canvas.drawCircle(0f, 0f, currentR, mFixCirclePaint);
    }

    /**
     * The action text sits above the centre; the alert message replaces the status line only while
     * the alert is shown, with the baseline at margin plus text size below the centre.
     */
    private void drawCenterTxt(Canvas canvas) {
        if (!TextUtils.isEmpty(mActionStr)) {
            mTextPaint.setTextSize(mActionTextSize);
            canvas.drawText(mActionStr, -mActionStrWidth / 2, 0, mTextPaint);
        }
        if (mShowAlertStroke) {
            if (!TextUtils.isEmpty(mAlertMsg)) {
                mTextPaint.setTextSize(mStatusTextSize);
                canvas.drawText(mAlertMsg, -mAlertMsgWidth / 2, mBottomTxtMarginCenter + mStatusTextSize, mTextPaint);
            }
        } else {
            if (!TextUtils.isEmpty(mStatusStr)) {
                mTextPaint.setTextSize(mStatusTextSize);
                canvas.drawText(mStatusStr, -mStatusStrWidth / 2, mBottomTxtMarginCenter + mStatusTextSize, mTextPaint);
            }
        }
    }

    private void drawInnerStroke(Canvas canvas) {
        mInnerCirclePaint.setColor(mInnerStatusColor);
        canvas.drawPath(mInnerStrokePath, mShadowPaint);
        canvas.drawPath(mInnerStrokePath, mInnerCirclePaint);
    }

    private void drawInnerShadow(Canvas canvas) {
        // The radial colours are evenly spaced, so the gradient is black out to two thirds of the
        // radius and fades to transparent at the edge. E.g. with disc 210 px and shadow 12 px the
        // edge is 222 px, and the band just outside the disc is about 16% black.
        mCenterShadowPaint.setShader(buildCenterStrokeShader());
        mCenterShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPaint(mCenterShadowPaint);
    }

    private void drawInnerCircle(Canvas canvas) {
        mInnerCirclePaint.setShader(buildInnerShader(mInnerWhich));
        mInnerCirclePaint.setStyle(Paint.Style.FILL);
        // The radius reaches the outer edge of the inner ring, so the disc covers that background
        // ring completely.
        canvas.drawCircle(0f, 0f, mCircleRadius + mStrokeSize, mInnerCirclePaint);
    }

    private void drawCenterStroke(Canvas canvas) {
        // Only when both are closed (outer row 3, inner row 1). E.g. with disc 210 px and width 12
        // px the radius is 205, so the stroke spans 199 to 211.
        if (mOuterWhich == 3 && mInnerWhich == 1) {
            // 有内外光圈的状态，需要内部描边
            mCenterStrokePaint.setColor(mCenterStrokeColor);
            mCenterStrokePaint.setStrokeWidth(mShadowWidth);
            canvas.drawCircle(0f, 0f, mCircleRadius + mStrokeSize - mShadowWidth / 2 + 1, mCenterStrokePaint);
        }
    }

    private void drawOuterStroke(Canvas canvas) {
        // Row 0 overrides the state row while the alert is shown; the wider translucent shadow
        // pass goes first so the coloured arc sits on it.
        int whichColor = mShowAlertStroke? 0 : mOuterWhich;
        mOuterCirclePaint.setShader(buildOuterShader(whichColor));
        canvas.drawPath(mOuterStrokePath, mShadowPaint);
        canvas.drawPath(mOuterStrokePath, mOuterCirclePaint);
    }

    private void drawArcPoint(Canvas canvas, PathMeasure pathMeasure) {
        // 起始点
        pathMeasure.getPosTan(0f, mPointPosition, null);
        canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);
        //终点
        pathMeasure.getPosTan(pathMeasure.getLength(), mPointPosition, null);
        canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);

    }

    /**
     * Vertical gradient from the disc's top edge to its bottom edge; which must index a row of
     * mInnerColors.
     */
    private Shader buildInnerShader(int which) {
        int topColor = mInnerColors[which][0];
        int centerColor = mInnerColors[which][1];
        return new LinearGradient(0f, -mCircleRadius - mStrokeSize, 0f
                , mCircleRadius + mStrokeSize, topColor, centerColor, Shader.TileMode.CLAMP);
    }

    private Shader buildOuterShader(int which) {
        int topColor = mOuterColors[which][0];
        int centerColor = mOuterColors[which][1];
        int bottomColor = mOuterColors[which][2];
        // Mirroring the colours makes the ring symmetric left to right.
        int[] outerColors = {topColor, centerColor, bottomColor, bottomColor, centerColor, topColor};
        Shader outerShader = new SweepGradient(0f, 0f, outerColors, null);
        Matrix matrix = new Matrix();
        // A sweep gradient starts at +x; rotating by -90 moves its start to the top, so the six
        // stops at 0°, 72°, … 360° put the top colour at the gap and the bottom colour either side
        // of the bottom.
        matrix.postRotate(-90, 0f, 0f);
        outerShader.setLocalMatrix(matrix);
        return outerShader;
    }

    private Shader buildCenterStrokeShader() {
        float radius = mCircleRadius + mStrokeSize + mShadowWidth;
        RadialGradient shader = new RadialGradient(0f, 0f, radius
                , new int[]{Color.BLACK, Color.BLACK, Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        return shader;
    }

    /**
     * Null or empty text measures 0; it changes the shared text size, which drawCenterTxt sets
     * again before each drawText.
     */
    private float measureTxtWidth(String str, int textSize) {
        float width;
        if (TextUtils.isEmpty(str)) {
            width = 0f;
        } else {
            mTextPaint.setTextSize(textSize);
            width = mTextPaint.measureText(str);
        }
        return width;
    }


    private void calculateInnerStroke(float fraction) {
        // Any nonzero fraction is snapped to 1, so only two states exist: 0 gives the close colour
        // and a minimal gap, 1 gives the open colour and a 90° gap.
        if (fraction != 0) {
            fraction = 1;
        }
        mInnerStatusColor = evaluate(fraction, mInnerCloseColor, mInnerOpenColor);
        float sweepAngle = minSweepAngle;
        if (fraction == 1) {
            sweepAngle = maxInnerSweepAngle;
        }
        setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, sweepAngle);
    }

    private void calculateOuterStroke(float fraction) {
        if (fraction != 0) {
            fraction = 1;
        }
        float sweepAngle = minSweepAngle;
        if (fraction == 1) {
            sweepAngle = maxOutSweepAngle;
        }
        setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, sweepAngle);
    }

    /**
     * Interpolates each ARGB channel linearly; + binds tighter than << and | binds last. E.g. red
     * 100 to 200 at fraction 0.25 gives (int) 25 + 100 = 125.
     */
    private int evaluate(float fraction, int colorInt1, int colorInt2) {
        int a1 = colorInt1 >> 24 & 0xff;
        int r1 = colorInt1 >> 16 & 0xff;
        int g1 = colorInt1 >> 8 & 0xff;
        int b1 = colorInt1 & 0xff;

        int a2 = colorInt2 >> 24 & 0xff;
        int r2 = colorInt2 >> 16 & 0xff;
        int g2 = colorInt2 >> 8 & 0xff;
        int b2 = colorInt2 & 0xff;

        return (int) ((a2 - a1) * fraction) + a1 << 24 |
                (int) ((r2 - r1) * fraction) + r1 << 16 |
                (int) ((g2 - g1) * fraction) + g1 << 8 |
                (int) ((b2 - b1) * fraction) + b1;
    }

    private boolean hasSmartBar() {
        try {
            // 新型号可用反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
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
}

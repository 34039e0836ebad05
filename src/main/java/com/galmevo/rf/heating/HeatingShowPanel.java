/*
 * Draws a round temperature indicator: a disc filled with a vertical gradient whose visible band
 * follows a progress value, plus a translucent ring at its edge. onMeasure squares the view to the
 * smaller offered side and stores center and radius; setProgress turns the value into a gradient
 * offset from those sizes and invalidates, and onDraw builds the shader from that offset. A
 * rotation runnable advances an angle and reposts itself, pausing after each full turn.
 */
package com.galmevo.rf.heating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.ixnezo.utils.MyUtils;

/**
 * 地暖温度显示
 */
public class HeatingShowPanel extends View {
	/**
	 * Milliseconds between animation steps; at 0.5 degrees per step a full turn takes 720 steps,
	 * at least 7.2 seconds.
	 */
	private static final int POST_REFRESH_DELAY = 10;
	/**
	 * Milliseconds the animation waits after each full turn before starting again.
	 */
	private static final int POST_REFRESH_STOP_SPACE = 3000;
	
	private TextPaint mTextPaint;
	private Paint mAnimPaint;
	private Paint mAnimHeaderPaint;
	private Interpolator mInterpolator;
	//绘制的最大最小值
	private int maxProgress = 100;
	private int minProgress = 0;
	private int progress = 0;
	private Paint pathCirclePaint;
	private Paint althCirclePaint;
	/**
	 * endColor sits at the top of the gradient and startColor at mViewSize*10.
	 */
	private int endColor = 0xFFFC3556;
	private int startColor = 0xFFFFFF7F;
	private int strokeWidth = 4;
	private int mViewHeight = 0;
	private int mViewWidth = 0;
	private int mViewSize = 0;
	private int mViewRadius = 0;
	private int mCenterX = 0;
	private int mCenterY = 0;
	private double mOffestY = 0;
	private String unit = "";
	
	private int mAnimRaius;
	private int mAnimStrokeHeaderRadius = 2;
	private final float ROTATE_ANGLE_SPACE = 0.5f;
	//重绘动画角度
	private float mRoundAngle = 0;
	
	public HeatingShowPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public HeatingShowPanel(Context context) {
		this(context, null);
	}
	
	/**
	 * 初始化画笔
	 * 
	 * @param context
	 *            context
	 * @param attrs
	 *            attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		pathCirclePaint = new Paint();
		pathCirclePaint.setAntiAlias(true);
		pathCirclePaint.setStyle(Paint.Style.FILL);
		
		althCirclePaint = new Paint();
		althCirclePaint.setAntiAlias(true);
		althCirclePaint.setStyle(Paint.Style.STROKE);
		
		// Ring width becomes 3 dp in pixels, replacing the default of 4.
		strokeWidth = MyUtils.dip2px(context, 3);
	}
	


	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The gradient spans ten view heights and mirrors; shifting it by mOffestY slides it so
		// the band matching the progress shows inside the disc.
		LinearGradient lg = new LinearGradient(0, 0, 0, mViewSize*10 , endColor, startColor , Shader.TileMode.MIRROR);
		Matrix matrix = new Matrix();
		matrix.preTranslate(0, (float) mOffestY);
		lg.setLocalMatrix(matrix);
		pathCirclePaint.setShader(lg); 
		canvas.drawCircle(mCenterX, mCenterY, mViewRadius, pathCirclePaint);
		
		althCirclePaint.setColor(0x195B0116);
		althCirclePaint.setStrokeWidth(strokeWidth);
		// The radius is reduced by half the stroke so the ring's outer edge meets the disc edge.
		canvas.drawCircle(mCenterX, mCenterY, mViewRadius - strokeWidth/2, althCirclePaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewWidth = measureSize(widthMeasureSpec);
		mViewHeight = measureSize(heightMeasureSpec);
		// If either side measures zero, the parent's result is kept and center and radius keep
		// their earlier values.
		if(mViewWidth != 0 && mViewHeight != 0){
			mViewSize = Math.min(mViewWidth, mViewHeight);			
			setMeasuredDimension(mViewSize, mViewSize);			
			mCenterX = mViewSize/2;
			mCenterY = mViewSize/2;
			mViewRadius = mViewSize/2;
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 测量view的大小
	 * 
	 * @param measureSpec
	 *            measureSpec
	 * @return size
	 */
	private int measureSize(int measureSpec) {
		// AT_MOST, UNSPECIFIED and EXACTLY all return the offered size.
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int result = 0;
		switch (mode) {
		// AT_MOST takes the offered size too, so onMeasure squares the view to the smaller side.
		case MeasureSpec.AT_MOST:
		case MeasureSpec.UNSPECIFIED:
		case MeasureSpec.EXACTLY:
			result = size;
			break;
		default:
			break;
		}
		return result;
	}
		
	public void setProgress(int progress) {
		this.progress = progress;
		// Integer arithmetic runs before widening: size 300 and range 0..100 give 2700/100 = 27,
		// and progress 40 gives offset 150 + 60*27 = 1770. Equal max and min throw
		// ArithmeticException; before measuring the offset is 0 and stays so until the next call.
		double mSingSize = mViewSize*9/(maxProgress - minProgress);
		mOffestY = mViewRadius + (maxProgress-progress)*mSingSize;				
		invalidate();
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Limits take effect only on the next setProgress, which is where they are used.
	 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setMinProgress(int minProgress) {
		this.minProgress = minProgress;
	}

	/**
	 * Colors apply on the next draw, since onDraw builds a new gradient every time.
	 */
	public void setEndColor(int endColor) {
		this.endColor = endColor;
	}

	public void setStartColor(int startColor) {
		this.startColor = startColor;
	}

	private void drawRoundAnim(Canvas canvas){
		float angle = mRoundAngle;
		
		final float interpolation = mInterpolator.getInterpolation(angle / 360);
		angle = interpolation * 360;
		
		canvas.save();
		// Moves the origin to the view center so the rotation turns around it.
		canvas.translate(mViewWidth/2, mViewHeight/2);
		canvas.rotate(angle);
		
		canvas.drawCircle(0, 0, mAnimRaius , mAnimPaint);

		canvas.drawCircle(0, -mAnimRaius, mAnimStrokeHeaderRadius, mAnimHeaderPaint);
		canvas.restore();
	}
	
	public void startRotateAnim(){
		// Removing first keeps only one runnable queued when start is called repeatedly.
		stopRotateAnim();
		postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
	}
	
	public void stopRotateAnim(){
		removeCallbacks(mRoundAnimRunnable);
	}
	
	/**
	 * Only rewinds the angle; a queued runnable keeps running.
	 */
	public void resetRotateAnim(){
		mRoundAngle = 0;
	}
	
	//重绘角度任务
    private Runnable mRoundAnimRunnable = new Runnable() {
        @Override
        public void run() {

        	mRoundAngle += ROTATE_ANGLE_SPACE;
            invalidate();

            // After a full turn the next step waits the longer stop delay and the angle restarts
            // from 0.
            if (mRoundAngle >= 360) {
            	postDelayed(this, POST_REFRESH_STOP_SPACE);
            	mRoundAngle = 0;
            } else {
            	postDelayed(this, POST_REFRESH_DELAY);
            }
        }
    };
}

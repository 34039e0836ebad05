/*
 * Draws a circle filled with a vertical two-color gradient, plus a thin translucent ring at its
 * edge, and moves between gradients by sliding a taller shader. A four-stop gradient spanning
 * three view heights holds the old top, old bottom, new top and new bottom colors. onDraw shifts
 * that gradient upward by 2 * fraction * height, and the fraction comes either from the private
 * animation or from setCurOffset. Size is read lazily on the first draw, so color calls made
 * before then only record the colors and mAnimTrans, and initViewSize builds the matching shader
 * later.
 */
package com.galmevo.common.tcm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class CirclePanelCourlorView extends View
{
	private static final int SF_ANIM_DURATION = 800;
	/**
	 * Preset top and bottom pairs picked by startTrans(int); each row needs at least two entries,
	 * with index 0 as the top color.
	 */
	private int[][] mColors = new int[][] {
			            { 0xffa6ff94, 0xff38c1ff },
			            { 0xff3243d2, 0xff53bdf1 },
			            { 0xffff5c23, 0xffffd1d1 },
			            { 0xffedd99c, 0xff50d5d1 },
			            { 0xffa5fe7f, 0xff5fe471 },
			            { 0xffa6cff9, 0xff3498ff }
	};
	
	/**
	 * Colors currently shown; buildTransShader(int...) overwrites them with the target pair as
	 * soon as a transition begins, so getTopColor reports the target for the whole animation.
	 */
	private int mLastTopColor = 0xffa6ff94;
	private int mLastBottomColor = 0xff38c1ff;
	private int mWidth; 
	private int mHeight;
	private int mCenterX;
	private int mCenterY;
	private int mAlphaStrokeSize;
	private float mAlphaStrokeRadius;
	private int mAlphaStrokeColor = 0x205b0116;
	/**
	 * Divisor for setCurOffset; setMaxOffset accepts only positive values, so it never becomes
	 * zero.
	 */
	private int mMaxTransOffsetNum = 1;
	/**
	 * Shared fraction from 0 to 1, set by the animation or by setCurOffset, and back to 0 by
	 * setTransColor. onDraw turns it into an upward shift of 2 * fraction * height.
	 */
	private float mInterpolater;
	/**
	 * Decides which shader initViewSize builds once size arrives: four-stop after startTrans,
	 * two-stop after setTransColor.
	 */
	private boolean mAnimTrans = false;
	/**
	 * Ring width as a share of height: a height of 500 gives 7 pixels after rounding.
	 */
	private float mAlphaStrokeSizeScale = 0.014f;
	private Paint mPaint;
	private Paint mAlphaPaint;
	private Matrix mMatrix;
	private Shader mColorShader;

	public CirclePanelCourlorView(Context context) {
		this(context, null);
	}

	public CirclePanelCourlorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setColors(int[][] colors) {
		this.mColors = colors;
	}

	/**
	 * 开始渐变到指定渐变 色
	 * @param index index {@link #mColors}, 要和顶部底部颜色一致, 主要和开始结束点一一对应才行
	 */
	public void startTrans(int index) {
		// Throws ArrayIndexOutOfBoundsException when index is outside mColors or the chosen row
		// has fewer than two colors.
		startTrans(mColors[index][0], mColors[index][1]);
	}
	
	/**
	 * 开始渐变到指定渐变底 色
	 * @param topColor
	 * @param bottomColor
	 */
	public void startTrans(int topColor, int bottomColor) {
		mAnimTrans = true;
		// Same pair as now, so there is nothing to animate, yet mAnimTrans stays set.
		if (mLastTopColor == topColor && mLastBottomColor == bottomColor) {
			return ;
		}
		
		// Before the first layout there is no height for the shader, so only the target is stored
		// and initViewSize later draws it without animation.
		if (mWidth == 0 || mHeight == 0) {
			mLastTopColor = topColor;
			mLastBottomColor = bottomColor;
			return ;
		}
		
		// With null positions the four stops land at 0, h, 2h and 3h, so a shift of 0 shows the
		// old pair and a shift of 2h shows the new pair.
		mColorShader = buildTransShader(mLastTopColor, mLastBottomColor, topColor, bottomColor);
		
		TransAnimator ta = new TransAnimator();
		ta.setInterpolator(new DecelerateInterpolator());
		ta.setDuration(SF_ANIM_DURATION);
		startAnimation(ta);
	}
	
	/**
	 * 设置最大滑动偏移量
	 * @param max
	 */
	public void setMaxOffset(int max) {
		if (max > 0) {
			mMaxTransOffsetNum = max;
		}
	}
	
	/**
	 * 设置当前的偏移量, 对应 {@link #setMaxOffset(int)}
	 * @param offset
	 */
	public void setCurOffset(int offset) {
		// Example: max 4 and offset 2 give 0.5, a shift of one height that shows the old bottom
		// blending into the new top.
		mInterpolater = offset * 1.0f / mMaxTransOffsetNum;
		invalidate();
	}
	
	/**
	 * 设置不带动画的渐变色
	 * @param topColor
	 * @param bottomColor
	 */
	public void setTransColor(int topColor, int bottomColor) {
		mAnimTrans = false;
		mLastTopColor = topColor;
		mLastBottomColor = bottomColor;
		
		if (mWidth == 0 || mHeight == 0) {
			// 和 mAnimTrans 结合起来就知道稍后如何绘制
			return ;
		}
		
		// A transition still running stops, and the shift it left goes back to zero so the two
		// colors show.
		clearAnimation();
		mInterpolater = 0;
		mColorShader = buildTransShader();
		invalidate();
	}
	
	/**
	 * 返回较后设置的或动画过程中的渐变顶部颜色
	 * @return
	 */
	public int getTopColor() {
		return mLastTopColor;
	}
	
	/**
	 * 设置指点的透明外弧颜色
	 * @param color
	 */
	public void setAlphaStrokeColor(int color) {
		mAlphaStrokeColor = color;
		mAlphaPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initViewSize();
		
		if (mColorShader != null) {
			// translate shader
			mMatrix.setTranslate(0, -2 * mInterpolater * mHeight);
			mColorShader.setLocalMatrix(mMatrix);
		}
		
		mPaint.setShader(mColorShader);
		// The fill radius is half the width while the ring is sized from the height, so the two
		// meet exactly only in a square view.
		canvas.drawCircle(mCenterX, mCenterY, mCenterX, mPaint);
		canvas.drawCircle(mCenterX, mCenterY, mAlphaStrokeRadius, mAlphaPaint);
	}
	
	private void init(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		
		mAlphaPaint = new Paint();
		mAlphaPaint.setAntiAlias(true);
		mAlphaPaint.setStyle(Paint.Style.STROKE);
		mAlphaPaint.setColor(mAlphaStrokeColor);
		
		mMatrix = new Matrix();
	}
	
	private void initViewSize() {
		// Runs once, on the first draw with a nonzero measured size; later size changes are not
		// picked up because the fields then stay nonzero.
		if (mWidth == 0 || mHeight == 0) {
			mWidth =  getMeasuredWidth();
			mHeight = getMeasuredHeight();
			
			if (mAnimTrans) {
				// Old and new pairs are identical here, so any shift shows the same colors until
				// the next startTrans.
				mColorShader = buildTransShader(mLastTopColor, mLastBottomColor, mLastTopColor, mLastBottomColor);
			} else {
				mColorShader = buildTransShader();
			}
			
			mCenterX = mWidth / 2;
			mCenterY = mHeight / 2;
			mAlphaStrokeSize = Math.round(mHeight * mAlphaStrokeSizeScale);
			// Centering the stroke this far out puts its outer edge at half the height: height 500
			// and stroke 7 give a radius of 246.5.
			mAlphaStrokeRadius = (mHeight - mAlphaStrokeSize) * 0.5f;
			mAlphaPaint.setStrokeWidth(mAlphaStrokeSize);
		}
	}

	private Shader buildTransShader(int... colors) {
		mLastTopColor = colors[2];
		mLastBottomColor = colors[3];
		LinearGradient lg = new LinearGradient(0, 0, 0, mHeight * 3, colors, null,
				Shader.TileMode.CLAMP);
		return lg;
	}
	
	private Shader buildTransShader() {
		// Two stops over three heights: with no shift the view shows only the first third of the
		// top-to-bottom blend.
		LinearGradient lg = new LinearGradient(0, 0, 0, mHeight * 3, mLastTopColor, mLastBottomColor,
				Shader.TileMode.CLAMP);
		return lg;
	}

	/**
	 * Feeds the decelerated time, running from 0 to 1 over SF_ANIM_DURATION, into mInterpolater
	 * and redraws on each frame.
	 */
	private class TransAnimator extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			mInterpolater = interpolatedTime;
			invalidate();
		}
		
	}
}

/*
 * Draws a battery icon: an outlined rounded body taking 85% of the view width, a curved cap to its
 * right, and either a level bar scaled to the power or a lightning bolt while charging. onDraw
 * recomputes all geometry from the current size and state, then paints. setPower and
 * setChargeState request a redraw; the other setters only store values for the next one. Power
 * counts as low below a threshold, or in the new display mode only at exactly 5, where the bar is
 * pinned to a fifth of full width.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View
{
	private Paint mBatteryPaint;
	private Paint mPowerPaint;

	private RectF mBatteryRect;
	private RectF mPowerRect;

	/*电池的颜色*/
	private int mLowPowerColor = Color.parseColor("#FF7B7B");
	private int mBatteryBodyColor = Color.parseColor("#66FFFFFF");
	private int mBatteryPowerColor = Color.parseColor("#74FF77");
	private int mPowerChargeColor = Color.parseColor("#66FFFFFF");

	/*默认的参数的基础值*/
	private float mBatteryStroke = 2f;
	/**
	 * mBatteryStroke above, mPowerPadding and mBatteryRound are dp values that initView multiplies
	 * by density; the height, width and cap sizes are overwritten by calculateView before every
	 * draw.
	 */
	private float mBatteryHeight = 30f;
	private float mBatteryWidth = 60f;
	private float mCapHeight = 18f;
	private float mCapWidth = 6f;
	private float mBatteryRound = 2f;
	private float mPowerPadding = 0.8f;
	private float mPowerHeight = 0f;
	private float mPowerWidth = 0f;
	/**
	 * Kept in 0..100 by setPower; being a float, mPower / 100 in calculateView is a fraction, e.g.
	 * 45 gives 0.45 of the bar.
	 */
	private float mPower = 0f;
	/**
	 * In the default mode a power below this turns body and bar mLowPowerColor; setLowPowerValue
	 * keeps it in 0..100.
	 */
	private float minPowerLow = 20f;
	private Path mPath = null;
	private Path mChargePath = null;

	private boolean mIsCharging = false;

	private float density = 1f;

	/**
	 * When set, only a power of exactly 5 counts as low and draws a fixed 20% bar, ignoring
	 * minPowerLow.
	 */
	private boolean isSupportNewBattery = false;

	public BatteryView(Context context)
	{
		super( context );
		initView();
	}

	public BatteryView(Context context, AttributeSet attrs)
	{
		super( context, attrs );
		initView();
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super( context, attrs, defStyleAttr );
		initView();
	}

	/**
	 * Runs from each constructor; it scales the dp sizes in place, then sets up the outline paint
	 * as a stroke and the level paint as a fill.
	 */
	public void initView()
	{
		density = getContext().getResources().getDisplayMetrics().density;
		mBatteryStroke *= density;
		mPowerPadding *= density;
		mBatteryRound *= density;

		//外观的画笔
		mBatteryPaint = new Paint();
		mBatteryPaint.setColor( mBatteryBodyColor );
		mBatteryPaint.setAntiAlias( true );
		mBatteryPaint.setStyle( Paint.Style.STROKE );
		mBatteryPaint.setStrokeWidth( mBatteryStroke );
		mBatteryPaint.setStrokeCap( Paint.Cap.ROUND );

		//电量的画笔
		mPowerPaint = new Paint();
		mPowerPaint.setColor( mBatteryPowerColor );
		mPowerPaint.setAntiAlias( true );
		mPowerPaint.setStyle( Paint.Style.FILL );
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw( canvas );
		canvas.save();
		// Geometry is rebuilt on every draw so it follows the current size, power and charging
		// state.
		calculateView();

		//绘制电池体
		if(isSupportNewBattery)
		{
			if(mPower==5)
			{
				mBatteryPaint.setColor( mLowPowerColor );
			}
			else
			{
				mBatteryPaint.setColor( mBatteryBodyColor );
			}
		}
		else
		{
			if(mPower<minPowerLow){
				mBatteryPaint.setColor( mLowPowerColor );
			}else{
				mBatteryPaint.setColor( mBatteryBodyColor );
			}
		}

		// Reset each draw because the cap step below switches this same paint to FILL.
		mBatteryPaint.setStyle( Paint.Style.STROKE );
		canvas.drawRoundRect( mBatteryRect, mBatteryRound, mBatteryRound, mBatteryPaint );
		//绘制电池帽
		mBatteryPaint.setStyle( Paint.Style.FILL );
		// Filling the open cap curve closes it with a straight line back to its start, giving a
		// half-round cap against the body's right edge.
		canvas.drawPath( mPath, mBatteryPaint );

		if(mIsCharging)
		{
			//充电样式
			mPowerPaint.setColor( mPowerChargeColor );
			// While charging, the bolt replaces the level bar, so the power level is not shown.
			canvas.drawPath( mChargePath, mPowerPaint );
		}else
		{
			//绘制电池能量
			if(isSupportNewBattery)
			{
				if(mPower==5)
				{
					mPowerPaint.setColor( mLowPowerColor );
				}
				else
				{
					mPowerPaint.setColor( mBatteryPowerColor );
				}
			}
			else
			{
				if(mPower<minPowerLow){
					mPowerPaint.setColor( mLowPowerColor );
				}else{
					mPowerPaint.setColor( mBatteryPowerColor );
				}
			}

			canvas.drawRect( mPowerRect, mPowerPaint );
		}

		canvas.restore();
	}

	/**
	 * 设置参数
	 */
	private void calculateView()
	{
		mBatteryHeight = getHeight();
		// With a width of 100, the body is 85 and mCapWidth 11.05; control points at 1.5 times
		// that make the curve bulge about 12.4, inside the remaining 15.
		mBatteryWidth = getWidth() * 0.85f;
		//电池帽的高度
		mCapHeight = mBatteryHeight * 0.7f;
		//电池帽的宽度
		mCapWidth = mBatteryWidth * 0.13f;
		//电池的能量区域的高度
		mPowerHeight = mBatteryHeight - mBatteryStroke - mPowerPadding * 2;
		//电池的能量区域的宽度
		mPowerWidth = mBatteryWidth - mBatteryStroke - mPowerPadding * 2;

		//电池体的位置
		mBatteryRect = new RectF(
				0,
				0,
				mBatteryWidth,
				mBatteryHeight );

		//电池帽
		mPath = new Path();
		mPath.moveTo( mBatteryWidth, (mBatteryHeight - mCapHeight) / 2 );
		mPath.cubicTo(
				mBatteryWidth + mCapWidth * 1.5f,
				(mBatteryHeight - mCapHeight) / 2,
				mBatteryWidth + mCapWidth * 1.5f ,
				((mBatteryHeight - mCapHeight) / 2) + mCapHeight,
				mBatteryWidth,
				mBatteryHeight - (mBatteryHeight - mCapHeight) / 2
		);

		//充电样式
		if(mIsCharging)
		{
			// The bolt path is rebuilt from the current size on every draw.
			initChargeState();
		}
		else
		{
			// The bar's near edge sits half a stroke plus one padding inside the body; mPowerWidth
			// subtracts a full stroke and two paddings, so its full-width far edge is symmetric.
			if ( isSupportNewBattery&&mPower==5 )
			{
				mPowerRect = new RectF(
						mBatteryStroke / 2 + mPowerPadding,
						mBatteryStroke / 2 + mPowerPadding,
						mBatteryStroke / 2 + mPowerPadding + mPowerWidth * 0.2f,
						mBatteryStroke / 2 + mPowerPadding + mPowerHeight
				);
			}
			else
			{
				//能量
				mPowerRect = new RectF(
						mBatteryStroke / 2 + mPowerPadding,
						mBatteryStroke / 2 + mPowerPadding,
						mBatteryStroke / 2 + mPowerPadding + mPowerWidth * (mPower / 100),
						mBatteryStroke / 2 + mPowerPadding + mPowerHeight
				);
			}
		}
	}

	/**
	 * 初始化充电样式的Path
	 */
	private void initChargeState()
	{
		mChargePath = new Path();
		// Points are fractions of the body size, shifted by half the stroke, so the bolt scales
		// with the view; six points closed into a polygon.
		mChargePath.moveTo( mBatteryStroke / 2 + mBatteryWidth * 0.364f, mBatteryHeight * 0.554f );
		mChargePath.lineTo( mBatteryStroke / 2 + mBatteryWidth * 0.548f, mBatteryHeight * 0.130f );
		mChargePath.lineTo( mBatteryStroke / 2 + mBatteryWidth * 0.530f, mBatteryHeight * 0.450f );
		mChargePath.lineTo( mBatteryStroke / 2 + mBatteryWidth * 0.630f, mBatteryHeight * 0.450f );
		mChargePath.lineTo( mBatteryStroke / 2 + mBatteryWidth * 0.444f, mBatteryHeight * 0.870f );
		mChargePath.lineTo( mBatteryStroke / 2 + mBatteryWidth * 0.480f, mBatteryHeight * 0.554f );
		mChargePath.close();
	}

	/**
	 * 设置是否支持新的电量显示方式
	 * @param isSupport 是否支持
	 */
	public void setSupportNewBattery(boolean isSupport)
	{
		// Takes effect at the next redraw, since no invalidate is called here.
		isSupportNewBattery = isSupport;
	}

	/**
	 * 设置是否充电
	 *
	 * @param isCharge 是否在充电
	 */
	public void setChargeState(boolean isCharge)
	{
		this.mIsCharging = isCharge;
		invalidate();
	}

	/**
	 * 充电中的颜色
	 *
	 * @param color 颜色
	 */
	public void setChargeColor(int color)
	{
		this.mPowerChargeColor = color;
	}

	/**
	 * 电池电量低的临界值
	 *
	 * @param lowPowerValue 范围：0-100
	 */
	public void setLowPowerValue(float lowPowerValue)
	{
		// Clamped into 0..100: -5 becomes 0, 150 becomes 100.
		if ( 0 > lowPowerValue )
		{
			lowPowerValue = 0;
		}
		this.minPowerLow = lowPowerValue > 100 ? 100 : lowPowerValue;
	}

	/**
	 * 电池电量低的颜色
	 *
	 * @param color 颜色
	 */
	public void setLowPowerColor(int color)
	{
		this.mLowPowerColor = color;
	}

	/**
	 * 电池外观的颜色
	 *
	 * @param color 颜色
	 */
	public void setBatteryBodyColor(int color)
	{
		this.mBatteryBodyColor = color;
	}

	/**
	 * 电池能量的颜色
	 *
	 * @param color 颜色
	 */
	public void setBatteryPowerColor(int color)
	{
		this.mBatteryPowerColor = color;
	}

	/**
	 * 电池电量的显示
	 *
	 * @param power 电量的值，范围：0-100
	 */
	public void setPower(float power)
	{
		// Clamped like the threshold, then invalidate schedules onDraw to rebuild the bar.
		this.mPower = power;
		if ( mPower < 0 )
		{
			mPower = 0;
		}
		if ( mPower > 100 )
		{
			mPower = 100;
		}
		invalidate();
	}
}

/*
 * Draws a round status dial: a gradient-filled inner disc, an animated overlay chosen by sensor
 * type, a solid band out to the view edge, and a shadowed sweep-gradient ring on top. All radii
 * are density-scaled pixels computed in initOrRefreshSize, first in init and again on the first
 * onDraw once the measured size is known. setStatus picks the gradient color rows. initFlowView
 * must run before setFlowStatus(true), because enabling reads mBitmap. While flow is enabled, a
 * posted runnable invalidates every 8 ms, and each onDraw advances the animation state (startX,
 * flower positions, alpha counters).
 */
package com.galmevo.rf.sc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.lang.reflect.Method;
import java.util.Random;

public class CircleFlowView extends View implements IStatusView {
	
	private static final String TAG = CircleFlowView.class.getSimpleName();

	public static final int SENSOR_CO = 0;
	public static final int SENSOR_SMOKE = 1;
	public static final int SENSOR_GAS = 2;
	public static final int SENSOR_SOS = 3;
	private int SENSOR_TYPE;
	
	private int mDrawAreaSize = 264; // 单位dp
	private int mDrawCircleRadius; // 外圈半径,单位px
	private int mCircleRadius = 85; // 单位dp
	private int mStrokeSize = 20; // 单位dip
	private int mShadowWidth = 6; // 单位dip,阴影宽
	private int mPointRadius = 2; // 单位dip
	private float density = 1f;
	private float sizeScale = 1f;

	/**
	 * Re-posts itself after each invalidate, so it keeps running until stopFlower removes it from
	 * the view's queue.
	 */
	private class RefreshWaveRunnable implements Runnable {

		@Override
		public void run() {
			invalidate();
			postDelayed(this, 8);
		}
	}
	
	private int mOutSideRadius; // 单位px，外部圈圈
	private int mDrawOuterStrokeSize; // px单位

	private int mShadowColor = 0x20000000; // 阴影色
	/**
	 * Rows are selected by status value: 0 when on, 1 when off, 2 when on and the sensor type is
	 * SOS.
	 */
	private int[][] mInnerColors = {
	/*警报*/
	{ 0xfffe0970, 0xffff5667 },
	/*未警报*/{ 0xff684fe9, 0xff4373fb },
	/*sos警报*/{ 0xffff0100, 0xffff0100 } };
	private int[][] mOuterColors = {
	/*警报*/
	{ 0xfffffe01, 0xfff2fc43, 0xffe3fa88 },
	/*未警报*/{ 0xff2aedff, 0xff9ff1c3, 0xfffff391 },
	/*sos警报*/{ 0xffff8451, 0xfffd645c, 0xffff396a } };

	/**
	 * These values double as row indices into mInnerColors and mOuterColors.
	 */
	private static int S_STATUS_ON = 0;
	private static int S_STATUS_OFF = 1;

	private int mStatus = S_STATUS_OFF;
	
	private boolean mFlowEnable = false;

	private int mWidth;
	private int mHeight;

	private Paint mInnerAlpPaint; // 单色画笔
	private Paint mShadowPaint; // 阴影画笔
	private Paint mWhitePaint; // 白圈画笔
	private Paint mOuterPaint;
	private Paint mOutSidePaint;
	private Paint mInnerPaint;
	private Paint mWavePaint;
	private Bitmap mBitmap = null;
	private Paint mPaint = new Paint();
	Matrix m = new Matrix();
	private IStatusChange listener;
	private RefreshWaveRunnable mRefreshWaveRun;

	public CircleFlowView(Context context) {
		this(context, null);
	}

	public CircleFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);

	}

	@Override
	public void setStatus(boolean on) {
		// mStatus must be set before the shaders are built, because both builders read mStatus to
		// decide on the SOS row.
		mStatus = on ? S_STATUS_ON : S_STATUS_OFF;
		mOuterPaint.setShader(buildOuterShader(on ? S_STATUS_ON : S_STATUS_OFF));
		mInnerPaint.setShader(buildInnerShader(on ? S_STATUS_ON : S_STATUS_OFF));
		postInvalidate();
	}

	@Override
	public boolean getStatus() {
		return mStatus == S_STATUS_ON;
	}

	public boolean getFlowStatus() {
		return mFlowEnable;
	}

	public void setFlowStatus(boolean flow) {
		mFlowEnable = flow;
		if (mFlowEnable) {
			// Dereferences mBitmap, so initFlowView must have supplied a bitmap before flow is
			// enabled.
			startX = mDrawCircleRadius - mBitmap.getWidth();
			startFlower();
		} else {
			stopFlower();
		}
		postInvalidate();
	}

	/**
	 * 注册设备当前状态的改变
	 * 
	 * @param listener
	 */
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
		initIfNecessary();
		canvas.save();
		// Moves the origin to the view centre, so every circle and offset below is drawn relative
		// to the centre.
		canvas.translate(mWidth / 2, mHeight / 2);
		drawInnerCircle(canvas);
		
		if (SENSOR_TYPE == SENSOR_CO) {
			drawCoFlower(canvas);
		} else if (SENSOR_TYPE == SENSOR_SMOKE) {
			drawSmokeFlower(canvas);
		} else if (SENSOR_TYPE == SENSOR_GAS) {
			drawGasFlower(canvas);
		} else if (SENSOR_TYPE == SENSOR_SOS) {
			drawSosFlower(canvas);
		}
		
		// The band and ring are drawn after the overlay so they cover the overlay's edges.
		drawOutSideStroke(canvas);
		drawOuterStroke(canvas);
		canvas.restore();
	}

	private void drawOutSideStroke(Canvas canvas) {
		canvas.drawCircle(0, 0, mOutSideRadius, mOutSidePaint);
	}

	private void init(Context context, AttributeSet attrs) {

		// A true result shrinks every later size to 80%.
		if(hasSmartBar()) {
			sizeScale = 0.8f;
		}
		
		mOutSidePaint = new Paint();

		mOuterPaint = new Paint();
		mInnerPaint = new Paint();
		mInnerAlpPaint = new Paint();
		mWavePaint = new Paint();

		mShadowPaint = new Paint();
		mShadowPaint.setColor(mShadowColor);
		mShadowPaint.setAntiAlias(true);
		mShadowPaint.setStyle(Paint.Style.STROKE);
		mWhitePaint = new Paint();
		mWhitePaint.setColor(Color.WHITE);
		mWhitePaint.setAntiAlias(true);
		mWhitePaint.setStyle(Paint.Style.STROKE);

		mOuterPaint.setAntiAlias(true);
		mOuterPaint.setStyle(Paint.Style.STROKE);

		mInnerPaint.setAntiAlias(true);
		mInnerPaint.setStyle(Paint.Style.FILL);
		mInnerAlpPaint.setAntiAlias(true);
		mInnerAlpPaint.setStyle(Paint.Style.FILL);
		mInnerAlpPaint.setColor(mInnerColors[1][1]);

		mWavePaint.setAntiAlias(true);
		
		mOutSidePaint.setColor(CLibApplication.getAppContext().getResources().getColor(R.color.main_color));
		mOutSidePaint.setAntiAlias(true);
		mOutSidePaint.setStyle(Paint.Style.STROKE);
		
		initOrRefreshSize();

	}

	/**
	 * 更新各边界的大小
	 */
	private void initOrRefreshSize() {
		// Example with density 2 and sizeScale 1: mCircleRadius 170, mStrokeSize 40,
		// mDrawCircleRadius 210 and mDrawOuterStrokeSize 230.
		density = getResources().getDisplayMetrics().density * sizeScale;
		mDrawAreaSize = Math.round(264f * density);
		mCircleRadius = Math.round(85f * density);
		mStrokeSize = Math.round(20f * density);
		mShadowWidth = Math.round(6f * density);
		mPointRadius = Math.round(2f * density);
		mDrawCircleRadius = mCircleRadius + mStrokeSize;
		mDrawOuterStrokeSize = mCircleRadius + (mStrokeSize * 3 / 2);
		
		// 更新阴影画笔
		mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);
		mWhitePaint.setStrokeWidth(mShadowWidth);
		// 更新内外圈画笔宽度
		mOuterPaint.setStrokeWidth(mStrokeSize);
		mInnerPaint.setStrokeWidth(mStrokeSize);
		
		// The band runs from mDrawOuterStrokeSize out to mWidth. For a width of 600 and a ring
		// radius of 230, the stroke is 370 wide and centred at 415. During init mWidth is still 0,
		// so these values only become useful after initIfNecessary recomputes them.
		mOutSideRadius = mDrawOuterStrokeSize + ((mWidth - mDrawOuterStrokeSize) / 2);
		mOutSidePaint.setStrokeWidth(mWidth - mDrawOuterStrokeSize);
		
		// 更新渐变渲染
		mOuterPaint.setShader(buildOuterShader(mStatus));
		mInnerPaint.setShader(buildInnerShader(mStatus));

	}

	private void drawOuterStroke(Canvas canvas) {
		// 画阴影
		canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mShadowPaint);
		if (mStatus == S_STATUS_ON && SENSOR_TYPE == SENSOR_SOS) {
			// 画白圈
			canvas.drawCircle(0, 0,
					mDrawCircleRadius - mShadowWidth / 2, mWhitePaint);
			// Swaps the outer shader to the SOS row on every draw while this state holds.
			mOuterPaint.setShader(buildOuterShader(2));
		}
		// 画外边框
		canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mOuterPaint);
	}

	private void drawInnerCircle(Canvas canvas) {
		canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerPaint);
		// Only draws something for the gas sensor type.
		drawGasInner(canvas);
	}

	private Shader buildInnerShader(int status) {
		// The current state overrides the argument, so on plus SOS always yields row 2.
		if (mStatus == S_STATUS_ON && SENSOR_TYPE == SENSOR_SOS) {
			status = 2;
		}
		int color1 = mInnerColors[status][0];
		int color2 = mInnerColors[status][1];
		// A vertical gradient that spans exactly the disc diameter, from its top edge to its
		// bottom edge.
		Shader shader = new LinearGradient(0, -mCircleRadius - mStrokeSize, 0,
				mCircleRadius + mStrokeSize, color1, color2, Shader.TileMode.CLAMP);
		return shader;
	}

	private Shader buildOuterShader(int status) {
		if (mStatus == S_STATUS_ON && SENSOR_TYPE == SENSOR_SOS) {
			status = 2;
		}
		int color1 = mOuterColors[status][0];
		int color2 = mOuterColors[status][1];
		int color3 = mOuterColors[status][2];
		// Mirroring the colors makes the sweep meet itself with the same color at the seam.
		int[] colors = new int[] { color1, color2, color3, color3, color2,
				color1 };
		Shader shader = new SweepGradient(0, 0, colors, null);
		Matrix matrix = new Matrix();
		// SweepGradient starts at the positive x axis; the -90° rotation moves the start to the
		// top of the circle.
		matrix.postRotate(-90, 0, 0);
		shader.setLocalMatrix(matrix);
		return shader;
	}

	private void initIfNecessary() {
		if (mWidth == 0 || mHeight == 0) {
			mWidth = getMeasuredWidth();
			mHeight = getMeasuredHeight();

			// 绘制区域超出控件高度时按高度缩小
			if (mDrawAreaSize > mHeight) {
				// Example: with a height of 400, mDrawAreaSize 528 and mPointRadius 4, the scale
				// is multiplied by 396/528 = 0.75, and all sizes are then recomputed.
				sizeScale *= (mHeight - mPointRadius) / (1f * mDrawAreaSize);
			}

			initOrRefreshSize();
			Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight="
					+ mHeight + ", mDrawAreaSize=" + mDrawAreaSize);
		}
	}

	private boolean hasSmartBar() {
		// Reflectively calls a static Build.hasSmartBar when one exists. Any exception falls
		// through to the device-name check.
		try {
			Method method = Class.forName("android.os.Build").getMethod(
					"hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (Exception e) {
		}
		if( Build.DEVICE.equals("mx2")) {
			return true;
		} else if( Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9") ) {
			return false;
		}
		return false;
	}

	// 开始渲染
	private void startFlower() {
		// Removing the pending callback before posting keeps repeated enables from running two
		// refresh loops.
		if (mRefreshWaveRun == null){
			mRefreshWaveRun = new RefreshWaveRunnable();
		}else{
			removeCallbacks(mRefreshWaveRun);
		}
		post(mRefreshWaveRun);
	}

	// 停止渲染
	private void stopFlower() {
		if (mRefreshWaveRun != null)
			removeCallbacks(mRefreshWaveRun);
	}
	
	public Bitmap zoomImageByHeight(Bitmap bgimage, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float scaleHeight = ((float) newHeight) / height;
		// Uses one factor for both axes to keep the aspect ratio; for example, 100x50 scaled to
		// height 42 becomes 84x42.
		float scaleWidth = scaleHeight;
		// 设置缩放比例
		matrix.setScale(scaleWidth, scaleHeight);
		// 建立新的bitmap，其内容是对原bitmap的缩放后的图
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	/**
	 * 初始化漂浮view
	 * 
	 * @param bitmap
	 * @param sensorType
	 */
	public void initFlowView(Bitmap bitmap, int sensorType) {
		
		mBitmap = bitmap;
		SENSOR_TYPE = sensorType;
		if (SENSOR_TYPE == SENSOR_CO) {
			
			// Scales to the radius current at this call; if that is before the first draw, it can
			// differ from the radius after the height fit.
			mBitmap = zoomImageByHeight(mBitmap, 0.2 * mDrawCircleRadius);
			flowers = new MyFlower[20];
			mRandom = new Random();
			addRect();
		} else if (SENSOR_TYPE == SENSOR_SMOKE) {
			
			mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 2);
			startX = mDrawCircleRadius - mBitmap.getWidth();
			// With a radius of 210 this is 6.3, but the int cast in drawSmokeFlower makes each
			// step 6 px.
			flowSpeed = 0.03f * mDrawCircleRadius;
		} else if (SENSOR_TYPE == SENSOR_GAS) {
			
			mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 1.5);
			startX = mCircleRadius - mBitmap.getWidth();
			flowSpeed = 0.08f * mDrawCircleRadius;
		} else if (SENSOR_TYPE == SENSOR_SOS) {
			
			// The pulse paint switches to innerBgColor for SOS; the other types keep the default
			// off-state color.
			mInnerAlpPaint.setColor(innerBgColor);
			mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 2);
		}

	}

	public void recly() {
		if (null != mBitmap && !mBitmap.isRecycled()) {
			// Once recycled, the bitmap cannot be drawn, so a new one has to come from
			// initFlowView before any overlay is drawn again.
			mBitmap.recycle();
			System.gc();
		}
	}

	private MyFlower[] flowers;
	private Random mRandom;

	public void addRect() {
		for (int i = 0; i < flowers.length; i++) {
			MyFlower rect = new MyFlower();
			flowers[i] = rect;
		}
	}

	private class MyFlower {
		private int x, y;
		private int xOffset;
		private int yOffset;
		private int alpha;
		private float scale;
		private int rotateDegrees;

		public MyFlower() {
			init();
		}

		public void init() {
			// x falls in [-R, R) and y starts at the bottom edge, so each flower rises from the
			// bottom of the disc.
			x = -mDrawCircleRadius + mRandom.nextInt(mDrawCircleRadius * 2);
			y = mDrawCircleRadius;
			alpha = mRandom.nextInt(100) + 100;
			// With round(density) = 2, xOffset is -2 or -1 and yOffset is 2 or 3.
			xOffset = mRandom.nextInt(Math.round((density * 1))) - Math.round((density * 1));
			yOffset = mRandom.nextInt(Math.round((density * 1))) + Math.round((density * 1));
			
			Log.d("DEBUG", "--- density" + density);
			
			float rand = mRandom.nextFloat();
			if (rand > 0.8 && rand < 1) {
				scale = 1f;
			} else if (rand > 0.6 && rand <= 0.8) {
				scale = 0.9f;
			} else if (rand > 0.4 && rand <= 0.6) {
				scale = 0.8f;
			} else {
				scale = 0.6f;
			}
			// Dividing by scale offsets the canvas.scale applied when drawing, so the flower still
			// appears at its unscaled spot.
			x /= scale;
			y /= scale;
			
			xOffset *= scale;
			// Kept at least 1 so every flower keeps rising after scaling.
			yOffset = Math.max(1, (int) (yOffset * scale));
			
			if (mRandom.nextBoolean()) {
				rotateDegrees = mRandom.nextInt(30);
			} else {
				rotateDegrees = -mRandom.nextInt(30);
			}
		}
	}

	private void drawCoFlower(Canvas canvas) {
		if (!mFlowEnable) {
			return;
		}
		if (mBitmap == null) {
			return;
		}
		for (int i = 0; i < flowers.length; i++) {
			MyFlower rect = flowers[i];
			// The sideways step flips direction at each half-radius band, which makes the flower
			// sway as y decreases.
			if (mDrawCircleRadius > rect.y && mDrawCircleRadius / 2 < rect.y) {
				rect.x = rect.x - rect.xOffset;
			} else if (mDrawCircleRadius / 2 > rect.y && rect.y > 0) {
				rect.x = rect.x + rect.xOffset;
			}
			if (rect.y < 0 && -mDrawCircleRadius / 2 < rect.y) {
				rect.x = rect.x - rect.xOffset;
			} else if (-mDrawCircleRadius / 2 > rect.y
					&& -mDrawCircleRadius < rect.y) {
				rect.x = rect.x + rect.xOffset;
			}
			rect.y = rect.y - rect.yOffset;

			canvas.save();
			mPaint.setAlpha(rect.alpha);
			canvas.scale(rect.scale, rect.scale);
			canvas.rotate(rect.rotateDegrees);

			canvas.drawBitmap(mBitmap, rect.x, rect.y, mPaint);
			canvas.restore();
			// The limits are divided by scale because x and y are in scaled canvas units; a flower
			// leaving the circle is re-randomised at the bottom.
			if (rect.y <= -mDrawCircleRadius / rect.scale
					|| rect.x >= mDrawCircleRadius / rect.scale
					|| rect.x <= -mDrawCircleRadius / rect.scale) {
				rect.init();
			}
			flowers[i] = rect;
		}
	}

	private float flowSpeed;
	private int startX;

	private void drawSmokeFlower(Canvas canvas) {
		if (!mFlowEnable) {
			return;
		}
		if (mBitmap == null) {
			return;
		}
		canvas.save();
		canvas.drawBitmap(mBitmap, startX, -mDrawCircleRadius, mPaint);
		canvas.restore();

		// Moves the strip right each frame. Once its left edge reaches -R, it jumps back to R
		// minus its width and loops.
		startX = (int) (startX + flowSpeed);
		if (startX >= -mDrawCircleRadius) {
			startX = mDrawCircleRadius - mBitmap.getWidth();
		}
	}

	private void drawGasFlower(Canvas canvas) {
		if (!mFlowEnable) {
			return;
		}
		if (mBitmap == null) {
			return;
		}
		canvas.save();
		// The strip is 1.5 times the outer radius tall and starts two inner radii above the
		// centre.
		canvas.drawBitmap(mBitmap, startX, -mCircleRadius * 2, mPaint);
		canvas.restore();

		startX = (int) (startX + flowSpeed);
		if (startX >= -mCircleRadius) {
			startX = mCircleRadius - mBitmap.getWidth();
		}
	}

	private int alpGas = 0;
	private boolean aplUp = true;
	boolean change = false;
	
	private void drawGasInner(Canvas canvas) {
		if (SENSOR_TYPE == SENSOR_GAS) {
			if (aplUp) {
				// Alpha runs 0 to 255 and back, one step per draw; at 8 ms frames each direction
				// takes about 2 s.
				alpGas++;
				if (alpGas == 255) {
					aplUp = false;
				}
			} else {
				alpGas--;
				if (alpGas == 0) {
					aplUp = true;
				}
			}
			mInnerAlpPaint.setAlpha(alpGas);
			canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerAlpPaint);
			// The grid resource is decoded and scaled on every call, to a square of 2R plus the
			// ring radius (650 px when R is 210 and the ring radius is 230).
			Bitmap bitmap = BitmapFactory.decodeResource(CLibApplication
					.getAppContext().getResources(),
					R.drawable.rf_gas_center_grid);
			Bitmap mBitmapGrid = zoomImageBitmap(bitmap, mDrawCircleRadius * 2
					+ mDrawOuterStrokeSize, mDrawCircleRadius * 2
					+ mDrawOuterStrokeSize);
			canvas.drawBitmap(mBitmapGrid, -mBitmapGrid.getWidth() / 2,
					-mBitmapGrid.getHeight() / 2, mPaint);
		}
	}

	public static Bitmap zoomImageBitmap(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 设置缩放比例
		matrix.postScale(scaleWidth, scaleHeight);
		// 建立新的bitmap，其内容是对原bitmap的缩放后的图
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	private int alpha = 255;
	private int alphaBg = 50;
	private int innerBgColor = Color.parseColor("#fff200");

	private void drawSosFlower(Canvas canvas) {
		if (!mFlowEnable) {
			return;
		}
		if (mBitmap == null) {
			return;
		}

		drawSosInner(canvas);

		// The bitmap was scaled to height 2R, so its top-left corner at (-R, -R) lines its top
		// edge up with the top of the disc.
		canvas.drawBitmap(mBitmap, -mDrawCircleRadius, -mDrawCircleRadius, mPaint);

	}

	private void drawSosInner(Canvas canvas) {
		mInnerAlpPaint.setAlpha(alphaBg);
		// The drawn alpha steps 50, 52, … 140. The next value, 142, resets to 50, which gives a
		// 46-frame pulse.
		alphaBg += 2;
		if (alphaBg > 140) {
			alphaBg = 50;
		}
		canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerAlpPaint);
	}

}

/*
 * Animates a scene on a translucent SurfaceView from its own render thread: a blue fill, a cloud
 * bitmap fitted to the view width, and a magnifier bitmap that glides between four spots on the
 * cloud and back to its start. surfaceCreated sizes everything through init and starts the thread.
 * run repaints about every 50 ms and calls calculateDBAndManifier once per frame to advance a
 * six-state cycle. surfaceDestroyed calls stop, which ends the loop, joins the thread and only
 * then recycles the bitmaps. The render thread and the holder callbacks share isRun, the bitmaps
 * and the matrices.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galmevo.airplug.R;

/**
 * Serves as both the holder callback and the Runnable of its own render thread, so the surface
 * lifecycle starts and stops the drawing.
 */
public class CloudMatchPanel extends SurfaceView implements SurfaceHolder.Callback, Runnable{

	private final static short ACCELERATION = 5;//加速度
	private final static int ROTATE_UPDATE_RATE = 1200;//旋转图片的更新速率
	private final static short SLEEP_TIME = 50;//睡眠时间50ms
	/** 缩放因子提高24% **/
	private static final float DB_SCALE_RATE = 1.24f;
	/** 缩放变化量4%--1.0f 变化至 1.24f**/
	private static final float DB_SCALE_DELTA = 0.04f;
	/**
	 * Six additions of 0.04 to 1.0f do not land exactly on 1.24f, so the states compare the scale
	 * against DB_SCALE_RATE within this tolerance.
	 */
	private static final double FLOAT_ZERO = 0.01;
	
	private static final int BACKGROUND_PANEL = Color.parseColor("#FF28AAE5");
	private int mScreenHeight = 0;//屏幕高度
	private int mScreenWidth = 0;//屏幕宽度
	
	private Paint mPaint = null;//画笔
	//是否运行
	private volatile boolean isRun = true;
	private Thread mThread = null;
	private Canvas mCanvas = null;//画布
	private Rect mScreenRect = null;
	private SurfaceHolder mSurfaceHolder = null;
	
	/** 主背景云图**/
	private Bitmap mCloudBitmap = null;
	private Matrix mCloudMatrix = new Matrix();
	
	/**
	 * Each of these matrices starts as a translation to its point; during its state it is
	 * post-scaled around that point by a growing factor, then reset to the plain translation.
	 */
	private Matrix mDBMatrix1 = new Matrix();
	private Point mDBPoint1 = new Point();
	
	private Matrix mDBMatrix2 = new Matrix();
	private Point mDBPoint2 = new Point();
	
	private Matrix mDBMatrix3 = new Matrix();
	private Point mDBPoint3 = new Point();
	
	private Matrix mDBMatrix4 = new Matrix();
	private Point mDBPoint4 = new Point();
	
	/** 对应四个点的缩放因子 **/
	private float mDBScale1 = 1.0f;
	/**
	 * mDBScale3 is shared by states 3 and 5; state 3 resets it to 1.0 so that state 5 can grow it
	 * again.
	 */
	private float mDBScale2 = 1.0f;
	private float mDBScale3 = 1.0f;
	private float mDBScale4 = 1.0f;
	/** 0:放大镜回到初始位置  1:mDBScale1 2:mDBScale2 3:mDBScale3 4:mDBScale4 5:mDBScale3(由mDBPoint4返回mDBPoint3) **/
	private byte mDBState = 1;
	private Bitmap mMagnifierBitmap = null;//放大镜图片
	private Matrix mManifierMatrix = new Matrix();//放大镜图片绘制matrix
	/**
	 * State 0 snaps the magnifier back here exactly, so this is where every cycle starts.
	 */
	private Point mManifierPoint = new Point();//放大镜图片的初始位置

	public CloudMatchPanel(Context context) {
		this(context, null);
	}
	
	public CloudMatchPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();//获得SurfaceHolder对象
		mSurfaceHolder.addCallback(this);//注册回调方法
		// The surface sits on top with a translucent format, so the CLEAR in run leaves
		// transparent pixels under whatever is painted later.
		setZOrderOnTop(true);//设置画布  背景透明
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}
	
	/**
	 * Reads the view size, so it must run after layout; surfaceCreated calls it before starting
	 * the thread.
	 */
	private void init() {
		/**屏幕的宽和高**/
		mScreenHeight = getHeight();
		mScreenWidth = getWidth();
		mScreenRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
		System.out.println("mScreenRect = " + mScreenRect);
		mCloudBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_cloud);
		// Ratio of cloud width to view width, inverted so the cloud is fitted to the view width. A
		// 540-wide cloud on a 1080-wide view gives 2.0, and a 1620-wide one gives about 0.67.
		float scale = (float)(mCloudBitmap.getWidth() * 1.0) / mScreenWidth;
		// A zero-width bitmap gives 0 here, which is left as is rather than inverted.
		if (scale > 0.0f) {
			scale = 1.0f / scale;
		}
		mCloudMatrix.setScale(scale,  scale);
		
		// X positions are fractions of the view width, Y positions fractions of the scaled cloud
		// height; a 1080-wide view with scale 2.0 and a 300-high cloud puts point 1 at (162, 360).
		mDBPoint1.x = (int) (mScreenWidth * 0.15f);
		mDBPoint1.y = (int) (mCloudBitmap.getHeight() * scale * 0.60f);
		mDBMatrix1.setTranslate(mDBPoint1.x, mDBPoint1.y);
		
		mDBPoint2.x = (int) (mScreenWidth * 0.40f);
		mDBPoint2.y = (int) (mCloudBitmap.getHeight() * scale * 0.25f);
		mDBMatrix2.setTranslate(mDBPoint2.x, mDBPoint2.y);
		
		mDBPoint3.x = (int) (mScreenWidth * 0.55f);
		mDBPoint3.y = (int) (mCloudBitmap.getHeight() * scale * 0.70f);
		mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);
		
		mDBPoint4.x = (int) (mScreenWidth * 0.75f);
		mDBPoint4.y = (int) (mCloudBitmap.getHeight() * scale * 0.55f);
		mDBMatrix4.setTranslate(mDBPoint4.x, mDBPoint4.y);
		
		mMagnifierBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_magnifier);
		mManifierPoint.x = (int) (mScreenWidth * 0.35f);
		mManifierPoint.y = (int) (mCloudBitmap.getHeight() * scale * 0.75f);
		mManifierMatrix.setTranslate(mManifierPoint.x, mManifierPoint.y);
	}
	
	@Override
	public void run() {
		// 切换调用间隔
		final int M = 6;
		int N = 0;
		while (isRun) {
			// A null canvas means the surface is unavailable, so the loop ends instead of drawing.
			mCanvas = mSurfaceHolder.lockCanvas(mScreenRect);
			if (null == mCanvas) {
				isRun = false;
				continue;
			}
			// 设置透明画布
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mCanvas.drawColor(BACKGROUND_PANEL);
			
			// 画云图
			mCanvas.drawBitmap(mCloudBitmap, mCloudMatrix, mPaint);
			
			// The state advances before the magnifier is drawn, so each posted frame shows its new
			// position.
			N = calculateDBAndManifier(M, N);

			mCanvas.drawBitmap(mMagnifierBitmap, mManifierMatrix, mPaint);
			
			mSurfaceHolder.unlockCanvasAndPost(mCanvas);
			SystemClock.sleep(SLEEP_TIME);// 睡眠时间为0.05s
		}
	}

	/**
	 * Advances one frame of the cycle 1, 2, 3, 4, 5, 0 and returns the updated step count, which
	 * run passes back in on the next frame.
	 */
	private int calculateDBAndManifier(final int M, int N) {
		Point speedPoint;
		switch (mDBState) {
		case 0:
			/** mDBPoint3--->mManifierPoint **/
			if (N == M) {
				mManifierMatrix.setTranslate(mManifierPoint.x, mManifierPoint.y);
				mDBState = 1;
				N = 0;
				break;
			}
			++N;
			speedPoint = getPoints(mDBPoint3, mManifierPoint, N, M);
			mManifierMatrix.postTranslate(speedPoint.x, speedPoint.y);
			break;
		case 1:
			// The scale runs 1.00, 1.04, … 1.20 over six frames, each moving the magnifier one
			// sixth of the leg; the seventh frame sees about 1.24 and moves on.
			if (Math.abs(mDBScale1 - CloudMatchPanel.DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix1.setTranslate(mDBPoint1.x, mDBPoint1.y);
				mDBScale1 = 1.0f;
				N = 0;
				mDBState = 2;
				break;
			}
			// postScale compounds, so after six frames the matrix holds 1.00 × 1.04 × … × 1.20,
			// about 1.75, until the reset.
			mDBMatrix1.postScale(mDBScale1, mDBScale1, mDBPoint1.x, mDBPoint1.y);
			mDBScale1 += CloudMatchPanel.DB_SCALE_DELTA;
			++N;
			speedPoint = getPoints(mManifierPoint, mDBPoint1, N, M);
			mManifierMatrix.postTranslate(speedPoint.x, speedPoint.y);
			break;
		case 2:
			if (Math.abs(mDBScale2 - CloudMatchPanel.DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix2.setTranslate(mDBPoint2.x, mDBPoint2.y);
				mDBScale2 = 1.0f;
				mDBState = 3;
				N = 0;
				break;
			}
			mDBMatrix2.postScale(mDBScale2, mDBScale2, mDBPoint2.x, mDBPoint2.y);
			mDBScale2 += CloudMatchPanel.DB_SCALE_DELTA;
			++N;
			speedPoint = getPoints(mDBPoint1, mDBPoint2, N, M);
			mManifierMatrix.postTranslate(speedPoint.x, speedPoint.y);
			break;
		case 3:
			if (Math.abs(mDBScale3 - CloudMatchPanel.DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);
				mDBScale3 = 1.0f;
				mDBState = 4;
				N = 0;
				break;
			}
			mDBMatrix3.postScale(mDBScale3, mDBScale3, mDBPoint3.x, mDBPoint3.y);
			mDBScale3 += CloudMatchPanel.DB_SCALE_DELTA;
			++N;
			speedPoint = getPoints(mDBPoint2, mDBPoint3, N, M);
			mManifierMatrix.postTranslate(speedPoint.x, speedPoint.y);
			break;
		case 4:
			if (Math.abs(mDBScale4 - CloudMatchPanel.DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix4.setTranslate(mDBPoint4.x, mDBPoint4.y);
				mDBScale4 = 1.0f;
				mDBState = 5;
				N = 0;
				break;
			}
			mDBMatrix4.postScale(mDBScale4, mDBScale4, mDBPoint4.x, mDBPoint4.y);
			mDBScale4 += CloudMatchPanel.DB_SCALE_DELTA;
			++N;
			speedPoint = getPoints(mDBPoint3, mDBPoint4, N, M);
			mManifierMatrix.postTranslate(speedPoint.x, speedPoint.y);
			break;
		case 5:
			// Sends the magnifier from point 4 back to point 3, reusing point 3's scale, before
			// state 0 returns it home.
			if (Math.abs(mDBScale3 - CloudMatchPanel.DB_SCALE_RATE) < FLOAT_ZERO) {
				mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);
				mDBScale3 = 1.0f;
				mDBState = 0;
				N = 0;
				break;
			}
			mDBMatrix3.postScale(mDBScale3, mDBScale3, mDBPoint3.x, mDBPoint3.y);
			mDBScale3 += CloudMatchPanel.DB_SCALE_DELTA;
			++N;
			speedPoint = getPoints(mDBPoint4, mDBPoint3, N, M);
			mManifierMatrix.postTranslate(speedPoint.x, speedPoint.y);
			break;
		}
		return N;
	}
	
	private void stop() {
		isRun = false;
		// Clears the calling thread's interrupt flag, so a pending flag does not cut the join
		// short.
		Thread.interrupted();
		if (mThread != null) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt status that the InterruptedException cleared.
				Thread.currentThread().interrupt();
			}
			mThread = null;
		}
		// The bitmaps are recycled only after the join, once the render thread can no longer draw
		// them.
		if (mCloudBitmap != null) {
			mCloudBitmap.recycle();
			mCloudBitmap = null;
		}
		if (mMagnifierBitmap != null) {
			mMagnifierBitmap.recycle();
			mMagnifierBitmap = null;
		}
	}
	
	/**
	 * 获取等分点位移
	 * @param src 原点
	 * @param dst 目的点
	 * @param N 定时循环次数
	 * @param M 循环总次数
	 * @return 位移
	 */
	private Point getPoints(Point src, Point dst, final int N, final int M) {
		// Each step is truncated toward zero: a 100-pixel leg with M = 6 moves 16 per step, so six
		// steps cover 96.
		int deltaX = (int) (((dst.x - src.x) / (M *1.0f)));
		int deltaY = (int) (((dst.y - src.y) / (M *1.0f)));
		return new Point(deltaX, deltaY);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated Thread start");
		init();
		// stop leaves isRun false, so it must be reset before the new thread starts.
		isRun = true;
		Thread thread=new Thread(this);
		mThread = thread;
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Size changes after creation do not re-run init, so positions keep the size measured in
		// surfaceCreated.
		System.out.println("surfaceChanged ");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed ");
		stop();
	}
}

/*
 * Draws an animated window on a SurfaceView: a background, then sheer panels, then curtain panels,
 * then a top rail. Each is a bitmap placed by its own matrix. Panels open either as a left/right
 * pair sliding apart or as one piece sliding upward. surfaceCreated loads and scales the bitmaps,
 * then starts a drawing thread. That thread advances each panel's distance counter once per frame
 * and translates its matrices to match. Public open, close, set-percent and pause calls only set
 * flags and targets, which the drawing thread reads on its next frame. When a move finishes or is
 * paused, the current percentage is posted to the UI thread for the listener. surfaceDestroyed
 * stops and joins the thread before recycling the bitmaps.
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
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class CurtainView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable{
    
	/**
	 * Sentinel meaning "no percentage target", which sends the position calculators down the plain
	 * open/close path.
	 */
	private final static int INVALID_POSITION = -1;
    private SurfaceHolder mSurfaceHolder = null;
    private Thread mDrawThread = null;
    /**
     * Volatile because surfaceDestroyed clears it on the UI thread while the drawing thread polls
     * it each loop.
     */
    private volatile boolean mDrawRunning = false;
    private Canvas mCanvas = null;
    private Paint mPaint = null;
    /**
     * Region locked on every frame; built in init from the view size once the surface exists.
     */
    private Rect mScreenRect = null;
    
	private Bitmap mBg;					// 背景
	private Bitmap mLeftScreen;			// 左纱帘
	private Bitmap mRightScreen;		// 右纱帘
	private Bitmap mLeftCurtain;		// 左窗帘
	private Bitmap mRightCurtain;		// 右窗帘
	private Bitmap mTop;				// 窗帘轨道
	private Bitmap mUpDownCurtain;		// 上下窗帘
	private Bitmap mUpDownScreen;		// 上下纱帘
	
	// 所有的矩阵
	private Matrix mBgMatrix = new Matrix();
	private Matrix mLeftScreenMatrix = new Matrix();
	private Matrix mRightScreenMatrix = new Matrix();
	private Matrix mLeftCurtainMatrix = new Matrix();
	private Matrix mRightCurtainMatrix = new Matrix();
	private Matrix mTopMatrix = new Matrix();
	private Matrix mUpDownCurtainMatrix = new Matrix();
	private Matrix mUpDownScreenMatrix = new Matrix();
	
	//所有的缩放量
	private float mBgScale = 1.0f;
	private float mLsScale = 1.0f;
	private float mRsScale = 1.0f;
	private float mLcScale = 1.0f;
	private float mRcScale = 1.0f;
	private float mTopScale = 1.0f;
	private float mUdcScale = 1.0f;
	private float mUdsScale = 1.0f;
	
	// 窗帘和纱帘全开的距离
	private float mTotalDistance = 0;
	// 纱帘、窗帘目前移动的距离
	private float mScreenDis = 0;
	private float mCurtainDis = 0;
	// 默认每帧移动的距离
	private final static int ANIM_STEP = 10;
	// 动画的时长
	private final static int ANIM_DURATION = 3000;
	// 延时的时间
	private final static short SLEEP_TIME = 30;
	/**
	 * init sets this to 3000 / 30 = 100, the number of 30 ms frames in ANIM_DURATION.
	 */
	private int mTotalStep = 0;
	/**
	 * Pixels moved per frame, set in init to mTotalDistance / 100 * 2. For example, a travel of
	 * 400 gives 8 per frame, so a full move takes about 50 frames.
	 */
	private float mAnimStep = ANIM_STEP;
    private int mSleepTime = SLEEP_TIME;
    // 背景色
    private int backgroundColor = Color.parseColor("#FF28AAE5");
    
    private OnCurtainChangeListener mCurtainListener;
    
    /**
     * Pixels taken off the scaled background width to get the left/right travel.
     */
    private final static int ANIM_OFFSET = 45;
    
	public CurtainView(Context context, AttributeSet attrs,int defStyle){
    	super(context, attrs, defStyle);
    	
		mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback(this);
	
		// A translucent format gives the surface an alpha channel, which lets the per-frame CLEAR
		// in run take effect.
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
    }
    
    public CurtainView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
    
    public CurtainView(Context context) {
		this(context, null);
	}
    
    /**
     * Must run once the view has a size, so surfaceCreated calls it. The order matters: getScale
     * reads the bitmap widths, the matrices need the scales, and the step size needs the
     * mTotalDistance that recoverDis computes.
     */
    private void init() {
    	
    	backgroundColor = CLibApplication.getAppContext().getResources().getColor(R.color.main_color);
    	
    	mScreenHeight = this.getHeight();
		mScreenWidth = this.getWidth();
		
		mScreenRect =new Rect(0, 0, mScreenWidth, mScreenHeight);
		
		initBitmap();
		initScale();
		initBgAndTop();
		initScreenMatrixs();
		initCurtainMatrixs();
		recoverDis();
    	
		mTotalStep = (int)(ANIM_DURATION / (float)SLEEP_TIME);
		mAnimStep = mTotalDistance / mTotalStep * 2;
    	
    }
    
    private void initBitmap() {
    	
    	mBg = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_bg);
    	mLeftScreen = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_screen_left);
    	mRightScreen = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_screen_right);
    	mLeftCurtain = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_left);
    	mRightCurtain = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_right);
    	mTop = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_top);
    	mUpDownCurtain = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_up_down);
    	mUpDownScreen = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_screen_up_down);
    	
    }
    
    /**
     * Scales each image, then shifts it so it is centred horizontally and top-aligned. For
     * example, on a 400-wide view an 800-wide bitmap at scale 0.5 gets an x offset of 400/2 -
     * 800*0.5/2 = 0.
     */
    private void initBgAndTop() {
    	
    	int width = getWidth();
    	
    	mBgMatrix.setScale(mBgScale, mBgScale);
    	mBgMatrix.postTranslate(width / 2 - mBg.getWidth() * mBgScale / 2, 0);
    	
    	mTopMatrix.setScale(mTopScale, mTopScale);
    	mTopMatrix.postTranslate(width / 2 - mTop.getWidth() * mTopScale / 2, 0);
    	
    }
    
    private void initScale() {
    	
    	mBgScale = getScale(mBg);
    	mTopScale = getScale(mTop);
    	mLsScale = getScale(mLeftScreen);
    	mRsScale = getScale(mRightScreen);
    	mLcScale = getScale(mLeftCurtain);
    	mRcScale = getScale(mRightCurtain);
    	mUdcScale = getScale(mUpDownCurtain);
    	mUdsScale = getScale(mUpDownScreen);
    	
    }
    
    /**
     * Reloads the bitmaps if surfaceDestroyed has recycled them, for example when setCurtainType
     * runs with no surface. It then recomputes the travel for the current type and clears both
     * distances and targets, so both panels count as closed with no pending target.
     */
    private void recoverDis() {
    	if (mBg == null) {
    		initBitmap();
    		initScale();
    		initBgAndTop();
    	}
    	
    	// 计算需要动画的距离
    	if (mCurtainType == CurtainType.LEFT_RIGHT)
    		mTotalDistance = (mBg.getWidth() * mBgScale - ANIM_OFFSET);
    	else
    		mTotalDistance = mBg.getHeight() * mBgScale;
    	
    	mCurtainDis = 0;
    	mScreenDis = 0;
    	mScreenPercent = -1;
    	mCurtainPercent = -1;
    }
    
    /**
     * Returns the sheer matrices to identity; callers follow this with initScreenMatrixs to
     * rebuild the closed pose.
     */
    private void resetScreenMatrixs() {
    	mLeftScreenMatrix.reset();
    	mRightScreenMatrix.reset();
    	mUpDownScreenMatrix.reset();
    }
    
    private void resetCurtainMatrixs() {
    	mLeftCurtainMatrix.reset();
    	mRightCurtainMatrix.reset();
    	mUpDownCurtainMatrix.reset();
    }
    
    /**
     * The closed pose has each sheer bitmap scaled, centred horizontally and at y = 0; every open
     * or close translation is applied on top of this pose.
     */
    private void initScreenMatrixs() {
    	
    	int width = getWidth();
    	
    	mLeftScreenMatrix.setScale(mLsScale, mLsScale);
    	// The bitmaps are null after surfaceDestroyed, so they are reloaded before their widths
    	// are read.
    	if (mLeftScreen == null ||
    			mRightScreen == null ||
    			mUpDownScreen == null) {
    		initBitmap();
    		initScale();
    		initBgAndTop();
    	}
    	mLeftScreenMatrix.postTranslate(width / 2 - mLeftScreen.getWidth() * mLsScale / 2, 0);
    	
    	mRightScreenMatrix.setScale(mRsScale, mRsScale);
    	mRightScreenMatrix.postTranslate(width / 2 - mRightScreen.getWidth() * mRsScale / 2, 0);
    	
    	mUpDownScreenMatrix.setScale(mUdsScale, mUdsScale);
    	mUpDownScreenMatrix.postTranslate(width / 2 - mUpDownScreen.getWidth() * mUdsScale / 2, 0);
    	
    }
    
    private void initCurtainMatrixs() {
    	
    	int width = getWidth();
    	
    	// Same reload guard as for the sheer panels, since surfaceDestroyed nulls these too.
    	if (mLeftCurtain == null ||
    			mRightCurtain == null ||
    			mUpDownCurtain == null) {
    		initBitmap();
    		initScale();
    		initBgAndTop();
    	}

    	mLeftCurtainMatrix.setScale(mLcScale, mLcScale);
    	mLeftCurtainMatrix.postTranslate(width / 2 - mLeftCurtain.getWidth() * mLcScale / 2, 0);
    	
    	mRightCurtainMatrix.setScale(mRcScale, mRcScale);
    	mRightCurtainMatrix.postTranslate(width / 2 - mRightCurtain.getWidth() * mRcScale / 2, 0);
    	
    	mUpDownCurtainMatrix.setScale(mUdcScale, mUdcScale);
    	mUpDownCurtainMatrix.postTranslate(width / 2 - mUpDownCurtain.getWidth() * mUdcScale / 2, 0);
    }
    
    /**
     * Returns bitmap width divided by the view's shorter side, inverted so the bitmap is fitted to
     * that side. For example, 800 on a 400x600 view gives 2, which becomes 0.5, and 200 gives 0.5,
     * which becomes 2. A zero-size view gives 0.
     */
    private float getScale(Bitmap bm) {
    	int w = this.getWidth();
    	int h = this.getHeight();
    	float scale = bm.getWidth() * 1.0f
    			/ Math.min(w, h);
    	
    	if (scale > 0)
    		scale = 1 / scale;
    	
    	return scale;
    }

	@Override
	public void run(){
		while (mDrawRunning) {
			mCanvas = mSurfaceHolder.lockCanvas(mScreenRect);// 通过画布去锁定这个我们指定的区域
			// lockCanvas returns null when the surface can't be drawn, and returning here ends the
			// thread.
			if (mCanvas == null) {
                return;
            }
			// The surface keeps its old pixels, so each frame is cleared and refilled before any
			// bitmap is drawn.
			mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			// 画背景色
			mCanvas.drawColor(backgroundColor);
			// 背景图
			mCanvas.drawBitmap(mBg, mBgMatrix, mPaint);
			
			// 纱帘动画
			if (mShowScreen) {
				// Position is updated before drawing, so each frame shows the matrices after this
				// frame's step.
				calScreenPosition();
				if (mCurtainType == CurtainType.LEFT_RIGHT) {
					mCanvas.drawBitmap(mLeftScreen, mLeftScreenMatrix, mPaint);
					mCanvas.drawBitmap(mRightScreen, mRightScreenMatrix, mPaint);
				}
				else
					mCanvas.drawBitmap(mUpDownScreen, mUpDownScreenMatrix, mPaint);
			}
			
			// 窗帘动画
			if (mShowCurtain) {
				calCurtainPosition();
				if (mCurtainType == CurtainType.LEFT_RIGHT) {
					mCanvas.drawBitmap(mLeftCurtain, mLeftCurtainMatrix, mPaint);
					mCanvas.drawBitmap(mRightCurtain, mRightCurtainMatrix, mPaint);
				}
				else
					mCanvas.drawBitmap(mUpDownCurtain, mUpDownCurtainMatrix, mPaint);
			}
			
			//　绘制窗帘轨道
			mCanvas.drawBitmap(mTop, mTopMatrix, mPaint);
			
            mSurfaceHolder.unlockCanvasAndPost(mCanvas);// 释放画布，提交画好的
            // 睡上30毫秒
            SystemClock.sleep(mSleepTime);
		}
	}
	
	/**
	 * Synchronized with setScreen, so a percentage target cannot change partway through a frame's
	 * calculation.
	 */
	private synchronized void calScreenPosition() {
    	// 先计算纱帘
		if (isScreenRun) {
    		// 如果当前的纱帘百分比不是普通值
    		if (mScreenPercent != -1) {
    			// The target is truncated to whole pixels for the comparison. For example, a
    			// travel of 355 at 50% gives destPos 177.
    			int destPos = (int)(mTotalDistance * (mScreenPercent * 1.0f / 100));
    			if (mScreenDis < destPos) {
    				mScreenDis += mAnimStep;
    				if (mScreenDis < destPos) {
    					openScreenByStep();
    				}
    				else {
    					if (mScreenPercent == 100) {
    						openScreenFull();
    						// openScreenFull rebuilds the pose from closed, so the distance is
    						// pinned to the full travel and per-frame rounding is discarded.
    						mScreenDis = mTotalDistance;
    					}
    					else {
    						float target = mTotalDistance * (mScreenPercent * 1.0f / 100);
    						translateScreen(target - (mScreenDis - mAnimStep));
    						mScreenDis = target;
    					}
    					
    					// Clearing the target and the run flag ends the move. This path posts no
    					// progress report.
    					mScreenPercent = -1;
    					isScreenRun = false;
    				}
    			}
    			else if (mScreenDis > destPos) {
    				// 纱帘在关
    				mScreenDis -= mAnimStep;
    				if (mScreenDis > destPos) {
    					closeScreenByStep();
    				}
    				else {
    					if (mScreenPercent == 0) {
    						// Reaching 0% rebuilds the closed pose instead of translating back,
    						// which drops any accumulated float error.
    						resetScreenMatrixs();
    						initScreenMatrixs();
    						mScreenDis = 0;
    					}
    					else {
    						float target = mTotalDistance * (mScreenPercent * 1.0f / 100);
    						translateScreen(target - (mScreenDis + mAnimStep));
    						mScreenDis = target;
    					}
    					
    					mScreenPercent = -1;
    					isScreenRun = false;
    				}
    			}
    		}
    		// 正常开关纱帘
    		else {
    			
    			// Plain open/close with no target: the panel runs to fully open or to 0, then
    			// reports its final progress.
    			if (isOpenScreen) {
    				mScreenDis += mAnimStep;
        			if (mScreenDis < mTotalDistance) {
        				openScreenByStep();
        			}
        			else {
        				openScreenFull();
        				mScreenDis = mTotalDistance;
        				isScreenRun = false;
        				reportScreenProgress();
        			}
    			}
    			else {
    				mScreenDis -= mAnimStep;
        			if (mScreenDis > 0) {
        				closeScreenByStep();
        			}
        			else {
        				mScreenDis = 0;
        				isScreenRun = false;
        				resetScreenMatrixs();
        				initScreenMatrixs();
        				reportScreenProgress();
        			}
    			}
    		}
    	}
	}
	 
	 // 全开
	 private void openScreenFull() {
		resetScreenMatrixs();
		initScreenMatrixs();
		translateScreen(mTotalDistance);
	 }
	 
	 // Moves the screen by d pixels, opening for a positive d and closing for a negative one.
	 private void translateScreen(float d) {
		// 上下纱帘需要特殊处理
		if (mCurtainType == CurtainType.LEFT_RIGHT) {
			// The left panel moves toward negative x and the right panel toward positive x; the
			// single up/down panel moves toward negative y, meaning upward.
			mLeftScreenMatrix.postTranslate(-d, 0);
	        mRightScreenMatrix.postTranslate(d, 0);
		}
        else
        	mUpDownScreenMatrix.postTranslate(0, -d);
	 }
	 
	 // 逐帧开启
	 private void openScreenByStep() {
		
		 // Called after mScreenDis has already been advanced, so the step is capped by the gap
		 // between that new distance and the full travel.
		 float realStep = mAnimStep;
		 if (mTotalDistance - mScreenDis >= mAnimStep)
			 realStep = mAnimStep;
		 else
			 realStep = mTotalDistance - mScreenDis;
			 
		 translateScreen(realStep);
	}
	 
	// 逐帧关闭
	private void closeScreenByStep() {
		// Closing uses the full step with no cap; the caller rebuilds the closed pose once the
		// distance drops to 0.
		translateScreen(-mAnimStep);
	}
	
	private void reportScreenProgress() {
		if (mCurtainListener != null)
		{
			// Posting to the view runs the listener on the UI thread; the runnable reads the
			// distance and run flag when it executes, not when it was posted.
			this.post(mScreenRunnable);
		}
		Log.Activity.i("curtainView--reportScreenProgress");
	}
	 
	/**
	 * Mirrors calScreenPosition for the curtain panels, with its own distance, target and flags;
	 * it is also synchronized with setCurtain.
	 */
	private synchronized void calCurtainPosition() {
    	// 先计算窗帘
		if (isCurtainRun) {
    		// 如果当前的百分比不是普通值
    		if (mCurtainPercent != -1) {
    			// A target percentage truncated to whole pixels, as on the sheer side.
    			int destPos = (int)(mTotalDistance * (mCurtainPercent * 1.0f / 100));
    			if (mCurtainDis < destPos) {
    				mCurtainDis += mAnimStep;
    				if (mCurtainDis < destPos) {
    					openCurtainByStep();
    				}
    				else {
    					if (mCurtainPercent == 100) {
    						openCurtainFull();
    						mCurtainDis = mTotalDistance;
    					}
    					else {
    						float target = mTotalDistance * (mCurtainPercent * 1.0f / 100);
    						// The last step lands exactly on the target by undoing this frame's
    						// step and moving the remaining gap.
    						translateCurtain(target - (mCurtainDis - mAnimStep));
    						mCurtainDis = target;
    					}
    					
    					mCurtainPercent = -1;
    					isCurtainRun = false;
    				}
    			}
    			else if (mCurtainDis > destPos) {
    				// 窗帘在关
    				mCurtainDis -= mAnimStep;
    				if (mCurtainDis > destPos) {
    					closeCurtainByStep();
    				}
    				else {
    					// 0% restores the closed pose directly rather than translating back.
    					if (mCurtainPercent == 0) {
    						resetCurtainMatrixs();
    						initCurtainMatrixs();
    						mCurtainDis = 0;
    					}
    					else {
    						float target = mTotalDistance * (mCurtainPercent * 1.0f / 100);
    						translateCurtain(target - (mCurtainDis + mAnimStep));
    						mCurtainDis = target;
    					}
    					
    					mCurtainPercent = -1;
    					isCurtainRun = false;
    				}
    			}
    		}
    		// 正常开关窗帘
    		else {
    			// Plain open/close path that reports progress once it reaches either end.
    			if (isOpenCurtain) {
    				mCurtainDis += mAnimStep;
        			if (mCurtainDis < mTotalDistance) {
        				openCurtainByStep();
        			}
        			else {
        				openCurtainFull();
        				mCurtainDis = mTotalDistance;
        				isCurtainRun = false;
        				reportCurtainProgress();
        			}
    			}
    			else {
    				mCurtainDis -= mAnimStep;
        			if (mCurtainDis > 0) {
        				closeCurtainByStep();
        			}
        			else {
        				mCurtainDis = 0;
        				resetCurtainMatrixs();
        				initCurtainMatrixs();
        				isCurtainRun = false;
        				reportCurtainProgress();
        			}
    			}

    		}
    	}
	}
	 
	 // 全开
	 private void openCurtainFull() {
		 resetCurtainMatrixs();
		 initCurtainMatrixs();
		 translateCurtain(mTotalDistance);
	 }
	 
	 // Moves the curtain by d pixels, opening for a positive d and closing for a negative one.
	 private void translateCurtain(float d) {
		 if (mCurtainType == CurtainType.LEFT_RIGHT) {
			 mLeftCurtainMatrix.postTranslate(-d, 0);
			 mRightCurtainMatrix.postTranslate(d, 0);
		 }
		 else
			 mUpDownCurtainMatrix.postTranslate(0, -d);
	 }
	 
	 // 逐帧开启
	 private void openCurtainByStep() {
		 
		 // Caps the final opening step so the curtain does not pass the full travel.
		 float realStep = mAnimStep;
		 if (mTotalDistance - mCurtainDis >= mAnimStep)
			 realStep = mAnimStep;
		 else 
			 realStep = mTotalDistance - mCurtainDis;
		 
		 translateCurtain(realStep);
	}
	 
	// 逐帧关闭
	private void closeCurtainByStep() {
		translateCurtain(-mAnimStep);
	}
	
	private void reportCurtainProgress() {
		if (mCurtainListener != null)
		{
			this.post(mCurtainRunnable);
		}
		Log.Activity.i("curtainView--reportCurtainProgress");
	}
	
	/**
	 * 表面创建时调用
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder){
		Log.Activity.d("surfaceCreated.");
		
		init();
		
		// The flag is set before start, so the new thread's first loop check sees true.
		mDrawThread = new Thread(this);
		mDrawRunning = true;
		mDrawThread.start();
	}
	
	/**
	 * 表面改变时调用
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height){
		Log.Activity.d("surfaceChanged");
	}
	
	/**
	 * 表面销毁时调用
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		Log.Activity.d("surfaceDestroyed");		
		// This clears the interrupt status of the calling thread, not the drawing thread.
		Thread.interrupted();
		mDrawRunning = false;
		boolean retry = mDrawThread != null;
		// Retries join until the drawing thread has finished, so no frame can draw a bitmap after
		// it is recycled below.
		while (retry) {
			try {
				mDrawThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		mDrawThread = null;
		// Each bitmap is recycled and nulled; the null checks in recoverDis and the matrix
		// initialisers reload them on later use.
		if (this.mBg != null) {
		    this.mBg.recycle();
		    this.mBg = null;
		}
		if (this.mLeftScreen != null) {
			this.mLeftScreen.recycle();
			this.mLeftScreen = null;
		}
		if (this.mRightScreen != null) {
			this.mRightScreen.recycle();
			this.mRightScreen = null;
		}
		if (this.mLeftCurtain != null) {
			this.mLeftCurtain.recycle();
			this.mLeftCurtain = null;
		}
		if (this.mRightCurtain != null) {
			this.mRightCurtain.recycle();
			this.mRightCurtain = null;
		}
		if (this.mTop != null) {
			this.mTop.recycle();
			this.mTop = null;
		}
		if (this.mUpDownCurtain != null) {
			this.mUpDownCurtain.recycle();
			this.mUpDownCurtain = null;
		}
		if (this.mUpDownScreen != null) {
			this.mUpDownScreen.recycle();
			this.mUpDownScreen = null;
		}
	}
	

	
	private int mScreenHeight = 0;
	
	private int mScreenWidth = 0;
	
	/**
	 * Run flags are set by the public calls and cleared by the drawing thread when a move ends or
	 * by pause.
	 */
	private boolean isCurtainRun = false;
	private boolean isScreenRun = false;
	
	private boolean isOpenCurtain = true;	  // 窗帘是否在打开
	private boolean isOpenScreen = true;	  // 纱帘是否在打开
	
	// 窗帘目前的百分比，-1代表着没有
	private int mCurtainPercent = 0;
	// 纱帘目前的百分比，-1代表着没有
	private int mScreenPercent = 0;
	
	/**
	 * The sentinel percentage makes the next frames take the plain path toward fully open.
	 */
	public void openCurtain(){
		isCurtainRun = true;
		isOpenCurtain = true;
		mCurtainPercent = INVALID_POSITION;
		Log.Activity.i("curtainView--openCurtain");
	}

	/**
	 * Percentages outside 0..100 are ignored, leaving any current move unchanged. The direction
	 * flag is set, but the percentage path picks its direction by comparing the distance with the
	 * target.
	 */
	public synchronized void setCurtain(int percent, boolean validNow) {
		if (percent >= 0 && percent <= 100) {
			mCurtainPercent = percent;
			isCurtainRun = true;
			isOpenCurtain = true;
		}
		
		Log.Activity.i("curtainView--setCurtain");
	}
	
	public void closeCurtain(){
		isCurtainRun = true;
		isOpenCurtain = false;
		mCurtainPercent = INVALID_POSITION;
		Log.Activity.i("curtainView--closeCurtain");
	}
	
	/**
	 * Stops at the current distance. The posted report sees the run flag false and so calls
	 * onCurtainStop.
	 */
	public void pauseCurtain(){
		isCurtainRun = false;
		mCurtainPercent = INVALID_POSITION;
		//auto report the curtain stop progress of this time
		reportCurtainProgress();
	}
	
	public void openScreen(){
		isScreenRun = true;
		isOpenScreen = true;
		mScreenPercent = INVALID_POSITION;
		Log.Activity.i("curtainView--openScreen");
	}
	
	/**
	 * Same rules as setCurtain, applied to the sheer panels.
	 */
	public synchronized void setScreen(int percent, boolean validNow) {
		if (percent >= 0 && percent <= 100) {
			mScreenPercent = percent;
			isScreenRun = true;
			isOpenScreen = true;
		}
		Log.Activity.i("curtainView--setScreen");
	}
	
	public void closeScreen(){
		isScreenRun = true;
		isOpenScreen = false;
		mScreenPercent = INVALID_POSITION;
		Log.Activity.i("curtainView--closeScreen");
	}

	/**
	 * Freezes the sheer panels where they are and reports the stop position.
	 */
	public void pauseScreen(){
		isScreenRun = false;
		mScreenPercent = INVALID_POSITION;
		//auto report the screen stop progress of this time
		reportScreenProgress();
	}
	
	public void setOnCurtainChangeListener(
			OnCurtainChangeListener changeListener)
	{
		this.mCurtainListener = changeListener;
	}
	
	/**
	 * A hidden panel is neither positioned nor drawn, so its move does not advance while it is
	 * hidden.
	 */
	public void setCurtainVisible(boolean visible) {
		mShowCurtain = visible;
	}
	
	public void setScreenVisible(boolean visible) {
		mShowScreen = visible;
	}
	
	/**
	 * The Change callbacks fire when the run flag is still true at the time the posted runnable
	 * executes; the Stop callbacks fire otherwise.
	 */
	public interface OnCurtainChangeListener
	{
		public void onCurtainChange(final int progressValue);
		public void onCurtainStop(final int progressValue);
		
		public void onScreenChange(final int progressValue);
		public void onScreenStop(final int progressValue);
	}
	
	private Runnable mScreenRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Progress is the distance as a truncated percentage of the full travel. For example,
			// 177.5 of 355 gives 50.
			int progress = (int) (((mScreenDis * 1.0f) / mTotalDistance) * 100);
			if (isScreenRun)
			{
				mCurtainListener.onScreenChange(progress);
			}
			else
			{
				mCurtainListener.onScreenStop(progress);
			}
		}
	};
	private Runnable mCurtainRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The curtain progress uses the same truncated percentage, taken from the curtain
			// distance.
			int progress = (int) (((mCurtainDis * 1.0f / mTotalDistance) ) * 100);

			if (isCurtainRun)
			{
				mCurtainListener.onCurtainChange(progress);
			}
			else
			{
				mCurtainListener.onCurtainStop(progress);
			}

		}
	};

	private boolean mShowCurtain = false;
	private boolean mShowScreen = false;
	private CurtainType mCurtainType = CurtainType.LEFT_RIGHT;

	/**
	 * UP_DOWN uses the single vertical bitmaps and vertical travel; LEFT_RIGHT uses the paired
	 * bitmaps and horizontal travel.
	 */
	public static enum CurtainType {
		UP_DOWN,
		LEFT_RIGHT,
	}
	/**
	 * The two types travel on different axes, so this recomputes the travel and returns both panel
	 * groups to the closed pose with no target.
	 */
	public void setCurtainType(CurtainType type) {
		Log.Activity.d("call setCurtainType. type:" + type.name());
		mCurtainType = type;
		// 需要重置所有的信息
		recoverDis();
		resetScreenMatrixs();
	    resetCurtainMatrixs();
	    initScreenMatrixs();
	    initCurtainMatrixs();
	}
}

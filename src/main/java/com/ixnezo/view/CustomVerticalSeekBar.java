/*
 * Draws a vertical seek bar made of a track, a filled part and a round thumb, all placed in
 * coordinates relative to the view's centre. onMeasure sets the half sizes and the rectangles
 * through initRect, which then places the thumb from the current progress; onDraw translates the
 * canvas to the centre and draws those rectangles. Touch input is shifted to the same centre
 * coordinates, moves the thumb through moveToPoint and reports progress through callListener to
 * the change and finish listeners. Progress maps linearly to y, with minProgress at the bottom end
 * of the track and maxProgress at the top.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * 自定义纵向进度条
 * 支持拖动滑块、市局点任意位置跳转、手动设置进度，各种颜色设置等功能
 *
 */
public class CustomVerticalSeekBar extends View {
	
    private static final float DEFAULT_PROGRESS_OFFSET = 0.8f;
	private static final float DEFAULT_THUMB_OFFSET = 15;
    private static final int DEFAULT_MAX_PROGRESS = 100;
    private static final int DEFAULT_PROGRESS_SIZE = 3;    //px
    private static final int DEFAULT_PROGRESS_COLOR = 0xFF3E9CDE;
    private static final int DEFAULT_FBD_COLOR = 0xFF333333;
    private static final int DEFAULT_BGCOLOR = 0xFF808080;
    private static final int DEFAULT_THUMB_COLOR = Color.WHITE;
    private static final int DEFAULT_THUMB_SIZE = -1;
    private static final int DEFAULT_SHADOW_RADIU = 5;
    private static final int DEFAULT_SHADOW_X = 0;
    private static final int DEFAULT_SHADOW_Y = 0;
    private static final int DEFAULT_SHADOW_COLOR = 0x88000000;
    /**
     * Smallest difference in progress that updates currentProgress and fires the change listener
     * while dragging.
     */
    private static final int MOVE_PROCESS_SPACE = 1;

    private Rect tRc;			//滑块矩形
    private Rect bgRc;			//背景进度条
    private Rect proRc;			//进度条
    /**
     * Half of the measured height and width, set in initRect; they shift touch points into centre
     * coordinates and set the size of the track.
     */
    private int halfH, halfW;	//组件自身宽、高

    private GradientDrawable backgroundDrawable;		//背景进度条
    private GradientDrawable progressDrawable;		//进度条
    
    private Paint paint;
 
    private float lastY;
	private float lastX;

    private boolean isEnable = true;
    private boolean strokeEnable = false;
	private int strokeColor = DEFAULT_PROGRESS_COLOR;
    
    
    /**
     * Pixels trimmed from the thumb radius for the hit rectangle and the drawn circle; a radius of
     * 32 gives a circle and hit area of radius 22.
     */
    private int touchOffset = 10;
    private int currentProgress;
    /**
     * Fraction of the half height that the track spans each way from centre; 0.8 with halfH 500
     * gives y from -400 (max) to +400 (min).
     */
    private float progressOffset = 0.8f;
    private float thumbOffset = DEFAULT_THUMB_OFFSET;
    private int maxProgress = DEFAULT_MAX_PROGRESS;
    private int minProgress = 0;
    
    

    private int themeColor 		= DEFAULT_PROGRESS_COLOR;
    private int fbdColor 			= DEFAULT_FBD_COLOR;
    private int bgProgressColor 	= DEFAULT_BGCOLOR;
    private int thumbColor 			= DEFAULT_THUMB_COLOR;
    private int shadowRadiu 		= DEFAULT_SHADOW_RADIU;
    private int shadowX 			= DEFAULT_SHADOW_X;
    private int shadowY 			= DEFAULT_SHADOW_Y;
    private int shadowColor 		= DEFAULT_SHADOW_COLOR;

    private boolean needDrawBackgroud = false;
    
    /**
     * A value of -1 means the radius is derived from the width in initRect. Likewise, the width
     * and corner fields below are replaced there while they equal DEFAULT_PROGRESS_SIZE, so an
     * explicit value of 3 is also replaced.
     */
    private int thumbRadius 		= DEFAULT_THUMB_SIZE;
    private int bgProgressWidth 	= DEFAULT_PROGRESS_SIZE;
    private int progressWidth 		= DEFAULT_PROGRESS_SIZE;
    private int bgCorner = DEFAULT_PROGRESS_SIZE;
    private int progressCorner = DEFAULT_PROGRESS_SIZE;

    private boolean forceFinishCallBackEnable = false;
    private CustomSeekBarProgressListener changeListener 		= null;
    private CustomSeekBarProgressListener changeFinishListener 	= null;
    
    private boolean isPrepearToMove 		= false;
	private boolean isClickOnThumb = false;

	public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomVerticalSeekBar(Context context) {
		super(context);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	private void initView(Context context){
		// Software rendering is used so that the paint's shadow layer is drawn around the thumb
		// circle, which hardware rendering of shapes does not do on many API levels.
		if(android.os.Build.VERSION.SDK_INT>=11){
            this.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
		GradientDrawable gradientDrawableBg = new GradientDrawable();
        gradientDrawableBg.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable = gradientDrawableBg;
        
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(themeColor);
        progressDrawable = gradientDrawable;
        tRc = new Rect();
        bgRc = new Rect();
        proRc = new Rect();
        
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(thumbColor);
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);


	}

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	canvas.save();
    	// All rectangles are centred on 0,0, so drawing starts from the view's centre.
    	canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
    	
    	// After setBackgroudShape, the gradient keeps its own colours and the filled progress part
    	// is not drawn, leaving only the track and the thumb.
    	if (!needDrawBackgroud) {
    	    backgroundDrawable.setColor(bgProgressColor);
    	}
    	backgroundDrawable.setCornerRadius(bgCorner);
    	backgroundDrawable.draw(canvas);
    	
    	if (!needDrawBackgroud) {
     		progressDrawable.setCornerRadius(progressCorner);
     		progressDrawable.draw(canvas);
     	}

		// The thumb circle below has a radius of half the hit rectangle's width, that is
		// thumbRadius minus touchOffset.
		paint.setStyle(Paint.Style.FILL);
      	paint.setColor(thumbColor);
         
        //draw thumb
        canvas.drawCircle(tRc.centerX(),//x
        		tRc.centerY(),//y
        		tRc.width() / 2,//radius
        		paint);
        
		// The stroke reuses the same paint, so the width set by setThumbStroke does not affect the
		// fill drawn above.
		if (strokeEnable) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(strokeColor);

			canvas.drawCircle(
					tRc.centerX(),
					tRc.centerY(),
					tRc.width() / 2, paint);
        }
             
      	canvas.restore();
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(isEnable){
			ViewParent parent = getParent();
    		// Touch points are shifted by half the view size to match the centred rectangles.
    		float x = event.getX() - halfW;
    		float y = event.getY() - halfH;
    		
    		switch(event.getAction()){
    			case MotionEvent.ACTION_DOWN:
					// A press on the thumb starts dragging and stops the parent, such as a
					// scrolling container, from taking the gesture. A press anywhere else is kept
					// so that a tap can be detected on release.
					if (clickOnThumb((int) x, (int) y)) {
						isClickOnThumb = true;
						if (parent != null) {
							parent.requestDisallowInterceptTouchEvent(true);
						}
					} else {
						lastX = x;
						lastY = y;
					}
    				break;
    			case MotionEvent.ACTION_MOVE:
					if (isClickOnThumb) {
						// Only a drag that started on the thumb follows the finger; x is ignored
						// and y is clamped to the track.
						moveToPoint(x, y);
						callListener(proRc.top, false);
					}
					break;
    				
    			case MotionEvent.ACTION_CANCEL:
    				// A cancelled gesture releases the parent and ends dragging without any
    				// callback.
    				if (parent != null) {
    					parent.requestDisallowInterceptTouchEvent(false);
    				}
    				isClickOnThumb = false;
    				break;
    			case MotionEvent.ACTION_UP:
					// A release within 10 px of the press point on both axes counts as a tap and
					// jumps the thumb there. The release of a drag reports a finish only when
					// forceFinishCallBackEnable is set.
					if (!isClickOnThumb && Math.abs(lastX - x) < 10 && Math.abs(lastY - y) < 10) {
						moveToPoint(x, y);
						callListener(proRc.top, true);
					} else if (forceFinishCallBackEnable) {
						moveToPoint(x, y);
						callListener(proRc.top, true);
					}
    				if (parent != null) {
    					parent.requestDisallowInterceptTouchEvent(false);
    				}
					isClickOnThumb = false;
    			// ACTION_UP falls through to here without further effect.
    			default:
    				break;
    		}
    	}
    	// Events are consumed even while the bar is disabled, so touches do not reach the views
    	// behind it.
    	return true;
    }

	private void callListener(int coor, boolean isFinish) {
   		// coor is the clamped y of the thumb centre, stored in proRc.top by moveToPoint.
   		int progress = coor2Progress(coor);
		if (Math.abs(currentProgress - progress) >= MOVE_PROCESS_SPACE) {
			currentProgress = progress;
			// During a drag, the change listener fires only when the rounded progress has changed;
			// on a finish, currentProgress is updated without calling the change listener.
			if (!isFinish && changeListener != null) {
				changeListener.seekBarProgressListener(progress);
			}
		}
		if (isFinish && changeFinishListener != null) {
			changeFinishListener.seekBarProgressListener(progress);
			// The finish listener always fires, and the thumb then snaps to the exact position of
			// the rounded progress, clamped to the range.
			setProgress(progress);
		}

	}
    
    /**
     * 设置进度条是否可用
     * @param enable
     */
    public void setSeekBarEnable(boolean enable){
    	if(isEnable != enable){
    		isEnable = enable;
    		// The filled part uses fbdColor while disabled and themeColor while enabled.
    		int seekbarColor = fbdColor;
    		if(enable){
    			seekbarColor = themeColor;
    		}
    		progressDrawable.setColor(seekbarColor);
    		invalidate();
    	}
    }
    
 
    /**
     * 设置滑块颜色
     * @param color
     */
    public void setThumbColor(int color) {
    	this.paint.setColor(color);
    	this.thumbColor =  color;
    }
	
    /**
     * 获取滑块阴影半径
     */
	public int getShadowRadiu() {
		return shadowRadiu;
	}

	/**
	 * 设置滑块阴影半径
	 * @param shadowRadiu
	 */
	public void setShadowRadiu(int shadowRadiu) {
		this.shadowRadiu = shadowRadiu;
        // Each shadow setter applies all four values again because the paint holds a single shadow
        // layer.
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}

	public int getShadowX() {
		return shadowX;
	}

	public void setShadowX(int shadowX) {
		this.shadowX = shadowX;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}

	public int getShadowY() {
		return shadowY;
	}

	public void setShadowY(int shadowY) {
		this.shadowY = shadowY;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}
	
	/**
	 * 设置滑块是否带阴影
	 * @param shadow
	 */
	public void setThumbShadowEnable(boolean shadow){
		if (shadow) {
			paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
		} else {
			// Turning the shadow off removes it from the paint only; the stored radius, offsets
			// and colour remain for when it is turned back on.
			paint.clearShadowLayer();
		}
	}
	
	public void setThumbStroke(int strokeSize, int color) {
		strokeEnable = true;
		paint.setStrokeWidth(strokeSize);
		this.strokeColor = color;
	}

	//设置背景角弧
	public void setBgCorner(int bgCorner) {
		this.bgCorner = bgCorner;
		backgroundDrawable.setCornerRadius(bgCorner);
	}

	//设置进度角弧
	public void setProgressCorner(int progressCorner) {
		this.progressCorner = progressCorner;
		progressDrawable.setCornerRadius(progressCorner);
	}
	
	public void setThumbRadius(int thumbRadius) {
		// Sizes set here and in the two width setters take effect at the next measure pass,
		// through initRect.
		this.thumbRadius = thumbRadius;
	}

	public void setBgProgressHalfWidth(int bgProgressHalfWidth) {
		// The value is used as a half width: the track spans from -value to +value, so 3 draws a
		// track 6 px wide.
		this.bgProgressWidth = bgProgressHalfWidth;
	}

	public void setProgressWidth(int progressWidth) {
		this.progressWidth = progressWidth;
	}
	
    public void setBarColor(int color)
    {
    	// Alpha is forced to opaque, so 0x3E9CDE becomes 0xFF3E9CDE.
    	color |= 0xFF000000;
    	themeColor = color;
    	// While the bar is disabled, the colour is only stored; it is applied when
    	// setSeekBarEnable(true) runs.
    	if (isEnable) {
    		progressDrawable.setColor(color);
    	}
    }

	public void setBarFbdColor(int color)
	{
		fbdColor = color;
	}
    
    public void setBackgroudShape(int startColor, int endColor)
    {
    	needDrawBackgroud = true;
    	int[] colors = new int[]{ startColor, endColor };

        GradientDrawable gradientDrawableBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // Bounds are taken from bgRc as it is now; initRect sets them again on this drawable at
        // the next measure.
        gradientDrawableBg.setBounds(bgRc);
        backgroundDrawable = gradientDrawableBg;
        invalidate();
    }
    
    public interface CustomSeekBarProgressListener {
        public void seekBarProgressListener(int progress);
    }
    
    public void setProgressChangeFinishListener(CustomSeekBarProgressListener listener) {
    	changeFinishListener = listener;
    }

    public void setProgressChangeListener(CustomSeekBarProgressListener listener) {
    	changeListener = listener;
    }
    
    public void setMaxProgress(int maxProgress) {
		// Values of zero or below are ignored.
		if (maxProgress > 0) {
			this.maxProgress = maxProgress;
		}
	}

	public void setMinProgress(int minProgress) {
		this.minProgress = minProgress;
	}
    
	/**
	 * 设置当前进度
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Values outside the range are clamped before they are stored and before the thumb is
		// moved.
		if( progress > maxProgress ) {
			progress = maxProgress;
		} else if (progress < minProgress) {
			progress = minProgress;
		}
		if(!isPrepearToMove) {
			this.currentProgress = progress;
			moveToPoint(0,progress2Coor(progress));
		}
	}
	
	public void setForceFinishCallBackEnable(boolean enable) {
		this.forceFinishCallBackEnable = enable;
	}
	
	public void setProgressOffset(float offset) {
		// Only 0.5 to 1 is accepted, so the track covers at least half of the view height.
		if (offset >= 0.5f && offset <= 1) {
			this.progressOffset = offset;
		}
	}
	

	public void setThumbOffset(float offset) {

		this.thumbOffset = offset;
	}

   
    public int getProgress() {
    	return currentProgress;
    }

	protected int coor2Progress(float coor) {
    	// Distance from the bottom end of the track. With halfH 500 and offset 0.8 this is 400 -
    	// coor, so coor -200 gives 600 and progress 0 + round(100 * 600 / 800) = 75 for a 0..100
    	// range.
    	float realProgress = (halfH * progressOffset - coor);
		int progress = minProgress
				+ Math.round((maxProgress - minProgress) * realProgress
						/ (halfH * 2 * progressOffset));
		return progress;
	}
	
    protected float progress2Coor(int progress) {
    	// Inverse of coor2Progress: progress 75 in 0..100 with halfH 500 gives realCoor 600 and
    	// coor 400 - 600 = -200.
    	float realCoor = halfH * progressOffset * 2 * (progress - minProgress)
				/ (maxProgress - minProgress);
    	float coor = halfH * progressOffset - realCoor;
		return coor;
    }
    
    /**
     * 判断是否点击到滑块
     * @param x
     * @param y
     * @return
     */
    private boolean clickOnThumb(int x, int y) {
    	return tRc.contains(x, y);
    }

	private void moveToPoint(float x, float y) {

		// y is clamped to the ends of the track; with halfH 500 and offset 0.8 it stays within
		// -400..400.
		int temtH = (int) (halfH * progressOffset);
		if (y > temtH) {
			y = temtH;
		} else if (y < -temtH) {
			y = -temtH;
		}

		// The thumb's vertical bounds follow y using the full thumbRadius, while its width stays
		// at thumbRadius minus touchOffset as set in initRect; the drawn circle uses that width.
		tRc.top = (int) y - thumbRadius;
		tRc.bottom = (int) (thumbRadius + y);
		// The filled part runs from the thumb centre down to the bottom of the track, so the part
		// below the thumb is highlighted.
		proRc.top = (int) y;

		progressDrawable.setBounds(proRc);
		invalidate();
	}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        int width = 0;
        int height = 0;

        if (widthMode == MeasureSpec.EXACTLY) {
           width = widthSize;
        } else {
        	// AT_MOST (wrap_content) takes the size offered; only UNSPECIFIED keeps the current
        	// size, which is 0 before the first layout; initRect then does nothing.
        	width = getDefaultSize(getWidth(), widthMeasureSpec);
        }
        
     
        if (heightMode == MeasureSpec.EXACTLY) {
           height = heightSize;
        } else {
        	height = getDefaultSize(getHeight(), heightMeasureSpec);
        }
        
        initRect(width, height);
        setMeasuredDimension(width, height);
    }

	private void initRect(int width, int height) {
		if (width > 0 && height > 0) {
			halfH = (int) (height * 0.5);
			halfW = (int) (width * 0.5);

			if (thumbRadius == DEFAULT_THUMB_SIZE) {
				// A width of 100 gives halfW 50 and thumbRadius (int)32.5 = 32.
				thumbRadius = (int) (halfW * 0.65f);
			}

			if (bgProgressWidth == DEFAULT_PROGRESS_SIZE) {
				// halfW 50 gives round(3.0) = 3, which equals the default, so the width is derived
				// again on later passes.
				bgProgressWidth = Math.round(halfW * 0.06f);
			}

			if (progressWidth == DEFAULT_PROGRESS_SIZE) {
				progressWidth = Math.round(halfW * 0.06f);
			}

			if (thumbOffset == DEFAULT_THUMB_OFFSET) {
				// A thumb radius of 32 gives a thumbOffset of 16.
				thumbOffset = thumbRadius * 0.5f;
			}

			tRc.top = -(thumbRadius - touchOffset);
			tRc.left = -(thumbRadius - touchOffset);
			tRc.right = (thumbRadius - touchOffset);
			tRc.bottom = (thumbRadius - touchOffset);

			// The track is symmetric around the centre and extends thumbOffset beyond each end of
			// the thumb's travel.
			bgRc.top = -(int) (halfH * progressOffset + thumbOffset);
			bgRc.left = -bgProgressWidth;
			bgRc.right = -bgRc.left;
			bgRc.bottom = -bgRc.top;

			proRc.top = 0;
			proRc.left = -progressWidth;
			proRc.right = progressWidth;
			proRc.bottom = (int) (halfH * progressOffset + thumbOffset);
			backgroundDrawable.setBounds(bgRc);
			progressDrawable.setBounds(proRc);

			// Once the sizes are known, the thumb and the filled part are placed for the stored
			// progress.
			setProgress(currentProgress);
		}
	}

}

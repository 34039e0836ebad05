/*
 * Turns a zoomable image into an eyedropper. When the view cannot zoom, touches inside the
 * displayed image are mapped to pixels of the source bitmap. The picked colour is reported to a
 * ColorPickedListener, and a thumb filled with that colour is drawn over the touch point. The
 * PhotoView attacher reports the displayed image rectangle through MatrixChangeListener, and both
 * the touch path and the tap path use that rectangle to convert view coordinates into bitmap
 * coordinates. The setImage methods keep srcBitmap in step with what is shown, and onDraw paints
 * the thumb and an optional centred caption over the image.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.BitmapUtils;
import com.galmevo.airplug.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureScanView extends PhotoView {
	private ColorPickedListener cPickedListener;
	private int lastPickColor; // 上一次取色的颜色值
	private float lastPointX, lastPointY; // 上一次取色的坐标点
	private Drawable colorPointThumb; // 颜色拾取点位图
	/**
	 * These are dp values until init converts them to px. They give the offset from the thumb's
	 * top-left corner to the point that must sit under the finger, and moveToNewPoint subtracts
	 * them from the touch point.
	 */
	private int colorPointX = 30, colorPointY = 93; // 颜色拾取点基于拖动点的坐标位置
	private int rightBottomPositionOffsetY = 12; // 位置Y方向偏移，即右下点相对于左下点，Y方向上应多上移的值
	private int displayPointX = 30, displayPointY = 30; // 颜色显示点基于左上角的坐标位置
	private int displayRadius = 22; // 颜色显示点半径
	private Rect colorPointRect; // 颜色拾取点所在矩形区域
	private Paint mPaint;
	private boolean effectDownEvent; // 该手指事件是否有效  
	private int width, height; // view的宽度和高度
	private int topPadding; // 拾色器顶部限制值

	private String descTxt; // 描述文字  
	private float drawTxtWidth; // 文字绘制宽度  
	// 文字背景颜色 
	private int roundBackgroundColor = 0x66000000; 
	// 文字边框颜色  
	private int roundStrokeColor = 0x33ffffff;  
	// 文字边框粗细  
	private int strokeSize = 1;
	private float roundRadius = 22.5f; // 圆角背景框的半径
	private float roundTop = 169 - 60; // 圆角背景框距离顶部的值
	// 描述文字大小
	private int textSize = 18;
	private RectF roundTextRect; // 圆角背景所在的矩形区域
	
	/**
	 * Holds a copy taken from the attacher's matrix callback and stays null until the first
	 * callback, which is why ACTION_DOWN tests it before use.
	 */
	private RectF imgRect; // 源图像实际显示所在矩形
	private Bitmap srcBitmap; // 源图像位图
	private boolean isShown;
	private PhotoViewAttacher mAttacher; // PhotoView's own attacher, which PhotoView keeps private
	
	public static interface ColorPickedListener {
		void onColorPickedListener(int color, boolean isLast);
	}
	
	@SuppressLint("NewApi")
	public PictureScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public PictureScanView(Context context) {
		this(context, null);
	}
	
	private void init(Context context, AttributeSet attrs) {
		// Both listeners must be registered here, or imgRect would never be tracked and taps would
		// never be reported.
		mAttacher = (PhotoViewAttacher) getIPhotoViewImplementation();
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿 
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		colorPointRect = new Rect();
		roundTextRect = new RectF();
		// 根据屏幕密度换算各尺寸
		float density = getResources().getDisplayMetrics().density;
		// Rounded dp-to-px conversion: at density 2, a value of 30 becomes (int) 60.5 = 60, and 93
		// becomes 186.
		colorPointX = (int) (colorPointX * density + 0.5f);// 转成 px
		colorPointY = (int) (colorPointY * density + 0.5f);// 转成 px
		displayPointX = (int) (displayPointX * density + 0.5f);// 转成 px
		displayPointY = (int) (displayPointY * density + 0.5f);// 转成 px
		displayRadius = (int) (displayRadius * density + 0.5f);// 转成 px
		rightBottomPositionOffsetY = (int) (rightBottomPositionOffsetY * density + 0.5f);
		roundRadius *= density;
		roundTop *= density;
		textSize = (int) (textSize * density + 0.5f);
		mPaint.setTextSize(textSize);
		strokeSize = (int) (strokeSize * density + 0.5f);
		// 颜色拾取点所在的矩形区域
		int displayRectBottom = (int) (105 * density + 0.5f);
		int displayRectRight = (int) (60 * density + 0.5f);
		colorPointRect.set(0, 0, displayRectRight, displayRectBottom); 
		colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		isShown = true;
		drawCurrentColor(canvas);
		drawDescTxt(canvas);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Picking and zooming exclude each other. When the view can zoom, every event goes to
		// PhotoView; otherwise this method consumes every event itself and PhotoView sees none.
		boolean zoomable = canZoom();
		boolean ret = true;
		if (!zoomable) {
			final int action = event.getAction();
			float x = event.getX(), y = event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A gesture only counts if it starts on the image; later MOVE and UP events are
				// ignored unless the DOWN set this flag.
				effectDownEvent = null != imgRect && imgRect.contains(x, y);
				if (effectDownEvent) {
					checkAndMoveToNewPoint(x, y, false);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (effectDownEvent && imgRect.contains(x, y)) {
					checkAndMoveToNewPoint(x, y, false); 
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				effectDownEvent = false;
				break;
			case MotionEvent.ACTION_UP:
				if (effectDownEvent) {
					if (imgRect.contains(x, y)) {
						checkAndMoveToNewPoint(x, y, true); 
					} else {
						// Releasing outside the image re-picks at the last point inside it, so the
						// listener still gets a final call with isLast true.
						checkAndMoveToNewPoint(lastPointX, lastPointY, true);
					}
				}
				effectDownEvent = false;
				break;
			}
		} else {
			ret = super.dispatchTouchEvent(event);
		}
		return ret;
	}
	
	private void checkAndMoveToNewPoint(float x, float y, boolean isFinished) {
		if (null != srcBitmap) {
			// Position is converted proportionally: with imgRect left 100 and width 400, x = 300
			// gives 0.5, which on an 800-pixel-wide bitmap selects column 400. The zoom state
			// needs no extra handling because imgRect already reflects it.
			float scaleX = (x - imgRect.left) / imgRect.width();
			float scaleY = (y - imgRect.top) / imgRect.height();
			int srcPositionX = (int) (srcBitmap.getWidth() * scaleX); 
			int srcPositionY = (int) (srcBitmap.getHeight() * scaleY);
			lastPickColor = srcBitmap.getPixel(srcPositionX, srcPositionY);
			callListener(isFinished, lastPickColor);
			lastPointX = x;
			lastPointY = y;
			moveToNewPoint((int) x, (int) y);
			invalidate();
		}
	}
	
	private void callListener(boolean isFinished, int color) {
		if (null != cPickedListener) {
			cPickedListener.onColorPickedListener(color, isFinished);
		}
	}
	
	private void drawCurrentColor(Canvas canvas) {
		// A picked value of 0 is treated as nothing picked yet, so the thumb stays hidden until
		// the first non-zero pick.
		if (0 != lastPickColor) {
			colorPointThumb.setBounds(colorPointRect);
			canvas.save();
			// When the thumb would rise above the top limit, the canvas is turned 180 degrees
			// about the touch point so the thumb hangs below the finger instead. The save/restore
			// pair keeps this rotation out of the caption drawn next.
			if (colorPointRect.top < topPadding) {
				canvas.rotate(180f, lastPointX, lastPointY);
			}
			colorPointThumb.draw(canvas);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(lastPickColor);
			canvas.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY, displayRadius, mPaint);
			canvas.restore();
		}
	}
	
	private void drawDescTxt(Canvas canvas) {
		if (!TextUtils.isEmpty(descTxt)) {
			// The pill is the text width plus one radius on each side and two radii tall, so its
			// ends are exact semicircles; it is centred on the measured view width.
			roundTextRect.set(width / 2 - drawTxtWidth / 2 - roundRadius,
					roundTop, 
					width / 2 + drawTxtWidth / 2 + roundRadius, 
					roundTop + roundRadius * 2); // 设置矩形
			mPaint.setColor(roundBackgroundColor);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(roundTextRect, roundRadius, roundRadius, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(roundStrokeColor);
			mPaint.setStrokeWidth(strokeSize);
			canvas.drawRoundRect(roundTextRect, roundRadius, roundRadius, mPaint);
			Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
			// Places the baseline so the font's top-to-bottom box is centred vertically in the
			// pill. Because fontMetrics.top is negative, subtracting it moves down from the top of
			// that box.
			int baseline = (int) (roundTextRect.top + (roundTextRect.bottom - roundTextRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(descTxt, roundTextRect.centerX(), baseline, mPaint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Recorded for drawDescTxt, which centres the caption on this width.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
	}
	
	public void setPickerTopPadding(int padding) {
		this.topPadding = padding;
	}
	
	public void setDescText(String txt) {
		this.descTxt = txt;
		if (!TextUtils.isEmpty(txt)) {
			// Measuring here avoids doing it on every frame. An empty text keeps the previous
			// width, which has no effect because drawDescTxt skips empty text.
			drawTxtWidth = mPaint.measureText(txt);
		}
		invalidate();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Drawables that are not a BitmapDrawable are dropped entirely, because picking needs a
		// bitmap to read pixels from. The mAttacher null check covers calls made by the superclass
		// constructor, which run before init assigns the field.
		if (drawable instanceof BitmapDrawable) {
			srcBitmap = ((BitmapDrawable)drawable).getBitmap();
			super.setImageDrawable(drawable);
			if (null != mAttacher) {
				mAttacher.update();
			}
		}
	}
	
	@Override
	public void setImageURI(Uri uri) {
		// 暂不使用
	}
	
	@Override
	public void setImageResource(int resId) {
		srcBitmap = BitmapFactory.decodeResource(getResources(), resId);
		// setImageBitmap wraps the bitmap in a BitmapDrawable and passes it to the overridden
		// setImageDrawable, so srcBitmap and the attacher are refreshed there as well.
		setImageBitmap(srcBitmap);
		if (null != mAttacher) {
			mAttacher.update();
		}
	}
	
	public void setImagePath(String path) {
		BitmapUtils.DecodeBitmapSize dbs = new BitmapUtils.DecodeBitmapSize();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The screen size in pixels is passed to BitmapUtils as the requested decode size.
		dbs.width = dm.widthPixels;
		dbs.height = dm.heightPixels;
		srcBitmap = BitmapUtils.getInstance(getContext()).decodeOptionBitmap(path, dbs);
		setImageBitmap(srcBitmap);
		if (null != mAttacher) {
			mAttacher.update();
		}
	}
	
	public void setOnColorPickedListener(ColorPickedListener listener) {
		this.cPickedListener = listener;
	}
	
	private void moveToNewPoint(int x, int y) {
		// Moves the thumb so its pick point lands on (x, y). At density 2 the offsets are 60 and
		// 186, so a touch at (300, 400) puts the thumb's top-left corner at (240, 214).
		int newTop = y - colorPointY;
		int newLeft = x - colorPointX;
		colorPointRect.offsetTo(newLeft, newTop);
	}
	
	public static boolean supportedFormat(String format) {
		// Exact, case-sensitive match against supportedFormatsArr: "png" passes, while "PNG", null
		// and empty strings return false.
		boolean ret = false;
		if (!TextUtils.isEmpty(format)) {
			for (int i = 0; i < supportedFormatsArr.length; i++) {
				if (supportedFormatsArr[i].equals(format)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	public static String[] supportedFormatsArr = {
		"jpg",
		"jpeg",
		"png"
	};
	
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
			// A fresh copy is stored on every matrix change. Before the first onDraw the thumb is
			// placed on the image centre; after that it stays where the user left it.
			imgRect = new RectF(rect);
			if (!isShown) {
				moveToNewPoint((int) imgRect.centerX(), (int) imgRect.centerY());
			}
		}
	}
	
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		@Override
		public void onPhotoTap(View view, float x, float y) {
			System.out.println("tap click x=" + x + ",y=" + y);
			if (null != srcBitmap && null != cPickedListener) {
				// Here x and y are fractions of the image from 0 to 1, so they scale the bitmap
				// size directly and are turned back into view coordinates through imgRect to place
				// the thumb. Unlike the touch path, this path reports only when a listener is set,
				// and always with isLast true.
				int srcPositionX = (int) (srcBitmap.getWidth() * x); 
				int srcPositionY = (int) (srcBitmap.getHeight() * y);
				lastPickColor = srcBitmap.getPixel(srcPositionX, srcPositionY);
				cPickedListener.onColorPickedListener(lastPickColor, true);
				lastPointX = imgRect.left + imgRect.width() * x;
				lastPointY = imgRect.top + imgRect.height() * y;
				moveToNewPoint((int) lastPointX, (int) lastPointY);
				view.invalidate();
			}
		}
	}
}

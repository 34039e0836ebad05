/*
 * Maps progress to a thumb position on a bar in the lower half of the view, with the percentage
 * drawn above the thumb. progressToX for drawing and xToProgress for touches use the same
 * thumb-radius inset, so both share one scale. Touches claim the gesture from the parent on down,
 * update the progress and the change listener on move, and set and report the final value on up.
 * needDrawBackgroud swaps which colours fill the track and the filled part.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * 自定义横向进度条: a bar with a round thumb the user drags or taps, and the progress as text
 * above the thumb. The change listener hears moves, the finish listener the end of a drag or a tap.
 */
public class HorizontalProgressTextSeekbar extends View {

	private static final int DEFAULT_PROGRESS_COLOR = 0xFF3E9CDE;
	private static final int DEFAULT_BGCOLOR = 0xFF808080;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	private int maxProgress = 100;
	private int minProgress = 0;
	private int currentProgress;
	private boolean isShowProgressText = true;

	private int barColor = DEFAULT_PROGRESS_COLOR;
	private int bgColor = DEFAULT_BGCOLOR;
	private int bgEndColor = DEFAULT_BGCOLOR;
	private boolean needDrawBackgroud = false;
	private int strokeSize = 0;
	private int strokeColor = 0;
	private int shadowX = 0;
	private int shadowY = 0;

	private CustomHSeekBarProgressListener changeListener = null;
	private CustomHSeekBarProgressListener changeFinishListener = null;

	public interface CustomHSeekBarProgressListener {
		public void seekBarProgressListener(int progress);
	}

	public HorizontalProgressTextSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Software rendering is used so the shadow layer set on the thumb circle in onDraw is
		// drawn, since hardware acceleration does not draw shadow layers on shapes on older
		// Android releases.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public HorizontalProgressTextSeekbar(Context context) {
		this(context, null);
	}

	private float thumbRadius() {
		// The thumb radius is a quarter of the height and the bar runs along 3/4 of the height, so
		// the thumb fills the lower half and the text fits in the top quarter.
		return getHeight() / 4f;
	}

	private float progressToX(int progress) {
		float r = thumbRadius();
		// At least 1, so a max at or below min cannot divide by zero.
		int range = Math.max(maxProgress - minProgress, 1);
		// For example, with a 200x40 view the radius is 10 and the span is 180, so 50 on 0..100
		// gives 10 + 90 = 100.
		return r + (getWidth() - 2 * r) * (progress - minProgress) / range;
	}

	private int xToProgress(float x) {
		float r = thumbRadius();
		float w = Math.max(getWidth() - 2 * r, 1);
		// The inverse of progressToX, rounded and then clamped. For example, x = 100 gives 90 /
		// 180 * 100 = 50, and points left of the bar clamp to min.
		int progress = minProgress + Math.round((x - r) / w * (maxProgress - minProgress));
		return Math.max(minProgress, Math.min(maxProgress, progress));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = thumbRadius();
		float cy = getHeight() * 3 / 4f;
		// The bar's half-thickness is r/4 but never below 2 px.
		float half = Math.max(r / 4, 2);
		float x = progressToX(currentProgress);

		paint.setStyle(Paint.Style.FILL);
		// With the two-colour background, the whole track uses the end colour and the filled part
		// uses the start colour. Otherwise they use bgColor and barColor.
		paint.setColor(needDrawBackgroud ? bgEndColor : bgColor);
		rect.set(r, cy - half, getWidth() - r, cy + half);
		canvas.drawRoundRect(rect, half, half, paint);
		paint.setColor(needDrawBackgroud ? bgColor : barColor);
		rect.set(r, cy - half, x, cy + half);
		canvas.drawRoundRect(rect, half, half, paint);

		paint.setColor(Color.WHITE);
		// The shadow is set only for the white thumb and cleared right after, so the stroke and
		// text drawn next have none.
		paint.setShadowLayer(5, shadowX, shadowY, 0x88000000);
		canvas.drawCircle(x, cy, r, paint);
		paint.clearShadowLayer();
		if (strokeSize > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeSize);
			paint.setColor(strokeColor);
			canvas.drawCircle(x, cy, r, paint);
		}

		if (isShowProgressText) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(barColor);
			paint.setTextSize(r);
			paint.setTextAlign(Paint.Align.CENTER);
			// The baseline at y = r keeps the text in the top quarter. It is always shown as a
			// percent, so 30 shows "30%" whatever the range is.
			canvas.drawText(currentProgress + "%", x, r, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent parent = getParent();
		int progress = xToProgress(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (parent != null) {
				// Stops a scrolling parent from taking over the drag.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves report only when the rounded progress actually changes.
			if (progress != currentProgress) {
				currentProgress = progress;
				invalidate();
				if (changeListener != null) {
					changeListener.seekBarProgressListener(progress);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Set and reported even when unchanged, so a plain tap jumps the thumb to the tapped
			// point.
			currentProgress = progress;
			invalidate();
			if (changeFinishListener != null) {
				changeFinishListener.seekBarProgressListener(progress);
			}
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return true;
	}

	public void setProgressChangedListener(CustomHSeekBarProgressListener listener) {
		changeListener = listener;
	}

	public void setProgressChangeFinishListener(CustomHSeekBarProgressListener listener) {
		changeFinishListener = listener;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	public void setMinProgress(int minProgress) {
		this.minProgress = minProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		// Clamps to min..max and calls neither listener.
		currentProgress = Math.max(minProgress, Math.min(maxProgress, progress));
		invalidate();
	}

	public int getProgress() {
		return currentProgress;
	}

	public void setIsShowProgressText(boolean show) {
		isShowProgressText = show;
		invalidate();
	}

	public void setThumbStroke(int strokeSize, int color) {
		this.strokeSize = strokeSize;
		this.strokeColor = color;
		invalidate();
	}

	public void setBarColor(int color) {
		barColor = color;
		invalidate();
	}

	/** A two-colour background (start filled, end empty) that replaces the progress fill. */
	public void setBackgroudShape(int startColor, int endColor) {
		// The text above the thumb still uses barColor.
		needDrawBackgroud = true;
		bgColor = startColor;
		bgEndColor = endColor;
		invalidate();
	}

	public void setShadowX(int shadowX) {
		this.shadowX = shadowX;
		invalidate();
	}

	public void setShadowY(int shadowY) {
		this.shadowY = shadowY;
		invalidate();
	}
}

/*
 * Draws a 270-degree ring with a filled part and a dot at the current process, and turns touches
 * into either a drag along the ring or a tap on the minus or plus key. angleOf maps a value to a
 * canvas angle for drawing, and valueAt maps a touch point back to a value. ACTION_DOWN decides
 * whether the gesture is a drag and stores that in the dragging flag. On ACTION_UP, that flag
 * decides whether the finish listener or a key listener is called.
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

/**
 * A ring seek bar over a 270 degree arc (open at the bottom) from the min to the max process,
 * with a small circle at the current process, and a minus and a plus key at the bottom left and
 * right. Dragging along the ring moves the process and reports it when the finger lifts.
 */
public class CircularSeekBar extends View {
	public interface FinishProgressListener {
		void finishProgressListener(float value);
	}

	public interface ClickMinusListener {
		void clickMinusListener();
	}

	public interface ClickPlusListener {
		void clickPlusListener();
	}

	/**
	 * Canvas angles start at 3 o'clock and grow clockwise because y points down, so 135 is lower
	 * left. The arc ends at 405 (that is, 45, lower right), which leaves a 90-degree gap at the
	 * bottom.
	 */
	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;

	private float minProcess = 0, maxProcess = 100, process = 0;
	private float smallCircleR = 20;
	private int smallCircleColor = Color.BLUE;
	private boolean allEnable = true;
	private boolean dragging;
	private FinishProgressListener finishListener;
	private ClickMinusListener minusListener;
	private ClickPlusListener plusListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularSeekBar(Context context) {
		super(context);
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCirProcess(float value) {
		// Clamps into min..max. For example, 130 on 0..100 becomes 100. If min is greater than
		// max, the result is always min.
		process = Math.max(minProcess, Math.min(maxProcess, value));
		invalidate();
	}

	public void setCirMaxProcess(float max) {
		maxProcess = max;
		invalidate();
	}

	public void setCirMinProcess(float min) {
		minProcess = min;
		invalidate();
	}

	public void setSmallCircleR(float r) {
		smallCircleR = r;
		invalidate();
	}

	public void setSmallCircleColor(int color) {
		smallCircleColor = color;
		invalidate();
	}

	/** false: the ring and both keys ignore touches. */
	public void setAllEnable(boolean enable) {
		allEnable = enable;
	}

	public void setProgressChangeFinishListener(FinishProgressListener listener) {
		finishListener = listener;
	}

	public void setClickMinusListener(ClickMinusListener listener) {
		minusListener = listener;
	}

	public void setClickPlusListener(ClickPlusListener listener) {
		plusListener = listener;
	}

	private float radius() {
		// Subtracts the dot's radius so the dot stays inside the view. For example, a 400x300 view
		// with a radius of 20 gives 150 - 20 = 130.
		return Math.min(getWidth(), getHeight()) / 2f - smallCircleR;
	}

	private float angleOf(float value) {
		// Falls back to a range of 1 when max is not above min, which avoids dividing by zero. For
		// example, 50 on 0..100 gives 135 + 270 * 0.5 = 270, straight up.
		float range = maxProcess > minProcess ? maxProcess - minProcess : 1;
		return START_ANGLE + SWEEP_ANGLE * (value - minProcess) / range;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(smallCircleR / 2);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
		paint.setColor(smallCircleColor);
		// The sweep is the value's angle minus the start, so a process at min draws an empty arc.
		canvas.drawArc(oval, START_ANGLE, angleOf(process) - START_ANGLE, false, paint);
		double a = Math.toRadians(angleOf(process));
		paint.setStyle(Paint.Style.FILL);
		// drawArc also measures angles clockwise from the right, so cos and sin of the same angle
		// place the dot on the arc's end.
		canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), smallCircleR, paint);
		paint.setTextSize(smallCircleR * 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// The keys' touch areas in onTouchEvent are the whole region more than r/2 below the
		// centre, split left and right at the centre line. They are not limited to these glyphs.
		canvas.drawText("-", cx - r / 2, cy + r, paint);
		canvas.drawText("+", cx + r / 2, cy + r, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!allEnable)
			return false;
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		float dx = event.getX() - cx, dy = event.getY() - cy;
		// This is computed for every event, so ACTION_UP judges the key by where the finger lifts.
		boolean onKeys = dy > r / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag starts only if the press lands within two dot radii of the ring and outside
			// the key zone. For example, with r = 130 and a dot radius of 20, the press must be
			// between 90 and 170 px from the centre.
			dragging = !onKeys && Math.abs(Math.sqrt(dx * dx + dy * dy) - r) < smallCircleR * 2;
			// Returning true even when not dragging keeps the later MOVE and UP events coming
			// here, which key taps need.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging)
				setCirProcess(valueAt(dx, dy));
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				// Called once per drag, at lift, with the clamped process; moves along the way do
				// not report.
				if (finishListener != null)
					finishListener.finishProgressListener(process);
			} else if (onKeys && dx < 0) {
				if (minusListener != null)
					minusListener.clickMinusListener();
			} else if (onKeys) {
				if (plusListener != null)
					plusListener.clickPlusListener();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** The process at a touch point, measured along the arc from its start. */
	private float valueAt(float dx, float dy) {
		// atan2 gives -180..180 degrees in the same clockwise canvas sense as drawArc.
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		// Adding 720 keeps the dividend positive before the %, so along is 0..360 from the arc's
		// start. For example, a touch straight up gives -90, then (-90 - 135 + 720) % 360 = 135,
		// which is 50 on 0..100.
		float along = (angle - START_ANGLE + 720) % 360;
		if (along > SWEEP_ANGLE)
			along = along > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
		return minProcess + (maxProcess - minProcess) * along / SWEEP_ANGLE;
	}
}

package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture under a round frame in the middle of the view; the user drags the picture
 * under the frame, and onClip returns the square around the frame.
 */
public class ImageCut extends ImageView {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastX, mLastY;

	public ImageCut(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		post(new Runnable() {
			@Override
			public void run() {
				centerImage();
			}
		});
	}

	/** Scales the picture to cover the frame and puts its centre under the frame's centre. */
	private void centerImage() {
		if (getDrawable() == null || getWidth() == 0) {
			return;
		}
		float dw = getDrawable().getIntrinsicWidth();
		float dh = getDrawable().getIntrinsicHeight();
		float scale = Math.max(getRadius() * 2 / dw, getRadius() * 2 / dh);
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		m.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
		setImageMatrix(m);
	}

	private float getRadius() {
		return Math.min(getWidth(), getHeight()) * 0.4f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			Matrix m = new Matrix(getImageMatrix());
			m.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			setImageMatrix(m);
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path path = new Path();
		path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		path.addCircle(getWidth() / 2f, getHeight() / 2f, getRadius(), Path.Direction.CCW);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x99000000);
		canvas.drawPath(path, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius(), mPaint);
	}

	/** The picture inside the square around the frame, as shown. */
	public Bitmap onClip() {
		int size = (int) (getRadius() * 2);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(size, 1), Math.max(size, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-(getWidth() - size) / 2f, -(getHeight() - size) / 2f);
		canvas.concat(getImageMatrix());
		if (getDrawable() != null) {
			getDrawable().draw(canvas);
		}
		return bitmap;
	}
}

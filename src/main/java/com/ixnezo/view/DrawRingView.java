/*
 * Animates three rings that grow from the centre to half the shorter side while fading. A
 * Runnable, reposted every 50 ms while running, advances the shared phase and redraws. startAnim
 * posts it only when the animation is not already running, and stopAnim removes it and clears the
 * drawing.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 配置时的波纹: rings that grow from the centre and fade while the set-up runs.
 */
public class DrawRingView extends View {
	private static final int RING_COUNT = 3;
	private static final long FRAME_MS = 50;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float phase;
	private boolean running;

	private Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			// Each tick adds 0.02, so one ring's cycle takes 50 ticks, about 2.5 s.
			phase = (phase + 0.02f) % 1f;
			invalidate();
			postDelayed(this, FRAME_MS);
		}
	};

	public DrawRingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
	}

	public void setRingColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void startAnim() {
		if (!running) {
			running = true;
			post(frame);
		}
	}

	public void stopAnim() {
		running = false;
		removeCallbacks(frame);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running) {
			return;
		}
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		int color = paint.getColor();
		for (int i = 0; i < RING_COUNT; i++) {
			// The rings are a third of a cycle apart. At phase 0.5 they sit at 0.5, 0.833 and
			// 0.167, and each one's alpha falls as its radius grows.
			float p = (phase + (float) i / RING_COUNT) % 1f;
			paint.setAlpha((int) (255 * (1 - p)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * p, paint);
		}
		// Restores the colour's own alpha, which setAlpha overwrote during the loop.
		paint.setColor(color);
	}
}

/*
 * One Runnable on a main-thread Handler reposts itself. Each run recomputes the time left from
 * elapsedRealtime rather than counting ticks, so a late run does not stretch the total.
 */
package com.ixnezo.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 倒计时: onTick every countDownInterval ms until millisInFuture have passed, then onFinish, on the
 * main thread. cancel() may be called from onTick or onFinish; start() restarts it.
 */
public abstract class CountDownTimer {
	private final long millisInFuture;
	private final long countDownInterval;
	private long stopTime;
	private boolean cancelled = true;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			long left = stopTime - android.os.SystemClock.elapsedRealtime();
			if (left <= 0) {
				// This is set before onFinish so that onFinish can call start() again.
				cancelled = true;
				onFinish();
				return;
			}
			onTick(left);
			if (!cancelled) {
				// Waiting min(left, interval) puts the last run at the stop time. For 2500 ms with
				// a 1000 ms interval, ticks come at 2500, 1500 and 500 ms left, and onFinish runs
				// 500 ms later.
				handler.postDelayed(this, Math.min(left, countDownInterval));
			}
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized final CountDownTimer start() {
		handler.removeCallbacks(tick);
		cancelled = false;
		stopTime = android.os.SystemClock.elapsedRealtime() + millisInFuture;
		handler.post(tick);
		return this;
	}

	public synchronized final void cancel() {
		cancelled = true;
		handler.removeCallbacks(tick);
	}
}

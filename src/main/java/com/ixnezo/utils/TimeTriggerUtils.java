/*
 * Emits a tick every countUnit milliseconds from a java.util.Timer thread: each tick bumps an
 * atomic counter and posts MSG_TIME_TRIGGER to the given Handler. The counter is atomic because
 * the timer thread writes it while callers read it through getSecondTime. pause cancels the timer
 * but keeps the count, stop also zeroes it, and reset zeroes it without stopping.
 */
package com.ixnezo.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class TimeTriggerUtils {
	/** 每个计时单位触发一次 */
	public static final int MSG_TIME_TRIGGER = 0x10001;

	private Handler handler;
	private AtomicInteger atomicInteger;
	private TimerTask mTask;
	private Timer mTimer;
	private int countUnit=1000;//0-1000-2000...

	public TimeTriggerUtils(Handler h)
	{
		handler = h;
		atomicInteger = new AtomicInteger();
		atomicInteger.set(0);
	}
	public TimeTriggerUtils(Handler h,int unit)
	{
	   this(h);
	   countUnit=unit;
	}
	/**
	 * Cancels any running timer first, so at most one timer ticks at a time and a repeated call
	 * restarts the schedule.
	 */
	public void startSecondTimer() {
		if (mTimer != null) {// 定时器此时正在工作，先停止定时器工作
			mTimer.cancel();
			mTimer = null;
			mTask = null;
		}
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				// The increment happens before the message is posted, so a handler calling
				// getSecondTime sees the new count.
				atomicInteger.incrementAndGet();
				handler.sendEmptyMessage(MSG_TIME_TRIGGER);
			}
		};
		// A fresh start fires the first tick at once; a resume waits one full unit.
		mTimer.schedule(mTask, atomicInteger.get() == 0 ? 0 : countUnit, countUnit);
	}

	public void stop()
	{
		pause();
		atomicInteger.set(0);
	}
	public void pause()
	{
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mTask = null;
		}
	}
	public void reset()
	{
		atomicInteger.set(0);
	}
	public int getSecondTime()
	{
		return atomicInteger.get();
	}
	
	public boolean isRunning()
	{
		return mTimer != null;
	}
}

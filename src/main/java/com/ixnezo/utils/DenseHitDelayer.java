/*
 * Debounces bursts of calls. Each delayAct posts a message stamped with its due time; when a
 * message fires, only the newest stamp reaches doAct and older ones go to doIdle. Subclasses
 * override both empty hooks.
 */
package com.ixnezo.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

public class DenseHitDelayer {
	private DelayHandler handler;
	private static final int MSG_TEMP_ACT = 1;
	private static final long DELAY_DEF = 600;
	private static final String KEY_TIMESTAMP = "timestamp";

	// 最近一次动作的时间戳
	private long doMoment = 0;
	// 延迟响应时间
	private long delay = DELAY_DEF;

	public DenseHitDelayer() {
		handler = new DelayHandler();
	}

	public void delayAct() {
		Message msg = handler.obtainMessage();
		msg.what = MSG_TEMP_ACT;
		Bundle b = new Bundle();

		Calendar c = Calendar.getInstance();
		doMoment = c.getTimeInMillis() + delay;
		b.putLong(KEY_TIMESTAMP, doMoment);

		msg.setData(b);
		handler.sendMessageDelayed(msg, delay);
	}

	public void release() {
		handler.removeMessages(MSG_TEMP_ACT);
		handler = null;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void doAct() {
	}

	public void doIdle() {
	}

	class DelayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			long actTime = msg.getData().getLong(KEY_TIMESTAMP);
			// With a 600 ms delay, calls at 0 and 200 ms stamp 600 and 800. At 600, doMoment is
			// 800, so doIdle runs; at 800 the stamps match, so doAct runs.
			if (doMoment > actTime) {
				// 已经有更新的动作，本次动作作废
				doIdle();
			} else {
				doAct();
			}
		}
	}
}

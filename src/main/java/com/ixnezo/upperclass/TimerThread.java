package com.ixnezo.upperclass;

import android.os.Handler;
import android.os.Message;

/**
 * Sends the handler one message every interval ms with arg1 the tick (0 to count) and arg2 the
 * count; after the last tick it starts again at 0 when loop is set, else it ends.
 */
public class TimerThread extends Thread {
	private Handler handler;
	private int count;
	private int interval;
	private boolean loop;
	private volatile boolean stop = false;

	public TimerThread(Handler handler, int count, int interval, boolean loop, boolean isDemon) {
		this.handler = handler;
		this.count = count;
		this.interval = interval;
		this.loop = loop;
		setDaemon(isDemon);
	}

	@Override
	public void run() {
		int tick = 0;
		while (!stop) {
			Message msg = handler.obtainMessage();
			msg.arg1 = tick;
			msg.arg2 = count;
			handler.sendMessage(msg);
			if (tick < count) {
				tick++;
			} else if (loop) {
				tick = 0;
			} else {
				stop = true;
				break;
			}
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				stop = true;
			}
		}
	}

	public boolean getStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}
}

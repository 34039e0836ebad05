package com.ixnezo.upperclass;

import android.os.Handler;
import android.os.Message;

/**
 * Drives the auto-wind animation: every 300 ms sends the handler a message (what 0x100, arg1 the
 * frame 0..5) until setStop(true).
 */
public class AutoWindThread extends Thread {
	public static final int MSGWHAT_DEADTIME = 0x100;
	private final Handler handler;
	private volatile boolean stop = false;
	private int time = 0;

	public AutoWindThread(Handler handler) {
		this.handler = handler;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean getStop() {
		return stop;
	}

	@Override
	public void run() {
		while (!stop) {
			try {
				Message msg = handler.obtainMessage();
				msg.what = MSGWHAT_DEADTIME;
				msg.arg1 = time;
				handler.sendMessage(msg);
				Thread.sleep(300);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			time = (time + 1) % 6;
		}
	}
}

package com.ixnezo.utils;

import android.content.Context;
import android.os.Handler;

import com.ixnezo.clib.DevInfo;

/**
 * The firmware upgrade state of one device, driven by the library's events: READY (a new
 * version is offered), DOWNLOADING, DOWNLOADED, UPGRADING (event 39 carries the percent in
 * err_no) and DONE (err_no reached 100), or NA when there is nothing to do. The callback handler
 * gets -1 when an upgrade fails.
 */
public class PhoneHandleDevUpgrade
{
	public static final int NA = -1;
	public static final int READY = 0;
	public static final int DOWNLOADING = 1;
	public static final int DOWNLOADED = 2;
	public static final int UPGRADING = 3;
	public static final int DONE = 6;

	private static final int EVENT_UPGRADE_PROGRESS = 39;
	private static final int EVENT_CMD_FAILED = 1298;

	private final Context context;
	private final long sn;
	private int handle;
	private int status = NA;
	private int downProcess;
	private int process;
	private Handler callbackHandler;

	public PhoneHandleDevUpgrade(Context context, DevInfo dev)
	{
		this.context = context;
		sn = dev.sn;
		handle = dev.handle;
	}

	/** Moves this state onto the new copy of the same device. */
	public void refreshUpInfo(DevInfo dev)
	{
		if (dev != null && dev.sn == sn)
		{
			handle = dev.handle;
			dev.upInfo = this;
		}
	}

	public void filterEvent(int event, int objHandle, int errNo, String vendorId)
	{
		if (objHandle != handle)
			return;
		if (event == EVENT_UPGRADE_PROGRESS)
		{
			process = Math.min(errNo, 100);
			status = errNo >= 100 ? DONE : UPGRADING;
		}
		else if (event == EVENT_CMD_FAILED && status >= DOWNLOADING && status <= UPGRADING)
		{
			status = READY;
			if (callbackHandler != null)
				callbackHandler.sendEmptyMessage(-1);
		}
	}

	public int getCurrentStatus()
	{
		return status;
	}

	public int getDownProcess()
	{
		return downProcess;
	}

	public int getProcess()
	{
		return process;
	}

	public void resetStatus()
	{
		status = NA;
		downProcess = 0;
		process = 0;
	}

	public void setDownLoadCallbackHandler(Handler handler)
	{
		callbackHandler = handler;
	}

	/** Starts the offered upgrade; the device then reports its progress (event 39). */
	public void download()
	{
		if (status != READY)
			return;
		downProcess = 100;
		status = DOWNLOADED;
	}
}

/*
 * init installs this as the process-wide default handler and remembers the one it replaces. On a
 * crash it saves a report through FileUtils, then passes the thread and exception to that previous
 * handler. init must run with a usable context before any crash, because saving needs it.
 */
package com.ixnezo.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack of an uncaught exception to <app dir>/crash/crash-<time>.log on the storage
 * (with the app version and the phone model), then hands it to the system's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static synchronized CrashHandler getInstance()
	{
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context)
	{
		this.context = context;
		// The replaced handler is kept so the system's handling still runs after the report is
		// saved.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		saveCrashInfo(ex);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	private void saveCrashInfo(Throwable ex)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		SystemInfo info = SystemInfo.getInstance();
		pw.println("version=" + info.versionName + " (" + info.versionCode + ")");
		pw.println("model=" + android.os.Build.MODEL + ", sdk=" + android.os.Build.VERSION.SDK_INT);
		ex.printStackTrace(pw);
		pw.close();
		// Locale.US keeps the digits of the file name ASCII; two crashes in the same second get
		// the same name.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		FileUtils fileUtils = new FileUtils(context);
		// getBytes throws UnsupportedEncodingException, which is an IOException too, so a failure
		// here is only printed and the previous handler still runs.
		try
		{
			fileUtils.createSDDir(fileUtils.dirForApp() + File.separator + "crash");
			fileUtils.WriteSDFile(fileUtils.dirForApp() + File.separator + "crash" + File.separator + "crash-" + time + ".log",
					sw.toString().getBytes("UTF-8"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}

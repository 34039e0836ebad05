/*
 * Sets up the process when it starts: records the application context, installs the crash handler,
 * prepares the main database, collects system info, registers the device-type callback, applies
 * the app language and starts CLibService. When linkage is supported, the CLib app type is
 * switched and LinkageManager is created before the service starts. Other code reaches the
 * application through getInstance, getAppContext and the state accessors, and
 * onConfigurationChanged re-applies the language to the current BaseActivity.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuJiaTypeHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.CrashHandler;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.linkage.data.LinkageManager;

import java.util.List;
import java.util.Locale;

public class CLibApplication extends Application
{
	private boolean isLiving;
	private boolean isAppActive;
	/**
	 * A single shared LayoutParams object; getWindowParams returns the same instance on every
	 * call, so a change made by one caller is seen by all.
	 */
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();  //全局变量 

	protected CrashHandler crashHandle;
	private Intent clib_intent;
	/**
	 * Assigned only as the last step of onCreate.
	 */
	private static CLibApplication instance=null;
	
	private static Context ctx;
	public WindowManager.LayoutParams getWindowParams()
	{
		return windowParams;
	}

	public boolean getisAppActive()
	{
		return isAppActive;
	}
	public boolean getIsLiving()
	{
		return isLiving;
	}
	
	public void setisAppActive(boolean isAppActive) {
		this.isAppActive = isAppActive;
	}

	public static Context getAppContext() {
	        return ctx;
	    }

	public static CLibApplication getInstance()
	{
		if (instance == null)
		{
			instance = new CLibApplication();
		}
		return instance;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Stored before any other startup step runs.
		ctx = getApplicationContext();
		isLiving = true;
		isAppActive = true;
		// startService does nothing until this intent has been built here.
		clib_intent = new Intent(getApplicationContext(),CLibService.class);
	        
			System.out.println("----------------------------------------------------------");
			System.out.println("--------本程序由示例科技公司开发--------------");
			System.out.println("准备启动程序..");
			System.out.println("启动程序崩溃转储信息...");
			crashHandle = CrashHandler.getInstance();
			crashHandle.init(getApplicationContext());
			System.out.println("数据库准备...");
			SQLiteHelper.getInstance().create_main_db(this);
			System.out.println("配置文件转换处理...");
			System.out.println("初始化手机环境信息...");
			SystemInfo.getInstance().initConstantInfo(this);
			System.out.println("配置程序信息...");
			OnSetAppDevType();
			setAppLanguage();
			System.out.println("启动 Clib 服务...");
			if(Config.getInstance(this).is_support_linkage)
			{
				// 联动版本的 CLib 应用类型
				Config.getInstance(this).clib_app_type = 7;
				LinkageManager.getInstance();
			}
			startService();
			System.out.println("程序启动结束，进入欢迎界面");
			System.out.println("-------------------------------------------------");
			instance = this;
	}


	private void setAppLanguage() {
		Config config = Config.getInstance(this);
		String language = config.getLanguage();
		if (!LanguageManager.getInstance().isSupportLanguage(language)) {
			// 如果检测到不支持的语言。则使用系统语言
			Locale locale = Locale.getDefault();
			// Locale.getLanguage gives only the language code, for example "zh" for a zh_CN
			// default.
			language = locale.getLanguage();
		}
		config.switchLanguage(language, this.getBaseContext());
	}


	public void stopClibService(){
		stopService(clib_intent);
	}
	
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}

	public void startService()
	{
		if(clib_intent!=null) startService(clib_intent);
	}
	
	@Override  
	 public void onConfigurationChanged(Configuration newConfig)
	{      
		super.onConfigurationChanged(newConfig);  
		ActivityManagement am = ActivityManagement.getInstance();
		// Only the activity that ActivityManagement reports as current is refreshed, and only if
		// it extends BaseActivity.
		Activity activity = am.currentActivity();
		if (activity instanceof BaseActivity)
		{
			BaseActivity baseActivity = (BaseActivity)activity;
			baseActivity.setSuperLanguage();
		}
	}
	
// CLib 应用库类型设定回调
	protected void OnSetAppDevType()
	{
		// Installs a WuJiaTypeHelper as the device-type callback and has it apply its
		// configuration right away.
		ShareData.setDevTypeCallback(new WuJiaTypeHelper());
		ShareData.getDevTypeCallback().setConfig();
	}

	// 判断当前进程是否为本应用主进程
	private boolean isAppStarted()
	{
		// Returns true only when a running process has both this pid and the package name as its
		// process name, meaning this is the main process rather than a secondary one.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos)
		{
			if (info.pid == myPid && mainProcessName.equals(info.processName))
			{
				return true;
			}
		}
		return false;
	}

}

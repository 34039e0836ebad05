/*
 * Collects device, app, screen, memory and phone-type facts into one shared SystemInfo object that
 * callers fetch through getInstance. The Build and process values are fixed when that object is
 * created. The other fields stay null or zero until initConstantInfo fills the package, version,
 * screen and memory fields. initWindowSizeInfo compares against heightPx and isTopActivity needs
 * packageName, so both should run after initConstantInfo. dumpSystemInfo prints the collected
 * fields, and the traffic getters query TrafficStats afresh on each call.
 */
package com.ixnezo.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.galmevo.airplug.R;

import java.lang.reflect.Field;
import java.util.List;

//单例模式

public class SystemInfo {
	public static final String TAG = "SystemInfo";
	
	
	/**
	 * Build and process values are read once, when the single instance is constructed, and never
	 * change afterwards.
	 */
	public final String manufacturer = Build.MANUFACTURER; // 制造商
	public final String product = Build.PRODUCT;	 // 产品
	public final String hardware = Build.HARDWARE;	
	public final String software = Build.DISPLAY;		 // 设备版本，在设置中 查看
	// 有时候显示为"4.03.21.P3.F.0.0.0.0.170"也不一定哦
	public final int android_sdk = Build.VERSION.SDK_INT;
	public final String os = Build.VERSION.RELEASE;
	public final int process_uid = android.os.Process.myUid();
	
	// 是否为手机设备
	public boolean isCallPhone;
	public String wifiSSID;	// 路由器SSID
	public String packageName;	// 包名
	public String versionName;
	public String versionCode;	// APP版本
	public float density;	// 屏幕dpi
	public int widthPx;	// 屏幕宽、高像素
	public int heightPx;
	public long totalMem = 0L;	// 内存总量
	public long appAllowMem = 0L;	// app进程能够分配的最大内存,如果比totalMem小的话受到制造商的限制
	
	private long appRx = 0L;	// 接收字节数
	private long appTx = 0L;	// 发送字节数
	
	public int screen_state;
	public static final int SCREEN_ON = 1;
	public static final int SCREEN_OFF = 2;
	public static final int SCREEN_DISABLE = 3;
	
	/**
	 * Holds one of the NET_STATE_* codes below; netWorkStatToString turns it into a label for
	 * dumpSystemInfo.
	 */
	public int netState;
	public static final int NET_STATE_DISABLED = -1;
	public static final int NET_STATE_WOKE_WIFI = 1;
	public static final int NET_STATE_WOKE_2G = 2;
	public static final int NET_STATE_WOKE_3G = 3;
	public static final int NET_STATE_WOKE_4G = 4;
    
	private static SystemInfo instance_;
	
	private SystemInfo()
	{
	}
	
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SystemInfo getInstance()
	{
		if (instance_ == null)
		{
			instance_ = new SystemInfo();
		}
		return instance_;
	}
	
	/**
	 * NET_STATE_DISABLED and any unrecognised code fall through to the no-network label assigned
	 * before the switch.
	 */
	private String netWorkStatToString()
	{
		String str = "无网络";
		switch (netState) {
		case NET_STATE_WOKE_2G:
			str = "2G";
			break;

		case NET_STATE_WOKE_3G:
			str = "3G";
			break;
		
		case NET_STATE_WOKE_4G:
            str = "4G";
            break;

		case NET_STATE_WOKE_WIFI:
			str = "Wi-Fi";
			break;
		
		case NET_STATE_DISABLED:
		default:
			break;
		}
		
		return str;
	}
	
	/**
	 * Memory figures are already converted to MB; fields filled by initConstantInfo print as null
	 * or 0 if it has not run yet.
	 */
	public void dumpSystemInfo()
	{
		System.out.println("手机型号：" + hardware);
		System.out.println("手机操作系统:" + software + "   安卓系统版本:" + android_sdk);
		System.out.println("屏幕像素:" + widthPx + "x" + heightPx + " px:dip=" + density);
		System.out.println("手机内存:" + totalMem + "MB");
		System.out.println("网络状态：" + netWorkStatToString());
		System.out.println("包名:" + packageName);
		System.out.println("App版本:" + versionCode);
		System.out.println("APP最大可使用内存:" + appAllowMem + "MB");
		System.out.println("进程ID:" + process_uid);
	}
	
	public int containerHeight;
	public int actionBarHeight;
	public int tabBarHeight;
	/**
	 * Reads both bar heights from dimension resources only while actionBarHeight is still 0, so
	 * later calls reuse the cached pixel values.
	 */
	private void initComfirBarHeight(Context context)
	{
		if (actionBarHeight == 0)
		{
			actionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.custom_title_size);
			tabBarHeight = context.getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
		}
	}
	
	/**
	 * 保存能够显示view的高度
	 * @param containerView   可以拿到contentView parent容器的任意View
	 */
	public void initWindowSizeInfo(ViewGroup containerView)
	{
		initComfirBarHeight(containerView.getContext());

		// getMeasuredHeight returns 0 until the view has been through a measure pass, so this must
		// run after layout.
		containerHeight = containerView.getMeasuredHeight();
		// A container as tall as heightPx from initConstantInfo is stored as 0; otherwise the tab
		// bar height is added when Config reports the list sits in the tab page.
		if (containerHeight == heightPx)
		{
			containerHeight = 0;
		}
		else
		{
			Config ConfigUtils = Config.getInstance(containerView.getContext());
			if (ConfigUtils.isWujiaListInTabPage())
			{
   		        containerHeight += tabBarHeight;
			}
		    Log.d(TAG, "containerHeight="+containerHeight);
		}
	}
	
    /**
     * 得到是否为手机设备、应用程序的包名、软件版本号、屏幕分辨率和内存信息
     * @param context   上下文
     */
	public void initConstantInfo(Context context)
	{
        // Called for its side effect of setting isCallPhone; the returned boolean is not needed
        // here.
        isCallPhoneDevice(context);
		
		packageName = context.getPackageName();
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null)
			{
				// A null versionName becomes "0", and versionCode is stored as its decimal string.
				versionName = pi.versionName == null ? "0" : pi.versionName;
				versionCode = pi.versionCode+"";
			}
		} catch (NameNotFoundException e) {
			Log.e("an error occured when collect package info", e.getMessage());
		}
			
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		widthPx = dm.widthPixels;
		heightPx = dm.heightPixels;

		// getMemoryInfo fills mInfo in place, and the reflection below then reads fields from that
		// same object.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		MemoryInfo mInfo = new MemoryInfo();
		activityManager.getMemoryInfo(mInfo);
		// 通过反射读取内存信息
		try {
			// totalMem is read before the threshold field is looked up. If a lookup fails, the
			// catch logs it and leaves the fields not yet read at 0.
			Field totalMemField = Class.forName("android.app.ActivityManager$MemoryInfo").getField("totalMem");
			Object totalMemValue, appMemValue;
			if (totalMemField != null && (totalMemValue = totalMemField.get(mInfo)) != null) {
				// Shifting right by 20 divides by 1,048,576, so 3,221,225,472 bytes becomes 3072
				// MB.
				totalMem = ((Long)totalMemValue).longValue() >> 20;// 转换为MB
			}
			
			Field foregroundAppThresholdField = Class.forName("android.app.ActivityManager$MemoryInfo").getField("foregroundAppThreshold");
			if (foregroundAppThresholdField != null && (appMemValue = foregroundAppThresholdField.get(mInfo)) != null) {
				appAllowMem = ((Long)appMemValue).longValue() >> 20;// 转换为MB
			}
		} 
		catch (Exception e) { 
			Log.e(TAG, "read memory info failed", e);
		}
	}
	
	/**
	 * Asks for at most one running task and returns true only when that task's top activity
	 * belongs to packageName; returns false without querying if initConstantInfo has not run.
	 */
	public boolean isTopActivity(Context context)
	{
		if (packageName == null)
		{
			Log.e(TAG, "you must call initConstantInfo() first");
			return false;
		}
		
		ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null && runningTaskInfos.size() > 0
				&& packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Both getters share getTrafficStats and differ only in which counter it returns.
	 */
	public long getAppTx(Context context)
	{
		return getTrafficStats(context, false);
	}
	
	public long getAppRx(Context context)
	{
		return getTrafficStats(context, true);
	}
	
	// 获取该应用程序自从手机重启之后一共消耗的流量
	private long getTrafficStats(Context context, boolean isRx)
	{
		// The uid comes from this package's ApplicationInfo; if the lookup throws, uId stays 0 and
		// the counters for uid 0 are read instead.
		PackageManager pm = context.getPackageManager();
		int uId = 0;
		try {
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			uId = pInfo.applicationInfo.uid;
		}
		catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		long rx = 0L;
		long tx = 0L;
		// Both counters are read on every call even though only one is returned; TrafficStats
		// counts bytes since boot, or returns UNSUPPORTED where per-uid stats are not tracked.
		rx = TrafficStats.getUidRxBytes(uId);
		tx = TrafficStats.getUidTxBytes(uId);
		return isRx ? rx : tx;
	}
	
	private boolean isCallPhoneDevice(Context context)
	{
		TelephonyManager iPhoneKeeper = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int type = iPhoneKeeper.getPhoneType();
		// PHONE_TYPE_NONE means the device has no telephony radio; any other type marks the device
		// as a phone.
		if (type == TelephonyManager.PHONE_TYPE_NONE)
		{	// 又一种可能 TelephonyManager.SIM_STATE_ABSENT
			isCallPhone = false;
		}
		else
		{
			isCallPhone = true;
		}
		return isCallPhone;
	}
}

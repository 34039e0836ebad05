/*
 * Checks a server for a newer app build, prompts the user, and hands the download to a bound
 * UpdateService. CheckNewVersion posts a GetNewAppData request built from the fields set in init;
 * the reply lands in GetNewAppDataHandler, which stores r_downpath and r_version, may notify the
 * settings screen, binds and starts UpdateService, and shows the upgrade dialog. Confirming checks
 * for Wi-Fi and calls start on the binder from UpdateConn or UpdateSetConn, chosen by isSetPage;
 * both connections copy r_version and r_downpath, so the reply must be stored before binding. The
 * "ignoreAppUpgrade" preference, set by either negative button, silences later prompts for checks
 * not started from settings.
 */
package com.ixnezo.http;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.airplug.UpdateService;

import java.io.File;
import java.io.IOException;

/**
 * 升级软件帮助类
 * 
 */
public class AppUpgradeHelper 
{
	/**
	 * Subdirectory under the per-app path in startUpdate; it is deleted and recreated around each
	 * download.
	 */
	public final static String UPGRADE_DIR_NAME = "APK";

	/**
	 * Value of what on the message sent to the settings screen, whose Bundle carries "newVersion".
	 */
	public static final int MSG_WHAT_APP_UPGRADE = 4321; // app版本升级通知消息码

	/**
	 * Replaced by each download call, so it only refers to the most recent task.
	 */
	private DownloadTask task;
	private File saveDir = null;
	/**
	 * Request fields filled once by init and sent unchanged by every CheckNewVersion call.
	 */
	private String app_version = "";
	private String app_name = "";
	private String sys_type = "";
	private String vendor_id = "";
	private String language = "";

	/**
	 * Both are set from the server reply and read later by the ServiceConnection callbacks; they
	 * stay null until a reply arrives.
	 */
	private String r_downpath; // 下载路径
	private String r_version; // 下载版本号

	private Context context;
	private Resources res;
	

	protected SharedPreferences ihomePref;
	/**
	 * Selects which connection and binder pair is used, and whether the ignore preference is
	 * honoured.
	 */
	private boolean isSetPage = false; // 该请求是否由设置页面发起（是 主动请求）
	private String app_martket = ""; // 应用商城

	private Config ConfigUtils; // 配置文件工具类
	private FileUtils fileUtils; // 文件管理工具类
	private Activity activity;

	/**
	 * 创建AppUpgradeHelper
	 * 
	 * @param activity
	 * @param isSetPage
	 *            该请求是否由设置页面发起（是 主动请求）
	 */
	public AppUpgradeHelper(Activity activity, boolean isSetPage) 
	{
		this.activity = activity;
		// The application context serves services, preferences and resources, while activity is
		// kept separately because the dialogs are built from it.
		this.context = activity.getApplicationContext();
		ConfigUtils = Config.getInstance(context);
		fileUtils = new FileUtils(context);
		this.isSetPage = isSetPage;
		// Must run after ConfigUtils is assigned, since init reads every request field from it.
		init();
	}

	private void init() 
	{
		app_version = String.valueOf(ConfigUtils.getLocalVersion());
		sys_type = "android";
		getAPPName();
		vendor_id = ConfigUtils.airplug_vendorid;
		language = ConfigUtils.getLanguage();
		// A "default" language setting is sent to the server as "zh".
		if (language.equals("default"))
		{
			language = "zh";// 默认请求的语言地区为中文
		}

		// The market string sent with the request depends only on isGoogleType.
		if (ConfigUtils.isGoogleType)
		{
			// 当前为谷歌平台版本
			app_martket = "gooleplay";
		}
		else 
		{
			// 默认为应用宝
			app_martket = "myapp";
		}
		
		res = context.getResources();
		ihomePref = context.getSharedPreferences("i+Home", Context.MODE_PRIVATE);
	}

	/**
	 * Maps airplug_apptype to the name sent to the server and used as the storage directory; any
	 * other type leaves app_name as the empty string from its initializer.
	 */
	private void getAPPName() 
	{
		String app_type = ConfigUtils.airplug_apptype;
		if (app_type.equals("808"))
		{
			app_name = "wujia";
		} 
		else if (app_type.equals("acpartner")) 
		{
			app_name = "zhihuishenghuo";
		} 
		else if (app_type.equals("googleplay")) 
		{
			app_name = "googleplay";
		}
	}

	public void CheckNewVersion()
	{
		// When upgrades are disabled in the config no request is made and no handler callback
		// follows.
		if (!ConfigUtils.is_support_app_upgrade)
		{
			//当前客户pb没开启软件升级
			return;
		}
		
		// Clone may yield null, in which case nothing is sent; otherwise the reply is delivered to
		// GetNewAppDataHandler.
		HttpPacket pkt = HttpPacket.clone(context, "GetNewAppData", GetNewAppDataHandler);
		if (null != pkt)
		{
			// Keys must match those read in GetNewAppData.makeSendBuffer.
			Bundle sData = new Bundle();
			sData.putString("app_version", app_version);
			sData.putString("app_name", app_name);
			sData.putString("sys_type", sys_type);
			sData.putString("vendor_id", vendor_id);
			sData.putString("language", language);
			sData.putString("app_martket", app_martket);
			pkt.makeSendBuffer(sData);
			pkt.SendRequest("POST");
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * this helper.
	 */
	private Handler GetNewAppDataHandler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{
			Bundle rData = msg.getData();
			if (rData != null) 
			{
				// Keys mirror those that GetNewAppData.processResult writes into the reply Bundle.
				String r_msg = rData.getString("msg");
				String r_desc = rData.getString("desc");
				r_downpath = rData.getString("downpath");
				r_version = rData.getString("version");
				String r_language = rData.getString("language");
				String r_uptime = rData.getString("uptime");
				String r_pkt_length = rData.getString("pkt_length");
				System.out.println("---r_msg: " + r_msg + ",r_downpath： "
						+ r_downpath);
				
				//用户是否主动忽略下载
				boolean isIgnore = ihomePref.getBoolean("ignoreAppUpgrade", false);
				// 通知设置页面新版本号
				if (ConfigUtils.getAppUpgradeEnable() && isSetPage 
						&& null != SystemSettingsActivity.appUpgradeHandler) 
				{
					// The settings screen gets the version whenever upgrades are enabled and the
					// check came from settings, even if no download path follows.
					Message msgUpgrade = SystemSettingsActivity.appUpgradeHandler.obtainMessage();
					msgUpgrade.what = MSG_WHAT_APP_UPGRADE;
					Bundle b = new Bundle();
					b.putString("newVersion", r_version);
					System.out.println("--r_version: " + r_version);
					msgUpgrade.setData(b);
					SystemSettingsActivity.appUpgradeHandler.sendMessage(msgUpgrade);
				}
				
				// GetNewAppData writes an empty string when the reply has no downpath, and an
				// empty value still passes this test.
				if (r_downpath != null && ConfigUtils.getAppUpgradeEnable()) 
				{
					ConfigUtils.setAppNewVersion(r_version);
					// Checks started from settings always prompt; background checks prompt only
					// while the ignore preference is false. Binding is asynchronous, so the binder
					// field is filled later in the connection callback, and startService keeps the
					// service running apart from the binding.
					if (isSetPage)
					{
						Intent intent = new Intent(context,UpdateService.class);
						context.bindService(intent, UpdateSetConn, Context.BIND_AUTO_CREATE);
						context.startService(intent);
						showAppUpgradeDialog(r_version, r_desc, r_downpath);
					}
					else 
					{
						// 主动忽略不再提示
						if (!isIgnore && !isSetPage)
						{
							Intent intent = new Intent(context,UpdateService.class);
							context.bindService(intent, UpdateConn, Context.BIND_AUTO_CREATE);
							context.startService(intent);
							showAppUpgradeDialog(r_version, r_desc, r_downpath);
						}
					}
					
				} 
			}
		};
	};

	/**
	 * 是否有新版本
	 * 
	 * @param reVersion
	 *            服务器返回的新版本号
	 * @return 是否有新版本
	 */
	public boolean hasNewVersion(String reVersion) 
	{
		// Both versions are scaled by 1000 and truncated, so they compare to three decimals: local
		// 1.5 against "1.75" gives 1500 < 1750, true. A non-numeric reVersion makes parseDouble
		// throw NumberFormatException, and a null one a NullPointerException.
		int intLocalVerion = (int) (ConfigUtils.getLocalVersion() * 1000);
		int intReVersion = (int) (Double.parseDouble(reVersion) * 1000);
		return intLocalVerion < intReVersion;
	}

	/**
	 * 软件升级提示
	 * 
	 * @param version
	 *            版本号
	 * @param desc
	 *            版本描述
	 * @param downpath
	 *            下载地址
	 */
	protected void showAppUpgradeDialog(String version, String desc,final String downpath)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.scaldialog_view, null);
		ScrollView scroll = (ScrollView) view.findViewById(R.id.scroll);
		TextView txt_msg = (TextView) view.findViewById(R.id.txt_msg);

		// The description scrolls inside a box a third of the screen tall, while the whole dialog
		// is set to half the screen.
		ViewGroup.LayoutParams lp = scroll.getLayoutParams();
		lp.height = MyUtils.getGuideScreenHeight() / 3;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		scroll.setLayoutParams(lp);
		// String.valueOf turns a null description into the text "null".
		txt_msg.setText(String.valueOf(desc));

		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
		dialog.setTitle(context.getString(R.string.app_upgrade_find_new)
				+ "V" + version);
		dialog.setTitleTextColor(res.getColor(R.color.main_color));
		dialog.setDialogRealHeight(MyUtils.getGuideScreenHeight()/2);
		dialog.setContentView(view);
		// Confirming runs the Wi-Fi check, which either starts the download or asks again.
		dialog.setPositiveButton(context.getString(R.string.advlevel),res.getColor(R.color.main_color),
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						checkNetType();// 更新
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(context.getString(R.string.sceneedit_event_safe_ignore),
					new View.OnClickListener() 
					{
						@Override
						public void onClick(View arg0) 
						{
							// commit writes the flag synchronously; it suppresses later background
							// prompts but not checks started from settings.
							ihomePref.edit().putBoolean("ignoreAppUpgrade", true).commit();
							dialog.dismiss();
						}
					});
		
		
		dialog.show();
	}

	/**
	 * Shown when the active network is not Wi-Fi; OK still starts the download through the binder
	 * matching isSetPage, and Cancel sets the same ignore flag as the upgrade dialog.
	 */
	private void showNoWifiDialog() 
	{
		CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
		dialog.setTitle(context.getString(R.string.common_prompt));
		dialog.setTitleTextColor(res.getColor(R.color.main_color));
		dialog.setMsg(context.getString(R.string.app_upgrade_nowifi_msg));
		// Copied into a final local so the anonymous listeners can capture it.
		final CustomSlidDialog finaldialog = dialog;
		dialog.setPositiveButton(context.getString(R.string.common_ok), 
				res.getColor(R.color.main_color),
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// 更新
						if (isSetPage)
						{
							binderSetting.start();
						}
						else
						{
							binder.start();
						}
						finaldialog.dismiss();
					}
				});
		dialog.setNegativeButton(context.getString(R.string.common_cancle),
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						ihomePref.edit().putBoolean("ignoreAppUpgrade", true).commit();
						finaldialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 检查网络
	 */
	protected void checkNetType()
	{
		// Without Wi-Fi the user must confirm before downloading; on Wi-Fi the download starts at
		// once.
		if (!checkIsWiFi())
		{
			showNoWifiDialog();
		}
		else 
		{
			System.out.println("---binder: " + binder);
	        if (isSetPage)
	        {
				binderSetting.start();
	        }
	        else 
	        {
	        	binder.start();
	        }
		}
	}

	private boolean checkIsWiFi() 
	{
		// True only when an active network exists and its type is TYPE_WIFI; no active network
		// counts as not Wi-Fi.
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * 开始升级
	 */
	private void startUpdate(String url, String DirName, String fileName) 
	{
		// 创建存储路径
		Log.File.d("创建存储目录：" + fileUtils.createDir(getUpgrateDevPath(app_name)));
		// The target is the per-app path plus "APK", for example the SD path, then app_name, then
		// APK.
		saveDir = new File(getUpgrateDevPath(app_name),UPGRADE_DIR_NAME);
		// Clearing the directory first keeps files from an earlier download out of it.
		FileUtils.deleteDirectory(saveDir.getAbsolutePath());
		Log.File.d("APPUpgrade下载");
		download(url, saveDir);
	}

	/**
	 * 获得升级路径
	 * 
	 * @param DirName
	 *            未使用
	 */
	private String getUpgrateDevPath(String DirName) 
	{
		// Uses the app_name field rather than the parameter, preferring external storage when
		// hasSD reports it and falling back to the app files path.
		String str_Dir;
		if (fileUtils.hasSD()) 
		{// 如果有SD

			str_Dir = fileUtils.getSDPATH() + File.separator + app_name;
		}
		else 
		{
			// 保存到手机
			str_Dir = fileUtils.getFILESPATH() + File.separator + app_name;
		}

		return str_Dir;
	}

	/**
	 * 下载
	 * 
	 * @param path
	 */
	private void download(String path, File saveDir) 
	{
		// The task runs on a new thread, so the caller returns before the download finishes.
		task = new DownloadTask(path, saveDir);
		Log.File.d("APPUpgrade---开始下载");
		new Thread(task).start();
	}

	/**
	 * 文件下载任务
	 * 
	 */
	private final class DownloadTask implements Runnable 
	{
		private String path;
		private File saveDir;
		private FileDownloader loader;

		public DownloadTask(String path, File saveDir) 
		{
			this.path = path;
			this.saveDir = saveDir;
		}

		@Override
		public void run() {
			try {
				// 线程运行线程数为1
				loader = new FileDownloader(context, path, saveDir, 1);
				loader.download(new DownloadProgressListener() 
				{
					@Override
					public void onDownloadSize(int size) 
					{
						// Percent done by integer division: 512 of 1024 bytes gives 50, and 100 is
						// reached only when size reaches the file size.
						int result = size * 100 / loader.getFileSize();
						Log.File.d("APPUpgrade---下载进度:" + result);
						if (result >= 100)
						{
							// 下载完成
							AlertToast.showAlert(context, "下载完成");
							Log.File.d("APPUpgrade---下载完成");
							// Called with the download directory's absolute path.
							openApk(context, saveDir.getAbsolutePath());
							try 
							{
								// Read failures are only logged and do not affect the install step
								// already started.
								fileUtils.ReadSDFile(saveDir.getAbsolutePath());
							}
							catch (IOException e) 
							{
								Log.File.d("APPUpgrade---读取错误");
								e.printStackTrace();
							}
						}
					}
				});
			} catch (Exception e) 
			{
				// Any failure while downloading is logged here and ends the thread.
				e.printStackTrace();
				Log.File.d("APPUpgrade---下载错误");
			}
		}
	}

	private void openApk(Context context, String url) 
	{
		PackageManager manager = context.getPackageManager();
		// getPackageArchiveInfo returns null when the path cannot be parsed as a package archive,
		// in which case nothing is launched.
		PackageInfo info = manager.getPackageArchiveInfo(url,PackageManager.GET_ACTIVITIES);
		if (info != null)
		{
			// 获取该包的启动页面
			Intent intent = manager.getLaunchIntentForPackage(info.applicationInfo.packageName);
			context.startActivity(intent);
		}
	}
	// 通过binder获取服务操作
	private UpdateService.DownloadBinder binder;
	/**
	 * Separate handles for background and settings checks; each stays null until its connection
	 * reports in.
	 */
	private UpdateService.DownloadBinder binderSetting;
	/**
	 * Used by background checks; on connect it hands the binder the version and path from the
	 * latest reply so start downloads that build.
	 */
	private ServiceConnection UpdateConn = new ServiceConnection() 
	{
		public void onServiceDisconnected(ComponentName name)
		{
		}

		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			binder = (UpdateService.DownloadBinder) service;
			binder.setVersion(r_version);
			binder.setDownLoadUrl(r_downpath);
		}
	};
	
	/**
	 * Same as UpdateConn but for checks started from settings, filling binderSetting.
	 */
	private ServiceConnection UpdateSetConn = new ServiceConnection() 
	{
		public void onServiceDisconnected(ComponentName name) 
		{
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			binderSetting = (UpdateService.DownloadBinder) service;
			binderSetting.setVersion(r_version);
			binderSetting.setDownLoadUrl(r_downpath);
		}
	};
}

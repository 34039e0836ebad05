/*
 * Runs as a long-lived Android service that starts the native CLib library, receives its events
 * and turns them into app state updates and system notifications. The library posts events to
 * CLibHandler, which calls CallbackHandler. That method refreshes cached user and device data,
 * lets LinkageManager decide whether the event is passed on, forwards it to CLib.ServiceHandler,
 * and raises device-error, RF-alarm or smart-home notifications. Network changes reported by
 * SystemInfoBroadcast reach NetStatusHandler, which gives the library a mapped network type. RF
 * alarm notifications are grouped per device serial in a static list, whose counts and ids are
 * read and reset by WhetherAddToNotiList, showNotification, the click/delete receiver and the
 * static unbind handler. onCreate installs the handler, and onStartCommand calls initCLib only
 * while the library reports no info.
 */
package com.galmevo.airplug;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.coolerfall.daemon.Daemon;
import com.ixnezo.clib.AppStatInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Get6621ErrDesp;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.NotificationDevGroup;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.SdkInitParam;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ObjLocalInfoUtil;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.pdc.jcx.PdcJCXExceptions;
import com.galmevo.pdc.jcx.PdcJCXTabActivity;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

public class CLibService extends Service {
	private static final String TAG = "CLibService ";
	/**
	 * Scratch field reused by every notification builder in this class; each builder overwrites it
	 * before notify, so it only holds the most recently posted notification.
	 */
	private Notification mNotification; 
	private boolean isPushAppInfo = false;
	
	private Config ConfigUtils;
	private DevLocalInfoUtil devLocalInfoUtil;
	private ObjLocalInfoUtil objLocalInfoUtil;
	/**
	 * Scratch builder shared the same way as mNotification; it is recreated on each post on API 16
	 * and later.
	 */
	private Notification.Builder NewBuilder;
	public static final int HANDLE_WHAT_DEL_DEV = 123;
	public static final int HANDLE_WHAT_CHECK_KEEP_CPU = 0x1001;
	public static final String NOTIFICATION_SN = "com.galmevo.ClibService.Notify.sn";
	public static final String NOTIFICATION_TYPE = "com.galmevo.ClibService.Notify.type";
	public static final String NOTIFICATION_BUNDLE = "com.galmevo.ClibService.Notify.bundle";
	/**
	 * Static so that the static handlers below can cancel notifications. It is set in onCreate and
	 * nulled in onDestroy, so those handlers check it for null before use.
	 */
	private static NotificationManager mNotificationManager;
	/**
	 * One entry per device serial that has raised an RF alarm, holding its notification id and
	 * unread count. It is static, while the id counter showNotificationId is per instance.
	 */
	private static ArrayList<NotificationDevGroup> notificationDevGroups = new ArrayList<NotificationDevGroup>();
	private SystemInfoBroadcast infoBroadcast;

	/**
	 * Cancels the notification whose id equals the "handle" value of the message. That matches the
	 * ids used by dev_err_msg_notification, which notifies with the device handle. A handle of 0
	 * is ignored.
	 */
	public static Handler DelDevHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == HANDLE_WHAT_DEL_DEV)
			{
				System.out.println("----------删除设备----------");
				Bundle msgData = msg.getData();
				if (msgData != null)
				{
					int del_handle = msgData.getInt("handle");
					if (del_handle != 0 && mNotificationManager != null)
					{
						mNotificationManager.cancel(del_handle);
					}
				}
			}
			return true;
		}
	});

	/**
	 * Uses the same what code as DelDevHandler. It looks up the group by the "sn" long and cancels
	 * that group's notifyId. The group stays in the list, and an sn of 0 is ignored.
	 */
	public static Handler UnBindDevHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == HANDLE_WHAT_DEL_DEV)
			{
				System.out.println("----------解绑定RF从设备----------");
				Bundle msgData = msg.getData();
				if (msgData != null)
				{
					long dev_sn = msgData.getLong("sn");
					System.out.println("---dev_sn: " + dev_sn);
					if (dev_sn != 0 && mNotificationManager != null)
					{
						NotificationDevGroup devGroup = getNotiDevBySn(dev_sn);
						System.out.println("---devGroup: " + devGroup);
						if (devGroup != null)
						{
							mNotificationManager.cancel(devGroup.notifyId);
						}
					}
				}
			}
			return true;
		}
	});
	
	/**
	 * The binder has no methods; binding only gives clients a connection to keep the service
	 * alive, not an API.
	 */
	private CLibBinder binder = new CLibBinder();
	
	public class CLibBinder extends Binder
	{
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		Log.CLibService.d("CLibService onBind...");
		return binder;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
        Log.CLibService.d("CLibService onCreate...");  
        
        // Installs CLibHandler into CLib first, so library events posted from here on reach
        // CallbackHandler.
        setHandler();
        
        startForeground(0, new Notification());

        ConfigUtils = Config.getInstance(this);
        devLocalInfoUtil=DevLocalInfoUtil.getInstance(this);
        objLocalInfoUtil=ObjLocalInfoUtil.getInstance();
        mRingHelper = CommRingHelper.getHelper(this);
        
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		System.out.println("启动网络状态监听功能...");
		// Registers SystemInfoBroadcast so network and screen changes keep the library's network
		// type current.
		netWorkListenHandler(true);
		
		// The click/delete receiver must be registered before any RF alarm notification is shown,
		// because those notifications deliver their click and delete intents as broadcasts to it.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(NOTIFICATION_CLICK_ACTION);
		mFilter.addAction(NOTIFICATION_DELETED_ACTION);
		registerReceiver(mBroadcastReceiver, mFilter);
		
		if(ConfigUtils.isWujia()){
			CellIdInfoService.startCellIfNecessary(this, ConfigUtils.getAirPlugIsPhoneUser());
		}
		
		// Hands the service class to Daemon with the value 10.
		Daemon.run(this, CLibService.class, 10);
	}
	
	/**
	 * Turns versionName into two bytes from its first two dot-separated parts, for example "2.5.1"
	 * gives {2, 5}. It returns null if there is no PackageManager or the package is not found.
	 */
	private byte[] getAppVersion() {
		byte[] data = null;
		PackageManager pm = getBaseContext().getPackageManager();
		if (pm == null) {
			return null;
		}
		try {
			PackageInfo pi = pm.getPackageInfo(getBaseContext().getPackageName(), 0);
			data = new byte[2];
			String[] versionStr = pi.versionName.split("\\.");
			data[0] = Byte.valueOf(versionStr[0]);
			data[1] = Byte.valueOf(versionStr[1]);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	
	/**
	 * Builds SdkInitParam from local directories, device description, time zone, UUID and app
	 * version, then calls ClInitV2. Only after that does it store the library info and start LAN
	 * probing. For the two listed app names it either pushes app stats right away or starts the
	 * app-server connection, whose completion arrives as event 2202.
	 */
	private void initCLib()
	{
		String uuidString ;
		String serveripString ;
		try {
			System.out.println("Clib 服务初始化...");
			FileUtils fileUtils = new FileUtils(getBaseContext());
			String dir = fileUtils.initClibDir();
			uuidString = DevInfo.getUUID(getApplicationContext());
			serveripString = "";
			if ("".equals(serveripString)) {
				serveripString = "公网";
			}

			SdkInitParam param = new SdkInitParam();
			param.app_type = Config.getInstance(this).clib_app_type;
			param.dir = dir;
			param.priv_dir = fileUtils.getFILESPATH() + File.separator + fileUtils.dirForApp();
			fileUtils.createDir(param.priv_dir);
			String phone_desc = DevUtils.getPhoneDesc();
			// Caps the description given to the library. A 70-character description is cut to its
			// first 63 characters.
			if (phone_desc.length() > 64) {
				phone_desc = phone_desc.substring(0, 63);
			}
			param.phone_desc = phone_desc;
			param.server_ip = "";

			param.timezone = Timer.getZone();
			// The UUID is passed as UTF-8 bytes; the checked encoding exception is why this block
			// has a try.
			param.uuid = uuidString.getBytes("utf-8");
			param.app_ver = getAppVersion();
			param.vvid = 0;
			CLib.ClInitV2(param);
			ConfigUtils.isClibInit=true;
			System.out.println("初始化clib库...");
			System.out.println("时区 = "+Timer.getZone()+";UUID = "+uuidString+";服务器="+serveripString);
			System.out.println("Config.SERVER_IP： ");
			System.out.println("Config.CLINIT_APP_TYPE： "+param.app_type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		};
		// Runs even if the try block failed, so Config holds whatever ClGetInfo returns at this
		// point.
		ConfigUtils.setCLibInfo(CLib.ClGetInfo());
		System.out.println("启动局域网扫描功能...");
		CLib.ClStartProbeDevices();

		String appName = getString(R.string.app_name);
		if ("悟家".equals(appName)
				|| "iWUHome".equals(appName)) {
			// If server info is already present the stats are pushed now; otherwise the connect
			// result comes back later as event 2202, which CallbackHandler answers by calling
			// pushAppInfoToServer.
			if (!CLib.ClGetAppServerInfo()) {
				int ret = CLib.ClStartConnectAppServer();
				Log.CLibService.d("push appInfo startConnectServer ret="+ret);
			} else {
				pushAppInfoToServer();
			}
		}

	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.CLibService.d("CLibService onStartCommand...");
		// A null ClGetInfo is taken to mean the library is not yet initialised, so repeated start
		// commands do not initialise it again.
		if(CLib.ClGetInfo()==null){
			System.out.println("start initclib");
			initCLib();
			// Phone-user mode restores a single stored user into CLib and logs in only if that
			// user is not already known and has a saved password. Other modes let UserManager
			// reload all saved users and force them to log in again.
			if (ConfigUtils.getAirPlugIsPhoneUser()) {
				UserInfo cur_user = SQLiteHelper.getInstance().get_current_user(this);
				if (cur_user != null) {
					UserInfo existedUser = CLib.UserLookupbyUsername(cur_user.username);
					if (existedUser == null
							&& !TextUtils.isEmpty(cur_user.password)) {
						// The list is cleared before the stored user is added, so this user
						// becomes the only entry in CLib.UserList.
						CLib.UserList.clear();
						CLib.AddUser(cur_user);
						CLib.ClUserLogin(cur_user, cur_user.username, cur_user.password, 0);
						// If the list screen is already open, it is given the new user handle so
						// it can show that user's devices.
						Activity activity = ActivityManagement.getInstance().getActivityByClassName(WujiaListActivity.class);
						if (activity != null) {
							((WujiaListActivity) activity).setPhoneUserHandle(cur_user.UserHandle);
						}
					}
				}
			} else {
				UserManager userManager = UserManager.sharedUserManager();
				userManager.initFormLocalSaveInfo(this);
				userManager.allUserForceRelogin();
			}
		}else
			ConfigUtils.isClibInit=true;
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.CLibService.d("CLibService onUnbind...");
		return super.onUnbind(intent);
	}

	/**
	 * Notification id counter for RF alarm groups. It is incremented before each use, so the first
	 * group gets id 2, while id 1 is the fallback in showNotification.
	 */
	private int showNotificationId=1;
	
	/**
	 * Clears every notification, stops the daemon, rings, wake lock, LAN probing and cell
	 * tracking, and unregisters both receivers. It then detaches CLib.handler, asks
	 * ActivityManager to restart the package and ends the process with System.exit.
	 */
	@Override
	public void onDestroy()
	{
		if (mNotificationManager != null)
		{
			mNotificationManager.cancelAll();
			mNotificationManager = null;
		}
		Daemon.close(this);
		mRingHelper.releaseAll();
		releaseCpuLock();
		CLib.ClStopProbeDevices();
		CellIdInfoService.stopCellTrackService();
		
		netWorkListenHandler(false);
		stopForeground(true);
		unregisterReceiver(mBroadcastReceiver);
		Log.CLibService.d("CLibService onDestroy...");
		CLib.handler=null;
		super.onDestroy();
		ActivityManager activityMgr= (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityMgr.restartPackage(getPackageName());
        System.exit(0);
	}

	private void setHandler() {
		CLib.handler = CLibHandler;
	}

 	/**
 	 * Registers the receiver once; a second register call does nothing while infoBroadcast is set.
 	 * The unregister branch clears its callback first, so no message reaches NetStatusHandler
 	 * afterwards.
 	 */
 	private void netWorkListenHandler(boolean isRegister) {
 		if(isRegister){
 			if(infoBroadcast==null){
 				infoBroadcast = new SystemInfoBroadcast();
 	 			infoBroadcast.setCallback(NetStatusHandler);
 	 			IntentFilter intentFilter = new IntentFilter();
 	 			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
 	 			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
 	 			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
 	 			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
 	 			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
 	 			intentFilter.addAction(Intent.ACTION_USER_PRESENT);
 	 			// Priority 1000 asks for this receiver to be placed ahead of others for ordered
 	 			// broadcasts.
 	 			intentFilter.setPriority(1000);
 	 			
 				registerReceiver(infoBroadcast, intentFilter); 
 			}
 		} else {
 			if(infoBroadcast != null){
 				infoBroadcast.resetCallback();
 	 			unregisterReceiver(infoBroadcast);
 			}
 		}
	}
	 
	// maps the app's network state to the clib network type
	private int networkStateMapToClib(int state) {
		// Unknown states fall through to 0, the same value as -1. For example, state 3 maps to 2
		// and state 7 maps to 0.
		int clibState = 0;  
		switch (state) {
		case -1:
			clibState = 0;
			break;
		case 1:
			clibState = 1;  
		    break;
		case 2:
		case 3:
		case 4:
			clibState = 2; 
		    break;
	    default:
	    	break;
	    }
	    return clibState;
	}

	
	/**
	 * Receives MSG_NET_STATE from SystemInfoBroadcast, reports the mapped type to the library with
	 * ClSetNettype, then forwards the same what code and bundle to CLib.ServiceHandler, if one is
	 * set, for the UI.
	 */
	private Handler NetStatusHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(final Message msg)
		{ 
			if (msg.what == SystemInfoBroadcast.MSG_NET_STATE)
			{ 
				Bundle msgData = msg.getData();
				if (msgData != null) 
				{
					int netState = msgData.getInt("net_state");
					int clibNetState = networkStateMapToClib(netState);
					int ret = CLib.ClSetNettype(clibNetState);
					Log.CLibService.d("clibnetwork state="+clibNetState+"  ret="+ret);
					if (CLib.ServiceHandler != null) 
					{
						Message uiMsg = Message.obtain();
						uiMsg.what = msg.what;
						uiMsg.setData(msgData);
						CLib.ServiceHandler.sendMessage(uiMsg);
					}				 
				}
			}

			return true;
		}
	});
	
	
	/**
	 * True only when a process named exactly like the package is at foreground importance; a null
	 * process list counts as not foreground.
	 */
	public boolean isAppOnForeground() {  
  
        ActivityManager activityManager = (ActivityManager) getApplicationContext()  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = getApplicationContext().getPackageName();  
  
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager  
                .getRunningAppProcesses();  
        if (appProcesses == null)  
            return false;  
  
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            if (appProcess.processName.equals(packageName) 
            	&&appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){  
                
                return true;  
            }  
        }  
  
        return false;  
    }  
	
	
	private boolean isLinkageEvent(int event){
		return true;
	}
	
	/**
	 * Events 1297 and 2100 through 2199 skip the data refresh in CallbackHandler. For example,
	 * 2150 gives false and 2200 gives true.
	 */
	private boolean isNeedUpdateInfo(int event){
		boolean res=true;
		if(event==1297||(event>=2100&&event<=2199)){
			res=false;
		}
		return res;
	}
	
	/**
	 * Linear search that returns the first group with this serial, or null when none matches.
	 */
	private static NotificationDevGroup getNotiDevBySn(long sn){
		NotificationDevGroup cur_notiDev=null;
		for(int i=0;i<notificationDevGroups.size();i++){
			NotificationDevGroup notiDev=notificationDevGroups.get(i);
			if(notiDev.dev_sn==sn){
				cur_notiDev=notiDev;
				break;
			}
		}
		return cur_notiDev;
	}
	


	/**
	 * Central dispatcher for library events, run on CLibHandler's thread. The steps keep this
	 * order: LAN types are saved, LinkageManager may decide the event is not forwarded, cached
	 * data is refreshed before the UI is told, and notifications come last. That way the UI and
	 * the notification code read the updated objects.
	 */
	protected void CallbackHandler(int event, int obj_handle, int err_no)
	{
		salveLanDevTypeToLocal(event);
		boolean passEvent = true;

		Log.CLibService.d("---xxxddd clibservice event = " + event + " ,handel = " + obj_handle + " ,error no = " + err_no);
		if (ConfigUtils.is_support_linkage) {
			if (LinkageManager.getInstance().isCareEvent(event)) {
				// When LinkageManager handles the event, its return value alone decides whether
				// the UI is told; the refresh and notification steps below still run.
				passEvent = LinkageManager.getInstance().clibEventCallback(event, obj_handle, err_no);
			}
		}

		if (isNeedUpdateInfo(event)) {
			long now=System.currentTimeMillis();
			// Handles that MyUtils.isObjHandle accepts refer to slaves, which only need their copy
			// replaced inside the master device. Any other handle triggers a full user refresh,
			// first through the phone-user path and then through UserManager.
			if (MyUtils.isObjHandle(obj_handle)) {
				Slave slave = CLib.ClGetSlaveInfo(obj_handle);
				if (slave != null) {
					UserInfo uinfo = UserManager.sharedUserManager().findUserInfoByObjectHandle(slave.masterDevHandle);
					if (uinfo == null) {
						uinfo = CLib.UserLookup(slave.masterDevHandle);
					}
					if (uinfo != null) {
						DevInfo devInfo = uinfo.findDevInfoByObjHandle(slave.masterDevHandle);
						if (devInfo != null) {
							devInfo.ReplaceSlave(slave);
						}
					}
				}
			} else {
				// The result of ue_info_modify is handed on, so tryUpdateUserInfo can reuse the
				// fresh info instead of fetching it again.
				UserInfo uinfo = ue_info_modify(event, obj_handle, err_no);
				tryUpdateUserInfo(event, obj_handle, err_no, uinfo);
			}
			
			Log.CLibService.e("---exec time: " + (System.currentTimeMillis() - now));
		}

		if (passEvent && CLib.ServiceHandler != null) {
			// The bundle keys "event", "obj_handle" and "err_no" match those CLibHandler reads, so
			// receivers can parse both kinds of message the same way.
			Message msg = CLib.ServiceHandler.obtainMessage();
			msg.what = event;
			Bundle b = new Bundle();
			b.putInt("event", event);
			b.putInt("obj_handle", obj_handle);
			b.putInt("err_no", err_no);
			msg.setData(b);
			CLib.ServiceHandler.sendMessage(msg);
		}

		if (CLib.isAlarmEvent(event)) {
			if (needLocalPush(obj_handle)) {
				// Event 2001 looks for the device through UserManager, then CLib, then
				// LinkageManager. It notifies only when push is enabled for that device's
				// formatted serial.
				if (event == 2001) {
					DevInfo dev = null;
					UserInfo user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
					if (user != null) {
						dev = user.getMasterDeviceInfo();
					}
					if (dev == null) {
						dev = CLib.DevLookup(obj_handle);
					}
					if (dev == null && ConfigUtils.is_support_linkage) {
						dev = LinkageManager.getInstance().findDevByHandle(obj_handle);
					}
					if (dev != null
							&& (ConfigUtils.getPushEnable(MyUtils.FormatSn(dev.sn)))) {
						dev_err_msg_notification(obj_handle);
					}

				} else if (event == 1275) {
					Log.CLibService.i("---收到rf alarm : handle = " + obj_handle);
					RFDevAlarmNotification(obj_handle);
				} else if (event == 1284) {
					Log.CLibService.i("---收到通用报警消息:handle = " + obj_handle);
					RFDevCommAlarmNotification(obj_handle);
				}
			}
		}

		if (event == 1263) {
			smart_home_notification(obj_handle);
		} else if (event == 2202) {
			pushAppInfoToServer();
		}

	}

	/**
	 * Builds a notification from the common alarm data (cai) of an RF slave. It starts by checking
	 * that the slave's ext_type belongs to one of the RF type groups from index 1 onward. The
	 * message template comes from RFSlaveDev, its "XX" is replaced by the device or user name, and
	 * the history screen for the slave's type becomes the click target.
	 */
	private void RFDevCommAlarmNotification(int slave_handle) {
		boolean isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		List<WuDev> rfdevTypes = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
		List<List<Integer>> groupTypeId = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfdevTypes);
		Obj obj = UserManager.getObjByHandle(slave_handle, isPhoneUser);
		if (obj == null && ConfigUtils.is_support_linkage) {
			obj = LinkageManager.getInstance().findObjByHandle(slave_handle);
		}
		if (obj != null && obj instanceof Slave) {
			// Group 0 is not checked; a slave whose ext_type appears only there gets no
			// notification.
			for (int i = 1; i < groupTypeId.size(); i++) {
				if (-1 != groupTypeId.get(i).indexOf(((Slave) obj).ext_type)) {
					RFDevStatu rfDevStatu = ((Slave) obj).rfdev;
					// Without common alarm data there is nothing to show, so the loop ends
					// quietly.
					if (rfDevStatu.cai == null) {
						Log.CLibService.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle="+slave_handle);
						break;
					} else {
						RfCommAlarmInfo alarmInfo = null;
						HtlUserManageStat[] users = null;
						if (rfDevStatu.dev_type == 2) {
							alarmInfo = rfDevStatu.cai;
						} else if (rfDevStatu.dev_type == 13) {
							alarmInfo = rfDevStatu.cai;
							if(rfDevStatu.dev_priv_data != null){
								HtlLockInfo info = (HtlLockInfo) rfDevStatu.dev_priv_data;
								users = info.user_manage;
							}
						} else if (rfDevStatu.dev_type == 18) {
							alarmInfo = rfDevStatu.cai;
						} else if (rfDevStatu.dev_type == 21
								|| rfDevStatu.dev_type == 11
								|| rfDevStatu.dev_type == 12
								|| rfDevStatu.dev_type == 14
								|| rfDevStatu.dev_type == 15
								|| rfDevStatu.dev_type == 7) {
							alarmInfo = rfDevStatu.cai;
						} else if (rfDevStatu.dev_type == 6) {
							alarmInfo = rfDevStatu.cai;
						}
						
						if (alarmInfo == null) {
							Log.CLibService.e("RF alarm error alarmInfo is null");
							return;
						}
						// A zero record_time means the record holds no real alarm, so nothing is
						// posted.
						if (alarmInfo.record_time == 0) {
							Log.CLibService.e("RF alarm error alarmInfo.record_time is zero ,type = "+alarmInfo.type+" , value = "+alarmInfo.value);
							return;
						} else {
							Log.CLibService.d("receive alarm info_type = "+alarmInfo.type+",value = "+alarmInfo.value+",timestamp = "+alarmInfo.record_time);
						}
						String alarmMsg = RFSlaveDev.getRFDevCommAlarmMsg(getBaseContext(), alarmInfo) ;
						if (TextUtils.isEmpty(alarmMsg)) {
							Log.CLibService.e("RF alarm error " + alarmInfo.toString());
							return;
						}
						String name = null;
						// For dev_type 13 with alarm type 20 or 21, "XX" becomes the lock user's
						// name, found by the low 16 bits of value (0x12345 gives 0x2345). "YY"
						// becomes the device name, with a string resource as fallback.
						if(rfDevStatu.dev_type == 13
								&& (alarmInfo.type == 20 || alarmInfo.type == 21)){
							name = HtlHelper.getNameByCreateId(getBaseContext(), users, (short) (alarmInfo.value & 0x00FFFF));
							if(TextUtils.isEmpty(name)){
								Log.CLibService.e("RF alarm error hutlon name is null");
								return;
							}
							String cn = RFSlaveDev.getCommAlarmName(getBaseContext(), (Slave) obj);
							if(TextUtils.isEmpty(cn)){
								cn = getBaseContext().getString(R.string.slave_hutlon_lock);
							}
							// quoteReplacement keeps any "$" or "\" in the name literal instead of
							// treating it as a group reference.
							alarmMsg = alarmMsg.replaceAll("YY", Matcher.quoteReplacement(cn));
						}else{
							name = RFSlaveDev.getCommAlarmName(getBaseContext(), (Slave) obj);
						}
						// Outside Chinese a space is appended, so the name does not run into the
						// following template text.
						if(!TextUtils.isEmpty(name) && !ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)){
							name += " ";
						}
						if (TextUtils.isEmpty(name)) {
							Log.CLibService.e("RF alarm error name is null, dev_type="
									+ ((Slave) obj).dev_type 
									+ ",ext_type="
									+ ((Slave) obj).ext_type);
							return;
						}
						Log.CLibService.d("alarm message :"+alarmMsg+",alarm name : "+name);
						int ic = R.drawable.ic_launcher;
						String title = getString(R.string.rf_alarm);
						String msg = alarmMsg.replaceFirst("XX", Matcher.quoteReplacement(name));

						// Must run before showNotification, which reads the group's id and count
						// created or incremented here.
						WhetherAddToNotiList(obj);
						
						// On API 16 and later showNotification replaces this activity intent with
						// broadcast intents; it is used only on older platforms.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("handle", slave_handle);
						bundle.putBoolean("is_show_history", true);
						bundle.putBoolean("isShowTitle", true);

						Class<?> hisClass = ShareData.getDevTypeCallback().getHistoryActivity(
								((Slave) obj).dev_type,
								((Slave) obj).ext_type);

						if (hisClass == null) {
							Log.CLibService.e("hisClass is null!");
							return;
						} else {
							Log.CLibService.d("---hisClass: " + hisClass);
							intent.setClass(this, hisClass);
						}
						intent.setAction(NOTIFICATION_CLICK_ACTION);

						intent.putExtras(bundle);
						PendingIntent pIntent = PendingIntent.getActivity(this,
								slave_handle, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						// Stops after the first matching group, so one alarm raises one
						// notification and one count increment.
						showNotification((Slave) obj, ic, title, msg, pIntent);
						break;
					}
				}
			}
		} else {
			Log.CLibService.e("RF alarm can't find obj, handle="+slave_handle);
		}
	}

	/**
	 * Like RFDevCommAlarmNotification, but it reads the device-specific alarm structure in
	 * dev_priv_data. Types 11, 12, 14 and 15 are read as CommDetector; 5, 3, 6 and 7 are cast to
	 * their door-lock, door-magnet or body-sensor class. Type 2 never notifies here.
	 */
	private void RFDevAlarmNotification(int slave_handle) {
		boolean isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		List<WuDev> rfdevTypes = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
		List<List<Integer>> groupTypeId = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfdevTypes);
		Obj obj = UserManager.getObjByHandle(slave_handle, isPhoneUser);
		if (obj == null && ConfigUtils.is_support_linkage) {
			obj = LinkageManager.getInstance().findObjByHandle(slave_handle);
		}
		if (obj != null && obj instanceof Slave) {
			for (int i = 1; i < groupTypeId.size(); i++) {
				if (-1 != groupTypeId.get(i).indexOf(((Slave) obj).ext_type)) {
					RFDevStatu rfDevStatu = ((Slave) obj).rfdev;
					if (rfDevStatu.dev_priv_data == null) {
						Log.CLibService.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle="+slave_handle);
						break;
					} else {
						RFDoorAlarmInfo alarmInfo = null;
						boolean isYoutaiLock = false;
						String alarmMsg = null;
						if (rfDevStatu.dev_type == 11
								|| rfDevStatu.dev_type == 12
								|| rfDevStatu.dev_type == 14
								|| rfDevStatu.dev_type == 15) {
							CommDetector commDetector = (CommDetector) rfDevStatu.dev_priv_data;
							CommDetectorAlarm detectorAlarmInfo = commDetector.alarm_info;
							System.out.println("--detectorAlarmInfo.info_type："+detectorAlarmInfo.info_type+", detectorAlarmInfo.value："+detectorAlarmInfo.value);
							alarmMsg = RFSlaveDev.getDevAlarmMsg(getBaseContext(), detectorAlarmInfo);
						} else {
							// For dev_type 5, isYoutaiLock changes how RFSlaveDev builds the
							// message and enables the battery fallback below.
							if (rfDevStatu.dev_type == 5) {
								alarmInfo = ((RFDoorLockInfo) rfDevStatu.dev_priv_data).alarm_info;
								isYoutaiLock = true;
							} else if (rfDevStatu.dev_type == 2) {
								return;
							} else if (rfDevStatu.dev_type == 3 || rfDevStatu.dev_type == 6) {
								alarmInfo = ((RFDoorMagnetInfo) rfDevStatu.dev_priv_data).alarm_info;
							} else if (rfDevStatu.dev_type == 7) {
								alarmInfo = ((HmBodyInfo) rfDevStatu.dev_priv_data).alarm_info;
							}
							if (alarmInfo == null) {
								Log.CLibService.e("RF alarm error alarmInfo is null");
								return;
							}
							// A zero time_stamp means no alarm has been recorded yet, so nothing
							// is posted.
							if (alarmInfo.time_stamp == 0) {
								Log.CLibService.e("alarm info timestamp is zero ,type = "+alarmInfo.info_type+ ",value = " + alarmInfo.value);
								return;
							}

							alarmMsg = RFSlaveDev.getDevAlarmMsg(getBaseContext(), alarmInfo,isYoutaiLock) ;
							
							// When no template exists for a type-5 lock but its battery status
							// equals 0x67, a power message is built with the usual "XX"
							// placeholder.
							if (null == alarmMsg && isYoutaiLock) {
								RFDoorLockInfo rfDoorLockInfo = (RFDoorLockInfo) rfDevStatu.dev_priv_data;
								if (rfDoorLockInfo != null
										&& rfDoorLockInfo.stat != null
										&& rfDoorLockInfo.stat.battary == 0x67) {
									alarmMsg = "XX" + getString(R.string.rf_alarm_info_power);
								}
							}
						}

						if (alarmMsg == null) {
							Log.CLibService.e("RF alarm error " + alarmInfo);
							return;
						}
						Log.CLibService.w("alarmMsg  : "+ alarmMsg);

						String name = RFSlaveDev.getCommAlarmName(getBaseContext(), (Slave) obj);
						if (name == null) {
							Log.CLibService.e("RF alarm error name is null, dev_type="
									+ ((Slave) obj).dev_type 
									+ ",ext_type="
									+ ((Slave) obj).ext_type);
							return;
						}
						// Only English appends a space here, unlike the common-alarm path, which
						// does so for every non-Chinese language.
						if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
							name += " ";
						}
						int ic = R.drawable.ic_launcher;
						String title = getString(R.string.rf_alarm);
						String msg = alarmMsg.replaceFirst("XX", Matcher.quoteReplacement(name));

						WhetherAddToNotiList(obj);
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("handle", slave_handle);
						bundle.putBoolean("is_show_history", true);
						bundle.putBoolean("isShowTitle", true);

						Class<?> hisClass = ShareData.getDevTypeCallback().getHistoryActivity(
								((Slave) obj).dev_type,
								((Slave) obj).ext_type);

						if (hisClass != null) {
							System.out.println("---hisClass: " + hisClass);
							intent.setClass(this, hisClass);
						} else {
							return;
						}
						intent.setAction(NOTIFICATION_CLICK_ACTION);

						intent.putExtras(bundle);
						PendingIntent pIntent = PendingIntent.getActivity(this,
								slave_handle, intent, PendingIntent.FLAG_UPDATE_CURRENT);

						showNotification((Slave) obj, ic, title, msg, pIntent);
						break;
					}
				}
			}
		} else {
			Log.CLibService.e("RF alarm can't find obj, handle="+slave_handle);
		}
	}

	/**
	 * Counts one more alarm for the object's serial, or creates a group with count 1 and the next
	 * notification id. This keeps one notification id per device, so later alarms replace earlier
	 * ones in the shade.
	 */
	private void WhetherAddToNotiList(Obj obj) {
		if (obj != null) { 
			long cur_sn = obj.sn;
			boolean isFound = false;
			for (int i = 0; i < notificationDevGroups.size(); i++) {
				NotificationDevGroup notiDev = notificationDevGroups.get(i);
				if (notiDev.dev_sn == cur_sn) {
					notiDev.count++;
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				showNotificationId++;
				NotificationDevGroup addNotiDev = new NotificationDevGroup();
				addNotiDev.dev_sn = cur_sn;
				addNotiDev.count = 1;
				addNotiDev.notifyId = showNotificationId;
				notificationDevGroups.add(addNotiDev);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(16)
	private void dev_err_msg_notification(int handle) {
		DevInfo dev = null;
		
		// Phone users find devices directly in CLib; other modes go through the UserManager
		// account whose master device is the target.
		if (ConfigUtils.getAirPlugIsPhoneUser()) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
		DevErrItem err_info = null;
		if (dev != null) {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (wuDev != null) {
				if ( wuDev.getErrApi(dev) != null) {
					DevErrItem[] devErrs = wuDev.getErrApi(dev).push_err_items;
					if (devErrs != null && devErrs.length > 0) {
						err_info = devErrs[0];
					}
				}
			}
			
			if (dev != null && dev.is_online && err_info != null) {
				String title = dev.getShowNickorName() + " "
						+ Get6621ErrDesp.getErrTypeDesp(this, err_info);
				// English gets a space before the error suffix; other languages join it directly.
				if(ConfigUtils.getLanguage().equals("en")){
					title +=" "+getString(R.string.pdc_jcx_err);
				}else{
					title += getString(R.string.pdc_jcx_err);
				}
				String msg = Get6621ErrDesp.getErrDesp(this, err_info);
				int icon = R.drawable.dev_err;
				Bundle bundle = new Bundle();
				Intent notificationIntent = new Intent();

				bundle.putInt("handle", handle);

				switch (dev.sub_type) {
				case 27:
					notificationIntent.setClass(this, PdcJCXTabActivity.class);
					break;
				case 85:
					bundle.putBoolean("show_title", true);
					notificationIntent.setClass(this, PdcJCXExceptions.class);
					break;
				default:
					break;
				}
				notificationIntent.putExtras(bundle);
				notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code is the device handle with FLAG_CANCEL_CURRENT, so each device keeps
				// its own pending intent and a newer error replaces only that device's one.
				PendingIntent contentIntent = PendingIntent.getActivity(this, dev.handle,
						notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

				// Up to API 15 the old Notification constructor is used; later versions use
				// Notification.Builder. Both paths then add sound, vibration and auto-cancel.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					long when = System.currentTimeMillis();
					@SuppressWarnings("deprecation")
					Notification notif = new Notification(icon, title, when);
					notif.setLatestEventInfo(getApplicationContext(), title, msg,
							contentIntent);
					mNotification = notif;
				} else {
					NewBuilder = new Notification.Builder(this);
					NewBuilder.setSmallIcon(icon).setTicker(title)
					.setContentTitle(title).setContentText(msg)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setContentIntent(contentIntent);
					mNotification = NewBuilder.build();
				}

				mNotification.defaults |= Notification.DEFAULT_SOUND;
				mNotification.defaults |= Notification.DEFAULT_VIBRATE;
				mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(dev.handle, mNotification);
			}

		}
	}

	/**
	 * Shows a tip only for an online device whose airPlug switch is on, and includes the serial in
	 * the text. It always uses id HANDLE_WHAT_DEL_DEV and request code 0, so a newer tip replaces
	 * the previous one whichever device raised it.
	 */
	@TargetApi(16)
	private void smart_home_notification(int handle) {
		DevInfo dev = null;
		if (ConfigUtils.getAirPlugIsPhoneUser()) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}

		if (dev != null && dev.is_online && dev.airPlug != null 
					&& dev.airPlug.onoff == true) {
			long sn = dev.sn;
			String title = getResources().getString(R.string.smart_home_tips);
			String msg = getResources().getString(R.string.smart_home_tips_click) + "(" + sn + ")";
			int icon = R.drawable.ic_launcher;
			Bundle bundle = new Bundle();
			Intent notificationIntent = new Intent();

			bundle.putBoolean("is_from_list", ConfigUtils.getAirPlugIsPhoneUser());
			bundle.putInt("handle", handle);
			notificationIntent.setClass(this, AirPlugTabActivity.class);
			notificationIntent.putExtras(bundle);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				long when = System.currentTimeMillis();
				@SuppressWarnings("deprecation")
				Notification notif = new Notification(icon, title, when);
				notif.setLatestEventInfo(getApplicationContext(), title, msg,
						contentIntent);
				mNotification = notif;
			} else {
				NewBuilder = new Notification.Builder(this);
				NewBuilder.setSmallIcon(icon)
				.setTicker(title).setContentTitle(title).setContentText(msg)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(contentIntent);
				mNotification = NewBuilder.build();
			}

			mNotification.defaults |= Notification.DEFAULT_SOUND;
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(HANDLE_WHAT_DEL_DEV, mNotification);
		}
	}
	
	String NOTIFICATION_CLICK_ACTION = "com.galmevo.ClibService.Notify.click";
	String NOTIFICATION_DELETED_ACTION = "com.galmevo.ClibService.Notify.delete";
	private CommRingHelper mRingHelper = null;
	
	/**
	 * A click resets the group's unread count, switches the linkage community if linkage is
	 * supported, and opens the history screen for the stored type. Without a bundle or serial it
	 * opens the list page, unless the app is already in the foreground. A delete only resets the
	 * count.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null) return;
			String action = intent.getAction();
			// The serial defaults to 0 when absent, and 0 is treated as missing in the click
			// branch below.
			long sn = intent.getLongExtra(CLibService.NOTIFICATION_SN, 0);
			if(NOTIFICATION_CLICK_ACTION.equals(action)) {
				Bundle bundle = intent.getBundleExtra(NOTIFICATION_BUNDLE);
				
				NotificationDevGroup devGroup = getNotiDevBySn(sn);
				if (devGroup != null) {
					devGroup.count = 0;	
				}
				if(bundle != null && sn != 0){
					if (ConfigUtils.is_support_linkage) {
						LinkageManager.getInstance().switchToDevCommunity(sn);
					}
					Intent hisIntent = new Intent();
					int type = bundle.getInt("dev_type", 0);
					int ext_type = bundle.getInt("ext_type", 0);
					Class<?> hisClass = ShareData.getDevTypeCallback().getHistoryActivity(
							type,
							ext_type);
					
					gotoHistoryPage(context, hisIntent, bundle, hisClass);
						
				} else {
					Log.CLibService.e("mBroadcastReceiver error action = " + action);
					if (!ActivityManagement.isAppOnForeground(context)) {
						UIHelper.showWujiaListPage(getApplicationContext(), 0, false);
					}
				}
			} else if (NOTIFICATION_DELETED_ACTION.equals(action)) {
				NotificationDevGroup devGroup = getNotiDevBySn(sn);
				if (devGroup != null) {
					devGroup.count = 0;
				}
			}
		}
	};
	
	/**
	 * Does nothing when hisClass is null. NEW_TASK is set because the context may be a receiver
	 * context rather than an activity.
	 */
	private static void gotoHistoryPage(Context context, Intent hisIntent, Bundle bundle, Class<?> hisClass) {
		
		if(hisClass != null){
			hisIntent.setClass(context, hisClass);
			hisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			hisIntent.putExtras(bundle); 
			context.startActivity(hisIntent);
		}
	}
	
	
	/**
	 * Posts the grouped RF alarm for a slave under its group's notifyId, or id 1 if it has no
	 * group. On API 16 and later a custom layout shows the count, title, message and HH:mm time.
	 * Clicks and dismissals go as broadcasts carrying the serial and a bundle, handled by
	 * mBroadcastReceiver.
	 */
	@TargetApi(16)
	@SuppressWarnings("deprecation")
	private void showNotification(Slave slave, int iconResId, String title, String msg, PendingIntent pIntent){
		int count = 1;
		int notificationId = 1;
		if(slave != null){
			NotificationDevGroup devGroup = getNotiDevBySn(slave.sn);
			if (devGroup != null) {
				count = devGroup.count;
				notificationId = devGroup.notifyId;
			}
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				long when = System.currentTimeMillis();
				Notification notif = new Notification(iconResId, title, when);
				notif.setLatestEventInfo(getApplicationContext(), title, msg,
						pIntent);
				mNotification = notif;
			} else {
					RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
					String date = sdf.format(new Date());
					// The badge is capped at two digits: a count of 150 shows "99".
					if (count < 100) {
						contentView.setTextViewText(R.id.text_list_defualt_num, String.valueOf(count));
					} else {
						contentView.setTextViewText(R.id.text_list_defualt_num, "99");
					}
					contentView.setTextViewText(R.id.txt_list_defualt_desp1, title);
					contentView.setTextViewText(R.id.txt_list_defualt_desp2, msg);
					contentView.setTextViewText(R.id.txt_list_defualt_state, date);
					
					Bundle bundle = new Bundle();
					bundle.putInt("handle", slave.handle);
					bundle.putInt("dev_type", slave.dev_type);
					bundle.putInt("ext_type", slave.ext_type);
					bundle.putBoolean("is_show_history", true);
					NewBuilder = new Notification.Builder(this);
					NewBuilder.setSmallIcon(iconResId).setTicker(title).setContentTitle(title)
					.setDefaults(Notification.DEFAULT_ALL).setContentText(msg)
					.setWhen(System.currentTimeMillis()).setContent(contentView)
					.setDeleteIntent(PendingIntent.getBroadcast(this, slave.handle, 
							new Intent(NOTIFICATION_DELETED_ACTION).putExtra(NOTIFICATION_SN, slave.sn),	
									PendingIntent.FLAG_UPDATE_CURRENT));
					 
					NewBuilder.setContentIntent(PendingIntent.getBroadcast(this, slave.handle, 
							new Intent(NOTIFICATION_CLICK_ACTION)
									.putExtra(NOTIFICATION_SN, slave.sn)
									.putExtra(NOTIFICATION_BUNDLE, bundle),	
									PendingIntent.FLAG_UPDATE_CURRENT));
					mNotification = NewBuilder.build();
			}
			// Replaces every default set by the builder with vibration only, because the sound is
			// set below from the ring chosen for this serial, or the helper's default when none is
			// set.
			mNotification.defaults = Notification.DEFAULT_VIBRATE;
			RingItem ringItem = mRingHelper.getRingItemBySn(slave.sn);
			if(TextUtils.isEmpty(ringItem.uri)){
				mNotification.sound = mRingHelper
						.getDefaultUri();
			}
			else
				mNotification.sound = Uri.parse(ringItem.uri);
			
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(notificationId,
					mNotification);
		}
	}
	
	/**
	 * Refreshes a phone user that owns the handle: it fetches fresh UserInfo from CLib and carries
	 * unread logs, online-change time and upgrade helpers over from the old devices. New devices
	 * ask for notifications from the next log UUID, for example 42 when the stored maximum is 41.
	 * The fresh user then replaces the old entry in CLib.UserList. It returns null when either
	 * lookup fails.
	 */
	private UserInfo ue_info_modify(int event, int obj_handle, int err_no) {
		UserInfo tmp_user = CLib.UserLookup(obj_handle);
		UserInfo user = null;
		if (tmp_user == null) {
			Log.CLib.e(String.format("not found phone ser handle = 0x%08x", obj_handle));
			return null;
		} else {
			int user_handle = tmp_user.UserHandle;
			user = CLib.ClUserGetInfo(user_handle);
			if (user == null) {
				Log.CLib.e(String.format("not found user phone handle = 0x%08x", obj_handle));
				return null;
			} else {
				if (user.is_phone_user) {
					for (int i = 0; i < user.num_dev && user.dev != null; ++i) {
						DevInfo dev = user.dev[i];
						if (dev == null) {
							continue;
						}
						for (int j = 0; j < dev.num_objs; ++j) {
							// Back-links every object to its owning device before filterSlave and
							// the other steps use the new device.
							dev.objs[j].dev_info = dev;
						}
						filterSlave(dev);
						boolean is_new_dev = true;
						for (int k = 0; k < tmp_user.num_dev; ++k) {
							DevInfo tmp_dev = tmp_user.dev[k];
							if (tmp_dev != null && tmp_dev.handle == dev.handle) {
								dev.unreadLogs = tmp_dev.unreadLogs;
								is_new_dev = false;
								// The change time is reset only on an offline-to-online change;
								// otherwise the old timestamp is kept.
								if (!tmp_dev.is_online && dev.is_online) {
									dev.onlineStatuChangeTime = System.currentTimeMillis();
								} else {
									dev.onlineStatuChangeTime = tmp_dev.onlineStatuChangeTime;
								}
								devLocalInfoUtil.setDevType(dev);
								objLocalInfoUtil.setDevAllObjType(dev);
								
								if (tmp_dev.upInfo == null) {
									dev.upInfo = new PhoneHandleDevUpgrade(getApplicationContext(), dev);
								} else {
									tmp_dev.upInfo.refreshUpInfo(dev);
								}
								if (tmp_dev.rfSlaveUpgrade == null) {
									dev.rfSlaveUpgrade = RFSlaveUpgrade.buildInstance(dev);
								} else {
									tmp_dev.rfSlaveUpgrade.refreshUpInfo(dev);
								}

								break;
							}
						}
						if (is_new_dev) {
							dev.onlineStatuChangeTime = System.currentTimeMillis();
							CLib.ClUserSetNotifyExpect(dev.handle, dev.sn, ConfigUtils.getLogsMaxUUID(dev.sn) + 1);
						}
					}
					// Locks UserList while replacing the entry, so other users of the lock never
					// see a partly updated list.
					synchronized (CLib.UserList) {
						int count = CLib.UserList.size();
						for (int i = 0; i < count; i++) {
							tmp_user = CLib.UserList.get(i);
							if (tmp_user.UserHandle == user.UserHandle)
							{
								CLib.UserList.set(i, user);
								break;
							}
						}
					}
					// Upgrade helpers see every event for this handle, so upgrade progress follows
					// library events.
					DevInfo upDevInfo = CLib.DevLookup(obj_handle);
					if (upDevInfo != null) {
						if (upDevInfo.upInfo != null) {
							upDevInfo.upInfo.filterEvent(event, obj_handle, err_no, upDevInfo.vendor_id);
						}
					}
					RFSlaveUpgrade.filterSlaveEvent(event, user);
				}
			}
		}
		return user;
	}

	/**
	 * Refreshes the UserManager account that owns the handle. It reuses userInfo when the
	 * phone-user path already produced it and otherwise asks CLib. It makes sure the cached master
	 * device has upgrade helpers, replaces the stored user and passes the event to the new
	 * device's helpers. It returns null when no account or info is found.
	 */
	private UserInfo tryUpdateUserInfo(int event, int obj_handle, int err_no, UserInfo userInfo) {
		UserInfo tmp_user = UserManager.sharedUserManager().findUserInfoByObjectHandle(obj_handle);
		UserInfo user = null;
		if (tmp_user == null) {
			Log.CLib.e(String.format("not found localuser handle = 0x%08x", obj_handle));
			return null;
		} else {
			if(userInfo == null) {
				user = CLib.ClUserGetInfo(tmp_user.UserHandle);
			} else {
				user = userInfo;
			}
			if (user == null) {
				Log.CLib.e(String.format("ClUserGetInfo Failed user handle = 0x%08x", obj_handle));
				return null;
			} else {
				DevInfo tmDevInfo = tmp_user.getMasterDeviceInfo();
				if (tmDevInfo == null) {
					tmDevInfo = user.getMasterDeviceInfo();
				}
				if (tmDevInfo != null) {
					if (tmDevInfo.upInfo == null) {
						tmDevInfo.upInfo = new PhoneHandleDevUpgrade(getApplicationContext(), tmDevInfo);
					}
					if (tmDevInfo.rfSlaveUpgrade == null) {
						tmDevInfo.rfSlaveUpgrade = RFSlaveUpgrade.buildInstance(tmDevInfo);
					}
				}
				// Reset before replaceUserInfoByNewUser so the stored user starts with fresh
				// sub-object info.
				user.resetAllSubObjectInfo();
				UserManager.sharedUserManager().replaceUserInfoByNewUser(event, user);

				DevInfo devInfo = user.getMasterDeviceInfo();
				objLocalInfoUtil.setDevAllObjType(devInfo);
				
				filterSlave(devInfo);
				if (devInfo != null) {
					if (devInfo.upInfo != null) {
						devInfo.upInfo.filterEvent(event, obj_handle, err_no, devInfo.vendor_id);
					}
					if (devInfo.rfSlaveUpgrade != null) {
						devInfo.rfSlaveUpgrade.filterSlaveUpgradeEvent(event, devInfo);
					}
				}
			}
			return user;
		}
	}
	/**
	 * On event 901 the current LAN probe list is read, and each device's serial, type and ext type
	 * are saved locally, so device types are known before login.
	 */
	private void salveLanDevTypeToLocal(int event) {
		if (event != 901) {
			return;
		}
		LanDevInfo[] lan_dev = CLib.ClGetProbeList();
		if (lan_dev != null && lan_dev.length > 0) {
			for (LanDevInfo landev : lan_dev) {
				devLocalInfoUtil.setDevType(landev.dev_sn, landev.dev_type, landev.ext_type);
			}
		}
	}
	
	/**
	 * Library callback target installed by setHandler. It unpacks the event, handle and error
	 * number from the bundle and runs CallbackHandler on this handler's thread.
	 */
	private Handler CLibHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle b = msg.getData();
			int event = b.getInt("event");
			int obj_handle = b.getInt("obj_handle");
			int err_no = b.getInt("err_no");
			
			Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, err_no=%d",
					event, obj_handle, err_no));
			
			CallbackHandler(event, obj_handle, err_no);
			return true;
		}
	});
	
	private void filterSlave(DevInfo dev) {
		if (dev == null) {
			return;
		}
		dev.filterSlave();
	}
	
	
	private void pushAppInfoToServer() {
		// Only for vendor ids ending in "ixnezo", and at most one successful push per service
		// instance.
		if (ConfigUtils.airplug_vendorid.endsWith("ixnezo")
				&& !isPushAppInfo) {
			Log.CLibService.d("push appinfo start");
			AppStatInfo appStatInfo = new AppStatInfo();
			// On failure the flag stays false, so a later event 2202 tries the push again.
			int ret = CLib.ClPushAppStatInfo(appStatInfo);
			if (ret != 0) {
				Log.CLibService.e("push appinfo 失败!");
			} else {
				isPushAppInfo = true;
			}
		}
	}
	
	private PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * Drops any wake lock held earlier before taking a new partial one, so at most one lock is
	 * held and releaseCpuLock frees it.
	 */
	public void keepCpuOn(){
		releaseCpuLock();
		
		PowerManager localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"CLibService");
		mWakeLock.acquire();
		
	}
	
	public void releaseCpuLock(){
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	private boolean needLocalPush(int handle){
		boolean needPush = true;
		return needPush;
	}
	
	/**
	 * Compares class names against at most 50 running services; an empty list gives false.
	 */
	public static boolean isServiceRunning(Context mContext,String className) {  
        boolean isRunning = false;  
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(50);  
        if (!(serviceList.size()>0)) {  
            return false;  
        }  
        for (ActivityManager.RunningServiceInfo rs : serviceList) 
        {  
            if (rs.service.getClassName().equals(className)) 
            {  
                isRunning = true;  
                break;  
            }  
        }  
        return isRunning;  
    } 
	
	/**
	 * True only when the current process appears in the running list under the given name; null
	 * arguments are logged and give false.
	 */
	public static boolean isAppRunning(Context context, String pakageName){
		boolean isRunning = false;
		if(context == null || pakageName == null){
			Log.CLibService.e("isAppRunning error params");
		}else {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            int myPid = android.os.Process.myPid();
            if(list != null) {
                for (ActivityManager.RunningAppProcessInfo apps : list) {
                    if (apps.pid == myPid && pakageName.equals(apps.processName)){
                        isRunning = true;
                        break;
                    }
                }
            }
		} 
		return isRunning;
	}

	
	/**
	 * Returns the name of the process running this code, or null when it is not in the list or the
	 * list is null.
	 */
	public static String getRunningProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> rapi = mActivityManager.getRunningAppProcesses();
        if (rapi != null) {
        	for (ActivityManager.RunningAppProcessInfo appProcess : rapi) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}
        return null;
    }
	
	/**
	 * Logs the type and always opens the splash page; extra does not affect the result.
	 */
	public static void notifyClickEvent(Context ctx, int msgType, String extra) {
		Log.CLibService.d("notifyClickEvent msgType = "+msgType);
		UIHelper.showSplashPage(ctx);
	}	
	
}

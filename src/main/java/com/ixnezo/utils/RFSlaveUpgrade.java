/*
 * Runs firmware upgrades for slave devices behind an RF gateway: it downloads an upgrade file,
 * passes it to CLib, then polls the gateway for progress. One instance is built per gateway
 * DevInfo and attached to it. filterSlaveEvent hands native events to each attached instance,
 * which refreshes gwInfo, joins unbound ext-type-52 slaves and may start an upgrade. update picks
 * a URL, a DownloadTask thread fetches it, MSG_DOWNLOAD_FINISH brings control back to
 * mainThreadTaskHandler for startUpdate, and startUpdate starts the polling loop. mStatus steps
 * NA, START_DOWNLOAD, DOWNLOAD_READY, UPGRADING and returns to NA on failure; outcomes reach the
 * caller as MSG_UPDATE_FAILED or MSG_UPDATE_FINISH on the registered callback handler.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.galmevo.airplug.CLibApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RFSlaveUpgrade {

	// 未升级
	public static final int NA = 0;
	/**
	 * Local upgrade steps in the order they are reached; NA means no upgrade is running locally.
	 */
	public static final int START_DOWNLOAD = 1;
	public static final int DOWNLOAD_READY = 2;
	public static final int UPGRADING = 3;

	// 遥控器自动升级的最小间隔（秒）
	public static final int SF_REMOTOR_UPGRADE_SPACE = 60;

	private static String TAG  = RFSlaveUpgrade.class.getSimpleName();
	private static String PATH_LABLE = "rf_slave";
	/**
	 * MSG_DOWNLOAD_FINISH stays internal to mainThreadTaskHandler. The two public codes are sent
	 * to callBackHandler.
	 */
	private static final int MSG_DOWNLOAD_FINISH = 4097;
	public static final int MSG_UPDATE_FAILED = 4099;
	public static final int MSG_UPDATE_FINISH = 4100;

	// 未升级
	private int mStatus = NA;
	private int curSubType;
	private int curExtType;
	private RFDevGwInfo gwInfo;
	private Handler callBackHandler;
	private boolean isOnline;
	private long devSn;
	private int devHandle;

	private DownloadTask task;
	private Context mContext;
	private FileUtils fileUtils;

	/**
	 * queryCount counts polls in the current loop and maxCount caps them. The loop starts at a
	 * count of 1, so a cap of 24 gives 24 queries 10 s apart, about 240 s; a cap of 180 stretches
	 * polling to about 30 minutes.
	 */
	private int queryCount = 0;
	private int maxCount = 24;
	private static final int NORMAL_REFRESH_COUNT = 24;
	private static final int MAX_REFRESH_QUERY = 180;
	private static final int POST_REFRESH_QUERY_INFO = 10000;

	// 刷新查询升级参数的任务，每隔10秒刷新一次升级状态
	private Runnable refreshUpInfo = new Runnable() {
		@Override
		public void run() {
			// Once the cap is passed the loop ends without reposting and resets the count, so
			// startQuery can start a new loop.
			if (queryCount > maxCount) {
				queryCount = 0;
				return;
			}

			queryCount++;
			// The reply is not read here; gwInfo only changes when filterSlaveUpgradeEvent
			// receives an event.
			CLib.ClRFGWUpQuery(devHandle);
			mainThreadTaskHandler.postDelayed(this, POST_REFRESH_QUERY_INFO);
		}
	};

	/**
	 * The Handler binds to the looper of the thread that builds the instance, so startUpdate runs
	 * there and not on the download thread.
	 */
	private Handler mainThreadTaskHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_FINISH:
				startUpdate();
				break;

			default:
				break;
			}
			return true;
		}
	});

	private RFSlaveUpgrade(@NonNull DevInfo dev) {
		mContext = CLibApplication.getAppContext();
		fileUtils = new FileUtils(mContext);
		devSn = dev.sn;
		devHandle = dev.handle;
		// Counts as online only if the device is both logged in and online; canUpgrade depends on
		// this flag.
		isOnline = dev.is_login && dev.is_online;
	}

	/**
	 * Returns null for non-gateway devices and for gateways without RFDevGwInfo, so callers must
	 * check. gwInfo stays null until the first matching event, so canUpgrade is false until then.
	 */
	public static RFSlaveUpgrade buildInstance(@NonNull DevInfo dev) {
		RFSlaveUpgrade upgrade = null;
		if (dev.isRFGwDev()) {
			if (dev.com_udp_info != null && dev.com_udp_info.device_info != null
					&& dev.com_udp_info.device_info instanceof RFDevGwInfo) {
				upgrade = new RFSlaveUpgrade(dev);
			} else {
				Log.e(TAG, "error dev, sn=" + dev.sn);
			}
		}
		return upgrade;
	}

	/**
	 * Moves this instance onto a fresh DevInfo object only when serial and handle both match; it
	 * returns this either way.
	 */
	public RFSlaveUpgrade refreshUpInfo(DevInfo newDev) {
		if (newDev != null) {
			if (devSn != newDev.sn || devHandle != newDev.handle) {
				Log.i(TAG, "missmatching, sn=" + devSn);
			} else {
				newDev.rfSlaveUpgrade = this;
				isOnline = newDev.is_login && newDev.is_online;
			}
		}

		return this;
	}

	public static void filterSlaveEvent(int event, @NonNull UserInfo user) {
		if (user.dev == null || user.dev.length <= 0) {
			return;
		}

		for (DevInfo dev : user.dev) {
			if (dev != null && dev.rfSlaveUpgrade != null) {
				dev.rfSlaveUpgrade.filterSlaveUpgradeEvent(event, dev);
			}
		}
	}

	public void filterSlaveUpgradeEvent(int event, @NonNull DevInfo dev) {
		// The same device may be attached to several objects over time; only the one matching
		// serial and handle acts.
		if (devSn != dev.sn || devHandle != dev.handle) {
			return;
		}

		// 自动绑定未绑定的遥控器，并按需升级遥控器
		autoBindOrUpdateRmt(dev);

		// The listed event codes refresh the gateway snapshot. Code 52 only clears the local
		// status.
		switch (event) {
		case 2:
		case 3:
		case 4:
		case 34:
		case 63:
			if (RFDevGwInfo.isRFGwDevinfo(dev)) {
				RFDevGwInfo tGwInfo = RFDevGwInfo.getRFGwInfo(dev);
				// 之前设备在升级，但是新的报文表示设备即将不在升级，向外发送升级完成状态
				if (gwInfo != null && gwInfo.is_upgrade && !tGwInfo.is_upgrade) {
					if (callBackHandler != null) {
						callBackHandler.sendEmptyMessage(MSG_UPDATE_FINISH);
					}
					stopQuery();
				}

				isOnline = dev.is_login && dev.is_online;
				gwInfo = tGwInfo;
				// While the gateway itself reports an upgrade, the poll cap rises to 180. mStatus
				// returns to NA because gwInfo.is_upgrade now keeps isUpgrading true.
				if (gwInfo.is_upgrade) {
					maxCount = MAX_REFRESH_QUERY;
					mStatus = NA;
				}
			}

			break;

		case 52:
			mStatus = NA;
			break;

		default:
			break;
		}
	}
	
	public int getCurrentStatus() {
		return mStatus;
	}

	public boolean canUpgrade() {
		// For example, if online, gwInfo holds entries [0,1,0] and nothing is running, one type is
		// upgradable and the result is true. A null snapshot or an upgrade in progress gives
		// false.
		return isOnline && gwInfo != null && gwInfo.upgrade_status != null && !isUpgrading() ?
				getUpgradeExttype().size() > 0 : false;
	}

	public boolean isUpgrading() {
		// && binds before ||, so the result is true when the gateway reports an upgrade or any
		// local step is active.
		return gwInfo != null && gwInfo.is_upgrade || mStatus != NA;
	}

	public void setCallbackHandler(Handler handler) {
		callBackHandler = handler;
	}

	public void removeCallbackHandler() {
		callBackHandler = null;
	}

	/**
	 * 正在升级的设备类型，没有则返回255;
	 */
	public int getUpgradingExttype() {
		if (gwInfo == null || gwInfo.upgrade_status == null) {
			return 255;
		}

		// Index 0 is skipped. Each index i maps to an ext type through D_T_To_Exttype, and the
		// first entry equal to 2 wins. With none, curExtType is returned only while a local or
		// gateway upgrade is active.
		for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
			if (gwInfo.upgrade_status[i] == 2) {
				return RFDevStatu.D_T_To_Exttype(i);
			}
		}

		if (mStatus != NA || gwInfo.is_upgrade) {
			return curExtType;
		}

		return 255;
	}

	/**
	 * 可升级的设备类型。
	 */
	public ArrayList<Integer> getUpgradeExttype() {
		ArrayList<Integer>  list = new ArrayList<>();
		if (gwInfo == null || gwInfo.upgrade_status == null) {
			return list;
		}

		for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
			if (gwInfo.upgrade_status[i] == 1) {
				list.add(RFDevStatu.D_T_To_Exttype(i));
			}
		}

		return list;
	}

	public boolean isUpgradeExttype(int extType) {
		if (gwInfo != null) {
			int index = RFDevStatu.exttype_To_D_T(extType);
			// A mapped index of 0 is treated as an unknown type and answers false.
			if (index != 0) {
				return gwInfo.upgrade_status[index] == 1 ? true : false;
			}
		}

		return false;
	}

	public boolean update(int exttype) {
		return update(30, exttype);
	}

	/**
	 * 升级指定的子设备，devtype 目前只支持 30
	 */
	public boolean update(int devtype, int exttype) {
		boolean cu = false;
		// Checked in order: not busy, devtype 30, snapshot and URLs present, type marked 1 with a
		// URL at its index and the URL non-empty. Any failed check returns false without changing
		// state.
		if (mStatus != NA) {
			Log.e(TAG, "current step:update, error status=" + mStatus);
		} else if (devtype != 30) {
			Log.e(TAG, "error subType=" + devtype);
		} else if (gwInfo != null && gwInfo.upgrade_url != null) {
			int index = RFDevStatu.exttype_To_D_T(exttype);
			if (index != 0 && gwInfo.upgrade_status[index] == 1 &&
					gwInfo.upgrade_url.length > index) {
				String url = gwInfo.upgrade_url[index];
				if (!TextUtils.isEmpty(url)) {
					curSubType = devtype;
					curExtType = exttype;
					startDownload(url);
					cu = true;
				}
			} else {
				Log.e(TAG, "error extType=" + exttype);
			}
		} else {
			Log.e(TAG, "error! slave upgrade null value!");
		}

		return cu;
	}

	private void startUpdate() {
		// Only the path through a finished download may hand a file to CLib.
		if (mStatus != DOWNLOAD_READY) {
			Log.e(TAG, "current step:startUpdate, error status=" + mStatus);
			return;
		}
		
		String filepath = getUpgrateDevPath(curSubType, curExtType);
		// startDownload cleared this directory first, so the first file listed is the one just
		// downloaded, not a leftover.
		List<File> list = FileUtils.listPathFiles(filepath);
		if (list == null || list.size() <= 0) {
			onUpdateFailed();
			return;
		}

		filepath = list.get(0).getAbsolutePath();

		if (FileUtils.checkFilePathExists(filepath)) {
			int ret = CLib.ClRFSlaveUpdateCli(devHandle, curExtType, filepath);
			// Only a return of 0 moves to UPGRADING and starts polling. Any other result falls
			// through to the failure check below.
			if (ret == 0) {
				mStatus = UPGRADING;
				startQuery();
			}

			Log.d(TAG, "call startUpdate ret=" + ret);
		}

		// A missing file, a missing path or a nonzero CLib result all end here, resetting to NA
		// and notifying the caller.
		if (mStatus != UPGRADING) {
			onUpdateFailed();
		}
	}

	private void onUpdateFailed() {
		mStatus = NA;
		if (callBackHandler != null) {
			callBackHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
		}
		CLib.sendEvent(4, devHandle, 0);
	}

	private void startDownload(String url) {
		String filePath = getUpgrateDevPath(curSubType, curExtType);
		// Clearing the per-type directory first leaves no older files for startUpdate to pick up.
		FileUtils.deleteDirectory(filePath);
		Log.d(TAG, "start download rfslave update bin, st=" + curSubType + ",et" + curExtType);
		download(url, new File(filePath));
	}
	
	private String getUpgrateDevPath(int subType, int extType) {
		// For subType 30 and extType 52 this is "30-52". The full path becomes <SD or files
		// path>/<dirForApp>/upgrade/rf_slave/<formatted sn>/30-52.
		String file_devname = new StringBuilder().append(String.valueOf(subType)).append("-").append(extType).toString();
		StringBuffer filePath = new StringBuffer();
		filePath.append(fileUtils.dirForApp())
					.append(File.separator)
					.append("upgrade")
					.append(File.separator)
					.append(PATH_LABLE)
					.append(File.separator)
					.append(MyUtils.FormatSn(devSn))
					.append(File.separator)
					.append(file_devname); // 二级，子设备组成的目录
		return fileUtils.hasSD() ? new StringBuilder()
			.append(fileUtils.getSDPATH())
			.append(File.separator)
			.append(filePath.toString())
			.toString() : new StringBuilder()
			.append(fileUtils.getFILESPATH())
			.append(File.separator)
			.append(filePath.toString())
			.toString(); // 二级，子设备组成的目录
	}

	private void download(String url, File saveDir) {
		task = new DownloadTask(url, saveDir);
		// The status is set before the thread starts, so a second update call during the download
		// is rejected.
		mStatus = START_DOWNLOAD;
		new Thread(task).start();
	}

	private final class DownloadTask implements Runnable {
		private String url;
		private File saveDir;
		private FileDownloader loader;

		public DownloadTask(String url, File saveDir) {
			this.url = url;
			this.saveDir = saveDir;
		}

		@Override
		public void run() {

			try {
				// 实例化一个文件下载器
				loader = new FileDownloader(mContext, url, saveDir, 1);

				loader.download(new DownloadProgressListener() {
					@Override
					public void onDownloadSize(int size) {
						// Progress is a whole percentage; for example, 512 of 1024 bytes gives 50.
						int result = size * 100 / loader.getFileSize();
						Log.d(TAG, "download progress:" + result);
						// DOWNLOAD_READY is set on the download thread before the message is
						// posted, so startUpdate's status check passes on the handler thread.
						if (result >= 100) {
							mStatus = DOWNLOAD_READY;
							mainThreadTaskHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// Download errors take the same path as onUpdateFailed: notify the caller, reset
				// to NA and send the same CLib event.
				if (callBackHandler != null) {
					synchronized (callBackHandler) {
						callBackHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
					}
				}

				mStatus = NA;
				CLib.sendEvent(4, devHandle, 0);
				Log.e(TAG, "download error, url=" + url);
			}
		}
	}

	private void startQuery() {
		// Acts only when no loop is counting. It removes any pending post, schedules the first
		// poll 10 s out and restores the normal cap of 24.
		if (queryCount == 0) {
			stopQuery();
			mainThreadTaskHandler.postDelayed(refreshUpInfo, POST_REFRESH_QUERY_INFO);
			queryCount++;
			maxCount = NORMAL_REFRESH_COUNT;
		}
	}

	private void stopQuery() {
		queryCount = 0;
		mainThreadTaskHandler.removeCallbacks(refreshUpInfo);
	}

	private void unBindRmtDev() {
		DevInfo dev = MyUtils.getDevByHandle(devHandle, Config.getInstance(mContext).getAirPlugIsPhoneUser());
		// Looks the gateway up again by handle and deletes every ext-type-52 slave that is not
		// unbound, one handle per call.
		if (dev != null && dev.sub_type == 30 && dev.num_objs != 0) {
			for (Obj obj : dev.objs) {
				Slave slave = (Slave) obj;
				if (slave.ext_type == 52 &&
						slave.status != Obj.BMS_UNBIND) {
					int[] handle = new int[1];
					handle[0] = slave.handle;
					RFDevGwInfo.RFGWDevDel(devHandle, handle, slave.sn);
				}
			}
		}
	}

	private void autoBindOrUpdateRmt(@NonNull DevInfo dev) {
		boolean hasRemotor = false;

		// Scans only the slave range of objs. Unbound ext-type-52 slaves get a join request, and
		// the first bound online one ends the scan.
		for (int i = dev.idx_slave; i < dev.idx_slave + dev.num_slave; i++) {
			Slave slave = (Slave) dev.objs[i];
			if (slave.ext_type == 52) {
				if (slave.status == Obj.BMS_UNBIND) {
					CLib.ClRFGWJionAction(dev.handle, slave.sn);
				} else if (slave.status == Obj.BMS_BIND_ONLINE) {
					hasRemotor = true;
					break;
				}
			}
		}

		// Times are in seconds. The last attempt is stored per gateway serial, so gateways are
		// throttled independently.
		int curTime = (int) (System.currentTimeMillis() / 1000);
		int lastTime = Config.getInstance(CLibApplication.getAppContext())
				.restoreIntValue("com.rfgw.dw.rmt.upspace_" + dev.sn);

		if (hasRemotor) {
			// 目前只有情景遥控器进行周期轮询
			if (isUpgradeExttype(52) &&
					curTime - lastTime > SF_REMOTOR_UPGRADE_SPACE) {
				if (update(52)) {
					Config.getInstance(CLibApplication.getAppContext())
							.storeIntValue(curTime, "com.rfgw.dw.rmt.upspace_" + dev.sn);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "status=" + mStatus + ", gwInfo.is_upgrade=" + (gwInfo != null ? gwInfo.is_upgrade : "null") +
				", canUpgrade=" + canUpgrade() + ", exttype=" + curExtType;
	}
}

package com.galmevo.airplug;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.ixnezo.http.AppUpgradeHelper;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.utils.FileUtils;

import java.io.File;

/**
 * Downloads the new app version the upgrade check found (its URL and version handed over the
 * binder) and then offers it for installing.
 */
public class UpdateService extends Service {
	private final DownloadBinder binder = new DownloadBinder();

	public class DownloadBinder extends Binder {
		private String version;
		private String url;
		private boolean cancelled = true;

		public void setVersion(String version) {
			this.version = version;
		}

		public void setDownLoadUrl(String url) {
			this.url = url;
		}

		/** True while no download runs (none started, or the last one ended). */
		public boolean isCancelled() {
			return cancelled;
		}

		public void start() {
			if (!cancelled || url == null) {
				return;
			}
			cancelled = false;
			final File dir = new File(new FileUtils(UpdateService.this).dirForApp(), AppUpgradeHelper.UPGRADE_DIR_NAME);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						FileDownloader loader = new FileDownloader(UpdateService.this, url, dir, 1);
						loader.download(null);
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(loader.getSaveFile()), "application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(install);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cancelled = true;
				}
			}).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}

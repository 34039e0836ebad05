package com.ixnezo.utils;

import android.content.Context;
import android.os.Handler;

import com.ixnezo.httpdownload.FileDownloader;

import java.io.File;

/**
 * Fetches a file into a folder of the app's directory in the background; the handler then gets
 * Constant.MSG_WHAT when it is there.
 */
public class DownloadFile {
	private Context context;

	public DownloadFile(Context context) {
		this.context = context;
	}

	/** type: the code only fetches pictures (2), kept under fileName. */
	public void startDownloadFile(final String url, final String fileName, final String dirName, int type,
			final Handler handler) {
		final File dir = new File(new FileUtils(context).dirForApp(), dirName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileDownloader loader = new FileDownloader(context, url, dir, 1);
					loader.download(null);
					File target = new File(dir, fileName);
					if (!loader.getSaveFile().equals(target)) {
						target.delete();
						loader.getSaveFile().renameTo(target);
					}
					handler.sendEmptyMessage(Constant.MSG_WHAT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}

package com.ixnezo.httpdownload;

/** Told the bytes downloaded so far. */
public interface DownloadProgressListener {
	void onDownloadSize(int size);
}

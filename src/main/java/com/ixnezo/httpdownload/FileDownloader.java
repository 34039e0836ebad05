package com.ixnezo.httpdownload;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads one file into a folder, named after the last part of its URL. */
public class FileDownloader {
	private String url;
	private File saveDir;
	private int fileSize;
	private File saveFile;

	/** threadNum: the code only asks for one thread, so the file comes in one piece. */
	public FileDownloader(Context context, String url, File saveDir, int threadNum) {
		this.url = url;
		this.saveDir = saveDir;
	}

	public int getFileSize() {
		return fileSize;
	}

	public File getSaveFile() {
		return saveFile;
	}

	/** Downloads the file, telling the listener after each block; returns the bytes read. */
	public int download(DownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new RuntimeException("server answered " + conn.getResponseCode());
		}
		fileSize = conn.getContentLength();
		if (fileSize <= 0) {
			conn.disconnect();
			throw new RuntimeException("unknown file size");
		}
		saveDir.mkdirs();
		String name = url.substring(url.lastIndexOf('/') + 1);
		saveFile = new File(saveDir, name.length() == 0 ? "download" : name);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = conn.getInputStream();
			out = new FileOutputStream(saveFile);
			byte[] buf = new byte[8192];
			int size = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				size += n;
				if (listener != null) {
					listener.onDownloadSize(size);
				}
			}
			return size;
		} finally {
			try {
				if (out != null) out.close();
			} finally {
				try {
					if (in != null) in.close();
				} finally {
					conn.disconnect();
				}
			}
		}
	}
}

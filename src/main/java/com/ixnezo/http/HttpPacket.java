package com.ixnezo.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One request to an HTTP server: a subclass (named by clone) fills params and url in
 * makeSendBuffer and reads the answer into data in processResult; the handler then gets data.
 */
public abstract class HttpPacket {
	protected Context context;
	protected Handler handler;
	protected Params params = new Params();
	protected String url;
	protected Bundle data = new Bundle();

	/** The request's parameters, form-encoded in the order added. */
	public static class Params {
		private StringBuilder sb = new StringBuilder();

		public void add(String key, String value) {
			try {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}

	/** A new packet of the class com.ixnezo.http.&lt;name&gt;, or null when there is none. */
	public static HttpPacket clone(Context context, String name, Handler handler) {
		try {
			HttpPacket pkt = (HttpPacket) Class.forName(HttpPacket.class.getPackage().getName() + "." + name).newInstance();
			pkt.context = context;
			pkt.handler = handler;
			return pkt;
		} catch (Exception e) {
			return null;
		}
	}

	public abstract int makeSendBuffer(Bundle data);

	protected abstract void processResult(String response) throws IOException, DsProtocolException, JSONException;

	/** Sends the request in the background; the handler gets data (empty when it failed). */
	public void SendRequest(final String method) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					processResult(request(method));
				} catch (Exception e) {
					data = new Bundle();
				}
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private String request(String method) throws IOException {
		boolean post = "POST".equals(method);
		String query = params.toString();
		URL u = new URL(post || query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(query.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

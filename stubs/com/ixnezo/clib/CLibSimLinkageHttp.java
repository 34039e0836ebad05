package com.ixnezo.clib;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the linkage server's plain-HTTP file store (outside, not reachable here), where
 * the app (HttpUtil, LinkageCache) fetches the manifest, the rule templates and their pictures,
 * and RFSlaveUpgrade the RF sub-devices' firmware (the rfupgrade rows of the data file):
 * a small HTTP server on loopback (127.0.0.1, a free port) serving the files of linkage/ beside
 * this class, with @LINKAGE@/ in JSON files read as the server's own linkage/ URL. It starts with
 * the first URL asked for and runs on a daemon thread.
 */
final class CLibSimLinkageHttp implements Runnable {
	private static final String ROOT = "/linkage/";
	/** Stands for this server's linkage/ URL in the JSON files (their pictures' URLs). */
	private static final String HOST_MARK = "@LINKAGE@/";
	private static ServerSocket server;

	/** The URL of a file of linkage/ on the stand-in server. */
	static synchronized String url(String name) {
		if (server == null) {
			try {
				server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			} catch (IOException e) {
				throw new IllegalStateException("linkage file server cannot start", e);
			}
			Thread thread = new Thread(new CLibSimLinkageHttp(), "linkage-files");
			thread.setDaemon(true);
			thread.start();
		}
		return "http://127.0.0.1:" + server.getLocalPort() + ROOT + name;
	}

	@Override
	public void run() {
		while (true) {
			try {
				Socket socket = server.accept();
				try {
					serve(socket);
				} finally {
					socket.close();
				}
			} catch (IOException e) {
				if (server.isClosed()) {
					return;
				}
			}
		}
	}

	/** Answers one GET with the file (200) or 404. */
	private static void serve(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		String request = in.readLine();
		String header = request;
		while (header != null && header.length() > 0) {
			header = in.readLine();
		}
		String[] parts = request == null ? new String[0] : request.split(" ");
		byte[] body = null;
		if (parts.length > 1 && parts[1].startsWith(ROOT) && !parts[1].contains("..")) {
			body = read("linkage/" + parts[1].substring(ROOT.length()));
		}
		if (body != null && parts[1].endsWith(".json")) {
			body = new String(body, "UTF-8").replace(HOST_MARK, url("")).getBytes("UTF-8");
		}
		String head = body == null ? "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n"
				: "HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n";
		OutputStream out = socket.getOutputStream();
		out.write((head + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
		if (body != null) {
			out.write(body);
		}
		out.flush();
	}

	private static byte[] read(String name) throws IOException {
		InputStream in = CLibSimLinkageHttp.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}

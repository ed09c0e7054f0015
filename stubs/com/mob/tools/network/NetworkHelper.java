package com.mob.tools.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the HTTP helper of the MobTools library (ShareSDK's network layer), which no
 * registry serves. Only the two POST forms that cn.sharesdk.framework.a.a calls are here, under
 * the names it calls them by; they do a real HTTP POST with java.net and return the response
 * text.
 */
public class NetworkHelper {

	/** Timeouts of a request in ms. */
	public static class NetworkTimeOut {
		public int connectionTimeout = 10000;
		public int readTimout = 20000;
	}

	/**
	 * POST of form fields, or multipart with file attachments (KVPair value = file path).
	 */
	public String a(String url, ArrayList<KVPair<String>> params,
			ArrayList<KVPair<String>> attachments, NetworkTimeOut timeout) throws Throwable {
		return post(url, params, null, attachments, timeout);
	}

	/**
	 * POST of form fields (and attachments), or of one raw body (resData: name = content type,
	 * value = body) when given. Failures give null.
	 */
	public String a(String url, ArrayList<KVPair<String>> params, KVPair<String> resData,
			ArrayList<KVPair<String>> attachments, NetworkTimeOut timeout) {
		try {
			return post(url, params, resData, attachments, timeout);
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	private static String post(String url, ArrayList<KVPair<String>> params, KVPair<String> resData,
			ArrayList<KVPair<String>> attachments, NetworkTimeOut timeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		NetworkTimeOut t = timeout != null ? timeout : new NetworkTimeOut();
		conn.setConnectTimeout(t.connectionTimeout);
		conn.setReadTimeout(t.readTimout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		byte[] body;
		if (resData != null) {
			conn.setRequestProperty("Content-Type", resData.name);
			body = resData.value.getBytes("UTF-8");
		} else if (attachments != null && !attachments.isEmpty()) {
			String boundary = UUID.randomUUID().toString();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (params != null) {
				for (KVPair<String> p : params) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.name
							+ "\"\r\n\r\n" + p.value + "\r\n").getBytes("UTF-8"));
				}
			}
			for (KVPair<String> a : attachments) {
				File file = new File(a.value);
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + a.name
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			body = out.toByteArray();
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (KVPair<String> p : params) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
							.append(URLEncoder.encode(p.value == null ? "" : p.value, "UTF-8"));
				}
			}
			body = sb.toString().getBytes("UTF-8");
		}
		OutputStream os = conn.getOutputStream();
		try {
			os.write(body);
		} finally {
			os.close();
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		if (in != null) {
			try {
				copy(in, result);
			} finally {
				in.close();
			}
		}
		conn.disconnect();
		return result.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}

/*
 * Sends the login confirmation request. buildBody assembles a JSON envelope with a header object
 * and a body object, and post sends its text as an application/json POST and returns the reply
 * body. post returns null for a non-200 status or any exception, and throws
 * IllegalArgumentException only when url or body is empty.
 */
package com.cmcc.hysso.sdk.qrcode;

import android.text.TextUtils;

import com.cmcc.hysso.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class QrcodeHttpClient {

	/**
	 * Defers every hostname check to the platform's default HttpsURLConnection verifier.
	 */
	private static HostnameVerifier hostnameVerifier = new HostnameVerifier() {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Joins lines without separators, so a multi-line reply comes back as a single string; reads
	 * with the platform default charset.
	 */
	private static String readStream(InputStream inStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inStream));
		String line = null;
		StringBuilder response = new StringBuilder();
		while ((line = reader.readLine()) != null) {
			response.append(line);
		}
		closeQuietly(inStream);
		return response.toString();
	}

	/**
	 * Reports close failures to the log and never throws.
	 */
	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String post(String url, String params) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(params)) {
			throw new IllegalArgumentException("url or body is empty.");
		}

		String response = null;
		HttpURLConnection connection = null;
		try {
			URL mURL = new URL(url);
			// The scheme test is case sensitive; openConnection picks the connection type from the
			// URL itself, and the cast only types the result.
			if (url.startsWith("https:")) {
				connection = (HttpsURLConnection) mURL.openConnection();
			} else {
				connection = (HttpURLConnection) mURL.openConnection();
			}
			// 15 seconds for the connect and for each read.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setDefaultUseCaches(false);

			OutputStream outputStream = connection.getOutputStream();
			// Encodes the body with the platform default charset.
			outputStream.write(params.getBytes());
			outputStream.flush();
			outputStream.close();

			LogUtil.debugWithTag("QrcodeHttp", url);
			LogUtil.debugWithTag("QrcodeHttp", "params --> " + params.length() + " chars");
			// Only 200 counts as success; every other status, including other 2xx codes, returns
			// null.
			if (connection.getResponseCode() == 200) {
				LogUtil.info("http response code is  200 ");
				Map<String, List<String>> headMap = connection
						.getHeaderFields();
				Set<String> keySet = headMap.keySet();
				for (String key : keySet) {
					LogUtil.info("QrcodeHttp---> " + key + " ：" + headMap.get(key).get(0));
				}
				response = readStream(connection.getInputStream());
				LogUtil.debugWithTag("QrcodeHttp", "Respose --> " + response.length() + " chars");
			} else {
				LogUtil.error("QrcodeHttp",
						"Http response code is " + connection.getResponseCode()
								+ " not 200 !");
				response = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return response;
	}

	/**
	 * systemtime is the current device time as 17 digits, from year to milliseconds. Returns null
	 * if a put fails.
	 */
	public static JSONObject buildBody(String sourceid,String token,String uuid) {
		JSONObject json = null;
		try {
			JSONObject header = new JSONObject();
			JSONObject body = new JSONObject();
			json = new JSONObject();

			String timeformat = "yyyyMMddHHmmssSSS";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					timeformat, Locale.CHINA);
			String now = simpleDateFormat.format(Calendar.getInstance()
					.getTime()).toString();
			header.put("systemtime", now);
			header.put("version", "1.0");
			header.put("msgid", "abcde");
			header.put("apptype", "5");
			header.put("sourceid", sourceid);

			body.put("token", token);
			body.put("uuid", uuid);

			json.put("header", header);
			json.put("body", body);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
}

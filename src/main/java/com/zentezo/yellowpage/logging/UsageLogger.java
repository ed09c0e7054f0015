/*
 * Records usage events as pipe-separated text lines in a file in the app's private files directory
 * and later sends the whole file to a server. Each static log method builds one line ending in a
 * timestamp and passes it to writeLine, which opens the file in append mode, writes, flushes and
 * closes it on every call. uploadLogs, called on the instance from getInstance, reads all lines,
 * joins them with "^|&", signs the request with a SHA-1 digest and deletes the file when the
 * server answers result "1". Location values come from the shared preferences instance.
 */
package com.zentezo.yellowpage.logging;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.api.YellowPageApi;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class UsageLogger {
	public static String logFileName = "using_logs.log";
	/**
	 * Shared by every writeLine call, which reassigns and closes it each time, so between writes
	 * it refers to a closed stream.
	 */
	public static FileOutputStream logStream = null;
	private static UsageLogger instance;
	private Context context;
	private YellowPageSharePreferences prefs;
	private String signKey  = "SIGN_KEY_PLACEHOLDER";
	
	private YellowPageApi uploader;
	private String response;

	private UsageLogger(Context context) {
		this.context = context;
		prefs = YellowPageSharePreferences.getInstance(App.getContext());
	}

	/**
	 * Creates the instance on first use with that caller's context; later calls ignore their
	 * argument and return the same instance.
	 */
	public static UsageLogger getInstance(Context context) {
		if (instance == null) {
			instance = new UsageLogger(context);
		}
		return instance;
	}

	/**
	 * Appends the line and a newline and closes the stream in finally, so no file handle stays
	 * open between events; getBytes uses the platform default charset.
	 */
	private static void writeLine(String line){

		Context context = App.getContext();
		File logFile = new File(context.getFilesDir() + "/" + logFileName);
		// the stream is only reopened when the log file exists or could be created
		boolean fileReady = true;
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				fileReady = false;
			}
		}
		
		if (fileReady) {
			try {
				logStream = new FileOutputStream(logFile, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		try {
			logStream.write(line.getBytes());
			logStream.write("\n".getBytes());
			logStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(logStream != null){
				try {
					logStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void logSearch(String page, String keywords) {
		// Produces page|search||keywords|yyyy-MM-dd HH:mm:ss with an empty third column; page
		// "home" and keywords "taxi" give home|search||taxi| followed by the time.
		StringBuilder line = new StringBuilder();
		line.append(page).append("|");
		line.append("search").append("|");
		line.append("").append("|");
		line.append(keywords).append("|");
		line.append(currentTimestamp());

		writeLine(line.toString());
	}

	public static void logCitySwitch(String page, String locProvince,
			String locCity) {
		// Produces page|city_switch||province|city|time, again leaving the third column empty.
		StringBuilder line = new StringBuilder();
		line.append(page).append("|");
		line.append("city_switch").append("|");
		line.append("").append("|");
		line.append(locProvince).append("|");
		line.append(locCity).append("|");
		line.append(currentTimestamp());

		writeLine(line.toString());
	}
	public static void logEvent(String logkey,String eventid,String rbkey) {
		// Unlike the other methods the event name is an argument here, giving
		// logkey|eventid|rbkey|time.
		StringBuilder line = new StringBuilder();
		line.append(logkey).append("|");
		line.append(eventid).append("|");
		line.append(rbkey).append("|");
		line.append(currentTimestamp());

		writeLine(line.toString());
	}
	
	public static void logLoaded(String page, String pageID, String phaPageID,
			String locCity){
		// After page|loaded|pageID|phaPageID| the columns depend on page: province, city,
		// longitude and latitude for firstpage; locCity alone for searchpage; located province,
		// city, coordinates and a fixed provider name for servicepage; nothing extra for any other
		// page.
		StringBuilder line = new StringBuilder();
		line.append(page).append("|");
		line.append("loaded").append("|");
		// TextUtils.isEmpty turns a null or empty id into an empty column instead of the text
		// null.
		if(TextUtils.isEmpty(pageID)){
			line.append("|");
		}else{
			line.append(pageID).append("|");
		}
		if (TextUtils.isEmpty(phaPageID)) {
			line.append("|");
		} else {
			line.append(phaPageID).append("|");
		}
		
		if ("firstpage".equals(page)) {
			line.append(YellowPageSharePreferences.getInstance(
					App.getContext()).getProvince()).append("|");
			line.append(YellowPageSharePreferences.getInstance(
					App.getContext()).getCity()).append("|");
			line.append(YellowPageSharePreferences.getInstance(
					App.getContext()).getLongitude()).append("|");
			line.append(YellowPageSharePreferences.getInstance(
					App.getContext()).getLatitude()).append("|");
		}
		if ("searchpage".equals(page)) {
			line.append(locCity).append("|");
		}
		if ("servicepage".equals(page)) {
			line.append(YellowPageSharePreferences.getInstance(
					App.getContext()).getLocProvince()).append("|");
			line.append(YellowPageSharePreferences.getInstance(
					App.getContext()).getLocCity()).append("|");
			line.append(YellowPageSharePreferences.getInstance(
					App.getContext()).getLongitude()).append("|");
			line.append(YellowPageSharePreferences.getInstance(
					App.getContext()).getLatitude()).append("|");
			line.append("baidu").append("|");
		}
		line.append(currentTimestamp());
		
		// Only firstpage and servicepage lines get a trailing |android, so for them the timestamp
		// is not the last column.
		if ("firstpage".equals(page) || "servicepage".equals(page)) {
			line.append("|").append("android");
		}
		writeLine(line.toString());
	}

	private static String currentTimestamp() {
		// A new formatter per call means no SimpleDateFormat instance is shared between callers;
		// the time is in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date(System.currentTimeMillis());
		return format.format(now);
	}

	// joins all lines of the file with "^|&"; null when the file is missing or unreadable
	private String readLogFile(String fileName) {
		StringBuilder logsBuilder = new StringBuilder();
		String logsStr = null;
		BufferedReader reader = null;
		try {
			File logsFile = new File(context.getFilesDir() + "/" + fileName);
			if (!logsFile.exists())
				return logsStr;
			reader = new BufferedReader(new FileReader(logsFile));
			String line;
			while ((line = reader.readLine()) != null) {
				logsBuilder.append(line).append("^|&");
			}
			// Removes the final "^|&" separator, so lines a and b become a^|&b.
			logsBuilder.delete(logsBuilder.length() - 3, logsBuilder.length());
			reader.close();
			logsStr = logsBuilder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return logsStr;
	}

	public final void uploadLogs() {
		String logsStr = readLogFile(logFileName);
		// Nothing is sent when the file is missing or empty.
		if (TextUtils.isEmpty(logsStr))
			return;
		String deviceId = ApplicationUtils.getAppDeviceId(context);
		// A random int, possibly negative, becomes the request id and is part of the signed text.
		int extend = new Random().nextInt();
		String id = "" + extend;
		String sign = "";
		
		try {
			// The signed text runs device_id=, id= and type=yellowpage together with the key and
			// no separators; if SHA-1 is unavailable, sign stays "".
			sign = ApplicationUtils.sha1("device_id=" + deviceId + "id=" + id
					+ "type=yellowpage" + signKey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// uid is the device's phone number from TelephonyUtils, sent along with the logs.
		String uid = TelephonyUtils.getPhoneNumber();
		
		uploader = new YellowPageApi();
		response = uploader.sendBiLog(logsStr, sign, deviceId, id, uid);

		String returnResult = null;
		// A null or empty response, malformed JSON, a missing result or any value other than "1"
		// leaves the file in place, so the same lines are sent again on the next upload.
		if (response != null && !"".equals(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				if (!obj.isNull("result")) {
					returnResult = obj.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// the local log is dropped once the server confirms with result "1"
			if ("1".equals(returnResult)) {
				File file = new File(context.getFilesDir() + "/" + logFileName);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}
}

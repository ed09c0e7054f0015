package com.jalvilio.sys.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilio.AppConfig;
import com.jalvilio.IdGenerator;
import com.jalvilio.sys.DBOperator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * 全局变量：服务器地址、页面栈，以及错误日志(写入t_app_errorlog，由上传线程上报)
 */
public class Globals {

	public static String serverIp = "";
	/** 服务器根地址 http://主机 */
	public static String serverUrl = "";
	/** 用户信息等接口的根地址 */
	public static String baseUrl = "";
	/** 门户页面地址 */
	public static String webUrl = "";
	/** 流媒体(视频)地址 */
	public static String streamServerUrl = "";
	/** 本地页面路径 */
	public static String pagePath = "";
	/** 打开的页面(WebViewPage)栈 */
	public static final Vector pageStack = new Vector();
	/** pageId -> WebViewPage */
	public static final Map pageMap = new Hashtable();

	/**
	 * 设置服务器地址并由它得出各个地址(WorkGridActivity传入应用服务器sysUrl的主机)
	 */
	public static void setServerIp(String ip) {
		serverIp = ip;
		serverUrl = "http://" + serverIp;
		baseUrl = serverUrl;
		webUrl = serverUrl + "/app/index.html";
		streamServerUrl = serverUrl + "/stream";
	}

	/**
	 * 页面启动时调用：尚未设置服务器时各地址取空主机
	 */
	public static void init() {
		// A server that is already set is kept.
		if (serverUrl.length() == 0) {
			setServerIp("");
		}
	}

	public static void logError(String where, Throwable e, Context context) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		logError(where, sw.toString(), context);
	}

	/**
	 * 记一条错误日志到t_app_errorlog
	 */
	public static void logError(String where, String message, Context context) {
		Log.e("Sshion", where + ": " + message);
		// Without a context, the error goes to logcat only.
		if (context == null) {
			return;
		}
		try {
			// Shares DBOperator.lock with the other database writers.
			synchronized (DBOperator.lock) {
				SQLiteDatabase db = DBOperator.getWritableDb(context);
				try {
					String content = where + ": " + message;
					// Stored text is capped at 4000 characters.
					if (content.length() > 4000) {
						content = content.substring(0, 4000);
					}
					db.execSQL("INSERT INTO t_app_errorlog (unitid, groupid, userid, logid, logtime, logcontent, remarks) VALUES (?, ?, ?, ?, ?, ?, ?)",
							new Object[] { AppConfig.getUnitId(), AppConfig.getGroupId(), AppConfig.getUserId(),
									IdGenerator.generateUuid(),
									new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), content, where });
				} finally {
					// The database is closed after each entry.
					db.close();
				}
			}
		} catch (Exception ignored) {
			Log.e("Sshion", "logError failed", ignored);
		}
	}

	/**
	 * 处理并记录异常
	 */
	public static void handleException(String where, Throwable e, Context context) {
		logError(where, e, context);
	}
}

/*
 * Static helpers that keep the chat link up. ensureConnected starts the reconnect task when its
 * service is not running, and starts BuildConnectionService when the network is up but
 * ChatConnection is down. Network state comes from ConnectivityManager and service state from
 * ActivityManager's running-service list. Logging uses one fixed tag.
 */
package com.calnolor.jttxl.netty.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.service.BuildConnectionService;
import com.calnolor.jttxl.netty.service.ReConnectService;

public class ConnUtil {
	
    /**
     * Synchronized on the class, so concurrent callers run these checks one after another. A
     * failing startService is logged, not thrown.
     */
    public static synchronized void ensureConnected(Context context) {
    	Context appContext = context.getApplicationContext();
        if (!isServiceRunning(ReConnectService.class.getName())) {
        	startReConnectTask(appContext);
        }
        if (isNetworkAvailable(appContext)) {
        	if(!ChatConnection.getInstance().isConnected()){
        		Intent intent = new Intent(appContext, BuildConnectionService.class);
        		try {
	        		context.startService(intent);
				} catch (Exception e) {
					LogFileUtil.getInstance().handleException(e);
				}
        	}
        }
    }
    
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context	
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// True only when there is an active network, it reports connected, and its state
				// is CONNECTED.
				if (info.getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		}

		return false;
	}
	public static void logDebug(String message) {
		Log.d("BaseConnectService", "BaseConnectService " + message);
	}

	public static void logError(String message, Throwable e) {
		Log.e("BaseConnectService", "BaseConnectService " + message, e);
	}
	
	public static void startReConnectTask(Context context) {
		ReConnUtil.startReConnect(context.getApplicationContext());
	}

	/**
	 * Stops the service and also calls ReConnUtil.stopReConnect, both with the application
	 * context.
	 */
	public static void stopReConnectTask(Context context) {
		context = context.getApplicationContext();
		Intent intent = new Intent(context, ReConnectService.class);
		context.stopService(intent);
		ReConnUtil.stopReConnect(context);
	}

	/**
	 * Matches on the full class name. A SecurityException from the lookup is treated as not
	 * running.
	 */
	public static boolean isServiceRunning(String className) {
		try {
			ActivityManager manager = (ActivityManager) VWeChatApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (service.service.getClassName().equals(className)) {
					return true;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		return false;
	}
}

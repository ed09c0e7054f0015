/*
 * Keeps a long-running foreground service that watches the network and regularly checks that the
 * netty connection is still up. onCreate registers a receiver for connectivity and Wi-Fi RSSI
 * broadcasts, adds a tiny overlay view, and schedules heartRunnable every 60 seconds on a
 * single-thread executor. Each run marks the connection failed if the last heartbeat is stale. It
 * then runs checkConnection while the user is logged in, or stops the service and the executor.
 * checkConnection reconnects through ConnUtil.ensureConnected when no thread named netty_server
 * exists, and onStartCommand and onTaskRemoved rebuild or reschedule the executor if it was shut
 * down or emptied.
 */
package com.calnolor.jttxl.netty.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.sharepre.LoginSharedPre;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.netty.util.ConnUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import java.util.Calendar;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络连接的基类，通过Wifi，数据流量是否连接正常来控制是否连接。
 *
 */
public class BaseConnectService extends Service {

	/**
	 * The service itself, handed to helpers that need a Context; the field initializer runs at
	 * construction, so it is set before onCreate.
	 */
	protected Context serviceContext = BaseConnectService.this;
	private final String TAG = "BaseConnectService";
	LoginSharedPre loginSharedPre;
	/**
	 * Static, so every instance shares one executor; restartHeartScheduler replaces it with a new
	 * one once it has been shut down.
	 */
	static ScheduledThreadPoolExecutor heartScheduler;
	ACache cache;
	LinearLayout waitView;
	WindowManager.LayoutParams waitLayoutParams;
	WindowManager windowManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		LogFileUtil.getInstance().log("BaseConnectService onCreate");
		loginSharedPre = new LoginSharedPre(serviceContext);
		heartScheduler = new java.util.concurrent.ScheduledThreadPoolExecutor(1);
		cache = ACache.get(BaseConnectService.this);

		/* 注册广播接收器 */
		IntentFilter cmder = new IntentFilter();
		cmder.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		cmder.addAction(WifiManager.RSSI_CHANGED_ACTION);
		registerReceiver(connectivityReceiver, cmder);

		//alert相关
		createWaitView();

		sendBroadcast(new Intent("com.rennodor.vwechat"));


		// A 0-second initial delay runs heartRunnable at once, but that first pass returns early
		// in checkConnection because of firstRun; with a fixed delay each later run starts 60 s
		// after the previous one finishes.
		heartScheduler.scheduleWithFixedDelay(heartRunnable, 0, 60, TimeUnit.SECONDS);

	}

	Runnable heartRunnable = new Runnable() {
		// A null heartTime means no heartbeat has been recorded, so the staleness check is skipped
		// and only the login test below applies.
		@Override
		public void run() {
			//检查心跳停了没
			Long heartTime = ChatUtil.getInstance(serviceContext).getHeartTime();
			// Now minus heartTime is the age of the last heartbeat,
			// so this fires when it is at least 6 * 60 * 1000 = 360000 ms (six minutes) old.
			if (heartTime != null && System.currentTimeMillis() - heartTime >= 6 * 60 * 1000) {
				// 心跳停了，主动标记连接失败！！
				LogFileUtil.getInstance().log("BaseConnectService heart lost");
				ChatUtil.getInstance(serviceContext).sendHeartBeat(false, 0);
			}

			if (loginSharedPre.isLogonState()) {//如果登录成功才做心跳监测
				destroyed = false;
				checkConnection();
			} else {
				stopSelf();// 停掉本Service。
				// Once shut down, this executor rejects new tasks, so a later onStartCommand or
				// onTaskRemoved goes through the rebuild branch of restartHeartScheduler.
				heartScheduler.remove(this);// 停掉原来的心跳监测。
				heartScheduler.shutdownNow();// 停掉原来的心跳监测。
			}
		}
	};
	/**
	 * Cleared by the first checkConnection call and never set again, so only the very first tick
	 * of this instance skips the thread check, even after the executor is rebuilt.
	 */
	boolean firstRun = true;
	boolean destroyed = false;
	private ConnectivityManager connectivityManager;
	private NetworkInfo activeNetworkInfo;
	/**
	 * Starts true, so the first broadcast reporting an available network does not reconnect; only
	 * a change from unavailable to available calls ensureConnected.
	 */
	boolean networkReady = true;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		destroyed = false;
		handleStartCommand(intent);
		// START_STICKY lets the system recreate the service after it is killed, possibly with a
		// null intent, which handleStartCommand treats like needHeart=true.
		return Service.START_STICKY;
	}

	/**
	 * Each start promotes the service to the foreground, on API 18 and above also starts
	 * NotifyInnerService, then makes sure the heart task is scheduled.
	 */
	private synchronized void handleStartCommand(Intent intent) {
		if (Build.VERSION.SDK_INT < 18) {
			startForeground(-16, new Notification());
		} else {
			startForeground(-16, new Notification());
			startService(new Intent(this, NotifyInnerService.class));
		}

		// The needHeart extra only picks which line is logged; both branches reschedule in the
		// same way.
		if (intent == null || intent.getBooleanExtra("needHeart", true)) {
			LogFileUtil.getInstance().log("BaseConnectService 5 min--onStartCommand");
		} else {
			LogFileUtil.getInstance().log("BaseConnectService 0 min--onStartCommand");
		}
		restartHeartScheduler();
	}

	private void restartHeartScheduler() {
		// A periodic task stays in the executor queue between runs, so a live executor with an
		// empty queue means heartRunnable is no longer scheduled; a non-empty queue is left alone
		// so no duplicate is added.
		if (heartScheduler.isShutdown()) {
			LogFileUtil.getInstance().log("BaseConnectServicestp.isShutdown()");
			try {
				heartScheduler.remove(heartRunnable);
				heartScheduler = null;
				// A fresh executor is needed because a shut-down ScheduledThreadPoolExecutor
				// throws RejectedExecutionException on new schedules.
				heartScheduler = new java.util.concurrent.ScheduledThreadPoolExecutor(1);
				heartScheduler.scheduleWithFixedDelay(heartRunnable, 0, 60, TimeUnit.SECONDS);
			} catch (Exception e) {
				LogFileUtil.getInstance().log(e.getMessage());
			}
		} else {
			if (heartScheduler.getQueue().size() <= 0) {
				LogFileUtil.getInstance().log("BaseConnectServicestp.getQueue().size() <= 0");
				try {
					heartScheduler.scheduleWithFixedDelay(heartRunnable, 0, 60, TimeUnit.SECONDS);
				} catch (Exception e) {
					LogFileUtil.getInstance().log(e.getMessage());
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		LogFileUtil.getInstance().log("BaseConnectService onDestroy");
		ConnUtil.logDebug("onDestroy");
		unregisterReceiver(connectivityReceiver);// 取消网络广播监听
		try {
			// Wrapped because addView in createWaitView may have failed, in which case removeView
			// throws.
			windowManager.removeView(waitView);
		} catch (Exception e) {
			LogFileUtil.getInstance().handleException(e);
		}
		heartScheduler.shutdownNow();// 销毁时，停掉线程池
		// The service still asks for a connection after its own executor is stopped, as long as
		// the user is logged in.
		if (loginSharedPre.isLogonState()) {
			ConnUtil.ensureConnected(BaseConnectService.this);
		}
		super.onDestroy();
		LogFileUtil.getInstance().log("BaseConnectServiceonDestory");
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		ConnUtil.logDebug("onTaskRemoved");
		LogFileUtil.getInstance().log("BaseConnectService onTaskRemoved");
		restartHeartScheduler();
		ConnUtil.ensureConnected(BaseConnectService.this);
		super.onTaskRemoved(rootIntent);
		LogFileUtil.getInstance().log("BaseConnectService--> onTaskRemoved");
	}

	@Override
	public void onTrimMemory(int level) {
		ConnUtil.logDebug("onTrimMemory::" + level);
		super.onTrimMemory(level);
		LogFileUtil.getInstance().log("BaseConnectServiceonTrimMemory:" + level);
	}

	/**
	 * The whitelist step only runs when a tick happens to fall inside 08:02 local time; if the
	 * cached IS_WHITE value for the current user is "1" and getMessageCount returns null or 0, the
	 * connection is dropped, and any exception there is ignored.
	 */
	private void checkConnection() {
		//如果本地是白名单，则断开连接
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		if (hour == 8 && minute == 2) {
			String isWhite = cache.getAsString("IS_WHITE" + LoginUtil.getCurrentUserName());
			if (StringUtils.isNotEmpty(isWhite) && "1".equals(isWhite)) {
				try {
					Integer count = MessageManager.getInstance(serviceContext).getMessageCount(LoginUtil.getCurrentMemberId(), System.currentTimeMillis());
					if (count == null || count == 0) {
						ChatConnection.getInstance().onDisconnected(serviceContext);
					}
				} catch (Exception e) {
				}
			}
		}

		// The first call returns before the hook and the thread check, so the first real check
		// comes on the second tick, about 60 s after scheduling.
		if (firstRun) {
			LogFileUtil.getInstance().log("BaseConnectService=first");
			ConnUtil.logDebug("=====第一次不执行跳过");
			firstRun = false;
			return;
		} else {
			LogFileUtil.getInstance().log("BaseConnectService=working");
			ConnUtil.logDebug("=====正在执行");
		}

		// Empty hook for subclasses, run before the thread check on every tick after the first.
		onHeartbeatCheck();

		// Depends on BuildConnectionService naming its connect thread netty_server; that thread is
		// gone once connect returns or throws, which then triggers ensureConnected here.
		boolean isNettyThreadAlive = isNettyThreadAlive();
		if (isNettyThreadAlive) {
			ConnUtil.logDebug("...线程存在，连接正常...");
		} else {
			LogFileUtil.getInstance().log("BaseConnectService...bad conn restart...");
			ConnUtil.logDebug("...未检测到线程，连接异常开始重连...");
			ConnUtil.ensureConnected(serviceContext);
		}
	}

	// 在根线程组中查找名为netty_server的线程
	protected boolean isNettyThreadAlive() {
		// Walks up from the current thread's group to the root, so every thread in the process is
		// scanned.
		boolean found = false;
		Thread t = Thread.currentThread();
		ThreadGroup topthread = t.getThreadGroup();
		ThreadGroup topTG = topthread;
		while (topthread != null) {
			topTG = topthread;
			topthread = topthread.getParent();
		}
		// activeCount is only an estimate, so the buffer is doubled; enumerate drops threads that
		// do not fit, and the real count it returns sets the copy size, e.g. activeCount 20 gives
		// a 40-slot buffer and a return of 23 copies 23 threads.
		int estimatedSize = topTG.activeCount() * 2;
		Thread[] slackList = new Thread[estimatedSize];

		// Copy into a list that is the exact size
		int actualSize = topTG.enumerate(slackList);
		Thread[] list = new Thread[actualSize];
		System.arraycopy(slackList, 0, list, 0, actualSize);

		for (Thread thread : list) {
			String name = thread.getName();
			if (name.equals("netty_server")) {
				found = true;
				break;
			}
		}
		if (!found) {
			return false;
		}
		return true;
	}

	public void onHeartbeatCheck() {

	}

	/**************************************唤醒界面相关方法****************************************/
	private void createWaitView() {
		// Builds a 2 x 2 pixel, non-focusable system-alert overlay at the top-left corner; if
		// addView fails, the error is only logged and the view is still measured.
		waitLayoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getApplication().getSystemService(Service.WINDOW_SERVICE);
		waitLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		waitLayoutParams.format = PixelFormat.RGBA_8888;
		waitLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		waitLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		waitLayoutParams.x = 0;
		waitLayoutParams.y = 0;
		waitLayoutParams.width = 2;
		waitLayoutParams.height = 2;

		waitView = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.a_atest_wait, null);

		try {
			windowManager.addView(waitView, waitLayoutParams);
		} catch (Exception e) {
			LogFileUtil.getInstance().handleException(e);

		}
		waitView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	/******************************************广播处理相关**************************************************/

	//进行网络广播监听

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread; CONNECTIVITY_ACTION drives reconnect or disconnect, and
			// RSSI changes are only logged.
			String action = intent.getAction();
			/* 监听网络的变化 */
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
				activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				// judge the net
				if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
					// Reconnects only on the transition to available, after a one-second sleep
					// that blocks the receiver's thread.
					if (!networkReady) {
						networkReady = true;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						ConnUtil.ensureConnected(getApplicationContext());
					}
				} else {
					// No active or available network: broadcast, mark the chat connection
					// disconnected, and arm networkReady so the next available network reconnects.
					LoginUtil.sendV2BroadcastType14(serviceContext);
					ChatConnection.getInstance().onDisconnected(serviceContext);
					networkReady = false;
				}

			}
			// This literal matches WifiManager.RSSI_CHANGED_ACTION registered in onCreate.
			if (action.equals("android.net.wifi.RSSI_CHANGED")) {
				logWifiInfo(context);
			}
		}
	};

	private void logWifiInfo(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			// A null BSSID means no access point is associated, so nothing is logged;
			// calculateSignalLevel buckets the RSSI into levels 0 to 4.
			if (info.getBSSID() != null) {
				ConnUtil.logDebug("ssid=" + info.getSSID() + ",signalLevel=" + WifiManager.calculateSignalLevel(info.getRssi(), 5) + ",speed=" + info.getLinkSpeed() + ",units=" + WifiInfo.LINK_SPEED_UNITS + ",rssi=" + info.getRssi());
			}
		} catch (Exception e) {
			LogFileUtil.getInstance().handleException(e);
		}
	}

	/**
	 * Promotes itself to the foreground with the same id -16 as the outer service, then stops
	 * itself straight away.
	 */
	public static class NotifyInnerService extends Service {
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			startForeground(-16, new Notification());
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		@Override
		public IBinder onBind(Intent intent) {
			throw new UnsupportedOperationException("Not yet implemented");
		}
	}

}

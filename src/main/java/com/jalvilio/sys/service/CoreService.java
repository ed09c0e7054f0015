package com.jalvilio.sys.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalvilio.AdManager;
import com.jalvilio.BackgroundLoopThread;
import com.jalvilio.UploadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 容器的后台服务：运行上传线程(UploadTask)，提供主线程Handler和定位管理
 */
public class CoreService extends Service {

	/** 主线程Handler */
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 为true时服务被停掉后不再自行重启 */
	public static boolean keepAlive = false;

	/**
	 * Guarded by synchronizing on the list itself.
	 */
	private static final List<BackgroundLoopThread> workers = new ArrayList<BackgroundLoopThread>();
	private static AdManager adManager;
	private UploadTask uploadTask;

	/**
	 * The first caller's context is kept for the life of the process.
	 */
	public static synchronized AdManager getAdManager(Context context) {
		if (adManager == null) {
			adManager = new AdManager(context);
		}
		return adManager;
	}

	public static void registerWorker(BackgroundLoopThread worker) {
		synchronized (workers) {
			workers.add(worker);
		}
	}

	public static void unregisterWorker(BackgroundLoopThread worker) {
		synchronized (workers) {
			workers.remove(worker);
		}
	}

	/**
	 * 唤醒标记为tag的后台线程
	 */
	public static void notifyWorkers(String tag) {
		synchronized (workers) {
			for (BackgroundLoopThread worker : workers) {
				// tag must not be null, since tag.equals is called on it.
				if (tag.equals(worker.getTag())) {
					worker.wakeUp();
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Cleared on every creation, so a restarted service is sticky again until keepAlive is
		// set.
		keepAlive = false;
		uploadTask = new UploadTask(getApplicationContext());
		uploadTask.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// While keepAlive is false, START_STICKY asks the system to recreate the service after
		// killing it.
		return keepAlive ? START_NOT_STICKY : START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (uploadTask != null) {
			// Stops the upload loop so it does not outlive the service.
			uploadTask.stopLoop();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}
}

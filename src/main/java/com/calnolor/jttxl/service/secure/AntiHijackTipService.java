/*
 * Service that, once started, polls the foreground task every second and reads the package and
 * class name of its top activity.
 */
package com.calnolor.jttxl.service.secure;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class AntiHijackTipService extends Service {
	/**
	 * Guards against starting a second polling chain, since onStartCommand runs for every
	 * startService call.
	 */
	private boolean started = false;
	private Handler handler = new Handler();

	// 读取当前前台 Activity 的包名和类名
	Runnable checkTopActivityTask = new Runnable() {
		public void run() {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
			ComponentName cn = taskInfo.topActivity;
			String topPackage = cn.getPackageName();
			String topServiceName = cn.getClassName();
			// Reschedules itself, giving a one-second poll that lasts until onDestroy removes the
			// callback.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (!started) {
			started = true;
			handler.postDelayed(checkTopActivityTask, 1000);
		}

		// START_STICKY asks the system to recreate the service after it is killed; the new
		// instance begins polling again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(checkTopActivityTask);
		started = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}

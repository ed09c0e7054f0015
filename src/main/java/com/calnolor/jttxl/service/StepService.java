package com.calnolor.jttxl.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calnolor.jttxl.util.StepUtil;

import cn.zendarel.shanpao.pedometerlib.StepManager;

/**
 * 计步的定时任务：主界面每 300 秒启动一次（StepUtil.startPeriodicService）。
 * 计步服务没在跑时启动它；在跑时上传今天的步数。做完即停止。
 */
public class StepService extends Service {

	/** 计步库的应用标识 */
	public static final String PEDOMETER_APP_KEY = "jttxl";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!StepManager.verifyStepServiceRunningState()) {
			StepManager.init(getApplicationContext(), PEDOMETER_APP_KEY, false);
		} else {
			StepUtil.uploadSteps(StepUtil.getTodayStepCount(), true);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}

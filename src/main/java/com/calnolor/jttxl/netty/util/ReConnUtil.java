package com.calnolor.jttxl.netty.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.calnolor.jttxl.netty.service.ReConnectService;

/**
 * 重连任务：立即启动 ReConnectService，并用闹钟每 5 分钟再拉起一次（服务被系统杀掉后恢复心跳检测）。
 */
public class ReConnUtil {

    /** 闹钟间隔：5 分钟 */
    private static final long INTERVAL = 5 * 60 * 1000L;

    private static final int REQUEST_CODE = 0x5243;

    public static void startReConnect(Context context) {
        Intent now = new Intent(context, ReConnectService.class);
        now.putExtra("needHeart", false);
        try {
            context.startService(now);
        } catch (Exception e) {
            LogFileUtil.getInstance().handleException(e);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL,
                    INTERVAL, alarmIntent(context));
        }
    }

    public static void stopReConnect(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent(context));
        }
    }

    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, ReConnectService.class);
        intent.putExtra("needHeart", true);
        return PendingIntent.getService(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

/*
 * Adds heartbeat work to the base connection service: a running heartbeat count, a log cleanup
 * once during the midnight hour, and a background sweep of expired sending messages followed by a
 * refresh broadcast. A receiver for the notification-clear action cancels all notifications. It is
 * registered in onCreate and unregistered in onDestroy with the same instance.
 */
package com.calnolor.jttxl.netty.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.im.db.MessageManager;

public class ReConnectService extends BaseConnectService {
	
	NotificationManager notificationManager;
	boolean logTimeRecorded = false; // 是否已触发过日志清理
	int reconnectCount = 0;// 记录重连心跳总数

	@Override
	public void onCreate() {
		String NOTIFICATION = "IMCHATSERVICE_NOTIFICATION_MANAGER";
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NOTIFICATION);
		registerReceiver(this.cancelReceiver, intentFilter);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		unregisterReceiver(this.cancelReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("IMCHATSERVICE_NOTIFICATION_MANAGER")) {
				try {
					// Any failure while cancelling is swallowed so the receiver never throws.
					notificationManager.cancelAll();
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * 重连心跳数量
	 */
	@Override
	public void onHeartbeatCheck() {
		reconnectCount++;
		// The flag latches while the hour is 0, so cleanup runs only on the first heartbeat of
		// that hour. For example, heartbeats at 00:00 and 00:05 give one cleanup. The first
		// heartbeat at any other hour resets the flag for the next night.
		if (LogFileUtil.getInstance().getHourOfDay() == 0) {
			if (!logTimeRecorded) {
				restartHeartScheduler();
				logTimeRecorded = true;
			}
		} else {
			logTimeRecorded = false;
		}
		// Runs on every heartbeat, before the base class handling.
		checkConnection();
		super.onHeartbeatCheck();
	}
	
    /**
    * 检测消息列表中的发送中的消息是否过期
    * @category ReConnectService
    */
    void checkConnection() {
       new Thread(new Runnable() {
          public void run() {
              try {
            	  MessageManager.getInstance(serviceContext).deleteExpiredSending();
                  // The broadcast is sent only if the deletion did not throw; any exception skips
                  // it silently.
                  Intent intent = new Intent("com.calnolor.jttxl.V3");
                  intent.putExtra("type", 3);
        		  sendBroadcast(intent);
              } catch (Exception e) {
              }
          }
       }).start();
    }

	/**
	 * 删除过期的日志
	 * 
	 * @category ReConnectService
	 */
	void restartHeartScheduler() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The current time is the reference point deleteOldLogs uses to judge age.
					LogFileUtil.getInstance().deleteOldLogs(System.currentTimeMillis());
				} catch (Exception e) {
				}
			}
		}).start();
	}

}

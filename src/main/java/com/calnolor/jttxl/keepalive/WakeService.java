package com.calnolor.jttxl.keepalive;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.calnolor.jttxl.netty.util.LogFileUtil;

public class WakeService extends Service {
	
	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent = new Intent("com.rennodor.vwechat");
        PendingIntent sender = PendingIntent.getBroadcast(WakeService.this,
        		getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
        		System.currentTimeMillis(), getInterval(), sender);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogFileUtil.getInstance().logAddress(this.getClass().getName()+"onStart");
		if (Build.VERSION.SDK_INT < 18) {
			startForeground(-16, new Notification());
		} else {
			startForeground(-16, new Notification());
			startService(getNotifyIntent());
		}

        Intent i = new Intent("com.sitech.ac.wakeup.CmccWakeUpBroadcastReceiver");
        i.setClassName("com.sitech.ac", "com.cmcc.sjyyt.common.CmccWakeUpBroadcastReceiver");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(i);
        Log.d("ZT", "[Service]broadcast sent");
		
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogFileUtil.getInstance().logAddress(this.getClass().getName()+"onDestory");
		sendBroadcast(new Intent("com.rennodor.vwechat"));
		
		
	}

	/**
	 * Request code of the alarm PendingIntent
	 */
	protected int getRequestCode() {
		return 256;
	}
	
	/**
	 * Alarm interval in milliseconds
	 */
	protected long getInterval() {
		return 300000;
	}
	
	/**
	 * Intent for the helper service started alongside the foreground service
	 */
	protected Intent getNotifyIntent() {
		return new Intent(WakeService.this, NotifyInnerService.class);
	}
    
    /**
     * Enters the foreground briefly, then stops itself
     */
    public static class NotifyInnerService extends Service {
    	
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
        	Intent i = new Intent("com.sitech.ac.wakeup.CmccWakeUpBroadcastReceiver");
            i.setClassName("com.sitech.ac", "com.cmcc.sjyyt.common.CmccWakeUpBroadcastReceiver");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            sendBroadcast(i);
            Log.d("ZT", "[Service]broadcast sent");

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

/*
 * Posts the meeting notification from a background thread each time the service is started, using
 * the static intent that callers assign beforehand. onCreate stores the instance in the static
 * service field, and the thread calls initData on it.
 */
package com.rennodor.anhui.huiyilibrary.view.util.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.rennodor.anhui.huiyilibrary.view.util.view.NotifyManager;

public class StartNotifyService extends Service {
	public static StartNotifyService service=null;
	public static Intent intent;
	@Override
	public int onStartCommand(Intent mintent, int flags, int startId) {
		
		Thread ts=new Thread(){

			@Override
			public void run() {
				service.initData();
			}
			
		};
		ts.start();
		return super.onStartCommand(mintent, flags, startId);
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		service=this;
	}
	
	public void initData(){
		// If no intent has been prepared, nothing is posted.
		if (intent == null) {
			return;
		}
		NotifyManager.getInstance().notifys(intent,StartNotifyService.this);
	}
}

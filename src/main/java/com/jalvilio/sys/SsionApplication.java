/*
 * Initializes app config, the crash handler and the Baidu map SDK once per process, with the
 * application context, before any activity starts.
 */
package com.jalvilio.sys;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.jalvilio.CrashHandler;
import com.jalvilio.AppConfig;

public class SsionApplication extends Application{
	@Override
	public void onCreate(){
		super.onCreate();
		AppConfig.init(this.getApplicationContext());
		CrashHandler.getInstance().init(getApplicationContext());
		SDKInitializer.initialize(getApplicationContext());
	}
}

/*
 * Base activity that, on creation, initializes Globals, listens for connectivity broadcasts
 * through a ReconnectReceiver and records itself as the current instance. On each resume it shows
 * a toast when offline. Otherwise, for MainActivity only, it may start a background version check,
 * skipped once after a camera result. The receiver registered at creation is unregistered in
 * onDestroy.
 */
package com.jalvilio.sys;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvilio.MainActivity;
import com.jalvilio.CameraPlugin;
import com.jalvilio.ReconnectReceiver;
import com.jalvilio.AppConfig;
import com.jalvilio.PluginList;
import com.jalvilio.VersionCheckTask;
import com.jalvilio.CommonUtil;
import com.jalvilio.sys.util.Globals;

public class SshionActivity extends BasicWebViewActivity {
	/**
	 * Most recently created instance; null until the first onCreate and not cleared in onDestroy.
	 */
	private static SshionActivity instance = null;
	private BroadcastReceiver networkReceiver=null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApplicationContext();
		Globals.init();
        registerNetworkReceiver();
        instance = this;
	}
	
	public static SshionActivity getInstance(){
		return instance;
	}
	
	public static void onNetworkConnected(){}
	public static void onNetworkDisconnected(){}
	
	//注册网络链路监听
	@Override
	public final void registerNetworkReceiver(){
		networkReceiver = new com.jalvilio.ReconnectReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        // Calls onReceive once directly with a null intent so the receiver runs at registration
        // rather than only after the first broadcast.
        networkReceiver.onReceive(this, null);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(!CommonUtil.isNetworkConnected(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "网络异常，请检查", Toast.LENGTH_SHORT).show();
		}else{
			// The first resume after the camera sets awaitingResult skips the check; the flag is
			// reset below on every connected resume.
			if(CameraPlugin.awaitingResult==false){
				if(getClass()==MainActivity.class){
					PluginList pl = new PluginList(SshionActivity.this);
					// Checks start only when an update URL is configured and PluginList reports
					// none already running.
					if(!CommonUtil.toSafeString((Object) AppConfig.getUpdateUrl()).trim().equals("")){
						if(!PluginList.isChecking){
							try{
								PackageInfo info = pl.context.getPackageManager().getPackageInfo(pl.context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
								// The check runs on a new thread so onResume does not wait for it;
								// a failure while reading package info is logged instead.
								new Thread(new VersionCheckTask(pl,info)).start();
							}catch(Exception e){
								Globals.logError("检查版本更新",e,pl.context);
							}
						}
					}
				}
			}
			CameraPlugin.awaitingResult = false;
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();		
	}
	
	@Override
	public void onDestroy() {
	    //释放资源
	    if(networkReceiver!=null){
	    	this.unregisterReceiver(networkReceiver);
	    }
		super.onDestroy();
	}
  
	
}

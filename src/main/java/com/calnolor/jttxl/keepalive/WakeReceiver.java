package com.calnolor.jttxl.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calnolor.jttxl.netty.util.LogFileUtil;

public class WakeReceiver extends BroadcastReceiver {
	
	private final static String className = WakeReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogFileUtil.getInstance().logAddress(className + "Receiver Wake Broadcast");
		context.startService(new Intent(context, WakeService.class));
		context.startService(new Intent(context, WakeMainService.class));
		
		if("com.calnolor.jttxl.ACTION_WAKEUP".equals(intent.getAction())) {
			Log.d("ZT", "[Receiver]broadcast received");
		} else {
			Intent i = new Intent("com.sitech.ac.wakeup.CmccWakeUpBroadcastReceiver");
			i.setClassName("com.sitech.ac", "com.cmcc.sjyyt.common.CmccWakeUpBroadcastReceiver");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			context.sendBroadcast(i);
			Log.d("ZT", "[Receiver]broadcast sent");
		}
	}

}

package com.calnolor.jttxl.keepalive;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.service.ReConnectService;
import com.calnolor.jttxl.phonestate.PhoneAboutService;

public class WakeMainReceiver extends WakeReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		if( LoginUtil.isUserLoggedIn(context)){
			Intent ni = new Intent(context,ReConnectService.class);
			ni.putExtra("needHeart", false);
			context.startService(ni);
		}
		context.startService(new Intent(context,PhoneAboutService.class));

		
		if("com.calnolor.jttxl.ACTION_WAKEUP".equals(intent.getAction())) {
			Log.d("ZT", "[MainReceiver]broadcast received");
		} else {
			Intent i = new Intent("com.sitech.ac.wakeup.CmccWakeUpBroadcastReceiver");
			i.setClassName("com.sitech.ac", "com.cmcc.sjyyt.common.CmccWakeUpBroadcastReceiver");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			context.sendBroadcast(i);
			Log.d("ZT", "[MainReceiver]broadcast sent");
		}
	}
}

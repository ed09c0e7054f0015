package com.calnolor.jttxl.netty.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.util.ChatUtil;

/**
 *网络连接监听广播。监听到重置了，可以确认是否会话掉了，是否需要重连
 *
 */
public class ConnectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Only for a logged-in user: a heartbeat checks the connection (it is dropped when no reply
		// comes) and the reconnect service is started.
		if (LoginUtil.isUserLoggedIn(context)) {
			ChatUtil.getInstance(context).sendHeartBeat(false, 0);
			Intent intent2 = new Intent(context, ReConnectService.class);
			context.startService(intent2);
		}

	}

}

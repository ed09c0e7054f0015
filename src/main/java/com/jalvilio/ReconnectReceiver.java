package com.jalvilio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvilio.sys.SshionActivity;

/**
 * 网络连接变化监听：通知SshionActivity网络已连接/已断开
 */
public class ReconnectReceiver extends BroadcastReceiver {

	private final SshionActivity activity;

	public ReconnectReceiver(SshionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Checks the live connection state instead of reading intent extras, so any broadcast this
		// receiver gets ends in exactly one of the two static calls.
		if (CommonUtil.isNetworkConnected(activity)) {
			SshionActivity.onNetworkConnected();
		} else {
			SshionActivity.onNetworkDisconnected();
		}
	}
}

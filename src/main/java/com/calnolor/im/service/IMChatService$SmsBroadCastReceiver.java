package com.calnolor.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IMChatService$SmsBroadCastReceiver extends BroadcastReceiver {
	final IMChatService service;
	public IMChatService$SmsBroadCastReceiver(IMChatService imsvc) {
		this.service = imsvc;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("clear_chatnotific")) {
			service.unreadMessages.clear();
		}
	}

}

/*
 * Static SMS helpers. They register and unregister a receiver for incoming-message broadcasts, and
 * send text split into parts, with sent and delivery results routed to receivers the caller
 * supplies.
 */
package com.calnolor.video.caller.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SMCSmsTool {
	public static void addSmsreceiveandmask(Context context,
			BroadcastReceiver br) {
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		context.registerReceiver(br, filter);
	}

	public static void removeSmsreceiveandmask(Context context,
			BroadcastReceiver br) {
		// This must get the same receiver that was registered; Android throws
		// IllegalArgumentException for one that is not registered.
		context.unregisterReceiver(br);
	}

	final static String ACTION_SMS_SENT = "SENT_SMS_ACTION";
	final static String ACTION_SMS_SENTED = "DELIVERED_SMS_ACTION";

	/**
	 * Registers both receivers on every call, so the caller has to unregister them later. Returns
	 * true whenever no exception is thrown; the real outcome arrives through the receivers.
	 */
	public static boolean sendSms(Context context, String receiverNum,
			String smscontent, BroadcastReceiver sent, BroadcastReceiver rdsend) {
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_SMS_SENT), 0);
		context.registerReceiver(sent, new IntentFilter(ACTION_SMS_SENT));
		PendingIntent sentedIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_SMS_SENTED), 0);
		context.registerReceiver(rdsend, new IntentFilter(ACTION_SMS_SENTED));
		SmsManager smsMgr = SmsManager.getDefault();
		// Text longer than one SMS is split here. Every part is sent as its own message and shares
		// the same two pending intents.
		ArrayList<String> msgs = smsMgr.divideMessage(smscontent);
		for (String p : msgs) {
			smsMgr.sendTextMessage(receiverNum, null, p, sentIntent,
					sentedIntent);
		}
		return true;
	}
}

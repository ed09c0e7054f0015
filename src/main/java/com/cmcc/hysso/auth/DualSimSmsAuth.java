/*
 * Sends the HS_AUTH certificate as a data SMS from a chosen SIM on a dual-SIM phone. startAuth
 * accepts SIM 1 or 2 and otherwise tells smsListener the send failed. sendSmsViaSim finds that
 * slot's subscription through reflection on SubscriptionManager and sends through that
 * subscription's SmsManager.
 */
package com.cmcc.hysso.auth;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.cmcc.hysso.sdk.AuthSdk;
import com.cmcc.hysso.util.DeviceInfo;
import com.cmcc.hysso.util.Logger;

import java.lang.reflect.Method;
import java.util.List;

public class DualSimSmsAuth extends SmsAuth {

	public DualSimSmsAuth(Context context, String username, String appId, int simId, String traceId) {
		super(context, "HS_AUTH", appId, traceId);
		this.simId = simId;
		// The carrier of the chosen SIM later selects the SMS center number.
		this.imsiType = DeviceInfo.getSimCarrier(context, simId);
	}

	private boolean sendSmsViaSim(int selSimId) {
		boolean result = true;
		Logger.info("DualSimSmsHttp sendDataSMS use sim card " + selSimId + ", time " + Thread.currentThread().getName());
		// The payload is the cert bytes behind one 0x30 prefix byte, e.g. cert "AB" becomes 0x30,
		// 'A', 'B'.
		byte[] msgData = cert.getBytes();
		byte[] finalData = new byte[msgData.length + 1];
		finalData[0] = 0x30;
		System.arraycopy(msgData, 0, finalData, 1, msgData.length);

		// A missing SMS center is fetched for the SIM's carrier and also becomes destPhone.
		if (TextUtils.isEmpty(smsCenter)) {
			smsCenter = AuthSdk.getSmsCenterNumber(context, imsiType);
			destPhone = smsCenter;
		}
		boolean sendSuccess = false;
		Class<?> subscriptionManagerClass;
		try {
			subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
			Method from = subscriptionManagerClass.getMethod("from", Context.class);
			Object subscriptionManager = from.invoke(null, context);

			Method getActiveSubscriptionInfoList = subscriptionManager.getClass().getMethod(
					"getActiveSubscriptionInfoList");
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) getActiveSubscriptionInfoList.invoke(subscriptionManager);

			for (Object subscriptionInfo : list) {

				Method getSimSlotIndexMethod;
				getSimSlotIndexMethod = subscriptionInfo.getClass().getMethod("getSimSlotIndex");
				int getSimSlotIndex = (Integer) (getSimSlotIndexMethod.invoke(subscriptionInfo));
				
				Logger.debug("getSimSlotIndex is "+ getSimSlotIndex);
				
				// Slot indexes start at 0 while simId starts at 1, so SIM 2 matches slot 1. If no
				// active subscription matches, sendSuccess stays false.
				if (getSimSlotIndex + 1 == selSimId) {
					
					Method getSubscriptionIdMethod = subscriptionInfo.getClass().getMethod("getSubscriptionId");
					int subId = (Integer) (getSubscriptionIdMethod.invoke(subscriptionInfo));
					Logger.info("Sending sms using subid: " + subId);

					Method sgetSmsManagerForSubscriptionIdMethod = SmsManager.class.getMethod(
							"getSmsManagerForSubscriptionId", int.class);
					Object smsManager = sgetSmsManagerForSubscriptionIdMethod.invoke(null, subId);
					if (smsManager != null) {
						// An empty center leaves sendSuccess false, so the listener is told the
						// send failed.
						if (TextUtils.isEmpty(smsCenter)) {
							break;
						}
						sendSuccess = true;

						Method sendDataMessageMethod = smsManager.getClass().getMethod("sendDataMessage",
								new Class[] { String.class, String.class, short.class, byte[].class,
										PendingIntent.class, PendingIntent.class });
						// Sent to the SMS center on the SDK's port, with sentIntent as the sent
						// report and no delivery report.
						sendDataMessageMethod.invoke(smsManager, smsCenter, null, AuthSdk.getSmsPort(), finalData, sentIntent, null);
					}
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			sendSuccess = false;
		}
		// Any failure, including reflection errors, is reported to smsListener here; on success
		// the method returns true without notifying it.
		if (!sendSuccess){
			smsListener.onSmsSent(false);
			return sendSuccess;
		}
		return result;
	}

	@Override
	public void start(Callback callback) 
	{
		super.start(callback);
	}

	/**
	 * Sends the SMS through the selected SIM card (1 or 2).
	 */
	@Override
	protected void startAuth() 
	{
		if (simId == 1 || simId == 2) {
			Logger.debug("DualSimSmsHttp the simId " + simId + " support ImsiType " + imsiType);
			sendSmsViaSim(simId);
		} else {
			Logger.warn("DualSimSmsHttp selected simId is not illegal, simId is " + simId);
			smsListener.onSmsSent(false);
		}
	}
}

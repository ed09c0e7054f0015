package com.cmcc.hysso.auth;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * 短信认证：先向认证服务取证书（cert）和短信中心号码，再由子类经指定的 SIM 卡把证书以数据短信发出；
 * 发送结果经 smsListener 回到这里，成功时回调 103000。
 */
public abstract class SmsAuth extends BaseAuth {

	/**
	 * 短信发送结果
	 */
	public interface SmsListener {
		void onSmsSent(boolean success);
	}

	/** 运营商类型（DeviceInfo.getSimCarrier） */
	protected int imsiType;
	/** 短信中心（网关）号码 */
	protected String smsCenter;
	/** 目的号码 */
	protected String destPhone;
	/** 服务端下发、要发出的证书 */
	protected String cert;
	/** 发送结果的 PendingIntent（可为空） */
	protected PendingIntent sentIntent;

	/**
	 * A failed send becomes error 102102, and a successful one a 103000 callback. A success with
	 * no callback set is dropped.
	 */
	protected SmsListener smsListener = new SmsListener() {
		@Override
		public void onSmsSent(boolean success) {
			if (!success) {
				notifyError(102102);
			} else if (callback != null) {
				Bundle result = new Bundle();
				result.putInt("resultCode", 103000);
				callback.onResult(result);
			}
		}
	};

	public SmsAuth(Context context, String authType, String appId, String traceId) {
		super(context, authType, appId, traceId);
	}

	@Override
	protected void fillParams() {
		// imsiType must be set before the request is built, since it is read here.
		params.put("imsitype", String.valueOf(imsiType));
		params.put("simid", String.valueOf(simId));
	}

	@Override
	protected void handleResponse(Map<String, String> response) {
		if (103000 != checkResponse(response, true)) {
			return;
		}
		cert = response.get("cert");
		// A 103000 reply without cert fails with 102211, and no SMS is sent.
		if (cert == null) {
			notifyError(102211);
			return;
		}
		// Without smscenter in the reply, smsCenter and destPhone keep their earlier values, which
		// may still be null.
		if (response.containsKey("smscenter")) {
			smsCenter = response.get("smscenter");
			destPhone = smsCenter;
		}
		// Reached only with cert set, so subclasses can send it without checking.
		startAuth();
	}

	/**
	 * 发出证书短信
	 */
	protected abstract void startAuth();

	@Override
	protected boolean saveKsInfo(String passid, String nonce, long lifetime, String btid,
			String expiretime, long sqn, String wwwAuthenticate, String mac) {
		return false;
	}
}

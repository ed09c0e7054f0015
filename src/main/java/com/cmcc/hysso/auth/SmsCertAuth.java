/*
 * Checks an SMS validation code for a phone number through the user-management service and returns
 * a certificate. fillParams sends the number, code, message type and an RSA-encrypted MD5 nonce
 * under the UserManage header. handleResponse reports 102222 without a resultCode, any non-103000
 * code as an error, and 102211 when cert is missing; otherwise it returns the cert.
 */
package com.cmcc.hysso.auth;

import android.content.Context;
import android.os.Bundle;

import com.cmcc.hysso.util.Md5Util;
import com.cmcc.hysso.util.RsaUtil;
import com.cmcc.hysso.util.Logger;

import java.util.Map;

public class SmsCertAuth extends BaseAuth {
	private String msisdn;
	private String validCode;
	private String msgType;
	private String encCnonce;
	private String appIdValue;

	public SmsCertAuth(Context context, String mobileNum, String smsValidCode, String msgType,String appId,String traceId) {
		super(context, "CV","UserManage",appId,traceId);
		msisdn = mobileNum;
		validCode = smsValidCode;
		this.msgType = msgType;
		// The nonce is fixed at construction, so every start on this object sends the same nonce,
		// encrypted again on each fillParams call.
		encCnonce = Md5Util.md5Hex(Long.toString(System.currentTimeMillis()));
		appIdValue = appId;
	}

	/**
	 * Unlike notifyError, it never triggers the url refresh, and it adds the certificate under the
	 * key cert.
	 */
	private void notifyCert(int resultCode, String cert) {
		if (callback != null) {
			Bundle result = new Bundle();
			result.putInt("resultCode", resultCode);
			result.putString("cert", cert);
			callback.onResult(result);
		}
	}

	@Override
	protected void fillParams() {
		params.put("msisdn", msisdn);
		params.put("validcode", validCode);
		params.put("msgtype", msgType);
		params.put("enccnonce", RsaUtil.getInstance(context).encryptWithPublicKey(encCnonce));
		params.put("appid", appIdValue);
	}
	@Override
	protected void handleResponse(Map<String, String> checkSmsMap) {
		if (!checkSmsMap.containsKey("resultCode")) {
			notifyError(102222);
		} else {
			int resultCode = Integer.parseInt(checkSmsMap.get("resultCode"));
			Logger.info("CheckSmsHttp, resultCode=" + resultCode);
			if (103000 != resultCode) {
				notifyError(resultCode);
			} else if (!checkSmsMap.containsKey("cert")) {
				notifyError(102211);
			} else {
				String certStr = checkSmsMap.get("cert");
				Logger.info("CheckSmsHttp, cert received");
				notifyCert(resultCode, certStr);
			}
		}
	}

	@Override
	protected boolean saveKsInfo(String passid, String nonce, long lifetime,
			String btid, String exptime, long sqn, String authStr, String mac) {
		
		return false;
	}

}

/*
 * Requests a password change for a phone number. Both passwords are RSA-encrypted with the public
 * key at construction and sent as CP parameters under the UserManage header, and handleResultCode
 * reduces the reply to a result code.
 */
package com.cmcc.hysso.auth;

import android.content.Context;

import com.cmcc.hysso.util.RsaUtil;

import java.util.Map;

public class ChangePasswordAuth extends BaseAuth {

	private String msisdn;
	private String encOldPassword;
	private String encNewPassword;
	private String appIdValue;

	public ChangePasswordAuth(Context context, String msisdn, String oldPwd, String newPwd,String appId, String traceId) {
		super(context, "CP","UserManage", appId,traceId);
		this.msisdn = msisdn;
		this.encOldPassword = RsaUtil.getInstance(context).encryptWithPublicKey(oldPwd);
		this.encNewPassword = RsaUtil.getInstance(context).encryptWithPublicKey(newPwd);
		this.appIdValue = appId;
	}

	@Override
	protected boolean saveKsInfo(String passid, String nonce, long lifetime,
			String btid, String expiretime, long sqn, String wwwAuthenticate,
			String mac) {

		return false;
	}

	@Override
	protected void fillParams() {
		params.put("msisdn", msisdn);
		params.put("encoldpasswd", encOldPassword);
		params.put("encpasswd", encNewPassword);
		// appid is set explicitly here, so buildParams keeps this value instead of adding its own.
		params.put("appid", appIdValue);
	}

	@Override
	protected void handleResponse(Map<String, String> responseHeaders) {
		handleResultCode(responseHeaders);
	}

}

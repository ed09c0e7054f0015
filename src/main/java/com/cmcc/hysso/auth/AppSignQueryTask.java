package com.cmcc.hysso.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * 线上查询应用的登记信息（包名、签名、sourceid、issipapp），用于校验调用 SDK 的应用
 */
public class AppSignQueryTask extends BaseAuth {

	private final String queryAppId;

	public AppSignQueryTask(Context context, String appId, String traceId) {
		// "CK" is the auth type given to BaseAuth. The appid being checked is both the caller's id
		// and the query parameter.
		super(context, "CK", appId, traceId);
		this.queryAppId = appId;
	}

	@Override
	protected void fillParams() {
		params.put("appid", queryAppId);
	}

	@Override
	protected void handleResponse(Map<String, String> response) {
		int resultCode = checkResponse(response, true);
		// For any code but 103000, nothing is sent to callback from here.
		if (103000 != resultCode) {
			return;
		}
		if (callback != null) {
			Bundle result = new Bundle();
			result.putInt("resultCode", resultCode);
			result.putString("epackage", response.get("epackage"));
			result.putString("esign", response.get("esign"));
			result.putString("sourceid", response.get("sourceid"));
			result.putString("issipapp", response.get("issipapp"));
			callback.onResult(result);
		}
	}

	@Override
	protected boolean saveKsInfo(String passid, String nonce, long lifetime, String btid,
			String expiretime, long sqn, String wwwAuthenticate, String mac) {
		// This query carries no key data to keep, so nothing is stored and false is returned.
		return false;
	}
}

package com.cmcc.hysso.service;

/*
 * Stand-in for the China Mobile unified sign-in service (a sign-in service no registry serves and
 * whose servers can't be had): a plain service that lets the SDK's callers run. Every request is
 * accepted: token requests get a fresh random token and the user's pass id, the others just
 * succeed. The SDK's own client (BusinessThread) is not started.
 */

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * 统一认证服务（AuthnHelper 按类名绑定）
 */
public class SsoService extends Service {

	private static final int RESULT_OK = 102000;
	private static final String PREFS = "hysso_stand_in";

	private final SecureRandom random = new SecureRandom();

	private final ISsoService.SsoServiceStub binder = new ISsoService.SsoServiceStub() {
		@Override
		public void execute(Bundle request, ResultCallback callback) throws RemoteException {
			Bundle result = handle(request);
			if (callback != null) {
				callback.onResult(result);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private Bundle handle(Bundle request) {
		Bundle result = new Bundle(request);
		int commandId = request.getInt("commandid");
		int next = request.getInt("nextcommandid");
		// commandid 2 是应用校验，校验后接着做 nextcommandid
		if (commandId == 2 && next > 0) {
			commandId = next;
		}
		result.putInt("commandid", commandId);
		result.putInt("resultCode", RESULT_OK);
		String userName = request.getString("username");
		switch (commandId) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 16:
			case 36:
			case 37:
			case 38:
			case 40:
				result.putString("token", newToken());
				result.putString("passid", passId(userName));
				result.putString("appsecret", "");
				break;
			case 9:
				getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
				break;
			default:
				break;
		}
		return result;
	}

	private String newToken() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}

	/**
	 * 每个用户一个固定的 pass id（第一次登录时生成）
	 */
	private String passId(String userName) {
		String key = TextUtils.isEmpty(userName) ? "" : userName;
		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String passId = prefs.getString(key, null);
		if (passId == null) {
			passId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, passId).commit();
		}
		return passId;
	}
}

/*
 * Fetches host configuration and per-carrier SMS numbers from the server when
 * CommonUtils2.needsLogin says a refresh is due, and otherwise answers at once. start keeps the
 * callback and either sends the request or reports 102303 straight away. handleResponse resends a
 * failed request once through BaseAuth's retried flag. parseConfigResponse decodes the reply and
 * saves it through UserInfoStore, PrefsUtil and AuthSdk. notifyResult builds the result Bundle and
 * fills any missing host fields from the saved host config.
 */
package com.cmcc.hysso.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.hysso.sdk.AuthSdk;
import com.cmcc.hysso.util.CommonUtils2;
import com.cmcc.hysso.util.Logger;
import com.cmcc.hysso.util.PrefsUtil;
import com.cmcc.hysso.util.RsaUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocalUrlHttp extends BaseAuth {
	/**
	 * 获得APPID
	 */
	public static String appId2 = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param appId
	 *            APPID
	 * 
	 */
	public GetLocalUrlHttp(Context context, String appId) {
		super(context, "NULL_AUTH_TYPE", "query", appId, BaseAuth.traceId);
		// Written by every constructor, so this static holds the appid of the latest instance.
		appId2 = appId;
	}

	/**
	 * 通知调用者结果
	 * 
	 * @param resultCode
	 *            结果码
	 * @param sourceId
	 *            源ID
	 * @param hostUrl
	 *            HOST地址
	 * @param hostName
	 *            名称
	 */
	private void notifyResult(int resultCode, String sourceId, String hostUrl,
			String hostName) {
		// With no callback set the result is dropped; nothing is stored by this method.
		if (callback != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("resultCode", resultCode);
			bundle.putString("sourceid", sourceId);
			bundle.putString("hosturl", hostUrl);
			bundle.putString("hostname", hostName);
			// If any of the three values is missing, for example on the local path or after a
			// parse failure reported as 102303, the saved host config takes their place and the
			// code becomes 103000 when a complete set is found. So a 102303 from start can reach
			// the caller as 103000.
			if (TextUtils.isEmpty(sourceId) || TextUtils.isEmpty(hostUrl)
					|| TextUtils.isEmpty(hostName)) {
				String result[] = AuthSdk.getHostConfig(context, appId);
				// Only a two-element array of the form [hostUrl, hostName] is used; any other
				// result leaves the bundle as first built.
				if (result != null && result.length == 2) {
					hostUrl = result[0];
					hostName = result[1];
					// Throws if appId is null or shorter than six characters; the source id is
					// taken to be the first six characters of the appid.
					sourceId = appId.substring(0, 6);
					if (!TextUtils.isEmpty(hostUrl)
							&& !TextUtils.isEmpty(hostName)
							&& !TextUtils.isEmpty(sourceId)) {
						bundle.putInt("resultCode", 103000);
						bundle.putString("sourceid", sourceId);
						bundle.putString("hosturl", hostUrl);
						bundle.putString("hostname", hostName);
					}
				}
			}
			callback.onResult(bundle);
		}
	}

	/**
	 * 解析配置文件
	 * 
	 * @param result
	 *            网络请求返回数据
	 */
	private void parseConfigResponse(Map<String, String> result) {
		String configInfos = null;
		Set<String> keys = result.keySet();
		// Only two keys are acted on: config_sms is saved when it is non-empty, and config_infos
		// is kept for parsing below; every other key is ignored.
		for (String key : keys) {
			key = key.toString();
			String value = result.get(key);
			if ("config_sms".equals(key)) {
				if (!TextUtils.isEmpty(value)) {
					UserInfoStore.saveDataSmsDest(context, value);
				}
			} else if ("config_infos".equals(key)) {
				configInfos = value;
			}
		}
		if (!TextUtils.isEmpty(configInfos)) {
			String hosturl = null, sourceId = null, hostname = null, https_config = null;
			try {
				JSONArray jsonArray = new JSONArray(configInfos);
				// Only the first element of the config_infos array is read; an empty or malformed
				// array throws JSONException and is reported as 102303.
				JSONObject infos = jsonArray.getJSONObject(0);
				https_config = infos.optString("https_config");
				String cm_sms = infos.optString("cm_sms");
				String cu_sms = infos.optString("cu_sms");
				String ct_sms = infos.optString("ct_sms");
				String config = infos.optString("config");
				String log_report = infos.optString("log_report");
				// The config field arrives RSA-encrypted and is decrypted with the local private
				// key before it is parsed as JSON for sourceId, p_name and p_host.
				config = RsaUtil.getInstance(context).decryptWithPrivateKey(
						config);
				Logger.info("config: " + config);
				UserInfoStore.saveCmccSmsDest(context, cm_sms);
				UserInfoStore.saveCuccSmsDest(context, cu_sms);
				UserInfoStore.saveCtccSmsDest(context, ct_sms);
				PrefsUtil.putLogValue(context, "support_logreport", log_report);
				Bundle bPhoneTypeInfo = new Bundle();
				bPhoneTypeInfo.putString("cmcc_sms", cm_sms);
				bPhoneTypeInfo.putString("ctcc_sms", ct_sms);
				bPhoneTypeInfo.putString("cucc_sms", cu_sms);
				JSONObject normal = new JSONObject(config);
				sourceId = normal.optString("sourceId");
				hostname = normal.optString("p_name");
				hosturl = normal.optString("p_host");
			} catch (JSONException e) {
				notifyResult(102303, null, null, null);
				return;
			}
			// A non-empty https_config replaces p_host as the host URL.
			if (!TextUtils.isEmpty(https_config))
				hosturl = https_config;
			Logger.info("getHostUrl,   sourceId = " + sourceId + ", host = "
					+ hosturl + ", name = " + hostname + " ,httpsConfig = "
					+ https_config);
			// The host config is persisted only when all three values are present, but the update
			// time is saved and 103000 is reported either way.
			if (!TextUtils.isEmpty(sourceId) && !TextUtils.isEmpty(hosturl)
					&& !TextUtils.isEmpty(hostname)) {
				AuthSdk.saveHostConfig(context, sourceId, hosturl, hostname);
			}
			UserInfoStore.saveLastConfigUpdateTime(context);
			notifyResult(103000, sourceId, hosturl, hostname);
		} else {
			notifyResult(102303, null, null, null);
		}
	}

	/*
	 * 
	 * 
	 * 
	 * 
	 * @see com.cmcc.hysso.auth.BaseAuth#fillParams()
	 */
	@Override
	protected void fillParams() {
		params.put("appid", appId);
		// The timestamp is the current epoch milliseconds as a decimal string.
		params.put("timestamp", System.currentTimeMillis() + "");
	}

	/*
	 * 开始请求
	 * 
	 * 
	 * 
	 * @see
	 * com.cmcc.hysso.auth.BaseAuth#start(com.cmcc.hysso.auth.Callback)
	 */
	@Override
	public void start(Callback callback) {
		// The callback is stored before the branch so that notifyResult can reach the caller on
		// the local path too.
		this.callback = callback;
		// On the local path 102303 is passed with empty fields, which makes notifyResult fall back
		// to the saved host config.
		if (CommonUtils2.needsLogin(context, appId)) {
			Logger.debug("a new day begin,  GetLocalUrlHttp get config data from net.");
			super.start(callback);
		} else {
			Logger.debug("in one day, GetLocalUrlHttp return config data from local.");
			notifyResult(102303, null, null, null);
		}

	}

	/*
	 * 处理返回值
	 * 
	 * 
	 * 
	 * @see
	 * com.cmcc.hysso.auth.BaseAuth#handleResponse(java.util.Map)
	 */
	@Override
	protected void handleResponse(Map<String, String> result) {
		// A reply without resultCode ends with 102222 and is not retried.
		if (!result.containsKey("resultCode")) {
			notifyError(102222);
			return;
		}

		// A non-numeric resultCode makes parseInt throw NumberFormatException, and it is not
		// caught here.
		int resultCode = Integer.parseInt(result.get("resultCode"));
		Logger.info("resultCode=" + resultCode);
		if (103000 == resultCode) {
			parseConfigResponse(result);
		} else {
			// retried is set before the second start, so a second failure reports the server's
			// code instead of resending again.
			if (retried) {
				notifyError(resultCode);
			} else {
				retried = true;
				super.start(callback);
			}
		}
	}

	/*
	 * 保存KS
	 * 
	 * 
	 * 
	 * @see
	 * com.cmcc.hysso.auth.BaseAuth#saveKsInfo(java.lang.String, java.lang.String,
	 * long, java.lang.String, java.lang.String, long, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	protected boolean saveKsInfo(String btid, String nonce, long kslifetime,
			String mac, String ks, long sqn, String bsfResponseBlock,
			String msisdb) {
		// No key material is stored for this request; false is returned.
		return false;
	}

}

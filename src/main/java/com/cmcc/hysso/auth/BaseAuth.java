/*
 * Runs one authentication request against a server in a fixed sequence. start checks connectivity,
 * lets the subclass fill params and asks AuthSdk for the host url that matches authType.
 * ResultHandler then builds an Authorization string, and sendRequest signs it and sends it over
 * pinned HTTPS, plain HTTPS or a chosen network. Responses go to the subclass's handleResponse,
 * which uses checkResponse, handleResultCode or handleAuthResponse and ends in notifyError or
 * notifyResult, which hand a Bundle to the caller's Callback. Two one-shot retries keep state
 * between calls: a 102102 or 103906 failure clears the cached host url and restarts once, and the
 * null auth type retries once without pinning.
 */
package com.cmcc.hysso.auth;

import android.content.Context;
import android.net.Network;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.hysso.sdk.AuthSdk;
import com.cmcc.hysso.util.Base64Codec;
import com.cmcc.hysso.util.CommonUtil2;
import com.cmcc.hysso.util.DeviceInfo;
import com.cmcc.hysso.util.HttpRequest;
import com.cmcc.hysso.util.Logger;
import com.cmcc.hysso.util.RsaUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply fillParams, handleResponse and saveKsInfo. An instance keeps params, url and
 * the retry fields between start calls, so a restart refills the same map and put overwrites the
 * earlier values.
 */
public abstract class BaseAuth {
	protected Context context;
	protected Callback callback;

	protected String authType;
	private String authorization;// Authorization字符串
	/**
	 * Filled by fillParams, then extended in buildParams with appid, BTID and fixed client fields;
	 * every entry ends up in the Authorization string.
	 */
	protected Map<String, String> params = new HashMap<String, String>();// 认证需要的请求参数
	protected String appId;// 永远不会改变的appid
	private String url = null; // 正在使用的应用的host地址 

	private String authHeaderName = "Authorization";
	private String lastUrl = null;// 记录上一条使用的url，用来确定本次在重新获取url后是否要复用上次的resultcode
	/**
	 * The failure code that triggered the host-url refresh; it is reported again if the refreshed
	 * url equals lastUrl.
	 */
	private int lastResultCode = -1;
	
	/**
	 * Set by fallbackAuth after the first failed NULL_AUTH_TYPE response; start passes it to
	 * requestNullAuthUrl, and sendRequest then uses unpinned HTTPS.
	 */
	protected boolean retried = false;
	protected String userName;
	protected int simId = -1;

	protected String upUserName;  
	protected Network network = null;  //default network
	/**
	 * Static, so each constructor overwrites it for all instances, and every request sends the
	 * traceid given to the most recently built instance.
	 */
	static String traceId = null;
	
	public BaseAuth(Context context, String authType,String appId,String traceId) {
		this.context = context;
		this.authType = authType;
		this.appId = appId;
		this.traceId = traceId;
	}
	
	public BaseAuth(Context context, String authType, String authHeaderName, String appId,String traceId) {
		this.context = context;
		this.authType = authType;
		this.authHeaderName = authHeaderName;
		this.appId = appId;
		this.traceId = traceId;
	}

	
	/**
	 * @param context
	 * @param authType
	 * @param url 应用的主机url
	 * @param authHeaderName
	 * @param appId
	 */
	public BaseAuth(Context context, String authType, String url, String authHeaderName, String appId,String traceId) {
		// A url passed here is replaced by the host url that ResultHandler receives before any
		// request is built.
		this.context = context;
		this.authType = authType;
		this.url = url;
		this.authHeaderName = authHeaderName;
		this.appId = appId;
		this.traceId = traceId;
	}
	/**
	 * Entry point, also re-entered by notifyError, notifyResult and fallbackAuth for their
	 * retries. Without a network it reports 102101 before fillParams runs.
	 */
	public void start(Callback callback) {

		this.callback = callback;
		if (!DeviceInfo.isNetworkAvailable(context)) {
			notifyError(102101);
			return;
			
		} else {
			fillParams();

			ResultHandler resultHandler = new ResultHandler();
			// This branch only picks the AuthSdk url lookup. VC, CP, CV, RG and RP share the
			// user-management lookup, and any type not listed, such as HS or UP, uses
			// requestAppUrl.
			if ("NULL_AUTH_TYPE".equals(authType)) {
				AuthSdk.requestNullAuthUrl(context, retried, resultHandler);
			} else if ("CK".equals(authType)) {
				AuthSdk.requestCheckUrl(context, appId, resultHandler);
			} else if ("WP_AUTH".equals(authType)) {
				AuthSdk.requestWpAuthUrl(context, resultHandler);
			} else if ("WP_AUTH_BACKUP".equals(authType)) {
				Logger.info("Start getting cert from Backup Url ,mAuthType is setted AUTH_TYPE_WP_AUTH_BACKUP.");
				AuthSdk.requestWpAuthBackupUrl(context, resultHandler);
			} else if ("HS_AUTH".equals(authType)) {
				AuthSdk.requestHsAuthUrl(context, resultHandler);
			} else if ("LT".equals(authType)) {
				AuthSdk.requestLoginTokenUrl(context, appId, resultHandler);
			} else if ("UPD_KS".equals(authType)) {
				AuthSdk.requestUpdateKsUrl(context, appId, resultHandler);
			} else if ("QAP".equals(authType)) {
				AuthSdk.requestQapUrl(context, appId, resultHandler);
			} else if ("VC".equals(authType)) {
				AuthSdk.requestUserManageUrl(context, appId, resultHandler);
			} else if ("CP".equals(authType)) {
				AuthSdk.requestUserManageUrl(context, appId, resultHandler);
			} else if ("CV".equals(authType)) {
				AuthSdk.requestUserManageUrl(context, appId, resultHandler);
			} else if ("RG".equals(authType)){
				AuthSdk.requestUserManageUrl(context, appId, resultHandler);
			} else if ("RP".equals(authType)){
				AuthSdk.requestUserManageUrl(context, appId, resultHandler);
			} else {
				AuthSdk.requestAppUrl(context, appId, resultHandler);
			}
		}
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	/**
	 * Grants at most one url refresh: never for DUP, only for 103906 or 102102, and only while
	 * lastUrl is still empty. When it returns true, the cached host url for the appid in params
	 * has already been cleared.
	 */
	private boolean clearAppIdCache(int resultCode) {
		boolean result = false;
		if (!"DUP".equals(authType)
				&& (resultCode == 103906 || resultCode == 102102) && TextUtils.isEmpty(lastUrl)) {
			String appId = params.get("appid");
			AuthSdk.clearAppUrl(context, appId);
			result = true;
		}
		return result;
	}

	public interface Callback {
		/**
		 * @param result 至少包含 resultCode
		 */
		public void onResult(Bundle result);
	}

	/**
	 * An unchanged host after a refresh reports the earlier failure code instead of repeating the
	 * request. Example: a 102102 on host A clears the cache and restarts; if AuthSdk yields A
	 * again, the caller gets 102102.
	 */
	class ResultHandler implements Callback {
		@Override
		public void onResult(Bundle result) {
			if (result == null) {
				notifyError(102303);
				return;
			}
			String hosturl = result.getString("hosturl");
			// 此判断条件为获取url为null
			if (TextUtils.isEmpty(hosturl)) {
				Logger.info("old url is the same with the new one, start calling back.");
				notifyError(102303);
				return;
			}

			url = hosturl;
			if (!TextUtils.isEmpty(lastUrl) && url.equals(lastUrl)) {
				notifyError(lastResultCode);
				return;
			}
			// Any exception here, including the RuntimeException from buildParams on empty params,
			// becomes 102102, which can itself trigger the one url refresh.
			try {
				buildParams();
				sendRequest();
			} catch (Exception e) {
				e.printStackTrace();
				notifyError(102102);
				return;
			}
		}
	}

	/**
	 * 构造Authorization字段
	 */
	private void buildParams() {
		if (authType == null || params == null || params.isEmpty()) {
			throw new RuntimeException("mUrl or mParams must not be null or empty");
		}

		// The auth type and a space prefix the string. NULL_AUTH_TYPE gets no prefix, and
		// WP_AUTH_BACKUP is sent as WP_AUTH.
		StringBuilder sb = new StringBuilder();
		if (!authType.equals("NULL_AUTH_TYPE")) {
			if (authType.equals("WP_AUTH_BACKUP")) {
				sb.append("WP_AUTH ");
			} else {
				sb.append(authType + " ");
			}
		}

		// fillParams may already supply appid; only a missing one is taken from the constructor's
		// appId.
		if (!params.containsKey("appid")) {
			params.put("appid", appId);
		}

		// Only these types carry a BTID, looked up by userName or simId; an empty lookup leaves
		// BTID out.
		if ("HS".equals(authType)
				|| "WP".equals(authType)
				|| "UP".equals(authType)
				|| "DUP".equals(authType)
				|| "SUP".equals(authType)) {
						String btid = UserInfoStore.getBtidByUserOrSimId(context,userName, simId);
			if (!TextUtils.isEmpty(btid)) {
				params.put("BTID", btid);
				Logger.info(" KS request carry BTID =  " + params.get("BTID"));
			}
		}
				
		// These fixed fields overwrite any same-named values from fillParams.
		params.put("Phone_ID", DeviceInfo.getDeviceUniqueId(context));
		params.put("clientversion", "1.0");
		params.put("sdkversion", AuthSdk.getSdkVersion()); // 终端SDK版本
		params.put("apptype", "3");
		params.put("traceid", traceId);
		// Each entry becomes key="value" plus a comma, in HashMap order, so the field order is
		// unspecified. Example: type CP with {appid=a} gives CP appid="a", and the trailing comma
		// is then cut.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key).append("=").append("\"").append(value).append("\"")
					.append(",");
		}

		authorization = sb.toString().substring(0, sb.length() - 1);
	}

	protected abstract void fillParams();

	/**
	 * Gathers device, SIM, cell, Wi-Fi and location values for rcData. The "" + concatenation
	 * turns a null into the text "null", and the SSID is Base64-encoded. If a getter throws, the
	 * fields added so far are returned.
	 */
	private JSONObject buildDeviceInfo() {
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put("os", "AndroidV" + DeviceInfo.getSdkVersion());
			deviceInfo.put("dev_model", "" + DeviceInfo.getDeviceModel());
			deviceInfo.put("cpuid", "" + DeviceInfo.getCpuSerial());
			deviceInfo.put("imei", "" + DeviceInfo.getImei(context));
			deviceInfo.put("imsi", "" + DeviceInfo.getSimIds(context));
			deviceInfo.put("dev_mac", "" + DeviceInfo.getWlanMac(context));
			deviceInfo.put("sim_num", "" + DeviceInfo.getSimSerialNumber2(context));
			deviceInfo.put("cell_id", "" + DeviceInfo.getCellId(context));
			deviceInfo.put("lac", "" + DeviceInfo.getLac(context));
			deviceInfo.put("mnc", "" + DeviceInfo.getMccMnc(context));
			deviceInfo.put("wifi_mac", "" + DeviceInfo.getWifiBssid(context));
			deviceInfo.put("wifi_ssid", Base64Codec.encode((""  + DeviceInfo.getWifiSsid(context)).getBytes()));
			deviceInfo.put("loc_info", "" + DeviceInfo.getLocation(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

	/**
	 * Needs buildParams to have run first: it signs the authorization string with the RSA private
	 * key and sends the string along with the signature.
	 */
	public void sendRequest() {

		String pkcsSign = null;
		pkcsSign = RsaUtil.getInstance(context).signWithPrivateKey(
					authorization.getBytes());
		String rcData = "";
		Map<String, String> map = new HashMap<String, String>();
		Logger.info("mUrl : " + url);
		// Only these types send device info in rcData; the others send an empty string.
		if (authType.equals("WP")
				|| authType.equals("HS")
				|| authType.equals("UP")
				|| authType.equals("DUP")
				|| authType.equals("SUP")
				|| authType.equals("UPD_KS")
				|| authType.equals("WP_AUTH")
				|| authType.equals("WP_AUTH_BACKUP")
				|| authType.equals("HS_AUTH")) {
			rcData = buildDeviceInfo().toString();
		}

		map.put(authHeaderName, authorization);
		map.put("signature", pkcsSign);
		map.put("rcData", rcData);
		Logger.info(authHeaderName + " : ***");
		Logger.info("rcData : ***");
		Logger.info("signature : " + pkcsSign);

		HttpRequest request = new HttpRequest(context, url, map, null, responseCallback);

		// The order matters. WP_AUTH uses the network from setNetwork even for an http url. Other
		// http urls use the default network. NULL_AUTH_TYPE drops pinning only on its retry, and
		// every other type uses pinned HTTPS.
		if ("WP_AUTH".equals(authType)) {
			request.requestGetViaNetwork(network);
		} else if (url.startsWith("http://")) {
			request.requestGetViaNetwork(null);
		} else if (authType.equals("NULL_AUTH_TYPE")) {
			if (retried) {
				request.requestGetHttps();
			} else {
				request.requestGetPinnedHttps();
			}
		} else {
			request.requestGetPinnedHttps();
		}

	}
	
	/**
	 * A null header map, or any exception from handleResponse such as a non-numeric resultCode,
	 * goes to fallbackAuth rather than straight to the caller.
	 */
	private HttpRequest.ResponseCallback responseCallback = new HttpRequest.ResponseCallback() {

		@Override
		public void onResponse(Map<String, String> headers,String content) {
			if (headers == null) {
				Logger.info("response is null");
				fallbackAuth();
			} else {
				try {
					handleResponse(headers);
				} catch (Exception e) {
					e.printStackTrace();
					fallbackAuth();
				}
			}
		}
	};
	
	/**
	 * It either restarts the whole flow once, first recording url and code so ResultHandler can
	 * spot an unchanged host, or gives the caller a Bundle holding only resultCode. With a null
	 * callback the result is dropped.
	 */
	protected void notifyError(int resultCode) {
		if (clearAppIdCache(resultCode)) {
			lastUrl = url;
			lastResultCode = resultCode;
			start(callback);
		} else if (callback != null) {
			Bundle result = new Bundle();
			result.putInt("resultCode", resultCode);
			callback.onResult(result);
		}
	}

	/**
	 * Follows the same refresh rule as notifyError, but a reported result also carries the user,
	 * passid, sqn, password, msisdn and email values.
	 */
	private void notifyResult(int resultCode, String username, String upusername, String passid, long sqn, String spassword, String msisdn,String email) {
		if (clearAppIdCache(resultCode)) {
			lastUrl = url;
			lastResultCode = resultCode;
			start(callback);
		} else if (callback != null) {
			Bundle result = new Bundle();
			result.putInt("resultCode", resultCode);
			result.putString("username", username);
			result.putString("upuname", upusername);
			result.putLong("sqn", sqn);
			result.putString("passid", passid);
			result.putString("password", spassword);
			result.putString("msisdn", msisdn);
			result.putString("email", email);
			callback.onResult(result);
		}
	}

	/**
	 * 
	 * Operation:
	 * fallbackAuth
	 * <p>
	 * Description: the null authentication is retried once; WP_AUTH handles
	 * an empty response, other types report 102102
	 * <p>
	 * 
	 */
	private void fallbackAuth() {
		if (authType.equals("NULL_AUTH_TYPE")) {
			if (retried) {
				notifyError(102102);
			} else {
				// retried is set before the restart, so the second pass uses the retry url lookup
				// and unpinned HTTPS, and a further failure ends in 102102.
				retried = true;
				start(callback);
			}
		} else {
			if (authType.equals("WP_AUTH")) {
				// WP_AUTH passes a null map so that its handleResponse decides what a missing
				// response means.
				handleResponse((Map<String, String>)null);
			}else {
				notifyError(102102);
				return;
			}
		}
	}

	
	protected abstract void handleResponse(Map<String, String> response);
	

	/**
	 * Maps a response to a code: 102102 for no headers, 102222 for no resultCode, 103203
	 * translated to 103108, otherwise the parsed value. Failures are reported only when backError
	 * is true, except that UPD_KS failures other than 103203 always go to handleUpdateKsResult.
	 * Callers continue only on 103000.
	 */
	protected int checkResponse(Map<String, String> responseHeaders, boolean backError) {
		int resultCode = 102102;
		if (responseHeaders == null) {
			Logger.info("check Response is null. ");
			if (backError) {
				notifyError(resultCode);
			}
			return resultCode;
		} else if (!responseHeaders.containsKey("resultCode")) {
			Logger.info("parse HttpResponse: has no resultCode and callback ");
			resultCode = 102222;
			if (backError) {
				notifyError(resultCode);
			}
			return resultCode;
		}

		resultCode = Integer.parseInt(responseHeaders.get("resultCode"));
		if (103000 != resultCode) {
			if (103203 == resultCode) {
				resultCode = 103108;
				if (backError) {
					notifyError(resultCode);
				}
				return resultCode;
			} else {
				if ("UPD_KS".equals(authType)) {
					handleUpdateKsResult(resultCode);
				} else if (backError) {
					notifyError(resultCode);
				}
				return resultCode;
			}
		}
		Logger.info("resultCode " + resultCode);
		return resultCode;
	}

	/**
	 * 103200 is reported as a result carrying only the current userName. Any other code resets the
	 * stored passid for userName before the error is reported.
	 */
	protected void handleUpdateKsResult(int resultCode) {
			if (103200 == resultCode) {
			Logger.info("updateks return is 103200,generate token from local");
			notifyResult(resultCode, userName, null, null, 0, null, null, null);
		} else {
			Logger.info("updateks return is not 103000 and not 103200, clean local info.");
			String passid = UserInfoStore.getPassidByUser(context, userName);
			UserInfoStore.resetPassid(context, passid);
			notifyError(resultCode);
		}
	}

	/**
	 * For status-only requests. A 103000 success also goes through notifyError, so the caller
	 * receives just the resultCode.
	 */
	protected void handleResultCode(Map<String, String> responseHeaders) {
		if (!responseHeaders.containsKey("resultCode")) {
			notifyError(102222);
		} else {
			int resultCode = Integer.parseInt(responseHeaders.get("resultCode"));
			Logger.info("resultCode=" + resultCode);
			if (103203 == resultCode) {
				notifyError(103108);
			} else {
				notifyError(resultCode);
			}
		}
	}

	protected void handleRedirectToken(String token) {
	}

	/**
	 * Operation: handle with the http response
	 * <p>
	 * Description: handle with the http authentication,get some authentication
	 * parameters if authentication is success finally
	 * <p>
	 */
	protected void handleAuthResponse(Map<String, String> authMap) {
		// checkResponse has already reported any failure, so only 103000 continues.
		int resultCode = checkResponse(authMap,true);
			if (103000 == resultCode) {
				String nonce = null;
				String mac = null;
				String passid = null;
				String authType = null;
				long lifetime = 0;
				String expiretime = null;
				long sqn = 0;
				String btid = null;

				String spassword = null;
				String email = null;
				String msisdn = null;
				String token = null;
				// The redirect types take everything after the first '=' as a token. The other
				// types split the header into a leading auth type and comma-separated key/value
				// pairs.
				String resWwwAuthen = authMap.get("WWW-Authenticate");
				if (this.authType.equals("WP_AUTH")
						|| this.authType.equals("WP_AUTH_BACKUP")
						|| this.authType.equals("HS_AUTH")
						) {
					int index = resWwwAuthen.indexOf("=");
					token = resWwwAuthen.substring(index + 1);
				} else {
					// This local authType comes from the response and only reaches
					// saveKsInfoWithSign; this.authType still decides the branches.
					authType = parseAuthType(resWwwAuthen);
					Logger.info("authType is: " + authType);
					Map<String, String> resParams = parseAuthParams(resWwwAuthen);
					for (String key: resParams.keySet()) {
						String value = resParams.get(key);
						if ("Nonce".equals(key)) {
							nonce = value;
						} else if ("BTID".equals(key)) {
							btid = value;
						} else if ("lifetime".equals(key)) {
							lifetime = Long.parseLong(value);
						} else if ("expiretime".equals(key)) {
							expiretime = value;
						} else if ("sqn".equals(key)) {
							sqn = Long.parseLong(value);
						}else if ("username".equals(key)) {
							// A username in the response overwrites the userName field, which
							// notifyResult then reports.
							userName = value;
						}else if ("spassword".equals(key)) {
							spassword = value;
						}else if ("passid".equals(key)) {
							passid = value;
						}else if("msisdn".equals(key)){
							msisdn = value;
						}else if("email".equals(key)){
							email = value;
						}
					}

				}
				// The token goes to handleRedirectToken, which does nothing here, so the caller
				// hears nothing unless a subclass reports it.
				if (token != null) {
					handleRedirectToken(token);
				} else {
					mac = authMap.get("mac");
					// A missing mac or a failed save both end in 103117. For UPD_KS the save is
					// saveKsInfoWithSign, which returns false unless overridden.
					if (TextUtils.isEmpty(mac)) {
						Logger.info("ks http response no mac info.");
						notifyError(103117);
						return;
					}
					boolean isSucc = true;
					if ("UPD_KS".equals(this.authType)) {
						Logger.info("updateks return 103000,update local version.");
						isSucc = saveKsInfoWithSign(passid, nonce, lifetime,
								btid, expiretime, sqn, resWwwAuthen, mac,
								authType);
					} else {
						isSucc = saveKsInfo(passid, nonce,
								lifetime, btid, expiretime, sqn, resWwwAuthen,
								mac);
					}

					if (!isSucc) {
						notifyError(103117);
						return;
					}
					UserInfoStore.saveBtid(context, passid, btid);
					// For HS and WP, upUserName keeps its previous value; the other types report
					// the current userName.
					if(!"HS".equals(this.authType) && !"WP".equals(this.authType)){
						upUserName = userName;
					}
					Logger.info("make ks successfully, sqn = " + sqn);
					Logger.info("uname = " + userName + ", passid = " + passid + ", sqn = " + sqn);
					notifyResult(103000, userName, upUserName, passid, sqn, spassword, msisdn,email);
				}
			}
	}

	protected abstract boolean saveKsInfo(String passid, String nonce, long lifetime, String btid, String expiretime, long sqn, String wwwAuthenticate, String mac);

	protected boolean saveKsInfoWithSign(String passid, String nonce, long lifetime, String btid, String expiretime, long sqn,
			String wwwAuthenticateString, String mac, String authType) {
		return false;
	}

	/**
	 * Returns the text before the first space, e.g. "Digest a=1" gives "Digest"; null or empty
	 * input gives null.
	 */
	protected String parseAuthType(String resWwwAuthen) {
		return TextUtils.isEmpty(resWwwAuthen) ? null : resWwwAuthen .substring(0, resWwwAuthen.indexOf(" "));
	}

	/**
	 * Parses what follows the first space as comma-separated pairs. Without a space, indexOf gives
	 * -1 and the whole string is parsed. An empty header or an empty remainder returns null.
	 */
	protected Map<String, String> parseAuthParams(String resWwwAuthen) {
		Map<String, String> authMap = null;

		if (!TextUtils.isEmpty(resWwwAuthen)) {
			String resParams = resWwwAuthen.substring(resWwwAuthen.indexOf(" ") + 1);
			if (!TextUtils.isEmpty(resParams)) {
				authMap = CommonUtil2.parseKeyValuePairs(resParams, ",");
			}
		}
		return authMap;
	}

	/**
	 * Only WP_AUTH requests use this network, and it is read when sendRequest runs.
	 */
	public void setNetwork(Network network) {
		this.network = network;
	}
}

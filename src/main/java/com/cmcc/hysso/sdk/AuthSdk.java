package com.cmcc.hysso.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.calnolor.jttxl.netty.util.ACache;
import com.cmcc.hysso.auth.BaseAuth;
import com.cmcc.hysso.auth.UserInfoStore;

/**
 * 统一认证 SDK 的配置：版本、各认证接口的地址、短信网关。
 * 认证服务的地址不写死：取登录应答里下发并缓存的 SSOURL（ACache "SSOURL"），没有时用服务地址 sysUrl 下的 "SSO/"。
 * 各应用的主机地址（hostConfig）按 appid 前 6 位（sourceid）保存，可被服务端下发的地址覆盖。
 */
public class AuthSdk {

	/**
	 * getVersion and getSdkVersion both return this same text.
	 */
	private static final String VERSION = "quick_login_android_5.3.2";
	private static final String PREFS = "hysso_host_config";

	/** 构建类型：RELEASE 时 HTTPS 只信任系统证书 */
	public static String buildType = "RELEASE";

	private static String smsGateway;
	private static String dataGateway;
	/**
	 * 0 means no port, and is also the value after a missing or unparseable port.
	 */
	private static short smsPort = 0;

	private AuthSdk() {
	}

	public static String getVersion() {
		return VERSION;
	}

	public static String getSdkVersion() {
		return VERSION;
	}

	/**
	 * 认证服务根地址（以 "/" 结尾）
	 */
	public static String getServerUrl() {
		ACache cache = ACache.getInstance();
		// The SSOURL cached from login takes precedence over sysUrl. When both are missing the
		// result is "".
		String url = cache.getAsString("SSOURL");
		if (TextUtils.isEmpty(url)) {
			String sysUrl = cache.getAsString("sysUrl");
			// "SSO/" is appended directly, so sysUrl must end with "/" itself: "x/" gives
			// "x/SSO/", but "x" gives "xSSO/".
			url = TextUtils.isEmpty(sysUrl) ? "" : sysUrl + "SSO/";
		}
		// An empty url stays empty so callers can detect a missing configuration. Otherwise a
		// trailing "/" is ensured so paths can be appended.
		if (url.length() > 0 && !url.endsWith("/")) {
			url = url + "/";
		}
		return url;
	}

	public static String getHostUrl() {
		// With no server configured these return only the path, e.g. "auth".
		return getServerUrl() + "auth";
	}

	public static String getAppUrl() {
		return getServerUrl() + "app";
	}

	public static String getLogUploadUrl(Context context) {
		return getServerUrl() + "log/upload";
	}

	/**
	 * 发送请求前的准备：没有配置认证地址时记一条日志（请求会以 102303 失败）
	 */
	public static void prepare() {
		// Only logs; the request still goes ahead.
		if (TextUtils.isEmpty(getServerUrl())) {
			com.cmcc.hysso.util.Logger.warn("AuthSdk: no SSO server url configured");
		}
	}

	// ---------------------------------------------------------------- 主机地址

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String sourceIdOf(String appId) {
		// The sourceid is the first six characters: "12345678" gives "123456". Shorter ids are
		// used whole, and null maps to "", so all null appids share one key.
		return appId == null ? "" : (appId.length() > 6 ? appId.substring(0, 6) : appId);
	}

	public static void saveHostConfig(Context context, String sourceId, String hostUrl, String hostName) {
		// Takes the sourceid itself, while getHostConfig and clearAppUrl take the full appid and
		// cut it to six characters.
		prefs(context).edit().putString(sourceId + "_url", hostUrl).putString(sourceId + "_name", hostName).commit();
	}

	/**
	 * 某应用保存的 {主机地址, 主机名}，没有时为 null
	 */
	public static String[] getHostConfig(Context context, String appId) {
		String sourceId = sourceIdOf(appId);
		String url = prefs(context).getString(sourceId + "_url", null);
		String name = prefs(context).getString(sourceId + "_name", null);
		// Both the url and the name must be present; one alone counts as no config.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
			return null;
		}
		return new String[]{url, name};
	}

	public static void clearAppUrl(Context context, String appId) {
		String sourceId = sourceIdOf(appId);
		prefs(context).edit().remove(sourceId + "_url").remove(sourceId + "_name").commit();
	}

	private static void answer(BaseAuth.Callback handler, String url) {
		Bundle bundle = new Bundle();
		bundle.putString("hosturl", url);
		// The callback receives "hosturl", which is null when nothing is configured.
		handler.onResult(bundle);
	}

	private static String appHost(Context context, String appId, String path) {
		String[] config = getHostConfig(context, appId);
		// A saved per-app host replaces the whole url, including the path, and is used exactly as
		// stored.
		if (config != null) {
			return config[0];
		}
		String base = getServerUrl();
		return TextUtils.isEmpty(base) ? null : base + path;
	}

	public static void requestNullAuthUrl(Context context, boolean retried, BaseAuth.Callback handler) {
		String base = getServerUrl();
		answer(handler, TextUtils.isEmpty(base) ? null : base + "auth");
	}

	public static void requestCheckUrl(Context context, String appId, BaseAuth.Callback handler) {
		answer(handler, appHost(context, appId, "check"));
	}

	public static void requestWpAuthUrl(Context context, BaseAuth.Callback handler) {
		String base = getServerUrl();
		answer(handler, TextUtils.isEmpty(base) ? null : base + "wpauth");
	}

	public static void requestWpAuthBackupUrl(Context context, BaseAuth.Callback handler) {
		// The backup answer is the same url as the primary.
		requestWpAuthUrl(context, handler);
	}

	public static void requestHsAuthUrl(Context context, BaseAuth.Callback handler) {
		String base = getServerUrl();
		answer(handler, TextUtils.isEmpty(base) ? null : base + "hsauth");
	}

	public static void requestLoginTokenUrl(Context context, String appId, BaseAuth.Callback handler) {
		answer(handler, appHost(context, appId, "logintoken"));
	}

	public static void requestUpdateKsUrl(Context context, String appId, BaseAuth.Callback handler) {
		answer(handler, appHost(context, appId, "updateks"));
	}

	public static void requestQapUrl(Context context, String appId, BaseAuth.Callback handler) {
		answer(handler, appHost(context, appId, "qap"));
	}

	public static void requestUserManageUrl(Context context, String appId, BaseAuth.Callback handler) {
		answer(handler, appHost(context, appId, "usermanage"));
	}

	public static void requestAppUrl(Context context, String appId, BaseAuth.Callback handler) {
		answer(handler, appHost(context, appId, "app"));
	}

	/**
	 * 该用户保存的登录凭据（passid），没有时为 null
	 */
	public static String getAccessToken(Context context, String userName) {
		String passid = UserInfoStore.getPassidByUser(context, userName);
		// An empty passid is reported as null.
		return TextUtils.isEmpty(passid) ? null : passid;
	}

	// ---------------------------------------------------------------- 短信网关（服务端下发）

	public static void setSmsGateway(String smsUrl, String dataUrl, String port) {
		smsGateway = smsUrl;
		dataGateway = dataUrl;
		try {
			// parseShort accepts only -32768 to 32767, so a port such as 40000 fails and becomes
			// 0.
			smsPort = TextUtils.isEmpty(port) ? 0 : Short.parseShort(port);
		} catch (NumberFormatException e) {
			smsPort = 0;
		}
	}

	public static short getSmsPort() {
		return smsPort;
	}

	public static short getDataPort() {
		// SMS and data share a single port value.
		return smsPort;
	}

	/**
	 * 上行短信的目的号码（服务端下发的网关；各运营商相同）
	 */
	public static String getSmsDest(Context context, int carrierType) {
		// Null until setSmsGateway has run.
		return dataGateway;
	}

	public static String getSmsCenterNumber(Context context, int imsiType) {
		return smsGateway;
	}
}

package com.calnolor.nim.utily.http;

import java.util.Map;

/**
 * Form POSTs of the friend circle (news and comments); the response body, or null on failure.
 */
public class HttpClientUtil {

	public static String request(String url, Map<String, String> params) {
		return HttpURLTools.request(url, params);
	}

	/**
	 * Instance form of request, for callers that hold an HttpClientUtil.
	 */
	public String post(String url, Map<String, String> params) {
		return request(url, params);
	}
}

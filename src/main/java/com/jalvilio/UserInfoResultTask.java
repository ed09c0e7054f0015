package com.jalvilio;

import android.text.TextUtils;

/**
 * 用户信息请求的结果：在主线程把服务器返回的脚本交给页面执行
 */
final class UserInfoResultTask implements Runnable {

	private final UserInfoFetchThread owner;
	private final String script;

	UserInfoResultTask(UserInfoFetchThread owner, String script) {
		this.owner = owner;
		this.script = script;
	}

	@Override
	public void run() {
		// Skips an empty script and a missing WebView; the script runs in the current page as a
		// javascript: URL.
		if (!TextUtils.isEmpty(script) && owner.activity.webView != null) {
			owner.activity.webView.loadUrl("javascript:" + script);
		}
	}
}

/*
 * Background thread that posts the eccode, token and mobile number to the server and hands the raw
 * response to MainActivity.handler through a UserInfoResultTask.
 */
package com.jalvilio;

import com.jalvilio.sys.util.Globals;

import java.util.Hashtable;
import java.util.Map;

/**
 * 获取用户信息操作线程
 */
final class UserInfoFetchThread extends Thread {
	/** Activity */
	MainActivity activity;
	/** eccode参数 */
	private String eccode = "";
	/** 手机号 */
	private String mobile;
	/** token */
	private String token;

	/**
	 * 构造-初始化
	 * 
	 * @param MainActivity
	 *            Activity
	 * @param eccode2
	 *            eccode参数
	 * @param mobile
	 *            手机号
	 * @param t
	 *            token
	 */
	public UserInfoFetchThread(MainActivity MainActivity, String eccode2, String mobile, String t) {
		activity = MainActivity;
		eccode = eccode2;
		this.mobile = mobile;
		token = t;
	}

	/**
	 * 请求用户信息并把结果交给主线程处理
	 */
	@Override
	public final void run() {
		/** 返回结果 */
		String act = "";
		/** 请求数据 */
		Map<String, String> params = new Hashtable<String, String>();
		// Hashtable rejects null values, so a null eccode, token or mobile makes put throw
		// NullPointerException.
		params.put("doAction", "getLibraryUserInfo");
		params.put("eccode", eccode);
		params.put("token", token);
		params.put("membermobile", mobile);
		/** 请求地址 */
		String actionUrl = Globals.baseUrl + "/app/plugins/sys/main/bz.xp";
		act = CommonUtil.httpPost(actionUrl, params);
		final String jsToLoad = act;
		// The result is not used on this thread; it is wrapped in a task and posted to
		// MainActivity.handler.
		MainActivity.handler.post(new UserInfoResultTask(this, jsToLoad));
	}
}

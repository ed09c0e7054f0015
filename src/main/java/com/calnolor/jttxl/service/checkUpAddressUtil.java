/*
 * Static helpers around server reporting and app launching: caching per-organisation person counts
 * into shared preferences, sending an operation log to server interface "6015" either on the
 * calling thread or on a new one, and opening an app through its launch intent or, without one,
 * its detail page. Launching through an intent also records the open with an asynchronous log
 * report.
 */
package com.calnolor.jttxl.service;

import java.util.Map;

import android.content.Context;
import android.content.Intent;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.address.weixin.adpter.AddressSharedPre;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.workplatform.AppDetailActivity;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.HashMap;

public class checkUpAddressUtil {

	/**
	 * 缓存机构人数
	 * 
	 * @param orgId
	 *            机构id
	 */
	public static synchronized void cacheAddressList(String orgId) {
		AddressSharedPre sharedPre = new AddressSharedPre(
				VWeChatApplication.getInstance());
		Map<String, Integer> count = new WeixinService().countOrgPersons(
				orgId);
		sharedPre.saveValues(count);
	}

	/**
	 * 上报记录
	 * 
	 * @param memberId
	 *            成员id
	 * @param module
	 *            模块
	 * @param operation
	 *            操作
	 * @param isSuccess
	 *            是否成功
	 * @param remark
	 *            备注
	 */
	public static String reportOperationLog(String memberId, String module,
			String operation, String isSuccess, String remark) {
		// telNum and memberId come from LoginUtil's current session values; the raw server
		// response string is returned unchanged.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("telNum", LoginUtil.getCurrentUserName());
		params.put("memberId", LoginUtil.getCurrentMemberId());
		params.put("module", module);
		params.put("operation", operation);
		params.put("isSuccess", isSuccess);
		params.put("remark", remark);
		String data = HttpUtil.getInstance().postSafely(params,
				"6015");
		return data;
	}

	/**
	 * 在新线程中上报操作记录
	 * 
	 * @param memberId
	 *            成员id
	 * @param module
	 *            模块
	 * @param operation
	 *            操作
	 * @param isSuccess
	 *            是否成功
	 * @param remark
	 *            备注
	 */
	public static void reportOperationLogAsync(final String memberId,
			final String module, final String operation,
			final String isSuccess, final String remark) {
		// Fire-and-forget: the response is discarded and the caller is not told whether the report
		// succeeded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				reportOperationLog(memberId, module, operation, isSuccess,
						remark);
			}
		}).start();
	}

	/**
	 * 有启动 intent 就启动应用，没有就进入应用详情页面
	 * 
	 * @param intent
	 * @param appId
	 */
	public static void startAppOrDetail(Context context, Intent intent,
			String url, String appId) {
		// With a launch intent the app is started and an open record is sent with module "APK" and
		// operation "1", the url in the isSuccess slot and appId in the remark slot.
		if (intent == null) {
			// 跳转到详情页面
			context.startActivity(new Intent(context, AppDetailActivity.class)
					.putExtra("appId", appId));
		} else {
			context.startActivity(intent);
			// 上报打开记录
			reportOperationLogAsync(LoginUtil.getMemberId(context), "APK", "1",
					url, appId);
		}
	}

}

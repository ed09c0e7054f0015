package com.jalvilio;

import android.os.Handler;
import android.os.Looper;

import com.jalvilio.sys.BasicWebViewActivity;
import com.jalvilio.sys.WebPlugin;

import org.json.JSONObject;

/**
 * 插件调用的结果回调：在页面中执行 sshionCallback(回调id, 状态, 数据)
 */
public class JsCallback {

	/** 页面中接收结果的函数 */
	public static final String JS_FUNCTION = "sshionCallback";

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final String callbackId;
	private final WebPlugin plugin;
	/** 已作废：之后的结果不再发给页面 */
	private volatile boolean removed = false;

	public JsCallback(String callbackId, WebPlugin plugin) {
		this.callbackId = callbackId;
		this.plugin = plugin;
	}

	public BasicWebViewActivity getActivity() {
		return (BasicWebViewActivity) plugin.context;
	}

	/**
	 * 作废本回调(同一插件的新请求替换旧请求时)
	 */
	public void remove() {
		removed = true;
	}

	/**
	 * @param status "success" 或 "error"
	 * @param data   结果文本(JSON文本也按字符串传)
	 */
	public void sendResult(String status, String data) {
		// Checked only when sending; a script already posted still runs.
		if (removed) {
			return;
		}
		// Every value goes through JSONObject.quote, so quotes or newlines in data cannot break
		// the script. A null data is sent as "".
		final String script = "javascript:if(window." + JS_FUNCTION + "){" + JS_FUNCTION + "("
				+ JSONObject.quote(callbackId) + "," + JSONObject.quote(status) + ","
				+ JSONObject.quote(data == null ? "" : data) + ");}";
		// loadUrl must run on the main thread, but results may come from worker threads.
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (plugin.webView != null) {
					plugin.webView.loadUrl(script);
				}
			}
		});
	}
}

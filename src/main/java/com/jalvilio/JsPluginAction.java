package com.jalvilio;

import org.json.JSONArray;

/**
 * 页面脚本可调用的插件：WebPlugin按类名找到插件后调用handle
 */
public interface JsPluginAction {

	/**
	 * @param action   操作名
	 * @param args     参数(JSON数组)
	 * @param callback 结果回调
	 */
	void handle(String action, JSONArray args, JsCallback callback) throws Exception;
}

package com.jalvilio;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;

/**
 * 页面事件插件(WebEventPlugin)：on 事件名 注册回调、off 事件名 取消；
 * 宿主用fire把事件(如返回键back)发给已注册的页面回调
 */
public class CallbackRegistry implements JsPluginAction {

	/**
	 * The map is synchronized because fire and handle may run on different threads.
	 */
	private static final Map<String, JsCallback> listeners = new Hashtable<String, JsCallback>();

	@Override
	public void handle(String action, JSONArray args, JsCallback callback) throws Exception {
		// A missing event name registers under "".
		String event = args.length() > 0 ? args.getString(0) : "";
		if ("on".equals(action)) {
			// One page callback is kept per event. A later "on" replaces the earlier one, and no
			// immediate result is sent.
			listeners.put(event, callback);
		} else if ("off".equals(action)) {
			listeners.remove(event);
			callback.sendResult("success", "1");
		} else {
			callback.sendResult("error", "unknown action " + action);
		}
	}

	/**
	 * 把事件发给页面
	 *
	 * @return 有页面注册了该事件
	 */
	public static boolean fire(String event, String data) {
		JsCallback callback = listeners.get(event);
		if (callback == null) {
			return false;
		}
		// The callback stays registered, so one "on" can receive many fires.
		callback.sendResult("success", data);
		return true;
	}
}

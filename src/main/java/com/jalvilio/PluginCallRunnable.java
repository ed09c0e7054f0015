package com.jalvilio;

import com.jalvilio.sys.WebPlugin;

import org.json.JSONArray;

/**
 * 在主线程执行一次插件调用：按类名取插件类，实例化后调用handle
 */
public class PluginCallRunnable implements Runnable {

	private final WebPlugin plugin;
	private final String className;
	private final String params;
	private final String action;
	private final JsCallback callback;

	public PluginCallRunnable(WebPlugin plugin, String className, String params, String action, JsCallback callback) {
		this.plugin = plugin;
		this.className = className;
		this.params = params;
		this.action = action;
		this.callback = callback;
	}

	@Override
	public void run() {
		// The value must be a Class. A missing name or any other value gives an error result.
		Object clazz = WebPlugin.getPluginMap(plugin).get(className);
		if (!(clazz instanceof Class)) {
			callback.sendResult("error", "no plugin " + className);
			return;
		}
		try {
			// A fresh instance per call, so plugins keep no state between calls. The class needs a
			// public no-argument constructor.
			JsPluginAction instance = (JsPluginAction) ((Class) clazz).newInstance();
			// Null or blank params mean no arguments.
			JSONArray args = params == null || params.trim().length() == 0 ? new JSONArray() : new JSONArray(params);
			instance.handle(action, args, callback);
		} catch (Exception e) {
			// Failures in handle, including bad JSON, go back to the page as an error. A null
			// message is sent as "null".
			callback.sendResult("error", String.valueOf(e.getMessage()));
		}
	}
}

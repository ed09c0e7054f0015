/*
 * Object exposed to page JavaScript. call() takes a plugin name, action, JSON arguments and
 * callback id and posts a PluginCallRunnable on a shared Handler, passing this object so the
 * runnable can use the plugin registry, view and context. The registry maps the plugin names
 * scripts use to Java classes and is filled in the constructor. The getters give the page its URLs
 * and the activity tag.
 */
package com.jalvilio.sys;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvilio.AudioPlugin;
import com.jalvilio.CameraPlugin;
import com.jalvilio.DatePickerPlugin;
import com.jalvilio.ExtAppBridge;
import com.jalvilio.DbQueryBridge;
import com.jalvilio.LocationBridge;
import com.jalvilio.OpenFilePlugin;
import com.jalvilio.ShareBridge;
import com.jalvilio.AppControlBridge;
import com.jalvilio.JsCommandHandler;
import com.jalvilio.CallbackRegistry;
import com.jalvilio.JsCallback;
import com.jalvilio.PluginCallRunnable;
import com.jalvilio.sys.util.Globals;

import java.util.Hashtable;
import java.util.Map;

public class WebPlugin {
	/**
	 * Made with the no-argument constructor at class load, so it posts to the looper of the thread
	 * that first loads WebPlugin.
	 */
	private static Handler handler = new Handler();
	
	static public String errorUrl = "";
	
	private Map pluginMap = new Hashtable(); // 插件清单
	public WebView webView = null; // web视图
	public Context context = null; // context
	public String activityTag = "";	
	public Object hostObject  = null;	
	public WebPlugin(Context context, Object hostObjectIn, WebView webView, String activityTagIn) {
		this.webView = webView;
		this.context = context;
		activityTag  = activityTagIn;
		hostObject  = hostObjectIn;
		initPlugins();	
		
	}
			
	private void initPlugins() {		
		// Keys are the className strings scripts pass to call; putting an existing key again
		// replaces its class.
		pluginMap.put("WebEventPlugin", CallbackRegistry.class);
		pluginMap.put("CameraPlugin", CameraPlugin.class);
		pluginMap.put("LocationPlugin", LocationBridge.class);
		pluginMap.put("ToolsPlugin", JsCommandHandler.class);
		pluginMap.put("SystemPlugin", AppControlBridge.class);
		pluginMap.put("AudioPlugin", AudioPlugin.class);
		pluginMap.put("DatePlugin", DatePickerPlugin.class);
		pluginMap.put("OpenFilePlugin", OpenFilePlugin.class);
			
		pluginMap.put("ExtAppPlugin", ExtAppBridge.class);
		pluginMap.put("GetSettingPlugin", DbQueryBridge.class);		
		
		pluginMap.put("SharePlugin", ShareBridge.class);
		
	}
	
	public static Map getPluginMap(WebPlugin plugin) {
		return plugin.pluginMap;
	}
	
	/**
	 * JavascriptInterface methods run on a WebView background thread, so the work is posted to
	 * handler instead of done here; call returns at once and results reach the page later through
	 * the JsCallback built from callBackId.
	 */
	@JavascriptInterface	
	public void call(String className, String action, String jsonStrArgs, String callBackId){
		String pluginParams = jsonStrArgs;
		
		JsCallback callBack = new JsCallback(callBackId, this);
		
		handler.post(new PluginCallRunnable(this, className, pluginParams, action, callBack));
	}
	
	@JavascriptInterface
	public String getWebUrl() {
		return Globals.webUrl;
	}
	
	/**
	 * Read-once: the stored value is returned and reset to empty, so a second call gets an empty
	 * string until errorUrl is set again.
	 */
	@JavascriptInterface
	public String getErrorUrl() {
		String result = errorUrl;
		errorUrl = "";
		return result;
	}
	
	/**
	 * Always answers the string "false".
	 */
	@JavascriptInterface
	public String getIsPageReload() {
		String result = "false";	
		return result;
	}
	
	@JavascriptInterface
	public String getPageUrl() {
		String result = "";
		result = "file://" + Globals.pagePath;
		return result;
	}
	
	@JavascriptInterface
	public String getActivityTag() {		
		return activityTag;
	}	
	
	
}

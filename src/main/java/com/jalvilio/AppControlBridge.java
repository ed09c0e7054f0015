/*
 * Dispatches app-level actions from script through one if-else chain on the action string and
 * answers through the callback, usually with "success" and "1" or a JSON string. Most branches act
 * on the callback's activity, for example finishing it, starting a call or SMS intent, or reading
 * the package version. Others read or write the "userInfoSettings" and "appRunInfo" preference
 * files. An unknown action matches no branch and gets no reply.
 */
package com.jalvilio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.jalvilio.module.location.SshionGlobalTimer;
import com.jalvilio.sys.service.CoreService;
import com.jalvilio.sys.util.Globals;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用相关操作的接口
 */
public class AppControlBridge implements JsPluginAction {

	/**
	 * 接口处理适配器
	 * @param action 分发操作
	 * @param args 接口参数
	 * @param callback 回调方法
	 * @throws JSONException
	 */
	@Override
	public void handle(String action, JSONArray args, JsCallback callback) throws PackageManager.NameNotFoundException, IOException, JSONException {
		// This only finishes the activity, while the service and process keep running, unlike
		// finish with an "exit" argument.
		if ("exit".equals(action)) {
			callback.getActivity().finish();
			callback.sendResult("success", "1");
		} else if ("finish".equals(action)) {
			// Built before finishing so the exit path below can name the service it stops.
			Intent FrozenMainService = new Intent(callback.getActivity().getApplicationContext(), CoreService.class);
			callback.getActivity().finish();
			//参数为exit时停止服务及定时器并结束进程
			if (args.length() > 0 && "exit".equals(args.get(0))) {
				CoreService.keepAlive = true;
				callback.getActivity().stopService(FrozenMainService);
				Intent intent = new Intent(callback.getActivity(),SshionGlobalTimer.class);
				// AlarmManager.cancel removes only an alarm whose PendingIntent matches this
				// intent and request code 99, so both must equal what was used when scheduling; a
				// failure is swallowed so the process is still killed.
				PendingIntent sender = PendingIntent.getBroadcast(callback.getActivity(), 99, intent, 0);
				AlarmManager am =(AlarmManager)callback.getActivity().getSystemService(Context.ALARM_SERVICE);
				try {am.cancel(sender);} catch (Exception e) {}
				// Killing the own process ends execution here, so the sendResult below is not
				// reached on this path.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			callback.sendResult("success", "1");
		} else if(action.equals("callNum")){
			// The first argument is appended as-is to tel:, and ACTION_CALL places the call
			// directly instead of only opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+args.getString(0)));
			callback.getActivity().startActivity(intent);
			callback.sendResult("success", "1");
		} else if(action.equals("sendMsg")){
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_SENDTO);   
			// SENDTO with an smsto: URI opens a messaging app addressed to the first argument,
			// with no body text.
			intent.setData(Uri.parse("smsto:"+args.getString(0)));   
			callback.getActivity().startActivity(intent);
			callback.sendResult("success", "1");
		} else if(action.equals("getVersion")){
			PackageInfo pinfo =callback.getActivity().getPackageManager().getPackageInfo(callback.getActivity().getPackageName(),16384);
			callback.sendResult("success", pinfo.versionName);
		} else if ("blowMobile".equals(action)) {
			// Blanks the stored login identifiers and then ends the JVM with status 1, so the
			// caller never gets a reply. commit writes synchronously, which matters because the
			// exit follows at once.
			SharedPreferences sendFileSettings = callback.getActivity().getSharedPreferences(
					"userInfoSettings", AppUtil.getPrefsMode());
			SharedPreferences.Editor editor = sendFileSettings.edit();
			editor.putString("groupid", "");
			editor.putString("unitid", "");
			editor.putString("loginno", "");
			editor.putString("userid", "");
			editor.commit();
			System.exit(1);
		} else if ("detectPlugin".equals(action)) {
			// The cast requires the callback's activity to be a MainActivity; any other activity
			// throws ClassCastException.
			MainActivity ma = (MainActivity)callback.getActivity();
			SharedPreferences sendFileSettings = ma.getSharedPreferences(
					"userInfoSettings", AppUtil.getPrefsMode());
			SharedPreferences.Editor editor = sendFileSettings.edit();
			editor.putString("AndAssitant_eccode",MainActivity.eccode);
			editor.putString("AndAssitant_membermobile",MainActivity.memberMobile);
			editor.commit();
			// This changes a view's visibility, so the branch must run on the thread that owns
			// that view.
			ma.pluginTipView.setVisibility(View.GONE);
			ma.pluginDetected = true;
			callback.sendResult("success", "1");
		} else if("getMyPluginList".equals(action)){
			JSONObject jo = new JSONObject();
			jo.put("pluginList",PluginList.getMyPluginList());
			jo.put("WEB_URL", Globals.webUrl);
			SharedPreferences appRunInfoSetting = callback.getActivity().getSharedPreferences("appRunInfo",AppUtil.getPrefsMode());
			SharedPreferences.Editor editor = appRunInfoSetting.edit();
			// Fetching the plugin list is also what records lastLoginTime in appRunInfo.
			editor.putLong("lastLoginTime", CommonUtil.currentTimestamp().getTime());
			editor.commit();
			callback.sendResult("success", jo.toString());
		} else if("getSystemPalt".equals(action)){
			JSONObject jo = new JSONObject();
			jo.put("systemplat","android");
			jo.put("WEB_URL", Globals.webUrl);
			callback.sendResult("success", jo.toString());
		} else if("getServerUrlInfo".equals(action)){
			JSONObject jo = new JSONObject();
			jo.put("WEB_URL", Globals.webUrl);
			jo.put("loginno", MainActivity.memberMobile);
			jo.put("groupid", AppConfig.getGroupId());
			SharedPreferences appRunInfoSetting = callback.getActivity().getSharedPreferences("appRunInfo",AppUtil.getPrefsMode());
			// Stored as a string, it reads "false" until setIsAppInited has written "true".
			String isAppInited = appRunInfoSetting.getString("isAppInited", "false");
			jo.put("isAppInited", isAppInited);
			callback.sendResult("success", jo.toString());
		} else if("setIsAppInited".equals(action)){
			SharedPreferences appRunInfoSetting = callback.getActivity().getSharedPreferences("appRunInfo",AppUtil.getPrefsMode());
			SharedPreferences.Editor editor = appRunInfoSetting.edit();
			editor.putString("isAppInited", "true");
			editor.commit();
			callback.sendResult("success", "1");
		}
	}
}

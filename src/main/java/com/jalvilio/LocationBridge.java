/*
 * Location actions for script. locate asks CoreService's manager for a fix and answers later
 * through LocationCallback. isSimulateGps returns checkMockLocation's JSON verdict, and
 * startAutoLocation starts automatic location. checkMockLocation first reads the mock_location
 * secure setting. It then tests each app listed in t_pub_mock_location_soft for installation,
 * returning result "false" with a message at the first hit and "true" otherwise.
 */
package com.jalvilio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.jalvilio.sys.DBOperator;
import com.jalvilio.sys.service.CoreService;
import com.jalvilio.sys.util.Globals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationBridge implements JsPluginAction {

	/**
	 * 接口处理适配器
	 * @param action 分发操作
	 * @param args 接口参数
	 * @param callback 回调方法
	 * @throws JSONException
	 */
	@Override
	public void handle(String action, JSONArray args, JsCallback callback) throws JSONException {
		if("navigate".equals(action)){
			callback.sendResult("success", "1");
		}else if ("locate".equals(action)) {
			// No result is sent here; LocationCallback answers later with success or error.
			CoreService.getAdManager(callback.getActivity()).requestLocation(new LocationCallback(this, callback));
		}else if ("isSimulateGps".equals(action)) {
			String msg = checkMockLocation(callback.getActivity(), args.getJSONObject(0));
			callback.sendResult("success", msg);
		}else if("startAutoLocation".equals(action)){
			AdManager.startAutoLocation(callback.getActivity(), false);
			callback.sendResult("success", "1");
		}
	}
	
	public static String checkMockLocation(Context context, JSONObject param) {
		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("result", "true");
			// getInt without a default throws SettingNotFoundException when the setting is absent;
			// the catch reports it and carries on to the installed-app check.
			int isMockLocation = Settings.Secure.getInt(
					context.getContentResolver(), "mock_location");
			if (isMockLocation == 1) {
				resultJson.put("result", "false");
				resultJson
						.put("message", "系统检测到您开启了模拟定位，禁止"+param.getString("action"));
				return resultJson.toString();
			}
		} catch (Exception e) {
			Globals.handleException("获取是否模拟定位", e,
					context);
		}
		
		//检测手机是否有警告应用
		synchronized(DBOperator.lock){
			SQLiteDatabase db = DBOperator.getWritableDb(context);
			try {
				JSONArray mockLocationApps = DBOperator.queryJsonArray(db, "select * from t_pub_mock_location_soft", null);
				// Stops at the first listed package that is installed and names its softname in
				// the message.
				for(int i=0;i<mockLocationApps.length();i++){
					String softname = CommonUtil.toSafeString(mockLocationApps.getJSONObject(i).getString("softname"));
					String packagename = CommonUtil.toSafeString(mockLocationApps.getJSONObject(i).getString("packagename"));
					boolean isExist = AppUtil.isAppInstalled(context,packagename);
					if(isExist){
						resultJson.put("result", "false");
						resultJson
								.put("message", "系统检测到您安装了反定位软件“" + softname + "”，请先卸载");
						return resultJson.toString();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				// Closing in finally frees the database even when a row lacks softname or
				// packagename and getString throws.
				db.close();
			}
		}
		return resultJson.toString();
	}
}

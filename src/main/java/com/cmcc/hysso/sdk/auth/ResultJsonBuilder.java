package com.cmcc.hysso.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.hysso.sdk.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SSO SDK返回处理结果JSON处理
 */
public class ResultJsonBuilder {
	/**
	 * 发生内部错误时，返回的回调内容，参数：
	 * {"resultCode" : int, "resultString" : String}
	 * @param resultCode SDK内部错误码
	 * @return 回调JSONObject
	 */
	public static JSONObject errorJson(int resultCode) {
		// Codes not listed keep the empty string, so buildResult leaves out "resultString" and the
		// JSON carries only "resultCode".
		String resultStr = "";
		switch (resultCode) {
			case 102203:
				resultStr = "input param is null";
				break;
			case 102001:
				resultStr = "ssoservice bind failed.";
				break;
			case 102003:
				resultStr = "ssoservice connection return null.";
				break;
			case 102004:
				resultStr = "ssoservice exception and losted.";
				break;
			case 102005:
				resultStr = "ssoservice process overdued.";
				break;
			case 102006:
				resultStr = "ssoservice throw remote exception.";
				break;
			case 102202:
				resultStr = "app sign check failed";
				break;
			case 102204:
				resultStr = "get token is running";
				break;
			default:
				break;
		}
		return buildResult(resultCode, resultStr);
	}

	/**
	 * 发生内部错误时的回调内容，参数：{"resultCode" : int, "resultString" : String}
	 * @param resultCode SDK内部错误码
	 * @param resultStr SDK内部错误描述
	 * @return 回调JSONObject
	 */
	public static JSONObject buildResult(int resultCode, String resultStr) {
		// "resultString" is added only when non-empty, so a null or "" description gives just
		// {"resultCode": n}. On a JSONException the partly filled object is still returned.
		JSONObject json = new JSONObject();
		try {
			json.put("resultCode", resultCode);
			if (!TextUtils.isEmpty(resultStr)) {
				json.put("resultString", resultStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.info("JSONException : " + e.getMessage());
		}

		return json;
	}

	/**
	 * Return result of get pass user list operator.
	 * @param result sso service return value
	 * @return result json
	 */
	public static JSONObject userListResult(Bundle result) {
		JSONObject json = new JSONObject();
		try {
			// Values keep whatever type the service stored. A missing key gives null, and
			// JSONObject.put with null removes the key, so "resultCode" or "userlist" can be
			// absent.
			json.put("resultCode", result.get("resultCode"));
			json.put("userlist", result.get("userlist"));
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.info("JSONException : " + e.getMessage());
		}

		return json;
	}

	/**
	 * Return result of cert get command.
	 * @param returnCode result code
	 * @param cert return cert
	 * @return result json
	 */
	public static JSONObject certResult(int returnCode, String cert) {
		JSONObject json = new JSONObject();
		try {
			json.put("resultCode", returnCode);
			json.put("cert", cert);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.info("JSONException : " + e.getMessage());
		}

		return json;
	}

	/**
	 * Return result of get token operation.
	 * @param result sso service return value
	 * @return result json
	 */
	public static JSONObject appAuthResult(Bundle result) {
		JSONObject json = new JSONObject();
		try {
			// Fixed at 102000 because commandResult calls this only after the service reported
			// 102000.
			json.put("resultCode", 102000);
			json.put("appsecret", result.getString("appsecret"));
			json.put("passid", result.getString("passid"));
			json.put("token", result.getString("token"));
			String password = result.getString("password");
			if (!TextUtils.isEmpty(password)) {
			}
			// Only key names are logged, never the values.
			LogUtil.info("json keys = " + json.names());
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.info("JSONException : " + e.getMessage());
		}

		return json;
	}

	/**
	 * Return result of get sim info operator.
	 * @param result sso service return value
	 * @return sim info, {"resultCode":int,"simCount":int,"sdkVersion":int,"defaultDataSimId":int,"simInfo":[...]}
	 */
	public static JSONObject simInfoResult(Bundle result) {
		JSONObject json = new JSONObject();
		try {
			int simCount = result.getInt("simCount");

			json.put("resultCode", result.getInt("resultCode"));
			json.put("simCount", simCount);
			json.put("sdkVersion", result.getInt("sdkVersion"));

			// -1 marks an absent key, so only a non-negative id is written here.
			int dfltDataSimId = result.getInt("defaultDataSimId", -1);
			if (dfltDataSimId >= 0){
				json.put("defaultDataSimId", dfltDataSimId);
			}
			if (simCount > 0) {
				json.put("defaultDataSimId", result.getInt("defaultDataSimId"));
				String simInfo = result.getString("simInfo");
				if (!TextUtils.isEmpty(simInfo)) {
					// simInfo must be a JSON array string. Malformed text throws and is caught
					// below, leaving the fields already put.
					JSONArray ja = new JSONArray(simInfo);
					if (ja != null) {
						json.put("simInfo", ja);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.info("JSONException : " + e.getMessage());
		}

		return json;
	}

	/**
	 * Build return result by ssoservice result.
	 * @param result reuslt return from ssoservice
	 * @return result json
	 */
	public static JSONObject commandResult(Bundle result) {
		// getInt gives 0 for a missing key. A missing commandid therefore falls to the default
		// branch, and a missing resultCode takes the error path.
		int commandId = result.getInt("commandid");
		int returnCode = result.getInt("resultCode");
		JSONObject json;
		LogUtil.info("commandid = " + commandId);

		//根据结果码返回结果内容
		if (102000 != returnCode) {
			try {
				json = buildResult(returnCode, result.getString("resultString"));
			} catch (Exception e) {
				e.printStackTrace();
				json = new JSONObject();
			}
		} else {
			// Success results are shaped by command id. Ids not listed get only
			// {"resultCode":102000}.
			switch (commandId) {
				case 3:
				case 4:
				case 5:
				case 6:
				case 16:
				case 36:
				case 37:
				case 38:
				case 40:
					json = appAuthResult(result);
					break;
				case 7:
				case 8:
					json = userListResult(result);
					break;
				case 17:
					// returnCode is always 102000 on this branch.
					json = certResult(returnCode, result.getString("cert"));
					break;
				case 39:
					json = simInfoResult(result);
					break;
				default:
					json = buildResult(returnCode, null);
					break;
			} // End of switch
		} // End of else

		return json;
	}
}

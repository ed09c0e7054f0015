/*
 * AsyncTask that sends telNum to the server through HttpUtil.requestSafely, choosing the interface
 * by requestType. The response is handled back on the main thread in onPostExecute, which sends
 * the handler what 1 with requestType when response_code is "0000", or what 2 with response_desc
 * for other codes. An empty response or any exception sends what 3 with requestType.
 */
package com.calnolor.jttxl.ui.password;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.UIHelper;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取验证码
 * 
 */
public class GetCodeTask extends AsyncTask {

	String telNum;
	Context context;
	private Handler handler;
	// 请求类型，决定调用哪个验证码接口
	private String requestType;

	public GetCodeTask(Context context, String telNum, Handler handler,
			String requestType) {
		this.telNum = telNum;
		this.context = context;
		this.handler = handler;
		this.requestType = requestType;
	}

	protected String sendCodeRequest(String... params) {

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("telNum", telNum);
		// appSource "1" is added only when isPackageSignAlt reports true; otherwise the request
		// carries telNum alone.
		if (VWeChatApplication.getInstance().isPackageSignAlt(context)) {
			paramsMap.put("appSource", "1");
		}
		HashMap<String, File> fileMap = new HashMap<String, File>();
		// "0" selects 6030 and "1" selects 6031. Any other value, including null, falls through to
		// 6035.
		if ("0".equals(requestType)) {
			return HttpUtil.getInstance().requestSafely(paramsMap,
					"6030");
		} else if ("1".equals(requestType)) {
			return HttpUtil.getInstance().requestSafely(paramsMap,"6031");
		} else {
			return HttpUtil.getInstance().requestSafely(paramsMap,
					"6035");
		}
	}

	protected void handleResponse(String str) {
		JSONObject jsonObject;
		try {
			// Both null and "" go to the else branch, which shows a toast and reports what 3, so
			// the handler can tell which request type failed.
			if (!"".equals(str) && str != null) {
				jsonObject = new JSONObject(str);

			} else {
				UIHelper.showToast(context, "连接异常，请检查网络！");
				// 获取网络失败
				Message msg = new Message();
				msg.what = 3;
				msg.obj = requestType;
				handler.sendMessage(msg);
				return;
			}
			if (jsonObject.getString("response_code").equals("0000")) {// 成功
				Message msg = new Message();
				msg.what = 1;
				msg.obj = requestType;
				handler.sendMessage(msg);
			} else {// 失败
				// If response_desc is absent, getString throws and the catch reports what 3
				// instead of 2.
				String responseDesc = jsonObject.getString("response_desc");
				Message msg = new Message();
				msg.what = 2;
				msg.obj = responseDesc;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = requestType;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The execute arguments are ignored; the request uses only the fields set in the
		// constructor.
		return sendCodeRequest();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((String) result);
	}
}

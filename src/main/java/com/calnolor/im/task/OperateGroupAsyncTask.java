/*
 * Runs a group operation request over HTTP off the main thread and reports the result to the
 * Handler given at construction. The arguments are a command, a room JID, a user JID and an
 * integer code. The user JID and the code are stored so that onPostExecute can send them as obj
 * and arg1 with what set to 0 on success. Failures map to what 1 for a nonzero JSON code, -2 for
 * unparsable JSON and -1 when no response arrives.
 */
package com.calnolor.im.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.calnolor.nim.utily.http.HttpURLTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateGroupAsyncTask extends AsyncTask {
	private Handler handler;
	private int operateCode;
	private String userJid = "";

	public OperateGroupAsyncTask(Handler newHandler) {
		this.handler = newHandler;
	}

	private String sendOperateRequest(String... params) {
		Map<String, String> map = new HashMap<String, String>();

		try {
			// Waits one second before sending the request; an interrupt is only logged and the
			// request still goes out.
			Thread.sleep(1000L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		this.userJid = params[2];
		map.put("cmd", params[0]);
		map.put("roomJID", params[1]);
		map.put("userJID", params[2]);
		this.operateCode = Integer.valueOf(params[3]).intValue();
		return HttpURLTools.sendRequest("http://203.0.113.10:8080/nmuc.jsp", map);
	}

	@Override
	protected Object doInBackground(Object... parmas) {
		return sendOperateRequest((String[]) parmas);
	}

	@Override
	protected void onPostExecute(Object result) {
		String resultStr = (String) result;
		if (resultStr != null) {
			try {
				JSONObject resultJson = new JSONObject(resultStr);
				Message message = this.handler.obtainMessage();
				if (resultJson.optInt("code") == 0) {
					message.what = 0;
					message.obj = this.userJid;
					message.arg1 = this.operateCode;
					this.handler.sendMessage(message);
				} else {
					this.handler.sendEmptyMessage(1);
				}
			} catch (JSONException e) {
				this.handler.sendEmptyMessage(-2);
			}
		} else {
			this.handler.sendEmptyMessage(-1);
		}
	}
}

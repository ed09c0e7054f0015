/*
 * Sends one batch of cached logs to the log upload URL, or an empty log list when constructed with
 * null logs, and reports the server's resultCode and config in a Bundle through BaseAuth.Callback.
 * upload signs msgid@systemtime, wraps the reformatted logs in a header/body JSON object and
 * chooses plain HTTP or HTTPS with a pinned certificate from the URL scheme. The HttpRequest
 * callback turns the reply into the result Bundle.
 */
package com.cmcc.hysso.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cmcc.hysso.auth.BaseAuth;
import com.cmcc.hysso.sdk.AuthSdk;

public class LogUploader {
    private Context context;
    private JSONArray logs = null;

    public LogUploader(Context context, JSONArray logs) {
        this.context = context;
        this.logs = logs;
    }

    public void upload(final BaseAuth.Callback callback) {
        JSONArray logs = buildUploadLogs();
        String msgid = CommonUtil2.generateUuid();
        String systemtime = CommonUtil2.formatNow();
        // The hex MD5 of the RSA private-key signature over msgid, "@" and systemtime; the header
        // carries msgid and systemtime next to it.
        String sign = Md5Util.md5Hex(RsaUtil.getInstance(context).signWithPrivateKey((msgid + "@" + systemtime).getBytes()));
        JSONObject body = new JSONObject();

        // buildUploadLogs never returns null, so this block always runs; a JSON failure reports
        // 102299 and nothing is sent.
        if (logs != null) {
            try {
                JSONObject header = new JSONObject();
                header.put("sign", sign);
                header.put("msgid", msgid);
                header.put("systemtime", systemtime);
                body.put("header", header);
                JSONObject msg = new JSONObject();
                msg.put("log", logs);
                body.put("body", msg);
            } catch (Exception e) {
                e.printStackTrace();
                Bundle data = new Bundle();
                data.putInt("resultCode", 102299);
                callback.onResult(data);
                return;
            }
            Logger.debug("UPLOAD LOG CONTENT: " + body.toString());
        }

        String strBody = body.toString();
        String url = AuthSdk.getLogUploadUrl(context);
        HttpRequest request = new HttpRequest(context, url, null, strBody, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Map<String, String> headers, String response) {
                Bundle result = new Bundle();
                // A null logs field marks a config-check request, which the result flags with
                // checkuploadconfig.
                if (LogUploader.this.logs == null) {
                    result.putBoolean("checkuploadconfig", true);
                }
                // A null response covers timeouts, exceptions, non-200 statuses and body read
                // failures, and all of them are reported as 102102.
                if (response == null) {
                    Logger.info("log upload response is null");
                    result.putInt("resultCode", 102102);
                    callback.onResult(result);
                } else {
                    JSONObject responseObject;
                    try {
                        responseObject = new JSONObject(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that cannot be parsed becomes an empty object, so resultCode
                        // falls back to 102102 and config to an empty string.
                        responseObject = new JSONObject();
                    }
                    int resultCode = responseObject.optInt("resultCode", 102102);
                    String config = responseObject.optString("config", "");
                    result.putInt("resultCode", resultCode);
                    result.putString("config", config);
                    callback.onResult(result);
                }
            }
        });

        Logger.info("mUrl : " + url);
        // An empty URL reports 102102 at once, and the HttpRequest built above is never started.
        if (TextUtils.isEmpty(url)) {
            Logger.warn("log upload url is empty now. wait...");
            Bundle data = new Bundle();
            data.putInt("resultCode", 102102);
            callback.onResult(data);
        } else if (url.startsWith("http://")) {
            // A null network makes the request use the default route.
            request.requestGetViaNetwork(null);
        } else {
            request.requestGetPinnedHttps();
        }
    }

    /**
     * Rebuilds each entry from its JSON string so that reformatting the times leaves the caller's
     * array unchanged; an entry that is not a JSON object throws JSONException and is skipped.
     */
    private JSONArray buildUploadLogs() {
        JSONArray uploadLogs = new JSONArray();
        if (logs != null) {
            for (int i = 0; i < logs.length(); i++) {
                try {
                    String reqObjStr = logs.getJSONObject(i).toString();
                    JSONObject reqObj = new JSONObject(reqObjStr);
                    String reqDt = reqObj.optString("requestTime");
                    String resDt = reqObj.optString("responseTime");
                    reqDt = CommonUtil2.formatTimestampString(reqDt);
                    resDt = CommonUtil2.formatTimestampString(resDt);
                    reqObj.put("requestTime", reqDt);
                    reqObj.put("responseTime", resDt);

                    uploadLogs.put(reqObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return uploadLogs;
    }
}

/*
 * Syncs two kinds of per-user state with a server through HttpUtil.requestAes and mirrors the
 * results into ACache.getDefault(). fetchPrivilegedInfo asks for a privileged-identity flag and
 * its description, caches both and broadcasts PRIVILEGED_INFO_KEY so listeners can reread the
 * cache. applyServiceNoSettings downloads the on/off state of the services in SERVICE_CODES and
 * writes each as "true" or "false" under the current user name plus the service name. When the
 * server holds no state yet, it falls back to uploadServiceSettings(false), which builds
 * comma-separated open and closed code lists and posts them on a plain thread. Both fetches parse
 * their reply on the UI thread in onPostExecute, so their cache writes and broadcasts happen
 * there.
 */
package com.calnolor.jttxl.util;

import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InitIdentitySetUtil {
    private static InitIdentitySetUtil instance = null;
    /**
     * Serves both as the ACache key for the "true"/"false" privileged flag and as the broadcast
     * action sent after the flag is updated.
     */
    public static String PRIVILEGED_INFO_KEY = "My_Privileged_Info";
    /**
     * ACache key for the dictIdDesc text, which is stored whichever way the flag goes.
     */
    public static String PRIVILEGED_INFO_NAME_KEY = "My_Privileged_Info_Name";

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static InitIdentitySetUtil getInstance() {
        if(instance == null) {
            instance = new InitIdentitySetUtil();
        }
        return instance;
    }

    /**
     * Sends request "14101" with an empty parameter map on an AsyncTask; the HTTP call runs in
     * doInBackground and the reply is handled on the UI thread.
     */
    public void fetchPrivilegedInfo() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> data = new HashMap<String, String>();
                String response = HttpUtil.getInstance().requestAes(data, "14101");
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                handleResponse(result);
            }

            protected void handleResponse(String result) {
                // Counts every delivered result before any check, so empty or unparseable replies
                // still increase it.
                requestCount++;
                // An empty or null reply is dropped with no cache write and no broadcast, so any
                // values cached earlier stay in place.
                if (!StringUtils.isEmpty(result)) {
                    JSONObject jsonResult;
                    try {
                        // A body that is not JSON ends handling without any output.
                        jsonResult = JSON.parseObject(result);
                    } catch (Exception e) {
                        return;
                    }
                    if (jsonResult != null && !jsonResult.isEmpty()) {
                        try {
                            // "0000" is the only response_code treated as success; here
                            // response_body is parsed as plain JSON, unlike the 14201 reply, which
                            // is decrypted first.
                            if (!jsonResult.isEmpty() && "0000".equals(jsonResult.getString("response_code"))) {
                                JSONObject jsResposeBody = JSON.parseObject(jsonResult.getString("response_body"));
                                if (jsResposeBody != null && !jsResposeBody.isEmpty()) {
                                    String dictKey = jsResposeBody.getString("dictKey");
                                    // Only dictKey "0" marks the user as privileged; any other
                                    // value, including a missing key, stores "false".
                                    if ("0".equals(dictKey)) {
                                        ACache.getDefault().put(PRIVILEGED_INFO_KEY, "true");
                                        ACache.getDefault().put(PRIVILEGED_INFO_NAME_KEY, jsResposeBody.getString("dictIdDesc"));
                                    } else {
                                        ACache.getDefault().put(PRIVILEGED_INFO_KEY, "false");
                                        ACache.getDefault().put(PRIVILEGED_INFO_NAME_KEY, jsResposeBody.getString("dictIdDesc"));
                                    }
                                    // Sent only after both cache entries are written, so a
                                    // receiver that reads them on this action sees the new values.
                                    Intent intent = new Intent(PRIVILEGED_INFO_KEY);
                                    VWeChatApplication.getAppContext().sendBroadcast(intent);
                                }
                            }
                        } catch (Exception e) {}
                    }
                }
            }

        }.execute();
    }

    /**
     * Maps seven service display names to single-digit codes "1" to "7", which are matched against
     * the server's typeOpen and typeClose lists. The names also form the per-user cache keys (user
     * name + name) and the SPUtils keys read by uploadServiceSettings.
     */
    public static Map<String, String> SERVICE_CODES = new HashMap<String, String>() {{
        put("我的私号", "1");
        put("我的云盘", "2");
        put("139邮箱", "3");
        put("视听休闲", "4");
        put("我的出行", "5");
        put("新闻速递", "6");
        put("我的理财", "7");
    }};

    /**
     * Shared by every fetchPrivilegedInfo call on the instance, because each anonymous task
     * increments this outer field.
     */
    int requestCount = 0;

    /**
     * Sends request "14201" on an AsyncTask and, on success, decrypts response_body with a key
     * built from the application and the current user name before parsing it.
     */
    public void applyServiceNoSettings() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> data = new HashMap<String, String>();
                String result = HttpUtil.getInstance().requestAes(data, "14201");
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                handleResponse(result);
            }

            protected void handleResponse(String result) {
                if (!StringUtils.isEmpty(result)) {
                    JSONObject jsonResult;
                    try {
                        jsonResult = JSON.parseObject(result);
                    } catch (Exception e) {
                        return;
                    }
                    if (jsonResult != null && !jsonResult.isEmpty()) {
                        if ("0000".equals(jsonResult.getString("response_code"))) {
                            try {
                                String key = AESUtil.getAesKey(VWeChatApplication.getSharedInstance(), LoginUtil.getCurrentUserName());
                                String originalData = AESUtil.decode(key,
                                        jsonResult.getString("response_body"));
                                JSONObject jsResposeBody = JSON.parseObject(originalData);
                                String enableList = jsResposeBody.getString("typeOpen");
                                String disableList = jsResposeBody.getString("typeClose");
                                // When both lists are empty or missing, the server holds no
                                // settings yet, so the local ones are pushed with isFirst false,
                                // which also rewrites the per-user cache from SPUtils.
                                if(StringUtils.isEmpty(enableList) && StringUtils.isEmpty(disableList)) {
                                    //需要上传初始的开关设置
                                    uploadServiceSettings(false);
                                } else {
                                    //把网络上的设置刷到本地
                                    Iterator<String> iter = SERVICE_CODES.keySet().iterator();
                                    while(iter.hasNext()) {
                                        String key1 = iter.next();
                                        String code = SERVICE_CODES.get(key1);
                                        // Codes are matched with String.contains, so a code found
                                        // in both lists ends up "true", and a service in neither
                                        // list keeps its old cache entry. Example: enable "1,3"
                                        // and disable "2" give 1 and 3 true, 2 false, and 4 to 7
                                        // unchanged. A missing list throws NullPointerException as
                                        // soon as it is consulted, which the catch below prints.
                                        if (enableList.contains(code)) {
                                            String value = "true";
                                            ACache.getDefault().put(LoginUtil.getCurrentUserName() + key1, value);
                                        } else if (disableList.contains(code)) {
                                            String value = "false";
                                            ACache.getDefault().put(LoginUtil.getCurrentUserName() + key1, value);
                                        }
                                    }
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                            // Sent for every "0000" reply after the try block, so it also fires
                            // when parsing hit the NullPointerException or when the upload path
                            // was taken.
                            Intent intent = new Intent("mMeServiceNoUpdateFlag");
                            VWeChatApplication.getAppContext().sendBroadcast(intent);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Builds typeOpen and typeClose from local state on the calling thread, then sends request
     * "14202" on a new thread. With isFirst true it reads the per-user ACache entries; with false
     * it reads SPUtils and also writes that state into ACache.
     */
    public void uploadServiceSettings(final Boolean isFirst) {
        String enableList = "";
        String disableList = "";
        // Each is assigned exactly once below so the Runnable can capture it as a final local.
        final String typeOpen;
        final String typeClose;
        Iterator<String> iter = SERVICE_CODES.keySet().iterator();
        while(iter.hasNext()) {
            String key = iter.next();
            String code = SERVICE_CODES.get(key);
            if (isFirst) {
                //取本地数据
                String value = ACache.getDefault().getAsString(LoginUtil.getCurrentUserName() + key);
                String defaultValue = "false";
                // Anything other than the exact string "false", including a missing entry, counts
                // as enabled.
                if (!defaultValue.equals(value)) {
                    enableList += code + ",";
                } else {
                    disableList += code + ",";
                }
            } else {
                // SPUtils is keyed by the bare service name, not the per-user key, and its value
                // is copied into the per-user cache entry.
                boolean enabled = SPUtils.getBooleanOrTrue(VWeChatApplication.getSharedInstance(), key);
                if(enabled) {
                    enableList += code + ",";
                    String value = "true";
                    ACache.getDefault().put(LoginUtil.getCurrentUserName() + key, value);
                } else {
                    disableList += code + ",";
                    String value = "false";
                    ACache.getDefault().put(LoginUtil.getCurrentUserName() + key, value);
                }
            }
        }
        // Drops the single trailing comma. Example: codes 1 and 3 enabled give "1,3,", which is
        // trimmed to "1,3". The order follows HashMap iteration, not the numeric codes, and an
        // empty list stays "".
        if(enableList.endsWith(",")) {
            typeOpen = enableList.substring(0, enableList.length() - 1);
        } else {
            typeOpen = enableList;
        }
        if(disableList.endsWith(",")) {
            typeClose = disableList.substring(0, disableList.length() - 1);
        } else {
            typeClose = disableList;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("typeOpen", typeOpen);
                data.put("typeClose", typeClose);
                String result = HttpUtil.getInstance().requestAes(data, "14202");
                // Only a "0000" code is looked for, and no outcome reaches the caller; the success
                // message goes through LogUtils, whose methods do nothing.
                JSONObject jsonResult = JSON.parseObject(result);
                if (jsonResult != null && !jsonResult.isEmpty()) {
                    if ("0000".equals(jsonResult.getString("response_code"))) {
                        LogUtils.logInfo("uploadServiceNo", "上传成功");
                    }
                }
            }
        }).start();
    }
}

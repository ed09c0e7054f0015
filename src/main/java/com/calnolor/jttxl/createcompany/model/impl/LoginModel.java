/*
 * Performs the login request on a worker thread and reports the outcome on the UI thread of the
 * Activity passed as context. Each call generates a fresh 256-character AES key and sends it with
 * credentials chosen by login type plus device details. The same key decrypts a successful body
 * and is saved under the username, after which each listed company's group id and logo are stored.
 * Failure responses reach the listener with the key in their description.
 */
package com.calnolor.jttxl.createcompany.model.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.createcompany.model.ILoginModel;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.ui.im.announcement.util.GGUtil;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.DeviceUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.SPUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginModel implements ILoginModel {
    private Context context;
    private ACache cache;
    private IBusinessListener listener;
    /**
     * Written by each login run and read by that run's UI-thread callback; a newer login call
     * replaces it.
     */
    private String aesKey;
    /**
     * Sent only with type 3 logins. Callers set it through setCode before login, and it keeps its
     * value between calls.
     */
    private String code;

    public void setCode(String code) {
        this.code = code;
    }



    public LoginModel(Context context, IBusinessListener listener) {
        this.context = context;
        this.listener = listener;
        cache = ACache.get(context);
    }

    @Override
    public void login(final String username, final String secret, final int type) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Without a listener nothing is done: no key, no cache changes and no request.
                if (listener == null) return;
                VWeChatApplication.getInstance().setConnected(false);
                aesKey = GGUtil.getStringRandom(256);

                LoginUtil.clearEnterpriseCache();
                String endpoint = "9001";
                HashMap<String, String> reqmap = new HashMap<String, String>();
                reqmap.put("aesKey", aesKey);
                reqmap.put("username", username);
                // Types 0 and 3 send an encrypted password and set LOGINFLAG to "true". Types 1
                // and 2 send a verify code or the application's temporary session id and set it to
                // "false". Any other type keeps endpoint "9001", sends no credential and leaves
                // LOGINFLAG as it was.
                switch (type) {
                    case 0: // 0 login
                        reqmap.put("password", EyouthTools.encrypt(secret));
                        endpoint = "9001";
                        cache.put("LOGINFLAG", "true");
                        break;
                    case 1: // 1 verifycode login
                        reqmap.put("verifyCode", secret);
                        endpoint = "9005";
                        cache.put("LOGINFLAG", "false");
                        break;
                    case 2:
                        reqmap.put("sessionId", VWeChatApplication.getInstance().getTemporaryText());
                        endpoint = "9006";
                        cache.put("LOGINFLAG", "false");
                        break;
                    case 3:
                        reqmap.put("password", EyouthTools.encrypt(secret));
                        reqmap.put("code", code);
                        endpoint = "9010";
                        cache.put("LOGINFLAG", "true");
                        break;
                }
                // The client details below are added for every login type.
                String clientVersion = AppUtils.getVersionName(VWeChatApplication.getAppContext());
                reqmap.put("clientType", "android");
                reqmap.put("imei", DeviceUtil.getDeviceUniqueId(context));
                reqmap.put("clientVersion", clientVersion);
                reqmap.put("clientModel", Build.MODEL);
                final String result = HttpUtil.getInstance().requestMixed(reqmap, endpoint);
                // The raw reply is logged before parsing. The cast in the next statement requires
                // context to be an Activity; otherwise a ClassCastException is thrown on this
                // worker thread.
                LogFileUtil.getInstance().log(result);
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // An empty reply becomes a blank HttpResponse for the listener.
                        if (StringUtils.isEmpty(result)) {
                            listener.onHttpResponse(new HttpResponse());
                        } else {
                            HttpResponse response = JSON.parseObject(result, HttpResponse.class);
                            String responseCode = response.getResponseCode();
                            if ("0000".equals(responseCode)) {
                                // A success code with an empty body goes to onHttpResponse, not
                                // onJsonResult.
                                if (StringUtils.isNotEmpty(response.getResponseBody())) {
                                    String encryptJson = response.getResponseBody();
                                    // decryptJson's result may be null, and the listener receives
                                    // it as is, before the null check below.
                                    JSONObject json = AllUtil.decryptJson(aesKey, encryptJson);
                                    AESUtil.saveAesKey(context, username, aesKey);
                                    listener.onJsonResult(json);

                                    if (json != null) {
                                        String comanyList = json.getString("companyList");
                                        try {
                                            // The companyList string is re-read with org.json. A
                                            // missing key in any entry throws JSONException, which
                                            // ends the loop and leaves later companies unsaved.
                                            JSONArray jsonArray = new JSONArray(comanyList);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                org.json.JSONObject jsonObject = (org.json.JSONObject) jsonArray.get(i);
                                                String companyLogo = (String) jsonObject.get("corplogo");
                                                String corpId = (String) jsonObject.get("corpId");
                                                String memberID = (String) jsonObject.get("memberID");
                                                String CLIQUE_ID = (String) jsonObject.get("CLIQUE_ID");
                                                //存储集团ID与企业图标
                                                SPUtils.put(context, corpId + "COPID", CLIQUE_ID);
                                                // Keys combine ids: corpId "c1" and memberID "m9"
                                                // give "c1COPID" for the group id and "c1iconm9" for
                                                // the logo.
                                                SPUtils.put(context, corpId + "icon" + memberID, companyLogo);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }


                                } else {
                                    listener.onHttpResponse(response);
                                }

                            } else if (listener != null) {
                                // The description carries this run's AES key, so the listener can
                                // decrypt the error body with it.
                                response.setResponseDesc(aesKey);
                                listener.onHttpResponse(response);
                            }
                        }
                    }
                });
            }
        }).start();
    }
}

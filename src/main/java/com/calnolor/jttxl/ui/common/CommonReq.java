/*
 * Singleton that sends requests through HttpUtil on background threads and caches what comes back
 * in an ACache. sendModuleLog, loadTopList and loadUserSettings each start their own thread and
 * build a parameter map. The last two pass that map to request or requestJson, which make the call
 * on that same thread, check response_code and hand the body to a ResultCallback. loadTopList
 * stores the service list and clears per-user and per-version first-launch flags. loadUserSettings
 * stores per-corp, per-member settings, and both of its callbacks end with a broadcast. The last
 * response code read is kept in one field shared by all callers.
 */
package com.calnolor.jttxl.ui.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.im.workplatform.model.TopModel;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonReq {
    /**
     * Last response_code parsed by request or requestJson; the singleton is shared, so requests
     * running on different threads overwrite each other's value here.
     */
    private String responseCode;
    private Context appContext;
    private ACache cache;
    private final String suffix = "_by_v";
    private static volatile CommonReq instance = null;

    private CommonReq(Context context) {
        // Keeps only the application context, so the process-wide instance does not hold on to
        // whatever Activity or Service was passed in.
        appContext = context.getApplicationContext();
        cache = ACache.get(appContext);
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock makes sure only one is created. The context passed on later
     * calls is ignored.
     */
    public static CommonReq getInstance(Context context) {
        if (instance == null) {
            synchronized (CommonReq.class) {
                if (instance == null)
                    instance = new CommonReq(context);
            }
        }
        return instance;
    }

    /**
     * Reports use of a module to the server on a new thread; the reply from requestAes is not
     * read.
     */
    public void sendModuleLog(final String moduleId) {
        //9100模块log日志
        new Thread(new Runnable() {
            @Override
            public void run() {
                // app_type defaults to hzl and becomes zhxy only when the alternate package
                // signature matches.
                String appVersion = "hzl";
                boolean isZHX = VWeChatApplication.getInstance().isPackageSignAlt(appContext);
                if (isZHX) {
                    appVersion = "zhxy";
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
                Date curDate = new Date(System.currentTimeMillis());
                String str = formatter.format(curDate);
                Map<String, String> map = new HashMap<>();
                // Concatenating with an empty string turns a null moduleId into the text null
                // rather than putting a null value in the map.
                map.put("moduleId", ""+moduleId);
                map.put("telnum", LoginUtil.getCurrentUserName());
                map.put("create_time", str);
                map.put("app_type", appVersion);
                map.put("client_type", "android");
                // client_version is an empty string when the package lookup fails.
                map.put("client_version", getVersionName());
                HttpUtil.getInstance().requestAes(map, "9100");
            }
        }).start();
    }

    /**
     * Fetches the list of top service entries on a worker thread, caches it and notifies listeners
     * with a broadcast.
     */
    public void loadTopList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("userId", LoginUtil.getCurrentMemberId());
                map.put("clientType", "android");
                // The first-launch flags are read before the request and sent as the strings true
                // or false, so the server sees their state from before this call.
                map.put("clientFirst", "" + isClientFirst());
                map.put("versionFirst", "" + isVersionFirst());
                map.put("clientModel", Build.MODEL);
                // Checked in order: the main signature wins over the alternate one, and anything
                // else is reported as VWT.
                if (VWeChatApplication.getInstance().isPackageSign(appContext))
                    map.put("platform", "OL");
                else if (VWeChatApplication.getInstance().isPackageSignAlt(appContext))
                    map.put("platform", "ZHX");
                else
                    map.put("platform", "VWT");
                // request blocks this worker thread, so both callbacks below also run here and not
                // on the main thread.
                request(map, "9009", new ResultCallback() {
                    @Override
                    public void onSuccess(String responseCode, long responseTime, String body) {
                        if (!StringUtils.isEmpty(body)) {
                            // The body is a JSON array of TopModel. OPENLIST keeps the service
                            // numbers of entries whose isOpen is 1, each followed by a semicolon;
                            // entries 11 (open), 12 (closed) and 13 (open) give 11;13;.
                            List<TopModel> topList = JSONArray.parseArray(body, TopModel.class);
                            String openList = "";
                            for (TopModel top : topList) {
                                if (top.getIsOpen() == 1) {
                                    if (!StringUtils.isEmpty(openList)) {
                                        openList += top.getServiceNo() + ";";
                                    } else {
                                        openList += top.getServiceNo() + ";";
                                    }
                                }
                            }
                            // The cache writes and the broadcast happen only for a non-empty body,
                            // but an empty body still clears the first-launch flags below.
                            getCache().put("OPENLIST", openList);
                            getCache().put("TOPLIST", body);
                            Intent intent = new Intent("com.calnolor.jttxl.V2");
                            intent.putExtra("type", 3);
                            appContext.sendBroadcast(intent);
                        }
                        Log.e("AppLog", "onSuccess");
                        // After any reply, success or error, both flags are set to false, so the
                        // next call reports false until the user or version changes.
                        if (isClientFirst()) {
                            getCache().put(buildClientKey(), "false");
                        }
                        if (isVersionFirst()) {
                            getCache().put(buildVersionKey(), "false");
                        }
                    }

                    @Override
                    public void onError(String responseCode, String result) {
                        Log.e("AppLog", "onError:" + responseCode + "_result:" + result);
                        if (isClientFirst()) {
                            getCache().put(buildClientKey(), "false");
                        }
                        if (isVersionFirst()) {
                            getCache().put(buildVersionKey(), "false");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 拉取用户配置并写入缓存
     */
    public void loadUserSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                // memberId and corpId are captured before the request, so the callback writes keys
                // for the user who was current when it started.
                final String memberId = LoginUtil.getCurrentMemberId();
                final String corpId = LoginUtil.getCorpIdFromCache(ACache.getDefault());
                params.put("toUserId", LoginUtil.getCurrentMemberId());
                // The reply is read with requestJson, which takes response_body as it is, without
                // the decryption step used by request.
                requestJson(params, "110160", new ResultCallback() {
                    @Override
                    public void onSuccess(String responseCode, long responseTime, String body) {
                        try {
                            ACache cache = ACache.getDefault();
                            // An empty body or an empty JSON array is treated as having no
                            // settings.
                            if (!StringUtils.isEmpty(body) && !body.equals("[]")) {
                                // Numbered fields 1 to 6 map to named settings. Each is stored
                                // under corpId + name + memberId, so corpId c9 and memberId m5
                                // give c9personalitym5, and a missing field stores an empty
                                // string.
                                JSONObject jsonBody = JSON.parseObject(body);
                                if (jsonBody.containsKey("1")) {
                                    String personality = jsonBody.getString("1");
                                    cache.put(corpId + "personality" + memberId, personality);
                                } else {
                                    cache.put(corpId + "personality" + memberId, "");
                                }
                                if (jsonBody.containsKey("2")) {
                                    String map = jsonBody.getString("2");
                                    cache.put(corpId + "map" + memberId, map);
                                } else {
                                    cache.put(corpId + "map" + memberId, "");
                                }
                                if (jsonBody.containsKey("3")) {
                                    String phone = jsonBody.getString("3");
                                    cache.put(corpId + "phone" + memberId, phone);
                                } else {
                                    cache.put(corpId + "phone" + memberId, "");
                                }
                                if (jsonBody.containsKey("4")) {
                                    String iconi = jsonBody.getString("4");
                                    cache.put(corpId + "iconi" + memberId, iconi);
                                } else {
                                    cache.put(corpId + "iconi" + memberId, "");
                                }
                                if (jsonBody.containsKey("5")) {
                                    String guanggao = jsonBody.getString("5");
                                    cache.put(corpId + "guanggao" + memberId, guanggao);
                                } else {
                                    cache.put(corpId + "guanggao" + memberId, "");
                                }
                                if (jsonBody.containsKey("6")) {
                                    String dunxinqunfa = jsonBody.getString("6");
                                    cache.put(corpId + "dunxinqunfa" + memberId, dunxinqunfa);
                                } else {
                                    cache.put(corpId + "dunxinqunfa" + memberId, "");
                                }
                                if (jsonBody.containsKey("bossCorpNum")) {
                                    String bossCorpNum = jsonBody.getString("bossCorpNum");
                                    cache.put(corpId + "bossCorpNum" + memberId, bossCorpNum);
                                } else {
                                    cache.put(corpId + "bossCorpNum" + memberId, "");
                                }
                            } else {
                                // Only the six numbered settings are blanked here; a previously
                                // cached bossCorpNum stays as it was.
                                cache.put(corpId + "personality" + memberId, "");
                                cache.put(corpId + "map" + memberId, "");
                                cache.put(corpId + "phone" + memberId, "");
                                cache.put(corpId + "iconi" + memberId, "");
                                cache.put(corpId + "guanggao" + memberId, "");
                                cache.put(corpId + "dunxinqunfa" + memberId, "");
                            }
                        } catch (Exception e) {
                        } finally {
                            // This broadcast runs even when parsing throws, so listeners are told
                            // to refresh whatever the outcome; onError sends the same broadcast.
                            Intent intent1 = new Intent("com.bramero.voipapp9");
                            intent1.putExtra("Slidingchanged", 2222);
                            VWeChatApplication.getInstance().sendBroadcast(intent1);
                        }
                    }

                    @Override
                    public void onError(String responseCode, String result) {
                        Log.e("AppLog", "onError:" + responseCode + "_result:" + result);
                        Intent intent1 = new Intent("com.bramero.voipapp9");
                        intent1.putExtra("Slidingchanged", 2222);
                        VWeChatApplication.getInstance().sendBroadcast(intent1);
                    }
                });
            }
        }).start();
    }

    /**
     * Per-user, per-version key: user u1 on version 2.3 gives u12.3_by_v, so after an upgrade the
     * key is unset and isVersionFirst reports true again.
     */
    private String buildVersionKey() {
        return LoginUtil.getCurrentUserName() + getVersionName() + "_by_v";
    }

    /**
     * Per-user key that stays the same across versions.
     */
    private String buildClientKey() {
        return LoginUtil.getCurrentUserName() + "_by_v";
    }

    /**
     * Fetches the cache again if it is null; the constructor normally sets it already.
     */
    private ACache getCache() {
        if (cache == null)
            cache = ACache.get(appContext);
        return cache;
    }

    /**
     * True when nothing or the text true is cached for this user and version; when the cache is
     * unavailable it logs the problem and returns false.
     */
    private boolean isVersionFirst() {
        boolean result = false;
        if (getCache() == null) {
            LogFileUtil.getInstance().logHttp("ACache error");
        } else {
            String cacheString = getCache().getAsString(buildVersionKey());
            if (StringUtils.isEmpty(cacheString) || "true".equals(cacheString)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same rule as isVersionFirst, keyed only by user name.
     */
    private boolean isClientFirst() {
        boolean result = false;
        if (getCache() == null) {
            LogFileUtil.getInstance().logHttp("ACache error");
        } else {
            String cacheString = getCache().getAsString(buildClientKey());
            if (StringUtils.isEmpty(cacheString) || "true".equals(cacheString)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Callbacks run on whatever thread called request or requestJson.
     */
    public interface ResultCallback {
        void onSuccess(String responseCode, long responseTime, String body);

        void onError(String responseCode, String responseMsg);
    }

    /**
     * Blocks the calling thread until HttpUtil returns; a null callback skips the request
     * entirely.
     */
    public void request(Map<String, String> params, String file, ResultCallback callback) {
        if (callback != null) {
            String result = HttpUtil.getInstance().requestAes(params, file);
            if (!StringUtils.isEmpty(result)) {
                JSONObject jsonObject = JSON.parseObject(result);
                // A reply that parses to null or to an empty object calls neither callback.
                if (jsonObject != null && !jsonObject.isEmpty()) {
                    try {
                        responseCode = jsonObject.getString("response_code");
                    } catch (Exception e) {
                    }
                    if ("0000".equals(responseCode)) {
                        try {
                            // On 0000 the payload is decrypted and its mesListSort field becomes
                            // the body. An exception while decrypting or inside onSuccess is
                            // swallowed, and onError is not called either.
                            JSONObject jsonBody = AllUtil.decryptResponse(appContext, jsonObject);
                            String body = StringUtils.defaultIfEmpty(jsonBody.getString("mesListSort"));
                            callback.onSuccess(responseCode, System.currentTimeMillis(), body);
                        } catch (Exception e) {
                        }
                    } else {
                        // Any other code goes to onError with a generic message and is logged
                        // together with the request code.
                        callback.onError(responseCode, "其他错误");
                        LogFileUtil.getInstance().logHttp("req " + file + " fail:" + responseCode);
                    }
                }
            } else {
                // An empty reply is reported as code -0000 with a timeout message.
                callback.onError("-0000", "请求超时");
            }
        }
    }

    /**
     * Works like request, but the success body is the response_body field without decryption, and
     * only JSONException is caught around it. With a null callback no request is sent, and the
     * settings broadcast goes out at once.
     */
    private void requestJson(Map<String, String> params, String file, ResultCallback callback) {
        if (callback != null) {
            String result = HttpUtil.getInstance().requestAes(params, file);
            if (!StringUtils.isEmpty(result)) {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null && !jsonObject.isEmpty()) {
                    try {
                        responseCode = jsonObject.getString("response_code");
                    } catch (Exception e) {
                    }
                    if ("0000".equals(responseCode)) {
                        try {
                            String body = StringUtils.defaultIfEmpty(jsonObject.getString("response_body"));
                            callback.onSuccess(responseCode, System.currentTimeMillis(), body);
                        } catch (JSONException e) {
                        }
                    } else {
                        callback.onError(responseCode, "其他错误");
                        LogFileUtil.getInstance().logHttp("req " + file + " fail:" + responseCode);
                    }
                }
            } else {
                callback.onError("-0000", "请求超时");
            }
        } else {
            Intent intent1 = new Intent("com.bramero.voipapp9");
            intent1.putExtra("Slidingchanged", 2222);
            VWeChatApplication.getInstance().sendBroadcast(intent1);
        }
    }

    //版本号
    private String getVersionName() {
        // Returns the versionName from the package manager, or an empty string if the lookup
        // throws.
        String version = "";
        try {
            String pn = appContext.getPackageName();
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(pn, 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }
}

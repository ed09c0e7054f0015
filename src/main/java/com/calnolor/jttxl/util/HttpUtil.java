/*
 * Singleton HTTP helper that turns a request object into JSON, optionally encrypts it (RSA, AES,
 * or AES followed by hex encoding), wraps it in a parameter map of user and client fields, and
 * hands it to the base class's posting methods. The map builders read the user name and member id
 * from LoginUtil and a per-user AES key from AESUtil on every call. postSafely, requestSafely,
 * post2 and the map builders catch exceptions and return an empty string or empty map instead.
 * post2 runs synchronously on the caller's thread, and shortenUrl moves its request to an
 * AsyncTask and reports through a callback.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.rennodor.utils.AppUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.ui.im.announcement.util.RSAUtil;
import com.calnolor.jttxl.util.interfaces.BaseHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil extends BaseHttpUtils {
    /**
     * Content type for the JSON bodies that post2 builds.
     */
    public static final MediaType jsonType = MediaType.parse("application/json; charset=UTF-8");
    private OkHttpClient httpClient;
    final int connectTimeoutMs = 60000;
    final int readTimeoutMs = 60000;
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile HttpUtil instance = null;

    /**
     * Builds one client with 60-second connect, write and read timeouts, shared by every post2
     * call. appContext is inherited from BaseHttpUtils and is set to the application object, which
     * the key, version and device lookups below read.
     */
    private HttpUtil() {
        httpClient = new OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).
                readTimeout(60, TimeUnit.SECONDS).build();
        appContext = VWeChatApplication.getInstance();
    }

    /**
     * The unsynchronized check keeps later calls lock-free, and the second check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static HttpUtil getInstance() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the JSON text unencrypted as request_body; a String argument passes through
     * toJsonString unchanged.
     */
    public String requestPlain(Object wrap, String functionId) {
        String jsonData = toJsonString(wrap);
        return postSafely(buildParams(jsonData, functionId), functionId);
    }

    /**
     * Same as requestPlain, but request_body carries whatever RSAUtil.getKeyValue returns for the
     * JSON text.
     */
    public String requestRsa(Object wrap, String functionId) {
        String jsonData = toJsonString(wrap);
        String rsa = RSAUtil.getKeyValue(appContext, jsonData);
        return postSafely(buildParams(rsa, functionId), functionId);
    }

    /**
     * Encrypts the JSON with the AES key looked up by user name; unlike buildDeviceParams, the key
     * itself is not put into the parameters.
     */
    public String requestAes(Object wrap, String functionId) {
        String key = AESUtil.getAesKey(appContext, LoginUtil.getUserName(appContext));
        String jsonData = toJsonString(wrap);
        String ase = AESUtil.encode(key, jsonData);
        return postSafely(buildParams(ase, functionId), functionId);
    }


    /**
     * Same AES payload as requestAes, but wrapped in the device-style map (msg plus securityKey
     * and device fields) and sent through requestSafely instead of postSafely.
     */
    public String requestAesDouble(Object wrap, String functionId) {
        String key = AESUtil.getAesKey(appContext, LoginUtil.getUserName(appContext));
        String jsonData = toJsonString(wrap);
        String ase = AESUtil.encode(key, jsonData);
        return requestSafely(buildDeviceParams(ase, functionId), functionId);
    }

    /**
     * Plain JSON in the standard parameter map, routed through requestSafely rather than
     * postSafely.
     */
    public String requestMixed(Object wrap, String functionId ) {
        String jsonData = toJsonString(wrap);
        return requestSafely(buildParams(jsonData, functionId), functionId);
    }
    
    /**
     * AES-encodes the JSON, then converts the cipher text with toHex before sending, so an encoded
     * string "Ab" is sent as "4162".
     */
    public String requestAesTriple(Object wrap, String functionId) {
        String key = AESUtil.getAesKey(appContext, LoginUtil.getUserName(appContext));
        String jsonData = toJsonString(wrap);
        String ase = AESUtil.encode(key, jsonData);
        String arrayList = toHex(ase);
        return postSafely(buildParams(arrayList, functionId), functionId);
    }

    /**
     * Builds a React Native map carrying the AES-encrypted object as msg, the key itself as
     * securityKey, and app, device and user fields. Any exception discards partial entries and
     * returns an empty map rather than a partly filled one.
     */
    public WritableMap buildRequestMap(Object object) {
        WritableMap map = Arguments.createMap();
        Context context = VWeChatApplication.getInstance();

        try {
            String key = AESUtil.getAesKey(context, LoginUtil.getUserName(context));
            String msgJSON = toJsonString(object);
            String msg = AESUtil.encode(key, msgJSON);
            map.putString("appName", context.getResources().getString(R.string.app_name));
            map.putString("appVersion", AppUtils.getVersionName(context));
            map.putString("securityKey", key);
            map.putString("phoneImei", DeviceUtil.getDeviceUniqueId(context));
            map.putString("phoneModel", android.os.Build.MODEL);
            map.putString("phoneOS", "ANDROID");
            map.putString("telNumber", LoginUtil.getUserName(context));
            map.putString("userId", LoginUtil.getCurrentMemberId());
            map.putString("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
            map = Arguments.createMap();
        }
        return map;
    }

    /**
     * Java-map counterpart of buildRequestMap, used by post2, which later reads securityKey back
     * from this map to decrypt the reply. It differs from buildRequestMap in the app-name, version
     * and phone-number sources and in the OS spelling.
     */
    private Map<String, String> buildEncryptedParams(Object object) {
        Map<String, String> params = new HashMap<>();
        VWeChatApplication context = VWeChatApplication.getInstance();
        try {
            String key = AESUtil.getAesKey(context, LoginUtil.getUserName(context));
            String msgJSON = toJsonString(object);
            String msg = AESUtil.encode(key, msgJSON);

            params.put("appName", AppUtils.getAppName(context));
            params.put("appVersion", getAppVersion());
            params.put("securityKey", key);
            params.put("phoneImei", DeviceUtil.getDeviceUniqueId(context));
            params.put("phoneModel", Build.MODEL);
            params.put("phoneOS", "Android");
            params.put("telNumber", LoginUtil.getCurrentUserName());
            params.put("userId", LoginUtil.getCurrentMemberId());
            params.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
            // Replacing the map on failure means post2 then sends an empty JSON object and finds
            // no securityKey for decoding.
            params = new HashMap<>();
        }

        return params;
    }

    // Current timestamp followed by a random UUID
    private String buildRequestId() {
        // The pattern yields 14 digits to the second, followed by the 36-character hyphenated
        // UUID, so every id is 50 characters. A new formatter per call keeps calls from sharing a
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf2.format(new Date()) + UUID.randomUUID().toString();
    }

    /**
     * Posts the encrypted parameter map as JSON, synchronously, to URLConnect's base URL plus the
     * given path and a fresh requestId. When needDecode is set, only response_data is AES-decoded
     * with the same key that encrypted the request, and the JSON is re-serialized with the plain
     * text in its place. Non-2xx responses and any exception yield an empty string.
     */
    public String post2(Object object, String url, boolean needDecode) {
        String realUrl = URLConnect.getCompCagUrl(VWeChatApplication.getInstance()) + url + "?requestId=" + buildRequestId();
        Map<String, String> params = buildEncryptedParams(object);
        String paramsJSON = toJsonString(params);
        RequestBody body = RequestBody.create(jsonType, paramsJSON);
        Request request = new Request.Builder().url(realUrl).post(body).build();

        String result = "";
        try {
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                if (needDecode) {
                    JSONObject resultResponse = JSON.parseObject(response.body().string());
                    String msg = resultResponse.getString("response_data");
                    String decodedMsg = AESUtil.decode(params.get("securityKey"), msg);
                    resultResponse.put("response_data", decodedMsg);
                    result = resultResponse.toJSONString();
                } else {
                    result = response.body().string();
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    // Concatenates the hex code of every char, without padding
    public String toHex(String arg) {
        // For example "A\n" gives "41a", because 'A' is 0x41 and the newline is 0xa.
        String hex = "";
        for (int i = 0; i < arg.length(); i++) {
            hex += Integer.toHexString((int) arg.charAt(i));
        }
        return hex;
    }

    /**
     * Copies functionID and the nested body map from a React argument into a flat map, serializing
     * body to JSON under the caller-chosen paramKey. Unlike buildRequestMap, the body is not
     * encrypted and the keys are snake_case; sendUrlTime is the current epoch milliseconds as
     * text.
     */
    public WritableMap buildReactMap(ReadableMap obj, String paramKey) {
        WritableMap map = Arguments.createMap();
        Context context = VWeChatApplication.getInstance();

        try {
            AESUtil.getAesKey(context, LoginUtil.getUserName(context));
            // A failure reading body or functionID falls into the catch and yields an empty map.
            String msgJSON = toJsonString(obj.getMap("body").toHashMap());
            map.putString("function_id", obj.getString("functionID"));
            map.putString("appName", context.getResources().getString(R.string.app_name));
            map.putString("client_version", AppUtils.getVersionName(context));
            map.putString("phoneImei", DeviceUtil.getDeviceUniqueId(context));
            map.putString("phoneModel", android.os.Build.MODEL);
            map.putString("phoneOS", "ANDROID");
            map.putString("tel_number", LoginUtil.getUserName(context));
            map.putString("user_id", LoginUtil.getCurrentMemberId());
            map.putString("sendUrlTime", System.currentTimeMillis() + "");
            map.putString(paramKey, msgJSON);
        } catch (Exception e) {
            e.printStackTrace();
            map = Arguments.createMap();
        }
        return map;
    }

    /**
     * Standard map for the request* methods: function id, user fields, client version and the
     * already prepared body text. platform is added only when isPackageSign holds for the app
     * context.
     */
    private Map<String, String> buildParams(String requestBody, String functionId) {
        Map<String, String> params = new HashMap<>();
        params.put("function_id", functionId);
        params.put("tel_number", LoginUtil.getCurrentUserName());
        params.put("user_id", LoginUtil.getCurrentMemberId());
        if (VWeChatApplication.getInstance().isPackageSign(appContext)) {
            params.put("platform", "OL");
        }
        params.put("user_id", LoginUtil.getCurrentMemberId());
        params.put("client_version", getAppVersion());
        params.put("request_body", requestBody);
        return params;
    }

    /**
     * Device-style map used only by requestAesDouble; it looks the AES key up again and sends it
     * as securityKey next to msg.
     */
    private Map<String, String> buildDeviceParams(String requestBody, String functionId) {
        Map<String, String> params = new HashMap<>();
        params.put("appName", appContext.getPackageName());
        params.put("appVersion", getAppVersion());
        params.put("securityKey", AESUtil.getAesKey(appContext, LoginUtil.getUserName(appContext)));
        params.put("phoneImei", DeviceUtil.getDeviceUniqueId(appContext));
        params.put("phoneModel", Build.VERSION.RELEASE);
        params.put("phoneOS", Build.MODEL);
        params.put("telNumber", LoginUtil.getUserName(appContext));
        params.put("userId", LoginUtil.getMemberId(appContext));
        params.put("msg", requestBody);
        return params;
    }

    /**
     * Reads versionName for this package from PackageManager; any lookup failure leaves the empty
     * string.
     */
    private String getAppVersion() {
        String version = "";
        try {
            String pkName = appContext.getPackageName();
            version = appContext.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Strings pass through unchanged, so text that is already JSON is not encoded a second time.
     * org.json and fastjson objects use their own toString, which yields JSON text, and anything
     * else, including null, goes through JSON.toJSONString.
     */
    private String toJsonString(Object wrap) {
        String jsonData;
        if (wrap instanceof String) {
            jsonData = (String) wrap;
        } else if (wrap instanceof org.json.JSONObject || wrap instanceof JSON) {
            jsonData = wrap.toString();
        } else {
            jsonData = JSON.toJSONString(wrap);
        }
        return jsonData;
    }

    @Override
    public String postSafely(Map<String, String> params, String functionId) {
        String response = "";
        try {
            response = super.postSafely(params, functionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public String requestSafely(Map<String, String> params, String functionId) {
        String response = "";
        try {
            response = super.requestSafely(params, functionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public String postWithParams(Map<String, String> params, String functionId, String service, String action) {
        return super.postWithParams(params, functionId, service, action);
    }

    /**
     * Plain JSON body, sent via postWithParams with the given URL parts.
     */
    public String requestWithUrlParts(Object wrap, String functionId, String urlPrefix, String urlSuffix) {
        String jsonData = toJsonString(wrap);
        return postWithParams(buildParams(jsonData, functionId), functionId, urlPrefix, urlSuffix);
    }

    /**
     * AES-encrypted counterpart of requestWithUrlParts, using the same per-user key as requestAes.
     */
    public String requestAesWithUrlParts(Object wrap, String functionId, String urlPrefix, String urlSuffix) {
        String key = AESUtil.getAesKey(appContext, LoginUtil.getUserName(appContext));
        String jsonData = toJsonString(wrap);
        String result = AESUtil.encode(key, jsonData);
        return postWithParams(buildParams(result, functionId), functionId, urlPrefix, urlSuffix);
    }

    /**
     * Runs requestPlain with function id 21009 on an AsyncTask and reports on the main thread. The
     * callback gets onSuccess with shortUrl only when response_code is "0000", and onFailure(1,
     * "") otherwise. AsyncTask expects execute to be called from the main thread.
     */
    public void shortenUrl(final String longUrl, final ChatUtil.ResultCallback callback) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Map<String, String> params = new HashMap<>();
                params.put("longUrl", longUrl);
                return HttpUtil.getInstance().requestPlain(params, "21009");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // An empty reply, a missing response_code, or a missing response_body on
                    // success ends in an exception here and is reported as the same failure as a
                    // non-"0000" code.
                    JSONObject jsonObject = JSON.parseObject(s);
                    String code = jsonObject.getString("response_code");
                    JSONObject body = jsonObject.getJSONObject("response_body");
                    if (code.equals("0000")) {
                        String urlShort = body.getString("shortUrl");
                        callback.onSuccess(urlShort);
                    } else {
                        callback.onFailure(1, "");
                    }
                } catch (Exception e) {
                    callback.onFailure(1, "");
                }
            }
        };

        task.execute();
    }
}

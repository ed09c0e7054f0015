/*
 * Posts JSON requests to the vote service and returns the response body as text. requestAES
 * serializes a parameter, encrypts it with an AESUtil key tied to the user's phone, wraps it with
 * device and user fields in createRequest and sends that map through postNormal. requestAES2 sends
 * the serialized parameter unwrapped through postNormal2. Both post methods build the URL from
 * getVGPUrl2 plus the path and a fresh requestId, use a new HttpClient per call, and return the
 * body only on status 200, otherwise an empty string. The shared static context is refreshed by
 * getInstance, which every caller passes through to reach these instance methods.
 */
package com.rennodor.votelibrary.utils;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.rennodor.utils.StringUtils;
import com.rennodor.votelibrary.interHelpers.VoteModuleInterHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class VoteHttpUtil {
    /**
     * Connection timeout in milliseconds, 30000 or 30 s, applied in createHttpClient.
     */
    final int REQUEST_TIMEOUT = 30 * 1000;
    /**
     * Socket read timeout, also 30000 ms; a response that stalls longer throws inside execute,
     * lands in the catch branch and yields an empty string.
     */
    final int SO_TIMEOUT = 30 * 1000;
    /**
     * Static so the post methods and createRequest can use it; it holds whatever getInstance last
     * fetched from VoteModuleInterHelper.
     */
    private static Context context;
    //创建单例对象
    private volatile static VoteHttpUtil instance = null;
    private VoteHttpUtil() {

    }
    //暴露公有方法
    public static VoteHttpUtil getInstance() {
        // The outer check skips locking once the instance exists; the inner one, under the lock,
        // stops two threads that both passed the outer check from each creating an instance.
        if (instance == null) {
            synchronized (VoteHttpUtil.class) {
                if (instance == null) {
                    instance = new VoteHttpUtil();
                }
            }
        }
        // Runs on every call, not only the first, so context matches the helper's current value
        // before any request is made.
        context = VoteModuleInterHelper.getInter().getInstance();
        return instance;
    }

    /**
     * 请求接口，参数AES加密
     *
     * @param param
     * @param url
     * @return
     */
    public String requestAES(Object param, String url) {
        // The JSON form of param is encrypted with the key for the current user phone, and the
        // encrypted text becomes the msg field of the envelope.
        Map<String, String> map = createRequest(AESUtil.encode(AESUtil.getAesKey(VoteModuleInterHelper.getInter().getInstance(), VoteUtil.getUserPhone()), createJsonString(param)), url);
        return postNormal(map, url);
    }

    /**
     * 请求接口2
     *
     * @param param
     * @param url
     * @return
     */
    public String requestAES2(Object param, String url) {
        VoteModuleInterHelper.getInter().getInstance();
        // The parameter goes out as plain JSON, with no envelope and no encryption.
        return postNormal2(createJsonString(param), url);
    }

    private String postNormal2(String msg, String url) {
        String jsonString = "";
        BufferedReader reader = null;
        HttpPost request;
        // requestId is added as a query parameter so each call carries its own id; see
        // getRequestId for its format.
        String _url = VoteModuleInterHelper.getInter().getVGPUrl2(context) + url + "?requestId=" + getRequestId();
        VoteModuleInterHelper.getInter().writeMyLogMore("请求任务列表：" + _url);
        request = new HttpPost(_url);
        StringEntity entity = null;
        try {
            entity = new StringEntity(msg, "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        request.setEntity(entity);
        request.setHeader("Content-Type", "application/json; charset=UTF-8");
        HttpClient client = createHttpClient();
        try {
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder output = new StringBuilder("");
                String line;
                // readLine drops line terminators, so a newline is appended after each line and
                // any non-empty body ends with one.
                while ((line = reader.readLine()) != null) {
                    try {
                        output.append(line).append("\n");
                    } catch (Exception r) {
                        r.printStackTrace();
                    }
                }
                jsonString = output.toString();
                // A blank body is only logged; it is still returned, and an empty one looks the
                // same to callers as the failure result.
                if (StringUtils.isBlank(jsonString)) {
                    VoteModuleInterHelper.getInter().writeMyLogMore(url + "接口请求返会空...返回内容：" + jsonString);
                }
                return jsonString;
            } else {
                VoteModuleInterHelper.getInter().writeMyLogMore(url + "接口请求失败...返回状态码：" + response.getStatusLine().getStatusCode());
            }
        } catch (Exception ex) {
            VoteModuleInterHelper.getInter().writeMyLogMore(url + "接口请求异常...返回异常信息：" + ex.toString());
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Each call builds its own client, so its connection manager is shut down here on
            // every path, errors included.
            client.getConnectionManager().shutdown();
        }
        return "";
    }
    //常规请求，参数不加密
    private String postNormal(Map<String, String> params, String url) {
        String jsonString = "";
        BufferedReader reader = null;
        HttpPost request;
        String _url = VoteModuleInterHelper.getInter().getVGPUrl2(context) + url + "?requestId=" + getRequestId();
        VoteModuleInterHelper.getInter().writeMyLogMore("请求任务列表：" + _url);
        request = new HttpPost(_url);
        StringEntity entity = null;
        try {
            // The envelope map is serialized by fastjson into a flat JSON object of string fields.
            entity = new StringEntity(JSON.toJSONString(params), "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        request.setEntity(entity);
        request.setHeader("Content-Type", "application/json; charset=UTF-8");
        HttpClient client = createHttpClient();
        try {
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder output = new StringBuilder("");
                String line;
                while ((line = reader.readLine()) != null) {
                    try {
                        output.append(line).append("\n");
                    } catch (Exception r) {
                        r.printStackTrace();
                    }
                }
                jsonString = output.toString();
                if (StringUtils.isBlank(jsonString)) {
                    VoteModuleInterHelper.getInter().writeMyLogMore(url + "接口请求返会空...返回内容：" + jsonString);
                }
                return jsonString;
            } else {
                VoteModuleInterHelper.getInter().writeMyLogMore(url + "接口请求失败...返回状态码：" + response.getStatusLine().getStatusCode());
            }
        } catch (Exception ex) {
            VoteModuleInterHelper.getInter().writeMyLogMore(url + "接口请求异常...返回异常信息：" + ex.toString());
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            client.getConnectionManager().shutdown();
        }
        return "";
    }

    private String getRequestId() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        // Twelve digits of local time to the minute followed by a random non-negative int, so the
        // id is 13 to 22 characters long; a random value of 42 adds just two digits. Two calls in
        // the same minute differ only by chance.
        String date = sDateFormat.format(new Date(System.currentTimeMillis())) + getRandom();
        return date;
    }

    private String getRandom() {
        Random rand = new Random();
        // nextInt(Integer.MAX_VALUE) gives 0 to 2147483646, never negative, so the id has no minus
        // sign.
        int ret = rand.nextInt(Integer.MAX_VALUE);
        return ret + "";
    }

    /**
     * 拼接字符串
     *
     * @param param 请求参数
     * @return 字符串数据
     */
    private String createJsonString(Object param) {
        // A String is taken as JSON already and passes through; org.json and fastjson JSON objects
        // use their own toString; any other object is serialized by fastjson.
        if (param instanceof String) {
            return (String) param;
        } else if (!(param instanceof JSONObject || param instanceof JSON)) {
            return JSON.toJSONString(param);
        } else {
            return param.toString();
        }
    }

    /**
     * 创建请求json
     *
     * @param msg 请求参数加密后的串
     * @return 请求json
     */
    private Map<String, String> createRequest(String msg, String url) {
        // Apart from msg, the fields come from the app helper, Build and VoteUtil's static user
        // fields, so the user phone and member id are null here unless their setters ran earlier.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appName", VoteModuleInterHelper.getInter().getAppName());
        params.put("appVersion", VoteModuleInterHelper.getInter().getVersionName());
        params.put("securityKey", AESUtil.getAesKey(context, VoteUtil.getUserPhone()));
        params.put("phoneImei", VoteModuleInterHelper.getInter().getDeviceId(context));
        params.put("phoneModel", Build.VERSION.RELEASE);
        params.put("phoneOS", Build.MODEL);
        params.put("telNumber",VoteUtil.getUserPhone());
        params.put("userId", VoteUtil.getUserMemberid());
        params.put("msg", msg);

        return params;
    }

    private HttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // Expect: 100-continue lets the client wait for the server's go-ahead before sending the
        // body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("Http", PlainSocketFactory.getSocketFactory(), 8800));
        schemeRegistry.register(new Scheme("Https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(connectionManager, params);
    }
}

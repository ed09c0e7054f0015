/*
 * Sends HTTP requests through one shared AsyncHttpClient, first passing each URL through resolve
 * so a system property can redirect it. GET and form POST send RequestParams, while the Context
 * overload sends a string as a UTF-8 JSON body. Results reach callers only through the given
 * handler.
 */
package com.rennodor.anhui.huiyilibrary.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class RequestHttpClient {
    /**
     * Static and shared, so any client-wide setting applies to every request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /** 代码里写的会议服务器地址 */
    private static final String SERVER = "http://203.0.113.1:8010";

    /**
     * 会议服务器可由设置（系统属性 huiyi.server，如 http://127.0.0.1:8010）改指本机
     */
    static String resolve(String url) {
        String server = System.getProperty("huiyi.server");
        // Swaps only this class's own SERVER prefix for the property value, e.g. SERVER +
        // "/Api/GetToken" becomes property + "/Api/GetToken"; other URLs pass unchanged.
        if (server != null && server.length() > 0 && url.startsWith(SERVER)) {
            return server + url.substring(SERVER.length());
        }
        return url;
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(resolve(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(resolve(url), params, responseHandler);
    }

    public static void post(Context context, String url, String jsonStr, AsyncHttpResponseHandler responseHandler) {
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonStr, "UTF-8");
            String type = "application/json;charset=UTF-8";
            client.post(context, resolve(url), stringEntity, type, responseHandler);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }
}

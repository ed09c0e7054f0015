package com.calnolor.jttxl.util.interfaces;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 接口请求的发送层。所有功能号都发到接口网关：缓存的服务地址 sysUrl 后接 "cag/" 和功能号，
 * 例如 http://host:port/cag/9001 。应答是 JSON 文本（response_code、response_desc、response_body），原样返回。
 * <ul>
 * <li>postSafely：表单提交（application/x-www-form-urlencoded）</li>
 * <li>requestSafely：JSON 提交（参数表序列化成 JSON 对象作请求体）</li>
 * <li>postWithParams：multipart 提交，参数作文本段，另附一个文件</li>
 * </ul>
 * HTTP 状态不是 2xx 时抛 IOException，由子类决定如何处理。
 */
public abstract class BaseHttpUtils {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    protected Context appContext;

    /**
     * One client per instance, with 60-second connect, write and read timeouts, so a stalled call
     * can hold its thread that long per phase.
     */
    private final OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * 功能号对应的地址
     */
    protected String getFunctionUrl(String functionId) {
        // Relies on getCagUrl returning the prefix that ends in "cag/"; functionId "9001" then
        // gives .../cag/9001.
        return URLConnect.getCagUrl(appContext) + functionId;
    }

    /**
     * 表单提交
     */
    public String postSafely(Map<String, String> params, String functionId) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Every key is posted even when its value is empty; the value passes through
            // StringUtils.defaultIfEmpty first.
            form.add(entry.getKey(), StringUtils.defaultIfEmpty(entry.getValue()));
        }
        return execute(functionId, form.build());
    }

    /**
     * JSON 提交
     */
    public String requestSafely(Map<String, String> params, String functionId) throws IOException {
        // The whole map becomes one JSON object, e.g. {"a":"1"}; values are not passed through
        // defaultIfEmpty as in postSafely.
        return execute(functionId, RequestBody.create(JSON_TYPE, JSON.toJSONString(params)));
    }

    /**
     * multipart 提交：参数作文本段，filePath 指向的文件放在 fileField 段里；路径为空或文件不存在时不附文件
     */
    public String postWithParams(Map<String, String> params, String functionId, String fileField, String filePath) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), StringUtils.defaultIfEmpty(entry.getValue()));
        }
        if (StringUtils.isNotBlank(filePath)) {
            File file = new File(filePath);
            // A path to a directory or a missing file adds no file part; the request is still
            // sent.
            if (file.isFile()) {
                body.addFormDataPart(fileField, file.getName(), RequestBody.create(FILE_TYPE, file));
            }
        }
        try {
            return execute(functionId, body.build());
        } catch (IOException e) {
            LogFileUtil.getInstance().logHttp(getFunctionUrl(functionId) + "上传失败：" + e.getMessage());
            return "";
        }
    }

    private String execute(String functionId, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(getFunctionUrl(functionId)).post(body).build();
        Response response = client.newCall(request).execute();
        // The finally closes the response on every path, including the non-2xx throw, so the
        // connection is released.
        try {
            if (!response.isSuccessful()) {
                throw new IOException("功能号 " + functionId + " 请求失败，状态码：" + response.code());
            }
            // A missing body reads as an empty string.
            return response.body() == null ? "" : response.body().string();
        } finally {
            response.close();
        }
    }
}

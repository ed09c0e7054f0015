/*
 * Turns a raw response body into listener callbacks. The body is parsed as HttpResponse, and only
 * the code "0000" reaches the success callback. That callback gets responseBody decrypted through
 * AllUtil.decryptJson with the current member id, or null when responseBody is empty. An empty
 * body, any other code, or an exception while parsing or decrypting reaches the failure callback.
 * That callback gets the parsed response for a non-"0000" code and an empty HttpResponse
 * otherwise. A null listener receives nothing.
 */
package com.calnolor.jttxl.managecompany.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.im.workplatform.model.BannerModel;
import com.calnolor.jttxl.util.AllUtil;

public class ResponseUtils {

    public static void handleResponse(IBusinessListener listener, String body) {
        if (listener != null) {
            if (StringUtils.isEmpty(body)) {
                listener.onHttpResponse(new HttpResponse());
            } else {
                try {
                    HttpResponse response = JSON.parseObject(body, HttpResponse.class);
                    if ("0000".equals(response.getResponseCode())) {
                        String responseBody = response.getResponseBody();
                        if (StringUtils.isNotEmpty(responseBody)) {
                            JSONObject json = AllUtil.decryptJson(LoginUtil.getCurrentMemberId(), responseBody);
                            listener.onJsonResult(json);
                        } else {
                            listener.onJsonResult((JSONObject) null);
                        }
                    } else {
                        listener.onHttpResponse(response);
                    }
                } catch (Exception ex) {
                    // The exception is only logged, and the empty HttpResponse passed on does not
                    // distinguish a parse failure from an empty body.
                    LogFileUtil.getInstance().handleException(ex);
                    HttpResponse response = new HttpResponse();
                    listener.onHttpResponse(response);
                }
            }
        }
    }

    /**
     * Same routing as handleResponse, for a banner listener, with businessId passed unchanged to
     * each callback.
     */
    public static void handleBannerResponse(BannerModel.IBannerListener listener, String body, String businessId) {
        if (listener != null) {
            if (StringUtils.isEmpty(body)) {
                listener.onFailed(new HttpResponse(), businessId);
            } else {
                try {
                    HttpResponse response = JSON.parseObject(body, HttpResponse.class);
                    if ("0000".equals(response.getResponseCode())) {
                        String responseBody = response.getResponseBody();
                        if (StringUtils.isNotEmpty(responseBody)) {
                            JSONObject json = AllUtil.decryptJson(LoginUtil.getCurrentMemberId(), responseBody);
                            listener.onSuccess(json, businessId);
                        } else {
                            listener.onSuccess(null, businessId);
                        }
                    } else {
                        listener.onFailed(response, businessId);
                    }
                } catch (Exception ex) {
                    LogFileUtil.getInstance().handleException(ex);
                    HttpResponse response = new HttpResponse();
                    listener.onFailed(response, businessId);
                }
            }
        }
    }
}

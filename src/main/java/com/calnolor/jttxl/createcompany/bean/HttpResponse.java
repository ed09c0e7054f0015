/*
 * An envelope for a server reply, filled by fastjson from the response_code, response_desc and
 * response_body keys. The constants are the codes callers compare the response code against, with
 * "0000" meaning success.
 */
package com.calnolor.jttxl.createcompany.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class HttpResponse {

    public static final String CODE_SUCCESS = "0000";
    public static final String CODE_DELETE_1 = "-1011";
    public static final String CODE_DELETE_2 = "-1024";
    public static final String CODE_1001 = "-1001";
    public static final String CODE_1002 = "-1002";
    public static final String CODE_1017 = "-1017";
    public static final String CODE_1005 = "-1005";
    public static final String CODE_1004 = "-1004";
    public static final String CODE_NETWORK_NULL = "-1";

    /**
     * The defaults are "-1", the same as CODE_NETWORK_NULL, plus a network-error text, so an
     * instance that no reply filled reads as a network failure; the body stays null.
     */
    @JSONField(name = "response_code")
    private String responseCode = "-1";
    @JSONField(name = "response_desc")
    private String responseDesc = "请求失败-网络错误";
    @JSONField(name = "response_body")
    private String responseBody;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
}

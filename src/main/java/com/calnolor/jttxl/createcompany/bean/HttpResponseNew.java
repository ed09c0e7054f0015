/*
 * The same envelope shape for a second reply format. Here the description comes from
 * response_code_desc, the body from response_data, and an extra client tip from
 * response_client_tips. Apart from the success code, the constants match those in HttpResponse.
 */
package com.calnolor.jttxl.createcompany.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class HttpResponseNew {

    /**
     * Success here is six zeros, not the four of HttpResponse, so each format must be checked
     * against its own class's constant.
     */
    public static final String CODE_SUCCESS = "000000";
    public static final String CODE_DELETE_1 = "-1011";
    public static final String CODE_DELETE_2 = "-1024";
    public static final String CODE_1001 = "-1001";
    public static final String CODE_1002 = "-1002";
    public static final String CODE_1017 = "-1017";
    public static final String CODE_1005 = "-1005";
    public static final String CODE_1004 = "-1004";
    public static final String CODE_NETWORK_NULL = "-1";

    /**
     * As in HttpResponse, the "-1" default and the network-error text mark an instance that no
     * reply has filled.
     */
    @JSONField(name = "response_code")
    private String responseCode = "-1";
    @JSONField(name = "response_code_desc")
    private String responseDesc = "请求失败-网络错误";

    @JSONField(name = "response_client_tips")
    private String responsetips;

    @JSONField(name = "response_data")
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

    public String getResponsetips() { return responsetips;  }

    public void setResponsetips(String response_Tips) { this.responsetips = response_Tips; }
}

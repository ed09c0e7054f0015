package com.calnolor.jttxl.model.bean;

/**
 * 彩云接口返回的 result（resultCode 为 "0" 表示成功）
 */
public class ResultBean {

    /**
     * Compared as a string. Any value other than "0", including null, means failure.
     */
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}

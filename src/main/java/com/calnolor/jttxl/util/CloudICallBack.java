/*
 * Callback for server requests: receives success text or error message.
 */
package com.calnolor.jttxl.util;

/**
 * 与服务器交互回调接口
 *
*/
public interface CloudICallBack {
    public void onSuccess2(String result);
    public void onFailure(String errorMessage);
}

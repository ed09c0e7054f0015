/*
 * Holds a single function-code string constant for notification SMS sending.
 */
package com.rennodor.anhui.huiyilibrary.net;

public class ReqFunction {

    /**
     * 发送通知短信
     */
    public static final String NOTIFY_SEND_SMS = "15001";
}

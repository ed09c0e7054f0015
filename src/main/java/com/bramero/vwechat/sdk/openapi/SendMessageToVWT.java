package com.bramero.vwechat.sdk.openapi;

import android.os.Bundle;

import com.bramero.vwechat.sdk.message.VWTMediaMessage;

/**
 * 第三方应用发送到本应用的分享请求。
 */
public class SendMessageToVWT {

    public static class Req {
        /** 分享的消息；参数中没有可识别的消息时为 null */
        public VWTMediaMessage mediaMessage;

        public Req(Bundle bundle) {
            // A bundle without a known type leaves mediaMessage null, so readers must check it.
            mediaMessage = VWTMediaMessage.fromBundle(bundle);
        }
    }
}

package com.bramero.vwechat.sdk.message;

import android.os.Bundle;

/**
 * 分享的网页链接。
 */
public class VWTWebpageObject implements VWTMediaMessage.IMediaObject {
    static final String TYPE = "webpage";
    private static final String KEY_WEBPAGE_URL = "_vwtwebpageobject_webpageUrl";

    public String webpageUrl;

    @Override
    public void unserialize(Bundle bundle) {
        // Null when the sender gave no URL; it is not checked here.
        webpageUrl = bundle.getString(KEY_WEBPAGE_URL);
    }
}

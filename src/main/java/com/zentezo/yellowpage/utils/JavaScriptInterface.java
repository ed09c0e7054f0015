/*
 * Exposes one method to WebView JavaScript that turns each call into a Handler message, carrying
 * the message code in what and the JSON string in obj.
 */
package com.zentezo.yellowpage.utils;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

/**
 * 用于将Javscript接口注入WebView的代理类
 */
public class JavaScriptInterface
{
    private Handler handler;

    public JavaScriptInterface(Handler h)
    {
        handler = h;
    }

    @JavascriptInterface
    public String callContactInteractionInterface(int what, String strJson)
    {
        if(handler != null)
        {
                Message message = new Message();
                message.what = what;
                message.obj = strJson;

                // "ok" means the message was queued, not handled; the handler processes it later
                // on its own thread.
                handler.sendMessage(message);

                return "ok";
        }

        return "fail";
    }
}

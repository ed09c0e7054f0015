package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JsBridge library (X5 form), which no registry serves: a web view (the X5
 * stand-in, so android.webkit.WebView) with a two-way call bridge.
 * <ul>
 * <li>Page script calls {@code WebViewJavascriptBridge.callHandler(name, data, callback)}; the
 * handler registered here under that name runs on the main thread, and its reply goes back to
 * the callback.</li>
 * <li>{@link #callHandler} calls the handler the page registered with
 * {@code WebViewJavascriptBridge.registerHandler(name, function(data, reply))}; calls made before
 * the bridge script is in the page wait for it.</li>
 * </ul>
 */
public class BridgeWebView extends WebView {

    static final String NATIVE_NAME = "JsBridgeNative";

    /** The page side of the bridge, put into the page after each load. */
    static final String BRIDGE_JS = "javascript:(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0,defaultHandler=null;"
            + "function reply(id){return function(d){" + NATIVE_NAME + ".respond(id,d==null?null:String(d));};}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){var id='';if(cb){id='js_'+(++seq);callbacks[id]=cb;}"
            + NATIVE_NAME + ".send(n,d==null?null:String(d),id);},"
            + "_onNativeResponse:function(id,d){var cb=callbacks[id];if(cb){delete callbacks[id];cb(d);}},"
            + "_dispatch:function(n,d,id){var h=handlers[n]||defaultHandler;"
            + "if(h){h(d,reply(id));}else{" + NATIVE_NAME + ".respond(id,null);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> pending = new HashMap<String, CallBackFunction>();
    private List<String> startupQueue = new ArrayList<String>();
    private long seq = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Registers the native handler that page script reaches under this name. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler of this name with data; its reply goes to callBack (may be null). */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "";
        if (callBack != null) {
            id = "native_" + (++seq);
            pending.put(id, callBack);
        }
        String js = "javascript:WebViewJavascriptBridge._dispatch(" + JSONObject.quote(handlerName) + ","
                + quote(data) + "," + JSONObject.quote(id) + ");";
        if (startupQueue != null) {
            startupQueue.add(js);
        } else {
            loadUrl(js);
        }
    }

    /** Puts the bridge script into the loaded page and sends the calls that waited for it. */
    void injectBridge() {
        loadUrl(BRIDGE_JS);
        List<String> queued = startupQueue;
        startupQueue = null;
        if (queued != null) {
            for (String js : queued) {
                loadUrl(js);
            }
        }
    }

    private static String quote(String data) {
        return data == null ? "null" : JSONObject.quote(data);
    }

    /** The native object the page script talks to; its calls arrive off the main thread. */
    private class NativeSide {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction reply = new CallBackFunction() {
                        @Override
                        public void onCallBack(String result) {
                            if (callbackId != null && callbackId.length() > 0) {
                                loadUrl("javascript:WebViewJavascriptBridge._onNativeResponse("
                                        + JSONObject.quote(callbackId) + "," + quote(result) + ");");
                            }
                        }
                    };
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler != null) {
                        handler.handler(data, reply);
                    } else {
                        reply.onCallBack(null);
                    }
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callBack = pending.remove(callbackId);
                    if (callBack != null) {
                        callBack.onCallBack(data);
                    }
                }
            });
        }
    }
}

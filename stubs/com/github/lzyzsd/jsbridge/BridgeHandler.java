package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library (X5 form), which no registry serves: a native handler that page
 * script calls by name through window.WebViewJavascriptBridge.callHandler.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}

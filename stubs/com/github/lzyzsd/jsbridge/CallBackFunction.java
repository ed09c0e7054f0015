package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library (X5 form), which no registry serves: the reply of the other
 * side of a bridge call.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}

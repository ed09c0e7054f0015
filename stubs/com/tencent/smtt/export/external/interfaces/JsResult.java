package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the X5 web view SDK's JsResult, which no registry serves: the answer to a page's
 * alert or confirm, handed on to android.webkit.JsResult.
 */
public interface JsResult {
    void confirm();

    void cancel();
}

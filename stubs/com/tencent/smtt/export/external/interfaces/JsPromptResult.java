package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the X5 web view SDK's JsPromptResult, which no registry serves: the answer to a
 * page's prompt, handed on to android.webkit.JsPromptResult.
 */
public interface JsPromptResult extends JsResult {
    void confirm(String result);
}

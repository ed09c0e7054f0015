/*
 * Sends error "1" to the callback held in a CallbackHolder and clears it, so a second run sends
 * nothing.
 */
package com.jalvilio;

/**
 * 错误上报响应任务
 */
final class ErrorReportTask implements Runnable {

    private CallbackHolder owner;

    ErrorReportTask(CallbackHolder callbackHolder) {
        this.owner = callbackHolder;
    }

    @Override
    public final void run() {
        JsCallback callback = this.owner.callback;
        if (callback != null) {
            callback.sendResult("error", "1");
            this.owner.callback = null;
        }
    }
}

/*
 * Callbacks a contact check task reports through: outcome events, progress, messages, a pending
 * update count and a state query.
 */
package com.calnolor.jttxl.addressbook.presenter;

public interface ITaskListener {
    void onSuccess();

    void onNoData();

    void onNetworkError();

    void onTimeout();

    void onProgress(int progress);

    void onComplete();

    void onMessage(String message);

    void onNoUpdate();

    void setUpdateCount(int count);

    int getState();
}

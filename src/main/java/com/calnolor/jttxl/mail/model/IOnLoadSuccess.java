/*
 * Callback with one no-argument method, onLoadSuccess, for implementers to handle.
 */
package com.calnolor.jttxl.mail.model;

public interface IOnLoadSuccess {
    void onLoadSuccess();
}

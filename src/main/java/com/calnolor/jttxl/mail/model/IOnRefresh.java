/*
 * Callback with one no-argument method, onRefresh, for implementers to handle.
 */
package com.calnolor.jttxl.mail.model;

public interface IOnRefresh {
    void onRefresh();
}

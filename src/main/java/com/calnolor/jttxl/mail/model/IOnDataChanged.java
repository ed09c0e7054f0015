/*
 * Callback with one no-argument method, onDataChanged, for implementers to handle.
 */
package com.calnolor.jttxl.mail.model;

public interface IOnDataChanged {
    void onDataChanged();
}

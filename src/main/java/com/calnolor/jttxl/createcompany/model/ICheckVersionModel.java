/*
 * Callbacks for a found download link and for a finished check with its flag and message.
 */
package com.calnolor.jttxl.createcompany.model;

public interface ICheckVersionModel {

    void onVersionChecked(String downLoadUrl);

    void onVersionCheckFinished(boolean b,String message);
}

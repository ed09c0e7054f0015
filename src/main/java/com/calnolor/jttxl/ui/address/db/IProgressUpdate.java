/*
 * Receives progress: setProgress sets the total steps, onProgressForward advances one step, and
 * onFailed passes a failure code.
 */
package com.calnolor.jttxl.ui.address.db;

public interface IProgressUpdate {
    void onProgressForward();

    void setProgress(int progress);

    void onFailed(int type);

}

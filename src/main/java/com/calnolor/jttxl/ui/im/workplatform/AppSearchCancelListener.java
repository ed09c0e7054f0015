/*
 * When the activity has a download task, cancelling the dialog sets the application's enabledFlag
 * to true and calls the task's onCancelled, which disconnects FTP.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.content.DialogInterface;

import com.calnolor.jttxl.VWeChatApplication;

class AppSearchCancelListener implements DialogInterface.OnCancelListener {

    AppSearchActivity activity;

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.downLoadAsync != null) {
            VWeChatApplication.getInstance().enabledFlag = true;
            activity.downLoadAsync.onCancelled();
        }
    }
}

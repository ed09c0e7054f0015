/*
 * When the download dialog is cancelled and a task exists, sets the application's enabledFlag and
 * calls the task's onCancelled, which disconnects its FTP client.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.content.DialogInterface;

import com.calnolor.jttxl.VWeChatApplication;

class DownloadCancelListener implements DialogInterface.OnCancelListener {

    AppDetailActivity activity;

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.downLoadTask != null) {
            VWeChatApplication.getInstance().enabledFlag = true;
            activity.downLoadTask.onCancelled();
        }

    }
}
